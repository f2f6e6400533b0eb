/*
 * Shows full-screen, transparent tutorial overlays over the home activity, choosing one of three
 * behaviours by the layout resource id that newInstance stores in the arguments and onCreate reads
 * back. onCreateDialog inflates that layout and then either reveals the tip for the current camera
 * mode, or places a highlight circle, arrow and looping animation over a toolbar button of the
 * host (rectangle tutorial), or places the circle and text over the host's temperature view.
 * Positions come from the host's views through getLocationOnScreen and are shifted up by the
 * status-bar height. The rectangle tutorial keeps the dialog and inflated view in fields so
 * refreshRectangleTutorial can run the layout again, and it reports showing and closing through
 * the activity's tutorial state. The needsScroll flag, set by a layout check, decides whether
 * tapping the description closes the dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

/**
 * Create through newInstance so the layout id is in the arguments; the public no-argument
 * constructor lets the framework recreate the fragment, after which onCreate reads the id back
 * from those arguments.
 */
public class TutorialDialog extends DialogFragment {
    /**
     * Tag under which showFragment adds this fragment to the FragmentManager.
     */
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.aa";
    /**
     * Factor that turns a width into a height for the animation views: height = width * ratio, so
     * a 1000 px wide area gets a 732 px tall animation.
     */
    private final float ratio = 0.73260075f;
    /**
     * Dialog built in onCreateDialog; refreshRectangleTutorial does nothing while this or
     * dialogView is still null.
     */
    private Dialog dialog;
    private View dialogView;
    /**
     * Stays -1 until onCreate reads the "view" argument; it selects the tutorial branch in
     * onCreateDialog and how the back key is handled.
     */
    private int layoutId = -1;
    /**
     * Singleton settings, read only to find the current base's mode for the mode tutorial.
     */
    private CameraSettings settings = CameraSettings.getInstance();
    /**
     * Highlight circle in the inflated layout; reassigned on each setup so it always refers to the
     * current dialog view.
     */
    private HdcamerasDrawCircleTutorial circleTutorial;
    private FragmentManager fragmentManager;
    /**
     * True when the description content is taller than its ScrollView; while true, taps on the
     * content do not close the dialog, so the user can scroll instead.
     */
    private boolean needsScroll = false;

    /**
     * Reads the width from the system Resources, not the activity's, in pixels; used to size the
     * animation in portrait and in the window layout.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Instantiates a new Tutorial dialog.
     */
    public TutorialDialog() {
    }

    /**
     * Creates a tutorial dialog for the given layout.
     *
     * @param layoutId current layout id
     * @return instance of TutorialDialog
     */
    public static TutorialDialog newInstance(int layoutId) {
        // The id travels in the arguments under the key "view" so it survives fragment recreation.
        Bundle bundle = new Bundle();
        TutorialDialog tutorialDialog = new TutorialDialog();
        bundle.putInt("view", layoutId);
        tutorialDialog.setArguments(bundle);
        return tutorialDialog;
    }

    /**
     * Reveals the tip matching the mode of the current base: 2 is pet, 3 is floor, 4 is shelf, and
     * any other value falls back to the entrance tip. The other tips keep the visibility the
     * layout gives them.
     */
    private void showModeTutorial(View dialogLayout) {
        int id = R.id.tutorial_mode_entrance;
        switch (settings.getBaseInformationData(settings.getBaseVianaId()).getMode()) {
            case 2:
                id = R.id.tutorial_mode_pet;
                break;
            case 3:
                id = R.id.tutorial_mode_floor;
                break;
            case 4:
                id = R.id.tutorial_mode_shelf;
                break;
        }
        // The layout must contain all four tip ids, since the looked-up view is used without a
        // null check.
        dialogLayout.findViewById(id).setVisibility(View.VISIBLE);
    }

