/*
 * A process-wide singleton. It records the current ScreenId, the screen history, the live
 * activities and which one is in front, and routes work to that front activity. setView updates
 * the screen state and stack, resolves the activity class through ScreenMap and then, on the main
 * thread, either refreshes the front activity or starts the target. UI events go to the one
 * registered ViewCallback. Dialogs, progress, errors and responses go to the front activity.
 * Transition requests and error dialogs that find no usable activity are queued and replayed later
 * by checkPendingTransitions and checkPendingErrors. Many public methods are aliases that forward
 * to one of these paths or set plain flags.
 */
package com.zennolor.jp.apcpbdhdcam.view.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.AbstractBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 画面管理。現在の画面状態(ScreenId)と表示中のActivityを保持し、画面IDに対応するActivityの起動、
 * 表示中のActivityの更新、UIイベントのViewCallbackへの受け渡し、ダイアログ・プログレスの表示を行う。
 */
public class ViewManager
{
	private static final String TAG = "ViewManager";

	/** 送信モード */
	public enum DispatchMode
	{
		/**
		 * Only stored by setDispatchMode, read back through getTransferMode, and reset to NONE by
		 * resetDataTransfer. Nothing in this class branches on it.
		 */
		NONE, SEND_ALL, ADD_TO_LIST
	}

	/** 画面が時刻を提供するためのインタフェース */
	public interface TimeSource
	{
		long getTimeMillis();
	}

	/**
	 * ダイアログのボタン定義。ラベルと、押したときに遷移する画面(nullなら閉じるだけ)。
	 */
	public static class TransitionParams
	{
		/**
		 * labelResId, labelId and id are all filled from the same constructor argument but are
		 * separate public fields. Assigning one of them later leaves the other two unchanged.
		 */
		public int labelResId;
		/** labelResId の別名 */
		public int labelId;
		/** labelResId の別名 */
		public int id;
		public ScreenId target;
		public boolean flag;

		public TransitionParams(int labelResId)
		{
			this(labelResId, null, false);
		}

		public TransitionParams(int labelResId, ScreenId target)
		{
			this(labelResId, target, false);
		}

		public TransitionParams(int labelResId, ScreenId target, boolean flag)
		{
			this.labelResId = labelResId;
			this.labelId = labelResId;
			this.id = labelResId;
			this.target = target;
			this.flag = flag;
		}
	}

	/**
	 * ダイアログ表示と画面遷移の要求。
	 * id: ダイアログID, arg: タイトル文字列ID, code: メッセージ文字列ID(-1ならtext), screen: 遷移先。
	 * ボタンは1つならpositive、2つならnegative/positive、3つならnegative/neutral/positive。
	 */
	public static class TransitionRequest
	{
		public int id;
		public int arg;
		/**
		 * -1 marks that the message is in text rather than in a string id. Every constructor that
		 * takes a String passes -1 here.
		 */
		public int code;
		public String text;
		public ScreenId screen;
		public boolean forced;
		public TransitionParams negativeButton;
		public TransitionParams neutralButton;
		public TransitionParams positiveButton;
		/** id の別名 */
		public int type;
		/** negativeButton / neutralButton / positiveButton の別名 */
		public TransitionParams params;
		/**
		 * secondParams mirrors neutralButton and pendingParams mirrors positiveButton. Like type
		 * and params, they are copied once in the constructor, so later assignments to the button
		 * fields don't reach them.
		 */
		public TransitionParams secondParams;
		public TransitionParams pendingParams;
		/** 追加ボタン(FAQ)で開くURL */
		public String tag;

		/**
		 * No buttons are given, so the private constructor receives an empty array and all three
		 * button fields stay null.
		 */
		public TransitionRequest(int arg, int code)
		{
			this(0, arg, code, (String) null);
		}

		public TransitionRequest(int arg, int code, ScreenId screen)
		{
			this(arg, code, screen, false);
		}

		/**
		 * screen and forced are set after the delegation because the private constructor doesn't
		 * take them.
		 */
		public TransitionRequest(int arg, int code, ScreenId screen, boolean forced)
		{
			this(0, arg, code, (String) null);
			this.screen = screen;
			this.forced = forced;
		}

		public TransitionRequest(int arg, String text, ScreenId screen, boolean forced)
		{
			this(0, arg, -1, text);
			this.screen = screen;
			this.forced = forced;
		}

		public TransitionRequest(int arg, int code, TransitionParams... buttons)
		{
			this(0, arg, code, buttons);
		}

		public TransitionRequest(int arg, String text, TransitionParams... buttons)
		{
			this(0, arg, -1, text, buttons);
		}

		public TransitionRequest(int id, int arg, String text, TransitionParams... buttons)
		{
			this(id, arg, -1, text, buttons);
		}

		/**
		 * A call with three int arguments resolves here, not to the (arg, code, buttons) form, so
		 * the first int is taken as the dialog id.
		 */
		public TransitionRequest(int id, int arg, int code, TransitionParams... buttons)
		{
			this(id, arg, code, null, buttons);
		}

		/**
		 * Buttons are assigned by count. One button is positive. Two are negative, then positive.
		 * Three or more are negative, neutral, then positive, and any after the third are ignored.
		 * An empty array leaves all buttons null. An explicit null array returns early and leaves
		 * the alias fields null too.
		 */
		private TransitionRequest(int id, int arg, int code, String text, TransitionParams... buttons)
		{
			this.id = id;
			this.arg = arg;
			this.code = code;
			this.text = text;
			this.type = id;
			if(buttons == null)
			{
				return;
			}
			if(buttons.length == 1)
			{
				positiveButton = buttons[0];
			} else if(buttons.length == 2)
			{
				negativeButton = buttons[0];
				positiveButton = buttons[1];
			} else if(buttons.length >= 3)
			{
				negativeButton = buttons[0];
				neutralButton = buttons[1];
				positiveButton = buttons[2];
			}
			// The aliases are filled after the count test, so they reflect the final assignment.
			// For example, with one button, params and secondParams are null and pendingParams is
			// that button.
			params = negativeButton;
			secondParams = neutralButton;
			pendingParams = positiveButton;
		}

		/** 追加ボタン(FAQ)で開くURLを付ける */
		public TransitionRequest withTag(String tag)
		{
			this.tag = tag;
			return this;
		}
	}

	/** タイトルとメッセージだけの警告 */
	public static class AlertInfo extends TransitionRequest
	{
		public AlertInfo(int arg, int code)
		{
			// Uses the platform's own OK label, not the app's R.string.ok used by showDialogById.
			// There is exactly one button, so it becomes positiveButton.
			super(arg, code, new TransitionParams(android.R.string.ok));
		}
	}

	/** サスペンド状態 (0: サスペンド要求中) */
	public static class SuspendState
	{
		/**
		 * -1 is the starting value. checkSuspend treats only 0 as a suspend request, so -1 or any
		 * other number reads as not requested.
		 */
		public int state = -1;
		/** サスペンド後に表示する画面 */
		public int targetScreen;
		/** サスペンドの理由 */
		public int suspendCause;

		public void setSuspendCause(int suspendCause)
		{
			this.suspendCause = suspendCause;
		}

		public void setTargetScreen(int targetScreen)
		{
			this.targetScreen = targetScreen;
		}

		public void setState(int state)
		{
			this.state = state;
		}

		public int getState()
		{
			return state;
		}

		/** setState の別名 (0: サスペンド要求) */
		public void notifyResult(int state)
		{
			setState(state);
		}
	}

	/**
	 * Created lazily by getInstance and never replaced, so its state outlives every activity and
	 * must be reset explicitly through the clear and reset methods.
	 */
	private static ViewManager instance;

	/**
	 * Bound to the main looper. runOnMain posts here whenever it is called from any other thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled by setCurrentActivity and emptied by removeCurrentActivity. The finish helpers loop
	 * over a copy taken before posting, so later changes to the list don't affect a loop that is
	 * already queued.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Screen history in the order setViewKey saw it. The same id is never pushed twice in a row,
	 * but one id can appear at several depths.
	 */
	private final LinkedList<ScreenId> screenStack = new LinkedList<ScreenId>();
	/**
	 * Transition requests that arrived while no usable AbstractBaseActivity was in front.
	 * checkPendingTransitions replays them in arrival order.
	 */
	private final List<TransitionRequest> pendingRequests = new ArrayList<TransitionRequest>();
	/**
	 * Error dialogs waiting for a BaseActivity, stored as {Integer code, String label} pairs.
	 * checkPendingErrors casts the two elements back in that order.
	 */
	private final List<Object[]> pendingErrors = new ArrayList<Object[]>();

	private Activity currentActivity;
	private Activity leftActivity;
	/**
	 * The class the screen state expects in front. It can differ from currentActivity's class
	 * while a start is still in flight.
	 */
	private Class<?> currentActivityClass;
	private ScreenId screenState;
	/**
	 * The screen state before the last change. setViewKey updates it only when the id actually
	 * changes.
	 */
	private ScreenId previousScreen;
	/**
	 * Set by setNextScreen and setPendingScreen. showPendingView consumes it and clears it.
	 */
	private ScreenId nextScreen;
	/**
	 * A snapshot of the screen state taken on screen-off, the home key, a screen pause or a user
	 * leave. restoreDisplayState puts it back only into an empty state.
	 */
	private ScreenId lastViewKey;
	/**
	 * The single receiver of UI events, cloud updates, list updates, retries and disconnects.
	 * Setting a new handler replaces the old one. While it is null, those events are dropped.
	 */
	private ViewCallback connectionHandler;
	/**
	 * The last tab event, kept by rememberTab or set directly. switchViewItemReset and
	 * resetFunctionSelect clear it.
	 */
	private UiEvent currentViewItem;
	private UiEvent pendingEvent;
	/**
	 * Null until prepareSuspend, getNotifier or createSuspendState makes one. checkSuspend treats
	 * null as not suspended.
	 */
	private SuspendState suspendState;

	// dialog/progress
	private boolean progressVisible;
	/**
	 * Set when showCommonErrorDialog hands a dialog to an activity. onAlertDialogClosed,
	 * dismissDialog and clearDialogState clear it. It gates isLoginDialogAllowed.
	 */
	private boolean errorDialogShown;
	/**
	 * The last code given to showCommonErrorDialog or setErrorCode. It is stored even when the
	 * dialog is suppressed or queued.
	 */
	private int errorCode;
	/**
	 * While true, showCommonErrorDialog only logs. The error isn't queued either, so it is never
	 * shown later.
	 */
	private boolean messageSuppressed;
	/**
	 * Filled by addErrorStack. Only whether it is empty is ever read. resetErrorCode and
	 * clearMessages empty it.
	 */
	private final List<Object[]> errorStack = new ArrayList<Object[]>();

	// flags
	private boolean securityFlag;
	private boolean backPressed;
	private boolean backKeyInvalid;
	private boolean startProcessing;
	private boolean appStarted;
	private boolean initialized;
	private boolean finishRequested;
	private boolean restartPending;
	private boolean restartRequired;
	private boolean refreshRequired;
	private boolean updateRequired;
	private boolean awaitingResult;
	private boolean confirmed;
	private boolean notifyFlag;
	private boolean loading;
	private boolean exiting;
	private boolean swipeEnabled = true;
	private boolean liveViewActive;
	private boolean cameraConnected;
	private boolean hdcamConnecting;
	private boolean multipleHdcam;
	private boolean incomingCall;
	private boolean firstSetupPending;
	private boolean listLoaded;
	private boolean reloadHandsetList;
	private boolean firmwareProgressVisible;
	private int firmwareProgress;
	private int cameraListMode;
	private int retryLimit;
	private int retryCount;
	private int pendingIndex;
	private long pendingTime;
	private long pendingValue;
	private long selectedBaseId;
	private long selectedWirelessApId;
	private long deregisteringBase;
	private int securityTamId;
	private String shortTitle;

	// phone
	private CallState callState = CallState.NON;
	private Object callInfo;
	private Object closingCallInfo;
	private Object callLog;
	private Object selectedCallLog;
	private int callStartTime;
	private boolean dialing;
	private boolean callConnecting;

	// data transfer
	private DispatchMode dispatchMode = DispatchMode.NONE;
	/**
	 * Defaults to CONTACTS, so isAllowTransfer is true until another content type is set.
	 */
	private ContentType contentType = ContentType.CONTACTS;
	private Object transferStatus;
	private boolean transferActive;
	private boolean transferPending;
	private String psNumber;
	private Object contact;
	private Object contactList;
	private Object contactCounts;
	private Object ringtoneUri;

	private ViewManager()
	{
	}

	/**
	 * synchronized, so the lazy creation happens only once, even if two threads call this at the
	 * same moment.
	 */
	public static synchronized ViewManager getInstance()
	{
		if(instance == null)
		{
			instance = new ViewManager();
		}
		return instance;
	}

	/* ============================================================
	 * Activity管理
	 * ============================================================ */

	public void setCurrentActivity(Activity activity)
	{
		// The last caller wins: no check is made that the activity is really in front. A null
		// argument clears the front reference but leaves the list unchanged.
		currentActivity = activity;
		// The contains check keeps the list free of duplicates when the same activity is set
		// again.
		if(activity != null && !activityList.contains(activity))
		{
			activityList.add(activity);
		}
		// An activity started without a screen transition (the launcher, a notification) is the
		// one the screen state expects until the first setView.
		if(activity != null && currentActivityClass == null)
		{
			// Only the first activity seen fills the expected class. After that, setView,
			// openActivity and notifyActivityClass own it.
			currentActivityClass = activity.getClass();
		}
	}

	public void setActivity(Activity activity)
	{
		setCurrentActivity(activity);
	}

	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public Context getActivityContext()
	{
		return currentActivity;
	}

