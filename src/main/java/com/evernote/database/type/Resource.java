/*
 * Holds one resource record (guid, note guid, file paths, MIME type, size, dimensions, hash, sync
 * flags, an optional ink signature and app data) and builds it from a Parcel, a database Cursor, a
 * JSON object, a hash and MIME pair, or another Resource. Every constructor first applies the same
 * defaults: 0 for width, height and usn, -1 for length, false for cached and dirty, and null for
 * hash, fileName and appData. It then overwrites them from its source. writeToParcel and the
 * Parcel constructor are a pair that must keep the same field order and presence flags.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.signature.PageSignature2;

import com.evernote.android.edam.NoteStoreClientFactory;

import query.Converter;

public class Resource implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Resource> CREATOR = new Creator() {
        @Override
        public Resource createFromParcel(Parcel parcel) {
            return new Resource(parcel);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    /**
     * Takes the linked branch of the Cursor constructor only when the result has a
     * linked_notebook_guid column; getColumnIndex returns -1 for a missing column, so any other
     * query yields an unlinked resource.
     */
    public static final Converter<Resource> CURSOR_CONVERTER = new Converter<Resource>() {
        @Nullable
        @Override
        public Resource convert(@NonNull Cursor cursor) {
            return new Resource(cursor, cursor.getColumnIndex("linked_notebook_guid") != -1);
        }
    };
    public String altText;
    public boolean active;
    public Bundle appData;
    public boolean cached;
    public boolean dirty;
    public String fileName;
    public String guid;
    public PageSignature2 inkSignature;
    public String linkedNotebookGuid;
    public boolean isLinked;
    public byte[] hash;
    public String mime;
    public String noteGuid;
    public String recoDataFile;
    public String resourceFile;
    public int usn;
    public int width;
    public int height;
    /**
     * Defaults to -1; the Parcel and Cursor constructors always overwrite it, the JSON constructor
     * only when a length key exists.
     */
    public long length;

    /**
     * Reads in writeToParcel's exact order: a 1/0 flag before each of the six nullable strings and
     * the ink signature, then width, height, usn and length, a flag before the hash, three
     * booleans as ints, and the Bundle. A change to one method must be mirrored in the other, or
     * every later field is read from the wrong position.
     */
    protected Resource(Parcel parcel) {
        boolean linkedFallback = false;
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
        if (parcel.readInt() == 1) {
            this.guid = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.noteGuid = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.resourceFile = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.recoDataFile = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mime = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.fileName = parcel.readString();
        }
        // A malformed signature string is logged and inkSignature stays null; the string has
        // already been read, so the following fields stay aligned.
        if (parcel.readInt() == 1) {
            try {
                this.inkSignature = new PageSignature2(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.usn = parcel.readInt();
        this.length = parcel.readLong();
        if (parcel.readInt() == 1) {
            // readByteArray copies into the array it is given and requires the stored length to
            // match it, so the parcelled hash must be 16 bytes long.
            this.hash = new byte[16];
            parcel.readByteArray(this.hash);
        }
        // These three booleans travel as ints; any positive value reads as true, and writeToParcel
        // writes 1 or 0.
        this.cached = parcel.readInt() > 0;
        this.dirty = parcel.readInt() > 0;
        this.isLinked = parcel.readInt() > 0 ? true : linkedFallback;
        this.appData = parcel.readBundle();
    }

    /**
     * Leaves every field at its default; callers set the public fields directly.
     */
    public Resource() {
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable string is preceded by 1 when present and 0 when null. For example, guid "g1"
     * with a null noteGuid writes 1, "g1", 0, and the reader restores guid and leaves noteGuid
     * null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.guid != null) {
            parcel.writeInt(1);
            parcel.writeString(this.guid);
        } else {
            parcel.writeInt(0);
        }
        if (this.noteGuid != null) {
            parcel.writeInt(1);
            parcel.writeString(this.noteGuid);
        } else {
            parcel.writeInt(0);
        }
        if (this.resourceFile != null) {
            parcel.writeInt(1);
            parcel.writeString(this.resourceFile);
        } else {
            parcel.writeInt(0);
        }
        if (this.recoDataFile != null) {
            parcel.writeInt(1);
            parcel.writeString(this.recoDataFile);
        } else {
            parcel.writeInt(0);
        }
        if (this.mime != null) {
            parcel.writeInt(1);
            parcel.writeString(this.mime);
        } else {
            parcel.writeInt(0);
        }
        if (this.fileName != null) {
            parcel.writeInt(1);
            parcel.writeString(this.fileName);
        } else {
            parcel.writeInt(0);
        }
        // The ink signature travels as its JSON text, which the Parcel constructor parses back
        // into a PageSignature2.
        if (this.inkSignature != null) {
            try {
                String json = this.inkSignature.toJson().toString();
                parcel.writeInt(1);
                parcel.writeString(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.usn);
        parcel.writeLong(this.length);
        if (this.hash != null) {
            parcel.writeInt(1);
            parcel.writeByteArray(this.hash);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.cached ? 1 : 0);
        parcel.writeInt(this.dirty ? 1 : 0);
        parcel.writeInt(this.isLinked ? 1 : 0);
        // Written last and may be null; readBundle at the end of the Parcel constructor then
        // returns null.
        parcel.writeBundle(this.appData);
    }

    /**
     * Sets only hash and mime over the defaults; the array reference is stored as given.
     */
    public Resource(byte[] hash, String mime) {
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
        this.hash = hash;
        this.mime = mime;
    }

    /**
     * Reads the row the cursor is positioned on. Both branches read the same columns and differ
     * only in setting isLinked, which otherwise stays false. recoDataFile and appData are not
     * taken from the row.
     */
    public Resource(Cursor cursor, boolean linked) {
        boolean trueValue = true;
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
        if (linked) {
            this.isLinked = true;
            // Each named column must be present in the query, since getColumnIndex gives -1 for a
            // missing one and the getter is then asked for column -1.
            this.guid = cursor.getString(cursor.getColumnIndex("guid"));
            this.noteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            this.resourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
            this.mime = cursor.getString(cursor.getColumnIndex("mime"));
            this.width = cursor.getInt(cursor.getColumnIndex("width"));
            this.height = cursor.getInt(cursor.getColumnIndex("height"));
            this.usn = cursor.getInt(cursor.getColumnIndex("usn"));
            this.hash = cursor.getBlob(cursor.getColumnIndex("hash"));
            this.length = cursor.getLong(cursor.getColumnIndex("length"));
            // Database flags are ints; any positive value reads as true.
            this.cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;
            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) <= 0 ? false : trueValue;
            this.fileName = cursor.getString(cursor.getColumnIndex("filename"));
            try {
                String string = cursor.getString(cursor.getColumnIndex("ink_signature"));
                // A null or empty ink_signature leaves inkSignature null; non-empty text that
                // fails to parse is logged and also leaves it null.
                if (!TextUtils.isEmpty(string)) {
                    this.inkSignature = new PageSignature2(new JSONObject(string));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.guid = cursor.getString(cursor.getColumnIndex("guid"));
            this.noteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            this.resourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
            this.mime = cursor.getString(cursor.getColumnIndex("mime"));
            this.width = cursor.getInt(cursor.getColumnIndex("width"));
            this.height = cursor.getInt(cursor.getColumnIndex("height"));
            this.usn = cursor.getInt(cursor.getColumnIndex("usn"));
            this.hash = cursor.getBlob(cursor.getColumnIndex("hash"));
            this.length = cursor.getLong(cursor.getColumnIndex("length"));
            this.cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;
            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) <= 0 ? false : trueValue;
            this.fileName = cursor.getString(cursor.getColumnIndex("filename"));
            try {
                String string = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(string)) {
                    this.inkSignature = new PageSignature2(new JSONObject(string));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies every field except altText and linkedNotebookGuid. The assignments copy references,
     * so the hash array, the ink signature and the appData Bundle are shared with the source, and
     * an in-place change to one shows in both.
     */
    public Resource(Resource resource) {
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
        this.guid = resource.guid;
        this.noteGuid = resource.noteGuid;
        this.resourceFile = resource.resourceFile;
        this.recoDataFile = resource.recoDataFile;
        this.mime = resource.mime;
        this.width = resource.width;
        this.height = resource.height;
        this.usn = resource.usn;
        this.hash = resource.hash;
        this.length = resource.length;
        this.cached = resource.cached;
        this.dirty = resource.dirty;
        this.fileName = resource.fileName;
        this.isLinked = resource.isLinked;
        this.inkSignature = resource.inkSignature;
        this.appData = resource.appData;
    }

    /**
     * Reads only keys that are present, so an absent key keeps its default. A value the getter
     * cannot convert throws JSONException out of the constructor.
     */
    public Resource(JSONObject json) throws JSONException {
        this.width = 0;
        this.height = 0;
        this.usn = 0;
        this.hash = null;
        this.length = -1;
        this.cached = false;
        this.dirty = false;
        this.fileName = null;
        this.appData = null;
        if (json.has("guid")) {
            this.guid = json.getString("guid");
        }
        if (json.has("note_guid")) {
            this.noteGuid = json.getString("note_guid");
        }
        if (json.has("resource_file")) {
            this.resourceFile = json.getString("resource_file");
        }
        if (json.has("reco_data_file")) {
            this.recoDataFile = json.getString("reco_data_file");
        }
        if (json.has("mime")) {
            this.mime = json.getString("mime");
        }
        if (json.has("width")) {
            this.width = json.getInt("width");
        }
        if (json.has("height")) {
            this.height = json.getInt("height");
        }
        if (json.has("usn")) {
            this.usn = json.getInt("usn");
        }
        if (json.has("resource_hash")) {
            // The hash comes from the string's bytes in ISO-8859-1, as DraftResource.toJson wrote
            // them, not from decoded hex.
            this.hash = json.getString("resource_hash").getBytes(StandardCharsets.ISO_8859_1);
        }
        if (json.has("length")) {
            this.length = (long) json.getInt("length");
        }
        if (json.has("cached")) {
            this.cached = json.getBoolean("cached");
        }
        if (json.has("dirty")) {
            this.dirty = json.getBoolean("dirty");
        }
        if (json.has("file_name")) {
            this.fileName = json.getString("file_name");
        }
        if (json.has("is_linked")) {
            this.isLinked = json.getBoolean("is_linked");
        }
        if (json.has("ink_signature")) {
            // Unlike the Cursor path, a malformed signature here is not caught; its JSONException
            // leaves the constructor.
            this.inkSignature = new PageSignature2(json.getJSONObject("ink_signature"));
        }
        // Copies each app_data entry into a new Bundle as a string; {"a":"1"} gives a Bundle with
        // a = "1". An empty object creates no Bundle, so appData stays null, as when the key is
        // absent.
        if (json.has("app_data")) {
            JSONObject appDataJson = json.getJSONObject("app_data");
            Iterator keys = appDataJson.keys();
            if (keys.hasNext()) {
                this.appData = new Bundle();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    this.appData.putString(key, appDataJson.getString(key));
                }
            }
        }
    }

    /**
     * Hex text of hash, produced by NoteStoreClientFactory.bytesToHex.
     */
    public String getHashHex() {
        return NoteStoreClientFactory.bytesToHex(this.hash);
    }
}
