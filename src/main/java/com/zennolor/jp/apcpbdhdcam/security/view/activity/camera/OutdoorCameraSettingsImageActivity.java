/*
 * Shows a live camera preview under a grid of 32 tappable area views, and lets the user choose
 * which areas of the image are watched and send that choice. onCreate picks the indoor or outdoor
 * settings JSON from deviceState and keeps a string snapshot of it. Each tap toggles one entry of
 * a boolean list and writes the list back into the JSON's "imageAreas" array. onCaptureFinished
 * then rebuilds the list from that JSON and redraws every area view, so the JSON is the single
 * source of truth. The Set button adjusts "imageSensitivity" and dispatches the chosen UiEvent,
 * while the back key puts the snapshot back into deviceState.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.custom.CustomViewDetectionArea;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all 32 area views and both buttons through one onClick, so the activity
 * itself is the listener registered in onCreate.
 */
public class OutdoorCameraSettingsImageActivity extends CameraBaseActivity implements View.OnClickListener{

    private Button mImageSet;
    private Button mReset;
    private CustomViewDetectionArea mHdcamDetection;
    private CustomViewDetectionArea mHdcamNoDetection;
    /**
     * Index i of this list must match index i of the "imageAreas" list, because onCaptureFinished
     * picks views by the list's index; it needs at least as many views as there are entries.
     */
    private List<CustomViewDetectionArea> mImageAreaView = new ArrayList<CustomViewDetectionArea>();
    /**
     * Holds the same object as the deviceState settings, not a copy, so every put below edits
     * deviceState's settings in place.
     */
    private JSONObject mJsonObject;
    /**
     * Stays null until onCaptureFinished first parses "imageAreas"; onStatusChanged2 and the Set
     * branch read it and depend on that having happened.
     */
    private List<Boolean> mImageAreaList;
    /**
     * Event sent by Set, either BABY_MONITOR_SETTING_SET or OUTDOOR_CAMERA_SETTING_SET depending
     * on the camera type.
     */
    private UiEvent mUiEvent;
    /**
     * JSON text taken before any edit; onKeyDown parses it into a fresh object so the edits made
     * in place through mJsonObject are discarded.
     */
    private String mResetSettings;
    /**
     * True when no area was enabled as the screen opened; Set uses it to decide whether selecting
     * areas should raise a zero sensitivity.
     */
    private boolean mIsNoDetection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearTitleBar();
        setContentView(R.layout.outdoor_camera_settings_image);
        // previewSurface and alertFrame are inherited fields; they must be assigned before
        // createNetworkClient and the layout listener below use them.
        previewSurface = (SurfaceView)findViewById(R.id.outdoor_camera_image_video);
        alertFrame = (FrameLayout)findViewById(R.id.image_camera_video_layout);
        
