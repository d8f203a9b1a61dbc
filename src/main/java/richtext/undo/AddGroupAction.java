/*
 * Records the insertion of a view group; undoing it removes the group, and redoing it reinserts
 * the state captured before undo.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

public class AddGroupAction extends ViewGroupAction {

  public AddGroupAction(int viewGroupIndex, RichTextViewGroup viewGroup) {
    super(true, viewGroupIndex, viewGroup);
  }

  public AddGroupAction(Bundle savedInstanceState) {
    super(true, savedInstanceState);
  }
}
