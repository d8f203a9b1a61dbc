package app.zoom.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ZoomButtonsController;

/**
 * Base class for gesture-based view navigation (pan, zoom, rotation) applied to a Matrix.
 */
@SuppressWarnings({"JavadocReference", "JavadocBlankLines", "JavadocLinkAsPlainText"})
public abstract class GestureBase implements ZoomButtonsController.OnZoomListener
{
	/** Allowed gesture flags: 1 single-finger pan, 2 two-finger drag, 4 zoom, 8 rotate, 0x10 lock to the first detected gesture */
	public int allowedModes = 6;

	// Euclidean distance, e.g. from (0,0) to (3,4) is 5.
	protected float distance(PointF trg, PointF src)
	{
		float dx = trg.x - src.x;
		float dy = trg.y - src.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	protected void midpoint(PointF target, PointF point1, PointF point2)
	{
		target.set((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
	}

	/// Variables
	/** Current gesture: 0 none, 1 pan, 2 zoom, 3 two-finger drag, 4/5 extra pointers held, 6 rotate, 7 not yet detected */
	public int mode = 0;
	// Any mode other than 0, including 7 (not yet detected), counts as active.
	public boolean isActive() {return mode != 0;}
	public int previousMode;
	
	float startDistance = 1.0f;
	float currentDistance = 1.0f;
	int pendingCount = 0;
	PointF singleStart = new PointF();
	PointF midStart = new PointF();
	PointF focus = new PointF();
	PointF prevPoint1 = new PointF();
	PointF prevPoint2 = new PointF();
	PointF point1= new PointF();
	PointF point2 = new PointF();
	Matrix startMatrix = new Matrix();

	public PointF translationDelta = new PointF();
	public PointF lastTranslation = new PointF();
	
	public float scaleDelta;
	public float scale;

	public PointF scaleFocus = new PointF();
	
	public float rotationAngle;
	public PointF rotationPivot = new PointF();
	
	public float velocity;
	public long lastTime;
	public long elapsed;
	public boolean scaled = false;

	// Checks the two-finger drag bit (2), not the rotate bit (8).
	boolean isRotationAllowed()
	{
		return (allowedModes & 2) != 0;
	}

	}
