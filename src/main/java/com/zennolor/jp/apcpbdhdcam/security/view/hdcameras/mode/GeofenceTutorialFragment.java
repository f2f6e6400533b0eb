/*
 * Shows the geofence page of the mode tutorial, with an underlined link that opens a geofence
 * detail dialog over the hosting activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

public class GeofenceTutorialFragment extends Fragment {
    private TextView moreText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_5, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moreText = view.findViewById(R.id.txt_more);
        // OR-ing in the underline flag keeps any paint flags the layout already set.
        moreText.setPaintFlags(moreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new presenter and dialog factory, with the activity rather
                // than this fragment as the owner.
                DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA201_GEOFENCE_DETAIL));
                dialogPresenter.show();
            }
        });
    }
}
