/*
 * Shows a note's information screen: a header view for notebook, tags and related actions, plus
 * rows for location, author, dates, source URL and version history. onCreateView binds the views,
 * reads the note URI and extras from the host activity's intent, finishes the activity when there
 * is no URI, decides whether the history row is shown, and starts a NoteInfoLoadTask. Saved
 * instance state is merged back into that same activity intent, so values written in
 * onSaveInstanceState are read through the intent after recreation. Changes made in the header
 * view are collected in resultIntent, and onResume either starts a new load or refreshes the
 * existing note list.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissions;
import app.content.ContentClass;
import logging.Logger2;

public class NoteInfoFragment extends EvernoteFragment {

    protected static final Logger2 LOG = Logger2.forClass(NoteInfoFragment.class);

    /**
     * Taken from the activity intent's data; when it is null the host activity is finished and
     * nothing else is set up.
     */
    protected Uri noteUri;
    /**
     * Read from the "NOTE_GUID" extra; the history row is only configured when this is non-null.
     */
    protected String noteGuid;
    protected String extraText;
    protected boolean extraFlag;
    protected String sourceUrl;
    /**
     * Released in onDestroy; while it is null, onResume starts a new load task instead of
     * refreshing.
     */
    protected NoteCursorList noteList;
    protected NotePermissions notePermissions;

    protected LinearLayout infoContainer;

    protected NoteInfoHeaderView headerView;

    // location and information sections
    protected View authorLayout;         // ly container: author
    protected TextView authorText;
    protected View authorBottomDivider;         // divider below author section
    protected TextView updatedDateText;
    protected TextView createdDateText;
    protected View sourceUrlButton;         // ly container: source url
    protected TextView sourceUrlText;

    protected View sourceUrlBottomDivider;         // divider below source url section
    protected TextView locationText;
    protected View locationButton;         // main container: location
    /** The editable row (the original row is lost; here it holds the note's dates); unclickable without edit rights. */
    protected View editRow;
    /**
     * Set back to true whenever updateLocationInfo finds text to show; it is not cleared in this
     * class.
     */
    protected boolean showLocation = true;

    // saved instance data
    @NonNull protected Position position = Position.UNSET;
    /**
     * Never null; ReverseGeocodeTask replaces it from a background thread with the lookup result,
     * or with Address.EMPTY when the position is unset.
     */
    @NonNull protected Address address = Address.EMPTY;
    /**
     * Read from the "IS_EDITING" extra; while true, a successful reverse geocode only updates the
     * screen and does not send the location to EvernoteService.
     */
    protected boolean isEditing = false;
    /** Whether the note's attributes may be changed; set when the note is loaded. */
    protected boolean canEdit;
    protected String noteTitle;
    /** Whether the note has a known position; the location row opens a map only then. */
    protected boolean hasLocation;

    /**
     * The host activity's intent, which also receives the saved-state extras, so it is the single
     * place restored values are read from.
     */
    protected Intent activityIntent;
    /**
     * result intent updated by the header view
     */
    protected Intent resultIntent;

    /**
     * true if the user changed the location; used to restore the state
     */
    protected boolean locationChanged = false;

    /**
     * updates the location text view with either the geocoded address or the raw lat/long (if geocoding failure)
     */
    protected void updateLocationInfo() {
        // A city and country pair is preferred; raw coordinates are only a fallback. For example,
        // city "Paris" and country "France" give "Paris, France", while a missing country with a
        // set position gives "latitude, longitude".
        String mLocationText = null;
        if (address.city != null && address.country != null) {
            mLocationText = address.city + ", " + address.country;
        } else if (position.isSet()){
            // display raw lat/long of this known location
            mLocationText = position.getLatitude() + ", " + position.getLongitude();
        }
        if (mLocationText != null) {
            showLocation = true;
            locationText.setText(mLocationText);
        } else {
            // With neither an address nor a position, the placeholder string is shown and
            // showLocation is left as it was.
            locationText.setText(com.obnevio.oldEverTask.R.string.no_location);
        }
        // The resulting text is only logged in non-public builds.
        if (!Evernote.isPublicBuild()) {
            LOG.debug("MAP::updateLocationInfo(): Setting location text to " + locationText.getText(), null);
        }
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Only id 305 produces a dialog: an indeterminate progress dialog that neither back nor an
        // outside touch can dismiss. Every other id returns null.
        switch (dialogId) {
            case 305:
                final ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(com.obnevio.oldEverTask.R.string.processing));
                d.setIndeterminate(true);
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                return d;
        }
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getDefaultTitle() {
        return "NoteInfo";
    }

    @Override
    protected String getFragmentName() {
        return "NoteInfoFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 3 passes the move result to the header view, 1 applies picked tags, and 8
        // reloads the header info. Other codes are ignored.
        switch (requestCode) {
            case 3:
                headerView.onMoveNoteResult(resultCode, data, resultIntent);
                break;
            case 1:
                LOG.info("onActivityResult()::REQUEST_CODE_ADD_TAG::resultCode=" + resultCode, null);
                // A cancelled pick or a missing result intent leaves the current tags unchanged;
                // otherwise the "TAGS" list is handed to the header together with resultIntent.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    headerView.updateTags(data.getStringArrayListExtra("TAGS"),
                            resultIntent);
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    headerView.refreshNoteInfoAsync();
                }
                break;
            default:
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(com.obnevio.oldEverTask.R.layout.note_info_layout, container, false);
        infoContainer = view.findViewById(com.obnevio.oldEverTask.R.id.note_info_container);
        /*
          note info section (info icon, notebook, reminders, mode)
         */
        headerView = new NoteInfoHeaderView(mActivity, getAccount());
        // The header view is given this fragment before it is attached, so it can reach the
        // fragment's state and results.
        headerView.setFragment(this);
        FrameLayout headerLayout;
        headerLayout = view.findViewById(com.obnevio.oldEverTask.R.id.note_info_header);
        headerLayout.addView(headerView);


        /*
          location section
         */
        locationText = view.findViewById(com.obnevio.oldEverTask.R.id.location_text);
        locationButton = view.findViewById(com.obnevio.oldEverTask.R.id.btn_location);
        /*
          author and info section
         */
        authorLayout = view.findViewById(com.obnevio.oldEverTask.R.id.author_ly);
        authorText = view.findViewById(com.obnevio.oldEverTask.R.id.author_text);
        authorBottomDivider = view.findViewById(com.obnevio.oldEverTask.R.id.author_bottom_divider);
        updatedDateText = view.findViewById(com.obnevio.oldEverTask.R.id.updated_date);
        createdDateText = view.findViewById(com.obnevio.oldEverTask.R.id.created_date);
        editRow = view.findViewById(com.obnevio.oldEverTask.R.id.note_info_edit_row);
        sourceUrlButton = view.findViewById(com.obnevio.oldEverTask.R.id.btn_source_url);
        sourceUrlText = view.findViewById(com.obnevio.oldEverTask.R.id.source_url_text);

        sourceUrlBottomDivider = view.findViewById(com.obnevio.oldEverTask.R.id.source_url_bottom_divider);

        // The source URL opens in any app that handles ACTION_VIEW, and a null URL does nothing.
        // Any throwable, such as a parse failure or no matching activity, is logged and shown as
        // an invalid-URL toast instead of crashing the screen.
        sourceUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    if (sourceUrl != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sourceUrl));
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LOG.error("failed to launch URL", t);
                    ToastUtils.showResourceAtGravity(com.obnevio.oldEverTask.R.string.url_invalid, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            }
        });

        /*
          The intent passed to the header view to collect result data.
         */
        activityIntent = mActivity.getIntent();
        noteUri = activityIntent.getData();
        // A fresh result intent is created on each view creation; the header view writes its
        // changes into it.
        resultIntent = new Intent();
        if (noteUri == null) {
            LOG.info("init()::uri is null", null);
            mActivity.finish();
            return view;
        }

        // Saved state is copied into the activity intent's extras, so the getters below return the
        // saved values (for example LOCATION_CHANGED) rather than the launch values.
        if (savedInstanceState != null) {
            activityIntent.putExtras(savedInstanceState);
        }
        noteGuid = activityIntent.getStringExtra("NOTE_GUID");
        isEditing = activityIntent.getBooleanExtra("IS_EDITING", false);
        locationChanged = activityIntent.getBooleanExtra("LOCATION_CHANGED", false);

        if (noteGuid != null) {
            // Holds whether the note's list type is PERSONAL. A failed lookup leaves it false,
            // which hides the history row.
            boolean boo = false;
            boolean isRteNote = false;
            try {
                NoteCursorList.NoteListType noteListType = getAccount().getNoteHelper().getNoteType(noteGuid);
                boo = (NoteCursorList.NoteListType.PERSONAL == noteListType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final boolean isDeleted = activityIntent.getBooleanExtra("EXTRA_IS_DELETED_NOTE", false);
            try {
                // The note counts as an RTE note only when its content class equals PESO_RTE's
                // value. A null class or any lookup exception leaves isRteNote false.
                String contentClass = Global.accountManager().getAccount().getNoteHelper()
                        .getContentClass(noteGuid, Global.accountManager().getAccount().getNoteHelper().isLinkedNote(noteGuid));
                Logger2.log("###### isRteNote contentClass----" + contentClass);
                if (contentClass != null
                        && TextUtils.equals(contentClass, ContentClass.PESO_RTE.getValue())) {
                    isRteNote = true;
                }
            } catch (Exception e) {
                Logger2.log("###### isRteNote e ----" + e.getMessage());

            }

            // Example: a personal RTE note opened with EXTRA_IS_DELETED_NOTE set gives false, so
            // the row and its divider are GONE. The click listener is attached whether or not the
            // row is visible.
            final boolean showHistory = boo && isRteNote && !isDeleted;
            final LinearLayout historyLayout = (LinearLayout) view.findViewById(com.obnevio.oldEverTask.R.id.btn_history);
            final View historyDivider = view.findViewById(com.obnevio.oldEverTask.R.id.btn_history_divider);
            historyLayout.setVisibility(showHistory ? View.VISIBLE : View.GONE);
            historyDivider.setVisibility(showHistory ? View.VISIBLE : View.GONE);
            historyLayout.setOnClickListener(new NoteHistoryClickListener(this));
        }

        (new GenericAsyncTask<>(new NoteInfoLoadTask(this))).execute(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDestroy() {
        // The note list's resources and the header's save receiver are released before the
        // superclass teardown.
        if (noteList != null) {
            noteList.releaseResources();
        }
        if (headerView != null) {
            headerView.unregisterSaveReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/" + "noteInfo");
        // With no list yet a new load task is started. An open list is refreshed, and a closed one
        // is left alone.
        if (noteList == null) {
            (new GenericAsyncTask<>(new NoteInfoLoadTask(this))).execute(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!noteList.isClosed()) {
            noteList.refreshAll();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView through the activity intent after recreation.
        // The header's notebook and tag state is only saved when the header exists.
        outState.putBoolean("LOCATION_CHANGED", locationChanged);
        outState.putParcelable("POSITION", position);
        outState.putParcelable("ADDRESS", address);
        if (headerView != null) {
            outState.putStringArrayList("TAGS", headerView.tags);
            outState.putString("NOTEBOOK_GUID", headerView.notebookGuid);
            outState.putBoolean("IS_LINKED_NB", headerView.isLinkedNotebook);
            outState.putString("NOTEBOOK_NAME", headerView.notebookName);
            outState.putBoolean("NB_CHANGED", headerView.notebookChanged);
            outState.putBoolean("TAGS_CHANGED", headerView.tagsChanged);
        }
    }
}
