/*
 * Edits one mode: its name, an icon preview and a list of per-camera settings, and sends the
 * result over the web socket. When modeType is 0, the camera list is built locally from the cached
 * camera info with fixed defaults. When it is 1, the list comes from the reply to request 30605,
 * read by applyScenarioData and parseCameras. The adapter and dialog callbacks all write into the
 * shared cameraList, with currentPosition naming the row and pendingAction naming the dialog whose
 * positive button is awaited. Saving turns the name and cameraList into JSON through toModeJson
 * and sends it as request 30604. A successful 30604 or 30606 reply clears the camera cache and
 * moves on to HdcamerasModeSwitchFragment.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter.ModeItem;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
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
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings3;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.CustomScrollListView.HdcamerasCustomScrollListView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row clicks and toggles from ModeSettingAdapter through ModeActionListener; callbacks
 * with empty bodies leave the list untouched.
 */
public class HdcamerasModeEditFragment extends HdcamerasModeFragment implements ModeSettingAdapter.ModeActionListener {
    /**
     * Mode number read from the arguments. It is sent as both modeID and icon, selects the
     * matching scenario in a 30605 reply and picks the built-in picture in getModeIconRes.
     */
    private int modeId;
    /**
     * Read from the "type" argument. A value of 0 builds a new camera list locally and 1 loads it
     * from the server. Any value other than 0 allows deletion and turns on the unsaved-change
     * check on cancel.
     */
    private int modeType;
    private ModeToolbarFragment toolbar;
    private HdcamerasCustomScrollListView cameraListView;
    private EditText nameEdit;
    private ScrollView scrollView;
    /**
     * Scroll position updated by the scroll listener and when the name field gains focus; it is
     * restored when the field loses focus.
     */
    private int scrollX, scrollY;
    private List<ModeItem> modeItems;
    private ImageButton deleteButton;
    private TextView iconText;
    private ImageView iconImage;
    private SingleChoiceDialog2 choiceDialog;
    private DurationDialog durationDialog;
    private ModeSettingAdapter settingAdapter;
    private TextView nameText;
    /**
     * Name shown when the screen was filled; it is put back into the field when the user tries to
     * save an empty name.
     */
    private String originalName;

    /**
     * Which dialog's positive button is awaited: one of the ACTION_ codes below, or -1 for none.
     * onDialogClick switches on it and resets it after a positive click.
     */
    private int pendingAction = -1;

    private static final int ACTION_DELETE_MODE = 0;
    private static final int ACTION_SOUND_TYPE = 1;
    private static final int ACTION_DURATION = 2;
    private static final int ACTION_SHOW_DIALOG_CANCEL = 3;
    private static final int ACTION_SHOW_DIALOG_SENSOR_HELP = 8;

    /**
     * Set just before a save request goes out, so that canDialogDisplayed leaves for the switch
     * screen instead of staying.
     */
    private boolean saveRequested = false;
    /**
     * Snapshot of toModeJson taken right after the list is first filled; it is compared on cancel
     * to tell whether anything changed.
     */
    private JSONObject savedJson = null;

    /**
     * Maps camera number to device kind from the cached camera info. A kind of 0 makes
     * isEntranceCameraAt pick the entrance sound options.
     */
    private SparseIntArray deviceValues;
    private List<CameraSettings3> cameraList = new ArrayList<>();
    /**
     * Row index of the camera whose duration or sound dialog is open, used when that dialog's
     * answer arrives.
     */
    private int currentPosition = 0;
    /**
     * Makes refreshCameraList scroll to the top only the first time the list is shown, not after
     * later refreshes.
     */
    private boolean scrolledToTop = false;
    /**
     * Starts as the USA code and is replaced from the base information in onViewCreated;
     * onSoundTypeClick compares it with the code of AREA_CODE.C.
     */
    private int areaCode = AREA_CODE.USA.getCode();
    /**
     * Length of the option list last shown in the sound dialog; its last index stands for the off
     * choice.
     */
    private int soundOptionCount = 0;

