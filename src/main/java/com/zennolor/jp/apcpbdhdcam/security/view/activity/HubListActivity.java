package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WakeupManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub list screen: selecting, renaming and deregistering hubs.
 */
public class HubListActivity extends HdcamConnectBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Drives deregistering this device from a hub, which may mean switching to that hub first and
	 * switching back afterwards. Each dialog picks the first state, and the events forwarded from
	 * the activity move it on.
	 */
	private static class HubStateMachine {
		enum HubState {
			NONE,
			/// 現在接続されているベースユニットを切断しているとき
			DISCONNECTING_TO_SWITCH_HUB_TO_TARGET,
			/// 対象のベースユニットへの切り替えを要求しているとき
			SWITCHING_HUB_TO_TARGET,
			/// ベースユニットと接続しているとき
			CONNECTING_TO_TARGET,
			/// 登録解除しているとき
			DEREGISTERING_FROM_HUB,
			/// 元のベースユニットへの切り替えを要求しているとき
			SWITCHING_HUB_BACK
		}
		HubListActivity activity;
		/**
		 * The activity must be stored before createStateMap runs, because every state's
		 * constructor copies references out of it through ref().
		 */
		HubStateMachine(HubListActivity activity) {
			this.activity = activity;
			stateMap = createStateMap();
			changeState(HubState.NONE);
		}

		private HashMap<HubState, BaseState> createStateMap(){
			HashMap<HubState, BaseState> holder = new HashMap<>();
			{
				BaseState none = new NoneState();
				holder.put(none.getStateType(), none);
			}
			{
				/// DISCONNECTING_TO_SWITCH_HUB_TO_TARGET
				BaseState state = new DisconnectingState();
				holder.put(state.getStateType(), state);
			}
			{
				/// SWITCHING_HUB_TO_TARGET
				BaseState state = new SwitchingToTargetState();
				holder.put(state.getStateType(), state);
			}
			{
				/// CONNECTING_TO_TARGET
				BaseState state = new ConnectingState();
				holder.put(state.getStateType(), state);
			}
			{
				/// DEREGISTERING_FROM_HUB
				BaseState state = new DeregisteringState();
				holder.put(state.getStateType(), state);
			}
			{
				/// SWITCHING_HUB_BACK
				BaseState state = new SwitchingBackState();
				holder.put(state.getStateType(), state);
			}
			return holder;
		}

		private HashMap<HubState, BaseState> stateMap;
		/**
		 * ステートで、サポートするメソッド
		 */
		private abstract class BaseState {
			BaseState(){
				ref();
			}
			NetworkController hubConnection;
			CameraSettings loginManager;
			ViewManager controller;
			HubListActivity activity;
			void ref(){
				// These references are copied once, while HubListActivity's own fields are being
				// initialised. A later reassignment of screenController, appState or networkManager
				// is not seen by the states.
				controller = (activity = HubStateMachine.this.activity).screenController;
				loginManager = activity.appState;
				hubConnection = activity.networkManager;
			}
			/**
			 * Connection to the hub failed.
			 */
			public void onConnectionLost(){
			}
			/**
			 * Viana Disconnect
			 * @param code reason of disconnect
			 */
			public void onVianaDisconnect(int code){
			}
			/**
			 * Viana Connect callback
			 * @param result result code of the connect request
			 */
			public void onVianaConnect(int result, int from){
			}
			/**
			 * 登録解除
			 * @param result is true when deregister is successful
			 */
			public void onDeregistrationResult(boolean result){
			}
			public abstract HubState getStateType();
			/**
			 * ベースユニットとの接続が変化したときの受け取ります
			 */
			public void onBaseConnectChange(int number, int state){
			}
			/**
			 * Base change started
			 * @param result value is true when no-error
			 */
			public void onRequest(boolean result){
			}
			/**
			 * Called when this state becomes the current state.
			 */
			public void onEnter(){
			}
		}
		/**
		 * DISCONNECTING_TO_SWITCH_HUB_TO_TARGET state
		 */
		private class DisconnectingState extends BaseState {
			@Override
			public void onVianaDisconnect(int code) {
				resolveNextState();
			}
			@Override
			public void onVianaConnect(int result, int from) {
				// A zero result is ignored here. Only a non-zero result ends the wait.
				if(0 == result )
					return;
				resolveNextState();
			}
			private void resolveNextState(){
				// With switchPending set, onRequest starts the local deregistration instead, so
				// this path must not also pick a state.
				if (activity.switchPending) {
					return;
				}
				if(hubConnection.isIndoor()){
					changeState(HubState.CONNECTING_TO_TARGET);
				} else {
					/// 未接続状態のため、つなぐ
					changeState(HubState.NONE);
					activity.connectAndDeregisterMyDevice();
				}
			}
			@Override
			public void onRequest(boolean result) {
				if(result) {
					// The state is set before deregisterMyDevice so that any result of it reaches
					// DeregisteringState. switchPending is cleared so the deregistration starts
					// only once.
					if (activity.switchPending) {
						changeState(HubState.DEREGISTERING_FROM_HUB);
						/// 登録解除
						activity.deregisterMyDevice(false);
						activity.switchPending = false;
						return;
					}
					/// 接続状態を確認
					resolveNextState();
				} else {
					// On a failed switch request, the flag set with setDD(true) is cleared and the
					// list rebuilt, leaving no flow running.
					loginManager.setDD(false);
					activity.refreshAll();
					activity.verifyLink();
					changeState(HubState.NONE);
				}
			}
			@Override
			public HubState getStateType() {
				return HubState.DISCONNECTING_TO_SWITCH_HUB_TO_TARGET;
			}
		}
		/**
		 * SWITCHING_HUB_TO_TARGET state
		 */
		private class SwitchingToTargetState extends BaseState {
			@Override
			public HubState getStateType() {
				return HubState.SWITCHING_HUB_TO_TARGET;
			}

			@Override
			public void onConnectionLost(){
				int state = hubConnection.getVianaConnectState();
				// Viana connect states 1 and 2, and an outdoor connection, are left to later
				// events. Only the remaining states while indoor end the flow as failed.
				if ((state != 1) && (state != 2) && hubConnection.isIndoor()) {
					activity.refreshAll();
					changeState(HubState.NONE);
					activity.showFailedDeregisterDialog();
				}
			}

			@Override
			public void onBaseConnectChange(int number, int state) {
				// Only connect state 0 counts as a failure here. Any other base connect change is
				// ignored.
				if (state != 0) {
					return;
				}
				activity.refreshAll();
				loginManager.setNextViewItemAfterLogin2(0);
				changeState(HubState.NONE);
				activity.showFailedDeregisterDialog();
			}

			@Override
			public void onRequest(boolean result) {
				HubStateMachine mac = HubStateMachine.this;
				if (result) {
					if (activity.switchPending) {
						mac.changeState(HubState.DEREGISTERING_FROM_HUB);
						/// 登録解除
						activity.deregisterMyDevice(false);
						activity.switchPending = false;
					} else {
						// Outdoors no hub link exists yet, so the machine is parked in NONE and
						// connectAndDeregisterMyDevice picks the next state.
						if (!hubConnection.isIndoor()) {
							/// 未接続状態のため、つなぐ
							mac.changeState(HubState.NONE);
							activity.connectAndDeregisterMyDevice();
						} else {
							mac.changeState(HubState.CONNECTING_TO_TARGET);
						}
					}
				} else {
					// switchPending is cleared so that a later switch request does not deregister
					// locally.
					activity.switchPending = false;
					loginManager.setDD(false);
					activity.refreshAll();
					activity.verifyLink();
					mac.changeState(HubState.NONE);
				}
			}
		}
		/**
		 * CONNECTING_TO_TARGET state
		 */
		private class ConnectingState extends BaseState {
			@Override
			public HubState getStateType() {
				return HubState.CONNECTING_TO_TARGET;
			}
			@Override
			public void onConnectionLost(){
				int state = hubConnection.getVianaConnectState();
				if ((state != 1) && (state != 2) && hubConnection.isIndoor()) {
					activity.refreshAll();
					changeState(HubState.NONE);
					activity.showFailedDeregisterDialog();
				}
			}
			@Override
			public void onVianaDisconnect(int code) {
				activity.refreshAll();
				changeState(HubState.NONE);
				loginManager.setNextViewItemAfterLogin2(0);
				activity.showFailedDeregisterDialog();
			}
			@Override
			public void onVianaConnect(int result, int from) {
				// A zero result is ignored indoors, and outdoors unless the viana connect state is
				// 0 or 4. Every non-zero result ends the flow as failed.
				if (result == 0) {
					if (hubConnection.isIndoor()) {
						return;
					}
					int viana = hubConnection.getVianaConnectState();
					if (viana != 0 && viana != 4) {
						return;
					}
				}
				activity.refreshAll();
				loginManager.setNextViewItemAfterLogin2(0);
				changeState(HubState.NONE);
				activity.showFailedDeregisterDialog();
			}
			@Override
			public void onBaseConnectChange(int number, int state) {
				// Connect states 0, 1 and 4 fail the flow only when the base number is not 0, 1 or
				// 4. State 2 needs a login, states 3 and 5 try the remote deregistration, and
				// other states are ignored.
				switch (state) {
				case 0:
				case 1:
				case 4:
					if (number == 0 || number == 1 || number == 4) {
						return;
					}
					activity.refreshAll();
					loginManager.setNextViewItemAfterLogin2(0);
					break;
				case 2:
					// With auto login, the stored password is passed in the camera info and
					// START_LOGIN is issued. The machine stays in CONNECTING_TO_TARGET, and the
					// login result arrives in handleResponse with kind 1.
					if(loginManager.isAutoLoginEnabled()){
						try {
							CameraLogger.logTrace("[AutoLogin]Login Request...");
							/// 自動ログイン
							int baseNumber = loginManager.getSelectedBaseNumber();
							String lp = SecurityBaseInfoUtility.queryString(activity.getContentResolver(),
									baseNumber, "login_password", "");
							JSONObject camInfo = new JSONObject();
							camInfo.put("loginPassword", lp);
							loginManager.setCameraInfo(camInfo);
							controller.selectTab(UiEvent.START_LOGIN);
							return;
						} catch (JSONException e) {
							changeState(HubState.NONE);
							loginManager.setNextViewItemAfterLogin2(0);
							activity.showFailedDeregisterDialog();
							CameraLogger.logErrorTrace("auto login err");
							return;
						}
					}
					controller.stopProgress();
					// The login screen is shown now only while this app is in front and the screen
					// receiver is idle. Otherwise it is only recorded with setViewKey.
					if (loginManager.isTopActivityInApp(false) && activity.screenController.isScreenReceiverIdle()) {
						CameraLogger.logTrace("To Login-Activity");
						loginManager.setNextViewItemAfterLogin2(-5);
						controller.setView(ScreenId.HOME_LOGIN);
						return;
					}
					CameraLogger.logTrace("wait background [to login]");
					loginManager.setNextViewItemAfterLogin2(-5);
					/// バックグランドなので後で処理です
					controller.setViewKey(ScreenId.HOME_LOGIN);
					return;
				case 3:
				case 5:
					loginManager.setNextViewItemAfterLogin2(0);
					// If the remote deregistration cannot start, the break falls through to the
					// failure handling below.
					if (activity.deregisterMyDevice(true)) {
						changeState(HubState.DEREGISTERING_FROM_HUB);
						return;
					}
					break;
				default:
					return;
				}
				changeState(HubState.NONE);
				activity.showFailedDeregisterDialog();
			}
		}
		/**
		 * DEREGISTERING_FROM_HUB state
		 */
		private class DeregisteringState extends BaseState {
			private boolean completed;
			@Override
			public HubState getStateType() {
				return HubState.DEREGISTERING_FROM_HUB;
			}
			@Override
			public void onEnter() {
				DebugLog.d("HubListActivity", "init()");
				// completed is reset on every entry, because the same state object is reused for
				// each deregistration.
				completed = false;
			}
			@Override
			public void onConnectionLost(){
				if (hubConnection.isIndoor()) {
					activity.refreshAll();
					loginManager.setNextViewItemAfterLogin2(0);
					changeState(HubState.NONE);
					activity.showFailedDeregisterDialog();
				}
			}
			@Override
			public void onVianaConnect(int result, int from) {
				// Results -1 and -2 are ignored. Otherwise the local deregistration runs only if
				// the viana connect state is 0 or 4 and a remote deregistration left
				// deregisterPending set.
				if (result == -1) {
					return;
				}
				if (result == -2) {
					return;
				}
				int state = hubConnection.getVianaConnectState();
				if (state != 0 && state != 4) {
					return;
				}
				if (activity.deregisterPending) {
					activity.deregisterMyDevice(false);
				}
			}

			@Override
			public void onDeregistrationResult(boolean result) {
				DebugLog.d("HubListActivity", new Throwable(),
						new Object[]{String.format("eventNotifyDeregistrationCompleted(%b)", Boolean.valueOf(result))});
				loginManager.setNextViewItemAfterLogin2(0);
				if(result) {
					completed = true;
					// With viana connect state 3, the next step waits for a base connect change,
					// which onBaseConnectChange picks up through completed. This early return also
					// skips hideOnMainThread below.
					if (hubConnection.getVianaConnectState() == 3) {
						return;
					}
					resolveNextState();
				} else {
					changeState(HubState.NONE);
					/// 登録解除に失敗したら、エラー処理
					activity.showFailedDeregisterDialog();
				}
				controller.hideOnMainThread();
			}

			private void resolveNextState(){
				HubStateMachine mac = HubStateMachine.this;
				// recordUserInteraction returns true only when it asked to select another base.
				// SWITCHING_HUB_BACK then ends the flow on the switch result.
				if(activity.recordUserInteraction()){
					/// Back to before base id
					mac.changeState(HubState.SWITCHING_HUB_BACK);
				} else {
					mac.changeState(HubState.NONE);
				}
			}

			@Override
			public void onBaseConnectChange(int number, int state) {
				switch (state){
				case 0:
				case 1:
				case 4:
					// Connect states 0, 1 and 4 move on only after a successful deregistration
					// result has been seen.
					if(completed){
						resolveNextState();
					}
					break;
				default:
					break;
				}
			}
		}
		/**
		 * SWITCHING_HUB_BACK state
		 */
		private class SwitchingBackState extends BaseState {
			@Override
			public HubState getStateType() {
				return HubState.SWITCHING_HUB_BACK;
			}
			@Override
			public void onRequest(boolean result) {
				// Any switch result, success or not, ends the flow with a rebuilt list.
				HubListActivity act = activity;
				act.refreshAll();
				HubStateMachine holder = HubStateMachine.this;
				holder.changeState(HubState.NONE);
				act.verifyLink();
			}
		}
		/**
		 * NONE
		 */
		private class NoneState extends BaseState {
			@Override
			public HubState getStateType() {
				return HubState.NONE;
			}
			@Override
			public void onRequest(boolean result) {
				// Outside a flow, only a failed switch request needs the list rebuilt.
				if(!result)
				activity.verifyLink();
			}
		}

		private BaseState currentState = null;

		/**
		 * Events go to whichever state is current. A state that does not override a handler
		 * ignores that event.
		 */
		public void onConnectionFailed(){
			currentState.onConnectionLost();
		}
		public void onVianaDisconnect(int code){
			currentState.onVianaDisconnect(code);
		}
		public void onVianaConnectCallback(int result, int from){
			currentState.onVianaConnect(result, from);
		}
		/**
		 * Every HubState needs an entry in stateMap. A value without one leaves currentState null,
		 * and onEnter then throws. Before the first call currentState is null, so the log shows
		 * NONE as the old state.
		 */
		void changeState(HubState state){
			Object old = currentState !=null? currentState.getStateType() : HubState.NONE;
			CameraLogger.logInfo("changeState() OLD:"+old+" => NEW:"+state);
			currentState = stateMap.get(state);
			currentState.onEnter();
		}
		public void onChangeBaseStarted(boolean state){
			currentState.onRequest(state);
		}
		public void onChangeBaseConnect(int number, int state){
			currentState.onBaseConnectChange(number, state);
		}
		public void onDeregisterRequest(boolean result){
			currentState.onDeregistrationResult(result);
		}
	}

	/// Handles the "go to web page" button of the multi hub description and the OK button of the edit mode.
	@Override
	public void onClick(View v){
		// The OK button is visible only in edit mode. It returns to the normal mode and rebuilds
		// the list, so the footer and choice mode come back.
		int id = v.getId();
		if (id != R.id.btn_goto_webpage) {
			if (id != R.id.ok) {
				return;
			}
			hubAdapter.setDisplayMode(0);
			createLocationCallback();
			return;
		}
		openUrl(getString(R.string.kakin_website_url));
	}
	/** Add Hub footer view */
	private View addHubFooter;
	/** The base display name editing dialog. */
	private AlertDialog editNameDialog;
	/** The duplicate base name error dialog. */
	private AlertDialog duplicateNameDialog;
	/**
	 * onKeyUp<br>
	 {@inheritDoc}
	 */	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		CameraLogger.logTrace("onKeyUp(" + keyCode + ", " + event + ")");
		// Back leaves edit mode first. While the HubListDeregistrationNoBack extra is true, the
		// key is consumed so this screen cannot be left.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			HubAdapter adapter = hubAdapter;
			/// 編集モードのときは通常モードに戻す
			if (adapter.getDisplayMode() == 1) {
				adapter.setDisplayMode(0);
				createLocationCallback();
				return true;
			}
			if(startOutsideHouseConnect()){
				return true;
			}
		}
		// Call super
		return super.onKeyUp(keyCode, event);
	}

	private boolean deregisterPending = false;
	private boolean switchPending = false;
	/** The base deregister confirmation dialog. */
	private AlertDialog deregisterConfirmDialog;
	/** The deregistration failed dialog. */
	private AlertDialog failedDeregisterDialog;
	/** The deregister confirmation dialog for a hub reachable at home. */
	private AlertDialog deregisterInHomeDialog;
	/** The deregister confirmation dialog for a hub without connection. */
	private AlertDialog deregisterOutHomeDialog;

	private ListView listView;
	private HubAdapter hubAdapter;
	/** 基地局リストのソートクラス */
	CameraSettings.NameComparator baseSortOrder = new CameraSettings.NameComparator();
	private HubStateMachine stateMachine = new HubStateMachine(this);

	/**
	 * 元のベースユニット（無ければリストの最初）を選択し直す
	 * @return <code>boolean</code> true when a switch to another base was requested
	 */
	private boolean recordUserInteraction(){
		// The previous base is reused only if it still has a non-empty MAC address. Otherwise the
		// first base in name order is taken, and with no bases nothing is selected. Returns false
		// when the chosen base is already the selected one, so no switch is started.
		int id = previousBaseId;
		BaseUnitData unit = networkInfo2.getBaseUnit(id);
		String mac = null;
		if(unit!=null)
			mac = unit.getMacAddress();
		if (mac == null || mac.length()==0 || mac.equals("")) {
			List<BaseUnitData> list = networkInfo2.getBaseInfos(true);
			Collections.sort(list, baseSortOrder);
			if(list.size()<=0){
				/// なにもない場合
				return false;
			}
			/// なのでリストの最初
			unit = list.get(0);
		}
		// The list is rebuilt before looking up the position, so the position matches the current
		// list.
		createLocationCallback();
		int position = hubAdapter.findPositionById(unit.getId());
		listView.setItemChecked(position, true);
		if(unit.getId() == appState.getSelectedBaseNumber()){
			return false;
		}
		selectBase(unit.getId());
		return true;
	}

	private boolean startOutsideHouseConnect(){
		// True only when the extra holds Boolean.TRUE. A missing extra counts as false.
		Boolean tmp = (Boolean) appState.getExtra("HubListDeregistrationNoBack");
		return null==tmp || !tmp ? false : true;
	}

	/** The selected base before a deregistration started. */
	private int previousBaseId;

	/**
	 * Refreshes the list on the UI thread.
	 */
	@Override
	public void verifyLink(){
		// Posting lets callbacks from any thread rebuild the list on the UI thread.
		final HubListActivity act = this;
		act.uiHandler.post(new Runnable() {
			@Override public void run(){
				act.createLocationCallback();
			}
		});
	}

	/**
	 * Reloads the base list, updates the add Hub footer, the OK button and the choice mode for the current
	 * display mode, and checks the selected base.
	 */
	private void  createLocationCallback(){
		ListView view = this.listView;
		HubAdapter adapter = this.hubAdapter;
		int mode = adapter.getDisplayMode();
		// In edit mode the list is not reloaded, so renames made to the shown BaseUnitData objects
		// stay on screen.
		if (mode != 1) {
			List<BaseUnitData> list = networkInfo2.getBaseInfos(true);
			adapter.setBaseList(list);
		}
		int capacity = appState.getMaxHubCount();
		boolean withinLimit;
		// With a limit of 1, the footer stays enabled while one hub is registered. Any other limit
		// needs a free slot: a limit of 4 with 3 hubs enables it, and with 4 hubs disables it.
		if (capacity == 1) {
			withinLimit = networkInfo2.getBaseInfoCount(true) <= capacity;
		}
		else{
			withinLimit = networkInfo2.getBaseInfoCount(true) < capacity;
		}/// $if
		/// Update the Hub limit
		((TextView) this.addHubFooter.findViewById(android.R.id.text1)).setEnabled(withinLimit);
		/// Remove the footer before it may be added again
		if (view.getAdapter() instanceof WrapperListAdapter) {
			// The ListView wraps the adapter once a footer is added, so a wrapper means the footer
			// may be present. Removing it first stops it being added twice in normal mode.
			view.removeFooterView(addHubFooter);
		}
		{
			Button button = (Button) this.findViewById(R.id.ok);
			switch (mode) {
			case 1:
				/// 編集
				button.setVisibility(View.VISIBLE);
				view.setChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			case 2:
				/// 登録解除
				button.setVisibility(View.GONE);
				view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				break;
			default:
				button.setVisibility(View.GONE);
				view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Only the normal mode shows the add Hub footer, and it is selectable only within
				// the hub limit.
				view.addFooterView(this.addHubFooter, null, withinLimit);
				break;
			}/// $switch
		}
		// The selected base is checked again unless a base change from the UI is under way and an
		// item is already checked.
		if (!networkInfo2.isUiChangeBase() || (view.getCheckedItemPosition() == ListView.INVALID_POSITION)) {
			int position = adapter.findPositionById(appState.getSelectedBaseNumber());
			if (position >= 0) {
				view.setItemChecked(position, true);
			}/// $if
		}/// $if
		// This lets onPrepareOptionsMenu hide the edit item outside the normal mode.
		invalidateOptionsMenu();
	}

	/**
	 * Sets the title for the current display mode.
	 */
	void updateTitle(){
		int title;
		switch (hubAdapter.getDisplayMode()) {
		case 1: {
			title = R.string.select_hub_edit_title;
			break;
		}case 2: {
			title = R.string.deregistration_from_hub;
			break;
		}
		default:
			title = R.string.select_hub;
			break;
		}
		/// Set the title.
		this.setSetupTitleBar(title);
	}
	
	/**
	 * Clears the deregistration state and dismisses all dialogs.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clearing the flag and the no-back extra keeps the next opening of this screen from
		// inheriting a finished or abandoned deregistration.
		appState.setDD(false);
		appState.putExtra("HubListDeregistrationNoBack", (Object) null);
		dismissDialogOf(1);
		if(null!=deregisterInHomeDialog){
			deregisterInHomeDialog.dismiss();
			deregisterInHomeDialog = null;
		}
		if(null!=deregisterOutHomeDialog){
			deregisterOutHomeDialog.dismiss();
			deregisterOutHomeDialog = null;
		}
		if(null!=deregisterConfirmDialog){
			deregisterConfirmDialog.dismiss();
			deregisterConfirmDialog = null;
		}
		if(null!=failedDeregisterDialog){
			failedDeregisterDialog.dismiss();
			failedDeregisterDialog = null;
		}
		if(null!=editNameDialog){
			editNameDialog.dismiss();
			editNameDialog = null;
		}
		if(null!=duplicateNameDialog){
			duplicateNameDialog.dismiss();
			duplicateNameDialog = null;
		}
	}

	/**
	 * Sets the content view, the list with its footer and adapter, the display mode from the launch mode, and
	 * shows the multi hub description if requested.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		/// Call super
		super.onCreate(savedInstanceState);
		/// Set the view.
		setContentView(R.layout.hub_list);

		/// Set up the list view.
		ListView view = (ListView) this.findViewById(android.R.id.list);
		this.listView = view;
		/// Inflate the list footer.
		this.addHubFooter = this.getLayoutInflater().inflate(R.layout.select_hub_add_hub, null);
		/// Create and attach the adapter to the list view.
		HubAdapter adapter = new HubAdapter(this, baseSortOrder);
		hubAdapter = adapter;

		// The footer is added before setAdapter, so the list wraps the adapter with footer support
		// from the start.
		view.addFooterView(this.addHubFooter);
		view.setAdapter(adapter);
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setOnItemClickListener(this);
		/// Set up the OK button.
		((Button) this.findViewById(R.id.ok)).setOnClickListener(this);
		/// Check the launch mode
		Intent intent = this.getIntent();
		// launch_mode 1 opens the screen in deregistration mode. Any other value opens it in
		// normal mode.
		if (intent.getIntExtra("launch_mode", 0) == 1) {
			adapter.setDisplayMode(2);
		} else {
			adapter.setDisplayMode(0);
		}
		/// Update the displayed title based on the display mode.
		this.updateTitle();
		this.createLocationCallback();
		/// Show the multi hub description unless it was already checked.
		if (!appState.isFlagSet(8)) {
			if (intent.getBooleanExtra("prompt_description", false)) {
				int visible = SecuritySettingUtility.getInt(this.getContentResolver(), "multi_hub_description_checked", 0);
				if (0 == visible) {
					this.requestGpsUpdates();
				}
			}/// $if
		}/// $if
	}

	/**
	 * Shows the multi hub description dialog.
	 */
	private void requestGpsUpdates(){
		int id = appState.isEnvEnabled(1) ? R.string.multi_location_monitoring : R.string.add_hub;
		// Dialog id 1 is the one onPrepareDialog fills in and onDialogButtonClick reads.
		ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(1, id,
				-1, new ViewManager.TransitionParams(R.string.ok));
		showTransitionDialog(request);
	}

	/**
	 * Shows the dialog telling that the deregistration failed, with the option to forget the hub.
	 */
	@SuppressLint("InflateParams")
	private void showFailedDeregisterDialog () {
		/// Check the visiblity state so that we don't show
		/// the dialog multiple times in a burst of requests.
		if (failedDeregisterDialog != null && failedDeregisterDialog.isShowing()) {
			CameraLogger.logInfo("showFailedToDeregRemotelyDialog() already showing dialog");
			return;
		}
		CameraLogger.logInfo("showFailedToDeregRemotelyDialog()");
		this.refreshAll();
		/// Create and prepare the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);
		builder.setView(this.getLayoutInflater().inflate(R.layout.dialog_failed_to_deregister, null));
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				/// The 'forget hub' checkbox
				CheckBox forgetHub = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.forget_hub);
				HubStateMachine mac = act.stateMachine;
				// With forget hub checked, this device is deregistered locally even though the hub
				// did not answer. Otherwise the app returns to the previous base, or to the top
				// screen.
				if (forgetHub.isChecked()) {
					ViewManager viewManager = act.screenController;
					viewManager.resetSetupIfNeeded();
					act.appState.setDD(true);
					mac.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
					act.deregisterMyDevice(false);
				} else if(act.recordUserInteraction()) {
					if(!act.startOutsideHouseConnect()) {
						act.appState.setDD(false);
					}
					mac.changeState(HubStateMachine.HubState.SWITCHING_HUB_BACK);
				} else {
					act.appState.setDD(false);
					if(!act.startOutsideHouseConnect()) {
						act.screenController.switchViewItem(UiEvent.START_HOMESECURITY_TOP);
					}
				}
				act.failedDeregisterDialog = null;
			}
		};
		builder.setPositiveButton(R.string.ok, handler);
		// The dialog cannot be cancelled, so the OK handler is the only way out and always clears
		// the reference.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		this.failedDeregisterDialog = dialog;
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Not connected indoors falls through to the failure dialog. Not connected outdoors connects
	 * viana first, asking for confirmation while confirm_viana_connect is 0. When connected, the
	 * remote deregistration is started.
	 */
	private void connectAndDeregisterMyDevice(){
		if ((!isHubConnected2()) && (!appState.isDirectConnect())) {
			/// not connected
			if (networkManager.isIndoor()) {
				CameraLogger.logInfo(String.format("connectionAndDeregistrationMyDevice() isIndoor:%b", Boolean.valueOf(true)));
			} else {
				CameraLogger.logInfo(String.format("connectionAndDeregistrationMyDevice() isIndoor:%b", Boolean.valueOf(false)));
				int state = networkManager.getVianaConnectState();
				if(state != 2) {
					CameraLogger.logInfo("connectionAndDeregistrationMyDevice() viana:some kind of VIANA_DISCONNECTED");
					/// vianaが切断状態なので、接続
					if (0 == SecuritySettingUtility.getInt(getContentResolver(),
							"confirm_viana_connect", 0)) {
						screenController.stopProgress();
						/// 確認を出す
						final HubListActivity act = this;
						act.uiHandler.post(new Runnable() {
							@Override public void run() {
								act.showConfirmVianaDialog(true, new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										if(which != DialogInterface.BUTTON_POSITIVE){
											return;
										}
										// Only the positive button moves on. The state is set so
										// that the connect result is handled by ConnectingState.
										act.stateMachine.changeState(HubStateMachine.HubState.CONNECTING_TO_TARGET);
									}
								});
								// confirmDialog is read after showConfirmVianaDialog has run. Its
								// cancel listener returns to the previous base or the top screen,
								// as the failure dialog does.
								act.confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										act.refreshAll();
										if(act.recordUserInteraction()){
											if(!act.startOutsideHouseConnect()){
												act.appState.setDD(false);
											}
											act.stateMachine.changeState(HubStateMachine.HubState.SWITCHING_HUB_BACK);
											return;
										}
										act.appState.setDD(false);
										if(!act.startOutsideHouseConnect()) {
											act.screenController.switchViewItem(UiEvent.START_HOMESECURITY_TOP);
										}
									}
								});
							}
						});
						return;
					}
					// The state and the -5 value are set before VIANA_CONNECT is issued, so the
					// connect result finds ConnectingState.
					stateMachine.changeState(HubStateMachine.HubState.CONNECTING_TO_TARGET);
					screenController.startProgress();
					appState.setNextViewItemAfterLogin2(-5);
					screenController.selectTab(UiEvent.VIANA_CONNECT);
					return;
				}
				CameraLogger.logInfo("connectionAndDeregistrationMyDevice() viana:VIANA_CONNECTED");
				if (deregisterMyDevice(true)) {
					stateMachine.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
					return;
				}
			}/// $if
		} else if (deregisterMyDevice(true)) {
			stateMachine.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
			return;
		}
		showFailedDeregisterDialog();
	}

	private boolean isHubConnected2() {
		boolean conOk;
		// && binds tighter than ||, so this reads as (indoor and PSTN state not OUS) or connection
		// type 5. Otherwise, connection types 2 and 3 or a remote connection also count as
		// connected.
		if (networkManager.isIndoor() && callInterface.getPstnState() != PSTN_STATE.OUS
				|| appState.getConnectionType() == 5) {
			CameraLogger.logInfo("Home In Connected");
			conOk = true;
		} else if (appState.getConnectionType() != 3 && appState.getConnectionType() != 2
				&& !networkManager.isRemoteConnected()) {
			conOk = false;
		} else {
			CameraLogger.logInfo("Home Out Connected");
			conOk = true;
		}
		DebugLog.d("isHubConnected() returns " + conOk);
		return conOk;
	}

	/**
	 * Displays the confirm deregistration dialog.
	 * @param baseUnit The base to confirm deregistration of.
	 */
	@SuppressLint("InflateParams")
	private void showDeregisterDialog (final BaseUnitData baseUnit) {
		/// If the base data is not valid, we can't do anything. Bail out.
		if (null == baseUnit) {
			this.createLocationCallback();
			return;
		}

		/// Create a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);

		/// Prepare the content and put in some details.
		View view = this.getLayoutInflater().inflate(R.layout.confirm_content_deregistration, null);
		/// Set the name.
		{
			TextView tv = (TextView) view.findViewById(R.id.hub_name);
			tv.setText(String.format("[%s]", baseUnit.getName()));
		}
		builder.setView(view);
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				if (which != DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();
					return;
				}
				/// OK button was clicked, deregister the selected base.
				act.appState.setDD(true);
				act.deregisterPending = false;
				// The selected base is kept in previousBaseId so that recordUserInteraction can
				// switch back after the deregistration.
				int changedTo = act.appState.getSelectedBaseNumber();
				act.previousBaseId = changedTo;
				if (act.networkManager.isInHomeNetwork(baseUnit.getId())) {
					act.screenController.resetSetupIfNeeded();
				} else {
					act.screenController.startProgress();
				}
				// The selected base is deregistered through the hub at once. Another base is
				// selected first, and the state waits for the switch result.
				if (baseUnit.getId() == changedTo) {
					if (act.deregisterMyDevice(true)) {
						act.stateMachine.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
						return;
					}
					act.stateMachine.changeState(HubStateMachine.HubState.NONE);
					/// 登録解除に失敗したら、エラー処理
					act.showFailedDeregisterDialog();
					return;
				}
				// With a hub connected, the current link must be dropped before the switch.
				// Without one, the switch is requested directly.
				HubStateMachine.HubState next =
						((act.isHubConnected2())
								?HubStateMachine.HubState.DISCONNECTING_TO_SWITCH_HUB_TO_TARGET
								:HubStateMachine.HubState.SWITCHING_HUB_TO_TARGET);
				act.stateMachine.changeState(next);
				act.selectBase(baseUnit.getId());
			}
		};
		builder.setPositiveButton(R.string.ok, handler);
		builder.setNegativeButton(R.string.cancel, handler);
		AlertDialog dialog = builder.create();
		deregisterConfirmDialog = dialog;
		// The negative button calls cancel, so this listener also runs on Cancel and restores the
		// checked item.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				HubListActivity act = HubListActivity.this;
				act.createLocationCallback();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deregisterConfirmDialog = null;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void showDeregisterInHomeDialog(final BaseUnitData baseUnit){
		/// Check the visiblity state so that we don't show
		/// the dialog multiple times in a burst of requests.
		if (deregisterInHomeDialog != null && deregisterInHomeDialog.isShowing()) {
			// This is logged before the null check. String concatenation of a null baseUnit prints
			// "null".
			CameraLogger.logInfo("showDeregistrationInHomeDialog("+baseUnit+") already showing dialog");
			return;
		}
		CameraLogger.logInfo("showDeregistrationInHomeDialog("+baseUnit+")");
		/// If the base data is not valid, we can't do anything. Bail out.
		if (null == baseUnit) {
			this.createLocationCallback();
			return;
		}

		/// Create a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);

		/// Prepare the content and put in some details.
		View view = this.getLayoutInflater().inflate(R.layout.confirm_content_deregistration, null);
		/// Set the name.
		{
			TextView tv = (TextView) view.findViewById(R.id.hub_name);
			tv.setText(String.format("[%s]", baseUnit.getName()));
		}
		builder.setView(view);
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				if (which != DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();
					return;
				}
				act.screenController.resetSetupIfNeeded();
				/// OK button was clicked, deregister the selected base.
				act.deregisterPending = false;
				act.previousBaseId = act.appState.getSelectedBaseNumber();
				act.appState.setDD(true);
				HubStateMachine.HubState next =
						((act.isHubConnected2())
								?HubStateMachine.HubState.DISCONNECTING_TO_SWITCH_HUB_TO_TARGET
								:HubStateMachine.HubState.SWITCHING_HUB_TO_TARGET);
				act.stateMachine.changeState(next);
				act.selectBase(baseUnit.getId());
			}
		};
		builder.setPositiveButton(R.string.ok, handler);
		builder.setNegativeButton(R.string.cancel, handler);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				HubListActivity act = HubListActivity.this;
				act.createLocationCallback();
			}
		});
		AlertDialog dialog = builder.create();
		deregisterInHomeDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface unused){
				deregisterInHomeDialog = null;
			}
		});/// $dismiss
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void showDeregisterOutHomeDialog(final int baseId) {
		/// Check the visiblity state so that we don't show
		/// the dialog multiple times in a burst of requests.
		if (deregisterOutHomeDialog != null && deregisterOutHomeDialog.isShowing()) {
			CameraLogger.logInfo(String.format("showDeregistrationOutHomeDialog() already showing dialog"));
			return;
		}/// $already
		CameraLogger.logInfo("showDeregistrationOutHomeDialog("+baseId+")");
		/// Create a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deregistration_from_hub);

		View view = this.getLayoutInflater().inflate(R.layout.deregistration_no_connection_check, null);
		/// Find the name field within the content of the view.
		TextView nameText = (TextView) view.findViewById(R.id.name);
		// The name is shown only when more than one hub is registered.
		if (networkInfo2.getBaseInfoCount(true) > 1) {
			/// We have more than one Hub, so show the name field.
			BaseUnitData baseUnit = networkInfo2.getBaseUnit(baseId);
			if (null != baseUnit) {
				/// Set the name.
				nameText.setText(String.format("[%s]", baseUnit.getName()));
				nameText.setVisibility(View.VISIBLE);
			} else {
				nameText.setVisibility(View.GONE);
			}
		} else {
			/// Only one Hub, the name is not shown.
			nameText.setVisibility(View.GONE);
		}
		TextView textView;
		/// Set the message.
		textView = (TextView) view.findViewById(R.id.message);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.deregistration_no_connection_confirm_msg);
		/// Set up the forget checkbox
		final CheckBox forgetCheckBox = (CheckBox) view.findViewById(R.id.forget_hub_check);
		builder.setView(view);
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				if (which != DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();
					return;
				}
				boolean isDreg = forgetCheckBox.isChecked();
				int changedTo = act.appState.getSelectedBaseNumber();
				act.previousBaseId = changedTo;
				HubStateMachine.HubState state;
				if(isDreg){
					PhoneNotification.resetStateNotification();
					ViewManager viewManager = act.screenController;
					viewManager.resetSetupIfNeeded();
					/// 現在のベースユニットなら、そのまま登録解除する
					if (baseId == changedTo) {
						act.deregisteringHub = true;
						act.stateMachine.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
						act.appState.putExtra("DeregistrationMyDevice", Boolean.valueOf(true));
						act.appState.setNextViewItemAfterLogin2(-6);
						act.appState.setDeregistrationBase(changedTo);
						act.homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
						{
							/// 機器情報から設定と履歴情報を消す
							act.networkManager.clearDeviceInfo();
							WakeupManager.getInstance().disabled();
						}
						return;
					}
					act.appState.setDD(true);
					// switchPending makes the switch result start the local deregistration instead
					// of connecting to the hub.
					act.switchPending = true;
					/// 現在の通信先とスイッチした先によって通信続行
					state = ((!act.isHubConnected2())
							?HubStateMachine.HubState.SWITCHING_HUB_TO_TARGET
							:HubStateMachine.HubState.DISCONNECTING_TO_SWITCH_HUB_TO_TARGET);
				}else {
				act.deregisterPending = false;
				act.previousBaseId = changedTo;
				act.appState.setDD(true);
				// The selected base is unreachable, so it is connected first and then
				// deregistered.
				if (baseId == changedTo) {
					/// ベースユニットが未接続なので一度つなぐ
					act.connectAndDeregisterMyDevice();
					return;
				}
				ViewManager manager = act.screenController;
				manager.resetSetupIfNeeded();
				/// 現在の通信先とスイッチした先によって通信続行
				state = ((!act.isHubConnected2())
						?HubStateMachine.HubState.SWITCHING_HUB_TO_TARGET
						:HubStateMachine.HubState.DISCONNECTING_TO_SWITCH_HUB_TO_TARGET);
				}
				act.stateMachine.changeState(state);
				/// Switch to the selected base.
				act.selectBase(baseId);
			}
		};
		builder.setPositiveButton(R.string.ok, handler);
		builder.setNegativeButton(R.string.cancel, handler);
		AlertDialog dialog = builder.create();
		deregisterOutHomeDialog = dialog;
		// This runs after OK as well as Cancel, so the list is always rebuilt.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface unused) {
				HubListActivity act = HubListActivity.this;
				act.deregisterOutHomeDialog = null;
				act.createLocationCallback();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/// Result of a viana connect request.
	@Override
	public void updateCounter(int result, int from){
		CameraLogger.logTrace("eventReqVianaConnectCallback(" + result + ", " + from + ")");
		// This and the other event methods below only forward to the state machine, which passes
		// the event to the current state.
		stateMachine.onVianaConnectCallback(result, from);
	}


	/**
	 * Handles the results of the login request (kind 1) and of the deregistration request (kind 705).
	 */
	@Override
	public void handleResponse(int kind, int status, JSONObject json, UiEvent eventCode){
		logDebug(new Throwable(), "notifyHttpRequest(" + kind + ", " + status + ", " + json + ", " + eventCode + ")");
		boolean handled = false;
		if (kind == 1) {
			/// A login request.
			int err = CameraSettings.getInstance().getLoginResult();
			CameraLogger.logTrace("loginResult:" + err);
			// A zero login result returns without touching the state machine.
			if (0 == err) {
				return;
			}
			if(400 == err){
				CameraLogger.logInfo("[LOGIN] ERR_LOGIN!");
				screenController.stopProgress();
				appState.setNextViewItemAfterLogin2(-5);
				if (appState.isTopActivityInApp(false) && screenController.isScreenReceiverIdle()) {
					CameraLogger.logTrace("To Login-Activity");
					screenController.setView(ScreenId.HOME_LOGIN);
					return;
				}
				CameraLogger.logTrace("wait background [login err]");
				/// バックグランドなので後で処理です
				screenController.setViewKey(ScreenId.HOME_LOGIN);
				return;
			}
			// After an account lock, auto login is turned off and the stored password cleared for
			// the selected base, so the next login is manual.
			if(402 == err){
				CameraLogger.logInfo("[LOGIN] ERR_ACCOUNT_LOCK!");
				/// # 異常：アカウントロックアウト
				ContentResolver resolver = getContentResolver();
				int number = appState.getSelectedBaseNumber();
				SecurityBaseInfoUtility.setInt(resolver, number, "auto_login", 0);
				SecurityBaseInfoUtility.setString(resolver, number, "login_password", "");
				screenController.stopProgress();
				appState.setNextViewItemAfterLogin2(-5);
				if (appState.isTopActivityInApp(false) && screenController.isScreenReceiverIdle()) {
					CameraLogger.logTrace("To Login-Activity");
					screenController.setView(ScreenId.HOME_LOGIN);
					return;
				}
				CameraLogger.logTrace("wait background [account lock]");
				/// バックグランドなので後で処理です
				screenController.setViewKey(ScreenId.HOME_LOGIN);
				return;
			}
			// Login result 900 sets -6 and disconnects viana, so a later onResume that reads -6
			// runs the local deregistration.
			if(900 == err){
				appState.setNextViewItemAfterLogin2(-6);
				screenController.selectTab(UiEvent.VIANA_DISCONNECT);
				return;
			}
			// Any other login error is a failure, handled below.
			refreshAll();
			appState.setNextViewItemAfterLogin2(0);
		} else {
			// Responses of any other kind are ignored.
			if (kind != 705) {
				return;
			}
			try {
				// Success needs HTTP status 200 and a result of 0. Anything else, including a
				// missing result field, ends below as a failure.
				if (status == 200 && json != null && json.getInt("result") == 0) {
					// deregisterPending was set for a remote deregistration made outdoors. The
					// device is then also deregistered locally, after viana is disconnected if it
					// is active.
					if (deregisterPending) {
						if (networkManager.isVianaActive()) {
							appState.setNextViewItemAfterLogin2(-6);
							screenController.selectTab(UiEvent.VIANA_DISCONNECT);
						} else {
							deregisterPending = false;
							deregisterMyDevice(false);
						}
					} else {
						stateMachine.onDeregisterRequest(true);
					}
					handled = true;
				}
			} catch (JSONException e) {
				/// treated as a failed request
			}
			if (handled) {
				return;
			}
			refreshAll();
		}
		stateMachine.changeState(HubStateMachine.HubState.NONE);
		showFailedDeregisterDialog();
	}

	/**
	 * Called when an item in the list is clicked. The add Hub footer starts adding a hub. Otherwise, depending
	 * on the display mode, the name is edited, a deregistration dialog is shown, or the clicked base is selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id){
		HubAdapter adapter = this.hubAdapter;
		int currentBaseId = appState.getSelectedBaseNumber();
		// Footer positions come after the adapter's items, so any position at or beyond getCount
		// is the add Hub footer. The current base is checked again because the click may have
		// moved the check.
		if (i >= adapter.getCount()) {
			/// Click was on the add Hub footer.
			this.listView.setItemChecked(adapter.findPositionById(currentBaseId), true);
			appState.setSetupBaseNumber(networkInfo2.getUserSelectedBaseNumber());
			appState.setSetupMode(2);
			screenController.selectTab(UiEvent.ADD_HUB);
			return;
		}/// $if
		/// First, get the base data we clicked on.
		final BaseUnitData baseUnit = adapter.getBaseUnit(i);
		switch (adapter.getDisplayMode()) {
		case 1:
			/// Editing mode. Show an edit dialog.
			this.showEditNameDialog(baseUnit);
			return;
		case 2: {
			/// 登録解除のとき
			this.switchPending = false;
			if (null == baseUnit) {
				verifyLink();
				return;
			}
			int baseId = baseUnit.getId();
			// The selected base gets the plain confirmation only while a hub is connected. An
			// unconnected selected base, and other bases outside the home network, get the
			// out-of-home dialog.
			if (baseId == currentBaseId) {
				if (isHubConnected2()) {
					this.showDeregisterDialog(baseUnit);
					return;
				}
			} else if (networkManager.isInHomeNetwork(baseId)) {
				this.showDeregisterInHomeDialog(baseUnit);
				return;
			}
			this.showDeregisterOutHomeDialog(baseId);
			return;
		}
		default:
			/// Normal mode. Select the clicked base.
			if (null != baseUnit && baseUnit.getId() != currentBaseId) {
				this.screenController.resetSetupIfNeeded();
				this.selectBase(baseUnit.getId());
				return;
			}
			this.screenController.setView(ScreenId.START_HOME);
			return;
		}
	}

	private void selectBase(int baseId){
		// The base id is handed over through setPendingTime before SELECT_BASE_ITEM is issued.
		screenController.setPendingTime((long) baseId);
		screenController.selectTab(UiEvent.SELECT_BASE_ITEM);
	}

	/**
	 * Shows the edit menu item only in the normal display mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.edit_hub);
		int id = hubAdapter.getDisplayMode();
		boolean visible = 0 == id;
		item.setVisible(visible);
		return true;
	}

	/**
	 * Switches the list to the editing mode when the edit menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() != R.id.edit_hub) {
			return true;
		}
		HubAdapter adapter = this.hubAdapter;
		if (adapter.getDisplayMode() == 1) {
			return true;
		}
		adapter.setDisplayMode(1);
		this.createLocationCallback();
		return true;
	}

	/**
	 * Continues a pending login screen or a pending deregistration result.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ViewManager controller = screenController;
		ScreenId currentView = controller.getScreenState();
		// A pending login screen is shown first, and nothing else runs.
		if (currentView == ScreenId.HOME_LOGIN) {
			controller.setView(currentView);
			return;
		}
		int temp = appState.getNextViewItemAfterLogin2();
		// -6 repeats the local deregistration steps and keeps -6 set. -7 shows the failure dialog.
		// -8 ends the flow and returns home unless the no-back extra is true.
		if (temp == -6) {
			controller.startProgress();
			stateMachine.changeState(HubStateMachine.HubState.DEREGISTERING_FROM_HUB);
			this.deregisteringHub = true;
			this.appState.putExtra("DeregistrationMyDevice", Boolean.valueOf(true));
			this.appState.setNextViewItemAfterLogin2(-6);
			int number = appState.getSelectedBaseNumber();
			this.appState.setDeregistrationBase(number);
			homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
			{
				/// 機器情報から設定と履歴情報を消す
				this.networkManager.clearDeviceInfo();
				WakeupManager.getInstance().disabled();
			}
			return;
		}
		if(temp == -7){
			stateMachine.changeState(HubStateMachine.HubState.NONE);
			appState.setNextViewItemAfterLogin2(0);
			showFailedDeregisterDialog();
			return;
		}
		if(temp == -8){
			stateMachine.changeState(HubStateMachine.HubState.NONE);
			appState.setNextViewItemAfterLogin2(0);
			appState.setDD(false);
			if(!startOutsideHouseConnect()) {
				controller.setView(ScreenId.START_HOME);
			}
		}
	}

	/**
	 * onUserLeaveHint<br>
	 {@inheritDoc}
	 */
	@Override
	protected void onUserLeaveHint(){
		// The activity is kept, neither finished nor locked, when the app stops on leave or the
		// no-back extra is true.
		if(appState.isStopOnLeave()){
			setFinishOnLeave(false);
			setChecked(false);
		}/// $if
		if(startOutsideHouseConnect()){
			setFinishOnLeave(false);
			setChecked(false);
		}/// $if
		super.onUserLeaveHint();
	}

	@SuppressLint("InflateParams")
	private void showEditNameDialog (final BaseUnitData baseUnit) {
		if(null==baseUnit)
			return;
		/// Create a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_hub_edit_title);

		/// Inflate a new view from the correct layout, setup the edit text and set it as the content.
		View view = this.getLayoutInflater().inflate(R.layout.hub_name_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_hub_name);
		this.setupTextField(editText, baseUnit.getName());
		builder.setView(view);

		/// Set up the buttons.
		builder.setNegativeButton(R.string.cancel, null);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override public void onClick (DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				/// Retrieve the new name without line breaks.
				String newName = editText.getText().toString().replace("\n", "");
				final int length = newName.length();
				int i = 0;
				while (i < length
						&&
						((newName.charAt(i) <= ' ')       // position i is ASCII control code or space
								||
								(newName.charAt(i) == 0x3000))) { // position i is multibyte space
					i++;
				}
				if (i == length) {
					// The name entered was all blank, so return.
					return;
				}
				// A duplicate opens an error dialog whose OK opens this edit dialog again.
				if (act.isDuplicateBaseName(baseUnit.getId(), newName)) {
					act.showDuplicateNameError(baseUnit);
					return;
				}
				/// Alter the base unit data object and the stored base information.
				baseUnit.setName(newName);
				int baseId = baseUnit.getId();
				BaseInfo baseInfo = act.networkInfo2.getBaseInfo(baseId);
				baseInfo.name = newName;
				act.networkInfo2.setBaseInfo(baseInfo, baseId);
				/// Notify the adapter that the data changed, so that the new name is displayed in the list.
				act.hubAdapter.notifyDataSetChanged();
			}
		};
		builder.setPositiveButton(R.string.ok, onClick);

		/// Save a reference to the dialog.
		AlertDialog dialog = builder.create();
		this.editNameDialog = dialog;
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Displays an error dialog for a duplicate name. When the OK button is clicked, the edit dialog is shown
	 * again so that the user can try another name.
	 */
	private void showDuplicateNameError (final BaseUnitData baseUnit) {
		/// Create a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		/// Set the message.
		builder.setMessage(R.string.hub_name_duplicate_error_msg);

		/// Set the listener to display the edit dialog again if OK is clicked along with the
		/// base we are currently editing.
		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
			@Override public void onClick (DialogInterface dialog, int which) {
				HubListActivity act = HubListActivity.this;
				act.showEditNameDialog(baseUnit);
			}
		};
		builder.setPositiveButton(R.string.ok, handler);
		// The dialog is not cancelable, so returning to the edit dialog is the only way out.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		this.duplicateNameDialog = dialog;
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Deregisters this device from the selected hub.
	 * @param isIn true to send the deregistration request to the connected hub, false to deregister locally
	 * @return true when the deregistration was started
	 */
	private boolean deregisterMyDevice(boolean isIn){
		// deregisteringHub is set even when the remote request cannot start and false is returned.
		this.deregisteringHub = true;
		boolean result;
		if(isIn){
			if (isHubConnected2()) {
				try {
					/// ベースユニットに接続済み状態のときの登録解除処理
					int changedTo = appState.getSelectedBaseNumber();
					appState.setDeregistrationBase(changedTo);
					// The own number is read as hexadecimal digits. For example, an own number of
					// 12 gives device number 18.
					int id = Integer.parseInt(String.valueOf(networkInfo2.getOwnNumber()),16);
					/// RequestDataにHttpRequestに渡すJSONオブジェクトを入れる。
					JSONObject json = new JSONObject();
					json.put("deviceKind", 7);
					json.put("deviceNo", id);
					this.appState.putExtra("RequestData", (Object) json);
					// Outdoors, the hub's success is followed by a local deregistration in
					// handleResponse, so the pending flag is set now.
					if(!networkManager.isIndoor()) {
						deregisterPending = true;
					}
					this.appState.putExtra("DeregistrationMyDevice", Boolean.valueOf(true));
					screenController.selectTab(UiEvent.HTTP_REQUEST);
					if(networkManager.isRemoteConnected()){
						screenController.startProgress();
					}else{
						screenController.resetSetupIfNeeded();
						PhoneNotification.resetStateNotification();
					}
					result = true;
				} catch (JSONException e) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			// The local path clears device info without contacting a hub and sets -6, the value
			// onResume uses to repeat these steps.
			this.appState.putExtra("DeregistrationMyDevice", Boolean.valueOf(true));
			appState.setNextViewItemAfterLogin2(-6);
			int changedTo = appState.getSelectedBaseNumber();
			appState.setDeregistrationBase(changedTo);
			this.homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
			{
				/// 機器情報から設定と履歴情報を消す
				this.networkManager.clearDeviceInfo();
				WakeupManager.getInstance().disabled();
			}
			PhoneNotification.resetStateNotification();
			result = true;
		}
		DebugLog.d("deregistrationMyDevice("+isIn+") returns "+result);
		return result;
	}

	@Override
	public void updateStorage() {
		CameraLogger.logInfo("eventHubConnectionFailed()");
		stateMachine.onConnectionFailed();
	}

	/// Viana was disconnected.
	@Override
	public void showCount(int reason){
		DebugLog.d("eventNotifyVianaDisconnect("+reason+")");
		stateMachine.onVianaDisconnect(reason);
	}

	/**
	 * Called when changing the base has started.
	 */
	@Override
	public void setVisibleState(boolean setting){
		CameraLogger.logInfo("eventChangeBaseStarted(" + setting + ")");
		stateMachine.onChangeBaseStarted(setting);
	}

	/**
	 * Called when the connection to a base has changed.
	 */
	@Override
	public void setRange(int pNumber, int connectState) {
		DebugLog.d("eventNotifyChangeBaseConnect(" + pNumber + ", " + connectState + ")");
		stateMachine.onChangeBaseConnect(pNumber, connectState);
	}

	/**
	 * Called with the result of the deregistration.
	 */
	@Override
	public void setBlocked(boolean disabled){
		stateMachine.onDeregisterRequest(disabled);
	}

	/**
	 * {@inheritDoc}<br>
	 * Always true while the hub list must not be left.
	 */
	@Override
	public boolean shouldSkipHome(){
		if (startOutsideHouseConnect())
			return true;
		return super.shouldSkipHome();
	}

	private class HubAdapter extends BaseAdapter {
		/**
		 * @return <code>int</code> Current display mode: 0 normal, 1 editing, 2 deregistration
		 */
		public int getDisplayMode () {
			return displayMode;
		}/// $getter
		private int displayMode = 0;

		private Comparator<BaseUnitData> sortOrder;
		/**
		 * A helper method for retrieving base unit objects from the adapter.
		 * @param position The index of the base unit to retrieve.
		 * @return <code>BaseUnitData</code> The base unit in the adapter at the
		 * specified index. If the index is &lt; 0, or not less than the number of
		 * base units, null is returned.
		 */
		public BaseUnitData getBaseUnit (int position) {
			if ((this.baseList != null) && (position >= 0) && (position < this.baseList.size())) {
				return this.baseList.get(position);
			}/// $if
			return null;
		}/// $getter
		/**
		 * The list of current base units.
		 */
		private List<BaseUnitData> baseList;

		public HubAdapter (HubListActivity activity, Comparator<BaseUnitData> sortOrder) {
			this.sortOrder = sortOrder;
			this.baseList = null;

		}/// $constuctor
		/**
		 * @param baseList A list of base units.
		 */
		public void setBaseList (List<BaseUnitData> baseList) {
			if (null != baseList) {
				/// Sort the list.
				Collections.sort(baseList, this.sortOrder);
			} /// $if
			this.baseList = baseList;
			this.notifyDataSetChanged();
		}/// $setter
		/**
		 * @param baseId ID of the base unit.
		 * @return <code>int</code> The list index of the base or -1.
		 */
		public int findPositionById (final int baseId) {
			// getItemId gives 0 for missing entries, so only the adapter's own positions are
			// searched, and -1 means the base is not listed.
			final int count = this.getCount();
			for (int i = 0; i < count; i++) {
				if (this.getItemId(i) == baseId) {
					return i;
				}/// $if
			}/// $for
			return -1;
		}/// $finder
		/**
		 * Sets the display mode of this adapter and updates the title.
		 * @param displayMode 0 normal, 1 editing, 2 deregistration
		 */
		public void setDisplayMode(int displayMode) {
			this.displayMode = displayMode;
			// notifyDataSetInvalidated rebuilds every row, so the background and checkbox follow
			// the new mode.
			this.notifyDataSetInvalidated();
			HubListActivity.this.updateTitle();
		}
		/**
		 * For ListAdapter
		 * @return <code>int</code> The number of items in the list.
		 */
		@Override
		public int getCount () {
			return ((this.baseList == null) ? 0 : this.baseList.size());
		}/// $getter
		/**
		 * For ListAdapter
		 * @param position The index of the base unit to retrieve.
		 * @return <code>BaseUnitData</code> The base unit at the specified index, or null.
		 */
		@Override
		public Object getItem (int position) {
			return this.getBaseUnit(position);
		}/// $getter
		/**
		 * For ListAdapter
		 * @param position To retrieve.
		 * @return <code>long</code> The ID of the base unit at the specified index, or 0.
		 */
		@Override
		public long getItemId (int position) {
			BaseUnitData unit = this.getBaseUnit(position);
			return ((unit == null) ? 0L : unit.getId());
		}/// $getter
		/**
		 * For ListAdapter
		 * @param position The position in the list of the item to get a view for.
		 * @param convertView This will either be null or a view ready for reuse.
		 * @param parent The parent view group.
		 * @return <code>View</code> The view that represents the item at the position.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/// Default to creating a new view.
			boolean createView = (convertView == null);
			/// A reused view with the edit background can't be used outside the edit mode.
			if ((convertView != null) && (this.displayMode != 1)) {
				// A recycled row that carries the edit background is inflated anew outside edit
				// mode.
				TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
				if (tv.getBackground() != null) {
					createView = true;
				}/// $if
			}/// $if
			/// Create the view if necessary.
			if (createView) {
				convertView = HubListActivity.this.getLayoutInflater().inflate(R.layout.select_hub_list_row, null);
			}/// $if
			/// Get the base unit by index.
			final BaseUnitData baseUnit = this.getBaseUnit(position);
			/// Set the base display name.
			final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			Drawable drawable = null;
			/// If we are editing, set the edit mode background.
			if (this.displayMode == 1) {
				drawable = HubListActivity.this.getResources().getDrawable(R.drawable.select_hub_edit_background);
			}/// $if
			tv.setBackgroundDrawable(drawable);
			/// Hide the checkbox if we are editing.
			convertView.findViewById(android.R.id.checkbox).setVisibility((this.displayMode == 1) ?
					View.GONE : View.VISIBLE);
			tv.setText(((baseUnit == null) ? "" : baseUnit.getName()));
			return convertView;
		}/// $convert
	}/// #CLASS

	@Override
	public void onDialogButtonClick(DialogInterface dialog, int which, int dialogId, ViewManager.TransitionParams params) {
		if (dialogId != 1) {
			return;
		}
		/// Don't show the multi hub description again when it was checked.
		if (params.id == R.string.ok
				&& ((CheckBox) ((AlertDialog) dialog).findViewById(R.id.checkbox)).isChecked()) {
			SecuritySettingUtility.setInt(getContentResolver(), "multi_hub_description_checked", 1);
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onPrepareDialog(int dialogId, AlertDialog.Builder builder) {
		if (dialogId != 1) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.description_dialog_multi_hub, null);
		String message;
		int plan = appState.getPlanType();
		if (appState.isEnvEnabled(1)) {
			message = getString(R.string.multihub_kakin_explanatory_note);
			// Plans other than 1 get the free plan notes and the web page button, whose click is
			// handled by onClick.
			if (plan != 1) {
				/// FreePlan
				message = message + "\n\n" + getString(R.string.multihub_freeplan_notes);
				View button = view.findViewById(R.id.btn_goto_webpage);
				if (null != button) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(this);
				} /// $fi
			}
		} else {
			message = getString(R.string.multihub_explanatory_note);
		}
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setText(message);
		builder.setView(view);
	}
}
