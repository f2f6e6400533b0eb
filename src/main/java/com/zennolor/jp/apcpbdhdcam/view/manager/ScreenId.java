/*
 * Declares a flat set of screen identifiers with no fields, constructors or methods, so each
 * constant carries only what Java gives every enum value: its name, its ordinal from declaration
 * order, and identity equality. The banner comments group related constants for the reader but
 * mean nothing to the compiler, so order is the only grouping the type has. Because ordinal(),
 * compareTo() and values() all follow that order, inserting, removing or reordering a constant
 * shifts every later ordinal. Renaming a constant changes what name() returns and what valueOf()
 * accepts. Constants marked @Deprecated still appear in values() and keep their place.
 */
package com.zennolor.jp.apcpbdhdcam.view.manager;

/**
 * 画面IDのEnum定義
 */
public enum ScreenId
{
    /***********************************************************
     * ===== 起動初期画面系 =====
     ***********************************************************/
    START_DIAL,             // 電話番号ダイアル画面
    /**
     * START_CALL_LOG and DIAL_CALL_LOG share a comment but are distinct constants; enum equality
     * is by identity, so a switch case or == test on one never matches the other.
     */
    START_CALL_LOG,         // 着信履歴画面
    START_MORE,             // もっと見る画面
    /**
     * Ordinal example: START_DIAL is 0 and this constant is 3; inserting one constant above
     * START_MORE would make START_MORE 3 and this one 4, and every ordinal below would also move
     * up by one.
     */
    START_SETTING,
    DIAL_ADDVIEW,           // ダイアル画面
    DIAL_CALL_LOG,          // 着信履歴画面

    /***********************************************************
     * ===== 通話系 =====
     ***********************************************************/
    PHONE_INCOMING,         // 着信画面
    /**
     * PHONE_CALLING and PHONE_CALLING_PRE are separate values; the _PRE suffix creates no link
     * between them that the type enforces.
     */
    PHONE_CALLING,          // 発信画面
    PHONE_CALLING_PRE,      // 発信準備画面
    PHONE_TALKING,          // 通話画面
    PHONE_CLOSING,          // 通話終了直後画面
    PHONE_BUSY,             // 通話中画面
    /**
     * Counting from START_DIAL at 0 through the six call constants above, this constant has
     * ordinal 12.
     */
    PHONE_LOCK_HOLDING,
    SELECT_INTERCOM,        // インターホン選択画面
    /**
     * SELECT_LOCK_INTERCOM pairs with SELECT_INTERCOM by name only; nothing in the type relates
     * them.
     */
    SELECT_LOCK_INTERCOM,

    /***********************************************************
     * ===== 留守録系 =====
     ***********************************************************/
    TAM_START,                  // 留守録画面
    /**
     * TAM_START and TAM_PLAY have ordinals 15 and 16, so compareTo ranks TAM_START as the smaller
     * of the two.
     */
    TAM_PLAY,                   // 留守録再生画面

    /***********************************************************
     * メニュー系（終了）
     ***********************************************************/
    EXIT,                       // 終了処理

    /***********************************************************
     * メニュー系（子機登録）
     ***********************************************************/
    BASE_SEARCH,                // 親機サーチ画面
    REGISTER_TO_BASE,           // 親機登録中画面
    SELECT_BASE,                // 登録する親機を選択画面
    BASE_DETAIL,                // 親機詳細メニュー
    WIRELESS_AP,                // HUB無線AP画面
    DEREGISTRATION,             // 登録親機解除

    /***********************************************************
     * メニュー系（電話帳送信）
     ***********************************************************/
    START_CONTACTS,
    SEND_CONTACTS,
    ADD_TO_LIST,
    SELECT_HANDSET,
    SEND_PROGRESS,
    DATA_TRANSFER_PHONEBOOK_END,
    SEND_ALL,

    /***********************************************************
     * メニュー系（壁紙送信）
     ***********************************************************/
    START_WALLPAPER,

    /***********************************************************
     * メニュー系（着信音送信）
     ***********************************************************/
    START_RINGTONE,
    SEND_RINGTONE,
    SEND_CANCEL,
    
    /***********************************************************
     * 親機発見
     ***********************************************************/
    BASE_SEARCH_FIRST,    /*親機接続の準備*/
    /**
     * BASE_SEARCH in the registration group is a separate constant from BASE_SEARCH_FIRST,
     * BASE_SEARCH_CONFIRM and the other BASE_SEARCH_ values here; a startsWith test on name()
     * would catch all of them together.
     */
    BASE_SEARCH_CONFIRM,
    BASE_PLUG_IN,
    BASE_CONNECT_ROUTER,
    BASE_SSID_CHECK,
    BASE_STARTING_UP,  /*親機起動中*/
    BASE_SEARCH_AP,  /*無線登録(APスキャン中)*/
    BASE_SEARCH_ADD,
    BASE_SEARCH_REGIST,  /* 無線登録(登録中)*/

