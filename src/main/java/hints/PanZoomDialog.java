package hints;

import android.app.Activity;

import com.obnevio.oldEverTask.R;

/** The hint that a PDF moves with two fingers and zooms with a pinch, shown the first time markup starts. */
public class PanZoomDialog extends HintDialog {

    public PanZoomDialog(Activity activity) {
        super(activity, R.string.pdf_pan_zoom_hint);
    }
}
