/*
 * Feeds a list of SettingItem rows to a ListView for the answering-device menu, inflating one row
 * layout per position and filling in its title. getView takes the row background from
 * getItemBackground and greys out the title whenever isEnabled reports the row disabled. The
 * greeting row is the only row whose enabled state depends on the model: it is enabled only while
 * the model reports an available phone. getItem returns null past the end of the list, and getView
 * then returns the reused or newly inflated row without filling it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;

import java.util.List;

public class AnsweringDeviceMenuAdapter extends BaseAdapter {

	private List<SettingItem> items;
	private Context context;
	/**
	 * Model singleton, fetched when the adapter is built; its isAvailablePhone answer decides
	 * whether the greeting row can be tapped.
	 */
	protected ModelInterface isPhoneAvailable = ModelInterface.getInstance();
	protected CallInterface callInterface = ModelInterface.getInstance().getCallInterface();

	private boolean checkPhoneAvailable(){
		if(isPhoneAvailable.isAvailablePhone()){
			return true;
		}
		return false;
	}

	public AnsweringDeviceMenuAdapter(Context context, List<SettingItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Visible rows get the list-item drawable, or the blue colour when locked. Hidden rows get the
	 * plain background colour.
	 */
	public int getItemBackground(int position) {
		SettingItem item = (SettingItem) getItem(position);
		if (item.isVisible()){
			int background = R.drawable.list_item;
			if(item.isLocked()){
			    background = R.color.blue;
			}
			return background;
		}
		return R.color.back_color;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position > items.size() - 1) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when the list has no row to reuse. With a reused row, the
		// background, visibility, title text, enabled state and colour set below all replace what
		// the previous item left.
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.row_answering_device_menu, null);
		}

		SettingItem item = (SettingItem) getItem(position);
		if (item == null)
			return v;

		v.setBackgroundResource(getItemBackground(position));


		LinearLayout groupItemLayout = (LinearLayout) v
				.findViewById(R.id.row_answering_device_menu_view);
		groupItemLayout.setVisibility(View.VISIBLE);

		TextView title = (TextView) v
				.findViewById(R.id.row_answering_device_menu_title);
		title.setText(item.getText());

		if(!isEnabled(position)){
	            title.setEnabled(false);
			title.setTextColor(context.getResources().getColor(R.color.hmdect_text_disable));
		}else{
		        title.setEnabled(true);
			title.setTextColor(v.getResources().getColor(R.color.hmdect_text_gray));
		}

		return v;
	}
    @Override
	public boolean isEnabled(int position) {
		SettingItem item = (SettingItem) getItem(position);
		// The greeting row is found by comparing its displayed text with the greeting string
		// resource, so only an exact text match gets the phone check.
		if(item.getText().equals((String) context.getText(R.string.answering_device_menu_greeting))){
			return checkPhoneAvailable();
		}else{
			return true;
		}
	}

}
