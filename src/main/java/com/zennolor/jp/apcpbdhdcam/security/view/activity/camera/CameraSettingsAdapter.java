/*
 * Shows settings rows, each taking its main and sub text from a labels map and indenting its text
 * block by the indent level. A row that is enabled and has a nonzero icon shows that icon with the
 * item's click listener. isEnabled then marks such a row disabled, so taps reach it only through
 * the icon.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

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

public class CameraSettingsAdapter extends ArrayAdapter<CameraSettingsAdapter.SettingsItem> {
    private List<SettingsItem> items;
    private LayoutInflater inflater;

    public static class SettingsItem {
        boolean enabled;
        /**
         * Must hold both "main" and "sub" with non-null values, because getView calls toString on
         * each.
         */
        Map<String, String> labels;
        /**
         * The number of 10dp steps added to the left margin of the text block.
         */
        int indent = 0;
        boolean subHidden = false;
        int id = 0;
        int iconRes = 0;
        View.OnClickListener clickListener = null;

        public Map<String, String> getLabels() {
            return labels;
        }

        public void setIndent(int indent) {
            this.indent = indent;
        }

        public void setClickListener(View.OnClickListener cl) {
            clickListener = cl;
        }

        public void setLabels(Map<String, String> labels) {
            this.labels = labels;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSubHidden(boolean subHidden) {
            this.subHidden = subHidden;
        }

        public boolean isEnabled2() {
            return enabled;
        }

        public int getIndent() {
            return indent;
        }

        public void setIconRes(int res) {
            this.iconRes = res;
        }

        public boolean isSubHidden() {
            return subHidden;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }

    public static class ViewHolder {
        LinearLayout textLayout;
        TextView mainText;
        TextView subText;
        ImageView switchView;
    }

    public CameraSettingsAdapter(Context context, int resource,
            List<SettingsItem> items) {
        super(context, resource, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 1.75 gives 17.5 + 0.5
     * = 18.
     */
    int dpToPx(float dp) {
        float den = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * den + 0.5f);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's id, which is 0 unless setId was called.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final View retView;
        if (convertView == null) {
            holder = new ViewHolder();
            // The parent supplies layout params without the row being attached; recycled rows
            // reuse their tagged holder.
            retView = inflater.inflate(R.layout.outdoor_baby_camera_settings_row, parent, false);
            holder.textLayout = (LinearLayout) retView.findViewById(R.id.text_layout);
            holder.mainText = (TextView) retView.findViewById(R.id.camera_settings_main_text);
            holder.subText = (TextView) retView.findViewById(R.id.camera_settings_sub_text);
            holder.switchView = (ImageView) retView.findViewById(R.id.camera_settings_switch);

            retView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            retView = convertView;
        }

        final SettingsItem item = items.get(position);
        final String mainText = item.getLabels().get("main").toString();
        final String subText = item.getLabels().get("sub").toString();
        holder.mainText.setText(mainText);
        holder.subText.setText(subText);
        // Hidden first, so a recycled row loses an icon from its previous item; it is shown again
        // below only when this item qualifies.
        holder.switchView.setVisibility(View.INVISIBLE);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.textLayout.getLayoutParams();
        // The left margin grows by dpToPx(10) per indent level; for example, indent 2 at density
        // 2.0 adds 2 × 20 = 40px to the margin already in params.
        params.setMargins(params.leftMargin + dpToPx(10) * item.getIndent(), params.topMargin,
                params.rightMargin, params.bottomMargin);
        holder.textLayout.setLayoutParams(params);

        if (item.isSubHidden()) {
            holder.subText.setVisibility(View.GONE);
            // With the sub text gone, 10dp is added above and below the text block.
            params.setMargins(params.leftMargin, params.topMargin + dpToPx(10), params.rightMargin, params.bottomMargin + dpToPx(10));
            holder.textLayout.setLayoutParams(params);
        }

        // The listener comes from the item and may be null.
        if (item.isEnabled2() && item.getIconRes() != 0) {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setImageResource(item.getIconRes());
            holder.switchView.setOnClickListener(item.getClickListener());
        }

        return retView;
    }

    @Override
    public boolean isEnabled(int position) {
        final SettingsItem item = items.get(position);
        // Rows that show the icon report disabled; the rest fall back to ArrayAdapter's default.
        if (item.isEnabled2() && item.getIconRes() != 0) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

}
