/*
 * Fills an existing note's meta info on the UPDATE_NOTE path. It always sets the notebook,
 * reminder and content class, and changes other fields only when their extras are present. Unlike
 * the new-note filler, it has no device-location fallback and leaves the fragment's title
 * untouched.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;

import app.content.ContentClass;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.NoteMetaInfo;

class UpdateNoteDraftFiller extends QuickSaveFragment.BaseSaveCallback {

    final QuickSaveFragment quickSaveFragment;

    final Intent sourceIntent;


    UpdateNoteDraftFiller(QuickSaveFragment quickSaveFragment, final Intent extras, Intent sourceIntent) {
        quickSaveFragment.super(extras);
        this.quickSaveFragment = quickSaveFragment;
        this.sourceIntent = sourceIntent;
    }


    @Override
    public void addResource(final NoteMetaInfo metaInfo) {
        metaInfo.setNotebookGuid(this.quickSaveFragment.mNotebookGuid, this.quickSaveFragment.isLinked);
        if (this.sourceIntent.hasExtra("SOURCE_APP")) {
            metaInfo.setSourceApplication(this.sourceIntent.getStringExtra("SOURCE_APP"));
        }
        if (this.sourceIntent.hasExtra("SOURCE_URL")) {
            // The presence of SOURCE_URL decides, but the value set is the fragment's sourceUrl,
            // not the extra.
            metaInfo.setSourceUrl(this.quickSaveFragment.sourceUrl);
        }
        if (this.sourceIntent.hasExtra("android.intent.extra.TITLE")) {
            // The title is used as sent, without the trimming and TITLE_PATTERN check that
            // createNewNote applies.
            metaInfo.setTitle2(this.sourceIntent.getStringExtra("android.intent.extra.TITLE"));
        }
        metaInfo.setReminder(this.quickSaveFragment.reminder);

        ContentClass contentClass = ContentClass.fromIntent(this.sourceIntent);
        metaInfo.setContentClass(contentClass);

        // Only LATITUDE is checked, so a missing LONGITUDE reads as 0.0.
        if (this.sourceIntent.hasExtra("LATITUDE")) {
            metaInfo.setPosition(new Position(this.sourceIntent.getDoubleExtra("LATITUDE", 0.0D), this.sourceIntent.getDoubleExtra("LONGITUDE", 0.0D))).setAddress(Address.EMPTY);
        }

        if ((this.sourceIntent.hasExtra("NOTEAPPDATA_KEY")) && (this.sourceIntent.hasExtra("NOTEAPPDATA_VALUE"))) {
            String appData = this.sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
            String appDataKey = this.sourceIntent.getStringExtra("NOTEAPPDATA_KEY");
            if ((!TextUtils.isEmpty(appData)) && (!TextUtils.isEmpty(appDataKey))) {
                // Same key rule as for new notes: a non-empty content class value replaces the
                // caller's key.
                String key = metaInfo.getContentClass().isEmpty() ? appDataKey : metaInfo.getContentClass().getValue();
                metaInfo.putAppData(key, appData);
                QuickSaveFragment.LOG.debug("note app data is set=", null);
            }
        }
    }
}
