/*
 * Fills a new note's meta info from the shared intent and from state that QuickSaveFragment
 * prepared in createNewNote. It sets the notebook, source app, author, source URL, title,
 * reminder, content class, a position and app data. The position comes from the LATITUDE and
 * LONGITUDE extras when both are present, and otherwise from the device's last known GPS or
 * network fix. Once filled, the fragment's noteTitle is cleared.
 */
package com.evernote.ui;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import app.content.ContentClass;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.SystemServices;

import location.LocationConstants;

class NewNoteDraftFiller
        extends QuickSaveFragment.BaseSaveCallback {

    final QuickSaveFragment quickSaveFragment;

    final Intent sourceIntent;

    /**
     * BaseSaveCallback is an inner class of QuickSaveFragment, so its constructor needs the
     * enclosing instance, given through quickSaveFragment.super(...). The intent feeds the
     * inherited content, tag and resource lookups, while sourceIntent feeds the meta info set
     * here. createNewNote passes the same intent as both.
     */
    NewNoteDraftFiller(QuickSaveFragment quickSaveFragment, final Intent intent, Intent sourceIntent) {
        quickSaveFragment.super(intent);
        this.quickSaveFragment = quickSaveFragment;
        this.sourceIntent = sourceIntent;
    }


    @Override
    public void addResource(NoteMetaInfo metaInfo) {
        metaInfo.setNotebookGuid(this.quickSaveFragment.mNotebookGuid, this.quickSaveFragment.isLinked);
        if (this.sourceIntent.hasExtra("SOURCE_APP")) {
            metaInfo.setSourceApplication(this.sourceIntent.getStringExtra("SOURCE_APP"));
        }
        if (this.sourceIntent.hasExtra("AUTHOR")) {
            metaInfo.setAuthor(this.sourceIntent.getStringExtra("AUTHOR"));
        }
        if (this.quickSaveFragment.sourceUrl != null) {
            metaInfo.setSourceUrl(this.quickSaveFragment.sourceUrl);
        }
        metaInfo.setTitle2(this.quickSaveFragment.noteTitle);
        metaInfo.setReminder(this.quickSaveFragment.reminder);

        ContentClass contentClass = ContentClass.fromIntent(this.sourceIntent);
        metaInfo.setContentClass(contentClass);

        if ((this.sourceIntent.hasExtra("LATITUDE")) && (this.sourceIntent.hasExtra("LONGITUDE"))) {
            // The address is set to Address.EMPTY together with the supplied position.
            metaInfo.setPosition(new Position(this.sourceIntent.getDoubleExtra("LATITUDE", 0.0D), this.sourceIntent.getDoubleExtra("LONGITUDE", 0.0D))).setAddress(Address.EMPTY);
        } else {
            NewNoteFragment fragment = this.quickSaveFragment;
            // Take a recent last known location, preferring the more accurate one
            if (PermissionManager.get().isGranted(Permission.LOCATION) && fragment.isLocationTrackingEnabled()) {
                fragment.locationManager = SystemServices.getLocationManager(fragment.context);
                long currentTimeMillis = System.currentTimeMillis();
                Location gpsLocation = fragment.locationManager.getLastKnownLocation("gps");
                Location networkLocation = fragment.locationManager.getLastKnownLocation("network");
                if (gpsLocation != null && currentTimeMillis - gpsLocation.getTime() < LocationConstants.MAX_LOCATION_AGE) {
                    fragment.lastLocation = gpsLocation;
                }
                // A fresh network fix replaces the GPS fix only when it reports a smaller accuracy
                // radius: GPS at 20 m and network at 50 m keeps GPS. With no fresh GPS fix, any
                // fresh network fix is taken.
                if (networkLocation != null && currentTimeMillis - networkLocation.getTime() < LocationConstants.MAX_LOCATION_AGE
                        && (fragment.lastLocation == null || networkLocation.getAccuracy() < fragment.lastLocation.getAccuracy())) {
                    fragment.lastLocation = networkLocation;
                }
            }
            // Uses the fragment's lastLocation whether it was set just above or held from before;
            // with none, no position is set.
            if (this.quickSaveFragment.lastLocation != null) {
                metaInfo.setPosition(Position.fromLocation(this.quickSaveFragment.lastLocation)).setAddress(Address.EMPTY);
            }
        }
        String appData = this.sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
        String appDataKey = this.sourceIntent.getStringExtra("NOTEAPPDATA_KEY");
        if ((!TextUtils.isEmpty(appData)) && (!TextUtils.isEmpty(appDataKey))) {
            // A non-empty content class overrides the caller's key: with class value "x" and key
            // "k" the data is stored under "x", and with an empty class it is stored under "k".
            String key = metaInfo.getContentClass().isEmpty() ? appDataKey : metaInfo.getContentClass().getValue();
            metaInfo.putAppData(key, appData);
            QuickSaveFragment.LOG.debug("note app data is set=", null);
        }
        // Clears from the fragment the title this filler has just used.
        this.quickSaveFragment.noteTitle = null;
    }
}
