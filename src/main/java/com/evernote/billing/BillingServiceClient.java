package com.evernote.billing;

import com.android.vending.billing.IInAppBillingService;

/**
 * Work to run against Google Play's billing service once BillingUtil.invokeService has it bound.
 */
public interface BillingServiceClient {

    /**
     * @return whether the work succeeded
     */
    boolean invoke(IInAppBillingService service);
}
