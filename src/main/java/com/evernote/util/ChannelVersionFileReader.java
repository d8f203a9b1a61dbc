/*
 * Reads the channel version from the bundled asset update/channel_version.json and returns it as
 * an int. The value is -1 if the asset is missing, the JSON doesn't parse, or the version isn't a
 * plain number. The UpdateChecker passed in is not kept.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

class ChannelVersionFileReader implements Callable<Integer> {

	ChannelVersionFileReader(UpdateChecker inp) {
	}

	@Override
	public Integer call() throws Exception {
		int channelVersion = -1;
		InputStream fis = null;
		try {
			fis = Evernote.getAppContext().getResources().getAssets().open("update/channel_version.json");

			StringBuilder content = new StringBuilder();

			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(fis));
			String nextLine = null;

			// Lines are joined with no separator, which JSON parsing tolerates.
			while ((nextLine = reader.readLine() ) != null) {
				content.append(nextLine);
			}
			String sDate = content.toString();
			Gson gson = new Gson();

			final UpdateChecker.ChannelConstants consts = gson.fromJson(sDate, UpdateChecker.ChannelConstants.class);
			final String version = consts != null ? consts.channelVersion : null;
			if(consts != null && TextUtils.isDigitsOnly(version)) {
				channelVersion =  Integer.parseInt(version);
				UpdateChecker.log.info( "Local channel version is " + channelVersion, null);
			}
		} catch (Exception e) {
			// Read and parse errors leave channelVersion at -1. An IOException from close in the
			// finally block still propagates out of call.
			DiagnosticsReporter.printStackTraceIfVerbose(e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return channelVersion;
	}


}
