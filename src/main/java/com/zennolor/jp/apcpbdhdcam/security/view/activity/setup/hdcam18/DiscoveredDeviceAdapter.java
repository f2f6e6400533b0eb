/*
 * Shows Bluetooth LE scan results as single-choice rows, each with a fixed title, a
 * colon-separated hex string built from the result's manufacturer data, and a radio button.
 * getView builds a row or reuses one. Tapping a row reports its scan result to the registered
 * DeviceSelectListener, records the row's position as selected and redraws the list so only that
 * row's radio button is checked.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.List;

public class DiscoveredDeviceAdapter extends BaseAdapter
{
	private final Context context;
	/**
	 * Held by reference and not copied here. After the caller changes this list,
	 * notifyDataSetChanged must be called before the rows match it.
	 */
	private final List<ScanResult> devices;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row shows as checked before any tap. Only the row click handler
	 * changes it.
	 */
	private int  selectedPosition = 0;
	private DeviceSelectListener listener;


	public interface DeviceSelectListener
	{
		void onDeviceSelected(ScanResult device);
	}

	private static class ViewHolder
	{
		TextView titleText;
		TextView subText;
		RadioButton radioButton;
		LinearLayout rowLayout;
	}

	public DiscoveredDeviceAdapter(Context context, List<ScanResult> devices)
	{
		this.context = context;
		this.devices = devices;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns an empty string unless there is exactly one manufacturer entry. Otherwise it prints
	 * at most the first six bytes of that entry as two-digit lowercase hex, with a colon after
	 * each of the first five. For example, bytes 0x0A,0x1B,0x2C,0x3D,0x4E,0x5F give
	 * "0a:1b:2c:3d:4e:5f".
	 */
	private String formatMacAddress(SparseArray<byte[]> manufacturer)
	{
		if(manufacturer != null && manufacturer.size() == 1)
		{
			StringBuilder strBuilder = new StringBuilder();

			byte manufacturerData[] = manufacturer.get(manufacturer.keyAt(0));

			int i = 0;
			for(byte data: manufacturerData)
			{
				// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
				// "ff" and not as a sign-extended value.
				strBuilder.append(String.format("%02x", data & 0xFF));
				if(i < 5)
				{
					strBuilder.append(":");
				}
				if(i == 5)
				{
					break;
				}
				i++;
			}

			CameraLogger.logTrace("Hdcam18 BT log start at convertMacAddressId() func strBuilder = " + strBuilder.toString());
			return strBuilder.toString();
		}
		else
		{
			return "";
		}

	}

	/**
	 * Must be called before any row is tapped, because the row click handler calls the listener
	 * directly.
	 */
	public void setOnDeviceSelectListener(DeviceSelectListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return devices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return devices.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CameraLogger.logTrace("Hdcam18 BT log start at getView() func position = " + position);

		ViewHolder holder;

		// A recycled row brings its cached ViewHolder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.hdcam18_bt_discovered_device_row, null);

			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_main);
			holder.subText = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_bt);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_row);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ScanResult scanResult = devices.get(position);

		holder.titleText.setText("Panasonic camera");
		holder.subText.setText(formatMacAddress(scanResult.getScanRecord().getManufacturerSpecificData()));
		holder.radioButton.setChecked(position == selectedPosition);

		// A new listener is attached on every bind, so a reused row reports its current position
		// and not the position it was created for.
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeviceSelected(devices.get(position));
				CameraLogger.logTrace("Hdcam18 BT log start at onItemClick() func position = " + position);

				selectedPosition = position;
				// Rebinding all visible rows sets each radio button against the new
				// selectedPosition, which unchecks the one that was checked before.
				notifyDataSetChanged();
			}
		});

		CameraLogger.logTrace("Hdcam18 BT log start at getView() func getDevice = " + scanResult.getDevice().getName());


		return convertView;
	}
}
