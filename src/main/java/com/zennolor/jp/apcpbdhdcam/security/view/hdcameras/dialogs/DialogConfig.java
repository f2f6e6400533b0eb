package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.BaseDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.ProgressDialogHolder;

import java.io.Serializable;

/**
 * Basic configuration for dialogs
 *
 */
public abstract class DialogConfig implements Serializable {

    /**
     * Every flag defaults to true; subclasses change them only through the protected setters.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean showsTitle = true;

    /**
     * Both buttonListener and dialogAction are Serializable types, so they travel with the config
     * when it is serialized.
     */
    private DialogClickListener buttonListener = null;

    private DialogAction dialogAction = null;
    /**
     * Transient, so after deserialization both listeners are null and must be set again.
     */
    private transient DialogInterface.OnCancelListener cancelListener = null;
    private transient DialogInterface.OnDismissListener dismissListener = null;

    /**
     * Return title
     *
     * @return Title String
     */
    public abstract String getTitle();

    /**
     * Set a listener to be invoked when this dialog is cancelled.
     *
     * @param listener listener for process when the dialog cancelled.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Set a listener to be invoked when this dialog is dismissed.
     *
     * @param listener listener for process when the dialog dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Set the action to be invoked when the dialog ends.
     *
     * @param dialogAction dialog action
     */
    protected void setDialogAction(DialogAction dialogAction) {
        this.dialogAction = dialogAction;
    }

    /**
     * Set buttonListener for the dialog
     *
     * @param buttonListener button listener
     */
    protected void setButtonListener(DialogClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Create a dialog builder with the given theme
     *
     * @param activity Activity context
     * @param themeId  The resource ID of the theme
     * @return dialog builder
     */
    protected BaseDialog createBuilder(Activity activity, int themeId) {
        // A themed builder, unlike createDefaultBuilder, always returns a CustomTitleDialog,
        // whatever interfaces the subclass implements.
        return new CustomTitleDialog(activity, themeId);
    }

    /**
     * Create the default dialog builder for this kind of dialog
     *
     * @param activity       Activity context
     * @return dialog builder, or {@code null} if this is neither an alert nor a progress dialog
     */
    protected BaseDialog createDefaultBuilder(Activity activity) {
        // The alert check comes first, so a config implementing both interfaces gets a
        // CustomTitleDialog. Callers must handle the null returned when neither interface applies.
        if (this instanceof AlertDialogFactory) {
            return new CustomTitleDialog(activity);
        }
        else if (this instanceof ProgressDialogProvider) {
            // Chosen only when the config is not also an AlertDialogFactory.
            return new ProgressDialogHolder(activity);
        }
        return null;
    }

    /**
     * Specifies whether or not the dialog can be canceled.
     *
     * @param cancelable {@code true} to make the dialog cancelable, {@code false} otherwise
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    /**
     * Sets whether the dialog is canceled when touched outside the window's bounds.
     *
     * @param canceledOutside Whether the dialog should be canceled when touched outside the window.
     */
    protected void setCanceledOnTouchOutside(boolean canceledOutside) {
        this.canceledOnTouchOutside = canceledOutside;
    }

    /**
     * Determines whether the dialog is cancelable or not. By default, this is `true`.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Sets whether the dialog shows a title.
     *
     * @param showsTitle Whether the dialog should display title
     */
    protected void setShowsTitle(boolean showsTitle) {
        this.showsTitle = showsTitle;
    }

    /**
     * Determines whether the dialog is canceled when touched outside the window's bounds.
     *
     * @return whether the dialog is cancelable on Touch Outside
     */
    public boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    /**
     * Determines whether the dialog has title or not.
     *
     * @return {@code true} the dialog has a title, {@code false} otherwise
     */
    public boolean isShowsTitle() {
        return showsTitle;
    }

    /**
     * Return ButtonListener
     *
     * @return button listener
     */
    public DialogClickListener getButtonListener() {
        return buttonListener;
    }

    /**
     * Return dialog action
     *
     * @return dialog action
     */
    public DialogAction getDialogAction() {
        return dialogAction;
    }

    /**
     * Return cancel listener
     *
     * @return cancel listener
     */
    public DialogInterface.OnCancelListener getOnCancelListener() {
        return cancelListener;
    }

    /**
     * Return dismiss listener
     *
     * @return dismiss listener
     */
    public DialogInterface.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    /**
     * DialogClickListener for button on dialog
     *
     */
    public interface DialogClickListener extends android.view.View.OnClickListener, Serializable {
    }

    /**
     * DialogAction member to handle some possible operation on dialog when it ends
     *
     */
    public interface DialogAction extends Serializable {

        /**
         * Invoked when the dialog ends.
         *
         * @param context        Context
         * @param dialogInterface Dialog (interface) who call this
         */
        void onDialogAction(Context context, DialogInterface dialogInterface);
    }
}
