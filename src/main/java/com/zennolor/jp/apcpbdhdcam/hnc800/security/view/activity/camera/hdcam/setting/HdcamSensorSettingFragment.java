/*
 * Shows the camera's sensor settings as a list built from the JSON function settings held by
 * settingsStore, and lets the user change motion sensitivity in a choice dialog. Tapping a list
 * item opens that dialog or switches to the detection area, temperature or sound page. A dialog
 * choice is sent as command 10300 with a "Function" object. Its result triggers command 10301, and
 * that result rebuilds the list and closes the loading dialog. Sensitivity is stored as 0 (off) to
 * 4 (high) while the dialog lists high first, so the two conversion methods reverse the order in
 * each direction.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamSensorSettingFragment extends BaseHdcamSettingFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

  private ListView listView;

  /**
   * Created once in the constructor and reused each time it opens; the dialog id 20, set before
   * showing, tells onClick that the choice came from this dialog.
   */
  private HdcamDialogFragment sensitivityDialog;

  public HdcamSensorSettingFragment() {
    super();
    this.sensitivityDialog = HdcamDialogFragment.newInstance();
  }

  public static HdcamSensorSettingFragment newInstance() {
    HdcamSensorSettingFragment sensorSettingFragment = new HdcamSensorSettingFragment();
    return sensorSettingFragment;
  }

  /**
   * Converts the stored motion sensitivity value (from JSON) to the dialog index
   * displayed in the sensitivity selection dialog.
   */
  private int toDialogIndex(int motionSensitivity) {
    // Reverses the order: a stored 3 (normal) gives index 1, where getSensitivityOptions puts
    // "normal". Any value outside 0 to 4 selects index 4, the off entry.
    switch (motionSensitivity) {
      case 0:
        return 4;
      case 1:
        return 3;
      case 2:
        return 2;
      case 3:
        return 1;
      case 4:
        return 0;
    }
    return 4;
  }

  /**
   * Converts the dialog index selected by the user back to the motion sensitivity
   * value to store in JSON.
   */
  private int toSensitivityValue(int dialogIndex) {
    // Inverse of toDialogIndex for indices 0 to 3; every other index, including 4 and any negative
    // one, becomes 0, which is off.
    switch (dialogIndex) {
      case 0:
        return 4;
      case 1:
        return 3;
      case 2:
        return 2;
      case 3:
        return 1;
      default:
        return 0;
    }
  }

  private void populateList() {
    ContentResolver resolver = this.activity.getContentResolver();
    // The unit must be read before getTemperatureSummary runs below, since that method appends it
    // to each number.
    this.tempUnit = SecuritySettingUtility.getStringOrDefault(resolver, "hdcam_temperature_unit", "");

    // A missing key throws JSONException, which skips building the list entirely and leaves the
    // list view's adapter unchanged.
    try {
      JSONObject settings = this.settingsStore.getFunction();

      // Motion detector: main=label, sub=sensitivity summary
      int sensitivityValue = settings.getInt("motionSensitivity");
      Map<String, String> motionTexts = new HashMap();
      motionTexts.put("main", this.getString(R.string.motion_detector));
      motionTexts.put("sub", this.getSensitivityLabel(sensitivityValue));

      SettingItemAdapter.SettingItem motionSetting = new SettingItemAdapter.SettingItem();
      motionSetting.setTexts(motionTexts);
      motionSetting.setEnabled(true);
      motionSetting.setLevel(1);
      // The item ids are what onItemClick switches on, so they must stay in step with its cases.
      motionSetting.setItemId(1);

      // Image area: main only, sub hidden
      Map<String, String> areaTexts = new HashMap();
      areaTexts.put("main", this.getString(R.string.image_area));
      areaTexts.put("sub", "");

      SettingItemAdapter.SettingItem areaSetting = new SettingItemAdapter.SettingItem();
      areaSetting.setTexts(areaTexts);
      areaSetting.setEnabled(true);
      // The sub text is hidden, so this row shows only its label.
      areaSetting.setSubTextHidden(true);
      areaSetting.setLevel(1);
      areaSetting.setItemId(2);

      // Temperature sensor: main=label, sub=temperature range summary
      Map<String, String> tempTexts = new HashMap();
      tempTexts.put("main", this.getString(R.string.setting_temperature_sensor));
      tempTexts.put("sub", this.getTemperatureSummary());

      SettingItemAdapter.SettingItem tempSetting = new SettingItemAdapter.SettingItem();
      tempSetting.setTexts(tempTexts);
      tempSetting.setEnabled(true);
      tempSetting.setLevel(1);
      tempSetting.setItemId(3);

      // Sound sensor: main=label, sub=sound detection summary
      Map<String, String> soundTexts = new HashMap();
      soundTexts.put("main", this.getString(R.string.setting_sound_sensor));
      soundTexts.put("sub", this.getSoundDetectionText());

      SettingItemAdapter.SettingItem soundSetting = new SettingItemAdapter.SettingItem();
      soundSetting.setTexts(soundTexts);
      soundSetting.setEnabled(true);
      soundSetting.setLevel(1);
      soundSetting.setItemId(4);

      // Detection timer: main only
      Map<String, String> timerTexts = new HashMap();
      timerTexts.put("main", this.getString(R.string.hdn105_detection_timer));
      timerTexts.put("sub", "");

      SettingItemAdapter.SettingItem timerSetting = new SettingItemAdapter.SettingItem();
      timerSetting.setTexts(timerTexts);
      timerSetting.setEnabled(true);
      timerSetting.setSubTextHidden(true);
      timerSetting.setLevel(1);
      timerSetting.setItemId(5);

      List<SettingItemAdapter.SettingItem> itemList = new ArrayList();
      itemList.add(motionSetting);
      itemList.add(areaSetting);
      itemList.add(tempSetting);
      itemList.add(soundSetting);

      SettingItemAdapter adapter = new SettingItemAdapter(this.activity, 0, itemList);
      this.listView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
      this.messageLogger.report(10001, "HTTP Response error. : VIEW DISP. ");
    }
  }

  private String getTemperatureSummary() {
    JSONObject settings = this.settingsStore.getFunction();

    try {
      // When temperature detection is off, the row shows just the off string and no range.
      if (!settings.getBoolean("isTempeDetEnable")) {
        return this.getString(R.string.off);
      }

      // The lower bound comes from getSettingTitle and the upper bound from getSettingSummary;
      // each is passed through formatTemperature and parsed as a whole number.
      String alertMinTemp = this.getSettingTitle();
      alertMinTemp = this.formatTemperature(alertMinTemp);
      int minTempInt = Integer.parseInt(alertMinTemp);

      String alertMaxTemp = this.getSettingSummary();
      alertMaxTemp = this.formatTemperature(alertMaxTemp);
      int maxTempInt = Integer.parseInt(alertMaxTemp);

      String tempStr = alertMinTemp + tempUnit + " - ";
      // Equal bounds are shown as a one-degree range: min and max both "20" yield "20" + unit + "
      // - 21" + unit.
      if (minTempInt == maxTempInt) {
        maxTempInt++;
      }

      // The upper bound is printed from the parsed int, while the lower bound keeps its formatted
      // string.
      tempStr = tempStr + String.valueOf(maxTempInt) + tempUnit;
      return tempStr;
    } catch (JSONException e) {
      e.printStackTrace();
      this.messageLogger.report(10001, "HTTP Response error. : TEMP DISP. ");
      return "";
    }
  }

  private String getSensitivityLabel(int value) {
    switch (value) {
      case 0:
        return this.getString(R.string.off);
      case 1:
        return this.getString(R.string.ultra_low);
      case 2:
        return this.getString(R.string.low);
      case 3:
        return this.getString(R.string.normal);
      case 4:
        return this.getString(R.string.high);
      default:
        // Values outside 0 to 4 give an empty summary.
        return new String();
    }
  }

  private void showSensitivityDialog() {
    CameraLogger.logTrace("showDialogFragmentMotionSensitivity");
    JSONObject settings = this.settingsStore.getFunction();

    try {
      int motionSensitivity = settings.getInt("motionSensitivity");
      String[] items = this.getSensitivityOptions();
      // The current value preselects its entry; the index has to be set before show is called.
      this.sensitivityDialog.setSelectedIndex(this.toDialogIndex(motionSensitivity));
      this.sensitivityDialog.setItems((CharSequence[]) items);
      // Id 20 is the marker that onClick checks before it acts.
      this.sensitivityDialog.setDialogId(20);
      this.sensitivityDialog.show(this.getFragmentManager(), "dialog");
    } catch (JSONException e) {
      e.printStackTrace();
      this.messageLogger.report(10001, "HTTP Response error. : TEMP DISP. ");
    }
  }

  private String[] getSensitivityOptions() {
    // High, Normal, Low, Ultra low, Off (displayed in dialog order)
    return new String[]{
        this.getString(R.string.high),
        this.getString(R.string.normal),
        this.getString(R.string.low),
        this.getString(R.string.ultra_low),
        this.getString(R.string.off)
    };
  }

  @Override
  public void onNetworkResult(HttpRequest data) {
    try {
      // Request codes other than 10300 and 10301 are ignored.
      switch (data.getRequestCode()) {
        case 10300:
          // Settings were sent; request them again to reflect the change
          HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
          break;
        case 10301:
          this.populateList();
          this.dismissLoadingDialog();
      }
    } catch (HdcamRequestManager.HdcamRequestException e) {
      e.printStackTrace();
      this.messageLogger.report(10032, "HTTP Request error. : ExtDeviceNetworkException. data.getId() = " + data.getRequestCode());
    }
  }

  @Override
  public HNC800HdcamSettingActivity.SettingPage getSettingType() {
    return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Clicks from a dialog whose id is not 20 are ignored.
    if (this.sensitivityDialog.getDialogId() != 20) {
      return;
    }

    JSONObject settingFunction = new JSONObject();
    JSONObject settingPostData = new JSONObject();

    try {
      // The choice is read from the dialog's selected index, not from the which argument.
      int newSensitivity = this.toSensitivityValue(this.sensitivityDialog.getSelectedIndex());
      settingFunction.put("motionSensitivity", newSensitivity);

      // Turning detection off clears the detection area; turning it on from off enables every area
      JSONObject currentSettings = this.settingsStore.getFunction();
      // The current value is read before sending, so the check below compares the old level with
      // the new one.
      int currentSensitivity = currentSettings.getInt("motionSensitivity");

      // Example: going from off (0) to high (index 0) sends motionSensitivity 4 with
      // EnDetectionArea 4294967295, which has all 32 bits set; choosing off sends EnDetectionArea
      // 0; moving between two non-zero levels leaves the key out.
      if (newSensitivity == 0) {
        settingFunction.put("EnDetectionArea", 0);
      } else if (currentSensitivity == 0) {
        settingFunction.put("EnDetectionArea", 4294967295L);
      }

      CameraLogger.logTrace("Set MotionSensitivity = " + this.toSensitivityValue(this.sensitivityDialog.getSelectedIndex()) + " : " + this.getSensitivityLabel(this.toSensitivityValue(this.sensitivityDialog.getSelectedIndex())));

      // Only the fields set above go inside the Function object.
      settingPostData.put("Function", settingFunction);
      HdcamRequestManager.getInstance().sendJsonCommand(10300, settingPostData);
      // The loading dialog appears only after a successful send; if sending fails, the failure is
      // reported and no dialog opens.
      this.showLoadingDialog();
    } catch (JSONException e) {
      e.printStackTrace();
      this.messageLogger.report(10001, "HTTP Request error. : JSONException. ");
    } catch (HdcamRequestManager.HdcamRequestException e) {
      e.printStackTrace();
      this.messageLogger.report(10032, "HTTP Request error. : ExtDeviceNetworkException. ");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.hnc800_setting_hdcam_sensor_activity, container, false);
    this.listView = (ListView) v.findViewById(R.id.list_camera_settings_main);
    this.listView.setOnItemClickListener(this);
    // The list is built at once from the settings already held in settingsStore, without waiting
    // for a request.
    this.populateList();
    this.activity.getUpBitrate();
    return v;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Clicks are handled only while isClickAllowed returns true.
    if (this.isClickAllowed()) {
      // The item id, not the row position, picks the action.
      switch ((int) id) {
        case 1:
          this.showSensitivityDialog();
          break;
        case 2:
          this.switchScreen(HNC800HdcamSettingActivity.SettingPage.DETECTION);
          break;
        case 3:
          this.switchScreen(HNC800HdcamSettingActivity.SettingPage.TEMPERATURE);
          break;
        case 4:
          this.switchScreen(HNC800HdcamSettingActivity.SettingPage.SOUND);
          break;
        // Id 5 does nothing.
        case 5:
          break;
      }
    }
  }
}
