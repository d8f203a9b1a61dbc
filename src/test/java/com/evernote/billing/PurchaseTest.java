package com.evernote.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.account.ServiceLevel;
import app.deeplink.DeepLinkHandler;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Upgrade: the app's purchase link starts the billing screen, and with no store to pay at nothing is bought. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {

    @Test
    public void purchaseLinkBuysNothingFromUnpaidStore() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();

        Intent intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "obnevio://commeng/purchase?itemCode=" + InternalSKUs.ONE_YEAR_SKU_PREMIUM);
        TransparentBillingActivity billing = Robolectric.buildActivity(TransparentBillingActivity.class, intent)
                .setup().get();
        SignedIn.runUntil(billing::isFinishing);

        // The store cannot be reached: the screen closes without a checkout, and the account stays free.
        assertTrue(billing.isFinishing());
        for (Intent started; (started = shadowOf(billing).getNextStartedActivity()) != null; ) {
            assertNotEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(ServiceLevel.BASIC, Global2.accountManager().getAccount().info().getServiceLevel());
    }
}
