/*
 * Supplies a new-note draft with its markup, attachments and title, and reports the save result
 * through the listener's single emitter. Both getContentText and getUri rebuild the markup from
 * the owner's fields with OcrNoteSaver.buildEnml, so they match while the owner is unchanged. Tag
 * names are always null and isEditable always returns false.
 */
package ocr.note;

import android.content.Context;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.FileUtils;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.draft.DefaultDraftSource;
import logging.Logger2;
import app.account.Note;

class DraftSaveCallback extends DefaultDraftSource {
    /**
     * Stays null until addResource receives non-null meta info.
     */
    private String noteGuid;
    final OcrNoteSaver owner;
    final Context context;
    /**
     * Must be an OcrNoteSaver.EmitterHandler, because onSaveFinished casts it to that type and any
     * other CardHandler throws ClassCastException there.
     */
    final CardHandler listener;
    final Account account;

    DraftSaveCallback(OcrNoteSaver ocrNoteSaver, Context context, CardHandler cardHandler, Account account) {
        super();
        this.owner = ocrNoteSaver;
        this.context = context;
        this.listener = cardHandler;
        this.account = account;
    }

    @Override
    public void onSaveFinished(String error, String guid, boolean done) {
        Logger2 log = OcrNoteSaver.LOG;
        log.debug(new StringBuilder("onSaveFinish error=").append(error).append(",noteGuid=").append(guid).append(",done=").append(done).toString(), null);
        // A non-null error or a missing guid both count as failure, and done only appears in the
        // log. For example, error "timeout" sends an exception with the message onSaveFinish
        // error=timeout.
        if (error != null || guid == null) {
            ((OcrNoteSaver.EmitterHandler) this.listener).emitter.onError(new Exception("onSaveFinish error=" + error));
            return;
        }
        ((OcrNoteSaver.EmitterHandler) this.listener).emitter.onSuccess(guid);
    }

    @Override
    public String getContentText() throws IOException {
        String content = OcrNoteSaver.buildEnml(this.owner);
        OcrNoteSaver.LOG.debug("getSimpleRichTextContent ", null);
        return content;
    }

    @Override
    public List<String> getTagNames() {
        OcrNoteSaver.LOG.debug("getTags ", null);
        return null;
    }

    @Override
    public int getRank(Note note) {
        OcrNoteSaver.LOG.debug("onConflictDetection " + note, null);
        // Returns a fixed rank of 1 for every note.
        return 1;
    }

    @Override
    public List<DraftResource> getResources2() {
        OcrNoteSaver.LOG.debug("getResources ", null);
        // Returns the owner's own list rather than a copy, and it is null when the owner had no
        // images.
        return this.owner.resources;
    }

    @Override
    public boolean isEditable() {
        OcrNoteSaver.LOG.debug("onSaveStart ", null);
        return false;
    }

    @Override
    public void addResource(NoteMetaInfo noteMetaInfo) {
        OcrNoteSaver.LOG.debug("getMetaInfo metaInfo=" + noteMetaInfo, null);
        if (noteMetaInfo != null) {
            noteMetaInfo.setTitle2(this.context.getString(R.string.ocr_note_title_default));
            // The guid kept here decides the directory that getUri writes to, so this
            // must run first.
            this.noteGuid = noteMetaInfo.getGuid();
        }
    }

    @Override
    public Uri getUri() throws IOException {
        String content = OcrNoteSaver.buildEnml(this.owner);
        // The markup is written to content.enml inside the folder that the local store gives for
        // the stored guid, and the file's Uri is returned.
        String path = this.account.getLocalStore().getNotePath2(this.noteGuid, false, true) + "/content.enml";
        File file = new File(path);
        FileUtils.writeStringToFile(file.getAbsolutePath(), content);
        Uri fromFile = Uri.fromFile(file);
        OcrNoteSaver.LOG.debug("getSourceENMLUri uri=" + fromFile, null);
        return fromFile;
    }
}
