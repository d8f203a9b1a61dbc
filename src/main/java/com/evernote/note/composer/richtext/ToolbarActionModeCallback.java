/*
 * Action mode callback for text selection that swaps the system menu for the app's selection menu
 * and ties the formatting toolbar to the mode's lifetime. Creating the mode asks the toolbar to
 * auto-show and keeps the Runnable it returns. That Runnable runs when the mode is destroyed, and
 * the format item toggles the toolbar's visibility.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.oldEverTask.R;

class ToolbarActionModeCallback implements ActionMode.Callback {

  private final ToolbarManager toolbar;

  private Runnable pendingCleanup;

  public ToolbarActionModeCallback(ToolbarManager toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (item.getItemId() == R.id.format) {
      toolbar.applyVisibilityChange();
      return true;
    }
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    final MenuInflater inflater = mode.getMenuInflater();

    // See whether the paste menu item is valid at all; if not, suppress it
    boolean supportPaste;
    // Paste is checked before menu.clear() because clearing drops the system item. After
    // inflating, paste is removed unless the system had it visible.
    MenuItem pasteMenuItem = menu.findItem(android.R.id.paste);
    supportPaste = pasteMenuItem != null && pasteMenuItem.isVisible();

    // Empty title
    mode.setTitle("");

    menu.clear();
    inflater.inflate(R.menu.edittext_selection, menu);

    if (!supportPaste) {
      menu.removeItem(android.R.id.paste);
    }
    pendingCleanup = toolbar.autoShowToolbar(false);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    if (pendingCleanup != null) {
      pendingCleanup.run();
    }
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false tells the framework the menu was not updated.
    return false;
  }
}
