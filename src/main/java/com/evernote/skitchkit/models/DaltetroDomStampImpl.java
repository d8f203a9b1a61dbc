/*
 * Stamp node with a frame, stamp name, label guid and an optional tail angle, where a null angle
 * means no tail. The text is transient, so Java serialization drops it and hasText is false on a
 * deserialized stamp until setText runs again.
 */
package com.evernote.skitchkit.models;

import android.text.TextUtils;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

public class DaltetroDomStampImpl extends DaltetroDomNodeImpl implements DaltetroDomStamp {
    private DaltetroDomRect frame;
    private String labelGuid;
    private String stampName;
    private Integer tailAngleInDegrees;
    private transient String text;

    public DaltetroDomStampImpl() {
        type = "Stamp";
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public DaltetroDomRect getFrame() {
        return frame;
    }

    @Override
    public void setFrame(DaltetroDomRect frame) {
        this.frame = frame;
    }

    @Override
    public String getLabelGuid() {
        return labelGuid;
    }

    @Override
    public void setLabelGuid(String labelGuid) {
        this.labelGuid = labelGuid;
    }

    @Override
    public String getStampName() {
        return stampName;
    }

    @Override
    public void setStampName(String stampName) {
        this.stampName = stampName;
    }

    @Override
    public boolean hasTail() {
        return getTailAngleInDegrees() != null;
    }

    @Override
    public Integer getTailAngleInDegrees() {
        return tailAngleInDegrees;
    }

    @Override
    public void setTailAngleInDegrees(Integer tailAngleInDegrees) {
        this.tailAngleInDegrees = tailAngleInDegrees;
    }

    @Override
    public boolean hasText() {
        // Null and empty text both count as no text.
        return !TextUtils.isEmpty(getText());
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    /** Tails pointing right (within 45 degrees of 0) put the label on the left. */
    @Override
    public boolean renderTextOnRight() {
        if (hasTail()) {
            // Adding 360 before the modulo maps inputs from -360 upward into 0..359: -30 becomes
            // 330.
            int angle = (getTailAngleInDegrees() + 360) % 360;
            // The label goes left for angles 315 through 359 and 0 through 45: a tail at 30
            // degrees gives false, one at 90 gives true.
            return !(angle >= 315 || angle <= 45);
        }
        // With no tail, the label goes on the right.
        return true;
    }
}
