/*
 * Lists the phones registered with the HD camera (command 10020) and deregisters a chosen one by
 * sending its MAC address as command 10021. Tapping a row stores it in selectedEntry and asks for
 * confirmation. A success reply shows a completion dialog, and its OK button runs
 * handleDeregisterResult. That method compares the removed MAC with this phone's own MAC, ignoring
 * colons and letter case. If it is this phone, the local camera record is cleared and the app
 * switches tab; otherwise the list is fetched again. PhoneAdapter renders the entries by name and
 * reuses row views through ViewHolder.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment switch on HNC800 Camera Setting activity for deregister device function for HD Camera
 */
public class DeregisterMobileDeviceFragment extends BaseHdcamSettingFragment {

    private ListView deviceList;
    private PhoneAdapter adapter;
    /**
     * Replaced with a new list on every phone list response; the adapter and row taps read from
     * it.
     */
    private ArrayList<PhoneEntry> phoneEntries;
    /**
     * Set by a row tap; used by deregister mode 1 and by handleDeregisterResult, so it must be set
     * before either runs.
     */
    private PhoneEntry selectedEntry;

    /**
     * Get an instance of DeregisterMobileDeviceFragment
     *
     * @return an instance of DeregisterMobileDeviceFragment
     */
    public static DeregisterMobileDeviceFragment newInstance() {
        return new DeregisterMobileDeviceFragment();
    }

    /**
     * Send phone list request (mode 0) or de-register request (mode 1) to HD Camera
     *
     * @param mode mode
     */
    private void sendDeregisterRequest(int mode) {
        try {
            switch (mode) {
                case 0:
                    // The cast picks the JSONObject overload of sendJsonCommand, so the list is
                    // requested with no body.
                    HdcamRequestManager.getInstance().sendJsonCommand(10020, (JSONObject) null);
                    break;
                case 1:
                    JSONObject jsonRequest = new JSONObject();
                    // Sends the tapped entry's MAC address exactly as the list returned it.
                    jsonRequest.put("macAddress", selectedEntry.getMacAddress());
                    HdcamRequestManager.getInstance().sendJsonCommand(10021, jsonRequest);
                    break;
                default:
                    // Any other mode sends nothing but still shows the loading dialog below.
                    break;
            }

            // Reached only when no exception was thrown, so the error paths never open a loading
            // dialog.
            showLoadingDialog();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            messageLogger.showCommonErrorDialog(10032, "HTTP Request error");
            e.printStackTrace();
        } catch (JSONException e) {
            messageLogger.showCommonErrorDialog(10001, "HTTP Request error");
            e.printStackTrace();
        }
    }

