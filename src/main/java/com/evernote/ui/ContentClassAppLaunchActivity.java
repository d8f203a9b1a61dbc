package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.Account;

import java.util.ArrayList;

import app.content.ContentClass;
import app.content.ShareHandler;
import logging.Logger2;

/**
 * Opens a standalone note of a content class that has a share handler (NotesHelper's view-note
 * intent points here) in the app that the content class belongs to: the handler's intent gets the
 * note's images as resource-by-hash URIs. Extras: NOTE_GUID, LINKEDNB_GUID (linked notes only) and
 * the content class.
 */
public class ContentClassAppLaunchActivity extends ENActivity {

    private static final Logger2 LOGGER = Logger2.forClass(ContentClassAppLaunchActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String noteGuid = intent.getStringExtra("NOTE_GUID");
        final boolean linked = !TextUtils.isEmpty(intent.getStringExtra("LINKEDNB_GUID"));
        final ShareHandler handler = ContentClass.fromIntent(intent).getShareHandler();
        final Account account = getAccount();
        if (TextUtils.isEmpty(noteGuid) || handler == null || account == null) {
            LOGGER.error("launch: no note, share handler or account", null);
            finish();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ArrayList<Uri> imageUris = account.getNotesHelper().getImageHashUris2(noteGuid, linked);
                runOnUiThread(() -> launch(handler, imageUris));
            }
        }.start();
    }

    private void launch(ShareHandler handler, ArrayList<Uri> imageUris) {
        if (isFinishing()) {
            return;
        }
        try {
            startActivity(handler.createIntent(this, imageUris, null, null));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("launch: no app handles content class " + handler.getContentClass(), e);
        }
        finish();
    }
}
