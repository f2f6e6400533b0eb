package com.zennolor.jp.apcpbdhdcam.view.manager;

/**
 * ユーザー入力
 */
public enum UiEvent {


    /**電話タブ*/TAB_PHONE,
    /**通話ログタブ*/TAB_CALL_LOG,
    /**電話帳タブ*/TAB_CONTACTS,
    /**その他タブ*/TAB_MORE,

    /**発信履歴*/TAB_OUTGOING,
    /**着信履歴*/TAB_INCOMING,
    /**不在着信*/TAB_MISSED,
    /**設定*/SETTING,
    /**切断*/DISCONNECT,
    /**終了*/CLOSE,

    /**キーパッド*/KEYPAD,
    /**携帯電話*/MOBILE_PHONE,
    /**通話*/TALK,
    /**内線*/INTERCOM,
    /**スピーカー*/SPEAKER,
    /**受話器*/RECEIVER,
    /**ブルートゥース*/BLUETOOTH,
    /**ミュート*/MUTE,
    /**保留*/HOLD,
    /**リコール/フラッシュ*/RECALL_FLASH,
    /**キャンセル*/CANCEL,
    /**三者通話*/CONFERENCE,
    /**三者通話を終了*/STOP_CONFERENCE,
    /**応答*/ANSWER,
    /**拒否*/REJECT,
    /**OK*/OK,
    /*ReScan*/RESCAN,
    /*18系カメラを再スキャン*/RESCAN_18CAM,

    /**BS*/BS,
    /**テンキー１*/ KEY1,
    /**テンキー2*/ KEY2,
    /**テンキー3*/ KEY3,
    /**テンキー4*/ KEY4,
    /**テンキー5*/ KEY5,
    /**テンキー6*/ KEY6,
    /**テンキー7*/ KEY7,
    /**テンキー8*/ KEY8,
    /**テンキー9*/ KEY9,
    /**テンキー0*/ KEY0,
    /**テンキー* */ KEY_ASTER,
    /**テンキー#*/ KEY_SHARP,
    /**テンキー+*/ PLUS,
    /**テンキークリア*/ CLEAR,
    /**戻るボタン*/BACK,
    /**パワーボタン*/ POWER,
    /**ホームボタン*/ HOME,
    /**音量を上げる*/VOLUME_UP,
    /**音量を下げる*/VOLUME_DOWN,
    /**終了*/EXIT,

    /**HDCAMERA終了*/  HDCAM_EXIT,
    /*メンテナンスモード終了*/
    MANTANANCE_MODE_EXIT,


    /*削除ボタン*/DELETE,
    /*OKボタン*/DIALOG_OK,
    /*CANCELボタン*/DIALOG_CANCEL,
    /*ファームウェアアップデート*/ DIALOG_FW_UPDATE,

    /**内線選択*/SELECT_INTERCOM,

    /**ダイヤルエリア*/DIAL_AREA,

    /*ポーズ*/ PAUSE,
    /*ポーズ(小)*/ PAUSE_SMALL,
    /*ポーズ(カンマ)*/PAUSE_COMMA,
    /*ポーズ消去*/PAUSE_ERASE,
    /*ポーズ消去解除*/PAUSE_ERASE_RELEASE,

    /*メッセージ再生*/PLAY_MESSAGES,
    /*メッセージ全消去*/ERASE_ALL_MESSAGES,
    /*自動応答ON*/ANSWER_ON,
    /*自動応答OFF*/ANSWER_OFF,
    /*スキップ*/SKIP,
    /*リピート*/REPEAT,
    /*ストップ*/STOP,
    /*消去*/ERASE,


    /**通話ログ一覧表示*/LIST_CALL_LOG,
    /*通話ログ詳細*/CALL_LOG_DETAIL,

    /**留守番*/TAM,

    /**初期設定*/INITIAL,
    /**ベース検索*/SEARCH_BASE,
    /**電話初期設定*/INITIAL_PHONE,
    /*AP検索*/SEARCH_AP,
    /*AP追加*/SEARCH_ADD,
    /*AP登録*/SEARCH_REGIST,
    /**メンテナンスモード後の各プロファイル起動*/
    START_MAINTENANCE_MODE_FAN_PROFILES,
    /**メンテナンスモード後の各プロファイル終了*/
    END_MAINTENANCE_MODE_FAN_PROFILES,
    /**メンテナンスモード後の電話トップ画面遷移*/
    END_MAINTENANCE_MODE_TO_TOP_SCREEN,
    /**メンテナンスモード完了後のトップ画面遷移*/FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN,
    /**メンテナンスモード完了*/FINISH_MAINTENANCE_MODE_FAN_PROFILES,
    /**ファン登録無しでのメンテナンスモード完了*/FINISH_MAINTENANCE_MODE_NO_FAN,
    /**ベース登録中止*/
    ABORT_BASE_REGIST,

