package richtext.undo;

/**
 * The composer that undo actions are applied to: it undoes and redoes one recorded action.
 */
public interface ComposerCallbacks {

    boolean undo(UndoAction action);

    boolean redo(UndoAction action);
}
