/*
 * Holds one camera's settings in plain fields and writes them out as JSON in two shapes.
 * toCameraJson gives the camera record, and toSettingsJson gives a settings payload that adds
 * fields only for certain base device kinds. The kind checks use the base currently selected in
 * the CameraSettings singleton, read at each call, so the output follows that base's stored
 * deviceKind. The fields, not the object's own JSON entries, hold the data.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings3 extends JSONObject {

	private String cameraName;
	private int cameraNo;

	private int motionAlert;
	private int isRecording;
	private int recordingTime;
	private int notifyMotion;
	private int soundDetection;
	private int temperatureDetection;
	private int notifyType;
	private int notifyRecord;
	private int isCameraCollaboration;
	private int isLighting;
	private int motionAlertNewCamera;
	private int isPrivacyShutter;
	private int lightBrightness;
	private int is24hRecording;
	private int notifyPerson;

	private CameraSettings repository;

	{
		// Bound once at construction; each kind check asks this instance for its current base id.
		repository = CameraSettings.getInstance();
	}

	/**
	 * recordingTime is written only while recording is on, and is raised to at least 10: a stored
	 * 5 goes out as 10, while 30 stays 30. notifyType is included only when notifyMotion is
	 * nonzero.
	 */
	public JSONObject toCameraJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("cameraName", cameraName);
		json.put("cameraNo", cameraNo);
		json.put("motionAlert", motionAlert);
		json.put("isRecording", isRecording);
		if (isRecording != 0) {
			json.put("recordingTime", recordingTime > 10 ? recordingTime : 10);
		}
		json.put("notifyMotion", notifyMotion);
		if (notifyMotion != 0)
			json.put("notifyType", notifyType);
		json.put("notifyRecord", notifyRecord);
		json.put("isCameraCollaboration", isCameraCollaboration);
		return json;
	}

	public void setCameraNo(int cameraNo) {
		this.cameraNo = cameraNo;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}


	/**
	 * motionAlert, notifyRecord, notifyType and isCameraCollaboration go out as fixed 1, 1, 0 and
	 * 1 whatever the fields hold. recordingTime is added only when isRecording is exactly 1, with
	 * the same floor of 10. Lighting fields are added only for base kind 3, sound and temperature
	 * for kinds 6 and 7, and 24-hour recording with person notice for kind 5. Each of these checks
	 * reads the base record again.
	 */
	public JSONObject toSettingsJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cameraNo", cameraNo);
		json.put("motionAlert", 1);
		json.put("isRecording", isRecording);
		if (isRecording == 1) {
			json.put("recordingTime", recordingTime > 10 ? recordingTime : 10);
		}
		json.put("notifyRecord", 1);
		json.put("notifyType", 0);
		json.put("isCameraCollaboration", 1);
		json.put("notifyMotion", notifyMotion);
		json.put("motionAlertNewcamera", motionAlertNewCamera);
		json.put("isPrivacyShutter", isPrivacyShutter);

		if (isDeviceKind3()) {
			json.put("isLighting", isLighting);
			json.put("lightBrightness", lightBrightness);
		}
		if (isDeviceKind6() || isDeviceKind7()) {
			json.put("soundDetection", soundDetection);
			json.put("temperatureDetection", temperatureDetection);
		}
		if (isDeviceKind5()) {
			json.put("is24hRecording", is24hRecording);
			json.put("notifyPerson", notifyPerson);
		}
		return json;
	}

	public void setMotionAlert(int motionAlert) {
		this.motionAlert = motionAlert;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setIsRecording(int isRecording) {
		this.isRecording = isRecording;
	}

	public int getCameraNo() {
		return cameraNo;
	}

	public void setRecordingTime(int recordingTime) {
		this.recordingTime = recordingTime;
	}

	public int getMotionAlert() {
		return motionAlert;
	}

	public void setNotifyMotion(int notifyMotion) {
		this.notifyMotion = notifyMotion;
	}

	public int getIsRecording() {
		return isRecording;
	}

	public void setSoundDetection(int soundDetection) {
		this.soundDetection = soundDetection;
	}

	public int getRecordingTime() {
		return recordingTime;
	}

	public void setTemperatureDetection(int temperatureDetection) {
		this.temperatureDetection = temperatureDetection;
	}

	public int getNotifyMotion() {
		return notifyMotion;
	}
	
	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public int getSoundDetection() {
		return soundDetection;
	}

	public void setNotifyRecord(int notifyRecord) {
		this.notifyRecord = notifyRecord;
	}

	public int getTemperatureDetection() {
		return temperatureDetection;
	}

	public void setIsCameraCollaboration(int isCameraCollaboration) {
		this.isCameraCollaboration = isCameraCollaboration;
	}

	public int getIsCameraCollaboration() {
		return isCameraCollaboration;
	}

	public void setIsLighting(int isLighting) {
		this.isLighting = isLighting;
	}

	public int getIsLighting() {
		return isLighting;
	}

	public void setMotionAlertNewCamera(int motionAlertNewCamera) {
		this.motionAlertNewCamera = motionAlertNewCamera;
	}

	public int getMotionAlertNewCamera() {
		return motionAlertNewCamera;
	}

	public void setIsPrivacyShutter(int isPrivacyShutter) {
		this.isPrivacyShutter = isPrivacyShutter;
	}

	public int getIsPrivacyShutter() {
		return isPrivacyShutter;
	}

	public void setLightBrightness(int lightBrightness) {
		this.lightBrightness = lightBrightness;
	}

	public int getLightBrightness() {
		return lightBrightness;
	}

	public void setIs24hRecording(int is24hRecording) {
		this.is24hRecording = is24hRecording;
	}

	public int getIs24hRecording() {
		return is24hRecording;
	}

	public void setNotifyPerson(int notifyPerson) {
		this.notifyPerson = notifyPerson;
	}

	public int getNotifyPerson() {
		return notifyPerson;
	}

	/**
	 * Finds the camera whose cameraNo equals deviceNo in the current base's list and returns true
	 * only when its deviceKind is 0; no list or no match gives false.
	 */
	public boolean isEntranceCamera(int deviceNo) {
		String baseVianaId = repository.getBaseVianaId();
		CameraInfo [] cameras = repository.getCameraArray(baseVianaId);
		if (cameras != null) {
			for (CameraInfo info : cameras) {
				if (info.getCameraNo() == deviceNo) {
					int deviceKind  = 1;
					CameraLogger.logTrace("isCheckEntranceCamera deviceKind = " + deviceKind);
					return info.getDeviceKind() == 0;
				}
			}
		}
		return false;
	}

	/**
	 * A missing base record counts as kind 0, so this check and the other kind checks return
	 * false.
	 */
	public boolean isDeviceKind3() {
		String baseVianaId = repository.getBaseVianaId();
		JSONObject baseInfo = repository.readBaseInformationJson(baseVianaId);
		int deviceKind = 0;
		if (baseInfo != null)
			deviceKind = baseInfo.optInt("deviceKind", 0);
		return deviceKind == 3;
	}

	/**
	 * True for base kinds 2 to 8; a missing record, or kind 0 or 1, gives false.
	 */
	public boolean isSupportedKind() {
		String baseVianaId = repository.getBaseVianaId();
		JSONObject baseInfo = repository.readBaseInformationJson(baseVianaId);
		int deviceKind = 0;
		if (baseInfo != null) {
			deviceKind = baseInfo.optInt("deviceKind", 0);
			return  deviceKind == 3 || deviceKind == 4 || deviceKind == 2 || deviceKind == 6 || deviceKind == 7 || deviceKind == 5 || deviceKind == 8;
		}
		return false;
	}

	/**
	 * Reads the kind through BaseInformation.getDeviceKind rather than the raw JSON, with the same
	 * default of 0.
	 */
	public boolean isDeviceKind5() {
		String baseVianaId = repository.getBaseVianaId();
		BaseInformation baseInfo = repository.getBaseInformationData(baseVianaId);
		return baseInfo != null && baseInfo.getDeviceKind() == 5;
	}

	public boolean isDeviceKind6() {
		String baseVianaId = repository.getBaseVianaId();
		JSONObject baseInfo = repository.readBaseInformationJson(baseVianaId);
		int deviceKind = 0;
		if (baseInfo != null) {
			deviceKind = baseInfo.optInt("deviceKind", 0);
		}
		return deviceKind == 6;
	}

	public boolean isDeviceKind7() {
		String baseVianaId = repository.getBaseVianaId();
		JSONObject baseInfo = repository.readBaseInformationJson(baseVianaId);
		int deviceKind = 0;
		if (baseInfo != null) {
			deviceKind = baseInfo.optInt("deviceKind", 0);
		}
		return deviceKind == 7;
	}

	/**
	 * Falls back to 0 when the current base has no record.
	 */
	public int getForwardingPlace() {
		String baseVianaId = repository.getBaseVianaId();
		BaseInformation baseInfo = repository.getBaseInformationData(baseVianaId);
		if (baseInfo != null) {
			CameraLogger.logTrace("getForwardingPlace baseInformation = " + baseInfo);
			return baseInfo.getForwardingPlace();
		}
		return 0;
	}

}
