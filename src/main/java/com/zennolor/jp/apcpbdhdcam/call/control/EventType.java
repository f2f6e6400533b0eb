/*
 * Gives each event kind a fixed int id and turns ids back into constants. Ids are grouped by
 * category: a category constant holds a round base (0 for UI, then 100, 200 and onward in hundreds
 * up to 1700). Most members are written as that base plus an offset, so UI_TAB is 0 + 3 = 3 and
 * TIMER_SCAN is 200 + 3 = 203. getEventId reads the id stored by the private constructor, and
 * fromId searches all constants for a matching id.
 */
package com.zennolor.jp.apcpbdhdcam.call.control;

/**
 * プロジェクト内のイベントタイプを定義するEnum
 *
 */
public enum EventType {
    /**
     * カテゴリー内での最初のIDにはカテゴリー名のEnumを設定する
     */
    UI_EVENT(0),
    /**
     * Each UI member adds its offset to UI_EVENT.getEventId() rather than using a literal, so
     * changing UI_EVENT's argument shifts every constant that references it. A category constant
     * must be declared above the members that use it, because Java rejects a simple-name reference
     * to a constant declared later in the list.
     */
    UI_INITIAL(UI_EVENT.getEventId() + 1),
    UI_SEARCH_BASE(UI_EVENT.getEventId() + 2),
    UI_TAB(UI_EVENT.getEventId() + 3),
    UI_DISCONNECT(UI_EVENT.getEventId() + 4),
    UI_CANCEL(UI_EVENT.getEventId() + 5),
    UI_CLOSE(UI_EVENT.getEventId() + 6),
    UI_SELECT_INTERCOM(UI_EVENT.getEventId() + 7),
    UI_MOBILE_PHONE(UI_EVENT.getEventId() + 8),
    UI_KEYPAD(UI_EVENT.getEventId() + 9),
    UI_SPEAKER(UI_EVENT.getEventId() + 10),
    UI_TALK(UI_EVENT.getEventId() + 11),
    UI_MUTE(UI_EVENT.getEventId() + 12),
    UI_HOLD(UI_EVENT.getEventId() + 13),
    UI_RECALL_FLASH(UI_EVENT.getEventId() + 14),
    UI_INTERCOM(UI_EVENT.getEventId() + 15),
    UI_BLUETOOTH(UI_EVENT.getEventId() + 16),
    /**
     * Offset 17 is skipped: UI_BLUETOOTH is 16 and UI_CONFERENCE is 18. No constant carries id 17,
     * so fromId(17) returns null.
     */
    UI_CONFERENCE(UI_EVENT.getEventId() + 18),
    UI_STOP_CONFERENCE(UI_EVENT.getEventId() + 19),
    UI_KEY(UI_EVENT.getEventId() + 20),
    UI_BS(UI_EVENT.getEventId() + 21),
    UI_ANSWER(UI_EVENT.getEventId() + 22),
    UI_REJECT(UI_EVENT.getEventId() + 23),
    UI_DIAL_AREA(UI_EVENT.getEventId() + 24),
    UI_BACK(UI_EVENT.getEventId() + 25),
    UI_VOLUME_UP(UI_EVENT.getEventId() + 26),
    UI_VOLUME_DOWN(UI_EVENT.getEventId() + 27),
    UI_TAM(UI_EVENT.getEventId() + 28),
    UI_LIST_CALL_LOG(UI_EVENT.getEventId() + 29),
    UI_EXIT(UI_EVENT.getEventId() + 30),
    UI_DELETE(UI_EVENT.getEventId() + 31),
    UI_OK(UI_EVENT.getEventId() + 32),
    UI_RESCAN(UI_EVENT.getEventId() + 33),
    UI_SELECT_BASE_ITEM(UI_EVENT.getEventId() + 34),
    UI_DIALOG_OK(UI_EVENT.getEventId() + 35),
    UI_DIALOG_CANCEL(UI_EVENT.getEventId() + 36),
    /**
     * Offsets 37 and 38 are unused, so UI_DIALOG_CANCEL at 36 is followed by UI_DIALOG_FW_UPDATE
     * at 39. Ids are matched only by value, so the gap matters only in that fromId returns null
     * for 37 and 38.
     */
    UI_DIALOG_FW_UPDATE(UI_EVENT.getEventId() + 39),
    UI_CLEAR(UI_EVENT.getEventId() + 40),
    UI_DELETE_1RECORD_CALLLOG(UI_EVENT.getEventId() + 41),
    UI_INSERT_CONTACTS(UI_EVENT.getEventId() + 42),
    UI_SELECT_CONTACTS(UI_EVENT.getEventId() + 43),
    UI_ADD_CONTACTS(UI_EVENT.getEventId() + 44),
    UI_RECEIVER(UI_EVENT.getEventId() + 45),
    /**
     * Offset 46 is also unassigned: UI_RECEIVER is 45 and UI_CALL_LOG_DETAIL is 47.
     */
    UI_CALL_LOG_DETAIL(UI_EVENT.getEventId() + 47),
    UI_START_HOME_ON_SETTING_RESET_DONE(UI_EVENT.getEventId() + 48),
    /**
     * At 49 this is the highest UI id, which leaves 50 to 99 free below the telephone block that
     * starts at 100.
     */
    UI_RESCAN_18CAM(UI_EVENT.getEventId() + 49),

