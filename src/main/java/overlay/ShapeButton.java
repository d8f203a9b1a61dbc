package overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A floating button drawn by its view: an icon in a square of iconSize pixels, shown or hidden,
 * hit-tested with a touch radius around its bounds.
 */
public class ShapeButton {
    public final int id;
    public final int style;
    public int iconResId;
    private Drawable icon;
    private Drawable pressedIcon;
    private final Rect bounds = new Rect();
    private boolean visible;

    public ShapeButton(int id, int style) {
        this.id = id;
        this.style = style;
    }

    public void setIconSize(int size) {
        bounds.set(bounds.left, bounds.top, bounds.left + size, bounds.top + size);
    }

    public void setIcon(int resId, Drawable icon, Drawable pressedIcon) {
        this.iconResId = resId;
        this.icon = icon;
        this.pressedIcon = pressedIcon;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** A copy of the bounds, to move and hand back with setBounds. */
    public Rect getBounds() {
        return new Rect(bounds);
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** True when (x, y) lies within the bounds grown by the touch radii. */
    public boolean hitTest(int x, int y, int radiusX, int radiusY) {
        return x >= bounds.left - radiusX && x <= bounds.right + radiusX
                && y >= bounds.top - radiusY && y <= bounds.bottom + radiusY;
    }

    /** Draws the icon in the bounds, turned by angle degrees about their centre. */
    public void draw(Canvas canvas, Drawable drawable, float angle) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }
}
