/*
 * Holds one recipient row as public fields and orders entries for display: non-favorites before
 * favorites, then by name ignoring case with null treated as empty, then by sortKey.
 */
package com.evernote.ui.avatar;

import androidx.annotation.NonNull;

import com.evernote.util.ObjectsUtil;
import com.google.common.collect.ComparisonChain;

import java.util.Arrays;

public class RecipientEntry implements Comparable {

    public int sortKey;
    public String name;
    public String address;
    public boolean selected;
    public boolean favorite;
    public int count;
    public String key;
    /** The service user behind the entry (0 when none) and the address of the user's photo. */
    public int userId;
    public String photoUrl;
    /** Whether the user is in the account's business, and whether the user holds the note's edit lock. */
    public boolean sameBusiness;
    public boolean lockHolder;

    @Override
    public int compareTo(@NonNull Object another) {
        RecipientEntry entry1 = this;
        // Comparing against any other type throws ClassCastException.
        RecipientEntry entry2 = (RecipientEntry) another;

        // favorite
        // name
        // sort key
        return ComparisonChain.start()
                .compareFalseFirst(entry1.favorite, entry2.favorite)
                .compare(entry1.name == null ? "" : entry1.name,
                        entry2.name == null ? "" : entry2.name, String.CASE_INSENSITIVE_ORDER)
                .compare(entry1.sortKey, entry2.sortKey).result();

    }


    @Override
    public boolean equals(Object o) {
        // Requires the exact class, so a subclass instance is never equal to a RecipientEntry.
        if (o == null || !RecipientEntry.class.equals(o.getClass())) {
            return false;
        }

        RecipientEntry other = (RecipientEntry) o;

        // userId, photoUrl, sameBusiness and lockHolder play no part in equality.
        return sortKey == other.sortKey &&
                ObjectsUtil.safeEquals(name, other.name) &&
                ObjectsUtil.safeEquals(address, other.address) &&
                selected == other.selected &&
                favorite == other.favorite &&
                count == other.count &&
                ObjectsUtil.safeEquals(key, other.key);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal entries always share a hash.
        return Arrays.hashCode(new Object[]{sortKey, name, address, selected, favorite});
    }
}
