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

/**
 * Fills the note info screen: call() loads the note's cursor off the main thread, then
 * onCompleted() binds every row from row 0 of that cursor.
 */
class NoteInfoLoadTask implements AsyncTaskWorker {
    final NoteInfoFragment fragment;

    NoteInfoLoadTask(NoteInfoFragment s) {
        this.fragment = s;
    }

    @Override
    public Object call() throws Exception {
        NoteInfoFragment s = this.fragment;
        // Runs on the worker thread; the result is only read back in onCompleted().
        s.noteList = NoteCursorList.createForUri(s.getAccount(), this.fragment.noteUri);
        return null;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object obj) {
        NoteInfoFragment s = this.fragment;
        // A missing cursor or a detached fragment ends the screen, since every later step reads
        // row 0 and touches views.
        if (s.noteList == null || !s.isAttachedToActivity()) {
            NoteInfoFragment.LOG.error("createEntityHelper()::Some problem in DB creation", null);
            this.fragment.mActivity.finish();
            return;
        }
        // A guid passed in by the caller wins; otherwise it comes from row 0.
        if (s.noteGuid == null) {
            s.noteGuid = s.noteList.getGuid(0);
        }
        // Permissions carried in the launch intent take priority over a lookup.
        if (s.activityIntent.hasExtra("PERMISSIONS")) {
            s.notePermissions = NotePermissions.fromBundle(s.activityIntent.getBundleExtra("PERMISSIONS"));
        }
        if (s.notePermissions == null) {
            String guid = s.noteGuid;
            // Any lookup failure falls back to default permissions rather than leaving them null.
            try {
                if (guid == null) {
                    s.notePermissions = new NotePermissions();
                } else {
                    s.notePermissions = NotePermissionHelper.getPermissions2(s.mActivity.getAccount(), guid);
                }
            } catch (Exception e) {
                s.notePermissions = new NotePermissions();
            }
            // Permissions are stored back into the launch intent, so a later load reuses them
            // instead of looking them up again.
            if (s.notePermissions != null) {
                s.activityIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(s.notePermissions));
            }
        }
        // Without permissions, editability comes from the cursor row itself.
        if (s.notePermissions != null) {
            s.canEdit = !s.notePermissions.noSetNoteAttributes;
        } else {
            s.canEdit = s.noteList.canUpdateContent(0);
        }
        Intent intent = s.activityIntent;
        // The read-only extra overrides every earlier permission decision.
        if (intent != null && intent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
            s.headerView.setReadOnly(true);
            s.canEdit = false;
        }
        // A note open in the editor takes its title from the intent, because the cursor may not
        // hold it yet.
        if (s.isEditing) {
            s.noteTitle = s.activityIntent.getStringExtra("NOTE_TITLE");
        } else {
            s.noteTitle = s.noteList.getTitle(0);
        }
        // An empty author hides both the row and its divider, so no blank line is left.
        String author = s.noteList.getString(0, 8);
        if (TextUtils.isEmpty(author)) {
            s.authorLayout.setVisibility(View.GONE);
            s.authorBottomDivider.setVisibility(View.GONE);
        } else {
            s.authorLayout.setVisibility(View.VISIBLE);
            s.authorBottomDivider.setVisibility(View.VISIBLE);
            s.authorText.setText(author);
        }
        long time = s.noteList.getLong(0, 3);
        // A zero timestamp means the creation time is not set, so the field is hidden instead of
        // showing the epoch.
        if (time == 0L) {
            s.createdDateText.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            int dateStyle = TimeUtils.dateFormatStyle;
            CharSequence format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
            s.createdDateText.setText(format);
            s.createdDateText.setVisibility(View.VISIBLE);
        }
        // The same rule applies to the update time: zero hides the field.
        time = s.noteList.getLong(0, 2);
        if (time == 0L) {
            s.updatedDateText.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            int dateStyle = TimeUtils.dateFormatStyle;
            CharSequence format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
            s.updatedDateText.setText(format);
            s.updatedDateText.setVisibility(View.VISIBLE);
        }
        if (s.isEditing) {
            s.position = IntentShareHelper.getParcelableExtraOrDefault(s.activityIntent, "POSITION", Position.UNSET);
            s.address = IntentShareHelper.getParcelableExtraOrDefault(s.activityIntent, "ADDRESS", Address.EMPTY);
        } else {
            NoteCursorList noteCursorList = s.noteList;
            // Latitude and longitude must both be present for a position; the third value may be
            // null.
            Double latitude = noteCursorList.getDouble(0, 4);
            Double longitude = noteCursorList.getDouble(0, 5);
            Double altitude = noteCursorList.getDouble(0, 6);
            s.position = latitude != null && longitude != null ? new Position(latitude.doubleValue(), longitude.doubleValue(), altitude) : Position.UNSET;
            NoteCursorList addressList = s.noteList;
            s.address = new Address(addressList.getString(0, 9), addressList.getString(0, 13), addressList.getString(0, 10));
        }
        if (!s.position.isSet()) {
            s.hasLocation = false;
        } else {
            s.hasLocation = true;
            // A known position without city and country starts a background lookup to fill in
            // the address text.
            if ((s.address.city == null || s.address.country == null)) {
                new GeoLocationTextUpdater(s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        // Reports the location change to the caller through the result intent, with RESULT_OK
        // (-1).
        if (s.locationChanged) {
            s.locationChanged = true;
            s.resultIntent.putExtra("LOCATION_CHANGED", true);
            s.resultIntent.putExtra("POSITION", s.position);
            s.resultIntent.putExtra("ADDRESS", s.address);
            if (s.mActivity != null) {
                ((EvernoteFragmentActivity) s.mActivity).setResult(Activity.RESULT_OK, s.resultIntent);
            }
        }
        s.updateLocationInfo();
        s.sourceUrl = s.noteList.getSourceUrl(0);
        // Only text that matches Patterns.WEB_URL is shown; anything else hides the source row.
        if (s.sourceUrl != null && Patterns.WEB_URL.matcher(s.sourceUrl).matches()) {
            s.sourceUrlButton.setVisibility(View.VISIBLE);
            s.sourceUrlBottomDivider.setVisibility(View.VISIBLE);
            s.sourceUrlText.setText(s.sourceUrl);
        } else {
            s.sourceUrlBottomDivider.setVisibility(View.GONE);
            s.sourceUrlButton.setVisibility(View.GONE);
        }
        // The edit row gets no click handler; without edit rights it is also made unclickable.
        s.editRow.setOnClickListener(null);
        if (!s.canEdit) {
            s.editRow.setClickable(false);
        }
        s.locationButton.setOnClickListener(new NoteLocationClickListener(s));
        // Binding comes last, so the details view sees the final launch and result intents.
        s.headerView.initFromIntent(s.noteList, s.activityIntent, s.resultIntent);
    }
}
