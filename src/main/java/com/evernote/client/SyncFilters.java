/*
 * Builds the SyncChunkFilter settings that say what a sync chunk request should include. Four
 * filters are built once in the static initializer and handed out as the same shared objects,
 * while notesOnlyOptions makes a new filter on each call for the single-notebook and
 * single-workspace requests. The static initializer queries the account manager, so the co-space
 * notebook flags follow whichever account it returns at the moment the class is first initialized.
 */
package com.evernote.client;

import app.search.SyncChunkFilter;

import androidx.annotation.NonNull;

import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;

import java.util.HashSet;

public class SyncFilters {

    /**
     * Incremental account sync: no full resource bodies and no expunged entries, but searches,
     * linked notebooks and preferences are included.
     */
    private static final SyncChunkFilter syncOptions;
    /**
     * Same as syncOptions except that resources and expunged entries are included.
     */
    private static final SyncChunkFilter fullSyncOptions;
    /**
     * Workspace sync: drops searches, linked notebooks and preferences, adds workspace content,
     * and like syncOptions leaves out resources and expunged entries.
     */
    private static final SyncChunkFilter workspaceSyncOptions;
    /**
     * The workspace set with resources and expunged entries turned on.
     */
    private static final SyncChunkFilter workspaceFullSyncOptions;

    static {
        syncOptions = new SyncChunkFilter();
        syncOptions.setIncludeNotes(true);
        syncOptions.setIncludeNoteAttributes(true);
        syncOptions.setIncludeNoteResources(true);
        syncOptions.setIncludeNotebooks(true);
        syncOptions.setIncludeTags(true);
        syncOptions.setIncludeSearches(true);
        syncOptions.setIncludeResources(false);
        syncOptions.setIncludeLinkedNotebooks(true);
        syncOptions.setIncludeExpunged(false);
        syncOptions.setIncludeNoteApplicationDataFullMap(true);
        syncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        syncOptions.setIncludePreferences(true);
        syncOptions.setIncludeSharedNotes(true);
        // Checked once at class initialization; when unsupported the flag is not set at all,
        // leaving the SyncChunkFilter default, and it is never re-evaluated for a later account.
        if (Global2.accountManager().getAccount().supportsWorkspaces()) {
            syncOptions.setIncludeCoSpaceNotebook(true);
        }

        fullSyncOptions = new SyncChunkFilter();
        fullSyncOptions.setIncludeNotes(true);
        fullSyncOptions.setIncludeNoteAttributes(true);
        fullSyncOptions.setIncludeNoteResources(true);
        fullSyncOptions.setIncludeNotebooks(true);
        fullSyncOptions.setIncludeTags(true);
        fullSyncOptions.setIncludeSearches(true);
        fullSyncOptions.setIncludeResources(true);
        fullSyncOptions.setIncludeLinkedNotebooks(true);
        fullSyncOptions.setIncludeExpunged(true);
        fullSyncOptions.setIncludeNoteApplicationDataFullMap(true);
        fullSyncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        fullSyncOptions.setIncludePreferences(true);
        fullSyncOptions.setIncludeSharedNotes(true);
        if (Global2.accountManager().getAccount().supportsWorkspaces()) {
            fullSyncOptions.setIncludeCoSpaceNotebook(true);
        }

        workspaceSyncOptions = new SyncChunkFilter();
        workspaceSyncOptions.setIncludeNotes(true);
        workspaceSyncOptions.setIncludeNoteAttributes(true);
        workspaceSyncOptions.setIncludeNoteResources(true);
        workspaceSyncOptions.setIncludeNotebooks(true);
        workspaceSyncOptions.setIncludeTags(true);
        workspaceSyncOptions.setIncludeSearches(false);
        workspaceSyncOptions.setIncludeResources(false);
        workspaceSyncOptions.setIncludeLinkedNotebooks(false);
        workspaceSyncOptions.setIncludeExpunged(false);
        workspaceSyncOptions.setIncludeNoteApplicationDataFullMap(true);
        workspaceSyncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceSyncOptions.setIncludePreferences(false);
        workspaceSyncOptions.setIncludeSharedNotes(true);
        workspaceSyncOptions.setIncludeWorkspacesContent(true);
        workspaceSyncOptions.setIncludeWorkspaces(true);

        workspaceFullSyncOptions = new SyncChunkFilter();
        workspaceFullSyncOptions.setIncludeNotes(true);
        workspaceFullSyncOptions.setIncludeNoteAttributes(true);
        workspaceFullSyncOptions.setIncludeNoteResources(true);
        workspaceFullSyncOptions.setIncludeNotebooks(true);
        workspaceFullSyncOptions.setIncludeTags(true);
        workspaceFullSyncOptions.setIncludeSearches(false);
        workspaceFullSyncOptions.setIncludeResources(true);
        workspaceFullSyncOptions.setIncludeLinkedNotebooks(false);
        workspaceFullSyncOptions.setIncludeExpunged(true);
        workspaceFullSyncOptions.setIncludeNoteApplicationDataFullMap(true);
        workspaceFullSyncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceFullSyncOptions.setIncludePreferences(false);
        workspaceFullSyncOptions.setIncludeSharedNotes(true);
        workspaceFullSyncOptions.setIncludeWorkspacesContent(true);
        workspaceFullSyncOptions.setIncludeWorkspaces(true);
    }

