package com.evernote.skitchkit.models;

import java.text.Bidi;

/**
 * A text placed at an origin (the left end of its first baseline, or the right end for
 * right-to-left text).
 */
public interface DaltetroDomText extends DaltetroDomNode {

    enum TextStyle {
        BUBBLE_TEXT, LABEL_TEXT, PARAGRAPH_TEXT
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