    /**ホームセキュリティ開始*/START_HOMESECURITY_TOP,
    /**カメラ選択トップ開始*/START_CAMERA_SELECT_TOP,
    /**ダイアル開始*/START_DIAL,

    /**カメラ一覧開始*/START_CAMERA_LIST,
    /**屋外カメラ開始*/START_OUTDOOR_CAMERA,
    /**ベビーモニタ開始*/START_BABY_MONITOR,
    /**センサー機器一覧起動*/START_SENSOR,
    /**デバイス情報取得*/GET_DEVICE_VIANA_INFO,
    /**センサ状況画面開始*/START_SENSOR_CONDITION,
    /**制御機器一覧起動*/START_CONTROL_DEVICES,
    /**サーモスタット起動*/START_DEVICE_THERMOSTAT,
    /**サーモスタット アカウント情報登録画面起動*/START_THERMOSTAT_ACCOUNT,
    /**サーモスタット アカウント情報取得*/START_THERMOSTAT_ACCOUNT_GET,
    /**制御機器確認画面起動*/START_CONTROL_ANY_DEVICES,
    /**スマートプラグ起動*/START_SMART_PLUG,
    /**スマートプラグ電源画面起動*/START_SMART_PLUG_POWER,
    /**スマートプラグアラート画面起動*/START_SMART_PLUG_ALERT,
    /**サーモスタット ロケーション一覧取得*/START_THERMOSTAT_LOCATIONS,
    /**サーモスタット デバイス一覧取得*/START_THERMOSTAT_DEVICES,
    /*サーモスタット コントローラー*/START_THERMOSTAT_CONTROLLER,

    /**電話各種*/START_TELEPHONE_MENU,
    /**電話各種1st*/START_TELEPHONE_MENU_FIRST_RING,
    /**電話着信拒否設定*/START_TELEPHONE_CALL_BLOCK,
    /**電話着信拒否設定単独登録*/START_TELEPHONE_CALL_BLOCK_SINGLE,
    /**電話着信拒否設定範囲登録*/START_TELEPHONE_CALL_BLOCK_RANGE,
    /**電話着信拒否設定CID*/START_TELEPHONE_CALL_BLOCK_CID,
    /**電話着信拒否設定初回呼出*/START_TELEPHONE_CALL_BLOCK_FIRSTRING,
    /**電話着信拒否一覧編集*/START_TELEPHONE_CALL_BLOCK_EDIT,
    /**電話各種（２ページ目）*/START_TELEPHONE_MENU_SECOND,
    /**電話設定編集*/START_TELEPHONE_EDIT,
    /*エリアコード*/START_TELEPHONE_AREA_CODE,
    /*AOH設定*/START_TELEPHONE_AOH_SETTING,
    /*HUBのPIN編集開始  */START_TELEPHONE_HUB_PIN,
    /*国選択画面開始  */START_TELEPHONE_COUNTRY,

    /**留守番設定*/START_ANSWERING_DEVICE,
    /*アナウンス*/START_ANS_DEV_GREETING,
    /*アナウンス録音*/START_ANS_DEV_GREETING_RECORD,
    /*アナウンス確認*/START_ANS_DEV_GREETING_CHECK,
    /*アナウンス事前録音 */START_ANS_DEV_GREETING_PRE,
    /*新着通知設定*/START_ANS_DEV_NEW_MSG_ALERT,
    /*新着通知発信*/START_ANS_DEV_NEW_MSG_ALERT_OUTGOING,
    /*新着通知発信先詳細*/START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL,
    /*留守番設定編集*/START_ANS_DEV_EDIT,
    /*留守番設定*/START_ANS_DEV_SETTINGS,
    /*新着通知電話番号編集*/START_ANS_DEV_TELNUMBER_EDIT,

    /**自動応答設定変更*/SECURITY_ANSWER_ON_OFF,
    /**自動応答設定　自動応答ON*/SECURITY_ANSWER_ON,
    /**自動応答設定　自動応答OFF*/SECURITY_ANSWER_OFF,
    /**ガイダンス録音*/SECURITY_RECORD_GREETING,
    /**ガイダンス再生*/SECURITY_PLAY_GREETING,
    /**ガイダンス削除*/SECURITY_DELETE_GREETING,
    /**ガイダンス停止*/SECURITY_STOP_GREETING,

