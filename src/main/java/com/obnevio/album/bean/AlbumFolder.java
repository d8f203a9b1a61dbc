/*
 * Groups media files under a folder name with a selected flag, and parcels the whole group
 * including its files. getFiles returns the live list, so a caller that adds to it changes the
 * folder directly.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumFolder implements Parcelable {

    // 文件夹名称
    private String name;

    // 文件夹里的媒体文件
    private ArrayList<AlbumFile> files;

    // 该文件夹是否被选中
    private boolean selected;

    public AlbumFolder() {
        this.files = new ArrayList<>();
    }

    /**
     * 添加一个媒体文件
     */
    public void addFile(AlbumFile file) {
        files.add(file);
    }

    /**
     * 返回文件夹里的媒体文件
     */
    public ArrayList<AlbumFile> getFiles() {
        return files;
    }

    /**
     * 返回文件夹名称
     */
    public String getName() {
        return name;
    }

    /**
     * 判断文件夹是否被选中
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Files are written as a typed list so that the reader can rebuild them with
        // AlbumFile.CREATOR. The order name, files, selected must match the Parcel constructor.
        dest.writeTypedList(this.files);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected AlbumFolder(Parcel in) {
        this.name = in.readString();
        this.files = in.createTypedArrayList(AlbumFile.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlbumFolder> CREATOR = new Parcelable.Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };
}