    /**
     * 電話が着信状態変更
     */
    TELEPHONE_STATE_CHANGED_EVENT(100),

    /**
     * 待受状態
     */
    TELEPHONE_STATE_IDLE(TELEPHONE_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * 着信中
     */
    TELEPHONE_STATE_RINGING(TELEPHONE_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * 送受信中
     */
    TELEPHONE_STATE_OFFHOOK(TELEPHONE_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * タイマーイベント
     */
    TIMER_EVENT(200),

    /**
     * クローズタイマー
     */
    TIMER_CLOSE(TIMER_EVENT.getEventId() + 1),

    /**
     * CallWaitingのタイマー
     */
    TIMER_CW_CLOSE(TIMER_EVENT.getEventId() + 2),

    /**
     * スキャン用タイマー
     */
    TIMER_SCAN(TIMER_EVENT.getEventId() + 3),

    /**
     * ファームウェアダウンロード開始タイマー
     */
    TIMER_FWDL_START(TIMER_EVENT.getEventId() + 4),

    /**
     * FW update を再試行するタイマー
     */
    TIMER_FWDL_RESTART(TIMER_EVENT.getEventId() + 5),

    /**
     * ファームウェアダウンロード開始待ちタイマー
     */
    TIMER_FWDL_WAIT_TO_START(TIMER_EVENT.getEventId() + 6),

    /**
     * 登録解除受信後のタイマー
     */
    TIMER_RECV_UNREGIST(TIMER_EVENT.getEventId() + 7),

    /**
     * DTMF送信終了待ちタイマー
     */
    TIMER_DTMF_WAIT_END(TIMER_EVENT.getEventId() + 8),

    /**
     * 音声品質アラームタイマー
     */
    TIMER_VOICE_QUALITY_ALARM(TIMER_EVENT.getEventId() + 9),
    /**
     * 留守番電話切断タイマー
     */
    TIMER_TAM_DISCONNECT(TIMER_EVENT.getEventId() + 10),
    /**
     * 発信接続待ちタイマー
     */
    TIMER_WAIT_CALL_CONNECT(TIMER_EVENT.getEventId() + 11),

    /**
     * 通知が来るイベント
     */
    NOTIFY_EVENT(300),

    /**
     * 不在通知イベント
     */
    NOTIFY_MISSED_CALL(NOTIFY_EVENT.getEventId() + 1),

    /**
     * 留守番電話通知
     */
    NOTIFY_TAM(NOTIFY_EVENT.getEventId() + 2),

    /**
     * 着信通知
     */
    NOTIFY_CALL(NOTIFY_EVENT.getEventId() + 3),

    /**
     * Voice Mail通知
     */
    NOTIFY_VM(NOTIFY_EVENT.getEventId() + 4),

    /**
     * 通話の状態変化イベント
     */
    CALL_STATE_CHANGED_EVENT(400),

    /**
     * 待ち受け状態。通話が存在しない。
     */
    CALL_STATE_IDLE(CALL_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * 着信受信状態
     */
    CALL_STATE_INCOMING_RECEIVED(CALL_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * 発信開始状態
     */
    CALL_STATE_OUTGOING_INIT(CALL_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * 発信中状態
     */
    CALL_STATE_OUTGOING_PROGRESS(CALL_STATE_CHANGED_EVENT.getEventId() + 4),

    /**
     * 発信呼出中状態
     */
    CALL_STATE_OUTGOING_RINGING(CALL_STATE_CHANGED_EVENT.getEventId() + 5),

    /**
     * 通話中状態
     */
    CALL_STATE_CONNECTED(CALL_STATE_CHANGED_EVENT.getEventId() + 6),

    /**
     * ストリーム動作中状態
     */
    CALL_STATE_STREAMS_RUNNING(CALL_STATE_CHANGED_EVENT.getEventId() + 7),

    /**
     * エラー状態
     */
    CALL_STATE_ERROR(CALL_STATE_CHANGED_EVENT.getEventId() + 8),

    /**
     * 終話状態
     */
    CALL_STATE_CALL_END(CALL_STATE_CHANGED_EVENT.getEventId() + 9),

    /**
     * 通話更新状態
     */
    CALL_STATE_CALL_UPDATED(CALL_STATE_CHANGED_EVENT.getEventId() + 10),

    /**
     * リモート状態変化イベント
     */
    REMOTE_STATE_CHANGED_EVENT(500),

    /**
     * Remote登録
     */
    REMOTE_STATE_REGISTER(REMOTE_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * Remote登録解除
     */
    REMOTE_STATE_UNREGISTER(REMOTE_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * PSTNの状態
     */
    REMOTE_STATE_PSTNSTATE(REMOTE_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * T状態の種別
     */
    REMOTE_STATE_TSTATE_KIND(REMOTE_STATE_CHANGED_EVENT.getEventId() + 4),

    /**
     * 発信者番号
     */
    REMOTE_STATE_CALLERID(REMOTE_STATE_CHANGED_EVENT.getEventId() + 5),
    /**
     * 既読の発信者番号
     */
    REMOTE_STATE_ALREADYREADCID(REMOTE_STATE_CHANGED_EVENT.getEventId() + 6),
    /**
     * 発信者番号の再取得
     */
    REMOTE_STATE_CIDRETRIEVE(REMOTE_STATE_CHANGED_EVENT.getEventId() + 7),
    /**
     * ダイヤル番号送出
     */
    REMOTE_STATE_OUTGOINGNUM(REMOTE_STATE_CHANGED_EVENT.getEventId() + 8),
    /**
     * ダイヤル終了
     */
    REMOTE_STATE_ENDDIALING(REMOTE_STATE_CHANGED_EVENT.getEventId() + 9),
    /**
     * コールウェイティング
     */
    REMOTE_STATE_CALLWAITING(REMOTE_STATE_CHANGED_EVENT.getEventId() + 10),
    /**
     * 転送開始
     */
    REMOTE_STATE_TRANSFER_START(REMOTE_STATE_CHANGED_EVENT.getEventId() + 11),
    /**
     * 転送中
     */
    REMOTE_STATE_TRANSFER_PROGRESS(REMOTE_STATE_CHANGED_EVENT.getEventId() + 12),
    /**
     * 転送エラー
     */
    REMOTE_STATE_TRANSFER_ERROR(REMOTE_STATE_CHANGED_EVENT.getEventId() + 13),
    /**
     * 送信数の通知
     */
    REMOTE_STATE_TRANSFER_SENTCOUNT(REMOTE_STATE_CHANGED_EVENT.getEventId() + 14),
    /**
     * 転送終了
     */
    REMOTE_STATE_TRANSFER_END(REMOTE_STATE_CHANGED_EVENT.getEventId() + 15),
    /**
     * ファームウェア転送開始
     */
    REMOTE_STATE_TRANSFER_FIRMWARESTART(REMOTE_STATE_CHANGED_EVENT.getEventId() + 16),
    /**
     * 留守電メッセージ待ちの通知
     */
    REMOTE_STATE_TAM_MESSAGES_WAITING(REMOTE_STATE_CHANGED_EVENT.getEventId() + 17),
    /**
     * 留守電の件数通知
     */
    REMOTE_STATE_TAM_MESSAGE_NUM(REMOTE_STATE_CHANGED_EVENT.getEventId() + 18),
    /**
     * 留守電メッセージ終了
     */
    REMOTE_STATE_TAM_MESSAGE_END(REMOTE_STATE_CHANGED_EVENT.getEventId() + 19),
    /**
     * 留守電の応答
     */
    REMOTE_STATE_TAM_MESSAGE_RES(REMOTE_STATE_CHANGED_EVENT.getEventId() + 20),
    /**
     * 留守電の残量不足
     */
    REMOTE_STATE_TAM_MESSAGE_MEMORY_FULL(REMOTE_STATE_CHANGED_EVENT.getEventId() + 21),
    /**
     * メッセージ待ちの通知
     */
    REMOTE_STATE_MESSAGES_WAITING(REMOTE_STATE_CHANGED_EVENT.getEventId() + 22),
    /**
     * ファームウェアバージョン情報通知
     */
    REMOTE_STATE_FIRMWARE_VERSION(REMOTE_STATE_CHANGED_EVENT.getEventId() + 23),
    /**
     * 全情報の通知
     */
    REMOTE_STATE_ALL_INFO(REMOTE_STATE_CHANGED_EVENT.getEventId() + 24),
    /**
     * ベル通知
     */
    REMOTE_STATE_BELL(REMOTE_STATE_CHANGED_EVENT.getEventId() + 25),
    /**
     * 不在着信連絡
     */
    REMOTE_STATE_MISSED_CALL(REMOTE_STATE_CHANGED_EVENT.getEventId() + 26),
    /**
     * 不正
     */
    REMOTE_STATE_INVALID(REMOTE_STATE_CHANGED_EVENT.getEventId() + 27),

    /**
     * 親機の状態変化イベント
     */
    BASE_STATE_CHANGED_EVENT(600),

    /**
     * Registration状態のイベント
     */
    REGISTRATION_STATE_CHANGED_EVENT(700),

    /**
     * none
     */
    REGISTRATION_STATE_REGISTRATION_NONE(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * in progress
     */
    REGISTRATION_STATE_REGISTRATION_PROGRESS(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * Ok
     */
    REGISTRATION_STATE_REGISTRATION_OK(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * initialized
     */
    REGISTRATION_STATE_REGISTRATION_INITIALIZED(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 4),

    /**
     * cleared
     */
    REGISTRATION_STATE_REGISTRATION_CLEARED(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 5),

    /**
     * failed
     */
    REGISTRATION_STATE_REGISTRATION_FAILED(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 6),

    /**
     * time out
     */
    REGISTRATION_STATE_REGISTRATION_TO(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 7),

    /**
     * forbidden
     */
    REGISTRATION_STATE_REGISTRATION_FORBIDDEN(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 8),

    /**
     * long retry
     */
    REGISTRATION_STATE_REGISTRATION_LONG_RETRY(REGISTRATION_STATE_CHANGED_EVENT.getEventId() + 9),

    /**
     * message state event
     */
    MESSAGE_STATE_CHANGED_EVENT(800),

    /**
     * Ok
     */
    MESSAGE_STATE_MESSAGE_OK(MESSAGE_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * ng
     */
    MESSAGE_STATE_MESSAGE_NG(MESSAGE_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * time out
     */
    MESSAGE_STATE_MESSAGE_TO(MESSAGE_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * busy
     */
    MESSAGE_STATE_MESSAGE_BUSY(MESSAGE_STATE_CHANGED_EVENT.getEventId() + 4),

    /**
     * forbidden
     */
    MESSAGE_STATE_MESSAGE_FORBIDDEN(MESSAGE_STATE_CHANGED_EVENT.getEventId() + 5),

    /**
     * TRANSFER状態のイベント
     */
    TRANSFER_STATE_CHANGED_EVENT(900),

    /**
     * 転送終了
     */
    TRANSFER_STATE_TRANSFER_END(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * 転送エラー
     */
    TRANSFER_STATE_TRANSFER_ERROR(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * 転送ファイルアクセスエラー
     */
    TRANSFER_STATE_TRANSFER_ERROR_FILE_ACCESS(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 3),

    /**
     * ファームウェア転送開始
     */
    TRANSFER_STATE_TRANSFER_FIRMWARE_START(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 4),

    /**
     * 転送中
     */
    TRANSFER_STATE_TRANSFER_PROGRESS(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 5),

    /**
     * 送信数の通知
     */
    TRANSFER_STATE_TRANSFER_SEND_COUNT(TRANSFER_STATE_CHANGED_EVENT.getEventId() + 6),

    /**
     * RSSI通知イベント
     */
    RSSI_NOTIFIED_EVENT(1000),

    /**
     * WiFiの接続状態が変わった時
     */
    WIFI_STATE_CHANGED_EVENT(1100),

    /**
     * WiFi 接続
     */
    WIFI_STATE_CONNECTED_EVENT(WIFI_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * WiFi 切断
     */
    WIFI_STATE_DISCONNECTED_EVENT(WIFI_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * Bluetoothの接続状態が変わった時
     */
    BLUETOOTH_SCO_STATE_CHANGED_EVENT(1200),

    /**
     * Bluetooth 接続
     */
    BLUETOOTH_SCO_STATE_CONNECTED_EVENT(BLUETOOTH_SCO_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * Bluetooth 切断
     */
    BLUETOOTH_SCO_STATE_DISCONNECTED_EVENT(BLUETOOTH_SCO_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * 有線イヤホンの接続状態が変わった時
     */
    WIRED_HEADSET_STATE_CHANGED_EVENT(1300),

    /**
     * 有線イヤホンが接続
     */
    WIRED_HEADSET_STATE_CONNECTED_EVENT(WIRED_HEADSET_STATE_CHANGED_EVENT.getEventId() + 1),

    /**
     * 有線イヤホンが切断
     */
    WIRED_HEADSET_STATE_DISCONNECTED_EVENT(WIRED_HEADSET_STATE_CHANGED_EVENT.getEventId() + 2),

    /**
     * 状態監視イベント
     */
    STATE_MONITORING_EVENT(1400),

    /**
     * 自分のIPアドレスが変化された
     */
    OWN_IP_ADDRESS_CHANGED_EVENT(STATE_MONITORING_EVENT.getEventId() + 1),

    /**
     * 無通信監視のタイムアウトイベント
     */
    NOTIFY_MONITOR_TIMEOUTED_EVENT(STATE_MONITORING_EVENT.getEventId() + 2),

    /**
     * 他アプリからのIntentイベント
     */
    OTHER_INTENT_EVENT(1500),

    /**
     * 発信要求イベント
     */
    CALL_PRIVILEGED_EVENT(OTHER_INTENT_EVENT.getEventId() + 1),

    /**
     * 画像送信イベント
     */
    SEND_IMAGE_EVENT(OTHER_INTENT_EVENT.getEventId() + 2),

    /**
     * ProximitySensorの状態変化
     */
    PROXIMITY_CHANGED_EVENT(1600),

    /**
     * 遠のいた
     */
    PROXIMITY_SENSOR_FAR_EVENT(PROXIMITY_CHANGED_EVENT.getEventId() + 1),

    /**
     * 近づいた
     */
    PROXIMITY_SENSOR_NEAR_EVENT(PROXIMITY_CHANGED_EVENT.getEventId() + 2),

    /**
     * 拡張ファイルダウンロード状態イベント
     */
    EXPANSION_FILE_DOWNLOAD_EVENT(1700),

    /**
     * 拡張ファイルダウンロードが完了
     */
    EXPANSION_FILE_DOWNLOAD_COMPLETED(UI_EVENT.getEventId() + 1),

    /**
     * 拡張ファイルダウンロードが失敗
     */
    EXPANSION_FILE_DOWNLOAD_FAILED(UI_EVENT.getEventId() + 2),

    /**
     * The semicolon ends the constant list, and the trailing comma before it is legal. Constants
     * are created in the order written, each passing its computed id to the constructor below.
     * values() returns them in that same order, which is the order fromId scans.
     */
    ;


    /**
     * イベントタイプの内部Id
     */
    private int eventId;


    /**
     * コンストラクタ
     */
    private EventType(int eventId) {
        // Only this constructor assigns eventId, so each constant keeps the value computed in its
        // declaration.
        this.eventId = eventId;
    }

    /**
     * EventIdから、EventTypeを取得する
     */
    public static EventType fromId(int eventId) {
        // Linear search over values(), which builds a new array on each call, so every lookup
        // walks all constants. The first constant in declaration order whose id matches is
        // returned, so when several constants share an id, the later ones are never returned here.
        // Example: fromId(203) walks past the UI and telephone blocks and returns TIMER_SCAN.
        for (EventType item : EventType.values()) {
            if (item.getEventId() == eventId) {
                return item;
            }
        }
        // An id with no matching constant, such as 17, -1 or 1800, gives null rather than an
        // exception, so callers must check the result before dereferencing it.
        return null;
    }

    /**
     * イベントIDを取得する
     */
    public int getEventId() {
        // Declarations call this on constants created earlier to compute their own ids, as in
        // TIMER_CLOSE = TIMER_EVENT.getEventId() + 1 = 201.
        return this.eventId;
    }

}
