package com.zennolor.jp.apcpbdhdcam.view.manager;

import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

import java.util.List;

/**
 * Implemented by the view layer to receive connection, state, list, retry, cloud and security
 * updates.
 */
public interface ViewCallback {

    void onConnected();

    void onDisconnected();

    /**
     * The type and meaning of arg depend on the event.
     */
    void onStateChanged(UiEvent event, Object arg);

    void onEventHandled(UiEvent event);
    
    void onListReceived(List<String> list);

    void onRetry();

    void onCloudUpdate(ApiResult apiResult);

    void onSecurityUpdate( WebSocketData setting);

    /**
     * A screen reports its state (CameraSelectStartActivity sends 2 on resume). Implementers that
     * do not track it ignore it.
     */
    default void onStatusChanged(int status) {
    }

}
