/*
 * Base view for a note's metadata header: notebook name, co-space icons and tag list. Subclasses
 * supply tag persistence and the tag view. initFromIntent fills the fields from the launching
 * intent, falls back to the first row of the note cursor, builds permissions, sets the tags and
 * updates the header. The tag and header methods read those fields, so it has to run first. Tag
 * edits start in the tag click listener, which opens TagEditActivity, and come back through
 * updateTags. While editing they are saved into the result intent, otherwise straight to the note
 * provider. The notebook and co-space views are never assigned in this class, so a subclass must
 * set them before updateHeader runs.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.TagCursorAdapter;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import logging.Logger2;
import tracking.event.CustomDimension;

abstract class NoteMetaEditorView extends LinearLayout {
    protected Account account;
    protected Activity activity;
    /**
     * Tag list taken from the intent or the cursor in setTags. tags starts as a copy of it, and
     * saveTags passes both lists to the note provider.
     */
    protected ArrayList<String> currentTags;
    protected NoteCursorList dataSource;
    protected EvernoteFragment fragment;
    /**
     * When true, saveTags puts tag changes into the result intent instead of writing them to the
     * provider.
     */
    protected boolean isEditing = false;
    /**
     * First derived from the cursor type, then overridden by the IS_LINKED_NB extra when the
     * intent has it.
     */
    protected boolean isLinkedNotebook;
    protected boolean isPublicShared;
    protected boolean needsRefresh;
    protected String noteGuid;
    protected String noteTitle;
    protected String notebookGuid;
    /**
     * When true after init, applyResult publishes the notebook fields as the activity result.
     */
    protected boolean notebookChanged = false;
    protected String notebookName;
    protected TextView notebookNameView;
    protected String coSpaceId;
    protected ImageView coSpaceIconView;
    protected ImageView coSpaceImageView;
    protected String workspaceName;
    protected NotePermissions permissions;
    /**
     * Starts empty, so isSingleShareRecipient is false until types are added.
     */
    protected Set<NoteCursorList.ShareType> shareRecipientTypes = EnumSet.noneOf(NoteCursorList.ShareType.class);
    protected boolean tagsChanged = false;
    /**
     * Opens TagEditActivity with request code 1, passing the note GUID and the current tags. When
     * a fragment is present the request goes through it, so the result is delivered to the
     * fragment's onActivityResult rather than the activity's.
     */
    protected final View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tracking differs by host: super-note fragments log a tag click with the note ID as a
            // dimension, and the others log an add-tag event.
            if (NoteMetaEditorView.this.fragment instanceof SuperNoteFragment) {
                Tracker2.trackEventWithDimensions("supernote", "note_editor_action", "click_tag", Collections.singletonMap(CustomDimension.NOTE_ID, NoteMetaEditorView.this.noteGuid));
            } else {
                Tracker2.trackEventWithValue("note", "note_action", "add_tag", 0L);
            }
            Intent intent = new Intent();
            intent.putExtra("GUID", NoteMetaEditorView.this.noteGuid);
            intent.putExtra("TAG_LIST", NoteMetaEditorView.this.tags);
            NoteMetaEditorView noteMetaEditorView = NoteMetaEditorView.this;
            if (noteMetaEditorView.isLinkedNotebook) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", noteMetaEditorView.notebookGuid);
            }
            intent.setClass(NoteMetaEditorView.this.activity, TagEditActivity.class);
            BetterFragment betterFragment = NoteMetaEditorView.this.fragment;
            if (betterFragment != null) {
                betterFragment.startActivityForResult(intent, 1);
            } else {
                NoteMetaEditorView.this.activity.startActivityForResult(intent, 1);
            }
        }
    };
    /**
     * Working copy that is shown and edited; every setTags call replaces it with a fresh copy of
     * currentTags.
     */
    protected ArrayList<String> tags;

    static {
        Logger2.forClass(NoteMetaEditorView.class);
    }

    /**
     * Hook that saveTags calls first with the new list, before any result or provider write.
     */
    abstract void persistTags(ArrayList<String> newTags);

    /**
     * Hook called at the end of every setTags to redraw the tags.
     */
    protected abstract void refreshTagsView();

    public NoteMetaEditorView(Activity activity, EvernoteFragment evernoteFragment, @NonNull Account account) {
        super(activity);
        this.activity = activity;
        this.fragment = evernoteFragment;
        this.account = account;
    }

    @CallSuper
    public void initFromIntent(NoteCursorList noteCursorList, Intent intent, Intent resultIntent) {
        this.dataSource = noteCursorList;
        // A TagCursorAdapter source marks the note as linked. The IS_LINKED_NB extra below can
        // override this, but the permissions step uses this first value.
        this.isLinkedNotebook = noteCursorList instanceof TagCursorAdapter;
        if (intent != null) {
            // A note counts as public-shared if the extra says so or the intent's data is a valid
            // public note URL; with a null intent the field keeps its old value.
            this.isPublicShared = intent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false) || PublicNoteUrl.isValidUrl(intent.getData());
        }
        boolean linked = this.isLinkedNotebook;
        Bundle bundle = null;
        // Permissions come from, in order: a PERMISSIONS bundle in the intent; restricted defaults
        // when the cursor is null or empty; otherwise row 0's restrictions, plus, for linked
        // notes, privileges converted from that row's header offset.
        if (!(intent == null || !intent.hasExtra("PERMISSIONS") || (bundle = intent.getBundleExtra("PERMISSIONS")) == null)) {
            this.permissions = NotePermissions.fromBundle(bundle);
        } else if (noteCursorList == null || noteCursorList.getCount() <= 0) {
            this.permissions = NotePermissionHelper.restrictedPermissions();
        } else {
            this.permissions = NotePermissionHelper.buildPermissions(noteCursorList.getNoteRestrictions(0), linked ? com.evernote.client.PrivilegeConverter.fromFlags(noteCursorList.getHeaderOffset(0)) : null, linked);
        }
        // The fields below are read only when both the intent and the cursor exist. Each prefers
        // its intent extra and falls back to row 0 of the cursor when the cursor has notes.
        if (!(intent == null || noteCursorList == null)) {
            if (intent.hasExtra("IS_LINKED_NB")) {
                this.isLinkedNotebook = intent.getBooleanExtra("IS_LINKED_NB", false);
            }
            boolean hasNotes = !noteCursorList.isEmpty();
            String stringExtra = intent.getStringExtra("NOTEBOOK_NAME");
            if (stringExtra == null && hasNotes) {
                stringExtra = noteCursorList.getNotebookTitle(0);
            }
            // A notebookName that is already set is kept, and the new name applies only when the
            // current one is empty. Example: field null, no extra, cursor title "Work" gives
            // "Work".
            if (!TextUtils.isEmpty(this.notebookName) || stringExtra == null) {
                this.notebookName = this.notebookName;
            } else {
                this.notebookName = stringExtra;
            }
            this.workspaceName = intent.getStringExtra("WORKSPACE_NAME");
            this.coSpaceId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
            this.noteGuid = intent.getStringExtra("NOTE_GUID");
            if (this.noteGuid == null && hasNotes) {
                this.noteGuid = noteCursorList.getSecondaryText(0);
            }
            this.noteTitle = intent.getStringExtra("NOTE_TITLE");
            if (this.noteTitle == null && hasNotes) {
                this.noteTitle = noteCursorList.getKey(0);
            }
            this.notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            // A missing NOTEBOOK_GUID falls back first to LINKED_NOTEBOOK_GUID for linked notes,
            // then to the cursor.
            if (this.notebookGuid == null && this.isLinkedNotebook) {
                this.notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            }
            if (this.notebookGuid == null && hasNotes) {
                this.notebookGuid = noteCursorList.getNotebookGuid(0);
            }
            intent.getLongExtra("ExtraThreadId", -1L);
            // These flags come only from the intent and default to false. When they are true, the
            // end of this method saves the tags again and reapplies the notebook result.
            this.isEditing = intent.getBooleanExtra("IS_EDITING", false);
            this.notebookChanged = intent.getBooleanExtra("NB_CHANGED", false);
            this.tagsChanged = intent.getBooleanExtra("TAGS_CHANGED", false);
        }
        // TAGS takes precedence over TAG_NAME_LIST. A null intent passes null, so setTags falls
        // back to the cursor or the previous tags.
        setTags(intent != null ? intent.hasExtra("TAGS") ? intent.getStringArrayListExtra("TAGS") : intent.getStringArrayListExtra("TAG_NAME_LIST") : null, false);
        updateHeader();
        if (this.tagsChanged) {
            saveTags(this.tags, resultIntent);
        }
        // resultIntent must be non-null when NB_CHANGED is true, because applyResult writes extras
        // into it.
        if (this.notebookChanged) {
            applyResult(resultIntent);
        }
    }

    /**
     * Source order: newTags when editing and non-null, otherwise row 0 of the cursor when it has
     * rows, otherwise currentTags stays as it was.
     */
    void setTags(ArrayList<String> newTags, boolean reset) {
        if (this.isEditing && newTags != null) {
            this.currentTags = newTags;
        } else {
            NoteCursorList noteCursorList = this.dataSource;
            if (noteCursorList != null && noteCursorList.getCount() > 0) {
                this.currentTags = this.dataSource.getTagsForNote(0);
            }
        }
        if (this.currentTags == null) {
            ArrayList<String> previousTags = this.tags;
            // Example: currentTags null, tags [a, b] and reset false give currentTags [a, b]; with
            // reset true, currentTags becomes empty.
            if (previousTags == null || reset) {
                this.currentTags = new ArrayList<>();
            } else {
                this.currentTags = new ArrayList<>(previousTags);
            }
        }
        // tags is always a separate list from currentTags, so edits to one leave the other
        // untouched.
        this.tags = new ArrayList<>(this.currentTags);
        refreshTagsView();
    }

    /**
     * True only when the set holds SINGLE_SHARE_RECIPIENT and lacks NOTEBOOK_SHARE_RECIPIENT.
     */
    public boolean isSingleShareRecipient() {
        return this.shareRecipientTypes.contains(NoteCursorList.ShareType.SINGLE_SHARE_RECIPIENT) && !this.shareRecipientTypes.contains(NoteCursorList.ShareType.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * Compares both ways with containsAll, so order and duplicates don't count: [a, b] against [b,
     * a, a] is unchanged, and [a] against [a, b] is changed. Null against null is unchanged, and
     * null against a list is changed. tagsChanged is overwritten on every call, and only a change
     * is saved.
     */
    public boolean updateTags(ArrayList<String> newTags, Intent intent) {
        boolean changed = false;
        if (this.tags == null ? newTags != null : newTags == null || !this.tags.containsAll(newTags) || !newTags.containsAll(this.tags)) {
            changed = true;
        }
        this.tagsChanged = changed;
        if (this.tagsChanged) {
            saveTags(newTags, intent);
        }
        return this.tagsChanged;
    }

    /**
     * Publishes the notebook fields with RESULT_OK; the intent must be non-null because extras are
     * written into it.
     */
    protected void applyResult(Intent intent) {
        intent.putExtra("NB_CHANGED", this.notebookChanged);
        intent.putExtra("EXTRA_NB_GUID", this.notebookGuid);
        intent.putExtra("EXTRA_IS_LINKED_NB", this.isLinkedNotebook);
        intent.putExtra("EXTRA_NB_TITLE", this.notebookName);
        this.activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * While editing, the change goes only into the result intent, and the result is set even when
     * the intent is null. Otherwise the provider gets currentTags and tags, plus the notebook GUID
     * for linked notes. Both the TAGS extra and the provider call read the fields, not newTags.
     */
    protected void saveTags(ArrayList<String> newTags, Intent intent) {
        persistTags(newTags);
        if (this.isEditing) {
            if (intent != null) {
                intent.putExtra("TAGS_CHANGED", true);
                intent.putStringArrayListExtra("TAGS", this.tags);
            }
            this.activity.setResult(Activity.RESULT_OK, intent);
            return;
        }
        this.account.getNoteProvider().updateNoteTags(this.activity, this.noteGuid, this.currentTags, this.tags, this.isLinkedNotebook ? this.notebookGuid : null);
    }

    /**
     * With an empty notebook name the name row is hidden and the co-space views keep their
     * previous visibility.
     */
    protected void updateHeader() {
        if (!TextHighlightUtil.isEmpty(this.notebookName)) {
            this.notebookNameView.setText(this.notebookName);
            this.notebookNameView.setVisibility(View.VISIBLE);
            // The generic icon shows without a co-space ID and the co-space image shows with one.
            this.coSpaceIconView.setVisibility(TextUtils.isEmpty(this.coSpaceId) ? View.VISIBLE : View.GONE);
            this.coSpaceImageView.setVisibility(TextUtils.isEmpty(this.coSpaceId) ? View.GONE : View.VISIBLE);
            // The co-space image is assigned even when the view is gone.
            this.coSpaceImageView.setImageResource(R.drawable.ic_cospace);
            return;
        }
        this.notebookNameView.setVisibility(View.GONE);
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }
}
