/*
 * Lists the base stations known to the model and starts camera pairing with the one the user taps.
 * onCreate builds the list once: it takes the base unit data, sorts it by id, maps each unit to
 * its BaseInformation from CameraSettings and drops device kinds 2 through 8. onCreateView shows
 * that same list, so a tapped row's position indexes it directly. A tap sends request 30416 to the
 * chosen station, remembers its id and moves to the next registration screen. From then on,
 * canDisplayDialog lets only dialogs for that remembered id show.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStationSelectFragment extends RegistrationFragment {
    /**
     * Sent as the pairingType value in every pairing request built here.
     */
    public static final int BASE_TYPE_CAMERA_BASE = 1;
    protected ModelInterface modelInterface = ModelInterface.getInstance();
    private CameraSettings settings = CameraSettings.getInstance();

    private List<BaseInformation> baseStations = new ArrayList<>();

    /**
     * Set only by startPairing; while it is still null, canDisplayDialog returns false for every
     * id.
     */
    private String currentVianaId = null;

    /**
     * type is a list position, not a device kind. It indexes baseStations, the same list the
     * adapter shows, so row 0 pairs with the lowest-id listed station. If put throws, the error is
     * only logged, currentVianaId is not set, and neither the request nor the screen change
     * happens.
     */
    private void startPairing(int type) {
        try {
            JSONObject data = new JSONObject();
            data.put("pairingType", BASE_TYPE_CAMERA_BASE);
            currentVianaId = baseStations.get(type).getBaseVianaId();
            ViewManager.getInstance().createRequestWithData(currentVianaId, 30416, data);
            showFragment(CameraRegisterSet015Fragment.newInstance());
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    public static BaseStationSelectFragment newInstance() {
        BaseStationSelectFragment f = new BaseStationSelectFragment();
        return f;
    }

    private List<BaseInformation> loadBaseStations() {
        List<BaseInformation> allBaseStations = new ArrayList<>();
        List<BaseUnitData> baseUnit = ModelInterface.getInstance().getBaseInfos(true);
        // The comparator subtracts ids, so ids 7 and 3 give 4 and 3 is placed first; the result is
        // ascending by id.
        Collections.sort(baseUnit, new Comparator<BaseUnitData>() {
            @Override
            public int compare(BaseUnitData lhs, BaseUnitData rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
        for (BaseUnitData unit : baseUnit) {
            // Goes from the unit id to the base number string, then to the stored BaseInformation
            // for that number.
            BaseInformation information = settings.getBaseInformationData(settings.getBaseNumberString(unit.getId()));
            // Base stations of these device kinds are not listed
            switch (information.getDeviceKind()) {
                // Kinds 2 through 8 all fall through to break. Any other kind, for example 1 or 0,
                // reaches default and is kept.
                case 3:
                case 2:
                case 6:
                case 7:
                case 4:
                case 8:
                case 5:
                    break;
                default:
                    allBaseStations.add(information);
                    break;
            }
        }
        CameraLogger.logTrace("getAllBaseStation, size = " + allBaseStations.size());
        return allBaseStations;
    }

    @Override
    public void onBack() {
        showFragment(BaseRegister2Fragment.newInstance(), true);
    }

    @Override
    public boolean canDisplayDialog(String vianaId) {
        CameraLogger.logTrace("SET011 canDialogDisplay current VianaId " + currentVianaId);
        // TextUtils.equals counts two nulls as equal, so the null check stops a null vianaId from
        // matching before any station has been tapped.
        if (currentVianaId != null && TextUtils.equals(vianaId, currentVianaId)) {
            CameraLogger.logTrace("SET013 canDialogDisplayed check for " + vianaId + " need show");
            return true;
        }
        CameraLogger.logTrace("SET013 canDialogDisplayed check for " + vianaId + " no need show");
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The action bar is built before super.onCreate runs.
        new ActionBarFactory().createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.ADD_CAMERA_BS_SETTING_TUTORIAL);
        super.onCreate(savedInstanceState);
        // Loaded once per fragment creation, so stations added to the model later do not appear
        // until the fragment is created again.
        baseStations = loadBaseStations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_select_registration_ap_fragment_2, container, false);

        ListView listView = (ListView) view.findViewById(R.id.lv_show_list_ap_select);
        // The adapter gets the same list object, which keeps list positions in step with
        // startPairing's indexing.
        RegistrationListAdapter adapter = new RegistrationListAdapter(getActivity(), baseStations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startPairing(position);
            }
        });
        return view;
    }
}
