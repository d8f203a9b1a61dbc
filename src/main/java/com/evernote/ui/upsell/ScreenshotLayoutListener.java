/*
 * Global layout callback that starts the fragment's screenshot loading on the first layout pass
 * only, once the screenshot area has a measured width.
 */
package com.evernote.ui.upsell;

import android.view.ViewTreeObserver;

class ScreenshotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final AbstractUpsellFragment fragment;

    ScreenshotLayoutListener( AbstractUpsellFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout()
    {
        if( !fragment.screenshotsLoaded )
        {
            fragment.loadScreenshots();
            fragment.screenshotsLoaded = true;
        }
    }
}
