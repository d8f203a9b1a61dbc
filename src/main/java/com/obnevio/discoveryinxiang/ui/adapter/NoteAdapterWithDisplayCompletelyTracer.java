/*
 * Reports note rows as displayed through a NoteDisplayListener, either at once or when they become
 * fully visible in the LinearLayoutManager. Subclasses map a row to its note with getNoteItem and
 * supply the note view type through getNoteViewType. Rows of any other type, and rows without a
 * note, are skipped. Rows not yet fully visible wait in pendingPositions and are reported on a
 * later call that finds them between the first and last fully visible positions.
 * markDisplayCompleted sets a flag that subclasses check before calling trackDisplay.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import display.NoteDisplayListener;
import logging.Logger2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {
    protected static final Logger2 LOG = Logger2.getLogger(NoteAdapterWithDisplayCompletelyTracer.class);
    private LinearLayoutManager layoutManager;
    private NoteDisplayListener displayListener;
    private int lastViewType = -1;
    /**
     * Positions waiting to become fully visible. A position leaves the set once it is reported,
     * and repeated adds of the same position collapse into one entry.
     */
    private Set<Integer> pendingPositions = new HashSet();
    protected boolean displayCompleted;

    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager layoutManager, NoteDisplayListener listener) {
        // getNoteViewType runs inside this constructor, before the subclass's fields are set, so
        // it must return a constant.
        lastViewType = getNoteViewType();
        this.layoutManager = layoutManager;
        displayListener = listener;
    }

    protected abstract NoteFeedsItem getNoteItem(int position);

    protected abstract int getNoteViewType();

    public void markDisplayCompleted() {
        this.displayCompleted = true;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void trackDisplay(int position, boolean showNow) {
        LOG.log("------------start 追踪everhub浏览埋点----------------", null);
        LOG.log("追踪everhub浏览埋点:  浏览到了第 " + position + "  个", null);
        // A negative position is not a row and is ignored.
        if (position < 0) {
            return;
        }
        NoteFeedsItem cardItem = getNoteItem(position);
        if (cardItem == null) {
            return;
        }
        // Only rows whose view type equals the note view type are tracked, which keeps headers and
        // footers out.
        if (layoutManager == null || lastViewType != getItemViewType(position)) {
            return;
        }
        if (showNow) {//如果是立即展示
            LOG.log("追踪everhub浏览埋点: " + position + "  打上埋点  --->   " + cardItem.title, null);
            if (null != displayListener) {
                displayListener.onNoteDisplayed(cardItem);
            }
            return;
        }

        LOG.log("追踪everhub浏览埋点: 第 " + position + "  个，可添加", null);
        pendingPositions.add(position);
        int from = layoutManager.findFirstCompletelyVisibleItemPosition();
        int to = layoutManager.findLastCompletelyVisibleItemPosition();
        // If the last fully visible position is 0 or less, including when no row is fully visible,
        // the new position stays pending and nothing is reported.
        if (to <= 0) {
            return;
        }
        LOG.log("追踪everhub浏览埋点:   顶部 --- " + from + "  底部 --- " + to, null);
        Iterator<Integer> it = pendingPositions.iterator();
        while (it.hasNext()) {
            int pendingPos = it.next();
            if (from <= pendingPos && pendingPos <= to) {
                LOG.log("追踪everhub浏览埋点: " + pendingPos + "  打上埋点！！！！！！！  --->   " + getNoteItem(pendingPos), null);
                if (null != displayListener) {
                    // The note is fetched again from getNoteItem, so the note now at that position
                    // is the one reported.
                    displayListener.onNoteDisplayed(getNoteItem(pendingPos));
                }
                it.remove();
            }
        }
        LOG.log("---------------追踪everhub浏览埋点 end-------------", null);
    }
}
