/*
 * A click handler for the multi-select menu that builds a mind map from the selected notes, then
 * hides the menu and ends the action mode. With an empty selection it shows a toast asking for at
 * least one note instead.
 */
package com.evernote.ui;

import android.view.ActionMode;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.evernote.util.ToastUtils;
import com.obnevio.home.view.HomeNoteListSelectMenuView;
import com.obnevio.mindmap.generate.MindmapGenerator;
import com.obnevio.oldEverTask.R;

public final class MultiSelectMindmapClickListener implements View.OnClickListener {
    public final NoteListFragment fragment;
    public final HomeNoteListSelectMenuView menuView;
    public final ActionMode actionMode;

    public MultiSelectMindmapClickListener(NoteListFragment fragment, HomeNoteListSelectMenuView homeNoteListSelectMenuView, ActionMode actionMode) {
        this.fragment = fragment;
        this.menuView = homeNoteListSelectMenuView;
        this.actionMode = actionMode;
    }

    @Override
    public final void onClick(View view) {
        NoteListFragment fragment = this.fragment;
        HomeNoteListSelectMenuView mmView = this.menuView;
        ActionMode mode = this.actionMode;
        // A null selection also passes this check and reaches the generator with a null map. Only
        // an empty, non-null selection is refused.
        if (fragment.getSelectedNotes() == null || fragment.getSelectedNotes().size() != 0) {
            // The selection maps list positions to note guids; the generator reads only the guids.
            HashMap<String, String> notes = null;
            if (fragment.getSelectedNotes() != null) {
                notes = new HashMap<>();
                // Each integer key becomes its string form. For example, position 3 with guid g is
                // stored as "3" mapped to g.
                for (Map.Entry<Integer, String> selected : fragment.getSelectedNotes().entrySet()) {
                    notes.put(String.valueOf(selected.getKey()), selected.getValue());
                }
            }
            MindmapGenerator.noteBookDir(fragment.requireActivity(), fragment.getSelectedGuid(), notes, "from_multi_select");
            // The menu is hidden and the action mode finished only after the generator call
            // returns.
            mmView.hideMenu();
            mode.finish();
            return;
        }
        // Pending toasts are cancelled first so this one appears at once.
        ToastUtils.cancelAll();
        ToastUtils.show(R.string.select_at_least_one_note);
    }
}