    /**
     * A new object per call, so the guid sets added by forNotebook and forWorkspace never reach
     * other filters. Tags, searches, resources, linked notebooks and preferences are off; expunged
     * is never set, so it keeps the SyncChunkFilter default.
     */
    private static SyncChunkFilter notesOnlyOptions() {
        SyncChunkFilter result = new SyncChunkFilter();
        result.setIncludeNotes(true);
        result.setIncludeNoteAttributes(true);
        result.setIncludeNoteResources(true);
        result.setIncludeNotebooks(true);
        result.setIncludeTags(false);
        result.setIncludeSearches(false);
        result.setIncludeResources(false);
        result.setIncludeLinkedNotebooks(false);
        result.setIncludeNoteApplicationDataFullMap(true);
        result.setIncludeNoteResourceApplicationDataFullMap(false);
        result.setIncludePreferences(false);
        result.setIncludeSharedNotes(true);
        return result;
    }

    public static SyncChunkFilter fullWorkspaceOptions(@NonNull Account account) {
        // No copy is made: the shared static filter is returned with its workspaces flag
        // overwritten by this account's feature check, and that value stays in place for every
        // later holder of the object until the next call.
        SyncChunkFilter result = workspaceFullSyncOptions;
        result.setIncludeWorkspaces(
                Global2.features().isFeatureEnabled(FeatureAvailabilityChecker.FeatureType.WORKSPACES, account)
        );
        return result;
    }

    public static SyncChunkFilter workspaceOptions(@NonNull Account account) {
        // Same shared-object behaviour as fullWorkspaceOptions, using the incremental workspace
        // filter.
        SyncChunkFilter result = workspaceSyncOptions;
        result.setIncludeWorkspaces(Global2.features().isFeatureEnabled(FeatureAvailabilityChecker.FeatureType.WORKSPACES, account));
        return result;
    }

    /**
     * Returns the shared instance itself, so a caller's setter calls change it for every later
     * sync.
     */
    public static SyncChunkFilter getFullSyncOptions() {
        return fullSyncOptions;
    }

    public static SyncChunkFilter getSyncOptions() {
        return syncOptions;
    }

    /**
     * Limits the notes-only filter to one notebook, e.g. forNotebook("abc") yields notebook guids
     * {"abc"}, and turns on workspace content for it.
     */
    public static SyncChunkFilter forNotebook(String guid) {
        SyncChunkFilter filter = notesOnlyOptions();
        HashSet<String> notebookGuids = new HashSet<>(1);
        notebookGuids.add(guid);
        filter.setNotebookGuids(notebookGuids);
        filter.setIncludeWorkspacesContent(true);
        return filter;
    }

    /**
     * Limits the notes-only filter to one workspace guid and turns on the workspaces flag, which
     * notesOnlyOptions leaves unset.
     */
    public static SyncChunkFilter forWorkspace(String workspaceGuid) {
        final SyncChunkFilter filter = notesOnlyOptions();
        final HashSet<String> filterGuid = new HashSet<>(1);
        filterGuid.add(workspaceGuid);
        filter.setWorkspaceGuids(filterGuid);
        filter.setIncludeWorkspaces(true);
        return filter;
    }
}
