/*
 * Builds an AlertDialog whose content is chosen by dialogId. Only id 1 produces a dialog: a notice
 * title, the contract-number confirmation message, and OK and Cancel buttons that both go to
 * clickListener. Any other id makes onCreateDialog return null.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class LoadingDialog extends DialogFragment {

  private int dialogId;

  private DialogInterface.OnClickListener clickListener;

  private Dialog buildDialog(int titleId, int messageId, int okId, int cancelId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // A title id of 0 means the dialog has no title.
    if (titleId != 0) {
      builder.setTitle(getString(titleId));
    }
    builder.setMessage(getString(messageId));
    // Both buttons share one listener, which tells them apart by the which argument.
    builder.setPositiveButton(getString(okId), clickListener);
    builder.setNegativeButton(getString(cancelId), clickListener);
    return builder.create();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CameraLogger.logTrace("[Setting_Log] [" + this.getClass().getSimpleName() + "] DialogId:" + dialogId);

    Dialog dialog = null;
    switch(dialogId) {
		case 1 :
	        dialog = buildDialog(R.string.dialog_title_notice, R.string.setting_contract_number_confirm_msg,
	                R.string.ok, R.string.cancel);
	        break;
    }
    // The null check is needed because ids other than 1 leave dialog null.
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);
    }
    return dialog;
  }

}
