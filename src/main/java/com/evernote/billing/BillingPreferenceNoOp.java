package com.evernote.billing;

/**
 * The billing preference of a logged-out account: nothing is pending and nothing is kept.
 */
class BillingPreferenceNoOp extends BillingPreference {

    @Override
    protected String get(String key) {
        return null;
    }

    @Override
    protected void put(String key, String value) {
    }
}
