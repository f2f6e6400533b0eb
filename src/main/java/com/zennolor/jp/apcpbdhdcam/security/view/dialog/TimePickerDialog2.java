/*
 * AlertDialog wrapping a TimePicker from a custom layout, with OK and Cancel buttons. OK passes
 * the picker's hour and minute to the Callback, and each picker change is passed on to an optional
 * listener set through setUserTimeChangedListener. The picker's hour, minute and 24-hour mode are
 * saved to and restored from the instance state Bundle so they survive recreation.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;

@Deprecated
public class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private final TimePicker timePicker;
    private final Callback callback;
    private android.widget.TimePicker.OnTimeChangedListener userListener = null;
    /**
     * hour, minute and is24Hour keep the constructor values; picker changes are not written back
     * to them.
     */
    int hour;
    int minute;
    boolean is24Hour;

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (e.g. they clicked on the 'OK' button).
     */
    public interface Callback {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog2(Context context, int theme, Callback callBack,
                             int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme);
        callback = callBack;
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24Hour = is24HourView;

        // Touching outside cancels the dialog, so the Callback is not called.
        setCanceledOnTouchOutside(true);
        setIcon(0);
        // This class handles OK; Cancel has no listener and only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getText(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.smart_control_time_picker_dialog, null);
        setView(view);
        timePicker = (TimePicker) view.findViewById(R.id.timepicker);

        // initialize state
        timePicker.setIs24HourView(is24Hour);
        // The hour is always 0 to 23 whatever the display mode, e.g. 14 shows as 2 PM in 12-hour
        // view.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);

    }

    public TimePickerDialog2(Context context, Callback callBack, int hourOfDay,
                             int minute, boolean is24HourView) {
        // Theme 0 lets AlertDialog use the context's default dialog theme.
        this(context, 0, callBack, hourOfDay, minute, is24HourView);
    }

    public void setUserTimeChangedListener(android.widget.TimePicker.OnTimeChangedListener listener) {
        this.userListener = listener;
    }

    /**
     * ok
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // Clearing focus commits any value still being typed into the picker before it is
            // read.
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState.
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Reads from the picker, not the fields, so the user's current choice is saved.
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Without a user listener, changes stay in the picker until OK reads them.
        if (this.userListener != null) {
            this.userListener.onTimeChanged(view, hourOfDay, minute);
        }
    }
}
