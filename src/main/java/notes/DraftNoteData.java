/*
 * Mutable holder of a note draft's fields, read directly by DraftNoteBinder. The boxed Double and
 * Date fields use null for absent, and the binder checks for that before building a position or
 * reminder.
 */
package notes;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.Date;
import java.util.List;

public class DraftNoteData {
    public boolean linked;
    public String guid;
    public String notebookGuid;
    public String title;

    public String contentClass;

    public String body;

    public List<String> tags;

    public String noteTitle;
    public String subtitle;
    public String place;
    /**
     * Null when unknown; a position is built only when latitude and longitude are both set.
     */
    public Double latitude;
    public Double longitude;
    public Date reminderStart;
    public Date reminderEnd;
    public Date reminderDone;
    public List<DraftResource> resources;
    public String author;

    /**
     * Defaults to 4096 unless a caller assigns another value.
     */
    public long maxSize = 4096L;

    public Uri sourceUri;
    public String addressName;
    public String addressDetail;

    /**
     * Set by NoteIntentParser from the intent it reads.
     */
    public String action;
    public String appDataKey;
    public String appDataValue;
    public Uri enmlUri;
    public String sourceApp;
    public String sourceUrl;
    /**
     * Bytes of text and attachments, checked against the upload limit.
     */
    public long contentSize;
}
