/*
 * Opens an SMS composer with the summary and link as its body, and records tracking events right
 * after launching it. applyInfo joins the summary and targetUrl with no separator.
 */
package share2;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.model.ShareInfo;

public class SmsShareHandler extends ShareHandler {

    String text;

    @Override
    protected void applyInfo(ShareInfo shareInfo) {
        text  = shareInfo.summary + shareInfo.targetUrl;
    }

    @Override
    protected void prepare() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void doShare() {
        String message = text;
        // The smsto: URI carries no number, so no recipient is filled in, and ACTION_SENDTO with
        // this scheme targets messaging apps.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", message);
        activity.startActivityForResult(it, 1002);
        // These events fire as soon as the composer is launched, whether or not a message is sent.
        Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success", null);
        Tracker2.trackEvent("SPACE","Member_from_Phone","",null);
    }
}
