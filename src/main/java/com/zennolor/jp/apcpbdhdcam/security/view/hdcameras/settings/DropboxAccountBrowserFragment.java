/*
 * Shows a web sign-in page in a WebView and captures the authorization code that appears in a
 * later page's URL. Before loading, it reads the page URL from the CameraSettings singleton and
 * pulls client_id, redirect_uri and client_secret from its query. When a page that starts loading
 * carries a "code" parameter, the four values go to setSessionInfo and an access-token UiEvent is
 * fired. An HttpRequest result with code 30000 then fires the set-auth-code event, and a 30809
 * WebSocket result switches to the linked-account screen and closes the wait dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class DropboxAccountBrowserFragment extends BaseSettingFragment {
	protected CameraSettings authService = CameraSettings.getInstance();
	protected ViewManager eventManager = ViewManager.getInstance();
	/**
	 * These start empty, but getQueryParameter sets any of them to null when the URL lacks that
	 * parameter.
	 */
	String clientId = "", clientSecret = "", redirectUri = "";
	/**
	 * Set on every page start and read on page finish to decide whether the wait dialog should
	 * stay up.
	 */
	String authCode = null;

	public static DropboxAccountBrowserFragment newInstance() {
		return new DropboxAccountBrowserFragment();
	}

	@Override
	public HdcamerasSettingActivity.SettingScreen getSettingItem() {
		return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT;
	}

	@Override
	public void onSettingEvent(HttpRequest httpRequest) {
		// Every HTTP result except request code 30000 is ignored.
		if (httpRequest.getRequestCode() != 30000) {
			return;
		}
		eventManager.selectTab(UiEvent.HDCAMERAS_DROPBOX_SET_AUTH_CODE);
	}

	@Override
	protected void onWebSocketResult(WebSocketMessage message, int errCode) {

		switch (message.getRequestCode()) {
			// This closes the wait dialog that onPageStarted leaves open once a code has been
			// captured.
			case 30809:
				changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_LINKED);
				dismissProgressDialog();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hdcameras_setting_dropbox_account_browser, container, false);

		ActionBarFactory actionBarFactory = new ActionBarFactory();
		actionBarFactory.createActionBar(settingActivity,
				ActionBarFactory.ActionBarScreen.SETTING_DROPBOX_ACCOUNT_BROWSER);

		String fullUrl = authService.getNotifyLabelI();
		// With no stored URL, the three fields keep their earlier values.
		if (fullUrl != null) {
			Uri uri = Uri.parse(fullUrl);
			clientId = uri.getQueryParameter("client_id");
			redirectUri = uri.getQueryParameter("redirect_uri");
			clientSecret = uri.getQueryParameter("client_secret");
		}

		WebView webView = (WebView) root.findViewById(R.id.hdcameras_dropbox_webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showPleaseWait();
				// Cleared first so that a page without a code does not keep one captured on an
				// earlier load; for a URL ending in ?code=abc the value becomes "abc", otherwise
				// null.
				authCode = null;
				Uri uri = Uri.parse(url);
				// The redirect carries the authorization code once the user has signed in
				authCode = uri.getQueryParameter("code");
				if (authCode != null) {
					authService.setSessionInfo(clientId, redirectUri, clientSecret, authCode);
					eventManager.selectTab(UiEvent.HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN);
					showPleaseWait();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// If a code was found, the dialog stays up until the 30809 result arrives.
				if (authCode == null) {
					dismissProgressDialog();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}
		});

		webView.loadUrl(fullUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		return root;
	}
}
