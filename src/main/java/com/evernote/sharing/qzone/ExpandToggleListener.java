/*
 * Click handler that expands or collapses a container view and swaps the arrow drawable on a label
 * to match; the builder argument is accepted but not kept.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

class ExpandToggleListener implements View.OnClickListener {
    final View expandableView;
    final TextView arrowView;

    /**
     * @param containerView The view whose visibility is toggled
     * @param vocdataview   The text view showing the arrow drawable
     */
    ExpandToggleListener(YXQzoneDialogBuilder dialogBuilder, View containerView, TextView vocdataview) {
        this.expandableView = containerView;
        this.arrowView = vocdataview;
    }

    @Override
    public final void onClick(View v) {
        // Only VISIBLE counts as expanded, so a container that is INVISIBLE or GONE gets expanded.
        // Collapsing uses GONE, so the container gives up its layout space, and the arrow points
        // down when collapsed and up when expanded.
        if (expandableView.getVisibility() == View.VISIBLE) {
            expandableView.setVisibility(View.GONE);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_down, 0);
        } else {
            expandableView.setVisibility(View.VISIBLE);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_up, 0);
        }
    }
}
