/*
 * Fetches an authorization code from a remote server through the RemoteManagerInterface singleton
 * and keeps the returned code and state for later reads. Before the request, the bundled root CA
 * certificate asset is copied into app-private storage so that its file path can be passed to the
 * remote manager.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.remotemanager.RemoteManagerInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the results of the last requestAuthCode call; both getters return null until the first
 * call.
 */
public class AuthCodeRequester {
	private String authCode;
	private String state;
	/**
	 * 認証コードを取得する。
	 * 
	 * @return ステータスコード
	 * */
	public int requestAuthCode(String id, String pass, String clientId, String userKey) {
		authCode = "";
		state = userKey;
		int result;
		Context context = ModelInterface.getInstance().getAppContext();

		// RootCA証明ファイルへのフルパス
		String cacertPath = null;
		try {
			InputStream in = context.getAssets().open("auth_cacert.cer");
			FileOutputStream out = context.openFileOutput("auth_cacert.cer",
					Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			// Copies the asset in 1024-byte chunks; read returns -1 at end of stream, which ends
			// the loop, and each chunk is written with its actual length.
			for (int len = 0; (len = in.read(buffer)) >= 0; out.write(buffer, 0, len))
				;
			out.close();
			in.close();
			StringBuffer sb = new StringBuffer();
			sb.append(context.getFilesDir().getAbsolutePath()).append("/")
					.append("auth_cacert.cer");
			cacertPath = sb.toString();
		} catch (IOException e) {
			// On failure cacertPath stays null, and the request below is still sent with that null
			// path.
			CameraLogger.logErrorTrace("Cannot copy cacert file. " + e.getMessage());
			e.printStackTrace();
		}

		RemoteManagerInterface remoteManager = RemoteManagerInterface.getInstance();
		// The returned status code is passed back to the caller unchanged, and the code and state
		// are then read from the remote manager after the call returns.
		result = remoteManager.reqestAuthCodeFromPanaServer(id, pass, clientId, cacertPath,
				userKey, 0);
		authCode = remoteManager.getAuthcodeFromPanaServer();
		state = remoteManager.getStateFromPanaServer();
		return result;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getState() {
		return state;
	}
}
