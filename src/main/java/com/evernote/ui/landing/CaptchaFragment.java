/*
 * Runs the captcha step of account registration inside a dialog whose host activity is both an
 * AuthFlowHost and a BootstrapHost. A refresh asks the host for registration URLs.
 * handleRegistrationUrlsResult keeps the register and captcha URLs and queues a captcha download,
 * and handleCaptchaResult decodes the returned bytes into the image. Submitting checks the typed
 * text, shows progress dialog 1 and queues a registration request built from the host's launch
 * extras plus the stored register URL. handleRegistrationResult then either logs in with the
 * launch credentials, or refreshes the captcha and reports the error.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * The type bound guarantees the host implements both AuthFlowHost and BootstrapHost, which is what
 * makes the casts of activity in this class hold.
 */
public class CaptchaFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost> extends AuthDialogFactory<T>
        implements CaptchaResultHandler, RegistrationResultHandler, LoginResultHandler {

    private String                 captchaText;
    private ImageView              captchaImage;
    private EditText               captchaInput;
    private Button                 refreshButton;
    private TextView               loadingText;

    /**
     * Both URLs come from the latest successful handleRegistrationUrlsResult; registerUrl is
     * copied into each registration request and is null until such a result arrives.
     */
    private String                 registerUrl;
    private String                 captchaUrl;
    protected static final Logger2 LOGGER = Logger2.create(CaptchaFragment.class);
    private ViewGroup rootView;

    /*
     * @see
     * com.evernote.ui.landing.AuthDialogFactory#getDialogId()
     */
    @Override
    public int getDialogId() {
        return 1125;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.landing_captcha_fragment, container, false);

        Button btn = (Button) rootView.findViewById(R.id.confirm);
        btn.setOnClickListener(clickListener);

        captchaImage = (ImageView) rootView.findViewById(R.id.captcha);

        captchaInput = (EditText) rootView.findViewById(R.id.edit_captcha);
        captchaInput.setOnKeyListener(keyListener);
        captchaInput.requestFocus();

        refreshButton = (Button) rootView.findViewById(R.id.refresh_captcha);
        refreshButton.setOnClickListener(clickListener);

        loadingText = (TextView) rootView.findViewById(R.id.loading_text);

        // Keyboard focus is forced only on a fresh creation, since a non-empty saved bundle skips
        // it; a failure is logged so the dialog still opens.
        if (null == savedInstanceState || savedInstanceState.isEmpty()) {
            try {
                NetworkUtils.setKeyboardFocus(captchaInput, 200);
            } catch (Exception e) {
                LOGGER.error("Utils.setKeyboardFocus() ", e);
            }
        }

        getDialog().setTitle(R.string.captcha_details_title);

        return rootView;
    }

    /*
     * @see com.evernote.ui.landing.AuthDialogFactory#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AuthFlowHost) activity).setCurrentFragment(null);
        LOGGER.info("onDestroy()", null);
    }

    /*
     * @see com.evernote.ui.landing.AuthDialogFactory#onPause()
     */
    @Override
    public void onPause() {
        try {
            // The keyboard is hidden before the pause reaches the superclass, and any exception is
            // logged so it cannot abort the pause.
            NetworkUtils.hideKeyboard(captchaInput);
        } catch (Exception e) {
            LOGGER.error("onPause() ", e);
        }

        super.onPause();
    }

    /*
     * @see com.evernote.ui.landing.AuthDialogFactory#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AuthFlowHost) activity).setCurrentFragment(this);
    }

    /*
     * @see com.evernote.ui.landing.AuthDialogFactory#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * @see
     * com.evernote.ui.landing.CaptchaResultHandler#handleCaptchaResult
     * (android.content.Intent)
     */
    @Override
    public boolean handleCaptchaResult(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing status reads as 0, so only an explicit 1 decodes and shows the image; anything
        // else takes the error branch.
        int status = extras.getInt("status", 0);

        if (status == 1) {
            byte[] bytes = extras.getByteArray("captcha");
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // These steps undo refreshCaptcha's loading state: the image is shown, the loading
            // text hidden and refresh re-enabled.
            captchaImage.setImageBitmap(bmp);
            captchaImage.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
            refreshButton.setEnabled(true);
        } else {
            // The error text goes into the activity's msDialogMessage before dialog 2 is shown,
            // the same pair every error path here uses.
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    /**
     * Respond to a login result, after first removing the progress dialog.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String mesg = intent.getStringExtra("error");

        LOGGER.info("handleLoginStatus()::result=" + result + " mesg=" + mesg, null);

        // The progress dialog is closed for every result; only a status other than 1 sends the
        // host back to the login fragment, and success does nothing more here.
        removeDialog(1);

        if (result != 1) {
            LOGGER.error(mesg, null);
            ((AuthFlowHost) activity).showFragment(((AuthFlowHost) activity).getLoginTag());
        }

        return false;
    }

    /*
     * @see
     * com.evernote.ui.landing.RegistrationResultHandler
     * #handleRegistrationResult(android.content.Intent)
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {
        Bundle extras = intent.getExtras();

        // This is the data from the original intent.
        Bundle data = activity.getIntent().getExtras();

        // Credentials for the follow-up login come from the activity's launch extras, not from the
        // result intent.
        int status = extras.getInt("status", 0);

        if (status == 1) {
            ToastUtils.showResourceAtGravity(R.string.registration_success, Toast.LENGTH_LONG, 0);

            // Dialog 1 stays open on success; the later handleLoginResult closes it.
            EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
            params.username = data.getString("username");
            params.password = data.getString("password");
            ((AuthFlowHost) activity).loginAction(params);

            return true;
        } else {
            // Any failure closes the progress dialog and asks for a new captcha, even when the
            // error is unrelated to it.
            removeDialog(1);
            refreshCaptcha();
            String msg = extras.getString("error");
            if (msg != null) {
                // The error is matched by substring against the localized invalid_captcha text. A
                // match keeps the user here with the message in dialog 2, any other message
                // returns to the registration fragment, and a null message leaves only the
                // refreshed captcha.
                boolean captchaError = msg.contains(activity.getString(R.string.invalid_captcha));
                if (captchaError) {
                    activity.msDialogMessage = msg;
                    showDialog(2);
                } else {
                    ((LandingActivity) activity).showFragment(((AuthFlowHost) activity)
                            .getRegistrationTag());
                }
            }
        }

        return false;
    }

    /*
     * @see
     * com.evernote.ui.landing.RegistrationResultHandler#handleRegistrationUrlsResult
     * (android.content.Intent)
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        Bundle extras = intent.getExtras();

        int status = extras.getInt("status", 0);

        // Only status 1 stores the URLs and queues the download; the image arrives later through
        // handleCaptchaResult.
        if (status == 1) {
            registerUrl = extras.getString("register_url");
            captchaUrl = extras.getString("captcha_url");

            Intent captchaIntent = new Intent("com.obnevio.action.GET_CAPTCHA");
            captchaIntent.putExtra("captcha_url", captchaUrl);

            EvernoteJobIntentService.enqueue(EvernoteService.class, captchaIntent);

            return true;
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }

        return false;
    }

    /**
     * Hides the current captcha and requests a new one.
     */
    public void refreshCaptcha() {
        // Refresh stays disabled until handleCaptchaResult succeeds, and each refresh starts over
        // with new registration URLs instead of reusing captchaUrl.
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        captchaInput.setText("");
        refreshButton.setEnabled(false);
        ((BootstrapHost) activity).requestRegistrationUrls();
    }

    /**
     * Reads the captcha from user input. If it is blank or the network is unreachable, displays an error and awaits
     * further input; otherwise initiates registration.
     */
    protected void register() {
        // Blank text is checked before reachability; each failure shows dialog 2 and returns
        // before the progress dialog appears.
        captchaText = captchaInput.getText().toString();

        if (TextUtils.isEmpty(captchaText)) {
            activity.msDialogMessage = activity.getString(R.string.blank_captcha);
            showDialog(2);

            return;
        }

        if (NetworkUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);

            return;
        }

        showDialog(1);

        LOGGER.debug("register()", null);

        // This is the data from the original intent.
        Bundle data = activity.getIntent().getExtras();

        Intent intent = new Intent("com.obnevio.action.REGISTER");
        intent.putExtra("register_url", registerUrl);
        intent.putExtra("email", data.getString("email"));
        intent.putExtra("username", data.getString("username"));
        intent.putExtra("password", data.getString("password"));
        intent.putExtra("captcha", captchaText);
        // OpenID fields are copied from the launch extras, with both flags defaulting to false
        // when absent.
        intent.putExtra("EXTRA_OPENID_PAYLOAD", data.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER",
                data.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS",
                data.getBoolean("EXTRA_OPENID_TERMS", false));
        intent.putExtra("EXTRA_OPENID_REGISTER",
                data.getBoolean("EXTRA_OPENID_REGISTER", false));

        Global2.accountManager().putAccountInIntent(intent, activity.getAccount());

        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Submits the captcha when the user presses enter.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes both the down and up events for ENTER, but calls register() only on key-up,
            // so one press submits once.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    register();
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; cancel returns to the registration fragment,
            // and any other id is ignored.
            switch (v.getId()) {
                case R.id.confirm:
                    register();
                    break;
                case R.id.refresh_captcha:
                    refreshCaptcha();
                    break;
                case R.id.cancel:
                    ((AuthFlowHost) activity).showFragment(((AuthFlowHost) activity)
                            .getRegistrationTag());

                    break;
            }
        }
    };
}
