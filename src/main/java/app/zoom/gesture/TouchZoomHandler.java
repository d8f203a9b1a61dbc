package app.zoom.gesture;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class TouchZoomHandler extends RotateZoomGesture
{

	boolean useRawCoords = false;
	/**
	 * Out-of-range indices are ignored; the pointer ids are passed on to start.
	 */
	private boolean handlePointerPair(
			MotionEvent p, int pIndex1, int pIndex2, Matrix cStartMatrix)
	{
		int Pointers = p.getPointerCount();
		if (pIndex1 < 0 || pIndex1 >= Pointers || pIndex2 < 0 || pIndex2 >= Pointers) return false;

		// Offset between raw and view coordinates
		float x = 0, y = 0;
		// getX/getY are relative to the view; adding the raw offset moves them to screen
		// coordinates.
		if (useRawCoords)
		{
			x = p.getRawX() - p.getX();
			y = p.getRawY() - p.getY();
		}
		return start(x + p.getX(pIndex1), y + p.getY(pIndex1),
		             x + p.getX(pIndex2), y + p.getY(pIndex2),
				p.getPointerId(pIndex1), p.getPointerId(pIndex2), cStartMatrix);
	}

	/**
	 * Handle touch events and use them to modify the passed matrix with any pan/zoom info
	 *
	 * @param p       The MotionEvent to read touch data from
	 * @param targetMatrix The matrix to modify with any data
	 * @return The current mode
	 */
	public int handleTouch(MotionEvent p, Matrix targetMatrix)
	{
		// Firstly, make sure we're active
		if (mode == 0) return mode;
		
		// A held extra pointer moves on to the next hold state
		if (mode == 4) mode = 5;

		int ad = p.getAction() & MotionEvent.ACTION_MASK;

		switch (ad)
		{
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mode = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// Translate when single touch in existence
				if (mode == 1)
				{
					targetMatrix.set(startMatrix);
					targetMatrix.postTranslate(
							(useRawCoords ? p.getRawX() : p.getX()) - singleStart.x,
							(useRawCoords ? p.getRawY() : p.getY())-singleStart.y);
				}
				else if ( mode==2 ||
						mode==3 ||
						mode==6 ||
						mode==7)
				{

					float x = 0, y = 0;
					if (useRawCoords)
					{
						x = p.getRawX() - p.getX();
						y = p.getRawY() - p.getY();
					}
					// Only the first two pointers drive the gesture.
					if (p.getPointerCount() > 1)
					onMove(
							x + p.getX(0), y + p.getY(0),
							x + p.getX(1), y + p.getY(1),
							targetMatrix,false,p.getEventTime());
							
				}

				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				// Anything other than a pointer pair is held
				if (p.getPointerCount() != 2)
				{
				mode = 4;
				}
				else
				{
					handlePointerPair(p, 0, 1, targetMatrix);
					
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Without single-finger pan allowed, lifting any finger ends the gesture.
				if ((allowedModes & 1)==0 ){
					mode = 0;
				}else{
					
					int pTotal = p.getPointerCount();
					switch (pTotal)
					{

						case 2:
							// One pointer remains: continue as a single-finger pan
							int pIndex = (p.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);

							// Offset between raw and view coordinates
							float x = 0, y = 0;
							if (useRawCoords)
							{
								x = p.getRawX() - p.getX();
								y = p.getRawY() - p.getY();
							}
	
							if (pIndex == 0)
							{
								singleStart.set(x + p.getX(1),y + p.getY(1));
							}
							else
							{
								singleStart.set(x + p.getX(0),y + p.getY(0));
							}
												
							// The pan restarts from the current transform, so the view does not
							// jump back.
							startMatrix.set(targetMatrix);
							mode = 1;
							
		
							break;
							
						case 3: // Lifting a finger in a 3-touch: continue with the remaining pair
							
							pIndex = (p.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
							if (pIndex == 0)
								handlePointerPair(p, 1, 2, targetMatrix);
							else if (pIndex == 1)
								handlePointerPair(p, 0, 2, targetMatrix);
							else
							handlePointerPair(p, 0, 1, targetMatrix);
							break;
					}
					
				}
				break;

		}
		return mode;
	}

	/**
	 * Handle the first touch event of a gesture.
	 *
	 * @return True if a gesture was started, otherwise false
	 */
	public boolean beginTouch(MotionEvent p, int pAllowedModes, Matrix pStartMatrix, boolean pUseRawCoords)
	{
		this.useRawCoords = pUseRawCoords;
		// If a touch is currently in the field, do nothing
		if (mode != 0)
		{
			// Set the mode to NONE, another module is in charge
			mode = 0;
			return false;
		}

		allowedModes = pAllowedModes;
		transforming = false;

		// Get the active pointer
		int ad = p.getAction() & MotionEvent.ACTION_MASK;
		switch (ad)
		{
			case MotionEvent.ACTION_DOWN: // Primary pointer
				// Only if single-finger pan is allowed
				if ((allowedModes & 1) != 0)
				{
					startMatrix.set(pStartMatrix);

					if (pUseRawCoords)
						singleStart.set(p.getRawX(),p.getRawY());
					else
						singleStart.set(p.getX(),p.getY());

					mode = 1;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // Auxiliary pointers
				// Just track the movement of the two pointers
				handlePointerPair(p, 0, 1, pStartMatrix);

				break;

		}

		return mode != 0;
	}

}
