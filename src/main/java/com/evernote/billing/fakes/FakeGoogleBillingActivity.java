package com.evernote.billing.fakes;

import android.app.Activity;
import android.os.Bundle;

/**
 * The buy screen that FakeInAppBillingService hands out in place of Google Play's: there is no store behind it, so
 * it answers at once that the user cancelled, and nothing is bought.
 */
public class FakeGoogleBillingActivity extends Activity {

    /** The sku of the last buy intent the fake service made. */
    public static String sLastRequstedSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
