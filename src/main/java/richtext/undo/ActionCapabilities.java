package richtext.undo;

/**
 * The undo model of an editor: whether undo and redo are available, and performing them.
 */
public interface ActionCapabilities {
    boolean canUndo();

    boolean canRedo();

    boolean undo();

    boolean redo();
}
