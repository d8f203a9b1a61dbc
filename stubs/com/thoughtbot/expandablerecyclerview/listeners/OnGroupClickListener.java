// Stand-in for thoughtbot's expandable recycler view (not served): hears a tap on a group's row.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns true when the tap expanded the group. */
    boolean onGroupClick(int flatPos);
}
