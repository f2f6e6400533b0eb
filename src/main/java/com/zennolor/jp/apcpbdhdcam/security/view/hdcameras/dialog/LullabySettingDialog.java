/*
 * Shows a full-screen, transparent dialog where the user picks a sound for the currently selected
 * camera and controls its play/stop, play time and volume. Camera state is read from the
 * CameraSettings singleton each time it is needed. Picks and play/stop taps go out through
 * sendLullabySetting as requests to ViewManager. Later, updateView re-syncs the grid selection,
 * button state and labels from the camera data. onCreateDialog must build the time options, the
 * sound list and the adapter before initLayout runs, because initLayout attaches the adapter and
 * fills the time label from those options.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.LullabyItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.LullabySongAdapter;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LullabySettingDialog extends DialogFragment implements View.OnClickListener,
        LullabySongAdapter.OnSongSelectedListener {

    public static final String TAG = TutorialDialog.class.getName();

    /**
     * Single shared fragment handed out by getInstance; its fields survive between shows, so list
     * and position state is rebuilt on each onCreateDialog and initLayout.
     */
    private static LullabySettingDialog instance;

    private RecyclerView recyclerView;

    private LullabySongAdapter adapter;

    private GridLayoutManager layoutManager;

    private Dialog dialog;

    private View dialogView;

    /**
     * Whichever container is visible for the current orientation; scrollToCurrentLullaby compares
     * item positions against its on-screen bounds.
     */
    private View layoutContainer;

    /**
     * Fade overlays hinting at more content below; the scroll listener hides both at the bottom
     * and otherwise shows only the one for the current orientation.
     */
    private View vertGradient;
    private View horiGradient;

    private CameraSettings settings = CameraSettings.getInstance();

    /**
     * Index into timeOptions of the camera's current play time; it stays at its previous value (0
     * after initLayout) when no option matches.
     */
    private int posPlayTime = 0;

    private NestedScrollView scrollView;

    private ImageButton closeButton;

    private int posPicker;

    /**
     * Refilled in place on create and on rotation rather than replaced, so the same list object
     * given to the adapter in onCreateDialog is the one edited here.
     */
    private ArrayList<LullabyItem> lullabyItems = new ArrayList<>();

    /**
     * Play-time choices as strings; every entry is parsed with Integer.parseInt wherever it is
     * used.
     */
    private ArrayList<String> timeOptions = new ArrayList<>();

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards.
     */
    public static LullabySettingDialog getInstance() {
        if (instance == null) {
            instance = new LullabySettingDialog();
        }
        return instance;
    }

    private TextView timeSettingText;
    private TextView playStopText;
    private TextView volumeText;

    private ImageView playStopImage;
    private ImageView timeSettingImage;
    private ImageView volumeImage;


    /**
     * Kept so onConfigurationChanged can re-layout whichever child dialog is open after a
     * rotation.
     */
    private DurationDialog timeSettingDialogRef;
    private VolumeLullabyDialog volumeDialogRef;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Dialog aDialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.lullaby_setting_dialog, null);
        HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
        this.dialog = aDialog;
        this.dialogView = view;
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the window content already exists.
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        aDialog.setContentView(view);
        // The size is set after setContentView so the window fills the screen; the transparent
        // background and zero dim let the custom layout draw its own backdrop.
        aDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        aDialog.getWindow().setDimAmount(0);
        // Both lists are cleared first because the shared instance keeps old contents from an
        // earlier show.
        this.timeOptions.clear();
        this.timeOptions.addAll(createTimeOptions());
        lullabyItems.clear();
        if (hdcamerasHomeActivity.isLandscape()) {
            lullabyItems.addAll(createLandscapeSoundList());
        } else {
            lullabyItems.addAll(createPortraitSoundList());
        }
        // The adapter is built before initLayout, which attaches it to whichever RecyclerView the
        // orientation selects.
        adapter = new LullabySongAdapter(lullabyItems, hdcamerasHomeActivity, this);
        initLayout(dialogView, this.dialog);
        return aDialog;
    }

    private void initLayout(View view, Dialog aDialog) {
        int cameraNo = settings.getSelectedCameraNumber();
        CameraInfo cam = settings.findCameraByIndex(settings.getBaseViannaId(), cameraNo);
        Activity activity = getActivity();
        // Resets the picker state on each layout pass, including re-runs from
        // setGlobalLayoutSetting after rotation.
        posPlayTime = 0;
        posPicker = -1;
        // Every view lookup and listener below runs only when hosted by HdcamerasHomeActivity;
        // otherwise the fields stay as they were.
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            HdcamerasHomeActivity dialogHomeActivity = (HdcamerasHomeActivity) activity;
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.petcam_lullaby_list_layout);
            layout.setOnClickListener(this);
            // Giving the inner containers click listeners makes them clickable, so taps inside the
            // panel are consumed there. Without this they would reach the outer layout, whose
            // click closes the dialog. Their ids have no case in onClick, so such taps do nothing.
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_lullaby_list_layout);
            flLayout.setOnClickListener(this);
            RelativeLayout rllLayoutH = (RelativeLayout) view.findViewById(R.id.fl_lullaby_list_layout_h);
            rllLayoutH.setOnClickListener(this);
            // Landscape hides the status bar, shows the horizontal container and uses a 5-column
            // grid; every view reference below is taken from the "_h" ids.
            if (dialogHomeActivity.isLandscape()) {
                aDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rllLayoutH.setVisibility(View.VISIBLE);
                flLayout.setVisibility(View.GONE);
                this.layoutContainer = rllLayoutH;
                recyclerView = (RecyclerView) view.findViewById(R.id.rv_lullaby_list_h);
                layoutManager = new GridLayoutManager(dialogHomeActivity, 5, GridLayoutManager.VERTICAL, false);
                scrollView = (NestedScrollView) layout.findViewById(R.id.srv_layout_h);
                closeButton = (ImageButton) layout.findViewById(R.id.btn_close_h);
                timeSettingText = (TextView) layout.findViewById(R.id.txt_time_setting_h);
                playStopImage = (ImageView) layout.findViewById(R.id.imv_play_stop_h);
                playStopText = (TextView) view.findViewById(R.id.txt_play_stop_h);
                volumeText = (TextView) view.findViewById(R.id.txt_volume_h);
                timeSettingImage = (ImageView) layout.findViewById(R.id.imv_time_setting_h);
                volumeImage = (ImageView) layout.findViewById(R.id.imv_volume_h);
            } else {
                // Portrait clears the fullscreen flag, shows the framed container and uses a
                // 3-column grid with the non-suffixed ids.
                aDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                flLayout.setVisibility(View.VISIBLE);
                rllLayoutH.setVisibility(View.GONE);
                this.layoutContainer = flLayout;
                recyclerView = (RecyclerView) view.findViewById(R.id.rv_lullaby_list);
                layoutManager = new GridLayoutManager(dialogHomeActivity, 3, GridLayoutManager.VERTICAL, false);
                scrollView = (NestedScrollView) layout.findViewById(R.id.scrollView);
                closeButton = (ImageButton) layout.findViewById(R.id.btn_close);
                timeSettingText = (TextView) layout.findViewById(R.id.txt_time_setting);
                playStopImage = (ImageView) layout.findViewById(R.id.imv_play_stop);
                playStopText = (TextView) view.findViewById(R.id.txt_play_stop);
                volumeText = (TextView) view.findViewById(R.id.txt_volume);
                timeSettingImage = (ImageView) layout.findViewById(R.id.imv_time_setting);
                volumeImage = (ImageView) layout.findViewById(R.id.imv_volume);
            }
            timeSettingImage.setOnClickListener(this);
            playStopImage.setOnClickListener(this);
            volumeImage.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            this.recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // One-shot listener: after the first layout it scrolls the selected sound into view,
            // then removes itself.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // Must run after timeSettingText is looked up above, since it writes the play-time
            // label.
            refreshListPicker(cam);
            vertGradient = view.findViewById(R.id.view_vert_gradient);
            horiGradient = view.findViewById(R.id.view_hori_gradient);

            // For example, a child 1200 px tall inside an 800 px scroll view gives a bottom of
            // 400. Only a scrollY of exactly 400 counts as the end.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View view = scrollView.getChildAt(0);
                    if (view != null) {
                        int scrollViewHeight = scrollView.getMeasuredHeight();
                        int viewHeight = scrollView.getChildAt(0).getMeasuredHeight();
                        int childViewBottom = viewHeight - scrollViewHeight;
                        // At the bottom both gradients are hidden; otherwise only the one for the current orientation is shown
                        if (scrollView.getScrollY() == childViewBottom) {
                            vertGradient.setVisibility(View.GONE);
                            horiGradient.setVisibility(View.GONE);
                        } else if (!dialogHomeActivity.isLandscape()) {
                            vertGradient.setVisibility(View.VISIBLE);
                        } else {
                            horiGradient.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // A sound number of -1 means none is set, so play/stop is disabled and its label takes
            // the disabled color; any other number enables it.
            if (cam.getLullabyNo() == -1) {
                playStopImage.setEnabled(false);
                playStopText.setTextColor(Color.parseColor("#E4EAED"));
            } else {
                playStopImage.setEnabled(true);
                playStopText.setTextColor(Color.parseColor("#0064ff"));
            }
            volumeText.setText(String.valueOf(cam.getLullabyPlayVolume()));
        }
    }

    /**
     * Portrait order: five items numbered 0–4, one null spacer, then items 5–9, giving 11 entries.
     * At 3 columns with one cell per entry, the spacer finishes the second row, so item 5 starts a
     * new row. It also sits at list index 6, which is why updateView shifts positions of 5 and
     * above by one in portrait.
     */
    private ArrayList<LullabyItem> createPortraitSoundList() {
        ArrayList<LullabyItem> result = new ArrayList<>();
        result.add(new LullabyItem(0, R.drawable.hdcameras_selector_bt_inwomb, getResources().getString(R.string.hdcameras_good_night_sound_1)));
        result.add(new LullabyItem(1, R.drawable.hdcameras_selector_bt_heartbeet, getResources().getString(R.string.hdcameras_good_night_sound_2)));
        result.add(new LullabyItem(2, R.drawable.hdcameras_selector_bt_whitenoise, getResources().getString(R.string.hdcameras_good_night_sound_3)));
        result.add(new LullabyItem(3, R.drawable.hdcameras_selector_bt_wave, getResources().getString(R.string.hdcameras_good_night_sound_4)));
        result.add(new LullabyItem(4, R.drawable.hdcameras_selector_bt_rain, getResources().getString(R.string.hdcameras_good_night_sound_5)));
        result.add(null);
        result.add(new LullabyItem(5, R.drawable.hdcameras_selector_bt_lullaby1, getResources().getString(R.string.hdcameras_lullaby_sound_1)));
        result.add(new LullabyItem(6, R.drawable.hdcameras_selector_bt_lullaby2, getResources().getString(R.string.hdcameras_lullaby_sound_2)));
        result.add(new LullabyItem(7, R.drawable.hdcameras_selector_bt_lullaby3, getResources().getString(R.string.hdcameras_lullaby_sound_3)));
        result.add(new LullabyItem(8, R.drawable.hdcameras_selector_bt_lullaby4, getResources().getString(R.string.hdcameras_lullaby_sound_4)));
        result.add(new LullabyItem(9, R.drawable.hdcameras_selector_bt_lullaby5, getResources().getString(R.string.hdcameras_lullaby_sound_5)));
        return result;
    }

    /**
     * Landscape has no spacer: ten items at 5 columns fill exactly two rows, so each item's number
     * equals its list index.
     */
    private ArrayList<LullabyItem> createLandscapeSoundList() {
        ArrayList<LullabyItem> result = new ArrayList<>();
        result.add(new LullabyItem(0, R.drawable.hdcameras_selector_bt_inwomb, getResources().getString(R.string.hdcameras_good_night_sound_1)));
        result.add(new LullabyItem(1, R.drawable.hdcameras_selector_bt_heartbeet, getResources().getString(R.string.hdcameras_good_night_sound_2)));
        result.add(new LullabyItem(2, R.drawable.hdcameras_selector_bt_whitenoise, getResources().getString(R.string.hdcameras_good_night_sound_3)));
        result.add(new LullabyItem(3, R.drawable.hdcameras_selector_bt_wave, getResources().getString(R.string.hdcameras_good_night_sound_4)));
        result.add(new LullabyItem(4, R.drawable.hdcameras_selector_bt_rain, getResources().getString(R.string.hdcameras_good_night_sound_5)));
        result.add(new LullabyItem(5, R.drawable.hdcameras_selector_bt_lullaby1, getResources().getString(R.string.hdcameras_lullaby_sound_1)));
        result.add(new LullabyItem(6, R.drawable.hdcameras_selector_bt_lullaby2, getResources().getString(R.string.hdcameras_lullaby_sound_2)));
        result.add(new LullabyItem(7, R.drawable.hdcameras_selector_bt_lullaby3, getResources().getString(R.string.hdcameras_lullaby_sound_3)));
        result.add(new LullabyItem(8, R.drawable.hdcameras_selector_bt_lullaby4, getResources().getString(R.string.hdcameras_lullaby_sound_4)));
        result.add(new LullabyItem(9, R.drawable.hdcameras_selector_bt_lullaby5, getResources().getString(R.string.hdcameras_lullaby_sound_5)));
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Eight play-time options in fixed order; refreshListPicker and onClick map the camera's play
     * time to an index by integer equality against these.
     */
    private ArrayList<String> createTimeOptions() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.hdcameras_number_5));
        result.add(getResources().getString(R.string.hdcameras_number_10));
        result.add(getResources().getString(R.string.hdcameras_number_15));
        result.add(getResources().getString(R.string.hdcameras_number_30));
        result.add(getResources().getString(R.string.hdcameras_number_45));
        result.add(getResources().getString(R.string.hdcameras_number_60));
        result.add(getResources().getString(R.string.hdcameras_number_90));
        result.add(getResources().getString(R.string.hdcameras_number_120));
        return result;
    }

    /**
     * Resets the outer scroll to the top, then posts the item scroll so it runs after the grid has
     * laid out its children and findViewByPosition can find them.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollView.scrollTo(0, 0);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrentLullaby();
                }
            });
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Brings the camera's current sound into view. If its cell is not laid out yet, the grid
     * scrolls that position to the top. In portrait it returns early when the image already fits
     * horizontally inside the container. The landscape branch never reaches the grid scroll.
     */
    private void scrollToCurrentLullaby() {
        int cameraNo = settings.getSelectedCameraNumber();
        CameraInfo cam = settings.findCameraByIndex(settings.getBaseViannaId(), cameraNo);
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (activity != null) {
            int lubabyNo = cam.getLullabyNo();
            CameraLogger.logTrace("Lullaby handleLayout lubabyNo = " + lubabyNo);
            if (lubabyNo != -1) {
                View view = layoutManager.findViewByPosition(lubabyNo);
                if (view != null) {
                    View viewItem = view.findViewById(R.id.img_lullaby);
                    if (viewItem == null) {
                        return;
                    }
                    int[] lubabyLocation = new int[2];
                    int[] lubabyLocationContainer = new int[2];
                    layoutContainer.getLocationOnScreen(lubabyLocationContainer);
                    viewItem.getLocationOnScreen(lubabyLocation);
                    // A padding dimension used as slack, so an item that overhangs the edge by no
                    // more than this still counts as visible.
                    int displayMetrics = (int) (getResources().getDimension(R.dimen.hdcameras_padding_10));
                    if (activity.isLandscape()) {
                        int recycleViewPosition[] = new int[2];
                        if ((lubabyLocation[1] + viewItem.getHeight() - displayMetrics) > recycleViewPosition[1]) {
                            scrollView.scrollTo(0, viewItem.getHeight());
                        }
                        return;
                    } else {
                        CameraLogger.logTrace("handleLayout view item =" + viewItem.getWidth() + ", location x = " + lubabyLocation[0] + ", widthLayoutLubaby = " + layoutContainer.getWidth() + ", location LayoutLubaby x = " + lubabyLocationContainer[0]);
                        // Item already fits inside the container, no scrolling needed
                        if ((lubabyLocation[0] + viewItem.getWidth() - displayMetrics) <= (lubabyLocationContainer[0] + layoutContainer.getWidth())) {
                            return;
                        }
                    }
                }
                layoutManager.scrollToPositionWithOffset(lubabyNo, 0);
            }
        }
    }

    /**
     * Closes the play-time or volume child dialog if one of them is the activity's current dialog,
     * so it does not stay on screen after this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        CameraLogger.logTrace("onDetroy");
        posPlayTime = 0;
        posPicker = -1;
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        DialogFragment df = (DialogFragment) getFragmentManager()
                .findFragmentByTag(activity.getDialogTag());
        if (df != null && df.getShowsDialog()) {
            if (DurationDialog.CorrectionOption.BAB032_PLAY_TIME_SETTING.name()
                    .equals(activity.getDialogTag())
                    || VolumeLullabyDialog.Mode.BAB033_VOLUME_LULLABY_SETTING.name()
                    .equals(activity.getDialogTag())) {
                df.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Leaving the screen closes the dialog, so coming back needs a fresh show and a fresh
     * onCreateDialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        CameraLogger.logTrace("Lubaby onPause settings dialog");
        dismiss();
    }

    /**
     * Re-reads the selected camera on every click, so actions always use the latest settings
     * values.
     */
    @Override
    public void onClick(View view) {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        CameraInfo cam = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.btn_close_h:
            case R.id.petcam_lullaby_list_layout:
                dismiss();
                return;
            case R.id.imv_play_stop:
            case R.id.imv_play_stop_h:
                // The enabled flag mirrors whether a sound is set (see initLayout and updateView),
                // so a request goes out only when there is a sound number to play or stop.
                if (playStopImage.isEnabled()) {
                    sendLullabySetting(30903, cam.getLullabyNo());
                }
                return;
            case R.id.imv_time_setting:
            case R.id.imv_time_setting_h:
                // Finds the option equal to the camera's play time; if none matches, posPlayTime
                // keeps its last value.
                for (int i = 0; i < this.timeOptions.size(); ++i) {
                    if (cam.getLullabyPlayTime() == Integer.parseInt(timeOptions.get(i))) {
                        posPlayTime = i;
                        break;
                    }
                }
                timeSettingDialogRef = new DurationDialog(activity, DurationDialog.CorrectionOption.BAB032_PLAY_TIME_SETTING);
                // The index passed is one past the list index: a match at list index 2 is sent as
                // 3.
                timeSettingDialogRef.setSelectedIndex(posPlayTime + 1);
                activity.showDialog(timeSettingDialogRef);
                return;
            case R.id.fl_preset_list_layout:
            case R.id.fl_preset_list_layout_h:
                return;
            case R.id.imv_volume:
            case R.id.imv_volume_h:
                volumeDialogRef = new VolumeLullabyDialog(activity, VolumeLullabyDialog.Mode.BAB033_VOLUME_LULLABY_SETTING);
                activity.showDialog(volumeDialogRef);
                return;
            default:
        }
    }

    /**
     * Rebuilds the existing view for the new orientation via initLayout, refills the list with or
     * without the portrait spacer, and redraws the grid. It then re-lays out whichever child
     * dialog is open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGlobalLayoutSetting();
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        lullabyItems.clear();
        if (activity.isLandscape()) {
            lullabyItems.addAll(createLandscapeSoundList());
        } else {
            lullabyItems.addAll(createPortraitSoundList());
        }
        adapter.notifyDataSetChanged();

        DialogFragment df = (DialogFragment) getFragmentManager()
                .findFragmentByTag(activity.getDialogTag());
        if (df != null && df.getShowsDialog()) {
            if (DurationDialog.CorrectionOption.BAB032_PLAY_TIME_SETTING.name()
                    .equals(activity.getDialogTag())) {
                timeSettingDialogRef.updateLayout(activity.isLandscape());
            } else if (VolumeLullabyDialog.Mode.BAB033_VOLUME_LULLABY_SETTING.name()
                    .equals(activity.getDialogTag())) {
                volumeDialogRef.setDialogBackground(activity.isLandscape());
            }
        }
    }

    /**
     * show dialog
     *
     * @param dialog
     */
    public void showDialog(LullabySettingDialog dialog, FragmentManager manager) {
        // Shows under TAG so the fragment manager can find it by that tag.
        dialog.show(manager, TAG);
    }

    /**
     * dismiss dialog
     *
     * @param dialog
     */
    public void dismissDialog(LullabySettingDialog dialog) {
        // Dismisses only while the fragment is showing as a dialog; otherwise nothing happens.
        if (dialog.getShowsDialog()) {
            dialog.dismiss();
        }
    }

    /**
     * Choosing the sound the camera already has sends nothing, which avoids a repeat request and
     * its wait dialog.
     */
    @Override
    public void onSongSelected(int position) {
        CameraLogger.logTrace("position=" + position);
        CameraInfo cam = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
        if (cam.getLullabyNo() == position) {
            return;
        }
        sendLullabySetting(30902, position);
    }

    /**
     * Builds a payload from the selected camera number and the given sound number. It queues it
     * for the base id with the given request kind and shows the wait dialog until a response
     * arrives. If building the JSON fails, it logs the message and shows an error dialog naming
     * the request kind.
     */
    public void sendLullabySetting(int kindRequest, int position) {
        JSONObject data = new JSONObject();
        try {
            data.put("cameraNo", settings.getSelectedCameraNumber());
            data.put("lullabyNo", position);
            ViewManager.getInstance().createRequestWithData(settings.getBaseViannaId(), kindRequest, data);
            ViewManager.getInstance().showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            ViewManager.getInstance().showCommonErrorDialog(1, "Request error. :, Request " + kindRequest);
        }
    }

    /**
     * Syncs posPlayTime with the camera's play time and writes it into the minute-formatted label.
     * With no match it shows whichever option posPlayTime already points to.
     */
    public void refreshListPicker(CameraInfo cam) {
        for (int i = 0; i < timeOptions.size(); i++) {
            if (cam.getLullabyPlayTime() == Integer.parseInt(timeOptions.get(i))) {
                posPlayTime = i;
                break;
            }
        }
        CameraLogger.logTrace("picker refreshListPicker posPlayTime = " + posPlayTime + ", posPicker = " + posPicker);
        timeSettingText.setText(getString(R.string.hdcameras_lullaby_minute, Integer.parseInt(timeOptions.get(posPlayTime))));
    }

    /**
     * Re-runs initLayout on the existing view. It does nothing before onCreateDialog has stored
     * the view and dialog, or while detached from the activity.
     */
    public void setGlobalLayoutSetting() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (dialogView == null || dialog == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        CameraLogger.logTrace("Lubaby setGlobalLayoutLubabySetting");
        initLayout(dialogView, dialog);
    }

    /**
     * Re-syncs the dialog with the camera's latest settings. It moves the grid highlight, sets the
     * play/stop state, refreshes the time label only when the play time changed, and updates the
     * volume text.
     */
    public void updateView() {
        CameraInfo cam = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
        if (this.adapter != null) {
            CameraLogger.logTrace("updateView lubaby play current smartphone = " + adapter.getSelectedPosition() + ", play index from camera =  " + cam.getLullabyNo());
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            int posSmartphone = adapter.getSelectedPosition();
            int posCamera = cam.getLullabyNo();
            if (activity != null) {
                // The portrait list has an empty spacer at index 5, so later positions shift by one
                if (!activity.isLandscape()) {
                    if (posSmartphone >= 5) {
                        posSmartphone += 1;
                    }
                    if (posCamera >= 5) {
                        posCamera += 1;
                    }
                }
                // When the positions differ, both the old and new cells are redrawn before the
                // adapter records the camera's position as selected.
                if (posCamera != posSmartphone) {
                    if (posSmartphone != -1) {
                        this.adapter.notifyItemChanged(posSmartphone);
                    }
                    this.adapter.notifyItemChanged(posCamera);
                    this.adapter.setSelectedPosition(posCamera);
                }
                if (posCamera == -1) {
                    playStopImage.setEnabled(false);
                    playStopText.setTextColor(Color.parseColor("#E4EAED"));
                } else {
                    playStopImage.setEnabled(true);
                    playStopText.setTextColor(Color.parseColor("#0064ff"));
                }
            }
        }
        CameraLogger.logTrace("picker notifyRefreshView posPlayTime = " + posPlayTime + ", lubaby play = " + cam.getLullabyPlayTime());
        // The label is rebuilt only when the camera's play time differs from the option currently
        // shown.
        if (cam.getLullabyPlayTime() != Integer.parseInt(timeOptions.get(posPlayTime))) {
            refreshListPicker(cam);
        }
        volumeText.setText(String.valueOf(cam.getLullabyPlayVolume()));
    }
}
