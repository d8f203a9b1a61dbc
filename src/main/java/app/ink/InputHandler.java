package app.ink;

/**
 * An input handler that buffers pen points for a render thread, which hands them to its
 * StrokeListener. Cancelling clears the buffer and releasing stops the render thread.
 */
public abstract class InputHandler extends BaseInputHandler {
    /** Set by configure; the handlers keep it for their own use. */
    boolean passthrough;
    /** Thin strokes use the narrower width range of ScreenPenHandler. */
    boolean thinStroke;

    public abstract void clearBuffer();

    public abstract boolean isReaderWaiting();

    public abstract void stop();

    @Override
    public void cancel() {
        clearBuffer();
    }

    @Override
    public void release() {
        stop();
    }
}