    /**
     * Positions the rectangle tutorial against the host's current views and wires its close
     * handlers; it returns with no side effects when the view, dialog or activity is missing. It
     * runs from onCreateDialog and again from refreshRectangleTutorial, so each run recomputes
     * positions and installs its listeners again.
     */
    private void setupRectangleTutorial(View dialogLayout, Dialog alertDialog) {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (dialogLayout == null || alertDialog == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Set before any layout work; the description tap, the circle click and the back key each
        // clear it again.
        activity.getTutorialState().isRectangleTutorialShowing = true;

        CameraLogger.logTrace("setLayoutTutorialRectangle");
        // Keeps the host screen behind the transparent dialog undimmed, so the real toolbar stays
        // visible under the circle.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        circleTutorial = dialogLayout.findViewById(R.id.hdcameras_tutorial_voice_circle);
        RelativeLayout layoutContentTutorialTop013 = dialogLayout.findViewById(R.id.layout_content_tutorial_top013);
        RelativeLayout layoutContentTutorialWin002 = dialogLayout.findViewById(R.id.layout_content_tutorial_win002);

        ImageView toolbarIcon = null;
        // Window layout uses the top013 content and an icon in the window's bottom toolbar; the
        // other branch uses the win002 content and chooses landscape or portrait views.
        if (activity.getTutorialState().isWindowLayout()) {
            layoutContentTutorialWin002.setVisibility(View.GONE);
            toolbarIcon = activity.findViewById(R.id.img_rectangle_bottom_window_top13);
            RelativeLayout layoutTop013 = dialogLayout.findViewById(R.id.layout_lotti_top013);
            LottieAnimationView alertImage_rectangle_top013 = dialogLayout.findViewById(R.id.img_lotti_tutorial_rectangle_top013);
            // Plays the motiondetection.json asset in an endless loop.
            alertImage_rectangle_top013.setAnimation("motiondetection.json");
            alertImage_rectangle_top013.playAnimation();
            alertImage_rectangle_top013.loop(true);

            LinearLayout toolbarBottomWindow = activity.findViewById(R.id.layout_for_window);
            ImageView imgArrowDown = dialogLayout.findViewById(R.id.img_arrow);

            // Without the icon, the circle, arrow and animation keep their layout positions, but
            // the content is still shown.
            if (toolbarIcon != null) {
                int[] location = new int[2];
                toolbarIcon.getLocationOnScreen(location);
                CameraLogger.logTrace("imageButtonRectangle location x = " + location[0] + ", y = " + location[1]);
                // Radius is half the toolbar height plus 20 px, so the circle reaches a little
                // beyond the toolbar.
                int circleSize = ((int) getActivity().getResources().getDimension(R.dimen.hdcameras_home_toolbar_height) / 2 + 20);
                circleTutorial.setRadius(circleSize, circleSize);
                // Centres the circle on the icon; subtracting the status bar moves screen y into
                // the dialog's coordinates, e.g. icon y 1800, height 100, status bar 72 gives 1800
                // + 50 - 72 = 1778.
                circleTutorial.setCoordinates(location[0] + (toolbarIcon.getWidth() / 2), location[1] + (toolbarIcon.getHeight() / 2) - getStatusBarHeight2());
                circleTutorial.invalidate();

                // set position for arrow and circle tutorial
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgArrowDown.getLayoutParams();
                int tooTut = (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_20);
                // Top margin aligns the arrow with the toolbar's middle; the right margin is
                // measured from the right edge, e.g. toolbar width 1080, icon x 900, padding_20 of
                // 40 gives 1080 - 900 + 20 + 40 = 200.
                params.setMargins(0, location[1] + (toolbarBottomWindow.getHeight() / 2) - (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_5) - getStatusBarHeight2(), toolbarBottomWindow.getWidth() - location[0] + 20 + tooTut, 0);
                imgArrowDown.setLayoutParams(params);

                // The bottom of the record list toolbar sets how far the animation is kept from
                // the bottom.
                LinearLayout listToolbar = activity.findViewById(R.id.bottom_button_record_list);
                int[] location2 = new int[2];
                listToolbar.getLocationOnScreen(location2);
                CameraLogger.logTrace("imageButtonRectangle is width : " + toolbarIcon.getWidth() + " height : "
                        + toolbarIcon.getHeight() + ", toolbarBottomWindow.getWidth = " + toolbarBottomWindow.getWidth()
                        + ", getStatusBarHeight() = " + getStatusBarHeight2());
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) alertImage_rectangle_top013.getLayoutParams();
                // Bottom margin is the distance from the icon's top to the list toolbar's bottom
                // plus padding_20, e.g. list y 1700, height 200, icon y 1750 gives 150 plus the
                // padding.
                marginParams.setMargins((int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_40),
                        (int) getActivity().getResources().getDimension(R.dimen.hdcameras_padding_20),
                        (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_40),
                        location2[1] + listToolbar.getHeight() - location[1] + (int) getActivity().getResources().getDimension(R.dimen.hdcameras_padding_20));

                // set height for content of view
                marginParams.height = (int) ((getScreenWidth() - (getActivity().getResources().getDimension(R.dimen.hdcameras_padding_80))) * ratio);
                CameraLogger.logTrace("ViewTop  params.height = " + marginParams.height + ", dp = " + pxToDp(marginParams.height));

                alertImage_rectangle_top013.setLayoutParams(marginParams); //causes layout update
            }
            layoutContentTutorialTop013.setVisibility(View.VISIBLE);
        } else {
            // Hides the window content and sets up the animation, icon and toolbar for the current
            // orientation.
            layoutContentTutorialTop013.setVisibility(View.GONE);
            LinearLayout layoutDescriptionTutorial = dialogLayout.findViewById(R.id.layout_description_tutorial);
            RelativeLayout.LayoutParams layoutLayoutDescriptionTutorialParams = (RelativeLayout.LayoutParams) layoutDescriptionTutorial.getLayoutParams();

            ImageView img_arrow_down = dialogLayout.findViewById(R.id.img_arrow_down);
            LottieAnimationView alertImage_rectangle_h = dialogLayout.findViewById(R.id.img_lotti_tutorial_rectangle_h);
            LottieAnimationView alertImage_rectangle_v = dialogLayout.findViewById(R.id.img_lotti_tutorial_rectangle_v);

            //Check orientation
            LinearLayout toolbar;
            // Landscape uses the horizontal animation with the description aligned to the parent
            // top; portrait uses the vertical animation with the description placed below it.
            if (activity.isLandscape()) { //landscape

                alertImage_rectangle_h.setAnimation("motiondetection.json");
                alertImage_rectangle_h.playAnimation();
                alertImage_rectangle_h.loop(true);
                alertImage_rectangle_h.setVisibility(View.VISIBLE);
                alertImage_rectangle_v.setVisibility(View.GONE);
                toolbarIcon = activity.findViewById(R.id.icon_rectangle_h);
                toolbar = activity.findViewById(R.id.include_toolbar_foudation_bottom_land);
                img_arrow_down.setImageResource(R.drawable.img_arrow_s);
                layoutLayoutDescriptionTutorialParams.setMargins((int) getResources().getDimension(R.dimen.hdcameras_padding_20),
                        (int) getResources().getDimension(R.dimen.hdcameras_size_margin_38),
                        (int) getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) getResources().getDimension(R.dimen.hdcameras_padding_20));
                // A value of 0 removes the BELOW rule a portrait run may have set; any non-zero
                // value turns the parent-top rule on.
                layoutLayoutDescriptionTutorialParams.addRule(RelativeLayout.BELOW, 0);
                layoutLayoutDescriptionTutorialParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.layout_content_tutorial_win002);
            } else { //portrait
                alertImage_rectangle_v.setAnimation("motiondetection.json");
                alertImage_rectangle_v.playAnimation();
                alertImage_rectangle_v.loop(true);
                alertImage_rectangle_v.setVisibility(View.VISIBLE);
                alertImage_rectangle_h.setVisibility(View.GONE);
                toolbarIcon = activity.findViewById(R.id.icon_rectangle_v);
                toolbar = activity.findViewById(R.id.include_toolbar_bottom_portraint);
                img_arrow_down.setImageResource(R.drawable.img_arrow_s);
                layoutLayoutDescriptionTutorialParams.setMargins((int) getResources().getDimension(R.dimen.hdcameras_size_margin_40),
                        (int) getResources().getDimension(R.dimen.hdcameras_padding_15),
                        (int) getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) getResources().getDimension(R.dimen.hdcameras_size_margin_40));
                // Clearing ALIGN_PARENT_TOP here undoes a landscape run, so repeated setups after
                // rotation don't mix both rules.
                layoutLayoutDescriptionTutorialParams.addRule(RelativeLayout.BELOW, R.id.img_lotti_tutorial_rectangle_v);
                layoutLayoutDescriptionTutorialParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            }
            // Applying the params again makes the RelativeLayout take up the changed margins and
            // rules.
            layoutDescriptionTutorial.setLayoutParams(layoutLayoutDescriptionTutorialParams);

            if (toolbarIcon != null && toolbar != null) {
                // set postion for content of view
                int[] location = new int[2];
                toolbarIcon.getLocationOnScreen(location);
                View viewTop = activity.findViewById(R.id.hdcameras_video_root_layout);
                int[] viewTopLocation = new int[2];
                viewTop.getLocationOnScreen(viewTopLocation);
                // Only x becomes relative to the video root; y stays in screen terms and is
                // corrected by the status-bar height below.
                location[0] = location[0] - viewTopLocation[0];//make x relative to the video root layout

                CameraLogger.logTrace("imageButtonRectangle location x = " + location[0] + ", y = " + location[1]);
                // Radius is half of position_60 plus 10 px.
                int circleSize = (int) getActivity().getResources().getDimension(R.dimen.hdcameras_home_position_60) / 2 + 10;
                circleTutorial.setRadius(circleSize, circleSize);
                circleTutorial.setCoordinates(location[0] + (toolbarIcon.getWidth() / 2), location[1] + (toolbarIcon.getHeight() / 2) - getStatusBarHeight2());
                circleTutorial.invalidate();

                //set position arrow and circle tutorial
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) img_arrow_down.getLayoutParams();
                int tooTut = (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_20);
                // Left margin puts the arrow under the icon centre less size_5; bottom margin
                // lifts it above the toolbar, e.g. toolbar 150, padding_10 of 20 in landscape,
                // padding_20 of 40 gives 150 + 20 + 40 + 10 = 220.
                params.setMargins(location[0] + (toolbarIcon.getWidth() / 2) - (int) activity.getResources().getDimension(R.dimen.hdcameras_size_5), 0, 0, toolbar.getHeight() +
                        (activity.isLandscape() ? (int) getActivity().getResources().getDimension(R.dimen.hdcameras_padding_10) : 0) + tooTut + 10);
                img_arrow_down.setLayoutParams(params);

                // resize immmage lottie animation
                if (activity.isLandscape()) {
                    ViewGroup.LayoutParams layoutParams = alertImage_rectangle_h.getLayoutParams();
                    // Landscape width is the space left of the icon less margin_90, e.g. x 1500
                    // and margin 180 give 1320 wide and 967 tall.
                    layoutParams.width = location[0] - (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_90);
                    layoutParams.height = (int) (layoutParams.width * ratio);
                    CameraLogger.logTrace("ViewH  params.height = " + layoutParams.height + ", dp = " + pxToDp(layoutParams.height) + ", height with raito = " + layoutParams.height);
                    alertImage_rectangle_h.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = alertImage_rectangle_v.getLayoutParams();

                    // set height for content of view
                    layoutParams.height = (int) ((getScreenWidth() - (getActivity().getResources().getDimension(R.dimen.hdcameras_padding_80))) * ratio);
                    CameraLogger.logTrace("ViewV  params.height = " + layoutParams.height + ", dp = " + pxToDp(layoutParams.height));
                    alertImage_rectangle_v.setLayoutParams(layoutParams);
                }
                CameraLogger.logTrace("imageButtonRectangle is width : " + toolbarIcon.getWidth() + " height : "
                        + toolbarIcon.getHeight() + ", toolbarBottomWindow.getWidth = " + toolbar.getWidth());
            }
            layoutContentTutorialWin002.setVisibility(View.VISIBLE);
        }

        // Tapping the description only closes the tutorial when its text fits without scrolling
        final ScrollView scrollView = dialogLayout.findViewById(R.id.scrollView_description);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removing itself makes the check run once, on the first layout pass after this
                // setup.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Check if the text fits in the views, to decide whether scrolling should be enabled or not.
                int remainingHeight = scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight();
                if (remainingHeight < 0) {
                    needsScroll = true;
                } else {
                    needsScroll = false;
                }
            }
        });

        //Close tutorial mode
        scrollView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!needsScroll) {
                    activity.getTutorialState().onTutorialClosed();
                    activity.getTutorialState().isRectangleTutorialShowing = false;
                    alertDialog.dismiss();
                }
            }
        });

        // Final copy so the touch listener can reach the icon chosen above.
        final ImageView finalToolbarIcon = toolbarIcon;
        circleTutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On finger lift inside an icon-sized box around the circle centre, the real
                // toolbar icon's click runs, e.g. a 120 px wide icon accepts taps within 60 px
                // horizontally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CameraLogger.logTrace("onTouch view getX = " + event.getX() + ", getY = "
                            + event.getY() + ", Xcircle = " + circleTutorial.getXCoordinate() + "Ycircle = " + circleTutorial.getYCoordinate());
                    if (Math.abs(circleTutorial.getXCoordinate() - event.getX()) <= (finalToolbarIcon.getWidth() / 2)
                            && Math.abs(circleTutorial.getYCoordinate() - event.getY()) <= (finalToolbarIcon.getHeight() / 2)) {
                        finalToolbarIcon.callOnClick();
                    }
                }
                // Returning false lets the circle's own click listener run too, so a tap both
                // forwards the click and closes the tutorial.
                return false;
            }
        });

        circleTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getTutorialState().isRectangleTutorialShowing = false;
                alertDialog.dismiss();
                activity.getTutorialState().onTutorialClosed();
            }
        });
    }

    /**
     * Looks up the platform "status_bar_height" dimen by name and returns 0 when it is not
     * defined.
     */
    private int getStatusBarHeight2() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Used for change the dimension from pixel to dp.
     *
     * @param pixel The dimension which pixel was calculated.
     * @return Calculated dp dimension.
     */
    public float pxToDp(float pixel) {
        // densityDpi / 160 is pixels per dp, e.g. 480 dpi gives 3, so 300 px becomes 100 dp.
        float scale = getActivity().getResources().getDisplayMetrics().densityDpi / 160f;
        return pixel / scale;
    }

    /**
     * Dismiss Fragment if it is shown as a dialog
     *
     * @param dialog The instance of TutorialDialog
     */
    public void dismissFragment(TutorialDialog dialog) {
        // Acts on the instance passed in, and only when it is shown as a dialog.
        if (dialog.getShowsDialog()) {
            dialog.dismiss();
        }
    }

    /**
     * Show Fragment
     *
     * @param dialog  The instance of TutorialDialog
     * @param manager manager for Fragment
     */
    public void showFragment(TutorialDialog dialog, FragmentManager manager) {
        // Stores the manager, then shows the given instance under TAG.
        fragmentManager = manager;
        dialog.show(manager, TAG);
    }

    /**
     * Runs the rectangle layout again against the host's current view positions; it does nothing
     * for other layouts, before onCreateDialog has stored the dialog and view, or when no activity
     * is attached.
     */
    public void refreshRectangleTutorial() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (layoutId != R.layout.hdcameras_tutorial_rectangle || dialogView == null || dialog == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        CameraLogger.logTrace("setGlogbalLayoutTutorialRectangle");
        setupRectangleTutorial(dialogView, dialog);
    }

    /**
     * Dismiss Fragment for type rectangle if it is shown as a dialog
     *
     * @param dialog The instance of TutorialDialog
     */
    public void dismissRectangleFragment(TutorialDialog dialog) {
        // The layout check uses this fragment's layoutId, while the dismissal acts on the instance
        // passed in.
        if (dialog.getShowsDialog() && layoutId == R.layout.hdcameras_tutorial_rectangle) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments layoutId stays -1, and onCreateDialog would then inflate with that id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutId = bundle.getInt("view");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The no-title theme, together with the transparent background and MATCH_PARENT size
        // below, makes the dialog a full-size see-through overlay.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
        final View coverView = LayoutInflater.from(activity).inflate(layoutId, null);

        // Kept so refreshRectangleTutorial can set up the same view again.
        this.dialog = dialog;
        this.dialogView = coverView;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(coverView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Mode and rectangle layouts have their own setup; any other layout gets the
        // temperature-view tutorial.
        if (layoutId == R.layout.hdcameras_tutorial_mode) {
            showModeTutorial(coverView);
        } else if (layoutId == R.layout.hdcameras_tutorial_rectangle) {
            setupRectangleTutorial(coverView, dialog);
        } else {
            // The host stays undimmed so the temperature view shows through the circle.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            LinearLayout llTemp = activity.findViewById(R.id.ln_temperature_layout);
            LinearLayout layoutContentTutorial = coverView.findViewById(R.id.layout_content_tutorial);
            circleTutorial = coverView.findViewById(R.id.hdcameras_tutorial_voice_circle);

            // Place the circle over the temperature view and the text below it
            if (llTemp != null) {
                int[] location = new int[2];
                llTemp.getLocationOnScreen(location);
                CameraLogger.logTrace("llTemp location x = " + location[0] + ", y = " + location[1]);
                // This branch sizes the circle with margin_38 directly, not from a halved
                // dimension.
                int circleSize = (int) getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_38);
                circleTutorial.setRadius(circleSize, circleSize);
                // Centre is the temperature view's centre plus 4 px in x, less the status bar in
                // y, e.g. x 100, width 200 gives 204.
                circleTutorial.setCoordinates(location[0] + (llTemp.getWidth() / 2) + 4, location[1] + (llTemp.getHeight() / 2) - getStatusBarHeight2());
                circleTutorial.invalidate();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutContentTutorial.getLayoutParams();
                int tooTut = (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_20);
                // The text starts padding_20 below the temperature view's top, in dialog
                // coordinates.
                params.setMargins(0, location[1] + tooTut - getStatusBarHeight2(), 0, 0);
                layoutContentTutorial.setLayoutParams(params);
                CameraLogger.logTrace("llTemp is width : " + llTemp.getWidth() + " height : "
                        + llTemp.getHeight());
            }
            // Tapping the circle here only dismisses; this branch does not report to the
            // activity's tutorial state.
            coverView.findViewById(R.id.hdcameras_tutorial_voice_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CameraLogger.logTrace("HdcamerasTutorialCustomFactory onClick");
                }
            });

            // Tapping the text only closes the tutorial when it fits without scrolling
            final ScrollView scrollView = coverView.findViewById(R.id.scrollView);
            // This listener stays registered, so needsScroll is recomputed after every layout pass
            // of the text.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Check if the text fits in the views, to decide whether scrolling should be enabled or not.
                    int remainingHeight = scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight();
                    if (remainingHeight < 0) {
                        needsScroll = true;
                    } else {
                        needsScroll = false;
                    }
                }
            });

            // The text closes the dialog only when it fits without scrolling.
            scrollView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!needsScroll) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // For non-rectangle layouts the back key is consumed by returning true, so back does not
        // close them; for the rectangle layout the state is updated and false is returned, so the
        // dialog's default back handling proceeds.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (layoutId != R.layout.hdcameras_tutorial_rectangle) {
                    CameraLogger.logTrace("key code : " + i);
                    return i == KeyEvent.KEYCODE_BACK;
                } else {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) getActivity();
                        hdcamerasHomeActivity.getTutorialState().isRectangleTutorialShowing = false;
                        hdcamerasHomeActivity.getTutorialState().onTutorialClosed();
                    }
                }
                return false;
            }
        });
        return dialog;
    }
}
