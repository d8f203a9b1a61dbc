/*
 * Wraps a HuaWeiParentView as a StepCallback, letting PagePaintListener reach that view through
 * the adapter's callback.
 */
package com.evernote.eninkcontrol.pageview;

public final class ParentViewRef implements HuaWeiAdapter.StepCallback {
    public final HuaWeiParentView parentView;

    public ParentViewRef(HuaWeiParentView huaWeiParentView) {
        this.parentView = huaWeiParentView;
    }
}
