/*
 * An Rx filter that logs each Boolean refresh value and lets only true values through.
 */
package com.evernote.ui;

class RefreshFilter implements io.reactivex.functions.Predicate {
    RefreshFilter() {
    }

    @Override
    public boolean test(Object o) throws Exception {
        // Each item must be a Boolean.
        Boolean bool = (Boolean) o;
        HomeActivity.LOG.debug("refreshObs(): filter:" + bool, null);
        return bool.booleanValue();
    }
}
