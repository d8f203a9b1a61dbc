/*
 * Resource provider that keeps the Android Resources it is given and builds a StampCanvasRenderer
 * from them on request.
 */
package app.stamp;

import android.content.res.Resources;

import elbetix.RenderResourceProvider;
import elbetix.RenderTheme;

public class ElbeTixFactory implements RenderResourceProvider {
    private final Resources resources;

    public ElbeTixFactory(Resources res) {
        resources = res;
    }

    /**
     * Builds a new renderer on every call; nothing is cached.
     */
    public RenderTheme createStampSet() {
        return new StampCanvasRenderer(resources);
    }
}
