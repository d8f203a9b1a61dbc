/*
 * Orders receivers by their integer order meta-data, highest first, and treats missing meta-data
 * as 0.
 */
package com.evernote.android.arch.appstart

import android.content.pm.ActivityInfo

class OrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val t1 = (o1 as ActivityInfo).metaData?.getInt("order") ?: 0
        val t2 = (o2 as ActivityInfo).metaData?.getInt("order") ?: 0
        // The arguments are swapped to sort in descending order: orders 5 and 2 put 5 first.
        return compareValues(t2, t1)
    }
}
