/*
 * Feeds a phone-number picking dialog one row per CallLogData entry, showing the dialed number and
 * a label for its type. Row views are reused when the list hands one back, and positions double as
 * item ids.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;

import java.util.List;

/**
 * 電話番号を選択するダイアログに表示するリスト要素のアダプタークラス
 */
public class PhoneNumberPickerAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Holds the caller's list itself, so changes made to that list appear after the view is
	 * refreshed.
	 */
	private List<CallLogData> callLogs;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param logs
	 */
	public PhoneNumberPickerAdapter(Context context, List<CallLogData> logs) {
		this.context = context;

		this.callLogs = logs;
	}

	@Override
	public int getCount() {
		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return callLogs.get(position);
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

			view = inflater.inflate(R.layout.dialog_phone_number_picker_row, null);
		}

		CallLogData callLog = callLogs.get(position);
		
		TextView numberView = (TextView) view.findViewById(R.id.number);
		TextView kindView = (TextView) view.findViewById(R.id.kind);
		
		numberView.setText(callLog.getDialNumber());
		
		// getTypeLabel turns the stored number type into a localized label such as Mobile or Home,
		// and gives the stored custom label when the type is the custom type.
		String kindText = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), callLog.getNumberType(), callLog.getNumberLabel());			
		kindView.setText(kindText);
		
		return view;
	}
}
