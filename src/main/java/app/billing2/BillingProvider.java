package app.billing2;

import billing.transaction.BillingTransaction;

/**
 * general interface to handle raw purchase
 */
public interface BillingProvider {

    /**
     * Sends the purchase of the given transaction.
     *
     * @throws Exception if the purchase cannot be sent
     */
    void sendPurchase(BillingTransaction transaction) throws Exception;


    /**
     * Identifies the provider; the implementations shown return their simple class name.
     */
    String getHandlerName();

}
