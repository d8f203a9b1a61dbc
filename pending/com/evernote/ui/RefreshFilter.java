package com.evernote.ui;

class RefreshFilter implements wi.k_2 {
    RefreshFilter() {
    }

    @Override
    public boolean test(Object o) throws Exception {
        Boolean bool = (Boolean) o;
        HomeActivity.LOG.debug("refreshObs(): filter:" + bool, null);
        return bool.booleanValue();
    }
}
