/*
 * Handles back, timer and navigation events for the base-search screens. Each handler reads the
 * current screen from viewManager and picks the next screen or a ScreenResult. Most handlers
 * switch the view and return NOT_CHANGE, so the caller keeps this state. onBack from the first
 * search screen and onDeviceSelectHome instead return HOME, and onStartHome returns whatever
 * showHomeOrCameraList gives. callManager.isInitial() splits the handlers between first-time setup
 * and later use: during setup, back from the first search screen leads to device select or region
 * choice instead of home, and onStartHome does nothing.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class BaseSearchState extends BaseApiHandler {

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.INITIAL;
    }

    @Override
    public ScreenResult onBack() {
        // The inherited back handling runs first, and the progress indicator is hidden before any
        // screen is picked.
        super.onBack();
        CameraLogger.logTrace(
                "eventUiBack() : mViewKey = " + viewManager.getScreenState());
        viewManager.toggleProgress(false);

        // During setup every path returns NOT_CHANGE, and a screen not listed here leaves the view
        // as it is, with no channel reset as in the later default branch.
        if (callManager.isInitial()) {
            switch (viewManager.getScreenState()) {
                case BASE_SEARCH_FIRST:
                    RegionResolver resolver = new RegionResolver();
                    resolver.setContext(callManager.getAppContext());
                    // The country name is turned into a region index. If that region supports HD,
                    // back goes to device select; otherwise it goes to region choice only when
                    // several regions exist, and with one region the view does not change.
                    if (resolver.isHdSupported(resolver.indexForCountry(cameraSettings.getCountryName()))) {
                        viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                    } else if (resolver.hasMultipleRegions()) {
                        viewManager.setView(ScreenId.HDCAM_COUNTRY_REGION);
                    }
                    break;
                case BASE_SEARCH_ADD:
                case BASE_SEARCH_REGIST:
                    viewManager.setView(ScreenId.BASE_SEARCH_CONFIRM);
                    break;
                case BASE_SEARCH_CONFIRM:
                    // A stack that holds BASE_STARTING_UP means the search was reached through
                    // start-up, so back returns to the SSID check; otherwise it returns to the
                    // first search screen.
                    if (viewManager.isScreenInStack(ScreenId.BASE_STARTING_UP)) {
                        viewManager.setView(ScreenId.BASE_SSID_CHECK);
                        break;
                    } else {
                        viewManager.setView(ScreenId.BASE_SEARCH_FIRST);
                        break;
                    }
            }
            return ScreenResult.NOT_CHANGE;
        }

        switch (viewManager.getScreenState()) {
            case BASE_SEARCH_FIRST:
                // Outside setup, back from the first search screen leaves the flow for home device
                // select and returns HOME so the caller changes state.
                viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
                return ScreenResult.HOME;
            case BASE_SEARCH_ADD:
            case BASE_SEARCH_REGIST:
                viewManager.setView(ScreenId.BASE_SEARCH_CONFIRM);
                break;
            case BASE_SEARCH_CONFIRM:
                if (viewManager.isScreenInStack(ScreenId.BASE_STARTING_UP))
                    viewManager.setView(ScreenId.BASE_SSID_CHECK);
                else
                    viewManager.setView(ScreenId.BASE_SEARCH_FIRST);
                break;
            // Any other screen resets the channel to 0 before returning to the first search
            // screen.
            default :
                cameraSettings.setChannel(0);
                viewManager.setView(ScreenId.BASE_SEARCH_FIRST);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onScanTimeout() {
        CameraLogger.logTrace(
                "eventTimerScanTimeout() : mViewKey = " + viewManager.getScreenState());
        // Only the add and register screens react, and both stop the base search first.
        switch (viewManager.getScreenState()) {
            case BASE_SEARCH_ADD :
                callManager.stopBaseSerch();
                // On the add screen, one or more online cameras move the user to the register tab;
                // with none, notifyActivityBV is called instead.
                if (cameraSettings.getOnlineCameras().size() != 0) {
                    viewManager.selectTab(UiEvent.SEARCH_REGIST);
                    break;
                }
                viewManager.notifyActivityBV();
                break;
            case BASE_SEARCH_REGIST :
                callManager.stopBaseSerch();
                viewManager.toggleProgress(false);
                viewManager.resetActivity();
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onInitialSecurity() {
        super.onInitialSecurity();
        CameraLogger.logTrace("eventUiInitialSecurity()");
        if (callManager.isInitial()) {
            viewManager.toggleProgress(false);
            return ScreenResult.INITIAL;
        }

        viewManager.toggleProgress(false);
        // Fewer than one base unit and no HD camera sends the user to region choice and keeps the
        // initial flow. With 0 bases but an HD camera, the code falls through to the checks below.
        if (callManager.getBaseInfoCount(true) < 1 && !cameraSettings.hasHdCameras()) {
            viewManager.setView(ScreenId.HDCAM_COUNTRY_REGION);
            return ScreenResult.INITIAL;
        }
        // The naming screen is left in place; any other screen hands the choice between home and
        // the camera list to viewManager.
        if (viewManager.getScreenState() == ScreenId.BASE_SET_NAME) {
            return ScreenResult.NOT_CHANGE;
        } else {
            return viewManager.showHomeOrCameraList();
        }
    }

    @Override
    public ScreenResult onDeviceSelectHome() {
        viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
        return ScreenResult.HOME;
    }

    @Override
    public ScreenResult onHdcamOk() {
        CameraLogger.logTrace(
                "eventUiHdcamOk() mViewKey = " + viewManager.getScreenState());
        // OK commits the registration through onBaseRegistCommit only while the register screen is
        // shown.
        switch (viewManager.getScreenState()) {
            case BASE_SEARCH_REGIST :
                onBaseRegistCommit();
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHdcamScanTimer() {
        CameraLogger.logTrace(
                "eventTimerHdcamScan() mViewKey = " + viewManager.getScreenState());
        // hideOnMainThread is called only while an HD camera search screen is current.
        switch (viewManager.getScreenState()) {
            case HDCAM_SEARCH_ADD:
            case HDCAM_SEARCH_REGIST:
                viewManager.hideOnMainThread();
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    protected void onRequestResult(WebSocketMessage wsMessage) {
        // Web socket responses are passed straight to viewManager.
        viewManager.handleResponse(wsMessage);
    }

    @Override
    public ScreenResult onBaseAdd() {
        viewManager.setView(ScreenId.BASE_SEARCH_ADD);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onBaseRegist() {
        viewManager.setView(ScreenId.BASE_SEARCH_REGIST);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onStartHome() {
        CameraLogger.logTrace("eventUiStartHome()");
        // Ignored during setup, so initialization and flags stay untouched.
        if (callManager.isInitial()) {
            return ScreenResult.NOT_CHANGE;
        }

        // The target result is taken before initialization is reset and the quick-access and BLE
        // flags are changed, and it is returned afterward.
        ScreenResult result = viewManager.showHomeOrCameraList();
        viewManager.resetInitialization();
        cameraSettings.setQuickAccess(false);
        cameraSettings.setBleEnabled(true);
        return result;
    }
}
