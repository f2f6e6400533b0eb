/*
 * Full-screen dialog fragment that shows a web guide page chosen by ViewType. newInstance writes
 * the type to a static field, and setupGuideUrl reads it once the view exists to pick a URL string
 * resource and load it. getViewType and show also read that static, so the most recent newInstance
 * call governs every instance. The WebClient lets the WebView load only the guide's own URL and
 * sends any other link to an external ACTION_VIEW activity. Back first leaves a fullscreen custom
 * view, then steps back through web history; pausing dismisses the dialog, and dismissal destroys
 * the WebView.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class HdcamerasWebViewDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The guide URL chosen by setupGuideUrl; shouldOverrideUrlLoading compares every navigation
     * against it.
     */
    private String currentUrl;

    private WebClient webViewClient;
    private ChromeClient chromeClient;

    /**
     * Created in onCreateDialog; used to dismiss on close taps and as the context for launching
     * external links.
     */
    private Dialog dialog;

    private RelativeLayout webViewLayout;
    private FragmentManager fragmentManager;

    private ImageView closeButton;
    private WebView webView;
    /**
     * Non-null exactly while a fullscreen custom view sits in fullscreenContainer.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Static, so it is shared by all instances and keeps its value until the next newInstance
     * call.
     */
    private static ViewType viewType;
    private static int viewIndex;

    public static ViewType getViewType() {
        return viewType;
    }

    public enum ViewType {
        // Notification reduction guides
        DETECTION_AREA,
        PERSON_ONLY,
        MONTION_SENSITIVITY,

        // Maintenance reminder
        MAINTENANCE_REMINDER_HOW_TO_INSTALL,
        MAINTENANCE_REMINDER_HOW_TO_REPLACE,
        MAINTENANCE_REMINDER_CAMERA_REMOVAL_INSTALL,

        // User guide
        USER_GUIDE_INSTALL_SUCTION_CUP,
        USER_GUIDE_INSTALL_DOUBLE_SIDED,
        USER_GUIDE_REMOVAL_SUCTION_CUP,
        USER_GUIDE_REMOVAL_DOUBLE_SIDED,
        USER_GUIDE_MAINTENANCE_REPACING,
        USER_GUIDE_MAINTENANCE_CLEAN_UP
    }

    /**
     * Sets the static type before the fragment exists, so this call must come before show and
     * setupGuideUrl.
     */
    public static HdcamerasWebViewDialog newInstance(ViewType viewGuideUrl) {
        viewType = viewGuideUrl;
        Bundle args = new Bundle();
        HdcamerasWebViewDialog dialog = new HdcamerasWebViewDialog();
        args.putInt("view", viewIndex);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * initViews must run before setupGuideUrl because it assigns webView, which loadUrl uses. The
     * close icon and the outer webview layout both route taps to onClick.
     */
    private void initViews(View view) {
        if(view == null){
            return;
        }
        closeButton = (ImageView) view.findViewById(R.id.icon_close_web_view);
        closeButton.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.web_view_description);
        fullscreenContainer = (FrameLayout) view.findViewById(R.id.layout_web_view_fullscreen);
        webViewLayout = (RelativeLayout) view.findViewById(R.id.layout_webview);
        webViewLayout.setOnClickListener(this);
        initWebView();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Switching on a null viewType throws NullPointerException, so newInstance must have run
     * first.
     */
    private void setupGuideUrl(View view) {
        if (view == null) {
            return;
        }
        String url = "";
        // Every ViewType constant has a case, and some share a page:
        // MAINTENANCE_REMINDER_HOW_TO_INSTALL and USER_GUIDE_INSTALL_DOUBLE_SIDED both load
        // hdcameras_link_install_guide.
        switch (viewType) {
            case PERSON_ONLY:
                url = view.getContext().getResources().getString(R.string.hdcameras_user_guide_reduce_notification_url_2);
                loadUrl(url);
                break;
            case DETECTION_AREA:
                url = view.getContext().getResources().getString(R.string.hdcameras_user_guide_reduce_notification_url_1);
                loadUrl(url);
                break;
            case MONTION_SENSITIVITY:
                url = view.getContext().getResources().getString(R.string.hdcameras_user_guide_reduce_notification_url_3);
                loadUrl(url);
                break;
            case MAINTENANCE_REMINDER_HOW_TO_INSTALL:
            case USER_GUIDE_INSTALL_DOUBLE_SIDED:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_install_guide);
                loadUrl(url);
                break;
            case MAINTENANCE_REMINDER_HOW_TO_REPLACE:
            case USER_GUIDE_MAINTENANCE_REPACING:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_user_guide);
                loadUrl(url);
                break;
            case MAINTENANCE_REMINDER_CAMERA_REMOVAL_INSTALL:
            case USER_GUIDE_REMOVAL_SUCTION_CUP:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_camera_removal_install);
                loadUrl(url);
                break;
            case USER_GUIDE_INSTALL_SUCTION_CUP:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_suction_cup_installation);
                loadUrl(url);
                break;
            case USER_GUIDE_REMOVAL_DOUBLE_SIDED:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_camera_removal_install_with_double_side_tape);
                loadUrl(url);
                break;
            case USER_GUIDE_MAINTENANCE_CLEAN_UP:
                url = view.getContext().getResources().getString(R.string.hdcameras_link_maintenance_cleanup_suction_cup);
                loadUrl(url);
                break;
        }

        currentUrl = url;
    }

    private void initWebView() {
        webViewClient = new WebClient();
        // Enables JavaScript, app cache, form data, plugins, media autoplay without a user
        // gesture, and file access for the guide pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);

        chromeClient = new ChromeClient();
        webView.setWebViewClient(webViewClient);
    }

    public void show(HdcamerasWebViewDialog dialogFragment, FragmentManager manager) {
        this.fragmentManager = manager;
        // The fragment tag is the current type's name, such as
        // "MAINTENANCE_REMINDER_HOW_TO_REPLACE".
        dialogFragment.show(manager, viewType.name());
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Nothing happens when no custom view is showing, because onHideCustomView returns early.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlOverride) {
            CameraLogger.logTrace("shouldOverrideUrlLoading mCurrentUrl = " + currentUrl + ", urlOverride = " + urlOverride);
            // Only an exact string match with currentUrl stays inside the WebView (false). Any
            // other URL, even another page of the same site, goes to the system through
            // ACTION_VIEW, and returning true stops the WebView loading it.
            if (currentUrl.equals(urlOverride)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOverride));
                dialog.getContext().startActivity(intent);
            }

            return true;
        }

    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;

            CameraLogger.logTrace("onHideCustomView");

            // Restores the normal web view before handing back the custom view. Clearing
            // customView last makes isCustomViewShowing false again.
            webView.setVisibility(View.VISIBLE);
            fullscreenContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            CameraLogger.logTrace("onShowCustomView " + requestedOrientation);

            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            CameraLogger.logTrace("onHideCustomView mCustomView != null : " + (customView != null));
            // A second request while one custom view is showing is refused at once by telling its
            // callback it is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            webView.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.addView(view);
            customViewCallback = callback;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_close_web_view:
            case R.id.layout_webview:
                // dialog is null until onCreateDialog has run.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // Overwrites the static index with the value stored in this fragment's arguments.
            viewIndex = data.getInt("view");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        dialog = new Dialog(activity, R.style.HdcamerasDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.hdcameras_webview_dialog_common, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on key-up is handled in order: first leave the custom view, then go back in
                // web history. If neither applies and the web layout is visible, Back is consumed
                // without closing the dialog; the close icon is then the way out.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // If a fullscreen custom view is showing, leave it first
                    if (isCustomViewShowing()) {
                        CameraLogger.logTrace("onKeyUp inCustomView");
                        hideCustomView();
                        return true;
                    }

                    if (customView == null && webView.canGoBack()) {
                        CameraLogger.logTrace("onKeyUp canGoBack = " + webView.canGoBack() + ", mCustomView == null : " + (customView == null));
                        webView.goBack();
                        return true;
                    }

                    if (webViewLayout.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                }
                // Returning false lets the dialog's default key handling run.
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hdcameras_webview_dialog_common, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CameraLogger.logTrace("HdcamerasWebViewCommonDialogFactory onDismiss()");
        // The WebView is destroyed on every dismiss, including the one that onPause triggers.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraLogger.logTrace("HdcamerasWebViewCommonDialogFactory onPause()");
        // Leaving the screen closes the guide instead of keeping it across pause.
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // Saves the WebView's state, such as its back/forward history, into the outgoing
            // bundle.
            webView.saveState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        CameraLogger.logTrace("onViewCreated dialog common webview");
        setupGuideUrl(view);
    }
}
