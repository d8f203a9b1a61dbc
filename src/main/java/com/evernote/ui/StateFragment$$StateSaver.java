/*
 * Saves a StateFragment's page index into a Bundle under "Position" through getPosition, and
 * restores it through setPosition. The helper gets an empty bundler map, since only a plain int is
 * stored.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class StateFragment$$StateSaver<T extends StateFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.StateFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Goes through setPosition, so a pager that already exists is moved as well.
        target.setPosition(HELPER.getInt(state, "Position"));

    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "Position", target.getPosition());
    }

}
