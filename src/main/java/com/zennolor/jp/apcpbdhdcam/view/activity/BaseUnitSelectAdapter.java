/*
 * Adapter for a fixed-size base list that can start with an extra auto entry; positions past the
 * end of the list are padded with unavailable placeholders. Selection is kept in each item's
 * selectable flag, which selectItem sets and getSelectedItem and getItemBackground read. The check
 * mark in getView instead compares each item's id with a base number from ModelInterface: the
 * user-selected number when the auto entry is shown, and the currently connected number otherwise.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;

import java.util.List;

public class BaseUnitSelectAdapter extends BaseAdapter
{
    private Context context;
    private List<BaseUnitData> items;
    private boolean showAutoItem = false;
    
    public BaseUnitSelectAdapter(Context context, List<BaseUnitData> items, boolean showAutoItem)
    {
        this.context = context;
        this.items = items;
        this.showAutoItem = showAutoItem;
        if ( showAutoItem )
        {
        	// Inserts the auto entry into the caller's own list, not a copy, so that list grows by
        	// one, and two adapters built with showAutoItem on the same list insert the entry
        	// twice.
        	this.items.add(0, new BaseUnitData(this.context.getString(R.string.auto),"","", 0));
        }
    }
    
    public int getItemBackground(int position)
    {
        BaseUnitData item = (BaseUnitData)getItem(position);
        
        if ( item.isAvailable() )
        {
            if ( item.isSelectable() )
            {
                // Blue for available and selected, list_item for available only, back_color for
                // unavailable rows and placeholders.
                return R.color.blue;
            }
            else
            {
                return R.drawable.list_item;
            }
        }
        else
        {
            return R.color.back_color;
        }
    }
    
    public BaseUnitData getSelectedItem()
    {
        for(BaseUnitData aItem : items)
        {
            if ( aItem.isSelectable() )
            {
                return aItem;
            }
        }
        
        return null;
    }
    
    public void selectItem(int position)
    {
        BaseUnitData item = (BaseUnitData)getItem(position);
        
        // Unavailable rows and placeholders cannot be selected, and the previous selection stays.
        if ( !item.isAvailable() )
        {
            return;
        }
        
        for(BaseUnitData aItem : items)
        {
            aItem.setSelectable(false);
        }
        
        item.setSelectable(true);
    }

    @Override
    public int getCount()
    {
    	// Five rows with the auto entry and four without; with the entry and three bases, the list
    	// holds four items, so position 4 is a placeholder.
    	if ( showAutoItem )
    	{
    		return 5;
    	}
    	else
    	{
            return 4;
    	}
    }

    /**
     * 指定位置のアイテムを取得.
     * @param position 位置
     */
	@Override
	public Object getItem(int position) 
	{
		if ( position > (items.size() - 1) ) 
		{
			// Built anew on each call, so no state set on a placeholder survives.
			BaseUnitData emptyData = new BaseUnitData("", "", "", false);
			emptyData.setAvailableOff();

			return emptyData;
		}
		else 
		{
			return items.get(position);
		}
	}

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_base, null);
        }
        
        BaseUnitData data = (BaseUnitData)getItem(position);
        if( data == null )
        {
            return convertView;
        }

        // レイアウト各項目を取得
        convertView.setBackgroundResource(getItemBackground(position));
        TextView name = (TextView)convertView.findViewById(R.id.row_base_name);
        String displayName=null;
        if( data.getId()==-1 )
        {
        	displayName="";
        }
        else
        {
	        // Falls back to the MAC address when the name is null or empty, so id 2 with no name
	        // shows 2: followed by its address.
	        if(data.getName()!=null && !"".equals(data.getName()))
	        {
	        	displayName=Integer.toString(data.getId())+":"+data.getName();
	        }
	        else
	        {
	        	displayName=Integer.toString(data.getId())+":"+data.getMacAddress();
	        }
        }
        name.setText(displayName);
        
        boolean checked = false;
        // The check mark follows the model's base number, not the selectable flag, so it can
        // differ from the highlighted background.
        if ( showAutoItem )
        {
        	if ( data.getId() == ModelInterface.getInstance().getUserSelectedBaseNumber() )
        	{
        		checked = true;
        	}
        }
        else
        {
        	if ( data.getId() == ModelInterface.getInstance().getCurrentConnectedBaseNumber() )
        	{
        		checked = true;
        	}
        }
        convertView.findViewById(R.id.row_base_check).setVisibility(checked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
