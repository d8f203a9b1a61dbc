package richtext.undo;

/**
 * Reports which undo operations an action supports; merge and squash are queried independently of
 * undo and redo.
 */
public interface ActionCapabilities {
    boolean canUndo();

    boolean canRedo();

    boolean canMerge();

    boolean canSquash();
}
