/*
 * Builds the note-info header: it inflates the header layout, then wires the share (permissions)
 * button, the tags row and the notebook row, and keeps them in step with the note state inherited
 * from NoteMetaEditorView. A notebook change runs in two steps. ChangeNotebookClickListener
 * gathers linked-note data on a background task and starts the notebook picker with request code
 * 3. onMoveNoteResult then handles the picker's result: it stores the target in the pending fields
 * and either applies it at once (co-space target or editing mode) or leaves it to the save-done
 * receiver, which calls applyPendingNotebook. refreshNoteInfoAsync loads share-recipient data off
 * the UI thread and posts a NoteInfoHeaderRefresh; the receiver registered in the constructor must
 * be released through unregisterSaveReceiver.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.message.AttachmentType;
import query.Converter;
import app.model.NotebookRestrictions;
import sharing.SharingUtils;

import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.ProgressCallback;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

/**
 * The view is built only through the (Activity, Account) constructor, not the standard View
 * constructors, which the lint suppression covers.
 */
@SuppressLint("ViewConstructor")
public class NoteInfoHeaderView extends NoteMetaEditorView {

    /**
     * Additional permission button.
     */
    private final View permissionsButton;

    /**
     * Additional permission divider.
     */
    private final View permissionsDivider;

    /**
     * Tags container.
     */
    private final View tagsContainer;

    /**
     * The button to tags of the note.
     */
    private final View tagsButton;

    /**
     * Text to edit tags button.
     */
    private final TextView editTagsText;

    /**
     * The button to the notebook of the note.
     */
    private final View notebookButton;

    /**
     * The divider of notebook button.
     */
    private final View notebookDivider;

    /**
     * The container for the tags list.
     */
    private final ViewGroup tagListContainer;

    /**
     * Is this note read only?
     */
    private boolean readOnly;

    /**
     * flag to prevent the same notebook picker UI to be started multiple times while it is already showing
     */
    protected volatile boolean moveInProgress = false;

