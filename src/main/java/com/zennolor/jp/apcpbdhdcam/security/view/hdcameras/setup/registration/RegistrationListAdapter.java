/*
 * Adapts a list of base stations for a single-choice list, showing each base's name in a
 * CheckedTextView with its check mark removed. Rows are recycled through a ViewHolder kept in each
 * row view's tag.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;

import java.util.List;

public class RegistrationListAdapter extends BaseAdapter {

    private List<BaseInformation> items;
    private LayoutInflater inflater;
    private Context context;

    static class ViewHolder {
        private CheckedTextView label;
    }

    public RegistrationListAdapter(Context context, List<BaseInformation> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        int total = 0;
        if (items != null) {
            total = items.size();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params set on the row's root in XML are ignored.
            convertView = inflater.inflate(R.layout.hdcameras_custom_singlechoise_dialog_2, null);
            holder = new ViewHolder();
            holder.label = (CheckedTextView) convertView.findViewById(R.id.text1);
            // Removing the check mark leaves only the text visible in each row.
            holder.label.setCheckMarkDrawable(null);

            convertView.setTag(holder);
        } else {
            // A recycled row already holds its holder in the tag, so the lookup by id is not
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Each row shows the base name of the item at that position.
        BaseInformation sensor = items.get(position);
        holder.label.setText(sensor.getBaseName());
        return convertView;
    }
}