    /**
     * The blank line before BASE_SET_NAME does not form a new group; in ordinal order it directly
     * follows BASE_SEARCH_REGIST.
     */
    BASE_SET_NAME,

    /***********************************************************
     * ===== 親機ホームを設定（HD_CAMERAS） =====
     ***********************************************************/
    HDCAMERAS_SETUP_DEVICE_SELECT,
    /**
     * HDCAMERAS_SETUP_DEVICE_SELECT and this _HOME variant are two distinct values, so the caller
     * must name the one it wants.
     */
    HDCAMERAS_SETUP_DEVICE_SELECT_HOME,
    START_HOME,
    /**
     * The IP, gateway, subnet and DNS suffixes from here to WIFI_SETTING_DNS2 recur later under
     * SETTING_IP_SETTING_ and HDCAM_WIFI_ prefixes; each copy is its own constant, so handling one
     * set never covers another.
     */
    WIFI_STATIC_SETTING,
    WIFI_PASSWORD,
    WIFI_CHECK,
    WIFI_SETTING_IP,
    WIFI_SETTING_GATEWAY,
    WIFI_SETTING_SUBNET,
    WIFI_SETTING_DNS1,
    WIFI_SETTING_DNS2,
    /***********************************************************
     * パスワード入力画面
     ***********************************************************/
    CHECK_PASSWORD,

    BASE_CHECK_PASSWORD,/*新規親機設定時のパスワード確認*/
    /**
     * These BASE_ constants share a prefix with the discovery group above and with BASE_DETAIL, so
     * a startsWith("BASE_") test on name() spans all three places.
     */
    BASE_GET_MULTI_HUB_AVAILABILITY,
    DEREGISTRATION_MYDEVICE_START_GO_HOME,
    BASE_CHECK_LOGIN_PASSWORD,
    BASE_SET_LOGIN_PASSWORD,
    BASE_VIANA_INFO_SETTING,
    BASE_REGISTRATION_ID_SETTING,
    BASE_GET_RESOURCE_FOR_DEVICE_PROFILES,

    /***********************************************************
     * センサー系
     ***********************************************************/
    SENSOR,
    /**
     * SENSOR, SENSOR_PSTN_CALLING_LOG, SENSOR_CONDITION and SENSOR_ALERT are spread over several
     * groups, and their shared prefix is the only thing that links them.
     */
    SENSOR_RECORD_INFO,
    
    /***********************************************************
     * スマートプラグ系
     ***********************************************************/
    SMART_PLUG,              // スマートプラグ
    SMART_PLUG_POWER,        // プラグ 電源ON/OFF
    SMART_PLUG_ALERT,        // プラグ 電源ON/OFFアラート

    /***********************************************************
     * TEL設定系
     ***********************************************************/
    START_TELEPHONE_MENU,
    /**
     * The START_TELEPHONE_ constants keep the START_ prefix, so a prefix test for START_ also
     * matches the answering-device, contacts, wallpaper, ringtone and home constants.
     */
    START_TELEPHONE_CALL_BLOCK,
    START_TELEPHONE_CALL_BLOCK_SINGLE,
    START_TELEPHONE_CALL_BLOCK_RANGE,
    START_TELEPHONE_CALL_BLOCK_EDIT,
    START_TELEPHONE_MENU_SECOND,
    START_TELEPHONE_EDIT,
    START_TELEPHONE_AREA_CODE,
    START_TELEPHONE_AOH_SETTING,
    START_TELEPHONE_HUB_PIN,
    START_TELEPHONE_HUB_PIN_NEW,
    START_TELEPHONE_COUNTRY,

    /***********************************************************
     * 留守録系（ANS_DEV=ANSWERING_DEVICE）
     ***********************************************************/
    START_ANSWERING_DEVICE,
    /**
     * valueOf() matches names exactly, so a lookup must use the abbreviated START_ANS_DEV_
     * spelling, not the full name given in the banner.
     */
    START_ANS_DEV_GREETING,
    START_ANS_DEV_GREETING_RECORD,
    START_ANS_DEV_GREETING_CHECK,
    START_ANS_DEV_GREETING_PRE,
    START_ANS_DEV_NEW_MSG_ALERT,
    START_ANS_DEV_NEW_MSG_ALERT_OUTGOING,
    START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL,
    START_ANS_DEV_EDIT,
    START_ANS_DEV_SETTINGS,
    START_ANS_DEV_TELNUMBER_EDIT,
    
