/*
 * Renders a list of TriggeredSensorItem rows in one of three shapes: a label-only header when type
 * is -1, a one-line text row when the item has no subtext, or a main/subtext row. Each row reuses
 * one inflated layout through a ViewHolder kept in the view's tag. getView therefore switches the
 * three blocks' visibility instead of inflating different layouts.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

public class TriggeredSensorAdapter extends ArrayAdapter<TriggeredSensorAdapter.TriggeredSensorItem> {
	public static class TriggeredSensorItem {

		/**
		 * The value -1 marks the item as a header row, and getView checks it before looking at
		 * subText.
		 */
		private int type = -1;
		private String label = null;
		private String mainText = null;
		private String subText = null;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public void setMainText(String mainText) {
			this.mainText = mainText;
		}

		public String getMainText() {
			return mainText;
		}

		public void setSubText(String subText) {
			this.subText = subText;
		}

		public String getSubText() {
			return subText;
		}
	}

	public static class ViewHolder {
		TextView labelText = null;
		LinearLayout textLayout = null;
		TextView mainText = null;
		TextView subText = null;
		LinearLayout textLayout2 = null;
		TextView mainText2 = null;
	}

	/**
	 * The same list is handed to the superclass. getItemType and getView index it directly, so a
	 * position must be below its size.
	 */
	private List<TriggeredSensorItem> items = null;
	private LayoutInflater adapterInflater;

	public TriggeredSensorAdapter(Context context, List<TriggeredSensorItem> items) {
		super(context, 0, items);
		adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public int getItemType(int position) {
		return items.get(position).getType();
	}

	@Override
	public View getView(int position, View view0, ViewGroup parent) {
		ViewHolder vHolder;
		View view = view0;

		// Only a fresh view is inflated and has its children looked up. A recycled view already
		// carries its holder in the tag.
		if (view == null) {
			view = adapterInflater.inflate(R.layout.row_smart_triggered_sensor, null);
			vHolder = new ViewHolder();
			vHolder.textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
			vHolder.labelText = (TextView) view.findViewById(R.id.label_text);
			vHolder.mainText = (TextView) view.findViewById(R.id.main_text);
			vHolder.subText = (TextView) view.findViewById(R.id.sub_text);

			vHolder.textLayout2 = (LinearLayout) view.findViewById(R.id.text_layout2);
			vHolder.mainText2 = (TextView) view.findViewById(R.id.main_text2);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}


		TriggeredSensorItem item = items.get(position);

		// Each branch must set every block's visibility, because a recycled view may still show
		// another row shape. The header branch hides textLayout here and textLayout2 after the
		// chain.
		if (item.type == -1) {
			vHolder.labelText.setText(item.getLabel());
			vHolder.labelText.setVisibility(View.VISIBLE);
			vHolder.textLayout.setVisibility(View.GONE);
		} else if (item.getSubText() == null) {
			vHolder.labelText.setVisibility(View.GONE);
			vHolder.textLayout.setVisibility(View.GONE);
			vHolder.mainText2.setText(item.getMainText());
			vHolder.textLayout2.setVisibility(View.VISIBLE);
			return view;
		} else {
			vHolder.labelText.setVisibility(View.GONE);
			vHolder.mainText.setText(item.getMainText());
			vHolder.subText.setText(item.getSubText());
			vHolder.textLayout.setVisibility(View.VISIBLE);
		}
		// Only header and main/subtext rows reach this line.
		vHolder.textLayout2.setVisibility(View.GONE);

		return view;
	}

}
