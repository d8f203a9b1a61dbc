package app.zoom.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;

/**
 * Detects rotation / scaling gestures
 */
public class RotateZoomGesture extends GestureBase
{

	/**
	 * Takes the new positions of the two tracked pointers, detects the gesture and applies it
	 * to the target matrix.
	 */
	synchronized void onMove(float x1, float y1, float x2, float y2, Matrix targetMatrix, boolean animate,
				long pTime)
	{
		// Per-move deltas start at neutral values, so an early return reports no change.
		translationDelta.set(0, 0);
		scaleDelta = 1;
		rotationAngle = 0;
		transforming = false;

		// Check for threshold
		if (Math.abs(point1.x - x1) + Math.abs(point1.y - y1) + Math.abs(
				point2.x - x2) + Math.abs(point2.y - y2) < 2) return;

		// Set new touch point
		prevPoint1.set(point1);
		prevPoint2.set(point2);

		point1.set(x1, y1);
		point2.set(x2, y2);

		// Detect mode if we have 2 pointers
		if (detectMode(targetMatrix, animate)) return; // Wait for transition

		previousMode = mode;

		switch (mode)
		{
			case 6:
				// Rotation
				if (prevPoint2.x != prevPoint1.x && point2.x != point1.x)
				{
					float aStart = pointAngle(prevPoint1, prevPoint2);
					float aCurrent = pointAngle(point1, point2);

					if (aStart != aCurrent)
					{
						// Rotate around the current focus point
						pivotCoords[0] = focus.x;
						pivotCoords[1] = focus.y;

						// Rotates around the focus by moving it to the origin, rotating, and
						// moving it back.
						targetMatrix.postTranslate(-pivotCoords[0], -pivotCoords[1]);
						targetMatrix.postRotate(aCurrent-aStart);
						targetMatrix.postTranslate(pivotCoords[0], pivotCoords[1]);

						rotationPivot.set(pivotCoords[0], pivotCoords[1]);
						rotationAngle = aCurrent-aStart;
						previousMode = mode;
						transforming = true;
					}
				}
				break;
			case 3:
				// Two-finger drag
				targetMatrix.set(startMatrix);

				targetMatrix.postTranslate(
						focus.x - midStart.x,
						focus.y - midStart.y);
				
				// A pTime of 0 means the caller gave no timestamp, so the uptime clock is used.
				if (pTime == 0)pTime = SystemClock.uptimeMillis();
				
				elapsed = pTime - lastTime;
				lastTime = pTime;


				// Skips the first sample, where lastTime was 0 and elapsed equals pTime.
				if (elapsed != 0 && elapsed != pTime)
				velocity = ((velocity +
							((float)Math.hypot(
													focus.x- midStart.x - lastTranslation.x,
													focus.y - midStart.y - lastTranslation.y)
									*1000/(float)elapsed
							))/2);
				
				translationDelta.set(
						(float)(focus.x - midStart.x - lastTranslation.x),
						(float)(focus.y - midStart.y - lastTranslation.y)
				);
				
				lastTranslation.set(
						(float)(focus.x - midStart.x),
						(float)(focus.y - midStart.y)
				);
				
				previousMode = mode;
				transforming = true;
				break;
			case 2:
				// Zoom
				scaled = true;

				// Scale from the initial matrix
				targetMatrix.set(startMatrix);

				// Scale relative to the starting finger distance
				float scaleBy = currentDistance / startDistance;
				targetMatrix.postScale(scaleBy, scaleBy, midStart.x, midStart.y);

				// Get the time delta
				if (pTime == 0) pTime = SystemClock.uptimeMillis();

				elapsed = pTime - lastTime;
				lastTime = pTime;


				if (elapsed != 0 && elapsed != pTime)
				// Moving average of the scale velocity (scale change per second)
					velocity = ((velocity +
								((scale - scaleBy) * 1000 / (float) elapsed)) / 2);

				scaleFocus.set(midStart);
				
				// Incremental factor against the previous move: 1.5 after 1.2 gives 1.25.
				scaleDelta = scaleBy / scale;
				scale = scaleBy;
				previousMode = mode;
				transforming = true;
				break;
		}
		return;
	}

	float[] pivotCoords = {0,0};
	
	/**
	 * Degrees from point 1 to point 2; 361 is returned for equal points as an out-of-range marker.
	 */
	static float angleBetween(float x1, float y1, float x2, float y2){
		if (x1==x2 && y1==y2) return 361;

		// Divides by the larger axis difference so that atan never divides by zero.
		if (Math.abs(x1-x2) > Math.abs(y1-y2)){
			float A = (float) ((Math.atan((y2-y1) / (x2-x1))) * 180 / Math.PI);
			return x1>x2 ? A + 180 : A;
		}else{
			float A = (float) ((Math.atan((x2-x1) / (y2-y1))) * 180 / Math.PI);
			// Flip 90 deg around
			A = 90*((A>0) ? 1 : -1) - A;
			return x1>x2 ? A + 180 : A;
		}

	}
	
	/**
	 * Angle between 2 points
	 * 
	 * @param p1 Point 1
	 * @param p2 Point 2
	 * @return Angle in degrees, or 361 if the points are equal
	 */
	static float pointAngle(PointF p1, PointF p2)
			{
				return angleBetween(p1.x, p1.y, p2.x, p2.y);
			}
			
