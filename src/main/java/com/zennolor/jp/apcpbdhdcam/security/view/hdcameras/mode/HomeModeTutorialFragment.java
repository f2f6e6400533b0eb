/*
 * Builds the home-mode page of the mode tutorial from the current base's mode type, using the
 * CameraSettings singleton fetched in the constructor. onCreateView inflates the page.
 * onViewCreated binds the title, detail and image views and then calls updateView, which depends
 * on those fields being set.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

public class HomeModeTutorialFragment extends Fragment {
    private TextView detailText;
    private TextView titleText;
    private ImageView imageView;

    private CameraSettings settings;

    public HomeModeTutorialFragment() {
        settings = CameraSettings.getInstance();
    }

    /**
     * Mode 5, mode 7 and the default each set text, title and image. Modes 3 and 4 change only the
     * detail text, and the other cases change the text and image.
     */
    private void updateView() {
        final int modeType = settings.getBaseInformationData(settings.getBaseVianaId()).getModeType();
        switch (modeType) {
            case 2: {
                detailText.setText(R.string.hdcameras_mode_tutorial_home_description_pet);
                imageView.setImageResource(R.drawable.at_home_selected_j);
                break;
            }
            case 3: {
                detailText.setText(R.string.hdcameras_mode_tutorial_home_description_floor);
                break;
            }
            case 4: {
                detailText.setText(R.string.hdcameras_mode_tutorial_home_description_shelf);
                break;
            }
            // Mode 6 takes its text from the privacy_description_pet2 resource and uses the same
            // image as mode 2.
            case 6: {
                detailText.setText(R.string.hdcameras_mode_tutorial_privacy_description_pet2);
                imageView.setImageResource(R.drawable.at_home_selected_j);
                break;
            }
            case 5: {
                detailText.setText(R.string.hdcamera_mode_tutorial_full_recording_description_window);
                titleText.setText(R.string.hdcamera_mode_tutorial_full_recording);
                imageView.setImageResource(R.drawable.camera_mode_selected);
                break;
            }
            case 7: {
                detailText.setText(R.string.hdcameras_mode_tutorial_privacy_description_hdbaby);
                titleText.setText(R.string.hdcameras_mode_tutorial_privacy);
                imageView.setImageResource(R.drawable.privacy_selected);
                break;
            }
            // Mode 8 repeats mode 4's shelf text and adds the image that modes 2 and 6 use.
            case 8: {
                detailText.setText(R.string.hdcameras_mode_tutorial_home_description_shelf);
                imageView.setImageResource(R.drawable.at_home_selected_j);
                break;
            }
            // Every unlisted value, such as 0 or 1, ends up here and switches the page to the
            // silent text, title and image.
            default:
                detailText.setText(R.string.hdcameras_mode_tutorial_silent_description_bs);
                titleText.setText(R.string.hdcamera_mode_tutorial_silent);
                imageView.setImageResource(R.drawable.silent_selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailText = view.findViewById(R.id.txt_detail_mode);
        titleText = view.findViewById(R.id.txt_title);
        imageView = view.findViewById(R.id.img_mode);
        updateView();
    }
}
