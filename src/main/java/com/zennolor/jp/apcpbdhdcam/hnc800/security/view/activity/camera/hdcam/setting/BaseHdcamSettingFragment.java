package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common base for HD camera setting screens. It provides shared singletons, click debouncing, the
 * loading dialog and surface sizing. The host must be an HNC800HdcamSettingActivity.
 */
public abstract class BaseHdcamSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Click timeout.
     */
    private static final int CLICK_TIMEOUT = 500;

    /**
     * Camera manager.
     */
    protected HdCameraManager appSettings;

    protected HdcamConnectionManager cameraInfo;

    /**
     * Screen manager.
     */
    protected ViewManager messageLogger;

    /**
     * Callback handler.
     */
    protected Handler handler;

    /**
     * Settings store.
     */
    protected AppPreferences settingsStore;

    /**
     * Temperature unit.
     */
    protected String tempUnit;

    /**
     * Loading dialog.
     */
    protected HdcamDialogFragment loadingDialog;

    /**
     * Textview text color for disabled text.
     */
    private int disabledTextColor;

    protected SurfaceView surfaceView = null;
    protected VideoViewHolder streamView = null;
    protected FrameLayout frameLayout = null;

    /**
     * Contains parent activity.
     */
    protected HNC800HdcamSettingActivity activity;

    /**
     * Last click time.
     */
    private static long lastClickTime;

    /**
     * Constructor.
     */
    public BaseHdcamSettingFragment() {
        // Handler() binds to the constructing thread's Looper, so fragments must be built on a
        // thread that has one, such as the main thread.
        messageLogger = ViewManager.getInstance();
        appSettings = HdCameraManager.getInstance();
        cameraInfo = HdcamConnectionManager.getInstance();
        handler = new Handler();
        settingsStore = AppPreferences.getInstance();
    }

    /**
     * Converts the given temperature in Celsius to Fahrenheit.
     *
     * @param celsius Temperature in Celsius degrees
     * @return Temperature in Fahrenheit degrees
     */
    protected static int toFahrenheit(float celsius) {
        // 9 / 5f forces float math, because 9 / 5 in int is 1. For example, 25 °C gives 77.
        return Math.round(9 / 5f * celsius + 32);
    }

    /**
     * Converts the given temperature in Fahrenheit to Celsius.
     *
     * @param temp Temperature in Fahrenheit degrees
     * @return Temperature in Celsius degrees
     */
    protected static float toCelsius(float temp) {
        // For example, 77 °F gives 25.0 °C.
        return 5 / 9f * (temp - 32);
    }

    /**
     * Checks whether it's allowed to click a button, i.e. enough time as
     * anti-bouncing time elapsed since the last click.
     *
     * @return {@code true} if it's allowed to click.
     */
    protected static boolean isClickAllowed() {
        // lastClickTime is static, so a click on any setting fragment blocks clicks on all of them
        // for 500 ms. It starts at 0, so the first click always passes.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_TIMEOUT) {
            return false;
        }

        lastClickTime = now;

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is any other activity.
        this.activity = (HNC800HdcamSettingActivity) activity;
        disabledTextColor = getResources().getColor(R.color.hmdect_text_disable);
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.action, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items must exist in R.menu.action, or findItem returns null.
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Hide keyboard.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs before super.onDestroyView, while getView() still returns the view whose window
        // token is needed.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Formats the given temperature value per the temperature unit setting.
     *
     * @param temp Temperature
     * @return Temperature value
     */
    protected String formatTemperature(String temp) {
        // The temp value must parse as a float, and tempUnit must be set before this call. For
        // example, 25.4 gives "25" in Celsius and "78" in Fahrenheit (77.72 rounded).
        float t = Float.parseFloat(temp);
        boolean isC = tempUnit.equals(getString(R.string.temp_c));
        return String.valueOf(isC ? Math.round(t) : toFahrenheit(t));
    }

    /**
     * Disables the given view's clicks and sets the text color to disabled text
     * color if the view is a TextView.
     *
     * @param v The view to be disabled.
     */
    protected void disableView(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(disabledTextColor);
        }
        v.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public void onNetworkResult(HttpRequest response) {
    }

    /**
     * Passes the given flag to the parent activity.
     *
     * @param isActive Flag value.
     */
    protected void notifyActivityFlag(boolean isActive) {
        activity.setChecked(isActive);
    }

    /**
     * Switches the given setting screen.
     *
     * @param screen Setting screen.
     */
    protected void switchScreen(HNC800HdcamSettingActivity.SettingPage screen) {
        activity.applyCameraEvent(screen);
    }

    /**
     * Hardware key listener.
     *
     * @param dialog   Dialog.
     * @param keyCode  Key code.
     * @param keyEvent Key event.
     * @return whether the key event is consumed.
     */
    public boolean onDialogKey(DialogInterface dialog, int keyCode,
                               KeyEvent keyEvent) {
        return false;
    }

    /**
     * Switches the given setting screen with a delay.
     *
     * @param screen Setting screen.
     */
    protected void switchScreenDelayed(final HNC800HdcamSettingActivity.SettingPage screen) {
        // The switch runs 2000 ms later on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchScreen(screen);
            }
        }, 2000);
    }

    /**
     * @return the setting screen this fragment belongs to.
     */
    public abstract HNC800HdcamSettingActivity.SettingPage getSettingType();

    public void showLoadingDialog() {
        // Only one loading dialog is kept, with id 1 and tag "dialog1". A second call while it is
        // held does nothing.
        if (loadingDialog == null || loadingDialog.isDetached()) {
            loadingDialog = HdcamDialogFragment.newInstance();
            loadingDialog.setDialogId(1);

            loadingDialog.show(getFragmentManager(),
                    "dialog" + 1);
        }
    }

    /**
     * Returns whether the loading dialog is visible.
     *
     * @return {@code true} if the loading dialog is shown.
     * {@code false otherwise}.
     */
    public boolean isLoadingDialogShown() {
        // True while a dialog reference is held. dismissLoadingDialog clears the reference.
        return loadingDialog != null && loadingDialog.getDialogId() == 1;
    }

    /**
     * Dismisses the loading dialog.
     */
    public void dismissLoadingDialog() {
        if (activity != null && loadingDialog != null) {
            if (!loadingDialog.isDetached() && !activity.isFinishing()) {
                // dismissAllowingStateLoss avoids an exception when dismissing after the state is
                // saved.
                loadingDialog.dismissAllowingStateLoss();
            }
            // The reference is cleared even when dismissal is skipped, so the next
            // showLoadingDialog creates a new dialog.
            loadingDialog = null;
        }
    }

    /**
     * Returns whether the current device orientation is landscape.
     *
     * @return {@code true} if the device is in landscape orientation.
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Goes to the general settings screen.
     */
    protected void goToGeneralSettings() {
        switchScreen(HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL);
    }

    /**
     * @return Setting title.
     */
    protected String getSettingTitle() {
        return activity.getTempLowerLimitText();
    }

    /**
     * @return Setting summary.
     */
    protected String getSettingSummary() {
        return activity.getTempUpperLimitText();
    }


    public LinearLayout.LayoutParams createSurfaceLayoutParams() {
        // Returns null when there is no surface or activity. Callers must handle that.
        if (surfaceView == null || surfaceView.getHolder() == null
                || activity == null) {
            return null;
        }
        CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");
        // Get the device display size
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int dispWidth = displaySize.x;
        int dispHeight = displaySize.y;
        // Store the image size
        int streamWidth = cameraInfo.getVideoWidth();
        int streamHeight = cameraInfo.getVideoHeight();

        // placeholder for new width and height
        int destWidth;
        int destHeight;
        if (isLandscape()) {
            // Get actual display canvas size below the visible frame top
            Rect rect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // Uses the display height below the visible frame top, leaving out what rect.top
            // covers.
            destHeight = dispHeight - rect.top;
            // Fit height
            destWidth = destHeight * streamHeight / streamWidth;
            // Width is capped at three quarters of the display width, for example 1440 px on a
            // 1920 px display, and the height is then recomputed from that width.
            if (destWidth > displaySize.x * 6 / 8) {
                destWidth = displaySize.x * 6 / 8;
                destHeight = destWidth * streamWidth / streamHeight;
            }
        } else {
            // In portrait the width fills the display and the height scales it by streamWidth /
            // streamHeight. Multiplying before dividing limits integer truncation.
            destHeight = streamWidth * dispWidth / streamHeight;
            destWidth = dispWidth;
        }
        // Resize surface view
        surfaceView.getHolder().setFixedSize(destWidth, destHeight);
        // Specify frame parameters to be used for setting margins
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                destWidth, destHeight);
        return params;
    }

    /**
     * Passes {@code surfaceView} to the parent activity and lets it update.
     */
    protected void updateSurfaceAndActivity() {
        activity.setSurfaceView(surfaceView);
        activity.updateSurface();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onViewReady() {

    }

    /**
     * Gets settings for sound detection in string.
     *
     * @return Settings for sound detection in string.
     */
    protected String getSoundDetectionText() {
        String result = "";
        JSONObject settings = settingsStore.getFunction();
        try {
            if (settings.getBoolean("isSoundDetEnable")) {
                // The key must match the stored settings spelling exactly. A value other than 1 to
                // 3, or a missing key, leaves the result as the empty string.
                switch (settings.getInt("soundDetSensesitivity")) {
                    case 1:
                        result = getString(R.string.low);
                        break;
                    case 2:
                        result = getString(R.string.normal);
                        break;
                    case 3:
                        result = getString(R.string.high);
                        break;
                }
            } else {
                result = getString(R.string.off);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
