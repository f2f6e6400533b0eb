/*
 * Runs the home toolbar: a title that opens a device picker when more than one camera is known,
 * and an overlay tutorial that circles the toolbar drawer button. onResume adds the cameras in
 * settings to HdCameraManager's count to turn the dropdown on or off, then may post
 * tutorialRunnable, which adds the overlay and places it once the drawer has been laid out.
 * onPause undoes this: it removes the overlay, turns off the drawer's gran-top mode and dismisses
 * an open picker. Views are looked up in onCreateView, and the two setters that touch them return
 * early when they are not there yet.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DevicePickerDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeToolbarFragment extends HdcamerasToolbarFragment implements View.OnClickListener{

    /**
     * Last trimmed title from setBaseStationTitle, kept so onCreateView can apply it if the view
     * is created after the title was set.
     */
    private String title;
    private TextView titleView;
    private ImageView showButton;
    private ImageView leftButton;

    private DevicePickerDialog dropdownDialog;
    private ConstraintLayout dropdownLayout;
    private HdcamerasFirmUpdateImageView toolbarDrawer;

    /**
     * Bound to the looper of the thread that constructs the fragment; it only posts and cancels
     * tutorialRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Posts itself again while showUsefulFeatureTutorial returns false, which happens only when
     * there is no activity; once the overlay is added it cancels any pending copy.
     */
    private Runnable tutorialRunnable = new Runnable() {
        @Override
        public void run() {
            if (showUsefulFeatureTutorial()) {
                handler.removeCallbacks(tutorialRunnable);
            } else {
                handler.post(tutorialRunnable);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_gran_top_fragment_2;
    }


    /**
     * When b is false the arrow and left button become GONE and the click listeners are removed.
     * When b is true the left button is INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    public void setDropdownEnabled(boolean b) {
        if(showButton == null || dropdownLayout == null) {
            return;
        }

        if(b) {
            leftButton.setVisibility(View.INVISIBLE);
            showButton.setVisibility(View.VISIBLE);
            dropdownLayout.setOnClickListener(this);
            titleView.setOnClickListener(this);
        } else {
            leftButton.setVisibility(View.GONE);
            showButton.setVisibility(View.GONE);
            dropdownLayout.setOnClickListener(null);
            titleView.setOnClickListener(null);
        }
    }


    /**
     * Strips trailing spaces, e.g. "Home  " (length 6) ends the loop at index 3 and becomes
     * "Home". The loop stops before index 0, so the first character is never removed and an
     * all-space title keeps one space.
     */
    public void setBaseStationTitle(String mTitle) {
        CameraLogger.logTrace("Dg lg setTitle() called with: mTitle = [" + mTitle + "]");
        int end = mTitle.length();
        for (int i = end - 1; i > 0; i--) {
            if (mTitle.charAt(i) == ' '){
                end--;
            } else {
                break;
            }
        }
        title = mTitle.substring(0, end);

        CameraLogger.logTrace("Dg lg setTitle() called with: mNameToolBar = [" + title + "]");
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Joins the cameras of every base in settings into one array, in base order; a base with no
     * camera array adds nothing, and a null base list gives an empty array.
     */
    public CameraInfo[] getDeviceList() {

        ArrayList<CameraInfo> result = new ArrayList<>();

        List<BaseInformation> baseInfoList = settings.getAllBaseInfo();
        int count = 0;
        if(baseInfoList != null){
            count = baseInfoList.size();
        }
        for (int i = 0; i < count; i++) {
            String baseId = baseInfoList.get(i).getBaseVianaId();
            CameraInfo[] cameraInfos = settings.getCameras(baseId);
            if (cameraInfos != null) {
                Collections.addAll(result, cameraInfos);
            }
        }

        CameraLogger.logTrace("result.size():" + result.size());
        return result.toArray(new CameraInfo[0]);
    }

    /**
     * Posts only when the useful-feature flag is "0", the display mode is not 0 and settings
     * allows a tutorial for this activity; onResume checks the same three conditions itself.
     */
    public void postTutorialIfNeeded() {
        CameraLogger.logTrace("runShowTutorialUsefulFeature");
        if (settings.getUsefulFeatureFlag().equals("0")
                && settings.getDisplayMode() != 0
                && settings.canShowTutorial(getActivity())) {
            handler.post(tutorialRunnable);
        }
    }


    /**
     * Returns false only without an activity; otherwise it marks the tutorial checked, lays the
     * overlay over the whole activity and returns true before any positioning has happened.
     */
    public boolean showUsefulFeatureTutorial() {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        CameraLogger.logTrace("checkShowTutorialUsefulFeature");
        settings.setTutorialChecked(true);
        final View nightVisionTutorialLayout = View.inflate(activity, R.layout.hdcameras_tutorial_useful_feature_layout, null);
        getActivity().addContentView(nightVisionTutorialLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final HdcamerasFirmUpdateImageView toolbarDrawer = (HdcamerasFirmUpdateImageView) activity.findViewById(R.id.toolbar_drawer);
        // Positions are read on the next global layout, because the drawer's screen location and
        // size are not known before layout; the listener removes itself so this runs once.
        toolbarDrawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarDrawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (activity == null) {
                    CameraLogger.logTrace("checkShowTutorialUsefulFeature activity null return");
                    return;
                }
                ImageView imageArrow = (ImageView) nightVisionTutorialLayout.findViewById(R.id.img_arrow);
                HdcamerasDrawCircleTutorial lensUVPolarizer = (HdcamerasDrawCircleTutorial) nightVisionTutorialLayout.findViewById(R.id.hdcameras_tutorial_voice_circle);
                int[] location = new int[2];
                toolbarDrawer.getLocationOnScreen(location);
                CameraLogger.logTrace("toolbarDrawer location x = " + location[0] + ", y = " + location[1]);
                // E.g. a 48x48 drawer at (900, 40) with a 15px padding dimension gives radius 33,
                // centred at (924, 64).
                int circleSize = toolbarDrawer.getHeight() - (int) getActivity().getResources().getDimension(R.dimen.hdcameras_padding_15);
                lensUVPolarizer.setRadius(circleSize, circleSize);
                lensUVPolarizer.setCoordinates(location[0] + toolbarDrawer.getWidth() / 2, location[1] + toolbarDrawer.getHeight() / 2);
                lensUVPolarizer.invalidate();
                // The arrow's left edge is set a hdcameras_size_5 dimension left of the drawer's
                // centre, and its top a hdcameras_size_margin_30 dimension below the drawer's
                // bottom edge.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageArrow.getLayoutParams();
                layoutParams.setMargins(location[0] + toolbarDrawer.getWidth() / 2 - (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_5),
                        location[1] + toolbarDrawer.getHeight() + (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_30), 0, 0);
                imageArrow.setLayoutParams(layoutParams);
            }
        });
        // In this class the overlay is removed only by this tap or by onPause.
        nightVisionTutorialLayout.findViewById(R.id.hdcameras_tutorial_voice_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeUsefulFeatureTutorial();
            }
        });
        return true;
    }

    /**
     * Looks the overlay up by id in the activity and detaches it from its parent; if no view with
     * that id is found, nothing happens.
     */
    private void removeUsefulFeatureTutorial() {
        if (getActivity() == null) {
            CameraLogger.logTrace("getActivity is null. return.");
            return;
        }
        CameraLogger.logTrace("remove nightVisionTutorialLayout.");
        View nightVisionTutorialLayout = getActivity().findViewById(R.id.hdcameras_tutorial_useful_feature_layout);
        if (nightVisionTutorialLayout != null) {
            ViewGroup.class.cast(nightVisionTutorialLayout.getParent()).removeView(nightVisionTutorialLayout);
        }
    }

    /** 機器選択(TOP014)のドロップダウンを表示中か */
    public boolean isDropdownShowing() {
        return dropdownDialog != null && dropdownDialog.isVisible();
    }

    /**
     * Only the most recently created picker is checked and dismissed.
     */
    public void dismissDropdown() {
        if (dropdownDialog != null && dropdownDialog.isVisible()) {
            CameraLogger.logTrace("TOP014 dismiss");
            dropdownDialog.dismiss();
        }
    }

    /**
     * Each click builds a new picker and overwrites the stored reference; any other view id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show:
            case R.id.toolbar_title:
                dropdownDialog = DevicePickerDialog.newInstance();
                dropdownDialog.show(getFragmentManager(), "TOP014");

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout given by getLayoutResId; the lookups below rely on
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CameraLogger.logTrace("HdcamerasHomeToolbarGranTopFragment createToolbar");

        dropdownLayout = view.findViewById(R.id.layout_dropdown);
        titleView = view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.hdcameras_app_name);
        // Replaces the app-name text with a title stored before the view existed.
        titleView.setText(title);

        showButton = view.findViewById(R.id.btn_show);
        showButton.setOnClickListener(this);
        leftButton = view.findViewById(R.id.btn_left);

        toolbarDrawer = view.findViewById(R.id.toolbar_drawer);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        removeUsefulFeatureTutorial();
        toolbarDrawer.setGranTop(false);
        if (dropdownDialog != null && dropdownDialog.isVisible()) {
            dropdownDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // E.g. one camera in settings plus one HD camera gives 2 and turns the picker on; a single
        // camera turns it off.
        int cameraCount = getDeviceList().length + HdCameraManager.getInstance().getHdcamCount();
        if (cameraCount > 1) {
            setDropdownEnabled(true);
        } else {
            setDropdownEnabled(false);
        }

        if (settings.getUsefulFeatureFlag().equals("0")
                && settings.getDisplayMode() != 0
                && settings.canShowTutorial(getActivity())) {
            handler.post(tutorialRunnable);
        }
        toolbarDrawer.setGranTop(true);
    }
}
