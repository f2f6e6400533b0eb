/*
 * Decides where camera setup starts and, when needed, lets the user choose a country or region.
 * onCreate first honours an unfinished setup step, then skips the choice when the resolver knows a
 * single region, or when the SIM operator code is in a fixed list. Otherwise it builds the picker:
 * a button opens a dialog, the list stores the tapped index, and Next routes by HD support and
 * cloud account. The state field connects the dialog opened in getActionBarIcon to its click
 * callback in onClick. selectedCountry carries the current index between these callbacks.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * Activity of the INT002 country and region selection screen.
 * <p>
 * Use project : APCPBDHDCam
 *
 */

public class HdcamerasCountryRegionSelectActivity extends BaseActivity implements DialogInterface.OnClickListener {
    private Button selectButton = null;
    private Button nextButton = null;
    private ListView countryList;
    /**
     * Country index; -1 until onCreate or a callback assigns it.
     */
    private int selectedCountry = -1;
    private RegionResolver regionResolver = null;


    private enum RegionSelectState {
        NONE,
        COUNTRY_REGION;
    }

    /**
     * Records which dialog is open, so onClick knows how to treat a click.
     */
    private RegionSelectState state = RegionSelectState.NONE;

    /**
     * Moves on to the screen of the current setup step, if there is one.
     *
     * @return true if another screen was requested
     */
    private boolean navigateToSetupStep() {
        // maintenance_mode is cleared before the step check, so it is reset even when no step
        // matches and false is returned.
        appSettings.putProperty("maintenance_mode", Boolean.valueOf(false));

        // Steps 1 and 2 open their setup screens and step 3 opens the home-security top tab. Any
        // other value, 0 included, returns false, so the caller goes on to region selection.
        switch (appSettings.getSetupStep()) {
            case 1:
                appController.setView(ScreenId.HDCAM_CHECK_PASSWORD);
                return true;
            case 2:
                appController.setView(ScreenId.BASE_SET_NAME);
                return true;
            case 3:
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                return true;
        }

        return false;
    }

    /**
     * Opens the INT003 country and region dialog; the select button calls it. A stored index of 3
     * is first rewritten to 2 and saved.
     */
    private void getActionBarIcon() {
        if (selectedCountry == 3) {
            selectedCountry = 2;
            appSettings.setSelectedCountryCode(selectedCountry);
        }
        // Set before show so that the dialog's click reaches the COUNTRY_REGION branch in onClick.
        state = RegionSelectState.COUNTRY_REGION;
        HdcamerasDialogFactory dialogFactory = new HdcamerasDialogFactory(DialogType.INT003_SELECT_COUNTRY_REGION);
        DialogPresenter dialogPresenter = new DialogPresenter(this, dialogFactory);
        dialogPresenter.show();
    }

    @Override
    public void verifyLink() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks while the state is NONE change nothing. After any click the state returns to
        // NONE, so later clicks are ignored until the dialog is reopened.
        switch (state) {
            case COUNTRY_REGION:
                // Reads back the index that the dialog stored in appSettings.
                selectedCountry = appSettings.getSelectedCountry();
                appSettings.setCountrySelected(true);

                // The label falls back to the "other" string when the resolver returns -1 for the
                // index.
                String regionName = getString(R.string.hdcameras_other);
                int idx = regionResolver.stringResIdFor(selectedCountry);
                if (idx != -1) regionName = getString(idx);
                selectButton.setText(regionName);

                break;
        }
        state = RegionSelectState.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("onCreate");
        CameraLogger.logErrorTrace("onCreate");

        // When a setup step already applies, another screen has been requested, and this one
        // returns without building its layout.
        if (navigateToSetupStep()) {
            Log.w("It is not init state");
            CameraLogger.logErrorTrace("It is not init state");
            return;
        }

        regionResolver = new RegionResolver();
        regionResolver.setContext(this);

        // With one region there is nothing to choose, so the region is detected and saved instead
        // of shown.
        final boolean skipSelectCountry = !regionResolver.hasMultipleRegions();

        if (skipSelectCountry) {
            Log.w("Don't select country ");
            CameraLogger.logErrorTrace("Don't select country");
            selectedCountry = regionResolver.detectRegion();
            appSettings.setGeneralCountry(selectedCountry);
            appSettings.setSelectedCountryCode(selectedCountry);
            appSettings.setCountrySelected(true);

            int country = appSettings.getSelectedCountry();
            // The stored index is turned into a region code for the HD check. HD support with a
            // compatible device and an empty account id leads to cloud sign-in. Other HD-supported
            // cases lead to device select, and unsupported regions lead to the first base-search
            // screen.
            if (regionResolver.isHdSupported(regionResolver.codeForIndex(country))) {
                if (CloudManager.getInstance().hasCompatibleDevice() && CloudManager.getInstance().getAccountId().isEmpty()) {
                    appController.setView(ScreenId.HDCAMERAS_CLOUD_SIGN_IN_START);
                } else {
                    appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                }
            } else {
                appController.setView(ScreenId.BASE_SEARCH_FIRST);
            }


            return;
        }