    /***********************************************************
     * カメラ画面関連
     ***********************************************************/
    CAMERA_LIST,                        /*カメラリスト*/
    /**
     * CAMERA_LIST sits just before OUTDOOR_CAMERA; their relative order matters only to code that
     * uses ordinal() or compareTo().
     */
    OUTDOOR_CAMERA, 
    BABY_MONITOR, /*ベビーモニター*/
    RECORDING_DATE_LIST,
    RECORDING_LIST,
    RECORDING_PLAY,
    CAMERA_LIST_SETTING,
    OUTDOOR_CAMERA_SETTINGS_MAIN, /*屋外カメラメイン設定*/
    OUTDOOR_CAMERA_SETTINGS_MOTION,/*人感*/
    OUTDOOR_CAMERA_SETTINGS_AREA,
    OUTDOOR_CAMERA_SETTINGS_BRIGHT,
    OUTDOOR_CAMERA_SETTINGS_ADVANCED,/*詳細設定*/
    /**
     * These profile constants use the shorter OUT_SETTINGS_ and BABY_SETTINGS_ prefixes, so a
     * prefix test on OUTDOOR_CAMERA_SETTINGS_ or BABY_MONITOR_SETTINGS_ misses them.
     */
    OUT_SETTINGS_MOTION_PROFILE,
    OUT_SETTINGS_ADVANCED_PROFILE,
    BABY_MONITOR_SENSOR_LOG,
    BABY_MONITOR_SETTINGS_MAIN,
    BABY_MONITOR_SETTINGS_TEMP,
    BABY_MONITOR_SETTINGS_SOUND,/*音量*/
    BABY_SETTINGS_TEMP_PROFILE,
    BABY_SETTINGS_SOUND_PROFILE,
    /**
     * SENSOR_PSTN_CALLING_LOG and SENSOR_CONDITION fall under the camera banner by position alone.
     */
    SENSOR_PSTN_CALLING_LOG,
    SENSOR_CONDITION,
    
    /**
     * The SMART_CONTROL_ constants have no banner of their own, so in source order they sit under
     * the camera banner above.
     */
    SMART_CONTROL,
    SMART_CONTROL_INFO,
    SMART_CONTROL_SENSOR, 
    /**
     * The MULTI_TRIGGER names nest by suffix, but enum constants cannot nest, so each level is its
     * own flat value.
     */
    SMART_CONTROL_MULTI_TRIGGER,
    SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST,
    SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT,
    SMART_CONTROL_MULTI_TRIGGER_SENSOR_LIST,
    SMART_CONTROL_MULTI_TRIGGER_THERMOSTAT_EDIT,
    
    /***********************************************************
     * 設定系
     ***********************************************************/
    DEVICE_SETTING, 
    
    /**
     * SETTING_ starts most constants from here down, but HOME_, SENSOR_ALERT and other prefixes
     * are mixed in and more SETTING_ constants appear after later banners, so the prefix does not
     * mark one contiguous ordinal range.
     */
    SETTING_ARM_DISARM_SETTING,
    SETTING_HOME_ARM,
    SETTING_OUT_ARM,
    SETTING_SENSOR_ALEART_TO_TELEPHONE, /*センサー通報設定*/
    SETTING_CHANGE_ARM_PIN,     /*警戒PINの変更*/
    SETTING_DEVICE_WATERLEAK_SENSOR,
    /**
     * The SETTING_SENSOR_ALERT_ REGISTER, EDIT_NAME, EDIT_NUMBER and DELETE constants mirror the
     * SETTING_BUB_ALERT_ ones further down; to the compiler they are unrelated values.
     */
    SETTING_SENSOR_ALERT_REGISTER,
    SETTING_SENSOR_ALERT_EDIT_NAME,
    SETTING_SENSOR_ALERT_EDIT_NUMBER,
    SETTING_SENSOR_ALERT_DELETE,
    
    /******** 家電機器設定 ********/
    SETTING_DEVICEREGISTRATION,
    SETTING_REGISTRATION,           //登録開始
    SETTING_REGISTRATION_PAIRING,   //デバイスとペアリング中
    SETTING_REGISTRATION_CHECK,     //登録チェック画面
    SETTING_DEREGISTRATION,         //解除開始
    SETTING_DEREGISTRATION_SELECT,
    SETTING_SIGNAL_STRENGTH,        //受信感度測定開始
    SETTING_SIGNAL_SELECT,
    SETTING_SIGNAL_CHECK,
    SETTING_DEVICE_SETTING,         //各機器設定系の選択リスト
    /**
     * SETTING_DEVICE_SELECT, _GET and _CHANGE extend SETTING_DEVICE_SETTING by name only.
     */
    SETTING_DEVICE_SELECT,
    SETTING_DEVICE_GET,
    SETTING_DEVICE_CHANGE,
    SETTING_DEVICE_LOCATION,        //設置場所
    SETTING_DEVICE_NAME,
    SETTING_DEVICE_CAMERA_COMMON,   //カメラ共通画面
    
    /******** ステータスバー更新 ********/
    SETTING_STATUSBAR_NOTIFICATION,
    /**
     * Each _REFLESH constant, here and in the IP, port-forwarding, MTU, general and time groups,
     * is separate from its base constant, so a case for the base never matches it.
     */
    SETTING_STATUSBAR_NOTIFICATION_REFLESH,
    SETTING_STATUSBAR_NOTIFICATION_REFLESH_CANCEL,
    SETTING_STATUSBAR_NOTIFICATION_ONDEVICE,
    SETTING_STATUSBAR_NOTIFICATION_GARAGE_SENSOR,
    
