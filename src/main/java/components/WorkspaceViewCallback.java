package components;

/**
 * Holds a dependency component that ComponentLocator can find on the way up from a screen.
 */
public interface WorkspaceViewCallback {

    Object getComponent();
}
