/*
 * Bundles what a preview screen receives: the full album list, the list of files to page through,
 * and two ints, position and count, kept exactly as set. All four values are parceled, so the
 * bundle travels between components as one Parcelable.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreviewFile implements Parcelable {
    private int position;

    private int count;

    /**
     * Starts as an empty list so that an object built with the no-arg constructor never holds
     * null; the Parcel constructor replaces it.
     */
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    private ArrayList<AlbumFile> previewFiles = new ArrayList<>();

    public PreviewFile() {
        albumFiles.clear();
        previewFiles.clear();
    }

    /**
     * Appends to the existing list, so repeated calls accumulate and duplicates are kept. A null
     * argument throws.
     */
    public void addAlbumFiles(ArrayList<AlbumFile> files) {
        albumFiles.addAll(files);
    }

    public void addPreviewFiles(ArrayList<AlbumFile> files) {
        previewFiles.addAll(files);
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public ArrayList<AlbumFile> getPreviewFiles() {
        return previewFiles;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order albumFiles, previewFiles, position, count, which the Parcel
        // constructor reads back in the same order.
        dest.writeTypedList(this.albumFiles);
        dest.writeTypedList(this.previewFiles);
        dest.writeInt(this.position);
        dest.writeInt(this.count);
    }

    /**
     * Only reached through CREATOR while unmarshalling.
     */
    private PreviewFile(Parcel in) {
        this.albumFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.previewFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.position = in.readInt();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<PreviewFile> CREATOR = new Parcelable.Creator<PreviewFile>() {
        @Override
        public PreviewFile createFromParcel(Parcel source) {
            return new PreviewFile(source);
        }

        @Override
        public PreviewFile[] newArray(int size) {
            return new PreviewFile[size];
        }
    };
}
