package notes;

import android.content.Context;

import com.evernote.ui.helper.NoteCursorList;

/**
 * The ENML content and the notebook of the first note of a note list, read once when made.
 */
public class NoteDetails {

    private final String content;
    private final String notebookGuid;

    public NoteDetails(Context context, NoteCursorList notes, boolean isLinked) {
        String guid = notes.getGuid(0);
        this.notebookGuid = notes.getNotebookGuid(0);
        this.content = notes.getAccount().getLocalStore().getEnmlContent(guid, isLinked);
    }

    public String getContent() {
        return content;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }
}
