package app.render;

/**
 * A renderer of document nodes onto some output, with one on/off option.
 */
public interface DomRenderer {
    void setFlag(boolean flag);
}
