package tracking;

/**
 * How long loading or saving an image or PDF took: what was done, the time in milliseconds, how
 * (the loader, foreground or background, or "failed") and what kind of file.
 */
public class LoadEvent {
    private final String action;
    private final long duration;
    private final String method;
    private final String fileType;

    public LoadEvent(String action, long duration, String method, String fileType) {
        this.action = action;
        this.duration = duration;
        this.method = method;
        this.fileType = fileType;
    }

    public String getAction() {
        return action;
    }

    public long getDuration() {
        return duration;
    }

    public String getMethod() {
        return method;
    }

    public String getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return action + "/" + method + "/" + fileType + "/" + duration;
    }
}
