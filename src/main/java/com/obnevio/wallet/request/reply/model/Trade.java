/*
 * Makes the trade a Parcelable: writeToParcel writes six fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back the same way.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transcription: convertStatus is a ConvertStatus number, convertTime the seconds used, createTime in ms. It is
 * handed to the detail screen in a bundle.
 */
public class Trade implements Parcelable {
    public String tradeNumber;
    public String title;
    public String noteGuid;
    public int convertStatus;
    public long convertTime;
    public long createTime;

    public Trade() {
    }

    /**
     * Reads in the order writeToParcel writes, three strings, an int, then two longs; an int read
     * where a long was written misaligns everything after it.
     */
    protected Trade(Parcel in) {
        tradeNumber = in.readString();
        title = in.readString();
        noteGuid = in.readString();
        convertStatus = in.readInt();
        convertTime = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNumber);
        dest.writeString(title);
        dest.writeString(noteGuid);
        dest.writeInt(convertStatus);
        dest.writeLong(convertTime);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild Trades.
     */
    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };
}
