/*
 * Lets a user who signed in with WeChat either create a new account or link an existing one, using
 * the session id passed in the launching intent. Create calls LoginHelper.createWechatUser with a
 * WechatCreateAccountCallback, which finishes this activity with result 1025. Linking returns
 * result 1026 with the session id. onCreate also builds the agreement line, whose terms and
 * privacy parts open web pages through TermsLinkSpan.
 */
package com.obnevio.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class LoginWechatCreateAccountActivity extends BetterFragmentActivity implements View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Taken from the "sessionId" extra in onCreate and null if that extra is absent. Both buttons
     * forward it.
     */
    private String sessionId;
    private TextView createButton;
    private TextView bindExistingButton;

    // Lets the account creation callback log through this activity's logger.
    static Logger2 getLoginLogger() {
        return LOGGER;
    }

    /**
     * Holds the display text it was attached to and, on click, compares it with the two resource
     * strings to pick the page to open.
     */
    private class TermsLinkSpan extends ClickableSpan {

        private String linkText;
        private Context context;

        TermsLinkSpan(Context context, String linkText) {
            super();
            this.context = context;
            this.linkText = linkText;
        }


        @Override
        public void onClick(@NonNull View widget) {
            // Both URLs come from the current account's service host, read at click time.
            if (linkText.equals(context.getResources().getString(R.string.terms_of_service))) {
                AccountInfo2 accountInfo = Global2.accountManager().getAccount().getInfo();

                Intent intentWebTos =
                        WebActivity.createUrlIntent(
                                context,
                                Uri.parse(
                                        ServiceUrls.getTermsUrl(
                                                accountInfo.getServiceHost()
                                        ))
                        );
                context.startActivity(intentWebTos);
            }

            // Text that matches neither string opens nothing.
            if (linkText.equals(context.getResources().getString(R.string.wechat_create_account_privacy))) {
                AccountInfo2 accountInfo = Global2.accountManager().getAccount().getInfo();

                Intent intentWebTos =
                        WebActivity.createUrlIntent(
                                context,
                                Uri.parse(
                                        ServiceUrls.getPrivacyUrl(
                                                accountInfo.getServiceHost()
                                        ))
                        );
                context.startActivity(intentWebTos);
            }

        }
    }

    /**
     * The back arrow finishes without setResult, so the caller gets the default canceled result.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_wechat_create_toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_wechat_create:
                // The result code and finish() happen later, in the callback, not here.
                LoginHelper.createWechatUser(this, sessionId, new WechatCreateAccountCallback(this));
                break;
            case R.id.login_wechat_binding_existing_account:
                Tracker2.trackEvent(
                        "account_signup",
                        "wechat_signup",
                        "connect_existing_account",
                        null);
                Intent loginRegisterIntent = new Intent();
                loginRegisterIntent.putExtra("sessionId", sessionId);
                // 1026 tells the caller to link an existing account using the returned session id.
                setResult(1026, loginRegisterIntent);
                // There is no break here, so control falls into default, which only breaks.
                finish();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat_create_account);
        initToolbar();
        setTitle(R.string.wechat_one_step_to_create);
        // Read before any button can be clicked, because the listeners are set only at the end of
        // onCreate.
        sessionId = getIntent().getStringExtra("sessionId");

        createButton = findViewById(R.id.login_wechat_create);
        bindExistingButton = findViewById(R.id.login_wechat_binding_existing_account);

        // The line is made of four separately styled parts: gray content, green underlined terms
        // link, gray "and", and green underlined privacy link.
        TextView linkText = findViewById(R.id.login_wechat_agreement);
        String contentText = getResources().getString(R.string.wechat_create_account_content);
        String termsText = getResources().getString(R.string.terms_of_service);
        String andText = getResources().getString(R.string.and);
        String privacyText = getResources().getString(R.string.wechat_create_account_privacy);

        SpannableString spanContentText = new SpannableString(contentText);
        SpannableString spanTermsText = new SpannableString(termsText);
        SpannableString spanAndText = new SpannableString(andText);
        SpannableString spanPrivacyText = new SpannableString(privacyText);

        spanContentText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.gray_85)),
                0,
                contentText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spanTermsText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.new_evernote_green)),
                0,
                termsText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The span gets the same text it covers, which is how TermsLinkSpan.onClick tells terms
        // from privacy.
        spanTermsText.setSpan(
                new TermsLinkSpan(this, termsText),
                0,
                termsText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spanTermsText.setSpan(
                new UnderlineSpan(),
                0,
                termsText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spanAndText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.gray_85)),
                0,
                andText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spanPrivacyText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.new_evernote_green)),
                0,
                privacyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spanPrivacyText.setSpan(
                new TermsLinkSpan(this, privacyText),
                0,
                privacyText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spanPrivacyText.setSpan(
                new UnderlineSpan(),
                0,
                privacyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The result reads "content terms and privacy.", with single spaces between the parts and
        // a closing period.
        linkText.append(spanContentText);
        linkText.append(" ");
        linkText.append(spanTermsText);
        linkText.append(" ");
        linkText.append(spanAndText);
        linkText.append(" ");
        linkText.append(spanPrivacyText);
        linkText.append(".");
        // Without LinkMovementMethod, the ClickableSpan taps would not reach
        // TermsLinkSpan.onClick.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        createButton.setOnClickListener(this);
        bindExistingButton.setOnClickListener(this);
        // Logged once per onCreate, so a recreated activity logs it again.
        Tracker2.trackEvent(
                "account_signup",
                "show_wechat_signup_page",
                "turn_on_apollo",
                null);
    }

    @Override
    public boolean isPinLockable() {
        // Reports this screen to the base activity as not pin-lockable.
        return false;
    }

}
