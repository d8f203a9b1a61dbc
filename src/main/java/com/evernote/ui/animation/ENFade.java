package com.evernote.ui.animation;

import android.transition.Fade;

/**
 * The fade that fragment changes use between screens without a container of their own.
 */
public class ENFade extends Fade {

    public ENFade() {
        super();
    }

    public ENFade(int fadingMode) {
        super(fadingMode);
    }
}
