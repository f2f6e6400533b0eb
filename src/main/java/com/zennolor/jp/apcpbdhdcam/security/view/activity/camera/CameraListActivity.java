/*
 * Shows a screen that lists up to four cameras, each with a tappable status row, name labels, and
 * recording and alert icons, over a live preview surface. onCreate binds the views and lays them
 * out for the current orientation. It then creates the network client, which onStart starts, and
 * finishes every activity held by viewManager. onCaptureFinished fills names and row listeners
 * from cameraData.cameraListData, while startOutsideHouseConnect sets icons from
 * cameraData.statusData. Both walk cameraArray by index into view lists, so the lists must hold at
 * least as many views as the array has entries. Tapping a used row stores the device number and
 * index in deviceState and opens the indoor or outdoor camera display. setRange marks every used
 * row as failed.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ErrorDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both click and touch listener: rows whose deviceNo is 0 get this as touch listener to
 * toggle the slide panel, and other rows get it as click listener to open that camera.
 */
public class CameraListActivity extends CameraBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Overflow button that opens the popup action menu; bindViews sets it and wires its click
     * listener.
     */
    protected ImageButton moreButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logTrace("onCreate");
        super.onCreate(savedInstanceState);
        setCameraTitle();
        // setContentView must run before bindViews, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.camera_list);
        bindViews();

        // Creates slidePanel for the current orientation; the landscape branch below relies on it
        // already existing.
        applyOrientationLayout();

        if (isFinishing()) {
            return;
        }
        // The preview surface is handed to the new client here, and onStart, which the framework
        // calls after onCreate, starts it.
        networkClient = networkManager.createNetworkClient(previewSurface);
        createLocationCallback();
        showDialogId(1);
        viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
        
        // In landscape the panel is toggled once and the auto-hide timer started, the same steps
        // onConfigurationChanged takes.
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }

        // Finish all activities
        for (Activity activity : viewManager.getActivities()) {
            if (activity != null) {
                activity.finish();
            }
        }
        // The loop only finishes the activities, so the list is emptied here and its entries are
        // not finished again on a later pass.
        viewManager.getActivities().clear();
        // Keeps the display on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Wires click listeners once per layout. moreButton has no null check, so the layout must
     * contain menu_moreoverflow, while the other ids may be absent.
     */
    private void bindViews() {
        previewSurface = (SurfaceView) findViewById(R.id.deviceImg1);
        alertFrame = (FrameLayout) findViewById(R.id.camera_list_video_layout);
        
        // More button set listener
        moreButton = ((ImageButton) findViewById(R.id.menu_moreoverflow));
        moreButton.setOnClickListener(this);

        // Set listener for OnClickListener
        final int outHouseViewIds[] = {
                R.id.rec_list_v,
                R.id.rec_list_h,
                R.id.camera_list_text1,
                R.id.camera_list_text2,
                R.id.camera_list_text3,
                R.id.camera_list_text4,
        };
        // Ids missing from the inflated layout give null and are skipped rather than failing.
        for (final int viewId : outHouseViewIds) {
            final View view = findViewById(viewId);
            if (null != view) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        
        // The overflow button is handled before the allowQuickAction gate, so its menu opens even
        // when quick actions are blocked; the switch below has no case for it.
        if (view.getId() == R.id.menu_moreoverflow) {
            PopupMenu menu = createActionMenu(view);
            menu.getMenu().findItem(R.id.action_camera_volume).setVisible(true);
            menu.getMenu().findItem(R.id.action_setting).setVisible(true);
            menu.show();
        }
        if (!allowQuickAction()) {
            return;
        }

        // Each gated tap restarts the auto-hide timer before it is dispatched.
        startAutoHide();

        switch (view.getId()) {
            // The four rows map to cameraArray indices 0 to 3; for example, tapping
            // camera_list_text3 calls onStatusChanged2(2).
            case R.id.camera_list_text1:
                onStatusChanged2(0);
                break;
            case R.id.camera_list_text2:
                onStatusChanged2(1);
                break;
            case R.id.camera_list_text3:
                onStatusChanged2(2);
                break;
            case R.id.camera_list_text4:
                onStatusChanged2(3);
                break;
            // Both recording-list ids, one per orientation, lead to the same recording list
            // screen.
            case R.id.rec_list_v:
                /* no break */
            case R.id.rec_list_h:
                viewManager.selectTab(UiEvent.RECORDING_LIST_DISP);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds header, footer and slidePanel for the new orientation.
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
        // Refreshes only when no dialog fragment is held. Names and listeners come first from the
        // list data, then icons and statuses are laid over them from the status data.
        if (dialogFragment == null) {
            onCaptureFinished();
            startOutsideHouseConnect();
        }
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // When quick actions are blocked, every key, back included, returns false without reaching
        // super.
        if (!allowQuickAction()) {
            return false;
        }
        switch (key) {
            // Back is not passed to super: the camera is reset, cached data cleared and navigation
            // goes home, the same steps as showDialogIdAndReturn.
            case KeyEvent.KEYCODE_BACK:
                resetCamera2();
                cameraData.clear();
                showDialogId(1);
                viewManager.selectTab(UiEvent.CAMERA_TO_HOME);
                return false;
            default:
                break;
        }
        return super.onKeyDown(key, event);
    }

    // Camera List ----------------------------------------
    private List<TextView> requestGpsUpdates() {

        // Collects the four status row text views in order; missing ones are skipped, so list
        // index i matches cameraArray index i only when all four exist.
        final int cameraNameIds[] = new int[] {
                R.id.camera_list_text1,
                R.id.camera_list_text2,
                R.id.camera_list_text3,
                R.id.camera_list_text4,
        };

        List<TextView> retval = new ArrayList<TextView>();
        for (int cameraNameId : cameraNameIds) {
            final TextView textView = findViewById(cameraNameId);
            if (null != textView) {
                retval.add(textView);
            }
        }
        return retval;
    }

    private List<TextView> findCameraNameTexts(boolean isLandscape) {

        // This one-element array is always replaced by one of the two branches below.
        int[] cameraNameIds = new int[1];

        // Callers fetch both the _h and _v sets, so both orientation variants are updated
        // together.
        if (isLandscape) {
            cameraNameIds = new int[] {
                    R.id.camera_name_text1_h,
                    R.id.camera_name_text2_h,
                    R.id.camera_name_text3_h,
                    R.id.camera_name_text4_h,
            };
        } else {
            cameraNameIds = new int[] {
                    R.id.camera_name_text1_v,
                    R.id.camera_name_text2_v,
                    R.id.camera_name_text3_v,
                    R.id.camera_name_text4_v,
            };
        }

        List<TextView> retval = new ArrayList<TextView>();
        for (int cameraNameId : cameraNameIds) {
            final TextView textView = findViewById(cameraNameId);
            if (null != textView) {
                retval.add(textView);
            }
        }
        return retval;
    }

    private List<ImageView> findRecImages(boolean isLandscape) {

        // Always replaced by the landscape or portrait id set below.
        int[] cameraRecIds = new int[1];

        if (isLandscape) {
            cameraRecIds = new int[] {
                    R.id.camera_rec_img1_h,
                    R.id.camera_rec_img2_h,
                    R.id.camera_rec_img3_h,
                    R.id.camera_rec_img4_h,
            };
        } else {
            cameraRecIds = new int[] {
                    R.id.camera_rec_img1_v,
                    R.id.camera_rec_img2_v,
                    R.id.camera_rec_img3_v,
                    R.id.camera_rec_img4_v,
            };
        }

        List<ImageView> retval = new ArrayList<ImageView>();
        for (int cameraRecId : cameraRecIds) {
            final ImageView imageView = findViewById(cameraRecId);
            if (null != imageView) {
                retval.add(imageView);
            }
        }

        return retval;
    }

    private List<ImageView> findAlertImages(boolean isLandscape) {

        // Always replaced by the landscape or portrait id set below.
        int[] cameraAlertIds = new int[1];

        if (isLandscape) {
            cameraAlertIds = new int[] {
                    R.id.camera_alert_img1_h,
                    R.id.camera_alert_img2_h,
                    R.id.camera_alert_img3_h,
                    R.id.camera_alert_img4_h,
            };
        } else {
            cameraAlertIds = new int[] {
                    R.id.camera_alert_img1_v,
                    R.id.camera_alert_img2_v,
                    R.id.camera_alert_img3_v,
                    R.id.camera_alert_img4_v,
            };
        }

        List<ImageView> retval = new ArrayList<ImageView>();
        for (int cameraAlertId : cameraAlertIds) {
            final ImageView imageView = findViewById(cameraAlertId);
            if (null != imageView) {
                retval.add(imageView);
            }
        }
        return retval;
    }

    @Override
    public void startOutsideHouseConnect() {
        // Camera List
        try {
            // Icons in both orientation variants are updated, so a later orientation switch shows
            // current state.
            List<ImageView> cameraRecImageFew = findRecImages(false);
            List<ImageView> cameraRecImageMuch = findRecImages(true);
            List<ImageView> cameraAlertImageFew = findAlertImages(false);
            List<ImageView> cameraAlertImageMuch = findAlertImages(true);
            List<TextView> gpsInfoText = requestGpsUpdates();
            final JSONObject statusData = cameraData.statusData.getJSONObject("data");
            final JSONArray cameraArray = statusData.getJSONArray("cameraArray");
            // Starts true and turns false once updateDeviceStatus returns false for a row whose
            // text was still empty. For example, with two used rows where the first already has
            // text and the second returns true, it stays true and resetCamera2 runs. Empty slots
            // and skipped rows leave it unchanged.
            boolean isFinished = true;
            for (int i = 0; i < cameraArray.length(); i++) {
                final JSONObject cameraInfo = cameraArray.getJSONObject(i);

                // optInt gives 0 when deviceNo is absent, so such an entry is handled as an empty
                // slot.
                if (cameraInfo.optInt("deviceNo") == 0) {
                    gpsInfoText.get(i).setOnClickListener(null);
                    gpsInfoText.get(i).setOnTouchListener(this);
                    gpsInfoText.get(i).setBackgroundResource(R.color.hmdect_body_gray);
                } else { // Camera in use
                    gpsInfoText.get(i).setOnClickListener(this);
                    gpsInfoText.get(i).setOnTouchListener(null);

                    // Any non-zero recordStatus shows the recording icon; 0 or a missing key hides
                    // it.
                    if (cameraInfo.optInt("recordStatus") != 0) {
                        cameraRecImageFew.get(i).setVisibility(View.VISIBLE);
                        cameraRecImageMuch.get(i).setVisibility(View.VISIBLE);
                    } else {
                        cameraRecImageFew.get(i).setVisibility(View.GONE);
                        cameraRecImageMuch.get(i).setVisibility(View.GONE);
                    }

                    setAlertImage(cameraInfo, cameraAlertImageFew.get(i));
                    setAlertImage(cameraInfo, cameraAlertImageMuch.get(i));

                    // Fill the status text only while it is still empty
                    if (gpsInfoText.get(i).getText().equals("") == false) {
                        continue;
                    }
                    if (updateDeviceStatus(cameraInfo, gpsInfoText.get(i))) {
                        isFinished &= true;
                    } else {
                        isFinished &= false;
                    }
                }
            }
            if (isFinished) {
                resetCamera2();
            }
        } catch (JSONException e) {
            // A missing data or cameraArray key ends the pass; rows already handled keep their new
            // state.
            e.printStackTrace();
        }
    }

    protected void onStatusChanged2(int selectedViewIndex) {
        // Reads cameraListData, not statusData. getInt and getBoolean throw when deviceNo or
        // isIndoorCamera is missing, and the catch below then leaves deviceState partly set and
        // skips navigation.
        try {
            viewManager.showDialogId(1);
            final JSONObject cameraListData = cameraData.cameraListData.getJSONObject("data");
            final JSONArray cameraArray = cameraListData.getJSONArray("cameraArray");
            final int deviceNo = cameraArray.getJSONObject(selectedViewIndex).getInt("deviceNo");
            // deviceNo and selectedIndex are stored before selectTab is called for the chosen
            // screen.
            deviceState.setDeviceNo(deviceNo);
            deviceState.selectedIndex = selectedViewIndex;
            final boolean isIndoorCamera = cameraArray.getJSONObject(selectedViewIndex).getBoolean("isIndoorCamera");
            // Open the display for the selected camera
            if (isIndoorCamera) {
                viewManager.selectTab(UiEvent.BABY_MONITOR_DISP);
            } else {
                viewManager.selectTab(UiEvent.OUTDOOR_CAMERA_DISP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity is started, using the client created in onCreate.
        networkManager.startNetworkClient(networkClient);
    }

    /**
     * Shows the icon only when isAlert is true. The colour comes from alertKind in the shared
     * status data, not from the camera entry: 1 selects camera_alert and 2 camera_alert_red, while
     * any other value shows the icon with its current drawable.
     */
    protected void setAlertImage(JSONObject cameraInfo, ImageView imageView) {
        try {
            if (!cameraInfo.optBoolean("isAlert")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (cameraData.statusData.getJSONObject("data").optInt("alertKind") == 1) {
                    imageView.setImageResource(R.drawable.camera_alert);
                } else if (cameraData.statusData.getJSONObject("data").optInt("alertKind") == 2) {
                    imageView.setImageResource(R.drawable.camera_alert_red);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void createLocationCallback() {
        // The listener stays registered and runs on every layout pass, so the text overlay is
        // resized after each layout change. It needs alertFrame, which bindViews sets.
        alertFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final LinearLayout.LayoutParams layoutParams = calcPreviewLayout();
                final LinearLayout slideLayout = (LinearLayout) findViewById(R.id.camera_list_text_layout);
                final ViewGroup.LayoutParams slideLayoutParams = slideLayout.getLayoutParams();
                // Copies the preview size from calcPreviewLayout so the text layout covers the
                // same area as the preview.
                slideLayoutParams.width = layoutParams.width;
                slideLayoutParams.height = layoutParams.height;
                slideLayout.setLayoutParams(slideLayoutParams);
            }
        });
    }

    @Override
    public void onCaptureFinished() {
        // updateSession runs first, before the rows are read from the list data.
        updateSession();

        try {
            List<TextView> cameraNameFew = findCameraNameTexts(false);
            List<TextView> cameraNameMuch = findCameraNameTexts(true);
            List<TextView> gpsInfoText = requestGpsUpdates();
            List<ImageView> cameraRecImageFew = findRecImages(false);
            List<ImageView> cameraRecImageMuch = findRecImages(true);
            final JSONObject cameraListData = cameraData.cameraListData.getJSONObject("data");
            final JSONArray cameraArray = cameraListData.getJSONArray("cameraArray");

            for (int i = 0; i < cameraArray.length(); i++) {
                final JSONObject cameraInfo = cameraArray.getJSONObject(i);
                if (cameraInfo.optInt("deviceNo") == 0) {
                    gpsInfoText.get(i).setOnClickListener(null);
                    gpsInfoText.get(i).setOnTouchListener(this);
                    gpsInfoText.get(i).setBackgroundResource(R.color.hmdect_body_gray);
                } else { // Camera in use
                    gpsInfoText.get(i).setOnClickListener(this);
                    gpsInfoText.get(i).setOnTouchListener(null);

                    // Overwritten on every used row, so after the loop selectedCamera holds the
                    // last used entry in cameraArray.
                    deviceState.selectedCamera = cameraInfo;
                    cameraNameFew.get(i).setText(getDeviceTitle(cameraInfo));
                    cameraNameMuch.get(i).setText(getDeviceTitle(cameraInfo));

                    if (cameraInfo.optInt("recordStatus") != 0) {
                        cameraRecImageFew.get(i).setVisibility(View.VISIBLE);
                        cameraRecImageMuch.get(i).setVisibility(View.VISIBLE);
                    } else {
                        cameraRecImageFew.get(i).setVisibility(View.GONE);
                        cameraRecImageMuch.get(i).setVisibility(View.GONE);
                    }
                    // The boolean result is ignored here, unlike in startOutsideHouseConnect.
                    updateDeviceStatus(cameraInfo, gpsInfoText.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            showDialogIdAndReturn();
            return;
        }
    }

    /**
     * The camera list data is missing: the screen leaves for home as the back key does.
     */
    private void showDialogIdAndReturn() {
        // Same steps and order as the back-key branch in onKeyDown.
        resetCamera2();
        cameraData.clear();
        showDialogId(1);
        viewManager.selectTab(UiEvent.CAMERA_TO_HOME);
    }

    /**
     * True while the selected camera reports a recording (recordStatus other than 0).
     */
    private boolean isRecordingActive() {
        return deviceState.recordInfo != null && deviceState.recordInfo.optInt("recordStatus") != 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRecordingActive()) {
        }
    }

    @Override
    public void setRange(int step, int mode) {
        // Every mode is logged; only modes 1 and 4 go on, for example mode 2 returns right after
        // logging.
        CameraLogger.logInfo("connect is " + mode);
        if (mode != 1 && mode != 4) {
            return;
        }

        try {
            resetCamera2();
            final ModelInterface modelInterface = ModelInterface.getInstance();
            // The camera state update timer is stopped before the rows are marked.
            modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
            List<TextView> gpsInfoText = requestGpsUpdates();

            final JSONObject cameraListData = cameraData.cameraListData.getJSONObject("data");
            final JSONArray cameraArray = cameraListData.getJSONArray("cameraArray");

            for (int i = 0; i < cameraArray.length(); i++) {
                final JSONObject cameraInfo = cameraArray.getJSONObject(i);
                // Only used slots are marked: gray background, error text, disabled, and
                // deviceStatus set to -1 in the cached JSON so later reads of that entry see it.
                if (0 != cameraInfo.optInt("deviceNo")) {
                    gpsInfoText.get(i).setBackgroundResource(R.color.gray);
                    gpsInfoText.get(i).setText(ErrorDialogFragment.getErrorCodeText(this));
                    gpsInfoText.get(i).setEnabled(false);
                    cameraInfo.put("deviceStatus", -1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to super, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_camera_volume:
                showVolumeSettings();
                break;
            case R.id.action_setting:
                showDialogId(1);
                viewManager.selectTab(UiEvent.CAMERA_COMMON_SETTING_DISP);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Toggles the panel for touches on empty slots; returning false lets the touch go on to
        // other handlers.
        slidePanel.toggle();
        startAutoHide();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child view consumed toggle the panel, and returning true consumes them.
        slidePanel.toggle();
        startAutoHide();
        return true;
    }

    protected void applyOrientationLayout() {
        // Landscape shows the _h header and footer and hides the vertical name strips.
        // movelayouttop is INVISIBLE, so it still takes space, and becomes the slide panel's view.
        if (isLandscape()) {
            findViewById(R.id.main_header_v).setVisibility(View.GONE);
            findViewById(R.id.main_footer_v).setVisibility(View.GONE);
            findViewById(R.id.main_header_h).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_h).setVisibility(View.VISIBLE);

            findViewById(R.id.camera_name_text_top_v).setVisibility(View.GONE);
            findViewById(R.id.camera_name_text_under_v).setVisibility(View.GONE);

            final FrameLayout dummyLayout = (FrameLayout) findViewById(R.id.movelayouttop);
            dummyLayout.setVisibility(View.INVISIBLE);
            slidePanel = new SlidePanel(dummyLayout, null);

            setupMenuButton();
            hideActionBar();
        } else {
            findViewById(R.id.main_header_v).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_v).setVisibility(View.VISIBLE);
            findViewById(R.id.main_header_h).setVisibility(View.GONE);
            findViewById(R.id.main_footer_h).setVisibility(View.GONE);

            findViewById(R.id.camera_name_text_top_v).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_name_text_under_v).setVisibility(View.VISIBLE);

            ((FrameLayout) findViewById(R.id.movelayouttop)).setVisibility(View.GONE);
            // In portrait the top layout is GONE and the panel is built with no views.
            slidePanel = new SlidePanel(null, null);

            showActionBar();
        }
        // A new SlidePanel replaces the previous one on each call, so its animations are built
        // here every time.
        slidePanel.createAnimations();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are made visible each time the options menu is prepared.
        menu.findItem(R.id.action_camera_volume).setVisible(true);
        menu.findItem(R.id.action_setting).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
}
