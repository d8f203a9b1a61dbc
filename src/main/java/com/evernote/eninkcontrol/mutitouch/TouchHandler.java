/*
 * Base for touch handlers, each holding its owning TouchManager and a HandlerType whose single bit
 * marks the contacts it watches; handle receives each contact update. isWatchedByAny holds for
 * every type except TypeRejected, as all bits are non-zero.
 */
package com.evernote.eninkcontrol.mutitouch;

import java.util.ArrayList;

public abstract class TouchHandler {

	enum HandlerType {
		TypeHandwriting(1 << 0), TypeEraser(1 << 1), TypeRejected(1 << 2), TypePan(
				1 << 3), TypeClick(1 << 4), TypeZoom(1 << 5);
		int _typevalue = 0;
		
		HandlerType(int v) {
			_typevalue = v;
		}
		
		boolean isRejected() { return this == TypeRejected; }
		boolean isWatchedByAny() { return _typevalue != 0 && this != TypeRejected; }
	}

	HandlerType type;

	protected final TouchManager manager;

	public TouchHandler(TouchManager mgr, HandlerType typeOfStrokesHandledByThisObject) {
		new ArrayList<TouchContact>();
		manager = mgr;
		type = typeOfStrokesHandledByThisObject;
	}

	abstract void handle(TouchContact newStroke);

}
