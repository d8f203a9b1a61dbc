/*
 * Broadcast receiver tied to the note list that hides the free trials card once the account is
 * premium.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.messages.InspirationalCards;

class FreeTrialsReceiver extends BroadcastReceiver {
    final NoteListFragment fragment;

    FreeTrialsReceiver(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Non-premium accounts are left alone, so the card keeps showing.
        if (this.fragment.getAccount().info().isPremium()) {
            InspirationalCards.hideFreeTrialsCard(this.fragment.getAccount());
        }
    }
}
