/*
 * Writes to a file while counting the bytes passed to write(byte[], int, int), the only write
 * overridden here. At most once per 600 ms it broadcasts the running total with act and the
 * resource URI.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import android.utils.ContextExtensionsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressFileOutputStream extends FileOutputStream {

    private Intent intent;

    private int act;

    private String resourceUri;

    private int bytesWritten = 0;

    private int intervalMillis = 600;

    private Context context;

    private long lastReportTime;

    public ProgressFileOutputStream(File file, boolean append, String resourceUri, int act, Context context)
            throws FileNotFoundException {
        super(file, append);
        // One Intent is reused; each report overwrites its action and extras.
        intent = new Intent();
        this.act = 2;
        this.resourceUri = resourceUri;
        this.act = act;
        this.context = context;
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        super.write(buffer, byteOffset, byteCount);
        bytesWritten += byteCount;
        long now = System.currentTimeMillis();
        // lastReportTime starts at 0, so the first write always reports. Writes less than 600 ms
        // after a report only add to bytesWritten.
        if(now - lastReportTime > intervalMillis) {
            intent.setAction("com.obnevio.action.NOTIFY_PROGRESS");
            intent.putExtra("act", act);
            intent.putExtra("resource_uri", resourceUri);
            intent.putExtra("progress", bytesWritten);
            ContextExtensionsKt.sendEvernoteBroadcast(context, intent);
            lastReportTime = now;
        }
    }
}
