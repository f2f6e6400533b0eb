/*
 * Lists the areas from apiRequest as single-choice rows and checks the row whose name matches the
 * device's current area. Tapping a row stores that area number as deviceAreaNo in apiRequest and
 * goes back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

public class SettingDeviceLocationActivity extends SettingActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarLayout(false, true);
		setActionBarTitle(R.string.setting_device_setting);
		setActionBarSubTitle(R.string.setting_select_the_location);
		setContentView(R.layout.setting_device_location_activity);
		ListView listView = (ListView) findViewById(R.id.location_list);
		listView.setOnItemClickListener(this);
		List<Integer> locationList = apiRequest.getAreaNoList(false);
		ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(this, R.layout.row_setting_single_choice);
		for (int i = 0; i < locationList.size(); i++) {
			int area = locationList.get(i);
			String areaName = apiRequest.getAreaName(area);
			// Areas with an empty name get no row.
			if (!areaName.isEmpty()) {
				mArrayAdapter.add(areaName);	
			}
		}
		listView.setAdapter(mArrayAdapter);
		int deviceAreaNo = ((Integer) apiRequest.getValue(
				"deviceAreaNo")).intValue();
		int areaCount = mArrayAdapter.getCount();
		// Stops at the first row whose text equals the name of deviceAreaNo; if none matches, no
		// row is checked.
		for (int i = 0; i < areaCount; i++) {
			String data = apiRequest.getAreaName(deviceAreaNo);
			if (data.equals(mArrayAdapter.getItem(i))) {
				listView.setSelection(i);
				listView.setItemChecked(i, true);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<Integer> locationList = apiRequest.getAreaNoList(false);
		// The tapped position is used as an index into a fresh getAreaNoList(false) result.
		int deviceAreaNo = locationList.get(position);
		apiRequest.putValue("deviceAreaNo", Integer.valueOf(deviceAreaNo));
		screenController.sendEvent(UiEvent.BACK);
	}

}
