package com.evernote.ui.helper;

/** What the account may do with one note, as NotePrivilegeQuery reads it from the notes tables. */
class NotePrivilegeInfo {

    /** The account's own note (in notes). */
    static final int PRIVILEGE_OWNER = 0;
    /** A note the account reaches through a linked notebook (in linked_notes). */
    static final int PRIVILEGE_LINKED = 1;
    /** The note is in neither table. */
    static final int PRIVILEGE_NONE = -1;

    /** The note's restrictions forbid sharing it (or the note is not stored here). */
    final boolean restricted;
    final int privilege;

    NotePrivilegeInfo(boolean restricted, int privilege) {
        this.restricted = restricted;
        this.privilege = privilege;
    }
}
