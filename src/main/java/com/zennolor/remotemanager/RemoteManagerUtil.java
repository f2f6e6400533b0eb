/*
 * Static helpers that ask Android's connectivity and Wi-Fi services about the current network,
 * turn a MAC address or IMEI into a numeric device ID, format IPv4 addresses, and write, read,
 * copy or delete files. Most network checks go through checkConnectingType, which inspects the
 * active NetworkInfo and can filter it by type; on API 29 and above the Wi-Fi methods read the
 * supplicant state from WifiManager instead. The ID lookup tries the Wi-Fi MAC first, then scans
 * network interfaces. No state is shared between calls.
 */
package com.zennolor.remotemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Network, device ID and file helper functions. */
public final class RemoteManagerUtil {

    /**
     * A null type list turns the filter off, so any connected active network counts.
     */
    static boolean checkConnectNetwork(Context context) {
        return checkConnectingType(context, null);
    }
    
    /**
     * From API 29, Wi-Fi counts as connected only when the supplicant state is COMPLETED, meaning
     * association and authentication are done; older releases check that the active network has
     * type TYPE_WIFI. The newer branch needs a non-null context and WifiManager.
     */
    static boolean checkConnectWifi(Context context) {
        if(Build.VERSION.SDK_INT >= 29){

            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo       = wifiManager.getConnectionInfo();
            Logging.log(3, "WifiInfo="+wifiInfo);
            if (wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                return true;
            } else {
                return false;
            }
        } else {
            return checkConnectingType(context, new int[]{ConnectivityManager.TYPE_WIFI});
        }
        
    }
    
    /**
     * Accepts the mobile variants, Wi-Fi, WiMAX and Ethernet; an active network of any other type,
     * such as a VPN, gives false.
     */
    static boolean canConnect(Context context) {
        return checkConnectingType(context,
            new int[]{ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI,
                       ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL,
                       ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
                       ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_ETHERNET});
    }

    /**
     * Returns false when the context, the ConnectivityManager or the active NetworkInfo is
     * missing, or when the network is not connected. A null or empty array lets any connected type
     * pass. Otherwise the type must match an entry, so {TYPE_WIFI} with mobile data active gives
     * false.
     */
    private static boolean checkConnectingType(Context context, int[] connectionTypes) {
        if (context == null) return false;
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        
        NetworkInfo ni         = cm.getActiveNetworkInfo();
        if (ni == null) return false;
        
        if (ni.isConnected()) {
            if (connectionTypes == null) {
                return true; // Connected with no type define.
            } else if (connectionTypes.length <= 0) {
                return true; // Connected  with no type define.
            } else {
                // Compare to specified types.
                int type = ni.getType();
                for (int target : connectionTypes) {
                    if (type == target) return true;
                }
            }
        }
        return false;
    }

    static String convertIPAddress(long address) {
        if (address == 0) return null;
        
        try {
            byte[] byteAddress = new byte[4];
            // The byte cast keeps the low eight bits, so octets above 127 become negative bytes
            // that getByAddress still takes as raw octets.
            byteAddress[0] = (byte)((address & 0xFF000000L) >> 24);
            byteAddress[1] = (byte)((address & 0x00FF0000L) >> 16);
            byteAddress[2] = (byte)((address & 0x0000FF00L) >> 8);
            byteAddress[3] = (byte)((address & 0x000000FFL) >> 0);
            return InetAddress.getByAddress(byteAddress).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the asset in 1 KB chunks into a private app file, replacing its earlier content;
     * destPath must be a bare file name because openFileOutput rejects path separators. Returns
     * false and logs on IOException.
     */
    static boolean copyAssetToAppStorage(Context context, String assetPath, String destPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            FileOutputStream os = context.openFileOutput(destPath, Context.MODE_PRIVATE);
            byte[] buf = new byte[1024];
            int length = 0;
            while ( (length = is.read(buf)) >= 0) {
                os.write(buf, 0, length);
            }
            os.close();
            is.close();
            return true;
        } catch(IOException e) {
            Logging.log(6,"Cannot copy file." + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes only existing regular files; null entries, directories and missing paths are
     * skipped, and delete results are ignored.
     */
    static void deleteFiles(String[] files) {
        if (files == null) return;

        for (String file : files) {
             if (file == null) continue;
             File f = new File(file);
             if (f.isFile()) {
                f.delete();
             }
        }
    }
    
    static boolean isNetworkConnect(Context context) {
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the telephony device ID as decimal first, then as hex, so "35" gives 35 and "A1"
     * gives 161. Returns 0 when the service or ID is missing or both parses fail, so 0 doubles as
     * the failure value.
     */
    static long getIMEINumber(Context context) {
        Long numberImei = Long.valueOf(0);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String IMEI = tm.getDeviceId(); // Get IMEI Dec
            if (IMEI != null) {
                // IMEI decimal.
                try {
                    numberImei = Long.parseLong(IMEI, 10);
                    return numberImei;
                } catch (NumberFormatException e1) {
                    // IMEI hex.
                    try {
                        numberImei = Long.parseLong(IMEI, 16);
                        return numberImei;
                    } catch (NumberFormatException e2) {
                    }
                }
            }
        }

        Logging.log(3,"Cannot get IMEI.");
        return numberImei;
    }

    /**
     * Takes the Wi-Fi MAC number, or else the first usable interface MAC, and zero-pads it to 20
     * decimal digits, so a value of 10 becomes "00000000000000000010". A six-byte MAC has at most
     * 15 digits. Returns null for a null context or when both lookups give 0.
     */
    static String get20DigitsUniqueId(Context context) {
        if (context == null) {
            Logging.log(6,"context is null");
            return null;
        }

        Long uniqID = Long.valueOf(0); // Mac address number.

        // Get from wifi info.
        if (uniqID.longValue() == 0) {
            uniqID = getWifiMacAddressNumber(context);
            // Check from other interface Mac address.
            if (uniqID.longValue() == 0) {
                uniqID = getOtherMacAddressNumber(context);
            }
        }

        if (uniqID.longValue() != 0) {
            // Zero-pad to 20 digits.
            String id4OSC = String.format(Locale.ENGLISH, "%020d", uniqID);
            Logging.log(3,"Uniq device ID:"+id4OSC);
            return id4OSC;
        } else {
            return null;
        }
    }

    /**
     * Returns the first hardware address, in enumeration order and skipping point-to-point and
     * loopback interfaces, that parses as a hex long; bytes 02:00:00:00:00:01 give 0x020000000001.
     * An empty address yields "", which fails to parse and is skipped. Returns 0 when nothing
     * qualifies or enumeration throws SocketException.
     */
    static long getOtherMacAddressNumber(Context context) {
        Long numberMac  = Long.valueOf(0);
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf == null) continue;
                if (intf.isPointToPoint() || intf.isLoopback()) continue;
                Logging.log(3,"Local NetworkInterface : " + intf.toString());
                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    StringBuffer buf = new StringBuffer();
                    for (byte b : mac) {
                        // %x formats a Byte as unsigned, so -1 becomes "ff" and every byte takes
                        // exactly two digits.
                        buf.append(String.format("%02x", b));
                    }

                    try {
                        numberMac = Long.parseLong(buf.toString(), 16);
                    } catch (NumberFormatException e2) {
                        numberMac = Long.valueOf(0);
                        continue;
                    }
                    break;
                }
            }
        } catch (SocketException e) {
            Logging.log(3,"Cannot get local network interface." + e.getMessage());
           e.printStackTrace();
        }
        return numberMac;
    }