    /******** IP設定系 ********/
    SETTING_WIFI_SETTING,                   //■無線設定
    SETTING_CURRENT_STATUS,                 //■現在の状態
    SETTING_IP_SETTING,                     //■IP設定
    SETTING_IP_SETTING_REFLESH,
    /**
     * These repeat the suffixes of WIFI_SETTING_IP through WIFI_SETTING_DNS2 in the same order,
     * but under a different prefix.
     */
    SETTING_IP_SETTING_IP,
    SETTING_IP_SETTING_GATEWAY,
    SETTING_IP_SETTING_SUBNET,
    SETTING_IP_SETTING_DNS1,
    SETTING_IP_SETTING_DNS2,
    
    /******** ポートフォワード設定 ********/
    SETTING_PORT_FORWARDING,                //■ポートフォワード設定
    SETTING_PORT_FORWARDING_REFLESH,
    /**
     * The _A, _B and _C suffixes carry no meaning to the type beyond declaration order, in which
     * _A comes first.
     */
    SETTING_PORT_FORWARDING_A,
    SETTING_PORT_FORWARDING_B,
    SETTING_PORT_FORWARDING_C,
    SETTING_PORT_QUICK_ACCESSMOTION,
    
    /******** MTU設定系 ********/
    SETTING_MTU_SETTING,                    //■MTU設定
    SETTING_MTU_SETTING_REFLESH,
    
    /******** 無線接続設定系 ********/
    SETTING_SELECT_WIRELESS,                /*接続無線選択画面*/
    /**
     * SETTING_SELECT_STARTING_WIRELESS is a separate value from SETTING_SELECT_WIRELESS, despite
     * the shared stem.
     */
    SETTING_SELECT_STARTING_WIRELESS,
    
    /******** ETC ********/
    SETTING_RESET,
    /******** うちわ設定系 ********/
    SETTING_DEVICE_FAN_COMMON,              /*うちわ共通*/
    SETTING_DEVICE_FAN_ABILITY,             /*うちわ機能設定*/
    SETTING_DEVICE_FAN_INSTALLATION_TEST,   /*うちわ動作確認*/
    
    /******** ホーム画面動作系 ********/
    HOME_VIANA_INFO_SETTING,
    /**
     * HOME_ constants share suffixes such as REGISTRATION_ID_SETTING with BASE_ and HDCAM_
     * constants, but they are distinct values, so each prefix needs its own case.
     */
    HOME_BASE_SETTING_CHECK,
    HOME_REGISTRATION_ID_SETTING,
    HOME_ARM_MODE_SETTING,
    HOME_CAMERA_LIST_GETINFO,
    HOME_SENSOR_ALERT_GETINFO,
    HOME_FIRMWARE_UPDATE_START,
    HOME_FIRMWARE_UPDATE_END_CONFIRM,
    HOME_DEVICE_UPDATE_DEVICE_LIST,
    /**
     * HOME_DEREGISTRATION_FROM_HUB, HOME_DEREGISTRATION_FROM_HUB_LOGIN and
     * HUBLIST_DEREGISTRATION_FROM_HUB are three separate constants despite the shared stem.
     */
    HOME_DEREGISTRATION_FROM_HUB,
    
    /******** センサーアラート系 ********/
    SENSOR_ALERT,/*センサーアラート画面*/
    SENSOR_ALERT_STOP,

