package drawing;

/**
 * The markup tools. PAN moves and selects; the others draw.
 */
public enum ToolType {
    PAN, ARROW, LINE, TEXT, STAMP, PEN, MARKER, RECTANGLE, ROUND_RECT, CIRCLE, PIXELATOR, CROP;

    /** The tool of the given name, as toString wrote it; ARROW for an unknown or missing name. */
    public static ToolType fromString(String name) {
        if (name != null) {
            for (ToolType tool : values()) {
                if (tool.name().equalsIgnoreCase(name)) {
                    return tool;
                }
            }
        }
        return ARROW;
    }
}
