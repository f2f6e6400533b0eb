/*
 * Shows a camera-fall notice for one named camera, with three underlined link texts that each open
 * an HdcamerasWebViewDialog guide, and an OK button. newInstance packs the camera name into the
 * fragment arguments. onCreate reads it back, onCreateDialog builds an untitled dialog, and
 * onViewCreated wires the views and fills in the name. When the layout contains the scroll view,
 * OK stays disabled until the content has been scrolled to its bottom. The outer layout and OK
 * both call onCameraFallDialogAction on the host activity, so the host must be an
 * HdcamerasHomeActivity or the cast fails.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class CameraFallDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = MessageDialogFragment.class.getName();
    private String cameraName;
    private Activity activity;
    private TextView urlTextView;
    private TextView installUrlTextView;
    private TextView removalUrlTextView;
    private ScrollView contentScrollView;
    /**
     * Last guide dialog opened from a link; each link tap replaces it with a new instance.
     */
    HdcamerasWebViewDialog webViewDialog;

    LinearLayout parentLayout;

    /**
     * The name goes into the arguments under "cameraName", the key onCreate reads, so the
     * framework restores it when the fragment is recreated.
     */
    public static CameraFallDialog newInstance(String cameraName) {
        Bundle args = new Bundle();
        args.putString("cameraName", cameraName);
        CameraFallDialog dialog = new CameraFallDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Stores the guide dialog and shows it at once through this fragment's FragmentManager;
     * passing null only clears the field. The logged type comes from the static
     * HdcamerasWebViewDialog.getViewType(), which the preceding newInstance call set.
     */
    public void setWebViewDialog(HdcamerasWebViewDialog webViewDialog) {
        this.webViewDialog = webViewDialog;
        if (this.webViewDialog != null) {
            CameraLogger.logTrace("showHdcamerasCameraDialog dialog type = " + HdcamerasWebViewDialog.getViewType().name());
            this.webViewDialog.show(webViewDialog, getFragmentManager());
        }
    }

    /**
     * Shows the fragment passed in, which need not be this one, under TAG.
     */
    public void showDialog(CameraFallDialog dialogFragment, FragmentManager fragmentManager) {
        dialogFragment.show(fragmentManager, TAG);
    }

    @Override
    public void onClick(View v) {
        CameraLogger.logTrace("onclick view");
        HdcamerasWebViewDialog.ViewType viewType = HdcamerasWebViewDialog.ViewType.MAINTENANCE_REMINDER_HOW_TO_INSTALL;
        switch (v.getId()) {
            case R.id.txt_url:
                viewType = HdcamerasWebViewDialog.ViewType.MAINTENANCE_REMINDER_HOW_TO_INSTALL;
                break;
            case R.id.txt_url_install:
                viewType = HdcamerasWebViewDialog.ViewType.MAINTENANCE_REMINDER_HOW_TO_REPLACE;
                break;
            case R.id.txt_url_removal_install:
                viewType = HdcamerasWebViewDialog.ViewType.MAINTENANCE_REMINDER_CAMERA_REMOVAL_INSTALL;
                break;
            default:
                return;
        }
        setWebViewDialog(HdcamerasWebViewDialog.newInstance(viewType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was not built through newInstance; cameraName then
        // stays null.
        Bundle data = getArguments();
        if (data != null) {
            cameraName = data.getString("cameraName");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Consumes only the key-up of Back, so releasing Back does not close the dialog, while the
        // key-down event passes on unhandled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hdcameras_camera_fall_dialog_fragment, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraLogger.logTrace("HdcamerasCameraFallDialogFactory onPause()");
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not being shown as a dialog, so the window
        // setup is skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the inflated layout visible, stretched
            // to full width with wrapped height.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentLayout = (LinearLayout)view.findViewById(R.id.layout_parent);
        // Tapping the outer layout notifies the activity but, unlike OK, leaves the dialog open.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HdcamerasHomeActivity)getActivity()).onCameraFallDialogAction();
            }
        });
        final Button okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HdcamerasHomeActivity)getActivity()).onCameraFallDialogAction();
                // Dismisses only after the activity has been notified.
                CameraFallDialog.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.txt_camera)).setText(cameraName);
        urlTextView = (TextView) view.findViewById(R.id.txt_url);
        urlTextView.setPaintFlags(urlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        urlTextView.setOnClickListener(this);
        removalUrlTextView = (TextView) view.findViewById(R.id.txt_url_removal_install);
        removalUrlTextView.setOnClickListener(this);
        removalUrlTextView.setPaintFlags(urlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        installUrlTextView = (TextView) view.findViewById(R.id.txt_url_install);
        installUrlTextView.setPaintFlags(urlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        installUrlTextView.setOnClickListener(this);
        contentScrollView = (ScrollView) view.findViewById(R.id.sv_content);
        // Without sv_content in the layout, OK is enabled from the start.
        if (contentScrollView != null) {
            okButton.setEnabled(false);
            // Enable OK only after the content has been scrolled to the bottom
            contentScrollView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (contentScrollView != null) {
                                // The bottom of the single child minus the viewport height is the
                                // largest scroll offset. For example, a child bottom of 1200 and a
                                // view height of 400 need scrollY ≥ 800. Content shorter than the
                                // viewport gives a negative target, so OK enables on the first
                                // scroll event. OK is never disabled again once enabled.
                                int totalChildHeight = contentScrollView.getChildAt(0).getBottom();
                                int desireScrollHeight = totalChildHeight - contentScrollView.getHeight();
                                if (desireScrollHeight <= contentScrollView.getScrollY()) {
                                    okButton.setEnabled(true);
                                }
                            }
                        }
                    });
        }
    }
}
