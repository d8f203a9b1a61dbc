package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.AbstractRichTextViewGroup;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;

import logging.Logger2;

/**
 * Records a to-do checkbox toggle as its target state only. Undo flips that state back, and redo
 * sets it again.
 */
public class CheckAction extends UndoAction {
  private boolean checkTo = false;

  private static final String SI_CHECK_TO  = "SI_CHECK_TO";

  @SuppressWarnings("unused")
  private final static Logger2 LOG = new Logger2(CheckAction.class.getSimpleName(), null);

  public CheckAction(RichTextViewGroup viewGroup, int index, boolean toChecked) {
    // The cast requires an AbstractRichTextViewGroup, so any other kind of group fails with a
    // ClassCastException.
    super(ActionType.CheckChanged, true, ((AbstractRichTextViewGroup) viewGroup).getId(), false);
    this.checkTo = toChecked;
    this.viewIndex = index;
  }

  /**
   * create a bundle for the corrent state
   */
  public Bundle saveState() {
    Bundle b = createBundle();
    b.putBoolean(SI_CHECK_TO, checkTo);
    return b;
  }

  public boolean isInvalid() {
    return viewIndex < 0;
  }

  public boolean undo(ComposerCallbacks composer) {
    return !isInvalid();
  }

  public boolean undoWith(RichTextViewGroup viewgroup) {
    return !isInvalid();
  }

  /**
   * Redo direction: returns false without changing anything when the box is already in the target
   * state.
   */
  public boolean applyCheckState(ToDoViewGroup viewgroup) {
    // dont do anything if the state is what we need it to be.
    if (viewgroup.isChecked() == checkTo)
      return false;

    // set the state.
    viewgroup.setChecked(checkTo);
    return true;
  }

  /**
   * Undo direction: reverts only when the box still shows the target state; otherwise it leaves
   * the box alone and returns false.
   */
  public boolean revertCheckState(ToDoViewGroup viewgroup) {
    // if the check state isn't what it's supposed to be, just return
    if (viewgroup.isChecked() != checkTo)
      return false;

    // successfully return to the prever state
    viewgroup.setChecked(!checkTo);
    return true;
  }

  public String toString() {
    return super.toString() + String.format(" toCheckState='%b'", checkTo);
  }
}
