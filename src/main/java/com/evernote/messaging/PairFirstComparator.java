/*
 * Orders pairs by their first element, read as an Integer. A null first element counts as 0, and a
 * null pair compares equal to anything.
 */
package com.evernote.messaging;

import android.util.Pair;

import java.util.Comparator;

class PairFirstComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        Pair o1 = (Pair) first;
        Pair o2 = (Pair) second;
        int n1 = 0;
        int n2 = 0;

        if (o1 == null || o2 == null) {
            return 0;
        }

        if (o1.first != null) {
            n1 = (Integer) o1.first;
        }

        if (o2.first != null) {
            n2 = (Integer) o2.first;
        }

        return n1 - n2;
    }
}
