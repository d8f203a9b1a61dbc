// Stand-in for the QQ open SDK's sign-in dialog (not served): QQ is not on this device, so the dialog says so and
// signs nobody in. Closing it tells the listener with no result (null).
package openapi.auth;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import ui.UiListener;

class LoginDialog extends Dialog {

    LoginDialog(Activity activity, String action, String appId, UiListener listener, String agentAppId) {
        super(activity);
        TextView message = new TextView(activity);
        message.setText("QQ is not installed");
        setContentView(message);
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onResult(null);
            }
        });
    }
}
