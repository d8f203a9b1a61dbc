package com.evernote.database.dao;

public final class SortOrderSwitchMap {
    /**
     * Maps a WorkspaceSort ordinal to a switch case label: UPDATED_ASC gives 1, UPDATED_DESC gives 2,
     * and any other constant stays 0.
     */
    public static final int[] $SwitchMap$com$evernote$database$dao$SortOrder = new int[WorkspaceSort.values().length];
    public static final int[] $SwitchMap$com$evernote$database$dao$SortOrder$;

    static {
        WorkspaceSort ascending = WorkspaceSort.UPDATED_ASC;
        $SwitchMap$com$evernote$database$dao$SortOrder[ascending.ordinal()] = 1;
        WorkspaceSort descending = WorkspaceSort.UPDATED_DESC;
        $SwitchMap$com$evernote$database$dao$SortOrder[descending.ordinal()] = 2;
        // A second table with the same contents, filled from the same two constants. Both must be
        // updated if WorkspaceSort gains cases.
        $SwitchMap$com$evernote$database$dao$SortOrder$ = new int[WorkspaceSort.values().length];
        $SwitchMap$com$evernote$database$dao$SortOrder$[ascending.ordinal()] = 1;
        $SwitchMap$com$evernote$database$dao$SortOrder$[descending.ordinal()] = 2;
    }
}
