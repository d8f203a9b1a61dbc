/*
 * A Parcelable carrier for one OCR image and its result, so it can be passed between screens in an
 * intent or bundle. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them: path, thumbnail, text, type, selected. Adding or reordering a field means changing both
 * places together.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image picked for OCR: its path, a thumbnail, the recognised text, whether it is selected,
 * and its state (type): 1 recognised, 2 failed, 3 no words found, 0 not recognised yet.
 */
public class OcrImage implements Parcelable {
    private String imagePath;
    private Bitmap thumbnail;
    private String text;
    private int type;
    private boolean selected;

    public OcrImage() {
    }

    protected OcrImage(Parcel in) {
        imagePath = in.readString();
        // The thumbnail bitmap travels inside the parcel itself, so a large one makes the parcel
        // large; a null written by writeParcelable reads back as null.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        text = in.readString();
        type = in.readInt();
        // Any non-zero byte reads as selected; writeToParcel writes only 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            return new OcrImage(in);
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(imagePath);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
