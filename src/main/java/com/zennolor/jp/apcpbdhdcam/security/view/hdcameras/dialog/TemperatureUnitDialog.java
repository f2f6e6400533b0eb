/*
 * Offers a choice between two temperature units as a radio-style list inside an AlertDialog. The
 * constructor loads both units from string resources into a list adapter that tracks one selected
 * row. Callers preselect a row with selectUnit and read the choice with getSelectedIndex.
 * createFragment inflates the custom layout, binds the list, and reports OK and Cancel to the
 * hosting activity as positive and negative DialogInterface clicks, after which the activity can
 * read the selected index.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

import java.util.ArrayList;
import java.util.List;

public class TemperatureUnitDialog extends DialogConfig implements AlertDialogFactory {
    public enum TemperatureSettingKey{
        SETTING_TEMPERATURE
    }

    /**
     * Display pair for one row: a title and its unit symbol, both already resolved to strings.
     */
    public class TemperatureUnitItem {
        private String title;
        private String unit;

        public TemperatureUnitItem(String title, String unit) {
            this.title = title;
            this.unit = unit;
        }

        public String getTitle() {
            return title;
        }

        public String getUnit() {
            return unit;
        }
    }

    /**
     * Keeps a single selected position shared by all rows, where -1 means nothing is selected.
     * Each change redraws the list, so only that row shows the selected radio image.
     */
    public class TemperatureUnitAdapter extends BaseAdapter {
        private Context context;
        private List<TemperatureUnitItem> items;
        private int selectedPosition = -1;

        public TemperatureUnitAdapter(Context context, List<TemperatureUnitItem> items) {
            this.context = context;
            this.items = items;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * There is no bounds check: a position outside the list throws from List.get.
         */
        public TemperatureUnitItem getItemAt(int position) {
            return items.get(position);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their child views in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.hdcameras_row_temperature_setting_item, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.img_select);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_temperature_name);
                viewHolder.unitView = (TextView) convertView.findViewById(R.id.txt_temperature_unit);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.unitView.setText(items.get(position).getUnit());
            // A selectedPosition that matches no row, including -1, leaves every row showing the
            // unselected image.
            viewHolder.checkView.setImageResource(selectedPosition == position ? R.drawable.radio_button_selected : R.drawable.radio_button_unselected);

            return convertView;
        }

        private class ViewHolder {
            private ImageView checkView;
            private TextView titleView;
            private TextView unitView;
        }
    }

    private TextView titleView;
    private HdcamerasCustomButton okButton;
    private Button cancelButton;
    private ListView listView;

    private TemperatureUnitAdapter adapter;
    private AlertDialog dialog;

    /**
     * Item order fixes what each index means: the _c_ strings are index 0 and the _f_ strings are
     * index 1, for both selectUnit and getSelectedIndex.
     */
    public TemperatureUnitDialog(Context context) {
        List<TemperatureUnitItem> unitItems = new ArrayList<>();
        unitItems.add(new TemperatureUnitItem(context.getString(R.string.hdcameras_temperature_c_unit_str),
                context.getString(R.string.hdcameras_temperature_c_unit)));
        unitItems.add(new TemperatureUnitItem(context.getString(R.string.hdcameras_temperature_f_unit_str),
                context.getString(R.string.hdcameras_temperature_f_unit)));

        adapter = new TemperatureUnitAdapter(context, unitItems);
    }

    private void bindViews(View v) {
        if (v == null) return;

        titleView = (TextView) v.findViewById(R.id.txt_title);
        okButton = (HdcamerasCustomButton) v.findViewById(R.id.btn_ok);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        listView = (ListView) v.findViewById(R.id.listView);

        titleView.setText(R.string.hdcameras_setting_temperature_unit);
        listView.setAdapter(adapter);

        // A tap only moves the selection; nobody is told until OK is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    public AlertDialog createFragment(final Activity activity) {
        setShowsTitle(true);
        AlertDialog.Builder builderDialog = ((CustomTitleDialog) createBuilder(activity, R.style.HdcamerasCustomDialogTheme)).getBuilder();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a FrameLayout as root attaches the layout to it and returns the FrameLayout. The
        // layout's own layout params therefore apply, and the lookups in bindViews search its
        // children.
        View singleChoiceDialogFactoryView = inflater.inflate(R.layout.hdcameras_custom_single_choice_dialog_factory, new FrameLayout(activity));
        bindViews(singleChoiceDialogFactoryView);

        builderDialog.setView(singleChoiceDialogFactoryView);
        // This instance is the one the button handlers dismiss and pass to the activity.
        dialog = builderDialog.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The activity is notified only if it implements DialogInterface.OnClickListener;
                // otherwise OK just closes the dialog.
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener)activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is notified before the dismiss here, the reverse of the OK
                // handler's first step.
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener)activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });

        return builderDialog.create();
    }

    @Override
    public String getTitle() {
        return TemperatureSettingKey.SETTING_TEMPERATURE.name();
    }

    /**
     * The index is stored as given, with no range check; see getView for what an out-of-range
     * value shows.
     */
    public void selectUnit(int index) {
        adapter.setSelectedPosition(index);
    }

    /**
     * Returns -1 until a row is tapped or selectUnit is called.
     */
    public int getSelectedIndex() {
        return adapter.getSelectedPosition();
    }
}
