/*
 * Shows and sets the clock of a base unit or camera, and chooses which registered smartphone it
 * syncs time with. A background thread redraws this phone's own time once a second from the
 * NetworkJsonBuilder time JSON. Reads and writes go out as request 30417, and the back action as
 * 30407. onWebSocketResult routes the replies: a 30417 reply fills the remote time and the synced
 * phone's name, and a 30407 reply moves to the parent settings screen. The cached smartphone list,
 * read through isProcessing, feeds both the selector dialog and the mapping from a chosen index
 * back to a smartphone ID.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.BaseDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAdjustmentFragment extends BaseSettingFragment {

  private TextView deviceTimeView;
  private TextView bsTimeView;
  private Button selectDeviceButton;

  // phone ID left out of the selectable device list
  private int currentPhoneId = 128;
  /**
   * Phone the remote clock is synced with; 0 means none, and the button then shows the "none"
   * string. It is set from 30417 replies and from the selector dialog before sendSelectedPhone
   * reads it.
   */
  private int syncedPhoneId;
  /**
   * Set in bindViews; picks the label texts and which parent screen the back reply returns to.
   */
  private boolean cameraSetting;

  /**
   * Started in onCreateView and interrupted and cleared in onDestroyView, so each view gets its
   * own clock thread.
   */
  private Thread clockThread;
  SingleChoiceDialog2 deviceDialog;

  /**
   * Arguments are an empty Bundle; the fragment reads its state from settingsStore instead.
   */
  public static TimeAdjustmentFragment newInstance() {
    Bundle arg = new Bundle();
    TimeAdjustmentFragment f = new TimeAdjustmentFragment();
    f.setArguments(arg);
    return f;
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.hdcameras_setting_time_adjustment_2, container, false);
    new ActionBarFactory().createActionBar(settingActivity,
        ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_TIME_ADJUSTMENT);
    bindViews(view);
    // The loop ends when the thread is interrupted, when the activity is gone or finishing, or
    // when the time JSON cannot be read.
    clockThread = new Thread() {
      String currentTime;

      @Override
      public void run() {
        try {
          while (!isInterrupted()) {
            // Kept in a field so the posted Runnable can read it; a later tick may overwrite it
            // before the Runnable runs.
            currentTime = NetworkJsonBuilder.getInstance().buildTimeSettingsJson().getString("time");
            if (settingActivity == null
                || settingActivity.isFinishing()
                || deviceTimeView == null) {
              break;
            }
            // TextViews may only be changed on the main thread, so each tick posts its update
            // there.
            settingActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                deviceTimeView.setText(CameraSettings.dateTimeStringToDisplay(currentTime, true));
              }
            });

            // An interrupt during this sleep throws InterruptedException, which is caught below
            // and ends run.
            Thread.sleep(1000);
          }
        } catch (JSONException e) {
          CameraLogger.logErrorTrace(e.getMessage());
        } catch (InterruptedException e) {
          CameraLogger.logErrorTrace(e.getMessage());
        }
      }
    };
    clockThread.start();

    return view;
  }

  @Override
  public void onDestroyView() {
    // Interrupting stops the clock loop so it no longer posts updates for a destroyed view.
    clockThread.interrupt();
    clockThread = null;
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The wait dialog stays up until a reply arrives. If the smartphone list is not cached yet, no
    // request is sent here; onMessage sends the reload once a message for the base unit arrives.
    showPleaseWait();
    settingsStore.buildDigest(CacheCategory.SMART_PHONE_LIST);
    if (settingsStore.readSmartphoneListJson(settingsStore.getBaseVianaId()) != null) {
      reloadTimeSetting();
    }
  }

  /**
   * Returns the cached "smartphoneArray", or null after showing an error dialog when the cache is
   * empty or malformed. Callers stop on null.
   */
  private JSONArray isProcessing() {
    JSONArray smartphoneArray;
    try {
      JSONObject jsonObject = settingsStore.readSmartphoneListJson(settingsStore.getBaseVianaId());
      if (jsonObject == null) {
        viewController.showCommonErrorDialog(1, "no cache data");
        return null;
      }
      smartphoneArray = jsonObject.getJSONArray("smartphoneArray");
    } catch (JSONException e) {
      viewController.showCommonErrorDialog(1, "json parsed error");
      return null;
    }
    return smartphoneArray;
  }

  /**
   * Builds the names for the selector, leaving out the entry whose ID is currentPhoneId.
   */
  private void showDeviceSelector() {
    JSONArray smartphoneArray = isProcessing();
    if(smartphoneArray == null) return;
    List<String> smartphoneNames = new ArrayList<String>();
    int id = 0;
    try{
      // Example: for the array [{5,"A"},{7,"B"}] with syncedPhoneId 7, names becomes ["A","B"] and
      // id becomes 1. When no ID matches, id stays 0.
      for (int i = 0; i < smartphoneArray.length(); i++) {
        if (smartphoneArray.getJSONObject(i).getInt("smartphoneID") != currentPhoneId) {
          smartphoneNames.add(smartphoneArray.getJSONObject(i).getString("smartphoneName"));
        }
        if (syncedPhoneId == smartphoneArray.getJSONObject(i).getInt("smartphoneID")) {
          id = i;
        }
      }

      String[] names =
          smartphoneNames.toArray(new String[smartphoneNames.size()]);
      // The emptiness check is on the whole cached array, not on the filtered names.
      if(smartphoneArray.length() > 0) {
        deviceDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET216_SELECT_MOBILE_DEVICE);
        deviceDialog.setItems(names);
        deviceDialog.setSelectedIndex(id);
        showDialog(deviceDialog);
      } else {
        CameraLogger.logInfo("No device connected yet.");
      }
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
  }

  /**
   * Pushes this phone's current time and UTC offset to the remote unit. Each field calls
   * buildTimeSettingsJson separately, so the two values come from separate snapshots.
   */
  private void sendCurrentTime() {
    JSONObject param = new JSONObject();
    JSONObject timeRequest = new JSONObject();
    try {
      timeRequest.put("offsetUTC",
          NetworkJsonBuilder.getInstance().buildTimeSettingsJson().getString("offsetUTC"));
      timeRequest.put("time",
          NetworkJsonBuilder.getInstance().buildTimeSettingsJson().getString("time"));
      param.put("timeAdjustment", timeRequest);

      showPleaseWait();
      sendRequest(30417, param);
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
  }

  /**
   * Sends only the synced phone ID, using the same 30417 request code as the time write.
   */
  private void sendSelectedPhone() {
    JSONObject param = new JSONObject();
    JSONObject timeRequest = new JSONObject();
    try {
      timeRequest.put("syncronizedPhone", syncedPhoneId);
      param.put("timeAdjustment", timeRequest);

      showPleaseWait();
      sendRequest(30417, param);
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
  }

  /**
   * The reply comes back through onWebSocketResult as request 30417.
   */
  private void reloadTimeSetting() {
    connectBaseUnit(30417);
  }

  /**
   * Its 30407 reply, whatever the result code, triggers the move to the parent screen.
   */
  private void sendBackRequest() {
    JSONObject param;
    try {
      param = new JSONObject();
      param.put("kind", 1);

      showPleaseWait();
      sendRequest(30407, param);
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
  }

  /**
   * The fragment is the click listener for both buttons; onClick(View) tells them apart by ID.
   */
  private void bindViews(View view) {
    selectDeviceButton = (Button) view.findViewById(R.id.btnSelectDevice);
    bsTimeView = (TextView) view.findViewById(R.id.tvBsTime);
    deviceTimeView = (TextView) view.findViewById(R.id.tvDeviceTime);
    cameraSetting = settingsStore.isCameraSelected();
    if (cameraSetting) {
      ((TextView)view.findViewById(R.id.tvDeviceName)).setText(R.string.hdcameras_camera_time);
      ((TextView)view.findViewById(R.id.tvDetailTime)).setText(R.string.hdcameras_camera_time_select_mobiledevice);
    } else {
      ((TextView)view.findViewById(R.id.tvDeviceName)).setText(R.string.hdcameras_accesspoint_time);
      ((TextView)view.findViewById(R.id.tvDetailTime)).setText(R.string.hdcameras_accesspoint_time_select_mobiledevice);
    }
    view.findViewById(R.id.btnUpdateTime).setOnClickListener(this);
    selectDeviceButton.setOnClickListener(this);
  }

  /**
   * Maps a position in the cached array to its smartphoneID. It returns 0, the same value as
   * "none", when the cache is missing or the index is out of range, because getJSONObject throws
   * JSONException there.
   */
  private int handleRemoteLoginFailure(final int index) {
    JSONArray smartphoneArray = isProcessing();
    if(smartphoneArray == null) return 0;
    try {
      return smartphoneArray.getJSONObject(index).getInt("smartphoneID");
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
    return 0;
  }

  /**
   * Reads data.timeAdjustment from the reply. If the synced ID is not found in the cache, the
   * button keeps its previous text.
   */
  private void updateFromResponse(WebSocketMessage message) {
    try {
      JSONObject data = message.getRequestJson().getJSONObject("data");
      JSONObject timeSetting = data.getJSONObject("timeAdjustment");

      syncedPhoneId = timeSetting.getInt("syncronizedPhone");
      bsTimeView.setText(CameraSettings.dateTimeStringToDisplay(timeSetting.getString("time"), true));

      if (syncedPhoneId == 0) {
        selectDeviceButton.setText(getString(R.string.hdcameras_none));
      } else {
        JSONArray smartphoneArray = isProcessing();
        if(smartphoneArray != null){
          for (int i = 0; i < smartphoneArray.length(); i++) {
            if (syncedPhoneId == smartphoneArray.getJSONObject(i).getInt("smartphoneID")) {
              selectDeviceButton.setText(smartphoneArray.getJSONObject(i).getString("smartphoneName"));
              break;
            }
          }
        }
      }
    } catch (JSONException e) {
      CameraLogger.logErrorTrace(e.getMessage());
    }
  }

  /**
   * Returns SKIP so no screen change happens yet; the actual move waits for the 30407 reply.
   */
  @Override
  public SettingScreen getSettingItem() {
    sendBackRequest();
    return HdcamerasSettingActivity.SettingScreen.SKIP;
  }

  /**
   * Back replies navigate regardless of resultCode. A successful 30413 reply is only logged.
   * Result 1250 on 30417 closes the wait dialog and shows the "other in use" dialog. Any other
   * failure goes to checkResponse.
   */
  @Override public void onWebSocketResult(WebSocketMessage message, int resultCode) {
    if (message.getRequestCode() == 30407
        || message.getRequestCode() == 30413
        || message.getRequestCode() == 30417) {
      if (message.getRequestCode() == 30407) {
        CameraLogger.logTrace("on back");
        dismissProgressDialog();
        if (cameraSetting) {
          changeSettingItem(SettingScreen.HDCAMERAS_CAMERA_SYSTEM_SETTING);
        } else {
          changeSettingItem(SettingScreen.HDCAMERAS_BASE_STATION_SETTING_SYSTEM);
        }
      } else {
        if (resultCode == 0) {
          if( message.getRequestCode() == 30417) {
            updateFromResponse(message);
            dismissProgressDialog();
          }else{
            CameraLogger.logErrorTrace("Invalid case.");
          }
        } else if(resultCode == 1250){
          if (message.getRequestCode() == 30417) {
            dismissProgressDialog();
            showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
          }
        } else {
          checkResponse(message);
        }
      }
    } else {
      CameraLogger.logTrace("Invalid case.");
    }
  }

  /**
   * rc is treated as the chosen position in the cached array, only when the current dialog tag is
   * the phone selector.
   */
  @Override public void onIntEvent(int rc) {
    CameraLogger.logTrace("click OK on diaglog fragment !!!" + rc);
    if(!TextUtils.isEmpty(dialogTag)
        && SingleChoiceDialog2.DialogType.SET216_SELECT_MOBILE_DEVICE.name().equals(dialogTag)){
      syncedPhoneId = handleRemoteLoginFailure(rc);
      sendSelectedPhone();
    }
  }

  /**
   * Reloads only for messages whose address matches the base unit ID.
   */
  @Override protected void onMessage(String addr) {
    super.onMessage(addr);
    if (TextUtils.equals(settingsStore.getBaseVianaId(), addr)) {
      reloadTimeSetting();
    }
  }

  /**
   * On the selector's positive button, reads the selected index from the dialog's config and sends
   * the matching smartphone ID.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    if(!TextUtils.isEmpty(dialogTag)){
      final DialogFragment frg = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
      if(frg != null && frg.getShowsDialog()){
        if(SingleChoiceDialog2.DialogType.SET216_SELECT_MOBILE_DEVICE.name().equals(dialogTag)
            && which == DialogInterface.BUTTON_POSITIVE){
          DialogConfig config = ((BaseDialogFragment)frg).getConfig();
          if(config instanceof SingleChoiceDialog2){
            int selected = ((SingleChoiceDialog2)config).getSelectedIndex();
            syncedPhoneId = handleRemoteLoginFailure(selected);
            sendSelectedPhone();
          }
        }
      }
    }
  }

  /**
   * Routes the two buttons registered in bindViews.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnSelectDevice:
        showDeviceSelector();
        break;
      case R.id.btnUpdateTime:
        sendCurrentTime();
        break;
      default:
        break;
    }
  }
}
