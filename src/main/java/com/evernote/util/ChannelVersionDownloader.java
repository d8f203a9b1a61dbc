/*
 * Downloads a JSON file over HTTP and parses it with Gson into UpdateChecker.ChannelConstants. The
 * channel version it reads is written into the owning UpdateChecker's channelVersion and also
 * returned from call. Every failure path stores and returns -1, so the caller sees a number rather
 * than an exception.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

class ChannelVersionDownloader implements Callable<Integer> {

	ChannelVersionDownloader(UpdateChecker inp) {
		owner = inp;
	}

	/**
	 * Receives the result as a side effect of call, besides the return value.
	 */
	final UpdateChecker owner;

	@Override
	public Integer call() throws Exception {
		HttpURLConnection connection = null;
		final String url = "https://update.example/public/android/channel_version.json";
		UpdateChecker.log.info( "Download channel info version file: " + url, null);
		try {
			URL apiUrl = new URL(url);

			connection = (HttpURLConnection) apiUrl.openConnection();
			connection.connect();

			int responseCode = connection.getResponseCode();
			// Any status other than 200 stores -1 without reading the body.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStreamReader json = new InputStreamReader(connection.getInputStream());

				Gson gson = new Gson();
				UpdateChecker.ChannelConstants consts = gson.fromJson(json, UpdateChecker.ChannelConstants.class);

				String version = consts != null ? consts.channelVersion : null;
				// isDigitsOnly accepts "" and overlong numbers such as "99999999999". parseInt
				// then throws, and the catch below turns that into -1.
				if(consts != null && TextUtils.isDigitsOnly(version)) {
					owner.channelVersion =  Integer.parseInt(version);
					UpdateChecker.log.info( "Download success: " + version, null);
				} else {
					owner.channelVersion =  -1;
					UpdateChecker.log.info( "Download failed.", null);
				}
			} else {
				UpdateChecker.log.info( "Failed to retrieve channel info version file. HTTP response code: " + responseCode, null);
				owner.channelVersion = -1;
			}
		} catch (Exception e) {
			DiagnosticsReporter.printStackTraceIfVerbose(e);
			owner.channelVersion = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return owner.channelVersion;
	}
}
