/*
 * Presents the choice between adding a new camera and connecting an existing one, with an image
 * and description picked by model type, and routes each choice to a screen that depends on that
 * type. It follows the tutorial screen's flow: a device-info check in onCreate, the
 * transition-in-progress flag handed from onCreate to onResume, and registration-ID handling.
 * Failures show a dialog through getActionBarIcon, which also uploads logs with a matching
 * message. Layout sizing is separate: a one-shot global-layout listener records the header height.
 * stopBlinkTimer, run on every window focus change and system UI visibility change, feeds measured
 * heights to LayoutHeightCalculator and resizes the header.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TutorialAddNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared notifier singleton used for the registration ID checks and requests.
     */
    private SecurityNotifier notificationManager = SecurityNotifier.getInstance();

    /**
     * Assigned right before each getActionBarIcon call, which maps it to a dialog type and a log
     * message.
     */
    private ErrorState errorState = ErrorState.NONE;

    /**
     * Header height from the first global layout pass; it stays 0 until then, so a stopBlinkTimer
     * call before that pass hands 0 to the calculator.
     */
    private int headerHeight = 0;

    /**
     * Created in onCreate before the listeners that trigger stopBlinkTimer are registered, since
     * stopBlinkTimer uses it without a null check.
     */
    private LayoutHeightCalculator layoutHelper;

    /**
     * Same handling as the tutorial screen. It fails only when legacyFlagA is false and no ID is
     * stored, and reports the failure through getActionBarIcon.
     */
    private final SecurityNotifier.RegistrationCallback registrationCallback = new SecurityNotifier.RegistrationCallback() {

        @Override
        public void onComplete() {
            Context context = ModelInterface.getInstance().getAppContext();
            dismissProgressDialog();
            if ((LegacyLogFlags.legacyFlagA || notificationManager.hasRegistrationId(context)) == false) {
                CameraLogger.logInfo("Get Registration ID : Failed");
                errorState = ErrorState.REG_ID_ERROR;
                getActionBarIcon();
                return;
            }
            CameraLogger.logInfo("Get Registration ID : Success");
            String id = notificationManager.loadRegistrationId(context);
            // A successful request whose loaded ID is empty stores the registration state with the
            // arguments 0 and 1.
            if (id.isEmpty()) {
                notificationManager.storeRegistrationState(context, 0, 1);
            }
        }
    };

    /**
     * Shows the dialog for errorState and then uploads logs with a message. The device-ID error
     * pairs with the connect-to-internet text and the registration-ID error with the
     * account-requirement text; NONE uploads with the empty string.
     */
    private void getActionBarIcon() {
        HdcamerasDialogFactory dialogInfo = null;
        String errorMessage = "";
        switch (errorState) {
            case DEVICE_ID_ERROR:
                dialogInfo = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA071_FAILED_GET_DEVICE_ID);
                errorMessage = getString(R.string.hdcameras_confirm_connect_to_internet);
                break;
            case REG_ID_ERROR:
                dialogInfo = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
                errorMessage = getString(R.string.hdcameras_require_google_account);
                break;
            case NONE:
                break;
            default:
                break;
        }
        DialogPresenter errorDialog = new DialogPresenter(this, dialogInfo);
        errorDialog.show();
        LogUploadHelper.instance().uploadLogs(this, errorMessage);
    }

    @Override
    public void onGeofenceToggled() {
        // Without device info, the device-ID error is reported at once. With device info, a
        // registration ID is requested only when none is stored.
        if (appSettings.hasDeviceVianaInfo()) {
            if (notificationManager.hasRegistrationId(this) == false) {
                CameraLogger.logInfo("There is no Registration ID.");
                notificationManager.requestRegistrationId(this, registrationCallback);
            }
        } else {
            CameraLogger.logInfo("Failed to get device ID. Show error dialog.");
            dismissProgressDialog();
            errorState = ErrorState.DEVICE_ID_ERROR;
            getActionBarIcon();
        }
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam18_tutorial_add_new);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The empty branch is the normal path; only when both tests are false does setup reset if
        // needed and jump to the device-info step.
        if (LegacyLogFlags.legacyFlagA || appSettings.hasDeviceVianaInfo()) {
        } else {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            UiEvent selectTab = UiEvent.GET_DEVICE_VIANA_INFO;
            appController.selectTab(selectTab);
        }
        // Marks this creation so that the onResume that follows stays on this screen.
        appSettings.setTransitionInProgress(true);
        TextView text = (TextView) findViewById(R.id.txt_camera_detail);
        // Each listed model type reveals one camera image and sets its description. Types 4 and 8
        // share the shelf image, and 2 and 6 share the pet text with different images. Unlisted
        // types leave the image hidden and the text as laid out.
        switch (appSettings.getModelType()) {
            case 2:
                findViewById(R.id.img_pet_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_pet);
                break;
            case 5:
                findViewById(R.id.img_window_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_window);
                break;
            case 3:
                findViewById(R.id.img_floor_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_floor);
                break;
            case 4:
            case 8:
                findViewById(R.id.img_shelf_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_shelf);
                break;
            case 7:
                findViewById(R.id.img_baby_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_hdbaby);
                break;
            case 6:
                findViewById(R.id.img_pet2_camera).setVisibility(View.VISIBLE);
                text.setText(R.string.hdcameras_init_new_or_exitsting_pet);
                break;
            default:
                break;
        }
        /* btn add new*/
        findViewById(R.id.btn_add_new).setOnClickListener(this);
        /* btn connect*/
        findViewById(R.id.btn_connect).setOnClickListener(this);
        // Created before the listeners below, because both of them end up calling stopBlinkTimer.
        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_new_exist);
        // The listener removes itself on its first call, so headerHeight is captured once and
        // later header resizing by stopBlinkTimer does not overwrite it. Below API 16, the older
        // removal method is used.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });
        View decorView = getWindow().getDecorView();
        // Any system UI visibility change, such as bars appearing or hiding, recomputes the sizes
        // because the available content height may differ.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add_new: {
                // Types 4 to 8 go to the remove-cover screen and all others go to plug-in. For
                // example, type 5 calls setScreenState(1, HDCAM18_REMOVE_COVER), while type 2 or 3
                // opens HDCAM18_PLUG_IN.
                if (appSettings.getModelType() == 4 ||
                        appSettings.getModelType() == 5 ||
                        appSettings.getModelType() == 6 ||
                        appSettings.getModelType() == 7 ||
                        appSettings.getModelType() == 8) {
                    appController.setScreenState(1, ScreenId.HDCAM18_REMOVE_COVER);
                } else {
                    appController.setView(ScreenId.HDCAM18_PLUG_IN);
                }
                break;
            }

            case R.id.btn_connect: {
                // Same type test as add-new. The remove-cover route differs only by the first
                // argument, 2 instead of 1, and other types go to search-confirm.
                if (appSettings.getModelType() == 4 ||
                        appSettings.getModelType() == 5 ||
                        appSettings.getModelType() == 6 ||
                        appSettings.getModelType() == 7 ||
                        appSettings.getModelType() == 8) {
                    appController.setScreenState(2, ScreenId.HDCAM18_REMOVE_COVER);
                } else {
                    appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Unlike the tutorial screen, back also marks the back press on the controller after
        // routing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UiEvent selectTab = UiEvent.BACK;
            appController.selectTab(selectTab);
            appController.markBackPressed(true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume that finds the flag already cleared, meaning it is not the first resume after
        // onCreate, leaves for the initial or home-security top tab and finishes.
        if (!appSettings.isTransitionInProgress()) {
            if (appState.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            this.finish();
        }
        appSettings.setTransitionInProgress(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, once measured sizes are available.
        stopBlinkTimer();
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Teardown runs only when the controller reports HDCAM18_SEARCH_FIRST and this screen is
        // not on top.
        if (appController.getScreenState() != ScreenId.HDCAM18_SEARCH_FIRST) {
            return;
        }
        if (!isTopScreen()) {
            appController.clearCurrentActivity(Hdcam18TutorialAddNewActivity.this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    /**
     * Collects the content height (which depends on whether a navigation bar exists), the image,
     * button and card heights, and the recorded headerHeight, then passes them all to the
     * calculator. A nonzero calculateCardTop result becomes the header's height; a zero result
     * reapplies the header's current params unchanged.
     */
    public void stopBlinkTimer() {
        boolean isExistNavigator = layoutHelper.hasNavigationBar(this);
        int contentHeight = layoutHelper.getContentHeight(isExistNavigator);
        int imgHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card_new_exist);
        int buttonHeight = layoutHelper.getViewMeasuredHeight(R.id.btn_layout_new_exist);
        int cardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
        layoutHelper.setLayoutHeights(contentHeight, headerHeight, imgHeight, cardHeight, buttonHeight);
        // isScroll is only logged and does not affect the header change.
        boolean isScroll = layoutHelper.isScrollOverflowing(R.id.scrollView);
        CameraLogger.logTrace("isScroll = " + isScroll);
        int marginLeft = layoutHelper.calculateCardTop();
        if (marginLeft != 0) {
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_new_exist);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            params.height = marginLeft;
            headerLayout.setLayoutParams(params);
        } else {
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_new_exist);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(params);
        }
    }

    /**
     * Which failure to report. NONE yields no dialog type and an empty upload message.
     */
    private enum ErrorState {
        NONE,
        DEVICE_ID_ERROR,
        REG_ID_ERROR;
    }

}