    /******** 一般設定系 ********/
    SETTING_GENERAL,                        /*■一般設定*/
    SETTING_GENERAL_REFLESH,
    SETTING_TIME_SETTING,                   /* 時刻をあわせよう*/
    SETTING_TIME_SETTING_REFLESH,
    SETTING_LOGIN_PASSWORD,                 /* ログインパスワード設定*/
    SETTING_AUTOMATIC_LOGIN,                /* 自動ログイン設定*/
    SETTING_SHORTCUT_MENU,                  /*ショートカットメニューの設定*/
    SETTING_AUTO_LOGIN_PASSWORD,            /*自動ログインのパスワード設定*/
    /******** ファームウェアアップデート ********/
    SETTING_FIRMWARE_STARTING_UPDATE,
    SETTING_FIRMWARE_UPDATE,
    SETTING_FIRMWARE_NOUPDATE,              /*最新版の場合。*/
    SETTING_FIRMWARE_UPDATE_FAILED_INQUIRY,
    /**
     * SETTING_DEVICE_UPDATE_DEVICE_LIST has a HOME_ twin, HOME_DEVICE_UPDATE_DEVICE_LIST, and the
     * two compare unequal.
     */
    SETTING_DEVICE_UPDATE_DEVICE_LIST,
    SETTING_FIRMWARE_UPDATE_FROM_CONTRACT_NUMBER,
    /******** ログイン系 ********/
    HOME_LOGIN,
    HOME_REQUEST_LOGIN,
    HOME_DEREGISTRATION_FROM_HUB_LOGIN,
    /**
     * The _HMDECT constants, with TOP_HMDECT near the end, share only a name suffix; code that
     * gathers them must list each one or match on name().
     */
    INITIAL_HMDECT,
    ABORT_HMDECT,
    DISCONNECT_HMDECT,
    SUSPEND_HMDECT,
    BACK_HMDECT,
    EXIT_HMDECT,
    DEREGISTRATION_INIT,
    /******** キーパッドアカウント ********/
    SETTING_DEVICE_KEYPAD,     //キーパッド共通
    /**
     * SETTING_DEVICE_KEYPAD_GET follows the same base-plus-_GET naming as SETTING_DEVICE_GET, but
     * the two are unrelated.
     */
    SETTING_DEVICE_KEYPAD_GET,
    /******** ハンドセット登録完了 ********/
    DEVICE_REGISTERED,
    /******** その他 ********/
    SETTING_DEVICE_BUB_NOTIFICATION,
    SETTING_BUB_ALERT_REGISTER,
    SETTING_BUB_ALERT_DELETE,
    SETTING_BUB_ALERT_EDIT_NAME,
    SETTING_BUB_ALERT_EDIT_NUMBER,
    SETTING_BUB_CONNECTED_DEVICE,
    SETTING_KCR_GET_SMART_BUTTON,
    SETTING_KCR_GET_PLUG,
    /**
     * SETTING_CONTRACT_NUMBER is distinct from SETTING_FIRMWARE_UPDATE_FROM_CONTRACT_NUMBER, which
     * sits in the firmware group.
     */
    SETTING_CONTRACT_NUMBER,
    
    /**
     * ADD_HUB, SELECT_HUB and HUBLIST_DEREGISTRATION_FROM_HUB have no banner, so they fall under
     * the miscellaneous banner by position.
     */
    ADD_HUB,
    SELECT_HUB,
    HUBLIST_DEREGISTRATION_FROM_HUB,
    
    CONTROL_DEVICES,
    CONTROL_THERMOSTAT_DEVICES,
    CONTROL_THERMOSTAT_CONTROLLER,
    SETTING_DEVICE_THERMOSTAT,      /*温度調整機器*/
    SETTING_THERMOSTAT_ACCOUNT,
    /**
     * The thermostat settings sit here, while CONTROL_THERMOSTAT_ constants just above and
     * SMART_CONTROL_MULTI_TRIGGER_THERMOSTAT_EDIT earlier are separate values.
     */
    SETTING_THERMOSTAT_LOCATIONS,   /*設置場所設定*/
    /***********************************************************
     * スマートスイッチ系
     ***********************************************************/
    SETTING_SMARTSWITCH_MODE,
    SETTING_SMARTSWITCH_MODE_SET_CUSTOM,
    SMART_SWITCH,
    SMART_SWITCH_DIMMER,
 
    /***********************************************************
     * 機器コントロールのスキップ
     ***********************************************************/
    CONTROL_DEVICES_SKIP,
    /**
     * CONTROL_DEVICES_SKIP and its thermostat variant are distinct from CONTROL_DEVICES above;
     * skipping is expressed only through which constant is chosen.
     */
    CONTROL_DEVICES_SKIP_THERMOSTAT_ACCOUNT_GET,
    
    /***********************************************************
     * みまもり画面
     ***********************************************************/
    MIMAMORI_LOG,
    SETTING_MIMAMORI,
    SETTING_MIMAMORI_SELECT_SENS,
    SETTING_MIMAMORI_EDIT,
    SETTING_MIMAMORI_SELECT_WEEK,
    
    /***********************************************************
     * ==== 親機(VIANA_HDCAM)ホームを設定 ====
     ***********************************************************/
    INITIAL_SELECT,
    /**
     * The HDCAM_ setup constants repeat much of the BASE_ and WIFI_ sequence above under a new
     * prefix, and a prefixed group further down repeats it again; adding a step to one sequence
     * leaves the others unchanged.
     */
    HDCAM_SEARCH_FIRST,
    HDCAM_SEARCH_AP,
    HDCAM_WIFI_PASSWORD,
    HDCAM_WIFI_STATIC_SETTING,
    HDCAM_WIFI_SETTING_IP,
    HDCAM_WIFI_SETTING_GATEWAY,
    HDCAM_WIFI_SETTING_SUBNET,
    HDCAM_WIFI_SETTING_DNS1,
    HDCAM_WIFI_SETTING_DNS2,
    HDCAM_WIFI_CHECK,
    HDCAM_SEARCH_ADD,
    HDCAM_SEARCH_REGIST,
    HDCAM_CHECK_PASSWORD,
    HDCAM_CHECK_LOGIN_PASSWORD,
    HDCAM_SET_LOGIN_PASSWORD,
    HDCAM_VIANA_INFO_SETTING,
    HDCAM_REGISTRATION_ID_SETTING,
    
