/*
 * Fetches a JSON channel-detail file over HTTPS as a Callable task and parses it with Gson into a
 * list of channel info entries. A non-200 response is logged, and any exception is passed to the
 * diagnostics reporter. In both cases the call returns null instead of throwing, and the
 * connection is closed on every path.
 */
package com.evernote.util;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

class ChannelInfoDownloader implements Callable<List<UpdateChecker.ChannelInfo>> {

    /**
     * The UpdateChecker argument is not stored or used.
     */
    ChannelInfoDownloader(UpdateChecker updateChecker) {
    }

    @Override // java.util.concurrent.Callable
    public List<UpdateChecker.ChannelInfo> call() throws Exception {
        UpdateChecker.log.info("Download channel info detail file: https://update.example/public/android/channel_detail.json", null);
        HttpURLConnection connection = null;
        // Stays null unless the response is 200 and parsing succeeds, so callers must handle a
        // null result rather than an empty list.
        List<UpdateChecker.ChannelInfo> channels = null;
        try {
            connection = (HttpURLConnection) new URL("https://update.example/public/android/channel_detail.json").openConnection();
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                channels = (List) new Gson().fromJson(reader, new NoteSummaryTask(this).getType());
            } else {
                UpdateChecker.log.info("Failed to retrieve channel info detail file. HTTP response code: " + responseCode, null);
            }
        } catch (Exception e) {
            DiagnosticsReporter.printStackTraceIfVerbose(e);
        } finally {
            // Runs even when connect or parsing threw; the null check covers a failure before
            // openConnection returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return channels;
    }
}
