/*
 * Extends Attachment with the fields the rich-text editor's JavaScript side exchanges: a reference
 * string, a resource state, download progress and a downloaded value. fromJSON builds an instance
 * from an editor JSON object, resolving its URI, handwriting signature and guid. toMap writes
 * these extra fields next to what the base class produces. Only reference is added to the parcel,
 * so state, progress and downloaded are not kept when an instance is parceled and recreated.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentCollection;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.JsonBuilder;

import resource.ResourceState;
import app.signature.PageSignature2;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AttachmentCe extends Attachment {
    /**
     * Rebuilds instances through the Parcel constructor, which reads the base fields first and
     * then the reference, in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new AttachmentCe(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new AttachmentCe[size];
        }
    };
    public float progress;
    public String downloaded;
    /**
     * Stays unknown unless fromJSON reads a known state name; for unknown, toMap writes neither
     * state nor progress.
     */
    public ResourceState state = ResourceState.unknown;
    public String reference;

    protected AttachmentCe(Parcel in) {
        super(in);
        this.reference = in.readString();
    }

    /**
     * Reads url, filesize, attachment_type, filename, mime, reference, progress, downloaded and
     * state. url and mime are required and throw when absent, while the others fall back to
     * defaults. The hash is a hex string converted to bytes for the attachment.
     */
    @NonNull
    public static AttachmentCe fromJSON(Context context, String noteGuid, JSONObject json, String hash, @Nullable AttachmentCollection attachments) throws Exception {
        AttachmentCe att;
        String src = json.getString("url");
        LOG.error("getAttachmentFromJSON: url : " + src, null);
        Uri uri = Uri.parse(src);
        int iLen = -1;
        try {
            // optInt gives 0 for a missing filesize, so iLen stays -1 only if this call throws.
            iLen = json.optInt("filesize", 0);
        } catch (Exception e) {
            LOG.error("getAttachmentFromJSON: fileLength : " + e.getMessage(), null);
        }
        try {
            // filesize is passed twice: as a number for the length and as its raw string for the
            // readable length.
            att = new AttachmentCe(context, uri, json.optInt("attachment_type", 0), json.optString("filename", null), json.getString("mime"), iLen, json.optString("filesize", ""), NoteStoreClientFactory.hexToBytes(hash));
        } catch (Exception e) {
            LOG.error("getAttachmentfromJSON: failed to initialize exception", e);
            // After a failed construction, a note resource URI whose second path segment (after
            // the user prefix) differs from noteGuid has that guid replaced. Construction then
            // runs once more, and a second failure propagates to the caller.
            if (NetworkUtils.isNoteResourceUri(uri)) {
                // The uri may still point at another note; rewrite it to this note's guid
                String guidFromLoudPassUri = (String) ProviderUris.stripUserPrefix(uri).getPathSegments().get(1);
                if (noteGuid != null && !noteGuid.equals(guidFromLoudPassUri)) {
                    LOG.debug("getAttachmentFromJSON: Updating note guid " + guidFromLoudPassUri + " -> " + noteGuid, null);
                    uri = Uri.parse(uri.toString().replace(guidFromLoudPassUri, noteGuid));
                }
            }
            att = new AttachmentCe(context, uri, json.optInt("attachment_type", 0), json.optString("filename", null), json.getString("mime"), iLen, json.optString("filesize", ""), NoteStoreClientFactory.hexToBytes(hash));
        }
        att.reference = json.optString("reference");
        // A handwriting page signature found from the URI and mime turns the attachment into a
        // handwriting one, with its own app data bundle and type.
        att.inkSignature = PageSignature2.fromUri(context, att.getUri(), att.mime);
        if (att.inkSignature != null) {
            att.appData = HandwritingUtils.createHandwritingBundle();
            att.type = 11;
        }
        // A guid taken from the first attachment grouped under the same hash takes precedence.
        if (attachments != null) {
            List<Attachment> attachmentsInGroup = attachments.getAttachmentsByGroup(hash);
            if (attachmentsInGroup != null && !attachmentsInGroup.isEmpty()) {
                att.guid = attachmentsInGroup.get(0).guid;
            }
        }
        // Otherwise, for a URI ending in inkpng, the segment before it becomes the guid; for
        // example, .../abc/inkpng gives abc. This uses uri as possibly rewritten above.
        if (att.guid == null) {
            List<String> path = uri.getPathSegments();
            int length = path.size();
            if (length > 1 && path.get(length - 1).equals("inkpng")) {
                int rlIndex = length - 2;
                att.guid = path.get(rlIndex);
            }
        }
        if (json.has("progress")) {
            att.progress = (float) json.optDouble("progress");
        }
        if (json.has("downloaded")) {
            att.downloaded = json.optString("downloaded");
        }
        // A state name matching none of the four known states leaves state as unknown.
        if (json.has("state")) {
            String stateName = json.optString("state");
            if (ResourceState.unloaded.equalsName(stateName)) {
                att.state = ResourceState.unloaded;
            } else if (ResourceState.loaded.equalsName(stateName)) {
                att.state = ResourceState.loaded;
            } else if (ResourceState.loading.equalsName(stateName)) {
                att.state = ResourceState.loading;
            } else if (ResourceState.error.equalsName(stateName)) {
                att.state = ResourceState.error;
            }
        }
        return att;
    }

    /**
     * Adds state with a fixed progress for unloaded (0) and loaded (1), and the stored progress
     * only while loading. error sends the state without progress.
     */
    @Override
    public JsonBuilder toMap(String remoteUrl, boolean embedable, boolean local, boolean useFileIfLocal) {
        JsonBuilder json = super.toMap(remoteUrl, embedable, local, useFileIfLocal);
        if (this.reference != null) {
            json.put("reference", this.reference);
        }
        ResourceState rState = this.state;
        switch (rState) {
            case unloaded:
                json.put("state", ResourceState.unloaded.toString());
                json.put("progress", 0.0f);
                break;
            case loaded:
                json.put("state", ResourceState.loaded.toString());
                json.put("progress", 1.0f);
                break;
            case loading:
                json.put("state", ResourceState.loading.toString());
                json.put("progress", this.progress);
                break;
            case error:
                json.put("state", ResourceState.error.toString());
                break;
        }
        if (this.downloaded != null) {
            json.put("downloaded", this.downloaded);
        }
        return json;
    }

    /**
     * Upgrades a default other than loaded to loaded for a cached attachment whose mime starts
     * with image/. For example, cached image/png with default loading yields loaded, while cached
     * application/pdf keeps loading.
     */
    public ResourceState resolveState(boolean cached, ResourceState defaultState) {
        if (defaultState != ResourceState.loaded && cached && !TextUtils.isEmpty(this.mime) && this.mime.startsWith("image/")) {
            return ResourceState.loaded;
        }
        return defaultState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reference);
    }

    public AttachmentCe(Context context, int type, String embedHash, DraftResource draftResource, boolean resizable) throws IOException {
        super(context, type, null, draftResource, resizable);
    }

    public AttachmentCe(Context context, Uri url, int type, String filename, String mimeType, long fileLength, String humanReadableLength, byte[] hash) throws IOException {
        super(context, url, type, filename, mimeType, fileLength, humanReadableLength, hash);
    }
}
