/*
 * Shows a confirmation screen with blinking yellow and green LED images and three choices.
 * Checking the LAN connection and checking router settings switch the screen directly; adding a
 * phone selects the SEARCH_ADD event. The header height is captured once after the first layout.
 * stopBlinkTimer feeds it with the measured card, button and green areas into
 * LayoutHeightCalculator whenever window focus or system bar visibility changes. The back key is
 * consumed and mapped to the BACK event with the security flag set. Leaving the app from this
 * screen, when it is not the top screen, returns to INITIAL and finishes all activities.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class HdcamerasSearchConfirmActivity extends BaseActivity implements View.OnClickListener {

    private LayoutHeightCalculator layoutHeightCalculator;
    /**
     * Stays 0 until the one-shot layout listener stores the measured header height; earlier sizing
     * passes use 0.
     */
    private int height_header = 0;


    /**
     * After onCreate this holds the green LED animation, because the yellow one is assigned first
     * and then replaced. Both animations keep running.
     */
    private AnimationDrawable blinkAnimation = null;

    private ImageView imageView_yellow;
    private ImageView imageView_green;

    @Override
    public void onClick(View view) {
        // Only addPhone goes through a UI event; the two check buttons set the screen directly.
        // Any other id does nothing.
        int id = view.getId();
        ScreenId next;
        switch (id) {
            case R.id.checkLanConnection:
                next = ScreenId.HDCAMERAS_CHECK_ETHERNET_CONNECTION;
                appController.setView(next);
                break;
            case R.id.checkRouterSetting:
                next = ScreenId.HDCAMERAS_CHECK_ROUTER_SETTINGS;
                appController.setView(next);
                break;
            case R.id.addPhone:
                appController.selectTab(UiEvent.SEARCH_ADD);
                break;
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hdcameras_base_unit_search_confirm);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appSettings.setProcessing(true);
        findViewById(R.id.checkLanConnection).setOnClickListener(this);
        findViewById(R.id.checkRouterSetting).setOnClickListener(this);
        findViewById(R.id.addPhone).setOnClickListener(this);

        imageView_yellow = (ImageView)findViewById(R.id.yellow_led);
        blinkAnimation = (AnimationDrawable)imageView_yellow.getDrawable();
        blinkAnimation.start();

        imageView_green = (ImageView)findViewById(R.id.green_led);
        blinkAnimation = (AnimationDrawable)imageView_green.getDrawable();
        blinkAnimation.start();

        //グローバルレイアウト変更時にヘッダーの高さを取得
        layoutHeightCalculator = new LayoutHeightCalculator(this);
        final LinearLayout layout_header = (LinearLayout)findViewById(R.id.layout_header);
        ViewTreeObserver vto_header = layout_header.getViewTreeObserver();
        // Removes itself after the first callback, so the header is measured once per creation.
        // The version check only picks the removal method's name.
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

        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        // System bar visibility changes alter the usable height, so the header is
                        // resized again.
                        stopBlinkTimer();
                    }
                });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back is fully consumed: returning true keeps super from handling it, and navigation is
        // left to the BACK event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setSecurityFlag(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {

        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Acts only when this is the current screen state and isTopScreen is false. It then clears
        // this activity, selects INITIAL and finishes every activity.
        if (appController.getScreenState() != ScreenId.BASE_SEARCH_CONFIRM) {
            return;
        }

        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);

            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override  //window focus変更時
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        stopBlinkTimer();
    }

    /**
     * Same sizing as the scan screen but with this layout's ids; it also logs whether the scroll
     * view overflows. A nonzero card top becomes the header height, while zero reapplies the
     * current params to request a relayout.
     */
    public void stopBlinkTimer(){
        LinearLayout img_view;

        //ミクロでのグランドパネル点滅画面を全画面にあわせて調整
        boolean show_navigation = layoutHeightCalculator.hasNavigationBar(this);
        int height_content = layoutHeightCalculator.getContentHeight(show_navigation);

        int height_card = layoutHeightCalculator.getViewMeasuredHeight(R.id.layout_img_card);
        int height_black = layoutHeightCalculator.getViewMeasuredHeight(R.id.btn_layout);
        int height_green = layoutHeightCalculator.getViewMeasuredHeight(R.id.layout_card);
        layoutHeightCalculator.setLayoutHeights(height_content, height_header, height_card, height_green, height_black);
        CameraLogger.logTrace("isScroll = " + layoutHeightCalculator.isScrollOverflowing(R.id.scrollView));
        int margin_top = layoutHeightCalculator.calculateCardTop();

        if (margin_top != 0) {
            img_view = (LinearLayout)findViewById(R.id.layout_header);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_view.getLayoutParams();
            lp.height = margin_top;
            img_view.setLayoutParams(lp);
        } else {
            //レイアウトの再設定
            img_view = (LinearLayout)findViewById(R.id.layout_header);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_view.getLayoutParams();
            img_view.setLayoutParams(lp);
        }

    }


    /**
     * Empty handlers; these callbacks and verifyLink do nothing on this screen.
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
    @Override
    public void verifyLink() {}

}
