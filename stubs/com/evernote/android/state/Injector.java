// Stand-in for the app maker's saved-state helper: the base of the checked-in $$StateSaver classes.
package com.evernote.android.state;

import android.os.Bundle;

public abstract class Injector {

    /** Saves the fields of an object into a Bundle and restores them from it. */
    public abstract static class Object<T> extends Injector {
        public abstract void save(T target, Bundle state);

        public abstract void restore(T target, Bundle state);
    }
}
