/*
 * Packs six notebook restriction booleans into bits 0x1, 0x4, 0x20, 0x40, 0x80 and 0x100, and
 * unpacks them again. For example, noUpdateName plus noManageShares give 0x21 (33), and
 * fromFlags(33) sets just those two.
 */
package com.evernote.client;

import app.model.NotebookRestrictions;

/**
 * Converts notebook restrictions to and from an int bit mask.
 */
public final class PrivilegeConverter {

    /**
     * A freshly constructed NotebookRestrictions with no setters applied.
     */
    public static final NotebookRestrictions DEFAULT_PRIVILEGES = new NotebookRestrictions();

    public static int toFlags(NotebookRestrictions notebookPrivileges) {
        int privilegeFlags = 0;

        if (notebookPrivileges.isNoUpdateName()) {
            privilegeFlags |= 0x1;
        }
        if (notebookPrivileges.isNoCreateNotebooks()) {
            privilegeFlags |= 0x4;
        }
        if (notebookPrivileges.isNoManageShares()) {
            privilegeFlags |= 0x20;
        }
        if (notebookPrivileges.isNoCanMoveNotebook()) {
            privilegeFlags |= 0x40;
        }
        if (notebookPrivileges.isNoUpdateType()) {
            privilegeFlags |= 0x80;
        }
        if (notebookPrivileges.isNoUpdateDescription()) {
            privilegeFlags |= 0x100;
        }
        return privilegeFlags;
    }

    /**
     * Bits outside the six used masks, such as 0x2, 0x8 or 0x10, are ignored, and each restriction
     * not in the mask is set to false.
     */
    public static NotebookRestrictions fromFlags(int privilegeFlags) {
        NotebookRestrictions notebookPrivileges = new NotebookRestrictions();
        notebookPrivileges.setNoUpdateName((privilegeFlags & 0x1) == 0x1);
        notebookPrivileges.setNoCreateNotebooks((privilegeFlags & 0x4) == 0x4);
        notebookPrivileges.setNoManageShares((privilegeFlags & 0x20) == 0x20);
        notebookPrivileges.setNoCanMoveNotebook((privilegeFlags & 0x40) == 0x40);
        notebookPrivileges.setNoUpdateType((privilegeFlags & 0x80) == 0x80);
        notebookPrivileges.setNoUpdateDescription((privilegeFlags & 0x100) == 0x100);
        return notebookPrivileges;
    }
}
