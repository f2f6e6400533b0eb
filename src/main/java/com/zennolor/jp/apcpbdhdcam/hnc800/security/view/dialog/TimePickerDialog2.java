/*
 * Alert dialog holding an inflated TimePicker. OK reads the picker's current hour and minute and
 * reports them to the OnTimeSetListener; Cancel has no listener and only dismisses. Every change
 * in the picker is forwarded to an optional change listener. Hour, minute and the 24-hour setting
 * are saved and restored under fixed keys, so a recreated dialog shows the same picker values.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;

public class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener,
TimePicker.OnTimeChangedListener {

	private  final TimePicker timePicker;
	private  final OnTimeSetListener timeSetListener;
	/**
	 * These keep the constructor's values; after construction the picker holds the live values,
	 * and onClick and onSaveInstanceState read the picker.
	 */
	int hour;
	int minute;
	boolean is24Hour;
	private TimePicker.OnTimeChangedListener changeListener = null;

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	public TimePickerDialog2(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		// A theme of 0 lets AlertDialog use its default theme.
		this(context, 0, callBack, hourOfDay, minute, is24HourView);
	}

	public TimePickerDialog2(Context context, int theme,
			OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme);
		timeSetListener = callBack;
		hour = hourOfDay;
		this.minute = minute;
		is24Hour = is24HourView;
		// Touching outside cancels this dialog, which counts as neither OK nor Cancel, so no time
		// is reported.
		this.setCanceledOnTouchOutside(true);

		setIcon(0);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), this);
		// A null listener means Cancel only dismisses the dialog.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View view = inflater.inflate(R.layout.hnc800_smart_control_time_picker_dialog, null);
		setView(view);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		// This dialog becomes the picker's listener, so changes reach onTimeChanged and from there
		// changeListener.
		timePicker.setOnTimeChangedListener(this);	
	}
	
	/**
	 * Can be called at any time; passing null stops the forwarding.
	 */
	public void setChangeListener (TimePicker.OnTimeChangedListener listener) {
		changeListener = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Without a time-set callback, OK only dismisses.
		if (timeSetListener != null) {
			// Clearing focus first commits a value still being edited in the picker before the
			// hour and minute are read.
			timePicker.clearFocus();
			timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
					timePicker.getCurrentMinute());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys that are missing read as 0 or false, so a bundle without them resets the picker to
		// 00:00 in 12-hour mode.
		int hour = savedInstanceState.getInt("hour");
		int minute = savedInstanceState.getInt("minute");
		boolean is24hour = savedInstanceState.getBoolean("is24hour");
		timePicker.setIs24HourView(is24hour);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
	}

	
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// These keys must match the ones onRestoreInstanceState reads.
		state.putInt("hour", timePicker.getCurrentHour());
		state.putInt("minute", timePicker.getCurrentMinute());
		state.putBoolean("is24hour", timePicker.is24HourView());
		return state;
	}

	/**
	 * Does nothing when no change listener is set.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (changeListener != null) {
			changeListener.onTimeChanged(view, hourOfDay, minute);
		}
	}

}