    /***********************************************************
     * ==== カメラ選択画面 ====
     ***********************************************************/
    @Deprecated
    START_CAMERA_SELECT_HOME,
    /***********************************************************
     * ==== カメラ選択画面 ====
     ***********************************************************/
    @Deprecated
    CAMERA_SELECT,

    /***********************************************************
     * ==== HD_CAMERAS 各種設定 common 画面 ====
     ***********************************************************/
    @Deprecated
    SETTING_HDCAM_GENERAL,
    
    /***********************************************************
     * ==== 監視カメラ(HD_CAMERAS)画面 ====
     ***********************************************************/
    HD_CAMERA,

    /***********************************************************
     * ==== カメラの撮影画像一覧リスト画面 ====
     ***********************************************************/
    HDCAM_THUMBNAIL,

    /***********************************************************
     * ==== カメラ日付リスト画面 ====
     ***********************************************************/
    HDCAM_RECORDING_DATE_LIST,

    /***********************************************************
     * ==== カメラ動画録画リスト画面 ====
     ***********************************************************/
    HDCAM_RECORDING_LIST,

    /***********************************************************
     * ==== カメラ動画録画再生画面 ====
     ***********************************************************/
    HDCAM_REC_PLAY,

    /***********************************************************
     * ==== カメラ接続機器情報の状態リスト画面 ====
     ***********************************************************/
    DEVICE_PROFILE_HDCAM_NODE_LIST,

    SMART_RECORDING_LIST,
    SMART_RECORDING_TRIGGER_ADD,
    SMART_RECORDING_TRIGGER_EDIT,
    
    /***********************************************************
     * ==== HDCAM センサーログ画面 ====
     ***********************************************************/
    HDCAM_SENSOR_LOG,

    /***********************************************************
     * HD_CAMERAS 親機登録解除
     ***********************************************************/
    HDCAM_DEREGISTRATION,   
    /**
     * HDCAM_DEREGISTRATION_FROM_SETTING and HDCAM_DEREGISTRATION are separate values, so code must
     * handle each one separately.
     */
    HDCAM_DEREGISTRATION_FROM_SETTING, 

    /***********************************************************
     * HD_CAMERAS 親機ログイン
     ***********************************************************/
    HDCAM_LOGIN,
    
    /***********************************************************
     * メニュー系（Exit画面）
     ***********************************************************/
	HDCAM_EXIT, // 終了処理
	
	HDCAM_COUNTRY_REGION,

    /***********************************************************
     * システム構築系
     ***********************************************************/
    SETTING_CAMERA_SELECT_REGISTRATION,
    /**
     * Nothing in this group ties it to a flow; order matters only through ordinal().
     */
    SETTING_CAMERA_PEER_EXPLATION,
    SETTING_CAMERA_LOGIN_PASSWORD,
    SETTING_CAMERA_LINKING,
    HDCAM_SETUP_FAILED,
    HDCAM_SETUP_FAILED_RECOVERY,
    EXPAND_YOUR_SYSTEM,
    
    /**
     * HDCAM_EXPAND_YOUR_SYSTEM is distinct from EXPAND_YOUR_SYSTEM; the blank line between them
     * has no effect.
     */
    HDCAM_EXPAND_YOUR_SYSTEM,
    
    //うちわ機能
    FAN,
    
    /**
     * Copies of this constant appear with another prefix and with a SOFTAP_ infix further down,
     * and each copy is matched separately.
     */
    HDCAM_SETUP_RESTART_APP,
    HDCAMERAS_REGISTRATION,                   // 親機登録
    HDCAMERAS_REGISTRATION_COMPLETED,         // カメラ登録完了
    TOP_HMDECT,
    HDCAMERAS_SETTING_LIST,                   // 全カメラ共通の設定
    HDCAMERAS_CAMERA_SETTING,                 // カメラ個別の設定共通
    HDCAMERAS_CAMERA_SETTING_WITH_DETECTION,  // カメラ個別の設定（検知機能付きカメラ特有）
    HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING,   // カメラ個別の設定（照明付きカメラ特有）
    HDCAMERAS_BASE_STATION_SETTING,           // 親機個別の設定
    HDCAMERAS_STARTUP_WIFI_ERROR,             // 起動失敗（wi-fi）
    HDCAMERAS_CHECK_ETHERNET_CONNECTION,
    HDCAMERAS_CHECK_ROUTER_SETTINGS,
    HDCAMERAS_START_HOME_RESET_SCREEN,
    /**
     * Because the enum holds no fields, variants such as _FROM_TOP and _FROM_LIST carry their
     * entry point only through which constant is chosen.
     */
    HDCAMERAS_RECORDING_LIST, // 動画タブ
    HDCAMERAS_RECORDING_LIST_FROM_TOP, // 動画タブ（HOME画面から）
    HDCAMERAS_EVENT_LOG,                      // イベントログタブ
    HDCAMERAS_MODE_CONTROL,                   // モードコントロールタブ
    HDCAMERAS_INFORMATION,                    // インフォメーションタブ
    HDCAMERAS_REC_PLAY,                       // 動画再生
    /**
     * HDCAMERAS_REC_PLAY_FROM_LIST differs from HDCAMERAS_REC_PLAY, HDCAM_REC_PLAY and
     * RECORDING_PLAY; all four are separate values.
     */
    HDCAMERAS_REC_PLAY_FROM_LIST,             // 動画再生(指定日付を指定して再生する)
    HDCAMERAS_HNS_LAUNCH,                     // HNSの起動
    HDCAMERAS_HNS_LAUNCH_FROM_SETUP,          // HNSの起動 from 設定画面
    HDCAMERAS_MODE_TUTORIAL_TOP,              // モード機能説明
    HDCAMERAS_MODE_TUTORIAL_GRAN_TOP,         // モード機能説明(HOME用)
    HDCAMERAS_USERS_GUIDE_TOP,                // ユーザズガイド
    HDCAMERAS_USERS_GUIDE_FRONT_DOOR,
    HDCAMERAS_USERS_GUIDE_OUTDOOR,
    HDCAMERAS_USERS_GUIDE_WINDOW_CAMERA,
    HDCAMERAS_SUPPORT,                        // サポート情報

