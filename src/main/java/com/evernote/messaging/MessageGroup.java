package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat items sent close together, shown under one timestamp row. In the adapter each group takes
 * one row for its timestamp followed by one row per item.
 */
public class MessageGroup {
    public final long timestamp;
    public final List<AdapterItem> items = new ArrayList<>();

    public MessageGroup(long timestamp) {
        this.timestamp = timestamp;
    }

    public static int countItems(List<MessageGroup> groups) {
        int count = 0;
        for (MessageGroup g : groups) {
            if (g != null) {
                count += g.items.size() + 1;
            }
        }
        return count;
    }

    /** The item at an adapter position, or null for a timestamp row or a position out of range. */
    public static AdapterItem getAdapterItem(List<MessageGroup> groups, int position) {
        if (position < 0) {
            return null;
        }
        int i = position;
        for (MessageGroup g : groups) {
            if (g == null) {
                continue;
            }
            int size = g.items.size() + 1;
            if (i < size) {
                return i == 0 ? null : g.items.get(i - 1);
            }
            i -= size;
        }
        return null;
    }

    private static boolean sameSender(AdapterItem a, AdapterItem b) {
        return a != null && b != null && a.getMessage() != null && b.getMessage() != null
                && a.getSenderId() == b.getSenderId();
    }

    public static boolean isSameSenderAsPrevious(List<MessageGroup> groups, int position) {
        return sameSender(getAdapterItem(groups, position - 1), getAdapterItem(groups, position));
    }

    public static boolean isSameSenderAsNext(List<MessageGroup> groups, int position) {
        return sameSender(getAdapterItem(groups, position), getAdapterItem(groups, position + 1));
    }
}
