/*
 * Shows one page of the mode tutorial, with wording that depends on the current base's mode type.
 * The constructor takes the CameraSettings singleton. onCreateView inflates the page layout.
 * onViewCreated binds the title, detail and image views and then calls updateView, which must run
 * after that binding because it writes into those fields. The mode type is read only when the view
 * is created, so a later change in settings shows only after the view is rebuilt.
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

public class AwayModeTutorialFragment extends Fragment {
    private TextView detailText;
    private TextView titleText;
    private CameraSettings settings;
    private ImageView imageView;

    public AwayModeTutorialFragment() {
        settings = CameraSettings.getInstance();
    }

    /**
     * Chooses text and image from the mode type of the base that getBaseVianaId names. Each case
     * sets only what it changes. Modes 3 and 4 change just the detail text, so the title and image
     * from the layout stay, while mode 7 replaces all three.
     */
    private void updateView() {
        final int modeType = settings.getBaseInformationData(settings.getBaseVianaId()).getModeType();
        switch (modeType) {
            case 2: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_pet);
                imageView.setImageResource(R.drawable.outside_selected_j);
                break;
            }
            case 3: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_floor);
                break;
            }
            case 4: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_shelf);
                break;
            }
            case 6: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_pet2);
                imageView.setImageResource(R.drawable.outside_selected_j);
                break;
            }
            case 7: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_hdbaby);
                titleText.setText(R.string.hdcameras_mode_tutorial_mimamori);
                imageView.setImageResource(R.drawable.hdbaby_mode_selected);
                break;
            }
            // Mode 5 replaces the title as well as the detail text but keeps the image from the
            // layout.
            case 5: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_window);
                titleText.setText(R.string.hdcameras_mode_tutorial_protection_window);
                break;
            }
            // Mode 8 shows the same shelf description as mode 4 but, unlike mode 4, also sets the
            // image.
            case 8: {
                detailText.setText(R.string.hdcameras_mode_tutorial_away_description_shelf);
                imageView.setImageResource(R.drawable.outside_selected_j);
                break;
            }
            // Any other value, such as 0 or 1, gets the protection text and title; the image stays
            // as inflated.
            default:
                detailText.setText(R.string.hdcameras_mode_tutorial_protection_description_bs);
                titleText.setText(R.string.hdcameras_mode_tutorial_protection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailText = view.findViewById(R.id.txt_detail_mode);
        titleText = view.findViewById(R.id.txt_title);
        imageView = view.findViewById(R.id.img_mode_tutorial_2);
        updateView();
    }
}
