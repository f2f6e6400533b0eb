/*
 * Builds one Android dialog per numeric dialog id, choosing among alert, progress, picker, choice
 * and custom-layout dialogs in onCreateDialog. A caller creates the fragment with newInstance and
 * sets the id and any inputs through the setters before the framework calls onCreateDialog,
 * because the builders read those fields directly. Most button and key events are routed to the
 * host activity by casting it to listener interfaces, so the host must implement them. While a
 * dialog is open, its listeners write the user's choice back into the same fields, and the
 * activity reads it through the getters.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

/**
 * Dialog fragment that builds one of many dialogs, chosen by its dialog id.
 */
public class HdcamDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {

	/**
	 * Read by the switch in onCreateDialog and by onDismiss. It must be set with setDialogId
	 * before the dialog is created, because an id with no matching case makes onCreateDialog
	 * return null.
	 */
	private int dialogId;

	/**
	 * Text for the plain message dialogs (ids 2, 1010, 1019, 1057 and 2006 to 2008). For id 1068
	 * it is shown as the camera name inside the custom layout.
	 */
	private String message;
	/**
	 * Labels for the single-choice, multi-choice and resolution lists. The resolution adapter
	 * treats null as an empty list, while the other builders pass the array straight to the
	 * framework.
	 */
	private CharSequence[] items;
	/**
	 * Secondary text per row of the resolution list, indexed in step with items, so it needs at
	 * least as many entries. A null entry hides that row's description.
	 */
	private String[] descriptions;
	/**
	 * Check state for the multi-choice list. The dialog writes each click into this same array, so
	 * after the dialog closes getCheckedItems returns the user's choices.
	 */
	private boolean[] checkedItems;
	/**
	 * Labels for the number picker. The entry at index pickerValue is the chosen value, so the
	 * array must be non-empty when a picker dialog is built.
	 */
	private String[] displayValues;
	/**
	 * Unit label the picker uses instead of the resource string, only for ids 2004 and 2005 and
	 * only when non-null. No setter for it appears here.
	 */
	private String rightText;
	/**
	 * Starting row for the single-choice and resolution lists. It is overwritten on each row
	 * click, so the activity reads the choice through getSelectedIndex when it handles a button.
	 */
	private int selectedIndex;
	/**
	 * Current picker index. It is seeded by setPickerValue and updated on every wheel change.
	 */
	private int pickerValue;
	/**
	 * Written by the background thread of the firmware progress dialog and read on the Handler's
	 * thread when the bar is updated. Because it belongs to the fragment, it starts at 0 only on a
	 * fresh instance.
	 */
	private int firmwareProgress = 0;
	/**
	 * Created by initNameInput for the name dialog. While it is null, getNameText returns an empty
	 * string.
	 */
	private EditText nameInput;
	/**
	 * Toggle state for the "don't show" row of the notice dialog built for id 3006. It flips on
	 * each tap of the row.
	 */
	private boolean eoliaNoticeChecked = false;

