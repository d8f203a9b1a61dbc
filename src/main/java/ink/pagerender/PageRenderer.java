/*
 * Declares pause and resume hooks, controller binding, render requests, the render mode and the
 * target rectangle for a page renderer.
 */
package ink.pagerender;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageController;

public interface PageRenderer {
    void onResume();

    void onPause();

    void setController(PageController controller);

    void requestRender();

    void setRenderMode(int renderMode);

    void setRect(PURectF rect);
}