    /**ベースに登録・再登録*/REGISTER_TO_BASE,
    /**HUBに登録・再登録*/ADD_HUB,
    /**HUB選択*/SELECT_HUB,
    /*HUBからの登録解除ボタン押下時 */HUBLIST_DEREGISTRATION_FROM_HUB,
    /*ベース選択*/SELECT_BASE,
    /*ベース項目選択*/SELECT_BASE_ITEM,
    /*ベース詳細*/BASE_DETAIL,
    /*無線アクセスポイント選択*/WIRELESS_AP,
    /**登録解除*/DEREGISTRATION,
    /**発着信履歴でのカーソルのある項目を削除*/DELETE_1RECODE_CALLLOG,

    /*連絡先送信*/SEND_CONTACTS,
    /*壁紙送信*/ SEND_WALLPAPER,
    /*着信音送信*/SEND_RINGTONE,
    /*追加リストへ*/ADD_TO_LIST,
    /*送信子機選択*/SELECT_HANDSET,
    /*送信中*/ SEND_PROGRESS,
    /*すべて送信*/ SEND_ALL,
    /*送信先選択*/SELECT_CONTACTS,
    /*電話帳へ登録*/INSERT_CONTACTS,
    /*新規登録*/ADD_CONTACTS,
    /*送信キャンセル*/SEND_CANCEL,

    /*ソフトAP接続*/SOFTAP_CONNECT,
    /*AP情報通知*/NOTIFY_AP_INFO,
    /*HTTPリクエスト*/HTTP_REQUEST,

    /**HMDECT終了*/ EXIT_HMDECT,
    /**HMDECTネットワーク初期化して終了*/ EXIT_AND_INITIALIZE_HMDECT,

    /*登録解除受信 開始*/DEREGISTRATION_MYDEVICE_START,
    /*登録解除受信 　初期化完了時*/    DEREGISTRATION_MYDEVICE_END_INITIALIZED,
    /*登録解除受信 　正常終了完了時*/   DEREGISTRATION_MYDEVICE_END_SUCCESS,
    /*登録解除受信 　エラー時*/   DEREGISTRATION_MYDEVICE_ERROR,

    /**スマートコントロール起動*/START_SMART_CONTROL,
    /**設定開始*/START_DEVICE_SETTING,
    /**アラーム */START_DEVICE_SETTING_ARM_DISARM,

    //***登録確認***
    /**登録状態 */START_DEVICE_SETTING_REGISTRATION_CHECK,
    /**登録解除 */START_DEVICE_SETTING_DEREGISTRATION,
    /**登録解除 機器選択 */START_DEVICE_SETTING_DEREGISTRATION_SELECT,
    //***信号強度***
    /**信号強度 */START_DEVICE_SETTING_SIGNAL_STRENGTH,
    /**信号強度確認*/START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK,

    /**機器設定 */START_DEVICE_SETTING_DEVICE_SETTING,
    /**機器設定変更*/START_DEVICE_SETTING_DEVICE_SETTING_CHANGE,
    /**無線設定*/START_DEVICE_SETTING_WIFI_SETTING,
    /**無線設定選択*/START_SETTING_SELECT_STARTING_WIRELESS,

    /**通知*/START_DEVICE_SETTING_STATUSBAR_NOTIFICATION,

    /**本体設定*/START_DEVICE_SETTING_GENERAL,
    /**リセット*/START_DEVICE_SETTING_RESET,
    /**ご契約番号入力*/START_DEVICE_SETTING_CONTRACT_NUMBER,
    /**ご契約番号入力前のファームウェアアップデート確認*/START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE,

    /*カメラ一覧画面でのライブ再生の開始*/ CAMERA_LIST_START_LIVE,
    /*カメラ一覧画面での再生停止*/CAMERA_LIST_STOP_LIVE,

