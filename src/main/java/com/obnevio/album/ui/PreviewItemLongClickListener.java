package com.obnevio.album.ui;

/**
 * A long press on the image acts as a tap: the bars are shown or hidden.
 */
class PreviewItemLongClickListener extends PreviewItemClickListener {

    PreviewItemLongClickListener(PreviewActivity activity) {
        super(activity);
    }
}
