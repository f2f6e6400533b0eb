/*
 * Exposes the status singleton's stream info map, keyed by integer, as a data source.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import com.zennolor.jp.apcpbdhdcam.security.util.status.DataSource;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;

import java.util.Map;

public class ModeMapProvider extends AppLauncher implements DataSource {

    @Override
	public Map<Integer, StatusManager.StreamInfo> getData() {

        // Fetched from StatusManager on every call.
        return StatusManager.getInstance().getStreamData();
    }
}
