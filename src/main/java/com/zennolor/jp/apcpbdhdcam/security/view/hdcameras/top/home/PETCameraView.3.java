package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {

    public ImageView btmVideoText;
    private TextView cancelButton2;
    private TextView okButton;
    private ImageView bottomWindowIcon;
    private ImageView bottomWindowIconAlt;
    private LinearLayout bottomBarLayout;
    private LinearLayout detectTitleBottomLayout;
    private TextView detectTitleText;
    private ImageView btnUp;
    private ImageView btnDown;
    public ImageView cameraIcon2;

    public ImageView centerIcon;
    private LinearLayout statusBar;
    private RelativeLayout bottomPortraitBar;
    private RelativeLayout bottomBarRelative;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private ImageView controlIconLeft;
    private ImageView iconSetC;

    private ImageView enableButton;
    private ImageView micIcon;
    private ImageView leftIcon;

    private ImageView leftIconTop, leftIconMiddle, leftIconLower;
    private Button buttonTop;
    private ImageView rightIcon;
    private ImageView portraitZoomInIcon;

    private PanTiltController subView;
    private FrameLayout liveFrame;
    private FrameLayout btmToolBarFrame;

    RelativeLayout.LayoutParams layoutParams;

    private FrameLayout landscapeFrame;
    private RelativeLayout contentLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout seekbarPanelB;
    private RelativeLayout seekbarPanelD;
    private RelativeLayout seekbarPanelE;
    private ImageView controlIconA;

    private DetectionArea currentCamera;
    private int selectedIndex = -1;
    private int cellWidthH;
    private int cellHeightH;
    private boolean cancelClicked = false;
    private boolean backKeyPressed = false;
    private boolean isFirstNotify = false;
    private boolean fixedToolbar = false;

    private int cellWidth;
    private int cellHeight;
    private EditText presetNameInput;
    private HdcamerasTopFragment cameraController;
    ThumbnailManager settingsManager = ThumbnailManager.getInstance();
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<>();
    private Dialog presetDialog;
    private DeviceRepository cameraSettings = DeviceRepository.getInstance();
    private boolean pendingPresetUpdate = false;
    private String lastValidPresetName;
    public boolean isDisplayed = false;
    private List<Boolean> imageAreas = new ArrayList<>();

    private boolean hasOffsetIndex = false;



    /**
     * Shows the full-screen dialog for naming a preset. The extended form also sends the
     * image-area grid with the name.
     */
    private void showPresetNameDialog(DetectionArea camera, boolean extended) {
        // Opening the dialog marks playback as stopped on the controller.
        cameraController.isPlaying = false;
        currentCamera = camera;
        presetDialog = new Dialog(getContext(), R.style.HdcamerasCustomDialogTheme);
        presetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        presetDialog.setContentView(R.layout.preset_name_register_dialog);
        // The window fills the screen, so rl_layout can catch taps anywhere outside the card.
        presetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_medium);

        TextView txtPresetNameRegister = presetDialog.findViewById(R.id.txt_preset_name_register);
        txtPresetNameRegister.setTypeface(typeface);

        txtPresetNameRegister.setText(extended ? R.string.hdcameras_preset_name_dialog_title_2 : R.string.hdcameras_preset_name_dialog_title);
        presetDialog.show();

        okButton = presetDialog.findViewById(R.id.btn_ok);
        cancelButton2 = presetDialog.findViewById(R.id.btn_cancel);
        okButton.setText(R.string.hdcameras_preset_registration);

        //edittext will input default preset name
        presetNameInput = presetDialog.findViewById(R.id.edt_input_preset_name);
        // An empty or unset preset is prefilled with a generated default name, and a set preset
        // keeps its stored name.
        if (currentCamera.readName().equals("") || !currentCamera.readIsSet()) {
            String defaultName = getDefaultPresetName(currentCamera.readPositionNo());
            presetNameInput.setText(defaultName);
        } else {
            presetNameInput.setText(currentCamera.readName());
        }
        //when edittext enter character, enable OK button
        if (!presetNameInput.getText().toString().equals("")) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }

        presetNameInput.requestFocus();
        presetNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Limit maximum number of characters to 40 bytes
                    if (presetNameInput.getText().toString().getBytes("UTF-8").length
                            <= 40) {
                        // Keeps the last text within the byte limit so an over-long edit can be
                        // rolled back to it.
                        lastValidPresetName = presetNameInput.getText().toString();
                    } else { // Maximum number of characters entered over, rewrite before editing text
                        // setText fires this watcher again. The restored text was accepted
                        // earlier, so it passes the byte check and the nested call does not revert
                        // again.
                        presetNameInput.setText(lastValidPresetName);
                        // Move cursor to last
                        presetNameInput.setSelection(presetNameInput.getText().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!presetNameInput.getText().toString().equals("")) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("[PET015] PET014 click OK");

                // With no activity attached, nothing is sent and the dialog stays open.
                if (cameraController.getActivity() == null) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) cameraController.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = cameraController.getActivity().getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                if(extended) {
                    JSONArray imageAreaArray =   getImageAreasJson();
                    // Mode 2 sends the grid of image areas along with the name, while mode 1 sends
                    // the name alone.
                    sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 2, imageAreaArray);
                } else {
                    sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 1, null);
                }

                final Activity activity = cameraController.getActivity();
                if (activity != null && activity instanceof HdcamerasHomeActivity) {
                    HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;
                    // The result handler is only run while the drawer is unlocked and either a
                    // talk is pending or the device is kind seven.
                    if(hdcHomeActivity.getDrawerLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK
                            && (isTalkPending() || cameraSettings.isDeviceKindSeven())) {
                        cameraController.handleRequestResult(30332);
                    }
                }
                // Keep-screen-on is cleared after sending, but only while GD is active.
                if (cameraSettings.isGdActive()) {
                    cameraSettings.setKeepScreenOn(activity, false);
                }
            }
        });

        cancelButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked = true;
                presetDialog.dismiss();
            }
        });

        presetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only ACTION_UP is acted on, so one back press dismisses once and not on both
                // down and up.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    backKeyPressed = true;
                    presetDialog.dismiss();
                }
                // Returning false lets the dialog handle the key as well.
                return false;
            }
        });

        // Taps inside the card are consumed here, so they never reach the full-screen rl_layout
        // behind it, which submits the name.
        presetDialog.findViewById(R.id.layout_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("not dismiss dialog");
            }
        });

        // A tap outside the card submits the name the same way OK does, but only when it is not
        // empty. Unlike OK, this path does not hide the soft keyboard or clear keep-screen-on.
        presetDialog.findViewById(R.id.rl_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("click rl_layout dialog");

                if (!presetNameInput.getText().toString().equals("")) {

                    if(extended) {
                        JSONArray imageAreaArray =   getImageAreasJson();
                        sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 2, imageAreaArray);
                    } else {
                        sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 1, null);
                    }


                    final Activity activity = cameraController.getActivity();
                    if (activity != null && activity instanceof HdcamerasHomeActivity) {
                        HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;
                        if(hdcHomeActivity.getDrawerLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK
                                && (isTalkPending() || cameraSettings.isDeviceKindSeven())) {
                            cameraController.handleRequestResult(30332);
                        }
                    }
                }
            }
        });

        presetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing restores orientation: landscape goes back to unspecified, and
                // portrait is locked to portrait.
                if (cameraController.getActivity() != null) {
                    if (isLandscape()) {
                        cameraController.getActivity()
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else {
                        cameraController.getActivity()
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                CameraLogger.logTrace("mIsPresetSettingMode: "
                        + fixedToolbar + "|isCancelButtonClick :"
                        + cancelClicked + "| isBackeyPressed :" + backKeyPressed);

                // Any pending preset update is dropped once the dialog closes, whether by OK,
                // cancel, back or an outside tap.
                if (pendingPresetUpdate) {
                    pendingPresetUpdate = false;
                }
            }
        });
    }


    /**
     * Counts only entries marked as set, so unset slots in the list are skipped.
     */
    private int countPresets(ArrayList<DetectionArea> presets)
    {
        int count = 0;
        for (DetectionArea area : presets) {
            if (area.readIsSet()) {
                count++;
            }
        }
        return count;
    }

    private String truncateName(String name)
    {
        if (name != null) {
            // Names longer than 20 characters are cut to 20 plus "...", so a 25-character name
            // becomes 23 characters. A null name becomes "".
            if (name.length() > 20) {
                name = name.substring(0, 20) + "...";
            }
        } else {
            name = "";
        }
        return name;
    }


    /**
     * Loads the detection-area cells for the selected camera. It uses the stored area when the
     * first entry is set and has one, and otherwise resets to the default centre block. Every path
     * returns true.
     */
    private boolean getCacheData() {

        String baseId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();

        DetectionArea[] cameras = DeviceRepository.getInstance()
                .getCameraArray(baseId, cameraNo);

        List<DetectionArea> presets = new ArrayList<>();
        Collections.addAll(presets, cameras);
        // Only the first camera entry decides whether the stored detection area is used. Any other
        // entries are ignored.
        DetectionArea presetCamera = presets.get(0);
        if (presetCamera.readIsSet() && presetCamera.getActionLogDetectArea() != null) {
            JSONArray jsonArray =  presetCamera.getActionLogDetectArea();

            if(jsonArray != null) {
                imageAreas.clear();
                // This replaces the list with the parsed one, so its size follows the JSON array
                // and not the 192-cell grid. The clear() above only empties the old list.
                imageAreas = parseBooleanArray(jsonArray);
            }

            return true;
        } else {
            if (imageAreas.size() == 0) {
                // An empty list is filled with 192 entries (16 x 12), all false, before the centre
                // block is set, because set() needs those indexes to exist.
                for (int i = 0; i < 192; i++) {
                    imageAreas.add(false);
                }

                for (int cl = 6; cl < 10; cl++) {
                    for (int rw = 4; rw < 8; rw++) {
                        // The area is a 16-column by 12-row grid stored row by row, so a cell's
                        // index is row * 16 + column. Columns 6 to 9 and rows 4 to 7 mark a
                        // centred 4 x 4 block of 16 cells, from index 4 * 16 + 6 = 70 up to 7 * 16
                        // + 9 = 121.
                        int pos = rw * 16 + cl;
                        imageAreas.set(pos, true);
                    }
                }

            } else {
                //set to init 192
                for (int i = 0; i < 192; i++) {
                    imageAreas.set(i, false);
                }

                for (int cl = 6; cl < 10; cl++) {
                    for (int rw = 4; rw < 8; rw++) {
                        int pos = rw * 16 + cl;
                        imageAreas.set(pos, true);
                    }
                }
            }

            return true;

        }


    }



    /**
     * Mode 1 hides the status views and disables the bar. Any other mode shows them and enables
     * the bar, unless the panel is hidden.
     */
    private void updateBottomBarVisibility(int mode) {
        if (mode == 1) {
            statusIcon.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            statusBar.setVisibility(View.INVISIBLE);
            cameraController.setBarEnabled(false);
        } else {
            if (!isPanelHidden()) {
                statusIcon.setVisibility(VISIBLE);
                statusText.setVisibility(VISIBLE);
                statusBar.setVisibility(VISIBLE);
                cameraController.setBarEnabled(true);
            } else {
                statusIcon.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                statusBar.setVisibility(View.INVISIBLE);
            }
        }

        // This runs after the mode branch, so kind five always ends with the status views GONE,
        // whatever the mode.
        if (cameraSettings.isDeviceKindFive()) {
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(GONE);
            statusBar.setVisibility(GONE);
        }
    }


    /**
     * Later blocks override earlier ones. Outside landscape the portrait bar, panel B and the
     * content layout always end up GONE, and both toolbar frames are always GONE on exit.
     */
    private void handleVisibilitySeekbarPortrait(int visibility) {

        CameraLogger.logTrace("Petcamera handleVisibilitySeekbarPortrait : " + visibility);

        if(cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix()
                || cameraSettings.isDeviceKindSeven()) {
            bottomPortraitBar.setVisibility(visibility);
            seekbarPanelB.setVisibility(visibility);

            // For camera index 1 with the panel shown, every bar set visible above is hidden
            // again.
            if(cameraController.cameraIndex == 1 && !isPanelHidden()) {
                bottomPortraitBar.setVisibility(GONE);
                seekbarPanelB.setVisibility(GONE);
                bottomBarRelative.setVisibility(GONE);
                seekbarPanelE.setVisibility(GONE);
                liveFrame.setVisibility(GONE);

            }
        } else {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            bottomBarRelative.setVisibility(GONE);
            seekbarPanelE.setVisibility(GONE);
        }

        if(cameraSettings.isDeviceKindThree()) {
            contentLayout.setVisibility(visibility);
            controlLayout.setVisibility(GONE);
        }

        if(!isLandscape()) {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
        }

        btmToolBarFrame.setVisibility(GONE);
        landscapeFrame.setVisibility(GONE);
    }

    private void handleVisibilitySeekbarLandscape(int visibility) {

        CameraLogger.logTrace("Petcamera handleVisibilitySeekbarLanscape : " + visibility);

        bottomBarRelative.setVisibility(visibility);

        if(cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix()
                || cameraSettings.isDeviceKindSeven()) {
            //for landscape mode
            seekbarPanelE.setVisibility(visibility);
            seekbarPanelD.setVisibility(View.VISIBLE);
            // A visible seekbar shows the landscape frame in place of the bottom toolbar frame,
            // and a hidden one does the reverse.
            if(visibility == VISIBLE) {
                btmToolBarFrame.setVisibility(GONE);
                landscapeFrame.setVisibility(VISIBLE);
            } else {
                btmToolBarFrame.setVisibility(VISIBLE);
                landscapeFrame.setVisibility(GONE);
            }

            if(cameraController.cameraIndex == 1 && !isPanelHidden()) {
                bottomPortraitBar.setVisibility(GONE);
                seekbarPanelB.setVisibility(GONE);
                seekbarPanelD.setVisibility(GONE);
                seekbarPanelE.setVisibility(GONE);
                landscapeFrame.setVisibility(GONE);
                buttonTop.setVisibility(GONE);
            } else {
                if(isPanelHidden()) {
                    buttonTop.setVisibility(VISIBLE);
                }
            }

        } else {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            seekbarPanelD.setVisibility(GONE);
            seekbarPanelE.setVisibility(GONE);
        }


        // This runs after the device-kind branch, so a hidden panel or active playback hides both
        // frames whatever was set above.
        if(isPanelHidden() || cameraController.isPlaying()) {
            landscapeFrame.setVisibility(GONE);
            btmToolBarFrame.setVisibility(GONE);
        }


        // In landscape, kind three shows the control layout and hides the content layout, which is
        // the reverse of portrait.
        if(cameraSettings.isDeviceKindThree()) {
            controlLayout.setVisibility(visibility);
            contentLayout.setVisibility(GONE);
        }
    }

    private int dpToPx(int dp) {
        Resources resources = getResources();
        // The cast truncates toward zero: 3 dp at density 1.5 is 4.5 px, which becomes 4.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    private Bitmap getPresetBitmap(int index) {

        String baseId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();
        CameraInfo camera = cameraSettings.findCameraByIndex(baseId,
                cameraNo);

        // Loads the thumbnail for the given preset index of the currently selected camera.
        return ThumbnailManager.getInstance().loadPresetThumbnail(camera, index);
    }

    private String getDefaultPresetName(int position) {

        // While a talk is pending, position 1 gets the action-log name and not a numbered one.
        if(isTalkPending() && position == 1) {
            return getContext().getString(R.string.hdcam_pet2_action_log_preset_name);
        }

        // With the offset flag, the number shown is one lower than the position, so position 3 is
        // shown as 2.
        position = hasOffsetIndex ? position - 1 : position;
        return String.format(getContext().getString(R.string.hdcameras_preset_name), position);
    }

    private void setCellHeight(int height) {cellHeight = height;}

    private void setCellHeightH(int height) {cellHeightH = height;}

    private void setCellWidth(int width) {
        cellWidth = width;
    }

    private void setCellWidthH(int width) {
        cellWidthH = width;
    }

    private void setColorTextAutoTrack(boolean isAutoTracking) {
    }

    private void setDisplayIconEolia(boolean isAutoTracking) {
        CameraLogger.logTrace("Petcamera setDisplayIconEolia");

        // These early returns leave the current icon visibility unchanged.
        if(cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if(activity == null) {
            return;
        }

        if(!(activity instanceof HdcamerasHomeActivity)) {
            return;
        }

        HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;

        // The icon and the text are both hidden while playing, when auto tracking is off, or when
        // the panel is hidden.
        if(cameraController.isPlaying() || !isAutoTracking || isPanelHidden()) {
            centerIcon.setVisibility(GONE);
            btmVideoText.setVisibility(GONE);
        } else {
            // Preview mode shows the bottom text in place of the centre icon.
            if (hdcHomeActivity.isPreviewMode()) {
                centerIcon.setVisibility(GONE);
                btmVideoText.setVisibility(VISIBLE);
                return;
            }
            centerIcon.setVisibility(VISIBLE);
            btmVideoText.setVisibility(GONE);
        }
    }

    private void setLayoutParamsForToolbarBottomWindow(boolean isBottomWindow) {
        if (isBottomWindow) {
            micIcon.setVisibility(GONE);
            enableButton.setVisibility(GONE);
            leftIcon.setVisibility(GONE);
            bottomWindowIcon.setVisibility(VISIBLE);

            // getDimension already returns pixels for the current density, and the cast drops the
            // fraction.
            int leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_95);
            setLinearMargins(0,0,leftIconTop);
            setLinearMargins(leftMarginDp,leftMarginDp,leftIconMiddle);
            setLinearMargins(leftMarginDp,leftMarginDp,leftIconLower);
            setLinearMargins(0,0,bottomWindowIcon);

            controlIconE.setVisibility(GONE);
            iconSetC.setVisibility(GONE);
            controlIconLeft.setVisibility(GONE);
            bottomWindowIconAlt.setVisibility(VISIBLE);

            leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_61);
            setLinearMargins(leftMarginDp,0,controlIconB);
            leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_55);
            setLinearMargins(leftMarginDp,leftMarginDp,controlIconC);
            setLinearMargins(leftMarginDp,leftMarginDp,controlIconD);
        } else {
            micIcon.setVisibility(VISIBLE);
            enableButton.setVisibility(VISIBLE);
            leftIcon.setVisibility(VISIBLE);
            bottomWindowIcon.setVisibility(GONE);

            controlIconE.setVisibility(VISIBLE);
            iconSetC.setVisibility(VISIBLE);
            controlIconLeft.setVisibility(VISIBLE);
            bottomWindowIconAlt.setVisibility(GONE);
        }
    }

    /**
     * addRule(verb, 0) clears the opposite alignment first. With both top and bottom alignment
     * set, the bar would stretch to fill its parent instead of moving.
     */
    private void setPositionBarLanscape(boolean isBtminPosition) {
        // change position of bottom bar
        if (isBtminPosition) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bottomBarLayout.setLayoutParams(layoutParams1);
            btnUp.setVisibility(GONE);
            btnDown.setVisibility(VISIBLE);
            detectTitleText.setVisibility(GONE);
            detectTitleBottomLayout.setVisibility(VISIBLE);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBarLayout.setLayoutParams(layoutParams1);
            btnUp.setVisibility(VISIBLE);
            btnDown.setVisibility(GONE);
            detectTitleText.setVisibility(VISIBLE);
            detectTitleBottomLayout.setVisibility(GONE);
        }
    }

    public enum ViewMode {
        VIEW,
        DELETE
    }

    /**
     * Each state carries a fixed integer, 0 to 2, which getValue returns.
     */
    public enum TalkState {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private final int value;

        private TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