	public void removeCurrentActivity(Activity activity)
	{
		activityList.remove(activity);
		// The front reference is cleared only when it is this same activity. An older activity
		// removed after a newer one took front doesn't blank it.
		if(currentActivity == activity)
		{
			currentActivity = null;
		}
	}

	public void removeActivity(Activity activity)
	{
		removeCurrentActivity(activity);
	}

	public void detachActivity(Activity activity)
	{
		removeCurrentActivity(activity);
	}

	public void setLeftActivity(Activity activity)
	{
		leftActivity = activity;
	}

	public List<Activity> getActivityList()
	{
		// Returns the tracked list itself, not a copy, so a caller that changes it changes what
		// this class tracks.
		return activityList;
	}

	public List<Activity> getActivities()
	{
		return activityList;
	}

	public boolean hasActivity()
	{
		return currentActivity != null;
	}

	public boolean hasStartActivity()
	{
		for(Activity a : activityList)
		{
			// Matches by simple class name, so a class named StartActivity in any package counts.
			if(a.getClass().getSimpleName().equals("StartActivity"))
			{
				return true;
			}
		}
		return false;
	}

	public void finishStartActivity()
	{
		// Loops over a copy, so the loop isn't disturbed if the list changes while it runs. Unlike
		// finishActivity, finish is called on the current thread, without runOnMain.
		for(Activity a : new ArrayList<Activity>(activityList))
		{
			if(a.getClass().getSimpleName().equals("StartActivity"))
			{
				a.finish();
			}
		}
	}

	public boolean hasCameraActivity()
	{
		for(Activity a : activityList)
		{
			// Tests the fully qualified name. A class counts when its package path contains
			// .hdcameras. or .hdcam.
			if(a.getClass().getName().contains(".hdcameras.") || a.getClass().getName().contains(".hdcam."))
			{
				return true;
			}
		}
		return false;
	}

	/** 画面状態が期待するActivityのクラス */
	public Class<?> getCurrentActivityClass()
	{
		return currentActivityClass;
	}

	/** 現在表示中(最前面)のActivityのクラス */
	public Class<?> getTopActivityClass()
	{
		return currentActivity == null ? null : currentActivity.getClass();
	}

	public Class<?> resolveActivity(ScreenId screenId)
	{
		// A null id, or an id with no entry in ScreenMap, falls back to the expected class.
		// showActivity then refreshes when that class is already in front.
		Class<?> c = screenId == null ? null : ScreenMap.get(screenId);
		return c != null ? c : currentActivityClass;
	}

	public boolean isActivityVisible()
	{
		// False for any front activity that isn't a BaseActivity, even one that is showing, and
		// false when there is none.
		return currentActivity instanceof BaseActivity && !((BaseActivity) currentActivity).isPaused();
	}

	public boolean isHomeVisible()
	{
		return isActivityVisible() && currentActivity.getClass().getSimpleName().equals("HomeActivity");
	}

	public boolean isHdcamSettingShown()
	{
		return currentActivity != null && currentActivity.getClass().getSimpleName().equals("HdcamerasSettingActivity");
	}

	/** 表示中の画面が一時停止しているか */
	public boolean isActive2()
	{
		// True when there is no front activity, when it isn't a BaseActivity, or when it is
		// paused. isActive returns the opposite.
		return !(currentActivity instanceof BaseActivity) || ((BaseActivity) currentActivity).isPaused();
	}

	/** 表示中の画面が停止しているか */
	public boolean isResumed()
	{
		// True when there is no front activity, when it isn't a BaseActivity, or when it is
		// stopped. isBackgroundState returns the same value.
		return !(currentActivity instanceof BaseActivity) || ((BaseActivity) currentActivity).isStopped();
	}

	public boolean isBackgroundState()
	{
		return isResumed();
	}

	public boolean isActivityBusy()
	{
		return currentActivity instanceof BaseActivity && ((BaseActivity) currentActivity).isStartingActivity();
	}

	/**
	 * Also true when no front activity is set.
	 */
	public boolean isFinishing2()
	{
		return currentActivity == null || currentActivity.isFinishing();
	}

	public boolean isTopScreen()
	{
		return currentActivity instanceof BaseActivity && ((BaseActivity) currentActivity).isTopScreen();
	}

	/** 表示中の画面が他のActivityに結果を求めている要求 */
	public com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode getActivityState()
	{
		// Any activity outside AbstractBaseActivity, or no activity at all, gives
		// RequestCode.NONE.
		AbstractBaseActivity activity = currentActivity instanceof AbstractBaseActivity ? (AbstractBaseActivity) currentActivity : null;
		return activity == null ? com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode.NONE : activity.getCurrentRequest();
	}

	public void finishActivity()
	{
		// The activity is captured before posting. The one finished is the front activity at call
		// time, even if another takes front before the post runs.
		final Activity activity = currentActivity;
		if(activity != null)
		{
			runOnMain(new Runnable()
			{
				@Override
				public void run()
				{
					activity.finish();
				}
			});
		}
	}

	public void stopActivity()
	{
		finishActivity();
	}

	public void finishScreen()
	{
		finishActivity();
	}

