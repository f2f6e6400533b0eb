package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.os.Handler;
import android.os.HandlerThread;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;

/**
 * This class bridges UI screen events into messages posted to one Handler, plus direct calls into
 * the call-control manager. All message delivery goes through that single handler, so events are
 * processed in posting order, except where a case removes pending messages or posts with a delay.
 */
public class ConnectionEventHandler implements ResultListener,
        WifiListener, OtherEventListener, CallEventListener , ScreenChangeListener, WifiNetworkListener,  ViewCallback
{
    /**
     * This public field is not read or written by the dispatch below.
     */
    public UiEvent screen;

    private TelephoneStateHandler currentState;
    /**
     * The call-control singleton is captured when this object is created. Events that this class
     * does not route to its own handler are forwarded there.
     */
    private ControlManager callManager = ControlManager.getInstance();

    /**
     * handlerThread and handler start as null. handler must be assigned before any event routed to
     * it arrives, or the post throws NullPointerException. Only INITIAL_PHONE,
     * START_ANS_DEV_GREETING_PRE and events falling to the default branch avoid it.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;



    /** {@inheritDoc} */
    @Override
    public void onEventHandled(final UiEvent item)
    {
        // currentState must be set before the first event arrives, because every call reads its
        // state name here, including events that never touch the handler.
        CameraLogger.logTrace("[" + currentState.getStateName() + "]Event Send :UI    item = " + item);

        // The item must not be null. A switch on a null enum throws NullPointerException, and that
        // happens after the trace line above has already been written.
        switch (item) {
            case INITIAL:
                // Plain INITIAL starts the security-side initialisation only. Its phone-side
                // counterpart is INITIAL_PHONE below.
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SECURITY.getCode());
                break;
            case INITIAL_PHONE:
                // INITIAL_PHONE reaches callManager as UiEvent.INITIAL, not as itself, and nothing
                // is posted to the handler. Plain INITIAL, by contrast, goes only to the handler
                // as UI_INITIAL_SECURITY.
                callManager.onEventHandled(UiEvent.INITIAL);
                break;
            case ADD_HUB:
                handler.sendEmptyMessage(EventCode.UI_ADD_HUB.getCode());
                break;
            case START_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case END_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case END_MAINTENANCE_MODE_TO_TOP_SCREEN:
                // fall through
            case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN:
                // fall through
            case FINISH_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case FINISH_MAINTENANCE_MODE_NO_FAN:
                {
                    CameraLogger.logVerbose("Maintenance mode item: " + item);
                    // All six maintenance events share one code and differ only by msg.obj. The
                    // receiver must switch on the UiEvent it finds there. An event added to this
                    // group without matching handling there reaches the handler but is not told
                    // apart.
                    handler.sendMessage(handler.obtainMessage(
                        EventCode.UI_MAINTENANCE_MODE_FAN_PROFILES.getCode(), item));
                    return;
                }
            case SEARCH_AP:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_AP.getCode());
                break;
            case SEARCH_ADD:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_ADD.getCode());
                break;
            case SEARCH_REGIST:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_REGIST.getCode());
                break;
            // SEARCH_BASE is the only event that is both posted to the handler and forwarded to
            // callManager. Posting only queues the message, so callManager handles the event
            // without waiting for it. If the handler runs on another thread, either side may act
            // first.
            case SEARCH_BASE:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_BASE.getCode());
                // This return, like the one in the maintenance block, skips anything placed after
                // the switch. Any code added there would not run for these events, though it would
                // run for every case that uses break.
                callManager.onEventHandled(item);
                return;
            case SELECT_HUB:
                handler.sendEmptyMessage(EventCode.UI_SELECT_HUB.getCode());
                break;
            case HUBLIST_DEREGISTRATION_FROM_HUB:
                handler.sendEmptyMessage(EventCode.UI_HUBLIST_DEREGISTRATION_FROM_HUB.getCode());
                break;
            case ABORT_BASE_REGIST:
                handler.sendEmptyMessage(EventCode.UI_ABORT_BASE_REGIST.getCode());
                break;
            case START_HOMESECURITY_TOP:
                handler.sendEmptyMessage(EventCode.UI_START_HOME.getCode());
                break;
            case START_UP_CHANGE_PASSWORD:
                handler.sendEmptyMessage(EventCode.UI_START_UP_CHANGE_PASSWORD.getCode());
                break;
            case START_DIAL:
                handler.sendEmptyMessage(EventCode.UI_START_DIAL.getCode());
                break;
            case START_CAMERA_LIST:
                handler.sendEmptyMessage(EventCode.UI_START_CAMERA_LIST.getCode());
                break;
            case START_SENSOR:
                handler.sendEmptyMessage(EventCode.UI_START_SENSOR.getCode());
                break;
            case START_SENSOR_ALERT:
                handler.sendEmptyMessage(EventCode.UI_START_SENSOR_ALERT.getCode());
                break;
            case START_CONTROL_DEVICES:
                // fall through
            case START_SMART_PLUG:
                // fall through
            case START_SMART_PLUG_POWER:
                // fall through
            case START_SMART_PLUG_ALERT:
                // fall through
            case START_THERMOSTAT_DEVICES:
                // fall through
            case START_THERMOSTAT_CONTROLLER:
                // fall through
            case START_SMART_SWITCH:
                // fall through
            case START_CONTROL_ANY_DEVICES:
                // fall through
            case START_THERMOSTAT_ACCOUNT_GET:
                // fall through
            case START_FAN:
                // Every device-control start shares UI_START_CONTROL_DEVICES and is told apart
                // only by the UiEvent placed in obj. For example, START_FAN and START_SMART_PLUG
                // arrive with the same what value.
                handler.sendMessage(handler.obtainMessage(
                    EventCode.UI_START_CONTROL_DEVICES.getCode(), item));
                break;
            case START_SMART_CONTROL:
                handler.sendEmptyMessage(EventCode.UI_START_SMART_CONTROL.getCode());
                break;
            case START_DEVICE_SETTING:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING.getCode());
                break;
            case START_DEVICE_SETTING_ARM_DISARM:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_ARM_DISARM.getCode());
                break;
            case START_DEVICE_SETTING_DEREGISTRATION_SELECT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEREGISTRATION_SELECT.getCode());
                break;
            case START_DEVICE_SETTING_SIGNAL_STRENGTH:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_SIGNAL_STRENGTH.getCode());
                break;
            case START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK.getCode());
                break;
            case START_DEVICE_SETTING_DEVICE_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEVICE_SETTING.getCode());
                break;
            case START_DEVICE_SETTING_DEVICE_SETTING_CHANGE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEVICE_SETTING_CHANGE.getCode());
                break;
            case START_DEVICE_SETTING_WIFI_SETTING:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_WIFI_SETTING.getCode());
                break;
            case START_SETTING_SELECT_STARTING_WIRELESS:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_SELECT_STARTING_WIRELESS.getCode());
                break;
            case START_DEVICE_SETTING_STATUSBAR_NOTIFICATION:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_STATUSBAR_NOTIFICATION.getCode());
                break;
            case START_DEVICE_SETTING_GENERAL:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_GENERAL.getCode());
                break;
            case START_SETTING_HDCAM_INTEGRATE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_HDCAMERA_INTEGRATE.getCode());
                break;
            case START_DEVICE_SETTING_RESET:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_RESET.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_START:
                handler.sendEmptyMessage(EventCode.UI_DEREGISTRATION_MYDEVICE_START.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_END_INITIALIZED:
                handler.sendEmptyMessage(
                    EventCode.UI_DEREGISTRATION_MYDEVICE_END_INITIALIZED.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_END_SUCCESS:
                handler.sendEmptyMessage(
                    EventCode.UI_DEREGISTRATION_MYDEVICE_END_SUCCESS.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_ERROR:
                handler.sendEmptyMessage(EventCode.UI_DEREGISTRATION_MYDEVICE_ERROR.getCode());
                break;
            case START_REGISTRATION:
                // START_REGISTRATION is delivered under UI_HOME rather than a
                // registration-specific code. It carries the item in obj so the receiver can tell
                // it from other home messages.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_HOME.getCode(), item));
                break;
            case CAMERA_LIST_START_LIVE:
                // fall through
            case CAMERA_LIST_STOP_LIVE:
                // fall through
            case CAMERA_TO_HOME:
                // fall through
            case CAMERA_FINISH:
                // fall through
            case CAMERA_PHOTO_DISP:
                // fall through
            case CAMERA_VOLUME_DISP:
                // fall through
            case CAMERA_VOLUME_GET:
                // fall through
            case CAMERA_VOLUME_SET:
                // fall through
            case CAMERA_MOVIE_START:
                // fall through
            case CAMERA_MOVIE_END:
                // fall through
            case CAMERA_VOICE_START:
                // fall through
            case CAMERA_VOICE_END:
                // fall through
            case OPERATION_LIMIT_RELEASE:
                // fall through
            case STREAM_RESTART:
                // fall through
            case OUTDOOR_CAMERA_SETTING_DISP:
                // fall through
            case BABY_MONITOR_SETTING_DISP:
                // fall through
            case OUTDOOR_CAMERA_SETTING_GET:
                // fall through
            case OUTDOOR_CAMERA_SETTING_SET:
                // fall through
            case OUTDOOR_CAMERA_BACK:
                // fall through
            case OUTDOOR_CAMERA_SETTING_SET_KEEP:
                // fall through
            case BABY_MONITOR_SETTING_SET_KEEP:
                // fall through
            case BABY_MONITOR_SETTING_GET:
                // fall through
            case BABY_MONITOR_SETTING_SET:
                // fall through
            case BABY_MONITOR_BACK:
                // fall through
            case BABY_MONITOR_BACK_SENS:
                // fall through
            case OUTDOOR_CAMERA_DISP:
                // fall through
            case BABY_MONITOR_DISP:
                // fall through
            case CAMERA_COMMON_SETTING_DISP:
                // fall through
            case CAMERA_COMMON_SETTING_GET:
                // fall through
            case CAMERA_COMMON_SETTING_SET:
                // fall through
            case OUTDOOR_CAMERA_AUDIO_RECORDING_SET:
                // fall through
            case BABY_MONITOR_AUDIO_RECORDING_SET:
                // fall through
            case BABY_MONITOR_SENSOR_LOG_DISP:
                // fall through
            case BABY_MONITOR_SENSOR_LOG_GET:
                // fall through
            case BABY_MONITOR_MELODY_START:
                // fall through
            case BABY_MONITOR_MELODY_STOP:
                // fall through
            case RECORDING_LIST_DISP:
                // fall through
            case RECORDING_LIST_FINISH:
                // fall through
            case RECORDING_LIST_DELETE:
                // fall through
            case RECORDING_LIST_DELETE_ALL:
                // fall through
            case RECORDING_LIST_DELETE_ONE:
                // fall through
            case RECORDING_DOWNLORD:
                // fall through
            case CAMERA_STATE_NG_PUSH:
                // fall through
            case CAMERA_MOTION_PUSH:
                // fall through
            case ALERT_STOP:
                // fall through
            case RECORDING_DATE_LIST_GET:
                // fall through
            case RECORDING_LIST_AT_DATE_GET:
                // fall through
            case RECORDING_LIST_AT_DATE_GET_KEEP:
                // fall through
            case RECORDING_DATE_LIST_DELETE:
                // fall through
            case RECORDING_DATE_LIST_DELETE_ALL:
                // fall through
            case DEVICE_PROFILES_DISP:
                // fall through
            case CAMERA_STOP_UPDATE_TIMERS:
                // fall through
            case CAMERA_START_RELAY_TIMER:
                // fall through
            case CAMERA_LIMIT_STOP_LIVE:
                // fall through
            case CAMERA_START_DECODE_COUNT_TIMER:
                // fall through
            case HD_CAMERA_DISP:
                // fall through
            case CAMERA_VOICE_START_HALF_DUPLEX:
                // fall through
            case CAMERA_VOICE_END_HALF_DUPLEX:
                // fall through
            case HDCAM_VIDEO_SETTING_BRIGHTNESS:
                // fall through
            case HDCAM_VIDEO_SETTING_RESOLUTION:
                // fall through
            case HDCAM_VIDEO_SETTING_FRAME_RATE:
                // fall through
            case HDCAM_VIDEO_SETTING_ANTI_FLICKER:
                // fall through
            case HDCAM_VIDEO_SETTING_OVERWRITE:
                // fall through
            case HDCAM_VIDEO_SETTING_WDR_HLS:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_CAM_PROFILE:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_CHANNELS:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD:
                // fall through
            case HDCAM_GET_SPEAKER_VOLUME:
                // fall through
            case HDCAM_SET_SPEAKER_VOLUME:
                // fall through
            case HDCAM_RECORDING_LIST_DISP:
                // fall through
            case HDCAM_RECORDING_LIST_FINISH:
                // fall through
            case HDCAM_REC_GET_DATE_LIST:
                // fall through
            case HDCAM_REC_GET_DATE_RESULT:
                // fall through
            case HDCAM_REC_CANCEL_DATE_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_ALL_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_SELECT_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_RESULT:
                // fall through
            case HDCAM_REC_DELETE_CANCEL_DATE_LIST:
                // fall through
            case HDCAM_REC_GET_LIST:
                // fall through
            case HDCAM_REC_GET_LIST_RESULT:
                // fall through
            case HDCAM_REC_CANCEL_LIST:
                // fall through
            case HDCAM_REC_DELETE_ALL_LIST:
                // fall through
            case HDCAM_REC_DELETE_SELECT_LIST:
                // fall through
            case HDCAM_REC_DELETE_RESULT:
                // fall through
            case HDCAM_REC_DELETE_CANCEL_LIST:
                // fall through
            case HDCAM_REC_PLAY:
                // fall through
            case HDCAM_REC_PLAY_START:
                // fall through
            case HDCAM_REC_PLAY_CONTROL:
                // fall through
            case HDCAM_REC_PLAY_STOP:
                // fall through
            case HDCAM_REC_FINISH:
                // fall through
            case HDCAM_START_TEMPORARY_TALK:
                // fall through
            case GET_DECT_CAMERA_INFO:
                // fall through
            case DIRECT_BABY_MONITOR_DISP:
                // fall through
            case DIRECT_OUTDOOR_CAMERA_DISP:
                // fall through
            case HDCAM_GET_STATUS:
                // fall through
            case HDCAM_START_PLAYBACK_SUCCESS:
                // fall through
            case HDCAMERAS_STOP_VIDEO_STREAM:
                // fall through
            case HDCAMERAS_REC_PLAY:
                // fall through
            case HDCAMERAS_REC_PLAY_FROM_LIST:
                // fall through
            case HDCAMERAS_COMMON_SETTING_DETECTION_DISP:
                // fall through
            case HDCAMERAS_COMMON_SETTING_LIGHTING_DISP:
                // This large group shares the single code UI_CAMERA, with the originating UiEvent
                // in obj. Adding a camera-related event to this list routes it to the same
                // receiver, which must recognise the new value in obj.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_CAMERA.getCode(), item));
                break;
            case START_DEVICE_SETTING_CONTRACT_NUMBER:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_CONTRACT_NUMBER.getCode());
                break;
            // Both telephone-menu events post the same empty message. The receiver cannot tell
            // whether the menu came from the first-ring variant.
            case START_TELEPHONE_MENU:
                // fall through
            case START_TELEPHONE_MENU_FIRST_RING:
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_MENU.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_SINGLE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_SINGLE.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_RANGE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_RANGE.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_EDIT.getCode());
                break;
            case START_TELEPHONE_MENU_SECOND:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_MENU_SECOND.getCode());
                break;
            case START_TELEPHONE_EDIT:
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_EDIT.getCode());
                break;
            case START_TELEPHONE_AREA_CODE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_AREA_CODE.getCode());
                break;
            case START_TELEPHONE_AOH_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_AOH_SETTING.getCode());
                break;
            case START_TELEPHONE_HUB_PIN:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_HUB_PIN.getCode());
                break;
            case START_TELEPHONE_COUNTRY:
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_COUNTRY.getCode());
                break;
            case START_ANSWERING_DEVICE:
                handler.sendEmptyMessage(EventCode.UI_START_ANSWERING_DEVICE.getCode());
                break;
            case START_ANS_DEV_GREETING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_GREETING.getCode());
                break;
            case START_ANS_DEV_GREETING_RECORD:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_GREETING_RECORD.getCode());
                break;
            case START_ANS_DEV_GREETING_CHECK:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_GREETING_CHECK.getCode());
                break;
            // START_ANS_DEV_GREETING_PRE is consumed here with no effect. Nothing is posted, and
            // because it has a case it does not fall to the default branch, so callManager never
            // sees it either.
            case START_ANS_DEV_GREETING_PRE:
                break;
            case START_ANS_DEV_NEW_MSG_ALERT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT.getCode());
                break;
            case START_ANS_DEV_NEW_MSG_ALERT_OUTGOING:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING.getCode());
                break;
            case START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL.getCode());
                break;
            case START_ANS_DEV_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_EDIT.getCode());
                break;
            case START_ANS_DEV_SETTINGS:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_SETTINGS.getCode());
                break;
            case START_ANS_DEV_TELNUMBER_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_EDIT_TELNUMBER.getCode());
                break;
            case BACK:
                handler.sendEmptyMessage(EventCode.UI_BACK.getCode());
                break;
            case SOFTAP_CONNECT:
                handler.sendEmptyMessage(EventCode.WIFI_CONNECT_SOFTAP.getCode());
                break;
            case NOTIFY_AP_INFO:
                handler.sendEmptyMessage(EventCode.WIFI_NOTIFY_AP_INFO.getCode());
                break;
            case HTTP_REQUEST:
                handler.sendEmptyMessage(EventCode.HTTP_REQUEST.getCode());
                break;
            case GET_DEVICE_VIANA_INFO:
                handler.sendEmptyMessage(EventCode.VIANA_GET_DEVICE_INFO.getCode());
                break;
            case START_LOGIN:
                handler.sendEmptyMessage(EventCode.ACCOUNT_LOGIN.getCode());
                break;
            case START_LOGOUT:
                handler.sendEmptyMessage(EventCode.ACCOUNT_LOGOUT.getCode());
                break;
            case VIANA_CONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_CONNECT.getCode());
                break;
            case VIANA_DISCONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_DISCONNECT.getCode());
                break;
            case HDCAM_VIANA_CONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_CONNECT_HDCAM.getCode());
                break;
            case UPDATE_NON_OPERATION_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_NON_OPERATION.getCode());
                break;
            case EXIT_HMDECT:
                handler.sendEmptyMessage(EventCode.UI_EXIT_HMDECT.getCode());
                break;
            case EXIT_AND_INITIALIZE_HMDECT:
                handler.sendEmptyMessage(
                    EventCode.UI_EXIT_AND_INITIALIZE_HMDECT.getCode());
                break;
            case START_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_START_FW_UPDATE_CONFRIM.getCode());
                break;
            case PAUSE_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_PAUSE_FW_UPDATE_CONFRIM.getCode());
                break;
            case STOP_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_STOP_FW_UPDATE_CONFRIM.getCode());
                break;
            case DEVICE_UPDATE_DEVICE_LIST:
                handler.sendEmptyMessage(EventCode.UI_DEVICE_UPDATE_NODE_LIST.getCode());
                break;
            case CLOSE:
                handler.sendEmptyMessage(EventCode.UI_CLOSE.getCode());
                break;
            case INITIAL_TO_DEVICE_PROFILES:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_TO_DEVICE_PROFILES.getCode());
                break;
            case BACK_GROUND:
                handler.sendEmptyMessage(EventCode.UI_BACK_GROUND.getCode());
                break;
            case GET_MULTI_TRIGGER_SCENARIO:
                // fall through
            case GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO:
                // The trace text is the same for both multi-trigger events. Only msg.obj tells
                // GET_MULTI_TRIGGER_SCENARIO apart from the thermostat variant.
                CameraLogger.logTrace("GET_MULTI_TRIGGER_SCENARIO");
                // UI_START_SMART_CONTROL has two senders. START_SMART_CONTROL posts it empty, with
                // obj null, while both multi-trigger events post it with the UiEvent in obj. The
                // receiver must treat null obj as the plain smart-control start.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_START_SMART_CONTROL.getCode(), item));
                break;
            case EXIT_AND_NETWORK_INITIALIZE_HMDECT:
                handler.sendEmptyMessage(
                    EventCode.UI_EXIT_AND_NETWORK_INITIALIZE_HMDECT.getCode());
                break;
            case START_THERMOSTAT_LOCATIONS:
                handler.sendEmptyMessage(EventCode.UI_START_THERMOSTAT_LOCATION.getCode());
                break;
            case START_DEVICE_THERMOSTAT:
                handler.sendEmptyMessage(EventCode.UI_START_DEVICE_THERMOSTAT.getCode());
                break;
            case START_THERMOSTAT_ACCOUNT:
                handler.sendEmptyMessage(EventCode.UI_START_THERMOSTAT_ACCOUNT.getCode());
                break;
            case SETTING_MIMAMORI_DISP:
                // fall through
            case SETTING_MIMAMORI_GET:
                // fall through
            case SETTING_MIMAMORI_SET:
                // fall through
            case SETTING_MIMAMORI_DEL:
                // fall through
            case SETTING_MIMAMORI_SELECT:
                // All five mimamori settings actions share UI_SETTING_MIMAMORI. The action is
                // carried only in msg.obj.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_SETTING_MIMAMORI.getCode(), item));
                break;
            case PRICE_PLAN_GET:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_PRICE_PLAN_GET.getCode(), item));
                break;
            case DISCONNECT_ON_CHANGE_BASE:
                // The change-base notifications each have their own code but still carry the item
                // in obj. Receivers may read it from there, as they do for the grouped events.
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_DISCONNECT_ON_CHANGE_BASE.getCode(), item));
                break;
            case CONNECT_ON_CHANGE_BASE:
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_CONNECT_ON_CHANGE_BASE.getCode(), item));
                break;
            case CHANGE_BASE_STARTED:
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_STARTED.getCode(), item));
                break;
            case BACK_TO_TOP_ON_SETTING_RESET_DONE:
                handler.sendEmptyMessage(EventCode.UI_BACK_TO_TOP_ON_SETTING_RESET_DONE.getCode());
                break;
            case INITIAL_SELECT:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SELECT.getCode());
                break;
            case INITIAL_HDCAM:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SET_HDCAM.getCode());
                break;
            case INITIAL_HUB:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SET_HUB.getCode());
                break;
            case HDCAM_RESCAN:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_RESCAN.getCode());
                break;
            case HDCAM_OK:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_OK.getCode());
                break;
            case START_CAMERA_SELECT_TOP:
                handler.sendEmptyMessage(EventCode.UI_START_CAMERA_SELECT_TOP.getCode());
                break;
            case CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.UI_CAMERA_SELECT.getCode());
                break;
            case HDCAM_SETTING:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_SETTING.getCode());
                break;
            case UPNP_DEVICE_SEARCH_TARGET:
                handler.sendEmptyMessage(EventCode.UI_UPNP_DEVICE_SEARCH_TARGET.getCode());
                break;
            case UPNP_DEVICE_SEARCH_RESULT_SUCCESS:
                // fall through
            case UPNP_DEVICE_SEARCH_RESULT_FAILED:
                // Success and failure of a UPnP search post the same code. The outcome is known
                // only from the UiEvent in obj.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_UPNP_DEVICE_SEARCH_RESULT.getCode(), item));
                break;
            case UPNP_BACKGROUND_SEARCH:
                // A new background search first stops the retry timer. It then removes any request
                // of this code still waiting in the queue, so this path leaves exactly one queued.
                // Rapid repeated events collapse into a single search instead of piling up.
                ModelInterface.getInstance()
                        .stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                handler.removeMessages(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode());
                // This is the only message of this code sent here, and it carries Boolean.TRUE in
                // obj. Any other sender of the same code must keep obj readable as a Boolean
                // wherever the receiver expects it.
                handler.sendMessage(handler
                        .obtainMessage(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode(), Boolean.TRUE));
                break;
            case UPNP_BACKGROUND_SEARCH_RESULT:
                // Older queued result messages are discarded first, so only the latest result
                // notification is delivered. The message carries no obj.
                handler.removeMessages(EventCode.UI_UPNP_BACKGROUND_SEARCH_RESULT.getCode());
                handler.sendMessage(
                        handler.obtainMessage(EventCode.UI_UPNP_BACKGROUND_SEARCH_RESULT.getCode()));
                break;
            case HDCAM_HD_CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_HD_CAMERA_SELECT.getCode());
                break;
            case HDCAM_EXIT:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_EXIT.getCode());
                break;
            case MANTANANCE_MODE_EXIT:
                handler.sendEmptyMessage(EventCode.UI_MANTANANCE_MODE_EXIT.getCode());
                break;
            case SMART_RECORDING_TRIGGER_ADD:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_ADD_TRIGGER.getCode());
                break;
            case SMART_RECORDING_TRIGGER_EDIT:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_EDIT_TRIGGER.getCode());
                break;
            case SMART_RECORDING_TRIGGER_LIST:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_LIST.getCode());
                break;
            case EXIT_HMDECT_FOR_HDCAM:
                handler.sendEmptyMessage(EventCode.UI_EXIT_HMDECT_FOR_HDCAM.getCode());
                break;
            case HDCAM_DEREGISTRATION:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_DEREGISTRATION.getCode());
                break;
            case HDCAM_DEREGISTRATION_FROM_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAM_DEREGISTRATION_FROM_SETTING.getCode());
                break;
            case HDCAM_REGIST:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_REGIST.getCode());
                break;
            case HDCAM_CHECK_LOGIN:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_LOGIN_CHECK.getCode());
                break;
            case GET_ALL_CAMERA_LIST:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_GET_ALL_CAMERA_LIST.getCode(), item));
                break;
            case HDCAMERAS_REMOTE_CONNECT_START:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT_START.getCode());
                break;
            case HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW.getCode());
                break;
            case HDCAMERAS_WEBSOCKET_CONNECT:
                handler.sendEmptyMessage(EventCode.WEBSOCKET_CONNECT.getCode());
                break;
            case HDCAMERAS_WEBSOCKET_TERMINATE:
                handler.sendEmptyMessage(EventCode.WEBSOCKET_TERMINATE.getCode());
                break;
            case HDCAMERAS_START_HOME_RESET_SCREEN:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_START_HOME_RESET_SCREEN.getCode());
                break;
            case HDCAMERAS_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_SEARCH_FIRST.getCode());
                break;
            case HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME.getCode());
                break;
            case DOWNLOAD_XML_SERVER_MAINTENANCE:
                handler.sendEmptyMessage(EventCode.HTTP_DOWNLOAD_XML_SERVER_MAINTENANCE.getCode());
                break;
            case HDCAMERAS_GET_RECORD_IMAGE:
                // Pending record-image requests are dropped before this one is queued, so a burst
                // of events is handled once. The message is built without obj, so obj is null.
                handler.removeMessages(EventCode.UI_HDCAMERAS_GET_RECORD_IMAGE.getCode());
                handler.sendMessage(
                        handler.obtainMessage(EventCode.UI_HDCAMERAS_GET_RECORD_IMAGE.getCode()));
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH:
                // Each event schedules its own message 2000 ms later, and earlier ones are not
                // removed. Three events within two seconds therefore produce three deliveries,
                // unlike the UPnP and record-image cases, which clear pending copies first.
                handler.sendEmptyMessageDelayed(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH.getCode(), 2000L);
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT:
                handler.sendEmptyMessage(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT.getCode());
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL:
                handler.sendEmptyMessage(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL.getCode());
                break;
            case HNC800_HDCAM_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.HNC800_UI_INITIAL_SET_HDCAM.getCode());
                break;
            case HNC800_START_CAMERA_SELECT_TOP:
                handler.sendEmptyMessage(EventCode.HNC800_UI_START_CAMERA_SELECT_TOP.getCode());
                break;
            case HNC800_START_CONNECTION_SETTING:
                handler.sendEmptyMessage(EventCode.HNC800_UI_START_CONNECTION_SETTING.getCode());
                break;
            case HNC800_HDCAM_HD_CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.HNC800_UI_HDCAM_HD_CAMERA_SELECT.getCode());
                break;
            case HNC800_HDCAMERAS_SETUP_DEVICE_SELECT:
                handler.sendEmptyMessage(
                        EventCode.HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT.getCode());
                break;
            case HNC800_HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                handler.sendEmptyMessage(
                        EventCode.HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME.getCode());
                break;
            case HNC800_SETTINGS_FROM_HDCAM:
                handler.sendEmptyMessage(EventCode.HNC800_UI_SETTINGS_FROM_HDCAM.getCode());
                break;
            case HDCAM18_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.UI_HDCAM18_SEARCH_FIRST.getCode());
                break;
            case HDCAM18_SOFTAP_GET_WIFI_INFO:
                handler.sendEmptyMessage(EventCode.UI_HDCAM18_SOFTAP_GET_WIFI_INFO.getCode());
                break;
            case HDCAMERAS_DIGA_SEARCH:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_DIGA_SEARCH.getCode());
                break;
            case HDCAMERAS_DIGA_REGISTER:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_DIGA_REGISTER.getCode());
                break;
            case HDCAMERAS_DIGA_REGIST_CAMERAMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_REGIST_CAMERAMODE.getCode());
                break;
            case HDCAMERAS_DIGA_REGIST_EXECUTE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_REGIST_EXECUTE.getCode());
                break;
            case HDCAMERAS_DIGA_SET_TRANSFERMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_SET_TRANSFERMODE.getCode());
                break;
            case HDCAMERAS_DIGA_DEREGISTER:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_DEREGISTER.getCode());
                break;
            case HDCAMERAS_DIGA_INITIAL_START:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_INITIAL_START.getCode());
                break;
            case HDCAMERAS_DIGA_INITIAL_END:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_INITIAL_END.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_LOGIN_URL:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_LOGIN_URL.getCode());
                break;
            case HDCAMERAS_DROPBOX_SET_AUTH_CODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_SET_AUTH_CODE.getCode());
                break;
            case HDCAMERAS_DROPBOX_SET_TRANSFERMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_SET_TRANSFERMODE.getCode());
                break;
            case HDCAMERAS_DROPBOX_DELETE_ACCOUNT:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_DELETE_ACCOUNT.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN.getCode());
                break;
            case HDN105_UPNP_SEARCH:
                // This stops the same retry timer as UPNP_BACKGROUND_SEARCH but posts a different
                // code, UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL. Pending copies are removed first,
                // so one event leaves one queued message, and its obj is null.
                ModelInterface.getInstance()
                        .stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                handler.removeMessages(
                        EventCode.UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL.getCode());
                handler.sendMessage(
                        handler.obtainMessage(
                                EventCode.UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL.getCode()));
                break;
            case HDCAM18_INITIAL_BT_SCAN:
                handler.sendEmptyMessage(EventCode.BT_INITIAL_SCAN.getCode());
                break;
            case HDCAM18_SELECTED_BT:
                handler.sendEmptyMessage(EventCode.BT_SELECTED.getCode());
                break;
            case HDCAM18_INITIAL_BT_CONNECT:
                handler.sendEmptyMessage(EventCode.BT_INITIAL_CONNECT.getCode());
                break;
            case HDCAM18_GET_MTU_SIZE:
                handler.sendEmptyMessage(EventCode.BT_GET_MTU_SIZE.getCode());
                break;
            case HDCAM18_GET_INFO_GATT:
                handler.sendEmptyMessage(EventCode.BT_GET_INFO_GATT.getCode());
                break;
            case INITIAL_BT_INITIAL_SETUP:
                handler.sendEmptyMessage(EventCode.INITIAL_BT_INITIAL_SETUP.getCode());
                break;
            case INITIAL_BT_DISCONNECT:
                handler.sendEmptyMessage(EventCode.INITIAL_BT_DISCONNECT.getCode());
                break;
            case HDCAM19_DOWNLOAD_RECORD:
                handler.sendEmptyMessage(EventCode.DL_RECORD_REQUEST.getCode());
                break;
            case HDCAM19_CANCEL_DL_RECORD:
                handler.sendEmptyMessage(EventCode.DL_RECORD_CANCEL.getCode());
                break;
            // Any UiEvent without a case above is passed to callManager unchanged and never
            // reaches the handler. A new screen event that needs the handler must get its own case
            // here, or it silently takes this path.
            default:
                callManager.onEventHandled(item);
                break;
        }
    }

}
