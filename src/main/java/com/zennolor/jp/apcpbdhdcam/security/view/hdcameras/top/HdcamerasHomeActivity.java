/*
 * Hosts the home screen: a side drawer menu, a toolbar slot and one content fragment of three
 * container kinds (add device, camera list, live top). Each screen change builds one
 * FragmentTransaction, lets replaceContainer swap the fragment and record the current and previous
 * kinds, then commits allowing state loss. WebSocket replies and connection, login and firmware
 * events are first offered to the running sequence. Otherwise they go to the fragment field that
 * matches currentContainer, the only one left non-null after a swap. onResume picks the sequence
 * the SequenceRunner starts, and currentDialogTag names the last dialog shown so dismiss, cancel
 * and click handlers know which dialog they face.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoStreamController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.LicenseInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;
import com.zennolor.jp.apcpbdhdcam.security.util.app.CapabilityMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.app.DropboxLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectTjLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.BaseDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home.ActionLogGuidanceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home.BaseMessageDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraFallDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConnectingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.PirDetectionWarningDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2.CustomerRequestDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdcamerasGranTopFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adddevice.AddDeviceFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.GeofenceSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.GoogleMapSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.InitialGeofenceSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.InitialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.LogUploadSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.TutorialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.WebSocketNoticeSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.HdcamerasTopFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides dialog and view clicks, it takes stream start and stop callbacks (onEvent, onCompleted)
 * and the PIR warning confirmation. It also supplies the SequenceRunner to sequences and serves as
 * the ViewManager time source through getTimeMillis.
 */
