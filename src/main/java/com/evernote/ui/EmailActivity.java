package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;

/**
 * Emails a note (the "GUID" extra, titled "NOTE_TITLE") to the addresses typed in, with a subject and a
 * message. The send runs off the UI thread ({@link EmailNoteRunnable}); the screen ends with an
 * {@link EmailActivityResult} under "EXTRA_RESULT".
 */
public class EmailActivity extends EvernoteFragmentActivity {
    static final Logger2 LOGGER = Logger2.create(EmailActivity.class);

    EditText toView;
    EditText subjectView;
    EditText messageView;

    @Override
    protected int getLayoutId() {
        return R.layout.email_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toView = (EditText) findViewById(R.id.email_to);
        subjectView = (EditText) findViewById(R.id.email_subject);
        messageView = (EditText) findViewById(R.id.email_message);
        if (savedInstanceState == null) {
            String title = getIntent().getStringExtra("NOTE_TITLE");
            if (title != null) {
                subjectView.setText(title);
            }
        }
        findViewById(R.id.email_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Sends to the addresses of the "to" field, split at commas, semicolons and spaces; with none, nothing is
     * sent.
     */
    void send() {
        ArrayList<String> recipients = new ArrayList<>();
        for (String address : toView.getText().toString().split("[,;\\s]+")) {
            if (!TextUtils.isEmpty(address)) {
                recipients.add(address);
            }
        }
        if (recipients.isEmpty()) {
            toView.setError(getString(R.string.email));
            return;
        }
        findViewById(R.id.email_send).setEnabled(false);
        new Thread(new EmailNoteRunnable(this, recipients)).start();
    }

    void finishWithResult(EmailActivityResult result) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT", result));
        finish();
    }
}
