package app.support;

import java.util.List;

/**
 * Receives dropped items; return true if the drop was used.
 */
public interface DropCallback {
	/**
	 * Drop callback
	 * @param items items that were dropped
	 * @return true if handled
	 */
	boolean onDrop(List<DragDropHelper.DragItem> items);
}
