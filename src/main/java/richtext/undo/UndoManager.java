/*
 * Keeps undo and redo history for a rich text composer as two stacks of UndoAction entries, with
 * the newest entry at index 0, and replays those entries through the host callbacks. Single edits
 * arrive through addAction and become one-entry groups. Edits made between beginGroup and endGroup
 * are buffered instead; at the outermost endGroup they are compared with the view-group ids
 * captured at the start, so that added, removed and moved groups become AddGroupAction and
 * RemoveGroupAction entries. The top entry of each group carries lastInGroup, which undo and redo
 * use to stop after exactly one group before extending text replacements through whitespace
 * chains. The busy flag keeps edits made during replay from being recorded, and saveState and
 * restoreState carry the whole state through a Bundle.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.Logger2;

public class UndoManager implements ActionCapabilities {
    protected static final Logger2 log = new Logger2("UndoManager", null);
    /**
     * The host must also be a RichTextComposerNative, because refreshes and view collection cast
     * it; any other type throws ClassCastException at those casts.
     */
    private final ComposerCallbacks host;

    /**
     * Off by default, so addAction, beginGroup and endGroup do nothing until setEnabled(true) is
     * called.
     */
    private boolean enabled = false;
    /**
     * Nesting depth of beginGroup calls; only the outermost begin/end pair takes the snapshot and
     * commits.
     */
    private int groupingLevel = 0;
    /**
     * Set while undo or redo replays entries, so addAction ignores the edits the host makes during
     * replay and reentrant undo or redo calls return false.
     */
    private boolean busy = false;

    /**
     * In both stacks the top entry of each group has lastInGroup set, which marks where a group
     * starts when walking down from the top.
     */
    private final List<UndoAction> undoStack = new ArrayList<>();
    private final List<UndoAction> redoStack = new ArrayList<>();

    /**
     * Actions recorded while grouping, in arrival order; GroupAdded actions are never stored here
     * because commitGroup derives additions from id differences.
     */
    private final List<UndoAction> groupActions = new ArrayList<>();
    private final List<Long> idsOnStart = new ArrayList<>();
    private final List<Long> currentIds = new ArrayList<>();
    /**
     * refreshIds fills this in the same order as whichever id list was refreshed last, so after
     * refreshIds(currentIds) the entry views.get(i) belongs to currentIds.get(i).
     */
    private final List<RichTextViewGroup> views = new ArrayList<>();

    public UndoManager(ComposerCallbacks host) {
        this.host = host;
    }

    /**
     * Clears the list and then fills it from the bundle's list of action bundles. A missing key
     * counts as success with an empty list. A null list, a missing or unknown SI_ACTION_TYPE, or a
     * constructor that throws clears the list and returns false, so a stack is restored whole or
     * not at all.
     */
    private static boolean readActions(List<UndoAction> actions, Bundle bundle, String key) {
        actions.clear();
        if (bundle.containsKey(key)) {
            ArrayList<Bundle> parcelableArrayList = bundle.getParcelableArrayList(key);
            if (parcelableArrayList == null) {
                return false;
            }
            for (Bundle actionBundle : parcelableArrayList) {
                UndoAction action = null;
                try {
                    String actionTypeName = actionBundle.getString("SI_ACTION_TYPE", null);
                    if (actionTypeName != null) {
                        UndoAction.ActionType actionType = UndoAction.ActionType.valueOf(actionTypeName);
                        if (actionType == UndoAction.ActionType.GroupAdded) {
                            action = new AddGroupAction(actionBundle);
                        } else if (actionType == UndoAction.ActionType.GroupRemoved) {
                            action = new RemoveGroupAction(actionBundle);
                        } else if (actionType == UndoAction.ActionType.TextReplace) {
                            action = new TextReplaceAction(actionBundle);
                        }
                    }
                } catch (Throwable error) {
                    log.warn("=========== restoreFromSavedInstance: Exception:", error);
                }
                if (action == null) {
                    actions.clear();
                    return false;
                }
                else {
                    actions.add(action);
                }
            }
        }
        return true;
    }

    /**
     * An empty list writes no key, which readActions reads back as an empty list; if any action's
     * saveState returns null, the whole save fails.
     */
    private static boolean writeActions(List<UndoAction> actions, Bundle bundle, String key) {
        if (!actions.isEmpty()) {
            ArrayList<Bundle> parcelableArrayList = new ArrayList<>();
            for (UndoAction action : actions) {
                Bundle actionBundle = action.saveState();
                if (actionBundle == null) {
                    return false;
                }
                parcelableArrayList.add(actionBundle);
            }
            bundle.putParcelableArrayList(key, parcelableArrayList);
        }
        return true;
    }

    /**
     * Only entries that report isInvalid are checked. Each must find its view by viewId in
     * currentIds and accept undoWith on that view, which relies on views being parallel to
     * currentIds.
     */
    private boolean canApplyAll(List<UndoAction> actions) {
        for (UndoAction groupAction : actions) {
            if (groupAction.isInvalid()) {
                int viewIndex = currentIds.indexOf(groupAction.viewId);
                if (viewIndex < 0 || !groupAction.undoWith(views.get(viewIndex))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets the history and all grouping state. The refresh runs only when isNotify is false and
     * a stack had entries, so restoreState, which compares emptiness itself, passes true.
     */
    private synchronized void clearStacks(boolean isNotify) {
        boolean isStacksNotEmpty = !(undoStack.isEmpty() && redoStack.isEmpty());
        undoStack.clear();
        redoStack.clear();
        groupActions.clear();
        idsOnStart.clear();
        currentIds.clear();
        views.clear();
        groupingLevel = 0;
        busy = false;
        if (!isNotify && isStacksNotEmpty) {
            ((RichTextComposerNative) host).refreshFragmentOptions();
        }
    }

    /**
     * Walks the group from its end and removes every action of targetViewId. With actionToIterate
     * null, every such action goes. Otherwise the walk also removes actionToIterate, which belongs
     * to the same view, then stops removing and gives that view's earlier actions viewIndex
     * newIndex. Example: [e1(v), r(v), e2(v)] with r as actionToIterate and newIndex 3 leaves [e1]
     * with viewIndex 3.
     */
    private void removeForId(List<UndoAction> group, long targetViewId, UndoAction actionToIterate, int newIndex) {
        int index = group.size() - 1;
        while (index >= 0) {
            UndoAction groupAction = group.get(index);
            if (groupAction.viewId == targetViewId) {
                group.remove(index);
            }

            if (actionToIterate == null || actionToIterate != groupAction) {
                --index;
                continue;
            }

            if (groupAction.viewId == targetViewId) {
                --index;
            }

            // set the new index on the remaining earlier actions of this view
            while (index >= 0) {
                groupAction = group.get(index);
                if (groupAction.viewId == targetViewId) {
                    groupAction.viewIndex = newIndex;
                }
                --index;
            }
            break;
        }
    }

    /**
     * Turns the buffered group into undo entries and returns false when the view layout cannot be
     * reconciled; endGroup then clears all history. The finally block empties the working lists on
     * every path.
     */
    private boolean commitGroup() {
        try {
            // After this call, views matches currentIds.
            refreshIds(currentIds);
            // If nothing was recorded and the same ids sit in the same order, there is nothing to
            // push.
            if (groupActions.isEmpty() && currentIds.size() == idsOnStart.size()) {
                boolean isOrderUnchanged = true;
                for (int i = 0; i < currentIds.size(); i++) {
                    if (currentIds.get(i) != idsOnStart.get(i)) {
                        isOrderUnchanged = false;
                        break;
                    }
                }
                if (isOrderUnchanged) {
                    return true;
                }
            }
            List<UndoAction> elementAddRemoveActions = new ArrayList<>();
            for (UndoAction groupAction : groupActions) {
                // Resetting the indexes here means the removals chosen below are the only
                // GroupRemoved entries left with a non-negative index.
                groupAction.viewIndex = -1;
            }

            // restore removed groups indexes
            for (int i = idsOnStart.size() - 1; i >= 0; --i) {
                long viewId = idsOnStart.get(i);
                if (!currentIds.contains(viewId)) {
                    idsOnStart.remove(i);
                    // keep the removal action of this view and drop its other grouped actions
                    UndoAction removedAction = null;
                    for (UndoAction groupAction : groupActions) {
                        if (groupAction.viewId == viewId && groupAction.type == UndoAction.ActionType.GroupRemoved) {
                            removedAction = groupAction;
                            break;
                        }
                    }
                    if (removedAction != null) {
                        removedAction.viewIndex = i;
                        elementAddRemoveActions.add(removedAction);
                    }
                    removeForId(groupActions, viewId, removedAction, i);
                }
            }

            // delete unmarked removals
            for (int i = groupActions.size() - 1; i >= 0; --i) {
                UndoAction groupAction = groupActions.get(i);
                if (groupAction.type == UndoAction.ActionType.GroupRemoved && groupAction.viewIndex < 0) {
                    groupActions.remove(i);
                }
            }

            // join added groups
            for (int i = 0; i < currentIds.size(); ++i) {
                long viewId = currentIds.get(i);
                if (!idsOnStart.contains(viewId)) {
                    idsOnStart.add(i, viewId);
                    // record the addition and drop the grouped actions of the new view
                    elementAddRemoveActions.add(new AddGroupAction(i, views.get(i)));
                    removeForId(groupActions, viewId, null, 0);
                }
            }

            // If the sizes still differ, the two layouts could not be aligned, so the group is
            // rejected.
            if (currentIds.size() != idsOnStart.size()) {
                return false;
            }

            // moved groups: record a removal and an addition at the same index
            for (int i = 0; i < currentIds.size(); i++) {
                long viewId = idsOnStart.get(i);
                if (viewId != currentIds.get(i)) {
                    elementAddRemoveActions.add(new RemoveGroupAction(i, views.get(currentIds.indexOf(viewId))));
                    elementAddRemoveActions.add(new AddGroupAction(i, views.get(i)));
                }
            }

            // update the indexes of the grouped actions
            for (int i = groupActions.size() - 1; i >= 0; --i) {
                UndoAction groupAction = groupActions.get(i);
                if (groupAction.isInvalid()) {
                    int newIndex = currentIds.indexOf(groupAction.viewId);
                    if (newIndex < 0) {
                        groupActions.remove(i);
                    }
                    else if (groupAction.type != UndoAction.ActionType.GroupRemoved) { // GroupRemoved action still uses index of removed element
                        groupAction.viewIndex = newIndex;
                    }
                }
            }

            // Every entry that needs a view must bind to one, or the whole group is rejected.
            if (!canApplyAll(elementAddRemoveActions) || !canApplyAll(groupActions)) {
                return false;
            }

            if (elementAddRemoveActions.isEmpty() && groupActions.isEmpty()) {
                return true;
            }

            // notify only if there was redo history or no undo history before
            boolean isSwitchingFromRedo = !redoStack.isEmpty() || undoStack.isEmpty();
            // Pushing one by one reverses the order, so grouped actions are undone newest first,
            // and the add/remove entries sit above them and are undone before them.
            for (UndoAction groupAction : groupActions) {
                undoStack.add(0, groupAction);
            }
            for (UndoAction groupAction : elementAddRemoveActions) {
                undoStack.add(0, groupAction);
            }
            if (undoStack.size() > 0) {
                // Marks the new top as the start of this group, so undo stops at the previous
                // group.
                undoStack.get(0).lastInGroup = true;
            }
            redoStack.clear();
            if (isSwitchingFromRedo) {
                ((RichTextComposerNative) host).refreshFragmentOptions();
            }
            return true;
        }
        finally {
            groupActions.clear();
            idsOnStart.clear();
            currentIds.clear();
            views.clear();
        }
    }

    /**
     * After a TextReplace group is undone, keeps undoing one-entry groups that are mergeable
     * TextReplace entries matching lastAction by isSameAction. If lastAction is whitespace-only,
     * the next entry goes whatever its content, and after that only whitespace-only entries
     * continue the chain. Example: undoing "b" over [" ", "a"] also undoes " " and then stops at
     * "a". Returns false only when the host fails an undo.
     */
    private boolean undoChain(TextReplaceAction lastAction) {
        TextReplaceAction prev = lastAction;

        // only while the top action starts its own group
        while ((undoStack.size() > 1 && undoStack.get(1).lastInGroup) || undoStack.size() == 1) {
            UndoAction undoAction = undoStack.get(0);
            if (undoAction.type != UndoAction.ActionType.TextReplace || !undoAction.mergeable) {
                break;
            }
            TextReplaceAction action1 = (TextReplaceAction)undoAction;
            if (!lastAction.isSameAction(action1)) {
                break;
            }

            if (prev != null && prev.isWhitespaceOnly()) {
                if (!host.undo(undoAction)) {
                    return false;
                }
                redoStack.add(0, undoStack.remove(0));
                prev = null;
            }
            else if (action1.isWhitespaceOnly()) {
                if (!host.undo(undoAction)) {
                    return false;
                }
                redoStack.add(0, undoStack.remove(0));
            }
            else {
                break;
            }
        }
        return true;
    }

    /**
     * Mirrors undoChain for redo with the same whitespace rule, but runs only when lastAction is
     * mergeable. A redone entry whose mergeable is false is still moved, and it ends the chain.
     */
    private boolean redoChain(TextReplaceAction lastAction) {
        if (!lastAction.mergeable) {
            return true;
        }

        TextReplaceAction prev = lastAction;
        while ((redoStack.size() > 1 && redoStack.get(1).lastInGroup) || redoStack.size() == 1) {
            UndoAction redoAction = redoStack.get(0);
            if (redoAction.type != UndoAction.ActionType.TextReplace) {
                break;
            }
            TextReplaceAction replaceAction = (TextReplaceAction)redoAction;
            if (!lastAction.isSameAction(replaceAction)) {
                break;
            }

            if (prev != null && prev.isWhitespaceOnly()) {
                if (!host.redo(redoAction)) {
                    return false;
                }
                undoStack.add(0, redoStack.remove(0));
                if (!replaceAction.mergeable) {
                    break;
                }
                prev = null;
            }
            else if (replaceAction.isWhitespaceOnly()) {
                if (!host.redo(redoAction)) {
                    return false;
                }
                undoStack.add(0, redoStack.remove(0));
                if (!replaceAction.mergeable) {
                    break;
                }
            }
            else {
                break;
            }
        }
        return true;
    }

    /**
     * Asks the host for the current view groups in order, filling views, and copies their ids into
     * ids so the two lists stay parallel.
     */
    private void refreshIds(List<Long> ids) {
        ((RichTextComposerNative) host).collectRvgs(views);
        ids.clear();
        for (RichTextViewGroup rvg : views) {
            ids.add(rvg.getId());
        }
    }

    /**
     * Drops the newest entry when it and the entry below are both one-entry groups, redo history
     * is empty, and the lower entry's canMergeWith accepts the newer one; the lower entry remains
     * as the single record.
     */
    private boolean mergeLastTwo() {
        if (undoStack.size() >= 2 && redoStack.isEmpty() && (undoStack.size() <= 2 || undoStack.get(2).lastInGroup)) {
            UndoAction action1 = undoStack.get(1);
            UndoAction action2 = undoStack.get(0);
            if (action1.canMergeWith(action2)) {
                undoStack.remove(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is nothing to redo or a replay is running, and calling it inside an
     * open group discards all history. Otherwise moves entries from the redo top onto the undo
     * stack until it redoes one with lastInGroup, the top of the original group. A host failure
     * clears all history.
     */
    @Override
    public boolean redo() {
        if (redoStack.isEmpty() || busy) {
            return false;
        }
        else if (isGrouping()) {
            clear();
            return false;
        }

        synchronized (this) {
            busy = true;
            // Remembers whether undo was empty, so the refresh fires only when the availability of
            // either command changes.
            boolean empty = undoStack.isEmpty();
            while (!redoStack.isEmpty()) {
                UndoAction redoAction = redoStack.remove(0);
                if (!host.redo(redoAction)) {
                    clear();
                    busy = false;
                    return false;
                }
                undoStack.add(0, redoAction);
                if (redoAction.lastInGroup) {
                    if (redoAction.type == UndoAction.ActionType.TextReplace) {
                        if (!redoChain((TextReplaceAction)redoAction)) {
                            clear();
                            busy = false;
                            return false;
                        }
                    }
                    break;
                }
            }
            busy = false;
            if (redoStack.isEmpty() || empty != undoStack.isEmpty()) {
                ((RichTextComposerNative) host).refreshFragmentOptions();
            }
        }
        return true;
    }

    /**
     * Undoes the newest group and moves its entries onto the redo stack. The return values and
     * failure handling are the same as for redo.
     */
    @Override
    public boolean undo() {
        if (undoStack.isEmpty() || busy) {
            return false;
        }
        else if (isGrouping()) {
            clear();
            return false;
        }

        synchronized (this) {
            busy = true;
            // Here empty refers to the redo stack, the mirror of redo's check.
            boolean empty = redoStack.isEmpty();
            UndoAction undoAction = undoStack.get(0);
            // Undoes entries from the top until the next remaining entry starts another group or
            // the stack is empty; the chain then continues from the last entry undone, the bottom
            // of the group.
            while (true) {
                if (!host.undo(undoAction)) {
                    clear();
                    busy = false;
                    return false;
                }
                redoStack.add(0, undoStack.remove(0));
                if (undoStack.isEmpty() || undoStack.get(0).lastInGroup) {
                    if (undoAction.type == UndoAction.ActionType.TextReplace) {
                        if (!undoChain((TextReplaceAction)undoAction)) {
                            clear();
                            busy = false;
                            return false;
                        }
                    }
                    break;
                }
                undoAction = undoStack.get(0);
            }
            busy = false;
            if (undoStack.isEmpty() || empty != redoStack.isEmpty()) {
                ((RichTextComposerNative) host).refreshFragmentOptions();
            }
        }
        return true;
    }

    @Override
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Ignored when disabled or while replaying. Inside a group the action is only buffered.
     * Otherwise it is kept only if its undo(host) returns true; it is then pushed as its own
     * group, possibly merged with the entry below, and any redo history is discarded.
     */
    public void addAction(UndoAction action) {
        if (!enabled) {
            return;
        }
        else if (busy) {
            return;
        }

        synchronized (this) {
            boolean wasUndoEmpty = undoStack.isEmpty();
            boolean wasRedoEmpty = redoStack.isEmpty();

            if (isGrouping()) {
                if (action.type != UndoAction.ActionType.GroupAdded) {
                    groupActions.add(action);
                }
            }
            else if (!action.undo(host)) {
                return;
            }
            else {
                action.lastInGroup = true;
                undoStack.add(0, action);
                mergeLastTwo();
                redoStack.clear();
                if (!wasRedoEmpty || wasUndoEmpty != undoStack.isEmpty()) {
                    ((RichTextComposerNative) host).refreshFragmentOptions();
                }
            }
        }
    }

    /**
     * True exactly when addAction would accept an action.
     */
    public boolean isRecording() {
        return enabled && !busy;
    }

    /**
     * Closing the outermost group commits it, and extra calls clamp the level at zero instead of
     * going negative. A failed commit clears all history.
     */
    public void endGroup() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            undoStack.isEmpty();
            if (--groupingLevel <= 0) {
                groupingLevel = 0;
                if (!undoStack.isEmpty()) {
                    undoStack.get(0).lastInGroup = true;
                }
                if (!commitGroup()) {
                    clear();
                }
            }
        }
    }

    /**
     * Only the outermost call clears the buffer and snapshots the current ids and views; nested
     * calls only count.
     */
    public void beginGroup() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            if (!undoStack.isEmpty()) {
                Objects.requireNonNull(undoStack.get(0));
            }
            if (groupingLevel == 0) {
                groupActions.clear();
                refreshIds(idsOnStart);
            }
            groupingLevel++;
        }
    }

    /**
     * Returns null when both stacks are empty, even during an open group, or when any entry cannot
     * save itself. The grouping level, buffer and start ids are saved too, so a group open at save
     * time is still open after restore.
     */
    public Bundle saveState() {
        synchronized (this) {
            if (undoStack.isEmpty() && redoStack.isEmpty()) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("SI_GROUPING_LEVEL", groupingLevel);
            if (!writeActions(undoStack, bundle, "SI_UNDO_STACK") || !writeActions(redoStack, bundle, "SI_REDO_STACK") || !writeActions(groupActions, bundle, "SI_ACTIONS_GROUP")) {
                return null;
            }
            if (!idsOnStart.isEmpty()) {
                long[] parcelable = new long[idsOnStart.size()];
                for (int i = 0; i < idsOnStart.size(); i++) {
                    parcelable[i] = idsOnStart.get(i);
                }
                bundle.putLongArray("SI_IDS_ON_START", parcelable);
            }
            return bundle;
        }
    }

    public boolean isGrouping() {
        return groupingLevel > 0;
    }

    /**
     * undoChain and redoChain stop at an entry whose mergeable is false, so later edits will not
     * chain across the current top.
     */
    public synchronized void clearMergeFlag() {
        if (!undoStack.isEmpty()) {
            undoStack.get(0).mergeable = false;
        }
    }

    public synchronized void clear() {
        clearStacks(false);
    }

    /**
     * Replaces all state from a bundle written by saveState. Any unreadable list, a null id array
     * or any exception, including a null bundle, leaves empty history. views and currentIds stay
     * empty because only refreshIds fills them, and a missing level reads as 0. Refreshes only if
     * either stack's emptiness changed.
     */
    public synchronized void restoreState(Bundle bundle) {
        boolean empty = undoStack.isEmpty();
        boolean wasRedoEmpty = redoStack.isEmpty();
        try {
            clearStacks(true);
            groupingLevel = bundle.getInt("SI_GROUPING_LEVEL");

            if (readActions(undoStack, bundle, "SI_UNDO_STACK") && readActions(redoStack, bundle, "SI_REDO_STACK") && readActions(groupActions, bundle, "SI_ACTIONS_GROUP")) {
                boolean isOrderUnchanged = true;
                idsOnStart.clear();
                if (bundle.containsKey("SI_IDS_ON_START")) {
                    long[] idsArray = bundle.getLongArray("SI_IDS_ON_START");
                    if (idsArray != null) {
                        for (long id : idsArray) {
                            idsOnStart.add(id);
                        }
                    } else {
                        isOrderUnchanged = false;
                    }
                }
                if (!isOrderUnchanged) {
                    clearStacks(true);
                }
            } else {
                clearStacks(true);
            }
        } catch (Throwable error) {
            log.error( "=========== restoreFromSavedInstance: exception: ", error);
            clearStacks(true);
        }
        if (empty != undoStack.isEmpty() || wasRedoEmpty != redoStack.isEmpty()) {
            ((RichTextComposerNative) host).refreshFragmentOptions();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
