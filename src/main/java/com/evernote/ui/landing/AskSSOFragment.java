/*
 * Shows the sign-on prompt, with the account's business name in the header and a logo picked from
 * the selected bootstrap profile. Continue starts a legacy web sign-on screen for a result, and
 * skip exits at once. Both paths end the same way: they clear the stored bootstrap info, reset the
 * bootstrap manager and ask the host to exit. While resumed, the fragment registers itself as the
 * host's current fragment and stamps when it was shown; on destroy it clears that and marks itself
 * destroyed under the shared lock.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import app.account2.BootstrapProfile;
import logging.Logger2;

public class AskSSOFragment<T extends BetterFragmentActivity & AuthFlowHost> extends BaseAuthFragment<T> {

    protected static final Logger2 LOG = new Logger2("AskSSOFragment", null);

    private ImageView logoView;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request and result codes are not checked, so any return from the web screen, including a
        // cancelled one, ends the flow just as skip does.
        BootstrapManager.getInstance().setLastBootstrapInfoWrapper(null);
        BootstrapManager.getInstance().reset2();
        activity.exitActivityOnSuccessfulLogin();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.btn_continue:
                final Intent intent = new Intent(activity.getApplicationContext(), SSOLegacyWebActivity.class);
                intent.putExtra("SOURCE_KEY", "AskSSOFragment");
                // Request code 2 is passed here, but onActivityResult does not look at it.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_skip:
                BootstrapManager.getInstance().setLastBootstrapInfoWrapper(null);
                BootstrapManager.getInstance().reset2();
                activity.exitActivityOnSuccessfulLogin();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View ask_sso_layout = inflater.inflate(R.layout.ask_sso_layout, container, false);

        // The business name from the current account's info fills the format argument of the
        // header string.
        final AccountInfo2 accountInfo = Global2.accountManager().getAccount().info();
        final TextView headerText = ((TextView) ask_sso_layout.findViewById(R.id.header_text));
        headerText.setText(Evernote.getAppContext().getString(R.string.sso_header, accountInfo.getBusinessName()));

        ask_sso_layout.findViewById(R.id.btn_continue).setOnClickListener(clickListener);
        ask_sso_layout.findViewById(R.id.btn_skip).setOnClickListener(clickListener);

        logoView = (ImageView) ask_sso_layout.findViewById(R.id.evernote_text);
        // apply custom logo
        BootstrapManager manager = BootstrapManager.getInstance();
        BootstrapProfile profile = manager.getSelectedBootstrapProfile();
        // With no selected profile the layout's own image stays. A profile whose name equals the
        // one checked string gets the first logo, and any other name gets the second.
        if (profile != null) {
            if ("Evernote-China".equals(profile.getName())) {
                logoView.setImageResource(R.drawable.landing_welcome_type_china_logo);
            } else {
                logoView.setImageResource(R.drawable.landing_welcome_type_international_logo);
            }
        }

        return ask_sso_layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.setCurrentFragment(null);
        // Sets destroyed under the base class's lock, the same lock the base onCreate takes to
        // clear it.
        synchronized (lock) {
            destroyed = true;
        }
        LOG.debug("onDestroy()", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/checkSSOAuth");
        activity.setCurrentFragment(this);
        // Stores wall-clock milliseconds on every resume, so the value reflects the latest time
        // the page was shown.
        PreferenceRegistry.ASK_SSO_SHOWN_TIME.setValue(System.currentTimeMillis());
    }
}
