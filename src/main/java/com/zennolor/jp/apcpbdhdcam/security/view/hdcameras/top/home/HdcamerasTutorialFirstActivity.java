/*
 * Shows the mode tutorial screen, picking either a left layout with a highlight circle or a right
 * layout based on ViewManager's screen state. The text and mode name depend on the base's
 * information and device kind, with fallbacks when no information exists. Tapping the content
 * (only when it fits without scrolling), the circle or the OK button opens the security home. The
 * back key is swallowed, and onPause finishes the activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class HdcamerasTutorialFirstActivity extends HdcamConnectBaseActivity {

    /**
     * Updated by the scroll view's layout listener. True means the content is taller than the
     * scroll view, in which case content taps are ignored so the user can scroll.
     */
    private boolean contentOverflows = false;
    private HdcamerasDrawCircleTutorial circleTutorial;
    private TextView modeTutorialText;
    private TextView tutorialText;
    private  RelativeLayout leftLayout;

    /**
     * Shows exactly one of the two texts: the mode text when true, the plain tutorial text
     * otherwise.
     */
    private void showTutorialText(boolean isShowMode){
        if(isShowMode){
            modeTutorialText.setVisibility(View.VISIBLE);
            tutorialText.setVisibility(View.GONE);
        }else{
            modeTutorialText.setVisibility(View.GONE);
            tutorialText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each text gets the geofence line appended after a newline. When the argument is false,
     * neither text is touched and the layout's own texts remain.
     */
    private void setTutorialTexts(boolean isBaseStationOnly) {
        if (isBaseStationOnly) {
            String baseText = getBaseContext().getText(R.string.hdcameras_mode_tutorial_without_BS) + "\n" + getBaseContext().getText(R.string.hdcameras_switching_geofence);
            modeTutorialText.setText(baseText);

            String nonBaseText = getBaseContext().getText(R.string.hdcameras_mode_tutorial) + "\n" + getBaseContext().getText(R.string.hdcameras_switching_geofence);
            tutorialText.setText(nonBaseText);
        }
    }

    /**
     * Device kinds 5 and 7 replace the mode text, overwriting what setTutorialTexts set; any other
     * kind leaves it unchanged.
     */
    public void applyCameraType(int cameraType){
        CameraLogger.logTrace("tutorial top10 setContentWithTypeCamera : " + cameraType);
        switch (cameraType) {
            case 7:
            case 5:
                modeTutorialText.setText(getBaseContext().getText(R.string.hdcameras_mode_tutorial_without_BS_and_non_detect_sound));
                break;
            default:
                break;
        }
    }

    @Override
    public void verifyLink() {}

    @Override
    public boolean canDialogDisplayed(String id) {
        CameraLogger.logTrace("HdcamerasTutorialFirstActivity#canDialogDisplayed viewKey is " + ViewManager.getInstance().getScreenState());

        // Returns true only on the TUTORIAL_TOP screen when id equals the selected base's id;
        // every other state returns false.
        boolean isRightID = false;
        switch (ViewManager.getInstance().getScreenState()) {
            case HDCAMERAS_MODE_TUTORIAL_GRAN_TOP:
                CameraLogger.logTrace("canDialogDisplayed return false");
                break;
            case HDCAMERAS_MODE_TUTORIAL_TOP:
                    if (id.equals(CameraSettings.getInstance().getBaseViannaId())) {
                        isRightID = true;
                    }
                CameraLogger.logTrace("canDialogDisplayed return " + isRightID);
                break;
            default:
                CameraLogger.logTrace("canDialogDisplayed return false. by switch case in default.");
                break;
        }
        return isRightID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.hdcameras_tutorial_mode_top10);
        BaseInformation info = appSettings.getBaseInformationData(appSettings.getBaseViannaId());

        TextView mode_name =  findViewById(R.id.mode_name_off);
        modeTutorialText = findViewById(R.id.txt_hdcameras_tutorial);
        tutorialText = findViewById(R.id.txt_tutorial);
        circleTutorial =  findViewById(R.id.hdcameras_tutorial_mode_circle);
        leftLayout = findViewById(R.id.layout_left);
        // The visible text follows isBaseCompatible on the device kind, while setTutorialTexts
        // follows isBaseStationOnly on the base id, so the two checks can disagree.
        if(info!=null){
           boolean isBaseStationOnly = appSettings.isBaseCompatible(info.getDeviceKind());
            showTutorialText(isBaseStationOnly);
            setTutorialTexts(appSettings.isBaseStationOnly(appSettings.getBaseViannaId())
            );
            // Must run after setTutorialTexts, since it may overwrite the mode text.
            applyCameraType(info.getDeviceKind());
            if(isBaseStationOnly){
                mode_name.setText(info.getModeName(info.getSelectedMode()));
            }else{
                mode_name.setText(appSettings.getModeOffNameRes(appSettings.getBaseViannaId()));
            }

        }else{
            // Without base information, the plain tutorial text and the mode-off name are shown.
            showTutorialText(false);
            mode_name.setText(appSettings.getModeOffNameRes(appSettings.getBaseViannaId()));
        }
        ScreenId viewKey = ViewManager.getInstance().getScreenState();
        switch (viewKey) {
            case HDCAMERAS_MODE_TUTORIAL_GRAN_TOP:
                findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_right).setVisibility(View.GONE);
                FrameLayout iconLayout = findViewById(R.id.icon_layout_left);
                // This listener is never removed, so the circle is repositioned on every layout
                // pass.
                iconLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        CameraLogger.logTrace(" mFrl.getWidtd = " + iconLayout.getWidth() + ", mFrl.getHeight = " + iconLayout.getHeight());
                        circleTutorial.setRadius((int) getResources().getDimension(R.dimen.hdcameras_circle_radius_mode_tutorial),(int) getResources().getDimension(R.dimen.hdcameras_circle_radius_mode_tutorial));
                        int[] location = new int[2];
                        iconLayout.getLocationOnScreen(location);

                        // On SDK 30 and above the status bar height is subtracted from the y
                        // coordinate. For example, y 400 with a 72 px bar gives 328.
                        if (Build.VERSION.SDK_INT >= 30) {   // Android 11 and later
                            int resourceId = modelInterface.getAppContext().getResources().getIdentifier(
                                    "status_bar_height", "dimen", "android");
                            int statusBarHeight = modelInterface.getAppContext().getResources().getDimensionPixelSize(resourceId);
                            CameraLogger.logTrace("statusBerHeight = " + statusBarHeight);
                            location[1] -= statusBarHeight;
                        }
                        CameraLogger.logTrace("mFrl position xModIcon = " + location[0] + ", y = " + location[1]);
                        // The centre sits horizontally in the middle of the icon and one radius
                        // below its top. For an icon at x 100, width 80, y 328 and a 40 px radius,
                        // that gives (140, 368).
                        circleTutorial.setCoordinates(location[0] + iconLayout.getWidth() / 2, location[1] + (int)getResources().getDimension(R.dimen.hdcameras_circle_radius_mode_tutorial));
                        circleTutorial.invalidate();
                    }
                });
                break;
            case HDCAMERAS_MODE_TUTORIAL_TOP:
                findViewById(R.id.layout_left).setVisibility(View.GONE);
                findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
                break;
            // Any other screen state sends the user home and returns before any listener or margin
            // is set.
            default:
                ViewManager.getInstance().openSecurityHome();
                return;
        }
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 1000 px scroll view with an 800 px child gives 200, so the content
                // fits and taps go home. A 1200 px child gives -200, so taps are ignored.
                if (scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight() >= 0) {
                    contentOverflows = false;
                } else {
                    contentOverflows = true;
                }
            }
        });
        View content = scrollView.getChildAt(0);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contentOverflows) {
                    ViewManager.getInstance().openSecurityHome();
                }
            }
        });
        circleTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ViewManager.getInstance().openSecurityHome();
            }
        });

        // The tutorial is marked as shown as soon as the screen is built, whichever way it is
        // later left.
        boolean isChecked = true;
        CameraSettings.getInstance().setShowTutorialChecked(isChecked);
        View btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    ViewManager.getInstance().openSecurityHome();

            }
        });
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) leftLayout.getLayoutParams();
        // The y position is passed in by the caller, and is 0 when the extra is absent.
        int yModIcon = getIntent().getIntExtra("yModIcon", 0);
        // dpHeight is only logged. For example, densityDpi 480 gives a factor of 3, so 300 px
        // becomes 100 dp.
        int dpHeight = (int) (yModIcon / (getResources().getDisplayMetrics().densityDpi / 160f));
        if (Build.VERSION.SDK_INT >= 30) {   // Android 11 and later
            int resourceId = modelInterface.getAppContext().getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            int statusBarHeight = modelInterface.getAppContext().getResources().getDimensionPixelSize(resourceId);
            CameraLogger.logTrace("statusBerHeight = " + statusBarHeight);
            yModIcon -= statusBarHeight;
        }
        CameraLogger.logTrace("aaa1 = " + yModIcon +", dp = " + dpHeight);
        // The top margin is written in pixels, not dp, onto leftLayout's existing params object.
        marginLayoutParams.setMargins(0, yModIcon, 0, 0);
    }

    @Override
    protected void onDestroy() {
        CameraLogger.logTrace("HdcamerasTutorialFirstActivity call onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so the tutorial can only be left through the taps above or by
                // pausing.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        CameraLogger.logTrace("HdcamerasTutorialFirstActivity call onPause");
        super.onPause();
        // Finishing on pause means the tutorial does not stay in the back stack once another
        // screen or app comes forward.
        finish();
    }
}
