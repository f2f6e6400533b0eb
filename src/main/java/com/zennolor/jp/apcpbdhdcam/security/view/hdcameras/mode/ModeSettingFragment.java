/*
 * Drives the screen that creates or edits one camera mode: its name, its icon and one set of
 * per-camera settings held in modeData and shown through ModeSettingAdapter. The arguments give
 * modeId and modeType. Type 0 fills default settings locally, while type 1 asks the server for the
 * stored mode with request 30605 and fills the screen from the reply. Pickers and confirm dialogs
 * store the id of the open dialog in mCurrentDialog, so onStatusCode and onDialogClick know how to
 * map a chosen position back into modeData. Saving sends the JSON from isLandscape with request
 * 30604, deleting sends request 30606, and socket replies arrive through onSocketResult.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings3;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.CustomScrollListView.HdcamerasCustomScrollListView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.StringPickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's ModeActionListener and, through onClick, as the click listener for the
 * toolbar fragment and the delete button. Every picker writes into the one modeData object, so
 * modeData must be non-null before any picker opens.
 */
public class ModeSettingFragment extends HdcamerasModeFragment implements ModeSettingAdapter.ModeActionListener {
    private static final String ARG_KEY_MODE_ID = "modeId";
    private static final String ARG_KEY_TYPE = "type";
    private ScrollView scrollView;
    private ImageButton deleteButton;
    private TextView iconText;
    private EditText nameEdit;
    private TextView nameText;
    /**
     * Mode list read from appState in bindViews; it is passed to isTargetMode to decide whether
     * the icon shows one or two leading characters of the name.
     */
    private List<ModeAdapter.ModeItem> entries;
    private View gradientView;
    private ModeToolbarFragment modeDialog;
    private DurationDialog durationDialog;
    private StringPickerDialog choiceDialog;
    private int modeId;
    private HdcamerasCustomScrollListView cameraList;
    private ModeSettingAdapter adapter;
    // Id of the dialog whose result is awaited; -1 when none
    private int mCurrentDialog = -1;
    /**
     * Set just before a save request is sent; canDialogDisplayed then leaves for the mode switch
     * screen instead of refreshing this one.
     */
    private boolean saveRequested = false;
    /**
     * Name last loaded or defaulted; it is put back into nameEdit whenever a blank name is
     * rejected.
     */
    private String savedName;
    /**
     * 0 builds a new mode from local defaults and 1 loads an existing one with request 30605; the
     * delete action in onClick only works when this is not 0, and a confirmed cancel always saves
     * when it is 0.
     */
    private int modeType;
    /**
     * Snapshot of isLandscape taken right after loading; on cancel, a current JSON string that
     * differs from it counts as an unsaved edit and triggers a save.
     */
    private JSONObject savedJson = null;
    /**
     * Rewritten for each camera while the defaults are built, so it ends up holding the last
     * camera's values.
     */
    private int cameraNo;
    private String cameraName;
    private ToggleButton pushToggle, recordToggle;
    private TextView recordingTimeText;
    /**
     * The settings edited on this screen; null until the defaults are built or the server reply is
     * parsed, and refreshAll does nothing while it is null.
     */
    private CameraSettings3 modeData;
    /**
     * Backing list for the adapter. The object held in modeData is one of its entries, so edits to
     * modeData appear once the adapter is notified or rebuilt.
     */
    private List<CameraSettings3> cameraModes = new ArrayList<>();
    /**
     * Lets only the first successful refresh scroll to the top, so later refreshes keep the user's
     * position.
     */
    private boolean listScrolled = false;
    /**
     * Cached kind of the current base, rewritten by each getQualityLabel call.
     */
    private int deviceKind;
    /**
     * Scroll position recorded by the scroll listener and on focus gain, and restored when the
     * name editor loses focus.
     */
    private int scrollY;
    private int scrollX;
    private ImageView iconImage;

    /**
     * Builds a fresh ModeSettingAdapter over cameraModes on each call and sets it on the list, so
     * every field of modeData is redrawn. It also hides the progress indicator.
     */
    private void refreshAll() {
        // Returns before touching any view while no settings exist yet, for example when the 30605
        // reply holds no scenario with this modeId.
        if (modeData == null) {
            return;
        }

        hideProgress();
        adapter = new ModeSettingAdapter(getModeActivity(), cameraModes, this, modeId);
        cameraList.setAdapter(adapter);
        if (!listScrolled) {
            scrollView.smoothScrollTo(0, 0);
            listScrolled = true;
        }
    }