        CustomViewDetectionArea out_camera_image0 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image0);
        CustomViewDetectionArea out_camera_image1 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image1);
        CustomViewDetectionArea out_camera_image2 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image2);
        CustomViewDetectionArea out_camera_image3 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image3);
        CustomViewDetectionArea out_camera_image4 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image4);
        CustomViewDetectionArea out_camera_image5 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image5);
        CustomViewDetectionArea out_camera_image6 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image6);
        CustomViewDetectionArea out_camera_image7 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image7);
        CustomViewDetectionArea out_camera_image8 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image8);
        CustomViewDetectionArea out_camera_image9 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image9);
        CustomViewDetectionArea out_camera_image10 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image10);
        CustomViewDetectionArea out_camera_image11 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image11);
        CustomViewDetectionArea out_camera_image12 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image12);
        CustomViewDetectionArea out_camera_image13 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image13);
        CustomViewDetectionArea out_camera_image14 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image14);
        CustomViewDetectionArea out_camera_image15 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image15);
        CustomViewDetectionArea out_camera_image16 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image16);
        CustomViewDetectionArea out_camera_image17 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image17);
        CustomViewDetectionArea out_camera_image18 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image18);
        CustomViewDetectionArea out_camera_image19 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image19);
        CustomViewDetectionArea out_camera_image20 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image20);
        CustomViewDetectionArea out_camera_image21 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image21);
        CustomViewDetectionArea out_camera_image22 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image22);
        CustomViewDetectionArea out_camera_image23 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image23);
        CustomViewDetectionArea out_camera_image24 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image24);
        CustomViewDetectionArea out_camera_image25 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image25);
        CustomViewDetectionArea out_camera_image26 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image26);
        CustomViewDetectionArea out_camera_image27 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image27);
        CustomViewDetectionArea out_camera_image28 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image28);
        CustomViewDetectionArea out_camera_image29 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image29);
        CustomViewDetectionArea out_camera_image30 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image30);
        CustomViewDetectionArea out_camera_image31 = (CustomViewDetectionArea) findViewById(R.id.out_camera_image31);
        mHdcamDetection = (CustomViewDetectionArea) findViewById(R.id.hdcam_detection);
        mHdcamNoDetection = (CustomViewDetectionArea) findViewById(R.id.hdcam_no_detection);
        // The order of these adds fixes the mapping: view out_camera_imageN sits at index N,
        // matching the index onClick passes to onStatusChanged2.
        mImageAreaView.add(out_camera_image0);
        mImageAreaView.add(out_camera_image1);
        mImageAreaView.add(out_camera_image2);
        mImageAreaView.add(out_camera_image3);
        mImageAreaView.add(out_camera_image4);
        mImageAreaView.add(out_camera_image5);
        mImageAreaView.add(out_camera_image6);
        mImageAreaView.add(out_camera_image7);
        mImageAreaView.add(out_camera_image8);
        mImageAreaView.add(out_camera_image9);
        mImageAreaView.add(out_camera_image10);
        mImageAreaView.add(out_camera_image11);
        mImageAreaView.add(out_camera_image12);
        mImageAreaView.add(out_camera_image13);
        mImageAreaView.add(out_camera_image14);
        mImageAreaView.add(out_camera_image15);
        mImageAreaView.add(out_camera_image16);
        mImageAreaView.add(out_camera_image17);
        mImageAreaView.add(out_camera_image18);
        mImageAreaView.add(out_camera_image19);
        mImageAreaView.add(out_camera_image20);
        mImageAreaView.add(out_camera_image21);
        mImageAreaView.add(out_camera_image22);
        mImageAreaView.add(out_camera_image23);
        mImageAreaView.add(out_camera_image24);
        mImageAreaView.add(out_camera_image25);
        mImageAreaView.add(out_camera_image26);
        mImageAreaView.add(out_camera_image27);
        mImageAreaView.add(out_camera_image28);
        mImageAreaView.add(out_camera_image29);
        mImageAreaView.add(out_camera_image30);
        mImageAreaView.add(out_camera_image31);
        mImageSet = (Button) findViewById(R.id.outdoor_camera_settings_image_set);
        mReset = (Button) findViewById(R.id.outdoor_camera_settings_reset);

        // Registers every area view so a tap reaches onClick; the loop covers whatever the list
        // holds, here 32 views.
        for(int i = 0; i < mImageAreaView.size(); i++){
            mImageAreaView.get(i).setOnClickListener(this);
        }
        mImageSet.setOnClickListener(this);
        mReset.setOnClickListener(this);
        // display Title
        try {
            // Subtitle is the device name in brackets; if deviceInfo lacks the key, the
            // JSONException skips the rest of this block, leaving mJsonObject and mUiEvent unset.
            setActionBarSubTitleText("[ "+deviceState.deviceInfo.getString("deviceName")+" ]");
            setSubTitleTextSize(17);
            if(deviceState.deviceInfo.getBoolean("isIndoorCamera")) {
                setActionBarTitle(R.string.indoor_camera_setting);
                // Indoor cameras edit babyMonitorSettings and hide both note texts.
                mJsonObject = deviceState.babyMonitorSettings;
                mUiEvent = UiEvent.BABY_MONITOR_SETTING_SET;
                ((TextView)findViewById(R.id.title_note)).setVisibility(View.INVISIBLE);
                ((TextView)findViewById(R.id.note)).setVisibility(View.INVISIBLE);
            } else {
                setActionBarTitle(R.string.outdoor_camera_settings);
                // Outdoor cameras edit outdoorCameraSettings and show the note texts.
                mJsonObject = deviceState.outdoorCameraSettings;
                mUiEvent = UiEvent.OUTDOOR_CAMERA_SETTING_SET;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Only when both sides are small, for example 480 by 320 pixels or less, are the
                // three labels shrunk to 14 and 12 sp; a 480 by 360 screen keeps the layout's
                // sizes.
                if(dm.heightPixels<=480 && dm.widthPixels<=320) {
                    ((TextView)findViewById(R.id.hdcam_video_motion)).setTextSize(14);
                    ((TextView)findViewById(R.id.tv_hdcam_detection)).setTextSize(12);
                    ((TextView)findViewById(R.id.tv_hdcam_no_detection)).setTextSize(12);
                } 
                ((TextView)findViewById(R.id.title_note)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.note)).setVisibility(View.VISIBLE);
            }
            // Saving settings so they can be restored when leaving with the back key
            mResetSettings = mJsonObject.toString();
            // True when the parsed list holds no true entry, which covers both an all-false array
            // and an empty one.
            mIsNoDetection = !NetworkJsonBuilder.jsonArrayToBooleanBits(mJsonObject.getJSONArray("imageAreas")).contains(true);
        } catch (JSONException e) {
            // The error is only printed; onCreate carries on into the network setup with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }

        // A finishing activity skips the network client, layout listener and live-start dispatch.
        if( this.isFinishing() ) {
            return;
        }
        // Binds the network client to the preview surface; onStart later starts it.
        networkClient = networkManager.createNetworkClient(previewSurface);
        // Runs on every layout pass, not just once, resizing the area grid to the preview size
        // from calcPreviewLayout so each cell lies over the matching part of the video.
        alertFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams mPreviewSurfaceLayoutParams = calcPreviewLayout();
                LinearLayout areaLayout = (LinearLayout) findViewById(R.id.image_area_layout);
                ViewGroup.LayoutParams imageAreaLayoutParams = areaLayout.getLayoutParams();
                imageAreaLayoutParams.width = mPreviewSurfaceLayoutParams.width;
                imageAreaLayoutParams.height = mPreviewSurfaceLayoutParams.height;
                areaLayout.setLayoutParams(imageAreaLayoutParams);
            }
        });
        // Keeps the screen on while the live preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showDialogId(1);
        // Starts the live view after dialog 1 is shown.
        appController.dispatch(UiEvent.CAMERA_LIST_START_LIVE);
    }

    /**
     * Sets every entry to showAll, stores the list as "imageAreas", then redraws through
     * onCaptureFinished; Reset calls it with true to enable all areas.
     */
    private void setAllImageAreas(boolean showAll) {
        try {
            for (int i = 0, l = mImageAreaList.size(); i < l; i++)
            {
                mImageAreaList.set(i, showAll);
            }
            mJsonObject.put("imageAreas", NetworkJsonBuilder.booleanBitsToJsonArray(mImageAreaList));
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the redraw, so the views are not refreshed from a JSON that the
            // put failed to update.
            return;
        }
        onCaptureFinished();
    }

    /**
     * Flips one area: if entry 5 is true it becomes false, the whole list is written back to
     * "imageAreas", and onCaptureFinished reparses it and redraws view 5. A position past the
     * list's end throws an uncaught IndexOutOfBoundsException.
     */
    public void onStatusChanged2(int position) {
        try {
            mImageAreaList.set(position, !mImageAreaList.get(position));
            mJsonObject.put("imageAreas", NetworkJsonBuilder.booleanBitsToJsonArray(mImageAreaList));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        onCaptureFinished();
    }

    @Override
    public void onClick(View v) {
        // Turns the tapped view's id into its grid index; ids of the two buttons match no case
        // here and fall through to the second switch.
        switch (v.getId()) {
            case R.id.out_camera_image0:
                onStatusChanged2(0);
                break;
            case R.id.out_camera_image1:
                onStatusChanged2(1);
                break;
            case R.id.out_camera_image2:
                onStatusChanged2(2);
                break;
            case R.id.out_camera_image3:
                onStatusChanged2(3);
                break;
            case R.id.out_camera_image4:
                onStatusChanged2(4);
                break;
            case R.id.out_camera_image5:
                onStatusChanged2(5);
                break;
            case R.id.out_camera_image6:
                onStatusChanged2(6);
                break;
            case R.id.out_camera_image7:
                onStatusChanged2(7);
                break;
            case R.id.out_camera_image8:
                onStatusChanged2(8);
                break;
            case R.id.out_camera_image9:
                onStatusChanged2(9);
                break;
            case R.id.out_camera_image10:
                onStatusChanged2(10);
                break;
            case R.id.out_camera_image11:
                onStatusChanged2(11);
                break;
            case R.id.out_camera_image12:
                onStatusChanged2(12);
                break;
            case R.id.out_camera_image13:
                onStatusChanged2(13);
                break;
            case R.id.out_camera_image14:
                onStatusChanged2(14);
                break;
            case R.id.out_camera_image15:
                onStatusChanged2(15);
                break;
            case R.id.out_camera_image16:
                onStatusChanged2(16);
                break;
            case R.id.out_camera_image17:
                onStatusChanged2(17);
                break;
            case R.id.out_camera_image18:
                onStatusChanged2(18);
                break;
            case R.id.out_camera_image19:
                onStatusChanged2(19);
                break;
            case R.id.out_camera_image20:
                onStatusChanged2(20);
                break;
            case R.id.out_camera_image21:
                onStatusChanged2(21);
                break;
            case R.id.out_camera_image22:
                onStatusChanged2(22);
                break;
            case R.id.out_camera_image23:
                onStatusChanged2(23);
                break;
            case R.id.out_camera_image24:
                onStatusChanged2(24);
                break;
            case R.id.out_camera_image25:
                onStatusChanged2(25);
                break;
            case R.id.out_camera_image26:
                onStatusChanged2(26);
                break;
            case R.id.out_camera_image27:
                onStatusChanged2(27);
                break;
            case R.id.out_camera_image28:
                onStatusChanged2(28);
                break;
            case R.id.out_camera_image29:
                onStatusChanged2(29);
                break;
            case R.id.out_camera_image30:
                onStatusChanged2(30);
                break;
            case R.id.out_camera_image31:
                onStatusChanged2(31);
                break;
        }
        // The area toggles above run even when the screen is not ready. Only Set and Reset wait
        // for allowQuickAction().
        if( !allowQuickAction() ) {
            return;
        }
        switch (v.getId()) {
            case R.id.outdoor_camera_settings_image_set:
                // The sensitivity adjustment runs only when returnHomeIfNeeded returns true, but
                // the dialog and dispatch below run in either case.
                if( returnHomeIfNeeded() ) {
                    // Adjust the sensitivity when areas are selected from none, or all areas are cleared
                    try {
                        // With sensitivity 0, no areas at open and some areas now selected,
                        // sensitivity becomes 3. With a nonzero sensitivity and every area
                        // cleared, it becomes 0. In any other case it is left as is.
                        boolean wasNoSensibility = mJsonObject.getInt("imageSensitivity") == 0;
                        boolean hasSelectedAreas = mImageAreaList.contains(true);
                        if(wasNoSensibility && mIsNoDetection && hasSelectedAreas) {
                            mJsonObject.put("imageSensitivity", 3);
                        } else if(!wasNoSensibility && !hasSelectedAreas) {
                            mJsonObject.put("imageSensitivity", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showDialogId(1);
                // Sends the edited settings through the event picked in onCreate, after dialog 1
                // is shown.
                appController.dispatch(mUiEvent);
                break;
            case R.id.outdoor_camera_settings_reset:
                // Reset enables all 32 areas at once; it does not restore the snapshot.
                setAllImageAreas(true);
                break;
        }
    }

    @Override
    public void onCaptureFinished() {
        updateSession();
        try {
            // Rebuilds the list from the JSON each time, so any change to "imageAreas" elsewhere
            // shows up here on the next call.
            mImageAreaList = NetworkJsonBuilder.jsonArrayToBooleanBits(mJsonObject.getJSONArray("imageAreas"));
            boolean allAreasEnabled = true;
            for (int i = 0, ll = mImageAreaList.size(); i < ll; i++)
            {
                // Disabled entries get hideBlankArea and enabled ones hideFocusFrame, so each
                // view's look follows its entry.
                if(!mImageAreaList.get(i)){
                    allAreasEnabled = false;
                    mImageAreaView.get(i).hideBlankArea();
                }
                else{
                    mImageAreaView.get(i).hideFocusFrame();
                }
            }
            // Reset is enabled only while at least one area is off; for an empty list
            // allAreasEnabled stays true and Reset is disabled.
            mReset.setEnabled(!allAreasEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While quick actions are not allowed, every key, including back, returns false without
        // restoring the settings or reaching the superclass.
        if( !allowQuickAction() ) {
            return false;
        }

        // Back replaces deviceState's settings with a new object parsed from the snapshot,
        // dropping the in-place edits; mJsonObject still points to the old, edited object.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            try {
                if(deviceState.deviceInfo.getBoolean("isIndoorCamera")) {
                    deviceState.babyMonitorSettings = new JSONObject(mResetSettings);
                } else {
                    deviceState.outdoorCameraSettings = new JSONObject(mResetSettings);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After the restore, resetCamera2 runs before the superclass handles the key.
            resetCamera2();
        }
        // Every allowed key, back included, still goes to the superclass handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void verifyLink() {
        // After the inherited check, the two legend views are drawn with the focus-frame and
        // blank-area looks, matching enabled and disabled cells.
        super.verifyLink();
        mHdcamDetection.showFocusFrame();
        mHdcamNoDetection.showBlankArea();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the update timers whenever the activity is paused.
        appController.dispatch(UiEvent.CAMERA_STOP_UPDATE_TIMERS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the client created in onCreate; if onCreate returned early because the activity
        // was finishing, networkClient was not assigned here.
        networkManager.startNetworkClient(networkClient);
    }
}
