package com.evernote.ui;

/**
 * A {@link BetterActivity} (its dialogs, toolbar and account) that hosts {@link BetterFragment}s.
 */
public class BetterFragmentActivity extends BetterActivity {

    public void refreshToolbar() {
        refreshActionBar();
    }
}