    /**
     * Drops the colons from the Wi-Fi MAC string and parses the rest as hex, turning
     * "02:00:00:00:00:01" into 0x020000000001. Returns 0 and logs if the manager, the connection
     * info or the string is missing or does not parse.
     */
    static long getWifiMacAddressNumber(Context context) {
        Long numberMac = Long.valueOf(0);
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            WifiInfo info= manager.getConnectionInfo();
            if (info != null) {
                String mac = info.getMacAddress();
                if (mac != null) {
                    try {
                        numberMac = Long.parseLong(mac.replace(":", ""), 16);
                        return numberMac;
                    } catch (NumberFormatException e2) {
                    }
                }
            }
        }

        Logging.log(3,"Cannot get Wifi MAC address.");
        return numberMac;
    }

    /**
     * Returns the first address on an up, non-loopback interface whose text is four dot-separated
     * digit runs. IPv6 text contains colons and never matches. The pattern checks shape only, not
     * octet range. Returns null when nothing matches or enumeration fails.
     */
    static String getOtherIpAddress(Context context) {
        try {
            Pattern pattern = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+$");
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf != null && intf.isUp() && !intf.isLoopback()) {
                    Logging.log(3,"Local NetworkInterface : "+intf.toString());
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        Matcher matcher = pattern.matcher(addr.getHostAddress());
                        if (matcher.find()) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Logging.log(3,"Cannot get local network interface." + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    
    static String getWifiIpAddress(Context context) {
        if(Build.VERSION.SDK_INT >= 29){
            String ipAddress = null;
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo       = wifiManager.getConnectionInfo();
            Logging.log(3, "WifiInfo : " + wifiInfo.toString());
            if (wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                int ip = wifiInfo.getIpAddress();
                // >> binds tighter than &, so each term shifts and then masks to eight bits, which
                // also strips sign extension from the 24-bit shift.
                ipAddress = (ip >> 0 & 0xFF) + "." + 
                            (ip >> 8 & 0xFF) + "." + 
                            (ip >> 16 & 0xFF) + "." + 
                            (ip >> 24 & 0xFF);
                Logging.log(3,"LocalAddress:" + ipAddress);
            } else {
                return null;
            }
            return ipAddress;
        } else {
            String ipAddress  = null;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo          = connManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()
                    && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Take IP address.
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo       = wifiManager.getConnectionInfo();
                Logging.log(3, "WifiInfo : " + wifiInfo.toString());
                int ip = wifiInfo.getIpAddress();
                ipAddress = (ip >> 0 & 0xFF) + "." + 
                            (ip >> 8 & 0xFF) + "." + 
                            (ip >> 16 & 0xFF) + "." + 
                            (ip >> 24 & 0xFF);
                Logging.log(3,"LocalAddress:" + ipAddress);
            }

            return ipAddress;
        }        
        
    }
    /**
     * Deletes any existing file, then writes content with FileWriter, which uses the platform
     * default charset. Returns false for a null argument or an IOException while opening or
     * writing; a close failure is ignored. An empty string leaves an empty file.
     */
    static boolean writeFile(String filePath,String content) {
        if (filePath == null) return false;
        if (content == null) return false;

        File file = new File(filePath);

        file.delete();
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }

    /**
     * Rejoins lines with "\n" between them and none after the last, so "a\r\nb\n" reads back as
     * "a\nb". An empty file gives "", while a null path, a missing file or a read error gives
     * null.
     */
    static String readFile(String filePath) {
        if (filePath == null) return null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filePath));
            StringBuffer buf = new StringBuffer();
            String text = br.readLine();
            while (text != null) {
                buf.append(text);
                text = br.readLine();
                if (text != null) {
                    buf.append("\n");
                }
            }
            return buf.toString();
        } catch (FileNotFoundException e) {
            Logging.log(4,"File not found");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
