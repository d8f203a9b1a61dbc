/*
 * Saves a Note as a new draft note through the draft machinery, storing its content and resource
 * bodies as local files first. addResource writes a resource's body to a file and then attaches
 * the resource to the note, so it has to run before saveNote for that resource to be included.
 * saveNote fills in missing fields, writes the ENML content to content.enml, wraps the note and
 * its resources in a QuickSendDraft and hands that to DraftNewNote to save. getResourceFile
 * computes each resource's file path and both steps share it through a 20-entry LRU cache keyed by
 * resource guid. The constructor leaves linkedAccountGuid, sourceName and listener null, so saves
 * go down the personal-account branch and errors reach only the log and QuickSendDraft's toast.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;
import app.draft.DefaultDraftSource;
import app.draft.DraftSource;
import logging.Logger2;
import app.account.Note;
import app.account.NoteAttributes;
import app.account.Resource2;
import model.ResourceAttributes;
import types.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NoteSaver implements StorageMarker {
    protected static final Logger2 LOG = Logger2.getLogger(NoteSaver.class);
    private final Context context;
    private final Account account;
    private final String sourceName;
    private final String linkedAccountGuid;
    private final String notebookGuid;
    private final SaveFinishListener listener;
    /**
     * Holds at most 20 resource guids; an evicted entry is just recomputed, giving the same path
     * for the same note and body hash.
     */
    private final LruCache<String, File> fileCache;

    public NoteSaver(Context context, Account account, String notebookGuid) {
        this.context = context;
        this.account = account;
        this.notebookGuid = notebookGuid;
        this.linkedAccountGuid = null;
        this.sourceName = null;

        this.fileCache = new LruCache<>(20);
        this.listener = null;
    }

    public interface SaveFinishListener {

        void onSaveFinished(String err, String guid, boolean linked);
    }

    /**
     * The file name comes from the hex form of the body hash and the directory from the note's
     * guid; once cached, the same resource guid maps to the same file even if asked for with
     * another note.
     */
    private File getResourceFile(Note note, Resource2 r) throws FileNotFoundException {
        String guid = r.getGuid();
        File file = fileCache.get(guid);
        if (file != null) {
            return file;
        }
        byte[] hash = r.getData().getBodyHash();
        String hashString = NoteStoreClientFactory.bytesToHex(hash);
        String name = account.getLocalStore().getResourceFileName(hashString);
        String path = account.getLocalStore().getNotePath2(note.getGuid(), false, true);
        file = new File(path, name);
        fileCache.put(guid, file);
        return file;
    }

    /**
     * Builds a DraftResource for each note resource, pointing at its local file and copying only
     * the optional fields that are set. A note with no resources, or an empty list, passes null
     * instead of an empty list to QuickSendDraft.
     */
    protected DraftSource createDraftSource(Note note, Uri uri) throws FileNotFoundException {
        List<Resource2> notResources = note.getResources();
        List<DraftResource> resources = null;
        if (notResources != null && !notResources.isEmpty()) {
            resources = new ArrayList<>(notResources.size());
            for (Resource2 noteResource : notResources) {
                Data data = noteResource.getData();
                ResourceAttributes attributes = noteResource.getAttributes();
                Uri resUri = Uri.fromFile(getResourceFile(note, noteResource));
                DraftResource resource = new DraftResource(resUri, data.getBodyHash(), noteResource.getMime());
                if (noteResource.isSetGuid()) {
                    resource.guid = noteResource.getGuid();
                }
                if (noteResource.isSetNoteGuid()) {
                    resource.noteGuid = noteResource.getNoteGuid();
                }
                if (noteResource.isSetWidth()) {
                    resource.width = noteResource.getWidth();
                }
                if (noteResource.isSetHeight()) {
                    resource.height = noteResource.getHeight();
                }
                if (noteResource.isSetUpdateSequenceNum()) {
                    resource.usn = noteResource.getUpdateSequenceNum();
                }
                if (data.isSetSize()) {
                    resource.length = data.getSize();
                }
                if (attributes != null) {
                    if (attributes.isSetFileName()) {
                        resource.fileName = attributes.getFileName();
                    }
                    if (attributes.isSetApplicationData()) {
                        // Application data entries are copied one by one into a Bundle as string
                        // values.
                        Map<String, String> appData = attributes.getApplicationData().getFullMap();
                        resource.appData = new Bundle();
                        for (String key : appData.keySet()) {
                            resource.appData.putString(key, appData.get(key));
                        }
                    }
                    if (attributes.isSetCameraMake()) {
                        resource.altText = attributes.getCameraMake();
                    }
                    if (attributes.isSetCameraModel()) {
                        resource.linkedNotebookGuid = attributes.getCameraModel();
                    }
                    if (attributes.isSetAttachment()) {
                        resource.active = attributes.isAttachment();
                    }
                }
                resources.add(resource);
            }
        }
        return new QuickSendDraft(context, note, uri, resources, listener);
    }

    /**
     * Errors while writing content or saving the draft are caught and logged and never thrown to
     * the caller.
     */
    public void saveNote(Note note) {
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            note.setNotebookGuid(notebookGuid);
        }
        // USN 0 and active mark the note as a new, unsynced note before it becomes a draft.
        note.setUpdateSequenceNum(0);
        note.setActive(true);

        // Accepts 1 to 255 characters where the first and last are neither control nor separator
        // characters and the middle may hold spaces but no control, line or paragraph separators.
        // Example: "My note" passes, a 300-character title or one starting with a no-break space
        // does not and is replaced by the localized "untitled" string.
        String titlePattern = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$";
        String title = note.getTitle().trim();
        if (TextUtils.isEmpty(title) || !Pattern.compile(titlePattern).matcher(title).matches()) {
            note.setTitle(context.getString(R.string.untitled_note));
        }

        // create a draft and put content
        try {
            String guid = note.getGuid();
            String content = note.getContent();
            // The content file sits under a path named after the note guid, so the note needs a
            // guid before saving.
            String contentPath = AppServices.file().getNamedPath(guid, true);

            File contentFile = new File(contentPath, "content.enml");
            FileUtils.writeStringToFile(contentFile.getAbsolutePath(), content);

            DraftSource source = createDraftSource(note, Uri.fromFile(contentFile));
            DraftNewNote draft;
            if (linkedAccountGuid == null) {
                draft = new DraftNewNote(context, sourceName, note.getNotebookGuid(), false, false, source, account);
            } else {
                draft = new DraftNewNote(context, sourceName, note.getNotebookGuid(), false, false, source, account,
                        linkedAccountGuid);
            }
            draft.save(true, false, null, false);
        } catch (Exception e) {
            LOG.error("failed to save content", e);
            if (listener != null) {
                // The error is reported with sourceName in the guid slot and linked set to false.
                listener.onSaveFinished(e.getLocalizedMessage(), sourceName, false);
            }
        }
    }

    /**
     * The resource is added to the note only after its body is written, so it is not attached
     * when writing fails; that failure is only logged.
     */
    public void addResource(Note note, Resource2 resource) {
        FileOutputStream os = null;
        try {
            File file = getResourceFile(note, resource);
            os = new FileOutputStream(file);
            byte[] data = resource.getData().getBody();
            os.write(data);
            note.addToResources(resource);
        } catch (IOException e) {
            LOG.info("Failed to save resource", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * A DraftSource view of an existing Note: tags, resources and the content Uri come from the
     * values passed in, and addResource(NoteMetaInfo) copies note fields into the draft metadata
     * rather than adding a resource.
     */
    private static class QuickSendDraft extends DefaultDraftSource {
        protected final Note note;
        protected final Uri uri;
        protected final List<DraftResource> resources;
        private final SaveFinishListener listener;

        public QuickSendDraft(Context context, Note note, Uri uri, List<DraftResource> resources, SaveFinishListener listener) {
            this.note = note;
            this.uri = uri;
            this.resources = resources;
            this.listener = listener;
        }

        @Override
        public List<String> getTagNames() {
            return note.getTagNames();
        }

        @Override
        public List<DraftResource> getResources2() {
            return resources;
        }

        /**
         * Copies only the attributes that are set, so unset ones keep NoteMetaInfo's defaults;
         * position and USN are always written, with Position.UNSET and 0 when missing.
         */
        @Override
        public void addResource(NoteMetaInfo meta) {
            NoteAttributes attributes = note.getAttributes();
            if (attributes.isSetAuthor()) {
                meta.setAuthor(attributes.getAuthor());
            }

            Position position = Position.UNSET;
            // A position needs both latitude and longitude; altitude is optional and passed as
            // null when unset.
            if (attributes.isSetLatitude() && attributes.isSetLongitude()) {
                position = new Position(attributes.getLatitude(), attributes.getLongitude(),
                        attributes.isSetAltitude() ? Double.valueOf(attributes.getAltitude()) : null);
            }
            meta.setPosition(position);

            meta.setReminder(new Reminder(attributes));
            if (attributes.isSetSourceURL()) {
                meta.setSourceUrl(attributes.getSourceURL());
            }
            if (note.isSetTitle()) {
                meta.setTitle2(note.getTitle());
            }

            meta.setUsn(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);
            if (note.isSetNotebookGuid()) {
                meta.setNotebookGuid(note.getNotebookGuid(), false);
            }
            if (note.isSetCreated()) {
                meta.setCreated(note.getCreated());
            }
            if (note.isSetUpdated()) {
                meta.setUpdated(note.getUpdated());
            }

            if (attributes.isSetSource()) {
                meta.setSource(attributes.getSource());
            }
            if (attributes.isSetSourceApplication()) {
                meta.setSourceApplication(attributes.getSourceApplication());
            }
            if (attributes.isSetSubjectDate()) {
                meta.setSubjectDate(attributes.getSubjectDate());
            }
            if (note.isSetContentHash()) {
                meta.setContentHash(note.getContentHash());
            }
            if (note.isSetContentLength()) {
                meta.setContentLength(note.getContentLength());
            }
            if (attributes.isSetContentClass()) {
                meta.setContentClass(ContentClass.forName(attributes.getContentClass()));
            }
            if (attributes.isSetNoteTitleQuality()) {
                meta.setTitleQuality(attributes.getNoteTitleQuality());
            }
            if (attributes.isSetConflictSourceNoteGuid()) {
                meta.setConflictNoteGuid(attributes.getConflictSourceNoteGuid());
            }
            if (attributes.isSetApplicationData()) {
                meta.putAllAppData(attributes.getApplicationData().getFullMap());
            }
            if (attributes.isSetPlaceName()) {
                meta.setPlaceName(attributes.getPlaceName());
            }
            if (attributes.isSetFormerServiceLevel()) {
                meta.setHighestServiceLevel(attributes.getFormerServiceLevel());
            }
        }

        @Override
        public void removeResource(NoteMetaInfo meta) {

        }

        @Override
        public Uri getUri() throws IOException {
            return uri;
        }

        public String getLinkedGuid() throws IOException {
            return null;
        }

        @Override
        public void onSaveFinished(String errorMessage, String guid, boolean aBoolean) {
            // A non-empty error message shows a toast before the listener, if any, is told.
            LOG.debug("Quick_send::onSaveFinish()::" + errorMessage, null);

            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.showResourceAtGravity(R.string.create_error, 0, 0);
            }
            if (listener != null) {
                listener.onSaveFinished(errorMessage, guid, aBoolean);
            }
        }

        /**
         * Every note gets the same fixed rank of 3.
         */
        @Override
        public int getRank(Note note) {
            return 3;
        }

        public void setSyncEnabled(boolean enabled) {
        }

        public void prepare() {

        }


    }
}
