/*
 * Handles keys in the email field on key-down only. Enter commits the typed address as a bubble
 * when it is valid, and Delete on an empty field removes the last bubble.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evernote.util.ToastUtils;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

class ShareEmailKeyListener implements View.OnKeyListener {

    final NotebookShareActivity activity;

    ShareEmailKeyListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView email = (TextView) v;
        // Key-up and other actions return false, so they are not consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode){
            case KeyEvent.KEYCODE_ENTER:
                String address = email.getText().toString();
                if (!TextUtils.isEmpty(address)) {
                    if (StringUtils.isValidEmail(address)) {
                        NotebookShareActivity.addEmailIfAbsent(activity.emails, address);
                        email.setText("");
                        activity.refreshBubbles();
                    } else {
                        // Invalid text stays in the field, and the toast shows the format message
                        // followed by the address.
                        ToastUtils.showText(activity.getResources().getString(R.string.invalid_email_format) +
                                " " + address, 0);
                    }
                }
                // Enter is consumed even when the field is empty or the address is invalid, so it
                // never reaches the field.
                return true;
            case KeyEvent.KEYCODE_DEL:
                // When text is present or no bubbles are left, this falls through to return false,
                // so the key deletes characters normally.
                if (TextUtils.isEmpty(email.getText()) && !activity.emails.isEmpty()) {
                    activity.emails.remove(activity.emails.size() - 1);
                    activity.refreshBubbles();
                    return true;
                }
        }
        return false;
    }

}
