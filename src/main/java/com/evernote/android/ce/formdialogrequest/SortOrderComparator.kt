/*
 * Orders items by FormDialogElement.sortOrder, so comparing an item of any other type throws
 * ClassCastException.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.binding.FormDialogElement

class SortOrderComparator<T> : Comparator<T> {

  override fun compare(o1: T, o2: T): Int {
    val t1 =
          (o1 as FormDialogElement).sortOrder
      val t2 = (o2 as FormDialogElement).sortOrder
      return compareValues(t1, t2)
  }
}