	/**
	 * Attaches an empty arguments Bundle, so builders that call getArguments get a non-null
	 * Bundle. Their getInt("max") and getString lookups then return 0 or null unless the caller
	 * put those keys.
	 */
	public static HdcamDialogFragment newInstance() {
		
		final HdcamDialogFragment dialog = new HdcamDialogFragment();
		
		final Bundle args = new Bundle();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	/**
	 * Maps dialogId to a builder call carrying the title, message and button resources for that
	 * case. Several ids share a case; for example, 12 and 19 both get the same delete
	 * confirmation. An unknown id falls to the default branch and returns null. For ids 1 and 3003
	 * the fragment itself is made non-cancelable, so the back key does not dismiss the wait
	 * screen.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "] DialogId:" + dialogId);
		
		Dialog dialog = null;
		
		switch(dialogId) {
		case 1:
			dialog = createPleaseWaitDialog(R.string.dialog_title, R.string.please_wait);
			setCancelable(false);
			break;
		case 2:
			dialog = createMessageDialog(R.string.temperature_alert, R.string.ok);
			break;
		case 3:
			// A message resource of 0 makes createOptionalMessageDialog skip setMessage, so this
			// dialog shows only the title and an OK button.
			dialog = createOptionalMessageDialog(R.string.sound_detection_alert, 0, R.string.ok);
			break;
		case 4:
			dialog = createSingleChoiceDialog(R.string.ir_sensor_sensitivity, R.string.ok, 0);
			break;
		case 5:
			dialog = createSingleChoiceDialog(R.string.video_motion_sensitivity, R.string.ok, 0);
			break;
		case 6:
			dialog = createNumberPickerDialog(R.string.temperature_upper_limit, R.string.temp_c, R.string.ok);
			break;
		case 7:
			dialog = createNumberPickerDialog(R.string.temperature_lower_limit, R.string.temp_c, R.string.ok);
			break;
		case 8:
			dialog = createNumberPickerDialog(R.string.temperature_upper_limit, R.string.temp_f, R.string.ok);
			break;
		case 9:
			dialog = createNumberPickerDialog(R.string.temperature_lower_limit, R.string.temp_f, R.string.ok);
			break;
		case 10:
			// A title of 0 gives an untitled list with OK and Cancel buttons, both reported to the
			// activity.
			dialog = createSingleChoiceDialog(0, R.string.ok, R.string.cancel);
			break;
		case 11:
		// Both ids share one builder. Inside it, the id decides whether the stored level is read
		// from the speakerLevel or the speakerVolume setting.
		case 1058:
			dialog = createSpeakerVolumeDialog();
			break;
		case 12:
		case 19:
			dialog = createConfirmDialog(R.string.delete, R.string.content_will_deleted, R.string.ok, R.string.cancel);
			break;
		case 13:
			dialog = createConfirmDialog(R.string.erase_all, R.string.all_contents_will_deleted, R.string.ok, R.string.cancel);
			break;
		case 14:
			dialog = createConfirmDialog(R.string.save_to_smartphone, R.string.do_you_save_video, R.string.ok, R.string.cancel);
			break;
		case 15:
		case 21:
			dialog = createOptionalMessageDialog(R.string.error, R.string.failed_to_read, R.string.ok);
			break;
		case 16:
			// A positive resource of 0 leaves this horizontal progress dialog with only a Cancel
			// button. Its maximum comes from the max argument.
			dialog = showProgressDialog(R.string.retrieving, R.string.please_wait, 0, R.string.cancel);
			break;
		case 17:
			dialog = createOptionalMessageDialog(R.string.error, R.string.memory_not_enough, R.string.ok);
			break;
		case 18:
			dialog = createConfirmDialog(R.string.error, R.string.failed_to_retrieve, R.string.ok, R.string.cancel);
			break;
		case 20:
			dialog = createSingleChoiceDialog(R.string.motion_detector, R.string.ok, 0);
			break;
		case 22:
			dialog = createOptionalMessageDialog(R.string.error, R.string.sd_full, R.string.ok);
			break;
		case 23:
			dialog = createOptionalMessageDialog(R.string.error, R.string.sd_error, R.string.ok);
			break;
		case 24:
			dialog = createOptionalMessageDialog(R.string.error, R.string.setting_general_no_sdcard, R.string.ok);
			break;
		case 25:
			// The sort-down and sort-up labels sit on the positive and negative buttons here, and
			// createSingleChoiceDialog enlarges both buttons for id 25.
			dialog = createSingleChoiceDialog(R.string.sort, R.string.sort_down, R.string.sort_up);
			break;
		case 26:
			dialog = createOptionalMessageDialog(R.string.sound_detection_alert, R.string.not_available_lullaby, R.string.ok);
			break;
		case 27:
			dialog = createProgressSpinnerDialog(R.string.delete, R.string.please_wait, 0, R.string.cancel);
			break;
		case 28:
			dialog = createProgressSpinnerDialog(R.string.retrieving, R.string.please_wait, 0, R.string.cancel);
			break;
		case 29:
			dialog = createOptionalMessageDialog(R.string.erase_selected_items, R.string.rec_date_not_removed, R.string.ok);
			break;
		case 30:
			dialog = createOptionalMessageDialog(R.string.erase_all, R.string.rec_date_not_removed, R.string.ok);
			break;
		case 31:
			dialog = createSingleChoiceDialog(R.string.sort, R.string.ok, 0);
			break;
		case 35:
			dialog = createConfirmDialog(R.string.kakin_remote_access_mode, R.string.kakin_mode_change_message, R.string.ok, R.string.cancel);
			break;
		case 38:
			dialog = createOptionalMessageDialog(R.string.error, R.string.memory_full, R.string.ok);
			break;
		case 1001:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_sd_full, R.string.ok);
			break;
		case 1002:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_sd_write_protected, R.string.ok);
			break;
		case 1003:
		case 1005:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_failed_to_read, R.string.ok);
			break;
		case 1004:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_setting_general_no_sdcard, R.string.ok);
			break;
		case 1006:
			dialog = createSingleChoiceDialog(R.string.hdcam_talk_mode, R.string.ok, R.string.cancel);
			break;
		case 1007:
			dialog = createOptionalMessageDialog(R.string.sd_memory_alert_title, R.string.hdcam_sd_memory_alert_overwrite_on, R.string.ok);
			break;
		case 1008:
			dialog = createOptionalMessageDialog(R.string.sd_memory_alert_title, R.string.hdcam_sd_memory_alert_overwrite_off, R.string.ok);
			break;
		case 1009:
			dialog = createSingleChoiceDialog(R.string.setting_automatic_login, R.string.ok, 0);
			break;
		case 1010:
			dialog = createMessageDialog(R.string.hdcam_setting_version, R.string.ok);
			break;
		case 1011:
			dialog = createConfirmDialog(R.string.delete_scenario, R.string.confirm_delete_scnenario_message, R.string.ok, R.string.cancel);
			break;
		case 1012:
			dialog = createOptionalMessageDialog(R.string.warning, R.string.login_err_dialog, R.string.ok);
			break;
		case 1013:
			dialog = createSingleChoiceDialog(R.string.camera_frame_rate, R.string.ok, 0);
			break;
		case 1014:
			dialog = createSingleChoiceDialog(R.string.hdcam_talk_mode, R.string.ok, 0);
			break;
		case 1015:
			dialog = createSingleChoiceDialog(R.string.hdcam_position, R.string.ok, 0);
			break;
		case 1016:
			dialog = createSingleChoiceDialog(R.string.hdcam_anti_flicker, R.string.ok, 0);
			break;
		case 1017:
			dialog = createOptionalMessageDialog(R.string.hdcam_wdr_title, R.string.hdcam_wdr_dialog_message, R.string.ok);
			break;
		case 1018:
			// Uses the custom adapter so each row can show a description below its label.
			dialog = createResolutionDialog(R.string.camera_quality, R.string.ok, 0);
			break;
		case 1019:
		case 1057:
			dialog = createMessageDialog(R.string.error, R.string.ok);
			break;
		case 1020:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_sd_removed, R.string.ok);
			break;
		case 1021:
			dialog = createSingleChoiceDialog(R.string.setting_time_setting_select_smartphone, R.string.ok, 0);
			break;
		case 1022:
			dialog = createOptionalMessageDialog(R.string.setting_login_password, R.string.setting_login_password_error, R.string.ok);
			break;
		case 1023:
			dialog = createConfirmDialog(R.string.setting_reset_hub, R.string.setting_confirm_factory_reset, R.string.ok, R.string.cancel);
			break;
		case 1024:
			dialog = createConfirmDialog(R.string.hdcam_reset_hd_camera_settings, R.string.hdcam_reset_hd_camera_setting_msg, R.string.ok, R.string.cancel);
			break;
		case 1025:
			dialog = createConfirmDialog(R.string.hdcam_reset_wireless_settings, R.string.hdcam_wireless_settings_deleted, R.string.ok, R.string.cancel);
			break;
		case 1026:
			dialog = createOptionalMessageDialog(R.string.sound_detection_alert, R.string.hdcam_not_available_while_talking, R.string.ok);
			break;
		case 1027:
			dialog = createFirmwareUpdateDialog();
			break;
		case 1028:
			dialog = createOptionalMessageDialog(R.string.dialog_title_firmware_update, R.string.setting_general_farmware_nothing, R.string.ok);
			break;
		case 1029:
			dialog = createOptionalMessageDialog(R.string.dialog_title_firmware_update, R.string.hdcam_update_success, R.string.ok);
			break;
		case 1030:
			dialog = createOptionalMessageDialog(R.string.dialog_title_firmware_update, R.string.firmware_update_failed, R.string.ok);
			break;
		case 1031:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_dialog_message_hdcam_firmware_update_busy, R.string.ok);
			break;
		case 1032:
			dialog = createOptionalMessageDialog(R.string.hdcam_hd_camera_setup, R.string.setting_completed, R.string.ok);
			break;
		case 1033:
			dialog = createOptionalMessageDialog(R.string.error, R.string.scenario_running, R.string.ok);
			break;
		case 1034:
			dialog = createOptionalMessageDialog(R.string.hdcam_hls_title, R.string.hdcam_hls_help, R.string.ok);
			break;
		case 1035:
			dialog = createFirmwareProgressDialog();
			break;
		case 1036:
			dialog = createConfirmDialog(R.string.erase_all, R.string.hdcam_dialog_message_hdcam_confirm_delete_sensor_log, R.string.ok, R.string.cancel);
			break;
		case 1037:
			dialog = createOptionalMessageDialog(R.string.error, R.string.setting_error_setting_change, R.string.ok);
			break;
		case 1038:
			dialog = createMultiChoiceDialog(R.string.hdcam_action_message_hdcam_filter_sensor_log, R.string.ok, R.string.cancel);
			break;
		case 1039:
			// The connecting text comes from a resource here, unlike id 1048, where it comes from
			// the message argument.
			dialog = createConnectingDialogForResource(R.string.hdcam_remove_hd_camera, R.string.hdcam_connecting_to_hd_camera, R.string.cancel);
			break;
		case 1040:
			// The buttons carry forget-camera and try-later labels but still reach the activity as
			// the positive and negative buttons.
			dialog = createConfirmDialog(R.string.hdcam_remove_hd_camera, R.string.hdcam_failed_to_connect_to_hub, R.string.hdcam_button_forget_camera, R.string.button_try_later);
			break;
		case 1041:
			dialog = createOptionalMessageDialog(R.string.hdcam_remove_hd_camera, R.string.setting_completed, R.string.ok);
			break;
		case 1042:
			dialog = createDeregistrationDialog(R.string.hdcam_remove_hd_camera, R.string.hdcam_confirm_remove_hdcam);
			break;
		case 1043:
			dialog = createDeregistrationDialog(R.string.hdcam_remove_hd_camera, R.string.hdcam_deregistration_direct_connect_message);
			break;
		case 1044:
			dialog = createOptionalMessageDialog(R.string.warning, R.string.setting_login_password_error, R.string.ok);
			break;
		case 1045:
			dialog = createOptionalMessageDialog(R.string.warning, R.string.hdcam_already_registered_max, R.string.ok);
			break;
		case 1046: {
			// Joins two resource strings with a blank line between them. The result goes to
			// createMessageTextDialog, which takes literal text rather than a resource.
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.hdcam_first_setting_not_found));
			sb.append("\n\n");
			sb.append(getString(R.string.hdcam_add_phone_not_found));
			dialog = createMessageTextDialog(R.string.warning, sb.toString(), R.string.ok);
			break;
		}
		case 1047:
			dialog = createNameInputDialog();
			break;
		case 1048:
			dialog = createConnectingDialog(R.string.hdcam_connecting_to_hd_camera, R.string.cancel);
			break;
		case 1049:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_common_not_responding_error, R.string.ok);
			break;
		case 1050: {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.hdcam_first_setting_not_found));
			sb.append("\n\n");
			sb.append(getString(R.string.hdcam_add_phone_regist_not_found));
			dialog = createMessageTextDialog(R.string.warning, sb.toString(), R.string.ok);
			break;
		}
		case 1051:
			dialog = createOptionalMessageDialog(R.string.disconnected, R.string.hdcam_common_aborted_error, R.string.ok);
			break;
		case 1052: {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.error_string_18));
			// The literal code is appended straight after the resource text, with no separator.
			sb.append("(E5-06)");
			dialog = createMessageTextDialog(R.string.warning, sb.toString(), R.string.ok);
			break;
		}
		case 1053:
			dialog = createVianaConfirmDialog();
			break;
		case 1054:
			dialog = createOptionalMessageDialog(R.string.setting_ip_setting, R.string.setting_completed, R.string.ok);
			break;
		case 1055:
			dialog = createOptionalMessageDialog(R.string.warning, R.string.input_fail, R.string.ok);
			break;
		case 1056:
			dialog = createConfirmDialog(R.string.error, R.string.hdcam_streaming_error, R.string.retry, R.string.cancel);
			break;
		case 1059:
			dialog = createOptionalMessageDialog(R.string.dialog_title_notice, R.string.upnp_error_message, R.string.ok);
			break;
		case 1060:
			dialog = createRetryProgressDialog(R.string.retrieving, R.string.please_wait, R.string.cancel);
			break;
		case 1061:
			dialog = createRetryProgressDialog(R.string.delete, R.string.please_wait, R.string.cancel);
			break;
		case 1062:
			dialog = createOptionalMessageDialog(R.string.error, R.string.hdcam_dialog_message_hdcam_other_user, R.string.ok);
			break;
		case 1063:
			dialog = createOptionalMessageDialog(R.string.error, R.string.deregistered_by_other_user, R.string.ok);
			break;
		case 1064:
			dialog = createOptionalMessageDialog(R.string.dialog_title_notice, R.string.hdcam_deregi_notice, R.string.ok);
			break;
		case 1065:
			dialog = createOptionalMessageDialog(R.string.dialog_title_notice, R.string.hdcam_insert_sd_card, R.string.ok);
			break;
		case 1066:
			dialog = createSingleChoiceDialog(R.string.kakin_remote_access_mode, R.string.ok, 0);
			break;
		case 1067:
			dialog = createConfirmDialog(R.string.disconnected, R.string.kakin_reconnect_message, R.string.kakin_reconnect_button, R.string.cancel);
			break;
		case 1068:
			dialog = createIntermediateHdcamDialog();
			break;
		case 1069:
			dialog = createForgotPasswordHelpDialog(getActivity());
			break;
		case 2006:
		case 2007:
		case 2008:
			// All three ids reuse the same two-button dialog, so only the message field set by the
			// caller tells them apart.
			dialog = createTwoButtonMessageDialog(R.string.dialog_title, R.string.button_yes, R.string.button_no);
			break;
		case 3001:
			dialog = createConfirmDialog(R.string.hdn105_update_ap, R.string.hdn105_update_ap_comfirm_hdcam, R.string.dialog_button_update,  R.string.cancel);
			break;
		case 3002:
			dialog = createOptionalMessageDialog(R.string.warning, R.string.hdn105_not_connected_ap, R.string.ok);
			break;
		case 3003:
			// Because the please-wait builder is given a title of 0, the dialog shows only what
			// its layout holds.
			dialog = createPleaseWaitDialog(0, R.string.hdn105_update_information);
			setCancelable(false);
			break;
		case 3004:
			dialog = createOptionalMessageDialog(R.string.hdn105_update_ap, R.string.hdn105_update_ssid_complete_hdcam, R.string.ok);
			break;
		case 3005:
			dialog = createApUpdateFailDialog();
			break;
		case 3006:
			dialog = createEoliaLinkDialog();
			break;
		case 3007:
			dialog = createConfirmDialog(
					R.string.hdcameras_notice,
					R.string.hdcameras_mic_access_disabled_message,
					R.string.hdcameras_ok,
					R.string.hdcameras_cancel);
			break;
		case 3008:
			dialog = createConfirmDialog(
					R.string.hdcameras_notice,
					R.string.hdcameras_storage_access_disabled_message,
					R.string.hdcameras_ok,
					R.string.hdcameras_cancel);
			break;
		default:
			dialog = null;
			break;
		}
		
		// Applied to every built dialog so that touching outside never closes it. A null from an
		// unknown id is returned unchanged.
		if(dialog != null)
			dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}

	/**
	 * Shows the message field under a resource title, with a single positive button reported to
	 * the activity. Unlike the optional variant, the title is always set, so titleResource must be
	 * a real resource.
	 */
	private Dialog createMessageDialog(int titleResource, int buttonResource) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(titleResource));
		builder.setMessage(message);
		builder.setPositiveButton(getString(buttonResource), (android.content.DialogInterface.OnClickListener) getActivity());
		
