/*
 * Builds a single-choice list dialog in one of two modes: picking a camera for the at-home
 * geofence, or picking a recording date. Callers set the items and the preselected index, then
 * call createDialog. It inflates the shared layout, fills the list, and adapts the title, buttons
 * and spacing to the mode. Choices go to the hosting activity through DialogInterface callbacks
 * when the activity implements them. In geofence mode a tap stores an attachment in
 * DeviceRepository and OK confirms; in date mode a tap reports the row and closes the dialog at
 * once.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;

public class SingleChoiceDialog extends DialogConfig implements DialogFactory {
    private TextView titleView;
    private Context context;
    private HdcamerasCustomButton okButton;
    private HdcamerasCustomButton cancelButton;
    ListView listView;
    ArrayAdapter<CharSequence> adapter;
    /**
     * Holds the preselected row; it stays 0 unless setSelection is called before createDialog.
     */
    private int selection;
    /**
     * Must be set through setItems before createDialog, because the adapter is built from this
     * array there.
     */
    CharSequence[] items;
    private Dialog dialog;
    private Activity activity;
    private ListDialogMode mode;
    /**
     * Holds the last tapped row, or -1 until a row is tapped.
     */
    private int chosenIndex = -1;
    private DeviceRepository settings = DeviceRepository.getInstance();

    public SingleChoiceDialog(final Context context, ListDialogMode m) {
        this.context = context;
        this.mode = m;
    }

    public enum ListDialogMode {
        MOD045_SET_AT_HOME, REC011_DATE_LIST
    }

    /**
     * Caches the title and both buttons that the show*Layout methods change; a null view leaves
     * them unset.
     */
    private void bindViews(final View view) {
        if(view == null){
            return;
        }

        titleView = view.findViewById(R.id.tv_title_popup_card_1);
        final Typeface robotoMed = ResourcesCompat.getFont(context, R.font.roboto_condensed_medium);
        titleView.setTypeface(robotoMed);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);
    }

    private void showGeofenceLayout() {
        titleView.setText(R.string.hdcameras_geofence_select_camera);
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Reads the activity field, so it only works after createDialog has stored the activity. Adds
     * a 1 px gray divider between the dates.
     */
    private void showDateLayout() {
        titleView.setText(R.string.hdcameras_select_date);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        ColorDrawable dc = new ColorDrawable(activity.getResources().getColor(R.color.hdcameras_number_gray));
        listView.setDivider(dc);
        listView.setDividerHeight(1);
    }

    @Override
    public String getTitle() {
        return mode.toString();
    }

    @Override
    public Dialog createDialog(Activity activity) {
        // Stored first because showDateLayout reads this field rather than the parameter.
        this.activity = activity;
        setCancelable(false);
        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout rootLayout = new FrameLayout(activity);
        final View view = inflater.inflate(R.layout.hdcameras_common_single_choice_one_button, rootLayout);
        view.findViewById(R.id.circle_background).setVisibility(View.GONE);
        bindViews(view);
        listView = view.findViewById(R.id.listView);
        switch (mode) {
            // Geofence mode marks the preselected row as checked and shows only OK. Date mode
            // instead scrolls to that row and shows only Cancel.
            case MOD045_SET_AT_HOME:
                adapter = new ArrayAdapter<>(activity, R.layout.hdcameras_custom_singlechoise_popup_3, items);
                listView.setAdapter(adapter);
                listView.setItemChecked(selection, true);
                showGeofenceLayout();
                break;
            case REC011_DATE_LIST:
                adapter = new ArrayAdapter<>(activity, R.layout.list_textview_item, items);
                listView.setAdapter(adapter);
                // Registers the scroll to the preselected date as a dialog action with the base
                // configuration instead of scrolling the list here.
                setDialogAction(new DialogAction() {

                    @Override
                    public void onDialogAction(final Context pContext, final DialogInterface pDialogInterface) {
                        listView.smoothScrollToPosition(selection);
                    }
                });
                showDateLayout();
                // tune top margin
                RelativeLayout rl = view.findViewById(R.id.rl_btn);
                final LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
                final int margin_top = (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_5);
                // A negative top margin the size of hdcameras_padding_5 pulls the button row up
                // toward the list.
                buttonParams.setMargins(0, -margin_top, 0, 0);
                rl.setLayoutParams(buttonParams);
                break;
            default:
                break;
        }

        dialog.setContentView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

                if (mode == ListDialogMode.MOD045_SET_AT_HOME) {
                    // set attachment
                    settings.setAttachment(settings.getExtra(String.valueOf(position)));
                }
                // In date mode the row index is passed as onClick's which argument. Rows are 0 or
                // more while the button constants are negative, so the activity can tell a date
                // from a button press. If the activity has no OnClickListener, the tap is only
                // recorded here.
                chosenIndex = position;
                // close window automatically if rec011 is being selected
                if (mode == ListDialogMode.REC011_DATE_LIST && activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, chosenIndex);
                    dialog.dismiss();
                }
            }
        });

        this.dialog = dialog;
        // OK and Cancel both dismiss the dialog, whether or not the activity implements the
        // listener.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.rl_dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // A tap on the outer layout reports a cancel and closes the dialog, but only when
                // the base configuration's isShowsTitle flag is set.
                if (isShowsTitle()) {
                    if (activity instanceof DialogInterface.OnCancelListener) {
                        ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            }
        });

        // Making the card clickable consumes taps on it, so they do not fall through to the outer
        // layout's dismiss handler.
        view.findViewById(R.id.layout_card).setOnClickListener(new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View view) {

                                                                       //do nothing
                                                                   }
                                                               }
        );

        return this.dialog;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setItems(final CharSequence[] items) {
        this.items = items;
    }
}
