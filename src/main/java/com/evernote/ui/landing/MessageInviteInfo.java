package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A work-chat invitation that brought the user to sign in: the thread to open afterwards (-1 for
 * none), who sent it and to which contact (an email address or phone number of contactType).
 */
public class MessageInviteInfo implements Parcelable {
    public long threadId = -1;
    public String senderName;
    public String contact;
    public int contactType;

    public MessageInviteInfo() {
    }

    protected MessageInviteInfo(Parcel in) {
        threadId = in.readLong();
        senderName = in.readString();
        contact = in.readString();
        contactType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(threadId);
        dest.writeString(senderName);
        dest.writeString(contact);
        dest.writeInt(contactType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageInviteInfo> CREATOR = new Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };
}
