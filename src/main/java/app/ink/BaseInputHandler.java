/*
 * Abstract base for pen input handlers: subclasses receive each point with its action code through
 * handleInput, and the redrawNeeded and eraser flags are package-visible so callers can set them.
 */
package app.ink;

// base class for pen input handlers
public abstract class BaseInputHandler {
    boolean redrawNeeded = false;
    StrokeListener strokeListener;
    boolean eraser = false;

    public boolean needsRedraw () {
        return redrawNeeded;
    }
    
    public abstract void handleInput (float x, float y, float pressure, int elapsedTime, int action);
    public abstract void cancel();

    public boolean isComplete () {
        return true;
    }

    public abstract void release();
}
