/*
 * Base for one undoable editor step. It holds the kind of change, the index and id of the view
 * group it touched, and the merge flags. Subclasses save themselves through createBundle plus
 * their own keys. They restore through the bundle constructor, which reads the shared fields back
 * but takes the type from the caller. Each subclass supplies isInvalid, undo and undoWith.
 * canMergeWith lets a subclass fold a later action into this one.
 */
package richtext.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

import logging.Logger2;

public abstract class UndoAction {

  protected final static Logger2 LOG = new Logger2(UndoAction.class.getSimpleName(), null);
  protected final ActionType type;            // what type of action this is
  protected boolean performedByView;          // was the action performed by the Edit Text view, or just the model
  /**
   * This stays -1 until a subclass sets it, and the shown subclasses treat a negative index as
   * invalid.
   */
  protected int viewIndex = -1;                  // what rvg was involved
  protected boolean lastInGroup = false;      // was this the last child edited by a view?
  protected long viewId = 0;                  // id of the rvg involved
  protected boolean mergeable = false;        // is this an action that can be mergeable based on hueristics

  public UndoAction(ActionType type, boolean performedByView, long viewGroupId, boolean mergeable) {
    this.type = type;
    this.performedByView = performedByView;
    this.viewId = viewGroupId;
    this.mergeable = mergeable;
  }

  protected Bundle createBundle() {
    Bundle b = new Bundle();
    // The bundle constructor never reads this key back, so restoring relies on the subclass
    // passing the matching type.
    b.putString(SI_ACTION_TYPE, type.name());
    b.putBoolean(SI_ACTION_PERFORMED_BY_VIEW, performedByView);
    b.putInt(SI_ACTION_VIEW_INDEX, viewIndex);
    b.putLong(SI_ACTION_VIEW_ID, viewId);
    b.putBoolean(SI_ACTION_LAST_IN_GROUP, lastInGroup);
    return b;
  }

  public enum ActionType {
    TextReplace,
    GroupAdded,
    GroupRemoved,
    CheckChanged;

    @Override
    public String toString() {
      return name();
    }
  }

  public ActionType getType() {
    return type;
  }

  public long getViewId() {
    return viewId;
  }

  public int getViewIndex() {
    return viewIndex;
  }

  public boolean isPerformedByView() {
    return performedByView;
  }

  public String toString() {
    return String.format("Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d",
      type.toString(), performedByView, viewIndex, lastInGroup, viewId);
  }

  public abstract Bundle saveState();

  public abstract boolean isInvalid();

  public abstract boolean undo(ComposerCallbacks composer);

  public abstract boolean undoWith(RichTextViewGroup viewgroup);

  protected static final String SI_ACTION_TYPE = "SI_ACTION_TYPE";
  protected static final String SI_ACTION_PERFORMED_BY_VIEW = "SI_ACTION_PERFORMED_BY_VIEW";
  protected static final String SI_ACTION_VIEW_INDEX = "SI_ACTION_VIEW_INDEX";
  protected static final String SI_ACTION_VIEW_ID = "SI_ACTION_VIEW_ID";
  protected static final String SI_ACTION_LAST_IN_GROUP = "SI_ACTION_LAST_IN_GROUP";

  public UndoAction(ActionType type, Bundle savedInstanceState) {
    this.type = type;
    performedByView = savedInstanceState.getBoolean(SI_ACTION_PERFORMED_BY_VIEW);
    // Bundle getters return 0 or false for missing keys, so a bundle without these entries
    // restores viewIndex as 0, not -1.
    viewIndex = savedInstanceState.getInt(SI_ACTION_VIEW_INDEX );
    viewId = savedInstanceState.getLong(SI_ACTION_VIEW_ID);
    lastInGroup = savedInstanceState.getBoolean(SI_ACTION_LAST_IN_GROUP);
  }

  /**
   * By default actions are never merged; TextReplaceAction overrides this and absorbs the
   * argument's resulting text into this action.
   */
  public boolean canMergeWith(UndoAction newerAction) {
    return false;
  }
}
