/*
 * Package-private singleton holding data from the latest cloud responses: the paying user, the
 * paying plan list and the device list. parseUser and parseDevices replace those fields from a
 * response body, and on a JSON error the trace is printed. clear sets all three fields to null, so
 * readers must handle null afterwards.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.manager;

import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.cloud.model.PayingInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.PayingPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudSession {

    private static CloudSession instance;

    private PayingInfo user;
    private List<PayingPlan> payingPlans;
    private List<CloudDevice> devices;

    private CloudSession() {
        user = new PayingInfo();
        payingPlans = new ArrayList<PayingPlan>();
        devices = new ArrayList<CloudDevice>();
    }

    static synchronized CloudSession getInstance() {
        if(instance == null) {
            instance = new CloudSession();
        }
        return instance;
    }

    void parseUser(JSONObject body) {
        try {
            JSONObject jUser = body.getJSONObject("user");
            // The user is replaced only when "user" exists; otherwise the previous one stays.
            user = new PayingInfo(jUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    PayingInfo getUser() {
        return user;
    }

    void parseDevices(JSONObject body) {
        try {
            JSONArray jDevices = body.getJSONArray("device");
            // The list is replaced before parsing, so an error midway leaves only the devices
            // parsed so far.
            devices = new ArrayList<CloudDevice>();
            for (int i = 0; i < jDevices.length(); i++) {
                CloudDevice device = new CloudDevice(jDevices.getJSONObject(i));
                devices.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<PayingPlan> getPayingPlans() {
        return payingPlans;
    }

    List<CloudDevice> getDevices() {
        return devices;
    }

    /**
     * No method here refills payingPlans after this.
     */
    void clear() {
        user = null;
        payingPlans = null;
        devices = null;
    }
}
