package events;

import drawing.ToolType;

/**
 * Sent to the markup canvas's observers when the selected tool changes.
 */
public class ToolChangeEvent {
    public ToolType tool;
}
