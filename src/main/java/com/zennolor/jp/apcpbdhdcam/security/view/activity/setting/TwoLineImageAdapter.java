/*
 * Shows rows with a title, an optional subtitle and an optional icon on the right, taken from
 * ImageRowItem objects. getView picks a one-line layout when the subtitle is null or empty and a
 * two-line layout otherwise. It shows the icon only when hasIcon is set. Rows are recycled through
 * an ImageRowHolder in the view tag, and replaceAll swaps in a whole new data set.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class TwoLineImageAdapter extends ArrayAdapter<TwoLineImageAdapter.ImageRowItem> {
    private LayoutInflater inflater;

    /**
     * hasIcon only toggles visibility; the image shown is whatever the row layout defines.
     */
    static public class ImageRowItem {
        public String title = null;
        public String subtitle = null;
        public boolean hasIcon = false;
    }

    public static class ImageRowHolder {
        LinearLayout line1Layout, line2Layout;
        TextView line1Text, firstText, secondText;
        ImageView icon;
    }

    public TwoLineImageAdapter(Context context, int textViewResourceId, List<ImageRowItem> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Calls clear and then addAll. ArrayAdapter notifies observers after each of these calls while
     * its notify-on-change flag is on, which is its default.
     */
    public void replaceAll(List<ImageRowItem> items) {
        clear();
        addAll(items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageRowHolder rowHolder = null;
        ImageRowItem rowItem = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_2line_and_right_image, null);
            rowHolder = new ImageRowHolder();
            rowHolder.line1Layout = (LinearLayout)convertView.findViewById(R.id.line1_layout);
            rowHolder.line2Layout = (LinearLayout)convertView.findViewById(R.id.line2_layout);
            rowHolder.line1Text = (TextView)convertView.findViewById(R.id.line1_text);
            rowHolder.firstText = (TextView)convertView.findViewById(R.id.first_text);
            rowHolder.secondText = (TextView)convertView.findViewById(R.id.second_text);
            rowHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(rowHolder);
            LinearLayout contentLayout = (LinearLayout)convertView.findViewById(R.id.root_layout);
            // Attached once per inflated row. ACTION_MOVE returns false so the gesture can pass
            // on. Every other action, such as down, up or cancel, calls performClick on the root
            // layout and is consumed.
            contentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    view.performClick();
                    return true;
                }
            });
        } else {
            rowHolder = (ImageRowHolder)convertView.getTag();
        }
        // Empty and null subtitles are treated alike, so "" also gives the one-line layout.
        if((rowItem.subtitle == null) || rowItem.subtitle.isEmpty()){
            rowHolder.line1Layout.setVisibility(View.VISIBLE);
            rowHolder.line2Layout.setVisibility(View.GONE);
            rowHolder.line1Text.setText(rowItem.title);
        }else{
            rowHolder.line1Layout.setVisibility(View.GONE);
            rowHolder.line2Layout.setVisibility(View.VISIBLE);
            rowHolder.firstText.setText(rowItem.title);
            rowHolder.secondText.setText(rowItem.subtitle);
        }
        // Visibility is set in both branches so a recycled row does not keep the previous item's
        // icon state.
        if(rowItem.hasIcon){
            rowHolder.icon.setVisibility(View.VISIBLE);
        }else{
            rowHolder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Delegates unchanged to ArrayAdapter, which reports every row as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }
}
