package com.evernote.skitchkit.models;

import android.graphics.Typeface;

import java.text.Bidi;

/**
 * A text placed at an origin (the left end of its first baseline, or the right end for
 * right-to-left text).
 */
public interface DaltetroDomText extends DaltetroDomNode {

    enum TextStyle {
        BUBBLE_TEXT, LABEL_TEXT, PARAGRAPH_TEXT;

        /** Bubble and label text are bold, paragraph text is plain. */
        public Typeface toTypeFace() {
            return Typeface.create(Typeface.SANS_SERIF, this == PARAGRAPH_TEXT ? Typeface.NORMAL : Typeface.BOLD);
        }
    }

    enum Alignment {
        LEFT, CENTER, RIGHT
    }

    enum TextDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT;

        /** The direction of the text's first strong character; left to right when there is none. */
        public static TextDirection getDirectionFromText(String text) {
            if (text == null || text.isEmpty()) {
                return LEFT_TO_RIGHT;
            }
            Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            return bidi.baseIsLeftToRight() ? LEFT_TO_RIGHT : RIGHT_TO_LEFT;
        }
    }

    Alignment getAlignment();

    void setAlignment(Alignment alignment);

    TextDirection getDirection();

    void setDirection(TextDirection direction);

    DaltetroDomColor getFillColor();

    void setFillColor(DaltetroDomColor fillColor);

    DaltetroDomFont getFont();

    /** Width of the outline drawn around bubble text. */
    float getLineWidth();

    void setLineWidth(float lineWidth);

    void setFont(DaltetroDomFont font);

    DaltetroDomPoint getOrigin();

    void setOrigin(DaltetroDomPoint origin);

    DaltetroDomColor getStrokeColor();

    void setStrokeColor(DaltetroDomColor strokeColor);

    String getText();

    void setText(String text);

    TextStyle getTextStyle();

    void setTextStyle(TextStyle textStyle);
}
