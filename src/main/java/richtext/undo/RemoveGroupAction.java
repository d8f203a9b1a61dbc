/*
 * Records the removal of a view group, taking a snapshot of its state on construction so that undo
 * can reinsert it at its index.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

public class RemoveGroupAction extends ViewGroupAction {

  public RemoveGroupAction(int viewGroupIndex, RichTextViewGroup viewGroup) {
    super(false, viewGroupIndex, viewGroup);
  }

  public RemoveGroupAction(Bundle savedInstanceState) {
    super(false, savedInstanceState);
  }
}
