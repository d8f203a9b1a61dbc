/*
 * The position of a child inside a group of an expandable list, together with its flattened index.
 */
package com.evernote.ui

data class GroupChildPosition(val group: Int,
                              val child: Int,
                              val flatPos: Int) {
    override fun toString() = "Position(group=$group, child=$child, flatPos=$flatPos)"

    companion object {
        /**
         * Means "no position": both group and child hold the minimum Int, and the flat index is
         * -1.
         */
        val UNSPECIFIED = GroupChildPosition(Int.MIN_VALUE, Int.MIN_VALUE, -1)

    }
}
