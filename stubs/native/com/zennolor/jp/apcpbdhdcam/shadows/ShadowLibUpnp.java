/*
 * Runs the UPnP calls on the JVM with plain sockets and HTTP. UpnpInit ignores its host and port
 * and only sets the flag that UpnpSearchAsync checks. Each search gets its own daemon thread, and
 * an mx below 1 still waits one second. Header names in each answer are matched
 * case-insensitively; an answer without LOCATION is dropped. A description download returns null
 * on any non-2xx status, I/O failure or non-HTTP URL.
 */
package com.zennolor.jp.apcpbdhdcam.shadows;

import org.evdelix.upnpmwlib.LibUpnp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stands in for libupnp-jni.so. A search sends an SSDP M-SEARCH for the given target from the
 * given local address to the SSDP multicast group (UDP 1900), collects the LOCATION (and
 * device type, from ST) of each answer until mx seconds have passed, reports each through
 * OnDiscoverySearchResult[AddDeviceType] and ends with OnDiscoverySearchTimeout, from the
 * library's own thread. Downloading a description document is an HTTP GET of its location.
 */
@Implements(value = LibUpnp.class, isInAndroidSdk = false)
public class ShadowLibUpnp {
    private static final String SSDP_GROUP = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    @RealObject
    private LibUpnp real;
    private boolean initialized;

    @Implementation
    protected int UpnpInit(String hostIP, int destPort) {
        initialized = true;
        return 0;
    }

    @Implementation
    protected int UpnpFinish() {
        initialized = false;
        return 0;
    }

    @Implementation
    protected int UpnpSearchAsync(int mx, String target, String localIP) {
        if (!initialized || target == null || localIP == null) {
            return -1;
        }
        final int seconds = Math.max(1, mx);
        Thread search = new Thread(() -> {
            try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(localIP), 0))) {
                String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT
                        + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + seconds + "\r\nST: " + target + "\r\n\r\n";
                byte[] out = request.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(SSDP_GROUP), SSDP_PORT));
                long end = System.currentTimeMillis() + seconds * 1000L;
                byte[] buf = new byte[2048];
                while (true) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    socket.setSoTimeout((int) left);
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(in);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    report(new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));
                }
            } catch (IOException e) {
                // The search ends with whatever was found; the timeout below is still reported.
            }
            ReflectionHelpers.callInstanceMethod(real, "OnDiscoverySearchTimeout");
        }, "upnp-search");
        search.setDaemon(true);
        search.start();
        return 0;
    }

    private void report(String response) {
        String location = null;
        String deviceType = null;
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("LOCATION")) {
                location = value;
            } else if (name.equals("ST")) {
                deviceType = value;
            }
        }
        if (location == null) {
            return;
        }
        if (deviceType != null) {
            ReflectionHelpers.callInstanceMethod(real, "OnDiscoverySearchResultAddDeviceType",
                    ReflectionHelpers.ClassParameter.from(String.class, location),
                    ReflectionHelpers.ClassParameter.from(String.class, deviceType));
        } else {
            ReflectionHelpers.callInstanceMethod(real, "OnDiscoverySearchResult",
                    ReflectionHelpers.ClassParameter.from(String.class, location));
        }
    }

    @Implementation
    protected String UpnpDownloadXmlDoc(String descDocURL) {
        if (descDocURL == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(descDocURL).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                c.disconnect();
            }
        } catch (IOException | ClassCastException e) {
            return null;
        }
    }
}
