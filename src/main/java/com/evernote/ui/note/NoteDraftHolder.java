package com.evernote.ui.note;

import android.content.Context;

import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import logging.Logger2;

/**
 * The open note's draft as the editor screen reads it: its meta info (title, notebook, source,
 * content class), its resources and its ENML content.
 */
public class NoteDraftHolder {
    protected static final Logger2 LOG = Logger2.forClass(NoteDraftHolder.class);

    private final Context context;
    private final BaseDraft draft;

    public NoteDraftHolder(Context context, BaseDraft draft) {
        this.context = context;
        this.draft = draft;
    }

    public NoteMetaInfo getNoteDraft() {
        return draft.getMetaInfo();
    }

    public List<DraftResource> getDraftResources() throws IOException {
        return draft.getResources(false);
    }

    /** The note's ENML as stored, or an empty string when it can't be read. */
    public String getContent() {
        try (Reader reader = draft.openReader(false)) {
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
            return content.toString();
        } catch (IOException e) {
            LOG.error("getContent", e);
            return "";
        }
    }
}
