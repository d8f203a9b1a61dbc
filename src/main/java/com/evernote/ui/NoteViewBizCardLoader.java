/*
 * Background worker that loads a note's draft for the business-card view and collects its
 * attachments by content hash. When the note isn't cached, call clears the cached ENML under the
 * draft lock. It then builds a draft, keeps the first Attachment for each hash and records the
 * draft's notebook GUID. onStarted sets the fragment's loading state, and onCompleted passes a
 * successful draft to the fragment for display.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.draft.DraftLockManager;

class NoteViewBizCardLoader implements AsyncTaskWorker {
    final NoteViewFragment fragment;
    /**
     * Set only after a successful load; onCompleted treats null as no result.
     */
    String lastNotebookGuid;
    /**
     * Attachments keyed by hash hex, rebuilt on each call; for duplicate hashes the first one is
     * kept.
     */
    Map<String, Attachment> resultMap;

    NoteViewBizCardLoader(NoteViewFragment noteViewFragment) {
        this.fragment = noteViewFragment;
        this.resultMap = new HashMap<>();
        this.lastNotebookGuid = null;
    }

    @Override
    public Object call() throws Exception {
        if (!this.fragment.getAccount().getNoteHelper().isNoteCached(this.fragment.getNoteGuid(), this.fragment.isLinked)) {
            try {
                // Lock and unlock use the same note GUID, and unlock sits in finally, so a throw
                // while clearing still releases the lock.
                DraftLockManager.getInstance().lock(this.fragment.getNoteGuid());
                ProviderCacheUtils.clearNoteEnml(this.fragment.getAccount(), this.fragment.getNoteGuid(), this.fragment.isLinked);
            } finally {
                DraftLockManager.getInstance().unlock(this.fragment.getNoteGuid());
            }
        }
        // Only the draft's resources are read here, so the plain draft of the note serves.
        BaseDraft noteDraft = new NoteDraft(this.fragment.mActivity, this.fragment.getNoteGuid(), this.fragment.notebookGuid, this.fragment.isLinked, 0, null, this.fragment.getAccount());
        try {
            this.resultMap = new HashMap<>();
            // The resources from getResources(false) are treated as DraftResource items, and each
            // one is wrapped as an Attachment and used as a Resource.
            Iterator<DraftResource> it = ((ArrayList<DraftResource>) (ArrayList) noteDraft.getResources(false)).iterator();
            while (it.hasNext()) {
                Resource bizCardResource = new Attachment(this.fragment.mActivity, 0, null, it.next(), true);
                String hashHex = bizCardResource.getHashHex();
                // Example: resources with hashes A, B and A give two entries, and the first A
                // wins.
                if (this.resultMap.get(hashHex) == null) {
                    ((Map) this.resultMap).put(hashHex, bizCardResource);
                }
            }
            // Set only after the resources are read, so a throw above leaves the earlier value.
            this.lastNotebookGuid = noteDraft.getMetaInfo().getNotebookGuid();
            return noteDraft;
        } catch (IOException e) {
            NoteViewFragment.LOGGER.error("Error loading biz card note content", e);
            // Rethrown after logging so the failure still reaches whoever runs this worker.
            throw e;
        }
    }

    @Override
    public void onStarted() {
        // This sets the loading flag while the load runs.
        this.fragment.setLoading(true);
    }

    @Override
    public void onCompleted(Exception exc, Object obj) {
        NoteDraft noteDraft = (NoteDraft) obj;
        // Nothing is shown on an error, a null draft, a missing notebook GUID or an exited
        // fragment. A toast and finishing the activity happen only for an error while the fragment
        // is still live.
        if (exc != null || noteDraft == null || this.lastNotebookGuid == null || this.fragment.mbIsExited) {
            if (exc != null) {
                ErrorReporter.report(exc);
                NoteViewFragment.LOGGER.error("loadBizCardNoteView(): error:", exc);
                if (!this.fragment.mbIsExited) {
                    ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                    this.fragment.finishActivity();
                    return;
                }
                return;
            }
            return;
        }
        NoteViewFragment noteViewFragment = this.fragment;
        // The card is flagged as loaded and the draft stored before the view is shown; after that,
        // loading is cleared and the menu is rebuilt.
        noteViewFragment.bizCardLoaded = true;
        noteViewFragment.loadedDraft = noteDraft;
        noteViewFragment.showBizCardView();
        this.fragment.setLoading(false);
        this.fragment.invalidateMenu();
    }
}
