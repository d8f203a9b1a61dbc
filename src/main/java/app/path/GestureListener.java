package app.path;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * Receives touch, drag and release events for document nodes.
 */
public interface GestureListener {

	/**
	 * Called when a finger touches the node.
	 * 
	 * @param node
	 *            the touched node.
	 */
	void onNodeTouch(DaltetroDomNode node, MotionEvent ev);

	/**
	 * Called when the node is being dragged.
	 * 
	 * @param node
	 *            the touched node.
	 */
	void onNodeDrag(MotionEvent e1, MotionEvent e2, float dX, float dY, DaltetroDomNode node);

	/**
	 * Called when the node is released from being dragged.
	 * 
	 * @param node
	 *            the touched node.
	 */
	void onNodeRelease(DaltetroDomNode node, MotionEvent ev);

}