    //* *************************************************************************************
    //* *カメラコントロール
    //* *************************************************************************************
    /*ホーム画面へ*/CAMERA_TO_HOME,
    /*終了*/CAMERA_FINISH,
    /*写真ボタン押下時*/CAMERA_PHOTO_DISP,
    /*音量ボタン押下時*/CAMERA_VOLUME_DISP,
    /*音量取得*/CAMERA_VOLUME_GET,
    /*音量設定*/CAMERA_VOLUME_SET,
    /*動画開始*/ CAMERA_MOVIE_START,
    /*動画終了*/ CAMERA_MOVIE_END,
    /*マイクボタンON時*/ CAMERA_VOICE_START,
    /*マイクボタンOFF時*/ CAMERA_VOICE_END,
    /*屋外カメラ画面  */ OUTDOOR_CAMERA_DISP,
    /*ベビーモニタ画面*/ BABY_MONITOR_DISP,
    /*動作制約解除  */ OPERATION_LIMIT_RELEASE,
    /*ストリーム再開*/   STREAM_RESTART,
    //* ***************************************************************************
    // * 屋外カメラ
    //* ***************************************************************************
    /*カメラ設定画面表示*/OUTDOOR_CAMERA_SETTING_DISP,
    /*カメラ設定取得*/OUTDOOR_CAMERA_SETTING_GET,
    /*カメラ設定設定*/OUTDOOR_CAMERA_SETTING_SET,
    /*カメラ設定保持*/OUTDOOR_CAMERA_SETTING_SET_KEEP,
    /*屋外カメラReturn */ OUTDOOR_CAMERA_BACK,
    //* ***************************************************************************
    // * ベビーモニタ
    //* ***************************************************************************
    /*カメラ設定保持*/BABY_MONITOR_SETTING_SET_KEEP,
    /*カメラ設定画面表示*/BABY_MONITOR_SETTING_DISP,
    /*カメラ設定取得*/BABY_MONITOR_SETTING_GET,
    /*カメラ設定設定*/BABY_MONITOR_SETTING_SET,
    /*ベビーモニタReturn */ BABY_MONITOR_BACK,
    /**
     * Declared right after BABY_MONITOR_BACK as its own constant, so a switch over UiEvent must
     * handle the two separately. Ordinals follow declaration order, so inserting, removing or
     * moving a constant here renumbers every later one. That matters to anything that stores
     * ordinal() or indexes into values(). Renaming any constant also changes the string returned
     * by name() and the one valueOf() accepts.
     */
    BABY_MONITOR_BACK_SENS,
    //* ***************************************************************************
    // * カメラ共通設定画面
    //* ***************************************************************************
    /*共通カメラ設定画面　選択*/CAMERA_COMMON_SETTING_DISP,
    /*共通カメラ設定取得*/CAMERA_COMMON_SETTING_GET,
    /*共通カメラ設定設定*/CAMERA_COMMON_SETTING_SET,
    /*屋外カメラ録音設定 */ OUTDOOR_CAMERA_AUDIO_RECORDING_SET,
    /*ベビーモニター録音設定 */ BABY_MONITOR_AUDIO_RECORDING_SET,
    /*ベビーモニタ センサーログ画面 */ BABY_MONITOR_SENSOR_LOG_DISP,
    /*ベビーモニタ センサーログ取得 */ BABY_MONITOR_SENSOR_LOG_GET,
    /*メロディ再生開始 */ BABY_MONITOR_MELODY_START,
    /*メロディ再生停止 */ BABY_MONITOR_MELODY_STOP,
    //* ***************************************************************************
    //* 録画一覧画面
    //* ***************************************************************************
    /*録画一覧画面　起動*/RECORDING_LIST_DISP,
    /*録画一覧画面　終了*/RECORDING_LIST_FINISH,
    /*録画一覧画面　削除*/RECORDING_LIST_DELETE,
    /*録画一覧画面　一括削除*/RECORDING_LIST_DELETE_ALL,
    /*録画一覧画面　個別削除*/RECORDING_LIST_DELETE_ONE,
    /*録画画像DL*/ RECORDING_DOWNLORD,

    //* ***************************************************************************
    //* カメラ通報に対するアプリでの動作
    //* ***************************************************************************

    /*カメラ状態悪化系プッシュ*/CAMERA_STATE_NG_PUSH,
    /*カメラ動体プッシュ*/CAMERA_MOTION_PUSH,
    /*アラート停止 */ ALERT_STOP,

    /*録画日付リスト取得*/RECORDING_DATE_LIST_GET,
    /*録画リスト取得*/RECORDING_LIST_AT_DATE_GET,
    /*録画リスト取得(保持)*/RECORDING_LIST_AT_DATE_GET_KEEP,
    /*録画日付リスト　削除*/RECORDING_DATE_LIST_DELETE,
    /*録画日付リスト　一括削除*/RECORDING_DATE_LIST_DELETE_ALL,

