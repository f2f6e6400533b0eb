/*
 * Plays a camera's cloud recordings in a WebView that loads a bundled page, and handles
 * downloading and deleting them. onCreate sets up the page, exposes a JavaScript bridge under
 * "MyApp" and shows a please-wait dialog; when the page finishes loading, the activity pushes the
 * camera name, the recording list and the first movie into it and dismisses that dialog. Calls
 * from the page come back through the bridge callback. They either start a DownloadManager job,
 * which DownloadTask polls for progress, or open a delete confirmation that sends a cloud request
 * and is answered in onCloudEvent. dialogTag4 records which dialog is open, so onClick knows what
 * a button press means.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.cloud;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudSessionManager;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.DownloadProgressDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudRecordingPlayActivity extends HdcamCameraBaseActivity {

    /**
     * Toolbar fragment put into the toolbar container in onCreate. calcUpBitrate and
     * onPageFinished both write to it.
     */
    CameraToolbarFragment actionBarFragment = null;
    private WebView webView;
    private MovieJsInterface jsBridge;
    private Context activityContext;
    /**
     * Filled from the selected CameraInfo in onCreate. cameraName is later passed to the page's
     * setCameraName.
     */
    private String baseName = "";  // ベース名
    private String cameraName = "";  // カメラ名
    /**
     * Holds the title of the dialog most recently shown, or null or "" when none is pending.
     * onClick compares it against each dialog type to pick a branch, and calcDownBitrate uses it
     * to find the progress dialog's fragment.
     */
    private String dialogTag4 = "";
    /**
     * Static so that the static bridge class and DownloadTask share one value. It holds the
     * DownloadManager id of the current download, or -1 when enqueue failed.
     */
    public static long downloadId = -1L;
    private DownloadTask downloadTask = null;
    /**
     * Set by the bridge's deleteMovie to the string the page passed. sendDeleteRequest later uses
     * it as the lookup key for the record to delete.
     */
    private String selectedDate = "";
    private FrameLayout toolbarContainer;
    /**
     * Non-null only while a download's progress dialog is up. calcDownBitrate checks it to decide
     * whether there is anything to dismiss.
     */
    DownloadProgressDialog progressDialog5;
    /**
     * The please-wait dialog, if one is held. stopBitrateCheck shows a new one only when this is
     * null, and getTimeMillis clears it.
     */
    private DialogFragment waitDialog;

    /**
     * Hides the toolbar container in landscape and shows it in portrait. It runs at the end of
     * onCreate and again on every configuration change.
     */
    private void getFramerateSetting() {
        if (this.isLandscape()) {
            toolbarContainer.setVisibility(View.GONE);
        } else {
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the page the current orientation by calling its setRotate function with a quoted JS
     * string literal. It also hides the action bar in landscape and shows it in portrait. It runs
     * when the page finishes loading and after each rotation.
     */
    private void calcErrorCountThreshold() {
        String viewMode;
        if (this.isLandscape()) {
            viewMode = "'horizone'";
            this.hideActionBar();
        } else {
            viewMode = "'vertical'";
            this.showActionBar();
        }
        webView.loadUrl("javascript:setRotate(" + viewMode + ");");
    }

    /**
     * Object exposed to the page's JavaScript. Being static, it holds no reference to the activity
     * and reports back only through the callback set in onCreate. Its JavascriptInterface methods
     * are called off the main thread, which is why the activity's callback posts UI work to the
     * main looper.
     */
    private static class MovieJsInterface {
        public interface MovieJsCallback {
            public void onDateSelected(String date);
            public void onStartDownload();
            public void onStorageRestricted();
        }

        private String baseId = "";
        private MovieJsCallback callback;
        private String cookie = "";

        /**
         * Builds the download file name by stripping every non-digit from the record's request
         * date. For example, a request date of "AB12:34" gives "/1234.mp4". When no record
         * matches, the name is "/video.mp4".
         */
        private String fileNameFor(RecordItem record) {
            if (record != null) {
                String regex = "[^0-9]";
                String result = "";
                Pattern p = Pattern.compile(regex);
                String date = record.getRequestDate();
                Matcher m = p.matcher(date);
                result = m.replaceAll("");
                return "/" + result+ ".mp4";
            }else{
                return "/video.mp4";
            }

        }

        public void setCallback(MovieJsCallback callback) {
            this.callback = callback;
        }

        public void setBaseId(String id) {
            this.baseId = id;
        }

        public void setCookie(String c) {
            this.cookie = c;
        }

        /**
         * Callable from the page. It only passes the given string to onDateSelected, which stores
         * it and asks the user to confirm the deletion.
         */
        @JavascriptInterface
        public void deleteMovie(String movieUrl) {
            CameraLogger.logTrace("deleteMovie movieUrl = " + movieUrl);
            callback.onDateSelected(movieUrl);
        }

        /**
         * Queues the movie URL with the system DownloadManager, saving it under the public
         * Downloads directory with the name from fileNameFor. The cookie given by applyCookies in
         * onCreate is attached as a header, so the download request carries that session.
         */
        @JavascriptInterface
        public void downloadMovie(String movieUrl) {
            CameraLogger.logTrace("downloadMovie url = " + movieUrl);
            DownloadManager downloadManager = (DownloadManager) ModelInterface.getInstance().getAppContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(movieUrl);
            DownloadManager.Request req = new DownloadManager.Request(downloadUri);

            // An empty cookie is sent as-is if setCookie was never called, since the field starts
            // as "".
            req.addRequestHeader("Cookie", cookie);

            RecordItem record = CloudManager.getInstance().findRecordFile(baseId, movieUrl);
            CameraLogger.logTrace("downloadMovie file name = " + fileNameFor(record));
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNameFor(record));
            try {
                // If storage permission is refused, enqueue throws SecurityException. Then
                // downloadId goes back to -1, the storage-restriction dialog is requested, and no
                // progress task starts.
                downloadId = downloadManager.enqueue(req);
            } catch(SecurityException e) {
                e.printStackTrace();
                downloadId = -1;
                callback.onStorageRestricted();
                CameraLogger.logErrorTrace("downloadMovie permission error.");
                return;
            }

            CameraLogger.logTrace("downloadMovie RequestId = " + downloadId);
            callback.onStartDownload();
        }
    }

    /**
     * Shows a progress dialog, polls the DownloadManager for the job in downloadId and feeds the
     * percentage to the dialog. When the download succeeds, the dialog is dismissed. Cancelling it
     * removes the download.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog5 = new DownloadProgressDialog(CloudRecordingPlayActivity.this);
            // Storing the title lets onClick recognise the dialog's cancel button, which matches
            // against DownloadProgressDialog.TAG.
            dialogTag4 = progressDialog5.getTitle();
            new DialogPresenter(CloudRecordingPlayActivity.this, progressDialog5).show();
            CameraLogger.logTrace("show dialog tag : " + dialogTag4);

        }

        /**
         * Each pass queries the job's byte counts and status, then sleeps 100 ms. Any status other
         * than successful publishes a percentage and loops again. Success publishes 100 and exits
         * after one more short sleep, so the dialog can show the full bar. An interrupt, as from
         * cancel(true), ends the loop.
         */
        protected Void doInBackground(Void... none) {
            boolean loop = true;
            while(loop) {
                DownloadManager downloadManager = (DownloadManager) ModelInterface.getInstance().getAppContext()
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(q);
                cursor.moveToFirst();

                int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytesTotal =      cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL){
                    // The multiplication is done in long so that large files do not overflow int.
                    // For example, 512 of 2048 bytes gives 512*100/2048 = 25, and 30,000,000 bytes
                    // times 100 would already exceed the int range.
                    double progress = (int)(bytesDownloaded * 100L / bytesTotal);
                    CameraLogger.logTrace("downloadMovie progress = ###### " + progress + "% #####");
                    publishProgress((int) progress);
                    // The cursor is closed before sleeping, because a fresh query is made on every
                    // pass.
                    cursor.close();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        loop = false;
                    }
                    continue;
                }

                publishProgress(100);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog5.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void param) {
            // Dismisses the progress dialog. When the task is cancelled, onCancelled runs instead
            // of this.
            calcDownBitrate();
            CameraLogger.logTrace("downloadMovie progress = ###### Complete! #####");
        }

        @Override
        protected void onCancelled() {
            DownloadManager downloadManager = (DownloadManager) ModelInterface.getInstance().getAppContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            CameraLogger.logTrace("downloadCancel RequestId = " + downloadId);
            // Removing the download by id stops the DownloadManager job.
            downloadManager.remove(downloadId);
        }
    };

    /**
     * Shows the delete confirmation dialog. Its title is recorded so that onClick sends the delete
     * request on the positive button.
     */
    private void calcSuccessCountThreshold() {
        DialogConfig conf = new HdcamerasDialogFactory(DialogType.DIA018_RECORDINGPLAY_DELETE);
        dialogTag4 = conf.getTitle();
        new DialogPresenter(this, conf).show();
        CameraLogger.logTrace("show dialog tag : " + dialogTag4);
    }

    /**
     * Shows the dialog reporting that the record was deleted. Its positive button finishes the
     * recording screen through onClick.
     */
    private void calcCheckInterval() {
        HdcamerasDialogFactory factory = new HdcamerasDialogFactory(DialogType.DIA020_REC_DELETED_RECORD);
        dialogTag4 = factory.getTitle();
        new DialogPresenter(this, factory).show();
    }

    /**
     * Looks up the progress dialog fragment by the stored tag and dismisses it while state loss is
     * allowed, so it works even after the activity state has been saved. Then it clears both the
     * tag and progressDialog5, so a second call returns at once.
     */
    private void calcDownBitrate() {
        if (progressDialog5 == null) {
            return;
        }

        DialogFragment frg = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag4);
        if (frg != null && frg.getShowsDialog()) {
            frg.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + dialogTag4);
        }
        dialogTag4 = "";
        progressDialog5 = null;
    }

    /**
     * Sets the toolbar texts, preferring the selected camera's base and camera names. When no
     * camera info exists, it falls back to the base name with an empty camera name. If neither is
     * found, or the toolbar fragment is missing, nothing changes.
     */
    private void calcUpBitrate() {
        String baseId = appSettings.getSelectedBaseId();
        CameraInfo camera = appSettings.getCameraInfo(baseId, appSettings.getSelectedCameraNumber());
        BaseInformation base = appSettings.getBaseInformation(baseId);

        if (camera != null && actionBarFragment != null) {
            CameraLogger.logTrace("refreshActionToolbarTitle bs name = " + camera.getBaseName() + " cam name = " + camera.getCameraName());
            actionBarFragment.setTexts(camera.getBaseName(), camera.getCameraName());
        } else if (base != null && actionBarFragment != null) {
            CameraLogger.logTrace("refreshActionToolbarTitle bs name = " + base.getBaseName());
            actionBarFragment.setTexts(base.getBaseName(), "");
        }
    }

    /**
     * Builds and sends the delete request. Its request_code is the same number the result's retry
     * count is set to, and onCloudEvent matches the reply by that number. The body carries the
     * token, the account id, the camera equipment id, and a delete list with at most one entry.
     */
    private void sendDeleteRequest(String url) {
        ApiResult result = new ApiResult();
        result.setStatusCode(2);
        result.setRetryCount(50003);
        JSONObject jsRequest = new JSONObject();
        JSONObject jsBody = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String accountId = CloudManager.getInstance().getAccountId();
        // The equipment id is the cloud base id followed by the camera number. For example, base
        // "B" and camera 2 give "B2". The same form of key is used to look up records.
        String cameraEquipmentId = appSettings.getCloudBaseId().concat(String.valueOf(appSettings.getSelectedCameraNumber()));
        try {
            jsBody.put("access_token", accessToken);
            jsBody.put("account_id", accountId);
            jsBody.put("camera_equipment_id", cameraEquipmentId);

            RecordItem recordItem = CloudManager.getInstance().findRecordFile(cameraEquipmentId, selectedDate);

            JSONArray deletedRecordArray = new JSONArray();
            String requestRecordDate = "";

            // When no record matches selectedDate, the delete list stays empty and
            // request_record_date is sent as "".
            if (recordItem != null) {
                JSONObject record = new JSONObject();
                record.put("record_date", recordItem.getRequestDate());
                deletedRecordArray.put(record);
                requestRecordDate = recordItem.getRequestDate();
            }

            jsBody.put("request_record_date", requestRecordDate);
            jsBody.put("delete_file_list", deletedRecordArray);
            jsRequest.put("request_code", result.getRetryCount());
            jsRequest.put("body", jsBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.setBody(jsRequest);
        appController.sendRequest(result);
    }

    private void showError(String line) {
        CameraLogger.logErrorTrace(line);
        appController.showErrorDialog(1, line);
    }


    /**
     * Handles cloud replies. It ignores any group other than "Webapi Server", and stops with an
     * error dialog unless the HTTP status is 200, a JSON body is present and its status_code is 0.
     * A missing status_code reads as -1 and so counts as an error.
     */
    @Override
    public void onCloudEvent(HttpRequest request) {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud id = " + request.getRequestId());
        if (!request.getGroup().equals("Webapi Server")) {
            CameraLogger.logWarn("sendRequestGetDateListFromCloud group = " + request.getGroup());
            return;
        }

        int errorCode;
        if ((errorCode = request.getStatusCode()) != 200) {  // 200 : OK
            showError("Status Code = " + errorCode);
            return;
        }

        JSONObject jsonResponse = request.getResponseJson();
        if (jsonResponse == null) {
            showError("Response null");
            return;
        }

        if ((errorCode = jsonResponse.optInt("status_code", -1)) != 0) {
            showError("Status Code = " + errorCode);
            return;
        }

        JSONObject jsonRequest = request.getRequestJson();
        String cameraEquipmentId = "";
        String dateStr = null;
        // The camera equipment id comes from the original request body, not the response. It stays
        // "" when the request had no body.
        if (jsonRequest != null && jsonRequest.has("body")) {
            JSONObject jsonBody = jsonRequest.optJSONObject("body");
            cameraEquipmentId = jsonBody.optString("camera_equipment_id");
            dateStr = CloudManager.getInstance().getDateString(cameraEquipmentId);
        }

        if (dateStr == null || dateStr.isEmpty()) {
            appSettings.getCloudBaseId();
        }

        // The reply to the delete request from sendDeleteRequest. It dismisses the please-wait
        // dialog and resets the cached record dates for that camera to the deleted record's date.
        // It then tells the user that the record was deleted.
        if (request.getRequestId() == 50003) {
            getTimeMillis();

            JSONObject body = jsonRequest.optJSONObject("body");
            if (body == null) {
                showError("request null");
                return;
            }
            String requestRecordDate = body.optString("request_record_date", "");

            CloudManager.getInstance().clearRecordDates(cameraEquipmentId);
            CloudManager.getInstance().setRequestRecordDate(cameraEquipmentId, requestRecordDate);

            calcCheckInterval();
        } else {
            CameraLogger.logWarn("sendRequestGetDateListFromCloud request id is not support. id = " + request.getRequestId());
        }
    }

    /**
     * Puts the given fragment into the toolbar container under the tag "ToolbarFragment", and asks
     * for dark status-bar icons. Because the commit sits in the finally block, it runs even if
     * replace throws. commitAllowingStateLoss avoids an exception when state has already been
     * saved.
     */
    public void notifyConnectionResult(HdcamerasToolbarFragment ft) {
        if (ft == null) {
            return;
        }

        FragmentManager mgr = getFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();
        try {
            trn.replace(R.id.toolbar, ft, "ToolbarFragment");
        } finally {
            trn.commitAllowingStateLoss();
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Shows the please-wait dialog unless one is already held. It is shown at the end of onCreate
     * and after a delete is confirmed.
     */
    protected void stopBitrateCheck() {

        if(waitDialog == null){
            PleaseWaitDialog dialog = new PleaseWaitDialog(PleaseWaitType.COM008_PLEASE_WAIT);
            waitDialog = new DialogPresenter(this, dialog).show();
        }
    }

    /**
     * Dismisses the please-wait dialog only while it is showing and attached to an activity that
     * is not finishing. Otherwise the reference is kept, so stopBitrateCheck will not show another
     * dialog.
     */
    protected void getTimeMillis() {

        if(waitDialog != null && waitDialog.getShowsDialog() && waitDialog.getActivity() != null && !waitDialog.getActivity().isFinishing()){
            waitDialog.dismissAllowingStateLoss();
            waitDialog  = null;
        }
    }

    /**
     * Routes a dialog button press by the dialogTag4 value set when that dialog was shown. The
     * delete confirmation sends the delete request, and the progress dialog's negative button
     * cancels the download. The deleted-record dialog finishes the recording screen, and the
     * storage dialog opens this app's system settings page.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogType.DIA018_RECORDINGPLAY_DELETE.name().equals(dialogTag4)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendDeleteRequest(selectedDate);
                stopBitrateCheck();
            } else {
                dialogTag4 = null;
            }
        }else if(DownloadProgressDialog.TAG.equals(dialogTag4)) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialogTag4 = null;
                // cancel(true) interrupts the polling thread, ending its loop, and leads to
                // onCancelled, which removes the download.
                downloadTask.cancel(true);
            }
        }else if (DialogType.DIA020_REC_DELETED_RECORD.name().equals(dialogTag4)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialogTag4 = null;
                appController.notifyUiEvent(UiEvent.HDCAM_REC_FINISH);
            }
        }else if (DialogType.DIA232_RESTRICTION_STORAGE.name().equals(dialogTag4)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialogTag4 = null;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

            }
        }
    }

    /**
     * Orientation changes reach this method, so after the base handling the toolbar visibility and
     * the page's rotation are updated to match the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLogger.logTrace("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        getFramerateSetting();
        calcErrorCountThreshold();
    }


    /**
     * Reads the selected camera, builds the toolbar, and configures the WebView and its JavaScript
     * bridge. It then sets the session cookie and loads the bundled page. The please-wait dialog
     * shown last stays up until onPageFinished dismisses it.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logTrace("onCreate");
        super.onCreate(savedInstanceState);

        activityContext = this;
        String baseId = appSettings.getSelectedBaseId();
        CameraInfo cameraInfo = appSettings.getCameraInfo(baseId, appSettings.getSelectedCameraNumber());
        // The selected camera must have CameraInfo here, because its names are read without a null
        // check.
        baseName = cameraInfo.getBaseName() ;
        cameraName = cameraInfo.getCameraName();
        CameraLogger.logTrace("onCreate Base Name = " + baseName);
        CameraLogger.logTrace("onCreate Camera Name = " + cameraName);

        setContentView(R.layout.hdcameras_recording_play_cloud);

        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarScreen.ACTION_BAR_TRANSPARENT);

        //ステータスパネル
        actionBarFragment = new CameraToolbarFragment();
        // The fragment is attached before calcUpBitrate, so the names can be written into it.
        notifyConnectionResult(actionBarFragment);
        calcUpBitrate();

        /* webView */
        webView = (WebView) findViewById(R.id.main_webview);
        webView.setWebViewClient(new WebViewClient());

        webView.clearCache(true);

        // Set JavaScriptEnable
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(false); //横幅をスクリーンに合わせる
        webView.getSettings().setLoadWithOverviewMode(false);

        // Set Media playback without gesture
        if (Build.VERSION.SDK_INT > 16) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        //スクリーン横幅全てを使用
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Set MovieJsInterface
        jsBridge = new MovieJsInterface();
        // Same base-id-plus-camera-number form as the delete request. The bridge uses it to find
        // the record behind a downloaded URL.
        String movieBaseId = baseId.concat(String.valueOf(appSettings.getSelectedCameraNumber()));
        jsBridge.setBaseId(movieBaseId);
        // Runs on the bridge's calling thread. Dialog work is posted to the main looper, while
        // onStartDownload starts the polling task directly.
        jsBridge.setCallback(new MovieJsInterface.MovieJsCallback() {
            @Override
            public void onStartDownload() {
                downloadTask = new DownloadTask();
                downloadTask.execute();
            }

            @Override
            public void onDateSelected(String date) {
                selectedDate = date;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        calcSuccessCountThreshold();
                    }
                });
            }

            @Override
            public void onStorageRestricted() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HdcamerasDialogFactory factory = new HdcamerasDialogFactory(DialogType.DIA232_RESTRICTION_STORAGE);
                        dialogTag4 = factory.getTitle();
                        new DialogPresenter(CloudRecordingPlayActivity.this, factory).show();
                    }
                });
            }
        });
        // Registered before the page is loaded, so that the page's script can reach the bridge as
        // "MyApp".
        webView.addJavascriptInterface(jsBridge, "MyApp");

        // Add user agent
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "Android-App");

        // Replaces the plain WebViewClient set earlier.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                CameraLogger.logTrace("onPageFinished url = " + url);
                // quoted as JS string literals so that names with quotes cannot break the script
                webView.loadUrl("javascript:setCameraName(" + JSONObject.quote(cameraName) + ");");

                // The record list is inserted into the script as a raw JSON literal, unlike the
                // quoted camera name and first movie.
                String movieMap = CloudManager.getInstance().getRecordFilesJson();
                webView.loadUrl("javascript:setMovieList(" + movieMap + ");");

                String firstViewMovie = CloudManager.getInstance().getRecordFilter();
                webView.loadUrl("javascript:setFirstViewMovie(" + JSONObject.quote(firstViewMovie) + ");");

                // After the data is pushed, the page gets the current orientation, the please-wait
                // dialog from onCreate is dismissed, and the toolbar is made visible.
                calcErrorCountThreshold();
                getTimeMillis();

                super.onPageFinished(view, url);

                // ActionBar表示
                actionBarFragment.setToolbarVisible(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CameraLogger.logTrace("onPageStarted");

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CameraLogger.logWarn("onReceivedError");

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                CameraLogger.logWarn("onReceivedHttpAuthRequest host = " + host);
                CameraLogger.logWarn("onReceivedHttpAuthRequest realm = " + realm);
            }

            // Returning true stops the WebView from following any navigation the page starts, so
            // the bundled page stays loaded.
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
            }
        });

        // The current record filter serves both as the first movie to show and as the key for the
        // record whose credentials give the session cookie. That record must exist, since its
        // credentials are read without a null check.
        String pressedDate = CloudManager.getInstance().getRecordFilter();

        RecordItem recordItem = CloudManager.getInstance().findRecordFile(movieBaseId, pressedDate);
        // The cookie is set on the WebView before the page loads and is also kept on the bridge
        // for download requests.
        String cookie = CloudSessionManager.getInstance().applyCookies(pressedDate, recordItem.getCredentials(), webView);
        jsBridge.setCookie(cookie);

        webView.loadUrl("file:///android_asset/video.html");

        getFramerateSetting();

        stopBitrateCheck();
    }

    /**
     * Loading is stopped and the client detached before the WebView is destroyed, so page
     * callbacks that touch webView no longer run. The field is then nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
        }

        webView = null;
    }

    /**
     * Returns false without handling any key while allowQuickAction refuses. Back hands control to
     * the controller and reports that the recording screen finished. Returning true keeps the base
     * class from handling the key as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp : keyCode = " + keyCode + " , event = " + event);
        if (!this.allowQuickAction()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 戻る
                // 戻るキー
                appController.handleBackKey();
                appController.notifyUiEvent(UiEvent.HDCAM_REC_FINISH);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        CameraLogger.logTrace("onResume");
        super.onResume();
    }

    /**
     * Any touch that reaches the activity restarts the auto-hide timer and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.startAutoHide();
        return true;
    }

    /**
     * When the user leaves the screen, a running download is cancelled, and its onCancelled
     * removes the job from DownloadManager.
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("onUserLeaveHint");
        super.onUserLeaveHint();
        if(downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Only writes a trace line.
     */
    @Override
    public void verifyLink() {
        CameraLogger.logTrace("refleshView");
    }
}