    /**
     * Reads modeId and type from the arguments set by newInstance. Without arguments both stay 0,
     * which selects the local-build path.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            modeId = bundle.getInt("modeId");
            modeType = bundle.getInt("type");
        }
    }

    /**
     * Inflates the layout and sets up the action bar and the mode toolbar. Passing this to
     * setClickListener routes the toolbar's buttons to onClick, which is why onClick also handles
     * toolbar ids such as txt_mode_action.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_create_mode, container, false);
        new ActionBarFactory().createActionBar(getActivity(),
                ActionBarFactory.ActionBarScreen.MODE_CONTROL_SETTINGS);
        toolbar = ModeToolbarFragment.createForDisplayAndType(2, modeType);
        showToolbar(toolbar);
        toolbar.setClickListener(this);
        return view;
    }

    /**
     * Views are bound first because both filling paths write into nameEdit and nameText. If the
     * camera info for the current base is missing, no list is loaded and only a log message is
     * written. For type 0 the snapshot is taken after refreshCameraList so it matches the filled
     * list; for type 1 it is taken later, in onSocketResult. The area code is read on every path
     * and is needed once a sound dialog opens.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        String baseId = appState.getCurrentBaseId();

        if (appState.findCameraInfo(baseId) == null) {
            uiManager.logMessage(1, "Cannot get camera array. Camera Info cache may be null");
        } else {
            switch (modeType) {
                case 0:
                    loadModeCameras();
                    refreshCameraList();
                    try {
                        savedJson = toModeJson();
                    } catch (JSONException e) {
                        CameraLogger.error(e.getMessage());
                    }
                    break;
                case 1:
                    sendRequest(30605);
                    break;
            }
        }
        areaCode = appState.getBaseInformationData(baseId).getAreaCode();
    }

    /**
     * The listener bodies created here run later, after every field they use (iconImage,
     * modeItems, nameText) has been assigned further down. For that reason nameEdit must not be
     * given text before this method returns.
     */
    private void bindViews(View view) {
        cameraListView = (HdcamerasCustomScrollListView) view.findViewById(R.id.listitem);

        deleteButton = (ImageButton) view.findViewById(R.id.btn_mode_del);
        deleteButton.setOnClickListener(this);

        nameEdit = (EditText) view.findViewById(R.id.edt_mode_name);
        iconText = (TextView) view.findViewById(R.id.txt_icon_mode);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not using
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A built-in picture is used only when the name contains that mode's keyword and
                // modeId matches: 1 with "silent", 2 with "protect", 0 with "basic mode". In that
                // case getModeIconRes also hides the letters. Otherwise the plain circle is shown
                // with one or two leading letters: two only when isTargetMode is true and the text
                // has at least two characters. An empty name shows the default icon text view
                // instead.
                if (nameEdit.getText().toString().toLowerCase().contains("silent") && modeId == 1) {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getModeIconRes(1)));
                    iconText.setText("");
                } else if (nameEdit.getText().toString().toLowerCase().contains("protect") && modeId == 2) {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getModeIconRes(2)));
                    iconText.setText("");
                } else if (nameEdit.getText().toString().toLowerCase().contains("basic mode") && modeId == 0) {
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getModeIconRes(0)));
                    iconText.setText("");
                } else {
                    // getModeIconRes(3) falls to the default branch, so this is always the plain
                    // circle.
                    iconImage.setImageDrawable(getActivity().getResources().getDrawable(getModeIconRes(3)));
                    if (s.length() != 0) {
                        iconText.setText(isTargetMode(modeItems, modeId, false, s.toString()) && s.length() > 1 ? s.subSequence(0, 2) : s.subSequence(0, 1));
                        iconText.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.txt_icon_default).setVisibility(View.GONE);
                    } else {
                        iconText.setText("");
                        view.findViewById(R.id.txt_icon_default).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the read-only label in step with the field, so it shows the current name
                // whenever the field is hidden.
                nameText.setText(nameEdit.getText().toString());
            }
        });

        iconImage = (ImageView) view.findViewById(R.id.mode_icon_button);
        iconImage.setImageDrawable(getActivity().getResources().getDrawable(getModeIconRes(modeId)));

        modeItems = appState.getModeItems();

        rootView = view.findViewById(R.id.view_gradient);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // The gradient is hidden once the content's bottom lies within the visible area.
                // Example: with child bottom 1200, height 800 and scrollY 400, 1200 <= 1200 holds,
                // so it is hidden; at scrollY 399 it shows.
                boolean scrollBottom = scrollView.getChildAt(0).getBottom() <= scrollView.getHeight() + scrollView.getScrollY();
                rootView.setVisibility(scrollBottom ? View.GONE : View.VISIBLE);
                scrollX = scrollView.getScrollX();
                scrollY = scrollView.getScrollY();
            }
        });

        nameText = (TextView) view.findViewById(R.id.txt_name);

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the field stays visible only when its text is blank, so an
                // empty name can still be tapped; otherwise the label takes its place. The
                // keyboard is closed and the saved scroll position is restored.
                if (!hasFocus) {
                    if (nameEdit.getText().toString().trim().isEmpty()) {
                        nameEdit.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                    }
                    nameText.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    scrollView.smoothScrollTo(scrollX, scrollY);
                } else {
                    nameText.setVisibility(View.GONE);
                    scrollX = scrollView.getScrollX();
                    scrollY = scrollView.getScrollY();
                }
            }
        });

        // Tapping the label swaps it for the field and feeds the field a synthetic down-and-up
        // pair, so the field reacts as if tapped itself; the caret is then put after the last
        // character. Returning false leaves the original touch unconsumed.
        nameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameText.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                nameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                nameEdit.setSelection(nameEdit.getText().length());
                return false;
            }
        });
        HdcamerasModeControlActivity activity = (HdcamerasModeControlActivity) getActivity();
        // Bottom padding equal to the activity's bottomInset lets the last rows scroll clear of
        // that inset.
        scrollView.setPadding(0, 0, 0, activity.bottomInset);
    }

    /**
     * The save buttons check in order. A blank name shows a notice and restores originalName. An
     * invalid collaboration setup shows the combination dialog. Only if both checks pass is
     * saveRequested set and 30604 sent. Delete does nothing while modeType is 0.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_home:
                onNormalLayout();
                break;
            case R.id.btn_mode_del:
            case R.id.button_delete:
                if (modeType != 0) {
                    showDeleteModeDialog();
                }
                break;
            case R.id.btn_cancel:
                onCancelClick();
                break;
            case R.id.btn_ok:
            case R.id.img_mode_action:
            case R.id.txt_edit:
            case R.id.txt_mode_action:
                if (isNameEmpty()) {
                    showNameEmptyNotice();
                    nameEdit.setText(originalName);
                } else if (!isCameraCountValid()) {
                    showCombinationIllegalDialog();
                } else {
                    saveRequested = true;
                    sendRequest(30604);
                    appState.setLoading(false);
                }
                break;
        }
    }

    /**
     * trim only strips characters up to U+0020, so the full-width ideographic space is removed
     * first. A name made only of such spaces therefore counts as empty.
     */
    private boolean isNameEmpty() {
        return nameEdit.getText().toString().replaceAll("　", "").trim().isEmpty();
    }

    private void showNameEmptyNotice() {
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA037_MODE_NAME_EMPTY_NOTICE));
    }

    private void showCancelConfirmDialog() {
        pendingAction = ACTION_SHOW_DIALOG_CANCEL;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA036_MODE_CANCEL_CONFIRM));
    }

    private void showDeleteModeDialog() {
        pendingAction = ACTION_DELETE_MODE;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA014_MODE_DELETE_MODE));
    }

    private void showTemperatureDetectionDialog() {
        pendingAction = ACTION_DELETE_MODE;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.MOD023_TEMPERATURE_DETECTION_SETTING_DIALOG));
    }

    private void showSoundDetectionDialog() {
        pendingAction = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.MOD022_SOUND_DETECTION_SETTING_DIALOG));
    }

    /**
     * Maps a mode number to a drawable. Modes 0, 1 and 2 get their built-in picture only when the
     * current name contains the matching keyword, and in that case the letter overlay is hidden as
     * a side effect. Every other case, including a keyword mismatch, returns the plain circle.
     * Example: iconType 1 with the name "Silent night" returns silent_l and hides iconText.
     */
    private int getModeIconRes(int iconType) {
        switch (iconType) {
            case 0:
                if (!nameEdit.getText().toString().toLowerCase().contains("basic mode")) {
                    return R.drawable.modecircle_l;
                }
                iconText.setVisibility(View.GONE);
                return R.drawable.offmode;
            case 1:
                if (!nameEdit.getText().toString().toLowerCase().contains("silent")) {
                    return R.drawable.modecircle_l;
                }
                iconText.setVisibility(View.GONE);
                return R.drawable.silent_l;
            case 2:
                if (!nameEdit.getText().toString().toLowerCase().contains("protect")) {
                    return R.drawable.modecircle_l;
                }
                iconText.setVisibility(View.GONE);
                return R.drawable.protected_l;
            default:
                return R.drawable.modecircle_l;
        }
    }

    /**
     * Handles replies by request code. A successful 30605 fills the screen from the scenario list,
     * refreshes the rows and takes the change snapshot. Successful 30604 and 30606 replies go to
     * handleModeResponse. Any non-zero result for these codes is passed to applyDeviceInfo.
     */
    @Override
    protected void onSocketResult(WebSocketMessage message, int result) {
        super.onSocketResult(message, result);
        int requestId = message.getRequestCode();
        switch (requestId) {
            case 30605:
                if (result == 0) {
                    applyScenarioData(message);
                    refreshCameraList();
                    try {
                        savedJson = toModeJson();
                    } catch (JSONException e) {
                        CameraLogger.error(e.getMessage());
                    }
                } else {
                    applyDeviceInfo(message);
                }
                break;
            case 30604:
            case 30606:
                if (result == 0) {
                    handleModeResponse(message);
                } else {
                    applyDeviceInfo(message);
                }
                break;
            default:
                CameraLogger.debug("Invalid case.");
        }
    }

    /**
     * Fills the screen for a new mode. The name comes from the hdcameras_mode_n format with
     * modeId, and the delete button is hidden and disabled. One settings row is made per cached
     * camera, with fixed defaults: recording on for 10, motion notification on, collaboration off.
     * The field is made INVISIBLE rather than GONE, so it keeps its layout space while the label
     * shows. With a null cache the list stays empty and only a log line is written.
     */
    private void loadModeCameras() {
        nameEdit.setText(String.format(getString(R.string.hdcameras_mode_n), modeId));
        nameEdit.setVisibility(View.INVISIBLE);
        originalName = nameEdit.getText().toString();
        nameText.setText(String.format(getString(R.string.hdcameras_mode_n), modeId));
        nameText.setVisibility(View.VISIBLE);
        // One or two leading letters of the generated name: two when isTargetMode is true for it.
        iconText.setText(isTargetMode(modeItems, modeId, false, nameEdit.getText().toString()) ? nameEdit.getText().subSequence(0, 2) : nameEdit.getText().subSequence(0, 1));
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        List<CameraInfo> cachedList = getCameraList(appState.getCurrentBaseId());
        // deviceValues is rebuilt from the same cache here, so the puts in the loop below store
        // values that are already present.
        deviceValues = buildDeviceValueArray();
        if (cachedList != null) {
            for (int i = 0; i < cachedList.size(); i++) {
                CameraSettings3 data = new CameraSettings3();
                data.setCameraName(cachedList.get(i).getCameraName());
                int cameraNo = cachedList.get(i).getCameraNo();
                data.setCameraNo(cameraNo);
                data.setMotionAlert(0);
                data.setIsRecording(1);
                data.setRecordingTime(10);
                data.setNotifyMotion(1);
                data.setNotifyType(0);
                data.setNotifyRecord(0);
                data.setIsCameraCollaboration(0);
                int deviceValue = cachedList.get(i).getDeviceKind();
                deviceValues.put(cameraNo, deviceValue);
                cameraList.add(data);
            }
        } else {
            uiManager.logMessage(1, "Cache null.");
        }
    }

    /**
     * Returns a fresh map from camera number to device kind, built from the cached list of the
     * current base. With no cache it returns an empty map and logs. If a camera number appears
     * twice, the last kind seen is kept.
     */
    private SparseIntArray buildDeviceValueArray() {
        SparseIntArray result = new SparseIntArray();
        List<CameraInfo> cachedList = getCameraList(appState.getCurrentBaseId());
        if (cachedList != null) {
            for (int i = 0; i < cachedList.size(); i++) {
                result.put(cachedList.get(i).getCameraNo(), cachedList.get(i).getDeviceKind());
            }
        } else {
            uiManager.logMessage(1, "Cache null.");
        }
        return result;
    }

    /**
     * Called only for successful replies. After a save or a delete, the camera cache of the
     * current base is cleared, then the switch screen replaces this one.
     */
    private void handleModeResponse(WebSocketMessage message) {
        int requestId = message.getRequestCode();
        switch (requestId) {
            case 30605:
                applyScenarioData(message);
                refreshCameraList();
                try {
                    savedJson = toModeJson();
                } catch (JSONException e) {
                    CameraLogger.error(e.getMessage());
                }
                break;
            case 30606:
            case 30604:
                appState.clearCameraCache(appState.getCurrentBaseId());
                replaceFragment(HdcamerasModeSwitchFragment.newInstance(), false);
                break;
        }
    }

    /**
     * Rebuilds deviceValues, then searches data.scenarioList for the first entry whose modeID
     * equals modeId and takes that entry's name and cameras. If no entry matches, the name and
     * cameraList keep their previous contents. A missing data or scenarioList key throws a
     * JSONException, which is logged and leaves the screen unfilled.
     */
    private void applyScenarioData(WebSocketMessage message) {
        deviceValues = buildDeviceValueArray();
        if (message != null) {
            try {
                JSONObject data = message.getRequestJson();
                JSONObject resultData = data.getJSONObject("data");
                JSONArray modeArray = resultData.getJSONArray("scenarioList");
                if (modeArray != null && modeArray.length() > 0) {
                    for (int i = 0; i < modeArray.length(); i++) {
                        JSONObject modeObj = modeArray.getJSONObject(i);
                        if (modeId == modeObj.getInt("modeID")) {
                            nameEdit.setText(modeObj.optString("name"));
                            nameEdit.setVisibility(View.GONE);
                            originalName = nameEdit.getText().toString();
                            nameText.setText(modeObj.optString("name"));
                            nameText.setVisibility(View.VISIBLE);
                            String name2 = modeObj.optString("name");
                            // Same letter rule as the text watcher: two letters only when
                            // isTargetMode holds and the name is longer than one character.
                            if (!this.isTargetMode(this.modeItems, this.modeId, false, name2)) {
                                iconText.setText(name2.substring(0, 1));
                            } else if (name2.length() > 1) {
                                iconText.setText(name2.substring(0, 2));
                            } else {
                                iconText.setText(name2.substring(0, 1));
                            }
                            cameraList = parseCameras(modeObj);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                CameraLogger.error(e.getMessage());
            }
        } else {
            uiManager.logMessage(1, "RequestId 30611: Data null");
        }
    }

    /**
     * Builds a fresh list from modeObj's cameraArray with opt getters, so absent fields become 0
     * or an empty name. A JSONException, such as a missing cameraArray, is logged and the cameras
     * parsed so far are returned.
     */
    public List<CameraSettings3> parseCameras(JSONObject modeObj) {
        List<CameraSettings3> list = new ArrayList<>();
        try {
            JSONArray cameraJsonArray = modeObj.getJSONArray("cameraArray");
            for (int j = 0; j < cameraJsonArray.length(); j++) {
                CameraSettings3 data = new CameraSettings3();
                JSONObject camera = cameraJsonArray.getJSONObject(j);
                data.setCameraName(camera.optString("cameraName"));
                data.setCameraNo(camera.optInt("cameraNo"));
                data.setMotionAlert(camera.optInt("motionAlert"));
                data.setIsRecording(camera.optInt("isRecording"));
                // Recording time defaults to 10 when absent and is raised to 10 when lower: 5
                // becomes 10, while 30 stays 30.
                data.setRecordingTime(camera.optInt("recordingTime", 10));
                if (data.getRecordingTime() < 10) {
                    data.setRecordingTime(10);
                }
                data.setNotifyMotion(camera.optInt("notifyMotion"));
                // The notify type is kept only while motion notification is on; with notifyMotion
                // 0 it is forced to 0.
                if (data.getNotifyMotion() == 0) {
                    data.setNotifyType(0);
                } else {
                    data.setNotifyType(camera.optInt("notifyType"));
                }
                data.setNotifyRecord(camera.optInt("notifyRecord"));
                data.setIsCameraCollaboration(camera.optInt("isCameraCollaboration"));
                list.add(data);
            }
        } catch (JSONException e) {
            CameraLogger.error(e.getMessage());
        }
        return list;
    }

    /**
     * Sets a new adapter over cameraList on every call, so the rows follow the current list object
     * even after parseCameras has replaced it. The scroll to the top happens once per fragment,
     * guarded by scrolledToTop.
     */
    private void refreshCameraList() {
        if (cameraList == null) {
            return;
        }
        hideProgress();
        CameraLogger.debug("mType = " + originalName);
        settingAdapter = new ModeSettingAdapter(getModeActivity(), cameraList, this);
        CameraLogger.debug("mListModeCameraData = " + cameraList.size());
        cameraListView.setAdapter(settingAdapter);
        if (!scrolledToTop) {
            scrollView.smoothScrollTo(0, 0);
            scrolledToTop = true;
        }
    }

    /**
     * Serializes the current state: modeId as both modeID and icon, the field text passed through
     * truncateUtf8 with 40, and one toCameraJson entry per camera in list order. The same output
     * is sent in 30604 and compared against savedJson, so any change here affects both.
     */
    private JSONObject toModeJson() throws JSONException {
        JSONObject scenario = new JSONObject();
        scenario.put("modeID", modeId);
        scenario.put("icon", modeId);
        scenario.put("name", truncateUtf8(nameEdit.getText().toString(), 40));
        JSONArray cameraArray = new JSONArray();
        for (CameraSettings3 camera : cameraList) {
            cameraArray.put(camera.toCameraJson());
        }
        scenario.put("cameraArray", cameraArray);
        return scenario;
    }

    /**
     * 30605 carries just the modeID; 30604 carries the full toModeJson body. A JSONException while
     * building the body stops the call before anything is sent, and it is logged.
     */
    private void sendRequest(int requestId) {
        JSONObject request = null;
        try {
            switch (requestId) {
                case 30605:
                    request = new JSONObject().put("modeID", modeId);
                    break;
                case 30604:
                    request = toModeJson();
                    break;
                default:
                    break;
            }
            CameraLogger.debug("sendWebSocketRequest = " + request);
            sendCommand(requestId, request);
            showDisconnected();
        } catch (JSONException e) {
            CameraLogger.error(e.getMessage());
            uiManager.logMessage(1, "Web Socket Request error");
        }
    }

    /**
     * The mode id is wrapped in a one-element array under deleteModeID and sent as 30606;
     * handleModeResponse handles its successful reply the same way as a save.
     */
    private void sendDeleteModeRequest() {
        try {
            JSONObject request = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(modeId);
            request.put("deleteModeID", array);
            showDisconnected();
            sendCommand(30606, request);
        } catch (JSONException e) {
            CameraLogger.error(e.getMessage());
            uiManager.logMessage(1, "RequestId 30606: Request error.");
        }
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so a camera number absent from deviceValues
     * is treated the same as kind 0.
     */
    private boolean isEntranceCameraAt(int position) {
        return deviceValues.get(cameraList.get(position).getCameraNo()) == 0;
    }

    /**
     * When no camera collaborates, any setup passes. Otherwise every collaborating camera must
     * also be recording, and at least two must collaborate. Example: if A collaborates and records
     * but B collaborates without recording, it returns false on reaching B. If A alone
     * collaborates and records, the count is 1 and it fails.
     */
    private boolean isCameraCountValid() {
        boolean res = true;
        // when in combination mode at least 2 cameras must be recording
        if (!hasCollaborationCamera()) {
            return res;
        }

        int availableCameraCount = 0;
        for (CameraSettings3 cameraSettings2 : cameraList) {
            CameraLogger.debug("availableCameraCount cameraNo=" + cameraSettings2.getCameraNo() + " cameraCollaboration=" + cameraSettings2.getIsCameraCollaboration() + " isRecording=" + cameraSettings2.getIsRecording());
            if (cameraSettings2.getIsCameraCollaboration() == 1) {
                if (cameraSettings2.getIsRecording() == 1) {
                    availableCameraCount++;
                } else {
                    CameraLogger.debug("exists IllegalSetting.");
                    return false;
                }
            }
        }
        CameraLogger.debug("availableCameraCount=" + availableCameraCount);
        if (availableCameraCount < 2) {
            res = false;
        }
        return res;
    }

    private void showCombinationIllegalDialog() {
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA099_MODE_COMBINATION_CAMERA_ILLEGAL));
    }

    /**
     * Returns true as soon as one camera has collaboration set to 1; an empty list gives false.
     */
    private boolean hasCollaborationCamera() {
        for (CameraSettings3 cameraSettings2 : cameraList) {
            if (cameraSettings2.getIsCameraCollaboration() == 1) {
                CameraLogger.debug("combination is available");
                return true;
            }
        }
        CameraLogger.debug("isCombinationAvailable false");
        return false;
    }

    /**
     * Stores the mode id and type under the keys that onCreate reads back.
     */
    public static HdcamerasModeEditFragment newInstance(int modeId, int type) {
        Bundle args = new Bundle();
        args.putInt("modeId", modeId);
        args.putInt("type", type);
        HdcamerasModeEditFragment fragment = new HdcamerasModeEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the control help with no pending action, so that dialog's positive button only resets
     * pendingAction.
     */
    @Override
    public void onDetectedHelpClick() {
        showControlHelp();
    }

    private void showControlHelp() {
        pendingAction = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA055_MODE_CONTROL_HELP));
    }

    /**
     * Opens the sound detection setting dialog with pendingAction set to -1, so its positive
     * button changes no row here.
     */
    @Override
    public void onGeofenceEditClicked() {
        showSoundDetectionDialog();
    }

    /**
     * Shows the sync help, again with no pending action.
     */
    @Override
    public void onGeofenceToggled() {
        showSyncHelp();
    }

    private void showSyncHelp() {
        pendingAction = -1;
        applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA108_MODE_SYNC_HELP));
    }

    @Override
    public void onTemperatureHelpClick() {
        showTemperatureDetectionDialog();
    }

    /**
     * Remembers the row, so the positive click can write the chosen duration back to it.
     */
    @Override
    public void onDurationClick(CameraSettings3 item, int pos) {
        currentPosition = pos;
        showDurationDialog(item);
    }

    @Override
    public void onLightingClick(CameraSettings3 item, int pos) {
        // not implemented
    }

    /**
     * Picks the option list by camera kind. Entrance cameras get the entrance list, which is
     * replaced by the canada_value_array list when areaCode equals the code of AREA_CODE.C. All
     * other cameras get the regular list.
     */
    @Override
    public void onSoundTypeClick(CameraSettings3 item, int pos) {
        currentPosition = pos;
        CharSequence[] options;
        if (isEntranceCameraAt(pos)) {
            options = getResources().getStringArray(R.array.hdcameras_mode_setting_sound_entrance_camera_value_array);
            if (areaCode == AREA_CODE.C.getCode()) {
                options = getResources().getStringArray(R.array.hdcameras_mode_setting_sound_entrance_camera_canada_value_array);
            }
        } else {
            options = getResources().getStringArray(R.array.hdcameras_mode_setting_sound_regular_camera_value_array);
        }

        showSoundDialog(item, options);
    }

    @Override
    public void onMotionClick(CameraSettings3 item, int pos) {
        // not implemented
    }

    @Override
    public void onPrivacyClick(CameraSettings3 item, int pos) {
        // not implemented
    }

    @Override
    public void onBrightnessClick(CameraSettings3 item, int pos) {
        // not implemented
    }

    /**
     * The last option stands for off. The dialog opens on the last index when notifyType is 0, and
     * on notifyType - 1 otherwise. Example with four options: notifyType 0 preselects index 3 and
     * notifyType 2 preselects index 1. The answer is read in onDialogClick or onChoiceSelected.
     */
    private void showSoundDialog(CameraSettings3 item, CharSequence[] options) {
        pendingAction = ACTION_SOUND_TYPE;
        soundOptionCount = options.length;
        choiceDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.MOD019_MODE_CONTROL_SELECT_SOUND);
        final int motionAlert = item.getNotifyType();
        if (motionAlert == 0) {
            // off item
            choiceDialog.setSelectedIndex(soundOptionCount - 1);
        } else {
            int pos = motionAlert - 1;
            choiceDialog.setSelectedIndex(pos);
        }

        choiceDialog.setItems(options);
        applyCameraStatus(choiceDialog);
    }

    /**
     * The dialog works in hours and five-minute steps: hours is duration / 60, and the step count
     * is the remainder divided by 5. Example: 135 gives 2 and 3, which onDialogClick turns back
     * into 135; 17 gives 0 and 3 and comes back as 15.
     */
    private void showDurationDialog(CameraSettings3 item) {
        pendingAction = ACTION_DURATION;
        durationDialog = new DurationDialog(getModeActivity(), DurationDialog.CorrectionOption.MOD012_RECORDING_DURATION);
        durationDialog.setCancelable(false);
        int duration = item.getRecordingTime();
        int hours = duration / 60;
        int minutes = duration % 60 / 5;
        durationDialog.setHours(hours);
        durationDialog.setMinutes(minutes);
        applyCameraStatus(durationDialog);
    }

    public void onCancelClick() {
        showCancelConfirmDialog();
    }

    /** The back key (HdcamerasModeControlActivity.onKeyUp) asks to confirm the cancel, as the cancel button does. */
    @Override
    public void refreshView() {
        onCancelClick();
    }

    /**
     * Maps a choice to motionAlert: the last index becomes 0 and any other index i becomes i + 1.
     * Example with four options: index 3 gives 0 and index 0 gives 1. It acts only while the sound
     * dialog is the pending one.
     */
    public void onChoiceSelected(int which) {
        CameraLogger.debug("doPositiveClick = " + which);
        if (pendingAction == ACTION_SOUND_TYPE && choiceDialog != null) {
            if (which == soundOptionCount - 1) {
                cameraList.get(currentPosition).setMotionAlert(0);
            } else {
                cameraList.get(currentPosition).setMotionAlert(which + 1);
            }

            settingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes toggle states into cameraList and then redraws the rows; unknown ids return without
     * redrawing. Turning the sync switch off clears collaboration on every camera. Turning it on
     * sets collaboration only on cameras that are recording, so no non-recording camera is added
     * by it.
     */
    @Override
    public void onToggle(View view, boolean value, int pos) {
        switch (view.getId()) {
            case R.id.switch_sync:
                if (!((ToggleButton) view).isChecked()) {
                    for (int i = 0; i < cameraList.size(); i++) {
                        cameraList.get(i).setIsCameraCollaboration(0);
                    }
                } else {
                    for (int i = 0; i < cameraList.size(); i++) {
                        CameraSettings3 camera = cameraList.get(i);
                        if (camera.getIsRecording() == 1) {
                            cameraList.get(i).setIsCameraCollaboration(1);
                        }
                    }
                }
                break;
            case R.id.switch_sound_detection_notify:
                CameraLogger.debug("sound detec notify create mode");
                int notify = ((ToggleButton) view).isChecked() ? 1 : 0;
                cameraList.get(pos).setSoundDetection(notify);
                break;
            case R.id.switch_temperature_detection_notify:
                CameraLogger.debug("temperature detec notify create mode");
                int notify2 = ((ToggleButton) view).isChecked() ? 1 : 0;
                cameraList.get(pos).setTemperatureDetection(notify2);
                break;
            case R.id.switch_record:
                CameraLogger.debug("onToggleClick pos = " + pos + " value = " + value);
                // The record flag is stored inverted from value: true stores 0 and false stores 1.
                // If any camera collaborates, this row's collaboration follows the same inverted
                // value; otherwise it is cleared. hasCollaborationCamera runs after isRecording is
                // set but before this row's collaboration changes, so it can count this row
                // itself.
                cameraList.get(pos).setIsRecording(value ? 0 : 1);
                if (hasCollaborationCamera()) {
                    cameraList.get(pos).setIsCameraCollaboration(value ? 0 : 1);
                } else {
                    CameraSettings3 cameraSettings2 = cameraList.get(pos);
                    cameraSettings2.setIsCameraCollaboration(0);
                }
                break;
            case R.id.switch_notify:
                int checkNotify = ((ToggleButton) view).isChecked() ? 1 : 0;
                cameraList.get(pos).setNotifyMotion(checkNotify);
                break;
            default:
                return;
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress indicator only when the id is that of the current base.
     */
    @Override
    protected void getContactPhones(String vianaCameraId) {
        super.getContactPhones(vianaCameraId);
        if (TextUtils.equals(appState.getCurrentBaseId(), vianaCameraId)) {
            hideProgress();
        }
    }

    /**
     * After a save request, this callback is a second route off the screen: progress is hidden and
     * the switch screen replaces this one. Otherwise it only logs when the current base's camera
     * cache is null or empty.
     */
    @Override
    protected void canDialogDisplayed(String vianaCameraId) {
        super.canDialogDisplayed(vianaCameraId);
        CameraLogger.debug("baseVianaId : " + vianaCameraId);
        if (saveRequested) {
            hideProgress();
            replaceFragment(HdcamerasModeSwitchFragment.newInstance(), false);
            return;
        }
        String currentCameraId = appState.getCurrentBaseId();
        if (TextUtils.equals(currentCameraId, vianaCameraId) && cameraList != null) {
            List<CameraInfo> cachedList = getCameraList(currentCameraId);
            if (cachedList == null || cachedList.isEmpty()) {
                uiManager.logMessage(1, "Cache null.");
            }
        }
    }

    /**
     * Positive clicks are applied according to pendingAction, which is then reset to -1. A
     * negative click on the cancel or delete confirmation leaves for the switch screen without
     * sending anything.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        super.onDialogClick(dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                switch (pendingAction) {
                    case ACTION_DELETE_MODE:
                        appState.setLoading(false);
                        sendDeleteModeRequest();
                        break;
                    case ACTION_SOUND_TYPE:
                        if (choiceDialog != null) {
                            int pos = choiceDialog.getSelectedIndex();
                            if (pos == soundOptionCount - 1) {
                                cameraList.get(currentPosition).setMotionAlert(0);
                                settingAdapter.notifyDataSetChanged();
                            } else {
                                cameraList.get(currentPosition).setMotionAlert(pos + 1);
                                settingAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case ACTION_DURATION:
                        if (durationDialog != null) {
                            int hours = durationDialog.getHours();
                            int minutes = durationDialog.getMinutes();
                            // Reverses showDurationDialog's split as hours * 60 + steps * 5, so 2
                            // and 3 give 135 minutes.
                            int time = hours * 60 + minutes * 5;
                            cameraList.get(currentPosition).setRecordingTime(time);
                            settingAdapter.notifyDataSetChanged();
                        }
                        break;
                    case ACTION_SHOW_DIALOG_CANCEL:
                        if (isNameEmpty()) {
                            showNameEmptyNotice();
                            nameEdit.setText(originalName);
                        } else if (!isCameraCountValid()) {
                            showCombinationIllegalDialog();
                        } else {
                            try {
                                // A confirmed cancel with a valid name and setup works as follows.
                                // For a modeType other than 0, the current JSON is compared with
                                // savedJson and 30604 is sent only if they differ; otherwise, or
                                // when there is no snapshot, it leaves without sending. For
                                // modeType 0 the new mode is always saved.
                                if (modeType != 0) {
                                    if (savedJson != null && !TextUtils.equals(savedJson.toString(), toModeJson().toString())) {
                                        saveRequested = true;
                                        sendRequest(30604);
                                    } else {
                                        replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                                    }
                                } else {
                                    saveRequested = true;
                                    sendRequest(30604);
                                }
                            } catch (JSONException e) {
                                CameraLogger.error(e.getMessage());
                            }
                        }
                        break;
                    case ACTION_SHOW_DIALOG_SENSOR_HELP:
                        break;
                }
                pendingAction = -1;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (pendingAction == ACTION_SHOW_DIALOG_CANCEL) {
                    replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                }
                if (pendingAction == ACTION_DELETE_MODE) {
                    appState.setLoading(false);
                    replaceFragment(HdcamerasModeSwitchFragment.newInstance(), true);
                }
                break;
        }
    }
}
