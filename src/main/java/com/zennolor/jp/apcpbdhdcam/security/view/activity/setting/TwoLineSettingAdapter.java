/*
 * Shows settings rows with a title and an optional subtitle from TwoLineItem objects, switching
 * between a one-line and a two-line layout in the same row view. For each item it may indent the
 * row by doubling the left padding captured in the constructor, and it may grey out the text with
 * the disabled colour. disabled changes only the colour, while selectable alone decides isEnabled,
 * so both must be set for a row to look and act inactive. removeItem drops an item by position.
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
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

import java.util.List;

public class TwoLineSettingAdapter extends ArrayAdapter<TwoLineSettingAdapter.TwoLineItem> {
    private LayoutInflater inflater;
    private int line1PaddingLeft, line1PaddingRight, line1PaddingTop, line1PaddingBottom;
    /**
     * Padding from row_2line_setting, read once so that indentation can be applied to recycled
     * rows and removed from them again.
     */
    private int line2PaddingLeft, line2PaddingRight, line2PaddingTop, line2PaddingBottom;

    static public class TwoLineItem{
        public String title = null;
        public String subtitle = null;
        public boolean indented = false; // インデント表示の必要があるか
        public boolean selectable = true; // item選択ができるか
        public boolean disabled = false; // 表示だけグレーアウトするか
    }

    public static class RowHolder {
        LinearLayout line1Layout, line2Layout;
        TextView line1Text, firstText, secondText;
    }

    public TwoLineSettingAdapter(Context context, int textViewResourceId, List<TwoLineItem> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated only to read the two layouts' padding; this view is never shown.
        View view = inflater.inflate(R.layout.row_2line_setting, null);
        LinearLayout line1Layout = (LinearLayout)view.findViewById(R.id.line1_layout);
        line1PaddingLeft = line1Layout.getPaddingLeft();
        line1PaddingRight = line1Layout.getPaddingRight();
        line1PaddingTop = line1Layout.getPaddingTop();
        line1PaddingBottom = line1Layout.getPaddingBottom();
        LinearLayout line2Layout = (LinearLayout)view.findViewById(R.id.line2_layout);
        line2PaddingLeft = line2Layout.getPaddingLeft();
        line2PaddingRight = line2Layout.getPaddingRight();
        line2PaddingTop = line2Layout.getPaddingTop();
        line2PaddingBottom = line2Layout.getPaddingBottom();
    }

    public void removeItem(int position){
        // Out-of-range positions, whether negative or at or past getCount(), are ignored without
        // error. ArrayAdapter.remove then removes the first equal element. TwoLineItem does not
        // override equals, so that is this exact object.
        if (position < 0 || position >= getCount()) return;
        TwoLineItem removeItem = getItem(position);
        this.remove(removeItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowHolder rowHolder = null;
        TwoLineItem rowItem = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_2line_setting, null);
            rowHolder = new RowHolder();
            rowHolder.line1Layout = (LinearLayout)convertView.findViewById(R.id.line1_layout);
            rowHolder.line2Layout = (LinearLayout)convertView.findViewById(R.id.line2_layout);
            rowHolder.line1Text = (TextView)convertView.findViewById(R.id.line1_text);
            rowHolder.firstText = (TextView)convertView.findViewById(R.id.first_text);
            rowHolder.secondText = (TextView)convertView.findViewById(R.id.second_text);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder)convertView.getTag();
        }

        // Only a null subtitle gives the one-line layout. An empty string still shows the two-line
        // layout with a blank second line, unlike TwoLineImageAdapter.
        if(rowItem.subtitle == null){
            rowHolder.line1Layout.setVisibility(View.VISIBLE);
            rowHolder.line2Layout.setVisibility(View.GONE);
            rowHolder.line1Text.setText(rowItem.title);
        }else{
            rowHolder.line1Layout.setVisibility(View.GONE);
            rowHolder.line2Layout.setVisibility(View.VISIBLE);
            rowHolder.firstText.setText(rowItem.title);
            rowHolder.secondText.setText(rowItem.subtitle);
        }
        // Both layouts are padded whichever one is visible, so recycling cannot carry over
        // indentation. A left padding of 12 becomes 24 when indented.
        if(rowItem.indented){
            rowHolder.line1Layout.setPadding(2 * line1PaddingLeft, line1PaddingTop, line1PaddingRight, line1PaddingBottom);
            rowHolder.line2Layout.setPadding(2 * line2PaddingLeft, line2PaddingTop, line2PaddingRight, line2PaddingBottom);
        }else{
            rowHolder.line1Layout.setPadding(line1PaddingLeft, line1PaddingTop, line1PaddingRight, line1PaddingBottom);
            rowHolder.line2Layout.setPadding(line2PaddingLeft, line2PaddingTop, line2PaddingRight, line2PaddingBottom);
        }
        int color;
        // Colour is reapplied on every bind for the same recycling reason. The Resources come from
        // MyApplication.getInstance().
        if (rowItem.disabled) {
            color = MyApplication.getInstance().getResources().getColor(R.color.hmdect_text_disable);
        } else {
            color = MyApplication.getInstance().getResources().getColor(R.color.hmdect_text_gray);
        }
        rowHolder.line1Text.setTextColor(color);
        rowHolder.firstText.setTextColor(color);
        rowHolder.secondText.setTextColor(color);

        return convertView;
    }

    /**
     * Rows whose item has selectable set to false are reported as disabled, so ListView treats
     * them as not clickable. The position must be valid because getItem is called directly.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).selectable;
    }
}
