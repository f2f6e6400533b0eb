/*
 * Turns an error code into a warning dialog, a status notification, or both, according to a
 * per-code table. The constructor fills a static EnumMap, so the static getters work only once an
 * ErrorView has been built. startErrorView looks up the entry and stops when the base id is 3. For
 * dialog entries it then builds a dialog through showDialog and shows it, and remembers the code
 * and detail so showCurrentError can show them again. Last, it posts a notification unless
 * pageTurned is set. Pressing OK, going back, or calling dismissDialog clears the remembered
 * error.
 */
package com.zennolor.jp.apcpbdhdcam.view.manager;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.util.EnumMap;

public class ErrorView {
    private String logTag = "HMDECT-ErrorView";
    /**
     * Shared by all instances and null until the first ErrorView is constructed.
     */
    private static EnumMap<ErrorCode, ErrorInfo> errorMap;

    // The shared map is recreated every time an ErrorView is constructed
    static void initErrorMap() {
        errorMap = new EnumMap<ErrorCode, ErrorInfo>(ErrorCode.class);
    }
    /**
     * The last dialog-type error passed to startErrorView, or null once its dialog is closed.
     */
    private ErrorInfo currentError = null;
    /**
     * The dialog built by showDialog. The button listeners compare the dialog they receive against
     * this field, so callbacks from a replaced dialog are ignored.
     */
    private AlertDialog alertDialog;

    /**
     * Detail text for currentError, passed again by showCurrentError.
     */
    private String currentMessage;

    private CameraSettings security;

    /**
     * Throws NullPointerException before any ErrorView exists, or for a code with no entry in the
     * table.
     */
    public static String getCodeLabel(ErrorCode errorCode)
    {
        return errorMap.get(errorCode).getLabel();
    }

    /**
     * The table uses only NONE and OK_ONLY. showDialog builds nothing for the other two.
     */
    private enum ButtonType {
        NONE,
        OK_ONLY,
        CANCEL_SELECT_BASE,
        CANCEL_SHOW_TABLE,
    }

    /**
     * One row of the error table. messageResId is the dialog body and titleResId the notification
     * text. In every row a zero id appears only where its path (dialog or notification) is
     * switched off, so getString is never called with 0.
     */
    class ErrorInfo {
        ErrorCode errorCode;
        String label;
        int messageResId;
        int titleResId;
        boolean showDialog;
        boolean notifiable;
        boolean hasDetail;
        ButtonType buttonType;

        ErrorInfo(ErrorCode errorCode, String label, int messageResId, int titleResId, boolean showDialog,
                  boolean notifiable, boolean hasDetail, ButtonType buttonType) {
            this.errorCode = errorCode;
            this.label = label;
            this.messageResId = messageResId;
            this.titleResId = titleResId;
            this.showDialog = showDialog;
            this.notifiable = notifiable;
            this.hasDetail = hasDetail;
            this.buttonType = buttonType;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }

        public String getLabel() {
            return label;
        }

        public int getMessageResId() {
            return messageResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public boolean isDialogShown() {
            return showDialog;
        }

        public boolean isNotifiable() {
            return notifiable;
        }

        public boolean hasDetail() {
            return hasDetail;
        }

        public ButtonType getButtonType() {
            return buttonType;
        }
    }

    /**
     * Returns 0 for notification-only codes such as E1_01.
     */
    public static int getMessageResId(ErrorCode errorCode) {
        return errorMap.get(errorCode).getMessageResId();
    }

    /**
     * Only builds the dialog into alertDialog; startErrorView calls show. The title is always
     * R.string.warning, and titleResId is not used here.
     */
    private void showDialog(Context context, ErrorInfo errorInfo, String detailError)
    {
        if (context == null) {
            return;
        }

        if (!errorInfo.isDialogShown()) {
            return;
        }

        // With detail "abc", E1_05 gives "<error_string_03 text> abc\n(E1-05)". With a null or
        // empty detail the space and detail are left out.
        String message = context.getString(errorInfo.getMessageResId());
        if (!TextUtils.isEmpty(detailError)) {
            message += " " + detailError;
        }
        message += "\n" + "(" + errorInfo.getLabel() + ")";
        switch (errorInfo.getButtonType()) {
            // Builds nothing. alertDialog was already cleared by the caller, so its null check
            // skips show.
            case NONE:
                break;
            case OK_ONLY:
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(message)
                         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // OK reports DIALOG_OK to ViewManager and clears all three
                                 // fields, so showCurrentError then does nothing.
                                 if (alertDialog == dialog) {
                                     ViewManager.getInstance().selectTab(UiEvent.DIALOG_OK);
                                     alertDialog = null;
                                     currentError = null;
                                     currentMessage = "";
                                 }
                             }
                         })
                         .setOnCancelListener(new DialogInterface.OnCancelListener() {
                             @Override
                             public void onCancel(DialogInterface dialog) {
                                 // Back-key cancel is treated exactly like OK.
                                 if (alertDialog == dialog) {
                                     ViewManager.getInstance().selectTab(UiEvent.DIALOG_OK);
                                     alertDialog = null;
                                     currentError = null;
                                     currentMessage = "";
                                 }
                             }
                         })
                         .create();