    /**
     * Load phone list
     *
     * @param jsonResponse json response
     */
    private void loadPhoneList(JSONObject jsonResponse) {
        // A fresh list on each call; if parsing fails partway, the entries read before the failure
        // are still shown.
        phoneEntries = new ArrayList<>();
        try {
            JSONArray phoneList = jsonResponse.getJSONObject("data").getJSONArray("phone");

            for (int i = 0; i < phoneList.length(); i++) {
                // getString throws when name or macAddress is missing, which ends parsing at that
                // entry.
                PhoneEntry entry = new PhoneEntry(
                        phoneList.getJSONObject(i).getString("name"),
                        phoneList.getJSONObject(i).getString("macAddress")
                );

                phoneEntries.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is created once; later responses only swap its entries.
        if (adapter == null) {
            adapter = new PhoneAdapter(activity, phoneEntries);
            deviceList.setAdapter(adapter);
        }

        adapter.setEntries(phoneEntries);

        // Re-registered on every load; the position is resolved against the adapter's current
        // entries.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedEntry = (PhoneEntry) adapter.getItem(position);
                showDeregisterConfirm();
            }
        });
    }

    /**
     * Show de-register confirm dialog
     */
    private void showDeregisterConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.deregistration))
                .setMessage(getString(R.string.setting_deregistration_check))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //None;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDeregisterRequest(1);
                    }
                })
                .create();

        // Touching outside does not close the dialog, so the user must choose Cancel or OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handle Response HttpRequest Put Phone delete when it success
     *
     * @param resultCode
     */
    private void handleDeregisterResult(int resultCode) {
        // Both MACs are stripped of colons and upper-cased, so "0a:1b:2c:3d:4e:5f" and
        // "0A1B2C3D4E5F" compare equal.
        String ownMac = ModelInterface.getInstance().getOwnMacAddress().
                replaceAll(":", "").toUpperCase(Locale.US);
        String lastMac = selectedEntry.getMacAddress()
                .replaceAll(":", "").toUpperCase(Locale.US);

        if (ownMac.equals(lastMac)) { // My device
            CameraLogger.logTrace("Deregistered own mobile device.");
            // Removing this phone clears the stored data for the active camera number, since this
            // phone can no longer use the camera.
            appSettings.clearHdcamDb(appSettings.getHdcamNumber());

            boolean baseExist = ModelInterface.getInstance().isBaseExist();
            boolean hasHdcam = appSettings.hasHdcamRegistered();
            // With neither a base unit nor any registered camera left, the app goes to the initial
            // selection tab; otherwise it goes to the home security top.
            if (!baseExist && !hasHdcam) {
                messageLogger.selectTab(UiEvent.INITIAL_SELECT);
            } else {
                messageLogger.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }

        } else { // Other device
            CameraLogger.logTrace("Deregistered other mobile device.");
            // Another phone was removed, so the list is requested again to drop it from the
            // screen.
            sendDeregisterRequest(0);
        }
    }

    /**
     * Show update completed message
     */
    private void showUpdateCompletedDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.deregistration))
                .setMessage(getString(R.string.setting_general_farmware_update_completed))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user acknowledges completion, so the list reload or
                        // tab switch follows that tap.
                        handleDeregisterResult(0);
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onNetworkResult(HttpRequest result) {
        JSONObject responseJson = result.parseResponseJson();
        // A missing or unparsable body is reported as error 10001 before the request code is
        // checked.
        if (null == responseJson) {
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP status error. HNC800WebAPIData is NULL ");
            return;
        }

        switch (result.getRequestCode()) {
            case 10020:
                dismissLoadingDialog();
                // The list response is loaded without checking its result field.
                loadPhoneList(responseJson);
                break;
            case 10021:
                try {
                    // Only result 0 counts as a successful deregistration.
                    if (responseJson.getInt("result") == 0) {
                        dismissLoadingDialog();
                        showUpdateCompletedDialog();
                    } else {
                        dismissLoadingDialog();
                        messageLogger.showCommonErrorDialog(10032,
                                "HTTP Request Failure. ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLogger.showCommonErrorDialog(10001,
                            "HTTP Request Error");
                }

                break;
            default:
                break;
        }
    }


    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hnc800_deregister_mobile_device_fragment, container, false);

        deviceList = (ListView) rootView.findViewById(R.id.deregister_mobile_device_fragment);
        sendDeregisterRequest(0);
        activity.getBitrateLimitFromFramerate();
        return rootView;
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView nameView;
    }

    /**
     * Name and MAC address pair for one registered phone, taken from the list response.
     */
    static class PhoneEntry {
        private String name;
        private String macAddress;

        public PhoneEntry(String name, String macAddress) {
            this.name = name;
            this.macAddress = macAddress;
        }

        public String getName() {
            return name;
        }

        public String getMacAddress() {
            return macAddress;
        }
    }

    private class PhoneAdapter extends BaseAdapter {

        private List<PhoneEntry> entries;
        private Activity activity;

        public PhoneAdapter(Activity activity, List<PhoneEntry> entries) {
            this.activity = activity;
            this.entries = entries;
        }

        /**
         * Keeps the given list reference rather than a copy and redraws the ListView.
         */
        public void setEntries(ArrayList<PhoneEntry> entries) {
            this.entries = entries;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PhoneEntry entry = entries.get(i);
            ViewHolder holder;
            // A null view means no row is available to recycle, so one is inflated and its holder
            // attached; otherwise the holder is read back from the tag.
            if (view == null) {
                view = View.inflate(activity, R.layout.hnc800_row_deregister_mobile_device, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.text_deregister_mobile_device);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameView.setText(entry.getName());

            return view;
        }
    }
}
