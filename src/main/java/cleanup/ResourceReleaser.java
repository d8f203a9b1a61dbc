package cleanup;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;

/**
 * Frees what the splash screen held once it closes: the decoded images in Glide's memory cache.
 */
public final class ResourceReleaser {

    private static final ResourceReleaser INSTANCE = new ResourceReleaser();

    private ResourceReleaser() {
    }

    public static ResourceReleaser getInstance() {
        return INSTANCE;
    }

    /** Runs on the main thread, as Glide requires for its memory cache. */
    public void release() {
        Glide.get(Evernote.getAppContext()).clearMemory();
    }
}