        // The operator code may be null, so the loop below is guarded. For example, "310" matches
        // and gives index 1, "302" gives index 0, and "999" matches nothing and leaves the picker
        // to be shown.
        String connectedMCC = regionResolver.diagnoseSimOperator();
        Log.w("getMCC = " + connectedMCC);
        CameraLogger.logErrorTrace("getMCC = " + connectedMCC);
        //if MCC matches one of the array, skip select country
        String MCC_LIST[] = {"302", "310", "311", "312", "313", "314", "315", "316"};
        boolean mcc_found = false;
        if (connectedMCC != null) {
            for (int i = 0; i < MCC_LIST.length; i++) {
                if (connectedMCC.equals(MCC_LIST[i])) {
                    mcc_found = true;
                    break;
                }
            }
        }
        if (mcc_found) {
            Log.w("Change view to INT005");
            if(connectedMCC.equals("302")){
                selectedCountry = 0;
            }else{
                selectedCountry = 1;
            }

            // Unlike the single-region path, only the general country is stored before moving to
            // device select.
            appSettings.setGeneralCountry(selectedCountry);
            appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
            return;
        }

        Log.w("Keep view INT002");

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.hdcameras_country_region_select_2);

        // During skip-setup the earlier choice is kept. Otherwise index 2 becomes the default, is
        // saved and is marked as selected.
        if (appSettings.isSkipSetup()) {
            selectedCountry = appSettings.getSelectedCountry();
        } else {
            selectedCountry = 2;
            appSettings.setSelectedCountryCode(selectedCountry);
            appSettings.setCountrySelected(true);
        }

        selectButton = (Button) findViewById(R.id.btn_country_region_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionBarIcon();
            }
        });

        // This second resolver is only used to supply the list labels.
        RegionResolver nameResolver = new RegionResolver();
        nameResolver.setContext(this);
        final CharSequence[] countryNames = nameResolver.getRegionNames();

        final CameraSettings settings = CameraSettings.getInstance();
        // The row to check is read from the CameraSettings singleton, not from selectedCountry.
        final int checkedIndex = settings.getSelectedCountry();
        countryList = (ListView) findViewById(R.id.list_country_region_select);
        ArrayAdapter<CharSequence> arrayadapter = new ArrayAdapter<CharSequence>(this, R.layout.hdcameras_custom_singlechoise_dialog_2, countryNames);
        countryList.setAdapter(arrayadapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row position is saved as the country index. selectedCountry is then
                // reloaded from appSettings rather than taken from the position.
                settings.setSelectedCountryCode(position);
                selectedCountry = appSettings.getSelectedCountry();
                appSettings.setCountrySelected(true);
            }
        });
        // When the current index has a label, it is shown on the button and the stored row is
        // checked. Otherwise row 2 is checked and the button keeps its layout text.
        int index = regionResolver.stringResIdFor(selectedCountry);
        if (index != -1) {
            selectButton.setText(getString(index));
            countryList.setItemChecked(checkedIndex, true);
        } else {
            countryList.setItemChecked(2, true);
        }


        nextButton = (Button) findViewById(R.id.btn_country_region_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The general country is only saved when Next is pressed, taken from whatever
                // selectedCountry holds at that moment.
                appSettings.setGeneralCountry(selectedCountry);

                if (regionResolver.isHdSupported(regionResolver.codeForIndex(selectedCountry))) {
                    // Among HD-supported regions, cloud sign-in is chosen only when a compatible
                    // device exists and the account id is empty. Every other case goes to device
                    // select, the same outcome as the combined check in the single-region path.
                    if (CloudManager.getInstance().hasCompatibleDevice()) {
                        if (CloudManager.getInstance().getAccountId().isEmpty()) {
                            appController.setView(ScreenId.HDCAMERAS_CLOUD_SIGN_IN_START);
                        } else {
                            appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                        }
                    } else {
                        appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                    }
                } else {
                    appController.setView(ScreenId.BASE_SEARCH_FIRST);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs after layout on each focus change, so the controller can fit the Next text to the
        // button's final size.
        appController.shrinkButtonText(nextButton);
    }

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }
}
