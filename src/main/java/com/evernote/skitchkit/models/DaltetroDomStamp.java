package com.evernote.skitchkit.models;

/**
 * A stamp from a stamp pack, drawn into its frame, optionally with a tail pointing at an angle and
 * a one-line text label.
 */
public interface DaltetroDomStamp extends DaltetroDomNode {

    DaltetroDomRect getFrame();

    void setFrame(DaltetroDomRect frame);

    String getLabelGuid();

    void setLabelGuid(String labelGuid);

    String getStampName();

    void setStampName(String stampName);

    boolean hasTail();

    /** Null when the stamp has no tail. */
    Integer getTailAngleInDegrees();

    void setTailAngleInDegrees(Integer tailAngleInDegrees);

    boolean hasText();

    String getText();

    void setText(String text);

    /** Whether the label goes to the right of the stamp, away from its tail. */
    boolean renderTextOnRight();
}
