/*
 * Lists wireless access points as rows showing "id:ssid" and a base number, and colours each row
 * by its available and selectable flags. The selectable flag serves as the selection: selectAp
 * clears it on every entry and sets it on the chosen available one, and getSelectedAp returns the
 * first entry that has it.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;

import java.util.List;

public class WirelessApAdapter extends BaseAdapter {

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * WiFiスポット情報リスト
	 */
	private List<WirelessApData> apList;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param apList
	 *            WiFiスポット情報リスト
	 */
	public WirelessApAdapter(Context context, List<WirelessApData> apList) {
		this.context = context;
		this.apList = apList;
	}

	/**
	 * アイテムの背景リソースID取得
	 * 
	 * @param position
	 * @return
	 */
	public int getItemBackgroundRes(int position) {
		// Available entries are blue when selected, else the list_item drawable; unavailable ones
		// get back_color.
		WirelessApData ap = (WirelessApData) getItem(position);
		
		if(ap.isAvailable()) {
			// 利用可能
			
			if(ap.isSelectable()) {
				// 選択可能
				return R.color.blue;
			}
			
			// 非選択
			return R.drawable.list_item;
		}
		
		// 接続中
		return R.color.back_color;
	}

	/**
	 * 選択されているAPを取得
	 * 
	 * @return
	 */
	public WirelessApData getSelectedAp() {
		for(WirelessApData ap : apList) {
			if(ap.isSelectable()) {
				return ap;
			}
		}
		
		// なければnull
		return null;
	}
	
	/**
	 * APを選択
	 *
	 * @param position
	 */
	public void selectAp(int position) {
		WirelessApData ap = (WirelessApData) getItem(position);
		
		// A tap on an unavailable entry leaves the current selection unchanged.
		if(!ap.isAvailable()) {
			// 利用できないものは無視
			return;
		}
		
		// すべて非選択
		for(WirelessApData data : apList) {
			data.setSelectable(false);
		}
		
		// 選択しているもののみtrue
		ap.setSelectable(true);
	}
	
	@Override
	public int getCount() {
		return apList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or past the end give null, which getView returns as an unbound row.
		if (position > apList.size() - 1) {
			return null;
		}

		return apList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_wireless_ap, null);
		}

		WirelessApData ap = (WirelessApData) getItem(position);

		if (ap == null) {
			return view;
		}

		view.setBackgroundResource(getItemBackgroundRes(position));
		
		TextView name = (TextView) view.findViewById(R.id.row_wireless_ap_name);
		TextView base = (TextView) view.findViewById(R.id.row_wireless_ap_base_num);

		// For id 3 and SSID "Home" the name reads "3:Home".
		name.setText(ap.getId() + ":" + ap.getSsid());
		
		base.setText(Integer.toString(ap.getBaseNumber()));
		
		return view;
	}

}
