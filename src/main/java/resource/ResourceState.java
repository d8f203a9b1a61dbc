package resource;

/**
 * Load state of an attachment in the web editor; the constant names are the values the editor sends.
 */
public enum ResourceState {
    unknown, unloaded, loading, loaded, error;

    public boolean equalsName(String name) {
        return name().equals(name);
    }
}
