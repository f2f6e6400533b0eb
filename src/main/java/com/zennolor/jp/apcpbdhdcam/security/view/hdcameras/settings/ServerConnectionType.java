package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

/**
 * Types of the server connection
 *
 */
public enum ServerConnectionType {
    /** Echo show connection type */
    ECHO_SHOW(5,
            HdcamerasDialogFactory.DialogType.SET021_ECHOSHOW_USER_ACCEPT,
            ActionBarScreen.SETTING_SERVER_CONNECTION_ECHO_SHOW,
            R.string.hdcameras_amazon_create_id_msg, R.string.hdcameras_amazon_deregistration_msg,
            R.string.hdcameras_amazon_unlink,
            HdcamerasDialogFactory.DialogType.DIA084_ECHOSHOW_UNLINKED,
            HdcamerasDialogFactory.DialogType.DIA085_ECHOSHOW_UNLINKED_AGAIN, false,
            R.string.hdcameras_google_privacy_policy_url),
    /** Google home connection type */
    GOOGLE_HOME(6,
            HdcamerasDialogFactory.DialogType.SET031_GOOGLEHOME_USER_ACCEPT,
            ActionBarScreen.SETTING_SERVER_CONNECTION_GOOGLE_HOME,
            R.string.hdcameras_google_create_id_msg, R.string.hdcameras_google_deregistration_msg,
            R.string.hdcameras_google_unlink,
            HdcamerasDialogFactory.DialogType.DIA091_GOOGLEHOME_UNLINKED,
            HdcamerasDialogFactory.DialogType.DIA092_GOOGLEHOME_UNLINKED_AGAIN, true,
            R.string.hdcameras_google_privacy_policy_url);

    /** User accept confirming dialog type of the connection type */
    public final HdcamerasDialogFactory.DialogType acceptDialog;
    /** Entry in action bar of the connection type */
    public final ActionBarScreen actionBarTitle;
    /** Message strings in connection preview screen of the connection type */
    public final int createIdMsg, deregistrationMsg;
    /** Unlink label strings of the connection type */
    public final int unlinkLabel;
    /** Already unlinked dialog type of the connection type */
    public final HdcamerasDialogFactory.DialogType unlinkedDialog;
    /** Already unlinked during another sequence of the connection type */
    public final HdcamerasDialogFactory.DialogType unlinkedAgainDialog;
    /** Code represent for connection type */
    public final int code;
    /** Whether the connection type needs privacy consent */
    public final boolean needsPrivacyConsent;
    /** Privacy policy URL string resource of the connection type */
    public final int privacyPolicyUrlRes;

    /**
     * Arguments in order are: code, accept dialog, action bar screen, create-id message,
     * deregistration message, unlink label, unlinked dialog, unlinked-again dialog, privacy
     * consent flag, privacy policy URL resource. Of the two constants, only GOOGLE_HOME sets
     * needsPrivacyConsent.
     */
    ServerConnectionType(final int code, final HdcamerasDialogFactory.DialogType acceptDialog,
            final ActionBarScreen actionBarTitle, final int createIdMsg, final int deregistrationMsg,
            final int unlinkLabel, final HdcamerasDialogFactory.DialogType unlinkedDialog,
            final HdcamerasDialogFactory.DialogType unlinkedAgainDialog, final boolean needsPrivacyConsent,
            final int privacyPolicyUrlRes) {
        // code is the only value fromCode matches on, so each constant needs a distinct code.
        this.code = code;
        this.acceptDialog = acceptDialog;
        this.actionBarTitle = actionBarTitle;
        this.createIdMsg = createIdMsg;
        this.deregistrationMsg = deregistrationMsg;
        this.unlinkLabel = unlinkLabel;
        this.unlinkedDialog = unlinkedDialog;
        this.unlinkedAgainDialog = unlinkedAgainDialog;
        this.needsPrivacyConsent = needsPrivacyConsent;
        this.privacyPolicyUrlRes = privacyPolicyUrlRes;
    }

    /**
     * Get server connection type by int value
     *
     * @param code value of server connection type
     * @return matching type, or null if none matches
     */
    public static ServerConnectionType fromCode(final int code) {
        // Linear scan over all constants. 5 gives ECHO_SHOW and 6 gives GOOGLE_HOME.
        for (ServerConnectionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        // Any other code is logged and null is returned, so callers must check for null.
        CameraLogger.logTrace("Invalid case.");
        return null;
    }

}
