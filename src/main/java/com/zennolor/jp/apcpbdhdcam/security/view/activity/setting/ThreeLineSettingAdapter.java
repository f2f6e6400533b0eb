/*
 * Renders rows of up to three lines by switching between three alternative layouts inside one row
 * view: single, double and triple. Which of line2 and line3 are non-null decides how many lines a
 * ThreeLineItem has. The matching layout is shown and the others are set GONE. The constructor
 * inflates one row only to read each layout's padding, and getView reapplies that padding,
 * doubling the left edge when the item is indented. Rows are recycled through a ThreeLineHolder
 * kept in the view tag.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class ThreeLineSettingAdapter extends ArrayAdapter<ThreeLineSettingAdapter.ThreeLineItem> {
    private LayoutInflater inflater;
    /**
     * Padding of each layout as written in row_bub_3lines. It is kept so that indented rows can
     * double the left side and other rows can be restored to the original.
     */
    private int singleLeftPadding, singleRightPadding, singleTopPadding, singleBottomPadding;
    private int doubleLeftPadding, doubleRightPadding, doubleTopPadding, doubleBottomPadding;
    private int tripleLeftPadding, tripleRightPadding, tripleTopPadding, tripleBottomPadding;

    /**
     * line1 is shown in every layout. line2 and line3 are optional, and a null value means the
     * line is absent.
     */
    static public class ThreeLineItem{
        public String line1 = null;
        public String line2 = null;
        public String line3 = null;
        public boolean indented = false; // インデント表示の必要があるか
    }

    /**
     * Holds the three layouts and their text views. name1, name2 and name3 each carry line1 in
     * whichever layout is visible.
     */
    public static class ThreeLineHolder {
        LinearLayout singleLayout, doubleLayout, tripleLayout;
        TextView name1, name2, name3, connectedName2, connectedName3, connectedLocation3;
    }

    public ThreeLineSettingAdapter(Context context, int textViewResourceId, List<ThreeLineItem> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway inflation used only to read the padding values below.
        View view = inflater.inflate(R.layout.row_bub_3lines, null);
        LinearLayout singleLayout = (LinearLayout)view.findViewById(R.id.layout_single);
        LinearLayout doubleLayout = (LinearLayout)view.findViewById(R.id.layout_double);
        LinearLayout tripleLayout = (LinearLayout)view.findViewById(R.id.layout_triple);

        singleLeftPadding = singleLayout.getPaddingLeft();
        singleRightPadding = singleLayout.getPaddingRight();
        singleTopPadding = singleLayout.getPaddingTop();
        singleBottomPadding = singleLayout.getPaddingBottom();
        doubleLeftPadding = doubleLayout.getPaddingLeft();
        doubleRightPadding = doubleLayout.getPaddingRight();
        doubleTopPadding = doubleLayout.getPaddingTop();
        doubleBottomPadding = doubleLayout.getPaddingBottom();
        tripleLeftPadding = tripleLayout.getPaddingLeft();
        tripleRightPadding = tripleLayout.getPaddingRight();
        tripleTopPadding = tripleLayout.getPaddingTop();
        tripleBottomPadding = tripleLayout.getPaddingBottom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ThreeLineHolder rowHolder = null;
        ThreeLineItem rowItem = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_bub_3lines, null);
            rowHolder = new ThreeLineHolder();
            rowHolder.singleLayout = (LinearLayout)convertView.findViewById(R.id.layout_single);
            rowHolder.doubleLayout = (LinearLayout)convertView.findViewById(R.id.layout_double);
            rowHolder.tripleLayout = (LinearLayout)convertView.findViewById(R.id.layout_triple);
            rowHolder.name1 = (TextView)convertView.findViewById(R.id.txt_device_name1);
            rowHolder.name2 = (TextView)convertView.findViewById(R.id.txt_device_name2);
            rowHolder.name3 = (TextView)convertView.findViewById(R.id.txt_device_name3);
            rowHolder.connectedName2 = (TextView)convertView.findViewById(R.id.txt_connected_device_name2);
            rowHolder.connectedName3 = (TextView)convertView.findViewById(R.id.txt_connected_device_name3);
            rowHolder.connectedLocation3 = (TextView)convertView.findViewById(R.id.txt_connected_device_location3);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ThreeLineHolder)convertView.getTag();
        }

        // line3 wins over line2. An item with line1 "A", line2 null and line3 "C" still uses the
        // triple layout, with an empty middle line.
        if(rowItem.line3 != null){
            rowHolder.singleLayout.setVisibility(View.GONE);
            rowHolder.doubleLayout.setVisibility(View.GONE);
            rowHolder.tripleLayout.setVisibility(View.VISIBLE);
            rowHolder.name3.setText(rowItem.line1);
            rowHolder.connectedName3.setText(rowItem.line2);
            rowHolder.connectedLocation3.setText(rowItem.line3);
        }else if(rowItem.line2 != null){
            rowHolder.singleLayout.setVisibility(View.GONE);
            rowHolder.doubleLayout.setVisibility(View.VISIBLE);
            rowHolder.tripleLayout.setVisibility(View.GONE);
            rowHolder.name2.setText(rowItem.line1);
            rowHolder.connectedName2.setText(rowItem.line2);
        }else{
            // Neither optional line is set, so only the single layout shows line1.
            rowHolder.singleLayout.setVisibility(View.VISIBLE);
            rowHolder.doubleLayout.setVisibility(View.GONE);
            rowHolder.tripleLayout.setVisibility(View.GONE);
            rowHolder.name1.setText(rowItem.line1);
        }
        // All three layouts are padded, visible or not, so that a recycled row never keeps the
        // indentation of the item it showed before. With a left padding of 16, an indented row
        // gets 32, while top, right and bottom stay unchanged.
        if(rowItem.indented){
            rowHolder.singleLayout.setPadding(2 * singleLeftPadding, singleTopPadding, singleRightPadding, singleBottomPadding);
            rowHolder.doubleLayout.setPadding(2 * doubleLeftPadding, doubleTopPadding, doubleRightPadding, doubleBottomPadding);
            rowHolder.tripleLayout.setPadding(2 * tripleLeftPadding, tripleTopPadding, tripleRightPadding, tripleBottomPadding);
        }else{
            rowHolder.singleLayout.setPadding(singleLeftPadding, singleTopPadding, singleRightPadding, singleBottomPadding);
            rowHolder.doubleLayout.setPadding(doubleLeftPadding, doubleTopPadding, doubleRightPadding, doubleBottomPadding);
            rowHolder.tripleLayout.setPadding(tripleLeftPadding, tripleTopPadding, tripleRightPadding, tripleBottomPadding);
        }
        return convertView;
    }
}
