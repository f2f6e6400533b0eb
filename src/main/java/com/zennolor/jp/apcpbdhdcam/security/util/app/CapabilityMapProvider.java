/*
 * Serves a map from the status singleton as a data source, and separately answers whether a USB
 * video-class device is attached by scanning the USB manager's device list.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.util.status.DataSource;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;

import java.util.Map;

public class CapabilityMapProvider extends AppLauncher implements DataSource {

    /**
     * Reads the processing web socket map from the StatusManager singleton on each call.
     */
    @Override
	public Map<Integer, WebSocketData> getData() {

        return StatusManager.getInstance().getProcessingWebSockets();
    }

    /**
     * True when a USB video-class device (a USB camera) is attached to this phone, by its device
     * class or by any of its interfaces.
     */
    public static boolean isUsbCameraAttached(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A missing USB service is treated as no camera being attached.
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
            // A device can declare its class per interface instead of on the device itself, so
            // each interface is checked too, and the first match returns true.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                    return true;
                }
            }
        }
        return false;
    }


}