    /**
     * Factory that stores modeId and modeType in the argument bundle, so onCreate can read them
     * back after the fragment is recreated.
     */
    public static ModeSettingFragment updateCounter(int modeId, int modeType) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_MODE_ID, modeId);
        args.putInt(ARG_KEY_TYPE, modeType);
        ModeSettingFragment fragment = new ModeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep 0, so the screen behaves as a new mode with id 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            modeId = arguments.getInt(ARG_KEY_MODE_ID);
            modeType = arguments.getInt(ARG_KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_create_mode, container, false);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.MODE_CONTROL_SETTINGS);
        // Shows the mode toolbar for display variant 2 and the current modeType, and registers
        // this fragment as the toolbar's click listener.
        modeDialog = ModeToolbarFragment.createForDisplayAndType(2, modeType);
        showToolbar(modeDialog);
        modeDialog.setClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because both branches below, directly or through the 30605 reply,
        // write into nameEdit, nameText and iconText.
        bindViews(view);
        String baseVianaId = appState.getBaseVianaId();
        // Without cached camera info for the current base nothing is loaded and modeData stays
        // null, so the list stays empty.
        if (null == appState.getCameraInformationData(baseVianaId)) {
            uiManager.logMessage(1,"Cannot get camera array. Camera Info cache may be null");
            return;
        }

        // Type 0 builds the defaults, shows them and takes the snapshot at once. Type 1 sends
        // request 30605, and setDeviceInfo does the same work when the reply arrives. Any other
        // type does nothing here.
        switch (modeType) {
            case 0:
                showOutsideConnectDialog();
                refreshAll();
                try {
                    // The snapshot is taken after the defaults are filled in, so a later cancel
                    // compares the edits against these defaults.
                    savedJson = isLandscape();
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
                break;
            case 1:
                reverseQualityIndex(30605);
                break;
        }
    }

    private void bindViews(View view) {
        cameraList = (HdcamerasCustomScrollListView) view.findViewById(R.id.listitem);
        deleteButton = (ImageButton) view.findViewById(R.id.btn_mode_del);
        deleteButton.setOnClickListener(this);
        iconText = (TextView) view.findViewById(R.id.txt_icon_mode);
        nameEdit = (EditText) view.findViewById(R.id.edt_mode_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the icon preview as the name is typed. Ids 0, 1 and 2 show a fixed
                // picture with no letters, id 3 shows the first character, and any other id shows
                // one or two characters: with isTargetMode true, "Night" gives "Ni"; with it
                // false, just "N". An empty name shows the default placeholder instead.
                if (modeId == 1) {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(1)));
                    iconText.setText("");
                } else if (modeId == 2) {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(2)));
                    iconText.setText("");
                } else if (modeId != 0) {
                    if (modeId == 3) {
                        iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(3)));
                        if (s.length() != 0) {
                            iconText.setText(s.subSequence(0, 1));
                            iconText.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.txt_icon_default).setVisibility(View.GONE);
                        } else {
                            iconText.setText("");
                            view.findViewById(R.id.txt_icon_default).setVisibility(View.VISIBLE);
                        }
                    } else {
                        iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(3)));
                        if (s.length() != 0) {
                            if (isTargetMode(entries, modeId, true, s.toString())) {
                                if (s.length() > 1) {
                                    iconText.setText(s.subSequence(0, 2));
                                } else {
                                    iconText.setText(s.subSequence(0, 1));
                                }
                            } else {
                                iconText.setText(s.subSequence(0,1));
                            }
                            iconText.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.txt_icon_default).setVisibility(View.GONE);
                        } else {
                            iconText.setText("");
                            view.findViewById(R.id.txt_icon_default).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(0)));
                    iconText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the read-only label in step with the editor after each change.
                nameText.setText(nameEdit.getText().toString());
            }
        });
        nameEdit.setTextColor(Color.WHITE);
        iconImage = (ImageView) view.findViewById(R.id.mode_icon_button);
        // getQualityLabel also rewrites deviceKind and hides iconText for ids 0 to 2, so iconText
        // must already be bound before this call, as it is above.
        iconImage.setImageDrawable(getActivity().getResources().getDrawable(getQualityLabel(modeId)));
        iconText = (TextView) view.findViewById(R.id.txt_icon_mode);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        entries = appState.getModeList();
        gradientView = view.findViewById(R.id.view_gradient);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Hides the bottom fade once the content's bottom edge is in view. For example, a
                // child bottom of 1200 with a view height of 800 and scrollY of 400 gives 1200 <=
                // 1200, so the gradient is hidden.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    gradientView.setVisibility(View.GONE);
                } else {
                    gradientView.setVisibility(View.VISIBLE);
                }
                // Keeps the latest position so that focus changes on the name editor can restore
                // it.
                scrollX = scrollView.getScrollX();
                scrollY = scrollView.getScrollY();
            }
        });
        nameText = (TextView) view.findViewById(R.id.txt_name);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a blank name leaves the editor visible so the field does not
                // vanish; otherwise the label takes its place. In both cases the keyboard is
                // closed and the scroll position saved on focus gain is restored.
                if (!hasFocus) {
                    if (nameEdit.getText().toString().trim().isEmpty()) {
                        nameEdit.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                    }
                    nameText.setVisibility(View.VISIBLE);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    scrollView.smoothScrollTo(scrollX, scrollY);
                } else {
                    nameText.setVisibility(View.GONE);
                    scrollX = scrollView.getScrollX();
                    scrollY = scrollView.getScrollY();
                }
            }
        });
        nameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps the label for the editor and sends the editor a synthetic down and up at
                // its origin, so it takes focus as if tapped, then moves the caret to the end.
                // Returning false lets the touch continue to other handlers.
                nameText.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.dispatchTouchEvent(
                        MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0, 0, 0
                        )
                );
                nameEdit.dispatchTouchEvent(
                        MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0, 0, 0
                        )
                );
                nameEdit.setSelection(nameEdit.getText().length());
                return false;
            }
        });
        // On bases of kind 5, modes with id 1 and 2 cannot be deleted from this screen, so the
        // button is hidden.
        if (isPersonDetectionCamera() && (modeId == 1 || modeId == 2)) {
            deleteButton.setVisibility(View.GONE);
        }

        // Apply the activity's bottom inset as bottom padding of the scroll view
        HdcamerasModeControlActivity modeControlActivity = (HdcamerasModeControlActivity) getActivity();
        // The cast above throws ClassCastException if the host is any other activity, and
        // bottomInset is read only once, here.
        scrollView.setPadding(0, 0, 0, modeControlActivity.bottomInset);
    }

    private void getQualityLabels() {
        // Help dialogs set mCurrentDialog to -1, so their button presses fall to the default
        // branch of onDialogClick and change nothing.
        mCurrentDialog = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA055_MODE_CONTROL_HELP));
    }

    @Override
    public void refreshView() {
        // A view refresh shows the sound detection setting dialog; onGeofenceEditClicked and the
        // sound help button open the same dialog.
        showTutorialIfNeeded();
    }

    private void showTutorialIfNeeded() {
        mCurrentDialog = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.MOD022_SOUND_DETECTION_SETTING_DIALOG));
    }

    private void isDeregistrationPending() {
        mCurrentDialog = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.MOD023_TEMPERATURE_DETECTION_SETTING_DIALOG));
    }

    private void checkConnectionStatus() {
        mCurrentDialog = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA108_MODE_SYNC_HELP));
    }

    private void resetHdcamConnection() {
        // Id 0 marks the delete confirm: positive sends request 30606, and negative returns to the
        // mode switch screen.
        mCurrentDialog = 0;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA014_MODE_DELETE_MODE));
    }

    private void onUpnpSearchRequested() {
        // Does not set mCurrentDialog, so the notice's buttons are handled under whatever id is
        // current when they are pressed.
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA037_MODE_NAME_EMPTY_NOTICE));
    }

    private void clearLoginCredentials() {
        // Id 3 marks the cancel confirm, whose save-or-leave logic is in onDialogClick.
        mCurrentDialog = 3;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA036_MODE_CANCEL_CONFIRM));
    }

    private void dismissTaggedDialog() {
        // Id 9: positive turns 24-hour recording on and event recording off.
        mCurrentDialog = 9;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA246_SAVE_24H_RECORDING_DATA_TO_SDCARD));
    }

    private void isReturnedFromLogin() {
        // Id 11: positive turns 24-hour recording off and event recording on.
        mCurrentDialog = 11;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA249_RECORD_NOTIFY_TURN_ON));
    }

    private void getLoginResult() {
        // Id 8 has no branch in onDialogClick, so this notice only informs; a positive press just
        // resets the id to -1.
        mCurrentDialog = 8;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA173_UNDELETABLEMODE_BY_GEOFENCE));
    }

    /**
     * Fills the screen for a new mode. The name becomes the hdcameras_mode_n string formatted with
     * modeId, the delete button is hidden, and one CameraSettings3 with default values is built
     * for each cached camera.
     */
    private void showOutsideConnectDialog() {
        nameEdit.setText(String.format(getString(R.string.hdcameras_mode_n), modeId));
        nameEdit.setVisibility(View.INVISIBLE);
        savedName = nameEdit.getText().toString();
        nameText.setText(String.format(getString(R.string.hdcameras_mode_n), modeId));
        nameText.setVisibility(View.VISIBLE);
        // Takes the first two characters when isTargetMode holds, otherwise one, so in the first
        // case the formatted name must have at least two characters.
        iconText.setText(isTargetMode(entries, modeId, true, nameEdit.getText().toString()) ? nameEdit.getText().subSequence(0, 2) : nameEdit.getText().subSequence(0, 1));
        deleteButton.setVisibility(View.GONE);
        List<CameraInfo> cameraList = getCameraList(appState.getBaseVianaId());
        if (cameraList != null) {
            // Each pass replaces modeData, cameraNo and cameraName, so after the loop they hold
            // the last camera's values while cameraModes holds one entry per camera.
            for (int i = 0; i < cameraList.size(); i++) {
                modeData = new CameraSettings3();
                cameraNo = cameraList.get(i).getCameraNo();
                cameraName = cameraList.get(i).getCameraName();
                modeData.setCameraName(cameraList.get(i).getCameraName());
                modeData.setCameraNo(cameraList.get(i).getCameraNo());
                modeData.setNotifyMotion(1);
                modeData.setIsRecording(1);
                modeData.setIsLighting(0);
                // The default clip length comes from each camera's own kind: 15 for kinds 3, 4 and
                // 8, otherwise 10.
                modeData.setRecordingTime(((cameraList.get(i).getDeviceKind() == 4
                        || cameraList.get(i).getDeviceKind() == 3
                        || cameraList.get(i).getDeviceKind() == 8) ?
                        15 :
                        10));
                modeData.setMotionAlertNewCamera(0);
                modeData.setLightBrightness(3);
                // The privacy shutter default, like the checks below, uses the base's kind
                // instead: 2 for kinds 3 and 4, otherwise 0.
                if (isDeviceKind3() || isDeviceKind4()) {
                    modeData.setIsPrivacyShutter(2);
                } else {
                    modeData.setIsPrivacyShutter(0);
                }
                // Kind 5 starts with 24-hour recording off and both motion and person notices on;
                // kinds 6 and 7 start with sound and temperature detection on.
                if (isPersonDetectionCamera()) {
                    modeData.setIs24hRecording(0);
                    modeData.setNotifyMotion(1);
                    modeData.setNotifyPerson(1);
                }
                if(isSensorCamera() || isSensorCameraVariant())
                {
                    modeData.setSoundDetection(1);
                    modeData.setTemperatureDetection(1);
                }
                cameraModes.add(modeData);
            }
        } else {
            uiManager.logMessage(1,"Cache null.");
        }
    }

    /**
     * Builds the save payload. modeID and icon both carry modeId, the name passes through
     * truncateUtf8 with limit 40, and cameraArray holds modeData's settings JSON, or is empty when
     * modeData is null. The same output serves as the snapshot compared on cancel, so any field
     * added here also counts as an edit.
     */
    private JSONObject isLandscape() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("modeID", modeId);
        jsonObject.put("icon", modeId);
        jsonObject.put("name", truncateUtf8(nameEdit.getText().toString(), 40));
        JSONArray cameraArray = new JSONArray();
        if (modeData != null) {
            cameraArray.put(modeData.toSettingsJson());
        }
        jsonObject.put("cameraArray", cameraArray);
        return jsonObject;
    }

    /**
     * Sends request 30606 with deleteModeID as a one-element array holding modeId; a successful
     * reply clears the cached mode settings and opens the mode switch screen. A JSON error is
     * logged and no request is sent.
     */
    private void startLocationTracking() {
        try {
            JSONObject data = new JSONObject();
            JSONArray mode = new JSONArray();
            mode.put(modeId);
            data.put("deleteModeID", mode);
            showDisconnected();
            sendCommand(30606, data);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            uiManager.logMessage(1, "RequestId 30606: Request error.");
        }
    }

    /**
     * Returns true when the access location info names this mode as its in-area or out-of-area
     * mode; missing info gives false.
     */
    private boolean stopLocationUpdates() {
        boolean exists = false;
        JSONObject accessInfo = appState.getAccessLocationInfo(false);
        if (accessInfo != null) {
            int inMode = accessInfo.optInt("inAreaMode");
            int outMode = accessInfo.optInt("outOfAreaMode");
            exists = (inMode == modeId || outMode == modeId);
        }

        return exists;
    }

    @Override
    public void onDurationClick(CameraSettings3 m, int position) {
        showDurationDialog(m);
    }

    /**
     * Opens the recording duration picker for m with id 2, using the dialog's short duration
     * setting on kind 5 bases.
     */
    private void showDurationDialog(CameraSettings3 m) {
        mCurrentDialog = 2;
        durationDialog = new DurationDialog(getModeActivity(), DurationDialog.CorrectionOption.MOD012_RECORDING_DURATION);
        durationDialog.setCancelable(true);
        durationDialog.setShortDuration(isPersonDetectionCamera());
        // Splits the stored seconds into minutes and a five-second step index. For example, 75 s
        // gives 1 minute and index 3, and onDialogClick rebuilds 1*60 + 3*5 = 75. A remainder
        // below five seconds is dropped, so 62 s would come back as 60 if confirmed.
        int min = m.getRecordingTime() / 60;
        int sec = (m.getRecordingTime() % 60) / 5;
        durationDialog.setMinutes(min);
        durationDialog.setSeconds(sec);
        applyCameraStatus(durationDialog);
    }

    /**
     * Hides progress only when the reply concerns the base currently shown, so a late reply for
     * another base leaves this screen alone.
     */
    @Override
    protected void getContactPhones(String baseVianaId) {
        super.getContactPhones(baseVianaId);
        boolean canUpdateView = TextUtils.equals(appState.getBaseVianaId(), baseVianaId);
        if (canUpdateView) {
            hideProgress();
        }
    }

    @Override
    public void onGeofenceEditClicked() {
        showTutorialIfNeeded();
    }

    @Override
    public void onDetectedHelpClick() {
        getQualityLabels();
    }

    /**
     * After a save request this leaves for the mode switch screen; otherwise it only logs when the
     * current base's camera list is missing or empty.
     */
    @Override
    protected void canDialogDisplayed(String baseVianaId) {
        super.canDialogDisplayed(baseVianaId);
        CameraLogger.logTrace("baseVianaId : " + baseVianaId);
        if (saveRequested) {
            hideProgress();
            // Passes false to replaceFragment, whereas the cancel and negative paths pass true.
            replaceFragment(HdcamerasModeSwitchFragment.newInstance(), false);
            return;
        }

        String currentId = appState.getBaseVianaId();
        boolean canUpdateView = TextUtils.equals(currentId, baseVianaId);
        if ((canUpdateView) && (modeData != null)) {
            List<CameraInfo> cameraList = getCameraList(currentId);
            if (cameraList == null || cameraList.isEmpty()) {
                uiManager.logMessage(1,"Cache null.");
            }
        }
    }

    /**
     * Opens the cancel confirm with id 3.
     */
    public void onCancelClick() {
        clearLoginCredentials();
    }

    /**
     * These row callbacks ignore m and position; the pickers they open read from and write to
     * modeData.
     */
    @Override
    public void onBrightnessClick(CameraSettings3 m, int position) {
        showBrightnessDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_brighness_camera_value_array));
    }

    @Override
    public void onLightingClick(CameraSettings3 m, int position) {
        showLightTypeDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_light_type_camera_value_array));
    }

    @Override
    public void onGeofenceToggled() {
        checkConnectionStatus();
    }

    /**
     * Base kinds 2, 6, 7 and 8 get the pet value list and other kinds get the standard one;
     * getBaseInformationData must return a value here.
     */
    @Override
    public void onPrivacyClick(CameraSettings3 m, int position) {
        if (appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 2
                || appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 6
                || appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 7
                || appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 8) {
            showPrivacyDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_privacy_mode_camera_value_array_for_pet));
        } else {
            showPrivacyDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_privacy_mode_camera_value_array));
        }
    }

    @Override
    public void onTemperatureHelpClick() {
        isDeregistrationPending();
    }

    /**
     * The value list depends on the row's isSupportedKind, while the preselected index in
     * showSoundDialog depends on whether the base is a camera without a base station.
     */
    @Override
    public void onSoundTypeClick(CameraSettings3 m, int position) {
        if (m.isSupportedKind()) {
            showSoundDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_sound_withoutbs_camera_value_array));

        } else {
            showSoundDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_sound_entrance_camera_value_array));
        }
    }

    @Override
    public void onMotionClick(CameraSettings3 m, int position) {
        showMotionDialog(getResources().getStringArray(R.array.hdcameras_mode_motion_detection_notification_value_array));
    }

    /**
     * The list runs opposite to the stored level, so the start index is 3 minus the level: level 3
     * starts at 0 and level 1 at 2, while level 0 also starts at 0.
     */
    private void showBrightnessDialog(String[] languageArray) {
        mCurrentDialog = 5;
        int prevBrightness = modeData.getLightBrightness();
        choiceDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD015_SELECT_BRIGHTNESS_LEVEL);
        if (prevBrightness == 0) {
            choiceDialog.setFirstValue(0);
        } else {
            choiceDialog.setFirstValue(3 - prevBrightness);
        }
        choiceDialog.setAutoScroll(true);
        choiceDialog.setValues(languageArray);
        applyCameraStatus(choiceDialog);
    }

    /**
     * Stored values 0 and 1 appear swapped in the list: 0 preselects index 1, 1 preselects index
     * 0, and 2 stays at 2. Other values leave the dialog's own default.
     */
    private void showLightTypeDialog(String[] languageArray) {
        mCurrentDialog = 4;
        int prevLightType = modeData.getIsLighting();
        choiceDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD017_SELECT_LIGHT_TYPE);
        switch (prevLightType) {
            case 0:
                choiceDialog.setFirstValue(1);
                break;
            case 1:
                choiceDialog.setFirstValue(0);
                break;
            case 2:
                choiceDialog.setFirstValue(2);
                break;
            default:
                break;
        }
        choiceDialog.setAutoScroll(true);
        choiceDialog.setValues(languageArray);
        applyCameraStatus(choiceDialog);
    }

    /**
     * Uses the same swap as the light type picker: stored 0 selects index 1, stored 1 selects
     * index 0, and 2 stays at 2.
     */
    private void showPrivacyDialog(String[] languageArray) {
        mCurrentDialog = 6;
        int previousPrivacy = modeData.getIsPrivacyShutter();
        choiceDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD016_PRIVACY_MODE);
        switch (previousPrivacy) {
            case 0:
                choiceDialog.setFirstValue(1);

                break;
            case 1:
                choiceDialog.setFirstValue(0);
                break;
            case 2:
                choiceDialog.setFirstValue(2);
                break;
            default:
                break;
        }
        choiceDialog.setAutoScroll(true);
        choiceDialog.setValues(languageArray);
        applyCameraStatus(choiceDialog);
    }

    /**
     * Replies to this screen's three request codes go to setDeviceInfo when the result code is 0
     * and to applyDeviceInfo otherwise; other codes are only logged.
     */
    @Override
    protected void onSocketResult(WebSocketMessage response, int socketResultCode) {
        super.onSocketResult(response, socketResultCode);

        switch (response.getRequestCode()) {
            case 30604:
            case 30605:
            case 30606:
                if (socketResultCode == 0) {
                    setDeviceInfo(response);
                } else {
                    applyDeviceInfo(response);
                }
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
        }
    }

    /**
     * For the two recording switches, bSendCheck picks the direction: true turns that recording
     * off at once, and false turns it on, directly or through a confirm dialog. Branches that open
     * a dialog return early and leave the redraw to onDialogClick, and unknown ids return without
     * redrawing.
     */
    @Override
    public void onToggle(View img, boolean bSendCheck, int position) {
        switch (img.getId()) {
            case R.id.switch_notify:
                int motionOn = ((ToggleButton) img).isChecked() ? 1 : 0;
                modeData.setNotifyMotion(motionOn);
                break;

            // Turning 24-hour recording on always goes through confirm id 9, which also switches
            // event recording off.
            case R.id.switch_24_7_record:
                if (bSendCheck) {
                    modeData.setIs24hRecording(0);
                } else {
                    dismissTaggedDialog();
                    return;
                }
                break;
            case R.id.switch_record:
                if (bSendCheck) {
                    modeData.setIsRecording(0);
                } else {
                    // Event recording turns on directly only while 24-hour recording is off;
                    // otherwise confirm id 11 must switch 24-hour recording off first.
                    if (modeData.getIs24hRecording() == 0) {
                        modeData.setIsRecording(1);
                    } else {
                        isReturnedFromLogin();
                        return;
                    }
                }
                break;
            case R.id.switch_sound_detection_notify:
                CameraLogger.logTrace("sound detec notify hdcamera18");
                int soundDetection = ((ToggleButton)img).isChecked() ? 1 : 0;
                modeData.setSoundDetection(soundDetection);
                break;
            case R.id.switch_temperature_detection_notify:
                CameraLogger.logTrace("sound detec notify hdcamera18");
                int temperatureDetection = ((ToggleButton)img).isChecked() ? 1 : 0;
                modeData.setTemperatureDetection(temperatureDetection);
                break;
            default:
                return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies a picker's selection as it changes, then rebuilds the list. The sound picker (id 1)
     * stores the position plus one when isSupportedKind holds, so position 2 becomes 3. The light
     * type picker (4) stores the position unchanged, and the brightness picker (5) stores 3 minus
     * the position.
     */
    @Override
    public void onStatusCode(int selectPosition) {
        super.onStatusCode(selectPosition);
        CameraLogger.logTrace(" mCurrentDialog : " + mCurrentDialog);
        switch (mCurrentDialog) {
            case 1:
                int motionAlert = selectPosition;
                if (modeData.isSupportedKind()) {
                    motionAlert++;
                }
                modeData.setMotionAlertNewCamera(motionAlert);
                break;
            case 4:
                modeData.setIsLighting(selectPosition);
                break;
            case 5:
                modeData.setLightBrightness(3 - selectPosition);
                break;

            case 6:
                int previousPrivacy = modeData.getIsPrivacyShutter();
                switch (previousPrivacy) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
                break;
        }
        refreshAll();
    }

    /**
     * Dispatches each button press on mCurrentDialog, which names the dialog opened last. After
     * any positive press the id is reset to -1, while a negative press leaves it as it is.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int selectType) {
        super.onDialogClick(dialog, selectType);
        switch (selectType) {
            case DialogInterface.BUTTON_POSITIVE:
                switch (mCurrentDialog) {
                    case 0:
                        appState.setExpanded(false);
                        // Collapses the expanded state before sending delete request 30606.
                        startLocationTracking();
                        break;
                    case 1:
                        if (choiceDialog != null) {
                            int preCheckedPos = choiceDialog.getSelectedPosition();
                            // The last list entry, index 5 for a camera without a base station and
                            // 4 otherwise, means no sound alert and stores 0. Any other index i
                            // stores i + 1, so index 2 becomes 3.
                            if (preCheckedPos == (appState.isCameraWithoutBaseStation(appState.getBaseVianaId()) ? 5 : 4)) {
                                modeData.setMotionAlertNewCamera(0);
                                refreshAll();
                            } else {
                                modeData.setMotionAlertNewCamera(preCheckedPos + 1);
                                refreshAll();
                            }
                        }
                        break;
                    case 2:
                        if (durationDialog != null) {
                            // Reverses the split done in showDurationDialog: minutes times 60 plus
                            // five-second steps times 5.
                            int duration = durationDialog.getMinutes() * 60 +
                                    durationDialog.getSeconds() * 5;
                            modeData.setRecordingTime(duration);
                            refreshAll();
                        }
                        break;
                    case 3:
                        // A blank name shows the empty-name notice and restores savedName.
                        // Otherwise a new mode, or one whose current JSON differs from savedJson,
                        // is saved with 30604. With no snapshot, or an equal one, the screen
                        // returns without sending anything.
                        if (validateInput()) {
                            onUpnpSearchRequested();
                            nameEdit.setText(savedName);
                        } else {
                            try {
                                if ((modeType == 0) || ((savedJson != null)
                                        && (!TextUtils.equals(savedJson.toString(), isLandscape().toString())))) {
                                    saveRequested = true;
                                    reverseQualityIndex(30604);
                                } else {
                                    replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                                }
                            } catch (JSONException e) {
                                CameraLogger.logErrorTrace(e.getMessage());
                            }
                        }
                        break;
                    case 4:
                        if (choiceDialog != null) {
                            int preCheckedPos = choiceDialog.getSelectedPosition();
                            // Undoes the swap from showLightTypeDialog: index 0 stores 1, index 1
                            // stores 0, and index 2 stores 2.
                            if (preCheckedPos == 2) {
                                modeData.setIsLighting(preCheckedPos);
                                refreshAll();
                            } else {
                                modeData.setIsLighting((preCheckedPos == 0) ? 1 : 0);
                                refreshAll();
                            }
                        }
                        break;
                    case 5:
                        if (choiceDialog != null) {
                            int preCheckedPos = choiceDialog.getSelectedPosition();
                            CameraLogger.logTrace("mDialogFactory.getCheckedPos()=" + preCheckedPos);
                            // Turns the index back into a level: index 0 stores 3, and index 2
                            // stores 1.
                            modeData.setLightBrightness(3 - preCheckedPos);
                            refreshAll();
                        }
                        break;
                    case 6:
                        if (choiceDialog != null) {
                            int checkedItemPosition = choiceDialog.getSelectedPosition();
                            // Two passes undo the privacy swap: index 0 becomes 1, index 1 becomes
                            // 0, and any other index, such as 2, is stored as it is.
                            int privacyIndex = choiceDialog.getSelectedPosition() == 0
                                    ? 1
                                    : checkedItemPosition;
                            privacyIndex = choiceDialog.getSelectedPosition() == 1
                                    ? 0
                                    : privacyIndex;
                            modeData.setIsPrivacyShutter(privacyIndex);
                            refreshAll();
                        }
                        break;
                    case 9:
                        modeData.setIs24hRecording(1);
                        modeData.setIsRecording(0);
                        CameraLogger.logTrace("mode data = " + modeData.toString());
                        adapter.notifyDataSetChanged();
                        break;
                    case 10:
                        if (choiceDialog != null) {
                            int checkedItemPosition = choiceDialog.getSelectedPosition();
                            CameraLogger.logWarn("mDialogFactory.getCheckedPos()=" + checkedItemPosition);
                            // Index 2 turns both notices off, index 1 keeps only person notices
                            // (person 1, motion 0), and index 0 turns both on, matching the
                            // preselection in showMotionDialog.
                            if (checkedItemPosition == 2) {
                                modeData.setNotifyPerson(2 - checkedItemPosition);
                                modeData.setNotifyMotion(2 - checkedItemPosition);
                            } else {
                                if (checkedItemPosition == 1) {
                                    modeData.setNotifyPerson(checkedItemPosition);
                                    modeData.setNotifyMotion(1 - checkedItemPosition);
                                } else {
                                    if (checkedItemPosition == 0) {
                                        modeData.setNotifyPerson(1 + checkedItemPosition);
                                        modeData.setNotifyMotion(1 - checkedItemPosition);
                                    }
                                }
                            }
                            CameraLogger.logWarn("person notice :" + modeData.toString());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 11:
                        modeData.setIs24hRecording(0);
                        modeData.setIsRecording(1);
                        CameraLogger.logTrace("mode data = " + modeData.toString());
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // The reset means a later positive press on a dialog that sets no id is not
                // applied to this dialog's branch.
                mCurrentDialog = -1;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // A negative press on the cancel confirm or the delete confirm leaves without
                // saving; the delete path also collapses the expanded state.
                if (mCurrentDialog == 3) {
                    replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                }
                if (mCurrentDialog == 0) {
                    appState.setExpanded(false);
                    replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                }
                break;
        }
    }

    /**
     * Sends 30604 with the full isLandscape payload, or 30605 with just modeID. The progress call
     * comes after the send, and a JSON error is logged without sending.
     */
    private void reverseQualityIndex(int requestCode) {
        JSONObject settings = null;
        try {
            switch (requestCode) {
                case 30604:
                    settings = isLandscape();
                    break;
                case 30605:
                    settings = new JSONObject().put("modeID", modeId);
                    break;
            }
            CameraLogger.logTrace("sendWebSocketRequest = " + settings);
            sendCommand(requestCode, settings);
            showDisconnected();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            uiManager.logMessage(1,"Web Socket Request error");
        }
    }

    /**
     * A successful 30604 or 30606 clears the base's cached mode settings and replaces this screen
     * with the switch screen. A 30605 reply fills the screen and takes the snapshot that later
     * shows whether anything changed.
     */
    private void setDeviceInfo(WebSocketMessage response) {
        switch (response.getRequestCode()) {
            case 30604:
            case 30606:
                appState.clearModeSettings(appState.getBaseVianaId());
                replaceFragment(HdcamerasModeSwitchFragment.newInstance(), false);
                break;
            case 30605:
                showDeviceInfo(response);
                refreshAll();
                try {
                    savedJson = isLandscape();
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
                break;
        }
    }

    /**
     * Finds the first scenario in data.scenarioList whose modeID equals modeId, shows its name and
     * icon letters, and appends its parsed settings to cameraModes; with no match, modeData stays
     * null. A missing key or a wrong type throws JSONException, which is logged.
     */
    private void showDeviceInfo(WebSocketMessage response) {
        if (response != null) {
            try {
                JSONObject data = response.getResponseData().getJSONObject("data");
                JSONArray scenarioData = data.getJSONArray("scenarioList");
                if (scenarioData != null && scenarioData.length() > 0) {
                    for (int i = 0; i < scenarioData.length(); i++) {
                        JSONObject scenario = scenarioData.getJSONObject(i);
                        if (modeId == scenario.getInt("modeID")) {
                            nameEdit.setText(scenario.optString("name"));
                            nameEdit.setVisibility(View.GONE);
                            savedName = nameEdit.getText().toString();
                            nameText.setText(scenario.optString("name"));
                            nameText.setVisibility(View.VISIBLE);
                            String name = scenario.optString("name");
                            // Shows one character unless isTargetMode holds and the name is longer
                            // than one character, so "Away" shows "Aw" when isTargetMode holds and
                            // "A" otherwise.
                            if (!isTargetMode(entries, modeId, true, name)) {
                                iconText.setText(name.substring(0, 1));
                            } else if (name.length() > 1) {
                                iconText.setText(name.substring(0, 2));
                            } else {
                                iconText.setText(name.substring(0, 1));
                            }
                            modeData = getSensorLabel(scenario);
                            cameraModes.add(modeData);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else {
            uiManager.logMessage(1,"RequestId 30611: Data null");
        }
    }

    /**
     * Preselects from the two notice flags: both off gives index 2, motion off with person on
     * gives 1, and every other pair, including motion on with person off, gives 0.
     */
    private void showMotionDialog(String[] languageArray) {
        mCurrentDialog = 10;
        int notifyPerson = modeData.getNotifyPerson();

        int notifyMotion = modeData.getNotifyMotion();

        choiceDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD018_MOTION_DETECTION_NOTIFICATION);
        if (notifyMotion == 0 && notifyPerson == 0) {
            choiceDialog.setFirstValue(2);
        } else if (notifyMotion == 0 && notifyPerson == 1) {
            choiceDialog.setFirstValue(1);
        } else {
            choiceDialog.setFirstValue(0);
        }
        choiceDialog.setAutoScroll(true);
        choiceDialog.setValues(languageArray);
        applyCameraStatus(choiceDialog);

    }

    /**
     * A stored 0 means no sound alert and maps to the last list index, 5 for a camera without a
     * base station and 4 otherwise. A stored value v maps to index v - 1, so 3 maps to 2.
     */
    private void showSoundDialog(String[] languageArray) {
        int previousAlert = appState.isCameraWithoutBaseStation(appState.getBaseVianaId()) ?
                5 :
                4;
        mCurrentDialog = 1;
        choiceDialog = new StringPickerDialog(getModeActivity(), StringPickerDialog.PickerMode.MOD019_SELECT_SOUND);
        int type = modeData.getMotionAlertNewCamera();
        if (type == 0) {
            choiceDialog.setFirstValue(previousAlert);
        } else {
            choiceDialog.setFirstValue(type - 1);
        }
        choiceDialog.setAutoScroll(true);
        choiceDialog.setValues(languageArray);
        applyCameraStatus(choiceDialog);
    }

    /**
     * Handles toolbar, delete and row buttons by view id; several ids open the same dialog helpers
     * that the adapter callbacks use.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_mode_del:
            case R.id.button_delete:
                // Only existing modes, whose type is not 0, can be deleted. A mode used by the
                // access location info, on a base for which isBaseStationOnly holds, gets notice
                // id 8 instead of the delete confirm.
                if (modeType != 0) {
                    BaseInformation baseInfo = appState.getBaseInformationData(appState.getBaseVianaId());
                    boolean paired = stopLocationUpdates();
                    if (paired && appState.isBaseStationOnly(baseInfo.getBaseVianaId())) {
                        getLoginResult();
                    } else {
                        resetHdcamConnection();
                    }
                }
                break;
            case R.id.txt_mode_recording_time:
                break;
            case R.id.txt_floor_lighting_type:
                showLightTypeDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_light_type_camera_value_array));
                break;
            case R.id.txt_floor_brightness:
                showBrightnessDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_brighness_camera_value_array));
                break;
            case R.id.img_hdcameras_privacy_mode:
                // Unlike onPrivacyClick, this path checks for missing base info and gives the pet
                // list only to kinds 2, 6 and 7.
                if (appState.getBaseInformationData(appState.getBaseVianaId()) != null &&
                        (appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 2
                                || appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 6
                                || appState.getBaseInformationData(appState.getBaseVianaId()).getDeviceKind() == 7)) {
                    showPrivacyDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_privacy_mode_camera_value_array_for_pet));
                } else {
                    showPrivacyDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_privacy_mode_camera_value_array));
                }
                break;
            case R.id.txt_edit:
            case R.id.txt_mode_action:
            case R.id.img_mode_action:
            case R.id.btn_ok:
                // Saving checks only for a blank name; unlike the cancel path, it sends 30604
                // whether or not anything changed, and it collapses the expanded state.
                if (validateInput()) {
                    onUpnpSearchRequested();
                    nameEdit.setText(savedName);

                } else {
                    saveRequested = true;
                    reverseQualityIndex(30604);
                    appState.setExpanded(false);
                }
                break;
            case R.id.img_mode_sound:
                // Here the value list depends on whether the base is a camera without a base
                // station, not on the row's kind.
                if (appState.isCameraWithoutBaseStation(appState.getBaseVianaId())) {
                    showSoundDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_sound_withoutbs_camera_value_array));
                } else {
                    showSoundDialog(getResources().getStringArray(R.array.hdcameras_mode_setting_sound_withoutbs_camera_value_array_for_BS));
                }
                break;

            case R.id.img_home:
                onNormalLayout();
                break;
            case R.id.btn_cancel:
                onCancelClick();
                break;
            case R.id.btn_mode_sound_detected_help:
                showTutorialIfNeeded();
                break;
            case R.id.btn_mode_temperature_detected_help:
                isDeregistrationPending();
                break;
            case R.id.btn_mode_info:
                getQualityLabels();
                break;
            case R.id.btn_mode_sync_help:
                checkConnectionStatus();
                break;
            case R.id.switch_mode_record:
                if (!recordToggle.isChecked()) {
                    recordingTimeText.setEnabled(false);
                } else {
                    recordingTimeText.setEnabled(true);
                }
                modeData.setIsRecording(recordToggle.isChecked() ? 1 : 0);
                break;
            case R.id.switch_mode_push_notification:
                modeData.setNotifyMotion(pushToggle.isChecked() ? 1 : 0);
                break;
        }
    }

    /**
     * Parses the first entry of the scenario's cameraArray into a new CameraSettings3. The camera
     * name comes from the first cached camera, not from the reply, so that list must hold at least
     * one camera. On JSONException the fields set so far stay, and the rest keep the object's
     * defaults.
     */
    public CameraSettings3 getSensorLabel(JSONObject scenario) {
        CameraSettings3 cameraSettings = new CameraSettings3();
        try {
            JSONArray cameraArray = scenario.getJSONArray("cameraArray");
            JSONObject cameraArrayObject = cameraArray.getJSONObject(0);
            List<CameraInfo> cameraList = getCameraList(appState.getBaseVianaId());
            cameraSettings.setCameraName(cameraList.get(0).getCameraName());
            cameraSettings.setCameraNo(cameraArrayObject.optInt("cameraNo"));
            cameraSettings.setMotionAlertNewCamera(cameraArrayObject.optInt("motionAlertNewcamera", 0));
            cameraSettings.setIsRecording(cameraArrayObject.optInt("isRecording"));
            // A missing recordingTime defaults to 15 for base kinds 3, 4 and 8 and to 10
            // otherwise; these are base kinds, whereas new-mode defaults use each camera's own
            // kind.
            cameraSettings.setRecordingTime((isDeviceKind3() || isDeviceKind4() || isDeviceKind8()) ?
                    cameraArrayObject.optInt("recordingTime", 15) :
                    cameraArrayObject.optInt("recordingTime", 10));
            cameraSettings.setNotifyMotion(cameraArrayObject.optInt("notifyMotion"));
            cameraSettings.setIsPrivacyShutter(cameraArrayObject.optInt("isPrivacyShutter", 2));
            cameraSettings.setIsLighting(cameraArrayObject.optInt("isLighting", 0));
            cameraSettings.setLightBrightness(cameraArrayObject.optInt("lightBrightness", 3));
            // Values below 10 are raised to that default, so a stored 5 on kind 3 becomes 15,
            // while 12 stays 12.
            if (cameraSettings.getRecordingTime() < 10) {
                cameraSettings.setRecordingTime((isDeviceKind3() || isDeviceKind4() || isDeviceKind8()) ?
                        15 : 10);
            }
            // Sensor and person fields are read only for the kinds that show them; other kinds
            // keep the object's defaults.
            if(isSensorCamera() || isSensorCameraVariant()){
                cameraSettings.setSoundDetection(cameraArrayObject.optInt("soundDetection"));
                cameraSettings.setTemperatureDetection(cameraArrayObject.optInt("temperatureDetection"));
            }
            if (isPersonDetectionCamera()) {
                cameraSettings.setIs24hRecording(cameraArrayObject.optInt("is24hRecording"));
                cameraSettings.setNotifyPerson(cameraArrayObject.optInt("notifyPerson"));
            }

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }

        return cameraSettings;
    }

    /** Kind 5 records 24 hours and notifies persons. */
    private boolean isPersonDetectionCamera() {
        return readDeviceKind() == 5;
    }

    /** Kinds 6 and 7 carry the sound and temperature sensors (see ModeSettingAdapter). */
    private boolean isSensorCamera() {
        return readDeviceKind() == 6;
    }

    private boolean isSensorCameraVariant() {
        return readDeviceKind() == 7;
    }

    /**
     * Reads the current base's kind from its stored JSON; a missing object or key reads as 0,
     * which matches none of the kind checks in this class.
     */
    private int readDeviceKind() {
        JSONObject baseObject = appState.readBaseInformationJson(appState.getBaseVianaId());
        return baseObject != null ? baseObject.optInt("deviceKind", 0) : 0;
    }

    /**
     * Uses the same lookup as readDeviceKind, checked against 3; the two methods below check 4 and
     * 8.
     */
    private boolean isDeviceKind3() {
        String baseVianaId = appState.getBaseVianaId();
        JSONObject baseObject = appState.readBaseInformationJson(baseVianaId);
        int deviceKind = 0;
        if (baseObject != null) {
            deviceKind = baseObject.optInt("deviceKind", 0);
        }
        return deviceKind == 3;
    }

    private boolean isDeviceKind4() {
        String baseVianaId = appState.getBaseVianaId();
        JSONObject baseObject = appState.readBaseInformationJson(baseVianaId);
        int deviceKind = 0;
        if (baseObject != null) {
            deviceKind = baseObject.optInt("deviceKind", 0);
        }
        return deviceKind == 4;
    }

    private boolean isDeviceKind8() {
        String baseVianaId = appState.getBaseVianaId();
        JSONObject baseObject = appState.readBaseInformationJson(baseVianaId);
        int deviceKind = 0;
        if (baseObject != null) {
            deviceKind = baseObject.optInt("deviceKind", 0);
        }
        return deviceKind == 8;
    }

    /**
     * Returns true when the name is blank, not when it is valid. Ideographic spaces (U+3000) are
     * removed first and trim drops ASCII whitespace, so a name made only of such spaces counts as
     * empty.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString().replaceAll("\u3000", "");
        return name.trim().isEmpty();
    }

    /**
     * Returns the drawable for a mode id according to the base kind, and for ids 0 to 2 also hides
     * iconText; any other id returns the circle drawable and leaves iconText as it was. Kinds 2, 6
     * and 8 share one picture set, and kinds outside 2, 5, 6, 7 and 8 use the basic picture for
     * both 0 and 2.
     */
    private int getQualityLabel(int imageLabel) {
        String baseVianaId = appState.getBaseVianaId();
        JSONObject baseObject = appState.readBaseInformationJson(baseVianaId);
        // When the base JSON is missing, the field keeps its last value instead of being reset.
        if (baseObject != null) {
            deviceKind = baseObject.optInt("deviceKind", 0);
        }

        if (deviceKind == 5) {
            switch (imageLabel) {
                case 0:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.basic_l;
                case 1:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.protected_l;
                case 2:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.cameramode_l;
                default:
                    return R.drawable.modecircle_l;
            }
        } else if (deviceKind == 2 || deviceKind == 6) {
            switch (imageLabel) {
                case 0:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.offmode_j;
                case 1:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.outside_j_l;
                case 2:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.at_home_j_l;
                default:
                    return R.drawable.modecircle_l;
            }
        } else if (deviceKind == 7) {
            switch (imageLabel) {
                case 0:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.basic_l;
                case 1:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.hdbaby_mode_l;
                case 2:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.privacy_l;
                default:
                    return R.drawable.modecircle_l;
            }
        }else if (deviceKind == 8) {
            switch (imageLabel) {
                case 0:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.offmode_j;
                case 1:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.outside_j_l;
                case 2:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.at_home_j_l;
                default:
                    return R.drawable.modecircle_l;
            }
        } else {

            switch (imageLabel) {
                case 0:
                case 2:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.basic_l;
                case 1:
                    iconText.setVisibility(View.GONE);
                    return R.drawable.protected_l;
                default:
                    return R.drawable.modecircle_l;
            }
        }

    }

}