	/** 全画面を終了する */
	public void finishAllActivities()
	{
		// The copy is taken on the calling thread before posting. An activity added before the
		// post runs is not finished.
		final List<Activity> list = new ArrayList<Activity>(activityList);
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				for(Activity a : list)
				{
					a.finish();
				}
			}
		});
	}

	public void clearCurrentActivity(Activity activity)
	{
		removeCurrentActivity(activity);
	}

	/** HD Camera 関連の画面を閉じる */
	public void closeHdcamActivities()
	{
		final List<Activity> list = new ArrayList<Activity>(activityList);
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				for(Activity a : list)
				{
					String name = a.getClass().getName();
					// Matches more names than hasCameraActivity: any name containing .hdcam, with
					// or without a dot after it.
					if(name.contains(".hdcameras.") || name.contains(".hdcam"))
					{
						a.finish();
					}
				}
			}
		});
	}

	public void finishHdcamActivity()
	{
		closeHdcamActivities();
	}

	public void closeHdcamSetting()
	{
		closeHdcamActivities();
	}

	public void closeLiveView()
	{
		// The flag is cleared first, so it ends up false even when no camera activity was open to
		// close.
		liveViewActive = false;
		closeHdcamActivities();
	}

	/**
	 * Called off the main thread, the finishing is posted while the event goes out at once. The
	 * handler can then see the event before any finish runs.
	 */
	public void finishWithEvent(UiEvent event)
	{
		finishAllActivities();
		selectTab(event);
	}

	public void finishApp(int errorCode, String message)
	{
		// The code and message are only logged. The errorCode field isn't changed, and no dialog
		// is shown before every activity is finished.
		CameraLogger.logError("finishApp " + errorCode + " : " + message, null);
		finishAllActivities();
	}

	/* ============================================================
	 * 画面状態
	 * ============================================================ */

	public ScreenId getScreenState()
	{
		return screenState;
	}

	/**
	 * These eight getters all return the same screenState.
	 */
	public ScreenId getScreenId() { return getScreenState(); }
	public ScreenId getViewKey() { return getScreenState(); }
	public ScreenId getCurrentScreen() { return getScreenState(); }
	public ScreenId getCurrentScreenId() { return getScreenState(); }
	public ScreenId getCurrentState() { return getScreenState(); }
	public ScreenId getCurrentView() { return getScreenState(); }
	public ScreenId getTransferState() { return getScreenState(); }
	public ScreenId getView() { return getScreenState(); }

	/** 画面を切り替えずに画面状態だけを変更する */
	public void setViewKey(ScreenId screenId)
	{
		// previousScreen changes only on a real change. Setting the same id twice keeps the
		// earlier previous screen.
		if(screenId != screenState)
		{
			previousScreen = screenState;
		}
		screenState = screenId;
		// A null id clears the state but is never pushed, and a repeat of the top id isn't pushed
		// again. For example, A, B, B, A gives the stack A, B, A.
		if(screenId != null && (screenStack.isEmpty() || screenStack.getLast() != screenId))
		{
			screenStack.add(screenId);
		}
	}

	public void setScreenId(ScreenId screenId) { setViewKey(screenId); }
	public void setCurrentScreen(ScreenId screenId) { setViewKey(screenId); }
	public void setCurrentScreenId(ScreenId screenId) { setViewKey(screenId); }
	public void restoreScreenId(ScreenId screenId) { setViewKey(screenId); }

	public void setNextScreen(ScreenId screenId)
	{
		// Besides keeping the id for showPendingView, this changes the screen state at once,
		// without starting any activity.
		nextScreen = screenId;
		setViewKey(screenId);
	}

	public ScreenId getPreviousScreen()
	{
		return previousScreen;
	}

	public ScreenId getScreenSource()
	{
		return previousScreen;
	}

	/** スタック上で現在の一つ前の画面 */
	public ScreenId getBackScreen()
	{
		// With two or more entries, the answer is the one just below the top. With fewer entries
		// it falls back to previousScreen. For example, HOME, LIST, DETAIL gives LIST.
		if(screenStack.size() >= 2)
		{
			return screenStack.get(screenStack.size() - 2);
		}
		return previousScreen;
	}

	public boolean isScreenInStack(ScreenId screenId)
	{
		return screenStack.contains(screenId);
	}

	public boolean isScreenShown(ScreenId screenId)
	{
		return screenState == screenId;
	}

	public void clearScreenStack()
	{
		screenStack.clear();
	}

	public void clearBackStack() { clearScreenStack(); }
	public void resetScreenStack() { clearScreenStack(); }
	public void resetScreenHistory() { clearScreenStack(); }

	/**
	 * screenState and lastViewKey are left as they are. Only the history, previousScreen and the
	 * pending next screen are dropped.
	 */
	public void clearScreenState()
	{
		previousScreen = null;
		nextScreen = null;
		clearScreenStack();
	}

	public void resetScreenState() { clearScreenState(); }
	public void clearViewState() { clearScreenState(); }
	public void resetViewState() { clearScreenState(); }

	public void saveLastViewKey()
	{
		lastViewKey = screenState;
	}

	public void saveState()
	{
		saveLastViewKey();
	}

	public void restoreDisplayState()
	{
		// Restores only into an empty state, so a screen set since the snapshot was taken wins.
		if(screenState == null && lastViewKey != null)
		{
			screenState = lastViewKey;
		}
	}

	public boolean isCallScreen()
	{
		if(screenState == null)
		{
			return false;
		}
		switch(screenState)
		{
			case PHONE_INCOMING:
			case PHONE_CALLING:
			case PHONE_CALLING_PRE:
			case PHONE_TALKING:
			case PHONE_CLOSING:
			case PHONE_BUSY:
			case PHONE_LOCK_HOLDING:
				return true;
			default:
				return false;
		}
	}

	public boolean isHdcamSetupScreen()
	{
		// Matches by name prefix, so any new ScreenId whose name starts with one of these four
		// prefixes counts as a setup screen.
		return screenState != null && (screenState.name().startsWith("HDCAM_SEARCH") || screenState.name().startsWith("HDCAM18_")
				|| screenState.name().startsWith("HDCAMERAS_SOFTAP") || screenState.name().startsWith("HDCAMERAS_WPS"));
	}

	/* ============================================================
	 * 画面遷移
	 * ============================================================ */

	/**
	 * 画面IDの画面を表示する。対応するActivityが表示中ならその画面を更新し、そうでなければ起動する。
	 * 専用のActivityを持たない画面IDは表示中の画面が扱う。
	 */
	public void setView(final ScreenId screenId)
	{
		// Logged before setViewKey, so the trace shows both the old state and the new one.
		CameraLogger.logTrace("[" + TAG + "] setView " + screenState + " -> " + screenId);
		setViewKey(screenId);
		// The class is resolved and recorded on the calling thread. getCurrentActivityClass
		// reports the target before the activity actually appears.
		Class<?> target = resolveActivity(screenId);
		currentActivityClass = target;
		final Class<?> activityClass = target;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				showActivity(activityClass);
			}
		});
	}

	/**
	 * Runs on the main thread. A null class, or a class equal to the front activity's, means the
	 * front activity is refreshed in place. Otherwise the target is started from the front
	 * activity, or from the application context when no activity is set.
	 */
	private void showActivity(Class<?> activityClass)
	{
		Activity activity = currentActivity;
		if(activityClass == null || (activity != null && activity.getClass() == activityClass))
		{
			if(activity instanceof AbstractBaseActivity)
			{
				((AbstractBaseActivity) activity).refreshView();
			}
			return;
		}
		// If there is neither an activity nor an application instance, nothing is started. The
		// screen state that setView already changed stays changed.
		Context context = activity != null ? activity : com.zennolor.jp.apcpbdhdcam.model.MyApplication.getInstance();
		if(context == null)
		{
			return;
		}
		Intent intent = new Intent(context, activityClass);
		// Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. From an activity,
		// REORDER_TO_FRONT brings an existing instance of the class forward instead of stacking a
		// new one.
		if(activity == null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		context.startActivity(intent);
	}

	public void showScreen(ScreenId screenId) { setView(screenId); }
	public void changeScreen(ScreenId screenId) { setView(screenId); }
	public void changeView(ScreenId screenId) { setView(screenId); }
	public void navigate(ScreenId screenId) { setView(screenId); }
	public void navigateTo(ScreenId screenId) { setView(screenId); }
	public void openScreen(ScreenId screenId) { setView(screenId); }
	public void setScreen(ScreenId screenId) { setView(screenId); }
	public void switchScreen(ScreenId screenId) { setView(screenId); }
	public void transitionTo(ScreenId screenId) { setView(screenId); }
	public void updateScreen(ScreenId screenId) { setView(screenId); }
	public void refreshScreen(ScreenId screenId) { setView(screenId); }

	/** 戻り先を残さずに画面を切り替える */
	public void replaceScreen(ScreenId screenId)
	{
		// The stack is emptied before setView, so the target becomes its only entry.
		clearScreenStack();
		setView(screenId);
	}

	/** 現在の画面を再表示する */
	public void refreshScreen()
	{
		// When the state is null, setView resolves the expected class, so this refreshes or
		// restarts whatever activity that class is.
		setView(screenState);
	}

	public void refreshCurrentView() { refreshScreen(); }
	public void refreshView() { refreshScreen(); }
	public void reloadScreen() { refreshScreen(); }
	public void updateView() { refreshScreen(); }
	public void refresh() { refreshScreen(); }
	public void refreshState() { refreshScreen(); }
	public void onResumeView() { refreshScreen(); }

	public void navigateBack()
	{
		// Back is handled only as a UI event by the ViewCallback. This neither pops the screen
		// stack nor finishes an activity.
		selectTab(UiEvent.BACK);
	}

	public void goBack()
	{
		navigateBack();
	}

	/* ============================================================
	 * UIイベント
	 * ============================================================ */

	public void setConnectionHandler(ViewCallback handler)
	{
		connectionHandler = handler;
	}

	public ViewCallback getStatusListener()
	{
		return connectionHandler;
	}

	/** UIイベントをViewCallbackへ渡す */
	public void selectTab(UiEvent event)
	{
		// The tab is remembered even when no handler is registered. getCurrentViewItem tracks tab
		// choices made before a handler is set.
		rememberTab(event);
		if(connectionHandler != null)
		{
			// Called synchronously on the caller's thread, without runOnMain. A handler that
			// touches views must be called on the main thread.
			connectionHandler.onEventHandled(event);
		}
	}

	public void sendEvent(UiEvent event) { selectTab(event); }
	public void postEvent(UiEvent event) { selectTab(event); }
	public void dispatch(UiEvent event) { selectTab(event); }
	public void dispatchEvent(UiEvent event) { selectTab(event); }
	public void dispatchBackEvent(UiEvent event) { selectTab(event); }
	public void handleEvent(UiEvent event) { selectTab(event); }
	public void handleUiEvent(UiEvent event) { selectTab(event); }
	public void handleResponseEvent(UiEvent event) { selectTab(event); }
	public void sendUiEvent(UiEvent event) { selectTab(event); }
	public void notifyUiEvent(UiEvent event) { selectTab(event); }
	public void switchViewItem(UiEvent event) { selectTab(event); }
	public void switchView(UiEvent event) { selectTab(event); }
	public void requestEvent(UiEvent event) { selectTab(event); }
	public void startEvent(UiEvent event) { selectTab(event); }
	public void goBack(UiEvent event) { selectTab(event); }
	public void dispatchUiEvent(UiEvent event) { selectTab(event); }

	/** 引数付きのUIイベントをViewCallbackへ渡す */
	public void dispatchUiEvent(UiEvent event, Object arg)
	{
		// Events that carry an argument go to onStateChanged, not onEventHandled, so a handler has
		// to watch both.
		rememberTab(event);
		if(connectionHandler != null)
		{
			connectionHandler.onStateChanged(event, arg);
		}
	}

	public void fireEvent(UiEvent event, Object arg) { dispatchUiEvent(event, arg); }
	public void setUiEvent(UiEvent event, Object arg) { dispatchUiEvent(event, arg); }
	/** The phone screens raise their UI events with a flag (send, select handset): they go to the handler as plain UI events. */
	public void setUiEvent(UiEvent event, boolean arg) { selectTab(event); }
	public void dispatchUiEvent(UiEvent event, boolean arg) { selectTab(event); }
	public void showViewItem(UiEvent event, Object arg) { dispatchUiEvent(event, arg); }

	/** タブの選択(TAB_*)だけを現在の項目として残す */
	private void rememberTab(UiEvent event)
	{
		// Only names starting with TAB_ are kept. BACK, CLOSE and every other event leave the
		// current item unchanged.
		if(event != null && event.name().startsWith("TAB_"))
		{
			currentViewItem = event;
		}
	}

	public UiEvent getCurrentViewItem()
	{
		return currentViewItem;
	}

	public void setCurrentTab(UiEvent event)
	{
		currentViewItem = event;
	}

	/** 電話画面のタブ列: 0 電話, 1 通話ログ, 2 電話帳, 3 その他 (index でタブを選ぶ) */
	public final class TabBar
	{
		/**
		 * Indexes 0..3 pick a tab. Any other index throws from the array access before any event
		 * is sent.
		 */
		private final UiEvent[] tabs = { UiEvent.TAB_PHONE, UiEvent.TAB_CALL_LOG, UiEvent.TAB_CONTACTS, UiEvent.TAB_MORE };

		public void select(int index)
		{
			selectTab(tabs[index]);
		}
	}

	private final TabBar tabBar = new TabBar();

	public TabBar getTabBar()
	{
		return tabBar;
	}

	public void selectTab(int index)
	{
		tabBar.select(index);
	}

	/** 表示中の画面のドロワーメニュー(R.id.drawer_list)、無ければnull */
	public android.widget.ListView getNavigationMenu()
	{
		Activity activity = currentActivity;
		// Null also when the front activity's layout has no view with that id.
		return activity == null ? null : (android.widget.ListView) activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.drawer_list);
	}

	public void setRecordViewItem2(UiEvent event)
	{
		currentViewItem = event;
	}

	public void switchViewItemReset()
	{
		currentViewItem = null;
	}

	public void setPendingEvent(UiEvent event)
	{
		pendingEvent = event;
	}

	public UiEvent getPendingEvent()
	{
		return pendingEvent;
	}

	public boolean hasPendingEvent()
	{
		return pendingEvent != null;
	}

	public void sendPendingEvent()
	{
		UiEvent event = pendingEvent;
		// Cleared before dispatch, so a handler that sets a new pending event inside
		// onEventHandled keeps it.
		pendingEvent = null;
		if(event != null)
		{
			selectTab(event);
		}
	}

	public void notifyCloudEvent(ApiResult apiResult)
	{
		if(connectionHandler != null)
		{
			connectionHandler.onCloudUpdate(apiResult);
		}
	}

	public void notifyListChanged(List<String> list)
	{
		if(connectionHandler != null)
		{
			connectionHandler.onListReceived(list);
		}
	}

	/* ============================================================
	 * ダイアログ・プログレス
	 * ============================================================ */

	private BaseActivity baseActivity()
	{
		return currentActivity instanceof BaseActivity ? (BaseActivity) currentActivity : null;
	}

	private void runOnMain(Runnable runnable)
	{
		// On the main thread the runnable runs inline, before this returns. On any other thread it
		// is posted and runs later, so callers can't assume it has already run.
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		} else
		{
			mainHandler.post(runnable);
		}
	}

	/** プログレスを表示する */
	public void showPleaseWait(final PleaseWaitDialog.PleaseWaitType type)
	{
		// The flag is set at once on the calling thread. The dialog itself appears only if the
		// posted work finds an AbstractBaseActivity in front. Otherwise the flag stays true with
		// nothing shown.
		progressVisible = true;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showPleaseWait(type);
				}
			}
		});
	}

	public void showPleaseWaitDialog(PleaseWaitDialog.PleaseWaitType type) { showPleaseWait(type); }
	/**
	 * COM008 is the type behind every plain progress alias below. Only the deregistration alias
	 * uses another type.
	 */
	public void showProgress() { showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT); }
	public void startProgress() { showProgress(); }
	public void showLoading() { showProgress(); }
	public void showSpinner() { showProgress(); }
	public void startWaiting() { showProgress(); }
	public void showConnecting() { showProgress(); }
	public void showVianaConnecting() { showProgress(); }
	public void showVianaProgress() { showProgress(); }
	public void showVianaProgressDialog() { showProgress(); }
	public void showLoginProgress() { showProgress(); }
	public void showDeregistrationConnecting() { showPleaseWait(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT); }
	/**
	 * isLocal is ignored, so the same progress appears in both cases.
	 */
	public void showConnectingDialog(boolean isLocal) { showProgress(); }

	public void setProgressVisible(boolean visible)
	{
		if(visible)
		{
			showProgress();
		} else
		{
			hideProgress();
		}
	}

	public void setLoading(boolean loading)
	{
		this.loading = loading;
		setProgressVisible(loading);
	}

	/** プログレスを閉じる */
	public void hideProgress()
	{
		// Cleared before the post, so isProgress2 turns false and isReceiverIdle can turn true at
		// once, before the dialog is gone.
		progressVisible = false;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// Two separate steps: first the BaseActivity's progress dialog is dismissed, then
				// the AbstractBaseActivity gets refreshAll. Each step is skipped when the front
				// activity isn't of that type.
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.dismissProgressDialog();
				}
				// refreshAll drops the communicating progress dialog and its limit timers.
				AbstractBaseActivity screen = screen();
				if(screen != null)
				{
					screen.refreshAll();
				}
			}
		});
	}

	public void dismissProgress() { hideProgress(); }
	public void dismissProgressDialog() { hideProgress(); }
	public void stopProgress() { hideProgress(); }
	public void hidePending() { hideProgress(); }
	// After a reply is stored: the progress goes, and the live screen reloads what it shows (verifyLink).
	public void hideOnMainThread()
	{
		hideProgress();
		// Posted after hideProgress's own post. Off the main thread, verifyLink therefore runs
		// after the progress has been closed.
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity screen = screen();
				if(screen != null)
				{
					screen.verifyLink();
				}
			}
		});
	}
	public void hideLoading() { hideProgress(); }
	public void hideSpinner() { hideProgress(); }
	public void clearProgress() { hideProgress(); }
	public void stopWaiting() { hideProgress(); }

	/** COM008 シーケンスのプログレスを閉じる */
	public void dismissPleaseWaitDialog()
	{
		// Unlike hideProgress, this leaves progressVisible and the refreshAll step untouched.
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.dismissPleaseWaitDialog();
				}
			}
		});
	}

	public boolean isProgress2()
	{
		return progressVisible;
	}

	/** 遷移要求のダイアログを表示する */
	public void showTransition(final TransitionRequest request)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				// A missing or finishing activity gets no dialog. The request is queued instead
				// and is shown only when checkPendingTransitions or refreshDialogs runs.
				if(activity == null || activity.isFinishing())
				{
					pendingRequests.add(request);
					return;
				}
				activity.showTransition(request);
			}
		});
	}

	/**
	 * This overload shows the request like the ones below. The Activity overload of the same name
	 * removes an activity instead.
	 */
	public void clearCurrentActivity(TransitionRequest request) { showTransition(request); }
	public void requestTransition(TransitionRequest request) { showTransition(request); }
	public void postDialog(TransitionRequest request) { showTransition(request); }
	public void postRequest(TransitionRequest request) { showTransition(request); }
	public void showRequest(TransitionRequest request) { showTransition(request); }
	public void showAlert(TransitionRequest request) { showTransition(request); }

	/** 画面がなかった間の遷移要求を表示する */
	public void checkPendingTransitions()
	{
		// Nothing is taken from the queue unless an AbstractBaseActivity is in front.
		if(pendingRequests.isEmpty() || screen() == null)
		{
			return;
		}
		// The queue is copied and cleared first, because showTransition can add a request back if
		// the activity is finishing by the time the post runs.
		List<TransitionRequest> list = new ArrayList<TransitionRequest>(pendingRequests);
		pendingRequests.clear();
		for(TransitionRequest r : list)
		{
			showTransition(r);
		}
	}

	/** 画面がなかった間のエラーを表示する */
	public void checkPendingErrors()
	{
		// Checks for BaseActivity, the type that showCommonErrorDialog needs, rather than
		// AbstractBaseActivity.
		if(pendingErrors.isEmpty() || baseActivity() == null)
		{
			return;
		}
		List<Object[]> list = new ArrayList<Object[]>(pendingErrors);
		pendingErrors.clear();
		for(Object[] e : list)
		{
			// Unboxes the {Integer, String} pair. The element order must match what
			// showCommonErrorDialog stores.
			showCommonErrorDialog((Integer) e[0], (String) e[1]);
		}
	}

	/** 共通エラーダイアログを表示する */
	public void showCommonErrorDialog(final int errorCode, final String label)
	{
		// Stored before the suppression test, so getErrorCode and getLastErrorId report even
		// suppressed errors.
		this.errorCode = errorCode;
		if(messageSuppressed)
		{
			CameraLogger.logWarn("suppressed error " + errorCode + " : " + label);
			return;
		}
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity == null || activity.isFinishing())
				{
					pendingErrors.add(new Object[]{errorCode, label});
					return;
				}
				// Set only when a dialog is actually handed to an activity, not for errors that
				// get queued.
				errorDialogShown = true;
				activity.showCommonError(errorCode, label);
			}
		});
	}

	public void showCommonErrorDialogImmediate(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showError(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showErrorDialog(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showFatalErrorDialog(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showDialog(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showErrorMessage(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showErrorMessage(int errorCode) { showErrorMessage(errorCode, null); }
	public void showCommandError(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showInitialErrorDialog(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showNotice(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showHdcamError(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void reportError(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void notifyError(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showHdcamError(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void onHdcamCommonError(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void showErrorById(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void showErrorWithAction(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void showUpnpDialog(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void requestDialog(int errorCode) { showCommonErrorDialog(errorCode, null); }
	/**
	 * The communication-error aliases all pass code 10001 with no label.
	 */
	public void showCommunicationErrorDialog() { showCommonErrorDialog(10001, null); }
	public void showInitialCommError() { showCommonErrorDialog(10001, null); }

	/** エラーをログに残す(ダイアログは出さない) */
	public void logMessage(int errorCode, String label)
	{
		CameraLogger.logWarn("[" + errorCode + "] " + label);
	}

	public void addErrorStack(int errorCode, String label)
	{
		// Stored as an {Integer, String} pair. Only whether the list is empty is read back,
		// through isCommonErrorDialogStack.
		errorStack.add(new Object[]{errorCode, label});
		logMessage(errorCode, label);
	}

	public boolean isCommonErrorDialogStack()
	{
		return !errorStack.isEmpty();
	}

	public boolean hasErrorDialog()
	{
		return errorDialogShown;
	}

	public void onAlertDialogClosed()
	{
		errorDialogShown = false;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void resetErrorCode()
	{
		// Also empties errorStack, so isCommonErrorDialogStack turns false. Queued pendingErrors
		// are left in place.
		errorCode = 0;
		errorStack.clear();
	}

	/** エラー画面(ErrorView)を表示する */
	public void showErrorCode(final ErrorCode code, final String detail)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity != null)
				{
					// A new ErrorView is started from the front activity. With no front activity
					// the error is dropped, not queued.
					new ErrorView().startErrorView(currentActivity, code, detail, false);
				}
			}
		});
	}

	public void showErrorScreen(ErrorCode code, String detail) { showErrorCode(code, detail); }
	public void showError(ErrorCode code, String detail) { showErrorCode(code, detail); }
	public void showDialog(ErrorCode code, String detail) { showErrorCode(code, detail); }
	public void setScreenState(ErrorCode code, String detail) { showErrorCode(code, detail); }

	/** 手順番号付きで画面状態を変える(画面は切り替えない) */
	public void setScreenState(int step, ScreenId screenId)
	{
		setupStep = step;
		setViewKey(screenId);
	}

	private int setupStep;
	public void showStatusMessage(ErrorCode code, String detail) { showErrorCode(code, detail); }

	/** メッセージ(文字列ID)を表示する */
	public void showDialogById(final int resId)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					// Built directly with AlertDialog.Builder, outside the common error and
					// transition paths, so it doesn't set errorDialogShown and isn't queued when
					// no activity is in front.
					new android.app.AlertDialog.Builder(activity).setMessage(resId).setPositiveButton(com.zennolor.jp.apcpbdhdcam.R.string.ok, null).show();
				}
			}
		});
	}

	public void showErrorResId(int resId) { showDialogById(resId); }
	public void showWarningResId(int resId) { showDialogById(resId); }
	public void showMessageResId(int resId) { showDialogById(resId); }
	public void showOtherUserAccessing() { showDialogById(com.zennolor.jp.apcpbdhdcam.R.string.other_user_accessing); }

	/** 文字列のメッセージを表示する */
	public void showTextMessage(final String message)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// A null message shows nothing.
				if(currentActivity != null && message != null)
				{
					Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void showMessage(String message) { showTextMessage(message); }
	public void showMessage(int resId) { showDialogById(resId); }
	public void showStatusMessage(String message) { showTextMessage(message); }

	public void showToast(final int resId)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity != null)
				{
					Toast.makeText(currentActivity, resId, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void dismissDialog()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.dismissCommonError();
				}
				// Cleared even when no BaseActivity was in front to dismiss anything.
				errorDialogShown = false;
			}
		});
	}

	public void dismissHdcamDialog() { dismissDialog(); }
	public void dismissHdcamDialogs() { dismissDialog(); }
	/**
	 * Queued transitions are replayed first, then queued errors.
	 */
	public void refreshDialogs() { checkPendingTransitions(); checkPendingErrors(); }

	public boolean isDialogShowing(int dialogId)
	{
		BaseActivity activity = baseActivity();
		return activity != null && activity.isDialogShowing(dialogId);
	}

	public void setMessageSuppressed(boolean suppressed)
	{
		messageSuppressed = suppressed;
	}

	public boolean isMessageSuppressed()
	{
		return messageSuppressed;
	}

	public void clearMessageSuppression()
	{
		messageSuppressed = false;
	}

	public void hideKeyboard()
	{
		final Activity activity = currentActivity;
		// A focused view is needed for its window token. Without focus, nothing is hidden.
		if(activity == null || activity.getCurrentFocus() == null)
		{
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void setShortTitle(String title)
	{
		shortTitle = title;
		BaseActivity activity = baseActivity();
		if(activity != null)
		{
			// Applied at once on the calling thread, without runOnMain, so it must be called on
			// the main thread.
			activity.setActionBarTitleText(title);
		}
	}

	public void setActionBarTitleDummy(int resId)
	{
		BaseActivity activity = baseActivity();
		if(activity != null)
		{
			activity.setActionBarTitle(resId);
		}
	}

	public void invalidateMenu()
	{
		final Activity activity = currentActivity;
		if(activity != null)
		{
			runOnMain(new Runnable()
			{
				@Override
				public void run()
				{
					activity.invalidateOptionsMenu();
				}
			});
		}
	}

	/** ボタンの文字が収まらないときに縮める */
	public void shrinkButtonText(Button button)
	{
		if(button == null || button.getLayout() == null)
		{
			return;
		}
		// Lowers the size by 1 px per pass while the first line is ellipsized and the size is
		// above 8 px. For example, 20 px text that fits only at 15 px takes five passes. The
		// earlier return skips buttons that have no layout yet.
		while(button.getLayout().getEllipsisCount(0) > 0 && button.getTextSize() > 8)
		{
			button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, button.getTextSize() - 1);
		}
	}

	public void adjustButton(Button button) { shrinkButtonText(button); }
	public void applyButtonStyle(Button button) { shrinkButtonText(button); }
	public void addButton(Button button) { shrinkButtonText(button); }
	public void updateButtonState(Button button) { shrinkButtonText(button); }

	/* ============================================================
	 * 各種フラグ
	 * ============================================================ */

	public void setSecurityFlag(boolean flag) { securityFlag = flag; }
	public boolean getSecurityFlag() { return securityFlag; }

	public void setBackPressed(boolean pressed) { backPressed = pressed; }
	public void setBackHandled(boolean pressed) { setBackPressed(pressed); }
	public void setBackKeyPressed(boolean pressed) { setBackPressed(pressed); }
	public void setBackNavigation(boolean pressed) { setBackPressed(pressed); }
	public void setBackRequested(boolean pressed) { setBackPressed(pressed); }
	public void setIsKeyBack(boolean pressed) { setBackPressed(pressed); }
	public void markBackPressed(boolean pressed) { setBackPressed(pressed); }
	public boolean getIsKeyBack() { return backPressed; }

	public void setBackKeyInvalid(boolean invalid) { backKeyInvalid = invalid; }

	/** 戻るキー。無効中は何もしない */
	public boolean handleBackKey()
	{
		// While the key is invalid, back is reported as unhandled (false) and no BACK event is
		// sent.
		if(backKeyInvalid)
		{
			return false;
		}
		// The flag is set before the event, so the handler reads getIsKeyBack as true.
		setBackPressed(true);
		selectTab(UiEvent.BACK);
		return true;
	}

	public boolean handleBackKey(boolean pressed)
	{
		// The argument is ignored.
		return handleBackKey();
	}

	public void setStartProcessing(boolean processing) { startProcessing = processing; }
	public void setAppStarted(boolean started) { appStarted = started; }
	public void setExiting(boolean value) { exiting = value; }
	public void setRestartPending(boolean value) { restartPending = value; }
	public void setRestartRequired(boolean value) { restartRequired = value; }
	public void setRefreshRequired(boolean value) { refreshRequired = value; }
	public void setUpdateRequired(boolean value) { updateRequired = value; }
	public void setAwaitingResult(boolean value) { awaitingResult = value; }
	public boolean isAwaitingResult() { return awaitingResult; }
	public void setConfirmed(boolean value) { confirmed = value; }
	public boolean isConfirm2() { return confirmed; }
	public void setNotifyFlag(boolean value) { notifyFlag = value; }
	public void setSwipeEnabled(boolean value) { swipeEnabled = value; }
	public void setCameraConnected(boolean value) { cameraConnected = value; }
	public void setHdcamConnecting(boolean value) { hdcamConnecting = value; }
	public void setMultipleHdcam(boolean value) { multipleHdcam = value; }
	public void setIncomingCall(boolean value) { incomingCall = value; }
	public void setFirstSetupPending(boolean value) { firstSetupPending = value; }
	public void setListLoaded(boolean value) { listLoaded = value; }
	public boolean isContactsLoaded() { return listLoaded; }
	public void setReloadHandsetList(boolean value) { reloadHandsetList = value; }
	public void setCameraListMode(int mode) { cameraListMode = mode; }
	/** 戻り先のカメラ一覧(HNC800の画面ハンドラが返す状態) */
	public com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult getCameraListState() { return com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.HNC800_CAMERA_LIST; }
	public void setRetryLimit(int count) { retryLimit = count; }
	public void resetRetryCount() { retryCount = 0; }
	public void setPendingIndex(int index) { pendingIndex = index; }
	public void setPendingTime(long time) { pendingTime = time; }
	public long getTimestamp() { return pendingTime; }
	public void setPendingValue(long value) { pendingValue = value; }
	public void setSelectedBaseId(long id) { selectedBaseId = id; }
	/**
	 * A narrowing cast: only the low 32 bits of the stored id are returned.
	 */
	public int getSelectedBaseNumber() { return (int) selectedBaseId; }
	public void setSelectedWirelessApId(long id) { selectedWirelessApId = id; }
	public void setDeregisteringBase(long base) { deregisteringBase = base; }
	public void setSecurityTamId(int id) { securityTamId = id; }
	public int getSecurityTamId() { return securityTamId; }
	public void clearSecurityTamId() { securityTamId = 0; }

	public void setFirmwareProgress(int progress)
	{
		firmwareProgress = progress;
		// Stored on the calling thread before the post, so the value is already in place when the
		// activity's update runs.
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.updateFirmwareProgress();
				}
			}
		});
	}
	public int getFirmwareProgress() { return firmwareProgress; }
	public void setFirmwareProgressVisible(boolean visible)
	{
		firmwareProgressVisible = visible;
		// Only hiding acts here: it closes the dialog without resetting the progress. Making it
		// visible shows nothing; showFirmwareProgress does that.
		if(!visible)
		{
			closeFirmwareProgress(false);
		}
	}

	/** 進捗ダイアログを閉じる(resetProgress なら進捗を0に戻す) */
	private void closeFirmwareProgress(final boolean resetProgress)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.closeFirmwareProgress(resetProgress);
				}
			}
		});
	}

	public void setFinishRequested(boolean value) { finishRequested = value; }
	public boolean isFinishRequested() { return finishRequested; }
	public void clearFinishRequest() { finishRequested = false; }

	public void notifyLiveViewState(boolean active) { liveViewActive = active; }

	public void resetInitialization()
	{
		initialized = false;
	}

	public void finishInitialization()
	{
		initialized = true;
	}

	public void resetState()
	{
		// Clears the back, security and awaiting flags and the pending event. Queued requests and
		// errors stay; clearPendingState drops those.
		backPressed = false;
		securityFlag = false;
		pendingEvent = null;
		awaitingResult = false;
	}

	public void clearPendingState()
	{
		pendingEvent = null;
		pendingRequests.clear();
		pendingErrors.clear();
	}

	public void clearPending() { clearPendingState(); }
	public void resetPendingScreen() { nextScreen = null; }

	public boolean isPendingView()
	{
		return nextScreen != null;
	}

	public boolean hasPendingView()
	{
		return isPendingView();
	}

	public void showPendingView()
	{
		// The id is taken and cleared before setView, so a second call does nothing until another
		// id is set.
		ScreenId screenId = nextScreen;
		nextScreen = null;
		if(screenId != null)
		{
			setView(screenId);
		}
	}

	/* ============================================================
	 * サスペンド
	 * ============================================================ */

	public SuspendState getSuspendState()
	{
		return suspendState;
	}

	/** サスペンド状態(なければ作る)。先送りしたホームへの復帰は notifyResult(0) で要求する */
	public SuspendState getNotifier()
	{
		prepareSuspend();
		return suspendState;
	}

	public SuspendState createSuspendState()
	{
		suspendState = new SuspendState();
		return suspendState;
	}

	public void prepareSuspend()
	{
		if(suspendState == null)
		{
			createSuspendState();
		}
	}

	/** サスペンド要求中か */
	public boolean checkSuspend()
	{
		// Only state 0 counts. No holder, or the default -1, means no suspend.
		return suspendState != null && suspendState.state == 0;
	}

	/* ============================================================
	 * 電話
	 * ============================================================ */

	public void setCallState(CallState state) { callState = state; }
	public CallState getCallState() { return callState; }
	/**
	 * Needs both the INCOMING call state and a call screen as the screen state.
	 */
	public boolean isCallWaiting() { return callState == CallState.INCOMING && isCallScreen(); }

	public void notifyCallStarting()
	{
		// Time is in whole seconds since the epoch, from getCurrentTime.
		callStartTime = getCurrentTime();
		callConnecting = true;
	}

	public int getCallStartTime() { return callStartTime; }

	public int getCallDuration()
	{
		// A start of 0 means no call is being timed. Otherwise the result is seconds since the
		// start. For example, a start of 1000 and a current time of 1065 give 65.
		return callStartTime == 0 ? 0 : getCurrentTime() - callStartTime;
	}

	public int getElapsedSeconds() { return getCallDuration(); }
	public boolean isCallConnecting() { return callConnecting; }
	public boolean isDialing() { return dialing; }
	public void clearDialing() { dialing = false; }
	public void prepareCall() { dialing = true; callConnecting = false; }

	public void closeCallScreen()
	{
		callState = CallState.NON;
		callConnecting = false;
		// The state is reset before CLOSE goes out, so the handler already sees NON.
		selectTab(UiEvent.CLOSE);
	}

	public void clearCallDisplay()
	{
		closingCallInfo = null;
		callStartTime = 0;
	}

	public void notifyIncomingCall()
	{
		incomingCall = true;
		callState = CallState.INCOMING;
	}

	/* ============================================================
	 * データ送信(電話帳・壁紙・着信音)
	 * ============================================================ */

	public void setDispatchMode(DispatchMode mode) { dispatchMode = mode; }
	public DispatchMode getTransferMode() { return dispatchMode; }
	public void setContentType(ContentType type) { contentType = type; }
	public ContentType getContactListState() { return contentType; }

	public void showContent(ContentType type)
	{
		setContentType(type);
		// Only WALLPAPER and RINGTONE have their own screens. CONTACTS and any other type go to
		// the contacts start screen.
		switch(type)
		{
			case WALLPAPER:
				setView(ScreenId.START_WALLPAPER);
				break;
			case RINGTONE:
				setView(ScreenId.START_RINGTONE);
				break;
			default:
				setView(ScreenId.START_CONTACTS);
				break;
		}
	}

	public boolean isTransferActive() { return transferActive; }
	public void beginSend() { transferActive = true; }
	public void endSend() { transferActive = false; }
	public void notifyFileTransferStart() { beginSend(); }
	public void notifyFileTransferIdle() { endSend(); }
	public void setPsNumber(String number) { psNumber = number; }

	public void consumeTransferPending()
	{
		transferPending = false;
	}

	/** データ送信の状態を初期化する */
	public void resetDataTransfer()
	{
		// Resets only the transfer data. contentType and psNumber are kept.
		dispatchMode = DispatchMode.NONE;
		transferStatus = null;
		transferActive = false;
		transferPending = false;
		contact = null;
		contactList = null;
		contactCounts = null;
		ringtoneUri = null;
	}

	/* ============================================================
	 * 内部
	 * ============================================================ */

	public void onActivityCreated()
	{
		appStarted = true;
	}

	/** 一時停止で止まった状態更新タイマーを再開する */
	public void resumeTimers()
	{
		// Restarts only if polling was active. stopKeepAliveTimer clears that flag, so a timer
		// stopped on purpose stays stopped.
		if(pollingActive)
		{
			startPolling();
		}
	}

	/** 画面が戻ったときに、表示できなかったメッセージを出す */
	public void updateNotifications()
	{
		if(!pendingErrors.isEmpty())
		{
			checkPendingErrors();
		}
	}

	/* ============================================================
	 * 画面遷移(特定画面)
	 * ============================================================ */

	/** ホームセキュリティのトップへ戻る */
	public void openSecurityHome()
	{
		// The stack is cleared first. The top screen itself is reached by the handler acting on
		// the event, not by setView.
		clearScreenStack();
		selectTab(UiEvent.START_HOMESECURITY_TOP);
	}

	public void showHome() { openSecurityHome(); }
	public void returnToTop() { openSecurityHome(); }
	public void returnToTopScreen() { openSecurityHome(); }
	public com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult backToTop() { openSecurityHome(); return com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.HOME; }
	public void returnToInitialScreen() { openSecurityHome(); }
	public void onResumeHome() { openSecurityHome(); }

	public void prepareReturnToTop()
	{
		clearPendingState();
		clearScreenStack();
	}

	public void showHdcamerasHome() { setView(ScreenId.HD_CAMERA); }
	public void returnToCameraList() { setView(ScreenId.CAMERA_LIST); }
	/**
	 * Refreshes only when this list is already the screen state. Otherwise it does nothing, and no
	 * transition happens.
	 */
	public void refreshCameraList() { refreshOnListScreen(ScreenId.CAMERA_LIST); }
	public void refreshHdcamList() { refreshOnListScreen(ScreenId.HD_CAMERA); }
	public void showStartScreen() { setView(ScreenId.START_HOME); }
	public void showInitialScreen() { setView(ScreenId.START_HOME); }
	public void showBaseList() { setView(ScreenId.SELECT_HUB); }
	public void startMultiHubView() { setView(ScreenId.SELECT_HUB); }
	public void showHdcamDeregistrationSelect() { setView(ScreenId.HDCAM_DEREGISTRATION); }
	public void showHnc800DeregistrationSelect() { setView(ScreenId.HNC800_HDCAM_DEREGISTRATION); }
	public boolean isHdcamDeregistrationShowing() { return screenState == ScreenId.HDCAM_DEREGISTRATION; }
	public boolean isHnc800DeregistrationShowing() { return screenState == ScreenId.HNC800_HDCAM_DEREGISTRATION; }
	public void showHdcamLogin(int mode) { setView(ScreenId.HDCAM_LOGIN); }
	public void showHdcamLoginActivity() { setView(ScreenId.HDCAM_LOGIN); }
	public void startHdcamLogin() { setView(ScreenId.HDCAM_LOGIN); }
	public void showHdcamDetail() { setView(ScreenId.HDCAMERAS_CAMERA_SETTING); }
	public void openSettings() { setView(ScreenId.HDCAMERAS_CAMERA_SETTING); }

	public void closeSettings()
	{
		if(currentActivity instanceof AbstractBaseActivity)
		{
			((AbstractBaseActivity) currentActivity).closeSettings();
		}
	}

	public void finishSettings() { closeSettings(); }

	public void returnToPreviousScreen()
	{
		// The entry below the top, or previousScreen when the stack has fewer than two entries.
		ScreenId back = getBackScreen();
		if(back != null)
		{
			if(!screenStack.isEmpty())
			{
				// Pops the top before setView, so setView finds back on top and doesn't push it
				// again. For example, HOME, LIST, DETAIL becomes HOME, LIST with LIST shown. With
				// a single entry, the pop empties the stack and setView then pushes
				// previousScreen.
				screenStack.removeLast();
			}
			setView(back);
		}
	}

	/** 一覧画面を表示中のときだけ再表示する */
	public void refreshOnListScreen(ScreenId screenId)
	{
		if(screenState == screenId)
		{
			refreshScreen();
		}
	}

	/** 画面IDの扱いを経ずにActivityを開く */
	public void openActivity(final Class<?> activityClass)
	{
		// Sets the expected class but neither the screen state nor the stack, so getScreenState
		// keeps the previous id.
		currentActivityClass = activityClass;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				showActivity(activityClass);
			}
		});
	}

	public void closeActivity(final Activity activity)
	{
		if(activity == null)
		{
			return;
		}
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				activity.finish();
			}
		});
	}

	public void finishSetupScreens() { closeHdcamActivities(); }
	public void pauseActivity() { finishActivity(); }

	public void openScreen(boolean clear, ScreenId screenId)
	{
		if(clear)
		{
			clearScreenStack();
		}
		setView(screenId);
	}

	public void setPendingScreen(ScreenId screenId) { nextScreen = screenId; }
	public boolean containsScreen(ScreenId screenId) { return isScreenInStack(screenId); }
	public ScreenId currentScreen() { return getScreenState(); }
	public ScreenId getTopScreen() { return getScreenState(); }
	public boolean isTopShown() { return isActivityVisible(); }
	public Class<?> getActivityClass() { return getCurrentActivityClass(); }

	public boolean isDialActivity()
	{
		return currentActivity != null && currentActivity.getClass().getSimpleName().equals("DialActivity");
	}

	public Context getContext()
	{
		// Falls back to the application instance, which can also be null.
		return currentActivity != null ? currentActivity : com.zennolor.jp.apcpbdhdcam.model.MyApplication.getInstance();
	}

	public Context getViewContext() { return getContext(); }

	public void openTab(UiEvent event) { selectTab(event); }
	public void postUiEvent(UiEvent event) { selectTab(event); }
	public void notifyWebApiCallback(UiEvent event) { selectTab(event); }
	public void setRequestedTab(UiEvent event) { setPendingEvent(event); }

	public void trackEvent(UiEvent event)
	{
		CameraLogger.logTrace("[" + TAG + "] event " + event + " on " + screenState);
	}

	/* ============================================================
	 * 画面への通知
	 * ============================================================ */

	private AbstractBaseActivity screen()
	{
		return currentActivity instanceof AbstractBaseActivity ? (AbstractBaseActivity) currentActivity : null;
	}

	/** 表示中の画面を更新する(画面状態は変えない) */
	public void notifyActivityRefresh()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.refreshView();
				}
			}
		});
	}

	/** 表示中の画面を更新する。requestUpdate なら画面の情報も取り直させる(ホーム画面: refreshHome) */
	public void notifyActivityRefresh(final boolean requestUpdate)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// A BaseActivity gets refreshHome with the flag. Any other AbstractBaseActivity
				// only gets refreshView, and the flag is not used.
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.refreshHome(requestUpdate);
				} else
				{
					AbstractBaseActivity screen = screen();
					if(screen != null)
					{
						screen.refreshView();
					}
				}
			}
		});
	}
	public void refreshActivity() { notifyActivityRefresh(); }
	public void notifyActivityCe() { notifyActivityRefresh(); }
	public void notifyActivityNext() { notifyActivityRefresh(); }
	public void notifyActivityP() { notifyActivityRefresh(); }
	public void notifyActivityPhotoResult() { notifyActivityRefresh(); }
	public void notifyActivityStart() { notifyActivityRefresh(); }
	public void notifyActivityStop() { notifyActivityRefresh(); }
	public void notifyActivityStatus() { notifyActivityRefresh(); }
	public void notifyListenersResume() { notifyActivityRefresh(); }
	public void notifyStartActivityAfterConnect() { notifyActivityRefresh(); }
	public void notifyHdcamStartAfterConnect() { notifyActivityRefresh(); }
	public void refreshCallButtons() { notifyActivityRefresh(); }
	public void refreshCallScreen() { notifyActivityRefresh(); }
	public void refreshCallView() { notifyActivityRefresh(); }
	public void updateTalkView() { notifyActivityRefresh(); }
	public void updatePstnTalkView() { notifyActivityRefresh(); }
	public void updateAudioView() { notifyActivityRefresh(); }
	public void prepareTalkingScreen() { notifyActivityRefresh(); }
	public void updateCameraStatus() { notifyActivityRefresh(); }
	public void onHdcamRegistered() { notifyActivityRefresh(); }
	public void refreshSettings() { notifyActivityRefresh(); }
	public void refreshDetection() { notifyActivityRefresh(); }
	public void refreshNotifications() { notifyActivityRefresh(); }

	/** 表示中の画面にデータの変更を知らせる */
	public void notifyDataChanged()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.notifyDataChanged();
				}
			}
		});
	}

	public void notifyDataReady() { notifyDataChanged(); }
	public void notifyBeReady() { notifyDataChanged(); }
	public void onDataLoaded() { notifyDataChanged(); }
	public void onCallLogLoaded() { notifyDataChanged(); }
	public void onAnswerStateLoaded() { notifyDataChanged(); }

	/** HTTP応答を表示中の画面へ渡す */
	public void dispatchHttpResponse(final int request, final int errorCode, final JSONObject response, final UiEvent event)
	{
		// Runs on the main thread. A response that arrives with no AbstractBaseActivity in front
		// is dropped, not queued.
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.handleResponse(request, errorCode, response, event);
				}
			}
		});
	}

	public void onResponse(int request, int errorCode, JSONObject response, UiEvent event) { dispatchHttpResponse(request, errorCode, response, event); }
	public void handleResponse(int request, int errorCode, JSONObject response, UiEvent event) { dispatchHttpResponse(request, errorCode, response, event); }

	public void notifyRecordList(final String key, final int select, final com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem[] items)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.setSettingItems(key, select, items);
				}
			}
		});
	}

	public void notifyRecordListResult(final String key, final int rangeStart, final int rangeEnd)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.setTextValueRange(key, rangeStart, rangeEnd);
				}
			}
		});
	}

	public void notifyTimerType(final com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE timerType)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.startTimer(timerType);
				}
			}
		});
	}

	public void notifyInfoUpdate(Object category, String vianaId, int cameraNo, String cameraMac)
	{
		CameraLogger.logTrace("[" + TAG + "] info update " + category + " " + vianaId + " " + cameraNo);
		// The arguments are only logged. Every category leads to the same refresh of the front
		// screen.
		notifyActivityRefresh();
	}

	private int previewWidth;
	private int previewHeight;
	private float rangeRate;
	private float rangeX;
	private float rangeY;
	private int blackScreenCount;
	private boolean blackScreen;
	private int hdcamResult;
	private boolean playbackStarted;

	public void notifyPreviewSize(int width, int height)
	{
		previewWidth = width;
		previewHeight = height;
	}

	public void notifyActivityDialog(int width, int height) { notifyPreviewSize(width, height); }

	public void notifyRangeControl(float rate, float x, float y)
	{
		rangeRate = rate;
		rangeX = x;
		rangeY = y;
	}

	public void notifyBlackScreenDetected() { blackScreen = true; }
	/**
	 * Resolving the black screen also zeroes the count set by onStatusChanged2.
	 */
	public void notifyBlackScreenResolved() { blackScreen = false; blackScreenCount = 0; }
	public void onStatusChanged2(int count) { blackScreenCount = count; }
	/**
	 * Playback start also marks live view as active.
	 */
	public void notifyPlaybackStarted() { playbackStarted = true; liveViewActive = true; }
	public void notifyHdcamStatus(boolean connected) { cameraConnected = connected; notifyActivityRefresh(); }

	public void notifyHdcamResult(int result)
	{
		hdcamResult = result;
		// The result is stored and the progress closed. No screen is told about the result here.
		hideProgress();
	}

	public void notifyRegistrationResult(int result) { notifyHdcamResult(result); }
	/**
	 * greetingActive is cleared before the result is stored and the progress closed.
	 */
	public void notifyGreetingResult(int result) { greetingActive = false; notifyHdcamResult(result); }
	public void notifyBaseStarted(boolean started) { appStarted = started; notifyActivityRefresh(); }

	public void onUpnpDeviceSearchResult(boolean success)
	{
		// The boolean outcome becomes one of two UPnP events for the handler.
		selectTab(success ? UiEvent.UPNP_DEVICE_SEARCH_RESULT_SUCCESS : UiEvent.UPNP_DEVICE_SEARCH_RESULT_FAILED);
	}

	public void onHdcamFound() { notifyDataChanged(); }
	public void onScanStarted() { showProgress(); }
	/**
	 * Makes the given activity the front one before the refresh, so the refresh reaches it.
	 */
	public void notifyDeviceEvent(Activity activity) { setCurrentActivity(activity); notifyActivityRefresh(); }

	public void notifyWebsocketDeregistration(String vianaId)
	{
		CameraLogger.logInfo("[" + TAG + "] websocket deregistration " + vianaId);
		if(connectionHandler != null)
		{
			connectionHandler.onDisconnected();
		}
	}

	public void notifyEventHubConnectionFailed() { showCommonErrorDialog(10001, "event hub connection failed."); }
	public void notifyConnectError(int errorCode) { showCommonErrorDialog(errorCode, "connect error."); }
	public void notifyFileNotFound() { showCommonErrorDialog(1, "file not found."); }
	public void showActivityMessage(String message) { showTextMessage(message); }
	public void showPopupMessage(String message) { showTextMessage(message); }

	/* ============================================================
	 * エラー・メッセージ(追加)
	 * ============================================================ */

	public void report(int errorCode, String label) { logMessage(errorCode, label); }
	public void logError(int errorCode, String label) { logMessage(errorCode, label); }
	public void writeLog(int errorCode, String label) { logMessage(errorCode, label); }
	/**
	 * Logged with code 1, with no dialog.
	 */
	public void reportError(String label) { logMessage(1, label); }
	public void showMessage(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void showErrorDialog(int errorCode) { showCommonErrorDialog(errorCode, null); }
	public void showCommunicationError() { showCommunicationErrorDialog(); }
	public void showNetworkErrorDialog() { showCommonErrorDialog(45, "network dissconnection."); }
	public void showInitialSettingCommError() { showInitialCommError(); }
	public void showNoSdCardDialog() { showHdcamError(31, "[HDCAM]SD Card Error. : NG"); }
	public void showFirmwareStartError() { showCommonErrorDialog(1, "firmware update start error."); }
	public int getLastErrorId() { return errorCode; }
	public void showDeviceInUse() { showOtherUserAccessing(); }
	public void showBusyWarning() { showDialogById(com.zennolor.jp.apcpbdhdcam.R.string.cant_operate); }
	public void showStartMoreWarning() { showDialogById(com.zennolor.jp.apcpbdhdcam.R.string.cant_operate); }
	public void showStartMoreWarningSticky() { showStartMoreWarning(); }

	public void showDialogRequest(TransitionRequest request) { showTransition(request); }
	public void showMessageDialog(TransitionRequest request) { showTransition(request); }
	public void showTransitionDialog(TransitionRequest request) { showTransition(request); }
	public void showDialog(TransitionRequest request) { showTransition(request); }
	public void showTransitionRequest(TransitionRequest request) { showTransition(request); }
	public void dispatchTransition(TransitionRequest request) { showTransition(request); }
	public void requestDialog(TransitionRequest request) { showTransition(request); }

	/** 警告を出して、閉じたら指定画面へ移る */
	private void showWarningFor(int messageResId, ScreenId screenId)
	{
		// The title is R.string.warning and the message is the given id, with forced false. The
		// request carries no buttons, so the dialog's buttons are left to the activity's
		// showTransition.
		showTransition(new TransitionRequest(com.zennolor.jp.apcpbdhdcam.R.string.warning, messageResId, screenId, false));
	}

	public void showApInfoTimeoutDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showConnectFailedDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showDeviceInfoErrorDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showNotCompatibleDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showScanTimeoutDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showSoftApNotFoundDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showSoftApTimeoutDialog(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }

	public void showBusy() { showProgress(); }
	public void showOnMainThread() { showProgress(); }
	/** ファームウェア更新の進捗ダイアログを表示中の画面に出させる */
	public void showFirmwareProgress()
	{
		firmwareProgressVisible = true;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.showFirmwareProgress();
				}
			}
		});
	}
	public void hideBusy() { hideProgress(); }
	public void dismissBusyView() { hideProgress(); }
	/**
	 * Closes the common progress, then the firmware dialog with its progress reset to 0.
	 */
	public void hideFirmwareDownloadDialog() { hideProgress(); closeFirmwareProgress(true); }
	public void cancelWaitTimer() { hideProgress(); }
	public void toggleProgress(boolean visible) { setProgressVisible(visible); }

	public void showPending(int title, int messageResId)
	{
		// title is ignored. A message id of -1 skips the toast.
		showProgress();
		if(messageResId != -1)
		{
			showToast(messageResId);
		}
	}

	public void showFirmwareDialog(final BaseActivity.FirmwareDialogType type)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.showFirmwareProgressDialog(type);
				}
			}
		});
	}

	/* ============================================================
	 * 要求の送信
	 * ============================================================ */

	private int pendingRequestCount;

	/**
	 * Increased once for every Request built. Ids start at 1 and are not reused while the process
	 * lives.
	 */
	private int requestSeq;

	/** 送信した要求。作成時に送信される */
	public class Request
	{
		private final int requestId;

		Request(String deviceId, int requestCode, JSONObject data)
		{
			// The constructor itself sends: building a Request puts a WebSocketData on the
			// NetworkController and counts it as pending. Never build one just to read an id.
			requestId = ++requestSeq;
			com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData request = new com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData();
			request.setDeviceId(deviceId);
			request.setRequestCode(requestCode);
			if(data != null)
			{
				request.setRequestJson(data);
			}
			com.zennolor.jp.apcpbdhdcam.security.network.NetworkController.getInstance().sendWebSocketRequest(request);
			// Counted after the send call returns. If sendWebSocketRequest throws, the count isn't
			// raised.
			pendingRequestCount++;
		}

		public int getRequestId()
		{
			return requestId;
		}

		/** 応答待ちの要求の数 */
		public int send()
		{
			// Sends nothing. It returns how many requests are awaiting a reply, including this
			// one.
			return pendingRequestCount;
		}
	}

	private String baseVianaId()
	{
		return com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings.getInstance().getBaseVianaId();
	}

	public Request createRequest(int requestCode, JSONObject data) { return new Request(baseVianaId(), requestCode, data); }
	public Request createRequest2(int requestCode, JSONObject data) { return createRequest(requestCode, data); }
	public int createNamedRequest(String deviceId, int requestCode, JSONObject data) { return new Request(deviceId, requestCode, data).getRequestId(); }
	public int createRequestWithData(String deviceId, int requestCode, JSONObject data) { return createNamedRequest(deviceId, requestCode, data); }
	public int sendCommand(String deviceId, int requestCode, JSONObject data) { return createNamedRequest(deviceId, requestCode, data); }
	public int sendRequest(String deviceId, int requestCode, JSONObject data) { return createNamedRequest(deviceId, requestCode, data); }
	/**
	 * These forms return the pending count, not a request id. The deviceId forms above return the
	 * id.
	 */
	public int sendCommand(int requestCode, JSONObject data) { return createRequest(requestCode, data).send(); }
	public int sendRequest(int requestCode, JSONObject data) { return createRequest(requestCode, data).send(); }
	public int sendWebSocketRequest(int requestCode, JSONObject data) { return createRequest(requestCode, data).send(); }
	public int sendRequestWithData(int requestCode, JSONObject data) { return createRequest(requestCode, data).send(); }

	/** 応答を受けた(または送れなかった)要求を一つ終える */
	public void endRequest()
	{
		// The count never goes below 0. Reaching 0 closes the progress, and so does a call made
		// with nothing pending.
		if(pendingRequestCount > 0)
		{
			pendingRequestCount--;
		}
		if(pendingRequestCount == 0)
		{
			hideProgress();
		}
	}

	/**
	 * Counts a request sent outside Request. endRequest must then be called once for it too, or
	 * the progress never closes through that path.
	 */
	public void onRequestSent() { pendingRequestCount++; }
	public void waitForResponse() { showProgress(); }
	public void resetRequest() { pendingRequestCount = 0; }
	public void clearPendingRequest() { resetRequest(); }
	public void sendRequest(ApiResult apiResult) { notifyCloudEvent(apiResult); }
	public void sendCloudRequest(ApiResult apiResult) { notifyCloudEvent(apiResult); }

	/* ============================================================
	 * リモート接続
	 * ============================================================ */

	private boolean remoteConnected;
	private boolean remoteStopping;
	private boolean pendingConnect;
	private int relayRestartCount;
	private static final int RELAY_RESTART_LIMIT = 3;

	public boolean hasRemoteConnection() { return remoteConnected; }
	public boolean isRemoteConnected() { return remoteConnected; }
	public boolean isRemoteStopping() { return remoteStopping; }
	public boolean hasPendingConnect() { return pendingConnect; }
	public void clearPendingConnect() { pendingConnect = false; }
	public void prepareVianaConnect() { pendingConnect = true; showProgress(); }

	public void confirmVianaConnect()
	{
		pendingConnect = false;
		remoteConnected = true;
		remoteStopping = false;
		hideProgress();
	}

	public void disconnectRemote()
	{
		// remoteStopping is true only for the duration of the vianaDisconnect call.
		remoteStopping = true;
		remoteConnected = false;
		com.zennolor.jp.apcpbdhdcam.security.network.NetworkController.getInstance().vianaDisconnect();
		remoteStopping = false;
	}

	public void cancelRemoteConnect()
	{
		pendingConnect = false;
		com.zennolor.jp.apcpbdhdcam.security.network.NetworkController.getInstance().vianaCancel();
		hideProgress();
	}

	public void startDisconnect() { disconnectRemote(); }
	public void stopCommunication() { disconnectRemote(); }
	public void prepareDisconnect() { remoteStopping = true; }
	public void handleDisconnect() { handleDisconnect(0); }

	public void handleDisconnect(int factor)
	{
		remoteConnected = false;
		pendingConnect = false;
		hideProgress();
		if(connectionHandler != null)
		{
			connectionHandler.onDisconnected();
		}
	}

	public void handleVianaDisconnect(int factor) { handleDisconnect(factor); }

	public void onRemoteDialogCancel(boolean retry)
	{
		// With no handler, a retry falls through to a cancel.
		if(retry && connectionHandler != null)
		{
			connectionHandler.onRetry();
		} else
		{
			cancelRemoteConnect();
		}
	}

	public void onRelayRestartConfirmed()
	{
		// Counted before the retry is requested. isRelayLimitReached turns true after three
		// confirmations. A cancel resets the count.
		relayRestartCount++;
		if(connectionHandler != null)
		{
			connectionHandler.onRetry();
		}
	}

	public void onRelayRestartCancelled() { relayRestartCount = 0; cancelRemoteConnect(); }
	public boolean isRelayLimitReached() { return relayRestartCount >= RELAY_RESTART_LIMIT; }
	public String getConnectFailureMessage() { return "connect failure. code=" + errorCode; }

	/* ============================================================
	 * データ送信(追加)
	 * ============================================================ */

	private int selectedContactIndex = -1;

	public void setTransferStatus(com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus status) { transferStatus = status; }

	public com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus getTransferStatus()
	{
		return (com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus) transferStatus;
	}

	/** 送信先のうち一台でも送信できるものがあるか */
	public boolean hasTransferTarget(List<com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer> list)
	{
		// A null list means no targets. An entry counts only when it is both marked as a target
		// and available.
		if(list == null)
		{
			return false;
		}
		for(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer info : list)
		{
			if(info.isTransferTarget() && info.isAvailable())
			{
				return true;
			}
		}
		return false;
	}

	/** 送信先ごとの状態をまとめる(送信中があれば送信中、失敗があれば失敗、全部成功なら成功) */
	public com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus summarizeTransferStatus(List<com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer> list)
	{
		com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus result = com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.READY;
		if(list == null || list.isEmpty())
		{
			return result;
		}
		// Any SENDING entry returns at once. Otherwise one END_NG makes the result END_NG, and
		// only all END_OK gives END_OK. A mix of END_OK with other states stays READY. For
		// example, END_OK, READY gives READY, while END_OK, END_NG gives END_NG.
		boolean allOk = true;
		boolean anyNg = false;
		for(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer info : list)
		{
			com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus s = info.getSendStatus();
			if(s == com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.SENDING)
			{
				return s;
			}
			if(s == com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.END_NG)
			{
				anyNg = true;
			}
			if(s != com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.END_OK)
			{
				allOk = false;
			}
		}
		if(anyNg)
		{
			return com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.END_NG;
		}
		return allOk ? com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus.END_OK : result;
	}

	/** 電話帳以外(壁紙・着信音)は一台ずつ、電話帳は複数台に送れる */
	public boolean isAllowTransfer()
	{
		return contentType == ContentType.CONTACTS;
	}

	/** 送信する件数(電話番号の数。setRetryLimit で設定される) */
	public int getTransferProgress()
	{
		return retryLimit;
	}

	public void setContact(com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact contact) { this.contact = contact; }

	/** 通話履歴から追加する先として選ばれた連絡先のURI(setRingtoneUri で設定される) */
	public android.net.Uri getSelectedContact()
	{
		return (android.net.Uri) ringtoneUri;
	}

	public void setContactList(List<com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact> list) { contactList = list; }
	public void setContacts(List<com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact> list) { setContactList(list); }

	@SuppressWarnings("unchecked")
	public List<com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact> getContactList()
	{
		return (List<com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact>) contactList;
	}

	public void setContactCounts(com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView.ContactCounts counts) { contactCounts = counts; }

	public com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView.ContactCounts getSendContactsState()
	{
		return (com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView.ContactCounts) contactCounts;
	}

	/** 電話帳の件数を確認済みか */
	public boolean hasCheckedPhoneBook() { return contactCounts != null; }
	/** 写真の有無を確認済みか */
	public boolean hasCheckedPhoto() { return contactCounts != null; }

	public void setSelectedContactIndex(int index) { selectedContactIndex = index; }
	public int getSelectedContactIndex() { return selectedContactIndex; }
	public void setRingtoneUri(android.net.Uri uri) { ringtoneUri = uri; }
	/**
	 * Starts sending only when a transfer was marked pending, and consumes the mark first.
	 */
	public void startTransferIfStorage() { if(transferPending) { consumeTransferPending(); beginSend(); } }
	public void consumeSendingFlag() { transferActive = false; }
	public void clearTransferView() { resetDataTransfer(); }

	/* ============================================================
	 * 電話(追加)
	 * ============================================================ */

	private com.zennolor.jp.apcpbdhdcam.model.CallLogData selectedCallLogData;
	private com.zennolor.jp.apcpbdhdcam.model.CallLogData callLogData;
	private com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData baseUnitData;
	private String unitNumber;
	private String unitOwnName;
	private android.net.Uri dialUri;
	private boolean proximityActive;

	public void setCallInfo(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo info) { callInfo = info; }

	/** 終話画面で表示する通話 */
	public com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo getClosingCallInfo()
	{
		// Falls back to the current call when no closing call was stored. clearCallDisplay drops
		// the stored one.
		return (com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo) (closingCallInfo != null ? closingCallInfo : callInfo);
	}

	public com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo getIncomingDialogCallInfo()
	{
		return (com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo) callInfo;
	}

	/** 切断された通話を終話画面に出す */
	public void showDisconnectDialog(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo info)
	{
		closingCallInfo = info;
		// The call is stored before setView, so the closing screen finds it when it appears.
		setView(ScreenId.PHONE_CLOSING);
	}

	/** 着信拒否した通話を知らせる */
	public void showBlockedCall(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo info)
	{
		closingCallInfo = info;
		showDialogById(com.zennolor.jp.apcpbdhdcam.R.string.cannot_call);
	}

	/**
	 * Needs both the NON state and a screen state that isn't a call screen.
	 */
	public boolean isCallAvailable() { return callState == CallState.NON && !isCallScreen(); }

	public void onCallConnected()
	{
		callConnecting = false;
		// The timer restarts at connection, replacing the time set by notifyCallStarting.
		callStartTime = getCurrentTime();
	}

	/**
	 * Seconds since the epoch, truncated to an int.
	 */
	public int getCurrentTime() { return (int) (System.currentTimeMillis() / 1000); }

	public void setCallLog(com.zennolor.jp.apcpbdhdcam.model.CallLogData log) { callLogData = log; }
	public com.zennolor.jp.apcpbdhdcam.model.CallLogData getCallLog() { return callLogData; }
	public void setSelectedCallLog(com.zennolor.jp.apcpbdhdcam.model.CallLogData log) { selectedCallLogData = log; }

	public void handleDialUri(android.net.Uri uri)
	{
		dialUri = uri;
		setView(ScreenId.START_DIAL);
	}

	public android.net.Uri getDialUri() { return dialUri; }

	public void clearProximityState() { proximityActive = false; }
	public void releaseScreenLock() { clearProximityState(); }
	public void clearPhoneLockView() { clearCallDisplay(); }

	public void closeAudioMenu()
	{
		final Activity activity = currentActivity;
		if(activity != null)
		{
			runOnMain(new Runnable()
			{
				@Override
				public void run()
				{
					activity.closeOptionsMenu();
				}
			});
		}
	}

	/** 表示中の画面のドロワー(R.id.drawer_layout)、無ければnull */
	private android.support.v4.widget.DrawerLayout getDrawer()
	{
		Activity activity = currentActivity;
		// Checks the type, so a view with that id that isn't a DrawerLayout gives null.
		android.view.View view = activity == null ? null : activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.drawer_layout);
		return view instanceof android.support.v4.widget.DrawerLayout ? (android.support.v4.widget.DrawerLayout) view : null;
	}

	public boolean isMenuOpen()
	{
		android.support.v4.widget.DrawerLayout drawer = getDrawer();
		// Only the start-side drawer is checked.
		return drawer != null && drawer.isDrawerOpen(android.view.Gravity.START);
	}

	public void closeDrawer()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				android.support.v4.widget.DrawerLayout drawer = getDrawer();
				if(drawer != null)
				{
					drawer.closeDrawer(android.view.Gravity.START);
				}
			}
		});
	}

	public void closeMenu() { closeDrawer(); }

	/** 登録する親機の情報 */
	public void setUnitInfo(com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData data, String number, String ownName)
	{
		baseUnitData = data;
		unitNumber = number;
		unitOwnName = ownName;
	}

	public com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData getBaseUnitData() { return baseUnitData; }
	/**
	 * getUnitName and getUnitNumber both return the number. getUnitAddress and getUnitNameOwn both
	 * return the own name.
	 */
	public String getUnitName() { return unitNumber; }
	public String getUnitNumber() { return unitNumber; }
	public String getUnitAddress() { return unitOwnName; }
	public String getUnitNameOwn() { return unitOwnName; }
	public void resetUnitData() { setUnitInfo(null, null, null); }
	/** ベース切り替えの終了: 表示中の画面に新しいベースで表示をやり直させる */
	public void finishBaseChange()
	{
		// Unit data is cleared and the progress closed before the activity is told. The activity
		// gets whether it is stopped at the moment the post runs.
		resetUnitData();
		hideProgress();
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.onBaseChanged(activity.isStopped());
				}
			}
		});
	}

	/* ============================================================
	 * 留守録の応答メッセージ
	 * ============================================================ */

	private boolean greetingActive;
	private boolean greetingDialogShown;
	private boolean greetingReady;

	public boolean isGreetingActive() { return greetingActive; }
	public boolean isGreetingDialogShown() { return greetingDialogShown; }
	public boolean isGreetingReady() { return greetingReady; }
	public void clearGreetingErrDialog2() { greetingDialogShown = false; }

	public void prepareGreeting()
	{
		greetingReady = true;
		greetingActive = false;
	}

	public void playGreeting() { greetingActive = true; selectTab(UiEvent.SECURITY_PLAY_GREETING); }
	public void stopGreeting() { greetingActive = false; selectTab(UiEvent.SECURITY_STOP_GREETING); }
	public void deleteGreeting() { greetingReady = false; selectTab(UiEvent.SECURITY_DELETE_GREETING); }

	/* ============================================================
	 * その他の状態
	 * ============================================================ */

	private int displayMode;
	private int targetScreen;
	/** 連絡先一覧のスクロール位置(先頭の項目と、その上端の位置) */
	public int cameraCount;
	public int dialogAction;
	private Object nonOperationTimerType;
	private android.bluetooth.BluetoothDevice bluetoothDevice;
	private boolean resetting;
	private boolean registrationMode;
	private boolean geofenceSet;
	private boolean inTransition;

	public void setDisplayMode(int mode) { displayMode = mode; }
	public void setTargetScreen(int target) { targetScreen = target; }
	public void setDialogAction(int top) { dialogAction = top; }
	public void setDialogType(int position) { cameraCount = position; }
	public void setNonOperationTimerType(com.zennolor.jp.apcpbdhdcam.security.settings.MenuCategory type) { nonOperationTimerType = type; }
	public com.zennolor.jp.apcpbdhdcam.security.settings.MenuCategory getNonOperationTimerType() { return (com.zennolor.jp.apcpbdhdcam.security.settings.MenuCategory) nonOperationTimerType; }
	public void setBtDeviceSelectedId2(android.bluetooth.BluetoothDevice device) { bluetoothDevice = device; }
	public android.bluetooth.BluetoothDevice getBluetoothDevice() { return bluetoothDevice; }

	/** 設定・登録の途中状態を捨てる */
	public void resetSetupIfNeeded()
	{
		// The two setup flags are cleared together when either is set. backPressed is cleared in
		// every case.
		if(firstSetupPending || startProcessing)
		{
			firstSetupPending = false;
			startProcessing = false;
		}
		backPressed = false;
	}

	/**
	 * Drops the holder, so the next reset starts getResetStateMachine from a new holder with state
	 * 0.
	 */
	public void clearReset() { resetting = false; resetStateMachine = null; }
	public boolean isResetting() { return resetting; }
	/**
	 * Begins a reset: getResetStateMachine returns a holder only while this flag is set.
	 */
	public void resetHdcamHome() { resetting = true; clearScreenStack(); }
	public void resetWifiInfo() { selectedWirelessApId = 0; }
	public void resetNavigation() { clearScreenStack(); }
	public void resetActionBar() { BaseActivity a = baseActivity(); if(a != null) { a.clearTitleBar(); } }
	public void resetFunctionSelect() { currentViewItem = null; }
	public void clearDialogState() { errorDialogShown = false; }

	public boolean isRegistrationMode() { return registrationMode; }
	public void prepareRegistration() { registrationMode = true; }
	public void prepareDeregistration() { registrationMode = false; }

	public void finishHubDeregistration(boolean success)
	{
		registrationMode = false;
		hideProgress();
		// Only success returns to the security home. On failure the current screen stays.
		if(success)
		{
			openSecurityHome();
		}
	}

	public boolean isInTransition() { return inTransition; }
	public void prepareTransition() { inTransition = true; }
	public void prepareNavigation() { inTransition = true; }
	public void prepareNextStep() { inTransition = false; }
	public void prepareSettingScreen() { inTransition = false; clearPendingState(); }
	public void prepareHomeScreen() { inTransition = false; clearScreenStack(); }

	public void prepareExit()
	{
		// exiting also makes isNetworkCheckEnabled return false.
		exiting = true;
		clearPendingState();
	}

	public void handleLogout() { prepareExit(); openSecurityHome(); }

	/** ユーザーがアプリを離れた */
	public void handleUserLeave()
	{
		// The screen is saved before the progress closes, so restoreDisplayState can bring it
		// back.
		saveLastViewKey();
		hideProgress();
	}

	public void setGeofence() { geofenceSet = true; }

	public void stopGeofenceForeground()
	{
		geofenceSet = false;
		// Sends the stop to PhoneService as a start command with an extra. Nothing is sent when
		// there is no application instance.
		Context context = com.zennolor.jp.apcpbdhdcam.model.MyApplication.getInstance();
		if(context != null)
		{
			Intent intent = new Intent(context, com.zennolor.jp.apcpbdhdcam.service.PhoneService.class);
			intent.putExtra("geofence_action", "stop_foreground");
			context.startService(intent);
		}
	}

	public boolean isBackgroundMonitoring() { return geofenceSet; }

	public boolean isNetworkAvailable() { return com.zennolor.jp.apcpbdhdcam.security.network.NetworkController.getInstance().isNetworkAvailable(); }
	public boolean isNetworkCheckEnabled() { return !exiting; }
	public void waitForNetwork() { showProgress(); }

	/** 画面の受け口が空いているか(遷移中でない) */
	public boolean isReceiverIdle() { return !inTransition && !progressVisible; }
	public boolean isScreenReceiverIdle() { return isReceiverIdle(); }
	/**
	 * Needs a registered handler and the awaiting-result flag.
	 */
	public boolean isCallbackActive() { return connectionHandler != null && awaitingResult; }
	public boolean isLoginDialogAllowed() { return !isCallScreen() && !errorDialogShown; }
	public boolean canShowLoginScreen() { return isLoginDialogAllowed() && isActivityVisible(); }
	public boolean canShowLogin() { return canShowLoginScreen(); }

	public boolean isDialogShown() { return errorDialogShown; }
	public boolean isRegistered(String vianaId)
	{
		// Null never matches. Any other value is compared with the current base id from
		// CameraSettings.
		return vianaId != null && vianaId.equals(baseVianaId());
	}

	public void notifyPendingFinish() { finishRequested = false; hideProgress(); }
	public void notifyPendingSync() { sendPendingEvent(); }
	public void notifyPendingSync(boolean force) { sendPendingEvent(); }

	private android.content.BroadcastReceiver screenReceiver;
	private android.content.BroadcastReceiver homeButtonReceiver;

	/** 画面消灯時に表示中の画面状態を残す */
	public void registerScreenReceiver()
	{
		Context context = com.zennolor.jp.apcpbdhdcam.model.MyApplication.getInstance();
		// Registers at most once: the stored receiver guards against a second registration.
		if(context == null || screenReceiver != null)
		{
			return;
		}
		// Every screen-off broadcast snapshots the screen state into lastViewKey.
		screenReceiver = new android.content.BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				saveLastViewKey();
			}
		};
		context.registerReceiver(screenReceiver, new android.content.IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/** ホームボタンでアプリを離れたことを受ける */
	public void registerHomeButtonReceiver()
	{
		Context context = com.zennolor.jp.apcpbdhdcam.model.MyApplication.getInstance();
		if(context == null || homeButtonReceiver != null)
		{
			return;
		}
		homeButtonReceiver = new android.content.BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				// Only the homekey reason counts. Other reasons for this broadcast are ignored.
				if("homekey".equals(intent.getStringExtra("reason")))
				{
					handleUserLeave();
				}
			}
		};
		context.registerReceiver(homeButtonReceiver, new android.content.IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/* タイマー */
	public void startFirmwareTimer() { com.zennolor.jp.apcpbdhdcam.model.ModelInterface.getInstance().startTimer(com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE.FWDL_RESTART); }
	public void stopFirmwareTimer() { com.zennolor.jp.apcpbdhdcam.model.ModelInterface.getInstance().stopTimer(com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE.FWDL_RESTART); }
	/**
	 * Sets pollingActive, so resumeTimers can start this timer again later.
	 */
	public void startPolling() { pollingActive = true; com.zennolor.jp.apcpbdhdcam.model.ModelInterface.getInstance().startTimer(com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE.CAMERA_STATE_UPDATE); }
	public void stopKeepAliveTimer() { pollingActive = false; com.zennolor.jp.apcpbdhdcam.model.ModelInterface.getInstance().stopTimer(com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE.CAMERA_STATE_UPDATE); }
	/**
	 * Stop, then start: the camera-state timer restarts and pollingActive ends up true.
	 */
	public void refreshTimers() { stopKeepAliveTimer(); startPolling(); }
	public void startUpdate() { selectTab(UiEvent.DIALOG_FW_UPDATE); }

	public void closeCameraSession() { closeLiveView(); }
	public void clearCameraViews() { liveViewActive = false; }
	public void releaseCameraAndShowLive() { setView(ScreenId.HD_CAMERA); }
	/**
	 * The count is stored through setRetryLimit, the same field getTransferProgress reads.
	 */
	public void connectHdcam(int count) { setRetryLimit(count); selectTab(UiEvent.HDCAMERAS_WEBSOCKET_CONNECT); }
	public void onTaskCancelled() { hideProgress(); }
	public void onEvent() { sendPendingEvent(); }
	public void onWebApiResponse(Object request) { hideProgress(); }
	public void showTutorialFirst(int icon, ScreenId screenId) { setView(screenId); }
	public void selectMenuItem(int item, int subItem) { BaseActivity a = baseActivity(); if(a != null) { a.setSelection(item, subItem); } }
	public void selectSubItem(int item, int subItem) { selectMenuItem(item, subItem); }
	public void adjustButtonLayout(Button button) { shrinkButtonText(button); }

	private boolean pollingActive;

	/* ============================================================
	 * 追加の呼び名
	 * ============================================================ */

	private StateHolder resetStateMachine;
	private ScreenId originScreenId;

	/** 設定リセット中の状態 */
	public static class StateHolder
	{
		public int state;

		public void setState(int state)
		{
			this.state = state;
		}

		public void reset(int state)
		{
			this.state = state;
		}
	}

	/**
	 * Created lazily on the first call during a reset and kept until clearReset. Outside a reset
	 * this returns null even if a holder still exists.
	 */
	public StateHolder getResetStateMachine()
	{
		if(resetting && resetStateMachine == null)
		{
			resetStateMachine = new StateHolder();
		}
		return resetting ? resetStateMachine : null;
	}

	/** ホームへ戻るときの遷移結果(すでにホームを表示していれば変更なし) */
	public com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult getHomeState()
	{
		// NOT_CHANGE only when the state is exactly START_HOME.
		return screenState == ScreenId.START_HOME ? com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.NOT_CHANGE
				: com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.HOME;
	}

	/** ホームを離れた: 次に戻ったときホームを出し直す */
	public void clearHomeState()
	{
		// Leaving home empties the state, so getHomeState reports HOME and restoreDisplayState can
		// fill the state again.
		if(screenState == ScreenId.START_HOME)
		{
			previousScreen = screenState;
			screenState = null;
		}
	}
	public ScreenId getOriginScreenId() { return originScreenId != null ? originScreenId : previousScreen; }

	// The handlers pass the request id first, then the status, as the screens take them.
	public void notifyCodeWithData(int request, int status, JSONObject body, UiEvent event) { dispatchHttpResponse(request, status, body, event); }
	public void dispatchResult(int request, int status, JSONObject body, UiEvent event) { dispatchHttpResponse(request, status, body, event); }

	public void handleResponse(final com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage message)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showDeviceInfo(message);
				}
			}
		});
	}

	public void notifyTransferInfo(com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage message) { handleResponse(message); }

	/** BLE 設定の結果を表示中の画面へ渡す (0:接続 1:MTU取得 2:MTU変更 3:初期設定) */
	private void applyBleResult(final int kind, final com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult result)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity == null)
				{
					return;
				}
				// 0, 1 and 2 pick their callbacks. Any other kind is treated as initial setup.
				switch(kind)
				{
					case 0:
						activity.handleConnectCallback(result);
						break;
					case 1:
						activity.handleGetMtuCallback(result);
						break;
					case 2:
						activity.handleMtuCallback(result);
						break;
					default:
						activity.handleInitialSetupCallback(result);
						break;
				}
			}
		});
	}

	public void notifyConnectBtCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult result) { applyBleResult(0, result); }
	/**
	 * Shares its name with the Activity overload, but this one delivers the MTU-get result (kind
	 * 1).
	 */
	public void notifyDeviceEvent(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult result) { applyBleResult(1, result); }
	public void notifyMtuSizeChanged(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult result) { applyBleResult(2, result); }
	public void notifyInitialSetupBtCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult result) { applyBleResult(3, result); }

	public void notifyScanBluetoothCompleted2(final List<android.bluetooth.le.ScanResult> results)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showScanResults(results);
				}
			}
		});
	}

	public void notifyHttpResponse(final com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest request)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				BaseActivity activity = baseActivity();
				if(activity != null)
				{
					activity.setSettings(request);
				}
			}
		});
	}

	public void notifyAvEvent(com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest request) { notifyHttpResponse(request); }
	public void handleWebApi(com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest request) { notifyHttpResponse(request); }

	public void notifyRecordListError(String key, int rangeStart, int rangeEnd) { notifyRecordListResult(key, rangeStart, rangeEnd); }
	public void notifyActivityClass(Class<?> activityClass) { currentActivityClass = activityClass; }
	public void notifyActivityBV() { notifyActivityRefresh(); }
	public void notifyResume() { notifyActivityRefresh(); }
	public void notifyScreenResumed() { notifyActivityRefresh(); }
	public void notifyScreenPaused() { saveLastViewKey(); }
	public void notifyFlag(boolean flag) { notifyFlag = flag; }
	public void notifySecurityStateChanged(boolean flag) { securityFlag = flag; notifyActivityRefresh(); }
	public void notifyDataError() { showCommonErrorDialog(1, "data error."); }
	public void notifyRequestSent() { onRequestSent(); }
	public void notifyWebsocketDisconnected() { handleDisconnect(0); }
	public void handleInactiveSession() { handleDisconnect(0); }
	/**
	 * Pins the count at the limit, so isRelayLimitReached is true, then shows the error.
	 */
	public void onRelayLimitReached() { relayRestartCount = RELAY_RESTART_LIMIT; showCommonErrorDialog(10019, "Relay limit reached."); }
	/** 中継での配信を終えるときか(中継の再開が上限に達したら true) */
	public boolean handleFinishTransfer()
	{
		// The send state ends first. The return value is only the relay-limit test.
		endSend();
		return isRelayLimitReached();
	}
	public void updateCameraView() { notifyActivityRefresh(); }

	public boolean isScreenShowing(ScreenId screenId) { return isScreenShown(screenId); }
	public boolean hasView(ScreenId screenId) { return isScreenInStack(screenId); }
	public boolean hasScreenInStack(ScreenId screenId) { return isScreenInStack(screenId); }
	public boolean isActive() { return !isActive2(); }
	/**
	 * Pushes even when the id is already on top, unlike setViewKey. A request with a null screen
	 * is skipped.
	 */
	public void addToActivityHistory(TransitionRequest request) { if(request.screen != null) { screenStack.add(request.screen); } }
	public void postTransition(TransitionRequest request) { showTransition(request); }

	/** 指定画面まで戻る(それより後の履歴を捨てる) */
	public void backToView(ScreenId screenId)
	{
		// Trims everything after the last occurrence of the id. If the id isn't in the stack,
		// nothing is removed and setView pushes it. For example, A, B, C, D with B gives A, B.
		int i = screenStack.lastIndexOf(screenId);
		while(i >= 0 && screenStack.size() > i + 1)
		{
			screenStack.removeLast();
		}
		setView(screenId);
	}

	public void restartScreen(ScreenId screenId) { replaceScreen(screenId); }
	public void clearActivityStack() { finishAllActivities(); clearScreenStack(); }
	public void clearScreens() { clearScreenStack(); }
	public void resetActivity() { clearScreenState(); }
	public void resetPendingState() { clearPendingState(); }
	public void resetStandby() { awaitingResult = false; hideProgress(); }
	public void clearMessages() { pendingErrors.clear(); errorStack.clear(); }
	public void clearDialogs() { dismissDialog(); }
	public void closeDialog() { dismissDialog(); }
	public void clearScanTimer() { hideProgress(); }
	public void endBaseSearch() { hideProgress(); }
	public void setWaiting(boolean waiting) { setProgressVisible(waiting); }
	public void setKeyHandled(boolean handled) { setBackPressed(handled); }
	public void prepareEvent() { clearPendingState(); }
	public void beginRefresh() { refreshRequired = true; showProgress(); }
	public String getPsNumber() { return psNumber; }
	/** カメラ一覧から来ていればカメラ一覧、そうでなければホームへ戻る画面 */
	public com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult showHomeOrCameraList()
	{
		// Searches the whole stack, not just the entry below the top.
		return screenStack.contains(ScreenId.CAMERA_LIST) ? com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.CAMERA_LIST
				: com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult.HOME;
	}
	public void reportInitialCommError() { showInitialCommError(); }

	public boolean findDialog(int dialogId) { return isDialogShowing(dialogId); }
	public void showDialogId(int resId) { showDialogById(resId); }

	/** カメラ画面に、その画面のダイアログID(1065: SDカード挿入の案内 など)のダイアログを出させる */
	public void showDialogCameraActivity(final int dialogId)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the two camera activity types get the dialog. With any other front
				// activity, the id is dropped.
				if(currentActivity instanceof com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity)
				{
					((com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity) currentActivity).showDialogId(dialogId);
				} else if(currentActivity instanceof com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity)
				{
					((com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity) currentActivity).showHdcamDialog(dialogId);
				}
			}
		});
	}
	public void showDialog(int resId) { showDialogById(resId); }
	public void showDialog(PleaseWaitDialog.PleaseWaitType type) { showPleaseWait(type); }

	public void showDialog(final com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType type)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showDialogType(type);
				}
			}
		});
	}

	public void showDialogWithMessage(int errorCode, String label) { showCommonErrorDialog(errorCode, label); }
	public void createBaseRequest(String deviceId, int requestCode, JSONObject data) { createNamedRequest(deviceId, requestCode, data); }

	public void abortRequest(String deviceId, int requestCode)
	{
		CameraLogger.logTrace("[" + TAG + "] abort request " + requestCode + " for " + deviceId);
		// Logs, then ends one pending request, which closes the progress when none remain.
		endRequest();
	}

	public void showNoDeviceFound() { showCommonErrorDialog(1, "no device found."); }
	public void showSearchTimeout() { showCommonErrorDialog(1, "search timeout."); }
	public void showSetupFailedDialog() { showCommonErrorDialog(1, "setup failed."); }
	public void showMultipleDevicesError() { showCommonErrorDialog(1, "multiple devices found."); }
	public void showSoftApConnectTimeoutError() { showCommonErrorDialog(10001, "soft AP connect timeout."); }
	public void showAssociateError(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showAssociateFailure(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showSearchFailure(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showSetupWarning(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.error_string_08, screenId); }
	public void showSetupFailedWarning(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.first_setting_setup_failed, screenId); }
	public void showOtherUserWarning(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.other_user_accessing, screenId); }
	public void showNoFanWarning(ScreenId screenId) { showWarningFor(com.zennolor.jp.apcpbdhdcam.R.string.e_no_fan, screenId); }

	/** 画面がいない間に積まれた遷移ダイアログがあるか */
	public boolean hasPendingTransitions() { return !pendingRequests.isEmpty(); }

	/** HDカメラ(HNC800)のHTTP応答を表示中の画面へ渡す */
	public void notifyHnc800Event(final com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.handleHnc800Command(request);
				}
			}
		});
	}

	public void dispatchHdcamResponse(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request) { notifyHnc800Event(request); }
	public void onRequest(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest request) { notifyHnc800Event(request); }

	/** 配信開始までのプログレスを閉じる */
	public void dismissStreamingUi() { hideProgress(); }

	/** 宅外接続の確認ダイアログ(HdcamConnectActivity では showConnecting が出し、showDisconnected が閉じる) */
	public void showConfirmVianaConnectDialog()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showConnecting();
				}
			}
		});
	}

	public void showOutsideConnectConfirmDialog() { showConfirmVianaConnectDialog(); }

	public void closeConfirmVianaConnectDialog()
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractBaseActivity activity = screen();
				if(activity != null)
				{
					activity.showDisconnected();
				}
			}
		});
	}

	/** ログイン失敗: ログイン画面で入力し直させる(画面は HdcamIsLoginError を読んでエラーを出す) */
	public void showLoginError() { setView(ScreenId.HNC800_HDCAM_LOGIN); }

	/** 録画を終えたファイル名を表示する */
	public void showRecordedFile(String fileName) { showTextMessage(fileName); }
	public void showRecordedFileName(String fileName) { showTextMessage(fileName); }

	public void showInitialSettingErrorDialog(int errorCode, String label) { showInitialErrorDialog(errorCode, label); }
	public void notifyRegistHdcamResult(int result) { notifyHdcamResult(result); }
}
