package com.evernote.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.account.ServiceLevel;
import app.deeplink.DeepLinkHandler;

import com.alipay.sdk.app.PayTask;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.payment.PaymentActivity;
import com.evernote.payment.PaymentFinishFragment;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.WalletActivity;
import com.obnevio.wallet.WalletRechargeActivity;

import java.lang.ref.WeakReference;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Upgrade and pay: with no store to pay at nothing is bought and the wallet holds nothing; an order paid with Alipay
 * raises the account's level; the cashier and the wallet pay by the way picked.
 */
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

        // The wallet, on its first draw, loads its orders behind its progress dialog: it has none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.order_list).getViewTreeObserver().dispatchOnPreDraw();
        SignedIn.runUntil(() -> wallet.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.empty_state).getVisibility());
        Dialog progress = null;
        for (Dialog shown : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            progress = shown instanceof ProgressDialog ? shown : progress;
        }
        assertNotNull("progress shown", progress);
        assertFalse(progress.isShowing());

        // Its recharge button opens the recharge screen, whose agreement names the terms of service.
        wallet.findViewById(R.id.wallet_recharge_btn).performClick();
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals(recharge.getString(R.string.agreement_tips),
                ((TextView) recharge.findViewById(R.id.cb_agreement)).getText().toString());
    }

    @Test
    public void walletRechargePaysByTheWayPicked() throws Exception {
        SignedIn.signedIn();
        PayTask.setPaidForTesting(true);
        try {
            // The recharge screen opens with WeChat picked and the agreement unticked: Purchase waits for the tick,
            // and the tips say so.
            WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class).setup().get();
            RadioButton wechat = recharge.findViewById(R.id.payment_cb_wechat);
            View purchase = recharge.findViewById(R.id.purchase_btn);
            TextView tips = recharge.findViewById(R.id.agreement_tips);
            assertTrue(wechat.isChecked());
            assertFalse(purchase.isEnabled());
            assertTrue(tips.isShown() && tips.getText().length() > 0);
            recharge.findViewById(R.id.cb_agreement).performClick();
            assertTrue(purchase.isEnabled() && !tips.isShown());

            // Picking Alipay clears WeChat; the deposit is paid by Alipay and the screen closes done.
            recharge.findViewById(R.id.payment_cb_alipay).performClick();
            assertFalse(wechat.isChecked());
            GridLayout amounts = recharge.findViewById(R.id.recharge_amount_list);
            SignedIn.runUntil(() -> amounts.getChildCount() > 0);
            purchase.performClick();
            SignedIn.runUntil(recharge::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        } finally {
            PayTask.setPaidForTesting(false);
        }
    }

    @Test
    public void alipayPaymentRaisesTheLevel() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        PayTask.setPaidForTesting(true);
        try {
            // The tier screen's purchase asks the service for its cashier, which opens on the premium tier with the
            // carousel's offer code, its end trimmed.
            Activity tiers = Robolectric.buildActivity(Activity.class).setup().get();
            PaymentActivity.startPayment(new WeakReference<>(tiers), ServiceLevel.PREMIUM, "spring-sequential_carousel",
                    account.info(), null);
            Intent[] opened = new Intent[1];
            SignedIn.runUntil(() -> {
                for (Intent started; (started = shadowOf(tiers).getNextStartedActivity()) != null; ) {
                    if (PaymentActivity.class.getName().equals(started.getComponent().getClassName())) {
                        opened[0] = started;
                    }
                }
                return opened[0] != null;
            });
            PaymentActivity cashier = Robolectric.buildActivity(PaymentActivity.class, opened[0]).setup().get();
            TextView price = cashier.findViewById(R.id.monthly_price_year);
            SignedIn.runUntil(() -> price.getText().length() > 0);
            // The year's price a month: ¥148.00 / 12.
            assertTrue(price.getText().toString(), price.getText().toString().endsWith("\u00A512.33"));
            assertEquals("spring", cashier.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                    .getArguments().getString("paymentOfferCode"));

            // Picking WeChat clears Alipay, and the payment goes WeChat's way, which is not installed here.
            RadioButton alipay = cashier.findViewById(R.id.payment_cb_alipay);
            alipay.performClick();
            cashier.findViewById(R.id.payment_cb_wechat).performClick();
            assertFalse(alipay.isChecked());
            cashier.findViewById(R.id.payment_button).performClick();
            String notInstalled = cashier.getString(R.string.yx_payment_wechat_not_installed);
            SignedIn.runUntil(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());

            // Paid with Alipay, the order is the service's to confirm: the cashier shows it done, and the
            // sync that follows brings the premium level.
            alipay.performClick();
            cashier.findViewById(R.id.payment_button).performClick();
            SignedIn.runUntil(() -> cashier.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof PaymentFinishFragment
                    && account.info().getServiceLevel() == ServiceLevel.PREMIUM);
            assertTrue(cashier.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof PaymentFinishFragment);
            assertEquals(ServiceLevel.PREMIUM, account.info().getServiceLevel());
        } finally {
            PayTask.setPaidForTesting(false);
            service.setServiceLevel(null);
        }
    }
}
