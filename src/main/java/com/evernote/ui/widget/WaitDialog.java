/*
 * An AlertDialog showing a looping progress spinner and a message. The layout is inflated in
 * onCreate, so a message set before the dialog is created is kept in pendingMessage and applied
 * there. Later calls write to the text view directly.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

public class WaitDialog extends AlertDialog {
    private TextView messageView;
    private CharSequence pendingMessage;

    private Context context;
    public WaitDialog(Context context) {
        super(context, R.style.Theme_ProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated with the constructor's context and no parent; the spinner is set to repeat and
        // started at once.
        View v = LayoutInflater.from(context).inflate(
                R.layout.en_progress, null);
        messageView = (TextView) v.findViewById(R.id.message);
        MaterialProgressSpinner progress = 
                (MaterialProgressSpinner)v.findViewById(R.id.progress);
        progress.setRepeat(true);
        progress.start();
        // setView must come before super.onCreate, which builds the dialog's content from the view
        // set here.
        setView(v);
        if (pendingMessage != null) {
            messageView.setText(pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the view does not exist yet, so the message waits in pendingMessage.
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }
}
