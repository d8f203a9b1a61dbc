package com.evernote.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.ui.note.SingleNoteFragment;

import java.io.IOException;

import app.account.NoteAttributes;
import app.content.ContentClass;
import logging.Logger2;

/**
 * Shows one note for reading (the phone and tablet note view activities, the tablet main pane).
 * The note comes from the launching intent: GUID, LINKED_NB (its linked notebook, for a linked
 * note), NOTEBOOK_GUID and the content class. Its draft is loaded in the background
 * (NoteViewBizCardLoader) and then shown in a web view that reports its scrolling here.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger2 LOGGER = Logger2.forClass(NoteViewFragment.class);

    String noteGuid;
    String notebookGuid;
    boolean isLinked;
    NoteAttributes noteAttributes;
    ContentClass contentClass = ContentClass.EMPTY;
    /** Set once the loader has the note's draft; showBizCardView shows it. */
    boolean bizCardLoaded;
    BaseDraft loadedDraft;
    private EvernoteWebView webView;
    /** The web view's last vertical scroll offset, kept over a restart of the view. */
    private int scrollY;

    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.overrideIntent = intent;
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return "NoteViewFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt("SCROLL_Y", 0);
        }
        readIntent(getEffectiveIntent());
    }

    /** Shows the note that the intent names in place of the current one (the tablet's note list picks it). */
    public void handleIntent(@Nullable Intent intent) {
        overrideIntent = intent;
        scrollY = 0;
        readIntent(intent);
        reloadNote();
    }

    private void readIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        noteGuid = intent.getStringExtra("GUID");
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NB");
        isLinked = linkedNotebookGuid != null;
        notebookGuid = isLinked ? linkedNotebookGuid : intent.getStringExtra("NOTEBOOK_GUID");
        ContentClass fromIntent = ContentClass.fromIntent(intent);
        contentClass = fromIntent != null ? fromIntent : ContentClass.EMPTY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        webView = new EvernoteWebView(inflater.getContext());
        webView.setOnScrollListener(this);
        return webView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadNote();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SCROLL_Y", scrollY);
    }

    @Override
    public void reloadNote() {
        if (noteGuid == null) {
            return;
        }
        setLoading(true);
        new GenericAsyncTask<>(new NoteViewBizCardLoader(this)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Shows the loaded note as HTML and goes back to where it was read. */
    void showBizCardView() {
        if (webView == null || loadedDraft == null) {
            return;
        }
        try {
            webView.loadUrl(loadedDraft.createEditableHtml(mActivity).toString());
            webView.scrollTo(0, scrollY);
        } catch (IOException e) {
            LOGGER.error("showBizCardView(): the note has no content to show", e);
        }
    }

    void setLoading(boolean loading) {
        if (webView != null) {
            webView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    void invalidateMenu() {
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /** The web view scrolled (t is never negative). */
    public void onWebViewScrollChanged(int l, int t, int oldl, int oldt) {
        scrollY = t;
    }

    public String getContentClass() {
        return contentClass.getValue();
    }

    @Override
    public String getNoteGuid() {
        return noteGuid;
    }

    @Override
    public String getNotebookGuid() {
        return notebookGuid;
    }

    @Override
    public boolean isLinkedNote() {
        return isLinked;
    }
}
