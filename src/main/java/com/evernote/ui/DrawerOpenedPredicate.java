/*
 * RxJava predicate that lets through only items equal to the OPENED drawer state.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class DrawerOpenedPredicate implements Predicate<Object> {
    DrawerOpenedPredicate(HomeDrawerFragment homeDrawerFragment) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        // Items must be non-null, since equals is called on them.
        return o.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}
