/*
 * Filter predicate that is true for any TextView, including its subclasses.
 */
package com.obnevio.mindmap.nodemenu

import android.widget.TextView

object IsTextViewPredicate : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is TextView
    }

}
