/*
 * Holds one int table per argument class, each filled once at class load from that class's field
 * enum. A table is sized to its enum's constant count. The slot at a listed constant's ordinal
 * holds a case number counting from 1, in the order the constants appear here, and every other
 * slot stays 0. Each assignment runs in its own try block that catches NoSuchFieldError. If a
 * constant is missing from the enum at runtime, only its slot is left at 0 and the remaining
 * tables still get filled.
 */
package com.evernote.edam.communicationengine.clientv2;

// Ordinal lookup tables for switches over the argument classes' field enums.
class EnumSwitchMaps {
    /**
     * Only this table is created in its declaration. The others are declared final and assigned in
     * the static block, which the compiler allows because each is assigned exactly once there.
     */
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$HtmlFetchedArgs$HtmlFetchedArgsField = new int[HtmlFetchedArgs.HtmlFetchedArgsField.values().length];
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWillNotBeVisibleArgs$PlacementWillNotBeVisibleArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWasDismissedArgs$PlacementWasDismissedArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$UserActionArgs$UserActionArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementIsVisibleArgs$PlacementIsVisibleArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$RequestPlacementArgs$RequestPlacementArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$InitializeArgs$InitializeArgsField;
    static final int[] $SwitchMap$com$evernote$edam$communicationengine$clientv2$ProcessServerResponseArgs$ProcessServerResponseArgsField;

    static {
        try {
            // URI gets case 1 and HTML gets case 2, whatever their ordinals are. A switch built on
            // this table therefore keeps its meaning if the enum's constants are reordered.
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$HtmlFetchedArgs$HtmlFetchedArgsField[HtmlFetchedArgs.HtmlFetchedArgsField.URI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$HtmlFetchedArgs$HtmlFetchedArgsField[HtmlFetchedArgs.HtmlFetchedArgsField.HTML.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // This uses the enum PlacementWillNotBeVisibleField, whose name differs from the one
        // embedded in the table name. The table is still sized from that enum's values().
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWillNotBeVisibleArgs$PlacementWillNotBeVisibleArgsField = new int[PlacementWillNotBeVisibleArgs.PlacementWillNotBeVisibleField.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWillNotBeVisibleArgs$PlacementWillNotBeVisibleArgsField[PlacementWillNotBeVisibleArgs.PlacementWillNotBeVisibleField.PLACEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWasDismissedArgs$PlacementWasDismissedArgsField = new int[PlacementWasDismissedArgs.PlacementField.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementWasDismissedArgs$PlacementWasDismissedArgsField[PlacementWasDismissedArgs.PlacementField.PLACEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // UserActionFields has two mapped constants. PLACEMENT gets 1 and BLOB gets 2, so the
        // table must have at least two slots or the assignments throw
        // ArrayIndexOutOfBoundsException.
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$UserActionArgs$UserActionArgsField = new int[UserActionArgs.UserActionFields.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$UserActionArgs$UserActionArgsField[UserActionArgs.UserActionFields.PLACEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$UserActionArgs$UserActionArgsField[UserActionArgs.UserActionFields.BLOB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementIsVisibleArgs$PlacementIsVisibleArgsField = new int[PlacementIsVisibleArgs.PlacementIsVisibleArgsField.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$PlacementIsVisibleArgs$PlacementIsVisibleArgsField[PlacementIsVisibleArgs.PlacementIsVisibleArgsField.PLACEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$RequestPlacementArgs$RequestPlacementArgsField = new int[RequestPlacementArgs.RequestPlacementFields.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$RequestPlacementArgs$RequestPlacementArgsField[RequestPlacementArgs.RequestPlacementFields.PLACEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$InitializeArgs$InitializeArgsField = new int[InitializeArgs.InitializeArgsField.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$InitializeArgs$InitializeArgsField[InitializeArgs.InitializeArgsField.REQUEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // This is the last table assigned. After the block finishes, every final table field is
        // non-null.
        $SwitchMap$com$evernote$edam$communicationengine$clientv2$ProcessServerResponseArgs$ProcessServerResponseArgsField = new int[ProcessServerResponseArgs.ResponseField.values().length];
        try {
            $SwitchMap$com$evernote$edam$communicationengine$clientv2$ProcessServerResponseArgs$ProcessServerResponseArgsField[ProcessServerResponseArgs.ResponseField.RESPONSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }

    /**
     * Package-private and empty. The class holds only static tables, and nothing here needs an
     * instance.
     */
    EnumSwitchMaps() {
    }
}
