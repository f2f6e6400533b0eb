package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

/**
 * Base of the fragments DialogPresenter builds. The DialogConfig travels in the arguments; the
 * subclasses make the dialog from it, and this class applies its listeners and end action.
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private static final String ARG_DIALOG_CONFIG = "dialog_config";

    /**
     * @param dialogSpec the config the fragment makes its dialog from
     * @return arguments holding the config
     */
    protected static Bundle createArguments(DialogConfig dialogSpec) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DIALOG_CONFIG, dialogSpec);
        return args;
    }

    /**
     * @return the config given to createArguments
     */
    public DialogConfig getConfig() {
        return (DialogConfig) getArguments().getSerializable(ARG_DIALOG_CONFIG);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(getConfig().isCanceledOnTouchOutside());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        DialogInterface.OnCancelListener listener = getConfig().getOnCancelListener();
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogConfig config = getConfig();
        if (config.getOnDismissListener() != null) {
            config.getOnDismissListener().onDismiss(dialog);
        }
        if (config.getDialogAction() != null) {
            config.getDialogAction().onDialogAction(getActivity(), dialog);
        }
    }
}
