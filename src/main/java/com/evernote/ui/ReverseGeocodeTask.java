/*
 * Looks up an address for the note info fragment's position on a background thread and stores it
 * in the fragment's address field. Back on the UI thread, a found address updates the location
 * text and, unless the fragment is editing, is sent with the position and note guid to
 * EvernoteService as a location-update job.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.location.Address;
import com.evernote.ui.helper.TagCursorAdapter;
import com.evernote.util.Global;

class ReverseGeocodeTask extends AsyncTask<Void, Void, Boolean> {

    final NoteInfoFragment fragment;

    ReverseGeocodeTask(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... voidRef) {
        try {
            BetterFragmentActivity activity = fragment.mActivity;
            // An unset position skips the lookup and yields Address.EMPTY. The task's result is
            // whether the stored address has a location.
            fragment.address = fragment.position.isSet() ? Address.reverseGeocode(activity, fragment.position.getLatitude(), fragment.position.getLongitude())
                                     : Address.EMPTY;
            return fragment.address.hasLocation();
        } catch (Exception e) {
            NoteInfoFragment.LOG.error("Failed to reverse geocode the latitude/longitude", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isGeocoded) {
        if (isGeocoded) {
            fragment.updateLocationInfo();
            if (!fragment.isEditing) {
                // when not editing, send the updated location to EvernoteService
                Account account = fragment.getAccount();
                Intent intent = new Intent();
                intent.putExtra("position", fragment.position);
                intent.putExtra("address", fragment.address);
                intent.putExtra("guid", fragment.noteGuid);
                // The extras carry the position, address and guid, plus an "is_linked" flag taken
                // from whether noteList is a TagCursorAdapter.
                intent.putExtra("is_linked", fragment.noteList instanceof TagCursorAdapter);
                intent.setAction("com.obnevio.action.UPDATE_NOTE_LOCATION");
                // The current account is put into the intent before it is enqueued for the
                // service.
                Global.accountManager().putAccountInIntent(intent, account);
                EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
            }
        }
    }
}