    public NoteInfoHeaderView(final Activity activity, @NonNull final Account account) {

        super(activity, null, account);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // Inflating with this view as the root attaches the header layout directly, so each
        // findViewById below searches the inflated header.
        View header = inflater.inflate(R.layout.note_info_header_layout, this);

        permissionsDivider = header.findViewById(R.id.btn_permissions_divider);
        permissionsButton = header.findViewById(R.id.btn_permissions);
        permissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The composer opens only after the mobile-verification check succeeds; an
                // unverified user gets the bind-mobile dialog instead and nothing is shared.
                LoginHelper.checkMobileVerified(NoteInfoHeaderView.this.activity, new LoginHelper.VerificationCallback() {
                    @Override
                    public void onVerified() {
                        final boolean isProfileSharing = SharingUtils.isAccountReady(NoteInfoHeaderView.this.account);
                        // Requires setFragment to have been called with a fragment that has
                        // arguments before the button is tapped, since both flags are read from
                        // those arguments.
                        final boolean isShared = fragment.getArguments().getBoolean("EXTRA_IS_SHARED");
                        final boolean isSpaceNote = fragment.getArguments().getBoolean("EXTRA_IS_SPACE_NOTE");
                        Activity context = NoteInfoHeaderView.this.activity;
                        final MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(context);
                        builder.setAttachmentType(AttachmentType.NOTE.getValue());
                        builder.setAttachmentGuid(noteGuid);
                        builder.setNotebookGuid(notebookGuid);
                        builder.setIsLinked(isLinkedNotebook);
                        builder.setIsBusiness(NoteInfoHeaderView.this.account.isLimited());
                        builder.setAttachmentTitle(noteTitle);
                        builder.setIsProfileSharing(isProfileSharing);
                        builder.setIsShared(isShared);
                        builder.setIsSpaceNote(isSpaceNote);
                        // The composer result returns to the host activity's onActivityResult
                        // under request code 8.
                        context.startActivityForResult(builder.build(), 8);
                    }

                    @Override
                    public void onUnverified() {
                        LoginHelper.showNoteShareBindMobileDialog(NoteInfoHeaderView.this.activity);
                    }
                });
            }
        });
        tagsContainer = header.findViewById(R.id.tags_container);
        tagsButton = header.findViewById(R.id.btn_tags);
        editTagsText = (TextView) header.findViewById(R.id.tv_edit_tags);
        notebookButton = header.findViewById(R.id.btn_notebook);
        notebookDivider = header.findViewById(R.id.btn_notebook_divider);
        notebookNameView = (TextView) header.findViewById(R.id.notebook_name);
        coSpaceIconView = (ImageView) header.findViewById(R.id.notebook_name_tag);
        coSpaceImageView = (ImageView) header.findViewById(R.id.notebook_name_tag_cospace);

        tagListContainer = (ViewGroup)header.findViewById(R.id.tag_list);

        // saveNoteReceiver is a field initializer, which Java runs after super() and before this
        // body, so it is already non-null when registered here.
        IntentFilter intentFilter = new IntentFilter("com.obnevio.action.SAVE_NOTE_DONE");
        this.activity.registerReceiver(saveNoteReceiver, intentFilter);
    }
    /**
     * Initializes from the given intents and refreshes the note info.
     *
     * @param dataSource A {@link NoteCursorList} object of notes.
     */
    @Override
    public void initFromIntent(NoteCursorList dataSource, Intent startIntent, Intent finishIntent) {
        super.initFromIntent(dataSource, startIntent, finishIntent);
        // Runs after the superclass has processed the intents, so the share lookup uses the note
        // and notebook state that call leaves behind.
        refreshNoteInfoAsync();
    }

    /**
     * Refresh UI. Update tags list and show/hide tags if single share.
     */
    @Override
    protected void refreshTagsView() {
        // Single-share recipients and public shares hide the whole tags row; otherwise the list is
        // rebuilt only when tags is non-null, and the existing rows stay as they are when it is
        // null.
        if (isSingleShareRecipient() || isPublicShared) {
            tagsContainer.setVisibility(View.GONE);
        } else {
            tagsContainer.setVisibility(View.VISIBLE);
            if (tags != null) {
                // Clearing first keeps repeated refreshes from stacking rows; for tags ["a", "b"]
                // the container ends with exactly two entries.
                tagListContainer.removeAllViews();
                final LayoutInflater inflater = activity.getLayoutInflater();

                for (final String content : tags) {
                    // Inflating with attachToRoot false applies the container's layout params,
                    // while addView below does the actual attaching.
                    final View tagEntryView = inflater.inflate(R.layout.note_info_tag, tagListContainer, false);
                    final TextView titleView = (TextView)tagEntryView.findViewById(R.id.tag_text_title);
                    titleView.setText(content);
                    tagListContainer.addView(tagEntryView);
                }
            } 
        }

        // A read-only note, or permissions with noSetTags, turns the row into a plain label: no
        // listener, not clickable, transparent background and the "Tags" text instead of "Edit
        // tags".
        if (readOnly || (permissions != null && permissions.noSetTags)) {
            tagsButton.setOnClickListener(null);
            tagsButton.setClickable(false);
            tagsButton.setBackgroundResource(R.color.transparent);
            editTagsText.setText(R.string.tags);
        } else {
            tagsButton.setOnClickListener(tagClickListener);
            editTagsText.setText(R.string.edit_tags);
        }
    }

    @Override
    protected void persistTags(final ArrayList<String> tags) {
        // Stores the new list on the view and redraws it through refreshTagsView; nothing is
        // written outside this view here.
        tagListContainer.removeAllViews();
        this.tags = tags;
        refreshTagsView();
    }

    /**
     * Unregister receiver which listens on the result of saving note.
     */
    public void unregisterSaveReceiver() {
        // Pairs with the registration in the constructor; Android's unregisterReceiver throws
        // IllegalArgumentException if the receiver is no longer registered, so this should run
        // once.
        activity.unregisterReceiver(saveNoteReceiver);
    }

    /**
     * The receiver to handle the result of saving note.
     */
    private final BroadcastReceiver saveNoteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents carrying any other action.
            if (intent == null || !intent.getAction().equals("com.obnevio.action.SAVE_NOTE_DONE")) {
                return;
            }
            // Reacts only to the save of the note currently shown (old_guid equals noteGuid) with
            // note_type 4; the pending notebook is applied first, then the view adopts the guid
            // reported under note_guid.
            if (TextHighlightUtil.contentEquals(intent.getStringExtra("old_guid"), noteGuid)
                    && intent.getIntExtra("note_type", 0) == 4){
                applyPendingNotebook();
                noteGuid = intent.getStringExtra("note_guid");
                // The linked flag changes only when the broadcast carries it; otherwise the
                // current value stays.
                if(intent.hasExtra("is_linked_flag")){
                    isLinkedNotebook = intent.getBooleanExtra("is_linked_flag",false);
                }
                Account account = Global2.accountManager().getAccount(intent);
                // If the saved note now belongs to a different account than this view's, the
                // screen is closed with a back press.
                if (account != null && !NoteInfoHeaderView.this.account.equals(account)) {
                    activity.onBackPressed();
                }
            }
        }
    };

    /**
     * Called when change notebook result came back from {@link com.evernote.ui.NotebookPickerActivity}
     *
     * @param resultCode
     *            Activity result code.
     * @param data
     *            A notebook picker {@link Intent}.
     * @param finishIntent
     *            The intent set as this activity's result.
     */
    public void onMoveNoteResult(final int resultCode, final Intent data, final Intent finishIntent) {

        // finished with notebook picker UI, so allow it to be shown again
        moveInProgress = false;

        // A cancelled picker or a missing result intent leaves the notebook unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            Tracker2.trackEventWithData("SPACE", "move_note", "move_in_success", null);
            //target is co space
            if (TextUtils.isEmpty(targetNotebookGuid)) {
                String coSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                String coSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                String spaceGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                pendingNotebookTitle = coSpaceName;
                pendingLinked = false;
                pendingNotebookGuid = spaceGuid;
                pendingCoSpaceId = coSpaceId;
                this.notebookChanged = true;
                // Applied right away, so notebookName, notebookGuid and coSpaceId already hold the
                // co-space values when they are written into finishIntent below.
                applyPendingNotebook();
                finishIntent.putExtra("NB_CHANGED", this.notebookChanged);
                // applyPendingNotebook copied pendingCoSpaceId into coSpaceId, so these extras carry the
                // new co-space values.
                finishIntent.putExtra("EXTRA_CO_SPACE_ID", this.coSpaceId);
                finishIntent.putExtra("EXTRA_CO_SPACE_NAME", notebookName);
                finishIntent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", notebookGuid);
                // Publishes the updated finishIntent as the activity result, so whoever started
                // this screen sees NB_CHANGED and the new co-space values.
                activity.setResult(Activity.RESULT_OK, finishIntent);
            } else {
                // The local copy holds the current notebook and is passed to moveNote as the
                // source notebook.
                String notebookGuid = this.notebookGuid;
                //target is personal space
                if (notebookGuid == null || !notebookGuid.equals(targetNotebookGuid)) {
                    pendingNotebookGuid = targetNotebookGuid;
                    pendingLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    pendingNotebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    // Clearing pendingCoSpaceId means that applying this target later also clears
                    // coSpaceId, moving the note out of any co-space.
                    pendingCoSpaceId = null;
                    Account targetAccount = Global2.accountManager().getAccount(data);
                    // Outside editing, the move is requested through the UI helper and the pending
                    // fields stay set; here they are applied later, when the save-done receiver
                    // calls applyPendingNotebook. The activity must be an EvernoteFragmentActivity
                    // for the progress callback cast.
                    if (!isEditing) {
                        ProgressCallback progressCallback=new ProgressCallback((EvernoteFragmentActivity)activity, 305);
                        // With no data source, an empty string is passed in place of the first
                        // key.
                        account.getUiHelper().moveNote(activity, noteGuid, notebookGuid, isLinkedNotebook, pendingNotebookGuid, pendingLinked, progressCallback, dataSource == null ? "" : dataSource.getKey(0),
                                pendingNotebookTitle, targetAccount);
                    } else {
                        // While editing, no move is issued; the new notebook is applied to the
                        // view at once and recorded in finishIntent, together with the target
                        // account when the picker supplied one.
                        notebookChanged = true;
                        applyPendingNotebook();
                        if (targetAccount != null) {
                            Global2.accountManager().putAccountInIntent(finishIntent, targetAccount);
                        }
                        applyResult(finishIntent);
                    }
                    // Share data depends on the notebook, so it is reloaded after either branch.
                    refreshNoteInfoAsync();
                }

            }
        }
    }

    /**
     * {@link View.OnClickListener} for changing notebook.
     */
    private class ChangeNotebookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // moveInProgress is cleared in onMoveNoteResult, the cancel callback (onStarted) and on a failed lookup;
            // until then further clicks are ignored.
            if (moveInProgress) {
                return;
            }

            Tracker2.trackEvent("note", "note_action", "change_notebook", 0L);

            // moving in progress - this should prevent the two notebook picker instances showing at once
            moveInProgress = true;

            // The background step runs only for a linked notebook outside editing: it refreshes
            // noteGuid, reads the note's linked notebook guid (keeping the current notebookGuid
            // when the query yields nothing) and converts that notebook's restrictions to flags.
            // In all other cases it returns null and the picker gets no restrictions extra.
            new GenericAsyncTask<>(new AsyncTaskWorker() {
                @Override
                public Object call() throws Exception {
                    Integer notebookRestrictions = null;
                    if (!isEditing && isLinkedNotebook) {
                        noteGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0);
                        DataQueries.UriQuery query = new DataQueries.UriQuery().uri(ProviderUris.LinkedNoteUris.daldaRoUri)
                                .columns("linked_notebook_guid", "title")
                                .where("guid", noteGuid);
                        notebookGuid = query.execute(account).convert(Converter.STRING).orElse(notebookGuid);
                        NotebookRestrictions notebookRestr = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid)
                                .blockingGet();
                        notebookRestrictions = com.evernote.client.PrivilegeConverter.toFlags(notebookRestr);
                    }
                    return notebookRestrictions;
                }

                @Override
                public void onStarted() {
                    moveInProgress = false;
                }

                @Override
                public void onCompleted(Exception exception, Object result) {
                    Integer notebookRestrictions = (Integer) result;
                    // On failure the picker is not opened and the flag is cleared so the user can
                    // tap again.
                    if (exception != null) {
                        moveInProgress = false;
                    } else {
                        boolean disableSpace;
                        // The space option is disabled only when the note has no co-space and sits
                        // in a linked notebook; for example, an empty coSpaceId with a linked note
                        // gives true, and any non-empty coSpaceId gives false.
                        if(TextUtils.isEmpty(coSpaceId)) {
                            disableSpace = isLinkedNotebook;
                        }   else {
                            disableSpace = false;
                        }
                        Intent intent = new Intent(activity, NotebookPickerActivity.class)
                                .putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                                .putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                                .putExtra("EXTRA_SHOW_CO_SPACE", true)
                                .putExtra("EXTRA_CURRENT_CO_SPACE_ID", coSpaceId)
                                .putExtra("EXTRA_SPACE_DISABLE", disableSpace);
                        if(notebookRestrictions != null) {
                            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", notebookRestrictions);
                        }
                        // The picker's result under request code 3 is what onMoveNoteResult
                        // processes.
                        activity.startActivityForResult(intent, 3);
                    }
                }
            }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The permissions row is shown only when needsRefresh is true, which refreshNoteInfoAsync sets
     * from hasSharedRecipients.
     */
    protected void updateHeaderVisibility() {
        // update permissions button
        if (needsRefresh) {
            setPermissionsVisibility(View.VISIBLE);
        } else {
            setPermissionsVisibility(View.GONE);
        }

        // This only hides the tags row and its divider; it never shows them again, which is left
        // to refreshTagsView.
        if (isSingleShareRecipient() || isPublicShared) {
            findViewById(R.id.tags_container).setVisibility(View.GONE);
            findViewById(R.id.tags_container_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Same sharing rule as the tags row; when the row is shown, a read-only note or permissions
     * with noSetNotebook make it a non-clickable label.
     */
    protected void updateNotebookButton() {
        // show change notebook option only if the note has not been shared
        if (isSingleShareRecipient() || isPublicShared) {
            notebookButton.setVisibility(View.GONE);
            notebookDivider.setVisibility(View.GONE);
        } else {
            notebookButton.setVisibility(View.VISIBLE);
            notebookDivider.setVisibility(View.VISIBLE);

            if (readOnly || (permissions != null && permissions.noSetNotebook)) {
                notebookButton.setOnClickListener(null);
                notebookButton.setClickable(false);
                notebookButton.setBackgroundResource(R.color.transparent);
            } else {
                // A new listener is installed on each call, so its moveInProgress guard covers
                // only taps on the currently installed listener.
                notebookButton.setOnClickListener(new ChangeNotebookClickListener());
            }
        }
    }

    public void refreshNoteInfoAsync() {
        // A read-only note skips the lookup and simply hides the share row.
        if (readOnly) {
            setPermissionsVisibility(View.GONE);
        } else {
            new GenericAsyncTask<>(new AsyncTaskWorker() {

                @Override
                public Object call() throws Exception {
                    // Both fields are written on the worker thread; the UI reads them only in the
                    // runnable posted after completion.
                    shareRecipientTypes = account.getUiHelper().getNoteShareTypes2(noteGuid, notebookGuid, isLinkedNotebook);
                    needsRefresh = account.getUiHelper().hasSharedRecipients(noteGuid);
                    return null;
                }

                @Override
                public void onCompleted(Exception error, Object refreshData) {
                    // The header is refreshed only when the lookup succeeded and an activity is
                    // still present; on error the previous state stays on screen.
                    if (error == null && activity != null) {
                        activity.runOnUiThread(new NoteInfoHeaderRefresh(NoteInfoHeaderView.this));
                    }
                }

                @Override
                public void onStarted() {
                }
            }).execute(null);
        }
    }

    /**
     * The button and its divider always change visibility together.
     */
    protected void setPermissionsVisibility(final int visibility) {
        permissionsButton.setVisibility(visibility);
        permissionsDivider.setVisibility(visibility);
    }

    /**
     * Only stores the flag; it takes effect the next time refreshTagsView, updateNotebookButton or
     * refreshNoteInfoAsync runs.
     */
    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Does nothing when nothing is pending. The pending fields are cleared after copying, so a
     * second call does not re-apply; pendingCoSpaceId is copied but not cleared.
     */
    protected void applyPendingNotebook() {
        if (pendingNotebookGuid != null) {
            coSpaceId = pendingCoSpaceId;
            notebookGuid = pendingNotebookGuid;
            notebookName = pendingNotebookTitle;
            isLinkedNotebook=pendingLinked;
            notebookNameView.setText(notebookName);
            pendingNotebookGuid = null;
            pendingNotebookTitle = null;
            pendingLinked = false;
        }
    }

    /**
     * The co-space id of the pending target: onMoveNoteResult sets it, null for personal
     * notebooks, and applyPendingNotebook copies it into coSpaceId.
     */
    private String pendingCoSpaceId;
    /**
     * We hold reference to the pending NB title and GUID and update the UI when the activity result
     * is received.
     */
    private String pendingNotebookGuid, pendingNotebookTitle;

    /**
     * The linked flag of the pending target notebook; it goes back to false once applied.
     */
    private boolean pendingLinked;

    /**
     * Must be called before the share button is used, because its verified path reads this
     * fragment's arguments.
     */
    public void setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
    }
}
