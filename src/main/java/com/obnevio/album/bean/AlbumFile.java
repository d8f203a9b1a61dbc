/*
 * Holds one media entry's metadata and selection state, and carries it between components as a
 * Parcelable. Equality and hash code follow the path when it is set, so two instances with the
 * same path match in sets and list lookups. Natural ordering uses dateAdded and puts the newest
 * first. The checked flag is the selection state read by the grid adapter and its result callback.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class AlbumFile implements Parcelable, Comparable {
    // 媒体文件名
    private String displayName;

    // 媒体文件路径
    private String path;

    // 缩略图路径
    private String thumbnailPath;

    private String thumbnailUrl;

    // 添加时间
    private long dateAdded;

    // 媒体文件宽度
    private float width;

    // 媒体文件高度
    private float height;

    // 如果是视频，视频时长
    private long duration;

    // 媒体文件大小
    private long size;

    // 媒体类型，2 表示视频
    private int mediaType;

    // 媒体文件 MimeType
    private String mimeType;

    // 该文件是否已被选中
    private boolean checked;

    private boolean enabled;

    public AlbumFile() {

    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Subtracts this entry's time from the other's, so the newer entry compares as smaller and
     * sorts first. For example, this at 100 and other at 300 gives 200, which places this after
     * other. The long difference is clamped to ±Integer.MAX_VALUE so that a huge gap cannot wrap
     * when cast to int. A non-AlbumFile argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object file) {
        long difference = ((AlbumFile) file).dateAdded - dateAdded;
        if (difference > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (difference < -Integer.MAX_VALUE) {
            return -Integer.MAX_VALUE;
        }
        return (int) difference;
    }

    /**
     * 设置添加时间
     */
    public void setDateAdded(long mTime) {
        this.dateAdded = mTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVideo() {
        return mediaType == 2;
    }

    /**
     * Two entries with non-null paths are equal exactly when their paths match. If either path is
     * null, the check falls back to Object identity, so an entry without a path only equals
     * itself.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof AlbumFile) {
            String remoteFilePath = ((AlbumFile)obj).path;
            if (path != null && remoteFilePath != null) {
                return path.equals(remoteFilePath);
            }
        }
        return super.equals(obj);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Matches equals: entries with equal paths get equal hash codes, and an entry without a path
     * uses the identity hash.
     */
    @Override
    public int hashCode() {
        if (path != null) {
            return path.hashCode();
        }
        return super.hashCode();
    }

    public void clearSize() {
        // Resets the size to zero.
        size = 0;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field; mimeType comes before
     * mediaType on both sides. Changing the order on one side only would misread every later
     * field. Booleans travel as one byte each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.path);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.thumbnailUrl);
        dest.writeLong(this.dateAdded);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeInt(this.mediaType);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A byte of 0 becomes false and
     * any other value becomes true.
     */
    protected AlbumFile(Parcel in) {
        this.displayName = in.readString();
        this.path = in.readString();
        this.thumbnailPath = in.readString();
        this.thumbnailUrl = in.readString();
        this.dateAdded = in.readLong();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.mimeType = in.readString();
        this.mediaType = in.readInt();
        this.checked = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    /**
     * Android finds the unmarshalling entry point through a static field that must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<AlbumFile> CREATOR = new Parcelable.Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