		return builder.create();
	}

	/**
	 * Works like createOptionalMessageDialog but takes ready-made text, and the parameter hides
	 * the message field. A 0 resource or null text leaves that part out, and the key listener is
	 * attached only when a button is.
	 */
	private Dialog createMessageTextDialog(int titleResource, String message, int buttonResource) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		if (message != null) {
			builder.setMessage(message.toString());
		}
		if (buttonResource != 0) {
			builder.setPositiveButton(getString(buttonResource), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (buttonResource != 0) {
			builder.setOnKeyListener((OnKeyListener) getActivity());
		}
		
		return builder.create();
	}
	
	/**
	 * Builds a two-button confirmation whose clicks and key events all go to the host activity,
	 * which tells the choice apart by the button index it receives. The title may be 0, but the
	 * message and both button resources are required.
	 */
	private Dialog createConfirmDialog(int titleResource, int messageResource, int buttonResourceOne, int buttonResourceTwo) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		builder.setMessage(getString(messageResource));
		builder.setPositiveButton(getString(buttonResourceOne), (android.content.DialogInterface.OnClickListener) getActivity());
		builder.setNegativeButton(getString(buttonResourceTwo), (android.content.DialogInterface.OnClickListener) getActivity());
		builder.setOnKeyListener((OnKeyListener) getActivity());
		
		return builder.create();
	}
	
	/**
	 * Works like createConfirmDialog but uses the message field instead of a resource. It sets no
	 * key listener, so keys get the dialog's default handling.
	 */
	private Dialog createTwoButtonMessageDialog(int titleResource, int buttonResourceOne, int buttonResourceTwo) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		builder.setMessage(message);
		builder.setPositiveButton(getString(buttonResourceOne), (android.content.DialogInterface.OnClickListener) getActivity());
		builder.setNegativeButton(getString(buttonResourceTwo), (android.content.DialogInterface.OnClickListener) getActivity());
		
		return builder.create();
	}
	
	/**
	 * Each of the title, message and button is optional, and a 0 resource skips that part. For
	 * example, (R.string.error, R.string.sd_full, R.string.ok) gives an error title, the SD-full
	 * text and one OK button, wired to the activity's key listener.
	 */
	private Dialog createOptionalMessageDialog(int titleResource, int messageResource, int buttonResource) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		if (messageResource != 0) {
			builder.setMessage(getString(messageResource));
		}
		if (buttonResource != 0) {
			builder.setPositiveButton(getString(buttonResource), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (buttonResource != 0) {
			builder.setOnKeyListener((OnKeyListener) getActivity());
		}
		
		return builder.create();
	}
	
	/**
	 * Builds a bare Dialog with its title bar removed, showing only the progress layout. No
	 * buttons are added, so closing it is left to the code that dismisses the fragment.
	 */
	private Dialog createPleaseWaitDialog(int titleResource, int messageResource) {
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hnc800_dialog_progress_please_wait);

		return dialog;
	}

	/**
	 * Builds a horizontal determinate progress dialog whose maximum is the max argument, or 0 when
	 * the caller did not set it. Buttons whose resource is 0 are left out. The dialog is shown
	 * before it is returned to onCreateDialog.
	 */
	private Dialog showProgressDialog(int titleResource, int messageResource, int positiveResource,
			int negativeResource) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(titleResource));
		progressDialog.setMessage(getString(messageResource));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		progressDialog.setMax(getArguments().getInt("max"));
		progressDialog.setProgress(0);
		// A null number format hides the current/maximum count text below the bar.
		progressDialog.setProgressNumberFormat(null);
		if (positiveResource != 0) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(positiveResource),
					(android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (negativeResource != 0) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(negativeResource),
					(android.content.DialogInterface.OnClickListener) getActivity());
		}
		progressDialog.setOnKeyListener((OnKeyListener) getActivity());
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * Builds a spinner progress dialog that uses the app's own drawable when the resource
	 * resolves; otherwise the platform spinner stays. As in showProgressDialog, the dialog is
	 * shown here, and each non-zero button reports to the activity.
	 */
	private Dialog createProgressSpinnerDialog(int titleResource, int messageResource, int positiveResource,
			int negativeResource) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		if (titleResource != 0) {
			progressDialog.setTitle(getString(titleResource));
		}
		progressDialog.setMessage(getString(messageResource));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.custom_progress_normal);
		if (drawable != null) {
			progressDialog.setIndeterminateDrawable(drawable);
		}
		if (positiveResource != 0) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(positiveResource),
					(android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (negativeResource != 0) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(negativeResource),
					(android.content.DialogInterface.OnClickListener) getActivity());
		}
		progressDialog.setOnKeyListener((OnKeyListener) getActivity());
		progressDialog.show();
		return progressDialog;
	}

	@SuppressLint("InflateParams")
	private Dialog createDeregistrationDialog(int titleResource, int messageResource) {
		// Puts the device name from the deviceName argument above the message inside a custom
		// layout. It then shows the dialog itself, with OK and Cancel going to the activity.
		Bundle args = getArguments();
		View content = getActivity().getLayoutInflater().inflate(R.layout.hnc800_deregistration_direct_message, null);
		
		TextView deviceName = (TextView) content.findViewById(R.id.deregistration_direct_device_name);
		deviceName.setText(args.getString("deviceName"));
		TextView message = (TextView) content.findViewById(R.id.deregistration_hub_direct_connect);
		message.setText(messageResource);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleResource);
		builder.setPositiveButton(getString(R.string.ok), (android.content.DialogInterface.OnClickListener) getActivity());
		builder.setNegativeButton(getString(R.string.cancel), (android.content.DialogInterface.OnClickListener) getActivity());
		AlertDialog dialog = builder.create();
		dialog.setOnKeyListener((OnKeyListener) getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(content);
		dialog.show();

		return dialog;
	}
	
	/**
	 * Builds a spinner progress dialog whose single button is rewired after show(), because that
	 * is when the AlertDialog buttons first exist.
	 */
	private Dialog createRetryProgressDialog(int titleResource, int messageResource, int positiveResource) {
		
		final ProgressDialog progressDialog = new ProgressDialog(getActivity()); 
		if (titleResource != 0) {
			progressDialog.setTitle(getString(titleResource));
		}
		progressDialog.setMessage(getString(messageResource));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.incrementProgressBy(0);
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.custom_progress_normal);

		if (drawable != null) {
			progressDialog.setIndeterminateDrawable(drawable);
		}
		progressDialog.setOnKeyListener((OnKeyListener) getActivity());
		if (positiveResource != 0) {
			
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(positiveResource),
					(android.content.DialogInterface.OnClickListener) getActivity());
		}

		progressDialog.show();
		
		// Replacing the button's view click listener takes over from the dialog's own handler, so
		// a tap goes to the activity's View.OnClickListener and the dialog stays open. Setting the
		// view id to dialogId lets the activity tell id 1060 from id 1061.
		Button button = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setId(dialogId);
		button.setOnClickListener((android.view.View.OnClickListener) getActivity());
		
		// Makes the fragment non-cancelable, so neither the back key nor an outside tap closes
		// this dialog; only the activity's handling does.
		this.setCancelable(false);
		
		return progressDialog;
	}
	
	/**
	 * Builds a number picker over displayValues with values 0 to length-1. For example, four
	 * labels give values 0 to 3, and a pickerValue of 2 preselects the third label. The unit label
	 * comes from rightTextResource unless the id is 2001 (label hidden) or is 2004 or 2005 with a
	 * non-null rightText.
	 */
	@SuppressLint("InflateParams")
	private Dialog createNumberPickerDialog(int titleResource, int rightTextResource, int buttonResource) {

		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.hnc800_number_picker, null, false);
				
		TextView rightTextView = (TextView) contentView.findViewById(R.id.picker_right_text);
		NumberPicker numberPicker = (NumberPicker) contentView.findViewById(R.id.number_picker);
		numberPicker.setDisplayedValues(displayValues);
        numberPicker.setMaxValue(displayValues.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setValue(pickerValue);
        if(2001 == getDialogId()) {
            rightTextView.setVisibility(View.GONE);
            // Turning off wrapping stops the wheel from cycling past the first or last label.
            numberPicker.setWrapSelectorWheel(false);
        } else {
        	if(getRightText() !=null &&
        		(2004 == getDialogId() ||
        		 2005 == getDialogId())) {
                 rightTextView.setText(getRightText());
                 numberPicker.setWrapSelectorWheel(false);
        	}else{
        		rightTextView.setText(getString(rightTextResource));
        	}
        }
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				pickerValue = newVal;
			}
		});
	
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(titleResource));
		builder.setPositiveButton(getString(buttonResource), (android.content.DialogInterface.OnClickListener) getActivity());
        // Only these three ids get a Cancel button; every other picker offers just the positive
        // button.
        if(2001 == getDialogId() ||
        		2004 == getDialogId()||
        		 2005 == getDialogId()){
            builder.setNegativeButton(R.string.cancel, (android.content.DialogInterface.OnClickListener)getActivity());
        }
		builder.setView(contentView);
		return builder.create();
	}

	/**
	 * Builds a radio-style list over items. A row click only stores its index in selectedIndex and
	 * leaves the dialog open, so the activity reads getSelectedIndex when it handles a button.
	 * Button resources of 0 are skipped.
	 */
	private Dialog createSingleChoiceDialog(int titleResource, int buttonResourceOne, int buttonResourceTwo) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
			}
		});
		if (buttonResourceOne != 0) {
			
			builder.setPositiveButton(getString(buttonResourceOne), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (buttonResourceTwo != 0) {
			
			builder.setNegativeButton(getString(buttonResourceTwo), (android.content.DialogInterface.OnClickListener) getActivity());
		}
        // For id 25 the button text size can only be changed once the dialog is shown, because the
        // AlertDialog buttons do not exist before then. setTextSize(float) treats 40 as scaled
        // pixels.
        if (dialogId == 25) {
            final Dialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow( DialogInterface d ) {
                    Button btnPositive = ( (AlertDialog)d ).getButton( DialogInterface.BUTTON_POSITIVE );
                    Button btnNegative = ( (AlertDialog)d ).getButton( DialogInterface.BUTTON_NEGATIVE );
                    if (btnPositive != null)
                        btnPositive.setTextSize( 40.0f );
                    if (btnNegative != null)
                        btnNegative.setTextSize( 40.0f );
                }
            });
            return dialog;
        }else{
            return builder.create();
        }
	}
	
	/**
	 * Builds a checkbox list over items and checkedItems, both read through the getters. The click
	 * listener keeps the positive button enabled only while at least one item stays checked.
	 */
	private Dialog createMultiChoiceDialog(int titleResource, int buttonResourceOne, int buttonResourceTwo) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		builder.setMultiChoiceItems(getItems(), getCheckedItems(), new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				// The dialog has already stored the new state in the array before this callback
				// runs, so the item just unchecked counts as false. For example, with two items
				// checked, unchecking one leaves a count of 1 and the button stays enabled.
				// Unchecking the second gives 0 and disables the button, and checking any item
				// enables it again.
				if (!isChecked) {
					int checkedCount = 0;
					for (int i = 0; i < getCheckedItems().length; i++) {
						if (getCheckedItems()[i]) {
							checkedCount++;
						}
					}
					// Disable the positive button once nothing is left checked
					if (checkedCount == 0) {
						AlertDialog alertDialog = (AlertDialog) dialog;
						Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						button.setEnabled(false);
					}
				} else {
					AlertDialog alertDialog = (AlertDialog) dialog;
					Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					button.setEnabled(true);
				}
			}
		});
		if (buttonResourceOne != 0) {
			
			builder.setPositiveButton(getString(buttonResourceOne), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (buttonResourceTwo != 0) {
			
			builder.setNegativeButton(getString(buttonResourceTwo), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		
		return builder.create();
	}
	
	/**
	 * Builds a single-choice list drawn by ResolutionAdapter, which shows a label, an optional
	 * description and its own checkbox on each row. The builder gets no click listener; instead,
	 * the adapter's row clicks call the IndexListener here to update selectedIndex.
	 */
	private Dialog createResolutionDialog(int titleResource, int buttonResourceOne, int buttonResourceTwo) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResource != 0) {
			builder.setTitle(getString(titleResource));
		}
		
		ResolutionAdapter resolutionAdapter = new ResolutionAdapter(getActivity(), selectedIndex, items, descriptions,
				new IndexListener() {
					@Override
					public void onIndexSelected(int index) {
						selectedIndex = index;
					}
				});
		builder.setSingleChoiceItems(resolutionAdapter, selectedIndex, null);
		if (buttonResourceOne != 0) {
			
			builder.setPositiveButton(getString(buttonResourceOne), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		if (buttonResourceTwo != 0) {
			
			builder.setNegativeButton(getString(buttonResourceTwo), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		
		return builder.create();
	}

	/**
	 * Builds the volume dialog from a custom layout whose plus, minus and positive buttons report
	 * to the activity's View.OnClickListener; the builder adds no buttons. One level indicator is
	 * made visible for a stored value from 0 to 6.
	 */
	@SuppressLint("InflateParams")
	private Dialog createSpeakerVolumeDialog() {
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.hnc800_camera_sperker_volume, null, false);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.camera_speaker_volume));
		builder.setOnKeyListener((OnKeyListener) getActivity());

		contentView.findViewById(R.id.volume_plus).setOnClickListener(
				(android.view.View.OnClickListener) getActivity());
		contentView.findViewById(R.id.volume_minus).setOnClickListener(
				(android.view.View.OnClickListener) getActivity());
		contentView.findViewById(R.id.positive_button).setOnClickListener(
				(android.view.View.OnClickListener) getActivity());

		// The value is read from the session's JSON settings under a key chosen by the id. If the
		// read throws, the switch is skipped and no indicator is shown, and a value outside 0 to 6
		// also shows none.
		int speckerVol = 0;
		try {
			if (dialogId == 1058) {
				speckerVol = AppSession.getInstance().settings.getInt("speakerLevel");
			} else if (dialogId == 11) {
				speckerVol = AppSession.getInstance().settings.getInt("speakerVolume");
			}
			switch (speckerVol) {
			case 0:
				contentView.findViewById(R.id.volset_off).setVisibility(View.VISIBLE);
				break;
			case 1:
				contentView.findViewById(R.id.volset_01).setVisibility(View.VISIBLE);
				break;
			case 2:
				contentView.findViewById(R.id.volset_02).setVisibility(View.VISIBLE);
				break;
			case 3:
				contentView.findViewById(R.id.volset_03).setVisibility(View.VISIBLE);
				break;
			case 4:
				contentView.findViewById(R.id.volset_04).setVisibility(View.VISIBLE);
				break;
			case 5:
				contentView.findViewById(R.id.volset_05).setVisibility(View.VISIBLE);
				break;
			case 6:
				contentView.findViewById(R.id.volset_06).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setView(contentView);

		return builder.create();
	}

	/**
	 * Needs the host to be an HNC800HdcamActivity; any other host gets an empty plain Dialog. The
	 * firmwareVersion preference decides the mode: a forced update gets the forced message, an
	 * optimization title and a single start button, while any other case offers update and
	 * not-now. The checkbox starts hidden, and its click listener stores "1" or "0" in the
	 * firmware_update_display column of the current camera's record.
	 */
	@SuppressLint("InflateParams")
	private Dialog createFirmwareUpdateDialog() {
		final View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.hnc800_dialog_confirm_download_firmware_with_checkbox, null, false);
		TextView textConfirmMessage = (TextView)contentView.findViewById(R.id.firmware_text_confirm_message);
		textConfirmMessage.setText(R.string.hdcam_dialog_message_hdcam_firmware_update);
		final CheckBox compatibility = (CheckBox) contentView.findViewById(R.id.firmware_check_confirm);
		compatibility.setVisibility(View.GONE);
		compatibility.setChecked(false);
		if(!(getActivity() instanceof HNC800HdcamActivity)){
			return new Dialog(getActivity());
		}
		HNC800HdcamActivity hdcamActivity = (HNC800HdcamActivity) getActivity();
		// hideConfirmation keeps its default of true when the update is forced, takes the
		// known-revision result otherwise, and becomes false when there are no preferences.
		boolean hideConfirmation = true;
		boolean isForced = false;
		AppPreferences appPrefs = AppPreferences.getInstance();
		Properties prefs = appPrefs.getProperties();
		if (prefs != null) {
			String firmwareVersion = prefs.getProperty("firmwareVersion", "");
			boolean knownRevision = HdCameraManager.isKnownRevision(firmwareVersion);
			isForced = HdCameraManager.getInstance().isForcedUpdateConfirmed(firmwareVersion);
			if (isForced) {
				textConfirmMessage.setText(R.string.hdcam_dialog_message_hdcam_firmware_update_forced);
			} else {
				hideConfirmation = knownRevision;
			}
		} else {
			hideConfirmation = false;
		}
		// Either condition clears the activity's pending flag, so the flag affects only one
		// dialog.
		if (hdcamActivity.firmwareUpdatePending || hideConfirmation) {
			compatibility.setVisibility(View.GONE);
			hdcamActivity.firmwareUpdatePending = false;
		}
		compatibility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (compatibility.isChecked()) {
					SecurityExtDeviceInfoUtility.setStringColumnByNumber(getActivity().getContentResolver(), HdCameraManager.getInstance()
							.getHdcamNumber(), "firmware_update_display", "1");
				} else {
					SecurityExtDeviceInfoUtility.setStringColumnByNumber(getActivity().getContentResolver(), HdCameraManager.getInstance()
							.getHdcamNumber(), "firmware_update_display", "0");
				}
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (isForced) {
			builder.setTitle(getString(R.string.hdcam_dialog_optimization));
			builder.setPositiveButton(getString(R.string.hdcam_dialog_start_adjustment), (android.content.DialogInterface.OnClickListener) getActivity());
		} else {
			builder.setTitle(getString(R.string.dialog_title_firmware_update));
			builder.setPositiveButton(getString(R.string.dialog_button_update), (android.content.DialogInterface.OnClickListener) getActivity());
			builder.setNegativeButton(getString(R.string.not_now), (android.content.DialogInterface.OnClickListener) getActivity());
		}
		builder.setOnKeyListener((OnKeyListener) getActivity());
		builder.setView(contentView);

		return builder.create();
	}

	/**
	 * Estimates firmware progress by elapsed time rather than by reports from the device. A
	 * background thread adds 10 every 10 seconds and posts the value to the bar, so with a maximum
	 * of 900 the bar fills after 90 steps, about 15 minutes. Any key or the close button cancels
	 * the dialog, resets the manager's updating flag and bitrate state, and hides the current view
	 * on the main thread.
	 */
	@SuppressLint("InflateParams")
	private Dialog createFirmwareProgressDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Created on the thread that runs onCreateDialog, so the posted updates touch the progress
		// bar from that thread.
		final Handler handler = new Handler();
		final View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.hnc800_dialog_progress_hdcam_firmware_updating, null, false);
		final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.hdcam_firmware_progress);
		progressBar.setProgress(0);

		final int maxProgress = 900;
		progressBar.setMax(maxProgress);

		// Advances the progress bar by 10 every 10 seconds until it is full
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				while (firmwareProgress < maxProgress) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The posted runnable reads the field again when it runs, so the bar shows
					// whatever value is current at that moment.
					firmwareProgress += 10;

					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(firmwareProgress);
						}
					});
				}
			}
		});

		mThread.start();

		builder.setView(contentView);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				arg0.cancel();
				HdCameraManager.getInstance().setFirmwareUpdating(false);
				HdCameraManager.getInstance().setBitrateState(999);
				ViewManager.getInstance().hideOnMainThread();
				return true;
			}
		});

		final AlertDialog dialog = builder.create();

		View closeButton = contentView.findViewById(R.id.hdcam_firmware_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				HdCameraManager.getInstance().setFirmwareUpdating(false);
				HdCameraManager.getInstance().setBitrateState(999);
				ViewManager.getInstance().hideOnMainThread();
			}
		});

		return dialog;

	}
	
	/**
	 * Static, so any activity can show this dialog without the fragment. The OK button has no
	 * listener and simply dismisses the dialog.
	 */
	public static AlertDialog createForgotPasswordHelpDialog(Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.hnc800_setup_forgot_password_help_title);
		builder.setMessage(R.string.hnc800_setup_forgot_password_help_message);
		builder.setPositiveButton(R.string.ok, null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Filters run in array order: the first caps the length at 16, and the second strips double
	 * quotes from inserted text. For example, pasting 17 characters that include one quote is cut
	 * to 16, and removing the quote leaves 15. A filter that returns null keeps the source
	 * unchanged.
	 */
	protected void initNameInput(){
		nameInput = new EditText(getActivity());
		InputFilter[] inputFilters = new InputFilter[2];
		inputFilters[0] = new InputFilter.LengthFilter(16);
		inputFilters[1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
				if (String.valueOf(source).contains("\"")) {
					return source.toString().replace("\"", "");
				}
				return null;
			}
		};
		nameInput.setFilters(inputFilters);
		nameInput.setInputType(16385);
		// setText passes through the filters set above, so the device model used as the default
		// text is also capped and stripped of quotes.
		nameInput.setText(android.os.Build.MODEL);
		// Enlarges the text to 1.5 times its current pixel size; for example, 32 px becomes 48 px.
		// The size is applied in pixels, so no further scaling is added.
		Float textSizeFloat = nameInput.getTextSize() * 1.5f;
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFloat);
		// Places the cursor after the prefilled text.
		nameInput.setSelection(nameInput.getText().toString().length());
	}
	
	/**
	 * Prompts for a nickname in the field built by initNameInput. The activity reads the text
	 * through getNameText when it handles OK.
	 */
	private Dialog createNameInputDialog() {
		initNameInput();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.hdcameras_almost_done));
		builder.setMessage(getString(R.string.hdcameras_mobile_device_nickname));
		builder.setPositiveButton(getString(R.string.ok),(android.content.DialogInterface.OnClickListener)getActivity());
		builder.setOnKeyListener((OnKeyListener) getActivity());
		builder.setView(nameInput);
		
		return builder.create();
	}

	/**
	 * Shows a checkbox that mirrors the confirm_viana_connect setting and is checked when that
	 * setting is non-zero. OK saves 1 or 0 and selects the connect tab, while Cancel or any key
	 * disconnects the camera and returns to the top tab. The dialog is shown before it is
	 * returned.
	 */
	@SuppressLint("InflateParams")
	private Dialog createVianaConfirmDialog() {
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.hnc800_hdcam_dialog_confirm_viana, null);
		
		final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
		int value = SecuritySettingUtility.getInt(getActivity().getContentResolver(),
				"confirm_viana_connect", Integer.valueOf("0"));
		checkBox.setChecked(value != Integer.valueOf("0"));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_note);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int identification) {
				String checked = Integer.toString(0);
				if (checkBox.isChecked()) {
					checked = Integer.toString(1);
				}
				SecuritySettingUtility.setInt(getActivity().getContentResolver(),
						"confirm_viana_connect", Integer.parseInt(checked));
				
				ViewManager.getInstance().selectTab(UiEvent.HDCAM_VIANA_CONNECT);
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int identification) {
				HdCameraManager.getInstance().disconnectHdcam();
				ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int identification, KeyEvent keyEvent) {
				HdCameraManager.getInstance().disconnectHdcam();
				ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
				// Returning false lets the dialog's default key handling run as well, so the back
				// key still closes the dialog after the disconnect.
				return false;
			}
		});
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setView(contentView);
		alertDialog.show();
		
		return alertDialog;
	}

    /**
     * Shows the message field as the camera name in a custom layout. Each change of the checkbox
     * is pushed to the manager at once rather than on OK.
     */
    private Dialog createIntermediateHdcamDialog() {
        View alertView = View.inflate(getActivity(), R.layout.hnc800_layout_dialog_interm_hdcam_exist, null);
        ((TextView) alertView.findViewById(R.id.textview_hdcam_name)).setText(message);
        ((CheckBox) alertView.findViewById(R.id.checkbox_dont_show_interm_hdcamera_dialog_again)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                HdCameraManager.getInstance().setIntermHdcamDialog(checked);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title_notice));
        builder.setPositiveButton(getString(R.string.ok), (android.content.DialogInterface.OnClickListener) getActivity());
        builder.setOnKeyListener((OnKeyListener) getActivity());
        builder.setView(alertView);
        Dialog dailog = builder.create();
        dailog.setCanceledOnTouchOutside(false);
        return dailog;
    }

	/**
	 * Puts each camera name from the manager's hdn105HdcamApUpdateLostCameras extra on its own
	 * line, with a newline after the last one as well. The extra must hold a non-null list,
	 * because the loop iterates over it directly.
	 */
	@SuppressLint("InflateParams")
	private Dialog createApUpdateFailDialog() {
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.hdn105_dialog_hdcam_ap_update_fail, null);
		@SuppressWarnings("unchecked")
		List<String> lostCameras = (List<String>) HdCameraManager.getInstance().getExtra("hdn105HdcamApUpdateLostCameras");
		StringBuilder sb = new StringBuilder();
		for (String camera: lostCameras) {
			sb.append(camera);
			sb.append("\n");
		}
		TextView camerasTextView = (TextView)contentView.findViewById(R.id.hdcam_text);
		camerasTextView.setText(sb.toString());
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.warning));
		// The button has no listener, so OK only dismisses the dialog.
		builder.setPositiveButton(getString(R.string.ok),null);
		builder.setView(contentView);
		
		return builder.create();
	}
	
	/**
	 * A tap on the row toggles eoliaNoticeChecked and the checkbox together. OK stores 1 or 0 in
	 * the air_conditioner_notice_checked setting from the checkbox's state, then dismisses the
	 * dialog.
	 */
	private Dialog createEoliaLinkDialog() {
		final View contentView = getActivity().getLayoutInflater().inflate(R.layout.hdn105_dialog_eolia_link, null, false);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.hdn105_title_note));
		builder.setOnKeyListener((OnKeyListener) getActivity());

        final CheckBox dontShowCheckBox = (CheckBox) contentView.findViewById(R.id.dont_show_eolia);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linear_checkbox);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eoliaNoticeChecked = !eoliaNoticeChecked;
                dontShowCheckBox.setChecked(eoliaNoticeChecked);
            }
        });


		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int identification) {
                String checked = Integer.toString(0);
                if (dontShowCheckBox.isChecked()) {
                    checked = Integer.toString(1);
                }
                SecuritySettingUtility.setInt(getActivity().getContentResolver(),
                        "air_conditioner_notice_checked", Integer.parseInt(checked));

                dialogInterface.dismiss();
            }
        });
        // This manager flag is cleared whenever the dialog is built, before the dialog is shown or
        // answered.
        HdCameraManager.getInstance().setNonOperationTimeoutFlag(false);
        builder.setView(contentView);

		return builder.create();
	}

	/**
	 * Takes the text from the message argument, or an empty string when the fragment has no
	 * arguments, and passes it to createConnectingDialogWithText.
	 */
	@SuppressLint("InflateParams")
	public AlertDialog createConnectingDialog(int titleResource, int buttonResource) {
		Bundle args = getArguments();
        String message = args != null ? args.getString("message") : "";
		return createConnectingDialogWithText(titleResource, message, buttonResource);
	}

	/**
	 * Works like createConnectingDialog but reads the text from a string resource.
	 */
	@SuppressLint("InflateParams")
	public AlertDialog createConnectingDialogForResource(int titleResource, int messageResource, int buttonResource) {
        String message = getString(messageResource);
		return createConnectingDialogWithText(titleResource, message, buttonResource);
	}

    /**
     * Builds a non-cancelable connecting dialog with an animated image and its own cancel button.
     * Cancelling never closes the dialog directly: the button and the back key both disable the
     * button and ask the connection manager to reserve a cancel, leaving dismissal to whatever
     * watches the connection.
     */
    @SuppressLint("InflateParams")
    public AlertDialog createConnectingDialogWithText(int titleResource, String message, int buttonResource) {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.hnc800_connecting_to_hdcam, null);
		((TextView) contentView.findViewById(R.id.connecting_to_hdcam)).setText(message);
		
		ImageView progressImage = (ImageView) contentView.findViewById(R.id.connecting_to_hdcam_progress);
		final AnimationDrawable progressAnimation = (AnimationDrawable) progressImage.getDrawable();
		// Started from a posted runnable so the animation begins once the image is attached to a
		// window, which an AnimationDrawable needs in order to run.
		progressImage.post(new Runnable() {
			@Override
			public void run() {
				progressAnimation.start();
			}
		});

		final HdcamConnectionManager connection = HdcamConnectionManager.getInstance();	
		final Button cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				button.setEnabled(false);
				connection.reserveCancel();
			}
		});

		// If a cancel was already requested while the connection is in state 1, the rebuilt dialog
		// starts with the cancel button disabled, so it cannot be pressed twice.
		if(connection.getVianaState() == 1 && connection.isCancelRequested())
			cancelButton.setEnabled(false);
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(titleResource)
				.setCancelable(false)
				.create();
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelButton.setEnabled(false);
					HdcamConnectionManager.getInstance().reserveCancel();
				}
				// Every key is consumed, so no key, including back, closes the dialog.
				return true;
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(contentView);
		return dialog;
	}
	
	/**
	 * Caches a row's views as the row's tag, so recycled rows skip the view lookups.
	 */
	private static class ItemViewHolder {
		
		TextView titleView;
		TextView descriptionView;
		CheckBox checkBox;
	}

	/**
	 * Lets ResolutionAdapter report a row click back to the fragment without holding a reference
	 * to it.
	 */
	private interface IndexListener {

		void onIndexSelected(int index);
	}
	
	/**
	 * onCreateDialog and onDismiss both read this id, so it must be set before the dialog is
	 * created.
	 */
	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setItems(CharSequence[] items) {
		this.items = items;
	}
	
	public void setDescriptions(String[] descriptions) {
		this.descriptions = descriptions;
	}
	
	/**
	 * The array is kept by reference, so the caller's own array also sees the changes the dialog
	 * makes.
	 */
	public void setCheckedItems(boolean[] checkedItems) {
		this.checkedItems = checkedItems;
	}

	public int getDialogId() {
		return dialogId;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public void setDisplayValues(String[] displayValues) {
		this.displayValues = displayValues;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void setPickerValue(int pickerValue) {
		this.pickerValue = pickerValue;
	}
	
	public CharSequence[] getItems() {
		return items;
	}
	
	/**
	 * Forwards every key event to the host, which must be a CameraActivity, and reports the event
	 * as consumed.
	 */
	@Override
	public boolean onKey(DialogInterface dialogInterface, int identification, KeyEvent keyEvent) {
		((CameraActivity)getActivity()).onKey(dialogInterface, identification, keyEvent);
		return true;
	}

	public String getRightText() {
		return rightText;
	}
	
	/**
	 * Returns the label at the current picker index; for example, labels {"20","21","22"} with a
	 * pickerValue of 1 give "21". displayValues must be set and pickerValue must be in range.
	 */
	public String getSelectedDisplayValue(){
		return displayValues[pickerValue];
	}

	public String getNameText(){
		if(nameInput == null || nameInput.getText() == null) return "";
		return nameInput.getText().toString();
	}

	public boolean[] getCheckedItems() {
		return checkedItems;
	}

    /**
     * For id 1045, dismissal clears the manager's HdcamMaxDeviceRegistered extra. That case then
     * falls through to the empty default, and every id reaches super.onDismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "] DialogId:" + dialogId);
        switch (dialogId) {
            case 1045:
                HdCameraManager.getInstance().putExtra("HdcamMaxDeviceRegistered", null);
            default:
        }
        super.onDismiss(dialog);
    }
	
	/**
	 * Draws its own checkbox on each row and keeps a single row checked by hand.
	 */
	private static class ResolutionAdapter extends BaseAdapter {
		
		private Activity activity;
		private int selectedIndex;
		private CharSequence[] items;
		private String[] descriptions;
		/**
		 * Holds every checkbox this adapter has inflated. A checkbox is added only when its row is
		 * first inflated, so recycled rows are not added twice.
		 */
		private ArrayList<CheckBox> checkBoxes;
		private IndexListener listener;

		public ResolutionAdapter(Activity activity, int selectedIndex, CharSequence[] items, String[] descriptions, IndexListener listener) {
			this.activity = activity;
			this.selectedIndex = selectedIndex;
			this.items = items;
			this.descriptions = descriptions;
			this.checkBoxes = new ArrayList<CheckBox>();
			this.listener = listener;
		}

		/**
		 * Returns 0 when the item array is null, so an unset list shows no rows.
		 */
		@Override
		public int getCount() {

			int count = 0;
			if (items != null) {
				count = items.length;
			}
			return count;
		}

		/**
		 * No item object is exposed; the row position alone identifies a choice.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View resultView;
			ItemViewHolder viewHolder;
			
			// Inflates and caches a new row only when there is no view to recycle.
			if (convertView == null) {
				
				resultView = activity.getLayoutInflater().inflate(R.layout.hnc800_dialog_hdcam_resolution_item, parent, false);
				viewHolder = new ItemViewHolder();
				viewHolder.titleView = (TextView) resultView.findViewById(R.id.tvItem);
				viewHolder.descriptionView = (TextView) resultView.findViewById(R.id.tvItemDescription);
				viewHolder.checkBox = (CheckBox) resultView.findViewById(R.id.cbItem);
				
				checkBoxes.add(viewHolder.checkBox);
				resultView.setTag(viewHolder);
			} else {
				
				resultView = convertView;
				viewHolder = (ItemViewHolder) resultView.getTag();
			}
			
			// The listener is set again on every bind, so its position matches the row's current
			// position, not the one it was first inflated for.
			resultView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Clears every tracked checkbox before checking the tapped row's, which keeps
					// one visible row checked.
					for (CheckBox checkBox : checkBoxes) {
						
						checkBox.setChecked(false);
					}
					
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbItem);
					checkBox.setChecked(true);
					
					// Stores the position here, so later binds redraw the right check, and in the
					// fragment through the listener, so getSelectedIndex returns it.
					selectedIndex = position;
					listener.onIndexSelected(position);
				}
			});
			
			viewHolder.titleView.setText(items[position]);
			
			// Visibility is set in both branches, because a recycled row keeps the previous row's
			// state.
			if (descriptions[position] != null) {
				
				viewHolder.descriptionView.setVisibility(View.VISIBLE);
				viewHolder.descriptionView.setText(descriptions[position]);
			} else {
				
				viewHolder.descriptionView.setVisibility(View.GONE);
			}
			
			// The check state is reset from selectedIndex on each bind, because a recycled row may
			// still show another row's check.
			if (selectedIndex == position) {
				
				viewHolder.checkBox.setChecked(true);
			} else {
				
				viewHolder.checkBox.setChecked(false);
			}
			return resultView;
		}
	}
}
