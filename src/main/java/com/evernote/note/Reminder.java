/*
 * Holds a note's reminder as three optional dates (order, reminder time and done time) and
 * converts them between database rows, note attributes, parcels and epoch milliseconds. Every
 * millisecond-based path goes through toDate, so zero or negative values become null, and the
 * getters turn null dates back into null Longs. The state checks treat a reminder as open when it
 * has an order date and no done date.
 */
package com.evernote.note;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.NoteAttributes;
import app.ui.EnumConverter;

import com.evernote.util.ObjectsUtil;

import java.util.Date;

import query.Converter;

public class Reminder implements Parcelable {

    public Date orderDate;
    public Date reminderDate;
    public Date doneDate;

    /**
     * Reads columns 0, 1 and 2 as order, reminder and done milliseconds, so the query feeding this
     * converter must select them in exactly that order.
     */
    public static final Converter<Reminder> CURSOR_CONVERTER = new Converter<Reminder>() {

        @Nullable
        @Override
        public Reminder convert(@NonNull Cursor cursor) {
            return new Reminder(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2));
        }

    };

    /**
     * Reads the three values in the same order that writeToParcel writes them. Changing one side
     * without the other would swap the dates.
     */
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {

        @Override
        public Reminder createFromParcel(Parcel source) {
            return new Reminder(
                    EnumConverter.readLong(source),
                    EnumConverter.readLong(source),
                    EnumConverter.readLong(source));
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    // Constructor

    public Reminder() {
    }

    /**
     * An unset attribute is passed as 0, which toDate turns into a null date.
     */
    public Reminder(NoteAttributes attributes) {
        this(
                attributes.isSetReminderOrder() ? attributes.getReminderOrder() : 0L,
                attributes.isSetReminderTime() ? attributes.getReminderTime() : 0L,
                attributes.isSetReminderDoneTime() ? attributes.getReminderDoneTime() : 0L);
    }

    public Reminder(long orderMillis, long reminderMillis, long doneMillis) {
        this(toDate(orderMillis), toDate(reminderMillis), toDate(doneMillis));
    }

    public Reminder(Date orderDate, Date reminderDate, Date doneDate) {
        this.orderDate = orderDate;
        this.reminderDate = reminderDate;
        this.doneDate = doneDate;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        EnumConverter.writeDate(dest, orderDate);
        EnumConverter.writeDate(dest, reminderDate);
        EnumConverter.writeDate(dest, doneDate);
    }

    // Utils

    private static Date toDate(long millis) {
        // Example: 0 or -5 gives null, while 1000 gives a Date one second after the epoch.
        return millis <= 0L ? null : new Date(millis);
    }

    private static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }

    public Long getOrderMillis() {
        return toMillis(orderDate);
    }

    public Long getReminderMillis() {
        return toMillis(reminderDate);
    }

    public Long getDoneMillis() {
        return toMillis(doneDate);
    }

    /**
     * other must not be null, because its fields are read directly.
     */
    public boolean hasSameOrderAndDone(Reminder other) {
        return ObjectsUtil.safeEquals(orderDate, other.orderDate)
                && ObjectsUtil.safeEquals(doneDate, other.doneDate);
    }

    public boolean hasSameReminderAndDone(Reminder other) {
        return ObjectsUtil.safeEquals(reminderDate, other.reminderDate)
                && ObjectsUtil.safeEquals(doneDate, other.doneDate);
    }

    public boolean isUndone() {
        return orderDate != null && doneDate == null;
    }

    public boolean isUndoneWithReminder() {
        return isUndone() && reminderDate != null;
    }

    /**
     * Example: an order date set with no reminder time and no done date gives true.
     */
    public boolean isUndoneWithoutReminder() {
        return isUndone() && reminderDate == null;
    }
}
