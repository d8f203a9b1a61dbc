/*
 * Shares a note's title, summary and link through an email chooser, and records two tracking
 * events when a result comes back. applyInfo joins the summary and targetUrl with a space to form
 * the body. doShare sends that body with the title as subject via ACTION_SEND, using request code
 * 1001.
 */
package share2;

import android.content.Intent;

import com.evernote.client.tracker.Tracker2;
import com.evernote.share.model.ShareInfo;

public class EmailShareHandler extends ShareHandler {

    String subject;
    String body;

    @Override
    protected void applyInfo(ShareInfo shareInfo) {
        subject = shareInfo.title;
        body = shareInfo.summary + " " + shareInfo.targetUrl;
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
    public void onActivityResult(Intent data) {
        // Both events fire on any result, since the returned data is never examined.
        Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success", null);
        Tracker2.trackEvent("SPACE","Member_from_email","",null);
    }

    @Override
    protected void doShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("plain/text");

        String msg = body;


        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        activity.startActivityForResult(Intent.createChooser(intent, "\u8bf7\u9009\u62e9\u90ae\u4ef6\u53d1\u9001\u5185\u5bb9"),
                1001);
    }
}
