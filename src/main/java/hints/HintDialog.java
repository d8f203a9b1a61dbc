package hints;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * A first-time hint over the markup screen: one line of text; a tap anywhere dismisses it, Back cancels it.
 */
class HintDialog extends Dialog {

    HintDialog(Activity activity, int messageResId) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView message = new TextView(activity);
        message.setText(messageResId);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setOnClickListener(v -> dismiss());
        setContentView(message);
        setCanceledOnTouchOutside(true);
    }
}