public class HdcamerasHomeActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener,
        VideoStreamController.EventCallback, VideoStreamController.CompletionCallback, PirDetectionWarningDialog.PirWarningListener, SequenceRunner.RunnerProvider, ViewManager.TimeSource {

    /** コンテナの種別 */
    public enum ContainerType {
        // Camera未登録のマイホーム画面
        ADD_DEVICE,

        // Camera未選択/未登録のマイホーム画面
        GRAN_TOP,

        // Cameraを選択済のマイホーム画面
        TOP;
    }

    /**
     * Stored through setLockState and read by isPresetBlocked; it is separate from the drawer's
     * own lock mode, which setDrawerLocked controls.
     */
    public enum DrawerLockState {
        LOCK,       // ロック
        UNLOCK      // ロック解除
    }

    /**
     * Mutable latitude and longitude pair that GeoLocationTask fills from the two numbers it
     * parses.
     */
    public static class GeoPoint {
        public double latitude;
        public double longitude;
    }

    /**
     * Raw AsyncTask: doInBackground runs fetchLocation on a worker thread, and onPostExecute hands
     * its result to deliverResult on the main thread, which calls exactly one of the two callback
     * methods.
     */
    public static class GeoLocationTask extends AsyncTask {
        public interface LocationCallback2 {
            void onLocationReceived(GeoPoint point);
            void onLocationFailed(Exception ex);
        }

        /**
         * May be null, in which case deliverResult drops the result without calling anything.
         */
        private LocationCallback2 callback;

        public GeoLocationTask(LocationCallback2 cb) {
            this.callback = cb;
        }

        /**
         * Only the first URL is used. The request is a HEAD that does not follow redirects, so the
         * Location header of the first response can be parsed for the pair that follows q= and
         * ends at &. For a Location holding q=35.5,139.7& the two groups give latitude 35.5 and
         * longitude 139.7.
         */
        protected GeoPoint fetchLocation(URL... urls) {
            URL targetUrl = urls[0];
            try {
                HttpURLConnection conn = (HttpURLConnection) targetUrl.openConnection();
                conn.setRequestMethod("HEAD");
                // With redirects followed, the connection would end on the target response, and
                // the location header read below would come from that response instead.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                // When the response has no Location header this is null; matcher() then throws and
                // the catch returns null.
                String redirectUrl = conn.getHeaderField("location");
                CameraLogger.logTrace("redirect result : " + redirectUrl);
                // The connection is closed before parsing, since only the header string is needed
                // from here on.
                conn.disconnect();
                Matcher m = Pattern.compile("q=(-?\\d+.??\\d+),(-?\\d+.??\\d+)&").matcher(redirectUrl);
                // find() takes the first match; no match falls through to the final null.
                if (m.find()) {
                    GeoPoint point = new GeoPoint();
                    point.latitude = Double.parseDouble(m.group(1));
                    point.longitude = Double.parseDouble(m.group(2));
                    return point;
                }
            } catch (Exception err) {
                return null;
            }
            return null;
        }

        protected void deliverResult(GeoPoint result) {
            if (callback == null) return;

            // A null result, from any failure in fetchLocation, becomes an exception with a fixed
            // message instead of a point.
            if (result != null) {
                callback.onLocationReceived(result);
            } else {
                callback.onLocationFailed(new Exception("not get location"));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchLocation((URL[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((GeoPoint) result);
        }
    }

    /**
     * Kept in both halves of the runner's Pair2 custom state; notifyCameraInformation and
     * notifyBaseConnection test the second half to decide which sequence to start.
     */
    private enum SetupState {
        INITIAL_SETTING,
        NORMAL;
    }

    /** コンテナのSET先ID */
    private static final int CONTENT_LAYOUT_ID = R.id.container;

    // ------------------- 各画面 -----------------------

    /** 左からスライドさせて表示するメニューリスト */
    private DrawerLayout drawerLayout;
    /** アクションバーフラグメント */
    private FrameLayout toolbarContainer;
    /** 左からスライドするメニューリスト */
    private ListView drawerList;
    /** ListView下部用の境界グラデーション */
    private View gradientView;

    /**
     * drawerImage and titleMenuText are found only when onCreate runs past its early return for
     * the initial state, so the methods that touch the icon check for null first.
     */
    private ImageView drawerImage;
    private TextView titleMenuText;

    /**
     * Created in onCreate after its early return for the initial state, so it is null whenever
     * that return is taken.
     */
    private SequenceRunner sequenceRunner;
    /**
     * A license message waiting to be shown: notifyPendingMessage stores it, and it is shown once,
     * either there or when the drawer next opens, after which the flag is cleared.
     */
    private boolean hasPendingMessage = false;
    private String pendingMessage;

    /** IP設定ダイアログ */
    HdcamDialogFragment ipSettingDialog;

    //============================= 各画面用フラグメント ==================================

    /** 現在表示中のコンテナの種別 */
    private HdcamerasHomeActivity.ContainerType currentContainer = HdcamerasHomeActivity.ContainerType.ADD_DEVICE;

    /** カメラ未選択/未登録用フラグメント */
    private AddDeviceFragment addDeviceFragment = null;
    /** カメラ未選択/登録済用フラグメント */
    private HdcamerasGranTopFragment granTopFragment = null;
    /** カメラ選択済用フラグメント */
    private HdcamerasTopFragment topFragment = null;

    private HdcamerasBaseFragment currentFragment;

    /** トップ画面表示中に、左からスライドして開くメニューを表示中 */
    private boolean menuFlag = false;

    /** ストリーミングの状態 */
    private boolean streamingFlag = false;

    /** ロックの状態 */
    private DrawerLockState lockState = HdcamerasHomeActivity.DrawerLockState.LOCK;

    /**
     * onSequenceStep ignores every step while this is false; finishStartUp clears it.
     */
    private boolean pendingStepFlag = false;
    /**
     * Set in onResume when the launch action is the lullaby-setting one; onResume never clears it,
     * only setLullabySetting does.
     */
    private boolean lullabySettingFlag = false;

    /**
     * The three notification actions that onResume tests with hasLaunchAction, in the order live,
     * recording list, lullaby setting; the first match sets mLaunchType.
     */
    private static final String NOTIFY_ACTION_LIVE_TAG = "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION";
    private static final String NOTIFY_ACTION_REC_TAG = "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION";
    private static final String NOTIFY_ACTION_LULLABY_SETTING_TAG = "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION";

    /**
     * Replaced by the hash of a random UUID on every onResume; getTimeMillis multiplies it, so its
     * values change from one resume to the next.
     */
    private int requestTicket = 0;

    /**
     * Reseeded on each getTimeMillis call, so the number it gives depends only on the seed.
     */
    private Random random = new Random();

    /**
     * Null until the first onResume sets it.
     */
    private HomeLaunchInfo.LaunchType mLaunchType;

    /**
     * True at start and re-armed by every onUiEvent. In onRemoteLoginFailed a 401 during
     * auto-login shows the password-error dialog only while this is true and then clears it, so a
     * second 401 before the next UI event shows DIA034 and cancels the connection instead.
     */
    private boolean loginDialogAllowed = true;

    /***
     * トップ画面を設定する
     * @param arguments フラグメントに渡す引数
     */
    private void viewTopScreen(Bundle arguments) {
        // Already on TOP: no new fragment is built and the drawer lock and orientation stay as
        // they are, so repeated calls keep the running live fragment.
        if (this.currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            // Top画面の場合は画面遷移しない
            return;
        }
        CameraLogger.logTrace("Screen change:viewTopScreen");
        // The commit sits in finally so the transaction is committed even if replaceContainer
        // throws; commitAllowingStateLoss lets the change run after the activity state has been
        // saved.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        try {
            // 画面遷移 = TopFragmentを表示.
            replaceContainer(HdcamerasHomeActivity.ContainerType.TOP, transaction, arguments);
        } finally {
            transaction.commitAllowingStateLoss();
        }
        // ToolBar表示
        setDrawerLocked(false);
        // 画面回転する
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * コンテナにフラグメントを設定する
     * @param type 画面種別
     * @param transaction トランザクション
     */
    private void replaceContainer(HdcamerasHomeActivity.ContainerType type, FragmentTransaction transaction) {
        replaceContainer(type, transaction, null);
    }

    /***
     * コンテナにフラグメントを設定する
     * @param type 画面種別
     * @param transaction トランザクション
     * @param arguments フラグメントに渡す引数
     */
    private void replaceContainer(HdcamerasHomeActivity.ContainerType type, FragmentTransaction transaction, Bundle arguments) {
        // This local shadows the field, which is set at the end only once the switch has produced
        // a fragment.
        HdcamerasBaseFragment currentFragment;
        // The previous kind is read before currentContainer changes. reloadContainer sets
        // currentContainer to null first, so after a reload previousContainer is null and a
        // rebuilt TOP gets TransitionalState NONE.
        HdcamerasHomeActivity.ContainerType previousScreen = currentContainer;
        previousContainer = previousScreen;
        currentContainer = type;

        // Swipe is enabled for every kind and turned off again only for GRAN_TOP below.
        appController.setSwipeEnabled(true);

        // All three typed references are cleared so only the new fragment's field is non-null;
        // code that checks currentContainer and then dereferences the matching field depends on
        // this.
        addDeviceFragment = null;
        granTopFragment = null;
        topFragment = null;

        switch (type) {
            case ADD_DEVICE:
                // Camera未登録の Top画面用
                addDeviceFragment = new AddDeviceFragment();
                currentFragment = addDeviceFragment;
                break;
            case GRAN_TOP:
                // Cameraリスト 画面用
                granTopFragment = new HdcamerasGranTopFragment();
                currentFragment = granTopFragment;

                appController.setSwipeEnabled(false);
                break;
            case TOP:
                // Live表示 画面用
                topFragment = new HdcamerasTopFragment();
                currentFragment = topFragment;

                // The live fragment learns where it came from: previous GRAN_TOP gives GRAN_TOP,
                // previous ADD_DEVICE gives ADD_DEVICE, and anything else, including null after a
                // reload, gives NONE.
                HomeViewState.TransitionalState targetState = HomeViewState.TransitionalState.NONE;
                if (previousScreen == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
                    targetState = HomeViewState.TransitionalState.GRAN_TOP;
                }
                else if (previousScreen == HdcamerasHomeActivity.ContainerType.ADD_DEVICE) {
                    targetState = HomeViewState.TransitionalState.ADD_DEVICE;
                }
                topFragment.setTopState(targetState);
                break;
            default:
                return;
        }
        // Only staged here under the tag ContainerFragment; the caller commits the transaction.
        transaction.replace(CONTENT_LAYOUT_ID, currentFragment, "ContainerFragment");

        this.currentFragment = currentFragment;
    }

    /**
     * メニュー表示
     * @param item メニュー項目
     */
    private void onMenuItemSelected(DrawerMenuItem item) {
        // Items are identified by their title string resource, so each case matches the id passed
        // when buildDrawerItems made the item.
        CameraLogger.logTrace("item = " + this.getString(item.getTitleRes()));
        // The live screen's transitional state is reset to NONE before any item acts.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.setTopState(HomeViewState.TransitionalState.NONE);
        }

        AppLauncher launcher;
        switch (item.getTitleRes()) {
            case R.string.hdcameras_cloud_service_title:
                // Without a signed-in account the sign-in dialog opens; otherwise the cloud
                // service settings screen.
                if (CloudManager.getInstance().getAccountName().isEmpty()) {
                    appController.navigate(ScreenId.HDCAMERAS_CLOUD_SIGN_IN_DIA);
                } else {
                    appController.navigate(ScreenId.HDCAMERAS_CLOUD_SERVICE_SETTINGS);
                }
                break;

            case R.string.hdcameras_detection_log:
                appController.navigate(ScreenId.HDCAMERAS_EVENT_LOG);
                break;

            case R.string.hdcameras_dropbox:
                launcher = new AppLauncher(this, new DropboxLauncher());
                launcher.launch();
                break;

            case R.string.hdcameras_eolia:
                launcher = new AppLauncher(this, new EoliaLauncher());
                launcher.launch();
                break;

            case R.string.hdcameras_home_network:
                appController.navigate(ScreenId.HDCAMERAS_HNS_LAUNCH);
                break;

            case R.string.hdcameras_home_network_jp:
                launcher = new AppLauncher(this, new HmdectTjLauncher());
                launcher.launch();
                break;

            case R.string.hdcameras_menu_store: {
                // Only the Canada country code picks the Canada shop link; every other code,
                // including an unset one, gets the USA link.
                int area = appSettings.getCountryCode();
                CameraLogger.logTrace("country = " + area);
                String url = area == HDCAMERAS_COUNTRY_NAME.CANADA.getCode()
                        ? getString(R.string.hdcameras_link_shop_canada)
                        : getString(R.string.hdcameras_link_shop_usa);
                openUrl(url);
                break;
            }

            case R.string.hdcameras_menu_support:
                appController.navigate(ScreenId.HDCAMERAS_SUPPORT);
                break;

            case R.string.hdcameras_recording_list:
                appController.navigate(ScreenId.HDCAMERAS_RECORDING_LIST);
                break;

            case R.string.hdcameras_registration:
                // A forced log upload starts asynchronously and navigation to device selection
                // does not wait for it; the callback only logs.
                LogUploadHelper.instance().uploadForceAsync(new LogUploadHelper.UploadCallback() {
                    @Override
                    public void onUploadFinished(LogUploadHelper helper) {
                        CameraLogger.logTrace("Start initial : LogUpload Force !");
                    }
                });
                appController.navigate(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
                break;

            case R.string.hdcameras_settings:
                appController.navigate(ScreenId.HDCAMERAS_SETTING_LIST);
                break;

            case R.string.hdcameras_useful_feature_menu:
                // The badge is cleared once the menu has been opened while it shows, which removes
                // it from the next drawer build.
                if (this.appSettings.hasUsefulFeatureBadge()) {
                    this.appSettings.setUsefulFeatureViewed(true);
                }
                appController.navigate(ScreenId.HDCAMERA_USEFULL_FEATURE);
                break;

            default:
                break;
        }

        // Settings are committed after every selection, even one that matches no case.
        this.appSettings.commitSettings();
        // navigate may have moved the current screen; prepareTransition is skipped while it is
        // still START_HOME, but showCameraSettings runs either way.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            if (this.appController.getCurrentScreen() != ScreenId.START_HOME) {
                topFragment.prepareTransition();
            }
            topFragment.showCameraSettings(this);
        }

        // The drawer closes after every selection.
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 実行中シーケンスへ応答を通知する
     * @return 通知した場合は真
     */
    private boolean handleSequenceCallback(WebSocketMessage message, int result) {
        // Two checks run in order on the runner's current sequence. On TOP a LogUploadSequence
        // takes codes 30406, 30407 and 30402 when the message's sequence id equals its pending
        // request count; on TOP or GRAN_TOP a GoogleMapSequence takes 30406, 30407, 30609 and
        // 30613 when the id equals its request id. Result 0 calls onRequestSucceeded, any other
        // value onRequestFailed. Example: on GRAN_TOP with a GoogleMapSequence whose request id is
        // 7, a message with id 7, code 30609 and result 0 reaches onRequestSucceeded(30609, json)
        // and true is returned.
        Sequence sequence = null;
        // ログ・アップロードシーケンス
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            sequence = getSequenceRunner().getCurrentSequence();
            if ((sequence != null) && (sequence instanceof LogUploadSequence)) {
                int sequenceId = message.getSequenceId();
                LogUploadSequence requestedSequence = (LogUploadSequence) sequence;

                if (sequenceId == requestedSequence.getPendingRequestCount()) {
                    boolean isRequestLogUpload = (message.getRequestCode() == 30406)
                            || (message.getRequestCode() == 30407)
                            || (message.getRequestCode() == 30402);

                    if (isRequestLogUpload) {
                        CameraLogger.logTrace("SequenceCallback notify to log upload sequence requestCode=" + message.getRequestCode());
                        if (result == 0) {
                            requestedSequence.onRequestSucceeded(message.getRequestCode(), message.getJson());
                        } else {
                            requestedSequence.onRequestFailed(message.getRequestCode(), message.getJson());
                        }
                        return true;
                    }
                }
            }
        }

        // GoogleMap Sequence
        if ((currentContainer == HdcamerasHomeActivity.ContainerType.TOP) || (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP)) {
            sequence = getSequenceRunner().getCurrentSequence();
            if ((sequence != null) && (sequence instanceof GoogleMapSequence)) {
                int sequenceId = message.getSequenceId();
                GoogleMapSequence requestedSequence = (GoogleMapSequence) sequence;

                if (sequenceId == requestedSequence.getRequestId()) {
                    int requestCode = message.getRequestCode();
                    boolean isRequestGoogleMap = (requestCode == 30406)
                            || (requestCode == 30407)
                            || (requestCode == 30609)
                            || (requestCode == 30613);

                    if (isRequestGoogleMap) {
                        CameraLogger.logTrace("SequenceCallback notify to StartUpGoogleMap sequence requestCode =" + requestCode);
                        if (result == 0) {
                            requestedSequence.onRequestSucceeded(requestCode, message.getJson());
                        } else {
                            requestedSequence.onRequestFailed(requestCode, message.getJson());
                        }
                        return true;
                    }
                }
            }
        }
        // False tells the caller to handle the message in its normal flow.
        return false;
    }

    /**
     * 表示中のダイアログを閉じる
     */
    private void dismissTransientDialogs() {
        // Run from onPause. The common error dialog and the custom dialog are inherited fields and
        // are dropped once dismissed.
        if (commonErrorDialog != null && commonErrorDialog.getShowsDialog()) {
            commonErrorDialog.dismiss();
            commonErrorDialog = null;
            CameraLogger.logTrace("CommonErrDialog dismiss.");
        }

        if (currentDialog != null && currentDialog.isShowing()) {
            dismissCustomDialog();
            CameraLogger.logTrace("CustomDialog dismiss.");
        }

        // A remote-connecting dialog is left open. For any other tag dismissRemoteDialog runs,
        // which closes the progress dialog unless the settings keep it and closes only the remote
        // dialogs it recognises.
        if (!TextUtils.isEmpty(currentDialogTag) &&
                !HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING.name().equals(currentDialogTag)) {
            dismissRemoteDialog();
        }
    }


    /**
     * The title of the last dialog passed to showDialog, used as its fragment tag in lookups. It
     * starts null and is set to an empty string when a handler closes the tracked dialog;
     * TextUtils.isEmpty treats both alike.
     */
    private String currentDialogTag;

    /**
     * Screen change to Gran Top
     */
    private void viewGranTopScreen() {
        // Same flow as viewTopScreen: the guard keeps an existing camera list, and the transition
        // state is cleared inside the transaction block before the swap.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            return;
        }
        CameraLogger.logTrace("Screen change:viewGranTopScreen");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        try {
            appSettings.clearTransitionState();
            replaceContainer(HdcamerasHomeActivity.ContainerType.GRAN_TOP, transaction);
        } finally {
            transaction.commitAllowingStateLoss();
        }

        // ToolBar表示
        setDrawerLocked(false);
        // 画面回転する
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Screen change to No Camera (デフォルト状態)
     */
    private void viewNoCameraScreenDefault() {
        // With false, nothing happens when ADD_DEVICE is already shown.
        viewNoCameraScreen(false);
    }

    // CHECKSTYLE:OFF

    /**
     * サイドドロワーの表示項目を作成
     * @return ドロワーに表示する ListViewの内容表示情報.
     */
    private List<DrawerItem> buildDrawerItems() {
        // Built as an anonymous ArrayList subclass whose initializer adds the items, and it also
        // shows or hides the sign-in label as a side effect. Order: cloud service, recording list
        // and detection log, settings, support, useful features, registration, store. Example:
        // with a registered base, no cameras and no cloud-compatible device, the list is settings,
        // support, registration and store.
        return new ArrayList<DrawerItem>() {{
            HdcamerasHomeActivity ctx = HdcamerasHomeActivity.this;

            if (CloudManager.getInstance().hasCompatibleDevice()) {
                add(new DrawerMenuItem(R.string.hdcameras_cloud_service_title, R.drawable.cloud, true));
                ((TextView) findViewById(R.id.txt_sing_in_id)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.txt_sing_in_id)).setVisibility(View.INVISIBLE);
            }

            // getCameraInfos queries the stored bases on each call. The two recording entries take
            // their enabled state from hasRecordingList, so they show but cannot be tapped while
            // it is false.
            if (!HdCameraManager.getInstance().isBaseRegistered() || getCameraInfos().length != 0) {
                add(new DrawerMenuItem(R.string.hdcameras_recording_list, R.drawable.recordinglist, hasRecordingList()));
                add(new DrawerMenuItem(R.string.hdcameras_detection_log, R.drawable.ic_eventlog, hasRecordingList()));
            }
            // The settings badge comes from hasSettingsBadge, that is, any base or camera flagged
            // for a firmware update.
            add(new DrawerMenuItem(R.string.hdcameras_settings, R.drawable.settings_menu, true, hasSettingsBadge()));
            add(new DrawerMenuItem(R.string.hdcameras_menu_support, R.drawable.support, true));

            if (getCameraInfos().length != 0 && !(ctx.isJapanBuild())) {
                add(new DrawerMenuItem(R.string.hdcameras_useful_feature_menu, R.drawable.usefulfeature, true, appSettings.hasUsefulFeatureBadge()));
            }

            // Only this item gets a Context, which createView uses to restyle the registration
            // row.
            add(new DrawerMenuItem(R.string.hdcameras_registration, R.drawable.add_device_menu, true, getApplicationContext()));
            if (!(ctx.isJapanBuild())) {
                add(new DrawerMenuItem(R.string.hdcameras_menu_store, R.drawable.shop, true));
            }
        }};
    }

    /**
     * Japan buildの場合には true.
     * @return 判定結果.
     */
    private boolean isJapanBuild() {
        // Returns false, so every caller takes its non-Japan branch.
        return false;
    }

    /**
     * サイドメニュー "再生リスト" 表示可能状態か否か.
     * @return 再生リスト表示可否. 可能状態なら真.
     */
    private boolean hasRecordingList() {
        // Offline gives false at once. Only non-null bases that are connected and have no firmware
        // status count; a counted base with no cameras is skipped, and any of its cameras with a
        // firmware status makes the whole method return false. Example: base A connected with two
        // idle cameras and base B connected with one camera being updated give false, whichever
        // base comes first.
        if (!networkManager.isConnected()) return false;

        boolean result = false;
        for (BaseInformation baseInfo : this.appSettings.getBaseInformations()) {
            if (baseInfo == null) continue;
            if (networkManager.isBaseConnected(baseInfo.getVianaId())
                    && FirmwareUpdateManager.getInstance().getBaseStatus(baseInfo.getVianaId()) == null) {
                CameraInfo[] cameraInfos = this.appSettings.getCameraInfos(baseInfo.getVianaId());
                if (cameraInfos == null || cameraInfos.length <= 0) {
                    // No Camera
                    continue;
                }
                // 更新中カメラ有り判定.
                for (int i = 0; i < cameraInfos.length; i++) {
                    if (FirmwareUpdateManager.getInstance().getCameraStatus(baseInfo.getVianaId(), cameraInfos[i].getCameraId()) != null) return false;
                }
                // Set only after every camera of a qualifying base has been checked.
                result = true;
            }
        }
        return result;
    }

    /**
     * サイドメニュー "設定" アイテムバッチ表示.
     * @return 表示の場合、真.
     */
    private boolean hasSettingsBadge() {
        // True as soon as any base reports a firmware update or any camera has getFirmwareUpdate()
        // equal to 1; null bases, null camera arrays and null cameras are skipped, and no bases at
        // all give false.
        for (BaseInformation baseInfo : this.appSettings.getBaseInformations()) {
            if (baseInfo == null) continue;
            if (baseInfo.isFirmwareUpdate()) {
                return true;
            }
            CameraInfo[] cameraInfos = this.appSettings.getCameraInfos(baseInfo.getVianaId());
            if (cameraInfos == null) continue;
            for (CameraInfo ci : cameraInfos) {
                if (ci == null) continue;
                if (ci.getFirmwareUpdate() == 1) {
                    return true;
                }
            }

        }
        return false;
    }

    // CHECKSTYLE:ON

    /**
     * サイドメニューの項目表示用アダプタ.
     */
    private static class DrawerAdapter extends BaseAdapter {
        /**
         * Adapter over the list from buildDrawerItems; updateItems refills that same list object
         * instead of replacing it.
         */
        private LayoutInflater inflater;
        private int layoutResId;
        private List<DrawerItem> items;

        public DrawerAdapter(Context context, int layoutResId, List<DrawerItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = layoutResId;
            this.items = items;
        }

        public DrawerItem getDrawerItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        /**
         * Clearing and re-adding in place keeps the adapter's list reference; notifyDataSetChanged
         * then makes the ListView rebuild its rows.
         */
        public void updateItems(List<DrawerItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDrawerItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every DrawerMenuItem reports LIST_ITEM, ordinal 0.
            return getDrawerItem(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // createView inflates a fresh row on each call; for a type that matches neither
            // constant the result stays null.
            View resultView = null;
            int itemViewType = getItemViewType(position);
            if (HdcamerasHomeActivity.DrawerItemType.LIST_ITEM.ordinal() == itemViewType) {
                resultView = getDrawerItem(position).createView(inflater, R.layout.hdcameras_home_activity_drawer_list_item_2, parent, convertView);
            } else if (HdcamerasHomeActivity.DrawerItemType.HEADER_ITEM.ordinal() == itemViewType) {
                resultView = getDrawerItem(position).createView(inflater, R.layout.hdcameras_home_activity_drawer_header_item, parent, convertView);
            }
            return resultView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows cannot be clicked in the ListView, so onItemClick never receives them.
            return getDrawerItem(position).isEnabledItem();
        }
    }

    /** ListView項目の種別 */
    public enum DrawerItemType {
        /** リスト項目 */
        LIST_ITEM,
        /** ヘッダ項目 */
        HEADER_ITEM;
    }

    /** ListView項目 */
    public interface DrawerItem {
        /**
         * Rows are built by the item itself; the adapter supplies the inflater, the layout and the
         * parent.
         */
        View createView(LayoutInflater inflater, int layoutResId, ViewGroup parent, View convertView);
        boolean isEnabledItem();
        int getViewType();
    }

    /**
     * ListViewの表示アイテム.
     */
    private static class DrawerMenuItem implements DrawerItem {
        /**
         * Three constructors: only the Context one enables the registration styling in createView,
         * and only the boolean one sets badgeShown.
         */
        private int titleRes;
        private int iconRes;
        private boolean enabled;
        private boolean badgeShown;
        private Drawable iconDrawable;
        private Context context;

        public DrawerMenuItem(int titleRes, int iconRes, boolean enabled) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.enabled = enabled;

        }

        public DrawerMenuItem(int titleRes, int iconRes, boolean enabled, Context context) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.context = context;
        }

        public DrawerMenuItem(int titleRes, int iconRes, boolean enabled, boolean badgeShown) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.badgeShown = badgeShown;
        }
        public int getTitleRes() {
            return titleRes;
        }

        @Override
        public View createView(LayoutInflater inflater, final int layoutResId, final ViewGroup parent, final View convertView) {
            // Inflated without attaching, since the ListView attaches the row itself.
            View root = inflater.inflate(layoutResId, parent, false);
            TextView titleView = (TextView) root.findViewById(R.id.text);
            ImageView iconView = (ImageView) root.findViewById(R.id.icon);
            titleView.setText(getTitleRes());
            // The registration styling is chosen by comparing the displayed text with the
            // registration string, which needs the context that only that item carries.
            if (context != null){
                if(titleView.getText().equals(context.getString(R.string.hdcameras_registration))){
                    titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    titleView.setTextColor(context.getResources().getColor(R.color.hdcameras_blue_solid));
                    // Margins are given in dp and turned into pixels for the screen density,
                    // truncated by the int cast; at density 2.0 the icon's left margin of 12
                    // becomes 24 px, and the title's 15 and 5 become 30 and 10 px.
                    int topValueDp = 0;
                    int leftValueDp = 12;
                    int topValuePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            topValueDp, context.getResources().getDisplayMetrics());
                    int leftValuePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            leftValueDp, context.getResources().getDisplayMetrics());
                    // The icon and title get FrameLayout and LinearLayout params, which must match
                    // their parents in the row layout because each parent reads them at layout
                    // time.
                    FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    iconParam.setMargins(leftValuePx,topValuePx,0,0);
                    iconView.setLayoutParams(iconParam);

                    int itemTopValueDp = 5;
                    int itemLeftValueDp = 15;
                    int itemTopValuePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            itemTopValueDp, context.getResources().getDisplayMetrics());
                    int itemLeftValuePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            itemLeftValueDp, context.getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemParam.setMargins(itemLeftValuePx,itemTopValuePx,0,0);
                    titleView.setLayoutParams(itemParam);
                }
            }
            // A disabled item shows its title in the disabled state.
            titleView.setEnabled(isEnabledItem());

            int iconRes = getIconRes();
            // An icon resource of -1 means the item's Drawable is used instead of a resource.
            if (iconRes == -1) {
                // set drawable.
                iconView.setImageDrawable(getIconDrawable());
            } else {
                iconView.setImageResource(getIconRes());
            }

            // GONE, not INVISIBLE, so a row without a badge reserves no space for it.
            root.findViewById(R.id.badge).setVisibility(isBadgeShown() ? View.VISIBLE : View.GONE);
            return root;
        }

        public int getIconRes() {
            return iconRes;
        }

        @Override
        public boolean isEnabledItem() {
            return enabled;
        }

        public boolean isBadgeShown() {
            return badgeShown;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        @Override
        public int getViewType() {
            return DrawerItemType.LIST_ITEM.ordinal();
        }
    }

    /** ツールバーのクリックリスナー. */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        // One listener for all toolbar buttons, handed out by getToolbarClickListener and
        // dispatched on the clicked view's id.
        @Override
        public void onClick(View v) {
            // Toolbar配下のボタンクリックを、ここで一括ハンドリングする
            switch (v.getId()) {
                case R.id.toolbar_drawer :// ドロワーを開閉
                    CameraLogger.logTrace("toolbar_drawer");
                    drawerLayout.openDrawer(Gravity.START);
                    break;
                case R.id.toolbar_settings :
                    CameraLogger.logTrace("toolbar_settings");
                    // Ignored while allowQuickAction is false.
                    if (! HdcamerasHomeActivity.this.isBackAllowed()) { return; }

                    HdcamerasHomeActivity.this.appSettings.commitSettings();
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {

                        topFragment.showCameraSettings(HdcamerasHomeActivity.this);
                    }
                    break;
                case R.id.toolbar_trash_action_log :
                    // The trash button only asks; a positive answer reaches
                    // onClick(DialogInterface, int), which disables the action count log on the
                    // live fragment.
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA263_DISABLE_ACTION_COUNT_LOG));
                    break;
                case R.id.toolbar_cam_icon_home :
                    // The rating tracker may mark the home icon as tapped; the camera selection
                    // and four cache categories are then cleared before deciding where to go.
                    RatingTracker tracker = new RatingTracker();
                    if (tracker.shouldShowRateDialog(HdcamerasHomeActivity.this.getApplicationContext())){
                        HdcamerasHomeActivity.this.appSettings.setHomeIconTapped(true);
                    }
                    HdcamerasHomeActivity.this.appSettings.resetCameraSelection();
                    HdcamerasHomeActivity.this.appSettings.clearCache(CacheCategory.BASE_SETTINGS);
                    HdcamerasHomeActivity.this.appSettings.clearCache(CacheCategory.CAMERA_SETTINGS);
                    HdcamerasHomeActivity.this.appSettings.clearCache(CacheCategory.SMART_PHONE_LIST);
                    HdcamerasHomeActivity.this.appSettings.clearCache(CacheCategory.NETWORK_IP_SETTING);

                    // On the live screen in camera mode, live view mode shows the camera settings
                    // and any other mode is handled like Back; everywhere else the camera list is
                    // shown, which does nothing when it is already shown.
                    if (HdcamerasHomeActivity.this.currentContainer == HdcamerasHomeActivity.ContainerType.TOP &&
                            HdcamerasHomeActivity.this.topFragment.isCameraMode()) {
                        if(!appSettings.isLiveViewMode()) {
                            HdcamerasHomeActivity.this.topFragment.handleBackKey(HdcamerasHomeActivity.this);
                        } else {
                            HdcamerasHomeActivity.this.topFragment.showCameraSettings(HdcamerasHomeActivity.this);
                        }
                    } else {
                        // Camera選択表示
                        HdcamerasHomeActivity.this.showContainer(ContainerType.GRAN_TOP);
                    }
                    break;
                case R.id.toolbar_setting_cam :// 選択CameraのSetting.
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                        topFragment.prepareTransition();
                    }
                    // The camera setting screen edits the base that is currently selected.
                    HdcamerasHomeActivity.this.appSettings.setSettingTargetBaseId(HdcamerasHomeActivity.this.appSettings.getSelectedBaseId());
                    HdcamerasHomeActivity.this.appSettings.commitSettings();
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                        topFragment.setTopState(HomeViewState.TransitionalState.SETTING);
                        topFragment.showCameraSettings(HdcamerasHomeActivity.this);
                    }
                    HdcamerasHomeActivity.this.appController.navigate(ScreenId.HDCAMERAS_CAMERA_SETTING);
                    CameraLogger.logTrace("toolbar camera setting TOP013");
                    break;
                // Camera switching works only on the live screen; elsewhere these buttons do
                // nothing.
                case R.id.prev_button :// 選択カメラの変更.
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                        topFragment.prepareTransition();
                        topFragment.selectPreviousCamera(HdcamerasHomeActivity.this);
                    }
                    break;
                case R.id.next_button :// 選択カメラの変更.
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                        topFragment.prepareTransition();
                        topFragment.selectNextCamera(HdcamerasHomeActivity.this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // ------------------- 各フラグメント・シーケンス・ダイアログから参照される状態 -------------------

    /** 直前に表示していたコンテナの種別 */
    private HdcamerasHomeActivity.ContainerType previousContainer;
    /** カメラ一覧からライブ開始を要求された */
    private boolean cameraListLiveRequested = false;
    /** ストリーム停止の保留 */
    private boolean pendingStop = false;
    /** 位置選択中 */
    private boolean locationSelecting = false;
    /** 録画一覧表示モード */
    private boolean recordListMode = false;
    /** トップフラグメントの状態 */
    private int fragmentState = 0;
    /** 画面回転のロック状態 */
    private int orientationLock = 0;
    /** Rotation in degrees of the live camera's image, from the stream start reply. */
    private int cameraRotate = 0;
    /** 範囲指定チュートリアルの表示状態 */
    private final TutorialState tutorialState = new TutorialState();

    /**
     * 範囲指定チュートリアルの表示状態.
     */
    public class TutorialState {
        /**
         * Cleared by onTutorialClosed.
         */
        public boolean isRectangleTutorialShowing = false;

        /** 下部ウィンドウ型のレイアウト(TOP013)か */
        public boolean isWindowLayout() {
            return appSettings.isDeviceKindFive();
        }

        /** チュートリアルを閉じた後、範囲指定の要求(30329)を続ける */
        public void onTutorialClosed() {
            // The flag is cleared first; the follow-up request 30329 goes to the live fragment
            // only when TOP is shown, so closing on another screen only clears the flag.
            isRectangleTutorialShowing = false;
            if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
                topFragment.handleRequestResult(30329);
            }
        }
    }

    public TutorialState getTutorialState() {
        return tutorialState;
    }

    /** 全画面表示(ツールバー非表示)か */
    public boolean isAllDisp() {
        // Any visibility other than VISIBLE counts as full screen; before onCreate finds the
        // container this returns false.
        return toolbarContainer != null && toolbarContainer.getVisibility() != View.VISIBLE;
    }

    public boolean isBarShowing() {
        return currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null && topFragment.isBarShown();
    }

    /** 表示中のポップアップ(ダイアログ)のビュー. 無い場合は null */
    public View getPopupView() {
        // Looks up the fragment registered under the tracked tag and returns the decor view of its
        // dialog window; no tag, a non-dialog fragment or a dialog not yet created all give null.
        if (TextUtils.isEmpty(currentDialogTag)) return null;
        Fragment fragment = getFragmentManager().findFragmentByTag(currentDialogTag);
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
        }
        return null;
    }

    public NetworkController getRemoteConnection() {
        return networkManager;
    }

    public void cancelRemoteConnection() {
        // true makes onRemoteConnectCancel send the cancel to the controller instead of showing
        // the stopped state.
        onRemoteConnectCancel(true);
    }

    public void onMessageDialogClosed() {
        CameraLogger.logTrace("onMessageDialogClosed");
        // Clearing the tag keeps later dismiss and click handlers from acting on a dialog that is
        // already gone.
        currentDialogTag = "";
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            topFragment.refreshRemoteState();
        }
    }

    public void onCameraFallDialogAction() {
        CameraLogger.logTrace("onCameraFallDialogAction");
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            topFragment.refreshRemoteState();
        }
    }

    public void refreshHome() {
        reloadContainer();
    }

    /**
     * The live fragment prepares its transition before the area position setting screen opens.
     */
    public void startPositionSetting() {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            topFragment.prepareTransition();
        }
        appController.navigate(ScreenId.HDCAMERAS_GEOFENCE_SETTING_AREA_POSITION);
    }

    /** Before a recording plays, the top screen stops its bar timer and live view. */
    public void prepareRecordPlay() {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            topFragment.prepareTransition();
        }
    }

    /** True once a reconnect has been marked as required (setReconnectRequired). */
    public boolean isRestartRequired() {
        return appSettings.isReconnectRequired();
    }

    public HdcamerasHomeActivity.ContainerType getPreviousContainer() {
        return previousContainer;
    }

    public boolean isCameraListLiveRequested() {
        return cameraListLiveRequested;
    }

    public void setCameraListLiveRequested(boolean requested) {
        cameraListLiveRequested = requested;
    }

    public boolean isPendingStop() {
        return pendingStop;
    }

    public void setPendingStop(boolean pendingStop) {
        this.pendingStop = pendingStop;
    }

    public void setLocationSelecting(boolean selecting) {
        locationSelecting = selecting;
        // The drawer locks while selecting; setDrawerLocked keeps it locked on TOP outside
        // recording list mode whatever is passed.
        setDrawerLocked(selecting);
    }

    /** While no location is chosen, the set-area-position dialog guides the user. */
    public void showLocationGuidance() {
        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA175_PLEASE_SET_AREA_POSITION));
    }

    public void hideLocationGuidance() {
        // Found by the DIA175 tag; currentDialogTag is not changed here.
        DialogFragment guidance = (DialogFragment) getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.DIA175_PLEASE_SET_AREA_POSITION.name());
        if (guidance != null) {
            guidance.dismissAllowingStateLoss();
        }
    }

    /** The icon of the title bar. */
    public void hideTitleIcon() {
        if (drawerImage != null) {
            drawerImage.setVisibility(View.GONE);
        }
    }

    /** Shows the title-bar icon as the back button, or hides it. */
    public void setBackVisible(boolean visible) {
        if (drawerImage != null) {
            drawerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Presets are blocked while the preset setting is not open (30331 unlocks, 30332 locks). */
    public boolean isPresetBlocked() {
        return lockState == DrawerLockState.LOCK;
    }

    /** The geofence setting (30609) is done: the progress closes and the result is shown. */
    public void onGeofenceSettingCompleted() {
        dismissProgressDialog();
        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA188_GEOFENCE_COMPLETED));
    }

    /** No location within the geofence timer: the geofence sequence gets the failed step (1). */
    public void notifyLocationTimeout() {
        Sequence sequence = getSequenceRunner().getCurrentSequence();
        // Only a running GeofenceSequence receives the failed step; any other sequence is left
        // alone.
        if (sequence instanceof GeofenceSequence) {
            ((GeofenceSequence) sequence).onResult(1);
        }
    }

    public void setRecordListMode(boolean recordListMode) {
        this.recordListMode = recordListMode;
    }

    public boolean isShowingRec() {
        return recordListMode;
    }

    public void setFragmentState(int state) {
        fragmentState = state;
    }

    public void setOrientationLock(int lock) {
        orientationLock = lock;
    }

    public void setCameraRotate(int degrees) {
        cameraRotate = degrees;
    }

    /** リレー接続のプレビュー中か */
    public boolean isPreviewMode() {
        return networkManager.isRelayModeActive();
    }

    public boolean isActive() {
        // hasWindowFocus is false while another window, such as a dialog, has focus, so this reads
        // false then too.
        return !isFinishing() && hasWindowFocus();
    }

    public boolean isBaseConnected() {
        return networkManager.isBaseConnected();
    }

    public void disconnectBase() {
        networkManager.disconnect();
    }

    public boolean isOutsideConnection() {
        return appController.hasRemoteConnection();
    }

    public void clearOutsideConnection() {
        appController.disconnectRemote();
    }

    public void sendUiEvent(UiEvent event) {
        onUiEvent(event);
    }

    public void switchScreen(UiEvent event) {
        appController.selectTab(event);
    }

    public void dismissCustomDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public String[] getBaseList() {
        // One viana id per stored base entry, in the SparseArray's key order; a null query result
        // gives an empty array.
        SparseArray<BaseInfoEntry> entries = SecurityBaseInfoUtility.getAllSecurityBaseInfo(modelInterface.getAppContext().getContentResolver());
        int count = (entries == null) ? 0 : entries.size();
        String[] list = new String[count];
        for (int i = 0; i < count; i++) {
            list[i] = entries.valueAt(i).vianaId;
        }
        return list;
    }

    public CameraInfo[] getCameraList() {
        return getCameraInfos();
    }

    /** 選択中以外のカメラ */
    public CameraInfo[] getOtherCameras() {
        // A camera is left out only when both its base viana id and its camera number match the
        // selection. Example: with base X camera 2 selected, X/1 and Y/2 are kept and X/2 is
        // dropped.
        ArrayList<CameraInfo> others = new ArrayList<CameraInfo>();
        for (CameraInfo info : getCameraInfos()) {
            if (!(TextUtils.equals(info.getBaseVianaId(), appSettings.getBaseViannaId())
                    && info.getCameraNo() == appSettings.getSelectedCameraNo())) {
                others.add(info);
            }
        }
        return others.toArray(new CameraInfo[0]);
    }

    public void restoreTopView() {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            topFragment.refreshRemoteState();
        }
    }

    /** モバイル回線の切断時: リモート接続のダイアログを閉じる */
    public void handleMobileDisconnect() {
        dismissRemoteDialog();
    }

    /** 保留中の要求状態をクリアする */
    public void clearPending() {
        appController.clearPendingState();
    }

    public void finishStartUp() {
        CameraLogger.logTrace("finishStartUp");
        // Once cleared, onSequenceStep ignores further steps until setPendingStepFlag(true).
        setPendingStepFlag(false);
        dismissProgressDialog();
    }

    public boolean isRecordingPending() {
        CameraLogger.logTrace("return false");
        return false;
    }

    /**
     * トップ画面表示時直前の左側サイドメニュー表示状態を取得する
     * @return サイドメニュー表示状態
     */
    public boolean getMenuFlag() {
        return menuFlag;
    }

    public  void showErrorDialog(int resultCode, String message) {
        CameraLogger.logTrace("showErrDialog.");
        // gotoType keeps the kind shown before resolveContainer runs, because resolveContainer
        // switches to ADD_DEVICE or GRAN_TOP as a side effect.
        HdcamerasHomeActivity.ContainerType gotoType = this.currentContainer;

        HdcamerasHomeActivity.ContainerType currentType = resolveContainer();
        if (networkManager.isOnline() && (currentType == HdcamerasHomeActivity.ContainerType.TOP) && (gotoType == currentType)) {
            CameraLogger.logTrace("exec initializeScreen.");
            topFragment.initializeScreen(this, true);
        }

        CameraLogger.logTrace("show CommonErrDialogImmediate.");
        // The common error dialog is shown at once through the controller, after any screen change
        // above.
        appController.showCommonErrorDialogImmediate(resultCode, message);
    }

    /**
     * 現在表示しているコンテナの種別を取得する
     * @return コンテナの種別
     */
    public HdcamerasHomeActivity.ContainerType getCurrentContainer() {
        return currentContainer;
    }

    @Override
    public SequenceRunner getSequenceRunner() {
        return sequenceRunner;
    }

    /**
     * @return ホーム画面の起動種別
     */
    public HomeLaunchInfo.LaunchType getLaunchType() {
        return mLaunchType;
    }

    public void clearPresets() {
        // Called when the preset-delete dialog is confirmed; the live fragment must exist, since
        // it is dereferenced without a check.
        topFragment.resetPetCameraFlag();
    }

    /**
     * Non-null only while the one-minute location timeout is running.
     */
    private CountDownTimer geofenceTimer = null;

    public void startGeofenceTimer() {
        // Any earlier timer is cancelled first, so at most one runs.
        stopGeofenceTimer();
        // The tick interval equals the whole 60000 ms, so onTick has nothing to do and only
        // onFinish matters; onLocationUpdated cancels the timer on success.
        geofenceTimer = new CountDownTimer(60000L, 60000L) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                CameraLogger.logTrace("[Geofence] Stop Get Location. (TIME OUT)");
                // On timeout the progress closes, the timer reference is dropped, location updates
                // stop and the geofence sequence gets the failed step.
                HdcamerasHomeActivity.this.dismissProgressDialog();
                HdcamerasHomeActivity.this.stopGeofenceTimer();
                HdcamerasHomeActivity.this.stopLocationUpdates();
                HdcamerasHomeActivity.this.notifyLocationTimeout();
            }
        }.start();
    }

    public void stopGeofenceTimer() {
        if (geofenceTimer != null) {
            geofenceTimer.cancel();
            geofenceTimer = null;
        }
    }

    public void openModeControl() {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.prepareTransition();
        }
        // The mode screen targets modeTargetId when it is set, turned into a string, otherwise the
        // selected viana id; that id is then mapped to a base id for the setting target. Example:
        // no mode target and selected viana id V give the base id of V.
        String current = appSettings.getSelectedVianaId();
        String target = appSettings.getModeTargetId() != null ? String.valueOf(appSettings.getModeTargetId()) : current;

        appSettings.setSettingTargetBaseId(appSettings.getBaseIdByVianaId(target));
        appSettings.commitSettings();
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            // Same transitional path as the camera-setting toolbar button, with state MODE.
            topFragment.setTopState(HomeViewState.TransitionalState.MODE);
            topFragment.showCameraSettings(this);
        }
        appController.navigate(ScreenId.HDCAMERAS_MODE_CONTROL);
    }


    /**
     * GaranTopアイコンの状態を取得する
     * @return アイコン状態
     */
    public int getGranTopMode() {
        // Zero whenever GRAN_TOP is not shown; onResume starts InitialSequence only for a non-zero
        // value.
        if (currentContainer != HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            return 0;
        }
        return granTopFragment.getModeIconY();
    }

    public boolean isHomeConnected() {
        // In-home when the connection manager is connected and the PSTN state is not OUS;
        // otherwise out-of-home when the logged connect type is 3; anything else counts as not
        // connected.
        if (HdcamConnectionManager.getInstance().isConnected() && callInterface.getPstnState() != PSTN_STATE.OUS) {
            CameraLogger.logInfo("Home In Connected");
            return true;
        }

        if (HdCameraManager.getInstance().getConnectTypeLog() == 3) {
            CameraLogger.logInfo("Home Out Connected");
            return true;
        }

        CameraLogger.logInfo("Not Connected");
        return false;
    }

    /**
     * ストリーミングの状態を取得する
     * @return ストリーミングの状態
     */
    public boolean isStreaming() {
        return streamingFlag;
    }


    public HdcamerasTopFragment getHomeFragment() {
        return topFragment;
    }

    public HdcamerasBaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void refreshGranTop() {
        if (granTopFragment != null){
            granTopFragment.updateView();
        }
    }

    /**
     * ドロワーのロック状態を設定する
     * @param state ロック状態
     */
    public void setLockState(DrawerLockState state) {
        // Only the stored state changes; the drawer's actual lock mode is set by setDrawerLocked.
        lockState = state;
    }

    public DrawerLockState getLockState() {
        return lockState;
    }

    public void setToolbar(HdcamerasToolbarFragment fragment) {
        if (fragment == null) {
            return;
        }
        // The fragment is registered as ToolbarFragment, the tag that setToolbarVisibility and
        // refreshToolbar look up.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        try {
            transaction.replace(R.id.toolbar, fragment, "ToolbarFragment");
        } finally {
            transaction.commitAllowingStateLoss();
        }
        // The status bar styling follows the container shown at this moment: transparent with
        // default system UI flags on GRAN_TOP; elsewhere, on API levels above LOLLIPOP_MR1, a
        // white bar with dark icons, and on older levels only the translucent flag is cleared.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setStatusBarColor(getResources().getColor(R.color.hdcameras_color_transparent));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public void onUiEvent(UiEvent event) {
        // Any UI event re-arms the one-time password-error dialog for auto-login.
        loginDialogAllowed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the initial state nothing below runs: no layout, drawer or runner is set up, and
        // onResume later returns after sending the INITIAL event.
        if (this.modelInterface.isInitial()) {
            return;
        }

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.hdcameras_home_activity_2);
        // The runner starts with an empty Pair2 state; onResume sets it to INITIAL_SETTING or
        // NORMAL.
        sequenceRunner = new SequenceRunner<>(new Pair2<>(null, null));

        // ドロワー設定
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View view, float v) {
                // Any drawer movement on GRAN_TOP closes the device selection dialog.
                if (HdcamerasHomeActivity.this.currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
                    if (HdcamerasHomeActivity.this.granTopFragment != null){
                        HdcamerasHomeActivity.this.granTopFragment.dismissDeviceSelectionDialog();
                    }
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                CameraLogger.logTrace("drawer opened.");
                // A waiting license message is shown when the drawer opens, and the items are
                // rebuilt so enabled states and badges follow the current network and firmware
                // state.
                if (hasPendingMessage) {
                    showBaseDialog(pendingMessage);
                    HdcamerasHomeActivity.this.appSettings.setLicenseMessagePending(false);
                    hasPendingMessage = false;
                }

                if (drawerList != null) {
                    ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                if (drawerList != null) {
                    // Scrolls the list back to its first row after closing.
                    drawerList.setSelection(0);
                }
                CameraLogger.logTrace("drawer closed.");
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

        // ドロワーのリスト項目
        drawerList = (ListView) findViewById(R.id.drawer_list);
        // Clicks cast the row to DrawerMenuItem, the only item type buildDrawerItems makes.
        drawerList.setAdapter(new DrawerAdapter(this, R.layout.hdcameras_home_activity_drawer_list_item_2, buildDrawerItems()));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                HdcamerasHomeActivity.this.onMenuItemSelected((DrawerMenuItem) parent.getItemAtPosition(pos));
            }
        });

        gradientView = findViewById(R.id.view_gradient);
        drawerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // canScrollVertically(1) is false at the bottom, where the gradient hint is
                // hidden.
                if (!view.canScrollVertically(1)) {
                    gradientView.setVisibility(View.GONE);
                } else {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        });

        MultiNetworkState networkInfo = (MultiNetworkState) ConnectionEventHandler.getInstance().getState(NetworkState.NetworkType.BS_NETWORK);
        // The no-camera screen is skipped only when isBootFromNotifyAction is true and the base
        // network state is CONNECTED; otherwise ADD_DEVICE replaces whatever is shown, since
        // replace is true. The cast assumes the BS_NETWORK state is a MultiNetworkState.
        if (appSettings.isBootFromNotifyAction() && (!appSettings.isBootFromNotifyAction() || networkInfo.isInState(NetworkState.Status2.CONNECTED))) {
            CameraLogger.logTrace("isBootFromNotifyAction=true.not call viewNoCameraScreen.");
        } else {
            CameraLogger.logTrace("isBootFromNotifyAction=false or BS is no CONNECTED.call viewNoCameraScreen.");
            viewNoCameraScreen(true);
        }

        //Drawer用Toolbar作成
        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar);
        drawerImage = (ImageView) findViewById(R.id.drawer_image);
        titleMenuText = (TextView) findViewById(R.id.txt_title_menu);
        if (isJapanBuild()){
            if (titleMenuText != null){
                titleMenuText.setText(R.string.hdcameras_app_name_for_jp);
            }
        } else {
            if (titleMenuText != null){
                titleMenuText.setText(R.string.hdcameras_app_name);
            }
        }


        // 温度単位が未設定の場合には、仕向け先で温度単位をセット.
        if (this.appSettings.getTemperatureUnit().equals("")) {
            int areaCode = this.appSettings.getAreaCode();
            String defaultUnit = "";
            // Only when no unit is stored: AREA_CODE.USA or AREA_CODE.C get the f-unit string,
            // every other area the c-unit string, written under hdcam_temperature_unit.
            if (areaCode == AREA_CODE.USA.getCode() || areaCode == AREA_CODE.C.getCode()) {
                defaultUnit = getString(R.string.hdcameras_temperature_f_unit);
            } else {
                defaultUnit = getString(R.string.hdcameras_temperature_c_unit);
            }

            SecuritySettingUtility.setString(getContentResolver(), "hdcam_temperature_unit", defaultUnit);
        }

        // ログイン中のアカウント名称を表示.
        updateSignInLabel();
        // Taps on the label reach onClick(View), which opens sign-in or account info.
        TextView txtSingIn = (TextView) findViewById(R.id.txt_sing_in_id);
        txtSingIn.setOnClickListener(this);

        // A non-empty stored token is saved again; an empty one is left untouched.
        String token = CloudManager.getInstance().getAccessToken();
        if (!token.isEmpty()) {
            CloudManager.getInstance().saveAccessToken(token);
        }

        Intent intent = getIntent();
        if(intent != null){
            String extraText = intent.getStringExtra("EXTRA_TEXT");
            CameraLogger.logTrace("extra_data : " + extraText);
            // Text passed in the EXTRA_TEXT extra is kept only when non-empty.
            if(extraText != null && !extraText.isEmpty()) {
                appSettings.setSharedText(extraText);
            }
        }
    }

    private void updateSignInLabel() {
        // An empty account name shows the prompt to set an account; otherwise a full-width > is
        // appended to the name, so user1 becomes user1＞.
        String accountName = CloudManager.getInstance().getAccountName();
        if (accountName.isEmpty()) {
            ((TextView) findViewById(R.id.txt_sing_in_id)).setText(R.string.hdcameras_cloud_set_account);
        } else {
            String decoratedName = accountName.concat("＞");
            ((TextView) findViewById(R.id.txt_sing_in_id)).setText(decoratedName);
        }
    }

    /**
     * 基地からのメッセージダイアログ表示
     */
    private void showBaseDialog(String message) {
        // When notices are suppressed, neither the dialog nor the pending-flag reset happens.
        if (CameraSettings.getInstance().isNoticeSuppressed()) return;

        showDialog(new BaseMessageDialog(message));
        CameraSettings.getInstance().setLicenseMessagePending(false);
    }

    /**
     * 基地IP設定ダイアログを表示する.
     */
    private void showIpSettingDialog(int requestCode) {
        // A new dialog fragment replaces the field on each call, carries the request code as its
        // id and is shown under the tag ipsetting, outside showDialog, so currentDialogTag is
        // unchanged.
        ipSettingDialog = new HdcamDialogFragment();
        ipSettingDialog.setDialogId(requestCode);
        ipSettingDialog.show(getFragmentManager(), "ipsetting");
    }

    /**
     * カメラ未登録/未選択の画面を表示する。
     * @param replace 現在の画面種別に関わらず表示する場合は真
     */
    private void viewNoCameraScreen(boolean replace) {
        // replace forces the swap even when ADD_DEVICE is already shown. A fragment tagged
        // BottomToolbarFragment, if present, is removed in the same transaction.
        if (replace || currentContainer != ContainerType.ADD_DEVICE) {
            CameraLogger.logTrace("Screen change:viewNoCameraScreen");
            FragmentManager fm = getFragmentManager();
            Fragment oldToolbar = fm.findFragmentByTag("BottomToolbarFragment");
            FragmentTransaction transaction = fm.beginTransaction();
            try {
                replaceContainer(ContainerType.ADD_DEVICE, transaction);
                if (oldToolbar != null) transaction.remove(oldToolbar);
            } finally {
                transaction.commitAllowingStateLoss();
            }
            // ToolBar表示
            setDrawerLocked(false);
            // 画面回転する
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * リモート接続中ダイアログを表示する。
     */
    public void showRemoteConnectingDialog(int viewState) {
        // The progress dialog closes first so it does not stay under the connecting dialog.
        dismissProgressDialog();
        showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING));
    }

    /**
     * 個宅外接続確認ダイアログの表示
     */
    @Override
    public void showOutsideConnectDialog() {
        // The stored confirm_viana_connect value is compared with 0: an unset or 0 value shows the
        // confirmation dialog, and any other value starts the remote connection directly.
        int defaultValue = Integer.parseInt("0");
        int value = SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", defaultValue);

        if (value == defaultValue) {
            CameraLogger.logInfo("Outside house connection confirmation dialog display.");
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION));
        } else {
            CameraLogger.logInfo("Outside house connection start.");
            appController.sendEvent(UiEvent.HDCAMERAS_REMOTE_CONNECT_START);
        }
    }

    //================================= Application Lifecycle =======================================

    public void refreshConnection() {
    }

    @Override
    protected void onPause() {
        // Each time the activity leaves the foreground, transient dialogs and the drawer are
        // closed.
        super.onPause();
        // ダイアログを閉じる
        dismissTransientDialogs();

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onResume() {
        {
            // Runs before super.onResume: a forced upload starts unless one is already in
            // progress.
            LogUploadHelper uHelper = LogUploadHelper.instance();
            if (!uHelper.isUploading()) {
                uHelper.uploadForceAsync(null);
            }
        }
        super.onResume();

        CameraLogger.logTrace("HomeACtivity onResume start");
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Nothing more is done while the activity is finishing.
        if (isFinishing()){
            CameraLogger.logTrace("Do nothing when finishing.");
            return;
        }

        RatingTracker tracker = new RatingTracker();
        tracker.updateRating(getApplicationContext());

        // A true flag in HdCameraManager is consumed once: it is set back to false and the IP
        // setting dialog opens with request 1032. The appSettings value read further down under
        // the same key is a separate store.
        Boolean isInitCompleted = (Boolean) HdCameraManager.getInstance().getExtra("HdcamInitialSettingsCompleted");
        CameraLogger.logTrace("HomeActivity check isInitCompleted =" + isInitCompleted);
        if ((isInitCompleted != null) && (isInitCompleted)) {
            HdCameraManager.getInstance().putExtra("HdcamInitialSettingsCompleted", Boolean.valueOf(false));
            showIpSettingDialog(1032);
        }

        if (drawerList != null) {
            drawerList.setSelection(0);
        }

        // A new ticket on each resume, which changes what getTimeMillis returns.
        this.requestTicket = UUID.randomUUID().hashCode();
        CameraLogger.logTrace("generate RequestTicket value ["+ this.requestTicket +"]");

        // Notification Intent
        if (this.appSettings.hasLaunchAction(NOTIFY_ACTION_LIVE_TAG)) {
            // ライブ画面
            CameraLogger.logTrace("mLaunchType is NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION.");
            this.mLaunchType = HomeLaunchInfo.LaunchType.PUSH_LIVE;
        } else if (this.appSettings.hasLaunchAction(NOTIFY_ACTION_REC_TAG)){
            // 再生リスト画面.
            CameraLogger.logTrace("mLaunchType is NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION.");
            this.mLaunchType = HomeLaunchInfo.LaunchType.PUSH_RECLIST;
        } else if (this.appSettings.hasLaunchAction(NOTIFY_ACTION_LULLABY_SETTING_TAG)){
            CameraLogger.logTrace("mLaunchType is NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION.");
            this.mLaunchType = HomeLaunchInfo.LaunchType.PUSH_LULLABY_SETTING;
            // Only the lullaby launch sets this flag; other launches leave its earlier value.
            this.lullabySettingFlag = true;
        } else {
            // ホーム画面
            CameraLogger.logTrace("mLaunchType is LAUNCHE_HOME.");
            this.mLaunchType = HomeLaunchInfo.LaunchType.LAUNCHE_HOME;
        }

        // 初期設定完了状態を取得. 値が無い場合は偽.
        boolean isHdcamInitial;
        Object isHdcamInitSettingsCompleted = this.appSettings.getValue("HdcamInitialSettingsCompleted");
        if (isHdcamInitSettingsCompleted != null) {
            isHdcamInitial = (Boolean) isHdcamInitSettingsCompleted;
        } else {
            isHdcamInitial = false;
        }

        boolean isInitial = this.modelInterface.isInitial();
        Sequence startSequence = null;

        // The runner's state becomes INITIAL_SETTING when the initial settings are completed,
        // NORMAL when the model is not initial, and is left as it was otherwise.
        if (isHdcamInitial && sequenceRunner != null) {
            CameraLogger.logTrace("setCustomState.State=INITIAL_SETTING.");
            sequenceRunner.setCustomState(new Pair2<>(SetupState.INITIAL_SETTING, SetupState.INITIAL_SETTING));
        } else if (!isInitial){
            CameraLogger.logTrace("setCustomState.State=NORMAL.");
            sequenceRunner.setCustomState(new Pair2<>(SetupState.NORMAL, SetupState.NORMAL));
        }

        Boolean setupAfterFirstTop = (Boolean) appSettings.getValue("setup_after_first_top");

        // The first match wins. A pending state-machine reset restarts InitialSequence after the
        // fragments reset. A pending initial sequence, or an idle runner, starts InitialSequence
        // or WebSocketNoticeSequence. A paused tutorial resumes through a new TutorialSequence.
        // Any other paused sequence is restarted itself.
        if (appController.getResetStateMachine() != null) {
            // setState(2) is applied in every case, but the fragments are reset and
            // InitialSequence chosen only outside the initial state.
            CameraLogger.logTrace("vm.getResetStateMachine() != null");
            if (!isInitial) {
                if (addDeviceFragment != null) {
                    addDeviceFragment.reset();
                }
                if (granTopFragment != null) {
                    granTopFragment.clearState();
                }
                if (topFragment != null) {
                    topFragment.onReset();
                }
            }

            appController.getResetStateMachine().setState(2);
            if (!isInitial) {
                resolveContainer();
                startSequence = new InitialSequence(this);
            }
        } else if ((!isHdcamInitial && !isInitial && sequenceRunner.isReady()) || appSettings.isInitialSequencePending()) {
            // Without the pending flag this branch means an idle runner, which gets
            // WebSocketNoticeSequence.
            if (!appSettings.isInitialSequencePending()) {
                CameraLogger.logTrace("onResume > mSequenceLauncher.isStandBy()");
                startSequence = new WebSocketNoticeSequence(this);
            } else {
                CameraLogger.logTrace("onResume > HdcamerasInitialSequence start");
                resolveContainer();
                if (getGranTopMode() != 0) {
                    startSequence = new InitialSequence(this);
                }
                // The pending flag is cleared even when getGranTopMode returns 0 and no sequence
                // is chosen.
                this.appSettings.setInitialSequencePending(false);
            }
        } else if (!isHdcamInitial && !isInitial && sequenceRunner.isPaused()
                && sequenceRunner.getCurrentSequence() instanceof TutorialSequence) {
            CameraLogger.logTrace("onResume > mSequenceLauncher.isPause() && TutorialSequence");
            startSequence = new TutorialSequence(this);
        } else if (!isHdcamInitial && !isInitial && sequenceRunner.isPaused()) {
            CameraLogger.logTrace("onResume > mSequenceLauncher.isPause() && not TutorialSequence");
            // Any other paused sequence is run again as the same object.
            startSequence = sequenceRunner.getCurrentSequence();
        }

        CameraLogger.logTrace("onResume > startSequence = " + startSequence);
        // The chosen sequence runs only outside the initial state and while the controller is not
        // resetting.
        if (!isInitial && (startSequence != null) && !appController.isResetting()) {
            sequenceRunner.run(startSequence);
        }

        appController.onResumeHome();
        // In the initial state the controller gets the INITIAL event and the container checks
        // below are skipped.
        if (isInitial) {
            appController.sendEvent(UiEvent.INITIAL);
            return;
        }

        // After a reset the container is chosen again and launch and transition state are cleared;
        // otherwise a firmware update in progress reloads the current container. An online change
        // reloads it as well, so two reloads can happen in one resume.
        if (appController.isResetting()) {
            resolveContainer();

            appController.clearReset();
            this.appSettings.resetLaunchState();
            this.appSettings.clearTransitionState();
        }
        else if (FirmwareUpdateManager.getInstance().isUpdating()) {
            CameraLogger.logTrace("resume by firm updating.reloadContainer.");
            reloadContainer();
        }

        CameraLogger.logTrace("onResume at Home");

        if (appSettings.isOnlineChanged()) {
            reloadContainer();
        }

        // 日時変更時
        if (appSettings.isDateChanged()) {
            // A date change picks the container again and then clears the flag.
            resolveContainer();
            this.appSettings.setDateChanged(false);
        }
        updateSignInLabel();

        // Shown on every resume while smartphone upload stays disabled; onClick stores the user's
        // answer.
        if (LogUploadHelper.instance().isSmartphoneUploadDisabled()) {
            showDialog(new CustomerRequestDialog());
        }
    }

    @Override
    protected void onUserLeaveHint () {
        // Settings are committed before the base class runs; a visible camera-fall dialog is then
        // closed.
        this.appSettings.commitSettings();

        super.onUserLeaveHint();

        DialogFragment customDialog = (DialogFragment) getFragmentManager().findFragmentByTag(CameraFallDialog.TAG);
        if(customDialog != null && customDialog.isVisible()) {
        	customDialog.dismiss();
        }
    }

    @Override
    protected void returnHomeInBack() {
        super.returnHomeInBack();
        // After the base class handling, the live fragment stops its view.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.onStopView();
        }
    }

    public void onRemoteLoginFailed(int connect_state_reason) {
        CameraLogger.logTrace("remote login failed result:" + connect_state_reason);
        // 400 always shows DIA006 and disarms it. 401 shows DIA006 once during auto-login while
        // armed; otherwise DIA034 is shown and the remote connection cancelled. Any other reason
        // goes to showErrorDialog, which may also change the container.
        switch (connect_state_reason) {
            case 400:
                // ログインパスワードエラー
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR));
                loginDialogAllowed = false;
                break;
            case 401:
                // 自動ログイン中かつ初回の場合はログインパスワードエラーのダイアログを表示
                if (this.appSettings.isAutoLogin() && loginDialogAllowed) {
                    CameraLogger.logTrace("getAutoLoginInfo is true and result=401.hook dialog DIA006_LOGIN_PASS_ERROR.");
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR));
                    loginDialogAllowed = false;
                    break;
                }
                CameraLogger.logTrace("show dialog DIA034_LOGIN_PASSMISS_ERROR.");
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA034_LOGIN_PASSMISS_ERROR));
                appController.cancelRemoteConnect();
                break;
            default: {
                showErrorDialog(1, "remote login failed. ");
                break;
            }
        }
    }

    public void onLoginResult(boolean isSuccess) {
        // isSuccess is only logged; the live fragment is told in both cases.
        CameraLogger.logTrace("result: " + isSuccess);
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.onLoginResult(this);
        }
    }

    /**
     * アクションバーの表示/非表示制御
     *
     * @param visibility
     */
    public void setToolbarVisibilityView(int visibility) {
        // Changes the toolbar container itself, which isAllDisp reads; setToolbarVisibility
        // instead passes the value to the toolbar fragment's buttons and the live fragment.
        toolbarContainer.setVisibility(visibility);
    }

    /**
     * ツールバーの表示/非表示制御.
     * @param visibility
     */
    public void setToolbarVisibility(int visibility) {
        Fragment currentFragment = getFragmentManager().findFragmentByTag("ToolbarFragment");
        if (currentFragment instanceof HdcamerasToolbarFragment) {
            ((HdcamerasToolbarFragment) currentFragment).setButtonVisibility(visibility);
        }
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.setToolbarVisibility(visibility);
        }
    }
    /**
     * リモート接続関連のダイアログを閉じる
     */
    public void dismissRemoteDialog() {
        // This runs before the tag check, so the progress dialog closes even when no dialog is
        // tracked.
        if(!appSettings.isProgressKept()) dismissProgressDialog();
        if (TextUtils.isEmpty(currentDialogTag)) return;

        DialogFragment dialog = (DialogFragment) this.getFragmentManager().findFragmentByTag(currentDialogTag);
        // && binds tighter than ||. So TOP020 and TOP021 are closed only when the fragment is an
        // BaseDialogFragment, while TOP023 is closed whatever its class. Any other tag leaves
        // the dialog shown and the tag kept.
        if (dialog != null && dialog.getShowsDialog()
                && (dialog instanceof BaseDialogFragment
                        && (HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING.name().equals(currentDialogTag)
                        || HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION.name().equals(currentDialogTag))
                || HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN.name().equals(currentDialogTag))) {
            dialog.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + currentDialogTag);
            // The tag is cleared only when the dialog was actually closed.
            currentDialogTag = "";
        }
    }

    /**
     * 現在表示しているダイアログ閉じる
     */
    public void dismissCurrentDialog() {
        // Closes the tracked dialog when allowed: a BaseDialogFragment only if its config is
        // cancelable, any other dialog fragment always, and the PET017 guidance dialog even when
        // it is not cancelable.
        if (TextUtils.isEmpty(currentDialogTag)) return;

        DialogFragment dialog = (DialogFragment) this.getFragmentManager().findFragmentByTag(currentDialogTag);
        if (dialog != null && dialog.getShowsDialog()) {
            boolean dismissible = true;
            if (dialog instanceof BaseDialogFragment) {
                dismissible = ((BaseDialogFragment) dialog).getConfig().isCancelable();
            }

            if (dismissible
                    || ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE.name().equals(currentDialogTag)) {
                dialog.dismissAllowingStateLoss();
                CameraLogger.logTrace("dismiss dialog tag : " + currentDialogTag);
                currentDialogTag = "";
            }
        }
    }

    /**
     * ダイアログを表示する
     * @param config ダイアログ設定
     */
    @Override
    public void showDialog(DialogConfig config) {
        // The config title becomes the tracked tag before the presenter shows the dialog; the
        // lookups elsewhere with findFragmentByTag(currentDialogTag) reach the dialog only if it
        // is registered under this title.
        currentDialogTag = config.getTitle();
        new DialogPresenter(this, config).show();
        CameraLogger.logTrace("show dialog tag : " + currentDialogTag);
    }

    public void showGuidance(ActionLogGuidanceDialog guidance) {
        showDialog(guidance);
    }

    /**
     * ライブ画面のフレームレイアウトを取得する.
     *
     * @return トップ画面以外は null
     */
    public HdcamerasFrameLayout getLiveFrameLayout() {
        // Only the live fragment has a camera view; which one it returns depends on
        // isBsCameraWithoutUserSelected.
        if (currentFragment instanceof HdcamerasTopFragment) {
            return ((HdcamerasTopFragment) currentFragment).getCameraView(appSettings.isBsCameraWithoutUserSelected());
        }
        return null;
    }

    @Override
    public void onLocationUpdated() {
        // A successful location fix closes the progress and cancels the timeout timer, so its
        // onFinish never reports a failure.
        CameraLogger.logTrace("[Geofence] Stop Get Location. (Success)");
        dismissProgressDialog();
        stopGeofenceTimer();
    }

    /**
     * 行動ログガイダンスのダイアログを閉じる.
     */
    public void removeActionLogGuidanceScreen() {
        CameraLogger.logTrace("removeActionLogGuidanceScreen");
        DialogFragment customDialog = (DialogFragment) getFragmentManager().findFragmentByTag(ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE.name());
        DialogFragment customDialog2 = (DialogFragment) getFragmentManager().findFragmentByTag(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS.name());
        // PET017 is checked first, and at most one guidance dialog is closed per call.
        if (customDialog != null && customDialog.getShowsDialog() && customDialog instanceof BaseDialogFragment) {
            customDialog.dismissAllowingStateLoss();
        } else if (customDialog2 != null && customDialog2.getShowsDialog() && customDialog2 instanceof BaseDialogFragment) {
            customDialog2.dismissAllowingStateLoss();
        }
    }

    public boolean isActionLogGuidanceShowing() {
        DialogFragment customDialog = (DialogFragment) getFragmentManager().findFragmentByTag(ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE.name());
        DialogFragment customDialog2 = (DialogFragment) getFragmentManager().findFragmentByTag(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS.name());
        // Unlike removeActionLogGuidanceScreen, this checks that the underlying Dialog is really
        // showing.
        return (customDialog != null && customDialog.getDialog() != null && customDialog.getDialog().isShowing())
                || (customDialog2 != null && customDialog2.getDialog() != null && customDialog2.getDialog().isShowing());
    }

    public boolean isLullabySetting() {
        return lullabySettingFlag;
    }

    public String getDialogTag() {
        return currentDialogTag;
    }

    public void onHdcamStateChanged() {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            granTopFragment.updateView();
        }
    }

    public void onLoginStateChanged() {
        // The helper's state is cleared and reset before WebSocketNoticeSequence starts.
        SequenceHelper.from(this).clear();
        SequenceHelper.from(this).reset();
        getSequenceRunner().run(new WebSocketNoticeSequence(this));
    }

    @Override
    public void onConnectionClosed() {
        // After the connection closes, TutorialSequence starts on a cleared helper.
        SequenceHelper.from(this).clear();
        getSequenceRunner().run(new TutorialSequence(this));
    }

    public void onConnectionStateChanged(int state, int reason) {
        HdCameraManager.getInstance().getConnectState();
        // Only a tracked BaseDialogFragment whose config is a ConnectingDialog is handled. It
        // stays open while the viana state is neither 0 nor 4; in those two states it closes and
        // the tag is cleared.
        if (TextUtils.isEmpty(currentDialogTag)) {
            return;
        }
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(currentDialogTag);
        if (dialog != null && dialog.getShowsDialog()
                && dialog instanceof BaseDialogFragment
                && ((BaseDialogFragment) dialog).getConfig() instanceof ConnectingDialog) {
            int connectionState = HdcamConnectionManager.getInstance().getVianaState();
            if (connectionState != 0 && connectionState != 4) {
                return;
            }
            dialog.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + currentDialogTag);
            currentDialogTag = "";
        }
    }

    public void onRemoteConnectFailed(int connectType, int reason, int detail) {
        // connectType 0 with reason -4 is ignored entirely, before any dialog is closed.
        if (connectType == 0 && reason == -4) {
            return;
        }
        CameraLogger.logTrace("remote connect failed");
        // Both the remote dialogs and the tracked dialog close before the new error dialog is
        // chosen.
        dismissRemoteDialog();
        dismissCurrentDialog();
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.refreshRemoteState();
        }
        // Reason 1230 shows DIA017; in recording list mode the screen is also kept on and a
        // reconnect is marked as required.
        if (reason == 1230) {
            showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
            if (topFragment != null && topFragment.isRecListMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                appSettings.setReconnectRequired(true);
            }
            return;
        }
        HdcamerasDialogFactory errorDialog;
        // connectType 2 shows DIA053 only for detail 0, 4 or 5; type 1 shows DIA061 for reason -5
        // and DIA053 otherwise; any other type shows DIA053 unless reason is 0. Example: type 2
        // with detail 3 closes the dialogs and shows nothing.
        if (connectType == 2) {
            if (detail != 0 && detail != 4 && detail != 5) {
                return;
            }
            errorDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
        } else if (connectType == 1) {
            errorDialog = reason == -5
                    ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA061_OUTSIDE_HOME_ERROR_FACTOR_PORTFOWARD_NG)
                    : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
        } else {
            if (reason == 0) {
                return;
            }
            errorDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
        }
        showDialog(errorDialog);
    }

    public void onUiEventResult(int requestCode, int result, JSONObject json, UiEvent event) {
        // Camera list responses reach the list fragment only while GRAN_TOP is shown and a base is
        // registered.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP && HdCameraManager.getInstance().isBaseRegistered()) {
            granTopFragment.handleCameraListResponse(requestCode, result, json, event);
        }
    }

    @Override
    public void onConfirmed(DialogInterface dialog, int which) {
        CameraLogger.logTrace("onClickPirDetectionWarning.");
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && topFragment != null) {
            // Confirming the PIR warning sends request 30406 with the PIR-detection lock
            // sub-request, and only on the live screen.
            topFragment.requestLock(30406, HdcamerasTopFragment.SubRequest.SUB_REQ_LOCK_PIR_DETECTION);
        }
    }

    @Override
    public void onDialogResult(DialogInterface dialog, int which, int requestCode, ViewManager.TransitionParams kind) {
        super.onDialogResult(dialog, which, requestCode, kind);
    }

    public void onCloudNotification(HttpRequest event) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.onWebApiCallback(event);
        }
    }

    //-------------------------------------- WebSocket Callback --------------------------------------------

    /**
     * WebSocketからの応答を処理する
     *
     * @param message 未加工応答データ
     */
    @Override
    public void showDeviceInfo(WebSocketMessage message) {
        // The base class handles the message first.
        super.showDeviceInfo(message);
        try {
            int requestCode = message.getRequestCode();
            JSONObject jsonData = message.getJson();
            // A message without a JSON body shows the common error through showErrorDialog, which
            // may switch the container.
            if (jsonData == null) {
                CameraLogger.logWarn("json no data");
                showErrorDialog(1, "Response No All Data");
                return;
            }

            CameraLogger.logTrace("JSON_DATA = " + jsonData);
            // A body without result throws JSONException; the catch below prints it and the
            // message is dropped.
            int result = jsonData.getInt("result");
            // Sequence 動作時には、通常処理へのフローを制限する.
            if (handleSequenceCallback(message, result)) {
                CameraLogger.logTrace("SequenceCallback requestCode=" + requestCode +" deviceId=" + message.getDeviceId());
                return;
            }
            CameraLogger.logTrace("requestCode=" + requestCode + " deviceId=" + message.getDeviceId());

            // 30330 goes to the live fragment whatever its result, and stops here on other
            // screens.
            if (requestCode == 30330) {
                if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                    topFragment.handleOneWeekDigest(this, message);
                }
                return;
            }

            // Errors: thumbnail requests 30203 and 30202 and any result 613 are only logged; the
            // shutter request 30325 with result 1251 shows DIA272 when smartphoneID is 0, and
            // otherwise stores the rejected command and shows DIA128. Other errors go to the shown
            // fragment's removeDialogForRequest. Example: on TOP, 30325 with result 5 skips the
            // shutter case and reaches topFragment.removeDialogForRequest.
            if (result != 0) {
                if (requestCode == 30203) {
                    CameraLogger.logTrace("thmbnail get error.");
                    return;
                }
                if (requestCode == 30202) {
                    CameraLogger.logTrace("get camera thumbnail error.");
                    return;
                }
                if (result == 613) {
                    CameraLogger.logTrace("firm updating error .");
                    return;
                }
                if ((requestCode == 30325) && (result == 1251)) {
                    if (isSmartphoneIdZero(jsonData)) {
                        dismissProgressDialog();
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA272_NOTICE_CAN_NOT_OPEN_SHUTTER));
                        return;
                    }
                    this.appSettings.storeRejectedCommand(jsonData);
                    CameraLogger.logTrace("shutter status updating error .");
                    dismissProgressDialog();
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA128_PRIVACY_MODE_NOTICE));
                    return;
                }

                // Error
                switch (currentContainer) {
                    case GRAN_TOP:
                        granTopFragment.removeDialogForRequest(this, requestCode, result, message);
                        break;
                    case TOP:
                        topFragment.removeDialogForRequest(this, requestCode, result, message);
                        break;
                    default:
                        break;
                }
                CameraLogger.logWarn("result=" + result);
                return;
            }

            // Success
            switch (currentContainer) {
                // Success closes the wait dialog of the shown fragment; ADD_DEVICE has none.
                case GRAN_TOP:
                    granTopFragment.dismissWaitDialog(this, requestCode, message);
                    break;
                case TOP:
                    topFragment.dismissWaitDialog(this, requestCode, message);
                    break;
                case ADD_DEVICE:
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 設定値再取得タイミングによる表示更新.
     * @param baseInformation 変更対象の BaseInfo.
     */
    public void onBaseInformationUpdated(BaseInformation baseInformation) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.updateBaseInformation(this, baseInformation.getBaseVianaId());
        }
    }

    /**
     * Information通知の応答を処理する.
     * @param message 応答データ
     */
    public void onInfoResponse(WebSocketMessage message) {
        switch (currentContainer) {
            case TOP:
            case GRAN_TOP:
                // Info messages pass result -1, so a matching sequence always gets onFailure.
                // Request code 30201 bypasses the sequences.
                if (message.getRequestCode() != 30201 && !handleSequenceCallback(message, -1)) {
                }
                break;
            default:
                break;
        }
    }

    public void notifyInfo(WebSocketMessage message) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
        }
    }

    //-------------------------------------- Camera Status Update --------------------------------------------

    /**
     * 基地情報取得完了時処理
     *
     * @param baseVianaId BaseID
     */
    public void notifyBaseInformation(String baseVianaId) {
        CameraLogger.logTrace("notifyBaseInformation in.");
        // Each container reacts to base information in its own way; the drawer is then rebuilt and
        // the toolbar's drawer icon refreshed on every call.
        switch (currentContainer) {
            case ADD_DEVICE:
                addDeviceFragment.showAddDeviceHint(this, baseVianaId);
                break;
            case GRAN_TOP:
                granTopFragment.onBaseStationSelected(this, baseVianaId);
                break;
            case TOP:
                topFragment.updateBaseInformation(this, baseVianaId);
                break;
        }

        if (drawerList != null) {
            ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
        }

        refreshToolbar();
    }

    /**
     * カメラ情報取得完了時処理.
     * @param baseVianaId BaseID
     */
    public void notifyCameraInformation(String baseVianaId) {
        CameraLogger.logTrace("notifyCameraInformation start.");

        DialogFragment batteryWarningDialog = (DialogFragment) getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.INT106_INIT_SETTING_WARNING_BATERY_LIFE.name());
        DialogFragment settingFinishDialog = (DialogFragment) getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.INT107_INIT_SETTING_FINISH.name());
        // Sequences start only when the runner is ready and neither initial-setting dialog INT106
        // nor INT107 is present.
        Pair2 state = sequenceRunner.getCustomState();

        // 選択カメラの有無が変わった場合は記録する.
        if (this.appSettings.isSelectedCameraEmpty() != TextUtils.isEmpty(this.appSettings.getSelectedCameraId())) {
            // Records a change in whether a camera is selected. Example: a stored empty flag of
            // true with selected id now c1 sets the changed flag and stores empty as false.
            this.appSettings.setSelectedCameraChanged(true);
            this.appSettings.setSelectedCameraEmpty(TextUtils.isEmpty(this.appSettings.getSelectedCameraId()));
        }

        if (this.sequenceRunner.isReady()
                && batteryWarningDialog == null && settingFinishDialog == null) {
            // From INITIAL_SETTING the state turns NORMAL and TutorialSequence starts. In NORMAL,
            // the selected base with setup_after_first_top true starts InitialGeofenceSequence;
            // otherwise GeofenceSequence starts only for the selected base with a changed camera
            // selection on GRAN_TOP, after which the changed flag is cleared.
            if (state.isSecond(SetupState.INITIAL_SETTING)) {
                sequenceRunner.setCustomState(new Pair2<>(SetupState.NORMAL, SetupState.NORMAL));
                CameraLogger.logTrace("notifyCameraInformation startSequence(TutorialSequence) restart.");
                sequenceRunner.run(new TutorialSequence(this));
            }
            else if (state.isSecond(SetupState.NORMAL)) {
                Boolean afterSetupComplete = (Boolean) appSettings.getValue("setup_after_first_top");
                if (!this.appSettings.isSelectedBase(baseVianaId) || afterSetupComplete == null || !afterSetupComplete) {
                    if (this.appSettings.isSelectedBase(baseVianaId)
                            && this.appSettings.isSelectedCameraChanged()
                            && this.currentContainer == ContainerType.GRAN_TOP) {
                        CameraLogger.logTrace("notifyCameraInformation startSequence(StartUpGeofenceSequence) restart.");
                        sequenceRunner.run(new GeofenceSequence(this));
                        this.appSettings.setSelectedCameraChanged(false);
                    }
                } else {
                    CameraLogger.logTrace("notifyCameraInformation startSequence(InitialGeofenceSequence) restart.");
                    sequenceRunner.run(new InitialGeofenceSequence(this));
                }
            }
        }

        // Then the shown fragment gets the new camera information and the drawer is rebuilt.
        switch (currentContainer) {
            case ADD_DEVICE:
                addDeviceFragment.refreshHome(this, baseVianaId);
                break;
            case GRAN_TOP:
                granTopFragment.onBaseVianaIdCleared(this, baseVianaId);
                break;
            case TOP:
                topFragment.updateCameraInformation(this, baseVianaId);
                break;
        }

        if (drawerList != null) {
            ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
        }
    }


    /**
     * 基地接続時の処理
     *
     * @param baseVianaId BaseID
     */
    public void notifyBaseConnection(String baseVianaId) {
        CameraLogger.logTrace("notifyBaseConnection start.");
        CameraLogger.logTrace("baseVianaId:" + baseVianaId);
        Pair2 state = sequenceRunner.getCustomState();
        DialogFragment batteryWarningDialog = (DialogFragment) getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.INT106_INIT_SETTING_WARNING_BATERY_LIFE.name());
        DialogFragment settingFinishDialog = (DialogFragment) getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.INT107_INIT_SETTING_FINISH.name());

        // Requires a ready runner, no initial-setting dialogs, NORMAL state and at least one
        // camera. The selected base with setup_after_first_top true gets InitialGeofenceSequence,
        // any other case TutorialSequence.
        if (this.sequenceRunner.isReady()
                && batteryWarningDialog == null && settingFinishDialog == null
                && state.isSecond(SetupState.NORMAL)
                && this.getCameraInfos().length > 0) {
            Boolean afterSetupComplete = (Boolean) appSettings.getValue("setup_after_first_top");
            Sequence startSequence;
            if (this.appSettings.isSelectedBase(baseVianaId) && afterSetupComplete != null && afterSetupComplete) {
                CameraLogger.logTrace("notifyBaseConnection startSequence(InitialGeofenceSequence) restart.");
                startSequence = new InitialGeofenceSequence(this);
            } else {
                CameraLogger.logTrace("notifyBaseConnection startSequence(TutorialSequence) restart.");
                startSequence = new TutorialSequence(this);
            }
            sequenceRunner.run(startSequence);
        }
        // ADD_DEVICE gets no fragment call here; the drawer is still rebuilt.
        switch (currentContainer) {
            case GRAN_TOP:
                granTopFragment.onBaseStationDisconnected(this, baseVianaId);
                break;
            case TOP:
                topFragment.notifyBaseConnection(this, baseVianaId);
                break;
        }

        if (drawerList != null) {
            ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
        }
    }

    /** 別のBaseに切替
     */
    public void notifyBaseVianaId(String baseVianaId) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId);
        // The static currentUser field takes the new id before the fragments are told.
        CameraSettings.currentUser = baseVianaId;
        switch (currentContainer) {
            case GRAN_TOP:
                granTopFragment.onBaseVianaIdChanged(this, baseVianaId);
                break;
            case TOP:
                topFragment.updateBaseVianaId(baseVianaId);
                break;
        }

        if (drawerList != null) {
            ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
        }
    }

    private boolean isSmartphoneIdZero(final JSONObject jsonRoot) {
        try {
            // Reads data.smartphoneID; a missing key or a data value that is not an object is
            // caught and gives false.
            if(jsonRoot.getJSONObject("data").getInt("smartphoneID") == 0){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void notifyCameraEvent(WebSocketMessage message) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.onCameraNotify(message);
        }
    }

    //---------------------------------------- Others --------------------------------------------


    @Override
    public void onEvent() {
        // Stream start. Nothing happens without a live fragment or when it has asked to stop the
        // stream.
        CameraLogger.logTrace("Stream onStartStream");
        if (topFragment != null) {
            CameraLogger.logTrace("LiveStream onStartStream check stop stream = " + topFragment.isStreamStopRequested());
            if (topFragment.isStreamStopRequested()) {
                return;
            }
            topFragment.notifyStartStream();
            // Rotation is unlocked only while streaming; onCompleted locks portrait again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // Read through isStreaming; onCompleted clears it.
            streamingFlag = true;
        }
    }

    @Override
    public void onCompleted() {
        CameraLogger.logTrace("Stream onPreStopStream");
        if (topFragment != null) {
            // Back to portrait with the streaming flag cleared, but only when a live fragment
            // exists.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            streamingFlag = false;
        }
    }

    public void onRecordDateChanged(String current) {
        if (topFragment != null && currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.showRecordDate(current);
        }
    }

    /**
     * Suspending live stops the live fragment's streams without changing the streaming flag.
     */
    public void onLiveSuspend() {
        if (topFragment != null) {
            topFragment.stopStreams();
        }
    }

    /**
     * The live fragment restarts its relay state and, in live view mode, pauses audio and video;
     * the dialog is shown and the screen kept on in every case.
     */
    public void onRelayRestart() {
        if (topFragment != null) {
            topFragment.onRelayRestart(this);
            if (appSettings.isLiveViewMode()) {
                topFragment.pauseAudio();
                topFragment.pauseVideo();
            }
        }
        showDialog(new RelayRestartDialog());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onLimitTimerRestart() {
        // The restart flag is stored first. On TOP the fragment restarts its timer; on GRAN_TOP
        // the live screen opens instead; on ADD_DEVICE only the flag is set.
        appSettings.setValue("LimitTimerReStart", Boolean.valueOf(true));
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.restartLimitTimer(this);
            return;
        }
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            showContainer(HdcamerasHomeActivity.ContainerType.TOP);
        }
    }

    public void onRelayPreviewStop() {
        CameraLogger.logInfo("Preview Stop in Relay connection.");
        // Only on TOP does the end of a relay preview switch back to the live view.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.showLiveView(this);
        }
    }

    public void onPreviewEnd() {
        if (topFragment != null) {
            topFragment.onStreamStopped(this);
        }
    }

    public void onStreamSizeChanged(int width, int height) {
        if (topFragment != null) {
            topFragment.onStreamSizeChanged(width, height);
        }
    }

    public void setLullabySetting(boolean flag) {
        lullabySettingFlag = flag;
    }

    public void onBaseConnectionChanged(String baseVianaId) {
        // Only in live view mode on TOP is the fragment given the base id.
        if (currentContainer == ContainerType.TOP && CameraSettings.getInstance().isLiveViewMode()) {
            topFragment.updateBaseVianaId(baseVianaId);
        }
    }

    public void onRemoteConnectCancel(boolean notifySend) {
        CameraLogger.logTrace("dispRemoteConnectCancel notifySend " + notifySend);

        // true cancels through the controller; false shows the stopped state instead.
        if (notifySend) {
            appController.cancelRemoteConnect();
        } else {
            showStoppedState();
        }
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP){
            if (topFragment != null){
                // On TOP a running remote stream stops; the screen then returns to the camera list
                // or marks a reconnect as required, as the fragment decides.
                if (appSettings.isRemoteOperating()){
                    topFragment.stopLiveStreamOnDisconnect(this);
                }
                if (topFragment.shouldReturnToGranTop()) {
                    viewGranTopScreen();
                } else {
                    this.appSettings.setReconnectRequired(true);
                }
            }
        }
    }

    public void onRemoteConnectSuccess() {
        CameraLogger.logTrace("remote connect success");
        int baseId = appSettings.getBaseId();
        // With auto-login, the login state is set to -1 and a JSON body holding loginPassword, the
        // stored password for this base, is sent, followed by START_LOGIN; the connecting dialog
        // stays up. A JSONException while building the body closes the remote dialogs.
        if (appSettings.isAutoLogin()) {
            try {
                CameraLogger.logTrace("[AutoLogin]Login Request...");
                appSettings.setLoginState(-1);
                String password = appSettings.getLoginPassword(baseId);
                JSONObject loginRequest = new JSONObject();
                loginRequest.put("loginPassword", password);
                appSettings.requestLogin(loginRequest);
                appController.sendEvent(UiEvent.START_LOGIN);
                return;
            } catch (JSONException e) {
                dismissRemoteDialog();
                CameraLogger.logError("auto login err", e);
                return;
            }
        }
        // Not logged in and the controller allows it: the login dialog opens and the remote
        // dialogs stay. Otherwise they close and the live screen refreshes.
        if (!appSettings.isLoggedIn(false) && appController.isLoginDialogAllowed()) {
            CameraLogger.logTrace("To Login-Dialog");
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
            return;
        }
        dismissRemoteDialog();
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.refreshRemoteState();
        }
        CameraLogger.logTrace("wait background [to login]");
    }

    @Override
    public void showStoppedState() {
        // A stopping remote session defers to the base class. Otherwise any stored status whose
        // request code is 30103 leaves the dialogs as they are; with none, the remote dialogs
        // close and the live screen refreshes. The cast assumes every stored value is a
        // WebSocketData.
        if (this.appController.isRemoteStopping()) {
            super.showStoppedState();
            return;
        }
        StatusHolder statusHolder = new StatusHolder(new CapabilityMapProvider());
        statusHolder.load();
        for (Map.Entry<?, ?> entry : statusHolder.getData().entrySet()) {
            if (((WebSocketData) entry.getValue()).getRequestCode() == 30103) {
                return;
            }
        }
        dismissRemoteDialog();
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.refreshRemoteState();
        }
    }

    public void showRemoteConnecting() {
        showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING));
    }

    @Override
    public void setSettingItems(String baseVianaId, int cameraId, RecordItem[] cachedRecordListItems) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.notifyRecordList(baseVianaId, cameraId, cachedRecordListItems);
        }
    }

    @Override
    public void setTextValueRange(String baseVianaId, int cameraId, int result) {
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            topFragment.notifyRecordListResult(baseVianaId, cameraId, result);
        }
    }

    public void notifyPendingMessage(boolean hasPendingMessage) {
        LicenseInfo licenseInfo = this.appSettings.getLicenseInfo();
        // A message is stored only when the argument is true, the license is enabled and its text
        // is non-empty; any stored message is then shown and the flag cleared in the same call.
        if (hasPendingMessage && licenseInfo.isEnabled()) {
            if (licenseInfo.getMessage() != null && !licenseInfo.getMessage().isEmpty()) {
                this.pendingMessage = licenseInfo.getMessage();
                this.hasPendingMessage = hasPendingMessage;
            }
        }

        if (this.hasPendingMessage) {
            showBaseDialog(this.pendingMessage);
            this.appSettings.setLicenseMessagePending(false);
            this.hasPendingMessage = false;
        }
    }

    public void onCloudAccountChanged() {
        // The drawer is rebuilt so the cloud item and sign-in label follow the account, and the
        // remote dialogs close.
        if (drawerList != null) {
            ((DrawerAdapter) drawerList.getAdapter()).updateItems(buildDrawerItems());
        }
        dismissRemoteDialog();
    }

    public void onFirmwareUpdateFinished(UpdateStatus status) {
        CameraLogger.logTrace("firmware update finish.reload fragment.");
        String selectedVianaId = CameraSettings.getInstance().getSelectedVianaId();
        // Reload is skipped only on TOP when the update was for a base other than the selected
        // one. Example: selected A with B finished on GRAN_TOP still reloads.
        if (selectedVianaId != null && status != null && !selectedVianaId.equals(status.getVianaId())
                && currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
            CameraLogger.logTrace("other BS.no reload.");
            return;
        }
        reloadContainer();
    }

    public void onFirmwareUpdateStarted(String vianaId, boolean isSilent) {
        CameraLogger.logTrace("firmware update start.");
        // Only the camera list reacts: it is reloaded, and the error 42 dialog needs a non-silent
        // update, no reset in progress and canDialogDisplayed true for the base.
        if (currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
            CameraLogger.logTrace("currentContainer GRAN_TOP.");
            reloadContainer();
            if (!isSilent && !appController.isResetting() && canDialogDisplayed(vianaId)) {
                CameraLogger.logTrace("show START_UPDATING_COMMUNICATION_ERROR dialog.");
                appController.showErrorDialog(42, "Firm Updating.");
            }
        }
    }

    public boolean isActivityActive() {
        return isActive();
    }

    public boolean isQuickActionAllowed() {
        return allowQuickAction();
    }

    /**
     * Back uses the same rule as quick actions.
     */
    public boolean isBackAllowed() {
        return this.allowQuickAction();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On ADD_DEVICE and GRAN_TOP every request other than portrait is dropped, so the rotation
        // unlock in onEvent takes effect only on other screens. Example: UNSPECIFIED on GRAN_TOP
        // is logged and ignored.
        if ((currentContainer == HdcamerasHomeActivity.ContainerType.ADD_DEVICE || currentContainer == HdcamerasHomeActivity.ContainerType.GRAN_TOP) &&
                requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            CameraLogger.logTrace("mCurrentContainer is " + currentContainer + " and requestedOrientation is " + requestedOrientation + ". mismatch.");
            return;
        }
        CameraLogger.logTrace("mCurrentContainer is " + currentContainer + " and requestedOrientation is " + requestedOrientation + ".");
        super.setRequestedOrientation(requestedOrientation);
    }

    public void dismissSurveyDialogs() {
        DialogFragment dialog = (DialogFragment) this.getFragmentManager().findFragmentByTag(currentDialogTag);
        if (dialog != null && dialog.getShowsDialog()) {
            // Only a tracked BaseDialogFragment with one of the five listed rating, feedback,
            // position-help or guidance tags is closed, and then the tag is cleared.
            if (dialog instanceof BaseDialogFragment) {
                 if (HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION.name().equals(currentDialogTag)
                         || HdcamerasDialogBuilder.DialogType.TOP062_SEND_FEEDBACK.name().equals(currentDialogTag)
                         || HdcamerasDialogBuilder.DialogType.TOP028_POSITION_SETTING_HELP_BAR.name().equals(currentDialogTag)
                         || HdcamerasDialogBuilder.DialogType.TOP028_POSITION_SETTING_HELP_SQUARE.name().equals(currentDialogTag)
                         || ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE.name().equals(currentDialogTag)) {
                     CameraLogger.logTrace("Showing rating dialog -> dismiss it.");
                     dialog.dismissAllowingStateLoss();
                     currentDialogTag = "";
                 }
            }
        }
    }

    /************************************** reload Activity **********************************************/
    /**
     * 表示中のコンテナを再読み込みする
     */
    public void reloadContainer() {
        CameraLogger.logTrace("reloadContainer.");
        HdcamerasHomeActivity.ContainerType temp = currentContainer;
        // Clearing the kind first lets the view methods' already-shown guards pass. The old
        // fragment is removed in its own committed transaction before the view method builds and
        // commits a new one, and the new fragment sees a null previous container.
        currentContainer = null;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (temp) {
            case ADD_DEVICE:
                CameraLogger.logTrace("reloadContainer ADD_DEVICE.");
                transaction.remove(addDeviceFragment).commitAllowingStateLoss();
                viewNoCameraScreenDefault();
                break;

            case GRAN_TOP:
                CameraLogger.logTrace("reloadContainer GRAN_TOP.");
                transaction.remove(granTopFragment).commitAllowingStateLoss();
                viewGranTopScreen();
                break;

            case TOP:
                CameraLogger.logTrace("reloadContainer TOP.");
                transaction.remove(topFragment).commitAllowingStateLoss();
                viewTopScreen((Bundle) null);
                break;
        }
    }

    /**
     * 登録済みカメラ情報から、画面を決定する
     * @return 更新後の画面種別
     */
    public ContainerType resolveContainer() {
        // TOP is never picked here. ADD_DEVICE is chosen only when there are no cameras, no
        // registered base and no attached USB camera; any one of them gives GRAN_TOP. Example: a
        // registered base with no cameras gives GRAN_TOP, even when TOP was shown.
        int cameraInfosLength = this.getCameraInfos().length;

        boolean isAttachUsbCam = CapabilityMapProvider.isUsbCameraAttached(HdcamerasHomeActivity.this);
        boolean hasRegisteredBS = HdCameraManager.getInstance().isBaseRegistered();
        if ((cameraInfosLength == 0) && (!hasRegisteredBS) && (!isAttachUsbCam)) {
            // マイホーム画面を表示する.
            viewNoCameraScreenDefault();
        } else {
            viewGranTopScreen();
        }

        // The kind after the switch; viewNoCameraScreenDefault leaves it as is when ADD_DEVICE was
        // already shown.
        return currentContainer;
    }

    public CameraInfo[] getCameraInfos() {

        // Queries the stored bases on each call and concatenates their camera arrays in the
        // SparseArray's order; bases with a null array add nothing, and no bases give an empty
        // array.
        final ArrayList<CameraInfo> result = new ArrayList<CameraInfo>();

        SparseArray<BaseInfoEntry> baseInfoEntries = SecurityBaseInfoUtility.getAllSecurityBaseInfo(modelInterface.getAppContext().getContentResolver());
        int baseNum = (baseInfoEntries == null) ? 0 : baseInfoEntries.size();
		for (int i = 0; i < baseNum; i++) {
            String vianaId = baseInfoEntries.valueAt(i).vianaId;
            CameraInfo[] cameraInfo = this.appSettings.getCameraInfos(vianaId);
            if (cameraInfo != null) {
                Collections.addAll(result, cameraInfo);
            }
        }

        CameraLogger.logTrace("result.size():" + result.size());
        return result.toArray(new CameraInfo[0]);
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // false leaves key handling to the dialog.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key checks run in order: no quick action allowed returns false without calling
        // super; a mode selection on GRAN_TOP is cancelled; settings are committed; the live
        // fragment may consume the key; on the BACK_HMDECT screen it is swallowed; an open drawer
        // is closed; otherwise the live fragment gets a second chance before the screen is marked
        // BACK_HMDECT and returnHomeInBack runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!allowQuickAction()) {
                return false;
            }
            if (currentContainer == ContainerType.GRAN_TOP && granTopFragment.isModeSelecting()) {
                // MODE選択中 なら、元に戻すだけ
                granTopFragment.dismissDeviceSelectionDialog();
                return true;
            }

            appSettings.commitSettings();
            if (currentContainer == ContainerType.TOP
                    && topFragment.handleBackKey(this)) {
                return true;
            }

            if (this.appController.getCurrentScreen() == ScreenId.BACK_HMDECT) {
                CameraLogger.logInfo("cancel back key process.");
                return true;
            }

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                CameraLogger.logInfo("back key menu close.");
                if (drawerList != null) {
                    drawerList.setSelection(0);
                }
            } else {
                CameraLogger.logInfo("start back key process.");
                if (currentContainer == ContainerType.TOP && topFragment.handleBackKey(this)) {
                    return true;
                }
                this.appController.setCurrentScreen(ScreenId.BACK_HMDECT);

                this.returnHomeInBack();

            }
            // Every back press that gets this far is consumed.
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && currentContainer == ContainerType.TOP) {
            // Volume keys reach the live fragment and still go on to super.
            topFragment.onVolumeKey();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reset_screen extra of true picks the container again; other intents only reach the
        // base class.
        if(intent != null && intent.getBooleanExtra("reset_screen", false)) {
            CameraLogger.logTrace("Reset top screen.");
            resolveContainer();
        }
    }

    public void refreshToolbar() {
        Fragment currentFragment = getFragmentManager().findFragmentByTag("ToolbarFragment");
        if (currentFragment instanceof HdcamerasToolbarFragment) {
            ((HdcamerasToolbarFragment) currentFragment).refreshDrawerIcon();
        }
    }

    /**
     * ツールバーのクリックリスナーを取得する
     *
     * @return　ツールバーのクリックリスナー.
     */
    public View.OnClickListener getToolbarClickListener() {
        return this.toolbarClickListener;
    }

    public void setMenuFlag(boolean menuFlag) {
        this.menuFlag = menuFlag;
    }

    /** The navigation drawer can be opened only while navigation is enabled. */
    public void setNavigationEnabled(boolean enabled) {
        setDrawerLocked(!enabled);
    }

    public void setDrawerLocked(boolean shouldLock) {
        CameraLogger.logTrace("locked:" + shouldLock);
        // On TOP outside recording list mode the drawer is locked closed whatever is requested.
        // Example: setNavigationEnabled(true) on the live screen outside recording list mode
        // leaves the drawer locked.
        if (currentContainer == ContainerType.TOP && (topFragment != null) && (!(topFragment.isRecListMode()))) {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                CameraLogger.logTrace("force locked:true");
            }
            return;
        }
        if (drawerLayout != null) {
            if (shouldLock) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * 指定基地のダイアログを表示できるかどうか。
     */
    @Override
    public boolean canDialogDisplayed(String vianaId) {
        CameraLogger.logTrace("canDialogDisplayed#canDialogDisplayed currentContainer is " + this.currentContainer);
        boolean ret;
        boolean result = false;
        // ADD_DEVICE and TOP allow dialogs only for the selected base, and GRAN_TOP never does;
        // vianaId must be non-null in the first two, since equals is called on it.
        switch (currentContainer) {
            case ADD_DEVICE:
                ret = vianaId.equals(CameraSettings.getInstance().getSelectedVianaId());
                CameraLogger.logTrace("canDialogDisplayed return " + ret);
                return ret;
            case GRAN_TOP:
                CameraLogger.logTrace("canDialogDisplayed return " + result);
                return result;
            case TOP:
                ret = vianaId.equals(CameraSettings.getInstance().getSelectedVianaId());
                CameraLogger.logTrace("canDialogDisplayed return " + ret);
                return ret;
        }
        CameraLogger.logTrace("canDialogDisplayed return " + result+ ". by switch case in default.");
        return result;
    }

    public void resetTopScreen() {
        resolveContainer();
    }

    @Override
    public long getTimeMillis() {
        int hashCode;
        // Not a clock: the generator is seeded with the hash of the shown fragment, or 0 when
        // there is none, and its first int is multiplied by requestTicket. Both factors are ints,
        // so the product is computed and wraps in int arithmetic before widening to long, and can
        // be negative. The same fragment and ticket give the same value on every call.
        switch (currentContainer) {
            case GRAN_TOP:
                hashCode = granTopFragment != null ? granTopFragment.hashCode() : 0;
                break;
            case TOP:
                hashCode = topFragment != null ? topFragment.hashCode() : 0;
                break;
            case ADD_DEVICE:
                hashCode = addDeviceFragment != null ? addDeviceFragment.hashCode() : 0;
                break;
            default:
                hashCode = 0;
                break;
        }
        random.setSeed(hashCode);
        return requestTicket * random.nextInt();
    }

    /**
     * 指定のフラグメントに遷移させる.
     *
     * @param nextType 移動先のフラグメント.
     */
    public void showContainer(HdcamerasHomeActivity.ContainerType nextType) {
        // Each kind goes through its view method, whose guard makes a request for the kind already
        // shown do nothing.
        switch (nextType) {
            case ADD_DEVICE:
                viewNoCameraScreenDefault();
                break;
            case GRAN_TOP:
                viewGranTopScreen();
                break;
            case TOP:
                viewTopScreen((Bundle) null);
                break;
        }

    }

    /**
     * ダイアログに対するキャンセル動作のコールバック.
     *
     * @param dialog 発行元ダイアログ.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while the tracked dialog is showing. Cancelling TOP020 tells the controller
        // with false, TOP023 with true, and MOD045 or DIA162 passes a negative click to a running
        // GoogleMapSequence.
        DialogFragment dialogFragment = (DialogFragment) this.getFragmentManager().findFragmentByTag(currentDialogTag);
        if (dialogFragment == null || !dialogFragment.getShowsDialog()) {
            return;
        }

        if (HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION.name().equals(currentDialogTag)) {
            appController.onRemoteDialogCancel(false);
        } else if (HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN.name().equals(currentDialogTag)) {
            appController.onRemoteDialogCancel(true);
        } else if (SingleChoiceDialog.ListDialogMode.MOD045_SET_AT_HOME.name().equals(currentDialogTag) || HdcamerasDialogFactory.DialogType.DIA162_CANNOT_SET_AT_HOME.name().equals(currentDialogTag)) {
            Sequence sequence = getSequenceRunner().getCurrentSequence();
            if ((sequence != null) && (sequence instanceof GoogleMapSequence))
                ((GoogleMapSequence) sequence).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Tag-specific handling runs only while the tracked dialog is showing; the shown container
        // fragment receives the click afterwards in every case.
        if (!TextUtils.isEmpty(currentDialogTag)) {
            DialogFragment dialogFragment = (DialogFragment) this.getFragmentManager().findFragmentByTag(currentDialogTag);
            if (dialogFragment != null && dialogFragment.getShowsDialog()) {
                CameraLogger.logTrace("show dialog: " + currentDialogTag + "| event = " + which);
                if (HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER.name().equals(currentDialogTag)) {
                    // Acknowledging DIA053 picks the container again.
                    resolveContainer();
                } else if (HdcamerasDialogFactory.DialogType.DIA012_MICROPHONE_PERMISSION_DENIED.name().equals(currentDialogTag)) {
                    // マイク権限が付与されていないので設定画面へ遷移する.
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The system settings screen for this app opens through a package: URI
                        // built from the package name.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else if (HdcamerasDialogFactory.DialogType.DIA076_STORAGE_PERMISSION_DENIED.name().equals(currentDialogTag)) {

                    if(which == DialogInterface.BUTTON_POSITIVE){
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else if (HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR.name().equals(currentDialogTag)) {
                    // After the password error, the login dialog opens again.
                    showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
                } else  if (HdcamerasDialogFactory.DialogType.DIA034_LOGIN_PASSMISS_ERROR.name().equals(currentDialogTag)) {
                    if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP) {
                        topFragment.refreshRemoteState();
                    }
                } else if (HdcamerasDialogFactory.DialogType.DIA129_DELETE_PRESET_LIST.name().equals(currentDialogTag)) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        clearPresets();
                    }
                } else if (SingleChoiceDialog.ListDialogMode.MOD045_SET_AT_HOME.name().equals(currentDialogTag) || HdcamerasDialogFactory.DialogType.DIA162_CANNOT_SET_AT_HOME.name().equals(currentDialogTag)) {
                    Sequence sequence = getSequenceRunner().getCurrentSequence();
                    if ((sequence != null) && (sequence instanceof GoogleMapSequence))
                        ((GoogleMapSequence) sequence).onClick(dialog, which);
                }
                else if (HdcamerasDialogFactory.DialogType.DIA234_CLOUD_SERVICE_OUT_OTHER_DEVICES.name().equals(currentDialogTag)) {
                    // ログイン中のアカウント名称を更新.
                    updateSignInLabel();
                }
                else if (HdcamerasDialogFactory.DialogType.DIA263_DISABLE_ACTION_COUNT_LOG.name().equals(currentDialogTag)) {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        topFragment.disableActionCountLog();
                    }
                }
                else if (new CustomerRequestDialog().getTitle().equals(currentDialogTag)) {
                    // A positive answer enables smartphone log upload and any other answer
                    // disables it; an upload is forced only when the helper then reports it
                    // enabled.
                    LogUploadHelper helper = LogUploadHelper.instance();
                    helper.setLogUploadMode(which == DialogInterface.BUTTON_POSITIVE);
                    if (helper.isSmartphoneUploadEnabled()) {
                        helper.uploadForceAsync(null);
                    }
                } else if (HdcamerasDialogFactory.DialogType.DIA268_OTHER_IN_USE_PRESET.name().equals(currentDialogTag)) {
                    if(which == DialogInterface.BUTTON_POSITIVE && topFragment != null) {
                        topFragment.overridePresetInUse();
                    }
                }
                else if ((HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION.name().equals(currentDialogTag)
                            || HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING.name().equals(currentDialogTag)
                            || HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN.name().equals(currentDialogTag))
                            && which == DialogInterface.BUTTON_NEGATIVE
                            && currentContainer == HdcamerasHomeActivity.ContainerType.TOP
                            && topFragment != null){
                    // A negative answer on a remote dialog on TOP returns to the camera list or
                    // marks a reconnect as required, as the fragment decides.
                    if (topFragment.shouldReturnToGranTop()){
                        viewGranTopScreen();
                    } else{
                        this.appSettings.setReconnectRequired(true);
                    }
                }
            }
        }

        CameraLogger.logTrace("PET017 onClick");
        // Forwarded even when no tag is tracked, and the tag is not cleared here.
        if (currentFragment != null) {
            currentFragment.onDialogClick(dialog, which);
        }
    }

    public void setPendingStepFlag(boolean pendingStepFlag) {
        this.pendingStepFlag = pendingStepFlag;
    }

    /** ステップ通知 */
    public void onSequenceStep(int step) {
        // Steps are ignored while the pending-step flag is off.
        if(!pendingStepFlag){
            return;
        }

        // A running GeofenceSequence gets the step; on TOP, steps 0 and 1 also show the camera
        // settings.
        Sequence sequence = getSequenceRunner().getCurrentSequence();
        if ((sequence != null) && (sequence instanceof GeofenceSequence)) {
            ((GeofenceSequence)sequence).onResult(step);
        }
        if (currentContainer == HdcamerasHomeActivity.ContainerType.TOP && (step == 0 || step == 1)) {
            topFragment.showCameraSettings(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txt_sing_in_id:
                // With no signed-in account the sign-in screen opens; otherwise the account info
                // screen.
                if (CloudManager.getInstance().getAccountName().isEmpty()) {
                    appController.navigate(ScreenId.HDCAMERAS_CLOUD_SIGN_IN);
                } else {
                    appController.navigate(ScreenId.HDCAMERAS_CLOUD_SIGN_IN_ACCOUNT_INFO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshView() {
    }
}