                // Touches outside the dialog do not close it; only OK or back do.
                alertDialog.setCanceledOnTouchOutside(false);
                break;

            default:
                return;
        }
    }

    /**
     * Each construction replaces the static map with fresh rows of the same content. Row arguments
     * are: code, label, messageResId, titleResId, showDialog, notifiable, hasDetail, buttonType.
     */
    public ErrorView() {
        security =CameraSettings.getInstance();
        initErrorMap();
        // E1_01 to E1_04 and E4_* are notification-only: no body text and no buttons.
        errorMap.put(ErrorCode.E1_01, new ErrorInfo(ErrorCode.E1_01, "E1-01", 0, R.string.error_string_01, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E1_02, new ErrorInfo(ErrorCode.E1_02, "E1-02", 0, R.string.error_string_01, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E1_04, new ErrorInfo(ErrorCode.E1_04, "E1-04", 0, R.string.error_string_02, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E1_05, new ErrorInfo(ErrorCode.E1_05, "E1-05", R.string.error_string_03, R.string.error_string_04, true, true, true, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E1_06, new ErrorInfo(ErrorCode.E1_06, "E1-06", R.string.error_string_04, R.string.error_string_04, true, true, true, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E2_01, new ErrorInfo(ErrorCode.E2_01, "E2-01", R.string.error_string_05, R.string.error_string_05, true, true, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E2_02, new ErrorInfo(ErrorCode.E2_02, "E2-02", 0, R.string.error_string_06, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E2_03, new ErrorInfo(ErrorCode.E2_03, "E2-03", R.string.error_string_06, R.string.error_string_06, true, true, false, ButtonType.OK_ONLY));
        // Notification-only twin of E2_03, showing the user the same label.
        errorMap.put(ErrorCode.E2_03_2, new ErrorInfo(ErrorCode.E2_03_2, "E2-03", 0, R.string.error_string_06, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E2_04, new ErrorInfo(ErrorCode.E2_04, "E2-04", R.string.error_string_07, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E3_01, new ErrorInfo(ErrorCode.E3_01, "E3-01", R.string.error_string_08, R.string.error_string_08, true, true, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E4_01, new ErrorInfo(ErrorCode.E4_01, "E4-01", 0, R.string.error_string_10, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E4_02, new ErrorInfo(ErrorCode.E4_02, "E4-02", 0, R.string.error_string_10, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.E4_03, new ErrorInfo(ErrorCode.E4_03, "E4-03", 0, R.string.error_string_12, false, true, true, ButtonType.NONE));

        // E5_* through E7_* are dialog-only, and several of them reuse the same body string.
        errorMap.put(ErrorCode.E5_01, new ErrorInfo(ErrorCode.E5_01, "E5-01", R.string.error_string_13, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_02, new ErrorInfo(ErrorCode.E5_02, "E5-02", R.string.error_string_14, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_03, new ErrorInfo(ErrorCode.E5_03, "E5-03", R.string.error_string_15, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_04, new ErrorInfo(ErrorCode.E5_04, "E5-04", R.string.error_string_16, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_05, new ErrorInfo(ErrorCode.E5_05, "E5-05", R.string.error_string_17, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_06, new ErrorInfo(ErrorCode.E5_06, "E5-06", R.string.error_string_18, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_07, new ErrorInfo(ErrorCode.E5_07, "E5-07", R.string.error_string_19, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E5_08, new ErrorInfo(ErrorCode.E5_08, "E5-08", R.string.error_string_17, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E6_01, new ErrorInfo(ErrorCode.E6_01, "E6-01", R.string.error_string_20, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E6_02, new ErrorInfo(ErrorCode.E6_02, "E6-02", R.string.error_string_21, 0, true, false, false, ButtonType.OK_ONLY));

        errorMap.put(ErrorCode.E7_01, new ErrorInfo(ErrorCode.E7_01, "E7-01", R.string.error_string_20, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E7_02, new ErrorInfo(ErrorCode.E7_02, "E7-02", R.string.error_string_20, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E7_03, new ErrorInfo(ErrorCode.E7_03, "E7-03", R.string.error_string_20, 0, true, false, false, ButtonType.OK_ONLY));
        errorMap.put(ErrorCode.E7_04, new ErrorInfo(ErrorCode.E7_04, "E7-04", R.string.error_string_20, 0, true, false, false, ButtonType.OK_ONLY));

        // S1_01 and S1_04 have hasDetail false, so their notification title stays null.
        errorMap.put(ErrorCode.S1_01, new ErrorInfo(ErrorCode.S1_01, "S1-01", 0, R.string.error_string_22, false, true, false, ButtonType.NONE));
        errorMap.put(ErrorCode.S1_02, new ErrorInfo(ErrorCode.S1_02, "S1-02", 0, R.string.error_string_23, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.S1_03, new ErrorInfo(ErrorCode.S1_03, "S1-03", 0, R.string.error_string_24, false, true, true, ButtonType.NONE));
        errorMap.put(ErrorCode.S1_04, new ErrorInfo(ErrorCode.S1_04, "S1-04", 0, R.string.error_string_25, false, true, false, ButtonType.NONE));
        errorMap.put(ErrorCode.S1_05, new ErrorInfo(ErrorCode.S1_05, "S1-05", 0, R.string.error_string_26, false, true, true, ButtonType.NONE));

    }


    /**
     * Shows the remembered dialog error again, with its detail. pageTurned is true, so no second
     * notification is posted.
     */
    public void showCurrentError(Context context)
    {
        if (currentError == null) {
            return;
        }
        startErrorView(context, currentError.getErrorCode(), currentMessage, true);
    }


    public void startErrorView(Context context, ErrorCode errorCode, String detailError, boolean pageTurned) {
        Log.d(logTag, "startErrorView start");
        ErrorInfo errorInfo = errorMap.get(errorCode);
        if (errorInfo == null) {
            Log.d(logTag, "mErrorDatas is null");
            return;
        }
        // Base id 3 suppresses everything: no dialog, no notification, and currentError is left
        // unchanged.
        if(security.getBsId()==3){
            return;
        }

        if (errorInfo.isDialogShown()) {
            // Only one dialog at a time: the old one is cancelled, which also clears currentError
            // before it is set again.
            if (alertDialog != null) {
                Log.d(logTag, "mDialog is not null");
                dismissDialog();
            }

            // Remembered even when context is null, so a later showCurrentError can display it.
            currentError = errorInfo;
            currentMessage = detailError;

            if (context != null) {
                showDialog(context, errorInfo, detailError);
                if (alertDialog != null)
                {
                    alertDialog.show();
                    Log.d(logTag, "show dialog");
                }
            }
        }

        // The application context is used here, so notifications are posted even without a screen
        // context.
        Context ap = MyApplication.getInstance();
        if (errorInfo.isNotifiable() && !pageTurned) {
            Log.d(logTag, "sent intent for notification");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this action and request
            // code 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ap, 0
                    , new Intent("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_NOTIFY_INTENT_ACTION"), PendingIntent.FLAG_CANCEL_CURRENT);
            String title = null;
            // For E1_02, title and msg are both "<error_string_01 text> (E1-02)". Without
            // hasDetail the title stays null.
            if (errorInfo.hasDetail()) {
                title = ap.getString(errorInfo.getTitleResId()) + " (" + errorInfo.getLabel() + ")";
            }
            String msg = ap.getString(errorInfo.getTitleResId()) +" (" +  errorInfo.getLabel() + ")";
            // E1_01 and E1_04 post with an empty title and message.
            if (ErrorCode.E1_01 == errorCode || ErrorCode.E1_04 == errorCode) {
                title = "";
                msg = "";
            }
            // Id 1 is passed for every error code.
            PhoneNotification.getInstance().showNotification(
                    1,
                    title,
                    R.drawable.status_logout, R.drawable.status_logout,
                    ap.getString(R.string.app_name), msg,
                    0, false, pendingIntent);
        }
    }

    /**
     * Does nothing without a dialog. Clears alertDialog and currentError but leaves currentMessage
     * as it was.
     */
    public void dismissDialog() {
        if (alertDialog == null)
        {
            return;
        }
        // Any exception from cancel is printed and ignored, so the fields below are still cleared.
        try {
            alertDialog.cancel();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        alertDialog = null;
        currentError = null;
    }
}
