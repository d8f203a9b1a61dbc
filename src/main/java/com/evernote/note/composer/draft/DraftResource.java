/*
 * Extends the stored resource type with a content uri, the account that uri points to, and an
 * in-memory data array that is never serialized. Instances come from a hash and mime, a cursor
 * row, a copy, JSON or a Parcel. The uri travels in JSON under "uri" and in a Parcel after the
 * base fields behind a 1/0 flag. setUri() is the only method shown that assigns account, deriving
 * it from the user id parsed out of the uri.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import app.signature.PageSignature2;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftResource extends Resource {
    /**
     * Rebuilds instances through the Parcel constructor, which reads the layout writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator<DraftResource>() {

        @Override
        public DraftResource createFromParcel(Parcel in) {
            return new DraftResource(in);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };
    /**
     * Null until setUri receives a uri that carries a user id.
     */
    @Nullable
    protected Account account;
    protected Uri uri;
    /** The resource's bytes once read while the draft adds it; not saved. */
    public byte[] data;

    public DraftResource() {
    }

    public DraftResource(Uri uri, byte[] hash, String mime) {
        super(hash, mime);
        setUri(uri);
    }

    /**
     * This constructor sets no uri, so account stays null; findResourceByGuid sets the uri
     * afterwards.
     */
    public DraftResource(Cursor cursor, boolean isLinked) {
        super(cursor, isLinked);
    }

    /**
     * The uri goes through setUri, so the account is looked up again rather than copied.
     */
    public DraftResource(DraftResource draftResource) {
        super(draftResource);
        setUri(draftResource.uri);
    }

    public DraftResource(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The "uri" key is optional; without it, uri and account stay null.
        if (jsonObject.has("uri")) {
            setUri(Uri.parse(jsonObject.getString("uri")));
        }
    }

    protected DraftResource(Parcel in) {
        super(in);
        // Flag 1 means a uri string follows; this read order must match writeToParcel.
        if (in.readInt() == 1) {
            setUri(Uri.parse(in.readString()));
        }
    }

    @Nullable
    public Account getAccount() {
        return this.account;
    }

    public Uri getUri() {
        return this.uri;
    }

    public DraftResource setUri(Uri uri) {
        this.uri = uri;
        // parseUserId gives -1 when the uri carries no user id; account is then left as it was,
        // not cleared.
        int accountId = ProviderUris.parseUserId(uri);
        if (accountId != -1) {
            this.account = Global2.accountManager().getAccountById(accountId);
        }
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Base fields are always written; the calls chain because JSONObject.put returns the same
        // object, and put with a null value leaves that key out.
        json.put("guid", this.guid).put("note_guid", this.noteGuid).put("resource_file", this.resourceFile).put("reco_data_file", this.recoDataFile).put("mime", this.mime).put("cached", this.cached).put("dirty", this.dirty).put("file_name", this.fileName).put("is_linked", this.isLinked);
        // Zero width, height and usn are treated as unset and omitted, as is a length of -1.
        if (this.width != 0) {
            json.put("width", this.width);
        }
        if (this.height != 0) {
            json.put("height", this.height);
        }
        if (this.usn != 0) {
            json.put("usn", this.usn);
        }
        if (this.hash != null) {
            // The hash is stored as a String built from the raw bytes with ISO-8859-1, which maps
            // each byte to one char, so any hash reads back whole.
            json.put("resource_hash", new String(this.hash, StandardCharsets.ISO_8859_1));
        }
        if (this.length != -1) {
            json.put("length", this.length);
        }
        if (this.inkSignature != null) {
            json.put("ink_signature", this.inkSignature.toJson());
        }
        Bundle bundle = this.appData;
        // Each app-data entry is copied as a string read with getString, under the "app_data"
        // object.
        if (bundle != null && !bundle.isEmpty()) {
            JSONObject appdata = new JSONObject();
            for (String k : this.appData.keySet()) {
                appdata.put(k, this.appData.getString(k));
            }
            json.put("app_data", appdata);
        }
        if (this.uri != null) {
            json.put("uri", this.uri.toString());
        }
        return json;
    }

    @Override
    public String toString() {
        // Prints only whether a hash is present, not its bytes.
        StringBuilder sb = new StringBuilder("uri=");
        sb.append(this.uri);
        sb.append("::size=");
        sb.append(this.length);
        sb.append("::mime=");
        sb.append(this.mime);
        sb.append("::hash=");
        sb.append(this.hash == null ? "is null" : "is not null");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes 1 and then the uri string, or just 0 when there is no uri; the Parcel constructor
        // reads the same layout.
        if (this.uri != null) {
            dest.writeInt(1);
            dest.writeString(this.uri.toString());
            return;
        }
        dest.writeInt(0);
    }
}
