/*
 * Shows the demo's mode selection screen. The start button goes straight to the START_UP_GET_ID
 * action, while the trial mode button opens a confirmation dialog whose OK button sends
 * DEMO_MENU_TRIAL to the hosting activity. The fragment is the click listener for both its own
 * buttons and the dialog's buttons. dialogMode must be set before showDialog2 runs, because it
 * picks both the dialog message and the action OK triggers. Only one dialog is tracked in dialog2,
 * and it is dismissed and cleared on Cancel, on back key release and when the fragment pauses.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;

public class ModeSelectFragment2 extends DemoFragment implements  DialogInterface.OnClickListener, View.OnClickListener {

	 /**
	  * The dialog currently open, or null; showDialog2 checks it so a repeat tap does not stack a
	  * second dialog.
	  */
	 private AlertDialog dialog2;
	 /**
	  * Selects the dialog text and the OK action: 0 is the trial mode confirmation, 1 is the
	  * country/region explanation.
	  */
	 private int dialogMode;
	
	@Override
	public DemoAction getNextAction() {
		return DemoAction.EXIT;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// These ids come from the mode_select layout inflated in onCreateView; all three are given
		// this fragment as their click listener.
		Button start = (Button) view.findViewById(R.id.start);
		Button location = (Button) view.findViewById(R.id.buttonLocation);
		Button trial_mode = (Button) view.findViewById(R.id.trial_mode);
		
		// button click event handler
		start.setOnClickListener(this);
		trial_mode.setOnClickListener(this);
		location.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mode_select, container, false);
		return view;
	}
	private void showDialog2() {
        // A dialog that is already visible is left as is, so repeated taps on trial mode open it
        // only once.
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }

        int alertMessage = 0;

        if(dialogMode == 0){
            alertMessage = R.string.demo_confirm_trial_mode;
        } else if (dialogMode == 1) {
            alertMessage = R.string.select_country_region_explain;
        }

        // Both buttons route back to onClick(DialogInterface, int) on this fragment, which tells
        // them apart by the which argument.
        dialog2 = new AlertDialog.Builder(this.activity)
                .setTitle(getString(R.string.dialog_title_notice))
                .setMessage(getString(alertMessage))
                .setNegativeButton(getString(R.string.cancel), this)
                .setPositiveButton(getString(R.string.ok), this)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                // Only the key-up half of a back press dismisses, so one press
                                // runs dismissDialog3 once; returning false still lets the dialog
                                // handle the key itself.
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    dismissDialog3();
                                }
                                break;
                        }
                        return false;
                    }
                }).create();
        // Outside touches are ignored, so the dialog closes only through OK, Cancel or back.
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
    }

    /**
     * Nulling the field after dismissing lets the next showDialog2 build a fresh dialog; with no
     * dialog this does nothing.
     */
    private void dismissDialog3() {
        if (null != dialog2) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

	@Override
    public void onClick(DialogInterface dialog, int which) {
        // The base class gate isClickAllowed applies to dialog buttons too; a refused tap is
        // dropped.
        if (!isClickAllowed()) {
            return;
        }

        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismissDialog3();
                break;

            // For dialogMode 0 OK asks the activity for DEMO_MENU_TRIAL, for 1 it asks for
            // DEMO_MENU_DISPLAY.
            case DialogInterface.BUTTON_POSITIVE:
                if(dialogMode == 0) {
                    activity.handleAction(DemoAction.DEMO_MENU_TRIAL);
                } else if (dialogMode == 1) {
                    activity.handleAction(DemoAction.DEMO_MENU_DISPLAY);
                }
                break;
        }
    }

	@Override
	public void onClick(View v) {
		if (!isClickAllowed()) {
			return;
		}
		// Only start and trial_mode have cases here; any other id, including the location button,
		// falls through with no effect.
		switch (v.getId()) {
		case R.id.start:
			activity.handleAction(DemoAction.START_UP_GET_ID);

			break;
		case R.id.trial_mode:
			// dialogMode is set first because showDialog2 reads it to choose the message.
			dialogMode = 0;
			showDialog2();
			break;
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog on pause keeps it from outliving the visible screen.
        dismissDialog3();
    }
	
}