    //* ***************************************************************************
    //* * カメラコントロール　各種タイマー関連
    //* ****************************************************************************
    /**デバイスプロファイル表示 */ DEVICE_PROFILES_DISP,
    /**各種定期受信タイマー停止 */ CAMERA_STOP_UPDATE_TIMERS,
    /** リレーサーバタイマー開始 */ CAMERA_START_RELAY_TIMER,
    /** ライブ再生時間制限完了 */ CAMERA_LIMIT_STOP_LIVE,
    /** デコードカウントタイマー開始 */ CAMERA_START_DECODE_COUNT_TIMER,

    //* ************************************************************************
    //* HDカメラ
    //* ************************************************************************
    /** HDカメラ表示*/ HD_CAMERA_DISP,
    /*マイクボタンON時(半二重) CAMERA_VOICE_START のバリエーション*/
    CAMERA_VOICE_START_HALF_DUPLEX,
    /*マイクボタンOFF時(半二重) CAMERA_VOICE_END のバリエーション*/
    CAMERA_VOICE_END_HALF_DUPLEX,

    /*選択*/
    SELECT,
    /*プラグ起動*/
    START_PLUG,

    /**AP検索*/AP_SCAN,
    /**AP接続*/AP_CONNECT,

    /**再検索*/SOFTAP_SCAN,
    /**ソフトAP接続*/SOFT_APCONNECT,
    /**ソフトAP<FAN用>接続*/SOFTAP_FAN_CONNECT,
    /**Wi-Fi切断*/WIFI_DISCONNECT,
    /**初回登録　検索*/SEARCH_FIRST,
    /**ソフトAP説明*/EXPLAIN_SOFTAP,

    /**ＳＳＩＤ選択*/WIFI_LIST,

    /*ユーザーID・パスワード変更*/START_UP_CHANGE_PASSWORD,

    //* ***********************************************************************
    //* センサーからの通報
    //* **********************************************************************
    /*センサの状態悪化プッシュ*/START_SENSOR_ALERT,

    /*ログイン*/START_LOGIN,
    /*ログアウト*/START_LOGOUT,
    /*VIANA接続*/VIANA_CONNECT,
    /*VIANA切断*/VIANA_DISCONNECT,
    /*HDCAM VIANA接続*/HDCAM_VIANA_CONNECT ,
    /*未操作タイマー更新*/ UPDATE_NON_OPERATION_TIMER,

    //* ************************************************************************
    //* ファームウェアアップデート確認
    //* ***********************************************************************
    /*アップデート確認開始*/START_FW_UPDATE_CONFRIM,
    /*アップデート確認一時停止*/PAUSE_FW_UPDATE_CONFRIM,
    /*アップデート確認停止*/STOP_FW_UPDATE_CONFRIM,

    /*デバイスリスト更新*/DEVICE_UPDATE_DEVICE_LIST,

    /*初期設定からデバイスプロファイルへ*/INITIAL_TO_DEVICE_PROFILES ,

    //* ************************************************************************
    //* アプリケーションがバックグラウンドに入った
    //* ***********************************************************************
    BACK_GROUND,

    //* ************************************************************************
    //* マルチトリガーシナリオ取得
    //* ***********************************************************************
    GET_MULTI_TRIGGER_SCENARIO,
    /**
     * Thermostat counterpart of GET_MULTI_TRIGGER_SCENARIO under the same multi-trigger heading.
     * The two are distinct values, so a case written for one is never reached by the other.
     */
    GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO,
    //* ************************************************************************
    //* スマートスイッチ呼出
    //* ***********************************************************************
    START_SMART_SWITCH,

    /*終了 + ネットワーク初期化*/EXIT_AND_NETWORK_INITIALIZE_HMDECT,


    /*アラーム設定へ戻る*/
    HOME_TO_DEVICE_SETTING_ARM_DISARM,

    //* ********************************************************************
// * 「みまもり」
    //* *******************************************************************
    SETTING_MIMAMORI_DISP,         //「みまもり」表示
    SETTING_MIMAMORI_GET,         //「みまもり」取得
    SETTING_MIMAMORI_SET,         //「みまもり」設定
    SETTING_MIMAMORI_DEL,         //「みまもり」解除
    SETTING_MIMAMORI_SELECT,   //「みまもり」選択

    /*料金プラン取得*/
    PRICE_PLAN_GET,

