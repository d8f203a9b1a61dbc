/*
 * Tests whether a given undo action qualifies for undo or redo.
 */
package richtext.undo;

public interface ActionMatcher {
    boolean matchesUndo(UndoAction action);

    boolean matchesRedo(UndoAction action);
}
