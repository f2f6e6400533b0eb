/*
 * Shows the final yes/no question of the camera registration tutorial, with a camera picture
 * chosen by the last initial device kind from DeviceRepository. Yes hands control to ViewManager
 * by screen id rather than to another fragment. A disconnect report is matched against the
 * repository's current base station id before the common error dialog is shown. The header is
 * sized like the earlier steps: self-removing layout listeners measure the header and the button
 * bar, the button-bar listener runs updateHeaderHeight first, and it runs again on system UI
 * visibility changes and on resume once the header is known.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Last step of the camera registration tutorial. Yes opens the registration-completed screen, No
 * opens the base register step again (BaseRegister2Fragment), and Back always returns to set016.
 */
public class CameraRegisterSet017Fragment extends RegistrationFragment {

    View rootView;
    private LayoutHeightCalculator layoutHelper;
    /**
     * Header height from the first layout. 0 marks it as not yet measured, and onResume relies on
     * that.
     */
    private int headerHeight = 0;
    /**
     * Button-bar height, stored just before the first recalculation.
     */
    private int bottomHeight = 0;

    public static CameraRegisterSet017Fragment newInstance() {
        CameraRegisterSet017Fragment fragment = new CameraRegisterSet017Fragment();
        return fragment;
    }

    @Override
    protected void onVianaIdReceived(String receivedVianaId) {
        // The id is read fresh from the repository on each report rather than kept in a field.
        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        int currentBaseNastation = deviceRepository.getInUseBaseNo();

        String currentBaseViannaId;
        // An in-use base number of -1 selects getBaseViannaId, and any other number selects
        // getBaseVianaId.
        if (currentBaseNastation == -1) {
            currentBaseViannaId = deviceRepository.getBaseViannaId();

        } else {
            currentBaseViannaId = deviceRepository.getBaseVianaId();
        }

        // The dialog is shown only for an exact match, and TextUtils.equals also treats two nulls
        // as equal.
        if (TextUtils.equals(receivedVianaId, currentBaseViannaId)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station dissconnection.");
        }
    }

    @Override
    public void onBack(){
        CameraLogger.info("back...");
        // Passes true as showFragment's second argument, as the other back handlers in this flow
        // do.
        showFragment(CameraRegisterSet016Fragment.newInstance(), true);
    }

    /**
     * Feeds the calculator the content height (which depends on the navigation bar) and the
     * header, image card, instruction card and button-bar heights. The header is then set to the
     * computed card top minus the action bar height. For example, a 440 px card top and a 104 px
     * action bar give a 336 px header. A value of 0 or below keeps the existing height. This needs
     * layoutHelper and rootView, both assigned in onCreateView.
     */
    public void updateHeaderHeight(){

        boolean navShowing = layoutHelper.hasNavigationBar(getActivity());
        int imageShownHeight = layoutHelper.getContentHeight( navShowing);
        int imgHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int instHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
        layoutHelper.setLayoutHeights(imageShownHeight, headerHeight, imgHeight, instHeight, bottomHeight);
        int resultHeight = layoutHelper.calculateCardTop() - getActivity().getActionBar().getHeight();
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.layout_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        if(resultHeight > 0){
            layoutParams.height = resultHeight;
        }
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        // The tutorial action bar is created before the parent onCreate runs.
        actionBarFactory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.ADD_CAMERA_BS_SETTING_TUTORIAL);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.hdcameras_press_camera_register_set017, container, false);

        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        int kind = deviceRepository.getLastInitialDeviceKind();
        // kind 0 shows the entrance camera image, any other kind the regular one
        if (kind == 0) {
            rootView.findViewById(R.id.img_entrance_camera).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_regular_camera).setVisibility(View.VISIBLE);
        }

        // No sends the user back to the pairing step to try again rather than ending the flow.
        rootView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                CameraLogger.info("button_no_set017");
                showFragment(BaseRegister2Fragment.newInstance());
            }
        });

        rootView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                CameraLogger.info("button_yes_set017");
                // Leaves the fragment sequence and switches to the completed screen by id through
                // ViewManager, instead of calling showFragment.
                ViewManager.getInstance().setView(ScreenId.HDCAMERAS_REGISTRATION_COMPLETED);
            }
        });

        // Must be assigned before the layout listeners below can fire.
        layoutHelper = new LayoutHeightCalculator(getActivity());

        final LinearLayout linearLayout0 = (LinearLayout)rootView.findViewById(R.id.layout_header);
        // Measures the header once after layout and removes the listener at once. Below API 16 the
        // deprecated removal call is the only one available.
        if (Build.VERSION.SDK_INT < 16) {
            linearLayout0.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    linearLayout0.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = linearLayout0.getMeasuredWidth();
                    headerHeight = linearLayout0.getMeasuredHeight();
                    CameraLogger.info("width header = "+ width);
                    CameraLogger.info("height header = "+ headerHeight);
                }
            });
        } else {
            linearLayout0.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linearLayout0.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = linearLayout0.getMeasuredWidth();
                    headerHeight = linearLayout0.getMeasuredHeight();
                    CameraLogger.info("width header = "+ width);
                    CameraLogger.info("height header = "+ headerHeight);
                }
            });
        }

        final LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.btn_layout);
        // The button bar's one-shot listener stores its height and runs the first header
        // calculation. If the header has not been measured by then, 0 is passed for it.
        if (Build.VERSION.SDK_INT < 16) {
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    bottomHeight = linearLayout.getMeasuredHeight();
                    CameraLogger.info("height bottom = "+ bottomHeight);
                    updateHeaderHeight();
                }
            });
        } else {
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bottomHeight = linearLayout.getMeasuredHeight();
                    CameraLogger.info("height bottom = "+ bottomHeight);
                    updateHeaderHeight();
                }
            });

        }


        // Setting this listener replaces any earlier one on the activity's decor view. It
        // recomputes the header when the system bars show or hide.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.debug("onSystemUiVisibilityChange: " + visibility);
                updateHeaderHeight();
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Waits for the first measurement. Before it, the layout listeners perform the initial
        // calculation themselves.
        if(headerHeight != 0) {
            updateHeaderHeight();
        }
    }
}
