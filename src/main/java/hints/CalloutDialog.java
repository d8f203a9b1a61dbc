package hints;

import android.app.Activity;

import com.obnevio.oldEverTask.R;

/** The hint that points at the markup button, shown the first time a PDF opens in read mode. */
public class CalloutDialog extends HintDialog {

    public CalloutDialog(Activity activity) {
        super(activity, R.string.pdf_callout_hint);
    }
}
