// Stand-in for Radaee PDF's setup (not served, and native): the app draws PDFs with Android's own renderer, so
// nothing native is loaded; Init only keeps the context.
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
