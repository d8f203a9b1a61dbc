package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.client.Account;
import com.evernote.constants.ServiceUrls;

import logging.Logger2;

import java.util.List;

public class PublicNoteUrl implements Parcelable {
    protected static final Logger2 logger = Logger2.getLogger(PublicNoteUrl.class);

    private final Uri uri;
    private final String noteGuid;
    private final String key;
    private final String userId;
    private final Uri notestoreUri;
    private Boolean emptyValue;

    // Cache 10 instances
    private static final LruCache<Uri, PublicNoteUrl> cache = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        protected PublicNoteUrl create(Uri uri) {
            return PublicNoteUrl.isValidUrl(uri) ? new PublicNoteUrl(uri) : null;
        }
    };

    protected PublicNoteUrl(Uri uri) {
        List<String> path = uri.getPathSegments();
        this.uri = uri;
        this.noteGuid = path.get(3);
        this.key = path.get(4);
        this.userId = path.get(1);
        this.notestoreUri = uri.buildUpon().path(path.get(0)).appendPath(path.get(1)).appendPath("notestore").build();
    }

    public static PublicNoteUrl fromUri(Uri uri) {
        return null == uri ? null : cache.get(uri);
    }

    public static boolean isValidUrl(Uri uri) {
        if (null == uri) {
            return false;
        }

        final String host = uri.getHost();
        if (!ServiceUrls.isTrustedHost(host)) {
            return false;
        }

        if (!"https".equals(uri.getScheme())) {
            return false;
        }

        // The host and scheme are checked before this. Exactly five segments are required, with
        // fixed literals only at positions 0 and 2, so the other three are taken as they are.
        List<String> path = uri.getPathSegments();
        if (path.size() != 5) {
            return false;
        }

        return path.get(0).equals("shard")
                && path.get(2).equals("sh");
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public String getKey() {
        return this.key;
    }

    public Uri getNotestoreUri() {
        return this.notestoreUri;
    }

    public String getUserId() {
        return this.userId;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * A note not stored here (or in the trash) counts as not empty; a stored note is empty when it
     * has no content; a read failure is logged and also counts as not
     * empty. The result is stored for parceling.
     */
    public boolean isValueEmpty(@NonNull Account account) {
        if (!account.getNoteHelper().isNoteActive(noteGuid, false)) {
            emptyValue = false;
        } else {
            boolean isEmpty = false;
            try {
                isEmpty = account.getNoteHelper().getNoteContentLength(noteGuid) == 0;
            } catch (Exception e) {
                logger.error("Could not read value from db", e);
            }
            emptyValue = isEmpty;
        }
        return emptyValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.noteGuid);
        dest.writeString(this.key);
        dest.writeString(this.userId);
        dest.writeParcelable(this.notestoreUri, flags);
        dest.writeByte((byte) (Boolean.TRUE.equals(this.emptyValue) ? 1 : 0));
    }

    public static final Parcelable.Creator<PublicNoteUrl> CREATOR = new Parcelable.Creator<PublicNoteUrl>() {
        @Override
        public PublicNoteUrl createFromParcel(Parcel source) {
            return new PublicNoteUrl(source);
        }

        @Override
        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };

    protected PublicNoteUrl(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.noteGuid = in.readString();
        this.key = in.readString();
        this.userId = in.readString();
        this.notestoreUri = in.readParcelable(Uri.class.getClassLoader());
        this.emptyValue = 1 == in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
