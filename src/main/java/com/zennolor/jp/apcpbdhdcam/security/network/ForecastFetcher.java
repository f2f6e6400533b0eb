/*
 * Downloads the body of a URL on a background thread and hands the text to a WifiNetworkListener
 * through onPasswordResult. The lazily created singleton keeps the last worker thread, so only one
 * download runs at a time. Both the success and the failure outcome are delivered on that worker
 * thread.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

class ForecastFetcher {

	private Thread thread = null;

	private static ForecastFetcher instance = null;

	private ForecastFetcher() {

	}

	public static ForecastFetcher getInstance() {
		if (null == instance) {
			instance = new ForecastFetcher();
		}

		return instance;
	}

	void fetchUrl(final String url, final WifiNetworkListener listener) {
		// A call made while the previous download is still running is dropped, and its listener is
		// never called.
		if (thread != null && thread.isAlive()) {
			CameraLogger.logWarn("Getting forecast xml in the process...");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String responseBody = null;
				boolean result = false;
				try {
					CameraLogger.logTrace("Get content from url: " + url);
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
                            .openConnection();
					// Read and connect timeouts of 15000 ms each; a timeout raises an IOException
					// and is reported as a failure.
					urlConnection.setReadTimeout(15000);
					urlConnection.setConnectTimeout(15000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.connect();
					InputStream stream = urlConnection.getInputStream();
					StringBuilder builder = new StringBuilder();
					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(stream,
							"UTF-8"));
					String line;
					while ((line = bufferReader.readLine()) != null) {
						// readLine strips line terminators, so the lines are joined with no
						// separator between them.
						builder.append(line);
					}
					bufferReader.close();
					result = true;
					responseBody = builder.toString();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// Called in both outcomes: (true, body) on success, or (false, null) after an
				// IOException.
				listener.onPasswordResult(result, responseBody);
			}
		});
		thread.start();
	}

}
