/*
 * Binds each scenario of a DeviceInfo to a list row and toggles a scenario's enabled state when
 * its row checkbox is tapped. getView reuses one holder per row through the view tag. Because the
 * device kind is fixed per adapter, every row takes the same path: thermostat rows go to
 * bindThermostatRow, and all other rows show schedule or sensor lines according to device kind,
 * sensor kind and mode bits. A checkbox click runs onClick, which calls hasScheduleConflict before
 * enabling; that check stores a ConflictInfo in CameraSettings, which onClick reads back for the
 * dialog, so the two calls must run in that order. Without a conflict, onClick stages a JSON
 * command in CameraSettings and asks ViewManager to select the HTTP request tab.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter of sensor scenario
 */
public class SmartControlScenarioListAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Source of every row: the count, the entries and the device kind, plus the thermostat id,
	 * name, actions and display mode used by the thermostat command. It is set only by the
	 * constructor.
	 */
	private DeviceInfo scenarioList;
	private Context context;
	/**
	 * Process-wide settings object. It carries the conflict info and scroll position between
	 * screens and holds the command that onClick stages.
	 */
	private CameraSettings settings = CameraSettings.getInstance();
	/**
	 * Holds the last dialog built by showErrorDialog, so that its button listener can dismiss it.
	 */
	protected AlertDialog dialog;

	/**
	 * Resolved once in the constructor. Enabled rows use the gray colour and disabled rows use the
	 * disabled colour, in both bind paths.
	 */
	private final int textColorDisabled;
	private final int textColorGray;
	private final String otherLocationText;
	private final String baseUnitText;
	private final String motionSensorText;
	private final String soundSensorText;
	private final String temperatureSensorText;

	/**
	 * Maps a drawable resource id to a loaded Drawable. getCachedDrawable fills it lazily.
	 */
	private HashMap<Integer, Drawable> drawableCache = null;

	/**
	 * Resolves colours and strings once, so getView does not look them up again for every row it
	 * binds.
	 */
	public SmartControlScenarioListAdapter(DeviceInfo scenarioList, Context context)
	{
		this.scenarioList = scenarioList;
		this.context = context;
		Resources resources = this.context.getResources();
		this.textColorDisabled = resources.getColor(R.color.hmdect_text_disable);
		this.textColorGray = resources.getColor(R.color.hmdect_text_gray);
		this.otherLocationText = resources.getString(R.string.location_other);
		this.baseUnitText = resources.getString(R.string.base_unit);
		this.motionSensorText = resources.getString(R.string.setting_sensor_motion);
		this.soundSensorText = resources.getString(R.string.setting_sensor_sound);
		this.temperatureSensorText = resources.getString(R.string.setting_sensor_temperature);
		this.drawableCache = new HashMap<>();
	}

	/**
	 * Runs once per inflated row. It looks up every child view, makes the holder the click and
	 * touch listener of the device info area, and makes the adapter the click listener of the
	 * checkbox. onClick relies on that last wiring, because it casts its view to CheckBox.
	 */
	private ScenarioRowHolder createViewHolder(View rowView)
	{
		ScenarioRowHolder holder = new ScenarioRowHolder();
		holder.kindIcon = (ImageView) rowView.findViewById(R.id.row_scenario_kind_icon);
		holder.deviceInfoText = (SmartControlMultiTriggerScenarioListTextView) rowView.findViewById(R.id.row_setting_device_info);
		holder.locationText = (SmartControlMultiTriggerScenarioListTextView) rowView.findViewById(R.id.row_setting_location);
		holder.startingTime = (TextView) rowView.findViewById(R.id.starting_time);
		holder.recordingTime = (TextView) rowView.findViewById(R.id.recording_time);
		holder.lightsTime = (TextView) rowView.findViewById(R.id.lights_time);
		holder.brightnessValue = (TextView) rowView.findViewById(R.id.brightness_value);
		holder.lightingPatternValue = (TextView) rowView.findViewById(R.id.lighting_pattern_value);
		holder.lightsTimeIndex = (TextView) rowView.findViewById(R.id.lights_time_index);
		holder.brightnessIndex = (TextView) rowView.findViewById(R.id.brightness_index);
		holder.lightingPatternIndex = (TextView) rowView.findViewById(R.id.lighting_pattern_index);
		holder.operatingTime = (TextView) rowView.findViewById(R.id.operating_time);
		holder.endingTime = (TextView) rowView.findViewById(R.id.ending_time);
		holder.sensorDuration = (TextView) rowView.findViewById(R.id.sensor_duration);
		holder.mode = (TextView) rowView.findViewById(R.id.mode);
		holder.startingTimeIndex = (TextView) rowView.findViewById(R.id.starting_time_index);
		holder.recordingTimeIndex = (TextView) rowView.findViewById(R.id.recording_time_index);
		holder.operatingTimeIndex = (TextView) rowView.findViewById(R.id.operating_time_index);
		holder.endingTimeIndex = (TextView) rowView.findViewById(R.id.ending_time_index);
		holder.sensorDurationIndex = (TextView) rowView.findViewById(R.id.sensor_duration_index);
		holder.weekIndex = (TextView) rowView.findViewById(R.id.week_index);
		holder.modeIndex = (TextView) rowView.findViewById(R.id.mode_index);
		holder.recordingInStartingTime = (TextView) rowView.findViewById(R.id.recording_in_starting_time);
		holder.recordingTitleBeforeOperating = (TextView) rowView.findViewById(R.id.recording_title_before_operating);
		holder.poweronTitleBeforeOperating = (TextView) rowView.findViewById(R.id.poweron_title_before_operating);
		holder.startingTimeDelimiter = (TextView) rowView.findViewById(R.id.starting_time_delimiter);
		holder.recordingTimeDelimiter = (TextView) rowView.findViewById(R.id.recording_time_delimiter);
		holder.operatingTimeDelimiter = (TextView) rowView.findViewById(R.id.operating_time_delimiter);
		holder.endingTimeDelimiter = (TextView) rowView.findViewById(R.id.ending_time_delimiter);
		holder.sensorDurationDelimiter = (TextView) rowView.findViewById(R.id.sensor_duration_delimiter);
		holder.weekDelimiter = (TextView) rowView.findViewById(R.id.week_delimiter);
		holder.modeDelimiter = (TextView) rowView.findViewById(R.id.mode_delimiter);
		holder.armHomeIcon = (ImageView) rowView.findViewById(R.id.img_mode_arm_home);
		holder.armAwayIcon = (ImageView) rowView.findViewById(R.id.img_mode_arm_away);
		holder.disarmIcon = (ImageView) rowView.findViewById(R.id.img_mode_disarm);
		holder.startingTimeLayout = (LinearLayout) rowView.findViewById(R.id.starting_time_layout);
		holder.lightsTimeLayout = (LinearLayout) rowView.findViewById(R.id.lights_time_layout);
		holder.brightnessLayout = (LinearLayout) rowView.findViewById(R.id.brightness_layout);
		holder.lightingPatternLayout = (LinearLayout) rowView.findViewById(R.id.lighting_pattern_layout);
		holder.operatingTimeLayout = (LinearLayout) rowView.findViewById(R.id.operating_time_layout);
		holder.sensorDurationLayout = (LinearLayout) rowView.findViewById(R.id.sensor_duration_layout);
		holder.week = (TextView) rowView.findViewById(R.id.week);
		holder.activateCheckBox = (CheckBox) rowView.findViewById(R.id.activate_check_box);
		holder.deviceInfoLayout = (LinearLayout) rowView.findViewById(R.id.layout_device_info);
		holder.weekLayout = (LinearLayout) rowView.findViewById(R.id.week_layout);
		holder.modeLayout = (LinearLayout) rowView.findViewById(R.id.mode_layout);
		holder.thermostatTitle = (TextView) rowView.findViewById(R.id.thermostat_title);
		holder.thermostatSetToLayout = (LinearLayout) rowView.findViewById(R.id.thermostat_setto_layout);
		holder.thermostatSetToIndex = (TextView) rowView.findViewById(R.id.thermostat_setto_index);
		holder.thermostatSetToDelimiter = (TextView) rowView.findViewById(R.id.thermostat_setto_delimiter);
		holder.thermostatSetTo = (TextView) rowView.findViewById(R.id.thermostat_setto);
		holder.dimmerBrightnessLayout = (LinearLayout) rowView.findViewById(R.id.dimer_brightness_layout);
		holder.dimmerBrightnessIndex = (TextView) rowView.findViewById(R.id.dimer_brightness_index);
		holder.dimmerBrightnessDelimiter = (TextView) rowView.findViewById(R.id.dimer_brightness_delimiter);
		holder.dimmerBrightness = (TextView) rowView.findViewById(R.id.dimer_brightness);

		// A tap anywhere on the device info text is turned into a checkbox click by the holder's
		// onClick.
		holder.deviceInfoLayout.setOnClickListener(holder);
		holder.deviceInfoLayout.setOnTouchListener(holder);
		// One adapter instance serves every row. It finds the row by reading the position that
		// getView stores in the checkbox tag.
		holder.activateCheckBox.setOnClickListener(this);
		return holder;
	}

	/**
	 * Caches the child views of one row, so recycled rows skip findViewById. It also forwards taps
	 * on the device info area to the row's checkbox.
	 */
	private static class ScenarioRowHolder implements View.OnClickListener, View.OnTouchListener
	{
		ImageView kindIcon = null;
		SmartControlMultiTriggerScenarioListTextView deviceInfoText = null;
		SmartControlMultiTriggerScenarioListTextView locationText = null;
		TextView startingTime = null;
		TextView recordingTime = null;
		TextView lightsTime = null;
		TextView brightnessValue = null;
		TextView lightingPatternValue = null;
		TextView lightsTimeIndex = null;
		TextView brightnessIndex = null;
		TextView lightingPatternIndex = null;
		TextView operatingTime = null;
		TextView endingTime = null;
		TextView sensorDuration = null;
		TextView mode = null;
		TextView startingTimeIndex = null;
		TextView recordingTimeIndex = null;
		TextView operatingTimeIndex = null;
		TextView endingTimeIndex = null;
		TextView sensorDurationIndex = null;
		TextView weekIndex = null;
		TextView modeIndex = null;
		TextView recordingInStartingTime = null;
		TextView recordingTitleBeforeOperating = null;
		TextView poweronTitleBeforeOperating = null;
		TextView startingTimeDelimiter = null;
		TextView recordingTimeDelimiter = null;
		TextView operatingTimeDelimiter = null;
		TextView endingTimeDelimiter = null;
		TextView sensorDurationDelimiter = null;
		TextView weekDelimiter = null;
		TextView modeDelimiter = null;
		ImageView armHomeIcon = null;
		ImageView armAwayIcon = null;
		ImageView disarmIcon = null;
		LinearLayout startingTimeLayout = null;
		LinearLayout lightsTimeLayout = null;
		LinearLayout brightnessLayout = null;
		LinearLayout lightingPatternLayout = null;
		LinearLayout operatingTimeLayout = null;
		LinearLayout sensorDurationLayout = null;
		TextView week = null;
		CheckBox activateCheckBox = null;
		LinearLayout deviceInfoLayout = null;
		LinearLayout weekLayout = null;
		LinearLayout modeLayout = null;
		TextView thermostatTitle = null;
		LinearLayout thermostatSetToLayout = null;
		TextView thermostatSetToIndex = null;
		TextView thermostatSetToDelimiter = null;
		TextView thermostatSetTo = null;
		LinearLayout dimmerBrightnessLayout = null;
		TextView dimmerBrightnessIndex = null;
		TextView dimmerBrightnessDelimiter = null;
		TextView dimmerBrightness = null;

		@Override
		public void onClick(View v)
		{
			// performClick toggles the checkbox and calls its click listener, which is the
			// adapter's onClick. A tap on the text therefore behaves exactly like a tap on the
			// box.
			this.activateCheckBox.performClick();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The release is not forwarded. If the checkbox also received ACTION_UP, it could
			// click itself on top of the performClick above and toggle twice.
			if (event.getAction() == MotionEvent.ACTION_UP) return false;
			// Copies down, move and cancel events so the checkbox shows its pressed state. The
			// coordinates stay as they were in the device info layout.
			MotionEvent newEvent = MotionEvent.obtain(
					event.getDownTime(), event.getEventTime(), event.getAction(),
					event.getX(), event.getY(), event.getMetaState());
			this.activateCheckBox.dispatchTouchEvent(newEvent);
			// Returning false lets the layout handle the touch as well, which is what makes its
			// click listener fire on release.
			return false;
		}
	}

	/**
	 * Returns null for any index at or beyond the count. For example, with 3 scenarios, index 3
	 * gives null. getItem, getView and onClick all read rows through this method.
	 */
	public SensorScenario getScenario(int index)
	{
		if (index > this.getCount() - 1) return null;
		return this.scenarioList.getEntry(index);
	}

	@Override
	public int getCount()
	{
		// The row count is the scenario number reported by DeviceInfo.
		return this.scenarioList.getScenarioNum();
	}

	@Override
	public Object getItem(int position)
	{
		return this.getScenario(position);
	}

	@Override
	public long getItemId(int position)
	{
		// A row's id is simply its position. No stable ids are derived from scenario numbers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		ScenarioRowHolder holder;
		// On first use, the row is inflated and its holder is stored in the tag. Recycled rows
		// keep whatever text and visibility they last showed, so each bind below must set every
		// state it depends on.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_multi_trigger_scenario, parent, false);
			holder = this.createViewHolder(rowView);
			rowView.setTag(holder);
		}
		else
		{
			rowView = convertView;
			holder = (ScenarioRowHolder) convertView.getTag();
		}

		SensorScenario scenario = this.getScenario(position);
		// When no scenario exists for this position, the row is returned unchanged and keeps its
		// previous content.
		if (scenario == null) return rowView;

		// thermostat
		if (this.scenarioList.getDeviceKind() == 131)
		{
			bindThermostatRow(position, holder, scenario);
			return rowView;
		}

		// Converts the scenario's weekday bitmask into the displayed day names.
		String weekdayNames = DeviceInfo.getWeekdayNames(scenario.week);
		holder.week.setText(weekdayNames);
		// Each mode bit controls one icon: 2 shows arm-home, 4 shows arm-away and 1 shows disarm.
		// For example, mode 6 shows arm-home and arm-away and hides disarm.
		if ((scenario.mode & 2) == 0)
			holder.armHomeIcon.setVisibility(View.GONE);
		else
			holder.armHomeIcon.setVisibility(View.VISIBLE);
		if ((scenario.mode & 4) == 0)
			holder.armAwayIcon.setVisibility(View.GONE);
		else
			holder.armAwayIcon.setVisibility(View.VISIBLE);
		if ((scenario.mode & 1) == 0)
			holder.disarmIcon.setVisibility(View.GONE);
		else
			holder.disarmIcon.setVisibility(View.VISIBLE);

		// The tag is rewritten on every bind, because a recycled row can now stand for a different
		// position.
		holder.activateCheckBox.setTag(position);
		holder.activateCheckBox.setChecked(scenario.enable);

		// An enabled row uses gray text and the active icons, and a disabled row uses the disabled
		// colour and the gray icons.
		int color;
		if (scenario.enable)
		{
			color = this.textColorGray;
			holder.armHomeIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_homearm_act));
			holder.armAwayIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_outarm_act));
			holder.disarmIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_disarm_act));
		}
		else
		{
			color = this.textColorDisabled;
			holder.armHomeIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_homearm_gray));
			holder.armAwayIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_outarm_gray));
			holder.disarmIcon.setImageDrawable(this.getCachedDrawable(R.drawable.sc_disarm_gray));
		}

		// Every label, value and delimiter gets the same colour, so the whole row dims when the
		// scenario is off.
		holder.startingTimeIndex.setTextColor(color);
		holder.startingTime.setTextColor(color);
		holder.recordingTimeIndex.setTextColor(color);
		holder.recordingTime.setTextColor(color);
		holder.operatingTimeIndex.setTextColor(color);
		holder.operatingTime.setTextColor(color);
		holder.endingTimeIndex.setTextColor(color);
		holder.endingTime.setTextColor(color);
		holder.sensorDurationIndex.setTextColor(color);
		holder.sensorDuration.setTextColor(color);
		holder.modeIndex.setTextColor(color);
		holder.mode.setTextColor(color);
		holder.weekIndex.setTextColor(color);
		holder.week.setTextColor(color);
		holder.recordingInStartingTime.setTextColor(color);
		holder.recordingTitleBeforeOperating.setTextColor(color);
		holder.poweronTitleBeforeOperating.setTextColor(color);
		holder.startingTimeDelimiter.setTextColor(color);
		holder.recordingTimeDelimiter.setTextColor(color);
		holder.operatingTimeDelimiter.setTextColor(color);
		holder.endingTimeDelimiter.setTextColor(color);
		holder.sensorDurationDelimiter.setTextColor(color);
		holder.weekDelimiter.setTextColor(color);
		holder.modeDelimiter.setTextColor(color);

		holder.lightsTime.setTextColor(color);
		holder.brightnessValue.setTextColor(color);
		holder.lightingPatternValue.setTextColor(color);
		holder.lightsTimeIndex.setTextColor(color);
		holder.brightnessIndex.setTextColor(color);
		holder.lightingPatternIndex.setTextColor(color);
		holder.dimmerBrightnessIndex.setTextColor(color);
		holder.dimmerBrightnessDelimiter.setTextColor(color);
		holder.dimmerBrightness.setTextColor(color);

		String text;
		int sensorKind = scenario.sensorKind;
		int deviceKind = this.scenarioList.getDeviceKind();
		// These lines are hidden first because a recycled row may have shown them. The branches
		// below turn back on only what they need.
		holder.lightsTimeLayout.setVisibility(View.GONE);
		holder.brightnessLayout.setVisibility(View.GONE);
		holder.lightingPatternLayout.setVisibility(View.GONE);
		holder.thermostatTitle.setVisibility(View.GONE);
		holder.thermostatSetToLayout.setVisibility(View.GONE);
		// scenarioKind 1 rows show the schedule icon and label with no location. All other kinds
		// are sensor-triggered rows.
		if (scenario.scenarioKind == 1)
		{
			// For device kind 2, the row shows a duration taken from getDurationSeconds plus the
			// start time. Every other device kind shows a start-to-end range labelled light-on for
			// kinds 20 and 21, and power-on otherwise.
			if (deviceKind == 2)
			{
				text = SensorScenario.formatDuration(scenario.getDurationSeconds(), 0, 0);
				holder.operatingTime.setText(text);
				holder.operatingTimeIndex.setText(R.string.duration);
				holder.operatingTimeLayout.setVisibility(View.VISIBLE);
				holder.startingTime.setText(scenario.getStartTimeText());
				holder.startingTimeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
			    text = scenario.getStartTimeText() + " - " + scenario.getEndTimeText();
			    holder.operatingTime.setText(text);
			    if (deviceKind == 20 || deviceKind == 21)
					holder.operatingTimeIndex.setText(R.string.light_on);
			    else
					holder.operatingTimeIndex.setText(R.string.power_on);
			    holder.operatingTimeLayout.setVisibility(View.VISIBLE);
			    holder.startingTimeLayout.setVisibility(View.GONE);
			}
			holder.recordingTitleBeforeOperating.setVisibility(View.GONE);
			holder.poweronTitleBeforeOperating.setVisibility(View.GONE);
			holder.sensorDurationLayout.setVisibility(View.GONE);

			if (scenario.enable)
				holder.kindIcon.setImageDrawable(this.getCachedDrawable(R.drawable.mt_schedule));
			else
				holder.kindIcon.setImageDrawable(this.getCachedDrawable(R.drawable.mt_schedule_gray));
			holder.locationText.setVisibility(View.GONE);
			holder.deviceInfoText.setLabelText(false, null, null);
			holder.deviceInfoText.setText(R.string.setting_schedule);
			holder.deviceInfoText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
			// Zero width with weight 1 lets the device info area fill the width left in the row.
			// The height matches the parent because the schedule label has one line.
			holder.deviceInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
		else
		{
			// Sensor-triggered rows. Device kinds 2 and 132 show a duration under the recording
			// title. Kind 18 shows light time, brightness and lighting pattern instead of a
			// duration. All other kinds show a duration under the power-on title.
			int operatingTime;
			operatingTime = scenario.getOperatingTime();
			if (deviceKind == 2 || deviceKind == 132)
			{
				// The same operating time is formatted with different flags than the default
				// branch below, which passes 1, 1.
				text = SensorScenario.formatDuration(operatingTime, 1, 0);
				holder.operatingTime.setText(text);
				holder.operatingTimeIndex.setText(R.string.duration);
				holder.operatingTimeLayout.setVisibility(View.VISIBLE);
				holder.recordingTitleBeforeOperating.setVisibility(View.VISIBLE);
				holder.poweronTitleBeforeOperating.setVisibility(View.GONE);
			}
			else if (deviceKind == 18)
			{
				holder.poweronTitleBeforeOperating.setVisibility(View.VISIBLE);
				holder.poweronTitleBeforeOperating.setText(R.string.led_light);
				holder.lightsTimeLayout.setVisibility(View.VISIBLE);
				holder.brightnessLayout.setVisibility(View.VISIBLE);
				holder.lightingPatternLayout.setVisibility(View.VISIBLE);
				holder.lightsTimeIndex.setText(R.string.setting_light_on_time);
				// For kind 18, the operating time is shown as a clock value in the lights-time
				// line rather than as a duration.
				text = SensorScenario.formatClock(scenario.getOperatingTime());
				holder.lightsTime.setText(text);
				holder.brightnessValue.setText(scenario.getBrightnessText());
				holder.lightingPatternValue.setText(scenario.getLightingPatternText());
			}
			else
			{
				text = SensorScenario.formatDuration(operatingTime, 1, 1);
				holder.operatingTime.setText(text);
				holder.operatingTimeIndex.setText(R.string.duration);
				holder.operatingTimeLayout.setVisibility(View.VISIBLE);
				holder.recordingTitleBeforeOperating.setVisibility(View.GONE);
				holder.poweronTitleBeforeOperating.setVisibility(View.VISIBLE);
				// Setting time for Entry delay
				if (scenario.getSensorKind() == 13)
				{
					holder.lightsTimeLayout.setVisibility(View.VISIBLE);
					holder.lightsTimeIndex.setText(R.string.delay_time);
					text = SensorScenario.formatDuration(scenario.getEntryDelayTimer(), 1, 0);
					holder.lightsTime.setText(text);
				}
			}
			// The start-time line is used only by device kind 2 schedule rows, so it stays hidden
			// for every sensor row.
			holder.startingTimeLayout.setVisibility(View.GONE);

			// Every device kind except 18 shows the sensor's active window. When mode bit 0x10 is
			// set, the builder stays empty and only the all-day text is shown. For example, mode
			// 0x12 displays just that text, not a time range.
			if (deviceKind != 18)
			{
				StringBuilder sb = new StringBuilder();
				String end;
				if ((scenario.mode & 0x10) != 0)
				{
					end = this.context.getResources().getString(R.string.all_day);
				}
				else
				{
					sb.append(scenario.getStartTimeText());
					sb.append(" - ");
					end = scenario.getEndTimeText();
				}
				sb.append(end);
				holder.sensorDuration.setText(sb);
				holder.sensorDurationLayout.setVisibility(View.VISIBLE);
			}

			// DeviceInfo chooses the kind icon from the sensor kind and the enabled flag.
			int icon = DeviceInfo.getSensorIcon(sensorKind, scenario.enable);
			holder.kindIcon.setImageDrawable(this.getCachedDrawable(icon));

			int floorNo = scenario.sensorAreaNo;
			String deviceName = scenario.getSensorName();
			// Sensor kind 7 shows one fixed label filling the area, with no location and no device
			// name.
			if (sensorKind == 7)
			{
				holder.locationText.setVisibility(View.GONE);
				holder.deviceInfoText.setLabelText(false, null, null);
				holder.deviceInfoText.setText(R.string.setting_into_wifi);
				holder.deviceInfoText.setLayoutParams(
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			else if (sensorKind == 3
				|| sensorKind == 4
				|| sensorKind == 5
				|| sensorKind == 6
				|| sensorKind == 18
				|| sensorKind == 19
				|| sensorKind == 20
				|| sensorKind == 13)
			{
				// Area number 31 shows the other-location text. Any other area number is resolved
				// by settings.getEntryText.
				String floorText = (floorNo == 31 ? otherLocationText : settings.getEntryText(floorNo));
				holder.locationText.setLabelText(true, floorText, " :");
				holder.locationText.setText(" ");
				holder.locationText.setVisibility(View.VISIBLE);
				String kind;
				if (sensorKind == 3
					|| sensorKind == 4
					|| sensorKind == 18
					|| sensorKind == 13)
					kind = this.motionSensorText;
				else if (sensorKind == 5
					|| sensorKind == 19)
					kind = this.soundSensorText;
				else
					kind = this.temperatureSensorText;
				holder.deviceInfoText.setLabelText(true, deviceName, kind);
				holder.deviceInfoText.setText(" ");
				holder.deviceInfoText.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			else
			{
				// Other sensors map area 31 to the other-location text and area 255 to the
				// base-unit text, and resolve every other area through settings. No type text
				// follows the device name.
				String floorText = (floorNo == 31 ? this.otherLocationText
					: (floorNo == 255 ? this.baseUnitText : settings.getEntryText(floorNo)));
				holder.locationText.setLabelText(true, floorText, " :");
				holder.locationText.setText(" ");
				holder.locationText.setVisibility(View.VISIBLE);
				holder.deviceInfoText.setLabelText(true, deviceName, "");
				holder.deviceInfoText.setText(" ");
				holder.deviceInfoText.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// The height wraps its content here because the location and device name lines stack,
			// unlike the single schedule label.
			holder.deviceInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		// This runs after both branches, so for device kinds 20 and 21 the power-on title always
		// reads light-on.
		if (deviceKind == 20 || deviceKind == 21)
			holder.poweronTitleBeforeOperating.setText(R.string.light_on);

		// The dimmer line is shown only for device kind 20. It is hidden explicitly so that
		// recycled rows cannot keep it.
		if (deviceKind == 20)
		{
			holder.dimmerBrightness.setText(String.valueOf(scenario.getDimmerBrightness()));
			holder.dimmerBrightnessLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.dimmerBrightnessLayout.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Binds a thermostat row. It hides every schedule and sensor line, including the week and mode
	 * lines, and shows the thermostat title and set-to line. The trigger kind picks the icon pair
	 * and label: 1 is arm-home, 2 is arm-away and anything else is disarm. The profile type fills
	 * the set-to text.
	 */
	private void bindThermostatRow(int position, ScenarioRowHolder holder, SensorScenario scenario)
	{
		holder.startingTimeLayout.setVisibility(View.GONE);
		holder.recordingTitleBeforeOperating.setVisibility(View.GONE);
		holder.poweronTitleBeforeOperating.setVisibility(View.GONE);
		holder.lightsTimeLayout.setVisibility(View.GONE);
		holder.brightnessLayout.setVisibility(View.GONE);
		holder.lightingPatternLayout.setVisibility(View.GONE);
		holder.operatingTimeLayout.setVisibility(View.GONE);
		holder.sensorDurationLayout.setVisibility(View.GONE);
		holder.weekLayout.setVisibility(View.GONE);
		holder.modeLayout.setVisibility(View.GONE);

		holder.thermostatTitle.setVisibility(View.VISIBLE);
		holder.thermostatSetToLayout.setVisibility(View.VISIBLE);

		holder.activateCheckBox.setTag(position);
		holder.activateCheckBox.setChecked(scenario.enable);

		int color;
		int armActiveIcon;
		int armGrayIcon;
		if (scenario.triggerKind == 1)
		{
			armActiveIcon = R.drawable.sc_homearm_act;
			armGrayIcon = R.drawable.sc_homearm_gray;
		}
		else if (scenario.triggerKind == 2)
		{
			armActiveIcon = R.drawable.sc_outarm_act;
			armGrayIcon = R.drawable.sc_outarm_gray;
		}
		else
		{
			armActiveIcon = R.drawable.sc_disarm_act;
			armGrayIcon = R.drawable.sc_disarm_gray;
		}
		// The label is derived from the chosen active icon. For example, triggerKind 2 selects the
		// away icon and therefore the arm_away string, and triggerKind 0 falls through to
		// sensor_disarm.
		String armActiveText = context.getString(armActiveIcon == R.drawable.sc_homearm_act ? R.string.arm_at_home : (armActiveIcon == R.drawable.sc_outarm_act ? R.string.arm_away : R.string.sensor_disarm));
		int icon;
		if (scenario.enable)
		{
			color = this.textColorGray;
			icon = armActiveIcon;
		}
		else
		{
			color = this.textColorDisabled;
			icon = armGrayIcon;
		}
		holder.kindIcon.setImageDrawable(this.getCachedDrawable(icon));

		holder.locationText.setVisibility(View.GONE);
		holder.deviceInfoText.setLabelText(false, null, null);
		holder.deviceInfoText.setText(armActiveText);
		holder.deviceInfoText.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		holder.deviceInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		holder.thermostatTitle.setTextColor(color);
		holder.thermostatSetToIndex.setTextColor(color);
		holder.thermostatSetToDelimiter.setTextColor(color);
		holder.thermostatSetTo.setTextColor(color);

		String profileName;
		int profileType = scenario.profileType;
		// Profile types 1 to 3 show the custom string with that number appended; for example, 2
		// gives the custom text followed by " 2". Any other value shows "-".
		if (profileType == 1)
			profileName = context.getString(R.string.custom) + " 1";
		else if (profileType == 2)
			profileName = context.getString(R.string.custom) + " 2";
		else if (profileType == 3)
			profileName = context.getString(R.string.custom) + " 3";
		else
			profileName = "-";
		holder.thermostatSetTo.setText(profileName);
	}

	/**
	 * Called after the checkbox has already toggled, so isChecked being true means the user is
	 * enabling the scenario. Only enabling is checked for conflicts. On a conflict, the box is
	 * reverted, a dialog is shown and nothing is sent. The context must be
	 * SmartControlMultiTriggerScenarioListActivity, because the scroll code casts it.
	 */
	@Override
	public void onClick(View v)
	{
		CheckBox cb = (CheckBox) v;
		Object tag = cb.getTag();
		// The tag holds the Integer position set in getView, and it is parsed back through its
		// string form.
		int position = Integer.parseInt(tag.toString());
		SensorScenario scenario = this.getScenario(position);

		boolean focus;
		if (cb.isChecked())
		{
			// When this returns true for a non-thermostat row, it has already stored the
			// ConflictInfo that is read just below.
			boolean conflict = this.hasScheduleConflict(scenario);
			if (conflict)
			{
				cb.setChecked(false);
				if (this.scenarioList.getDeviceKind() != 131)
				{
					SmartControlMultiTriggerScenarioEditActivity.ConflictInfo info =
						(SmartControlMultiTriggerScenarioEditActivity.ConflictInfo) this.settings.getProperty("SmartControlConflictInfo");
					// True for schedule rows, which makes the dialog use the recording-overlap
					// message instead of the operating-overlap one.
					focus = scenario.scenarioKind == 1;
					this.showConflictDialog(info, position, focus, v);
				}
				else
				{
					ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(0,
						R.string.error, R.string.thermostat_conflict_err_msg, new ViewManager.TransitionParams(R.string.ok));
					this.showErrorDialog(request);
				}
				return;
			}
		}

		// keep the scroll position
		ListView listView = ((SmartControlMultiTriggerScenarioListActivity) this.context).scenarioListView2;
		// The first visible index and the pixel offset of the top child are stored together. For
		// example, index 4 with its top at -20 is saved as ScrollPosition(4, -20).
		int position2 = listView.getFirstVisiblePosition();
		int offset = listView.getChildAt(0).getTop();
		SmartControlMultiTriggerScenarioListActivity.ScrollPosition pos =
			new SmartControlMultiTriggerScenarioListActivity.ScrollPosition(position2, offset);
		settings.putProperty("SmartControlScrollPos", pos);

		// send
		JSONObject commandData;
		try
		{
			commandData = new JSONObject();
			if (this.scenarioList.getDeviceKind() != 131)
			{
				commandData.put("scenarioNo", scenario.scenarioNo);
				commandData.put("scenarioKind", scenario.scenarioKind);
				commandData.put("deviceNo", this.scenarioList.getDeviceNo());
				commandData.put("sensorNo", scenario.sensorNo);
				commandData.put("sensorKind", scenario.sensorKind);
				commandData.put("startingTime", scenario.getStartingTime());
				commandData.put("endingTime", scenario.getEndingTime());
				commandData.put("operatingTime", scenario.operatingTime);
				commandData.put("mode", scenario.mode);
				commandData.put("week", scenario.week);
				// The flag is sent inverted because scenario.enable still holds the old state.
				// This method never writes the checkbox's new state back into the scenario.
				commandData.put("enable", !scenario.enable);

				// Extra fields depend on the data interface version. From 330, the entry delay is
				// added, plus the lighting pattern and brightness for device kind 18. From 340,
				// dimmer brightness is added for kind 20. For example, version 335 sends the entry
				// delay but no dimmer value.
				if (this.settings.getDataInterfaceVersion() >= 330)
				{
					commandData.put("entryDelayTimer", scenario.getEntryDelayTimer());
					if (this.scenarioList.getDeviceKind() == 18)
					{
						commandData.put("lightingPattern", scenario.getLightingPattern());
						commandData.put("brightness", scenario.getBrightness());
					}
				}

				if (this.settings.getDataInterfaceVersion() >= 340)
				{
					if (this.scenarioList.getDeviceKind() == 20)
					{
						commandData.put("dimmerBrightness", scenario.getDimmerBrightness());
					}
				}

				// Nothing is sent in this method. The command, a zero battery level and the
				// pending action code are left in settings before ViewManager selects the HTTP
				// request tab.
				settings.setCameraInfo(commandData);
				settings.setBatteryLevel(0);
				settings.setPendingAction(632);
			}
			else
			{
				// The thermostat command includes the device's full action list, each action with
				// its trigger, profile, mode, set points, status and fan, together with the
				// display mode as units.
				commandData.put("serverId", 2);
				commandData.put("userId", settings.getConnectionState2());
				commandData.put("deviceKind", 131);
				commandData.put("thermostatId", this.scenarioList.getThermostatId());
				commandData.put("thermostatName", this.scenarioList.getName());
				commandData.put("scenarioKind", 4);
				commandData.put("scenarioNo", scenario.scenarioNo);
				commandData.put("enable", !scenario.enable);
				commandData.put("triggerKind", scenario.getTriggerKind());
				commandData.put("profileType", scenario.getProfileType());
				JSONArray profileList = new JSONArray();
				// getActions().size() is re-read on each pass, and each action's fields become one
				// profile object in the array.
				for (int i = 0; i < this.scenarioList.getActions().size(); i++)
				{
					JSONObject profile = new JSONObject();
					profile.put("triggerKind", this.scenarioList.getAction(i).triggerKind);
					profile.put("profileType", this.scenarioList.getAction(i).profileType);
					profile.put("mode", this.scenarioList.getAction(i).mode);
					profile.put("heatSetPoint", this.scenarioList.getAction(i).heatSetPoint);
					profile.put("coolSetPoint", this.scenarioList.getAction(i).coolSetPoint);
					profile.put("status", this.scenarioList.getAction(i).status);
					profile.put("fan", this.scenarioList.getAction(i).fan);
					profileList.put(profile);
				}
				commandData.put("profileList", profileList);
				commandData.put("units", this.scenarioList.getDisplayMode());
				settings.setCameraInfo(commandData);
				settings.setBatteryLevel(0);
				settings.setPendingAction(1207);
			}
			UiEvent start = UiEvent.HTTP_REQUEST;
			ViewManager viewManager = ViewManager.getInstance();
			viewManager.resetSetupIfNeeded();
			viewManager.selectTab(start);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Compares the scenario with every other enabled entry and returns true at the first conflict.
	 * For thermostats, any enabled entry with the same trigger kind conflicts, whatever its times.
	 * Otherwise, schedule rows compare only with schedule rows, and sensor rows only with rows
	 * that have the same sensor number and kind. Those entries must share at least one mode bit
	 * and have overlapping weekly time ranges. On a conflict, a ConflictInfo is stored in
	 * settings.
	 */
	private boolean hasScheduleConflict(SensorScenario scenario)
	{
		int scenarioNum = this.scenarioList.getScenarioNum();
		int baseEntryId = scenario.scenarioNo;
		int baseStartingTime = scenario.getStartSecondsOfDay();
		int baseEndingTime = scenario.getEndSecondsOfDay();
		int weekDays = scenario.week;
		int mode = scenario.mode;

		// The scenario's weekly ranges are built once, outside the loop, and compared against each
		// candidate's ranges.
		ArrayList<SmartControlMultiTriggerScenarioEditActivity.TimeRange> baseRange =
			SmartControlMultiTriggerScenarioEditActivity.buildTimeRanges(baseStartingTime, baseEndingTime, weekDays);
		for (int k = 0; k < scenarioNum; k++)
		{
			SensorScenario entry = this.scenarioList.getEntry(k);
			if (!entry.enable) continue;
			// Entries are matched by scenarioNo, so the scenario never conflicts with itself.
			if(entry.scenarioNo == baseEntryId) continue;
			if (this.scenarioList.getDeviceKind() == 131)
			{
				if (entry.triggerKind == scenario.triggerKind) return true;
			}
			else
			{
				boolean sameSensor;
				if (scenario.scenarioKind == 1)
					sameSensor = entry.scenarioKind == 1;
				else if (entry.scenarioKind == 1) continue;
				else sameSensor = (scenario.sensorNo == entry.sensorNo) && (scenario.sensorKind == entry.sensorKind);
				if (!sameSensor) continue;
				// Entries conflict only when they share an arm mode bit. For example, modes 2 and
				// 6 share bit 2 and are compared, while modes 2 and 4 are skipped.
				if ((entry.mode & mode) == 0) continue;
				int pairStartingTime = entry.getStartSecondsOfDay();
				int pairEndingTime = entry.getEndSecondsOfDay();
				int pairWeekDays = entry.week;
				ArrayList<SmartControlMultiTriggerScenarioEditActivity.TimeRange> pairRange =
					SmartControlMultiTriggerScenarioEditActivity.buildTimeRanges(pairStartingTime, pairEndingTime, pairWeekDays);
				SmartControlMultiTriggerScenarioEditActivity.OverlapResult overlap = SmartControlMultiTriggerScenarioEditActivity.findOverlap(baseRange, pairRange);
				// A day mask of zero means the ranges share no day, so there is no conflict.
				if (overlap.dayMask <= 0) continue;
				CameraLogger.logTrace("** OVERLAP! **");
				// Each overlap bound is matched against the four endpoints so that the matching
				// scenario's formatted text is reused. A value that matches none falls back to the
				// entry's end time.
				String startingTime = (overlap.overlapStart == baseStartingTime ? scenario.getStartTimeFormatted()
					: (overlap.overlapStart == baseEndingTime ? scenario.getEndTimeFormatted()
						: (overlap.overlapStart == pairStartingTime ? entry.getStartTimeFormatted() : entry.getEndTimeFormatted())));
				String endingTime = (overlap.overlapEnd == baseStartingTime ? scenario.getStartTimeFormatted()
					: (overlap.overlapEnd == baseEndingTime ? scenario.getEndTimeFormatted()
						: (overlap.overlapEnd == pairStartingTime ? entry.getStartTimeFormatted() : entry.getEndTimeFormatted())));
				String time = startingTime + " - " + endingTime;
				String repeat = DeviceInfo.getWeekdayNames(overlap.dayMask);
				// Only the arm modes common to both scenarios are named in the message.
				String modeText = DeviceInfo.getArmModeNames(entry.mode & mode);
				SmartControlMultiTriggerScenarioEditActivity.ConflictInfo info = new SmartControlMultiTriggerScenarioEditActivity.ConflictInfo(time, repeat, modeText);
				settings.putProperty("SmartControlConflictInfo", info);
				return true;
			}
		}
		return false;
	}

	/**
	 * Inflates the conflict layout, choosing the message by the flag, and fills in the time,
	 * repeat and mode texts from the stored ConflictInfo. OK performs an item click on the row at
	 * that index, using the checkbox as the clicked view. Cancelling clears the stored
	 * ConflictInfo, whereas OK leaves it in settings.
	 */
	private void showConflictDialog(SmartControlMultiTriggerScenarioEditActivity.ConflictInfo info, final int index, final boolean scheduleConflict, final View anchor)
	{
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_multi_trigger_conflict_message, null);
		TextView sentence = ((TextView) layout.findViewById(R.id.sentence));
		sentence.setText(scheduleConflict ? R.string.recording_overlap_message : R.string.operating_overlap_message);
		((TextView) layout.findViewById(R.id.time)).setText(info.time);
		((TextView) layout.findViewById(R.id.repeat)).setText(info.repeat);
		((TextView) layout.findViewById(R.id.mode)).setText(info.mode);

		new AlertDialog.Builder(this.context)
			.setTitle(R.string.error)
			.setView(layout)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ListView listView = ((SmartControlMultiTriggerScenarioListActivity) context).scenarioListView2;
					listView.performItemClick(anchor, index, R.id.scenario_list_row_layout);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					settings.putProperty("SmartControlConflictInfo", (Object) null);
				}
			})
			.show();

	}
	/**
	 * A title or message id of -1 is left out of the dialog. The one button uses params.id as its
	 * label and dismisses the dialog through the dialog field. Touching outside the dialog does
	 * not close it.
	 */
	private void showErrorDialog(ViewManager.TransitionRequest request)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		if (request.arg != -1) builder.setTitle(request.arg);
		if (request.code != -1) builder.setMessage(request.code);
		builder.setNegativeButton(request.params.id,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SmartControlScenarioListAdapter.this.dialog.dismiss();
				}
			});

		this.dialog = builder.create();
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.show();
	}
	/**
	 * Loads each resource at most once per adapter. The same Drawable instance is then set on
	 * every ImageView that shows that resource id.
	 */
	private Drawable getCachedDrawable(int resourceId)
	{
		Drawable drawable = this.drawableCache.get(resourceId);
		if (drawable == null)
		{
			drawable = this.context.getResources().getDrawable(resourceId);
			drawableCache.put(resourceId, drawable);
		}
		return drawable;
	}

}
