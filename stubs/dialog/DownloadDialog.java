// Stand-in for the QQ open SDK's download dialog (not served): QQ is not on this device; the dialog says so and
// shows where QQ is got. Closing it tells the listener with no result (null).
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import ui.UiListener;

public class DownloadDialog extends Dialog {

    public DownloadDialog(Activity activity, String title, String url, UiListener listener, String appId) {
        super(activity);
        setTitle(title);
        TextView message = new TextView(activity);
        message.setText("QQ is not installed: " + url);
        setContentView(message);
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onResult(null);
            }
        });
    }
}
