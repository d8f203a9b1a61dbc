// Stand-in for the QQ open SDK's sign-in agent (not served): the activity and app id of a QQ sign-in, the
// parameters it sends and the address of a QQ page, and the sign-in UI whose buttons close its dialog. QQ is not on
// this device, so no sign-in completes.
package openapi.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

public class AuthAgent {
    static final String ACTION_REPORT_ID = "action_login";
    static final String ACTION_REPORT_NAME = "login";

    final WeakReference<Activity> activityRef;
    final String appId;

    public AuthAgent(Activity activity, String appId) {
        this.activityRef = new WeakReference<>(activity);
        this.appId = appId;
    }

    Bundle buildParams() {
        Bundle params = new Bundle();
        params.putString("appid", appId);
        return params;
    }

    String buildUrl(String path) {
        return "https://appsupport.qq.com/" + path;
    }

    public class LoginUi {
        final AuthAgent authAgent = AuthAgent.this;

        public abstract class DialogButtonListener implements View.OnClickListener {
            protected final Dialog dialog;

            protected DialogButtonListener(Dialog dialog) {
                this.dialog = dialog;
            }
        }
    }
}
