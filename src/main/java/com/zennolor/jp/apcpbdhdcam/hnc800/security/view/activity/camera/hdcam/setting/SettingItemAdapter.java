/*
 * Binds a list of SettingItem rows to a layout with a main text, a sub text and an invisible
 * arrow, indenting each row by its level. getView reuses row views through a ViewHolder kept in
 * the view's tag, reads the "main" and "sub" texts from each item's map, and adjusts the text
 * block's margins for indentation and for rows whose sub text is hidden.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;
import java.util.Map;

public class SettingItemAdapter extends ArrayAdapter<SettingItemAdapter.SettingItem> {
    /**
     * The same list passed to ArrayAdapter, read directly by getView and getItemId.
     */
    private List<SettingItem> items;
    private LayoutInflater inflater;

    public SettingItemAdapter(final Context context, final int n, final List<SettingItem> items) {
        super(context, n, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    int dpToPx(final float n) {
        // Rounds to the nearest pixel; for example 10dp at density 2.0 gives 20.5, cast down to
        // 20.
        return (int) (n * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public long getItemId(final int n) {
        // Returns the item's own id rather than its position, which is 0 when none was set.
        return this.items.get(n).getItemId();
    }

    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final ViewHolder tag;
        // A new row is inflated and its child views are cached once; a recycled row gets them back
        // from its tag.
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.hnc800_row_hdcam_sensor_item, viewGroup, false);
            tag = new ViewHolder();
            tag.layout = (LinearLayout) inflate.findViewById(R.id.text_layout);
            tag.mainText = (TextView) inflate.findViewById(R.id.camera_settings_main_text);
            tag.subText = (TextView) inflate.findViewById(R.id.camera_settings_sub_text);
            tag.nextIcon = (ImageView) inflate.findViewById(R.id.camera_settings_next_page);
            inflate.setTag(tag);
        } else {
            tag = (ViewHolder) inflate.getTag();
        }
        final SettingItem settingItem = this.items.get(n);
        // Both keys must map to non-null values, otherwise toString throws.
        final String string = settingItem.getTexts().get("main").toString();
        final String string2 = settingItem.getTexts().get("sub").toString();
        tag.mainText.setText(string);
        tag.subText.setText(string2);
        tag.nextIcon.setVisibility(View.INVISIBLE);
        // Margins are added to whatever the layout params already hold; for example level 2 at
        // density 3.0 adds 2 × 30 = 60px to the left margin.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tag.layout.getLayoutParams();
        // Indent by 10dp per level
        layoutParams.setMargins(layoutParams.leftMargin + this.dpToPx(10.0f) * settingItem.getLevel(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        tag.layout.setLayoutParams(layoutParams);
        if (settingItem.isSubTextHidden()) {
            // 8 is View.GONE, so the sub text takes no space, and the text block then gets 10dp
            // more margin above and below.
            tag.subText.setVisibility(8);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + this.dpToPx(10.0f), layoutParams.rightMargin, layoutParams.bottomMargin + this.dpToPx(10.0f));
            tag.layout.setLayoutParams(layoutParams);
        }
        return inflate;
    }

    /**
     * Plain holder for one row; texts must contain "main" and "sub" before getView reads it.
     */
    public static class SettingItem {
        int itemId;
        boolean enabled;
        int level;
        Map<String, String> texts;
        boolean subTextHidden;

        /**
         * Defaults are id 0, level 0 and sub text shown; texts stays null until setTexts is
         * called.
         */
        public SettingItem() {
            this.level = 0;
            this.subTextHidden = false;
            this.itemId = 0;
        }

        public Map<String, String> getTexts() {
            return this.texts;
        }

        public void setLevel(final int level) {
            this.level = level;
        }

        public void setTexts(final Map<String, String> texts) {
            this.texts = texts;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public int getLevel() {
            return this.level;
        }

        public void setItemId(final int itemId) {
            this.itemId = itemId;
        }

        public void setSubTextHidden(final boolean subTextHidden) {
            this.subTextHidden = subTextHidden;
        }

        public boolean isSubTextHidden() {
            return this.subTextHidden;
        }

        public int getItemId() {
            return this.itemId;
        }
    }

    /**
     * Cached child views of one row, stored in its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        LinearLayout layout;
        TextView mainText;
        TextView subText;
        ImageView nextIcon;
    }
}
