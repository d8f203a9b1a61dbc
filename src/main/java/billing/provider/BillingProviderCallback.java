/*
 * Provider callback that adds a check of a purchase receipt and its signature for an account.
 */
package billing.provider;

import com.evernote.client.Account;

import app.deeplink.EngineBase;

public interface BillingProviderCallback extends EngineBase.Callback {

  boolean verifyPurchase(Account account, String receipt, String signature);
}
