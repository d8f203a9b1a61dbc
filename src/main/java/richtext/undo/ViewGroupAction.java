/*
 * Common base for adding and removing a whole view group. A removal takes a snapshot of the group
 * at construction. An addition has no snapshot until undo or undoWith captures the live group at
 * viewIndex. undoGroup and redoGroup then either insert that snapshot or remove the group at
 * viewIndex, choosing the direction from the added flag. The snapshot is carried through the
 * bundle, so the action survives a saved instance state.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

public abstract class ViewGroupAction extends UndoAction {

  private static final String SI_VG_ACTION_SAVED_INSTANCE = "SI_VG_ACTION_SAVED_INSTANCE";

  private boolean added;
  /**
   * This is null for additions until captured, and isInvalid reports true while it is null.
   */
  private RVGSavedInstance savedInstance = null;

  public ViewGroupAction(boolean added, int viewGroupIndex, RichTextViewGroup viewGroup) {
    super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, false, viewGroup.getId(), false);
    this.added = added;
    this.viewIndex = viewGroupIndex;

    if (!added) {
      savedInstance = viewGroup.saveState();
    }
  }

  public Bundle saveState() {
    Bundle b = createBundle();
    b.putParcelable(SI_VG_ACTION_SAVED_INSTANCE, savedInstance);
    return b;
  }

  public boolean isInvalid() {
    return viewIndex < 0 || savedInstance == null;
  }

  /**
   * Returns true at once when a snapshot exists. Otherwise it fetches the group at viewIndex from
   * the composer, which must be a RichTextComposerNative, and stores its state.
   */
  public boolean undo(ComposerCallbacks composer) {
    if (!isInvalid()) return true;
    if (viewIndex < 0) return false;

    RichTextViewGroup viewgroup = ((RichTextComposerNative) composer).getRvgAt2(viewIndex);
    if (viewgroup == null) return false;
    savedInstance = viewgroup.saveState();

    return true;
  }

  public boolean undoWith(RichTextViewGroup viewgroup) {
    if (!isInvalid()) return true;
    if (viewIndex < 0) return false;

    if (viewgroup == null) return false;
    savedInstance = viewgroup.saveState();

    return true;
  }

  // inserts the saved group when a removal is undone or an addition redone, else removes it
  protected boolean applyGroupChange(ComposerCallbacks composer, boolean reverse) {
    // For example, undoing an addition gives false, so the group is removed; redoing it, reverse
    // flips the value to true and the snapshot is reinserted.
    boolean result = !added;
    if (reverse) {
      result = !result;
    }

    if (result) {
      return ((RichTextComposerNative) composer).insertRvg(savedInstance, viewIndex);
    }

    return ((RichTextComposerNative) composer).removeRvgAt(viewIndex);
  }

  public boolean undoGroup(ComposerCallbacks composer) {
    return applyGroupChange(composer, false);
  }

  public boolean redoGroup(ComposerCallbacks composer) {
    return applyGroupChange(composer, true);
  }

  public String toString() {
    if (savedInstance != null) {
      return super.toString() + String.format(" viewType=%s",
        savedInstance.type);
    }

    return super.toString() + String.format(" _savedInstance == null",
      savedInstance == null);
  }

  public ViewGroupAction(boolean added, Bundle savedInstanceState) {
    super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, savedInstanceState);
    this.added = added;
    savedInstance = savedInstanceState.getParcelable(SI_VG_ACTION_SAVED_INSTANCE);
  }
}
