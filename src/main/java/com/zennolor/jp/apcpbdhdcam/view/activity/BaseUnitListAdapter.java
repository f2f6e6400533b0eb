/*
 * Adapter that lists every BaseUnitData in the given list, one row per item showing its name and
 * MAC address. Selection lives in each item's selectable flag. selectItem keeps at most one flag
 * set, getSelectedItem returns the first flagged item, and getView reads the same flags to pick
 * the row background and the text colour.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;

import java.util.List;

public class BaseUnitListAdapter extends BaseAdapter 
{
    private Context context;
    private List<BaseUnitData> items;
    
    public BaseUnitListAdapter(Context context, List<BaseUnitData> items)
    {
        this.context = context;
        this.items = items;
    }
    
    public int getItemBackground(int position)
    {
        BaseUnitData item = (BaseUnitData)getItem(position);
        
        if ( item.isAvailable() )
        {
            if ( item.isSelectable() )
            {
                // A selected, available row uses the scan colour, which getView pairs with white
                // text; unselected rows use list_item and unavailable rows use black.
                return R.color.scan;
            }
            else
            {
                return R.drawable.list_item;
            }
        }
        else
        {
            return R.color.black;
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
        
        // Null when no item carries the flag.
        return null;
    }
    
    public void selectItem(int position)
    {
        BaseUnitData item = (BaseUnitData)getItem(position);
        
        // Selecting an unavailable item does nothing and keeps the previous selection.
        if ( !item.isAvailable() )
        {
            return;
        }
        
        for(BaseUnitData aItem : items)
        {
            // Clearing all flags before setting one keeps the selection to a single item.
            aItem.setSelectable(false);
        }
        
        item.setSelectable(true);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * 指定位置のアイテムを取得.
     * @param position 位置
     */
	@Override
	public Object getItem(int position) 
	{
		// An out-of-range position gives null rather than a placeholder, and getView then returns
		// the view without binding it.
		if ( position < items.size() )
		{
			return items.get(position);
		}
		else
		{
			return null;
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
            convertView = inflater.inflate(R.layout.base_unit_row, null);
        }
        
        BaseUnitData data = (BaseUnitData)getItem(position);
        if( data == null )
        {
            return convertView;
        }

        // レイアウト各項目を取得
        convertView.setBackgroundResource(getItemBackground(position));
        TextView type = (TextView)convertView.findViewById(R.id.type);
        TextView macAddress = (TextView)convertView.findViewById(R.id.mac_address);

        type.setText(data.getName());
        macAddress.setText(data.getMacAddress());

        // Same test as the scan background, so selected rows get white text and all other rows
        // black.
        if ( data.isAvailable() && data.isSelectable() )
        {
            type.setTextColor(Color.WHITE);
            macAddress.setTextColor(Color.WHITE);
        }
        else
        {
            type.setTextColor(Color.BLACK);
            macAddress.setTextColor(Color.BLACK);
        }
        
        return convertView;
    }
}
