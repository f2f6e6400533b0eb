/*
 * Shows and edits the camera's video settings (resolution, frame rate, talk mode, loop overwrite,
 * audio recording and the night LED light) along with SD card usage. Changes go out by two routes.
 * Property sets are posted as UiEvents through sendRequest, which puts them in the shared
 * AppSession and counts them in pendingRequests. JSON "Function" objects are sent as command 10300
 * through HdcamRequestManager. onNetworkResult receives the replies, stores or re-fetches settings
 * and calls refreshViews, which redraws every control from settingsStore, while the loading dialog
 * stays up until pendingRequests falls back to zero.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity.SettingPage;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ErrorDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSettingFragment extends BaseHdcamSettingFragment implements DialogInterface.OnClickListener
{
	/**
	 * Night LED value last read from "lightedIRLED" or flipped by toggleNightLed; 1 shows the on
	 * image and anything else shows off.
	 */
	private int irLedState;
    private ImageView overwriteButton;
    private ImageView recordingWithSoundButton;
    private LinearLayout recordingWithSoundLayout;
	private ImageView nightLedButton;
    private LinearLayout nightLedLayout;
    private TextView qualityValue;
    private TextView frameRateValue;
    private View sdCardInfoArea;
    private TextView storageText;
    private TextView storageErrorText;
    private ProgressBar sdCardProgress;

    /**
     * Dialog currently open for a choice, set in showChoiceDialog and cleared once its click is
     * handled; its id (1018, 1013 or 1014) decides which setting the chosen index applies to.
     */
    private HdcamDialogFragment choiceDialog;

    /**
     * Option labels whose array positions are the indexes used by the current*Index and
     * *Properties methods, so their order must stay in step with those mappings.
     */
    private String[] resolutionNames;
    private String[] frameRateNames;
    private String[] talkModeNames;
    private String[] toggleNames;
    private String[] resolutionComments;
    /**
     * Audio recording flag flipped on click before sending, then overwritten from the stored
     * Function object on each refresh.
     */
    private boolean recordingWithSound = true;
    // Number of sent requests still waiting for a response
    private int pendingRequests = 0;

    public static VideoSettingFragment newInstance()
    {
        return new VideoSettingFragment();
    }

    @Override
    public SettingPage getSettingType()
    {
        return SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onDestroyView()
    {
        // Clears the counter so a recreated view starts counting its own requests from zero.
        pendingRequests = 0;
        super.onDestroyView();
    }

    @Override
    public void dismissLoadingDialog()
    {
        // Closes the dialog only when no counted request is outstanding. The counter is clamped to
        // 0 because every non-406 reply decrements it, including replies to JSON commands that
        // sendRequest never counted. Example: after onCreateView the count is 3; two replies bring
        // it to 1 and calls here do nothing, and the third brings it to 0 so the dialog closes.
        if (pendingRequests <= 0) {
            pendingRequests = 0;
            super.dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Runs before anything else, so it only closes the dialog when no counted request is
        // pending.
        dismissLoadingDialog();
        // Also returns early for a click that arrives after choiceDialog was cleared at the end of
        // an earlier click.
        if (choiceDialog == null) {
            return;
        }
        Properties props;
        switch (choiceDialog.getDialogId()) {
            case 1018:
                // A resolution is sent only when the pick differs from the current one; the frame
                // rate below is sent even if it is unchanged.
                if (currentResolutionIndex() != choiceDialog.getSelectedIndex()) {
                    props = resolutionProperties(choiceDialog.getSelectedIndex());
                    sendRequest(UiEvent.HDCAM_VIDEO_SETTING_RESOLUTION, props);
                }
                break;

            case 1013:
                props = frameRateProperties(choiceDialog.getSelectedIndex());
                sendRequest(UiEvent.HDCAM_VIDEO_SETTING_FRAME_RATE, props);
                break;

            case 1014:
                JSONObject request = new JSONObject();
                JSONObject function = new JSONObject();
    			// Index 0 is the half-duplex entry in talkModeNames; any other index sends false.
    			boolean halfDuplex = choiceDialog.getSelectedIndex() == 0;
    			
                try {
                    function.put("isHalfDuplex", halfDuplex);
                    request.put("Function", function);

    	            HdcamRequestManager.getInstance().sendJsonCommand(10300, request);
    	            // The loading dialog is shown only once the command has been handed over; on
    	            // an exception an error is reported instead.
    	            showLoadingDialog();
                } catch (JSONException ex) {
                	messageLogger.showError(10001, "HTTP Request error. Response is not success");
                	
                    ex.printStackTrace();
                } catch (HdcamRequestException e) {
    				messageLogger.showError(10032, "HTTP Request error. Response is not success");
    				
    				e.printStackTrace();
    			}
                break;
        }

        // Cleared so later dialog clicks hit the null check above.
        choiceDialog = null;
        super.onClick(dialog, which);
    }

    @Override
    public void onNetworkResult(HttpRequest request)
    {
        // A 406 reply clears all pending counts, closes the dialog and shows error dialog 10033,
        // then returns without passing the reply to the base class.
        if (request.getResponseCode() == 406) {
            pendingRequests = 0;
            dismissLoadingDialog();
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
            dialog.setDialogType(10033);
            dialog.show(getFragmentManager(), "error10033");
            return;
        } else {
            // Every other reply decrements the counter before it is examined, whether or not it
            // fails below.
            pendingRequests--;
        }

        // Replies whose URL matches "hdcam_brickcom" are dispatched on 1000xx request codes; every
        // other reply is parsed as JSON with a "result" field.
        if (request.matchesUrl("hdcam_brickcom")) {
            switch (request.getRequestCode()) {
                case 100012:
                    refreshViews();
                    break;
                
                case 100013:                                                          
                    // The parsed reply properties are stored before refreshViews redraws from
                    // settingsStore.
                    settingsStore.storeSettings(request.parseResponseProperties());
                    refreshViews(); 
                    break;

                case 100005:
                    // 100005 hands the disconnect to the logger and then to the connection
                    // manager.
                    messageLogger.handleDisconnect();
                    HdcamConnectionManager.getInstance().executeDisconnect();
                    break;
                case 100006:
                    // 100006 and 100007 each issue a new get, which goes through sendRequest and
                    // is therefore counted again.
                    sendGetRequest(UiEvent.HDCAM_VIDEO_SETTING_GET_CHANNELS);
                    break;
                case 100007:
                    sendGetRequest(UiEvent.HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD);
                    break;
            }
        } else {
            JSONObject response = request.parseResponseJson();
            try {
                // getInt throws JSONException when "result" is missing, and a null response throws
                // NullPointerException; both reach the catch blocks below. A nonzero result shows
                // error 10032 and returns before the base class is called.
                if (response.getInt("result") != 0) {
                	messageLogger.showError(10032, "HTTP Request error. Response is not success");
                	
                    return;
                }

                switch (request.getRequestCode()) {
                    case 10300:
                        // A 10300 reply is followed by a 10301 command with no body; the redraw
                        // happens when 10301 (or 10307) answers.
                        HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
                        break;

                    case 10301:
                    case 10307:
                        refreshViews();
                        break;
                    
                    case 10023:
    					// 10023 logs out and posts the event for the home security top screen.
    					messageLogger.handleLogout();
    					messageLogger.postEvent(UiEvent.START_HOMESECURITY_TOP);
    					break;
    					
                    default:
                        break;
                }
            } catch (JSONException ex) {
                // Each failure path zeroes the counter first, so the overridden
                // dismissLoadingDialog really closes the dialog.
                pendingRequests = 0;
                dismissLoadingDialog();
                
                messageLogger.showError(10001, "HTTP Request error. Response is not success");
                
                CameraLogger.logErrorTrace(ex.getMessage());
            } catch (NullPointerException e) {
                pendingRequests = 0;
                dismissLoadingDialog();
                
                messageLogger.showError(10001, "HTTP Request error. Response is not success");
                
                CameraLogger.logErrorTrace(e.getMessage());
            } catch (HdcamRequestException e) {
            	pendingRequests = 0;
                dismissLoadingDialog();
                
                messageLogger.showError(10032, "HTTP Request error. Response is not success");
                
				CameraLogger.logErrorTrace(e.getMessage());
			}
        }
        super.onNetworkResult(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.hnc800_hdcam_video_settings, container, false);
        qualityValue = (TextView) view.findViewById(R.id.video_setting_camera_quality_value);
        frameRateValue = (TextView) view.findViewById(R.id.video_setting_frame_rate_value);
        overwriteButton = (ImageView) view.findViewById(R.id.video_setting_rec_overwirite_on_off);
        sdCardInfoArea = view.findViewById(R.id.sdcard_volume_info_area);
        storageText = (TextView) view.findViewById(R.id.video_setting_storage);
        sdCardProgress = (ProgressBar) view.findViewById(R.id.sdcard_volume_info);
        storageErrorText = (TextView) view.findViewById(R.id.video_setting_storage_error);
        recordingWithSoundLayout = (LinearLayout) view.findViewById(R.id.video_setting_recording_with_sound);
        recordingWithSoundButton = (ImageView) view.findViewById(R.id.video_setting_recording_with_sound_button);
        nightLedLayout = (LinearLayout) view.findViewById(R.id.video_setting_night_led_light);
        nightLedButton = (ImageView) view.findViewById(R.id.video_setting_night_led_light_button);

        overwriteButton.setOnClickListener(this);
        recordingWithSoundButton.setOnClickListener(this);
        view.findViewById(R.id.video_setting_tv_brightness).setOnClickListener(this);
        view.findViewById(R.id.video_setting_camera_quality_layout).setOnClickListener(this);
        view.findViewById(R.id.video_setting_frame_rate_layout).setOnClickListener(this);
        view.findViewById(R.id.video_setting_talk_mode).setOnClickListener(this);
        nightLedButton.setOnClickListener(this);
        view.findViewById(R.id.video_setting_other_settings).setOnClickListener(this);

        // Labels must be loaded before any reply calls refreshViews, which indexes into these
        // arrays.
        loadOptionNames();
        // Three counted gets are sent; the loading dialog stays until the counter returns to zero.
        sendGetRequest(UiEvent.HDCAM_VIDEO_SETTING_GET_CHANNELS);
        sendGetRequest(UiEvent.HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD);
        sendGetRequest(UiEvent.HDCAM_GET_STATUS);
        // Draws SD card info from any status already held in AppSession; if there is none, it
        // returns without changing the views.
        updateStorageInfo();

        activity.showVideoSettings();
        return view;
    }

    @Override
    public void onClick(View view)
    {
    	int resolutionIndex;    
    	Properties properties;
        switch (view.getId()) {
            case R.id.video_setting_camera_quality_layout:
            	// Each choice dialog opens with the index derived from the stored setting already
            	// selected.
            	showChoiceDialog(1018, currentResolutionIndex());
            
           		break;

            case R.id.video_setting_frame_rate_layout:
            	resolutionIndex = currentFrameRateIndex();
                showChoiceDialog(1013, resolutionIndex);
                
                break;

            case R.id.video_setting_talk_mode:
            	resolutionIndex = talkModeIndex();
                showChoiceDialog(1014, resolutionIndex);
                
                break;

            case R.id.video_setting_other_settings:
                // Other settings and brightness only switch pages and send nothing.
                switchScreen(SettingPage.VIDEO_OTHER_SETTING);
                
                break;

            case R.id.video_setting_rec_overwirite_on_off:
                // Overwrite is a plain toggle: the opposite of the stored circulateEnabled value
                // is sent.
                properties = circulateToggleProperties();
                sendRequest(UiEvent.HDCAM_VIDEO_SETTING_OVERWRITE, properties);
                
                break;

            case R.id.video_setting_tv_brightness:
                switchScreen(SettingPage.VIDEO_BRIGHTNESS);
                
                break;

            case R.id.video_setting_recording_with_sound_button:
                // Flipped locally first, because sendRecordingSoundSetting sends the field's
                // current value.
                recordingWithSound = !recordingWithSound;
                sendRecordingSoundSetting();
                
                break;

            case R.id.video_setting_night_led_light_button:
            	toggleNightLed();
                
                break;
        }
        super.onClick(view);
    }

    private void sendGetRequest(UiEvent event)
    {
        final Properties props = new Properties();
        // A get carries only action=get; the event passed in decides which settings are fetched.
        props.setProperty("action", "get");
        sendRequest(event, props);
    }

    private void sendRequest(UiEvent event, Properties props)
    {
        // The properties are put in the shared session before the event is posted; the next
        // sendRequest replaces them.
        AppSession.getInstance().requestProperties = props;
        messageLogger.postEvent(event);
        // Counted here and decremented in onNetworkResult; several requests in flight share one
        // loading dialog.
        pendingRequests++;
        if (!isLoadingDialogShown()) {
            showLoadingDialog();
        }
    }

    private void showChoiceDialog(int dialogId, int selectedIndex)
    {
        choiceDialog = new HdcamDialogFragment();
        switch (dialogId) {
            case 1018:
                // Only the resolution dialog carries per-item descriptions.
                choiceDialog.setItems((CharSequence[])resolutionNames);
                choiceDialog.setDescriptions(resolutionComments);
                
                break;

            case 1013:
                choiceDialog.setItems((CharSequence[])frameRateNames);
                
                break;

            case 1014:
                choiceDialog.setItems((CharSequence[])talkModeNames);
                
                break;
        }

        choiceDialog.setDialogId(dialogId);
        choiceDialog.setSelectedIndex(selectedIndex);

        // The user's pick is read back from choiceDialog in onClick(DialogInterface, int).
        choiceDialog.show(getFragmentManager(), "VideoSettingDialog");
    }

    private void refreshViews()
    {
        // Respects the pending count, so a redraw after one reply does not close the dialog while
        // others are outstanding.
        dismissLoadingDialog();
        // Both index methods fall back to 0, so these lookups stay within the 4- and 5-entry
        // arrays.
        qualityValue.setText(resolutionNames[currentResolutionIndex()]);
        frameRateValue.setText(frameRateNames[currentFrameRateIndex()]);
        updateCirculateButton();
        updateStorageInfo();
        updateRecordingSoundButton();
        updateNightLedButton();
    }

    private void updateStorageInfo()
    {
        String error = null;
        int visibility = View.GONE, errorVisibility = View.GONE;
        String value = null;

        AppSession session = AppSession.getInstance();

        // Nothing is drawn when no status has been received yet.
        if (session == null || session.cameraStatus == null) {
            return;
        }

        // sdStatus 3 shows the no-card text and 4 shows the card error text; any other value,
        // including a missing key read as 0, shows the usage figures.
        switch (session.cameraStatus.optInt("sdStatus")) {
            case 3:
                error = getString(R.string.hdcam_setting_general_no_sdcard);
                
                break;

            case 4:
                error = getString(R.string.hdcam_sd_card_error);
                
                break;
        }

        int totalSize = session.cameraStatus.optInt("sdMaxCapacity");
        int storage = session.cameraStatus.optInt("sdCurrentUsage");

        if (error == null) {
            visibility = View.VISIBLE;
            // Raw values are divided by 1048576 before being labelled GB; for example,
            // sdCurrentUsage 2097152 and sdMaxCapacity 31457280 give "2.00 GB/ 30.00 GB".
            value = String.format("%.2f GB/ %.2f GB", storage / 1048576.0f, totalSize / 1048576.0f);
        } else {
            errorVisibility = View.VISIBLE;
        }

        // In the error case the info area is hidden and value stays null, so the storage text is
        // cleared while the error text is shown.
        sdCardInfoArea.setVisibility(visibility);
        storageErrorText.setVisibility(errorVisibility);
        storageText.setText(value);
        // The progress bar uses the same raw units, so its fill is usage divided by capacity.
        sdCardProgress.setMax(totalSize);
        sdCardProgress.setProgress(storage);
        storageErrorText.setText(error);
    }

    private void loadOptionNames()
    {
        resolutionNames = new String[4];
        resolutionNames[0] = getString(R.string.hdcam_resolution_full_hd);
        resolutionNames[1] = getString(R.string.hdcam_resolution_hd);
        resolutionNames[2] = getString(R.string.hdcam_resolution_vga);
        resolutionNames[3] = getString(R.string.hdcam_resolution_hvgaw);

        resolutionComments = new String[4];
        resolutionComments[0] = getString(R.string.hdcam_fhd_comment);
        // Only the Full HD entry has a description; the null entries leave the other items without
        // one.
        resolutionComments[1] = null;
        resolutionComments[2] = null;
        resolutionComments[3] = null;

        frameRateNames = new String[5];
        frameRateNames[0] = getString(R.string.hdcam_frame_rate_30_fps);
        frameRateNames[1] = getString(R.string.hdcam_frame_rate_25_fps);
        frameRateNames[2] = getString(R.string.hdcam_frame_rate_20_fps);
        frameRateNames[3] = getString(R.string.hdcam_frame_rate_15_fps);
        frameRateNames[4] = getString(R.string.hdcam_frame_rate_10_fps);

        talkModeNames = new String[2];
        talkModeNames[0] = getString(R.string.hdcam_talk_mode_half_duplex_mode);
        talkModeNames[1] = getString(R.string.hdcam_talk_mode_push_to_talk);

        toggleNames = new String[2];
        toggleNames[0] = getString(R.string.ok);
        toggleNames[1] = getString(R.string.off);
    }

    private int currentResolutionIndex()
    {
        // The stored width alone decides the index; for example, "1280" gives 1 (HD), and a
        // missing or unknown width falls back to 0, the Full HD entry.
        String res = settingsStore.getVideoSettings().getProperty("CH1.video.format.resolutionWidth");
        if ("1920".equals(res)) {
            return 0;
        }
        if ("1280".equals(res)) {
            return 1;
        }
        if ("720".equals(res)) {
            return 2;
        }
        if ("640".equals(res)) {
            return 3;
        }
        return 0;
    }

    private int currentFrameRateIndex()
    {
        // Same scheme for frame rate: "15" gives 3, and anything unmatched gives 0 (30 fps).
        String frameRate = settingsStore.getVideoSettings().getProperty("CH1.video.format.frameRate");
        if ("30".equals(frameRate)) {
            return 0;
        } else if ("25".equals(frameRate)) {
            return 1;
        } else if ("20".equals(frameRate)) {
            return 2;
        } else if ("15".equals(frameRate)) {
            return 3;
        } else if ("10".equals(frameRate)) {
            return 4;
        }else {
            return 0;
        }
    }

    private Properties resolutionProperties(int index)
    {
        String width = "";
        String height = "";
        // Each index maps to the width and height pair whose width currentResolutionIndex reads
        // back to the same index; for example, 2 sends 720x480 and a stored width "720" returns 2.
        // An index outside 0 to 3 sends empty strings.
        switch (index) {
            case 0:
                width = "1920";
                height = "1080";
                break;

            case 1:
                width = "1280";
                height = "720";
                break;

            case 2:
                width = "720";
                height = "480";
                break;

            case 3:
                width = "640";
                height = "360";
                break;
        }

        Properties properties = new Properties();
        // Format changes use action updateAll, while the overwrite toggle uses set.
        properties.setProperty("action", "updateAll");
        properties.setProperty("c1VideoFormatResolutionWidth", width);
        properties.setProperty("c1VideoFormatResolutionHeight", height);
        return properties;
    }

    private Properties frameRateProperties(int typeIndex)
    {
        String frameRate = "";
        // Index order matches frameRateNames, from 0 for 30 fps down to 4 for 10 fps; any other
        // index sends an empty rate.
        switch (typeIndex) {
            case 0:
                frameRate = "30";
                break;

            case 1:
                frameRate = "25";
                break;

            case 2:
                frameRate = "20";
                break;

            case 3:
                frameRate = "15";
                break;

            case 4:
                frameRate = "10";
                break;
        }
        Properties properties = new Properties();
        properties.setProperty("c1VideoFormatFrameRate", frameRate);
        properties.setProperty("action", "updateAll");
        return properties;
    }

    private void updateCirculateButton()
    {
        String showEnable = settingsStore.getRecordSettings().getProperty("circulateEnabled");
        // Only the exact string "1" counts as on; a missing property shows off.
        if ("1".equals(showEnable)) {
            overwriteButton.setImageResource(R.drawable.hdcam_bt_on);
        } else {
            overwriteButton.setImageResource(R.drawable.hdcam_bt_off);
        }
    }

    private void updateRecordingSoundButton() 
    {
    	// When the Function object lacks isAudioRecording, the row is hidden and the field keeps
    	// its previous value.
    	if (!settingsStore.getFunction().has("isAudioRecording"))
    	{
    		recordingWithSoundLayout.setVisibility(View.GONE);
    		
    		return;
    	}
    	
    	// The stored value replaces the local toggle, so the button shows the device's last
    	// reported setting.
    	recordingWithSound = settingsStore.getFunction().optBoolean("isAudioRecording");
    	
        if (recordingWithSound)
        {
            recordingWithSoundButton.setImageResource(R.drawable.hdcam_bt_on);
        }
        else
        {
        	recordingWithSoundButton.setImageResource(R.drawable.hdcam_bt_off);
        }
    }
    
    private Properties circulateToggleProperties()
    {
        String circulate = settingsStore.getRecordSettings().getProperty("circulateEnabled");
        boolean current = "1".equals(circulate);
        Properties p = new Properties();
        // "1" becomes "0", and any other value, including a missing one, becomes "1".
        p.setProperty("circulateEnabled", (current ? "0" : "1"));
        p.setProperty("action", "set");
        return p;
    }

    private int talkModeIndex()
    {
    	// optBoolean yields false when the key is absent, so an unknown mode selects index 1, push
    	// to talk.
    	boolean halfDuplex = settingsStore.getFunction().optBoolean("isHalfDuplex");
    	
    	if (halfDuplex)
    	{
    		return 0;
    	}
    	else
    	{
    		return 1;
    	}
    }

    private void sendRecordingSoundSetting()
    {
        JSONObject request = new JSONObject();
        JSONObject function = new JSONObject();
        
        try {
	        // Sends the already-flipped field inside a Function object as command 10300; its reply
	        // starts the 10300-to-10301 chain in onNetworkResult.
	        function.put("isAudioRecording", recordingWithSound);
	        request.put("Function", function);
	
	        HdcamRequestManager.getInstance().sendJsonCommand(10300, request);
	        showLoadingDialog();
	        // The early return skips the dismiss below, which runs only when building or sending
	        // failed.
	        return;
        } catch (HdcamRequestException e) {
			e.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		} 
        
        dismissLoadingDialog();
    }

    private void updateNightLedButton()
	{
		JSONObject current = settingsStore.getFunction();

		// The row is hidden when the device does not report lightedIRLED.
		if (!current.has("lightedIRLED"))
		{
			nightLedLayout.setVisibility(View.GONE);
			
			return;
		}
		
		// The fallback 1 applies only when the value is present but not numeric, because has() has
		// already confirmed the key exists.
		irLedState = current.optInt("lightedIRLED", 1);
		
		if (irLedState == 1)
		{
			nightLedButton.setImageResource(R.drawable.hdcam_bt_on);
		}
		else
		{
			nightLedButton.setImageResource(R.drawable.hdcam_bt_off);
		}
	}

	private void toggleNightLed()
	{
		JSONObject request = new JSONObject();
		JSONObject function = new JSONObject();

		// 1 becomes 0 and any other value becomes 1; the field keeps the new value until the next
		// refresh reads the stored one.
		if (irLedState == 1)
		{
			irLedState = 0;
		}
		else
		{
			irLedState = 1;
		}

		try {
			function.put("lightedIRLED", irLedState);
			request.put("Function", function);
			
            HdcamRequestManager.getInstance().sendJsonCommand(10300, request);
			showLoadingDialog();
			return;
		} catch (HdcamRequestException e) {
			e.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		dismissLoadingDialog();
	}

}