    /********************************************************************************************/
    // HNC800用
    /********************************************************************************************/
    HNC800_HDCAM_SEARCH_FIRST,
    /**
     * This group repeats the HDCAM_ setup and camera constants under an extra prefix, in much the
     * same order; the copies are unrelated to the originals as values.
     */
    HNC800_HDCAM_SEARCH_AP,
    HNC800_HDCAM_WIFI_PASSWORD,
    HNC800_HDCAM_WIFI_STATIC_SETTING,
    HNC800_HDCAM_WIFI_SETTING_IP,
    HNC800_HDCAM_WIFI_SETTING_GATEWAY,
    HNC800_HDCAM_WIFI_SETTING_SUBNET,
    HNC800_HDCAM_WIFI_SETTING_DNS1,
    HNC800_HDCAM_WIFI_SETTING_DNS2,
    HNC800_HDCAM_WIFI_CHECK,
    HNC800_HDCAM_SEARCH_ADD,
    HNC800_HDCAM_SEARCH_REGIST,
    HNC800_HDCAM_CHECK_PASSWORD,
    HNC800_HDCAM_CHECK_LOGIN_PASSWORD,
    HNC800_HDCAM_SET_LOGIN_PASSWORD,
    HNC800_HDCAM_VIANA_INFO_SETTING,
    HNC800_HDCAM_REGISTRATION_ID_SETTING,
    HNC800_HDCAM_SETUP_RESTART_APP,
    HNC800_HDCAM_SETUP_FAILED,
    HNC800_HDCAM_SETUP_FAILED_RECOVERY,

    HNC800_START_CAMERA_SELECT_HOME,
    HNC800_SETTING_HDCAM_GENERAL,
    
    HNC800_HD_CAMERA,
    HNC800_HDCAM_THUMBNAIL,
    HNC800_HDCAM_RECORDING_DATE_LIST,    
    HNC800_HDCAM_RECORDING_LIST,
    HNC800_HDCAM_REC_PLAY,
    HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST,
    HNC800_SMART_RECORDING_LIST,
    HNC800_SMART_RECORDING_TRIGGER_ADD,
    HNC800_SMART_RECORDING_TRIGGER_EDIT,
    HNC800_HDCAM_SENSOR_LOG,   
    HNC800_HDCAM_DEREGISTRATION,
    HNC800_HDCAM_DEREGISTRATION_FROM_SETTING,   
    HNC800_HDCAM_LOGIN,

    /**
     * This connection-setting constant has no unprefixed counterpart among the HDCAM_ constants.
     */
    HNC800_CONNECTION_SETTING,

    /**
     * The WPS_ and SOFTAP_ constants are further setup variants next to the search-and-password
     * steps; each step is a standalone value.
     */
    HDCAMERAS_WPS_ROUTER,
    HDCAMERAS_WPS_CAMERA,
    HDCAMERAS_WPS_CONNECT,
    
    HDCAMERAS_SOFTAP_SEARCH_AP,
    HDCAMERAS_SOFTAP_PASSWORD,
    HDCAMERAS_SOFTAP_WIFI_CHECK,
    HDCAMERAS_SOFTAP_SETUP_RESTART_APP,
    
