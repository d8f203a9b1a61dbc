/*
 * Shows HTML that GnomeEngine supplies in a WebView, for one account. createIntent packs the page
 * address, the HTML and the account into the intent, and onCreate reads them back to load the
 * page. GnomeEngine's showing flag is set in onCreate and cleared in onDestroy.
 */
package com.evernote.engine.gnome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evernote.client.Account;
import com.evernote.ui.BetterActivity;
import com.evernote.util.Global2;

/**
 * Shows the choice screen that GnomeEngine preloaded (its page address and HTML) in a web view,
 * for the account that asked for it.
 */
public class GnomeWebViewActivity extends BetterActivity {

    private static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";
    private static final String EXTRA_HTML = "EXTRA_HTML";

    public static Intent createIntent(Context context, Account account, String baseUrl, String html) {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra(EXTRA_BASE_URL, baseUrl);
        intent.putExtra(EXTRA_HTML, html);
        return Global2.accountManager().putAccountInIntent(intent, account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Intent intent = getIntent();
        // Loading with the base URL lets the HTML's relative links resolve against that address; a
        // missing extra reads as null.
        webView.loadDataWithBaseURL(intent.getStringExtra(EXTRA_BASE_URL), intent.getStringExtra(EXTRA_HTML),
                "text/html", "UTF-8", null);
        GnomeEngine.getInstance().setShowingMessage(true);
    }

    @Override
    protected void onDestroy() {
        // This undoes the flag set in onCreate once the screen goes away.
        GnomeEngine.getInstance().setShowingMessage(false);
        super.onDestroy();
    }
}
