/*
 * Adapter for a fixed four-row list of BaseUnitData; positions past the end of the list get
 * unavailable placeholder items. Selection is kept in each item's selectable flag. selectItem
 * clears the flag on all real items and sets it on one, getSelectedItem returns the first flagged
 * item, and getItemBackground and getView turn the flags into a row background and a label.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;

import java.util.List;

public class BaseUnitFixedAdapter extends BaseAdapter 
{
    private Context              context;
    private List<BaseUnitData>   items;
    
    public BaseUnitFixedAdapter(Context context, List<BaseUnitData> items)
    {
        this.context = context;
        this.items = items;
    }
    
    public int getItemBackground(int position)
    {
        BaseUnitData item = (BaseUnitData)getItem(position);
        
        // Available and selected gives blue, available only gives the list_item drawable, and
        // unavailable rows, placeholders included, give back_color.
        if ( item.isAvailable() )
        {
            if ( item.isSelectable() )
            {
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
        // Scans only the real items, so a placeholder is never returned; null means nothing is
        // selected.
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
        
        // Unavailable rows, placeholders included, are ignored and leave the current selection as
        // it was.
        if ( !item.isAvailable() )
        {
            return;
        }
        
        for(BaseUnitData aItem : items)
        {
            // Clearing every flag first keeps at most one item selected.
            aItem.setSelectable(false);
        }
        
        item.setSelectable(true);
    }

    @Override
    public int getCount()
    {
        // Always four rows: with two items, positions 2 and 3 become placeholders, and items past
        // the fourth are never shown.
        return 4;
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
			// A new placeholder is built on each call, so no change made to it is kept.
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
        
        // An id of -1 shows an empty label; otherwise id and name are joined, so id 3 named Hall
        // shows 3:Hall.
        name.setText(data.getId() == -1 ? "" : Integer.toString(data.getId()) + ":" + data.getName());
        
        convertView.findViewById(R.id.row_base_check).setVisibility(View.GONE);
        
        return convertView;
    }
}
