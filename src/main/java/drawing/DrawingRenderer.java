package drawing;

import android.content.Context;

import com.evernote.messaging.PageRenderer;

/**
 * A page renderer for a given context that draws with the PageRenderer defaults.
 */
public class DrawingRenderer extends PageRenderer {
    final Context context;

    public DrawingRenderer(Context context) {
        this.context = context;
    }
}
