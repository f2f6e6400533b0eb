/*
 * Shows a base-unit scan screen while the search runs through modelInterface, with a 20-step
 * progress bar, an elapsed m:ss label, the Wi-Fi SSID and an animated wave image. onCreate resets
 * the unit data, selects the RESCAN event and, one second later, starts the SCAN_TIMEOUT timer.
 * When verifyLink is called, it posts getActionBarIcon, which checks both timers. Once SCAN has
 * stopped while SCAN_TIMEOUT is still running, it stores the base unit list and selects RESCAN
 * again. The back key and leaving the app both stop the timers and the search. showWifiSettings
 * opens a not-found dialog, and pendingAction turns its button press into a move to
 * BASE_SEARCH_FIRST. The header height is measured once after layout; stopBlinkTimer then resizes
 * the header on focus and system-UI changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class HdcamerasSearchAddActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /* 変数宣言 */
    private Runnable idleTask = null;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Elapsed seconds shown on the label and progress bar. It starts at -1 because the first
     * onTick increments it before use, so the first tick shows 0:00.
     */
    private int count_size = -1;
    private TextView tv;
    private TextView tv1;
    private CountDownTimer mCountDownTimer;

    private AnimationDrawable blinkAnimation;
    private ImageView imgview;
    /**
     * Measured header height in pixels. It stays 0 until the one-shot global layout listener in
     * onCreate stores it, so stopBlinkTimer calls made before then pass 0 to the calculator.
     */
    private int height_header = 0;
    private LayoutHeightCalculator layoutHeightCalculator;

    /**
     * Remembers which dialog is open, so the single DialogInterface click handler knows what its
     * button should do.
     */
    private enum PendingAction {
        NONE,
        CHECK_NETWORK,
    }

    private PendingAction pendingAction = PendingAction.NONE;

    // スキャン終了後、タイムアウト待ちの間なら取得した一覧を反映して再スキャン画面へ
    private void getActionBarIcon() {
        if (!modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {

            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN_TIMEOUT)) {
                // The list from callInterface is stored in appSettings before RESCAN is selected,
                // so the list is already saved when the event is handled.
                appSettings.setBaseUnits(callInterface.getBaseUnitList());
                appController.selectTab(UiEvent.RESCAN);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        this.setContentView(R.layout.hdcameras_base_unit_search_add_2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The processing flag is raised here and cleared again in onResume, which always follows
        // onCreate.
        appSettings.setProcessing(true);
        appSettings.clearState();
        appController.resetUnitData();

        appController.selectTab(UiEvent.RESCAN);//通常スキャン
        modelInterface.setBaseSearched(true);
        appController.hideOnMainThread();
        // new Handler() binds to the calling thread's looper, here the main thread, so
        // SCAN_TIMEOUT starts there about 1000 ms after creation.
        new Handler().postDelayed(scanTimeoutTask, 1000);

        final ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBarScan);
        imgview = (ImageView) findViewById(R.id.img_sphone_wave);
        blinkAnimation = (AnimationDrawable) imgview.getDrawable();
        blinkAnimation.start();

        tv = (TextView) findViewById(R.id.tv_timer);
        tv1 = (TextView) findViewById(R.id.ssid);
        // Every double-quote character is removed from the SSID, so a value wrapped in quotes
        // shows without them.
        tv1.setText(ModelInterface.getInstance().getWirelessSsid().replace("\"", ""));

        //Progressbar max を20秒に
        mProgress.setMax(20);
        mProgress.incrementProgressBy(0);
        tv.setText("0:00");
        minutes = 0;
        seconds = 0;
        // Runs 21 seconds with a 1-second interval. Each tick advances the count, progress and
        // label by one, and onFinish pins the label to 0:20.
        mCountDownTimer = new CountDownTimer(21000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count_size++;
                mProgress.setProgress(count_size);

                // Splits elapsed seconds into minutes and seconds, padding seconds under 10 with a
                // zero. For example, 7 gives 0:07 and 65 would give 1:05.
                seconds = count_size%60;
                minutes = count_size/60;
                String sec = (seconds < 10) ? String.format("0%s", String.valueOf(seconds)) : String.format("%s", String.valueOf(seconds));
                tv.setText(String.format("%s:%s", String.valueOf(minutes), sec));
            }

            @Override
            public void onFinish() {
                mProgress.setProgress(21);
                tv.setText("0:20");
            }
        };
        mCountDownTimer.start();

        //グローバルレイアウト変更時にヘッダーの高さを取得
        layoutHeightCalculator = new LayoutHeightCalculator(this);
        final LinearLayout layout_header = (LinearLayout) findViewById(R.id.layout_header_int_341);
        ViewTreeObserver vto_header = layout_header.getViewTreeObserver();
        // The listener removes itself on its first callback, so the header is measured only once.
        // The pre-Jelly Bean branch uses the older method name for the same removal.
        vto_header.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layout_header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layout_header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width = layout_header.getMeasuredWidth();
                height_header = layout_header.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + height_header);

            }
        });

        //ステータスバー・ナビゲーションバー状態変化
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A change in status or navigation bar visibility changes the usable
                        // height, so the header sizing is redone.
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        stopBlinkTimer();
                    }
                });
    }

    private final Runnable scanTimeoutTask = new Runnable() {
        // Starting SCAN_TIMEOUT is what later lets getActionBarIcon act, because it only reacts
        // while that timer is running.
        public void run() {
            ModelInterface.getInstance().startTimer(TIMER_TYPE.SCAN_TIMEOUT);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode,
                           KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // SCAN is stopped only if it is running, but SCAN_TIMEOUT is stopped unconditionally
            // and the search is ended. The event still goes to super, so the default back handling
            // continues.
            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                modelInterface.stopTimer(TIMER_TYPE.SCAN);
            }
            modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);
            modelInterface.stopBaseSerch();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app is not ready, this routes to INITIAL or the home-security top by isInitial
        // and closes the screen. There is no early return, so the processing flag is cleared in
        // both cases.
        if (!appSettings.isAppReady()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        appSettings.setProcessing(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Acts only while this screen is the current screen state; otherwise leaving the app does
        // nothing here.
        if (appController.getScreenState() != ScreenId.BASE_SEARCH_ADD) {
            return;
        }

        if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
            modelInterface.stopTimer(TIMER_TYPE.SCAN);
        }
        modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);
        modelInterface.stopBaseSerch();

        // After stopping the scan just as the back key does, this activity is cleared from
        // appController and the user is routed to INITIAL or the top screen.
        appController.clearCurrentActivity(this);

        if (modelInterface.isInitial()) {
            appController.selectTab(UiEvent.INITIAL);
        } else {
            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        // Recomputes the header sizing on every focus gain or loss.
        stopBlinkTimer();
    }

    /**
     * Despite its name, this stops no timer. It reads the content height, allowing for the
     * navigation bar, and the measured heights of the card, bottom and green areas.
     * calculateCardTop turns these into a top margin; a nonzero result becomes the header height.
     * Otherwise the current params are reapplied, which only requests a new layout pass.
     */
    public void stopBlinkTimer(){
        //ミクロでのグランドパネル点滅画面を全画面にあわせて調整
        boolean show_navigation = layoutHeightCalculator.hasNavigationBar(this);
        int height_content = layoutHeightCalculator.getContentHeight(show_navigation);

        int height_card = layoutHeightCalculator.getViewMeasuredHeight(R.id.layout_card_341);
        int height_black = layoutHeightCalculator.getViewMeasuredHeight(R.id.layout_bottom);
        int height_green = layoutHeightCalculator.getViewMeasuredHeight(R.id.layout_card);
        layoutHeightCalculator.setLayoutHeights(height_content, height_header, height_card, height_green, height_black);
        int margin_top = layoutHeightCalculator.calculateCardTop();

        if (margin_top != 0) {
            LinearLayout img_view = (LinearLayout)findViewById(R.id.layout_header_int_341);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_view.getLayoutParams();
            lp.height = margin_top;
            img_view.setLayoutParams(lp);
        } else {
            //レイアウトの再設定
            LinearLayout img_view = (LinearLayout)findViewById(R.id.layout_header_int_341);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_view.getLayoutParams();
            img_view.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only CHECK_NETWORK leads anywhere. Any button resets pendingAction, so a later dialog
        // starts from NONE.
        switch (pendingAction) {
            case CHECK_NETWORK:
                appController.setView(ScreenId.BASE_SEARCH_FIRST);
                break;
            default:
                break;
        }
        pendingAction = PendingAction.NONE;
    }

    @Override
    public void showWifiSettings() {
        // pendingAction is set before the dialog appears so that its button reaches the
        // CHECK_NETWORK branch. The log upload carries the access-point-not-found message.
        pendingAction = PendingAction.CHECK_NETWORK;
        HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA009_ACCESS_POINT_NOT_FOUND);
        DialogPresenter dialogShow = new DialogPresenter(HdcamerasSearchAddActivity.this, dialog);
        dialogShow.show();
        LogUploadHelper.instance().uploadLogs(HdcamerasSearchAddActivity.this, getString(R.string.hdcameras_access_point_not_found_please_check_network));
    }

    @Override
    public void verifyLink() {
        // Posts to the handler instead of calling directly, so the timer checks run on the
        // handler's thread after the caller returns.
        handler.post( new Runnable() {
            @Override
            public void run() {
                getActionBarIcon();
            }
        });
    }

    /**
     * Left empty; this callback and the two below have no effect on this screen.
     */
    @Override
    public void onTemperatureHelpClick() {
        /* 処理なし */
    }

    @Override
    public void onGeofenceToggled() {
        /* 処理なし */
    }

    @Override
    public void onGeofenceEditClicked() {
        /* 処理なし */
    }
}
