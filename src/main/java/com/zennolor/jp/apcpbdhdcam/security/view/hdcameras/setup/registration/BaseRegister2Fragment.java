/*
 * Drives one step of base station registration: a looping animation and two buttons, with the
 * header strip resized so the content card sits where LayoutHeightCalculator places it. The
 * green-blink button goes straight to CameraRegisterSet015Fragment. The other button reads the
 * stored base stations and either sends a pairing request for the single one or opens
 * BaseStationSelectFragment to choose among several. Header and button-bar heights come from
 * one-shot layout listeners, and the button-bar listener makes the first call to
 * updateHeaderHeight. The id of the base station paired here is kept so later disconnect reports
 * and dialog checks only react to that station.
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

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRegister2Fragment extends RegistrationFragment {
    View rootView;
    private LayoutHeightCalculator layoutHelper;
    /**
     * Id of the base station a pairing request went to. It stays null until startPairing succeeds,
     * so until then onVianaIdReceived and canDisplayDialog ignore every id.
     */
    private String vianaId = null;
    /**
     * Header height in pixels, set by the header's layout listener. 0 means not yet measured,
     * which onResume uses to skip recalculation.
     */
    private int headerHeight = 0;
    /**
     * Button-bar height in pixels, set just before that listener first calls updateHeaderHeight.
     */
    private int bottomHeight = 0;
    private LottieAnimationView animationView;

    public static BaseRegister2Fragment newInstance() {
        BaseRegister2Fragment fragment = new BaseRegister2Fragment();
        return fragment;
    }

    /**
     * Called only when exactly one base station exists, so only entry 0 is read. The body carries
     * pairingType 1 and goes to ViewManager with request code 30416, and then the flow moves to
     * set015. If json.put throws, the exception is caught before vianaId is assigned, so no
     * request is sent, the screen does not change and only a log line remains.
     */
    private void startPairing(List<BaseInformation> bsInfoList) {
        try {
            JSONObject json = new JSONObject();
            json.put("pairingType", 1);
            vianaId = bsInfoList.get(0).getBaseVianaId();
            ViewManager.getInstance().createRequestWithData(vianaId, 30416, json);
            showFragment(CameraRegisterSet015Fragment.newInstance());
        } catch (JSONException e) {
            CameraLogger.error(e.getMessage());
        }
    }

    /**
     * The common error dialog appears only for the station this screen paired with. While vianaId
     * is null, for example when the user took the green-blink path, no reported id triggers it.
     */
    @Override
    protected void onVianaIdReceived(String receivedVianaId) {
        if (vianaId != null && TextUtils.equals(receivedVianaId, vianaId)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station dissconnection.");
        }
    }

    /**
     * Back leaves the whole flow through completeRegistration instead of stepping to an earlier
     * fragment.
     */
    @Override
    public void onBack(){
        CameraLogger.info("back...");
        completeRegistration();
    }

    /**
     * Answers true only for the id this screen sent a pairing request to. The null check runs
     * first, so a null vianaId gives false even for a null argument, which TextUtils.equals alone
     * would accept.
     */
    @Override
    public boolean canDisplayDialog(String viannaIdForCheck) {
        CameraLogger.info("SET011 canDialogDisplay current VianaId " + vianaId);
        if (vianaId != null && TextUtils.equals(viannaIdForCheck, vianaId)) {
            CameraLogger.info("SET011 canDialogDisplayed check for " + viannaIdForCheck + " need show");
            return true;
        }
        CameraLogger.info("SET011 canDialogDisplayed check for " + viannaIdForCheck + " no need show");
        return false;
    }

    /**
     * Passes the available content height (it depends on whether a navigation bar shows) and the
     * measured header, image card, instruction card and button-bar heights to the calculator. The
     * header becomes the computed card top minus the action bar height. Example: a card top of 420
     * px and a 112 px action bar give a 308 px header. A result of 0 or less keeps the current
     * height. This needs layoutHelper and rootView from onCreateView and an activity with an
     * action bar.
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
        // Applied even when the height was not changed, which requests another layout pass.
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets the activity's action bar for this tutorial screen before the parent onCreate runs.
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.ADD_CAMERA_BS_SETTING_TUTORIAL);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.hdcameras_press_base_register_2, container, false);

        animationView = (LottieAnimationView)rootView.findViewById(R.id.img_camera);
        // The Lottie asset is loaded by file name from the app assets, and looping is switched on
        // after playback starts.
        animationView.setAnimation("a3_format.json");
        animationView.playAnimation();
        animationView.loop(true);

        rootView.findViewById(R.id.button_blink_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                CameraLogger.info("button_blink_green");
                showFragment(CameraRegisterSet015Fragment.newInstance());
            }
        });


        // Branches on the number of stored base stations: none does nothing, exactly one pairs
        // directly, and more than one defers the choice to BaseStationSelectFragment.
        rootView.findViewById(R.id.button_unreachable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                CameraLogger.info("button_unreachable");
                DeviceRepository deviceRepository = DeviceRepository.getInstance();
                List<BaseInformation> bsInfoList = deviceRepository.getAllAccessPoints();
                if (bsInfoList == null || bsInfoList.size() == 0) {
                    return;
                } else if (bsInfoList.size() == 1) {
                    startPairing(bsInfoList);
                } else {
                    showFragment(BaseStationSelectFragment.newInstance());
                }
            }
        });

        // Created only here, so updateHeaderHeight must not run before onCreateView.
        layoutHelper = new LayoutHeightCalculator(getActivity());

        final LinearLayout linearLayout0 = (LinearLayout)rootView.findViewById(R.id.layout_header);
        // Both branches measure the header once after the first layout and then remove themselves,
        // so later layouts never overwrite headerHeight. Below API 16 the older
        // removeGlobalOnLayoutListener is used because removeOnGlobalLayoutListener does not exist
        // there.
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

        // The button bar is measured the same way, and its listener starts the first
        // recalculation. If the header listener has not fired yet, headerHeight is still 0 when it
        // is passed on.
        final LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.btn_layout);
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

        // A view holds a single system UI visibility listener, so this replaces any listener an
        // earlier screen set on the decor view. Showing or hiding the system bars changes the
        // content height, so the header is recomputed.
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
        // On the first resume the header is still unmeasured and the layout listeners do the work.
        // Later resumes recompute at once.
        if(headerHeight != 0) {
            updateHeaderHeight();
        }
    }
}
