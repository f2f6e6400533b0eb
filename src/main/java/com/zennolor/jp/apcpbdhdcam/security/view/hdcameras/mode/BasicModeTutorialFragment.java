/*
 * Fills the basic-mode page of the mode tutorial from the mode type stored for the current base.
 * The settings singleton is taken at construction, and the layout is inflated without being
 * attached to the container. onViewCreated looks up the three views and only then calls
 * updateView, which writes into them.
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

public class BasicModeTutorialFragment extends Fragment {
    private TextView detailText;
    private TextView titleText;
    private ImageView imageView;
    private CameraSettings settings;

    public BasicModeTutorialFragment() {
        settings = CameraSettings.getInstance();
    }

    /**
     * Reads the mode type each time it runs and sets the detail text, plus the title or image
     * where a case needs them. Anything a case leaves alone keeps the value from the layout.
     */
    private void updateView() {
        final int modeType = settings.getBaseInformationData(settings.getBaseVianaId()).getModeType();
        switch (modeType) {
            case 2: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_description_pet);
                imageView.setImageResource(R.drawable.offmode_selected_j);
                break;
            }
            case 3: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_description_floor);
                break;
            }
            case 4: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_description_shelf);
                break;
            }
            // Mode 6 uses the same pet description as mode 2, so the two modes show the same text
            // here.
            case 6: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_description_pet);
                imageView.setImageResource(R.drawable.offmode_selected_j);
                break;
            }
            // Mode 7 is the only listed case that changes the title; the only other place that
            // sets it is the default.
            case 7: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_mode_description_hdbaby);
                titleText.setText(R.string.hdcamera_mode_tutorial_off_mode);
                imageView.setImageResource(R.drawable.offmode_selected_j);
                break;
            }
            case 5: {
                detailText.setText(R.string.hdcamera_mode_tutorial_basic_description_window);
                break;
            }
            // Mode 8 shares the shelf text with mode 4 and also sets the image.
            case 8: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_description_shelf);
                imageView.setImageResource(R.drawable.offmode_selected_j);
                break;
            }
            // Covers every value not listed above, such as 0 or 1, with the basic-mode text and
            // title, and leaves the image as inflated.
            default: {
                detailText.setText(R.string.hdcameras_mode_tutorial_basic_mode_description_bs);
                titleText.setText(R.string.hdcameras_mode_tutorial_basic_mode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_4, container, false);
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
