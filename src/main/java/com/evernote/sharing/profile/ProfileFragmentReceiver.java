/*
 * Broadcast receiver whose onReceive only checks that the fragment reference is non-null, throwing
 * NullPointerException if it is null, and does nothing with the intent.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

class ProfileFragmentReceiver extends BroadcastReceiver {
    final ProfileBaseFragment fragment;

    ProfileFragmentReceiver(ProfileBaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Objects.requireNonNull(this.fragment);
    }
}
