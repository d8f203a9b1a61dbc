/*
 * Loads a note's cursor list and fills the note info fragment from it. call() only builds the
 * NoteCursorList for the fragment's note URI and stores it on the fragment. onCompleted reads row
 * 0 of that list to set permissions and editability, title, author, created and updated times,
 * location, address and source URL. Permissions are cached in the activity intent so later runs
 * reuse them. A null list or a detached fragment finishes the activity instead.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.IntentShareHelper;
import com.evernote.util.TimeUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

class NoteInfoLoadTask implements AsyncTaskWorker {
    final NoteInfoFragment fragment;

    NoteInfoLoadTask(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object call() throws Exception {
        NoteInfoFragment fragment = this.fragment;
        // The list is stored on the fragment instead of returned. onCompleted reads it from there
        // and does not use its own arguments.
        fragment.noteList = NoteCursorList.createForUri(fragment.getAccount(), this.fragment.noteUri);
        return null;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object obj) {
        NoteInfoFragment fragment = this.fragment;
        // In this case nothing is filled in and the activity is finished.
        if (fragment.noteList == null || !fragment.isAttachedToActivity()) {
            NoteInfoFragment.LOG.error("createEntityHelper()::Some problem in DB creation", null);
            this.fragment.mActivity.finish();
            return;
        }
        // With no guid given, the guid of the first row is used.
        if (fragment.noteGuid == null) {
            fragment.noteGuid = fragment.noteList.getGuid(0);
        }
        // Permissions passed in the intent take precedence over a lookup.
        if (fragment.activityIntent.hasExtra("PERMISSIONS")) {
            fragment.notePermissions = NotePermissions.fromBundle(fragment.activityIntent.getBundleExtra("PERMISSIONS"));
        }
        if (fragment.notePermissions == null) {
            String guid = fragment.noteGuid;
            try {
                // Without a guid, or when the lookup throws, default NotePermissions are used.
                if (guid == null) {
                    fragment.notePermissions = new NotePermissions();
                } else {
                    fragment.notePermissions = NotePermissionHelper.getPermissions2(fragment.mActivity.getAccount(), guid);
                }
            } catch (Exception e) {
                fragment.notePermissions = new NotePermissions();
            }
            if (fragment.notePermissions != null) {
                // Written back into the intent so a later run reads them from the extra instead of
                // looking them up again.
                fragment.activityIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(fragment.notePermissions));
            }
        }
        if (fragment.notePermissions != null) {
            // Editability follows the noSetNoteAttributes flag. The cursor's canUpdateContent is
            // used only when there is no permissions object.
            fragment.canEdit = !fragment.notePermissions.noSetNoteAttributes;
        } else {
            fragment.canEdit = fragment.noteList.canUpdateContent(0);
        }
        Intent intent = fragment.activityIntent;
        // EXTRA_READ_ONLY overrides the permissions and also makes the header read-only.
        if (intent != null && intent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
            fragment.headerView.setReadOnly(true);
            fragment.canEdit = false;
        }
        // A note open in the editor takes its title from the intent, because the cursor may not
        // hold it yet.
        if (fragment.isEditing) {
            fragment.noteTitle = fragment.activityIntent.getStringExtra("NOTE_TITLE");
        } else {
            fragment.noteTitle = fragment.noteList.getTitle(0);
        }
        // The author is read from column 8 of row 0. An empty value hides both the author row and
        // its divider.
        String author = fragment.noteList.getString(0, 8);
        if (TextUtils.isEmpty(author)) {
            fragment.authorLayout.setVisibility(View.GONE);
            fragment.authorBottomDivider.setVisibility(View.GONE);
        } else {
            fragment.authorLayout.setVisibility(View.VISIBLE);
            fragment.authorBottomDivider.setVisibility(View.VISIBLE);
            fragment.authorText.setText(author);
        }
        // The created time comes from column 3. A value of 0 counts as unset and hides the date.
        // Any other value is shown with medium date and time style in the default locale.
        long time = fragment.noteList.getLong(0, 3);
        if (time == 0L) {
            fragment.createdDateText.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            int dateStyle = TimeUtils.dateFormatStyle;
            CharSequence format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
            fragment.createdDateText.setText(format);
            fragment.createdDateText.setVisibility(View.VISIBLE);
        }
        // The same rule applies to the updated time, read from column 2.
        time = fragment.noteList.getLong(0, 2);
        if (time == 0L) {
            fragment.updatedDateText.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            int dateStyle = TimeUtils.dateFormatStyle;
            CharSequence format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
            fragment.updatedDateText.setText(format);
            fragment.updatedDateText.setVisibility(View.VISIBLE);
        }
        // While editing, position and address come from intent extras, defaulting to
        // Position.UNSET and Address.EMPTY. Otherwise they are read from the cursor.
        if (fragment.isEditing) {
            fragment.position = IntentShareHelper.getParcelableExtraOrDefault(fragment.activityIntent, "POSITION", Position.UNSET);
            fragment.address = IntentShareHelper.getParcelableExtraOrDefault(fragment.activityIntent, "ADDRESS", Address.EMPTY);
        } else {
            NoteCursorList noteCursorList = fragment.noteList;
            Double latitude = noteCursorList.getDouble(0, 4);
            Double longitude = noteCursorList.getDouble(0, 5);
            Double altitude = noteCursorList.getDouble(0, 6);
            // Latitude and longitude must both be present for a set position; altitude may be
            // null.
            fragment.position = latitude != null && longitude != null ? new Position(latitude.doubleValue(), longitude.doubleValue(), altitude) : Position.UNSET;
            NoteCursorList addressList = fragment.noteList;
            // The address parts come from columns 9, 13 and 10, passed to the Address constructor
            // in that order.
            fragment.address = new Address(addressList.getString(0, 9), addressList.getString(0, 13), addressList.getString(0, 10));
        }
        if (!fragment.position.isSet()) {
            fragment.hasLocation = false;
        } else {
            fragment.hasLocation = true;
            // A known position without city and country starts a background lookup to fill in
            // the address text.
            if ((fragment.address.city == null || fragment.address.country == null)) {
                // The lookup runs on AsyncTask's shared thread pool.
                new GeoLocationTextUpdater(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        // When the location has changed, the position and address go into the result intent with
        // LOCATION_CHANGED, and the activity's result is set to RESULT_OK so they reach the
        // caller.
        if (fragment.locationChanged) {
            fragment.locationChanged = true;
            fragment.resultIntent.putExtra("LOCATION_CHANGED", true);
            fragment.resultIntent.putExtra("POSITION", fragment.position);
            fragment.resultIntent.putExtra("ADDRESS", fragment.address);
            if (fragment.mActivity != null) {
                ((EvernoteFragmentActivity) fragment.mActivity).setResult(Activity.RESULT_OK, fragment.resultIntent);
            }
        }
        fragment.updateLocationInfo();
        fragment.sourceUrl = fragment.noteList.getSourceUrl(0);
        // The source URL row is shown only for a non-null value that matches Android's WEB_URL
        // pattern. Otherwise the row and its divider are hidden.
        if (fragment.sourceUrl != null && Patterns.WEB_URL.matcher(fragment.sourceUrl).matches()) {
            fragment.sourceUrlButton.setVisibility(View.VISIBLE);
            fragment.sourceUrlBottomDivider.setVisibility(View.VISIBLE);
            fragment.sourceUrlText.setText(fragment.sourceUrl);
        } else {
            fragment.sourceUrlBottomDivider.setVisibility(View.GONE);
            fragment.sourceUrlButton.setVisibility(View.GONE);
        }
        // The edit row loses its click listener. A note that cannot be edited also makes the row
        // unclickable.
        fragment.editRow.setOnClickListener(null);
        if (!fragment.canEdit) {
            fragment.editRow.setClickable(false);
        }
        fragment.locationButton.setOnClickListener(new NoteLocationClickListener(fragment));
        // The header is filled last, from the same cursor list and both intents.
        fragment.headerView.initFromIntent(fragment.noteList, fragment.activityIntent, fragment.resultIntent);
    }
}
