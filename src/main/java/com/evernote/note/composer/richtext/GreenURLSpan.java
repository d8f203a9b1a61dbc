/*
 * URL span whose text takes its colour from the v6_green colour resource.
 */
package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

/**
 * RichtextEditor URLSpan with green text
 */
public class GreenURLSpan extends URLSpan {

    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // Set after super so that the green replaces the link colour the parent applies.
        ds.setColor(Evernote.getAppContext().getResources().getColor(R.color.v6_green));
    }
}
