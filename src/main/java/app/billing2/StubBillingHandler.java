/*
 * BillingProvider that cannot send purchases: sendPurchase always throws, and it only reports its
 * own handler name.
 */
package app.billing2;

import com.evernote.client.Account;

import logging.Logger2;
import billing.transaction.BillingTransaction;

/**
 * handler for all stub billing purchases
 */
public class StubBillingHandler implements BillingProvider {
    private static final Logger2 LOG = new Logger2(StubBillingHandler.class.getSimpleName(), null);


    /**
     * The account argument is accepted but not stored.
     */
    public StubBillingHandler(Account account) {

    }

    @Override
    public void sendPurchase(BillingTransaction transaction) throws Exception {
        // Every call fails with a plain Exception, so callers must treat this provider as unable
        // to send.
        throw new Exception("not implemented");
    }

    @Override
    public String getHandlerName() {
        return StubBillingHandler.class.getSimpleName();
    }



}
