/*
 * Exposes the status singleton's web socket stream map as a data source keyed by integer.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.app;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.util.status.DataSource;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;

import java.util.Map;

public class FeatureMapProvider extends AppLauncher implements DataSource {
	@Override
	public Map<Integer, WebSocketData> getData() {

        // Read fresh from StatusManager on every call.
        return StatusManager.getInstance().getWebSocketStreams();
    }
}
