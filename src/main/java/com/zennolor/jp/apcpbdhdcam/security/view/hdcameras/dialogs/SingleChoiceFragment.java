/*
 * Shows a list of choices in a DialogFragment and tells the hosting activity which row was chosen
 * when OK is pressed. newInstance stores the title, the items and the preselected index in the
 * arguments bundle. onViewCreated reads them back, fills the list and wires the controls.
 * onCreateDialog and onStart remove the window title and make the window full width, content
 * height and transparent. Tapping a row only updates selection; Cancel, a tap on the parent layout
 * or a touch outside closes the dialog without reporting.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.HdcamerasModeControlActivity;

/**
 * Single choice Dialog Fragment that reports the chosen item to the hosting activity
 * when OK is pressed.
 */
public class SingleChoiceFragment extends DialogFragment {

    TextView titleView;
    ListView listView;
    Button okButton;
    Button cancelButton;
    ArrayAdapter<CharSequence> adapter;
    LinearLayout parentLayout;
    /**
     * Holds the row that OK reports: the preselected index from the arguments at first, then the
     * last tapped row.
     */
    int selection = 0;

    /**
     * This is the only path that sets the arguments onViewCreated needs. A fragment built with the
     * plain constructor has no arguments, and getArguments() returns null there.
     */
    public static SingleChoiceFragment newInstance(int title, CharSequence[] list, final int selection) {

        final SingleChoiceFragment fragment = new SingleChoiceFragment();
        final Bundle args = new Bundle();
        args.putInt("title", title);
        args.putCharSequenceArray("list", list);
        args.putInt("selection", selection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature only takes effect before content is set, which is why it runs here
        // and not once the view exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_custom_single_choice_dialog_factory, container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the window full screen width and content height. The transparent background
            // removes the default dialog frame, so only the inflated layout is visible.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // apply layout
            dialog.getWindow().setLayout(width, height);
            // set background to be transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int titleRes = getArguments().getInt("title");
        CharSequence[] cameras = getArguments().getCharSequenceArray("list");
        // This local shadows the field, so the next line copies it; that way OK reports the
        // preselected row even when no row is tapped.
        int selection = getArguments().getInt("selection");
        this.selection = selection;
        parentLayout = (LinearLayout) view.findViewById(R.id.layout_parent);
        // A tap on the parent layout dismisses the dialog without reporting a choice.
        this.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                dismiss();
            }
        });

        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setText(titleRes);
        final Typeface robotMedium = ResourcesCompat.getFont(getDialog().getContext(), R.font.roboto_condensed_medium);
        titleView.setTypeface(robotMedium);

        okButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);

        this.adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.hdcameras_custom_singlechoise_dialog_2, cameras);

        listView.setAdapter(adapter);
        // Checks the preselected row; for example, selection 2 checks the third item.
        listView.setItemChecked(selection, true);

        // OK button reports the selection and closes the popup
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                // Any host other than HdcamerasModeControlActivity is cast to
                // HdcamCameraBaseActivity, so a host of neither type throws ClassCastException.
                if (getActivity() instanceof HdcamerasModeControlActivity) {

                    ((HdcamerasModeControlActivity) getActivity()).onCameraSelected(SingleChoiceFragment.this.selection);

                } else {

                    ((HdcamCameraBaseActivity) getActivity()).onCameraSelected(SingleChoiceFragment.this.selection);
                }

                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                                // Only records the row; nothing is reported until OK
                                                // is pressed.
                                                SingleChoiceFragment.this.selection = position;
                                            }
                                        }
        );
        this.getDialog().setCanceledOnTouchOutside(true);


    }

}