    //* ************************************************************************
    //* 基地局切り替え時のDisconnect処理
    //* ***********************************************************************
    DISCONNECT_ON_CHANGE_BASE ,
    //* ************************************************************************
    //* 基地局切り替え時のConnect処理
    //* ***********************************************************************
    CONNECT_ON_CHANGE_BASE ,

    /*基地局切り替え開始*/
    CHANGE_BASE_STARTED,

    //* ************************************************************************
    //* 設定リセット完了時
    //* ***********************************************************************
    BACK_TO_TOP_ON_SETTING_RESET_DONE,
    /**
     * Second event for a completed settings reset, next to BACK_TO_TOP_ON_SETTING_RESET_DONE. The
     * follow-up is decided by which of the two constants is posted, so each needs its own case.
     */
    START_HOME_ON_SETTING_RESET_DONE,


    //* ***********************************************************************
    //* 初期設定選択
    //* **********************************************************************
    /*FAN開始*/START_FAN,
    /*選択画面*/ INITIAL_SELECT,
    /*HDCamera*/INITIAL_HDCAM,
    /*Hub*/INITIAL_HUB,


    //* ************************************************************************
    //* HDカメラ
    //* ***********************************************************************
    /*カメラ再検索*/HDCAM_RESCAN,
    /*カメラ追加 スキャンモード選択「OK」*/HDCAM_OK,
    /*カメラ選択*/CAMERA_SELECT,
    /*カメラ設定画面*/HDCAM_SETTING,
    /*録画日付リスト取得*/HDCAM_REC_GET_DATE_LIST,
    /*録画日付リスト取得結果*/HDCAM_REC_GET_DATE_RESULT,
    /*録画日付リスト取得キャンセル*/HDCAM_REC_CANCEL_DATE_LIST,
    /*録画日付リスト全削除*/HDCAM_REC_DELETE_DATE_ALL_LIST,
    /*録画日付リスト選択削除*/HDCAM_REC_DELETE_DATE_SELECT_LIST,
    /*録画日付リスト削除結果*/HDCAM_REC_DELETE_DATE_RESULT,
    /*録画日付リスト削除キャンセル*/HDCAM_REC_DELETE_CANCEL_DATE_LIST,
    /*録画リスト取得*/HDCAM_REC_GET_LIST,
    /*録画リスト取得結果*/HDCAM_REC_GET_LIST_RESULT,
    /*録画リスト取得キャンセル*/HDCAM_REC_CANCEL_LIST,
    /*録画リスト全削除*/HDCAM_REC_DELETE_ALL_LIST,
    /*録画リスト選択削除*/HDCAM_REC_DELETE_SELECT_LIST,
    /*録画リスト削除結果*/HDCAM_REC_DELETE_RESULT,
    /*録画リスト削除キャンセル*/HDCAM_REC_DELETE_CANCEL_LIST,
    /*録画一覧画面　起動*/HDCAM_RECORDING_LIST_DISP,
    /*録画一覧画面　終了*/HDCAM_RECORDING_LIST_FINISH,
    /*録画再生*/HDCAM_REC_PLAY,
    /*録画再生開始*/HDCAM_REC_PLAY_START,
    /*録画再生操作*/HDCAM_REC_PLAY_CONTROL,
    /*録画再生停止*/HDCAM_REC_PLAY_STOP,
    /*録画再生終了*/HDCAM_REC_FINISH,
    /*UPnPデバイス検索*/UPNP_DEVICE_SEARCH_TARGET,
    /*UPnPデバイス検索成功*/UPNP_DEVICE_SEARCH_RESULT_SUCCESS,
    /*UPnPデバイス検索失敗*/UPNP_DEVICE_SEARCH_RESULT_FAILED,
    /*UPnPバックグラウンド検索*/UPNP_BACKGROUND_SEARCH,
    /*UPnPバックグラウンド検索結果*/UPNP_BACKGROUND_SEARCH_RESULT,
    /*HDカメラ選択*/HDCAM_HD_CAMERA_SELECT,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_BRIGHTNESS,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_RESOLUTION,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_FRAME_RATE,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_OVERWRITE,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_TALK_MODE,
    /*カメラ設定画面*/HDCAM_VIDEO_SETTING_ANTI_FLICKER,
    /*カメラ設定画面 プロファイル Get*/HDCAM_VIDEO_SETTING_GET_CAM_PROFILE,
    /*カメラ設定画面 Channels*/HDCAM_VIDEO_SETTING_GET_CHANNELS,
    /*カメラ設定画面 VideoRecord*/HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD,
    /*スマート録画　登録画面へ（Add）*/SMART_RECORDING_TRIGGER_ADD,
    /*スマート録画　登録画面へ（Edit）*/SMART_RECORDING_TRIGGER_EDIT,
    /*スマート録画リスト画面へ */SMART_RECORDING_TRIGGER_LIST,
    /*スピーカー音量 Get*/HDCAM_GET_SPEAKER_VOLUME ,
    /*スピーカー音量 Set*/HDCAM_SET_SPEAKER_VOLUME ,
    /*カメラ設定画面 WDR/HLS*/HDCAM_VIDEO_SETTING_WDR_HLS,

