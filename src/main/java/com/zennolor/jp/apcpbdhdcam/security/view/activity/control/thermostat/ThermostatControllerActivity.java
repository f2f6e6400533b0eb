/*
 * Drives a screen for one thermostat: server replies arrive in setSettings, which calls
 * refreshView for reply code 8 and refreshInfo for codes 9 to 13. refreshView turns the thermostat
 * JSON, and the fan JSON when present, into thermoData and fanData, then redraws the mode layout,
 * the digit images, the hold controls and the schedule text, in that order. Setpoint and hold-time
 * edits change thermoData or holdCalendar locally and queue a JSON body through
 * honeywellApi.setPendingThermoData. That queue is sent when the back key is released, when the
 * user leaves the screen, or at once from the hold dialog. Mode and fan choices go straight to
 * honeywellApi from their dialogs. Nearly every method reads thermoData without a null check, so
 * refreshView must succeed before the controls are used.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen for one thermostat: it shows indoor temperature and humidity, the mode, the setpoints,
 * the hold state and the fan mode. Each change is sent through honeywellApi.
 */
public class ThermostatControllerActivity extends
		ThermostatBaseActivity implements View.OnClickListener {

	private TextView heatLabelText;
	private TextView coolLabelText;
	private TextView currentTempText;
	private TextView tempCText;
	private TextView heatTempText;
	private TextView coolTempText;
	private View lineView;

	private ImageButton modeChangeButton;
	private TextView modeChangeText;
	private ImageView tempUpImage;
	private ImageView tempDownImage;
	private ImageButton tempUpButton;
	private ImageButton tempDownButton;
	private ImageButton scheduleChangeButton;
	private TextView scheduleChangeText;
	private ImageButton fanChangeButton;
	private TextView fanChangeText;
	private ImageButton timeUpButton;
	private ImageButton timeDownButton;
	private TextView tempOffText;
	private ImageView heatUpImage;
	private ImageView heatDownImage;
	private ImageView coolUpImage;
	private ImageView coolDownImage;
	private ImageButton heatUpButton;
	private ImageButton heatDownButton;
	private ImageButton coolUpButton;
	private ImageButton coolDownButton;

	private LinearLayout tempDoubleLayout;
	private LinearLayout tempSingleLayout;
	private FrameLayout tempShowFrame;
	private FrameLayout tempUpFrame;
	private FrameLayout tempDownFrame;
	private LinearLayout timeButtonLayout;
	private RelativeLayout holdSettingLayout;
	private RelativeLayout fanSettingLayout;
	private LinearLayout okCancelLayout;

	private ImageView heatDigit1Image;
	private ImageView heatDigit2Image;
	private ImageView heatDigit3Image;
	private ImageView heatDigit4Image;
	private ImageView coolDigit1Image;
	private ImageView coolDigit2Image;
	private ImageView coolDigit3Image;
	private ImageView coolDigit4Image;
	private ImageView setTemp1Image;
	private ImageView setTemp2Image;
	private ImageView setTemp3Image;
	private ImageView setTemp4Image;
	private ImageView currentTemp0Image;
	private ImageView currentTemp1Image;
	private ImageView currentTemp2Image;
	private ImageView currentTemp3Image;
	private ImageView currentTemp4Image;
	private ImageView humidity0Image;
	private ImageView humidity1Image;
	private ImageView humidity2Image;

	/**
	 * Null until refreshView first parses valid data. Most methods below read it without a null
	 * check.
	 */
	private HoneywellApi.ThermostatState thermoData = null;
	/**
	 * Null when the fan JSON is missing, empty or fails isValid. Its presence decides whether the
	 * fan setting layout is shown and whether the fan label is set.
	 */
	private HoneywellApi.FanState fanData = null;

	/**
	 * One field shared by the mode, fan and hold dialogs. Each dialog resets it when it opens, its
	 * radio listener overwrites it, and its OK handler reads it.
	 */
	private int selectedIndex = 0;

	/**
	 * Hold-until time for a temporary hold. parseNextTime sets it from the thermostat's next time,
	 * the time buttons move it in 15-minute steps, and sendSetting pulls it into the next 24 hours
	 * before formatting it. It is created in onCreate, before any method that reads it can run.
	 */
	private Calendar holdCalendar;

	// Splits a value into hundreds, tens, ones and tenths digits.
	public void splitDigits(double target, int[] digits) {

		// Truncating casts pick out each digit. For 72.5: 72.5 / 100 gives 0, 72.5 / 10 gives 7,
		// 72.5 - 70 gives 2, and the tenths digit comes from the next line. The array must have
		// room for at least four entries.
		digits[0] = (int) (target / 100.0);
		digits[1] = (int) ((target - digits[0] * 100) / 10.0);
		digits[2] = (int) (target - digits[0] * 100 - digits[1] * 10);
		// Scales the value by ten and subtracts the whole part scaled by ten. For 72.5 this is 725
		// - 720 = 5.
		digits[3] = (int) (target * 10.0 - (digits[0] * 100 + digits[1] * 10 + digits[2]) * 10);

	}

	/**
	 * Callback for finished HTTP requests. The base class handles the request first; this override
	 * then reacts only to thermostat replies.
	 */
	@Override
	public void setSettings(HttpRequest request) {
		super.setSettings(request);

		CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");

		// Replies whose URL does not match the "Honeywell" group belong to other screens and are
		// ignored.
		if (request.matchesUrl("Honeywell") == false) {
			CameraLogger.logTrace("[WebAPI] different groups");
			return;
		}

		int resCode = request.getStatusCode();
		CameraLogger.logWarn("[WebAPI] notifyWebAPICallback() resCode = " + resCode);

		if (!HoneywellApi.isExpectedStatus(request)) {
			// On any failure other than 401 the screen is closed with a notice and the user
			// returns to the device list. A 401 is only logged, and the screen stays.
			if (resCode != 401) {
				CameraLogger.logWarn("[WebAPI] thermostat data interface failed. ID=" + request.getRequestCode());
				appController.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, ScreenId.CONTROL_DEVICES, true));
			} else {
				CameraLogger.logWarn("[WebAPI] thermostat data unauthorized.");
			}
			return;
		}

		CameraLogger.logTrace("[WebAPI] thermostat data interface success. ID=" + request.getRequestCode());

		// Code 8 carries the thermostat state and is drawn directly. Codes 9 to 13 are handled by
		// asking for device info again, so the screen is refreshed by a later reply rather than
		// from these codes. Any other code is ignored.
		switch (request.getRequestCode()) {

		case 8:
			refreshView();

			break;

		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			refreshInfo();
			break;

		}
	}

	/**
	 * Sets the mode-dependent layout from thermoData: mode label, colours, arrow images, single or
	 * double setpoint layout, and the Off text. It then shows the fan row when fanData exists and
	 * finishes by applying the hold state. It needs a non-null thermoData.
	 */
	public void requestGpsUpdates() {
		String status;
		boolean usecels;

		status = this.thermoData.getMode();

		Resources rsc = ModelInterface.getInstance().getAppContext()
				.getResources();

		usecels = this.thermoData.isCelsius();
		// The third and fourth digit views are shown only in Celsius. In Fahrenheit they stay
		// invisible, so no tenths digit is drawn.
		heatDigit3Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		heatDigit4Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		coolDigit3Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		coolDigit4Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		setTemp3Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		setTemp4Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		currentTemp3Image.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);
		currentTemp4Image
				.setVisibility(usecels ? View.VISIBLE : View.INVISIBLE);

		if (status.equalsIgnoreCase("Heat")
				|| status.equalsIgnoreCase("EmergencyHeat")) {
			if (status.equalsIgnoreCase("Heat")) {
				modeChangeText.setText(R.string.thermostat_heat);
			} else {
				modeChangeText.setText(R.string.thermostat_em_heat);
			}
			tempCText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_heat));
			modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_heat);
			tempUpImage.setImageResource(R.drawable.tms_heat_up);
			tempDownImage.setImageResource(R.drawable.tms_heat_down);
			setTemp3Image.setImageResource(R.drawable.tms_h_dot);
			tempDoubleLayout.setVisibility(View.GONE);
			tempSingleLayout.setVisibility(View.VISIBLE);
			tempShowFrame.setVisibility(View.VISIBLE);
			tempUpFrame.setVisibility(View.VISIBLE);
			tempDownFrame.setVisibility(View.VISIBLE);
			tempOffText.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("Cool")) {
			modeChangeText.setText(R.string.thermostat_cool);
			tempCText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_cool));
			modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_cool);
			tempUpImage.setImageResource(R.drawable.tms_cool_up);
			tempDownImage.setImageResource(R.drawable.tms_cool_down);
			setTemp3Image.setImageResource(R.drawable.tms_c_dot);
			tempDoubleLayout.setVisibility(View.GONE);
			tempSingleLayout.setVisibility(View.VISIBLE);
			tempShowFrame.setVisibility(View.VISIBLE);
			tempUpFrame.setVisibility(View.VISIBLE);
			tempDownFrame.setVisibility(View.VISIBLE);
			tempOffText.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("Auto")) {
			// Auto shows both heat and cool setpoints in the double layout. This branch does not
			// change the single-layout arrow images or frames.
			modeChangeText.setText(R.string.auto);
			heatLabelText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_heat));
			heatTempText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_heat));
			coolLabelText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_cool));
			coolTempText.setTextColor(rsc.getColor(R.color.hmdect_text_thermo_cool));
			modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_auto);
			tempDoubleLayout.setVisibility(View.VISIBLE);
			tempSingleLayout.setVisibility(View.GONE);
			tempOffText.setVisibility(View.GONE);
		} else {
			// Any mode other than Heat, EmergencyHeat, Cool or Auto is drawn as Off. The arrow
			// images are cleared, the setpoint frames are hidden while keeping their space, and
			// the Off text is shown.
			modeChangeText.setText(R.string.off);
			modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_off);
			tempUpImage.setImageResource(0);
			tempDownImage.setImageResource(0);

			setTemp3Image.setImageResource(R.drawable.tms_c_dot);
			tempDoubleLayout.setVisibility(View.GONE);
			tempSingleLayout.setVisibility(View.VISIBLE);
			tempShowFrame.setVisibility(View.INVISIBLE);
			tempUpFrame.setVisibility(View.INVISIBLE);
			tempDownFrame.setVisibility(View.INVISIBLE);
			tempOffText.setVisibility(View.VISIBLE);
		}

		// The fan controls depend only on whether refreshView kept valid fan data. They do not
		// depend on the mode.
		if (this.fanData != null) {
			fanSettingLayout.setVisibility(View.VISIBLE);
		} else {
			fanSettingLayout.setVisibility(View.INVISIBLE);
		}

		// Uses the thermostat's own hold status here. clickThermo instead passes "Temporary" to
		// show the hold controls before the server confirms the change.
		updateHoldState(this.thermoData.getStatus());
	}

	/**
	 * Draws indoor temperature, indoor humidity and the setpoint digits for the current mode,
	 * using splitDigits and getDigitImageId. Image kinds 4 and 5 are used for the readings, 0 and
	 * 1 for heat setpoints and 2 and 3 for cool setpoints. The second kind of each pair draws the
	 * tenths digit.
	 */
	public void updateTempImages() {
		int[] digits = new int[4];
		String status;
		double data;
		status = this.thermoData.getMode();

		// With no indoor temperature measured, the tens and ones positions show dashes and the
		// hundreds digit is hidden.
		if (this.thermoData.isIndoorTemperatureMeasured() == false) {
			currentTemp0Image.setVisibility(View.INVISIBLE);
			currentTemp1Image.setImageResource(R.drawable.tms_t_minus);
			currentTemp2Image.setImageResource(R.drawable.tms_t_minus);
			setTemp3Image.setVisibility(View.INVISIBLE);
			setTemp4Image.setVisibility(View.INVISIBLE);
		} else {
			data = this.thermoData.getIndoorTemperature();
			splitDigits(data, digits);

			// Leading zeros are suppressed. At 7.5 both the hundreds and tens views are hidden; at
			// 72.5 only the hundreds view is hidden; at 105.0 all three are drawn.
			if (data < 100.0) {
				currentTemp0Image.setVisibility(View.INVISIBLE);
				if (data < 10.0) {
					currentTemp1Image.setVisibility(View.INVISIBLE);
				} else {
					currentTemp1Image
							.setImageResource(getDigitImageId(4, digits[1]));
				}
			} else {
				currentTemp0Image
						.setImageResource(getDigitImageId(4, digits[0]));
				currentTemp1Image
						.setImageResource(getDigitImageId(4, digits[1]));
			}
			currentTemp2Image.setImageResource(getDigitImageId(4, digits[2]));
			// The tenths digit uses the kind-5 set; digits[3] is the tenths place from
			// splitDigits.
			currentTemp4Image.setImageResource(getDigitImageId(5, digits[3]));

		}

		// Humidity is drawn as up to three whole digits, with the same rules for leading zeros.
		// Its tenths value from splitDigits is not used.
		if (this.thermoData.isIndoorHumidityMeasured() == false) {
			humidity0Image.setVisibility(View.INVISIBLE);
			humidity1Image.setImageResource(R.drawable.tms_t_minus_s);
			humidity2Image.setImageResource(R.drawable.tms_t_minus_s);
		} else {
			data = this.thermoData.getIndoorHumidity();
			splitDigits(data, digits);

			if (data < 100.0) {
				humidity0Image.setVisibility(View.INVISIBLE);
				if (data < 10.0) {
					humidity1Image.setVisibility(View.INVISIBLE);
				} else {
					humidity1Image
							.setImageResource(getDigitImageId(5, digits[1]));
				}
			} else {
				humidity0Image
						.setImageResource(getDigitImageId(5, digits[0]));
				humidity1Image
						.setImageResource(getDigitImageId(5, digits[1]));
			}
			humidity2Image.setImageResource(getDigitImageId(5, digits[2]));
		}

		// Setpoints draw only tens, ones and tenths. A heat setpoint of 22.5 splits into 0, 2, 2,
		// 5 and shows 2, 2 and 5, so a hundreds digit would not appear. Off draws no setpoint.
		if (status.equalsIgnoreCase("Heat")
				|| status.equalsIgnoreCase("EmergencyHeat")) {
			this.splitDigits(this.thermoData.getHeatSetpoint(), digits);
			setTemp1Image.setImageResource(getDigitImageId(0, digits[1]));
			setTemp2Image.setImageResource(getDigitImageId(0, digits[2]));
			setTemp4Image.setImageResource(getDigitImageId(1, digits[3]));
		} else if (status.equalsIgnoreCase("Cool")) {
			this.splitDigits(this.thermoData.getCoolSetpoint(), digits);
			setTemp1Image.setImageResource(getDigitImageId(2, digits[1]));
			setTemp2Image.setImageResource(getDigitImageId(2, digits[2]));
			setTemp4Image.setImageResource(getDigitImageId(3, digits[3]));
		} else if (status.equalsIgnoreCase("Auto")) {
			// Auto draws both setpoints. The digits array is reused, so the cool split overwrites
			// the heat split only after the heat images are set.
			this.splitDigits(this.thermoData.getHeatSetpoint(), digits);
			heatDigit1Image.setImageResource(getDigitImageId(0, digits[1]));
			heatDigit2Image.setImageResource(getDigitImageId(0, digits[2]));
			heatDigit4Image.setImageResource(getDigitImageId(1, digits[3]));
			this.splitDigits(this.thermoData.getCoolSetpoint(), digits);
			coolDigit1Image.setImageResource(getDigitImageId(2, digits[1]));
			coolDigit2Image.setImageResource(getDigitImageId(2, digits[2]));
			coolDigit4Image.setImageResource(getDigitImageId(3, digits[3]));
		}

	}

	/**
	 * Copies the thermostat's next schedule time into holdCalendar, keeping its time of day and
	 * moving it to today's date. For example, a next time of 18:30 on any day becomes 18:30 today.
	 * Off mode leaves holdCalendar as it was.
	 */
	public void parseNextTime() {
		String status, nextTime;
		status = this.thermoData.getMode();

		if (status.equalsIgnoreCase("Off")) {
			return;
		}

		nextTime = this.thermoData.getNextTime();
		// The text must match this pattern exactly, with no zone; it is read in the device's
		// default time zone. Locale.US keeps the digits ASCII whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Calendar now = Calendar.getInstance();
		try {
			Date tmpDate = sdf.parse(nextTime);
			this.holdCalendar.setTime(tmpDate);
			// set(year, month, day) replaces only the date fields, so the hour, minute and second
			// parsed above stay.
			this.holdCalendar
					.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			// A missing or malformed next time is only logged. holdCalendar then keeps its
			// previous value, which may be the creation time or an earlier parse.
			CameraLogger.logTrace("[getHoldNextTime] NextTime get failed");
			e.printStackTrace();
		}

	}

	/**
	 * Builds the setpoint JSON for the current mode with the given hold type and queues it with
	 * setPendingThermoData. It does not send anything itself. Off or any unlisted mode queues
	 * nothing. For "Temporary" it also shifts holdCalendar by at most one day each way, so the
	 * hold end is normally between now and the same time tomorrow.
	 */
	public void sendSetting(String hold) {
		String status = this.thermoData.getMode();
		String nextTime;
		JSONObject settings;
		double temp;

		if (hold.equalsIgnoreCase("Temporary")) {
			Calendar now = Calendar.getInstance();
			Calendar limit = Calendar.getInstance();

			limit.add(Calendar.DATE, 1);

			// A single step only. If it is 20:00 now and the hold is 06:00 today, the hold becomes
			// 06:00 tomorrow. A hold more than 24 hours ahead loses one day. A time two or more
			// days out of range is moved by only one day.
			if (this.holdCalendar.compareTo(now) < 0) {
				this.holdCalendar.add(Calendar.DATE, 1);
			} else if (this.holdCalendar.compareTo(limit) > 0) {
				this.holdCalendar.add(Calendar.DATE, -1);
			}

			CameraLogger.logTrace("[WebAPI] mCal=" + this.holdCalendar.get(Calendar.YEAR)
					+ "." + this.holdCalendar.get(Calendar.MONTH) + "."
					+ this.holdCalendar.get(Calendar.DATE) + " "
					+ this.holdCalendar.get(Calendar.HOUR_OF_DAY) + "."
					+ this.holdCalendar.get(Calendar.MINUTE) + "."
					+ this.holdCalendar.get(Calendar.SECOND));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			nextTime = sdf.format(this.holdCalendar.getTime());

		} else {
			// For "Scheduled" and "Hold" the thermostat's own next time is sent back unchanged,
			// and holdCalendar is not used.
			nextTime = this.thermoData.getNextTime();
		}

		if (status.equalsIgnoreCase("Heat")
				|| status.equalsIgnoreCase("EmergencyHeat")) {
			temp = this.thermoData.getHeatSetpoint();
			settings = this.thermoData.createSetpointJson(temp, hold, nextTime);
		} else if (status.equalsIgnoreCase("Cool")) {
			temp = this.thermoData.getCoolSetpoint();
			settings = this.thermoData
					.createSetpointJson(temp, hold, nextTime);
		} else if (status.equalsIgnoreCase("Auto")) {
			// Auto sends both setpoints in one changeable body. Heat and Cool send only the
			// setpoint of the active mode.
			JSONObject heat = this.thermoData.createValueJson(this.thermoData
					.getHeatSetpoint());
			JSONObject cool = this.thermoData.createValueJson(this.thermoData
					.getCoolSetpoint());
			settings = this.thermoData.createChangeableJson(heat, cool, hold,
					nextTime);
		} else {
			// Off has no setpoint to send, so the pending data stays as it was.
			return;
		}
		// The mode string is queued with the JSON. sendPendingThermoData is what sends the data,
		// and this class calls it from the back key, from onUserLeaveHint and from the hold
		// dialog.
		this.honeywellApi.setPendingThermoData(settings, status);

	}

	/**
	 * Maps an arrow button to which setpoint to change and in which direction. It then changes
	 * thermoData locally, redraws, shows a temporary hold, queues the change and starts the
	 * setting timer. Each press restarts that sequence.
	 */
	public void clickThermo(View view) {
		boolean heat = true, up = false;

		switch (view.getId()) {
		case R.id.heat_up_btn:
			heat = true;
			up = true;
			break;
		case R.id.heat_down_btn:
			heat = true;
			up = false;
			break;
		case R.id.cool_up_btn:
			heat = false;
			up = true;
			break;
		case R.id.cool_down_btn:
			heat = false;
			up = false;
			break;
		// The single-layout arrows act on the heat setpoint in Heat or EmergencyHeat and on the
		// cool setpoint in every other mode, Off included.
		case R.id.temp_up_btn: {
			String status = this.thermoData.getMode();
			if (status.equalsIgnoreCase("Heat")
					|| status.equalsIgnoreCase("EmergencyHeat")) {
				heat = true;
				up = true;
			} else {
				heat = false;
				up = true;
			}
		}
			break;
		case R.id.temp_down_btn: {
			String status = this.thermoData.getMode();
			if (status.equalsIgnoreCase("Heat")
					|| status.equalsIgnoreCase("EmergencyHeat")) {
				heat = true;
			} else {
				heat = false;
			}
			up = false;
		}
			break;
		default:
			// Views other than the six arrow buttons change nothing.
			return;
		}
		// adjustSetpoint runs before updateTempImages so the new value is what gets drawn.
		this.thermoData.adjustSetpoint(heat, up);
		this.updateTempImages();
		// Any manual setpoint change is shown and queued as a temporary hold, whatever the current
		// hold status.
		this.updateHoldState("Temporary");
		this.updateScheduleText("Temporary");
		this.sendSetting("Temporary");
		// The setting timer starts only after sendSetting has queued the data.
		modelInterface.startTimer(TIMER_TYPE.THERMOSTAT_SETTING_TIMER);

	}

	/**
	 * Returns the drawable for one digit. Kinds 0 to 5 select the heat, cool and reading sets; the
	 * second kind of each pair is the "_s" variant. kind must be 0 to 5 and number 0 to 9; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	public int getDigitImageId(int kind, int number) {
		final int[][] digitImageIds = {
				{ R.drawable.tms_h0, R.drawable.tms_h1, R.drawable.tms_h2,
						R.drawable.tms_h3, R.drawable.tms_h4, R.drawable.tms_h5,
						R.drawable.tms_h6, R.drawable.tms_h7, R.drawable.tms_h8,
						R.drawable.tms_h9 },
				{ R.drawable.tms_h0_s, R.drawable.tms_h1_s,
						R.drawable.tms_h2_s, R.drawable.tms_h3_s,
						R.drawable.tms_h4_s, R.drawable.tms_h5_s,
						R.drawable.tms_h6_s, R.drawable.tms_h7_s,
						R.drawable.tms_h8_s, R.drawable.tms_h9_s },
				{ R.drawable.tms_c0, R.drawable.tms_c1, R.drawable.tms_c2,
						R.drawable.tms_c3, R.drawable.tms_c4, R.drawable.tms_c5,
						R.drawable.tms_c6, R.drawable.tms_c7, R.drawable.tms_c8,
						R.drawable.tms_c9 },
				{ R.drawable.tms_c0_s, R.drawable.tms_c1_s,
						R.drawable.tms_c2_s, R.drawable.tms_c3_s,
						R.drawable.tms_c4_s, R.drawable.tms_c5_s,
						R.drawable.tms_c6_s, R.drawable.tms_c7_s,
						R.drawable.tms_c8_s, R.drawable.tms_c9_s },
				{ R.drawable.tms_t0, R.drawable.tms_t1, R.drawable.tms_t2,
						R.drawable.tms_t3, R.drawable.tms_t4, R.drawable.tms_t5,
						R.drawable.tms_t6, R.drawable.tms_t7, R.drawable.tms_t8,
						R.drawable.tms_t9 },
				{ R.drawable.tms_t0_s, R.drawable.tms_t1_s,
						R.drawable.tms_t2_s, R.drawable.tms_t3_s,
						R.drawable.tms_t4_s, R.drawable.tms_t5_s,
						R.drawable.tms_t6_s, R.drawable.tms_t7_s,
						R.drawable.tms_t8_s, R.drawable.tms_t9_s },

		};
		// The table is rebuilt on every call because it is a local variable.
		return digitImageIds[kind][number];
	}

	/**
	 * Rebuilds thermoData and fanData from what honeywellApi holds now and redraws the whole
	 * screen. It leaves the screen if the thermostat data is missing or invalid.
	 */
	@Override
	public void refreshView() {
		JSONObject root;
		boolean iscels;

		CameraLogger.logTrace("[WebAPI] refleshViewReal");

		this.appController.beginRefresh();
		root = honeywellApi.getThermostatData();
		// Missing or empty thermostat JSON sends the user back to the thermostat device list.
		// thermoData keeps its old value in that case.
		if (root == null || root.length() == 0) {
			CameraLogger.logTrace("[WebAPI] thermostat data null");
			this.appController.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, ScreenId.CONTROL_THERMOSTAT_DEVICES, true));
			return;
		}
		// thermoData is replaced before it is checked. On the invalid path it holds a failed parse
		// when the screen is left for the general device list.
		this.thermoData = new HoneywellApi.ThermostatState(root);
		if (!this.thermoData.isValid()) {
			this.appController.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, ScreenId.CONTROL_DEVICES, true));
			return;
		}

		// Fan data is optional. Its absence or failure sets fanData to null and hides the fan row
		// instead of leaving the screen.
		root = honeywellApi.getFanData();
		if (root != null && root.length() != 0) {
			this.fanData = new HoneywellApi.FanState(root, this.thermoData.isScheduleCapable());
			if (!this.fanData.isValid()) {
				CameraLogger.logTrace("[WebAPI] thermostat fan data check err");
				this.fanData = null;
			}
		} else {
			CameraLogger.logTrace("[WebAPI] thermostat fan data null");
			this.fanData = null;
		}

		// Called before any drawing, so the images and any later sendSetting see the values it
		// sets.
		this.thermoData.syncSetpoints();

		// The same unit label is applied to the current-temperature, heat, cool and
		// single-setpoint texts.
		iscels = this.thermoData.isCelsius();
		String data = getString(iscels ? R.string.temp_c : R.string.temp_f);
		currentTempText.setText(data);
		heatTempText.setText(data);
		coolTempText.setText(data);
		tempCText.setText(data);

		// The order matters. requestGpsUpdates sets digit visibility and layouts before
		// updateTempImages draws into them. parseNextTime must set holdCalendar before
		// updateScheduleText formats it for a temporary hold.
		this.requestGpsUpdates();

		this.updateTempImages();

		this.parseNextTime();

		this.updateScheduleText(this.thermoData.getStatus());

		// When fanData is null the fan label keeps its previous text; its layout was already
		// hidden by requestGpsUpdates.
		if (this.fanData != null) {
			fanChangeText.setText(this.fanData.getModeLabelResId());
		}
	}

	/**
	 * Shows or hides the hold row and the time buttons and enables or disables the controls for a
	 * hold status. Expected values are "Scheduled", "Temporary", "Hold" and "VacationHold". It
	 * reads only the mode from thermoData.
	 */
	public void updateHoldState(String newState) {
		String status;

		status = this.thermoData.getMode();

		// The hold row is shown only when the thermostat supports schedules and is not Off.
		if (!this.thermoData.isScheduleCapable()
				|| status.equalsIgnoreCase("Off")) {
			this.holdSettingLayout.setVisibility(View.INVISIBLE);
		} else {
			this.holdSettingLayout.setVisibility(View.VISIBLE);
		}
		// The ±15-minute buttons appear only for a temporary hold, because only that hold has an
		// end time that can be edited.
		if (newState.equalsIgnoreCase("Scheduled")) {
			this.timeButtonLayout.setVisibility(View.INVISIBLE);
		} else if (newState.equalsIgnoreCase("Temporary")) {
			this.timeButtonLayout.setVisibility(View.VISIBLE);
		} else {
			this.timeButtonLayout.setVisibility(View.INVISIBLE);
		}
		// A vacation hold locks the screen. Mode, fan, setpoint and schedule controls stop
		// responding and all arrow images are hidden.
		if (newState.equalsIgnoreCase("VacationHold")) {
			this.modeChangeButton.setClickable(false);
			this.scheduleChangeButton.setEnabled(false);
			this.fanChangeButton.setClickable(false);
			this.heatUpButton.setClickable(false);
			this.heatDownButton.setClickable(false);
			this.coolUpButton.setClickable(false);
			this.coolDownButton.setClickable(false);
			this.tempUpButton.setClickable(false);
			this.tempDownButton.setClickable(false);

			heatUpImage.setVisibility(View.GONE);
			heatDownImage.setVisibility(View.GONE);
			coolUpImage.setVisibility(View.GONE);
			coolDownImage.setVisibility(View.GONE);
			tempUpImage.setVisibility(View.GONE);
			tempDownImage.setVisibility(View.GONE);
		} else {
			// While the schedule is followed there is no hold to change, so the schedule button is
			// made unclickable. Every other state makes it clickable again.
			if (newState.equalsIgnoreCase("Scheduled")) {
				scheduleChangeButton.setClickable(false);
			} else {
				scheduleChangeButton.setClickable(true);
			}
			fanChangeButton.setClickable(true);
			heatUpButton.setClickable(true);
			heatDownButton.setClickable(true);
			coolUpButton.setClickable(true);
			coolDownButton.setClickable(true);
			tempUpButton.setClickable(true);
			tempDownButton.setClickable(true);

			heatUpImage.setVisibility(View.VISIBLE);
			heatDownImage.setVisibility(View.VISIBLE);
			coolUpImage.setVisibility(View.VISIBLE);
			coolDownImage.setVisibility(View.VISIBLE);
			tempUpImage.setVisibility(View.VISIBLE);
			tempDownImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sets the hold text for a hold status and leaves it unchanged in Off mode. A temporary hold
	 * gets two lines, a label and the formatted holdCalendar time. "Hold" gets the permanent-hold
	 * text, and any other status that is not "Scheduled" gets the vacation text.
	 */
	public void updateScheduleText(String newState) {
		String status;

		status = this.thermoData.getMode();
		if (status.equalsIgnoreCase("Off")) {
			return;
		}
		int textId;
		// Resets the size to 20dip on each call, because the temporary-hold branch lowers it to
		// 16dip.
		scheduleChangeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		if (newState.equalsIgnoreCase("Scheduled")) {
			textId = R.string.thermostat_following_schedule;
		} else if (newState.equalsIgnoreCase("Temporary")) {
			// The style span covers only the second line, so the label keeps the view's own
			// appearance.
			TextAppearanceSpan span = new TextAppearanceSpan(this, R.style.ThermoHoldTimeStyle);
			String line1 = getString(R.string.thermostat_hold_until) + "\n";
			// Spaces are added around each colon of the formatted time; for example 18:30 becomes
			// 18 : 30.
			String line2 = CameraSettings.formatDate(this.holdCalendar.getTime()).replace(":", " : ");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(line1);
			int line2Start = ssb.length();
			ssb.append(line2);
			ssb.setSpan(span, line2Start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scheduleChangeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			scheduleChangeText.setText(ssb);
			return;
		} else {
			// Anything not "Scheduled", "Temporary" or "Hold" is shown as a vacation hold.
			if (newState.equalsIgnoreCase("Hold")) {
				textId = R.string.thermostat_parmanent_hold;
			} else {
				textId = R.string.thermostat_vacation_hold;
			}
		}
		scheduleChangeText.setText(textId);
	}

	/**
	 * Routes every registered button. The arrows go to clickThermo, the mode, fan and hold buttons
	 * open single-choice dialogs, and the time buttons move holdCalendar. It reads thermoData on
	 * every click, before the switch.
	 */
	@Override
	public void onClick(View view) {
		CameraLogger.logTrace("[WebAPI] onClick");

		boolean isParmanent = this.thermoData.getStatus().equalsIgnoreCase("Scheduled");
		String[] list;
		String title;
		AlertDialog.Builder dialog;

		switch (view.getId()) {
		case R.id.heat_up_btn:
		case R.id.heat_down_btn:
		case R.id.cool_up_btn:
		case R.id.cool_down_btn:
		case R.id.temp_up_btn:
		case R.id.temp_down_btn:
			clickThermo(view);
			break;
		case R.id.mode_change:
			// The dialog opens with the current mode selected. OK sends a new mode only if the
			// selection differs, using the allowed-mode string at the same index as the label
			// list, so the label and mode arrays must be in the same order.
			this.selectedIndex = this.thermoData.getModeIndex();
			dialog = new AlertDialog.Builder(ThermostatControllerActivity.this)
					.setTitle(R.string.thermostat_mode_set_title)
					.setSingleChoiceItems(this.thermoData.getModeLabels(this), this.selectedIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									CameraLogger.logTrace("[WebAPI] select=" + whichButton);
									ThermostatControllerActivity.this.selectedIndex = whichButton;
								}
							})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Mode changes go straight to setThermostatMode for the selected
							// device and are not added to the pending setpoint data.
							if (ThermostatControllerActivity.this.thermoData.getModeIndex() != ThermostatControllerActivity.this.selectedIndex) {
								String[] restInfo = ThermostatControllerActivity.this.thermoData.getAllowedModes();
								ThermostatControllerActivity.this.honeywellApi
										.setThermostatMode(ThermostatControllerActivity.this.honeywellApi.getSelectedDeviceId(), restInfo[ThermostatControllerActivity.this.selectedIndex]);
							}
						}
					});
			dialog.show();
			break;
		case R.id.fan_change:
			// Relies on fanData being non-null. The fan row is hidden when refreshView drops it.
			// OK sends the mode chosen from getAllowedModes, and only when it changed.
			this.selectedIndex = this.fanData.getModeIndex();
			dialog = new AlertDialog.Builder(ThermostatControllerActivity.this)
					.setTitle(R.string.thermostat_fan_set_title)
					.setSingleChoiceItems(this.fanData.getModeLabels(this), this.selectedIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									CameraLogger.logTrace("[WebAPI] select=" + whichButton);
									ThermostatControllerActivity.this.selectedIndex = whichButton;
								}
							})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (ThermostatControllerActivity.this.fanData.getModeIndex() != ThermostatControllerActivity.this.selectedIndex) {
								String[] restInfo = ThermostatControllerActivity.this.fanData.getAllowedModes();
								ThermostatControllerActivity.this.honeywellApi
										.setFanMode(ThermostatControllerActivity.this.honeywellApi.getSelectedDeviceId(), restInfo[ThermostatControllerActivity.this.selectedIndex]);
							}
						}
					});
			dialog.show();
			break;
		// The hold dialog offers two choices: cancel the hold, or switch between temporary and
		// permanent hold. The status is captured when the dialog opens. A "Scheduled" or vacation
		// status returns without showing any dialog.
		case R.id.schedule_change: {
			final String status = this.thermoData.getStatus();
			list = new String[2];

			list[0] = this.getString(R.string.thermostat_cancel_hold);
			// The second label names the opposite of the current hold: "Temporary" offers a
			// permanent hold, and "Hold" offers a hold-until time.
			if (status.equalsIgnoreCase("Temporary")) {
				list[1] = this.getString(R.string.thermostat_parmanent_hold);
			} else if (status.equalsIgnoreCase("Hold")) {
				list[1] = this.getString(R.string.thermostat_hold_until);
			} else {
				return;
			}
			title = this.getString(R.string.thermostat_hold_set_title);
			// The switch option is selected by default, so pressing OK without changing the
			// selection switches the hold type.
			this.selectedIndex = 1;
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setSingleChoiceItems(list, this.selectedIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									CameraLogger.logTrace("[WebAPI] select=" + whichButton);
									ThermostatControllerActivity.this.selectedIndex = whichButton;
								}
							})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choice 0 resumes the schedule. Choice 1 turns "Temporary" into
							// "Hold" or "Hold" into "Temporary".
							String newState = "Scheduled";
							if (ThermostatControllerActivity.this.selectedIndex != 0) {
								if (status.equalsIgnoreCase("Temporary")) {
									newState = "Hold";
								} else if (status.equalsIgnoreCase("Hold")) {
									newState = "Temporary";
								}
							}
							// The setting timer is stopped and the setting is sent at once,
							// because the user has confirmed this choice.
							modelInterface.stopTimer(TIMER_TYPE.THERMOSTAT_SETTING_TIMER);
							ThermostatControllerActivity.this.sendSetting(newState);
							ThermostatControllerActivity.this.honeywellApi.sendPendingThermoData();
						}
					});
			dialog.show();
			break;
		}
		// Moves the hold end by 15 minutes, redraws the hold text, queues the setting again and
		// restarts the timer. sendSetting may then move the time by a day: with now at 20:00 and
		// the hold at 20:10, one step down gives 19:55, which is earlier than now, so it becomes
		// 19:55 tomorrow.
		case R.id.time_up_btn:
		case R.id.time_down_btn:
			if (view.getId() == R.id.time_up_btn) {
				this.holdCalendar.add(Calendar.MINUTE, 15);
			} else {
				this.holdCalendar.add(Calendar.MINUTE, -15);
			}

			this.updateScheduleText("Temporary");
			this.sendSetting("Temporary");
			modelInterface.startTimer(TIMER_TYPE.THERMOSTAT_SETTING_TIMER);

		default:
			break;
		}
	}

	/**
	 * Sets the action bar to the location and device names, binds every view and registers this
	 * activity as the click listener. No data is drawn here; drawing happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSetupSubTitle();

		int color_on = this.getResources().getColor(R.color.hmdect_text_plug);
		this.setActionBarTitleColor (color_on);
		this.setActionBarSubTitleColor (color_on);
		this.setActionBarTitleText(honeywellApi.getCurrentLocationName() + " :");
		this.setActionBarSubTitleText (honeywellApi.getSelectedDeviceName());
		this.setContentView(R.layout.thermostat_controller);

		tempDoubleLayout = (LinearLayout) findViewById(R.id.layout_temp_double);
		tempSingleLayout = (LinearLayout) findViewById(R.id.layout_temp_single);
		tempShowFrame = (FrameLayout) findViewById(R.id.frameLayout_temp_show);
		tempUpFrame = (FrameLayout) findViewById(R.id.frameLayout_temp_up);
		tempDownFrame = (FrameLayout) findViewById(R.id.frameLayout_temp_down);
		timeButtonLayout = (LinearLayout) findViewById(R.id.layout_time_button);
		holdSettingLayout = (RelativeLayout) findViewById(R.id.layout_hold_setting);
		fanSettingLayout = (RelativeLayout) findViewById(R.id.layout_fan_setting);
		okCancelLayout = (LinearLayout) findViewById(R.id.layout_ok_cancel);

		tempUpImage = (ImageView) findViewById(R.id.image_temp_up);
		tempDownImage = (ImageView) findViewById(R.id.image_temp_down);

		setTemp3Image = (ImageView) findViewById(R.id.imageSetTemp3);
		heatLabelText = (TextView) findViewById(R.id.heat_txt);
		coolLabelText = (TextView) findViewById(R.id.cool_txt);
		currentTempText = (TextView) findViewById(R.id.currentTemp_txt);
		tempCText = (TextView) findViewById(R.id.temp_c_txt);
		heatTempText = (TextView) findViewById(R.id.heatTemp_txt);
		coolTempText = (TextView) findViewById(R.id.coolTemp_txt);

		lineView = (View) findViewById(R.id.line_view);

		modeChangeButton = (ImageButton) findViewById(R.id.mode_change);
		modeChangeText = (TextView) findViewById(R.id.mode_change_text);

		tempUpButton = (ImageButton) findViewById(R.id.temp_up_btn);
		tempDownButton = (ImageButton) findViewById(R.id.temp_down_btn);

		scheduleChangeButton = (ImageButton) findViewById(R.id.schedule_change);
		scheduleChangeText = (TextView) findViewById(R.id.schedule_change_text);

		fanChangeButton = (ImageButton) findViewById(R.id.fan_change);
		fanChangeText = (TextView) findViewById(R.id.fan_change_text);

		timeUpButton = (ImageButton) findViewById(R.id.time_up_btn);
		timeDownButton = (ImageButton) findViewById(R.id.time_down_btn);

		tempOffText = (TextView) findViewById(R.id.temp_off_txt);

		heatUpButton = (ImageButton) findViewById(R.id.heat_up_btn);
		heatDownButton = (ImageButton) findViewById(R.id.heat_down_btn);
		coolUpButton = (ImageButton) findViewById(R.id.cool_up_btn);
		coolDownButton = (ImageButton) findViewById(R.id.cool_down_btn);

		heatDigit1Image = (ImageView) findViewById(R.id.imageSetHeat1);
		heatDigit2Image = (ImageView) findViewById(R.id.imageSetHeat2);
		heatDigit3Image = (ImageView) findViewById(R.id.imageSetHeat3);
		heatDigit4Image = (ImageView) findViewById(R.id.imageSetHeat4);
		coolDigit1Image = (ImageView) findViewById(R.id.imageSetCool1);
		coolDigit2Image = (ImageView) findViewById(R.id.imageSetCool2);
		coolDigit3Image = (ImageView) findViewById(R.id.imageSetCool3);
		coolDigit4Image = (ImageView) findViewById(R.id.imageSetCool4);
		setTemp1Image = (ImageView) findViewById(R.id.imageSetTemp1);
		setTemp2Image = (ImageView) findViewById(R.id.imageSetTemp2);
		setTemp4Image = (ImageView) findViewById(R.id.imageSetTemp4);
		currentTemp0Image = (ImageView) findViewById(R.id.imageCurentTemp0);
		currentTemp1Image = (ImageView) findViewById(R.id.imageCurentTemp1);
		currentTemp2Image = (ImageView) findViewById(R.id.imageCurentTemp2);
		currentTemp3Image = (ImageView) findViewById(R.id.imageCurentTemp3);
		currentTemp4Image = (ImageView) findViewById(R.id.imageCurentTemp4);
		humidity0Image = (ImageView) findViewById(R.id.imageHumidity0);
		humidity1Image = (ImageView) findViewById(R.id.imageHumidity1);
		humidity2Image = (ImageView) findViewById(R.id.imageHumidity2);

		heatUpImage = (ImageView) findViewById(R.id.image_heat_up);
		heatDownImage = (ImageView) findViewById(R.id.image_heat_down);
		coolUpImage = (ImageView) findViewById(R.id.image_cool_up);
		coolDownImage = (ImageView) findViewById(R.id.image_cool_down);

		modeChangeButton.setOnClickListener(this);
		tempUpButton.setOnClickListener(this);
		tempDownButton.setOnClickListener(this);
		timeUpButton.setOnClickListener(this);
		timeDownButton.setOnClickListener(this);
		scheduleChangeButton.setOnClickListener(this);
		fanChangeButton.setOnClickListener(this);
		heatUpButton.setOnClickListener(this);
		heatDownButton.setOnClickListener(this);
		coolUpButton.setOnClickListener(this);
		coolDownButton.setOnClickListener(this);

		// Must exist before onResume calls refreshView, because parseNextTime writes into it.
		this.holdCalendar = Calendar.getInstance();

		// Pending data left from another thermostat screen is cleared, so it cannot be sent from
		// this one.
		honeywellApi.clearPendingThermoData();

		okCancelLayout.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);

		// Posted to run after layout, when the button has a measured width. Before layout getWidth
		// returns 0.
		scheduleChangeButton.post(new Runnable() {
			@Override
			public void run() {
				scheduleChangeText.setWidth(scheduleChangeButton.getWidth());				
			}
		});
	}

	/**
	 * Releasing the back key sends any queued setpoint or hold change before the base class
	 * handles the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[WebAPI] TermoControl onKeyUp");

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			honeywellApi.sendPendingThermoData();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Re-selects the current device in honeywellApi and redraws from the data it holds.
	 * refreshView closes the screen if that data is missing or invalid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		honeywellApi.setSelectedDeviceId(honeywellApi.getSelectedDeviceId());
		refreshView();
	}

	/**
	 * Ends the thermostat control when the user leaves the screen.
	 */
	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[WebAPI] TermoControl onUserLeaveHint");
		honeywellApi.sendPendingThermoData();
		super.onUserLeaveHint();
	}

	/**
	 * Asks for the selected device's info again after a setting reply, instead of redrawing from
	 * the reply itself.
	 */
	@Override
	protected void refreshInfo() {
		CameraLogger.logTrace("[WebAPI] refleshInfo");
		honeywellApi.requestDeviceInfo(honeywellApi.getSelectedDeviceId());
	}

}
