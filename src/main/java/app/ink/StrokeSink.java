package app.ink;

import com.evernote.eninkcontrol.model.PathSegment;

import java.util.Collection;

/**
 * Receives the path segments a StrokeSource builds.
 */
public interface StrokeSink {
    boolean addPoints(Collection<PathSegment> segments);

    /** The stroke is complete. */
    void onFinish(StrokeSource source);

    /** A new stroke begins, so the previous one is complete. */
    void onPause(StrokeSource source);
}
