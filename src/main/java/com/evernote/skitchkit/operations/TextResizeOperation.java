/*
 * Swaps a text's font for a copy of it with a new size, and unapply swaps the original font object
 * back in.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomText;

/**
 * Gives an existing text the tool's font size; unapply restores the old font.
 */
public class TextResizeOperation implements Operation {
    private final DaltetroDomText mText;
    private final DaltetroDomFont mOldFont;
    private final DaltetroDomFont mNewFont;

    public TextResizeOperation(DaltetroDomText text, float fontSize) {
        mText = text;
        // This keeps the font object itself, so unapply sets back the very instance the text had
        // at construction.
        mOldFont = text.getFont();
        // The new font is built from the old one and only the copy gets the new size. For example,
        // a 14pt font resized to 20 leaves the stored 14pt font as it was.
        mNewFont = new DaltetroDomFont(mOldFont);
        mNewFont.setSize(fontSize);
    }

    @Override
    public void apply() {
        mText.setFont(mNewFont);
    }

    @Override
    public void unapply() {
        mText.setFont(mOldFont);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Not put on the backstack, so this resize cannot be undone from there.
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
