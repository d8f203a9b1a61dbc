package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.location.Address;

import java.io.IOException;

/**
 * Looks up the address of the note's position off the main thread, then shows it on the note info
 * screen. A failed lookup leaves the raw coordinates shown.
 */
class GeoLocationTextUpdater extends AsyncTask<Void, Void, Address> {
    final NoteInfoFragment fragment;

    GeoLocationTextUpdater(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Address doInBackground(Void... voids) {
        try {
            return Address.reverseGeocode(Evernote.getAppContext(), fragment.position.getLatitude(),
                    fragment.position.getLongitude());
        } catch (IOException e) {
            NoteInfoFragment.LOG.error("reverse geocoding failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        if (address != null && fragment.isAttachedToActivity()) {
            fragment.address = address;
            fragment.updateLocationInfo();
        }
    }
}
