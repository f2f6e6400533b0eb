package com.zennolor.jp.apcpbdhdcam.cloud.model;

import org.json.JSONObject;

/**
 * A device registered to the cloud account, as listed in the "device" array of the account
 * response. Missing keys give empty strings and -1.
 */
public class CloudDevice {
    private String deviceId = "";
    private int typeId = -1;
    private int modelCode = -1;
    private String address = "";
    private int cameraKind = -1;
    private String deviceName = "";
    private int connectionState = -1;

    public CloudDevice(JSONObject data) {
        deviceId = data.optString("device_id", "");
        typeId = data.optInt("type_id", -1);
        modelCode = data.optInt("model_code", -1);
        address = data.optString("address", "");
        cameraKind = data.optInt("camera_kind", -1);
        deviceName = data.optString("device_name", "");
        connectionState = data.optInt("connection_state", -1);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The device id, which for a camera behind a hub is the hub's viana id.
     */
    public String getVianaId() {
        return deviceId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getModelCode() {
        return modelCode;
    }

    public String getAddress() {
        return address;
    }

    public int getCameraKind() {
        return cameraKind;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEquipmentName() {
        return deviceName;
    }

    public int getConnectionState() {
        return connectionState;
    }
}
