/*
 * Shows and edits the arming settings of either the home-arm or the out-arm screen, picked by
 * appController's screen state: the alert timer, the entry and exit delay timers, their alert
 * volumes, a siren flag and a list of per-sensor behaviors. onCreate wires up the list header's
 * controls and sends a load request. handleResponse hands the reply to onSettingsLoaded, which
 * fills the fields, the button labels and the parallel devices and items lists. Each control opens
 * a dialog through showRequestDialog, and onPrepareDialog builds its content by view id.
 * applyTransitionParams, or the volume dialog's own OK button, then commits the change, and every
 * commit calls saveSettings, which sends the full current set of values.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorDevice;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header buttons and the siren toggle, and as the item
 * listener for the sensor list; both listeners dispatch on view ids.
 */
public class SettingArmActivity extends SettingActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView armListView;
	private ArmDeviceAdapter listAdapter = null;
	private ViewGroup headerView;
	/**
	 * One map per list row, with keys Name, SensorBehavior and device; the list is handed to
	 * ArmDeviceAdapter.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * The row map of the last tapped sensor; setupSensorBehaviorDialog takes the dialog title and
	 * the current label from it.
	 */
	private HashMap<String, String> selectedItem;
	/**
	 * Sensors in display order, grouped by camera area and sorted by device number within each
	 * area.
	 */
	private ArrayList<SensorDevice> devices = new ArrayList<SensorDevice>();
	/**
	 * Replaced by the timer dialog's pickers each time setupTimerDialog runs, so
	 * applyTransitionParams reads whichever pair was set up last. The instance made in onCreate
	 * keeps minutePicker non-null before any timer dialog; secondPicker stays null until then.
	 */
	private NumberPicker minutePicker;
	private NumberPicker secondPicker;
	private Button alertTimerButton;
	private ImageButton alertVolumeButton;
	private ImageButton entryDelayHelpButton;
	private Button entryDelayTimerButton;
	private ImageButton entryDelayAlertVolumeButton;
	private ImageButton exitDelayHelpButton;
	private Button exitDelayTimerButton;
	private ImageButton exitDelayAlertVolumeButton;
	private ToggleButton sirenToggle;
	private RelativeLayout sirenLayout;
	private TextView noItemText;
	
	/**
	 * The timer fields hold minutes and seconds split from the server's total in seconds; the 3:00
	 * defaults show only until a load reply arrives.
	 */
	private int alertTimerMinutes = 3;
	private int alertTimerSeconds = 0;
	private int alertVolume;	//0-6
	private int entryDelayMinutes = 3;
	private int entryDelaySeconds = 0;
	private int entryDelayAlertVolume;	//0-6
	private int exitDelayMinutes = 3;
	private int exitDelaySeconds = 0;
	private int exitDelayAlertVolume;	//0-6

	/**
	 * Indexed by sensor behavior value: 0 enabled, 1 enabled with entry delay, 2 disabled. The
	 * same index is the row in the single-choice dialog.
	 */
	private String[] sensorBehaviorLabels = new String[3];
	/**
	 * Kind and number of the tapped sensor; saveSettings sends them to name the device being
	 * changed.
	 */
	private int selectedDeviceKind;
	private int selectedDeviceNo;
	/**
	 * Index into both items and devices for the tapped row.
	 */
	private int selectedIndex;
	/**
	 * The behavior shown when the sensor dialog opened; on confirm it is compared with
	 * sensorBehaviorChoice to decide whether to save.
	 */
	private int selectedSensorBehavior;
	/**
	 * Updated live as the user picks a radio row, and copied into selectedSensorBehavior only when
	 * the dialog is confirmed.
	 */
	private int sensorBehaviorChoice;
	private int sirenAlert; // -1: not sent, 1: on, 2: off
	
	/**
	 * Volume levels edited inside an open volume dialog. The plus and minus buttons change and
	 * send these, and only the dialog's OK button copies them into the committed fields.
	 */
	private int pendingAlertVolume;
	private int pendingEntryDelayAlertVolume;
	private int pendingExitDelayAlertVolume;	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_arm_activity);
		armListView = (ListView)findViewById(R.id.arm_list_view);
		LayoutInflater inflater = getLayoutInflater();
        headerView = (ViewGroup) inflater.inflate(R.layout.header_setting_arm_view, armListView, false);
		// Because this is a list header, item positions are shifted by one, which onItemClick
		// undoes.
		armListView.addHeaderView(headerView);
		
		// Both section labels reuse the inner id statusbar_notification_label, so each one is
		// looked up inside its own container.
		LinearLayout alertLabel = (LinearLayout) headerView.findViewById(R.id.alert_settings_label);
		TextView settingAlert = (TextView)alertLabel.findViewById(R.id.statusbar_notification_label);
		alertTimerButton = (Button) headerView.findViewById(R.id.alert_timer);
		alertVolumeButton = (ImageButton)headerView.findViewById(R.id.alert_volume);
		entryDelayHelpButton = (ImageButton)headerView.findViewById(R.id.entry_delay_help);
		entryDelayTimerButton = (Button) headerView.findViewById(R.id.entry_delay_timer);
		entryDelayAlertVolumeButton = (ImageButton) headerView.findViewById(R.id.entry_delay_alert_volume);
		// The siren row is made visible here, but onSettingsLoaded hides it again once settings
		// arrive.
		headerView.findViewById(R.id.relative_away_siren).setVisibility(View.VISIBLE);
		sirenToggle = (ToggleButton) headerView.findViewById(R.id.togglebutton_setting_siren);
		sirenLayout = (RelativeLayout) headerView.findViewById(R.id.relative_away_siren);
		sirenToggle.setOnClickListener(this);
		
		LinearLayout enableLabel = (LinearLayout) headerView.findViewById(R.id.enable_settings_label);
		TextView settingEnable = (TextView)enableLabel.findViewById(R.id.statusbar_notification_label);
		// The exit-delay controls are looked up only for out-arm; for home-arm these fields stay
		// null, and onSettingsLoaded guards its uses of them with the same check.
		if(appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
			exitDelayHelpButton = (ImageButton)headerView.findViewById(R.id.exit_delay_help);
			exitDelayTimerButton = (Button)headerView.findViewById(R.id.exit_delay_timer);
			exitDelayAlertVolumeButton = (ImageButton)headerView.findViewById(R.id.exit_delay_alert_volume);
		}
		noItemText = (TextView)findViewById(R.id.no_item_text);
		noItemText.setVisibility(View.GONE);
		
		if (settingAlert != null) {
			settingAlert.setText(R.string.alert_settings_label);
		}
		if (settingEnable != null) {
			settingEnable.setText(R.string.enable_settings_label);
		}

		alertTimerButton.setOnClickListener(this);
		alertVolumeButton.setOnClickListener(this);
		entryDelayHelpButton.setOnClickListener(this);
		entryDelayTimerButton.setOnClickListener(this);
		entryDelayAlertVolumeButton.setOnClickListener(this);
		if(appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
			exitDelayHelpButton.setOnClickListener(this);
			exitDelayTimerButton.setOnClickListener(this);
			exitDelayAlertVolumeButton.setOnClickListener(this);
		}
		armListView.setOnItemClickListener(this);
		
		minutePicker = new NumberPicker(this);
		items = new ArrayList<HashMap<String, String>>();
		if (appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
			setActionBarTitle(R.string.setting_out_arm_settings);
			headerView.findViewById(R.id.out_arm_alarm).setVisibility(View.VISIBLE);
			// The request code picks which settings request setHttpRequestCommand sends, 605 for
			// out-arm and 603 for home-arm.
			appSettings.setRequestCode(605);
		} else {
			setActionBarTitle(R.string.setting_home_arm_settings);
			appSettings.setRequestCode(603);
		}
		// The order must match behavior values 0, 1 and 2, because getSensorBehaviorLabel and the
		// single-choice dialog both use the array index as the value.
		sensorBehaviorLabels[0] = getString(R.string.sensor_enable);
		sensorBehaviorLabels[1] = getString(R.string.sensor_enable)+ " ("+ getString(R.string.sensor_entry_delay)+ ")";
		sensorBehaviorLabels[2] = getString(R.string.sensor_disable);

		// When the activity is already finishing at this point, no load request is sent.
		if (isFinishing()) {
			return;
		}
		
		// Sends the load request chosen by the request code above; the reply comes back through
		// handleResponse.
		setHttpRequestCommand();
	}

	/**
	 * Orders sensors by ascending device number. It is a raw Comparator, so both arguments are
	 * cast to SensorDevice; for example, deviceNo 3 against 1 returns 1, so 1 sorts first.
	 */
	private class DeviceComparator implements Comparator {
		int compareDevices(SensorDevice device1, SensorDevice device2) {
			return device1.getDeviceNo() > device2.getDeviceNo() ? 1 : device1.getDeviceNo()== device2.getDeviceNo() ? 0 : -1;
		}
		
		@Override
        public int compare(Object obj1, Object obj2) {
	        return compareDevices((SensorDevice)obj1, (SensorDevice)obj2);
        }
	}
	
	/**
	 * Applies a reply only when its JSON result is 0 and appSettings' type id is 603 or 605, the
	 * two load codes. A nonzero result is logged, and other types are ignored. The first parameter
	 * receives the HTTP status from handleResponse. A missing required key throws JSONException,
	 * and fields assigned before that key keep their new values.
	 */
	private void onSettingsLoaded(final int result, JSONObject jsonObject) throws JSONException {
		
		final int resultCode = jsonObject.getInt("result");
		if (resultCode == 0) {		
			if(appSettings.getTypeId() == 603 
					|| appSettings.getTypeId() == 605) {
				JSONObject jsonData = jsonObject.getJSONObject("data");				
				// Timers arrive as total seconds; for example, alertTimer 185 gives 3 minutes and
				// 5 seconds. saveSettings rebuilds the same total as minutes*60+seconds.
				alertTimerMinutes = jsonData.getInt("alertTimer") /60;
				alertTimerSeconds = jsonData.getInt("alertTimer") %60;
				// An alert timer of 0:00 is shown as 0:01, the same floor applyTransitionParams applies.
				// Entry and exit delays may stay at zero.
				if(alertTimerMinutes == 0 && alertTimerSeconds == 0) {
					alertTimerSeconds = 1;
				}				
				// A missing sirenAlert becomes -1. Values 0 and -1 leave the toggle as it is, 1
				// checks it, and any other value such as 2 unchecks it. The raw value is kept so
				// that saveSettings sends it back unless it is -1.
				sirenAlert = jsonData.optInt("sirenAlert",-1);
				if(sirenAlert != 0 && sirenAlert != -1){
					if(sirenAlert == 1){
						sirenToggle.setChecked(true);
					}else{
						sirenToggle.setChecked(false);
					}
				}
				sirenLayout.setVisibility(View.GONE);
				alertVolume = jsonData.getInt("alertVolume");				
				// The header button shows the 0-6 volume through its image level.
				alertVolumeButton.setImageLevel(alertVolume);
				entryDelayMinutes = jsonData.getInt("entryDelayTimer") /60;
				entryDelaySeconds = jsonData.getInt("entryDelayTimer") %60;
				entryDelayAlertVolume = jsonData.getInt("entryDelayAlertVolume");				
				entryDelayAlertVolumeButton.setImageLevel(entryDelayAlertVolume);
				if(appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
					exitDelayMinutes = jsonData.getInt("exitDelayTimer") /60;
					exitDelaySeconds = jsonData.getInt("exitDelayTimer") %60;
					exitDelayAlertVolume = jsonData.getInt("exitDelayAlertVolume");
					exitDelayAlertVolumeButton.setImageLevel(exitDelayAlertVolume);
				}
				
				String strMin = getString(R.string.setting_min);
				String strSec = getString(R.string.setting_sec);
				alertTimerButton.setText(alertTimerMinutes+strMin+"\n"+alertTimerSeconds+strSec);
				entryDelayTimerButton.setText(entryDelayMinutes+strMin+"\n"+entryDelaySeconds+strSec);
				if(appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
					exitDelayTimerButton.setText(exitDelayMinutes+strMin+"\n"+exitDelaySeconds+strSec);	
				}
				
				// Devices are gathered per camera number, in the order getCameraNumbers returns.
				// For each number, every device with that deviceAreaNo is collected and sorted by
				// device number, and devices in an area missing from that list are not shown.
				// Example: cameras [1, 2] with devices (area 2, no 5), (area 1, no 3) and (area 1,
				// no 1) end up as (1,1), (1,3), (2,5).
				JSONArray devicesArray = jsonData.getJSONArray("devices");				
				List<Integer> cameraNumbers = appSettings.getCameraNumbers(true);
				for (int i = 0; i < cameraNumbers.size(); i++) {
					Integer areaNo = cameraNumbers.get(i);
					ArrayList<SensorDevice> deviceList = null;
					for(int index = 0; index < devicesArray.length(); index++) {
						JSONObject jsonDeviceInfo = devicesArray.getJSONObject(index);					
						if(jsonDeviceInfo.getInt("deviceAreaNo") == areaNo) {
							// The switch has only a default branch, so every device kind is
							// accepted. A device whose JSON the SensorDevice constructor rejects
							// is skipped after a message, and the rest still load.
							switch (jsonDeviceInfo.getInt("deviceKind")) {			
								default: { 
									if(deviceList == null) {
										deviceList = new ArrayList<SensorDevice>();
									}
									try {
										SensorDevice sensorDevice = new SensorDevice(jsonDeviceInfo);
										deviceList.add(sensorDevice);
									} catch (JSONException e) {
										e.printStackTrace();
										appController.showTextMessage("invalid json data is included");
									}
									break;
								}
							}
						}
					}
					
					if(deviceList != null) {
						Collections.sort(
						(ArrayList<SensorDevice>) deviceList,
						new DeviceComparator()
								);						
						// devices and items are appended and never cleared here, so index i in
						// items always describes devices.get(i). onItemClick and applyTransitionParams
						// depend on that pairing.
						devices.addAll(deviceList);
					}
				}	
				
				// Builds one row per device in the same order. For an area other than 31 the name
				// becomes the area's entry text, then " : ", a line break and the device name.
				for (int i = 0; i < devices.size(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					int deviceKind = devices.get(i).getDeviceKind();
					String deviceName = devices.get(i).getDeviceName();
					// device kind 132: HD camera, shown with a default name when unnamed
					if ( deviceKind == 132) {
						if(deviceName == null || deviceName.isEmpty()) {
							deviceName = getString(R.string.hdcam_hd_camera);
						}
					}
					int areaNo = devices.get(i).getDeviceAreaNo();
					// area 31 gets no area prefix
					if(areaNo != 31) {
						deviceName = appSettings.getEntryText(areaNo) + " : \n" + deviceName;
					}
					item.put("Name", deviceName);
					// The row stores the label text, not the number; setupSensorBehaviorDialog
					// maps the label back to 0, 1 or 2.
					item.put("SensorBehavior", getSensorBehaviorLabel(devices.get(i).getSensorBehavior()));
					item.put("device", String.valueOf(deviceKind));
					items.add(item);
				}
				// With no devices, the empty-state text shows and no adapter is set, so
				// listAdapter stays null.
				if(devices.size() <= 0 ) {
					noItemText.setVisibility(View.VISIBLE);
				} else {
					listAdapter = new ArmDeviceAdapter(getApplicationContext(), items);
					armListView.setAdapter(listAdapter);
				}
			}
		} else {
			CameraLogger.logErrorTrace("invalid response received:" + resultCode);
		}
	}
	
	@Override
	public void handleResponse(final int result, final int resultCode, 
			final JSONObject response, final UiEvent request) {
		// The base handler runs first, and parsing is then posted to handler, so view updates run
		// from its queue rather than inside this callback.
		super.handleResponse(result, resultCode, response, request);
		handler.post(new Runnable() {
	        @Override
	        public void run() {
	        	// Only HTTP 200 with a body is parsed; a JSONException is printed, and the screen
	        	// keeps whatever was applied before the failing key.
	        	if(resultCode == 200 && response != null) {
	        		try {
		        		onSettingsLoaded(resultCode, response);
		        		return;
	        		} catch (JSONException e) {
            			e.printStackTrace();
            		}
	      		}
	        }
        });
	}
	
	/**
	 * Fills the number-picker layout with the current value of the timer named by id. The ranges
	 * are 0-29 minutes and 0-59 seconds, so the longest timer offered is 29:59, or 1799 seconds.
	 * The pickers are kept in fields because applyTransitionParams reads them when the dialog is
	 * confirmed.
	 */
	private void setupTimerDialog(int id, AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_number_picker, null);
		minutePicker = (NumberPicker) view.findViewById(R.id.number_picker_min);
		secondPicker = (NumberPicker) view.findViewById(R.id.number_picker_sec);	
		TextView minSecText = (TextView) view.findViewById(R.id.number_picker_min_text);		
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(29);
		secondPicker.setMinValue(0);
		secondPicker.setMaxValue(59);
		switch (id) {
			case R.id.alert_timer:{
				minutePicker.setValue(alertTimerMinutes);
				secondPicker.setValue(alertTimerSeconds);
				break;
			}
			case R.id.entry_delay_timer: {
				minutePicker.setValue(entryDelayMinutes);
				secondPicker.setValue(entryDelaySeconds);
				break;
			}	
			case R.id.exit_delay_timer:{
				minutePicker.setValue(exitDelayMinutes);
				secondPicker.setValue(exitDelaySeconds);
				break;
			}
		}		
		minSecText.setText(R.string.setting_min);
		builder.setView(view);
	}
	
	/**
	 * Maps a volume level to its icon. Levels 0, 1, 2, 4, 5 and 6 have their own drawables; 3 and
	 * any value outside those fall to the default volset_03 image.
	 */
	private void updateVolumeIcon(View view, int level) {
		ImageView volumeIcon =(ImageView) view.findViewById(R.id.volume_icon);
		switch (level) {
			case 0: {
				volumeIcon.setBackgroundResource(R.drawable.volset_off);
				break;
			}
			case 1: {
				volumeIcon.setBackgroundResource(R.drawable.volset_01);
				break;
			}
			case 2: {
				volumeIcon.setBackgroundResource(R.drawable.volset_02);
				break;
			}
			case 4: {
				volumeIcon.setBackgroundResource(R.drawable.volset_04);
				break;
			}
			case 5: {
				volumeIcon.setBackgroundResource(R.drawable.volset_05);
				break;
			}		
			case 6: {
				volumeIcon.setBackgroundResource(R.drawable.volset_06);
				break;
			}
			default: { //[No.3]
				volumeIcon.setBackgroundResource(R.drawable.volset_03);
				break;
			}		
		}
		volumeIcon.refreshDrawableState();
	}
	
	/**
	 * Sends one volume level at once as a 607 request. alertKind is 1 for the alert volume, 0 for
	 * entry delay and 2 for exit delay, matching the callers in setupVolumeDialog. The request
	 * code stays 607 until another caller sets its own, as saveSettings does.
	 */
	private void sendAlertVolume(int volume, int kind) {
		try {
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("alertVolume",volume);
			jsonInfo.put("alertKind",kind);
			appSettings.setRequestJson(jsonInfo);
			appSettings.setRequestCode(607);
			setHttpRequestCommand();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a volume dialog with its own plus, minus and OK buttons for the control named by id,
	 * so unlike the timer dialogs its commit does not go through applyTransitionParams. The
	 * listeners read the pending fields, which are reset from the committed volumes at the end of
	 * this method each time a dialog is prepared.
	 */
	private void setupVolumeDialog(final int id, AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_alert_volume, null);
		Button OKButton = (Button) view.findViewById(R.id.positive_button);
		OKButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On OK, a changed pending level becomes the committed one, updates the header
				// button and is saved; an unchanged level saves nothing. grantPermission runs in
				// both cases.
				switch (id) {
					case R.id.alert_volume: {
						if(alertVolume != pendingAlertVolume) {
							alertVolume = pendingAlertVolume;
							alertVolumeButton.setImageLevel(alertVolume);
							saveSettings(id);
						}
						break;
					}
					case R.id.entry_delay_alert_volume: {
						if(entryDelayAlertVolume != pendingEntryDelayAlertVolume) {
							entryDelayAlertVolume = pendingEntryDelayAlertVolume;
							entryDelayAlertVolumeButton.setImageLevel(entryDelayAlertVolume);
							saveSettings(id);
						}
						break;
					}
					case R.id.exit_delay_alert_volume:{
						if(exitDelayAlertVolume != pendingExitDelayAlertVolume) {
							exitDelayAlertVolume = pendingExitDelayAlertVolume;
							exitDelayAlertVolumeButton.setImageLevel(exitDelayAlertVolume);
							saveSettings(id);
						}
						break;
					}
				}
				grantPermission();				
			}		
		});
		
		ImageButton plusButton = (ImageButton)view.findViewById(R.id.volume_plus);
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus stops at 6 and minus at 0, so each pending level stays within 0-6. Each
				// step that changes the level sends it at once through sendAlertVolume and redraws
				// the dialog icon. Example: with pendingAlertVolume at 6, plus returns before
				// sending anything.
				if(id == R.id.alert_volume) {
					if(pendingAlertVolume == 6) {
						return;
					}
					pendingAlertVolume++;
					sendAlertVolume(pendingAlertVolume, 1);
					updateVolumeIcon(view, pendingAlertVolume);
				} else if(id == R.id.entry_delay_alert_volume) {
					if(pendingEntryDelayAlertVolume == 6) {
						return;
					}
					pendingEntryDelayAlertVolume++;
					sendAlertVolume(pendingEntryDelayAlertVolume, 0);
					updateVolumeIcon(view, pendingEntryDelayAlertVolume);
				} else {
					if(pendingExitDelayAlertVolume == 6) {
						return;
					}
					pendingExitDelayAlertVolume++;
					sendAlertVolume(pendingExitDelayAlertVolume, 2);
					updateVolumeIcon(view, pendingExitDelayAlertVolume);
				}		
			}
		});
		
		ImageButton minusButton = (ImageButton)view.findViewById(R.id.volume_minus);
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(id == R.id.alert_volume) {
					if(pendingAlertVolume == 0) {
						return;
					}
					pendingAlertVolume--;
					sendAlertVolume(pendingAlertVolume, 1);
					updateVolumeIcon(view, pendingAlertVolume);
				} else if(id == R.id.entry_delay_alert_volume) {
					if(pendingEntryDelayAlertVolume == 0) {
						return;
					}
					pendingEntryDelayAlertVolume--;
					sendAlertVolume(pendingEntryDelayAlertVolume, 0);
					updateVolumeIcon(view, pendingEntryDelayAlertVolume);
				} else {
					if(pendingExitDelayAlertVolume == 0) {
						return;
					}
					pendingExitDelayAlertVolume--;
					sendAlertVolume(pendingExitDelayAlertVolume, 2);
					updateVolumeIcon(view, pendingExitDelayAlertVolume);
				}
			}
		});
		
		// The icon starts at the chosen control's committed volume. All three pending values are
		// then reset, so edits abandoned in an earlier dialog do not carry over.
		int initVolume = 0;
		if(id == R.id.alert_volume) {
			initVolume = alertVolume; 
		} else if(id == R.id.entry_delay_alert_volume) {
			initVolume = entryDelayAlertVolume;
		} else {
			initVolume = exitDelayAlertVolume;
		}
		updateVolumeIcon(view, initVolume);
		pendingAlertVolume = alertVolume;
		pendingEntryDelayAlertVolume = entryDelayAlertVolume;
		pendingExitDelayAlertVolume = exitDelayAlertVolume;
		builder.setView(view);
	}
	
	/**
	 * Values 0 and 1 map to their own labels; every other value, not just 2, is shown as disabled.
	 */
	private String getSensorBehaviorLabel(int sensorBehavior) {
		if(sensorBehavior == 0) {
			return sensorBehaviorLabels[0];
		} else if(sensorBehavior == 1) {
			return sensorBehaviorLabels[1];
		} else {
			return sensorBehaviorLabels[2];
		}
	}
	
	/**
	 * Recovers the numeric behavior by matching the row's trimmed label against the labels, and
	 * text that matches neither of the first two counts as 2. Both selectedSensorBehavior and
	 * sensorBehaviorChoice start from that value, so the radio list opens on the current behavior.
	 */
	private void setupSensorBehaviorDialog(AlertDialog.Builder builder) {
		builder.setTitle(selectedItem.get("Name"));
		String tag = selectedItem.get("SensorBehavior").trim();
		if (tag.equals(sensorBehaviorLabels[0])) {
			selectedSensorBehavior = 0;
		} else if (tag.equals(sensorBehaviorLabels[1])) {
			selectedSensorBehavior = 1;
		} else {
			selectedSensorBehavior = 2;
		}

		sensorBehaviorChoice = selectedSensorBehavior;
		builder.setSingleChoiceItems(sensorBehaviorLabels, sensorBehaviorChoice,
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        sensorBehaviorChoice = which;
			        }
		        });
	}
	
	@Override
	public void onPrepareDialog(int id, AlertDialog.Builder builder) {
		// The id is the one given to showRequestDialog. The three timer ids, the three volume ids
		// and the list view id each pick a builder; any other id only logs.
		switch (id) {
			case R.id.alert_timer:
			case R.id.entry_delay_timer:
			case R.id.exit_delay_timer:{
				setupTimerDialog(id, builder);
				break;
			}
			case R.id.alert_volume:
			case R.id.entry_delay_alert_volume:
			case R.id.exit_delay_alert_volume: {
				setupVolumeDialog(id, builder);
				break;
			}			
			case R.id.arm_list_view:{
				setupSensorBehaviorDialog(builder);
				break;
			}
			default:
				CameraLogger.logErrorTrace("invalid dialog kind:" + id);
		}
	}
	
	/**
	 * Sends the whole current configuration, not just the changed value, so every commit path
	 * calls this after updating its field. The id only decides whether a devices array naming the
	 * selected sensor is added. For any other id jSettings is null, and org.json's put with a null
	 * value leaves the devices key out. Out-arm adds the exit-delay fields and uses code 606,
	 * while home-arm uses 604.
	 */
	private void saveSettings(int id) {
		try {			
			/**< Set Sensor Info */
			JSONArray jSettings = null;
			if(id == R.id.arm_list_view) {
				JSONObject settings = new JSONObject();
				settings.put("deviceKind",selectedDeviceKind);
				settings.put("deviceNo",selectedDeviceNo);
				settings.put("sensorBehavior", selectedSensorBehavior);
				jSettings = new JSONArray();
				jSettings.put(settings);
			}
			JSONObject jsonInfo = new JSONObject();
			
			/**< Set other info */
			if(sirenAlert != -1){
				jsonInfo.put("sirenAlert",sirenAlert);	
			}			
			// Example: 2 minutes 30 seconds is sent as 150.
			jsonInfo.put("alertTimer",alertTimerMinutes*60 + alertTimerSeconds);
			jsonInfo.put("alertVolume",alertVolume);
			
			jsonInfo.put("entryDelayTimer",entryDelayMinutes*60 + entryDelaySeconds);
			jsonInfo.put("entryDelayAlertVolume",entryDelayAlertVolume);
			if(appController.getScreenState() == ScreenId.SETTING_OUT_ARM) {
				jsonInfo.put("exitDelayTimer",exitDelayMinutes*60 + exitDelaySeconds);
				jsonInfo.put("exitDelayAlertVolume",exitDelayAlertVolume);
				appSettings.setRequestCode(606);
			}else {
				appSettings.setRequestCode(604);				
			}
			jsonInfo.put("devices", jSettings);
			appSettings.setRequestJson(jsonInfo);
			setHttpRequestCommand();
		}catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void applyTransitionParams(DialogInterface dialog, int which, int id,
	        TransitionParams params) {
		// Reads the dialog values when a timer or sensor dialog is confirmed, and saves only real
		// changes; the base class call at the end runs for every id. Focus is cleared first so
		// that a value still being typed into a picker is taken before getValue reads it.
		if (minutePicker != null) {
			minutePicker.clearFocus();
		}
		if (secondPicker != null) {
			secondPicker.clearFocus();
		}
		
		int minute;
		int second;
		String strMin = getString(R.string.setting_min);
		String strSec = getString(R.string.setting_sec);
		switch (id) {			
			case R.id.alert_timer:{
				minute = minutePicker.getValue();
				second = secondPicker.getValue();
				// The alert timer never goes below one second: choosing 0:00 stores 0:01, so if
				// the timer was already 0:01, nothing is saved.
				if(minute == 0 && second == 0) {
					second = 1;
				}
				if(alertTimerMinutes != minute || (alertTimerSeconds != second)) {
					alertTimerMinutes = minute;
					alertTimerSeconds = second;
					alertTimerButton.setText(alertTimerMinutes+strMin+"\n"+alertTimerSeconds+strSec);
					saveSettings(id);
				}				
				break;
			}		
			case R.id.entry_delay_timer:{
				minute = minutePicker.getValue();
				second = secondPicker.getValue();
				// Entry and exit delays accept 0:00 as it is.
				if(entryDelayMinutes != minute || (entryDelaySeconds != second)) {
					entryDelayMinutes = minute;
					entryDelaySeconds = second;
					entryDelayTimerButton.setText(entryDelayMinutes+strMin+"\n"+entryDelaySeconds+strSec);				
					saveSettings(id);
				}		
				break;
			}			
			case R.id.exit_delay_timer:{
				minute = minutePicker.getValue();
				second = secondPicker.getValue();
				if(exitDelayMinutes != minute || (exitDelaySeconds != second)) {
					exitDelayMinutes = minute;
					exitDelaySeconds = second;
					exitDelayTimerButton.setText(exitDelayMinutes+strMin+"\n"+exitDelaySeconds+strSec);				
					saveSettings(id);
				}				
				break;
			}
			case R.id.arm_list_view: {
				// The row map is updated in place, so notifyDataSetChanged shows the new label at
				// once. The SensorDevice in devices keeps its old behavior, but the next dialog
				// reads the label, so it opens on the new value.
				if(selectedSensorBehavior != sensorBehaviorChoice) {
					selectedSensorBehavior = sensorBehaviorChoice;
					HashMap<String, String> item = items.get(selectedIndex);
					item.put("SensorBehavior", getSensorBehaviorLabel(selectedSensorBehavior));
					items.set(selectedIndex, item);

					listAdapter.notifyDataSetChanged();					
					saveSettings(id);
				}
				break;
			}
			default:{
				CameraLogger.logErrorTrace("invalid dialog kind:" + id);
			}				
		}
		super.applyTransitionParams(dialog, which, id, params);		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// position 0 is the header view
		selectedIndex = position - 1;
		selectedItem = items.get(selectedIndex);
		// Because devices and items share indexes, the same index gives the device whose kind and
		// number saveSettings will send.
		SensorDevice sensorDevice = devices.get(selectedIndex);
		selectedDeviceKind = sensorDevice.getDeviceKind();
		selectedDeviceNo = sensorDevice.getDeviceNo();
		// The sensor dialog is keyed by the list view id, which onPrepareDialog and applyTransitionParams
		// both switch on.
		showRequestDialog(new TransitionRequest(R.id.arm_list_view, -1, -1,
                        new TransitionParams(R.string.ok)));
	}

	@Override
	public void onClick(View v) {
		// Help buttons open a dialog with only a title and message, and timer buttons open one
		// whose OK is handled in applyTransitionParams. Volume buttons pass no TransitionParams
		// because their dialog has its own OK button.
		int id = v.getId();
		switch (id) {			
			case R.id.entry_delay_help:{
				showRequestDialog(new TransitionRequest(id,
						R.string.setting_entry_delay, R.string.dialog_message_entry_delay, 
						new TransitionParams(R.string.ok)));
				break;
			}	
			case R.id.exit_delay_help:{
				showRequestDialog(new TransitionRequest(id,
						R.string.setting_exit_delay, R.string.dialog_message_exit_delay, 
						new TransitionParams(R.string.ok)));
				break;
			}
			case R.id.exit_delay_timer:
				showRequestDialog(new TransitionRequest(id, R.string.setting_exit_delay_timer, -1, 
		                new TransitionParams(R.string.ok)));
				break;
			case R.id.exit_delay_alert_volume:
				showRequestDialog(new TransitionRequest(id, R.string.setting_exit_delay_alert_volume, -1));
				break;
			case R.id.alert_timer:			
				showRequestDialog(new TransitionRequest(id, R.string.setting_alert_timer, -1, 
		                new TransitionParams(R.string.ok)));
				break;
			case R.id.alert_volume:
				showRequestDialog(new TransitionRequest(id, R.string.setting_alert_volume, -1));
				break;	
			case R.id.entry_delay_timer:
				showRequestDialog(new TransitionRequest(id, R.string.setting_entry_delay_timer, -1, 
		                new TransitionParams(R.string.ok)));
				break;
			case R.id.entry_delay_alert_volume:
				showRequestDialog(new TransitionRequest(id, R.string.setting_entry_delay_alert_volume, -1));
				break;	
			case R.id.togglebutton_setting_siren:{
				// The toggle's new state is sent at once, 1 for on and 2 for off, together with
				// the rest of the settings.
				if(sirenToggle.isChecked()){
					sirenAlert = 1;
				}else{
					sirenAlert = 2;
				}
				saveSettings(R.id.togglebutton_setting_siren);
				break;
			}
		}
		
	}	
}
