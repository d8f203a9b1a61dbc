package permission;

/**
 * Mind-map features that a plan grants, one bit each; a mask of them tells what an account may use.
 */
public enum MindMapPermission {
    PERMISSION_OUTLINE(1),
    PERMISSION_EXPORT_IMG(2),
    PERMISSION_NOTEBOOK_DIR(4);

    private final int value;

    MindMapPermission(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
