/*
 * Runs the camera or base-unit search-and-register screen. onCreate picks a layout and a looping
 * Lottie animation depending on whether the connection handler's current state is HDCAM18_INITIAL.
 * It then flags base searching, asks the app controller to rescan, and one second later starts a
 * long scan-timeout timer. verifyLink posts refreshSearchResults, which connects to an acceptable
 * unregistered unit, shows an already-registered dialog, or requests another rescan. setSettings
 * turns a connection result code into a dialog and restores the saved base number. Each dialog
 * records a RegistState, which onClick reads to pick the next screen before resetting it to NONE.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.List;

import org.json.JSONException;

/**
 * Implementing DialogInterface.OnClickListener gives dialog button presses a single entry point,
 * onClick, which acts on whatever RegistState was recorded when the dialog was shown.
 */
public class HdcamerasSearchRegistActivity extends com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Filled once by the global layout listener registered in onCreate; until that first layout
     * pass it is 0, so an earlier stopBlinkTimer call passes 0 as the header height.
     */
    private int headerHeight = 0;

    /**
     * Records which outcome dialog is currently shown; onClick sorts these values into two
     * navigation groups, and NOT_REGISTERED is set only by returnHomeIfNeeded.
     */
    private enum RegistState {NONE, ROUTER_NOT_CONNECTED, NOT_FOUND_BS, MAX_MOBILE_DEVICE,
        ALREADY_REGISTERED_BS, MAX_MOBILE_DEVICE_18CAM, ALREADY_REGISTERED_CAMERA,
        ROUTER_NOT_CONNECTED_18CAM, NOT_REGISTERED}

    /**
     * Reset to NONE after every dialog click, so a later click with no new dialog recorded falls
     * through without navigating.
     */
    private RegistState state = RegistState.NONE;

    private LottieAnimationView cameraAnimation;
    /**
     * Supplies the screen, navigation bar and view measurements that stopBlinkTimer combines into
     * a header height.
     */
    private LayoutHeightCalculator layoutSizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーのセットアップ
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        layoutSizer = new LayoutHeightCalculator(this);
        ImageView loginLedImageView = null;
        TextView myTextView;
        // In the HDCAM18_INITIAL branch loginLedImageView stays null, so the LED blink set up
        // below is started only for the other layout.
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            setContentView(R.layout.hdcam18_base_unit_search_regist_2);

            // The switch below loads a different asset for each camera model type; types 2, 3, 4
            // and 8 clear the window setup animation flag, 5 sets it and swaps this text, 6 and 7
            // leave the flag alone, and any other value leaves cameraAnimation null with no
            // animation.
            myTextView = (TextView) findViewById(R.id.tv_first_register_linking_this);

            // アニメーション画像セット (カメラ機種別)
            switch (appSettings.getCameraModelType()) {
                case 2:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("INT342_P.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    appSettings.setWindowSetupAnimation(false);
                    break;
                case 3:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("INT_342_f.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    appSettings.setWindowSetupAnimation(false);
                    break;
                case 4:
                case 8:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("INT342_S.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    appSettings.setWindowSetupAnimation(false);
                    break;
                case 5:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("int342_window.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    appSettings.setWindowSetupAnimation(true);
                    myTextView.setText(R.string.hdcamera_window_setup_search_regist);
                    break;
                case 6:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("pet2_INT342_pairing.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    break;
                case 7:
                    cameraAnimation = findViewById(R.id.img_camera);
                    cameraAnimation.setAnimation("HDbaby_INT342_pairing.json");
                    cameraAnimation.playAnimation();
                    cameraAnimation.loop(true);
                    break;
                default:
                    break;
            }
        } else {
            setContentView(R.layout.hdcameras_base_unit_search_regist_2);

            loginLedImageView = (ImageView) findViewById(R.id.apbuttonpush_led_green_off);

            // アニメーション画像セット
            LottieAnimationView animationView = findViewById(R.id.img_camera);
            animationView.setAnimation("a3_format.json");
            animationView.playAnimation();
            animationView.loop(true);
        }
        // Fades from fully visible to invisible in 100 ms and reverses forever, so one blink cycle
        // takes 200 ms; the start offset is 1500 ms in the HDCAM18 mode and 400 ms otherwise.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setStartOffset(ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL ? 1500 : 400);
        if (loginLedImageView != null) {
            loginLedImageView.startAnimation(alphaAnimation);
        }

        // 画面スリープしないようにする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ベース検索実行フラグON
        appSettings.setBaseSearching(true);

        // The rescan event differs by mode; the same choice is repeated in refreshSearchResults
        // when a rescan is needed.
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            appController.selectTab(UiEvent.RESCAN_18CAM);
        } else {
            // ベース検索開始
            appController.selectTab(UiEvent.RESCAN);
        }
        modelInterface.setBaseSearched(true);

        appController.hideOnMainThread();

        // スキャンタイマーの設定
        // 未検出タイムアウトを使う
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            // refreshSearchResults returns early unless one of the long timeout timers is running.
            // Results arriving before this one-second delay elapses are therefore skipped, unless
            // such a timer is already running.
            handler.postDelayed(hdcam18ScanTimeoutTask, 1000);
        } else {
            handler.postDelayed(scanTimeoutTask, 1000);
        }

        // The header may not exist in a given layout, hence the null check; the listener removes
        // itself on its first call, so headerHeight is captured from the first layout pass only.
        LinearLayout linearLayout = findViewById(R.id.layout_header_int_342);
        if (linearLayout != null) {
            final LinearLayout childLayout = linearLayout;
            childLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same removal
                    // call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        childLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        childLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int width = childLayout.getMeasuredWidth();
                    headerHeight = childLayout.getMeasuredHeight();

                    CameraLogger.logTrace("width header = " + width );
                    CameraLogger.logTrace("height header = " + headerHeight );
                }
            });
        }

        // When system bars appear or hide the available content height changes, so the header
        // height is recomputed through stopBlinkTimer.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    /**
     * Computes a header height that positions the card: it passes content height (which depends on
     * whether a navigation bar exists), the header's captured height, the card's measured height,
     * a fixed 246 and a zero diff to layoutSizer. When calculateCardTop returns a nonzero value,
     * it uses that value as the header height. Called on every window focus change and system UI
     * visibility change.
     */
    public void stopBlinkTimer() {
        int fixedHeight = 246;
        boolean hasNavigationBar = layoutSizer.hasNavigationBar(this);
        int contentHeight = layoutSizer.getContentHeight(hasNavigationBar);
        int _blinkTimerIconDiff = 0;
        int actHeight = layoutSizer.getViewMeasuredHeight(R.id.layout_card);
        layoutSizer.setLayoutHeights(contentHeight, headerHeight, actHeight, fixedHeight,  _blinkTimerIconDiff);
        int calculateCardTop = layoutSizer.calculateCardTop();
        // A zero result leaves the header at its current height.
        if (calculateCardTop != 0) {
            LinearLayout _layoutHeader = (LinearLayout) findViewById(R.id.layout_header_int_342);
            LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) _layoutHeader.getLayoutParams();
            headerLayoutParams.height = calculateCardTop;
            _layoutHeader.setLayoutParams(headerLayoutParams);
        } else {
            LinearLayout _layoutHeader = (LinearLayout) findViewById(R.id.layout_header_int_342);
            LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) _layoutHeader.getLayoutParams();
            _layoutHeader.setLayoutParams(headerLayoutParams);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 戻るボタンが押されたとき
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 前の画面に戻るためタイマーを停止
            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                modelInterface.stopTimer(TIMER_TYPE.SCAN);
            }
            modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
            modelInterface.stopTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);

            // ベース接続待ちを停止
            modelInterface.stopBaseSerch();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * If the setup flow is no longer active, the screen redirects to the initial or home-security
     * top event and finishes itself; otherwise it clears the base-searching flag that onCreate
     * set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (appSettings.isSetupFlowActive() == false) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        } else {
            // ベース検索実行フラグOFF
            appSettings.setBaseSearching(false);
        }
    }

    /**
     * Shows the already-registered dialog for the current mode. state is set before showing, so
     * the dialog's click is routed by onClick to the device-select or search-first screens.
     */
    @Override
    public void refreshStatusBar() {
        DialogPresenter dialog;
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            state = RegistState.ALREADY_REGISTERED_CAMERA;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA123_18CAM_REGISTERED_SMARTPHONE);
            dialog = new DialogPresenter(this, factory);
        } else {
            state = RegistState.ALREADY_REGISTERED_BS;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA013_REGISTERED_BS);
            dialog = new DialogPresenter(this, factory);
        }
        dialog.show();
    }

    /**
     * These callbacks do nothing on this screen.
     */
    @Override
    public void onTemperatureHelpClick() {}

    public void onGeofenceTaped() {}

    @Override
    public void onGeofenceEditClicked() {}


    /**
     * Runs on both gaining and losing focus; by the time focus first arrives the views have been
     * measured, so the card height passed to layoutSizer is meaningful.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        stopBlinkTimer();
    }

    /**
     * ベース検出処理
     */
    private void refreshSearchResults() {

        CameraLogger.logTrace("refleshViewReal()");
        // ベースを検索中だった場合のみ本メソッドの処理を実行する
        if (!modelInterface.isTimerStart(TIMER_TYPE.SCAN_TIMEOUT_LONG) && !modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG)) {
            return;
        }

        // Units are walked in list order. A unit whose MAC matches a registered base only becomes
        // targetBase if it is the first acceptable one. The first acceptable unregistered unit
        // becomes selectedBase and ends the loop. Example: [A registered acceptable, B
        // unregistered not acceptable, C unregistered acceptable] gives targetBase A and
        // selectedBase C, so C is connected.
        List<BaseUnitData> evtinfos = callInterface.getBaseUnitList();
        int iTargetBaseId = 0;

        BaseUnitData selectedBase = null;
        BaseUnitData targetBase = null;

        // Get the registered Base Id list
        List<BaseUnitData> registeredBaseInfos = modelInterface.getBaseInfos(true);
        for (BaseUnitData evt : evtinfos) {
            if (containsMacAddress(evt, registeredBaseInfos)) {   // 登録済みベースの場合
                if ((targetBase == null) && evt.isAcceptable()) {
                    targetBase = evt;
                }
            } else {
                CameraLogger.logTrace("BaseUnitData.isAcceptable()=" + evt.isAcceptable());
                if (evt.isAcceptable()) {                             // サポート対象のベースの場合
                    // 接続対象とする
                    List<BaseUnitData> baseInfos = modelInterface.getBaseInfos(false);
                    if (0 < baseInfos.size()) {
                        // The id comes from the first entry of getBaseInfos(false), not from the
                        // scanned unit; with an empty list it stays 0.
                        iTargetBaseId = baseInfos.get(0).getId();
                    }
                    selectedBase = evt;
                    break;
                }
            }
        }

        // Only registered units were acceptable, so scanning ends and the already-registered
        // dialog is shown instead of connecting.
        if ((selectedBase == null) && (targetBase != null)) {
            //タイマーを停止する
            stopScanTimers();

            // ベース検索停止
            modelInterface.stopBaseSerch();

            refreshStatusBar();
            return;
        }

        if (selectedBase != null) {
            CameraLogger.logTrace("selectionID : " + iTargetBaseId);
            // The pending time is keyed by the same id that becomes the user-selected base number
            // below.
            appController.setPendingTime(iTargetBaseId);
            // The current base number is saved before it is overwritten, so that setSettings can
            // put it back when the connection result is a failure.
            appSettings.setPreviousBaseNumber(modelInterface.getUserSelectedBaseNumber());
            modelInterface.setUserSelectedBaseNumber(iTargetBaseId);
            //接続処理実行
            appController.setUnitInfo(selectedBase, "", "");
            // The timers and base search are stopped after the connection starts, so later scan
            // results hit the early return at the top of this method.
            appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);

            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                modelInterface.stopTimer(TIMER_TYPE.SCAN);
            }
            modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
            modelInterface.stopTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);
            modelInterface.stopBaseSerch();

            appController.selectTab(UiEvent.HDCAM_OK);
        } else {
            // Nothing acceptable was found: while the SCAN timer runs the method waits; once it
            // stops, a rescan for the current mode is requested.
            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                // スキャン中は何もしない
                return;
            }

            // 再スキャン
            if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
                appController.selectTab(UiEvent.RESCAN_18CAM);
            } else {
                appController.selectTab(UiEvent.RESCAN);
            }
        }
    }

    /**
     * 登録済みベース以外の検索で一定時間経過
     */
    private void showBsNotFound() {
        // In HDCAM18 mode this goes straight to the setup-failed screen without a dialog and
        // leaves state unchanged; otherwise it records NOT_FOUND_BS, shows the press-setup-button
        // dialog and uploads logs tagged with the matching message string.
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            appController.setView(ScreenId.HDCAM18_SETUP_FAILED);
        } else {
            state = RegistState.NOT_FOUND_BS;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA008_PRESS_SETUP_BUTTON);
            DialogPresenter dialog = new DialogPresenter(this, factory);
            dialog.show();
            LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcameras_access_point_not_found_please_press_button));
        }
    }

    /**
     * Each mode records its own state and dialog, but onClick handles both router states the same
     * way, returning to that mode's search-first screen.
     */
    private void showRouterNotConnected() {
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            state = RegistState.ROUTER_NOT_CONNECTED_18CAM;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA124_18CAM_CHECK_ROUTER_CONNECTION);
            DialogPresenter dialog = new DialogPresenter(this, factory);
            dialog.show();
            LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcam18_not_connected_to_the_internet));
        } else {
            state = RegistState.ROUTER_NOT_CONNECTED;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA004_CHECK_ROUTER_CONNECTION);
            DialogPresenter dialog = new DialogPresenter(this, factory);
            dialog.show();
            LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcameras_check_internet_connection_of_router));
        }
    }

    /**
     * モバイル端末の登録上限ダイアログ表示
     */
    private void showMaxMobileDevice() {
        // Both mode variants fall into onClick's first group, so the next screen is chosen from
        // the initial flag and region support, not from which variant was shown.
        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
            state = RegistState.MAX_MOBILE_DEVICE_18CAM;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA122_18CAM_RELEASE_MOBILE_DEVICE);
            DialogPresenter dialog = new DialogPresenter(this, factory);
            dialog.show();
            LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcam18_maximum_number_of_mobile_devices));
        } else {
            state = RegistState.MAX_MOBILE_DEVICE;
            HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA011_RELEASE_MOBILE_DEVICE);
            DialogPresenter dialog = new DialogPresenter(this, factory);
            dialog.show();
            LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcameras_release_existing_mobile_device_and_try_again));
        }
    }

    /**
     * Compares MACs case-insensitively, so "AA:bb" matches "aa:BB". A null MAC on the scanned unit
     * returns false, a registered entry with a null MAC never matches, and an empty registered
     * list returns false.
     */
    private boolean containsMacAddress(BaseUnitData targetbase, List<BaseUnitData> registeredBaseInfos) {
        String targetBaseMacAddress = targetbase.getMacAddress();
        if (targetBaseMacAddress != null) {
            for (BaseUnitData baseUnitData : registeredBaseInfos) {
                if (targetBaseMacAddress.equalsIgnoreCase(baseUnitData.getMacAddress()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void verifyLink() {
        // Posting defers the refresh to the handler's queue rather than running it inside the
        // caller; each call queues its own refresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshSearchResults();
            }
        });
    }

    @Override
    public void setSettings(HttpRequest request) {
        int errorType = 0;
        try {
            // Result 0 returns before the restore step, so a successful connection keeps the newly
            // selected base number. Every other code stops the scan timers, shows its dialog or
            // error, and then restores the previous number. For example, 601 records
            // ROUTER_NOT_CONNECTED, shows the router dialog, restores the number and resets the
            // saved value to -1.
            errorType = request.parseResponseJson().getInt("result");
            switch (errorType) {
                case 0:
                    // 何もしない
                    return;
                case 4:
                    // 未登録ダイアログ表示
                    stopScanTimers();
                    returnHomeIfNeeded();
                    break;
                case 300:
                    stopScanTimers();
                    appController.showInitialCommError();
                    break;
                case 302:
                    // ベースの登録件数が上限に達したため追加できない
                    stopScanTimers();
                    showMaxMobileDevice();
                    break;
                case 601:
                    // ルーターのインターネット接続が切れている
                    stopScanTimers();
                    showRouterNotConnected();
                    break;
                // Code 3 is handled exactly like any unlisted code.
                case 3:
                default:
                    stopScanTimers();
                    appController.showInitialCommError();
                    break;
            }

            // 変更していたベースIDを元に戻す
            modelInterface.setUserSelectedBaseNumber(appSettings.getPreviousBaseNumber());
            appSettings.setPreviousBaseNumber(-1);
        } catch (JSONException e) {
            e.printStackTrace();
            appController.showInitialCommError();
        }
    }

    @Override
    public void onGeofenceToggled() {
        // One acceptable unit in the list suppresses the not-found path; an empty list or a list
        // with no acceptable unit leads to showBsNotFound.
        List<BaseUnitData> baseUnitList = callInterface.getBaseUnitList();
        for (BaseUnitData baseUnitData : baseUnitList) {
            CameraLogger.logTrace("BaseUnitData.isAcceptable()=" + baseUnitData.isAcceptable());
            if (baseUnitData.isAcceptable()) {
                CameraLogger.logInfo("A valid device was found, do not show timeout dialog.");
                return;
            }
        }
        showBsNotFound();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of a dialog leads to the same navigation.
        switch (state) {
            case NOT_REGISTERED:
            case MAX_MOBILE_DEVICE:
            case MAX_MOBILE_DEVICE_18CAM:
            case ALREADY_REGISTERED_BS:
            case ALREADY_REGISTERED_CAMERA:
                // In the initial flow the telephone country's region index decides the route:
                // HD-supported regions go to device select, others go to the search-first screen
                // for the current mode. Outside the initial flow the home device-select event is
                // used.
                if (modelInterface.isInitial()) {
                    // モデル国設定にあったカテゴリ検索画面を表示
                    RegionResolver resolver = new RegionResolver();
                    resolver.setContext(this);
                    if (resolver.isHdSupported(resolver.indexForCountry(appSettings.getTelephoneCountry()))) {
                        appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                    } else {
                        if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
                            appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                        } else {
                            appController.setView(ScreenId.BASE_SEARCH_FIRST);
                        }
                    }
                } else {
                    appController.selectTab(UiEvent.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
                }
                break;
            case ROUTER_NOT_CONNECTED:
            case ROUTER_NOT_CONNECTED_18CAM:
            case NOT_FOUND_BS:
                if (ConnectionEventHandler.getInstance().getCurrentState().getType() == ScreenResult.HDCAM18_INITIAL) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                } else {
                    appController.setView(ScreenId.BASE_SEARCH_FIRST);
                }
                break;
            case NONE:
            default:
                break;
        }
        state = RegistState.NONE;
    }

    /**
     * Shows the not-registered dialog and records NOT_REGISTERED, which onClick treats like the
     * already-registered and max-device cases.
     */
    private void returnHomeIfNeeded() {
        state = RegistState.NOT_REGISTERED;
        HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA_NOT_REGISTERED);
        DialogPresenter dialog = new DialogPresenter(this, factory);
        dialog.show();
    }

    /**
     * Posted from onCreate with a one-second delay; starting this timer is what lets
     * refreshSearchResults proceed in the non-HDCAM18 mode.
     */
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            modelInterface.startTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
        }
    };

    /**
     * The HDCAM18 counterpart of scanTimeoutTask, which refreshSearchResults accepts in the same
     * way.
     */
    private final Runnable hdcam18ScanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            modelInterface.startTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);
        }
    };

    /**
     * Stops all three scan timers without first checking whether SCAN is running, unlike the
     * back-key and leave-hint paths.
     */
    private void stopScanTimers() {
        modelInterface.stopTimer(TIMER_TYPE.SCAN);
        modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
        modelInterface.stopTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only acts while the controller reports this search-register screen as current; it stops
        // timers and search, detaches this activity from the controller, then selects the same
        // initial or home-security top event as onResume.
        if (appController.getScreenState() == ScreenId.BASE_SEARCH_REGIST) {
            // タイマーを停止
            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                modelInterface.stopTimer(TIMER_TYPE.SCAN);
            }
            modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
            modelInterface.stopTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);

            // ベース接続待ちを停止
            modelInterface.stopBaseSerch();

            appController.clearCurrentActivity(this);

            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
        }
    }
}
