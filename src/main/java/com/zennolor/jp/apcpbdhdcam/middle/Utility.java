/*
 * Static helpers that format the Wi-Fi IPv4 address as dotted text and hash a string to uppercase
 * hex MD5.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utility {

    /**
     * Get IP Address
     *
     * @param context
     * @return  IP address
     */
    public static String getIpAdder(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        int a = (ipAddress >> 0) & 0xff; // lowest byte
        int b = (ipAddress >> 8) & 0xff; // lower byte
        int c = (ipAddress >> 16) & 0xff; // high byte
        int d = (ipAddress >> 24) & 0xff; // highest byte

        String ip = a + "." + b + "." + c + "." + d;
        Log.v("getIpAdder : IP Address =", ip);

        return ip;
    }

    /**
     * Get MD5
     *
     * @param input
     * @return MD5
     */
    public static String md5(String input) {
        String output = "";
        try {

            Log.d("MD5", "input = " + input);

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md5.update(input.getBytes());

            byte[] resultArray = md5.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < resultArray.length; i++) {
                int intVal = 0xff & resultArray[i];
                String hexaVal = Integer.toHexString(intVal);
                // Single-digit hex values are zero-padded so each byte yields exactly two
                // characters, for example 0x0A gives "0A", and the result is 32 characters long.
                if (hexaVal.length() == 1) {
                    sb.append("0");
                }
                sb.append(hexaVal.toUpperCase(Locale.ENGLISH));
            }
            output = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If the MD5 algorithm is unavailable, the method returns an empty string instead of
        // throwing.
        return output;
    }
}
