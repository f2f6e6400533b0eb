/*
 * Shows one tutorial step of camera registration, with a Next button leading to
 * CameraRegisterSet016Fragment and Back returning to BaseRegister2Fragment. The camera picture is
 * chosen by the last device kind recorded in DeviceRepository. Disconnect reports are compared
 * with the repository's current base station id rather than a stored field. The header height is
 * fitted the same way as on the other steps: one-shot listeners measure the header and the button
 * bar, and updateHeaderHeight then runs from the button-bar listener, on system UI changes and on
 * resume.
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
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class CameraRegisterSet015Fragment extends RegistrationFragment {

    View rootView;
    private LayoutHeightCalculator layoutHelper;
    /**
     * Header height in pixels. It stays 0 until the header's layout listener fires, and onResume
     * skips recalculation while it is 0.
     */
    private int headerHeight = 0;
    /**
     * Button-bar height, measured right before the first updateHeaderHeight call.
     */
    private int bottomHeight = 0;

    public static CameraRegisterSet015Fragment newInstance() {
        CameraRegisterSet015Fragment fragment = new CameraRegisterSet015Fragment();
        return fragment;
    }

    /**
     * The in-use base number picks the getter: -1 reads getBaseViannaId and any other value reads
     * getBaseVianaId. The error dialog appears only on an exact id match. TextUtils.equals also
     * matches when both ids are null.
     */
    @Override
    protected void onVianaIdReceived(String receivedVianaId) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        int currentBaseNastation = deviceRepository.getInUseBaseNo();

        String currentBaseViannaId;
        if (currentBaseNastation == -1) {
            currentBaseViannaId = deviceRepository.getBaseViannaId();

        } else {
            currentBaseViannaId = deviceRepository.getBaseVianaId();
        }

        if (TextUtils.equals(receivedVianaId, currentBaseViannaId)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station dissconnection.");
        }
    }

    @Override
    public void onBack(){
        CameraLogger.info("back...");
        // Returns to the base register step and passes true as the second argument, unlike the
        // one-argument forward call used by Next.
        showFragment(BaseRegister2Fragment.newInstance(), true);
    }

    /**
     * Combines the content height (with or without navigation bar) with the header, image card,
     * instruction card and button-bar heights. The header is then set to the calculated card top
     * minus the action bar height. For example, 500 − 120 gives a 380 px header, while a result of
     * 0 or below leaves the height as it was. This relies on layoutHelper and rootView from
     * onCreateView.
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
        // Configures the shared tutorial action bar before delegating to the parent onCreate.
        actionBarFactory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.ADD_CAMERA_BS_SETTING_TUTORIAL);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.hdcameras_press_camera_register_set015, container, false);

        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        int kind = deviceRepository.getLastInitialDeviceKind();
        // kind 0 shows the entrance camera image, any other kind the regular one
        if (kind == 0) {
            rootView.findViewById(R.id.img_entrance_camera).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_regular_camera).setVisibility(View.VISIBLE);
        }



        // Next always moves forward to set016, whatever the device kind.
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                CameraLogger.info("button_next_set015");
                showFragment(CameraRegisterSet016Fragment.newInstance());
            }
        });

        // Must exist before any layout listener below calls updateHeaderHeight.
        layoutHelper = new LayoutHeightCalculator(getActivity());

        final LinearLayout linearLayout0 = (LinearLayout)rootView.findViewById(R.id.layout_header);
        // Records the header height once after the first layout, and the listener removes itself
        // at once. API levels below 16 only offer removeGlobalOnLayoutListener for that removal.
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
        // The button-bar listener stores its height and then triggers the first recalculation. Any
        // header height not yet measured goes in as 0.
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

        // This overwrites any visibility listener already on the decor view and recomputes the
        // header whenever the system bars appear or disappear.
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
        // Recomputes only after the header has been measured. Otherwise the pending layout
        // listeners take care of the first pass.
        if(headerHeight != 0) {
            updateHeaderHeight();
        }
    }
}
