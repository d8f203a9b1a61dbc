package com.evernote.database.dao;

public final class SortOrderSwitchMapAlt {
    /**
     * Ordinal-indexed case table. UPDATED_ASC maps to 1, UPDATED_DESC to 2, and every other
     * WorkspaceSort maps to 0.
     */
    public static final int[] $SwitchMap$com$evernote$database$dao$SortOrder = new int[WorkspaceSort.values().length];

    static {
        $SwitchMap$com$evernote$database$dao$SortOrder[WorkspaceSort.UPDATED_ASC.ordinal()] = 1;
        $SwitchMap$com$evernote$database$dao$SortOrder[WorkspaceSort.UPDATED_DESC.ordinal()] = 2;
    }
}
