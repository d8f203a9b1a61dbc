/*
 * Vertical LinearLayout wrapper that inflates a navigation layout into itself and exposes its
 * type_above view. A click on that view logs the block's type and passes the block to the
 * listener's selectView, so the owner must set block and listener after construction and before
 * any click.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class NavigationLayout extends LinearLayout {

    protected static final Logger2 _log = new Logger2("NavigationLayout", null);

    protected RichTextViewGroup block;
    protected RichTextComposerBridge listener;

    public NavigationLayout(Context context) {
        super(context);
        initViews(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View belowView;
        // Inflating with attach set to true adds the layout to this view and returns this, so the
        // lookup searches the whole wrapper.
        belowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.navigation_richtext_layout, this, true).findViewById(R.id.type_above);
        belowView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                _log.info("type: above:" + block.getTypeName(), null);
                listener.selectView(block);
            }
        });
    }

    public View getAboveView() {
        return findViewById(R.id.type_above);
    }
}
