/*
 * Builds a themed popup card holding a slider for a camera's lullaby playback volume. createDialog
 * inflates the card, binds its views, fills them for the chosen Mode and wires clicks. The slider
 * starts from the selected camera's stored volume, and releasing it at a new position sends a
 * change request through ViewManager and shows a wait dialog. The camera is looked up through the
 * CameraSettings singleton both when the slider opens and when it is released.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one Mode exists, and getTitle returns its name.
 */
public class VolumeLullabyDialog extends DialogConfig implements DialogFactory
{
    public enum Mode
    {
        BAB033_VOLUME_LULLABY_SETTING
    }

    /**
     * The built dialog, kept so that the click listeners can dismiss it after createDialog
     * returns.
     */
    private Dialog dialog;
    private TextView titleText;
    private Context context;
    private Mode mode;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private TextView sliderValueText;
    private ImageView micIcon;
    private RelativeLayout dialogLayout;
    private HdcamerasCustomButton closeButton;
    private SeekBar volumeSlider;
    private CameraSettings settings = CameraSettings.getInstance();

    public VolumeLullabyDialog(Context context, Mode mode)
    {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Caches child views of the given layout into fields and hides the message area. A null layout
     * leaves the earlier bindings unchanged.
     */
    private void bindViews(View dialogLayout)
    {
        if (dialogLayout == null)
        {
            return;
        }

        dialogLayout.findViewById(R.id.sv_message).setVisibility(View.GONE);

        sliderValueText = (TextView) dialogLayout.findViewById(R.id.slider_value);
        micIcon = (ImageView) dialogLayout.findViewById(R.id.img_mic_volume);
        volumeSlider = (SeekBar) dialogLayout.findViewById(R.id.speaker_slider);

        titleText = (TextView) dialogLayout.findViewById(R.id.tv_title_popup_card_1);

        // The title font is loaded from resources on each binding.
        Typeface robotoCondensedMedium = ResourcesCompat.getFont(context, R.font.roboto_condensed_medium);
        titleText.setTypeface(robotoCondensedMedium);

        closeButton = (HdcamerasCustomButton) dialogLayout.findViewById(R.id.btn_one_button_popup_card_1);
        buttonLayout = (LinearLayout) dialogLayout.findViewById(R.id.layout_btn_2_button);
    }


    /**
     * Requires bindViews to have run already, because it uses titleText, buttonLayout and
     * closeButton right away.
     */
    private void setupVolumeSlider(final Activity activity)
    {
        setCanceledOnTouchOutside(false);

        titleText.setText(R.string.hdcameras_title_speaker_slider);
        buttonLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        if (activity instanceof HdcamerasHomeActivity)
        {
            // This runs after the title and buttons above are set, so those calls act on the views
            // bound in createDialog. The slider, the value text and the close-button listener
            // below act on the views of the popup view; a null popup view leaves the first binding
            // in place.
            bindViews(((HdcamerasHomeActivity) activity).getPopupView());
        }


        CameraInfo camera = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());

        // The slider is 0-based and the volume 1-based: a stored volume of 3 puts the slider at 2,
        // and the label shows 3.
        volumeSlider.setProgress(camera.getLullabyPlayVolume() - 1);
        sliderValueText.setText(String.valueOf(camera.getLullabyPlayVolume()));

        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                CameraLogger.logTrace("volume lubaby onProgressChanged progress = " + progress);
                // Only the label follows the drag; nothing is sent until the touch ends.
                sliderValueText.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                CameraLogger.logTrace("volume lubaby onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                CameraLogger.logTrace("volume lubaby onStopTrackingTouch");

                // Compares with the stored volume rather than the start of the drag, so a release
                // back at the stored value sends nothing.
                int index = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber()).getLullabyPlayVolume() - 1;
                if (seekBar.getProgress() == index)
                {
                    return;
                }

                JSONObject bodyJson = new JSONObject();

                try
                {
                    bodyJson.put("cameraNo", settings.getSelectedCameraNumber());
                    // The request carries the 1-based volume, so slider position 4 sends
                    // playVolume 5 with request code 30905. The stored camera volume is not
                    // changed here.
                    bodyJson.put("playVolume", seekBar.getProgress() + 1);
                    ViewManager.getInstance().createRequestWithData(settings.getBaseViannaId(), 30905, bodyJson);
                    ViewManager.getInstance().showPleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);

                }
                catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                    // display error
                    ViewManager.getInstance().showCommonErrorDialog(1, "Request error. :, Request 30401. ");
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }


    @Override
    public Dialog createDialog(final Activity activity)
    {
        // Set before the Dialog exists; this is a DialogConfig setting.
        setCancelable(false);

        Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, inflate attaches the card to the new FrameLayout and returns
        // that wrapper, which becomes the dialog content.
        View dialogLayout = inflater.inflate(R.layout.hdcameras_common_popup_card_1, new FrameLayout(activity));
        dialogLayout.findViewById(R.id.circle_background).setVisibility(View.GONE);

        contentLayout = (LinearLayout) dialogLayout.findViewById(R.id.inflate_layout);

        contentLayout.setVisibility(View.VISIBLE);

        // View.inflate likewise returns the LinearLayout wrapper, which is inserted as the first
        // child of the content area.
        View layout = View.inflate(activity, R.layout.hdcameras_setting_slider_layout, new LinearLayout(activity));
        contentLayout.addView(layout, 0);
        this.dialogLayout = (RelativeLayout) dialogLayout.findViewById(R.id.rl_dialog_layout);

        // Must precede the mode setup, which reads the bound fields.
        bindViews(dialogLayout);

        switch (mode)
        {
            case BAB033_VOLUME_LULLABY_SETTING:
                setupVolumeSlider(activity);
                break;
            default:
                break;
        }

        dialog.setContentView(dialogLayout);

        // Stored before any click can happen, so the close and outside-click handlers dismiss this
        // instance.
        this.dialog = dialog;

        this.dialogLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An outside click dismisses the dialog only when DialogConfig's isShowsTitle is
                // true, and it first tells the activity if it listens for cancels.
                if (isShowsTitle())
                {
                    if (activity instanceof DialogInterface.OnCancelListener)
                    {
                        ((DialogInterface.OnCancelListener) activity).onCancel(VolumeLullabyDialog.this.dialog);
                    }

                    VolumeLullabyDialog.this.dialog.dismiss();
                }
            }
        });

        // An empty click handler makes the card clickable, so taps on it are consumed there
        // instead of reaching the outer layout's dismiss handler.
        dialogLayout.findViewById(R.id.layout_card).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //DO Nothing
            }
        });

        return this.dialog;
    }

    @Override
    public String getTitle()
    {
        return mode.toString();
    }

    /**
     * Does nothing before createDialog has bound dialogLayout; the flag picks between two
     * background drawables.
     */
    public void setDialogBackground(boolean is_insetZero)
    {
        if (dialogLayout == null)
        {
            return;
        }

        if (is_insetZero)
        {
            dialogLayout.setBackgroundResource(R.drawable.hdcameras_background_custom_dialog_inset_196);
        }
        else
        {
            dialogLayout.setBackgroundResource(R.drawable.hdcameras_background_custom_dialog_inset);
        }
    }
}
