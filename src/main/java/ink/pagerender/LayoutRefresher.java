/*
 * Used as a posted task: it relayouts the given view, then refreshes its parent control's toolbar
 * and flushes it.
 */
package ink.pagerender;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;

/**
 * 这个Runnable用来强行刷新layout，并通知父控件。
 */
public final class LayoutRefresher implements Runnable {
    public final HuaWeiParentView view;

    public LayoutRefresher(HuaWeiParentView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // getParent must be an ENInkHuaWeiControl, or the cast throws ClassCastException.
        view.requestLayout();
        ((ENInkHuaWeiControl) view.getParent()).refreshToolbar();
        ((ENInkHuaWeiControl) view.getParent()).flush();
    }
}
