// Stand-in for the HTTPc relay library's switcher (outside code no registry serves): it records the
// relay's source and destination address and whether requests go through the relay (mode 1) or
// directly (mode 0). On this machine requests always go straight to the destination they name.
package com.zennolor.avc.cng.imageapp.HttpSwitch;

public class HTTPcSwitcher {
    private static final HTTPcSwitcher INSTANCE = new HTTPcSwitcher();

    private String srcAddress;
    private int srcPort;
    private String dstAddress;
    private int dstPort;
    private int mode;
    private int mtu;

    public static HTTPcSwitcher getInstance() {
        return INSTANCE;
    }

    /** 0: direct, 1: through the relay. */
    public synchronized int isMode() {
        return mode;
    }

    public synchronized boolean isHttpcState() {
        return mode == 1;
    }

    public synchronized int setSrcAddress(String address, int port) {
        srcAddress = address;
        srcPort = port;
        return 0;
    }

    public synchronized int setDstAddress(String address, int port) {
        dstAddress = address;
        dstPort = port;
        return 0;
    }

    /** Switches the mode; the relay mode needs both addresses. 0 on success, -1 otherwise. */
    public synchronized int execute(int newMode) {
        if (newMode == 1 && (srcAddress == null || dstAddress == null)) {
            return -1;
        }
        mode = newMode;
        return 0;
    }

    public synchronized void setMtu(int newMtu) {
        if (newMtu <= 0) {
            throw new IllegalArgumentException("mtu " + newMtu);
        }
        if (mode != 1) {
            throw new IllegalStateException("relay not running");
        }
        mtu = newMtu;
    }
}
