/*
 * Lets the user pick a country or region from the names supplied by RegionResolver, shown as a
 * single-choice list. When the view is created it checks the stored index, or detects a region and
 * stores it when none is stored yet. Row taps only update countryPosition; nothing is saved until
 * the OK button is pressed. OK writes a changed choice to settingsStore, marks it as changed and
 * applies it, then always moves to the mobile device setting screen. Closing the view clears the
 * store's "country setting shown" flag.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class CountryRegionSettingFragment  extends BaseSettingFragment{
    private ListView countryListView;
    private RegionResolver countryList;
    /**
     * Row index last tapped, or the row checked in onViewCreated if the user has not tapped one;
     * onClick compares it with savedCountryIndex.
     */
    private int countryPosition;
    /**
     * Gates the navigation in onWebSocketResult: a successful 30401/30402 result changes screens
     * only while this is true.
     */
    private boolean  returnToSettingsPending = false;
    private boolean isCameraSetting;
    /**
     * The starting value of 1 is replaced in onViewCreated by the stored or detected index before
     * onClick can read it.
     */
    private int savedCountryIndex = 1;

    public CountryRegionSettingFragment(){

    }

    public static CountryRegionSettingFragment newInstance(){
        final Bundle args = new Bundle();
        final CountryRegionSettingFragment frag = new CountryRegionSettingFragment();
        frag.setArguments(args);
        return frag;
    }
    /**
     * Must run before the index lookup in onViewCreated, which uses both countryList and
     * countryListView set here.
     */
    private void bindViews(final View view) {
        view.findViewById(R.id.btn_country_region_ok).setOnClickListener(this);
        countryListView = (ListView) view.findViewById(R.id.list_country_region_select);

        countryList = new RegionResolver();
        countryList.setContext(getActivity());
        CharSequence[] stringCountryList = countryList.getRegionNames();

        // Create an array adapter
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.hdcameras_custom_singlechoise_dialog_2, stringCountryList);
        countryListView.setAdapter(adapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                countryPosition = position;
            }
        });

        isCameraSetting = settingsStore.isCameraSetting();
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_MOBILE_DEVICE_SETTING;
    }

    @Override
    protected void onWebSocketResult(final WebSocketMessage message, final int result) {
        if ((message.getRequestCode() == 30402)
                || (message.getRequestCode() == 30401)) {
            dismissProgressDialog();
            if (result == 0) {
                if (returnToSettingsPending) {
                    // Picks the target from the store's camera-setting flag at the time the
                    // response arrives, not from the isCameraSetting field.
                    changeSettingItem(settingsStore.isCameraSetting() ? HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SYSTEM_SETTING
                            : HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING_SYSTEM);
                }
            } else {
                // A nonzero result is handed to checkResponse, and no screen change happens.
                checkResponse(message);
            }
        }else  {
            CameraLogger.logTrace("Invalid case.");
        }

    }

    @Override
    protected void onStringChanged(final String key) {
        super.onDialogMessage(key);
        if (TextUtils.equals(settingsStore.getSelectedCameraId(), key)) {
            boolean pending = returnToSettingsPending;
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_country_region_ok:
                // Writes only when the choice changed. savedCountryIndex is read back from the
                // store, so applyCountryIndex gets the stored value and a second OK with the same
                // row writes nothing.
                if (savedCountryIndex != countryPosition) {
                    settingsStore.setCountryIndex(countryPosition);
                    savedCountryIndex = settingsStore.getCountryIndex();
                    settingsStore.setCountryChanged(true);
                    settingsStore.applyCountryIndex(savedCountryIndex);
                }
                // Runs whether or not anything was saved, so OK always leaves this screen.
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_MOBILE_DEVICE_SETTING);
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        settingsStore.setCountrySettingShown(false);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View view;
        view = inflater.inflate(R.layout.hdcameras_setting_base_station_country_region_2, container, false);

        new ActionBarFactory().createActionBar(settingActivity,ActionBarFactory.ActionBarScreen.SETTING_ACCESS_POINT_COUNTRY_REGION);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        bindViews(view);
        if (settingsStore.hasCountryIndex()) {
            savedCountryIndex = settingsStore.getCountryIndex();
        } else {
            // When no index is stored, the detected region is saved at once, so later visits take
            // the hasCountryIndex branch.
            savedCountryIndex = countryList.detectRegion();

            settingsStore.setCountryIndex(savedCountryIndex);
        }

        final int saveIndex = settingsStore.getCountryIndex();
        // The test uses savedCountryIndex, but the row checked is the value read back from the
        // store. If the index has no string resource (-1), row 2 is checked instead.
        if (countryList.stringResIdFor(savedCountryIndex) != -1) {
            countryListView.setItemChecked(saveIndex, true);
        } else {
            countryListView.setItemChecked(2, true);
        }
        // Starts countryPosition on the checked row. For example, a stored index 7 with no
        // resource checks row 2, so countryPosition is 2, and OK without a tap saves 2.
        countryPosition = countryListView.getCheckedItemPosition();
        CameraLogger.logTrace("Dg lg initView() called with: mCountryPosition = [" + countryPosition + "]");

    }
}
