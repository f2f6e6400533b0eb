/*
 * Drives the home screen of the security app: the three arm-mode buttons, the flip panels for
 * camera, sensor, plug, phone and smart control, the options menu, and a chain of startup and
 * deregistration dialogs. Most actions work as a loop: a method stores a screen key and sends an
 * event through appController, and the answer returns through handleResponse or updateCounter.
 * refreshViewReal then dispatches on that stored screen key to pick the next request or dialog.
 * Steps share state through appSettings, above all the integer behind getHttpErrorState, which
 * carries markers such as -5, -6, -10 and stateNotifyStart from one callback to the next.
 * onCreate, onStart, onResume and onBaseChanged decide whether to log in, show the welcome flow,
 * resume a firmware update or route a notification tap.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.database.DisplayNodesUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HomeInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.HelplineDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.VideoActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.VideoAttributeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the listener for its own dialog buttons, dialog keys and view clicks. The
 * DialogInterface.OnClickListener part only serves the helpline dialog fragment and dispatches on
 * that fragment's dialog id. The View.OnClickListener part receives every arm button and panel tap
 * registered in onCreate.
 */
@Deprecated
public class HomeActivity extends HdcamConnectBaseActivity
		implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * Arm-mode icons and labels are bound in onCreate and tinted by updateArmIcons and
	 * showNoConnectionView. They stay null when onCreate returns early in the initial or
	 * camera-select mode.
	 */
	private ImageView				homeArmIcon;
	private ImageView				outArmIcon;
	private ImageView				disArmIcon;
	private TextView				homeArmLabel;
	private TextView				outArmLabel;
	private TextView				disArmLabel;
	/**
	 * One slot shared by three builders: createExitDelayDialog, showMessageDialog and
	 * showArmModeError. Each builder first cancels whatever the slot holds through
	 * dismissExitDelayDialog and only creates the dialog, so the caller must call show.
	 */
	private AlertDialog				exitDelayDialog; // 出口遅延通知ダイアログ
	private AlertDialog				deregistrationDialog;// 登録解除の確認ダイアログ
	private AlertDialog				deregNoConnectionDialog;
	private AlertDialog				failedDeregDialog;
	private AlertDialog				cancelAutoLoginDialog;// 自動ログイン解除ダイアログ
	private AlertDialog				connectionAbortedDialog;
	/**
	 * Popup built by showHubList. Its dismiss listener, dismissHubList and the next showHubList
	 * call all clear it, so an old list is never left under a new one.
	 */
	private ListPopupWindow			hubListPopup;
	/**
	 * Only one mode dialog lives at a time, because showModeDialog dismisses the previous one
	 * before it creates the next.
	 */
	private CameraDialogFragment	modeDialog;
	private AlertDialog				updateErrorDialog;
	/** フリップのパネル - Top Menu */
	private FlipPanel				cameraView;
	private FlipPanel				sensorView;
	private FlipPanel				plugView;
	private FlipPanel				phoneView;
	private FlipPanel				smartControlView;

	/**
	 * Singleton read for per-hub device action entries. Their checkFlag and state fields decide
	 * which panels animate and which one-shot startup alerts still show.
	 */
	private SecurityNotifier		notifier					= SecurityNotifier.getInstance();
	/**
	 * Set from HomeInfo on each START_HOME refresh and read by the update*Menu methods and
	 * handleClick. They stay false until the first successful refresh, so an early tap on the
	 * camera, plug or sensor panel only hides the pending view.
	 */
	private boolean					cameraEnabled				= false;
	private boolean					sensorEnabled				= false;
	private boolean					plugEnabled					= false;
	/**
	 * cameraShown is true when an HD camera is connected, registered or direct-connected.
	 * cameraSelectable is set by updateCameraMenu when an unchecked camera event names a single
	 * camera. With cameraShown true, a tap sends CAMERA_SELECT unless cameraSelectable is also
	 * true, in which case it fetches the camera list.
	 */
	private boolean					cameraShown					= false;
	private boolean					cameraSelectable			= false;
	/**
	 * Auto-close timer for the exit-delay dialog. It is only scheduled when the dialog carries no
	 * open-sensor warning.
	 */
	private Timer					exitDelayTimer				= null;

	/**
	 * Values written into the shared HTTP error state. stateNone clears it, and the negative
	 * values mark where a later callback must pick a flow back up. Flows here also use raw numbers
	 * such as -5, -6, -7 and -10.
	 */
	public final int				stateNone					= 0;
	public final int				stateLoginScreen			= -1;
	public final int				stateNotifyStart			= -2;
	public final int				stateVianaExit				= -3;
	/**
	 * Guards firstRefreshView so it runs once per visit. It is reset on pause, on a hub change,
	 * and whenever a camera view or quick access starts, so the next resume runs it again.
	 */
	private boolean					firstRefreshDone			= false;
	/**
	 * Holds the welcome dialog from createLocationCallback, which returns early while this is set.
	 * onStop dismisses and clears it. The phone-not-usable notice in onClick also uses this slot.
	 */
	private Dialog					welcomeDialog				= null;
	/**
	 * True between sending the hub deregistration request and handling its answer. updateCounter
	 * and handleDeviceResponse read it to choose between finishing the deregistration and showing
	 * the failure dialog.
	 */
	private boolean					deregisterRequested			= false;
	/**
	 * Set when a camera notification has been routed, so that the START_HOME refresh does not
	 * route it a second time. It is cleared again on each login success and each START_HOME pass.
	 */
	private boolean					notifyHandled				= false;
	/**
	 * Three parallel lists filled in onCreate with 18 entries each. Index i-1 holds the name, the
	 * count text and the icon for device code i from DisplayNodesUtility, so code 1 maps to the
	 * outdoor camera entry and code 18 to the HD camera entry.
	 */
	private List<String>			firstUpdateNames			= new ArrayList<String>();
	private List<String>			firstUpdateCounts			= new ArrayList<String>();
	private List<Integer>			firstUpdateIcons			= new ArrayList<Integer>();
	private HelplineDialogFragment	homeDialogFragment			= null;
	/**
	 * Mirrors the checkbox in the device update dialog. When it is set, closing that dialog stores
	 * device_update_display=1, and showDeviceUpdateAlert stays quiet after that.
	 */
	private boolean					deviceUpdateChecked			= false;
	/**
	 * Set while a different hub is being selected, from the hub list, from a notification for
	 * another hub, or through onBaseSwitching. While it is set, updateCounter keeps the pending
	 * view up, and onBaseChanged only runs its refresh when this or isFromNotify is set.
	 */
	private boolean 				hubSwitching 				= false;
	/**
	 * Limits the Viana info exchange with the HD camera to one attempt per activity instance. It
	 * is set before the request goes out, so a failed send is not retried.
	 */
	boolean							vianaExchanged				= false;
	
	/**
	 * UPnP 設定アラートダイアログ
	 */
	private AlertDialog	upnpErrorDialog	= null;

    /**
     * ファームウェアアップデートプログレスダイアログ
     */
    private Dialog firmwareProgressDialog = null;
    
    /**
     * ファームウェアアップデートプログレスダイアログ　最大値(Max progress)
     */
    private int firmwareMaxProgress = 180;
    
	/**
	 * HD カメラ初期設定後の UPnP 設定アラートダイアログ
	 */
	private AlertDialog initialUpnpErrorDialog	= null;
	
	/**
	 * 初期設定完了ダイアログ
	 */
	private AlertDialog setupCompleteDialog = null;

	/**
	 * Hiding the progress here does not just close it: mode dialog 1053 is shown instead,
	 * replacing any mode dialog that is already up.
	 */
	@Override
	public void hideProgressDialog() {
		showModeDialog(1053);
	}

	/**
	 * Marks the expand-your-system item with the new_info icon while appSettings reports new info.
	 * An icon id of 0 clears the mark.
	 */
	@Override
	protected BaseActivity.MenuItemList wrapMenu(Menu menu) {
		BaseActivity.MenuItemList list = super.wrapMenu(menu);
		list.findEntry(R.id.action_expand_your_system).iconResId = appSettings.hasNewInfo() ? R.drawable.new_info : 0;
		return list;
	}
	
	/**
	 * Shows a CameraDialogFragment for the given dialog id, tagged "dialog" plus the id. Id 1 also
	 * calls setUpdateState(-1), and since -1 is not above zero this clears the update-required
	 * flag.
	 */
	public void showModeDialog(final int modeSelect) {
		dismissModeDialog(true);
		modeDialog = CameraDialogFragment.newInstance();
		modeDialog.setDialogId(modeSelect);
		modeDialog.show(getFragmentManager(), "dialog" + modeSelect);
		if (modeSelect == 1) {
			setUpdateState(-1);
		}
	}

	/**
	 * Callback after a connection step ends, where result -1 is a disconnect and -2 a disconnect
	 * failure. When the HD camera state is 2, only the HD camera branch runs. Otherwise the Viana
	 * state decides: state 2 leads to auto login or the login screen, nonzero states other than 4
	 * only hide the pending view, and states 0 and 4 fall through to the deregistration handling
	 * at the end.
	 */
	@Override
	public void updateCounter(int result, int errFactor) {

		CameraLogger.info("result is " + result + ". errFactor=" + errFactor);
		// HD camera state 2 short-circuits all hub handling. Result -1 resets the camera
		// connection and clears the panel. Any other result hands over to HD camera selection when
		// Viana is also at state 2, and then hides the pending view.
		if (networkManager.getHdcamConnectState() == 2) {
			// hd camera切断 disconnect
			if (result == -1) {
				appSettings.resetHdcamConnection();
				clearHdcamView();
				appController.handleDisconnect(errFactor);
				return;
			} else if (result == -2) {
				CameraLogger.info("Disconnect failure.");
			}
			if (networkManager.getVianaConnectState() == 2) {
				appController.sendEvent(UiEvent.HDCAM_HD_CAMERA_SELECT);
			}
			appController.hidePending();
			return;
		} 
		
		// A -1 while the deregistration screen is current means the request failed. The screen key
		// returns to START_HOME, the deregistration flags are cleared and the failure dialog lets
		// the user choose whether to forget the hub. Any other screen goes to handleDisconnect.
		if (result == -1) {
			appSettings.setHttpErrorState(stateNone);
			appController.hidePending();
			if (appController.getViewKey() == ScreenId.HOME_DEREGISTRATION_FROM_HUB) {
				appController.setViewKey(ScreenId.START_HOME);

				appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(false));
				deregisterRequested = false;

	    		appSettings.setHttpErrorState(stateNone);
				showFailedDeregDialog();
				return;
			}
			appController.handleDisconnect(errFactor);
			return;
		}
		if (result == -2) {
			CameraLogger.info("切断失敗");
			appSettings.setHttpErrorState(stateNone);
		}

		int idNow = networkManager.getVianaConnectState();
		if (idNow != 0) {
			if (idNow == 2) {
				// When the app is not in the foreground or not visible, the reset state machine is
				// reset with 3 before login goes on.
				if (!appSettings.isInForeground(false) || !appController.isActivityVisible()) {
					if (appController.getResetStateMachine() != null) {
						appController.getResetStateMachine().reset(3);
					}
				}
				
				// The exit (-3) and suspend (-4) markers set before the connection finished take
				// priority over login. The connection is closed through EXIT_HMDECT, and the
				// screen key tells which of the two follows.
				int baseConnect = appSettings.getHttpErrorState();
				if (baseConnect == -3) {
					CameraLogger.info("Viana完了したが切断処理へ");
					appController.setViewKey(ScreenId.DISCONNECT_HMDECT);
					appController.sendEvent(UiEvent.EXIT_HMDECT);
					return;
				} else if (baseConnect == -4) {
					CameraLogger.info("Viana完了したが切断しSuspendへ");
					appController.setViewKey(ScreenId.SUSPEND_HMDECT);
					appController.sendEvent(UiEvent.EXIT_HMDECT);
					return;
				}
				
				ContentResolver resolver = getContentResolver();
				int baseId = appSettings.getBaseId();
				// The target base is set to the current base so that the login request addresses
				// this hub.
				appSettings.setTargetBaseId(baseId);
				// With auto login, the stored login_password for this base goes into the login
				// request and START_LOGIN is sent. A JSON failure only hides the pending view and
				// logs; the method returns in both cases.
				if (appSettings.isAutoLoginEnabled()) {
					try {
						CameraLogger.debug("[AutoLogin]Login Request...");
						String pass = SecurityBaseInfoUtility.queryString(resolver, baseId,
								"login_password", "");

						JSONObject baseObj = new JSONObject();
						baseObj.put("loginPassword", pass);
						appSettings.setLoginRequest(baseObj);

						appController.setViewKey(ScreenId.HOME_REQUEST_LOGIN);
						appController.sendEvent(UiEvent.START_LOGIN);
					} catch (JSONException e) {

						appController.hidePending();
						CameraLogger.error("auto login err");
					}
					return;
				}
				appController.hidePending();
				// Without auto login, the login screen opens only while the app is in the
				// foreground and visible. In the background the error state is cleared and login
				// waits for the next resume.
				if (appSettings.isInForeground(false) && appController.isActivityVisible()) {
					CameraLogger.debug("To Login-Activity");
					appController.changeView(ScreenId.HOME_LOGIN);
					return;
				}
				appSettings.setHttpErrorState(stateNone);
				CameraLogger.debug("wait background [to login]");
				return;
			}
			// Any Viana state other than 0, 2 or 4 ends here. States 0 and 4 continue to the
			// deregistration handling below.
			if (idNow != 4) {
				appController.hidePending();
				return;
			}
		}

		// 登録解除の場合のみダイアログ表示
		cancelDeregisterTimer();

		// A deregistration that was waiting for this connection now runs locally. Marker -6 is
		// stored, the remote state becomes UNREGISTER, the device is unregistered and the camera
		// settings are reset. The same sequence appears in handleDeviceResponse, firstRefreshView
		// and the forget-hub dialogs.
		if (deregisterRequested) {
			deregisteringHub = true;
			appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));

			appSettings.setHttpErrorState(-6);
			int mBaseId = appSettings.getBaseId();
			appSettings.setTargetBaseId(mBaseId);

			homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
			networkManager.unregisterDevice();
			CameraSettings2.getInstance().reset();
			deregisterRequested = false;
		} else if (appController.getViewKey() == ScreenId.HOME_DEREGISTRATION_FROM_HUB) {
			appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(false));
			deregisterRequested = false;

			appSettings.setHttpErrorState(stateNone);
			showFailedDeregDialog();
		}

		// Marker -10 hands over to the HD camera connection instead of hiding the pending view.
		if (appSettings.getHttpErrorState() == -10) {
			CameraLogger.info("Connect to hdcamera GOTO_HD_CAMERA");
			appController.sendEvent(UiEvent.HDCAM_VIANA_CONNECT);
			return;
		}
		
		// During deregistration (-6) or a hub switch, the pending view stays up for the step that
		// follows.
		if (appSettings.getHttpErrorState() == -6 ||
				hubSwitching) {
			return;
		}
		
		appController.hidePending();
	}
  
	/**
	 * Called for each HTTP response and reposted on the UI handler so that views are touched on
	 * the main thread. The device screens go to handleDeviceResponse and stop there. Every other
	 * screen key ends in refreshViewReal, which reads the response data through appSettings.
	 */
	@Override
	public void handleResponse(final int requestId, final int type, final JSONObject response, final UiEvent event) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				final ScreenId viewKey = appController.getViewKey();

				switch (viewKey) {
				case HOME_DEREGISTRATION_FROM_HUB:
				case CONTROL_DEVICES_SKIP:
				case CONTROL_DEVICES_SKIP_THERMOSTAT_ACCOUNT_GET:
					handleDeviceResponse(requestId, type, response, event);
					return;
				case HOME_REQUEST_LOGIN:
					// On HOME_REQUEST_LOGIN, a failed login counts as a failed deregistration only
					// when the error state is -5. A 200 with a body, or any other state, goes
					// straight on to refreshViewReal.
					if ((type == 200 && response != null) || appSettings.getHttpErrorState() != -5) {
						break;
					}
	    			// 登録解除失敗 ユーザーの選択を待つ
					appController.changeView(ScreenId.START_HOME);
					onHdcamConnectFinished();
					appSettings.setHttpErrorState(stateNone);
					showFailedDeregDialog();
					break;
				default:
					break;
				}
				refreshViewReal();
			}
		});
	}

	/**
	 * Handles the device requests by id: 105 routes to the device control screen for the
	 * connection type, 705 is the answer to the hub deregistration, and 1201 carries the
	 * thermostat account. Other ids do nothing.
	 */
	private void handleDeviceResponse(int requestId, int type, JSONObject response, UiEvent event) {
		UiEvent nextEvent = null;
		if (requestId == 105) {
			// Connection type 0 opens the plain device list. Types 1 to 4 each name a screen, and
			// types 1 and 4 reset the plug action flags first.
			int id = appSettings.getHomeInfo().getConnectionType();
			if (id != 0) {
				switch (id) {
				case 1:
					SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getInfoId(), "plug");
					nextEvent = UiEvent.START_SMART_PLUG;
					break;
				case 2:
					nextEvent = UiEvent.START_THERMOSTAT_ACCOUNT_GET;
					break;
				case 3:
					nextEvent = UiEvent.START_SMART_SWITCH;
					break;
				case 4:
					SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getInfoId(), "plug");
					nextEvent = UiEvent.START_FAN;
					break;
				default:
					break;
				}
				appController.sendEvent(nextEvent);
				return;
			}
			appController.sendEvent(UiEvent.START_CONTROL_DEVICES);
		} else if (requestId == 705) {
			// Success needs a 200 with a body whose result is 0 while deregisterRequested is set.
			// A missing result, a JSON error or any other value falls through to the failure
			// dialog below.
			boolean success = false;
			if (type == 200 && response != null) {
				try {
					int result = response.getInt("result");
					success = true;
					if (result == 0 && deregisterRequested) {
						// When the hub is connected, marker -6 is kept and the Viana link is
						// closed. Otherwise the local unregister steps run here, in the same order
						// updateCounter uses.
						if (networkManager.isConnectedToHub()) {
							// The app will be finished.
							appSettings.setHttpErrorState(-6);
							appController.sendEvent(UiEvent.VIANA_DISCONNECT);
						} else {
							deregisteringHub = true;
							appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));
							
							appSettings.setHttpErrorState(-6);
							int mBaseId = appSettings.getBaseId();
							appSettings.setTargetBaseId(mBaseId);
	
							homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
							deregisterRequested = false;
	
							networkManager.unregisterDevice();
							CameraSettings2.getInstance().reset();
						}
					} else {
						success = false;
					}
				} catch (JSONException e1) {
					success = false;
				}
			}
			
			if (!success) {
				// 登録解除失敗 ユーザーの選択を待つ
				appController.changeView(ScreenId.START_HOME);

				onHdcamConnectFinished();
    			appSettings.setHttpErrorState(stateNone);
				showFailedDeregDialog();
			}
		} else if (requestId == 1201) {
			// Thermostat account: when the response data is missing or is not an object, the
			// no-access notice is shown. Otherwise userId and locationId are stored, each 0 when
			// absent because of optInt, before the thermostat devices open.
			JSONObject data = null;
			try {
				data = response.getJSONObject("data");
			} catch(JSONException e) {
				e.printStackTrace();
				data = null;
			}
			
			if(data == null) {
				CameraLogger.error("THERMOSTAT_ACCOUNT_INFO_GET data is null");
				final TransitionRequest transData = new TransitionRequest(
						R.string.dialog_title_notice,
						R.string.thermostat_no_access_msg,
						new TransitionParams(R.string.ok));
				requestDialog(transData);
				return;
			}
			final int userId = data.optInt("userId");
			final int locationId = data.optInt("locationId");
			
			appSettings.setThermostatUserId(userId);
			appSettings.setThermostatLocationId(locationId);
			appController.sendEvent(UiEvent.START_THERMOSTAT_DEVICES);
		}
	}

	/**
	 * 新しく追加されたデバイスの案内を表示します。
	 * 
	 * @param id ID
	 * @param builder ダイアログビルダー
	 */
	@SuppressLint("InflateParams")
	private void setupWhatsNewView(final int id, final AlertDialog.Builder builder) {
		// Fills up to three rows of the dialog_whats_new_announce layout for dialog 1. Rows with
		// no entry keep the visibility the layout gives them.
		final LayoutInflater inflaterL = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflaterL.inflate(R.layout.dialog_whats_new_announce, null);

		final LinearLayout layout1 = (LinearLayout)layout.findViewById(R.id.layout1);
		final LinearLayout layout2 = (LinearLayout)layout.findViewById(R.id.layout2);
		final LinearLayout layout3 = (LinearLayout)layout.findViewById(R.id.layout3);

		final ImageView img1 = (ImageView)layout.findViewById(R.id.image1);
		final ImageView img2 = (ImageView)layout.findViewById(R.id.image2);
		final ImageView img3 = (ImageView)layout.findViewById(R.id.image3);

		final TextView device1_model = (TextView)layout.findViewById(R.id.deviceModel1);
		final TextView device2_model = (TextView)layout.findViewById(R.id.deviceModel2);
		final TextView device3_model = (TextView)layout.findViewById(R.id.deviceModel3);

		final TextView device1 = (TextView)layout.findViewById(R.id.device1);
		final TextView device2 = (TextView)layout.findViewById(R.id.device2);
		final TextView device3 = (TextView)layout.findViewById(R.id.device3);

		int layoutCount = 0;
		// Device codes for the country are sorted in descending order, so the three highest codes
		// fill rows 1 to 3, and any further codes only advance layoutCount. Example: codes [2, 18,
		// 5] become [18, 5, 2], so row 1 shows entry 17 (the HD camera), row 2 entry 4 and row 3
		// entry 1.
		List<Integer> list = DisplayNodesUtility.getCountryCodesByStatus(appSettings.getCountryCode());
		Collections.sort(list);
		Collections.reverse(list);
		for (int i : list) {
			try {
				switch (layoutCount) {
					case 0: {
						device1.setText(firstUpdateNames.get(i - 1));
						device1_model.setText(firstUpdateCounts.get(i - 1));
						img1.setImageResource(firstUpdateIcons.get(i - 1));
						layout1.setVisibility(View.VISIBLE);
						break;
					}
					case 1: {
						device2.setText(firstUpdateNames.get(i - 1));
						device2_model.setText(firstUpdateCounts.get(i - 1));
						img2.setImageResource(firstUpdateIcons.get(i - 1));
						layout2.setVisibility(View.VISIBLE);
						break;
					}
					case 2: {
						device3.setText(firstUpdateNames.get(i - 1));
						device3_model.setText(firstUpdateCounts.get(i - 1));
						img3.setImageResource(firstUpdateIcons.get(i - 1));
						layout3.setVisibility(View.VISIBLE);
						break;
					}
					default:
						break;
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			layoutCount++;
		}
		builder.setView(layout);
	}

	/**
	 * 出口遅延時間情報のダイアログを作成します。
	 * 
	 * @param count カウント
	 * @param cause 原因
	 */
	private void createExitDelayDialog(final int count, final String cause) {
		// Builds the dialog but does not show it; the caller shows exitDelayDialog itself.
		dismissExitDelayDialog();

		// The delay in seconds is split for the message: 95 gives 1 minute and 35 seconds.
		final int minute = count / 60;
		final int second = count % 60;
		String title = null;
		String message = null;
		// A non-empty cause switches to the notice title and appends the note heading and the
		// cause under the delay text.
		if (cause != null && !cause.isEmpty()) {
			title = getString(R.string.dialog_title_notice);
			message =
					getString(R.string.exit_delay_message, minute, second) + "\n" +
							getString(R.string.title_note) + "\n" + cause;
		} else {
			title = getString(R.string.exit_delay);
			message = getString(R.string.exit_delay_message, minute, second);
		}

		exitDelayDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The timer is null when the dialog carries a cause, because it is only
						// scheduled without one.
						if (exitDelayTimer != null) {
							// タイマーのキャンセル
							exitDelayTimer.cancel();
						}
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}
	
	/**
	 * Body for dialog 8, the warning requested by showBaseCountLimitWarning when there are more
	 * bases than allowed.
	 */
	@SuppressLint("InflateParams")
	private void setKakinDeregisterView(AlertDialog.Builder builder) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.description_dialog_kakin_link, null);

		TextView message = (TextView) view.findViewById(R.id.message);
		String messageStr = getString(R.string.multihub_kakin_deregister_alert);
		int servicePlan = appSettings.getServicePlan();
		int planId = appSettings.getPlanId();
		// Mask 0x81 must match both bits: a servicePlan of 0x81 or 0xFF passes, while 0x80 alone
		// does not. With plan id 1 the free-plan note and the web link stay hidden.
		if((servicePlan & 0x81) == 129
				&& planId != 1) {
			messageStr += "\n\n" + getString(R.string.multihub_freeplan_notes);
			View btnGotoWebpage = view.findViewById(R.id.btn_goto_webpage);
			if(btnGotoWebpage != null) {
				btnGotoWebpage.setVisibility(View.VISIBLE);
				btnGotoWebpage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View btn) {
						openUrl(getString(R.string.kakin_website_url));
					}
				});
			}
		}
		message.setText(messageStr);
		
		builder.setView(view);
	}
	
	/**
	 * Shared follow-up once a requested dialog closes, by a button or by cancel. The startup alert
	 * ids move on to the next alert through showStartupAlerts. Id 12 continues to the welcome
	 * dialog only when the integration dialog was opened on resume, and ids 400 and 402 close the
	 * Viana link.
	 */
	private void handleDialogOption(DialogInterface dialog, int id, boolean fromActivity) {
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 10: {
			showStartupAlerts();
			return;
		}
		case 12:{
    		if (appSettings.isIntegrateDialogResume()) {
        		createLocationCallback();
        		appSettings.setIntegrateDialogResume(false);
    		}
			return;
		}
		case 400:
		case 402: {
			appController.showConnecting();
			appController.sendEvent(UiEvent.VIANA_DISCONNECT);
			return;
		}
		default: {
			return;
		}
		}
	}

	/**
	 * Response to HOME_VIANA_INFO_SETTING. The name and address fields of HomeInfo are stored as
	 * viana_id and certificate for this base, and with CameraSettings support the auth version is
	 * saved and marked. The next checkLogin therefore finds them, and the base setting check
	 * follows.
	 */
	private void saveVianaInfo(final HomeInfo loginInfo) {
		final String vianaId  = loginInfo.getHomeName();
		SecurityBaseInfoUtility.setString(getContentResolver(), appSettings.getInfoId(), "viana_id", vianaId);
		final String authCert = loginInfo.getHomeAddress();
		SecurityBaseInfoUtility.setString(getContentResolver(), appSettings.getInfoId(), "certificate", authCert);
		if(CameraSettings.isSupported()) {
			int authVersion = loginInfo.getAuthVersion();
			appSettings.setVianaAuthVersion(authVersion); 
			appSettings.setVianaInfoSaved(true);
		}
		sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
	}

	/**
	 * 例外を処理します。
	 * 
	 * @param e Exception
	 */
	private void handleException(Exception e) {
		// Hides the pending view so that a failed JSON step does not leave the spinner showing.
		appController.hidePending();

		e.printStackTrace();
	}

	/**
	 * Shows at most one startup alert and returns true if it did; the order of the checks is their
	 * priority. Each alert's dialog id leads back through handleDialogOption, which calls this
	 * method again, so the alerts appear one after another. An alert that has been shown calls
	 * resetDeviceActionFlags before returning.
	 */
	private boolean showStartupAlerts() {
		if(showOtherNotification()) {
			return true;
		}

		final HomeInfo loginInfo = appSettings.getHomeInfo();
		boolean isShowHubAlarmReason = showHubAlarmReason(loginInfo);
		
		// top_menu_info is set to 1 right after the alarm check, so showHubAlarmReason skips its
		// dialog on the very first pass and shows it from the second pass on.
		SecuritySettingUtility.setString(getContentResolver(), "top_menu_info", "1");
		
		if (isShowHubAlarmReason) {
			return true;
		}

		if (checkFirstUpdate()){
			return true;
		}

		if (showSdAlert(loginInfo)) return true; // SDカード空き容量不足

		if (showGlassBreakAlert(loginInfo)) return true;

		if (showGarageSensorAlert(loginInfo)) return true;

		if (showDimmerAutoChangeAlert(loginInfo)) return true;
		
		// HD Camera登録確認画面表示
		if (showHdCameraRegisteredAlert()) {
			return true;
		}
		
		if (appSettings.isPaymentOverdueDialogShown()) {
			showHomeDialog(1);
			return true;
		}

		if(showQueuedDialog()) {
			return true;
		}
		
		return false;
	}

	/**
	 * ヘルプラインへ電話します。
	 */
	private void callHelpline() {
		// The helpline dialog opens only for area code E, which matches when onPrepareOptionsMenu
		// shows the menu item. Other regions do nothing.
		final int areaCode = appSettings.getCountryCode();

		if (areaCode != AREA_CODE.E.getCode()) {
			return;
		}
		showHomeDialog(0);
	}

	/**
	 * カメラ利用不可ダイアログを表示します。
	 */
	private void showCameraUnavailableDialog() {
		// OK re-requests START_HOME only when base connect is 5; otherwise it only closes the
		// dialog.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (appSettings.getBaseConnect() == 5) {
					sendHttpRequest(ScreenId.START_HOME, true);
				}
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_notice))
				.setMessage(getString(R.string.camera_unavailable))
				.setPositiveButton(getString(R.string.ok), listener).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Announces new device types for the country. When DisplayNodesUtility lists codes, dialog 1
	 * is requested and setStatusForCountries records them. Plan flag 8 returns false before either
	 * step, so nothing is recorded.
	 */
	private boolean checkFirstUpdate(){
		int countryCodes = appSettings.getCountryCode();
		CameraLogger.debug("countryCode:0x" + Integer.toHexString(countryCodes));
		if (DisplayNodesUtility.getCountryCodesByStatus(countryCodes).size() > 0) {
			if (appSettings.hasPlanFlag(8)) {
				return false;
			}
			TransitionRequest transData = new TransitionRequest(1, R.string.first_update_title, -1,
					new TransitionParams(R.string.ok, null, true));

			requestDialog(transData);
			DisplayNodesUtility.setStatusForCountries(countryCodes);
			return true;
		}

		return false;
	}
	
	/**
	 * Runs once per stored entry, since checkFlag 1 means it was already shown. State 51 shows the
	 * registration error. State 50 shows only when the HD camera count changed, and clears that
	 * flag. Any other state shows the setup-complete text.
	 */
	private boolean showHdCameraRegisteredAlert() {
		CameraLogger.debug("showHdCameraRegisteredAlert");
		final int infoId = appSettings.getInfoId();
		final DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, infoId, "hdCameraRegisteredAlert");
		if (info == null) {
			return false;
		}
		// 表示済み
		if (info.checkFlag == 1) {
			return false;
		}
		
		notifier.resetDeviceActionFlags(this, infoId, "hdCameraRegisteredAlert");

		// infoのkey値から成功・失敗を判定
		int title = R.string.hdcam_hd_camera_setup;
		int message = R.string.setting_completed;
		if (info.state == 51) {
			title = R.string.error;
			message = R.string.hdcam_registration_error_message;
		} else if (info.state == 50) {
			if (!appSettings.isHdcamCountChanged()) {
				return false;
			}
			appSettings.setHdcamCountChanged(false);
		}

		final TransitionRequest transData = new TransitionRequest(
				10,
				title,
				message,
				new TransitionParams(R.string.ok, null, true));
		requestDialog(transData);
		return true;
	}
	
	
	/**
	 * 新規のデバイス更新があるのかどうかを表示する
	 */
	private boolean showDeviceUpdateAlert() {
		// Requires base connect 5. It offers the node update only when no release info exists, the
		// node-update flag is set, no firmware update is pending and device_update_display is
		// still 0. When release info exists, the firmware offer in checkQuickAccess covers it
		// instead.
		CameraLogger.debug("showDeviceUpdate");
		if (appSettings.getBaseConnect() != 5) {
			return false;
		}

		HomeInfo homeInfo = appSettings.getHomeInfo();
		if (!homeInfo.hasReleaseInfo()) {
			if(!homeInfo.isNodeUpdate()){
				return false;
			}
			
		    if (appSettings.isFirmwareUpdatePending()) {
		        return false;
		    }
			if (SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "device_update_display",
					Integer.parseInt("0")) != Integer.parseInt("0")) {
				return false;
			}
			
			this.appController.hidePending();
			
			final TransitionRequest transData = new TransitionRequest(
					7,
					R.string.device_update,
					-1,
					new TransitionParams(R.string.not_now, null, true),
					new TransitionParams(R.string.dialog_button_update, null, true));

			requestDialog(transData);
			
			appSettings.setDeviceUpdateShown(true);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Viana 接続を依頼する。
	 * 
	 * @return boolean true: VIANA_CONNECTの依頼を行った  false: 依頼できなかった
	 */
	private boolean recordUserInteraction(){
		int baseConnect = appSettings.getBaseConnect();
		if(baseConnect != 1){
			CameraLogger.info("VIANA接続依頼不可:getBaseConnect="+baseConnect);
			return false;
		}
		int viana = networkManager.getVianaConnectState();
		if (viana != 0 &&
				viana != 4) {
			CameraLogger.info("VIANA接続依頼不可:getVianaConnectState="+viana);
			return false;
		}
		
		CameraLogger.info("VIANA接続処理へ");

		appSettings.setHttpErrorState(-1);
		// confirm VIANA connection
		if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer
				.parseInt("0")) {
			appController.confirmVianaConnect();
			return true;

		} else {
			appController.showVianaConnecting();
			appController.sendEvent(UiEvent.VIANA_CONNECT);
			return true;
		}
	}

	/**
	 * An exchange is needed when a Viana id is known and appSettings reports that the current HD
	 * camera needs it. legacyFlagB skips it, and vianaExchanged limits it to one try.
	 */
	private boolean isNeedExchangeVianaInfoHdcam() {
		int hdcamNum = appSettings.getCurrentHdcamNumber();
		CameraLogger.debug("currentConnectHdcamNum:" + hdcamNum);
		if (LegacyLogFlags.legacyFlagB) {
			CameraLogger.debug("VIANA_INFO_SETTING SKIP");
			return false;
		}
		if (!appSettings.hasVianaId()) {
			CameraLogger.error("Viana id not acquired.");
			return false;
		}
		if (appSettings.needsVianaInfoExchange(hdcamNum)) {
			return !vianaExchanged;
		}
		return false;
	}

	/**
	 * A set_registration_id of 0 for the current HD camera, including a missing row read as 0,
	 * means that the push id has not been sent yet.
	 */
	private boolean isNeedSendRegistrationIdHdcam() {
		CameraLogger.debug("[HD_CAMERA_LOG]currentConnectHdcamNum = " + appSettings.getCurrentHdcamNumber());
		int setRegid = SecurityExtDeviceInfoUtility.getIntColumnOrDefault(getContentResolver(), appSettings.getCurrentHdcamNumber(),
				"set_registration_id", 0);
		CameraLogger.debug("[HD_CAMERA_LOG]setRegid = " + setRegid);
		return setRegid == 0;
	}

	/**
	 * Request 10018 carries vianaID and cert from the security settings, not from the per-base
	 * table. Either exception reports error 1 with a message that names the exception type.
	 */
	private void sendRequestExchangeVianaInfo() {
		CameraLogger.debug("sendRequestExchangeVianaInfo");
		vianaExchanged = true;
		String message;
		try {
			String vianaId = SecuritySettingUtility.getStringOrDefault(modelInterface.getAppContext().getContentResolver(), "viana_id", "");
			String cert = SecuritySettingUtility.getStringOrDefault(modelInterface.getAppContext().getContentResolver(), "certificate", "");
			JSONObject object = new JSONObject();
			object.put("vianaID", vianaId);
			object.put("cert", cert);
			ApiClient.getInstance().sendRequest(10018, object);
			return;
		} catch (ApiClient.ExtDeviceNetworkException e) {
			e.printStackTrace();
			message = "HTTP Request Send error. : Exchange viana info.(ExtDeviceNetworkException)";
		} catch (JSONException e) {
			e.printStackTrace();
			message = "HTTP Request Send error. : Exchange viana info.(JSONException)";
		}
		appController.reportError(1, message);
	}

	/**
	 * Request 10010 sends the push registration id with phoneType 1. On success, the
	 * SUCCESS_SET_PUSH_ID branch of notifyConnectionResult records the state and shows the camera.
	 */
	private void sendRequestSetPushId() {
		CameraLogger.debug("[HD_CAMERA_LOG]sendRequestSetPushId");
		String message;
		try {
			JSONObject object = new JSONObject();
			object.put("pushID", SecurityNotifier.getInstance().getRegistrationId());
			object.put("phoneType", 1);
			ApiClient.getInstance().sendRequest(10010, object);
			return;
		} catch (ApiClient.ExtDeviceNetworkException e) {
			e.printStackTrace();
			message = "HTTP Request Send error. : Update PUSH ID.(ExtDeviceNetworkException)";
		} catch (JSONException e) {
			e.printStackTrace();
			message = "HTTP Request Send error. : Update PUSH ID.(JSONException)";
		}
		appController.reportError(1, message);
	}

	/**
	 * Runs only after the post-setup dialog is closed, that is, when seconlyinfochecked is not 0.
	 * With base connect 5 it first sends the Viana id and certificate if this base lacks them or
	 * they are unsaved, and otherwise runs the base setting check. Base connect 3 goes straight to
	 * the check, and other states do nothing.
	 */
	private void checkLogin() {
		try {
			CameraLogger.info("checkLogin Called");
			ContentResolver resolver = getContentResolver();

			if (GeneralSettingUtility.getInt(resolver, "seconlyinfochecked", 0) == 0) {
				CameraLogger.info("初期設定後のDialogが閉じられていない->処理しない");
				return;
			}

			int infoId = appSettings.getInfoId();

			String vianaId = SecurityBaseInfoUtility.queryString(
					getContentResolver(), infoId, "viana_id", "");
			String authCert = SecurityBaseInfoUtility.queryString(
					getContentResolver(), infoId, "certificate", "");

			int connectState = appSettings.getBaseConnect();
			if (connectState == 5) {
				if (vianaId.equals("") | authCert.equals("") ||
						(CameraSettings.isSupported() && !appSettings.isVianaInfoSaved())) {
					// noInfo stays true only when both settings values are non-empty. If either
					// one is missing, no Viana info is sent and the base setting check runs
					// instead.
					boolean noInfo = true;
					String changeVianaId = SecuritySettingUtility.getStringOrDefault(getContentResolver(),
							"viana_id", "");
					String changeCertificate = SecuritySettingUtility.getStringOrDefault(getContentResolver(),
							"certificate", "");

					if(changeVianaId == null) {
						noInfo = false;
						CameraLogger.error("vianaId is null!!");
					} else if(changeVianaId.isEmpty()) {
						noInfo = false;
						CameraLogger.error("vianaId is empty!!");
					}
					if(changeCertificate == null) {
						noInfo = false;
						CameraLogger.error("certificate is null!!");
					} else if(changeCertificate.isEmpty()) {
						noInfo = false;
						CameraLogger.error("certificate is empty!!");
					}

					if(noInfo) {
						final JSONObject baseObj = new JSONObject();
						baseObj.put("vianaID", changeVianaId);
						baseObj.put("cert", changeCertificate);
						// Auth version 1 and authID are added only where CameraSettings reports
						// support.
						if(CameraSettings.isSupported()) {
							baseObj.put("authVersion", 1);
							baseObj.put("authID", changeVianaId);
						}
						appSettings.setRequestData(baseObj);
						sendHttpRequest(ScreenId.HOME_VIANA_INFO_SETTING, true);
						return;
					}
				}
				sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
			}
			if (connectState == 3) {
				sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
			}
		} catch (JSONException e) {
			handleException(e);
		}
	}

	/**
	 * Sends the push id to the hub as HOME_REGISTRATION_ID_SETTING, unless legacyFlagA is set or
	 * the id is already registered. Either way the chain ends in checkQuickAccess, directly here
	 * or after that response in refreshViewReal.
	 */
	private void sendRegistrationId() throws JSONException {
		CameraLogger.debug("RegistrationID: " + notifier.getRegistrationId());
		
		if (!LegacyLogFlags.legacyFlagA && !notifier.hasRegistrationId(this)) {
			CameraLogger.debug("RegistrationID: " + notifier.getRegistrationId());
			final JSONObject baseObj = new JSONObject();
			baseObj.put("pushID", notifier.getRegistrationId());
			baseObj.put("phoneType", 1);
			appSettings.setRequestData(baseObj);
			sendHttpRequest(ScreenId.HOME_REGISTRATION_ID_SETTING, true);
			return;
		}
		checkQuickAccess(true);
	}

	/** HOME_BASE_SETTING_CHECKのレスポンス */
	private void applyBaseSettings(final HomeInfo loginInfo) throws JSONException {
		// Copies the base setting response into appSettings before invalidateOptionsMenu, so that
		// the rebuilt menu sees the new values.
		appSettings.setForwardingPlace(loginInfo.getForwardingPlace());
		appSettings.setContractCountryIds(loginInfo.getContractCountryIds());
		
		appSettings.setLocationIds(loginInfo.getLocationIds());
		
		appSettings.setMtuSetting(loginInfo.getMtuSetting());
		
		if(CameraSettings.isSupported()) {
			int authVersion = loginInfo.getAuthVersion();
			appSettings.setAuthVersion(authVersion); 
		}
		
		appSettings.setEnableFunctions(loginInfo.getEnableFunctions());
		
		appSettings.setMultiHubAvailable(loginInfo.getMultiHubAvailability());
		
        appSettings.setAutoLoginEnabled(loginInfo.isAutoLoginAllowed());
		
		// Regenerate option menu
		invalidateOptionsMenu();

		// Next step of the login chain: push id registration, then quick access.
		sendRegistrationId();
	}

	/**
	 * After an HD camera login, the Viana info exchange comes first, then the push id, and the
	 * camera is shown only when neither is needed. The success of each request comes back through
	 * notifyConnectionResult, which calls this method again, so the steps run in that order.
	 */
	private void handleHdcamConnect(final HdcamConnectBaseActivity.HdcamNotifyCode notifyCode) {
		CameraLogger.info("HDCAM_NOTIFY_CODE" + notifyCode);
		if (isNeedExchangeVianaInfoHdcam()) {
			CameraLogger.info("isNeedExchangeVianaInfoHdcam:true");
			sendRequestExchangeVianaInfo();
			return;
		}
		if (isNeedSendRegistrationIdHdcam()) {
			CameraLogger.info("isNeedSendRegistrationidHdcam:true");
			sendRequestSetPushId();
			return;
		}
		CameraLogger.info("not send request.");
		appController.sendEvent(UiEvent.HD_CAMERA_DISP);
	}

	public void onUpdateAlarmInfo(final ApiResult info) {

	}

	@Override
	protected void notifyConnectionResult(final HdcamConnectBaseActivity.HdcamNotifyCode notifyCode) {
		CameraLogger.debug("notifyHdcamConnect code:" + notifyCode);
		super.notifyConnectionResult(notifyCode);

		switch (notifyCode) {
		case SUCCESS_AUTO_LOGIN:
		case SUCCESS_LOGIN: {
			break;
		}
		case SUCCESS_EXCHANGE_VIANA_INFO: {
			CameraLogger.debug("Exchange viana info success.");
			break;
		}
		case SUCCESS_SET_PUSH_ID: {
			CameraLogger.debug("[HD_CAMERA_LOG]SET PUSH ID SUCCESS.");
			// Registration state 1, 2 is recorded on the application context before the camera
			// screen is requested.
			SecurityNotifier.getInstance().storeRegistrationState(ModelInterface.getInstance().getAppContext(), 1, 2);
			appController.sendEvent(UiEvent.HD_CAMERA_DISP);
			return;
		}
		case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
		{
			return;
		}
		case ERROR_UPNP: {
			onHdcamConnectFinished();
			showModeDialog(1046);
			return;
		}
		case ERROR_DIGEST_AUTH_MAX_REGISTERED: {
			onHdcamConnectFinished();
			showModeDialog(1045);
			return;
		}
		case ERROR_LOGIN_FAILD:
		case ERROR_OTHER:
		{
			onHdcamConnectFinished();
			appController.reportError(1, "HD Camera connect error. ErrorCode=" + notifyCode);
			return;
		}
		case ERROR_DEREGISTERED_BY_OTHER:
		{
    		appSettings.resetHdcamConnection();
			showModeDialog(1063);
			return;
		}
		default: {
			onHdcamConnectFinished();
			return;
		}
		}
		// Only the login and exchange success codes get here.
		handleHdcamConnect(notifyCode);
	}

	/**
	 * Arm mode changes get the changing_mode text, a firmware update start shows nothing, and
	 * everything else gets the connecting view. The pending view is hidden first so that two are
	 * never stacked.
	 */
	public void showRequestPending(ScreenId viewKey) {
		// PendingViewを設定して、「通信中」を表示する。
		appController.hidePending();

		if(viewKey == ScreenId.HOME_ARM_MODE_SETTING) {
			appController.showPending(-1, R.string.changing_mode);
			return;
		} else if(viewKey == ScreenId.HOME_FIRMWARE_UPDATE_START) {
			// FW更新では通信中表示を行わない
			return;
		} else {
			appController.showConnecting();
		}

	}

  /**
   * The two-argument form always sends the request, without a deferred refresh.
   */
  public void sendHttpRequest(final ScreenId viewKey, final boolean displaySpinner) {
        sendHttpRequest(viewKey, displaySpinner, false);
  }
  
    /**
     * Stores the screen key that refreshViewReal and handleResponse later dispatch on, so it must
     * be set before the event goes out. With refreshView true no request is sent, and
     * refreshViewReal is posted to work from the stored data instead.
     */
    public void sendHttpRequest(final ScreenId viewKey, final boolean displaySpinner, final boolean refreshView) {
        CameraLogger.debug("sendHttpRequest VIEW_KEY: " + viewKey);
        appController.setViewKey(viewKey);
        // 通信表示を行う場合
        if (displaySpinner) {
            // A spinner that is already showing is kept, except for an arm mode change, which
            // swaps in its own text.
            if (!isProgressShowing() || viewKey == ScreenId.HOME_ARM_MODE_SETTING) {
                showRequestPending(viewKey);
            }
        }
        
        if(refreshView) {
            this.handler.post(new Runnable() {
                
                @Override
                public void run() {
                    refreshViewReal();
                }
            });
        } else {
            appController.sendEvent(UiEvent.HTTP_REQUEST);
        }
    }

	@Override
	public void onDialogCanceled(DialogInterface dialog, int which) {
		super.onDialogCanceled(dialog, which);
		handleDialogOption(dialog, which, true);
	}

	/**
	 * Button handler for the dialogs requested with transition data. Cases that return skip
	 * handleDialogOption, and the rest fall through to it. Dialog 6 Yes asks for resource control
	 * 5 with the arm/disarm device setting event, 7 is the device update offer, 8 starts hub
	 * deregistration from the hub list, and 12 Yes starts HD camera integration.
	 */
	@Override
	public void onDialogButton(final DialogInterface dialog, final int which, final int id, final TransitionParams params) {
		super.onDialogButton(dialog, which, id, params);

		switch (id) {
		case 6: {
			if (params.labelId == R.string.button_yes) {
				appController.showConnecting();
			    try {
			    	sessionManager.requestResourceControl(5, UiEvent.HOME_TO_DEVICE_SETTING_ARM_DISARM);
			    } catch (JSONException e) {
			    	e.printStackTrace();
			    }
				return;
			}
			break;
		}
		case 7: {
    		// The don't-show-again choice is saved whichever button closes the dialog.
    		if (deviceUpdateChecked) {
    			SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
    					"device_update_display", Integer.parseInt("1"));
    		}

			if (params.labelId == R.string.dialog_button_update) {
				// デバイス一覧取得画面へ移動する
			    try {
			    	sessionManager.requestResourceControl(5, UiEvent.DEVICE_UPDATE_DEVICE_LIST);
			    } catch (JSONException e) {
			    	e.printStackTrace();
			    }
                appController.showConnecting();
				return;
			}
			// Not now redraws the home from stored data, or shows the no-connection view when the
			// hub is unreachable.
			if (checkConnectionStatus()) {
				refreshHome(false);
			} else {
				showNoConnectionView();
			}
			return;
		}
		case 8: {
			if(params.labelId == R.string.ok) {
				// HubListDeregistrationNoBack is stored before the hub list deregistration starts.
				appSettings.putValue("HubListDeregistrationNoBack", Boolean.valueOf(true));
                appController.sendEvent(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
			}
			return;
		}
		case 12: {
			if (params.labelId == R.string.button_yes) {
				appController.sendEvent(UiEvent.START_SETTING_HDCAM_INTEGRATE);
				return;
			}
			break;
		}
		default:
			break;
		}

		handleDialogOption(dialog, id, false);
	}
	
	/**
	 * Supplies custom views for dialog ids whose body is not plain text. The ids must match the
	 * ones passed to TransitionRequest elsewhere in this class; any other id keeps the default
	 * body.
	 */
	@Override
	public void onPrepareDialog(int id, AlertDialog.Builder builder) {
		switch (id) {
			case 1: {
				setupWhatsNewView(id, builder);
				return;
			}
			case 2: {
                setupHubAlarmView(id, builder);
                return;
            }
            case 7: {
                setupDeviceUpdateView(id, builder);
                return;
            }
			case 8: {
				setKakinDeregisterView(builder);
				return;
			}
			case 12: {
    			setupHdcamIntegrateView(builder);
				return;
			}
			default:
				return;
		}
	}

	/**
	 * Only dialog 8, the base limit warning, is made non-cancelable once it is shown.
	 */
	@Override
	public void onDialogShown(int id, AlertDialog dialog) {
		if (id != 8) {
			return;
		}
		dialog.setCancelable(false);
	}

	/**
	 * メッセージダイアログを作成します。
	 * 
	 * @param message 表示したいメッセージ
	 */
	private void showMessageDialog(final String message) {
		// Reuses the exitDelayDialog slot for the open-sensor warning. Like createExitDelayDialog
		// it only creates the dialog, and the caller shows it.
		dismissExitDelayDialog();

		exitDelayDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_notice))
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}
	
	/**
	 * Hubからのアラート理由を表示する
	 */
	private boolean showHubAlarmReason(HomeInfo loginInfo) {
		// Alarm 0 means no error. Both the stored hubAlarm time and the new alarm time are parsed
		// as yyyy-MM-dd HH:mm:ss. A parse failure suppresses the dialog, and an alarm that is not
		// newer is skipped: a stored time of 10:00:00 and a new one of 09:59:59 on the same day
		// returns false.
		int alarm = loginInfo.getDeviceStatus();
		
		if (alarm == 0) {
			CameraLogger.debug("No Error");
			return false;
		}
		
		final int infoId = appSettings.getInfoId();
		
		final DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, infoId, "hubAlarm");
		
		Date preTime = null;
		Date recentTime = null;
		// With no stored entry or time, preTime stays null and any alarm counts as new.
		if (info != null && info.time != null && info.time.length() > 0) {
			final SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				preTime = myDateFormat.parse(info.time);
				recentTime = myDateFormat.parse(loginInfo.getAlarmTime());
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
		}
		if (preTime != null) {
			if (recentTime.compareTo(preTime) <= 0) {
				CameraLogger.debug("Old date");
				return false;
			}
		}
		
		// save time
		NotificationSettings nInfo = new NotificationSettings();
		// The new state and time are saved before the decision to show, so that the same alarm is
		// not shown twice.
		nInfo.setState(alarm);
		nInfo.setTime(loginInfo.getAlarmTime());
		notifier.saveDeviceActionInfo(getApplicationContext(), infoId, "hubAlarm", nInfo, false);
		
		// 2回目以降ならダイアログ表示する
		if (SecuritySettingUtility.getString(getContentResolver(), "top_menu_info").equals("0")) {
			CameraLogger.debug("First Top Menu Information");
		} else {
			CameraLogger.debug("Show alarm reason");
		
			// HomeInfo is parked under HomeInfoData because setupHubAlarmView reads it later, when
			// dialog 2 is built.
			appSettings.putValue("HomeInfoData", loginInfo);
			
			TransitionRequest transData = new TransitionRequest(
					2,
					R.string.warning,
					-1,
					new TransitionParams(R.string.ok, null, true));
	
			requestDialog(transData);
			return true;
		}
		
		return false;
	}

	/**
	 * アラート理由を表示する
	 */
	@SuppressLint("InflateParams")
	private void setupHubAlarmView(int id, AlertDialog.Builder builder) {
		// Only device kind 11 with status -2 or -1 gets a title and body. Other kinds or statuses
		// only log, and the builder keeps no view.
		final LayoutInflater inflaterL = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflaterL.inflate(R.layout.dialog_hub_alarm_reason, null);

		final ImageView node = (ImageView) layout.findViewById(R.id.img_node);
		final TextView location = (TextView) layout.findViewById(R.id.txt_node_location);
		final TextView name = (TextView) layout.findViewById(R.id.txt_node_name);
		final TextView instruction = (TextView) layout.findViewById(R.id.txt_instruction);
		final View space = layout.findViewById(R.id.space);
		
		final HomeInfo loginInfo = (HomeInfo) appSettings.getValue("HomeInfoData");
		
		final int deviceKind = loginInfo.getDeviceKind();
		if (deviceKind == 11) {
			node.setImageResource(R.drawable.sal_glassbreak);
			final int areaNo = loginInfo.getDeviceAreaNo();
			// Area 31 hides the location line and its spacer, area 255 names the base unit, and
			// any other number is looked up through getAreaName.
			if (areaNo != 31) {
				String str = null;
				if ( areaNo != 255){
					str = appSettings.getAreaName(areaNo) + " :";
				} else {
					str = getString(R.string.base_unit) + " :";
				}
				location.setText(str);
			} else {
				location.setVisibility(View.GONE);
				space.setVisibility(View.GONE);
			}
			name.setText(loginInfo.getDeviceName());
			
			int alarm = loginInfo.getDeviceStatus();
			switch(alarm) {
			case -2:{
				builder.setTitle(R.string.low_battery);
				instruction.setText(getString(R.string.low_battery_check_msg));
				builder.setView(layout);
				return;
			}
			case -1:{
				builder.setTitle(R.string.out_of_range);
				instruction.setText(getString(R.string.no_link_check_msg));
				builder.setView(layout);
				return;
			}
			default:{
				CameraLogger.error("Invalid alarmStatus:" + alarm);
			}
			}
		} else {
			CameraLogger.error("Invalid deviceKind:" + deviceKind);
		}
	}

	@SuppressLint("InflateParams")
	private void setupDeviceUpdateView(int id, AlertDialog.Builder builder) {
		// The checkbox only updates deviceUpdateChecked; onDialogButton saves that value when
		// dialog 7 closes.
		final LayoutInflater inflaterL = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflaterL.inflate(R.layout.dialog_device_update, null);
		((CheckBox) layout.findViewById(R.id.checkbox))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						deviceUpdateChecked = isChecked;
					}
				});
		builder.setView(layout);
	}
	
	/**
	 * Shows the SD space warning while space is short, and whether overwrite is on picks the
	 * message. resetDeviceActionFlags is called both when the warning is shown and when space is
	 * enough; only an entry with checkFlag 1 stops the check.
	 */
	private boolean showSdAlert(final HomeInfo loginInfo) {
		CameraLogger.debug("showDialogSDAlert");
		final int myInfoId = appSettings.getInfoId();

		DeviceActionInfoEntry infoSdAlert = notifier.getDeviceActionInfo(this, myInfoId, "sdAlert");
		if (infoSdAlert != null && infoSdAlert.checkFlag == 1) {
			CameraLogger.debug("Checked!");
		} else if (loginInfo.isNotEnough()) {
			CameraLogger.debug("SD not enough!");
			int messageId;
			if (loginInfo.isOverWrite()) {
				messageId = R.string.sd_memory_alert_overwrite_on;
			} else {
				messageId = R.string.sd_memory_alert_overwrite_off;
			}

			final TransitionRequest transData = new TransitionRequest(
					4,
					R.string.sd_memory_alert_title,
					messageId,
					new TransitionParams(R.string.ok, null, true));

			requestDialog(transData);

			// Show only once
			notifier.resetDeviceActionFlags(this, myInfoId, "sdAlert");
			return true;
		} else {
			CameraLogger.debug("Free space available.");
			notifier.resetDeviceActionFlags(this, myInfoId, "sdAlert");
		}
		return false;
	}

	/**
	 * Explains the glass break sensor once. The check is skipped when the entry is marked as
	 * shown, and when no sensor is registered the flags are reset and false is returned.
	 */
	private boolean showGlassBreakAlert(final HomeInfo loginInfo) {
		CameraLogger.debug("showGlassBreakExplainAlert");
		final int myInfoId = appSettings.getInfoId();

		DeviceActionInfoEntry glassAlert = notifier.getDeviceActionInfo(this, myInfoId, "glassAlert");
		// ガラス破壊説明が表示済みの場合
		if (glassAlert != null && glassAlert.checkFlag == 1) {
			return false;
		}

		if (!loginInfo.isGlassBreakRegistered()) {
			notifier.resetDeviceActionFlags(this, myInfoId, "glassAlert");
			return false;
		}

		final TransitionRequest transData = new TransitionRequest(
				5,
				R.string.setting_device_kind_glass_break,
				R.string.explain_glass_break_sensor,
				new TransitionParams(R.string.ok, null, true));

		requestDialog(transData);

		notifier.resetDeviceActionFlags(this, myInfoId, "glassAlert");
		return true;
	}

	/**
	 * Same pattern as the glass break alert, but dialog 6 offers Not now and Yes, and
	 * onDialogButton handles Yes.
	 */
	private boolean showGarageSensorAlert(final HomeInfo loginInfo) {
		CameraLogger.debug("showGarageSensorNoiticeAlert");
		final int myInfoId = appSettings.getInfoId();
		
		DeviceActionInfoEntry garageAlert = notifier.getDeviceActionInfo(this, myInfoId, "garageAlert");
		// ガレージセンサー説明が表示済みの場合
		if (garageAlert != null && garageAlert.checkFlag == 1) {
			return false;
		}
		
		if (!loginInfo.isGarageRegistered()) {
			notifier.resetDeviceActionFlags(this, myInfoId, "garageAlert");
			return false;
		}
		
		final TransitionRequest transData = new TransitionRequest(
				6,
				R.string.dialog_title_notice,
				R.string.explain_garage_sensor,
				new TransitionParams(R.string.not_now, null, true),
				new TransitionParams(R.string.button_yes, null, true));
		
		requestDialog(transData);
			
		notifier.resetDeviceActionFlags(this, myInfoId, "garageAlert");
			
		return true;
	}
	
	/**
	 * Unlike the glass break and garage alerts, a missing autoDimmerAlert entry means there is
	 * nothing to show.
	 */
	private boolean showDimmerAutoChangeAlert(final HomeInfo loginInfo) {
        CameraLogger.debug("showDimmerAutoChangeNoiticeAlert");
        final int myInfoId = appSettings.getInfoId();
        
        DeviceActionInfoEntry dimmer_auto_change = notifier.getDeviceActionInfo(this, myInfoId, "autoDimmerAlert");
        if (dimmer_auto_change == null) {
            return false;
        }
        
        // 自動調光説明が表示済みの場合
        if (dimmer_auto_change.checkFlag == 1) {
            return false;
        }
        
        final TransitionRequest transData = new TransitionRequest(
                9,
                R.string.setting_device_kind_dimmer_switch,
                R.string.dimmer_auto_change_message,
                new TransitionParams(R.string.ok));
        
        requestDialog(transData);
            
        notifier.resetDeviceActionFlags(this, myInfoId, "autoDimmerAlert");
        
        return true;
    }
	
	/**
	 * resume records whether the dialog came from the resume path. handleDialogOption reads it
	 * when the dialog closes and continues to the welcome dialog only in that case.
	 */
	private void showIntegrateHdcamDialog(boolean resume) {
		appSettings.setIntegrateDialogResume(resume);
		final TransitionRequest transData = new TransitionRequest(
				12,
				R.string.hdcam_integrate_hdcam,
				-1,
				new TransitionParams(R.string.button_no, null, true),
				new TransitionParams(R.string.button_yes, null, true));

		requestDialog(transData);
	}
	
	/**
	 * Builds the integration body in code: a message and an image, each padded by 10 dp converted
	 * with the screen density, which gives 20 px at density 2.0.
	 */
	private void setupHdcamIntegrateView(AlertDialog.Builder builder) {
		final LinearLayout layout = new LinearLayout(this);
		final LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		final float scale = getResources().getDisplayMetrics().density;
		
		final TextView message = new TextView(this);
		final int padding10 = (int)(10.0f * scale);
		message.setPadding(padding10, padding10, padding10, padding10);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		message.setText(R.string.hdcam_integrate_hub_and_hdcam);
		
		final ImageView img = new ImageView(this);
		img.setPadding(padding10, padding10, padding10, padding10);
		img.setImageResource(R.drawable.hd_is_hub_mini);
		
		layout.addView(message, params);
		layout.addView(img, params);
		
		builder.setView(layout);
	}
	
	/**
	 * Updates the cached HomeInfo arm mode and the request body, then sends HOME_ARM_MODE_SETTING,
	 * whose answer refreshViewReal handles. A JSON failure returns before anything is sent.
	 */
	private void setArmMode(int armMode) {
		try {
			appSettings.getHomeInfo().setArmMode(armMode);
			appSettings.setRequestData(new JSONObject().put("armMode", armMode));
		} catch (JSONException e) {
			handleException(e);
			return;
		}
		sendHttpRequest(ScreenId.HOME_ARM_MODE_SETTING, true);
	}
	
	/**
	 * Mode 0 highlights disarm, 1 home arm and 2 out arm, and any other mode leaves the icons
	 * unchanged. Plan flag 8 greys all three instead.
	 */
	private void updateArmIcons(final int mode) {
		if(appSettings.hasPlanFlag(8)) {
			homeArmIcon.setImageResource(R.drawable.top_homearm_gray);
			outArmIcon.setImageResource(R.drawable.top_outarm_gray);
			disArmIcon.setImageResource(R.drawable.top_disarm_gray);
			homeArmLabel.setTextColor(Color.GRAY);
			outArmLabel.setTextColor(Color.GRAY);
			disArmLabel.setTextColor(Color.GRAY);
			return;
		}
		
		int themeColor = getResources().getColor(R.color.hmdect_text_gray);

		switch (mode) {
			case 0: {
				homeArmIcon.setImageResource(R.drawable.top_homearm);
				outArmIcon.setImageResource(R.drawable.top_outarm);
				disArmIcon.setImageResource(R.drawable.top_disarm_act);
				
				homeArmLabel.setTextColor(Color.GRAY);
				outArmLabel.setTextColor(Color.GRAY);
				disArmLabel.setTextColor(themeColor);
				break;
			}
			case 1: {
				homeArmIcon.setImageResource(R.drawable.top_homearm_act);
				outArmIcon.setImageResource(R.drawable.top_outarm);
				disArmIcon.setImageResource(R.drawable.top_disarm);
				
				homeArmLabel.setTextColor(themeColor);
				outArmLabel.setTextColor(Color.GRAY);
				disArmLabel.setTextColor(Color.GRAY);
				break;
			}
			case 2: {
				homeArmIcon.setImageResource(R.drawable.top_homearm);
				outArmIcon.setImageResource(R.drawable.top_outarm_act);
				disArmIcon.setImageResource(R.drawable.top_disarm);
				
				homeArmLabel.setTextColor(Color.GRAY);
				outArmLabel.setTextColor(themeColor);
				disArmLabel.setTextColor(Color.GRAY);
				break;
			}
			default: {
			}
		}
	}

	/**
	 * Handles the buttons of the helpline dialog fragment by its dialog id. Dialog 0 dials the UK
	 * or the Ireland number by the selected index, with spaces removed. Dialog 1 records that the
	 * payment overdue notice was acknowledged.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(homeDialogFragment == null) return;
		switch (homeDialogFragment.getDialogId()) {
		case 0:{

			if(which == DialogInterface.BUTTON_POSITIVE) {
				String phoneNumberText = getString(homeDialogFragment.getSelectedIndex() == 0 ?
						R.string.call_helpline_uk_number : 
						R.string.call_helpline_ireland_number).replace(" ", "").trim();

				modelInterface.startTelephone(phoneNumberText);
			}
			break;
		}
		case 1:{
			if(which == DialogInterface.BUTTON_POSITIVE) {
				appSettings.setPaymentOverdueDisp(1);
				return;
			}
			break;
		}
		default:
			return;
		}
	}

	/**
	 * Returning false leaves the key handling to the dialog itself.
	 */
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent aEvent) {
		return false;
	}

	/**
	 * Back exits through EXIT_HMDECT. The BACK_HMDECT screen key doubles as a guard, so that a
	 * second back press does not start another exit.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(appController.getViewKey() == ScreenId.BACK_HMDECT) {
        		CameraLogger.info("既にBackキー処理実行中の為処理しない");
        		return true;
        	}

			CameraLogger.info("Backキー処理実行開始");
			appController.setViewKey(ScreenId.BACK_HMDECT);
			appController.sendEvent(UiEvent.EXIT_HMDECT);
        	return true;
		}
	    
		return super.onKeyUp(keyCode, event);
	}

	@Override
	@SuppressLint("InflateParams")
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_attribute: {
			final Intent intent = new Intent();
			intent.setClass(this, VideoAttributeActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.action_exit: {
			// The exit confirmation shows only when it is enabled and restriction 8 is absent, and
			// its checkbox turns it off for later. Without the dialog the exit starts at once.
			if (modelInterface.isExitDialog() 
	        		&& !appSettings.hasRestriction(8)) {
	            View layout = LayoutInflater.from(this).inflate(R.layout.dialog, null);
	            final TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
	            final CheckBox check = (CheckBox) layout.findViewById(R.id.dialog_check);
	            messageView.setText(getString(R.string.dialog_message_exit));
	            check.setVisibility(View.VISIBLE);
	            
	            new AlertDialog.Builder(this)
		        .setTitle(getString(R.string.dialog_title))
		        .setView(layout)
		        .setPositiveButton(getString(R.string.ok),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	if (check.isChecked()) {
		                        	modelInterface.setExitDialog(false);
		                    	}
		                    	appController.setViewKey(ScreenId.EXIT_HMDECT);
		                    	appController.sendEvent(UiEvent.EXIT_HMDECT);
		                    }
		                })
		        .setNegativeButton(getString(R.string.cancel),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    }
		                }).show();

	    		return super.onOptionsItemSelected(item);
	        }
			
			appController.setViewKey(ScreenId.EXIT_HMDECT);
        	appController.sendEvent(UiEvent.EXIT_HMDECT);
			break;
		}
		case R.id.action_expand_your_system:
			appController.changeView(ScreenId.EXPAND_YOUR_SYSTEM);
			break;
		case R.id.action_video: {
			final Intent intent = new Intent();
			intent.setClass(this, VideoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.call_helpline: {
			callHelpline();
			break;
		}
		case R.id.cancel_auto_login: {
			showCancelAutoLoginDialog();
			break;
		}
		case R.id.demo_mode_items:
            Intent demoIntent = new Intent(this, DemoActivity.class);
            demoIntent.putExtra("menu_select_id", true);
            startActivity(demoIntent);
            break;
		case R.id.deregistration_from_hub:
		{
			// With more than one hub, deregistration goes through the hub list. With one hub, the
			// confirm dialog needs a connection; otherwise the no-connection variant offers to
			// forget the hub.
			if(modelInterface.getBaseInfoCount(true) > 1) {
                appController.sendEvent(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
			} else {
				if (checkConnectionStatus()) {
					showDeregistrationDialog();
    			} else {
    				showDeregNoConnectionDialog();
    			}
			}
			break;
		}
		case R.id.integrate_hd_camera:
			showIntegrateHdcamDialog(false);
			break;
		case R.id.register_devices:
			if (checkConnectedForRegistration()) {
                appController.sendEvent(UiEvent.START_REGISTRATION);
			}
			break;
		case R.id.select_access_point:
			appController.sendEvent(UiEvent.START_SETTING_SELECT_STARTING_WIRELESS);
			break;
        case R.id.select_hub: {
            appController.sendEvent(UiEvent.SELECT_HUB);
            break;
        }
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Called when the activity is becoming visible. */
	@Override
	protected void onStart() {
		// Does nothing further while initialising, in camera-select mode, with one base or none,
		// or during a firmware update. A pending firmware update flag starts the wait timer and
		// the start request, and the flag is cleared first so this runs once.
		dismissModeDialog(true);
		super.onStart();

		if (modelInterface.isInitial()) {
			return;
		}
		if ( appSettings.isCameraSelectMode() ){
			return;
		}
		
		int infoNum = appSettings.getBaseInfoNum();
		if ( infoNum <= 1 ){
			CameraLogger.debug("Not input Base-Password");
			return;
		}
		
		if (appSettings.isFirmwareUpdating()) {
			CameraLogger.info("[FW_Update] executing...");
        	return;
        }

    	Boolean updatingFirmWare = (Boolean)appSettings.getValue("IsRunFirmWareUpdate");
    	CameraLogger.info("[onStart] KEY_ISRUNFIRMWAREUPDATE is " + updatingFirmWare);
    	if (updatingFirmWare != null && updatingFirmWare) {
    		modelInterface.startTimer(TIMER_TYPE.SETTING_WAIT_FW_END);
    		CameraLogger.debug("[FW_Update] SETTING_WAIT_FW_END start time is "+modelInterface.isTimerStart(TIMER_TYPE.SETTING_WAIT_FW_END));
    		CameraLogger.info("[FW_Update]開始");
    		appSettings.putValue("IsRunFirmWareUpdate", Boolean.valueOf(false));
    		sendHttpRequest(ScreenId.HOME_FIRMWARE_UPDATE_START, true);
    		return;
    	}
		
		// Initial Login
		if (!appSettings.isStartUpApp()) {
			CameraLogger.debug("onStart: StartUpApp");
			if (LegacyLogFlags.legacyFlagB) {
				if(checkConnectionStatus()) {
					sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
				} else {
					appSettings.setStartUpApp(true);
				}
			} else {
				checkLogin();
				if (appSettings.getBaseConnect() != 5) {
					appSettings.setStartUpApp(true);
				}
			}
		}

		updatePhoneMenu();
	}

	/**
	 * The stored login password is dropped unless the login screen is current. The welcome dialog
	 * is closed and cleared, so that createLocationCallback can show it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (appController.getViewKey() != ScreenId.HOME_LOGIN) {
			appSettings.setLoginPassword((String) null);
		}
		if (welcomeDialog != null && welcomeDialog.isShowing()) {
			welcomeDialog.dismiss();
			welcomeDialog = null;
		}
	}
	
	/**
	 * Marks a notification as pending and opens the camera at once when checkHdcamNotifyState
	 * accepts its type and state.
	 */
	public void onNotifyReceived() {
		boolean wasChecked = checkHdcamNotifyState();
		appSettings.setNotifyPending(true);

		NotificationSettings nInfo = appSettings.getNotifyInfo();
		if (wasChecked) {
			startCameraView(nInfo.getCameraId());
		}
	}
	
	/**
	 * カメラ、もしくはセンサーの対象の通知だったらtrue
	 * その他のタイプだったらfalseを返す
	 * @return
	 */
	public boolean checkHdcamNotifyState() {
		// Accepted states per type: a camera state of 10007 or 10009 returns false, a sensor state
		// of 29 returns true, and any other type returns false.
		NotificationSettings nInfo = appSettings.getNotifyInfo();
		if(nInfo == null) {
			return false;
		}
		CameraLogger.info("checkHdcamNotifyState notifyState:" + nInfo.getNotifyState());
		if(nInfo.getType().equals("camera")) {
			switch(nInfo.getNotifyState()) {
			case -7:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 10001:
			case 10002:
			case 10003:
			case 10004:
			case 10005:
			case 10006:
			case 10008:
			case 10010:
			case 10011:
			case 10013:
				return true;
			default:
				return false;
			}
		} else if(nInfo.getType().equals("sensor")) {
			switch(nInfo.getNotifyState()) {
			case 29:
			case 30:
				return true;
				default:
					return false;
			}
		}
		else {
			return false;
		}
	}
	/**
	 * true requests START_HOME from the hub. false opens the camera of a pending notification if
	 * one is waiting, and otherwise redraws from stored data by posting refreshViewReal with
	 * START_HOME as the screen key.
	 */
	public void refreshHome(boolean requestUpdate) {
		if (requestUpdate) {
			sendHttpRequest(ScreenId.START_HOME, true);
		} else if (appSettings.isNotifyPending()) {
			appSettings.setNotifyPending(false);
			NotificationSettings nInfo = appSettings.getNotifyInfo();
			startCameraView(nInfo.getCameraId());
		} else {
			appController.changeView(ScreenId.START_HOME);
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshViewReal();
				}
			});
		}
	}
	
	/**
	 * Viana disconnect callback. Factor 4 shows the device-in-use view. During deregistration the
	 * disconnect counts as a failed deregistration, and every other case goes to
	 * handleVianaDisconnect.
	 */
	@Override
	public void showCount(final int factor) {
		appController.hidePending();

		if(factor == 4) {
			CameraLogger.info("eventNotifyVianaDisconnect(" + factor + ") Device is in use.");
			appController.showDeviceInUse();
			return;
		}
		final ScreenId viewKey = appController.getViewKey();

		CameraLogger.debug("eventNotifyVianaDisconnect("+factor+") VIEW_KEY:" + viewKey);
		switch(viewKey) {
		case HOME_DEREGISTRATION_FROM_HUB: {
			appController.setViewKey(ScreenId.START_HOME);

    		appSettings.setHttpErrorState(stateNone);
			showFailedDeregDialog();
			break;
		}
		default: {
			appController.handleVianaDisconnect(factor);
			break;
		}
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the panels and the static lists. The early returns for the initial and
		// camera-select modes leave the view fields null.
		super.onCreate(savedInstanceState);

		if (modelInterface.isInitial()) {
			return;
		}

		if ( appSettings.isCameraSelectMode() ){
			return;
		}

		cancelTimer();
		cancelDeregisterTimer();

		// Two or more bases show the hub switch arrow in state 2.
		if (modelInterface.getBaseInfoCount(true) >= 2) {
			setArrowState(2);
		}

		setContentView(R.layout.home);

		final LinearLayout layoutHomeArm = (LinearLayout)findViewById(R.id.layoutHomearm);
		layoutHomeArm.setOnClickListener(this);
		final LinearLayout layoutOutArm = (LinearLayout)findViewById(R.id.layoutOutarm);
		layoutOutArm.setOnClickListener(this);
		final LinearLayout layoutDisArm = (LinearLayout)findViewById(R.id.layoutDisarm);
		layoutDisArm.setOnClickListener(this);
		
		final FrameLayout layoutCamera = (FrameLayout)findViewById(R.id.layoutCamera);
		cameraView = new FlipPanel(this, layoutCamera, this);
		cameraView.setViews(
				(LinearLayout)findViewById(R.id.layoutCameraIcon),
				(ImageView)findViewById(R.id.imageViewCamera), 
				(ImageView)findViewById(R.id.imageViewCameraAct), 
				findViewById(R.id.viewCamera),
				(ImageView)findViewById(R.id.imageViewCameraWave), 
				(TextView)findViewById(R.id.textViewCameraTitle),
				(TextView)findViewById(R.id.textViewCameraMsg));
		// In arm-only mode the camera panel uses the grey resources for both of its states.
		if (appSettings.isEnvOnlyChangeArm()) {
			cameraView.setResources(
					R.color.hmdect_text_disable, 
					R.drawable.top_camera_gray,
					R.color.hmdect_text_disable,
					R.drawable.top_camera_gray
					);
		} else {
			cameraView.setResources(
					R.color.hmdect_text_camera, 
					R.drawable.top_camera,
					R.color.hmdect_text_disable,
					R.drawable.top_camera_gray
					);
		}
		cameraView.setEnabled(true);
		
		final FrameLayout layoutSensor = (FrameLayout)findViewById(R.id.layoutSensor);
		sensorView = new FlipPanel(this, layoutSensor, this);
		sensorView.setViews(
				(LinearLayout)findViewById(R.id.layoutSensorIcon),
				(ImageView)findViewById(R.id.imageViewSensor), 
				(ImageView)findViewById(R.id.imageViewSensorAct), 
				findViewById(R.id.viewSensor),
				(ImageView)findViewById(R.id.imageViewSensorWave), 
				(TextView)findViewById(R.id.textViewSensorTitle),
				(TextView)findViewById(R.id.textViewSensorMsg));
		sensorView.setResources(
				R.color.hmdect_text_sensor, 
				R.drawable.top_sensor,
				R.color.hmdect_text_disable,
				R.drawable.top_sensor_gray
				);
		sensorView.setEnabled(true);
		
		final FrameLayout layoutPlug = (FrameLayout)findViewById(R.id.layoutPlug);
		plugView = new FlipPanel(this, layoutPlug, this);
		plugView.setViews(
				(LinearLayout)findViewById(R.id.layoutControlIcon),
				(ImageView)findViewById(R.id.imageViewControl), 
				(ImageView)findViewById(R.id.imageViewControlAct), 
				findViewById(R.id.viewPlug),
				(ImageView)findViewById(R.id.imageViewPlugWave), 
				(TextView)findViewById(R.id.textViewControlTitle),
				(TextView)findViewById(R.id.textViewControlMsg));
		plugView.setResources(
				R.color.hmdect_text_plug, 
				R.drawable.top_control,
				R.color.hmdect_text_disable,
				R.drawable.top_control_gray
				);
		plugView.setEnabled(true);


		final FrameLayout layoutPhone = (FrameLayout)findViewById(R.id.layoutPhone);
		phoneView = new FlipPanel(this, layoutPhone, this);
		// The phone and smart control panels have no icon frame, active icon, wave or message, so
		// those slots are null.
		phoneView.setViews(
				null,
				(ImageView)findViewById(R.id.imageViewPhone), 
				null, 
				findViewById(R.id.viewPhone),
				null, 
				(TextView)findViewById(R.id.textViewPhoneTitle),
				null);
		phoneView.setResources(
				R.color.hmdect_text_phone, 
				R.drawable.top_phone,
				R.color.hmdect_text_disable,
				R.drawable.top_phone_gray
				);
		phoneView.setEnabled(true);

		final FrameLayout layoutSmartControl = (FrameLayout) findViewById(R.id.layoutSmartControl);
		smartControlView = new FlipPanel(this, layoutSmartControl, this);
		smartControlView.setViews(null, (ImageView) findViewById(R.id.imageViewSmartControl), null,
				findViewById(R.id.viewSmartControl), null,
				(TextView) findViewById(R.id.textViewSmartControlTitle), null);
		smartControlView.setResources(R.color.hmdect_text_smart_control, R.drawable.top_homecontrol,
				R.color.hmdect_text_disable, R.drawable.top_homecontrol_gray);
		smartControlView.setEnabled(true);

		final FrameLayout layoutSetup = (FrameLayout)findViewById(R.id.layoutSetup);
		// The setup panel is only wired for clicks; no field keeps a reference to it.
		new FlipPanel(this, layoutSetup, this);

		homeArmIcon = (ImageView)findViewById(R.id.imageViewHomearm);
		outArmIcon = (ImageView)findViewById(R.id.imageViewOutarm);
		disArmIcon = (ImageView)findViewById(R.id.imageViewDisarm);
		homeArmLabel = (TextView)findViewById(R.id.textViewHomearm);
		outArmLabel = (TextView)findViewById(R.id.textViewOutarm);
		disArmLabel = (TextView)findViewById(R.id.textViewDisarm);

		// 接続状態が未設定の場合はここで設定する
		if(appSettings.getBaseConnect() == 0) {
			if (!networkManager.isNetworkConnected()) {
				CameraLogger.info("ネットワーク未接続");
			} else if (networkManager.isInsideHome()) {
				CameraLogger.info("宅内ネットワークに接続");
				appSettings.setBaseConnect(4);
			} else {
				CameraLogger.info("宅外ネットワークに接続");
        		appSettings.setBaseConnect(1);
			}
			networkManager.updateConnectState(appSettings.getBaseConnect());
			appSettings.setNetworkInfo(networkManager.getNetworkInfo());
		}

		// Order matters: index i-1 matches device code i in setupWhatsNewView, so all three lists
		// must keep the same length and order.
		firstUpdateNames.add(getString(R.string.first_update_outdoor_camera));
		firstUpdateNames.add(getString(R.string.first_update_indoor_camera));
		firstUpdateNames.add(getString(R.string.setting_device_kind_window_door_sensor));
		firstUpdateNames.add(getString(R.string.setting_device_kind_motion_sensor));
		firstUpdateNames.add(getString(R.string.setting_device_kind_smart_plug));
		firstUpdateNames.add(getString(R.string.first_update_dect_handset));
		firstUpdateNames.add(getString(R.string.setting_device_kind_keypad));
		firstUpdateNames.add(getString(R.string.setting_device_kind_water_leak));
		firstUpdateNames.add(getString(R.string.setting_device_kind_glass_break));
		firstUpdateNames.add(getString(R.string.setting_device_kind_keychain_remote));
		firstUpdateNames.add(getString(R.string.setting_device_kind_siren));
		firstUpdateNames.add(getString(R.string.setting_device_kind_battery_box));
		firstUpdateNames.add(getString(R.string.setting_device_kind_garage_otherdoor_sensor));
		firstUpdateNames.add(getString(R.string.setting_device_kind_outdoor_motion_light));
		firstUpdateNames.add(getString(R.string.setting_device_kind_onoff_switch));
		firstUpdateNames.add(getString(R.string.setting_device_kind_dimmer_switch));
		firstUpdateNames.add("used REPEATER");
		firstUpdateNames.add(getString(R.string.hdcam_hd_camera));

		firstUpdateCounts.add(getString(R.string.first_update_outdoor_camera_num));
		firstUpdateCounts.add(getString(R.string.first_update_indoor_camera_num));
		firstUpdateCounts.add(getString(R.string.first_update_window_door_num));
		firstUpdateCounts.add(getString(R.string.first_update_motion_num));
		firstUpdateCounts.add(getString(R.string.first_update_smart_plug_num));
		firstUpdateCounts.add(getString(R.string.first_update_dect_handset_num));
		firstUpdateCounts.add(getString(R.string.first_update_keypad_num));
		firstUpdateCounts.add(getString(R.string.first_update_water_num));
		firstUpdateCounts.add(getString(R.string.first_update_glass_num));
		firstUpdateCounts.add(getString(R.string.first_update_keychain_remote_num));
		firstUpdateCounts.add(getString(R.string.first_update_siren_num));
		firstUpdateCounts.add(getString(R.string.first_update_bub_num));
		firstUpdateCounts.add(getString(R.string.first_update_garage_num));
		firstUpdateCounts.add(getString(R.string.first_update_outdoor_motion_light_num));
		firstUpdateCounts.add(getString(R.string.first_update_onoff_switch_num));
		firstUpdateCounts.add(getString(R.string.first_update_dimmer_switch_num));
		firstUpdateCounts.add("used REPEATER");
		firstUpdateCounts.add(getString(R.string.first_update_hd_camera_num));

		firstUpdateIcons.add(R.drawable.sal_camera);
		firstUpdateIcons.add(R.drawable.sal_camera);
		firstUpdateIcons.add(R.drawable.sal_window);
		firstUpdateIcons.add(R.drawable.sal_motion);
		firstUpdateIcons.add(R.drawable.top_plug);
		firstUpdateIcons.add(R.drawable.top_phone);
		firstUpdateIcons.add(R.drawable.sal_akp);
		firstUpdateIcons.add(R.drawable.sal_waterleak);
		firstUpdateIcons.add(R.drawable.sal_glassbreak);
		firstUpdateIcons.add(R.drawable.sal_kcr);
		firstUpdateIcons.add(R.drawable.sal_siren);
		firstUpdateIcons.add(R.drawable.sal_bub);
		firstUpdateIcons.add(R.drawable.sal_garagesensor);
		firstUpdateIcons.add(R.drawable.sal_sensorlight);
		firstUpdateIcons.add(R.drawable.sal_smartswitch_3);
		firstUpdateIcons.add(R.drawable.sal_smartswitch_3);
		firstUpdateIcons.add(R.drawable.sal_camera);
		firstUpdateIcons.add(R.drawable.sal_hdcam_lightblue);
		appSettings.setSelectedTab(999);

		appSettings.setDemoMode(false);

		// Plan flag 8 greys the arm controls and disables the camera, phone and smart control
		// panels from the start.
		if (appSettings.hasPlanFlag(8)) {
			homeArmIcon.setImageResource(R.drawable.top_homearm_gray);
			outArmIcon.setImageResource(R.drawable.top_outarm_gray);
			disArmIcon.setImageResource(R.drawable.top_disarm_gray);
			homeArmLabel.setTextColor(Color.GRAY);
			outArmLabel.setTextColor(Color.GRAY);
			disArmLabel.setTextColor(Color.GRAY);
			cameraView.setEnabled(false);
			phoneView.setEnabled(false);
			smartControlView.setEnabled(false);
		}

		setClickEnabled(true);
	}

    /**
     * Gates every panel tap: the quick-action limit, a running firmware update, the camera in
     * arm-only mode, and the arm buttons under plan flag 8. Inside the home, a lost connection
     * only lets an HD camera be selected. Outside, any base connect other than 3 either offers the
     * HD camera or connects first through connectAndClick. Only taps that pass all of this reach
     * handleClick.
     */
    @Override
    public void onClick(View v) {
        CameraLogger.debug("onClick");
        if(!allowQuickAction()) return;
        
        if (appSettings.isFirmwareUpdating()) {
        	CameraLogger.debug("[FW_Update] ファームウェアアップデート中につきボタン無効");
        	return;
        }
        final int id = v.getId();
        
        if (appSettings.isEnvOnlyChangeArm() &&
        		id == R.id.layoutCamera) {
        	showCameraUnavailableDialog();
        	return;
        }
        
        if(appSettings.hasPlanFlag(8)) {
        	// With plan flag 8 the three arm buttons do nothing.
        	if(id == R.id.layoutOutarm) return;
            switch(id) {
            case R.id.layoutHomearm:
            case R.id.layoutDisarm:
                return;
            default:
                break;
            }
        }

        if (networkManager.isInsideHome()) {
            if (!checkConnectionStatus()) {
				if (id == R.id.layoutCamera &&
						(appSettings.isHdcamRegistered() || appSettings.isHdcamDirectConnect())) {
                	appController.sendEvent(UiEvent.CAMERA_SELECT);
				}
				return;
			}
            if (id == R.id.layoutPhone && !modelInterface.isAvailablePhone()) {
                welcomeDialog = null;

                if (welcomeDialog == null) {
                    welcomeDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dialog_title_notice))
                            .setMessage(getString(R.string.dialog_message_phone_not_use))
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                }

                return;
            }
        } else {
    		// The phone panel does nothing outside the home.
    		if (id == R.id.layoutPhone) {
    			return;
    		}
        	if (appSettings.getBaseConnect() != 3) {
				if (id == R.id.layoutCamera &&
						(appSettings.isHdcamRegistered() || appSettings.isHdcamDirectConnect())) {
                	appController.sendEvent(UiEvent.CAMERA_SELECT);
                	return;
				}
				if (!networkManager.isNetworkConnected()) {
            		// An earlier aborted-connection dialog is dismissed so that only one is
            		// showing.
            		if (connectionAbortedDialog != null && connectionAbortedDialog.isShowing()) {
            			connectionAbortedDialog.dismiss();
            		}
            		connectionAbortedDialog = new AlertDialog.Builder(this)
	            		.setTitle(getString(R.string.error))
	            		.setMessage(getString(R.string.connection_aborted))
	            		.setPositiveButton(getString(R.string.ok), null).create();
            		connectionAbortedDialog.show();
            		return;
            	}
            	connectAndClick(id);
            	return;
        	}
        }
        handleClick(id);
    }

    /**
     * クリックされた小画面を処理します。
     * 
     * @param layoutId レイアウト ID
     */
    private void handleClick(int layoutId) {
    	// Acts on a panel id. A pending unchecked camera event opens that camera directly and
    	// returns, which skips the reset of the error state at the end; every path that breaks out
    	// of the switch clears it.
    	switch (layoutId) {
            case R.id.layoutCamera: {
                DeviceActionInfoEntry info =
                        notifier.getDeviceActionInfo(this, appSettings.getInfoId(), "camera");
                // States 10001 to 10008 open the camera view with the entry's checkFlag. States -7
                // and 7 to 11 map the checkFlag through getCameraIndex and open the camera only
                // when it is found; otherwise they fall through to the normal path.
                if (info != null && info.checkFlag == 0) {
                    int check = info.state;
                    switch (check) {
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006:
                        case 10008:
                            cameraView.stopAnimation();
                            cameraView.setMessage("");
                            startCameraView(info.checkFlag);
                            return;
                        case -7:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11: {
                            int id = appSettings.getCameraIndex(info.checkFlag);
                            if(id != -1) {
                                cameraView.stopAnimation();
                                cameraView.setMessage("");
	                            startCameraView(id);
                                return;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                
                if (cameraShown) {
                    if (!cameraSelectable) {
                        this.appController.sendEvent(UiEvent.CAMERA_SELECT);
                        break;
                    }
                } else {
                    if (!cameraEnabled) {
                        // カメラの電源が入っていない場合は通信を行わない。
                        this.appController.hidePending();
                        break;
                    }
                    // Reset so that the next onResume runs firstRefreshView again after the camera
                    // screen.
                    firstRefreshDone = false;
                    if (!cameraSelectable) {
                        this.appController.sendEvent(UiEvent.START_CAMERA_LIST);
                        break;
                    }
                }
                sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
                break;
            }
            case R.id.layoutDisarm: {
            	appController.hidePending();
                setArmMode(0);
                break;
            }
            case R.id.layoutHomearm: {
            	appController.hidePending();
                setArmMode(1);
                break;
            }
            case R.id.layoutOutarm: {
            	appController.hidePending();
                setArmMode(2);
                break;
            }
            case R.id.layoutPhone: {
                this.appController.hidePending();
                this.appController.sendEvent(UiEvent.START_DIAL);
                break;
    		}        
            case R.id.layoutPlug:
            {
                // A nonzero connection type goes to the any-devices screen instead of the plain
                // device list.
                if (plugEnabled) {
                    int cCode = appSettings.getHomeInfo().getConnectionType();
                    if(cCode != 0) {
                        this.appController.sendEvent(UiEvent.START_CONTROL_ANY_DEVICES);
                        break;
                    }
                    this.appController.sendEvent(UiEvent.START_CONTROL_DEVICES);
                    break;
                }
                this.appController.hidePending();
                break;
            }
            case R.id.layoutSensor: {
                // Opens the sensor alert list, marked as not opened from a notification.
                if (sensorEnabled) {
                    appSettings.setSensorFromNotify(false);
                    sendHttpRequest(ScreenId.HOME_SENSOR_ALERT_GETINFO, true);
                    break;
                }
                this.appController.hidePending();
                break;
            }
            case R.id.layoutSetup: {
                this.appController.hidePending();
                this.appController.sendEvent(UiEvent.START_DEVICE_SETTING);
                break;
            }
            case R.id.layoutSmartControl: {
                this.appController.hidePending();
                this.appController.sendEvent(UiEvent.START_SMART_CONTROL);
                break;
            }
            default: {
                break;
            }
    	}
    	appSettings.setHttpErrorState(stateNone);
    }
    
    /**
     * アラートを表示します。
     * 
     * @param mes メッセージ ID
     */
    private void showSettingError(int mes) {
    	// Error dialog with the setting_error title and a single OK.
    	final TransitionRequest transData = new TransitionRequest(R.string.setting_error, mes,
				new TransitionParams(R.string.ok));
        requestDialog(transData);
    }

    /**
     * ホームダイアログを表示します。
     * 
     * @param action アクション
     */
    private void showHomeDialog(int action) {
    	// Replaces any open helpline dialog fragment, and shows nothing once paused.
    	// commitAllowingStateLoss lets the add go through even after the state has been saved.
    	dismissHomeDialog();
    	if (isPaused()) {
    		CameraLogger.warn("Already onPaused!");
    		return;
    	}

    	homeDialogFragment = HelplineDialogFragment.newInstance();
		homeDialogFragment.setDialogId(action, this);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(homeDialogFragment, "HomeDialog" + action);
		ft.commitAllowingStateLoss();
    }

    /**
     * Sets item visibility on each menu preparation. Later rules override earlier ones, so a
     * firmware update and arm-only mode hide items that were made visible above.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	if (!appSettings.hasPlanFlag(8)) {
    		menu.findItem(R.id.users_guide).setVisible(true);
        	menu.findItem(R.id.customer_support).setVisible(true);
    	}        

        menu.findItem(R.id.select_access_point).setVisible(true);
        menu.findItem(R.id.integrate_hd_camera).setVisible(true);
        menu.findItem(R.id.register_devices).setVisible(true);
        menu.findItem(R.id.deregistration_from_hub).setVisible(true); 
        menu.findItem(R.id.action_exit).setVisible(true);
        menu.findItem(R.id.demo_mode_items).setVisible(true);

		MenuItem select_hub = menu.findItem(R.id.select_hub);
		int baseId = appSettings.getBaseId();
		boolean available = appSettings.isHubSelectable(baseId);
		select_hub.setVisible(available);

    	// Cancel auto login is enabled only when this base has auto_login 1.
    	boolean isEnabled = SecurityBaseInfoUtility.getInt(getContentResolver(), appSettings.getInfoId(),
    			"auto_login", 0) == 1;

        menu.findItem(R.id.cancel_auto_login).setVisible(true).setEnabled(isEnabled);

        if (appSettings.isFirmwareUpdating()) {
        	CameraLogger.debug("[FW_Update] option menu invisible");
        	menu.findItem(R.id.select_access_point).setVisible(false);
            menu.findItem(R.id.deregistration_from_hub).setVisible(false);
        	menu.findItem(R.id.cancel_auto_login).setVisible(false);
        }
        
		boolean isShowHelpine = appSettings.getCountryCode() == AREA_CODE.E.getCode();
        menu.findItem(R.id.call_helpline).setVisible(isShowHelpine);
        
        if(appSettings.isEnvOnlyChangeArm()) {
            menu.findItem(R.id.cancel_auto_login).setVisible(false);
        }
        
        // Hub item title: plan flag 1 shows multi-location monitoring, more than one base shows
        // select hub, and otherwise add hub.
        int hubMenuTitle;
        if(appSettings.hasPlanFlag(1)) {
            hubMenuTitle = R.string.multi_location_monitoring;
        } else if (modelInterface.getBaseInfoCount(true) > 1) {
        	hubMenuTitle = R.string.select_hub;
        } else {
        	hubMenuTitle = R.string.add_hub;
        }
		select_hub.setTitle(hubMenuTitle);

        // Integration is offered only for an HD camera that is both registered and supported.
        if (!appSettings.isHdcamRegistered() ||
				!appSettings.isHdcamSupported()) {
			menu.findItem(R.id.integrate_hd_camera).setVisible(false);
		}
		final boolean isVisible = isExpandSystemAvailable();
		menu.findItem(R.id.action_expand_your_system).setVisible(isVisible);

        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * True only when the region code maps to an AREA_CODE that loadAreaCodes also lists. A region
     * code of -1, a code with no enum constant, or plan flag 8 gives false.
     */
    private boolean isExpandSystemAvailable(){
        // トライアルの場合はDisable
        if ( CameraSettings.getInstance().hasPlanFlag(8) ) {
            return false;
        }
        
        int cc = appSettings.getRegionCode();
        AREA_CODE areaCode = null;
        if ( cc != -1 ) {
            for ( AREA_CODE areaCodeEnum : AREA_CODE.values() ) {
                if ( areaCodeEnum.getCode() == cc ) {
                    areaCode = areaCodeEnum;
                    break;
                }
            }
        }
        if ( areaCode != null ){
            for(AREA_CODE code : loadAreaCodes()) {
                if (code == areaCode) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Closes the popups and dialogs tied to this visit and stops the firmware progress timer. A
     * running firmware update is told to pause, and onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissHubList();
        
    	dismissDialogOf(8);
        if (cancelAutoLoginDialog != null && cancelAutoLoginDialog.isShowing()) {
        	cancelAutoLoginDialog.dismiss();
        }
		dismissDialogOf(12);
		firstRefreshDone = false;

		if (connectionAbortedDialog != null) {
			if (connectionAbortedDialog.isShowing()) {
				connectionAbortedDialog.dismiss();
			}
			connectionAbortedDialog = null;
		}
		
    	appController.setFirmwareProgressVisible(false);
    	appController.stopFirmwareTimer();
    	
		if (appSettings.isFirmwareUpdating()) {
			appController.sendEvent(UiEvent.PAUSE_FW_UPDATE_CONFRIM);
		}
    }

    /** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		// Captured before super.onResume; it later decides whether a successful login has already
		// taken over this resume.
		final boolean isStartingSub = isReturnedFromLogin();

		super.onResume();
		
		if (isFinishing()) {
			CameraLogger.debug("Do nothing when finishing.");
			return;
		}
		
		if (isExpandSystemAvailable()
				&& appSettings.hasNewInfo()) {
			setOptionsOverlayIcon(R.drawable.new_info);
		} else {
			setOptionsOverlayIcon(0);
		}

    	// 起動理由のチェック
    	if (appSettings.isFromNotify()) {
    		int nowBaseId = appSettings.getBaseId();
    		NotificationSettings nInfo = appSettings.getNotifyInfo();
    		if (nInfo != null) {
    			// A notification for another, nonzero base switches hub first, and the rest of the
    			// resume is skipped. With hubSwitching set, onBaseChanged then carries on for the
    			// new base.
    			int notifyBaseNo = nInfo.getBaseNo();
    			long notifyBaseId = notifyBaseNo;
    			if (notifyBaseId != 0L &&
    					nowBaseId != notifyBaseNo) {
    				hubSwitching = true;
                    ViewManager.getInstance().setSelectedBaseId(notifyBaseId);
    				ViewManager.getInstance().sendEvent(UiEvent.SELECT_BASE_ITEM);
    				return;
    			}
    		}
    	}
    	
		// The pending view left by a hub switch or a notification start is hidden once no
		// connection is in progress.
		if ((hubSwitching || appSettings.isFromNotify()) &&
				!networkManager.isConnecting()) {
    		appController.hidePending();
    	}
    	
		if(appController.getResetStateMachine() != null){
	    	appController.getResetStateMachine().reset(2);
		}
		
		appController.onResumeView();
		// 初期化が終了していない場合
		if (modelInterface.isInitial()) {
			appController.sendEvent(UiEvent.INITIAL);
			return;
		}

		// A notification that checkHdcamNotifyState accepts ends the resume here, and the flag is
		// cleared so that it is handled only once.
		if(appSettings.isFromNotify() && checkHdcamNotifyState()) {
			appSettings.setFromNotify(false);
			return;
		}

		// OnStart後にログインしていた場合は処理しない
		if (isStartingSub) {
			if (getLoginResult() == HdcamConnectBaseActivity.HdcamNotifyCode.SUCCESS_LOGIN) {
				return;
			}
		}
		
		if (appSettings.isCameraSelectMode()) {
			appController.sendEvent(UiEvent.START_CAMERA_SELECT_TOP);
			return;
		}

		networkManager.startNetworkMonitor();
		if(appSettings.isFirmwareUpdating()) {
    		appController.startFirmwareTimer();
    		appController.sendEvent(UiEvent.START_FW_UPDATE_CONFRIM);
    		appSettings.setResumeProcessing(false);
    		return;
    	}
		// While the keyguard restricts input, nothing further runs.
		KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if(keyguard.inKeyguardRestrictedInputMode()) {
			return;
		}
		
		appSettings.setInterrupted(false);
		if( !appSettings.isEnvOnlyChangeArm() &&
		    appSettings.isFromNotify() && 
		    !appSettings.isNotifyWhileScreenOn() &&
		    appSettings.getBaseConnect() == 1) {
		    // 通知タップからHome画面へ来た場合、Vianaの接続処理を行う
		    appSettings.setFromNotify(false);
			
			// stateNotifyStart makes the START_HOME refresh route the notification action once the
			// connection and login are done.
			appSettings.setHttpErrorState(stateNotifyStart);
			// confirm VIANA connection
			if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer
					.parseInt("0")) {
				appController.confirmVianaConnect();
			} else {
				appController.showVianaConnecting();
				appController.sendEvent(UiEvent.VIANA_CONNECT);
			}

			appSettings.setResumeProcessing(false);
			return;
		}

		// The error state is read before firstRefreshView, which may change it.
		int baseConnect = appSettings.getHttpErrorState();

		firstRefreshView();
		if(!appSettings.isStartUpApp()) {
			appSettings.setStartUpApp(true);
		}
		// 初期化を行う。
		CameraSettings2.getInstance().reset();
        SystemSettings.getInstance().reset();

		int idNow = appSettings.getBaseConnect();
		
		updateBaseConnectionBar(idNow);
        
		// During deregistration (-6) or after its failure (-7), the remaining steps are skipped.
		if(baseConnect == -6 ||
        		baseConnect == -7) {
        	return;
        }
		
		// While the post-setup dialog is still open, a UPnP setting of 1 or any override
		// (arm-only, UPnP not required, plan flag 8) skips the UPnP alert. After that, HD camera
		// integration is offered when available, and otherwise the welcome dialog.
		if(GeneralSettingUtility.getInt(getContentResolver(),
				"seconlyinfochecked", 0) == 0) {

			int upnp = SecuritySettingUtility.getInt(getContentResolver(), "network_upnp");
			if (appSettings.isEnvOnlyChangeArm()) {
				upnp = Integer.parseInt("1");
			}
			if (appSettings.isUpnpNotRequired()) {
				upnp = Integer.parseInt("1");
			}
			if(appSettings.hasPlanFlag(8)) {
				upnp = Integer.parseInt("1");
			}
			if (upnp != Integer.parseInt("1")) {
				// UPnP 設定
				startOutsideHouseConnect();
			} else if (appSettings.isHdcamRegistered() &&
	    			!appSettings.isIntegrateDialogResume() &&
					appSettings.isHdcamSupported() &&
					networkManager.isHdcamIntegrationAvailable()) {
				showIntegrateHdcamDialog(true);
			} else {
				createLocationCallback();
				appSettings.setIntegrateDialogResume(false);
			}
		} else {
			// Once the post-setup dialog is closed, a completed HD camera initial setting gets its
			// closing dialogs. Otherwise a Viana start from outside the home reconnects.
			Boolean isInitDone =
					(Boolean) appSettings.getValue("HdcamInitialSettingsCompleted");
			if(isInitDone != null && isInitDone) {
				applyHdcamInitialSettings();
			} else {
				if (!appSettings.isEnvOnlyChangeArm() &&
					appSettings.isStartViaViana() &&
					appSettings.getBaseConnect() == 1) {
					recordUserInteraction();
				}
			}
		}

		appSettings.setResumeProcessing(false);
		appSettings.finishResume();
	}
	
	/**
	 * HD カメラの初期設定完了後の処理を行う
	 */
	private void applyHdcamInitialSettings() {
		// Reads the one-shot values left by the HD camera setup and clears them. The UPnP alert
		// shows when UPnP settings were received with a flag other than 1 and the camera's UPnP is
		// not enabled; otherwise setup complete shows. A ClassCastException or
		// NullPointerException leaves both booleans as they stood at that point.
		boolean isUpnpSettingReceived = false;
		boolean isUpnpSettingsEnabled = false;

		try {
			final Integer upnpSettingsFlg = (Integer)appSettings.getValue("UpnpSetting");
			final Integer deviceNo = (Integer)appSettings.getValue("InitialSettingHdcamNumber");
			
			// 一回限りの為、フラグ削除
			appSettings.putValue("UpnpSetting", (Object) null);
			appSettings.putValue("InitialSettingHdcamNumber", (Object) null);
			
			final Boolean isReceived =  (Boolean)appSettings.getValue("UPnPSettingReceived");
			if(isReceived != null && isReceived) {
				isUpnpSettingReceived = true;
				if(upnpSettingsFlg == null) {
					isUpnpSettingReceived = false;
				} else if(1 == upnpSettingsFlg.intValue()) {
					isUpnpSettingReceived = false;
				}
			}
			
			appSettings.putValue("UPnPSettingReceived", (Object) null);
	        isUpnpSettingsEnabled = appSettings.isUpnpEnabled(deviceNo.intValue());
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e2) {
			e2.printStackTrace();
		}
        
        // Cleared before either dialog is shown, so that the next resume does not run this again.
        appSettings.putValue("HdcamInitialSettingsCompleted", Boolean.valueOf(false));
        if(isUpnpSettingReceived && !isUpnpSettingsEnabled) {
            showUpnpErrorAfterSetup();
        } else {
            showSetupCompleteDialog();
        }
	}

    /**
     * UPnP 設定エラーのアラートを表示する
     */
    private void showUpnpErrorAfterSetup() {
        // 既に表示していれば何もしない
        if (initialUpnpErrorDialog != null) {
            return;
        }
        // Closing the alert by OK or by cancel ends in the setup complete dialog, so the UPnP
        // alert always comes before it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        initialUpnpErrorDialog = builder.create();

        builder.setTitle(R.string.dialog_title_notice);
        builder.setMessage(R.string.upnp_error_message);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (initialUpnpErrorDialog != null) {
            		initialUpnpErrorDialog.dismiss();
            		initialUpnpErrorDialog = null;
            	}
                
                showSetupCompleteDialog();
            }
        });

        builder.show();
        initialUpnpErrorDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * HD カメラの初期設定の最後に「初期設定完了」を表示する。
     */
    private void showSetupCompleteDialog() {
    	// 既に表示していれば何もしない
        if (setupCompleteDialog != null) {
            return;
        }
    	
    	// Closing this dialog reconnects for a Viana start from outside the home, with the same
    	// test onResume uses.
    	String message = getString(R.string.first_setting_please_setup_is_complete);
    	
    	setupCompleteDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.hdcam_hd_camera_setup)
			.setMessage("" + message)
			.setPositiveButton(getString(R.string.ok),
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			                dialog.cancel();
			            }
			        })
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (setupCompleteDialog != null) {
						setupCompleteDialog.dismiss();
						setupCompleteDialog = null;
            		}

					if (!appSettings.isEnvOnlyChangeArm() &&
	    				appSettings.isStartViaViana()	 &&
	    				appSettings.getBaseConnect() == 1	) {
	    				recordUserInteraction();
	    	        }
				}
			})
			.show();
    }

	/**
	 * Shows the UPnP alert. Closing it continues to HD camera integration or to the welcome
	 * dialog, the same choice onResume makes when UPnP is already set.
	 */
	private void startOutsideHouseConnect() {
		// 既に表示していれば何もしない
        if (upnpErrorDialog != null) {
            return;
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		upnpErrorDialog = builder.create();

		builder.setTitle(R.string.dialog_title_notice);
		builder.setMessage(R.string.upnp_error_message);

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (upnpErrorDialog != null) {
            		upnpErrorDialog.dismiss();
            		upnpErrorDialog = null;
            	}
                
                if (appSettings.isHdcamRegistered() &&
    	        		!appSettings.isIntegrateDialogResume() &&
						appSettings.isHdcamSupported() &&
						networkManager.isHdcamIntegrationAvailable()) {
                	showIntegrateHdcamDialog(true);
                	return;
	        	}
        		createLocationCallback();
        		appSettings.setIntegrateDialogResume(false);
            }
        });

		builder.show();
		upnpErrorDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * WelcomeDialogを表示します。
	 */
	private void createLocationCallback() {
		// Shows the welcome dialog once; OK and cancel both continue through requestGpsUpdates.
		// The phone note is added when plan flag 8 is off and the own number is not enabled.
		if (welcomeDialog != null) {
			return;
		}

		appSettings.setWelcomePending(false);

		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.first_setting_please_setup_is_complete));
		if(!appSettings.hasPlanFlag(8) &&
				!modelInterface.enableOwnNumber()) {
			builder.append("\n\n");
			builder.append(getString(R.string.dialog_message_phone_not_use));
		}
		
		welcomeDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.welcome)
			.setMessage(builder.toString())
			.setPositiveButton(
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						requestGpsUpdates();
					}
				})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					requestGpsUpdates();
				}
			}).show();
	}

	/**
	 * WelcomeDialog を閉じた後の処理を行います。
	 */
	private void requestGpsUpdates() {
		/** 初期設定後のDialogを閉じた */
   		GeneralSettingUtility.setInt(getContentResolver(), "seconlyinfochecked", 1);
   		
        // Setting seconlyinfochecked to 1 above unlocks checkLogin. Outside the home (base connect
        // 1) the Viana connection starts unless in arm-only mode; otherwise login is checked
        // directly.
        if (appSettings.getBaseConnect() == 1) {
            if(!appSettings.isEnvOnlyChangeArm()){
            	recordUserInteraction();
            }
        } else {
            checkLogin();
        }
        
        appSettings.setResumeProcessing(false);
	}
	
	/**
	 * dismissAllowingStateLoss is used because this can run after the state has been saved.
	 */
	public void dismissHomeDialog() {
		if (homeDialogFragment != null) {
			homeDialogFragment.dismissAllowingStateLoss();
			homeDialogFragment = null;
		}
	}

	/**
	 * Runs once per visit and only on the start, initial, firmware, deregistration and
	 * deregistration-init screens. It resumes a deregistration (-6) or its failure (-7), shows the
	 * pending view when one is up, and otherwise checks login. The startup state is reset unless a
	 * marker from -5 to -8 remains.
	 */
	private void firstRefreshView() {
		CameraLogger.debug("firstRefleshView  m_isFirstRefleshView:" + firstRefreshDone + " isStartUpApp:"
				+ appSettings.isStartUpApp());
		if (firstRefreshDone) {
			return;
		}
		final ScreenId viewKey = appController.getViewKey();
		if (viewKey != ScreenId.START_HOME && viewKey != ScreenId.INITIAL_HMDECT
				&& viewKey != ScreenId.SETTING_FIRMWARE_STARTING_UPDATE
				&& viewKey != ScreenId.HOME_DEREGISTRATION_FROM_HUB && viewKey != ScreenId.DEREGISTRATION_INIT) {
			CameraLogger.debug("firstRefleshView アプリ起動設定中  VIEW_KEY ：" + viewKey);
			return;
		}
		firstRefreshDone = true;
		if (appSettings.hasPlanFlag(8)) {
			sensorView.setTitle(R.string.sensors);
		} else {
			sensorView.setTitle(R.string.sensor);
		}
		int baseConnect = appSettings.getHttpErrorState();
		// Marker -6 repeats the local unregister steps used elsewhere in this class.
		if (baseConnect == -6) {
			deregisteringHub = true;
			appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));
			int mBaseId = appSettings.getBaseId();
			appSettings.setTargetBaseId(mBaseId);
			homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
			networkManager.unregisterDevice();
			CameraSettings2.getInstance().reset();
			return;
		}
		if (baseConnect == -7) {
			showFailedDeregDialog();
			appSettings.setHttpErrorState(stateNone);
			return;
		}
		if (baseConnect == -8) {
			appSettings.setHttpErrorState(stateNone);
		}
		// A pending view without a UI change of base: the unconnected states 0, 1, 2 and 4 get the
		// no-connection icons, followed by the multi-hub view, the failure dialog or the pending
		// view.
		if (appController.isPendingView() && !modelInterface.isUiChangeBase()) {
			int connect = appSettings.getBaseConnect();
			if (connect == 0 || connect == 1 || connect == 2 || connect == 4) {
				showNoConnectionView();
			}
			if (appSettings.isMultiHubAvailable()) {
				appSettings.setMultiHubAvailable(false);
				appController.startMultiHubView();
				return;
			}
			if (viewKey == ScreenId.HOME_DEREGISTRATION_FROM_HUB) {
				showFailedDeregDialog();
				return;
			}
			appController.showPendingView();
			return;
		}
		if (viewKey == ScreenId.HOME_DEREGISTRATION_FROM_HUB) {
			return;
		}
		if (networkManager.isInsideHome()) {
			CameraLogger.debug("firstRefleshView 宅内");
		} else if (networkManager.isOutsideLoggedIn()) {
			CameraLogger.debug("firstRefleshView ：宅外ログイン");
			// Outside the home and logged in, marker -1 means the login came from the login
			// screen, so the base setting check follows.
			if (baseConnect == -1) {
				CameraLogger.debug("firstRefleshView ログイン画面からログイン");
				appSettings.setHttpErrorState(stateNone);
				sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
				return;
			}
		} else {
			CameraLogger.debug("firstRefleshView 宅外ログアウト");
		}
		if (appSettings.isStartUpApp()) {
			checkLogin();
		}
		if (!checkConnectionStatus()) {
			showNoConnectionView();
		}
		if (baseConnect != -5 && baseConnect != -6 && baseConnect != -7 && baseConnect != -8) {
			appSettings.resetStartupState();
		}
	}

	/**
	 * Central response handler that dispatches on the screen key set by sendHttpRequest. Login
	 * results pick the next step from the error state. The base setting check and registration id
	 * responses continue the login chain, the arm mode result shows the exit delay or warnings,
	 * and START_HOME redraws the panels and routes notification starts. A JSON error hides the
	 * pending view.
	 */
	private void refreshViewReal() {
		final ScreenId viewKey = this.appController.getViewKey();
		CameraLogger.debug("refleshViewReal VIEW_KEY: " + viewKey);
		
		final HomeInfo loginInfo = appSettings.getHomeInfo();
		final int baseConnect = appSettings.getHttpErrorState();
		
		final ContentResolver resolver = getContentResolver();
		final int baseId = appSettings.getInfoId();

		try {
			switch (viewKey) {
			case HOME_REQUEST_LOGIN: {
				int result = CameraSettings.getInstance().getLoginResult();
				CameraLogger.debug("loginResult:" + result);
				// Login result 0 is success, 400 a login error and 402 an account lock; anything
				// else shows the password error dialog.
				switch (result) {
				case 0: {
					notifyHandled = false;
					CameraLogger.info("[LOGIN] Success!");
					if(appSettings.isInForeground(false) && appController.isActivityVisible()){
						// -1 and -2 continue to the base setting check, with only -1 cleared
						// first. -5 sends the hub deregistration request. Any positive value also
						// continues to the check.
						if (baseConnect == -1) {
							appSettings.setHttpErrorState(stateNone);
							sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
						} else if (baseConnect == -2) {
							sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
						} else if (baseConnect == -5) {
							appController.setViewKey(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
							try {
								// The own number is read as hexadecimal, so "1A" gives deviceNo
								// 26.
								int hubIdInt = Integer.parseInt(String.valueOf(modelInterface.getOwnNumber()), 16);

								final JSONObject data = new JSONObject();
								data.put("deviceKind", 7);
								data.put("deviceNo", hubIdInt);
								appSettings.putValue("RequestData", (Object) data);

								appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));
								deregisterRequested = true;
								appController.sendEvent(UiEvent.HTTP_REQUEST);
							} catch (JSONException exception) {
    	        				appController.hidePending();
								appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(false));

    				    		appSettings.setHttpErrorState(stateNone);
								showFailedDeregDialog();
							}
						} else if (baseConnect > 0) {
							sendHttpRequest(ScreenId.HOME_BASE_SETTING_CHECK, true);
						}
					} else {
				        appSettings.setHttpErrorState(stateNone);
        				appController.hidePending();
						appController.setViewKey(ScreenId.START_HOME);

						CameraLogger.debug("wait background [login success]");
					}
					break;
				}
				case 400: {
					CameraLogger.info("[LOGIN] ERR_LOGIN!");
					// -5 is kept so that a retry from the login screen still ends in the
					// deregistration.
					if (appSettings.getHttpErrorState() != -5) {
				        appSettings.setHttpErrorState(stateNone);
					}

    				appController.hidePending();
					if( appSettings.isInForeground(false) && appController.isActivityVisible()){
						CameraLogger.debug("To Login-Activity");
						appController.changeView(ScreenId.HOME_LOGIN);
					} else {
						CameraLogger.debug("wait background [login err]");
					}
					break;
				}
				case 402: {
					CameraLogger.info("[LOGIN] ERR_ACCOUNT_LOCK!");
					
					// An account lock clears auto login and the stored password for this base.
					SecurityBaseInfoUtility.setInt(resolver, baseId, "auto_login", 0);
					SecurityBaseInfoUtility.setString(resolver, baseId, "login_password", "");

					if (appSettings.getHttpErrorState() != -5) {
						appSettings.setHttpErrorState(stateNone);
					}

					appController.hidePending();
					if( appSettings.isInForeground(false) && appController.isActivityVisible()){
        				CameraLogger.debug("To Login-Activity");
						appController.changeView(ScreenId.HOME_LOGIN);
					} else {
						CameraLogger.debug("wait background [account lock]");
					}
					break;
				}
				default:
					appSettings.setHttpErrorState(stateNone);

        			appController.hidePending();
					if (appSettings.isInForeground(false) && appController.isActivityVisible()) {
						requestDialog(new TransitionRequest(R.string.warning,
								R.string.setting_login_password_error,
								new TransitionParams(R.string.ok, null, true)));
					} else {
						CameraLogger.debug("wait background [pass err]");
					}
					break;
				}
				break;
			}
			case HOME_VIANA_INFO_SETTING: {
				CameraLogger.info("[HOME_VIANA_INFO_SETTING]");
				saveVianaInfo(loginInfo);
				break;
			}
			case HOME_BASE_SETTING_CHECK: {
				CameraLogger.info("[HOME_BASE_SETTING_CHECK]");
				applyBaseSettings(loginInfo);
				break;
			}
			case HOME_REGISTRATION_ID_SETTING: {
				CameraLogger.info("[HOME_REGISTRATION_ID_SETTING]");
				checkQuickAccess(false);
				break;
			}
			case HOME_ARM_MODE_SETTING: {
				appController.hidePending();
				
				// Results 100 and 800 show the arm mode error instead of updating the icons.
				if(loginInfo.getResult() == 100 ||
				    loginInfo.getResult() == 800) {
				    showArmModeError();
				    exitDelayDialog.show();
				} else {
				    updateArmIcons(loginInfo.getArmMode());
				    
					String wnrMsg = "";
					// Message choice: an open window or door that is also ready gives
					// sensor_opened, open alone gives window_door_opened, and ready alone gives
					// garage_otherdoor_opened. Disarm (mode 0) gives no message.
					if (loginInfo.getArmMode() != 0 && loginInfo.isWindowDoorOpened() &&
							loginInfo.isReady()) {
						wnrMsg = getString(R.string.sensor_opened);
					} else if (loginInfo.getArmMode() != 0 && loginInfo.isWindowDoorOpened()) {
						wnrMsg = getString(R.string.window_door_opened);
					} else if (loginInfo.getArmMode() != 0 && loginInfo.isReady()) {
						wnrMsg = getString(R.string.garage_otherdoor_opened);
					}
					
					final int count = loginInfo.getReleaseCount();
					// Out arm with a positive release count shows the countdown. Without a warning
					// the dialog closes itself after count seconds, so 30 gives a delay of 30000
					// ms.
					if (loginInfo.getArmMode() == 2 && count > 0) {
						createExitDelayDialog(count, wnrMsg);
						
						exitDelayDialog.show();

						if (wnrMsg.isEmpty()){
							// A daemon timer, so its thread does not keep the process alive.
							exitDelayTimer = new Timer(true);
							final TimerTask task = new TimerTask() {
								@Override
								public void run() {
									dismissExitDelayDialog();
								}
							};
							
							exitDelayTimer.schedule(task, count * 1000);
						}
					} else if (!wnrMsg.isEmpty()) {
						showMessageDialog(wnrMsg);
						exitDelayDialog.show();
					}
				}
				break;
			}
			case START_HOME: {
				// The panel flags are recomputed from the fresh HomeInfo before each panel is
				// redrawn. cameraShown falls back to registered or direct-connected when no
				// supported HD camera is connected.
				if (this.checkConnectionStatus()) {
					updateArmIcons(loginInfo.getArmMode());
					cameraEnabled = loginInfo.isCameraConnected();
					plugEnabled = loginInfo.hasConnectedOption();
					sensorEnabled = loginInfo.isAnyDeviceConnected();
					cameraShown = loginInfo.isHdCameraConnected() && appSettings.isHdcamSupported() && appSettings.isHdcamAvailable();
					if(!cameraShown) {
        				cameraShown = appSettings.isHdcamRegistered() || appSettings.isHdcamDirectConnect();
        			}
					updateCameraMenu();
					updateSensorMenu();
					updatePlugMenu();
					updatePhoneMenu();
					
					if(appSettings.hasPlanFlag(8)) {
						smartControlView.setEnabled(false);
					} else {
						smartControlView.setEnabled(true);
					}

					// More bases than allowed stops here and shows the limit warning.
					int limit = appSettings.getMaxBaseCount();
                    if(modelInterface.getBaseInfoCount(true) > limit) {
                        appController.hidePending();
						showBaseCountLimitWarning();
						return;
                    }

				} else {
					showNoConnectionView();
				}
				
				appSettings.setResponseData((JSONObject) null);
				
				this.notifyHandled = false;
				
				// A notification start routes by action. A camera action requests the camera list
				// for the notified camera. A sensor or mimamori action with an unchecked entry
				// opens the sensor alerts. The home action shows an SD error for camera states
				// 10009 and 10015.
				if (baseConnect == stateNotifyStart) {
					String nAction;
					DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, appSettings.getInfoId(), "sensor");
					appSettings.setHttpErrorState(stateNone);
					nAction = appSettings.getNotifyAction();
					
					if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_INTENT_ACTION".equals(nAction) && !notifyHandled) {
						appController.hidePending();

						CameraLogger.debug("checkSwitchActivity: NOTIFY_CAMERA");
						this.notifyHandled = true;
						if (!networkManager.isCameraAvailable()) {
							return;
						}
						
						NotificationSettings nInfo = appSettings.getCameraNotifyInfo();
						if (nInfo != null) {
							appSettings.setSelectedCameraNumber(nInfo.getCameraNumber());
							sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
						}
						return;

					} else if (("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION".equals(nAction) ||
							"com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_MIMAMORI_INTENT_ACTION".equals(nAction)) &&
							info != null && info.checkFlag == 0) {
						appController.hidePending();

						CameraLogger.debug("checkSwitchActivity: NOTIFY_SENSOR");
						sendHttpRequest(ScreenId.HOME_SENSOR_ALERT_GETINFO, true);
						return;
					} else if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HOME_INTENT_ACTION".equals(nAction)) {
	                	CameraLogger.debug("checkSwitchActivity: NOTIFY_HOME_INTENT_ACTION");

	                	NotificationSettings nInfo = appSettings.getNotifyInfo();
                        if (nInfo.getType().equals("camera")) {
							int notifyState = nInfo.getNotifyState();
							if (notifyState == 10009 || notifyState == 10015) {
                                appController.showHdcamError(31, "[HDCAM]SD Card Error. : NG");
                            }
                        }
	                }
				}

				// Outside the home, with Viana at 2 and logged in, a positive error state is
				// passed to handleClick as a panel id.
				if (!networkManager.isInsideHome() &&
						networkManager.getVianaConnectState() == 2 &&
						networkManager.isOutsideLoggedIn() && baseConnect > 0) {
					handleClick(baseConnect);
				} else {
    				appController.hidePending();
				}

		        appSettings.setHttpErrorState(stateNone);
				
				// The startup alerts come last, after the error state has been cleared.
				showStartupAlerts();

				break;
			}
			case HOME_FIRMWARE_UPDATE_START: 
			case HOME_FIRMWARE_UPDATE_END_CONFIRM: {
				break;
			}
			default: {
				this.appController.hidePending();
				break;
			}
			}
		} catch (JSONException e) {
			handleException(e);
		}
	}
	
	/**
	 * Opens the camera view: the camera is preselected and the camera list request opens it.
	 */
	private void startCameraView(int index) {
		// Clears the camera panel's alert, selects the camera and requests the list.
		// firstRefreshDone is reset so that the home refreshes on return.
		cameraView.stopAnimation();
		cameraView.setMessage("");
		appSettings.setSelectedCameraNumber(index);
		firstRefreshDone = false;
		sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
	}


	/** Turns the clicks of the arm buttons and the panels on or off. */
	private void setClickEnabled(boolean enabled) {
		// Views that are not found are skipped.
		int[] ids = { R.id.layoutHomearm, R.id.layoutOutarm, R.id.layoutDisarm, R.id.layoutCamera,
				R.id.layoutSensor, R.id.layoutPlug, R.id.layoutPhone, R.id.layoutSmartControl, R.id.layoutSetup };
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setClickable(enabled);
			}
		}
	}

	/** Cancels the exit delay timer. */
	private void cancelTimer() {
		if (exitDelayTimer != null) {
			exitDelayTimer.cancel();
			exitDelayTimer = null;
		}
	}

	/** Clears the camera panel after the HD camera connection is dropped. */
	private void clearHdcamView() {
		cameraView.stopAnimation();
		cameraView.setMessage("");
	}

	/** Shows the dialog requests queued while no screen was up; true when there were any. */
	private boolean showQueuedDialog() {
		if (!appController.hasPendingTransitions()) {
			return false;
		}
		appController.checkPendingTransitions();
		return true;
	}

	/** -1: the update check answered "latest", so no update is required. */
	private void setUpdateState(int state) {
		// Any state above zero marks an update as required, while 0 and -1 clear it.
		appController.setUpdateRequired(state > 0);
	}

	/** The "latest version" dialog is gone: the update state is cleared. */
	private void onUpdateDialogDismissed() {
		setUpdateState(0);
	}

	/** With the hub connected again, the home is redrawn; otherwise the unconnected icons stay. */
	private void refreshConnectionView() {
		if (checkConnectionStatus()) {
			refreshHome(false);
		} else {
			showNoConnectionView();
		}
	}

	/**
	 * 未接続状態のアイコンを表示します。
	 */
	private void showNoConnectionView() {
		// Restores the default icons, stops every panel animation and clears the messages. Camera
		// and smart control stay disabled under plan flag 8.
		if(appSettings.hasPlanFlag(8)) {
			homeArmIcon.setImageResource(R.drawable.top_homearm_gray);
			outArmIcon.setImageResource(R.drawable.top_outarm_gray);
			disArmIcon.setImageResource(R.drawable.top_disarm_gray);
			cameraView.setEnabled(false);
			smartControlView.setEnabled(false);
		} else {
			homeArmIcon.setImageResource(R.drawable.top_homearm);
			outArmIcon.setImageResource(R.drawable.top_outarm);
			disArmIcon.setImageResource(R.drawable.top_disarm);
			cameraView.setEnabled(true);
			smartControlView.setEnabled(true);
		}
		homeArmLabel.setTextColor(Color.GRAY);
		outArmLabel.setTextColor(Color.GRAY);
		disArmLabel.setTextColor(Color.GRAY);
		
		cameraView.stopAnimation();
		cameraView.setMessage("");
		
		sensorView.stopAnimation();
		sensorView.setMessage("");
		sensorView.setEnabled(true);
		
		plugView.stopAnimation();
		plugView.setMessage("");
		plugView.setEnabled(true);
		
		updatePhoneMenu();
	}
	
	/**
	 * カメラメニューを更新します。
	 */
	private void updateCameraMenu() {
		// The camera panel is enabled for a connected and available camera or a shown HD camera,
		// but never under plan flag 8. An unchecked camera entry animates with its message. States
		// 1 to 6 also make the panel selectable and preselect the camera, except for an alert type
		// from device 1.
		if(((cameraEnabled && networkManager.isCameraAvailable()) || cameraShown) && !appSettings.hasPlanFlag(8)) {
			cameraView.setEnabled(true);
			cameraSelectable = false;

			int infoId = appSettings.getInfoId();
			DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, infoId, "camera");
			if (info != null && info.checkFlag == 0) {
				int check = info.state;
				if (check > 0 && check < 7) {
					int diviceNo = info.deviceNo;
					if (!NotificationHelper.getInstance().isAlertType(check) ||
						diviceNo != 1) {
						cameraSelectable = true;
						appSettings.setSelectedCameraNumber(info.checkFlag);
					}
				}
				cameraView.startAnimation();
				cameraView.setMessage(NotificationHelper.getInstance().getMessage("camera", check));
			} else {
				cameraView.stopAnimation();
				cameraView.setMessage("");
			}
		} else {
			cameraView.stopAnimation();
			cameraView.setMessage("");
			// Arm-only mode keeps the panel enabled, so that a tap can still show the camera
			// unavailable dialog.
			if (!appSettings.isEnvOnlyChangeArm()) {
            	cameraView.setEnabled(false);
			}
		}
	}

	/**
	 * センサーメニューを更新します。
	 */
	private void updateSensorMenu() {
		// Same pattern as the camera panel: an unchecked sensor entry animates with the message
		// for its state.
		if (sensorEnabled) {
			sensorView.setEnabled(true);
			
			DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, appSettings.getInfoId(), "sensor");
			if (info != null && info.checkFlag == 0) {
				int check = info.state;
				sensorView.startAnimation();
				sensorView.setMessage(NotificationHelper.getInstance().getMessage("sensor", check));
			} else {
				sensorView.stopAnimation();
				sensorView.setMessage("");
			}
		} else {
			sensorView.stopAnimation();
			sensorView.setMessage("");
			sensorView.setEnabled(false);
		}
	}
	
	/**
	 * スマートプラグメニューを更新します。
	 */
	private void updatePlugMenu() {
		// An unchecked plug entry animates with the message for its state; without connected
		// options the panel is disabled.
		if (plugEnabled) {
			plugView.setEnabled(true);
			
			DeviceActionInfoEntry info = notifier.getDeviceActionInfo(this, appSettings.getInfoId(), "plug");
			if (info != null && info.checkFlag == 0) {
				int check = info.state;
				plugView.startAnimation();
				plugView.setMessage(NotificationHelper.getInstance().getMessage("plug", check));
			} else {
				plugView.stopAnimation();
				plugView.setMessage("");
			}
		} else {
			plugView.stopAnimation();
			plugView.setMessage("");
			plugView.setEnabled(false);
		}
	}
	
	/**
	 * 電話メニューを更新します。
	 */
	private void updatePhoneMenu() {
		// Inside the home the panel is enabled when a phone is available and hidden otherwise.
		// Outside it stays visible but disabled, and plan flag 8 disables it.
		if(appSettings.hasPlanFlag(8)) {
			phoneView.setEnabled(false);
			return;
		}

        boolean isShowPhone = false;
        boolean isInsidHome = networkManager.isInsideHome();
        boolean isAvailablePhone = modelInterface.isAvailablePhone();
        CameraLogger.info("[switchPhoneMenu] isInsidHome is " + isInsidHome + ", isAvailablePhone is " + isAvailablePhone);
        if (isInsidHome) {
            if (isAvailablePhone) {
                isShowPhone = true;
            } else {
                phoneView.setVisible(false);
                return;
            }
        }
		phoneView.setEnabled(isShowPhone);
	}

	/**
	 * アームモード設定エラーのダイアログを作成します。
	 */
	private void showArmModeError() {
		// Also uses the exitDelayDialog slot, and the caller shows the dialog.
		dismissExitDelayDialog();

		exitDelayDialog =
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.arm_mode_error_message))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).setCancelable(false).create();
	}
	
	/**
	 * 出口遅延ダイアログを閉じます。
	 */
	private void dismissExitDelayDialog() {
		// cancel rather than dismiss, so that cancel listeners run before the slot is cleared.
		if (exitDelayDialog != null) {
			exitDelayDialog.cancel();
			exitDelayDialog = null;
		}
	}
	
	/** HMDECT登録チェック。 */
	private boolean checkConnectedForRegistration() {
		if (checkConnectionStatus()) {
			return true;
		}
		showSettingError(R.string.not_connected_at_the_time_of_registration);
		return false;
	}

	/**
	 * OK starts the deregistration, and Cancel only closes the dialog.
	 */
	private void showDeregistrationDialog() {
		deregistrationDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.deregistration_from_hub)
				.setMessage(R.string.setting_deregistration_check)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deregisterDevice();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deregistrationDialog.dismiss();
					}
				})
				.create();
        
		deregistrationDialog.setCanceledOnTouchOutside(false);
		deregistrationDialog.show();
	}
	
	/**
	 * Without a connection, being inside the home or in arm-only mode fails at once. Outside with
	 * Viana not at state 2, the connection comes first with marker -5, so that a successful login
	 * continues the deregistration; confirm_viana_connect 0 asks first. Otherwise the
	 * deregistration is sent directly.
	 */
	private void connectAndDeregister() {
		if (!checkConnectionStatus()) {
			if (networkManager.isInsideHome()) {
				CameraLogger.info("connectionAndDeregistrationMyDevice() isIndoor:true");
				showFailedDeregDialog();
				return;
			}
			if (appSettings.isEnvOnlyChangeArm()) {
				CameraLogger.info("connectionAndDeregistrationMyDevice() EnvOnlyChangeArm:true");
				showFailedDeregDialog();
				return;
			}
			
			CameraLogger.info("connectionAndDeregistrationMyDevice() isIndoor:%bfalse");
			if (networkManager.getVianaConnectState() != 2) {
				CameraLogger.info("connectionAndDeregistrationMyDevice() viana:some kind of VIANA_DISCONNECTED");
			
				if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer.parseInt("0")) {
					showConfirmVianaDialog(true, null);
					return;
				}
				appController.showDeregistrationConnecting();
				appSettings.setHttpErrorState(-5);
				appController.setViewKey(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
				appController.sendEvent(UiEvent.VIANA_CONNECT);
				return;
			}
			CameraLogger.info("connectionAndDeregistrationMyDevice() viana:VIANA_CONNECTED");
		}
		
		deregisterDevice();
	}
	
	@SuppressLint("InflateParams")
	private void showDeregNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.deregistration_no_connection_check, null);
		final TextView titleView = (TextView) view.findViewById(R.id.message);
		titleView.setText(R.string.deregistration_no_connection_confirm_msg);
		titleView.setVisibility(View.VISIBLE);
		
		final CheckBox forgetCheck = (CheckBox) view.findViewById(R.id.forget_hub_check);
		
		builder.setView(view);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == DialogInterface.BUTTON_POSITIVE) {
					// Deregister the hub.
					if (forgetCheck.isChecked() == false) {
						connectAndDeregister();
					} else {
						appController.showConnecting();
						deregisteringHub = true;
						appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));

			    		appSettings.setHttpErrorState(-6);
						int mBaseId = appSettings.getBaseId();
						appSettings.setTargetBaseId(mBaseId);

						homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
						networkManager.unregisterDevice();
						CameraSettings2.getInstance().reset();
						
						PhoneNotification.unregister();
					}
				} else {
					deregNoConnectionDialog.cancel();
				}
			}
		};
		
		builder.setPositiveButton(R.string.ok, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		
		deregNoConnectionDialog = builder.create();
		deregNoConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				deregNoConnectionDialog = null;
			}
		});

		deregNoConnectionDialog.setCanceledOnTouchOutside(false);
		deregNoConnectionDialog.show();
	}
	
	@SuppressLint("InflateParams")
	private void showFailedDeregDialog() {
		CameraLogger.debug("showFailedToDeregRemotelyDialog()");

		if (failedDeregDialog != null && failedDeregDialog.isShowing() == true) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_failed_to_deregister, null);
		builder.setView(view);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CheckBox forgetCheck = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.forget_hub);
				boolean isChecked = forgetCheck.isChecked();
				if (isChecked == false) {
					// The process is finished.
        			appController.setViewKey(ScreenId.START_HOME);
	
				} else {
					// The process is finished & forget the Hub.
					appController.showConnecting();
					deregisteringHub = true;
					appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));
					
		    		appSettings.setHttpErrorState(-6);
					int mBaseId = appSettings.getBaseId();
					appSettings.setTargetBaseId(mBaseId);
		
					homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
					networkManager.unregisterDevice();
					CameraSettings2.getInstance().reset();
					
					PhoneNotification.unregister();
				}
			}
		});
		
		builder.setCancelable(false);
		failedDeregDialog = builder.create();
		failedDeregDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				failedDeregDialog = null;
			}
		});
		
		failedDeregDialog.setCanceledOnTouchOutside(false);
		failedDeregDialog.show();
	}
	
	/**
	 * OK only turns off auto login in appSettings.
	 */
	private void showCancelAutoLoginDialog() {
		cancelAutoLoginDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.cancel_auto_login)
				.setMessage(R.string.cancel_auto_login_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appSettings.setAutoLoginEnabled(false);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelAutoLoginDialog.dismiss();
					}
				})
				.create();
        
		cancelAutoLoginDialog.setCanceledOnTouchOutside(false);
		cancelAutoLoginDialog.show();
	}
	
	/**
	 * Sends the hub deregistration request with device kind 7 and the own number parsed as hex,
	 * and sets deregisterRequested. The answer goes to handleDeviceResponse 705 or to
	 * updateCounter. Without a connection, or on a JSON error, the failure dialog shows instead.
	 */
	private void deregisterDevice() {
		if (checkConnectionStatus()) {
			deregisteringHub = true;

			appController.setViewKey(ScreenId.HOME_DEREGISTRATION_FROM_HUB);

			PhoneNotification.unregister();

			try {
				int hubIdInt = Integer.parseInt(String.valueOf(modelInterface.getOwnNumber()), 16);
				
				JSONObject data = new JSONObject();
				data.put("deviceKind", 7);
				data.put("deviceNo", hubIdInt);
				appSettings.putValue("RequestData", (Object) data);
				
				appSettings.putValue("DeregistrationMyDevice", Boolean.valueOf(true));

				appController.showConnecting();
				deregisterRequested = true;
				appController.sendEvent(UiEvent.HTTP_REQUEST);
				return;
			} catch (JSONException e) {
			}
		}

		showFailedDeregDialog();
	}

    /**
     * Plan flag 8 never shows the limit warning.
     */
    private void showBaseCountLimitWarning() {
        if(appSettings.hasPlanFlag(8)) return;
        final TransitionParams okParams = new TransitionParams(R.string.ok);
        final TransitionRequest transData = new TransitionRequest(8,
        		R.string.warning, -1, okParams);
    	requestDialog(transData);
    }
    
    /**
     * Notification limit warning, shown once for each unchecked "other" entry.
     */
    private boolean showOtherNotification() {
		int infoId = appSettings.getInfoId();

		DeviceActionInfoEntry info = this.notifier.getDeviceActionInfo(this, infoId, "other");
		if (info == null) {
			return false;
		}
		// 表示済み
		if (info.checkFlag != 0) {
    		return false;
		}
		
		TransitionParams params =
				new TransitionParams(R.string.ok, null);

		TransitionRequest transData = new TransitionRequest(
				3,
				R.string.warning,
				R.string.display_notification_limit_message,
				params);

		requestDialog(transData);

		SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getInfoId(), "other");
		
		return true;
    }

	/**
	 * End of the login chain. Quick access 1 opens all cameras and 2 a stored camera, unless it is
	 * skipped or no camera is available; without a connection it connects first unless in arm-only
	 * mode. Otherwise, unless a notification start took over, it offers a firmware update, then a
	 * device update, then refreshes the home.
	 */
	public void checkQuickAccess(boolean displaySpinner) {
		int infoId = appSettings.getInfoId();
		boolean skipQuickAccess = appSettings.isQuickAccessSkipped();
		int quickAccess = SecurityBaseInfoUtility.getInt(getContentResolver(), infoId, "quick_access_setting", 0);
		if (!networkManager.isCameraAvailable()) {
			skipQuickAccess = true;
		}
		int limit = appSettings.getMaxBaseCount();
		if (modelInterface.getBaseInfoCount(true) > limit) {
			appController.hidePending();
			showBaseCountLimitWarning();
			return;
		}
		if (!skipQuickAccess && quickAccess == 1) {
			CameraLogger.debug("checkSwitchActivity: QUICK_ACCESS_4_SCREEN");
			appSettings.setFromNotify(false);
			appSettings.setNotifyWhileScreenOn(false);
			appSettings.setSelectedCameraNumber(-1);
			if (checkConnectionStatus()) {
				appSettings.setQuickAccess(true);
				sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
				firstRefreshDone = false;
				return;
			}
			if (!appSettings.isEnvOnlyChangeArm()) {
				connectAndClick(-1);
			}
			return;
		}
		if (!skipQuickAccess && quickAccess == 2) {
			CameraLogger.debug("checkSwitchActivity: QUICK_ACCESS_CAMERA");
			appSettings.setFromNotify(false);
			appSettings.setNotifyWhileScreenOn(false);
			int cameraId = SecurityBaseInfoUtility.getInt(getContentResolver(), infoId,
					"quick_access_camera_id", 0);
			appSettings.setSelectedCameraNumber(cameraId);
			if (checkConnectionStatus()) {
				appSettings.setQuickAccess(true);
				sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
				firstRefreshDone = false;
				return;
			}
			if (!appSettings.isEnvOnlyChangeArm()) {
				connectAndClick(-1);
			}
			return;
		}
		// This block runs when there was no notification, or when checkNotifyStart returned false.
		if ((!appSettings.isFromNotify() && !appSettings.isNotifyWhileScreenOn()) || !checkNotifyStart()) {
			if (!appSettings.isFirmwareUpdateShown() && isFirmwareUpdateRequired()) {
				appSettings.setFirmwareUpdateShown(true);
				appSettings.setFromNotify(false);
				appSettings.setNotifyWhileScreenOn(false);
				appController.hidePending();
				appController.changeView(ScreenId.SETTING_FIRMWARE_STARTING_UPDATE);
				return;
			}
			if (showDeviceUpdateAlert()) {
				return;
			}
			if (checkConnectionStatus()) {
				HomeInfo loginInfo = appSettings.getHomeInfo();
				// isRefreshOnly redraws from the stored response without sending a new request.
				sendHttpRequest(ScreenId.START_HOME, displaySpinner, loginInfo.isRefreshOnly());
				return;
			}
			showNoConnectionView();
		}
	}

	/**
	 * 通知から起動された場合の画面遷移を行います。
	 * 
	 * @return 遷移を行った場合 true
	 */
	public boolean checkNotifyStart() {
		// Routes a notification start. Outside the home (base connect 1), sensor state 29 or
		// camera states -7 and 7 to 11 open the camera, and anything else starts a Viana
		// connection and returns false. Inside, camera and sensor actions open the camera, the
		// camera list or the sensor alerts and return true.
		if (checkConnectionStatus() && !checkHdcamNotifyState()) {
			appSettings.setFromNotify(false);
		}
		if (appSettings.getBaseConnect() == 1) {
			if (appSettings.isEnvOnlyChangeArm()) {
				return false;
			}
			String nAction = appSettings.getNotifyAction();
			NotificationSettings nInfo = appSettings.getNotifyInfo();
			if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION".equals(nAction)) {
				if (nInfo.getNotifyState() == 29) {
					int index = appSettings.getCameraIndex(nInfo.getCameraNumber());
					if (index != -1) {
						NetworkController.getInstance().cancelRequests();
						startCameraView(index);
						return true;
					}
				}
			} else if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_INTENT_ACTION".equals(nAction)
					&& nInfo.getType().equals("camera")) {
				int notifyState = nInfo.getNotifyState();
				if (notifyState == -7 || (notifyState >= 7 && notifyState <= 11)) {
					int index = appSettings.getCameraIndex(nInfo.getCameraNumber());
					if (index != -1) {
						NetworkController.getInstance().cancelRequests();
						startCameraView(index);
					}
					return true;
				}
			}
			appSettings.setHttpErrorState(stateNotifyStart);
			if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer.parseInt("0")) {
				appController.confirmVianaConnect();
				return false;
			}
			appController.showVianaConnecting();
			appController.sendEvent(UiEvent.VIANA_CONNECT);
			return false;
		}
		String nAction = appSettings.getNotifyAction();
		if (appSettings.isNotifyWhileScreenOn()) {
			if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION".equals(nAction)) {
				appSettings.setSensorNotify(false);
			}
			appSettings.setNotifyWhileScreenOn(false);
		}
		if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HOME_INTENT_ACTION".equals(nAction)) {
			CameraLogger.debug("checkSwitchActivity: NOTIFY_HOME_INTENT_ACTION");
			NotificationSettings nInfo = appSettings.getNotifyInfo();
			if (nInfo.getType().equals("camera")) {
				int notifyState = nInfo.getNotifyState();
				if (notifyState != 10009 && notifyState != 10015) {
					return false;
				}
				appController.showHdcamError(31, "[HDCAM]SD Card Error. : NG");
			}
			return false;
		}
		if ("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_INTENT_ACTION".equals(nAction)) {
			int multipleNotify = SecurityDeviceActionInfoUtility.getInt(getContentResolver(), appSettings.getInfoId(),
					"camera", "MULTIPLE_NOTIFY");
			NotificationSettings nInfo = appSettings.getNotifyInfo();
			if (nInfo.getType().equals("camera")) {
				int notifyState = nInfo.getNotifyState();
				if (notifyState == -7 || (notifyState >= 7 && notifyState <= 11)) {
					int index = appSettings.getCameraIndex(nInfo.getCameraNumber());
					if (index != -1) {
						NetworkController.getInstance().cancelRequests();
						startCameraView(index);
					}
					return true;
				}
			}
			// Alert types with MULTIPLE_NOTIFY 1 open the whole camera list; otherwise the
			// notified camera is preselected.
			if (NotificationHelper.getInstance().isAlertType(nInfo.getNotifyState()) && multipleNotify == 1) {
				CameraLogger.debug("checkSwitchActivity: NOTIFY_CAMERA_LIST");
			} else {
				CameraLogger.debug("checkSwitchActivity: NOTIFY_CAMERA");
				notifyHandled = true;
				appSettings.setSelectedCameraNumber(nInfo.getCameraNumber());
			}
			if (checkConnectionStatus()) {
				if (!networkManager.isCameraAvailable()) {
					return false;
				}
				sendHttpRequest(ScreenId.HOME_CAMERA_LIST_GETINFO, true);
			} else {
				connectAndClick(-1);
			}
			firstRefreshDone = false;
			return true;
		}
		if (!"com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION".equals(nAction)
				&& !"com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_MIMAMORI_INTENT_ACTION".equals(nAction)) {
			return false;
		}
		CameraLogger.debug("checkSwitchActivity: NOTIFY_SENSOR");
		NotificationSettings nInfo = appSettings.getNotifyInfo();
		if (nInfo.getNotifyState() == 29) {
			int index = appSettings.getCameraIndex(nInfo.getCameraNumber());
			if (index != -1) {
				startCameraView(index);
				return true;
			}
		}
		if (checkConnectionStatus()) {
			sendHttpRequest(ScreenId.HOME_SENSOR_ALERT_GETINFO, true);
			return true;
		}
		connectAndClick(-1);
		return true;
	}

	/**
	 * Keeps a single progress dialog. Close and back hide it through
	 * setFirmwareProgressVisible(false) without cancelling the update. Progress starts at the
	 * controller's current value out of 180.
	 */
	public void showFirmwareProgress() {
		if (firmwareProgressDialog != null && firmwareProgressDialog.isShowing()) {
			return;
		}
		CameraLogger.info("[FW_Update]showProgressDialog");
		firmwareProgressDialog = new Dialog(this);
		firmwareProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		firmwareProgressDialog.setContentView(R.layout.dialog_progress_firmware_updating);
		firmwareProgressDialog.findViewById(R.id.firmware_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CameraLogger.info("[FW_Update]Closeボタン押下");
						appController.setFirmwareProgressVisible(false);
					}
				});
		firmwareProgressDialog.setCanceledOnTouchOutside(false);
		firmwareProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					CameraLogger.info("[FW_Update]Backキー押下");
					appController.setFirmwareProgressVisible(false);
					return true;
				}
				return false;
			}
		});
		ProgressBar bar = (ProgressBar) firmwareProgressDialog.findViewById(R.id.firmware_progress);
		bar.setProgress(appController.getFirmwareProgress());
		bar.setMax(firmwareMaxProgress);
		firmwareProgressDialog.show();
	}

	/**
	 * Once the dialog has been closed, progress updates do not reopen it.
	 */
	public void updateFirmwareProgress() {
		if (firmwareProgressDialog != null && firmwareProgressDialog.isShowing()) {
			int progress = appController.getFirmwareProgress();
			CameraLogger.info("[FW_Update]count is " + progress + "/" + firmwareMaxProgress);
			((ProgressBar) firmwareProgressDialog.findViewById(R.id.firmware_progress)).setProgress(progress);
			return;
		}
		CameraLogger.info("[FW_Update]意図的に閉じているので再描画しない");
	}

	public void closeUpdateErrorDialog() {
		CameraLogger.debug("[FW_Update]closeUpdateErrDialog");
		if (updateErrorDialog != null) {
			updateErrorDialog.dismiss();
			updateErrorDialog = null;
		}
	}

	/**
	 * On reconnection, login is rechecked only from the home or arm screens, and not during
	 * background monitoring.
	 */
	public void restartHome() {
		final ScreenId viewKey = appController.getViewKey();
		CameraLogger.debug("restartHome VIEW_KEY ：" + viewKey);
		if (checkConnectionStatus()) {
			if (appController.isBackgroundMonitoring()) {
				CameraLogger.info("Background監視中の為処理しない");
				return;
			}
			if (viewKey == ScreenId.START_HOME || viewKey == ScreenId.HOME_ARM_MODE_SETTING) {
				checkLogin();
			}
		} else {
			showNoConnectionView();
		}
	}

	public void onScreenShown() {
	}

	/**
	 * Connection states 0, 1, 2 and 4 show the no-connection view. State 3 refreshes, and 5
	 * restarts login unless the firmware is updating, then refreshes. Other values only update the
	 * bar.
	 */
	public void onConnectChanged(int type, int connect) {
		CameraLogger.info("connect is " + connect);
		if (appSettings.isCameraSelectMode()) {
			return;
		}
		updateBaseConnectionBar(connect);
		switch (connect) {
			case 0:
			case 1:
			case 2:
			case 4:
				showNoConnectionView();
				return;
			case 3:
				break;
			case 5:
				if (!appSettings.isFirmwareUpdating()) {
					restartHome();
				}
				break;
			default:
				return;
		}
		refreshConnectionView();
	}

	/**
	 * Not latest shows mode dialog 1048 and marks an update as required, while latest shows dialog
	 * 1. A dialog with the same id that is already up is kept.
	 */
	public void onUpdateCheckResult(boolean isLatest) {
		int type;
		if (!isLatest) {
			type = 1048;
			appController.setUpdateRequired(true);
			ExtDeviceInfoEntry info = appSettings.getHdcamInfo();
			String message = info != null ? "[ " + info.deviceName + " ]" : "";
			new Bundle().putString("message", message);
		} else {
			type = 1;
		}
		if (modeDialog != null && modeDialog.getDialogId() == type) {
			return;
		}
		showModeDialog(type);
	}

	public void onScreenHidden() {
	}

	/**
	 * When dialog 1 closes, the update state is cleared even when dismiss is false, in which case
	 * the fragment stays.
	 */
	public void dismissModeDialog(boolean dismiss) {
		try {
			if (modeDialog != null) {
				if (modeDialog.getDialogId() == 1) {
					onUpdateDialogDismissed();
				}
				if (dismiss) {
					modeDialog.dismiss();
					modeDialog = null;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			modeDialog = null;
		}
	}

	public void onScreenUpdated() {
	}

	/**
	 * The dialog object is kept after dismiss, and resetProgress zeros the controller's counter.
	 */
	public void closeFirmwareProgress(boolean resetProgress) {
		CameraLogger.debug("[FW_Update]closeProgressDialog");
		if (firmwareProgressDialog != null) {
			firmwareProgressDialog.dismiss();
		}
		if (resetProgress) {
			appController.setFirmwareProgress(0);
		}
	}

	/**
	 * Needs base connect 5 and release info. A forced update applies unless plan flag 128 is set;
	 * otherwise firmware_update_diplay 0 means the offer is shown.
	 */
	public boolean isFirmwareUpdateRequired() {
		if (appSettings.getBaseConnect() != 5) {
			return false;
		}
		boolean verup = appSettings.getHomeInfo().hasReleaseInfo();
		CameraLogger.info("[FW_Update]verup is " + verup);
		if (!verup) {
			return false;
		}
		if (appSettings.isForceFirmwareUpdate() && !appSettings.hasPlanFlag(128)) {
			return true;
		}
		int display = SecuritySettingUtility.getInt(getContentResolver(), "firmware_update_diplay");
		CameraLogger.debug("[FW_Update]show Update flag is " + display);
		return display == Integer.parseInt("0");
	}
	
    protected void onBaseSwitching() {
	    // Makes onBaseChanged run, and keeps updateCounter from hiding the pending view.
	    hubSwitching = true;
    }
	
	/**
	 * Lists the bases sorted by name in a popup under the action bar, and only with two or more.
	 * Picking another base sets hubSwitching and sends SELECT_BASE_ITEM.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
    public void showHubList() {
	    if(modelInterface.getBaseInfoCount(true) < 2) {
	        // 切り替えはベース情報が複数ある場合のみ
	        return;
	    }
	    
        if ((hubListPopup != null) && hubListPopup.isShowing()) {
            hubListPopup.dismiss();
            hubListPopup = null;
        }
        
	    final List<BaseUnitData> infos = modelInterface.getBaseInfos(true);
	    final List baseList = new ArrayList();
	    final int baseSize = infos.size();
	    for (int i = 0; i < baseSize; i++) {
	        final BaseUnitData info = infos.get(i);
	        baseList.add(new HubItem(info));
	    }

	    Collections.sort(baseList, new CameraSettings.NameComparator());
	    
	    final ListPopupWindow popup = new ListPopupWindow(this);
        this.hubListPopup = popup;
        popup.setAdapter(new ArrayAdapter(this,
                R.layout.select_hub_list_dropdown_row,
                android.R.id.text1, baseList));
	        
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, 
                    int position, long id) {
                final HubItem unit = (HubItem) parent.getItemAtPosition(position);
                
                if(unit.getId() != appSettings.getBaseId()) {
                    appController.showConnecting();
                    hubSwitching = true;
                    appController.setSelectedBaseId((long) unit.getId());
                    appController.sendEvent(UiEvent.SELECT_BASE_ITEM);
                }
                
                if ((hubListPopup != null) && hubListPopup.isShowing()) {
                    hubListPopup.dismiss();
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowState(2);
                HomeActivity.this.hubListPopup = null;
            }
        });
        
        popup.setAnchorView(this.getActionBarCustomView());
        popup.setModal(true);
        popup.show();
        
        // More than 5 rows caps the height at 5 rows plus 4 dividers plus background padding: 48
        // px rows, 1 px dividers and 16 px padding give 260 px.
        if(baseList.size() > 5) {
            final float height = getResources().getDimensionPixelSize(R.dimen.pulldown_row_height);
            final int lh = popup.getListView().getDividerHeight();
            final Drawable bgDr = popup.getBackground();
            int margins = 0;
            if(bgDr != null) {
                final Rect rect = new Rect();
                bgDr.getPadding(rect);
                margins = rect.top + rect.bottom;
            }
            
            popup.setHeight((int)(height * 5.0f + lh * 4 + margins));
            popup.show();
        }
	}

	public void dismissHubList() {
		if (hubListPopup != null && hubListPopup.isShowing()) {
			hubListPopup.dismiss();
			hubListPopup = null;
		}
	}

	/**
	 * With marker -10 while Viana is at state 1, the mode dialog stays up, though dialog 1 still
	 * clears the update state.
	 */
	public void onHdcamConnectFinished() {
		if (appSettings.getHttpErrorState() == -10 && networkManager.getVianaConnectState() == 1) {
			dismissModeDialog(false);
			return;
		}
		dismissModeDialog(true);
	}

	public void onDataUpdated() {
	}
    
    /**
     * Wraps base data so that the ArrayAdapter shows the name.
     */
    class HubItem extends BaseUnitData {
        public HubItem(BaseUnitData data) {
            super(data.getName(), data.getIpAddress(), data.getMacAddress(), data.getId());
        }
        
        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Runs only after a hub switch or a notification start. It repeats the onResume sequence for
     * the new base: dialogs closed, firmware paused or resumed, the notification Viana connection,
     * the first refresh and the Viana start.
     */
    public void onBaseChanged(boolean wasInBackground) {
        if ( !hubSwitching &&
        	 !appSettings.isFromNotify() ) {
        	return;
        }
		// ベース変更中、通知からの起動時には隠し画面状態をクリア
		appController.hidePending();
        hubSwitching = false;
		firstRefreshDone = false;

		if (connectionAbortedDialog != null) {
			if (connectionAbortedDialog.isShowing()) {
				connectionAbortedDialog.dismiss();
			}
			connectionAbortedDialog = null;
		}
		
    	appController.setFirmwareProgressVisible(false);
    	appController.stopFirmwareTimer();
    	
		if (appSettings.isFirmwareUpdating()) {
			appController.sendEvent(UiEvent.PAUSE_FW_UPDATE_CONFRIM);
		}

		invalidateOptionsMenu();
		updateBaseConnectionBar(appSettings.getBaseConnect());
		if (appController.getResetStateMachine() != null) {
			logDebug(new Throwable(), "vm.getResetStateMachine() != null");
			appController.getResetStateMachine().reset(2);
		}
		appController.onResumeView();
		logDebug(new Throwable(), "mModelInterface.isInitial() " + modelInterface.isInitial());
        if (modelInterface.isInitial()) {
        	logDebug(new Throwable(), "mModelInterface.isInitial() == true");
        	appController.sendEvent(UiEvent.INITIAL);
        	return;
        }
		logDebug(new Throwable(), "mSecurityModelInterface.isFirmwareUpdating() " + appSettings.isFirmwareUpdating());
		if (appSettings.isFirmwareUpdating()) {
			logDebug(new Throwable(), "mSecurityModelInterface.isFirmwareUpdating() == true");
			appController.startFirmwareTimer();
			appController.sendEvent(UiEvent.START_FW_UPDATE_CONFRIM);
			appSettings.setResumeProcessing(false);
			return;
		}
		appSettings.setInterrupted(false);
		logDebug(new Throwable(),
				"EnvOnlyChangeArm:" + appSettings.isEnvOnlyChangeArm() + ", FromNotify:" + appSettings.isFromNotify()
				+ ", IsNotifyWhileScreenOn:" + appSettings.isNotifyWhileScreenOn() + ", BaseConnect:"
				+ appSettings.getBaseConnect());
		
        if (!appSettings.isEnvOnlyChangeArm() &&
        		appSettings.isFromNotify() &&
        		!appSettings.isNotifyWhileScreenOn() &&
        		appSettings.getBaseConnect() == 1) {
            // 通知タップからHome画面へ来た場合、Vianaの接続処理を行う
        	appSettings.setFromNotify(false);

			appSettings.setHttpErrorState(stateNotifyStart);
			logDebug(new Throwable(), "SecuritySettingsUtility.getInt(getContentResolver(), SecuritySettings.CONFIRM_VIANA_CONNECT, 0) " + SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0));
			// confirm VIANA connection
			if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer
					.parseInt("0")) {
				appController.confirmVianaConnect();
			} else {
				appController.showVianaConnecting();
				appController.sendEvent(UiEvent.VIANA_CONNECT);
			}
			
			appSettings.setResumeProcessing(false);
			return;
        }
        
		firstRefreshView();
		CameraSettings2.getInstance().reset();
		SystemSettings.getInstance().reset();
        updateBaseConnectionBar(appSettings.getBaseConnect());
		logDebug(new Throwable(),
				"EnvOnlyChangeArm:" + appSettings.isEnvOnlyChangeArm() + ", IsStartViaViana:"
				+ appSettings.isStartViaViana() + ", BaseConnect:" + appSettings.getBaseConnect());
        
        if( !appSettings.isEnvOnlyChangeArm() && 
            appSettings.isStartViaViana() &&
            appSettings.getBaseConnect() == 1) {
            recordUserInteraction();
        }
        appSettings.setResumeProcessing(false);
        appSettings.finishResume();
    }
}
