/*
 * Feeds a new-note draft from the data a PublicNoteExporter has collected: its resource list, its
 * title and its content. The exporter creates one per save and hands it to DraftNewNote, which
 * reads these through the overridden methods; the content is written to a new XML file whose Uri
 * is returned.
 */
package app.note.export;

import android.net.Uri;

import app.account.Note;
import app.draft.DefaultDraftSource;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;

import java.io.File;
import java.io.IOException;
import java.util.List;

class NoteDraftCallback extends DefaultDraftSource {
    /**
     * Read live, so the draft sees content after resource references were rewritten to hashes.
     */
    final PublicNoteExporter owner;

    NoteDraftCallback(PublicNoteExporter owner) {
        this.owner = owner;
    }

    @Override
    public List<DraftResource> getResources2() {
        // Hands over the exporter's own list.
        return owner.resources;
    }

    @Override
    public void addResource(NoteMetaInfo metaInfo) {
        // Only sets the title; nothing is added to the resource list, and null is ignored.
        if (metaInfo != null) {
            metaInfo.setTitle2(owner.title);
        }
    }

    @Override
    public Uri getUri() throws IOException {
        // The millisecond timestamp gives each call its own file name.
        File destFile = new File(Global2.file().getItemPath(0), "public_note_" + System.currentTimeMillis() + ".xml");
        FileUtils.writeStringToFile(destFile.getAbsolutePath(), owner.content);
        return Uri.fromFile(destFile);
    }

    @Override
    public List<String> getTagNames() {
        // No tags are attached to this draft.
        return null;
    }

    @Override
    public int getRank(Note note) {
        // The rank is 1 whatever the note.
        return 1;
    }
}
