/*
 * Service locator singleton that swaps in fake billing pieces: after the base initialization it
 * installs a fake service binder and a fake purchase client, and it returns a new fake Google
 * billing service for any binder it is given.
 */
package com.evernote.billing.fakes;

import android.os.IBinder;

import com.evernote.util.EvernoteServiceLocator;

import com.android.vending.billing.IInAppBillingService;

public class FakeBillingGlobal extends EvernoteServiceLocator {

    public static final EvernoteServiceLocator INSTANCE = new FakeBillingGlobal();

    private FakeBillingGlobal() {

    }

    @Override
    public synchronized void init() {
        super.init();
        setMServiceBinder(new FakeServiceBinderImpl());
        setMPurchaseServiceClient(new FakeENPurchaseServiceClient());
    }

    @Override
    public IInAppBillingService locateGoogleInAppBillingService(IBinder binder) {
        return new FakeInAppBillingService();
    }

}
