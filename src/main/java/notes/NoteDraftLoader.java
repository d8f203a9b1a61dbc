package notes;

import android.content.Context;

import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.helper.NoteCursorList;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

/**
 * Loads the first note of a note list as a draft, for its meta info and its resources. When the
 * note can't be loaded, the meta info is null and there are no resources.
 */
public class NoteDraftLoader {

    private static final Logger2 LOG = Logger2.forClass(NoteDraftLoader.class);

    private BaseDraft draft;

    public NoteDraftLoader(Context context, NoteCursorList notes, boolean isLinked) {
        try {
            draft = new NoteDraft(context, notes.getGuid(0), notes.getNotebookGuid(0), isLinked, null, notes.getAccount());
        } catch (Exception e) {
            LOG.error("unable to load the note's draft", e);
        }
    }

    public NoteMetaInfo getNoteMetaInfo() {
        return draft == null ? null : draft.getMetaInfo();
    }

    public List<DraftResource> getResources() throws IOException {
        return draft == null ? Collections.<DraftResource>emptyList() : draft.getResources(false);
    }
}
