/*
 * Shows the mode tutorial page and fills its title, detail and geofence texts based on the base's
 * device kind. Views are looked up in onViewCreated and filled there by bindTutorialText. When the
 * model has geofencing turned off, the geofence text is hidden and the page can no longer scroll.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

/**
 * Tutorial mode Fragment where user view what is mode setting
 */
public class ModeTutorialFragment extends Fragment {
    private TextView detailText;
    private TextView titleText;
    private TextView geofenceText;
    private ScrollView scrollView;
    private CameraSettings settings = CameraSettings.getInstance();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detailText = (TextView) view.findViewById(R.id.txt_detail_mode);
        titleText = (TextView) view.findViewById(R.id.txt_title_mode);
        geofenceText = (TextView) view.findViewById(R.id.txt_geofence_mode);
        scrollView = (ScrollView) view.findViewById(R.id.layout_parent);

        bindTutorialText();
    }

    private void bindTutorialText() {

        String baseID = settings.getBaseVianaId();
        int thumbnailIndex = settings.getBaseInformationData(baseID).getDeviceKind();

        // Returning true from the touch listener consumes every touch, so the ScrollView cannot be
        // scrolled; the scrollbar is hidden to match.
        if (!settings.isEnabledForModel(settings.getBaseVianaId())) {
            geofenceText.setVisibility(View.INVISIBLE);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            scrollView.setVerticalScrollBarEnabled(false);
        }

        // Each branch sets the same title string and picks its detail text by kind. Kind 7 and the
        // default branch set no geofence text, so the text from the layout stays. Writing the
        // default label before case 3 does not change which branch runs.
        switch (thumbnailIndex) {
            case 4:
            case 8:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_shelf);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                geofenceText.setText(R.string.hdcameras_mode_tutorial_geofence_pet);
                break;
            case 5:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_window);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                geofenceText.setText(R.string.hdcameras_mode_tutorial_geofence_pet);
                break;
            case 2:// fallthrough
            case 6:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_pet);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                geofenceText.setText(R.string.hdcameras_mode_tutorial_geofence_pet);
                break;
            case 7:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_hdbaby);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                break;

            default:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_bs);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                break;
            case 3:
                detailText.setText(R.string.hdcameras_mode_tutorial_content_floor);
                titleText.setText(R.string.hdcameras_mode_tutorial_title_pet);
                geofenceText.setText(R.string.hdcameras_mode_tutorial_geofence_pet);
                break;
        }

    }

}
