/*
 * Startup step that turns the selected address text into coordinates and writes them to the base
 * as its geofence area. run resolves coordinates in one of two ways: from a link at the end of the
 * text through GeoLocationTask, or by Geocoder on the text before the link. applyLocation then
 * either starts the request chain or first asks for confirmation in a mode-choice dialog. The
 * chain lock (30406), get geofence setting (30613) and set geofence setting (30609) advances from
 * onRequestSucceeded, and a failure in any of those three sends unlock (30407). latitude and
 * longitude stay at 999 until a lookup succeeds.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapSequence extends Sequence implements DialogInterface.OnClickListener {

    /**
     * Records which dialog was last shown, so onClick can tell the mode-choice dialog from the
     * DIA162 notice.
     */
    private HdcamerasDialogFactory.DialogType dialogType;

    /**
     * 999 is outside every valid coordinate and marks "not resolved"; applyLocation proceeds only
     * when neither value is 999.
     */
    private double latitude = 999; // Valid latitude range is -90 to 90
    private double longitude = 999;
    private ViewManager commandSender = ViewManager.getInstance();
    /**
     * Id returned for the latest request sent by sendRequest, exposed through getRequestId; it is
     * 0 until the first request.
     */
    private int requestId = 0;

    public GoogleMapSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("HdcamerasStartUpGoogleMapSequence constructor.");
    }

    /**
     * [name] tryLocationUrl
     * [function] テキスト中の URL から 緯度経度を取得する。
     *
     * @param addressText 指定された住所
     * @return result 取得処理を開始したとき true
     */
    private boolean tryLocationUrl(String addressText) {

        // A MalformedURLException from extractUrl returns false, so resolveLocation falls back to
        // geocoding. Once the task is started, true is returned and the coordinates arrive later
        // through the callback.
        URL url;
        try {
            url = extractUrl(addressText);
        } catch (Exception e) {
            CameraLogger.logTrace("getLocationFromIntentText: Exception");
            return false;
        }

        // On success the callback stores the coordinates and applies them. On failure it geocodes
        // the selected address text instead and calls applyLocation even if that also fails; in
        // that case the coordinates stay 999 and applyLocation terminates the sequence.
        HdcamerasHomeActivity.GeoLocationTask task = new HdcamerasHomeActivity.GeoLocationTask(new HdcamerasHomeActivity.GeoLocationTask.LocationCallback2() {
            @Override
            public void onLocationReceived(HdcamerasHomeActivity.GeoPoint pos) {
                CameraLogger.logTrace("onSuccess");
                latitude = pos.latitude;
                longitude = pos.longitude;
                applyLocation();
            }

            @Override
            public void onLocationFailed(Exception e) {
                CameraLogger.logTrace("onError Exception = " + e);
                // retry to get the location from the geocoder
                String address = settings.getSelectedCameraNo2();
                // An empty or missing address ends the fallback without calling applyLocation, so
                // state and the selected camera are left as they were.
                if (address == null || address.isEmpty()) {
                    CameraLogger.logWarn("onError address = " + address);
                    return;
                }
                geocodeAddress(address);
                applyLocation();
            }
        });


        task.execute(url);
        return true;
    }

    /**
     * [name] extractUrl
     * [function] addressText から URL を取得する。
     *
     * @param addressText 指定された住所
     * @return url URL
     */
    private URL extractUrl(String addressText) throws MalformedURLException {

        URL url = null;
        // Matches a link only at the very end of the text and only after at least one whitespace
        // character. A place name, a space, then an http or https link matches, while text that is
        // only a link does not. Without a match, null is returned rather than an exception.
        Pattern urlPattern = Pattern.compile("\\s+(https?://[^\\s]+)$");
        Matcher matcher = urlPattern.matcher(addressText);
        if (matcher.find()) {
            url = new URL(matcher.group(1));
        }
        return url;
    }


    /**
     * [name] sendRequest
     * [function] コマンドを送信します。
     *
     * @param requestCode コマンドコード
     * @param argument    コマンドコードの際の引数（JSONObject）
     */
    private void sendRequest(int requestCode, JSONObject argument) {

        // Builds the request body for one of the four command codes, then sends it. Unknown codes
        // and JSON errors return before anything is sent. The target defaults to the base device
        // id and is replaced by the string form of the user data whenever that is non-null.
        CameraLogger.logTrace("(StartUpGoogleMapSequence) requestCode: " + requestCode);
        String target = null;
        JSONObject params = new JSONObject();
        JSONObject requestData;
        JSONObject setGeoFenceSetting = null;
        try {
            switch (requestCode) {
                case 30406: // lock
                    CameraLogger.logTrace(" (StartUpGoogleMapSequence) send lock");
                    params.put("kind", 1);
                    requestData = params;
                    break;
                case 30407: // unlock
                    CameraLogger.logTrace(" (StartUpGoogleMapSequence) send unlock");
                    params.put("kind", 1);
                    // The sequence is marked terminated as soon as unlock is sent, before its
                    // result arrives.
                    state = Transition.TERMINATED;
                    requestData = params;
                    break;
                case 30613: // get geofence setting
                    CameraLogger.logTrace(" (StartUpGoogleMapSequence) send get geofence setting");
                    requestData = params;
                    break;
                case 30609: // set geofence setting
                    // The set request reuses the data object from the get-geofence response and
                    // adds areaPosition with the coordinates as strings; for example, latitude
                    // 35.5 becomes "35.5".
                    requestData = argument.getJSONObject("data");
                    if (requestData != null) {
                        CameraLogger.logTrace(" (StartUpGoogleMapSequence) send set geofence setting");
                        setGeoFenceSetting = new JSONObject();
                        setGeoFenceSetting.put("latitude", String.valueOf(this.latitude));
                        setGeoFenceSetting.put("longitude", String.valueOf(this.longitude));
                        requestData.put("areaPosition", setGeoFenceSetting);
                    } else {
                        this.sendRequest(30407, null);
                        requestData = params;
                    }
                    break;
                default:
                    CameraLogger.logTrace(" (StartUpGoogleMapSequence) send invalid request");
                    return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            return;
        }

        target = settings.getBaseDeviceId();
        if(settings.getUserData() != null){
            target = String.valueOf(settings.getUserData());
        }
        requestId = this.commandSender.createRequestWithData(target, requestCode, requestData);
    }


    /**
     * Returns 0 when the asynchronous link lookup was started (its callback finishes the work), 1
     * when Geocoder set the coordinates synchronously, and 2 when neither worked. run acts only on
     * 1 and 2.
     */
    private int resolveLocation() {
        String address = settings.getSelectedCameraNo2();
        if (tryLocationUrl(address)) {
            return 0;
        }
        boolean adressResult = geocodeAddress(address);
        if (adressResult) {
            return 1;
        }
        return 2;
    }

    /**
     * With both coordinates resolved and user data present, lock is sent straight away behind a
     * please-wait dialog. Without user data, the MOD045 mode-choice dialog is shown with item 0
     * preselected, and onClick continues from there. Unresolved coordinates terminate the sequence
     * and clear the attachment. The selected camera is cleared both before and after either path.
     */
    public void applyLocation() {
        settings.clearSelectedCamera();
        if (latitude != 999 && longitude != 999) {
            if (settings.getUserData() != null) {
                if (getActivity() != null) {
                    getActivity().showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE);
                }
                this.sendRequest(30406, null);
            } else {
                dialogType = HdcamerasDialogFactory.DialogType.MOD045_SET_AT_HOME;
                this.state = Transition.NEXT_DIALOG;
                CameraSettings setting = CameraSettings.getInstance();
                ArrayList<String> itemList = setting.buildModeDataList();
                setting.setCurrentLabel((String) setting.getExtra(String.valueOf(0)));
                SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity(), SingleChoiceDialog.ListDialogMode.MOD045_SET_AT_HOME);
                dialog.setItems(itemList.toArray(new CharSequence[itemList.size()]));
                dialog.setSelection(0);
                getActivity().showDialog(dialog);
            }
        } else {
            this.state = Transition.TERMINATED;
            settings.setAttachment(null);
        }
        settings.clearSelectedCamera();
    }

    /**
     * Any failure dismisses the progress dialog, and a failure of lock, get or set sends unlock.
     * Whatever the code, including a failed unlock, state ends TERMINATED and the attachment is
     * cleared.
     */
    @Override
    public void onRequestFailed(int commandId, JSONObject jsonObject) {
        super.onRequestFailed(commandId, jsonObject);
        CameraLogger.logTrace("StartUpGoogleMapSequenceCallback failed requestCode=" + commandId);
        if (getActivity() != null) {
            getActivity().dismissProgressDialog();
        }
        switch (commandId) {
            case 30406:
            case 30609:
            case 30613:
                this.sendRequest(30407, null);
                break;
            default:
                CameraLogger.logTrace(" (StartUpGoogleMapSequence) received invalid request");
                break;
        }

        settings.setAttachment(null);
        state = Transition.TERMINATED;
    }

    public boolean geocodeAddress(String addressString) {
        try {
            String nonURLString = null;
            if (Geocoder.isPresent() == true) {
                Context appContext = (ModelInterface.getInstance().getAppContext()).getApplicationContext();
                Geocoder gc = new Geocoder(appContext);
                // Only the text before the first "http" is geocoded, so an address followed by a
                // link is looked up without the link; a string starting with the link yields an
                // empty name.
                String[] locations = addressString.split("http");
                if (locations == null) {
                    return false;
                }
                if (locations.length == 0) {
                    return false;
                }
                nonURLString = locations[0];
                CameraLogger.logInfo("Location Name is " + nonURLString);
                // At most one match is requested, and its coordinates overwrite the fields. No
                // match, a missing Geocoder or an IOException from the lookup all return false
                // with the fields untouched.
                List<Address> addresses = gc.getFromLocationName(nonURLString, 1); // get the found Address Objects
                if (addresses != null && addresses.size() > 0) {
                    Address result = addresses.get(0);
                    latitude = result.getLatitude();
                    longitude = result.getLongitude();
                    return true;
                }
                nonURLString = "Address is null";
            } else {
                nonURLString = "Can not use Geocoder.";
            }

            CameraLogger.logTrace(nonURLString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false; // Didn't work
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        String mBno = settings.getSelectedCameraNo2();

        // An empty selected address ends the sequence at once. An empty or null mode list shows
        // DIA162 and leaves it to onClick to terminate.
        if (mBno.isEmpty()) {
            state = Transition.TERMINATED;
            CameraLogger.logTrace("Sequence finish.");
            return null;
        } else {
            HdcamerasDialogFactory builder;
            state = Transition.NEXT_DIALOG;
            ArrayList<String> itemList = settings.buildModeDataList();
            if (itemList == null || itemList.size() == 0) {
                dialogType = HdcamerasDialogFactory.DialogType.DIA162_CANNOT_SET_AT_HOME;
                builder = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA162_CANNOT_SET_AT_HOME);
                this.getActivity().showDialog(builder);
            } else {
                // For result 0 nothing more happens here: state stays NEXT_DIALOG, and the
                // GeoLocationTask callback calls applyLocation later.
                int tryLocation = resolveLocation();
                if (tryLocation == 1) {
                    applyLocation();
                } else if (tryLocation == 2) {
                    this.state = Transition.TERMINATED;
                    settings.clearSelectedCamera();
                }
            }
        }
        return null;
    }

    /**
     * The lock response triggers get, and the get response is passed to sendRequest so that set
     * can reuse its data. After set, a present activity is told the geofence is done and the
     * sequence ends without sending unlock here; with no activity, unlock is sent instead. Unlock
     * and unknown codes dismiss the progress dialog and terminate.
     */
    @Override
    public void onRequestSucceeded(int commandId, JSONObject jsonObject) {
        super.onRequestSucceeded(commandId, jsonObject);
        CameraLogger.logTrace("StartUpGoogleMapSequence success requestCode=" + commandId);
        switch (commandId) {
            case 30406: // lock
                sendRequest(30613, jsonObject);
                break;
            case 30613: // get geofence setting
                sendRequest(30609, jsonObject);
                break;
            case 30609: // set geofence setting
                if (getActivity() != null) {
                    state = Transition.TERMINATED;
                    getActivity().onGeofenceSettingCompleted();
                } else {
                    this.sendRequest(30407, null);
                }
                break;
            case 30407: // unlock
            default:
                if (getActivity() != null) {
                    getActivity().dismissProgressDialog();
                }
                state = Transition.TERMINATED;
                break;
        }
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Only a positive button on the mode-choice dialog starts the lock chain and returns early;
     * any other answer there clears the attachment. Clicks on any other dialog simply end the
     * sequence and clear the selected camera.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogType == HdcamerasDialogFactory.DialogType.MOD045_SET_AT_HOME) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (getActivity() != null) {
                    getActivity().showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_SEQUENCE);
                }
                this.sendRequest(30406, null);
                return;
            } else {
                settings.setAttachment(null);
            }
        }
        this.state = Transition.TERMINATED;
        settings.clearSelectedCamera();
    }
}