    /**
     * HDCAM18_ constants appear here and again after later comments, so that prefix does not
     * occupy one contiguous ordinal range.
     */
    HDCAM18_SEARCH_FIRST,
    HDCAM18_PLUG_IN,
    HDCAM18_REMOVE_COVER,
    HDCAM18_STARTING_UP,
    HDCAM18_RESTART,
    HDCAM18_RESTARTING_UP,
    HDCAM18_INSERT_SD_CARD,
    HDCAM18_SEARCH_CONFIRM,
    HDCAM18_SSID_CHECK,
    HDCAM18_REGISTRATION_METHOD,
    HDCAM18_SETUP_FAILED,
    HDCAM18_SOFTAP_FAILED_PASSWORD,
    HDCAM18_RETRY_BUTTON,    
    HDCAM18_OUT_OF_SERVICE,
    HDCAM18_INITIAL_RESTART,
    HDCAM18_SEARCH_ADD,
    HDCAM18_SETUP_COMPLETE,
    
    /**
     * HDCAMERAS_DIGA_DEVICE_SEARCH sits between HDCAM18_ groups, and only its position places it
     * there.
     */
    HDCAMERAS_DIGA_DEVICE_SEARCH,                  /* デバイス登録時のデバイス検索処理 */
    
    HDCAMERA_CAMERA_ANGLE,
    HDCAMERAS_FW_UPDATE,
    HDCAMERAS_HOME_POSITION,
    
    // N1用
    HDN105_HDCAM_SETTING_INFO,                     /* 使い方 */
    /**
     * The HDN105_ constants keep the HDCAM_ stem after their own prefix, so a startsWith("HDCAM")
     * test on name() misses them.
     */
    HDN105_HDCAM_SETTING_ACCESSPOINT_INFO,         /* 使い方 */
    HDN105_HDCAM_SEARCH_FIRST,                     /* 設定画面 */
    
    /**
     * HDCAM18_WPS_FAILED_PASSWORD parallels HDCAM18_SOFTAP_FAILED_PASSWORD and
     * HDCAM18_BT_FAILED_PASSWORD as separate values.
     */
    HDCAM18_WPS_FAILED_PASSWORD,
    HDCAMERAS_GEOFENCE_SETTING_AREA_POSITION,
    HDCAM18_SSID_CHECK_CHANGE_NET_WORK,
    HDCAMERAS_SETUP_DEVICE_SELECT_ERROR_WIFI,
    HDCAMERAS_CHECK_BATTERY,
    
    HDCAMERAS_SETUP_COMPLETE,                        // 設定完了
    
    // N2用
    HDCAM18_TURN_ON_BT,                              // BTオンのお願い
    /**
     * The N2 comment marks position only; nothing in the type records which group a constant
     * belongs to.
     */
    HDCAM18_BT_INPUT_PASSWORD,                       // BT用パスワード入力画面
    HDCAM18_BT_FAILED_PASSWORD,                      // パスワード入力失敗
    HDCAM18_SEARCH_BT,                               // カメラサーチ
    HDCAM18_BT_CONNECT,                              // カメラ接続テスト
    HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM,         // Wi-Fi登録用LED確認
    HDCAM18_INITIAL_BT_CONNECTING,                   // 検索時のタイトル用
    
    HDCAMERA_USEFULL_FEATURE,
    
    /**
     * Sign-in is split into plain, _DIA, _START and _ACCOUNT_INFO constants, and each must be
     * handled separately.
     */
    HDCAMERAS_CLOUD_SIGN_IN,                         // クラウドサービス サインイン
    HDCAMERAS_CLOUD_SIGN_IN_DIA,                     // クラウドサービス サインイン ダイアログ
    HDCAMERAS_CLOUD_SIGN_IN_START,                   // クラウドサービス サインイン開始
    HDCAMERAS_CLOUD_SIGN_IN_ACCOUNT_INFO,            // サインインアカウント情報
    HDCAMERAS_CLOUD_SERVICE_SETTINGS,                // クラウドサービス設定情報取得
    HDCAMERAS_CLOUD_DEVICE_LIST,                     // デバイスリスト
    HDCAMERAS_CLOUD_RECORD_PLAY,
    HDCAMERAS_CLOUD_RECORD_PLAY_FROM_TOP,
    /**
     * HDCAM18_WIFI_CAMERA_CONNECTING_ERROR_5GHZ is separate from HDCAMERAS_STARTUP_WIFI_ERROR and
     * HDCAMERAS_SETUP_DEVICE_SELECT_ERROR_WIFI.
     */
    HDCAM18_WIFI_CAMERA_CONNECTING_ERROR_5GHZ,       // 5GHz経由の接続エラー
    HDCAMERAS_MOTION_COUNT,
    
    /**
     * HDCAM18_REMOVE_WINDOW parallels HDCAM18_REMOVE_COVER by name only.
     */
    HDCAM18_REMOVE_WINDOW,                            // ベビーモードの窓写り込み回避方法
    
    /**
     * Java allows a trailing comma after the last constant when no body follows, so a new constant
     * can go after this one without editing this line; adding at the end is the only change that
     * leaves every existing ordinal as it is.
     */
    HDCAMERAS_PRIVACY_NOTICE,
}
