/*
 * Persists the fragment's two tracking flags across recreation. save writes each boolean into the
 * Bundle under its field name, and restore reads it back through one shared helper, so the key
 * strings in both methods must stay identical.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class BobLandingFragment$$StateSaver<T extends BobLandingFragment> extends Injector.Object<T> {
    private static final InjectionHelper HELPER;
    private static final HashMap<String, Bundler<?>> BUNDLERS;

    static {
        // Builds the helper once, when the class loads, with an empty bundler map; both flags are
        // plain booleans, so no custom bundler is needed.
        InjectionHelper injectionHelper = new InjectionHelper("com.evernote.ui.landing.BobLandingFragment$$StateSaver", BUNDLERS = new HashMap<>());
        HELPER = injectionHelper;
    }

    public BobLandingFragment$$StateSaver() {
    }

    @Override
    public void restore(T fragment, Bundle bundle) {
        InjectionHelper helper = HELPER;
        fragment.mTrackedEmailType = helper.getBoolean(bundle, "mTrackedEmailType");
        fragment.mTrackedEmailEdit = helper.getBoolean(bundle, "mTrackedEmailEdit");
    }

    @Override
    public void save(T fragment, Bundle bundle) {
        InjectionHelper helper = HELPER;
        helper.putBoolean(bundle, "mTrackedEmailType", fragment.mTrackedEmailType);
        helper.putBoolean(bundle, "mTrackedEmailEdit", fragment.mTrackedEmailEdit);
    }
}