    /*終了*/ EXIT_HMDECT_FOR_HDCAM,
    /*IPカメラ登録解除*/HDCAM_DEREGISTRATION,
    /*登録解除 個別*/HDCAM_DEREGISTRATION_FROM_SETTING,
    /*登録*/HDCAM_REGIST,
    /*ログイン*/HDCAM_CHECK_LOGIN,
    /*一時会話 通話ボタン*/HDCAM_START_TEMPORARY_TALK,
    /*全カメラのリスト取得*/GET_ALL_CAMERA_LIST,

    /*DECTカメラ情報取得*/GET_DECT_CAMERA_INFO,
    /*直接映像表示 ベビーモニタ*/DIRECT_BABY_MONITOR_DISP,
    /*直接映像表示 屋外カメラ*/DIRECT_OUTDOOR_CAMERA_DISP,
    /*ステータス取得*/HDCAM_GET_STATUS,
    /*再生開始成功*/HDCAM_START_PLAYBACK_SUCCESS,
    //* ***************************************************************************
// * * 機器登録
    //* ****************************************************************************
    /*HDカメラ統合設定開始*/START_SETTING_HDCAM_INTEGRATE,
    /*登録開始*/START_REGISTRATION,

    //* ***********************************************************************
    //* 各カメラ Push受信後のStep
    //* **********************************************************************
    //Web Socket接続　遠隔接続
    /*Push受信　接続開始*/HDCAMERAS_REMOTE_CONNECT_START,
    /*遠隔接続 次画面表示*/HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW,
    /*WebSocket接続*/HDCAMERAS_WEBSOCKET_CONNECT,
    /*WebSocket登録解除*/HDCAMERAS_WEBSOCKET_DEREGISTRATION,
    /*WebSocket終了*/HDCAMERAS_WEBSOCKET_TERMINATE,

    //* ************************************************************************
    //* カメラレンジ制御
    //* *************************************************************************
    CAMERA_RANGE_CONTROL,

    HDCAMERAS_START_HOME_RESET_SCREEN,//ホームリセット画面開始
    /**
     * One of several first-search events, along with SEARCH_FIRST, HNC800_HDCAM_SEARCH_FIRST and
     * HDCAM18_SEARCH_FIRST. Each is a separate value, so handling added for one does not cover the
     * others.
     */
    HDCAMERAS_SEARCH_FIRST,
    /**
     * Separate from CAMERA_LIST_STOP_LIVE and HDCAM_REC_PLAY_STOP. A handler written for either of
     * those does not receive this value.
     */
    HDCAMERAS_STOP_VIDEO_STREAM,

    //デバイス選択画面に戻る
    HDCAMERAS_SETUP_DEVICE_SELECT_HOME,

    //サーバーメンテナンスXMLダウンロード
    DOWNLOAD_XML_SERVER_MAINTENANCE,

    //録画再生
    HDCAMERAS_REC_PLAY,
    /*録画リストから再生*/HDCAMERAS_REC_PLAY_FROM_LIST,
    /*録画画像取得*/HDCAMERAS_GET_RECORD_IMAGE,
    //ベース局バックグラウンド検索
    HDCAMERAS_BS_BACKGROUND_SEARCH,
    /**
     * Result event paired with HDCAMERAS_BS_BACKGROUND_SEARCH, in the same request/result shape as
     * UPNP_BACKGROUND_SEARCH and UPNP_BACKGROUND_SEARCH_RESULT. The request and its result are
     * different values, so a case for one never sees the other.
     */
    HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT,
    /**
     * Manual variant of the base-station background search. It is distinct from
     * HDCAMERAS_BS_BACKGROUND_SEARCH, so a switch that lists only that constant sends this value
     * to its default branch.
     */
    HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL,

