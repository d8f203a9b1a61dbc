package com.evernote.ui.animation;

import android.transition.Slide;

/**
 * The slide that brings a fragment's own container in from one edge.
 */
public class ENSlide extends Slide {

    public ENSlide(int slideEdge) {
        super(slideEdge);
    }
}
