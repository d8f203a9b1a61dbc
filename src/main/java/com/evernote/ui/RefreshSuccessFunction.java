/*
 * An Rx map step that logs each Boolean refresh result, records true in the shared engine state,
 * and passes the value on unchanged.
 */
package com.evernote.ui;

class RefreshSuccessFunction implements io.reactivex.functions.Function {
    final HomeActivity.EngineState engineState;

    RefreshSuccessFunction(HomeActivity.EngineState engineState) {
        this.engineState = engineState;
    }

    @Override
    public Object apply(Object o) throws Exception {
        Boolean bool = (Boolean) o;
        HomeActivity.LOG.debug("refreshObs/refreshSuccess - JalriDex - " + bool, null);
        // A false value leaves refreshSuccess as it was; this function never resets it.
        if (bool.booleanValue()) {
            this.engineState.refreshSuccess = Boolean.TRUE;
        }
        return bool;
    }
}
