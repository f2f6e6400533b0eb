/*
 * Keeps the cloud account's id, mail address and token pair in memory and saves them AES-encrypted
 * through CloudAccountDataUtility. One constructor rebuilds the account from stored ciphertext.
 * The other builds it from a server JSON reply and saves it at once. saveTokens swaps in new
 * tokens and rewrites all four values. Saving needs ModelInterface to hold an app context, and a
 * failure there is only printed, so the in-memory values stay set either way.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.model;

import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudAccountDataUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;

import org.json.JSONObject;

public class AccountInfo{
    private String accountId = "";
    private String mailAddress = "";
    private String accessToken = "";
    private String refreshToken = "";
    /** How many devices the account may register with the cloud service, as the server's account reply gives it (0 until one arrives). */
    private int deviceLimit = 0;
    /**
     * Expects each non-empty argument to be AesCrypto ciphertext, the form this class hands to
     * saveAccountInfo. An empty string stays empty without decrypting, and a null argument throws
     * NullPointerException at isEmpty. deviceLimit stays 0 because no limit is passed here.
     */
    public AccountInfo (String accountId, String mailAddress, String accessToken, String refreshToken) {
        this.accountId = accountId.isEmpty() ? "" : AesCrypto.decrypt(accountId);
        this.mailAddress = mailAddress.isEmpty() ? "" : AesCrypto.decrypt(mailAddress);
        this.accessToken = accessToken.isEmpty() ? "" : AesCrypto.decrypt(accessToken);
        this.refreshToken = refreshToken.isEmpty() ? "" : AesCrypto.decrypt(refreshToken);
        CameraLogger.logTrace("ACCOUNT_ID = " + this.accountId);
        CameraLogger.logTrace("MAIL_ADDRESS = " + this.mailAddress);
        CameraLogger.logTrace("ACCESS_TOKEN = ****");
        CameraLogger.logTrace("REFRESH_TOKEN = ****");
    }

    public AccountInfo (String mailAddress, JSONObject data) {
        // With no reply every field keeps its empty default and nothing is saved.
        if(data == null) {
            return;
        }
        String encryptText0;
        String encryptText1;
        String encryptText2;
        String encryptText3;
        // optString yields "" for a missing key, so a partial reply still gets saved, with empty
        // values.
        this.accountId = data.optString("account_id");
        CameraLogger.logTrace("ACCOUNT_ID = " + this.accountId);
        encryptText0 =  AesCrypto.encrypt(this.accountId);
        this.mailAddress = mailAddress;
        CameraLogger.logTrace("MAIL_ADDRESS = " + this.mailAddress);
        encryptText1 =  AesCrypto.encrypt(this.mailAddress);
        this.accessToken = data.optString("access_token");
        CameraLogger.logTrace("ACCESS_TOKEN = ****");
        encryptText2 =  AesCrypto.encrypt(this.accessToken);
        this.refreshToken = data.optString("refresh_token");
        // The limit is kept only in memory; saveAccountInfo receives the four strings alone.
        this.deviceLimit = data.optInt("device_limit", 0);
        CameraLogger.logTrace("REFRESH_TOKEN = ****");
        encryptText3 =  AesCrypto.encrypt(this.refreshToken);
        try {
            CloudAccountDataUtility.saveAccountInfo(ModelInterface.getInstance().getAppContext().getContentResolver(), encryptText0, encryptText1, encryptText2, encryptText3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the four strings but leaves deviceLimit and the saved copy as they were.
     */
    public void clear () {
        this.accountId = "";
        this.mailAddress = "";
        this.accessToken = "";
        this.refreshToken = "";
    }

    /**
     * Re-encrypts the current accountId and mailAddress along with the new tokens, since
     * saveAccountInfo takes all four together. Called after clear, it saves the new tokens beside
     * an empty id and address.
     */
    public void saveTokens (String accessToken, String refreshToken) {
        String encryptText0;
        String encryptText1;
        String encryptText2;
        String encryptText3;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        encryptText0 =  AesCrypto.encrypt(this.accountId);
        encryptText1 =  AesCrypto.encrypt(this.mailAddress);
        encryptText2 =  AesCrypto.encrypt(this.accessToken);
        encryptText3 =  AesCrypto.encrypt(this.refreshToken);
        try {
            CloudAccountDataUtility.saveAccountInfo(ModelInterface.getInstance().getAppContext().getContentResolver(), encryptText0, encryptText1, encryptText2, encryptText3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAccountId () {
        return accountId;
    }

    public String getMailAddress () {
        return mailAddress;
    }

    public String getAccessToken () {
        return accessToken;
    }

    public String getRefreshToken () {
        return refreshToken;
    }

    public int getDeviceLimit() {
        return deviceLimit;
    }
}
