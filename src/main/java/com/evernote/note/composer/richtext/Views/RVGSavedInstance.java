/*
 * Base parcelable snapshot of a composer view group, holding its type name, focus flag and
 * timestamp; subclasses set type and append their own fields after these three.
 */
package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

//-----------------------------------------------------------------------------
// This is a class for saving and restoring RichTextViewGroups.
//
public class RVGSavedInstance implements Parcelable {
    
    public String type = null;
    public boolean focused = false;
    public long timestamp = 0;

    public RVGSavedInstance(long timestamp, boolean focused) {
        this.focused = focused;
        // A zero timestamp is replaced with the current System.nanoTime() value.
        this.timestamp = timestamp==0L ? System.nanoTime() : timestamp;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(type);
        // Stored as 1 or 0 and read back as true when greater than zero.
        dest.writeInt(focused ? 1 : 0);
        dest.writeLong(timestamp);
        
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
        {
            
            @Override
            public Object[] newArray(int size)
            {
                return new RVGSavedInstance[size];
            }
            
            @Override
            public Object createFromParcel(Parcel source)
            {
                return new RVGSavedInstance(source);
            }
            
        };
    
    
    /**
     * Reads fields in the order writeToParcel writes them; ResRVGSavedInstance calls this first
     * and then reads its own fields.
     */
    protected RVGSavedInstance(Parcel source) {
        type = source.readString();
        focused = source.readInt() > 0;
        timestamp = source.readLong();
    }
    
    
    
}