    /*検知設定表示*/HDCAMERAS_COMMON_SETTING_DETECTION_DISP,
    /*HNC800 HDカメラ初回検索*/HNC800_HDCAM_SEARCH_FIRST,
    /*HNC800 カメラ選択トップ開始*/HNC800_START_CAMERA_SELECT_TOP,
    /*HNC800 接続設定開始*/HNC800_START_CONNECTION_SETTING,
    /*HNC800 HDカメラ選択*/HNC800_HDCAM_HD_CAMERA_SELECT,
    /*HNC800 デバイス選択*/HNC800_HDCAMERAS_SETUP_DEVICE_SELECT,
    /*HNC800 デバイス選択画面に戻る*/HNC800_HDCAMERAS_SETUP_DEVICE_SELECT_HOME,
    /*HNC800 HDカメラからの設定*/HNC800_SETTINGS_FROM_HDCAM,

    //* *********************************************************************
// * HDCAMERA18系
    //* ***********************************************************************
    /*HDCAMERA18系CameraSearch初期起動*/HDCAM18_SEARCH_FIRST,
    /*HDCAMERA18系wifi情報取得*/HDCAM18_SOFTAP_GET_WIFI_INFO,
    /*HDCAMERA18系録画リストより録画転送処理*/HDCAMERAS_DIGA_TRANSFER_RECORDINGFILE,
    /*HDCAMERA18系録画リスト転送時のSDカードチェック処理*/HDCAMERAS_DIGA_SDCARD_CHECK,
    /*HDCAMERA18系接続操作DIGAスキャン*/HDCAMERAS_DIGA_SEARCH,
    /*HDCAMERA18系接続操作DIGAスキャンリストから選択*/HDCAMERAS_DIGA_REGISTER,
    /*HDCAMERA18系接続操作DIGA接続方式選択*/HDCAMERAS_DIGA_REGIST_CAMERAMODE,
    /*HDCAMERA18系接続操作DIGA登録実行*/HDCAMERAS_DIGA_REGIST_EXECUTE,
    /*HDCAMERA18系接続操作DIGA転送モード取得*/HDCAMERAS_DIGA_GET_TRANSFERMODE,
    /*HDCAMERA18系接続操作DIGA転送モード選択*/HDCAMERAS_DIGA_SET_TRANSFERMODE,
    /*HDCAMERA18系接続操作DIGA登録解除*/HDCAMERAS_DIGA_DEREGISTER,
    /*HDCAMERA18系接続時の初期設定開始*/HDCAMERAS_DIGA_INITIAL_START,
    /*HDCAMERA18系接続時の初期設定終了*/HDCAMERAS_DIGA_INITIAL_END,
    /*HDCAMERA18系録画リストよりDropBox転送処理*/HDCAMERAS_DROPBOX_TRANSFER_RECORDINGFILE,
    /*HDCAMERA18系DROPBOXアカウント情報取得*/HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO,
    /*HDCAMERA18系DROPBOXアカウントログインURL取得*/HDCAMERAS_DROPBOX_GET_LOGIN_URL,
    /*HDCAMERA18系DROPBOXアカウント認証コード設定*/HDCAMERAS_DROPBOX_SET_AUTH_CODE,
    /*HDCAMERA18系DROPBOX転送モード選択*/HDCAMERAS_DROPBOX_SET_TRANSFERMODE,
    /*HDCAMERA18系DROPBOXアカウント削除*/HDCAMERAS_DROPBOX_DELETE_ACCOUNT,
    /*HDCAMERA18系DROPBOXアクセストークン取得処理*/HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN,
    /*HDCAMERA N105接続Scan用*/HDN105_UPNP_SEARCH,

    /*ライト設定表示 */ HDCAMERAS_COMMON_SETTING_LIGHTING_DISP,
    /*BTスキャン*/HDCAM18_INITIAL_BT_SCAN,
    /*BTで検出されたカメラが選択された*/HDCAM18_SELECTED_BT,
    /*BT接続*/HDCAM18_INITIAL_BT_CONNECT,
    /*BT接続 MTUサイズ取得*/HDCAM18_GET_MTU_SIZE,
    /*BT接続 GATT情報取得*/HDCAM18_GET_INFO_GATT,
    /*BT接続 初期設定*/INITIAL_BT_INITIAL_SETUP,
    /*BT切断*/INITIAL_BT_DISCONNECT,
    /*録画ダウンロード*/HDCAM19_DOWNLOAD_RECORD,
    /*録画ダウンロード中止*/HDCAM19_CANCEL_DL_RECORD

}
