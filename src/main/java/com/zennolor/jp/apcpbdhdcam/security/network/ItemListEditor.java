package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

import java.util.List;

/**
 * WebSocket でのアプリ連携における、
 * 確立済コネクションの追加と削除をできるようにする処理のインターフェース.
 */

public interface ItemListEditor {
    WebSocketData replaceItem(WebSocketData item, List<WebSocketData> items);

    /**
     * Position-based methods take an int index with the item, while id-based ones take a String.
     */
    void insertItem(int position, WebSocketData item);

    void updateItem(int position, WebSocketData item);

    void addItem(WebSocketData item);

    void putItem(int position, WebSocketData item);

    void removeItem(WebSocketData item);

    void selectItem(WebSocketData item);

    void removeById(String id);

    boolean containsItem(WebSocketData item);

    void clearItem(String id);

    /**
     * refreshItem and markItem take a key string rather than an id.
     */
    void refreshItem(String forkey);

    void markItem(String forkey);

    void hideItem(String id);

    void setPosition(int position);
}
