package com.evernote.messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ApplicationComponent;
import com.evernote.ui.landing.ClaimContactActivity;
import com.evernote.ui.landing.TabletClaimContactActivity;
import com.evernote.util.TabletDetector;

import component.ComponentLocator;

/**
 * Takes a contact-claim link of a message invite (its last path segment is the invite token) and hands it to the
 * claim screen, which fetches the invite and starts the message task.
 */
public class ClaimContactUriBrokerActivity extends Activity {

    ComponentDisabler componentDisabler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentLocator.INSTANCE.find(this, ApplicationComponent.class).inject(this);
        Uri uri = getIntent().getData();
        String token = uri == null ? null : uri.getLastPathSegment();
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent(this, TabletDetector.isTablet() ? TabletClaimContactActivity.class
                    : ClaimContactActivity.class)
                    .putExtra(ClaimContactActivity.INVITE_TOKEN_EXTRA, token)
                    .putExtra(ClaimContactActivity.INVITE_SERVICE_URL_EXTRA, uri.getScheme() + "://" + uri.getHost())
                    .putExtra(ClaimContactActivity.FLOW_TYPE_EXTRA, ClaimContactActivity.FLOW_TYPE_START_MESSAGE_TASK);
            startActivity(intent);
        }
        finish();
    }
}
