// Stand-in for Radaee PDF's setup (not served, and native): the only call the app makes into it; there is no native
// library to load, so Init keeps the context and succeeds.
package com.radaee.pdf;

import android.content.Context;

public final class Global {
    private static Context appContext;

    private Global() {
    }

    public static boolean Init(Context context) {
        appContext = context.getApplicationContext();
        return true;
    }

}
