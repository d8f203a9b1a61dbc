/*
 * Opens a note's version history on click. Premium-or-higher accounts go to the history list and
 * the note info screen closes, while other accounts get the upgrade paywall dialog. In both cases,
 * the click is tracked with the note id and user id.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.note.noteversion.HistoryListActivity;

import ui.UpgradePaywallDialog;

public final class NoteHistoryClickListener
        implements View.OnClickListener {
    public final NoteInfoFragment fragment;

    public NoteHistoryClickListener(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
        NoteInfoFragment fragment = this.fragment;
        boolean isPremiumOrBetter = fragment.getAccount().info().isPremiumOrHigher();
        NoteInfoFragment.LOG.debug("##### initHistoryView isPremiumOrBetter = " + isPremiumOrBetter, null);
        if (isPremiumOrBetter) {
            HistoryListActivity.start(fragment.getHostActivity(), fragment.noteGuid);
            // The info screen is finished only after the history list has been started.
            fragment.finishActivity();
        } else {
            (new UpgradePaywallDialog(fragment.getContext(), fragment.noteGuid, fragment.getAccount())).show();
        }

        Tracker2.trackEvent("RTE", "click_noteversion", "from_notedetail", "note_id=" + fragment.noteGuid + ",user_id=" + fragment.getAccount().getUserId());
    }
}
