/*
 * Shows a sign-in-required notice for the widget: a title, a body, a white rounded background and
 * one button that finishes the activity. It opens without requiring login and returns no card
 * result.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import logging.Logger2;

import com.evernote.messages.MessageCard2.CardId;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

public class WidgetNeedToLoginDialogActivity extends MaterialLargeDialogActivity {
    static {
        // Only fetches the logger; the returned instance is not kept.
        Logger2.getLogger(WidgetNeedToLoginDialogActivity.class);
    }

    @Override
    public CardId getResult() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the view for the dialog
        setTitleRes(R.string.evernote_widget_must_be_signed_in_title);
        setMessageRes(R.string.evernote_widget_must_be_signed_in_body);
        setContentPadding(12);
        ViewUtils.setDefaultRoundedBackground(dialogContainer, getResources().getColor(R.color.white));

        setPositiveButtonRes(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a plain finish, setting no result and saving nothing.
                finish();
            }
        });
    }
}
