/*
 * Wraps one base's JSON status record and tags it with the base's id under "baseVianaID", so the
 * id travels with the data and is handed on to every mode entry it wraps. Accessors read single
 * fields with optInt or optString defaults instead of throwing, and the boolean helpers treat any
 * nonzero flag as true. getModeName and isConflicting re-wrap the "mode" array on every call.
 * isConflicting first writes each mode's name initial and two name flags into instance fields,
 * then compares those fields, so its answer depends on that pass.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInformation extends JSONObject {

	/**
	 * Parses the text, then stores the id, replacing any "baseVianaID" the text carried; malformed
	 * text throws JSONException before the put.
	 */
	public BaseInformation(String baseVianaId, String json) throws JSONException {
		super(json);

		put("baseVianaID", baseVianaId);
	}

	/**
	 * Goes through toString and a fresh parse, so the new object has its own tree and storing the
	 * id leaves the argument unchanged.
	 */
	public BaseInformation(String baseVianaId, JSONObject json) throws JSONException {
		this(baseVianaId, json.toString());
	}

	public static BaseInformation create(String baseVianaId, JSONObject json) throws JSONException {
		return new BaseInformation(baseVianaId, json);
	}

	public String getBaseVianaId() {
		return optString("baseVianaID");
	}

	public String getFirmwareVersion() {
		return optString("firmwareVersion");
	}

	/**
	 * A missing or non-numeric field reads as 0, which isFirmwareUpdate reports as false.
	 */
	public int getFirmwareUpdate() {
		return optInt("firmwareUpdate", 0);
	}

	/**
	 * Gets firmware update status.
	 *
	 * @return true if firmware update status
	 */
	public boolean isFirmwareUpdate() {
		return getFirmwareUpdate() != 0;
	}

	public String getBaseName() {
		return optString("baseName");
	}

	public int getAreaCode() { return getCountry(); }
	public String getBaseNumber() { return getBaseVianaId(); }
	/**
	 * optInt without a default gives 0 for a missing or non-numeric field, and 0 is replaced by
	 * the UNITED_STATES code; any other stored value, say 5, comes back as 5. getAreaCode has the
	 * same fallback.
	 */
	public int getCountry() {
		int code = optInt("country");
		if (code == 0) {
			code = HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode();
		}
		return code;
	}

	public int getSdCardStatus() {
		return optInt("sdCardStatus", 0);
	}

	public int getEnableFunctions() {
		return optInt("enableFunctions");
	}

	/**
	 * Wraps each "mode" element as its own BaseInformation and scans all of them, so when two
	 * entries share a modeID the later name wins. Returns "" when nothing matches, when "mode" is
	 * absent, or when an element isn't an object, since the JSONException leaves list null.
	 */
	public String getModeName(int mode) {
		BaseInformation [] list = null;
		try {
			List<BaseInformation>  listDataJson = new ArrayList<>();
			if (has("mode")) {
				JSONArray json = getJSONArray("mode");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(BaseInformation.create(getBaseVianaId(), item));
				}
			}
			list = listDataJson.toArray(new BaseInformation[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String name = "";
		if (list != null) {
			for (BaseInformation info : list) {
				int md = info.optInt("modeID", 0);
				if (md == mode) {
					name = info.optString("name", "");
					CameraLogger.logTrace("mode name : " + name );
				}
			}
		}
		return name;
	}

	/**
	 * State written by isConflicting: the lower-cased first letter of the names of modes 1 to 5,
	 * whether mode 1's name contains "silent", and whether mode 2's contains "protect". They live
	 * on the instance, so a mode missing from the current array keeps whatever an earlier call
	 * stored.
	 */
	private String modeInitial1;
	private String modeInitial2;
	private String modeInitial3;
	private String modeInitial4;
	private String modeInitial5;
	private boolean silentMode1 = false;
	private boolean protectMode2 = false;

	/**
	 * Checks whether the name of the given mode starts with the same letter as the name of a lower mode.
	 */
	public boolean isConflicting(int currentMode, boolean silent) {
		BaseInformation [] list = null;
		try {
			List<BaseInformation>  listDataJson = new ArrayList<>();
			if (has("mode")) {
				JSONArray json = getJSONArray("mode");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(BaseInformation.create(getBaseVianaId(), item));
				}
			}
			list = listDataJson.toArray(new BaseInformation[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// One pass records the initial and flags of each entry whose modeID is 1 to 5; entries
		// with other ids are ignored.
		if (list != null) {
			for (BaseInformation info : list) {
				int md = info.optInt("modeID", 0);
				if (md == 1) {
					modeInitial1 = info.optString("name", "").toLowerCase().substring(0, 1);
					if (info.optString("name", "").toLowerCase().contains("silent")) {
						silentMode1 = true;
					} else {
						silentMode1 = false;
					}
				}
				if (md == 2) {
					modeInitial2 = info.optString("name", "").toLowerCase().substring(0, 1);
					if (info.optString("name", "").toLowerCase().contains("protect")) {
						protectMode2 = true;
					} else {
						protectMode2 = false;
					}
				}
				if (md == 3) {
					modeInitial3 = info.optString("name", "").toLowerCase().substring(0, 1);
				}
				if (md == 4) {
					modeInitial4 = info.optString("name", "").toLowerCase().substring(0, 1);
				}
				if (md == 5) {
					modeInitial5 = info.optString("name", "").toLowerCase().substring(0, 1);
				}
			}
		}
		// Each branch compares the current mode only with lower modes. Checks against mode 1 or 2
		// run only when silent is false, and they are skipped when mode 1's name contains "silent"
		// or mode 2's contains "protect". E.g. mode 3 "Away" and mode 1 "Alarm" both have initial
		// "a", and silentMode1 is false. With silent false the result is true; with silent true it
		// is false.
		if (currentMode == 2) {
			if (!silent) {
				if (modeInitial1 != null && modeInitial2 != null && modeInitial2.equals(modeInitial1) && !silentMode1) {
					return true;
				}
			}
		}
		if (currentMode == 3) {
			if (!silent) {
				if (modeInitial3 != null && modeInitial1 != null && modeInitial3.equals(modeInitial1) && !silentMode1) {
					return true;
				}
				if (modeInitial3 != null && modeInitial2 != null && modeInitial3.equals(modeInitial2) && !protectMode2) {
					return true;
				}
			}
		}
		if (currentMode == 4) {
			if (!silent) {
				if (modeInitial4 != null && modeInitial1 != null && modeInitial4.equals(modeInitial1) && !silentMode1) {
					return true;
				}
				if (modeInitial4 != null && modeInitial2 != null && modeInitial4.equals(modeInitial2) && !protectMode2) {
					return true;
				}
			}
			// Mode 4 against mode 3 is checked whatever silent is, as are mode 5 against modes 4
			// and 3.
			if (modeInitial3 != null && modeInitial4 != null && modeInitial4.equals(modeInitial3)) {
				return true;
			}
		}
		if (currentMode == 5) {
			if (!silent) {
				if (modeInitial5 != null && modeInitial1 != null && modeInitial5.equals(modeInitial1) && !silentMode1) {
					return true;
				}
				if (modeInitial5 != null && modeInitial2 != null && modeInitial5.equals(modeInitial2) && !protectMode2) {
					return true;
				}
			}
			if (modeInitial4 != null && modeInitial5 != null && modeInitial5.equals(modeInitial4)) {
				return true;
			}
			if (modeInitial3 != null && modeInitial5 != null && modeInitial5.equals(modeInitial3)) {
				return true;
			}
		}
		// Mode 1, modes above 5 and modes without a clashing lower initial all end here.
		return false;
	}

	public int getDataInterfaceVer() {
		return optInt("dataInterfaceVer");
	}

	/**
	 * Gets Value of Enable Port Forwarding
	 *
	 * @return one of values, 0 - Port forwarding is disabled, 1 - Port forwarding is enabled
	 */
	public int getPortForwardingEnabled() {
		return optInt("isEnPortforwarding", 0);
	}

	/**
	 * Gets Port Forwarding is Enabled
	 *
	 * @return true if port forwarding is enabled
	 */
	public boolean isPortForwardingEnabled() {
		return getPortForwardingEnabled() != 0;
	}

	// The country region the base reports; -1 when it has none.
	public int getCountryRegion() {
		return optInt("countryRegion", -1);
	}

	public int getForwardingPlace() {
		return optInt("forwardingPlace");
	}

	/**
	 * Gets Received Upnp Setting
	 *
	 * @return one of values, 0 - Upnp Setting is not received, 1 - Upnp Setting is received
	 */
	public int getUpnpSettingReceived() {
		return optInt("UPnPSettingReceived", 0);
	}

	/**
	 * Checks if Upnp Setting is received
	 *
	 * @return true if Upnp Setting is received
	 */
	public boolean isUpnpSettingReceived() {
		return getUpnpSettingReceived() != 0;
	}

	/**
	 * Gets Upnp Setting
	 *
	 * @return one of values, 0 - Upnp Setting is disabled. 1 - Upnp Setting is enabled
	 */
	public int getUpnpSetting() {
		return optInt("UPnPSetting");
	}

	/**
	 * Gets account ID
	 *
	 * @return account ID
	 */
	public String getAccountId() {
		return optString("accountID", "");
	}

	/**
	 * Reads 0 when "selectedMode" is missing; getMode and getModeType return this same value.
	 */
	public int getSelectedMode() {
		return optInt("selectedMode");
	}

	/**
	 * Gets switching type
	 *
	 * @return switching type
	 */
	public int getSwitchingType() {
		return optInt("switchingType", 0);
	}

	/**
	 * Get device kind
	 *
	 * @return device kind id
	 */
	public int getDeviceKind() {
		return optInt("deviceKind", 0);
	}

	// Members under the other names callers use.
	public String getVianaId() { return getBaseVianaId(); }
	public String getBaseId() { return getBaseVianaId(); }
	public String getName() { return getBaseName(); }
	public String getId() { return getBaseVianaId(); }
	public int getKindCode() { return getDeviceKind(); }
	public int getMode() { return getSelectedMode(); }
	public int getModeType() { return getSelectedMode(); }
}