	int lastMode;
	
	boolean detectMode(Matrix targetMatrix, boolean animate)
	{
		float newDistance = distance(point1, point2);
		// With no pending count, the previous candidate is forgotten.
		if (pendingCount == 0) lastMode = 0;

		PointF mPoint = new PointF();
		midpoint(mPoint, point1, point2);
		float mDistance = distance(focus, mPoint);
		focus.set(mPoint);
		currentDistance = newDistance;

		float aCurrent, aDelta;

		int newMode;

		aCurrent = pointAngle(point1, point2);
		// Coincident fingers give no direction, so detection is skipped.
		if (aCurrent > 360) return false;

		float vx1 = point1.x - prevPoint1.x;
		float vy1 = point1.y - prevPoint1.y;
		float vx2 = point2.x - prevPoint2.x;
		float vy2 = point2.y - prevPoint2.y;

		// Sum and difference of the two pointer movements
		double sumx = vx1+vx2;
		double difx = vx1-vx2;
		double sumy = vy1+vy2;
		double dify = vy1-vy2;

		double s2 = (sumx*sumx + sumy*sumy);
		double d2 = (difx*difx+dify*dify);

		// Neither finger moved, so there is nothing to classify.
		if (s2 == d2 && s2 == 0) return false;

		// The sum beats the difference when the fingers move together rather than apart.
		if (s2 > d2)
		{
			// Fingers moving in the same direction
			newMode = isRotationAllowed() ? 3 : 0;
		}
		else
		{
			// Work out angle for those vectors
			float	dAngle = angleBetween(0, 0, (float)difx, (float)dify);
			if (dAngle > 361) return false;
			// relative to the line between the fingers
			aDelta = (dAngle-aCurrent+720)%180;

			// Movement along the finger line is a pinch, across it a rotation
			if (( aDelta <= 45) || (aDelta >= 135))
			{
				newMode = (allowedModes & 4) != 0
						? 2
								: (allowedModes & 8) != 0
						? 6
								: isRotationAllowed()
						? 3
								: 0;
			}
			else
			{
				newMode = (allowedModes & 8) != 0
						? 6
								: (allowedModes & 4) != 0
						? 2
								: isRotationAllowed()
						? 3
								: 0;
			}
		}

		int oldMode = mode;

		if (newMode==0)
		{
			pendingCount = 0;
			return false; // not a valid gesture, don't return any information
		}
		// A different candidate restarts the debounce count
        if (newMode!=lastMode && lastMode!=0)
		{
			pendingCount = 0;
		}
			
		lastMode = newMode;

        int debounceCount = 3;
		if (newMode != oldMode)
		{
			// A new mode is taken only after 3 moves in a row agree, or at once when animating.
			if (pendingCount < debounceCount && !animate)
			{
				pendingCount++;
			}
			else
			{
				
				// Reset motion
				lastTranslation.set(0,0);
				translationDelta.set(0,0);
				scaleDelta = 1;
				scale = 1;
				velocity = 0;
				lastTime = 0;
				elapsed = 0;
				
				startMatrix.set(targetMatrix);

				// Store mid point
				midStart.set(mPoint);
				
				// Store the initial starting distance between fingers
				startDistance = newDistance;

				// Store the new mode
				mode = newMode;

				// When locking is requested, only the detected gesture stays allowed
				if ((allowedModes & 0x10) != 0){
					switch (newMode)
					{
					case 2:
						allowedModes = 4;
						break;
					case 3:
						allowedModes = 2;
						break;
					case 6:
						allowedModes = 8;
						break;
					}
				}

				pendingCount = 0;
				return true;
			}
		}
		else
		{
			pendingCount++;
		}
		return false;
	}

	public boolean isTransforming() {
		return transforming;
	}

	boolean transforming = false;
	
	/**
	 * Returns false and leaves mode untouched when the fingers are 10 pixels apart or less.
	 */
	boolean start(float pX1, float pY1, float pX2, float pY2, int pP1, int pP2, Matrix targetMatrix)
	{
		// Mode is n/a until we detect it
		previousMode = 0;

		scaled = false;
		
		transforming = false;
		point1.set(pX1, pY1);
		point2.set(pX2, pY2);

		prevPoint1.set(point1);
		prevPoint2.set(point2);

		lastTranslation.set(0,0);
		translationDelta.set(0,0);
		scaleDelta = 1;
		scale = 1;
		velocity = 0;
		lastTime = 0;
		elapsed = 0;
		
		// Compute the initial distance between the fingers and store it
		currentDistance = startDistance = distance(prevPoint1, prevPoint2);

		// Ignore when really close
		if (startDistance > 10)
		{
			// Baseline matrix for the following transformations
			startMatrix.set(targetMatrix);
			// Get the mid point
			midpoint(midStart, prevPoint1, prevPoint2);

			focus.set(midStart);

			// Start as an undetermined gesture
			mode = 7;
			lastMode = 0;
			// Force an immediate detection change
            pendingCount = 2;
			
			return true;
		}

		return false;

	}

	@Override
	public void onVisibilityChanged(boolean visible){}

	@Override
	public void onZoom(boolean zoomIn) {}

}
