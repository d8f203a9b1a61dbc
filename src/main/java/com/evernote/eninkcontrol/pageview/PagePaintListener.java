/*
 * Handles pen engine callbacks for one page of a HuaWeiAdapter: when the engine starts it loads
 * that item's file into the holder's view, and whenever the drawing step changes it flushes the
 * enclosing ENInkHuaWeiControl and refreshes its toolbar.
 */
package com.evernote.eninkcontrol.pageview;

import android.text.TextUtils;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.huawei.stylus.penengine.view.IPaintViewListener;

class PagePaintListener implements IPaintViewListener {
    final HuaWeiAdapter adapter;
    final int position;
    final HuaWeiAdapter.ViewHolder holder;

    PagePaintListener(HuaWeiAdapter huaWeiAdapter, int position, HuaWeiAdapter.ViewHolder viewHolder) {
        this.adapter = huaWeiAdapter;
        this.position = position;
        this.holder = viewHolder;
    }

    @Override
    public void onEngineInit() {
        // Only a non-empty absolute path is loaded; items without a file leave the view unloaded.
        String path = null;
        if (this.adapter.items.get(this.position).getFile() != null) {
            path = this.adapter.items.get(this.position).getFile().getAbsolutePath();
        }
        if (!TextUtils.isEmpty(path)) {
            this.holder.huaWeiView.load(path);
        }
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onStepChanged(int step) {
        // The callback must be a ParentViewRef whose view's parent is an ENInkHuaWeiControl, or
        // these casts throw ClassCastException.
        if (this.adapter.callback != null) {
            HuaWeiParentView huaWeiParentView = ((ParentViewRef) this.adapter.callback).parentView;
            ((ENInkHuaWeiControl) huaWeiParentView.getParent()).flush();
            ((ENInkHuaWeiControl) huaWeiParentView.getParent()).refreshToolbar();
        }
    }
}
