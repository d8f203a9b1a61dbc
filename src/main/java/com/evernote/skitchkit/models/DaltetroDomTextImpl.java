/*
 * Text node whose direction is derived from its content, since setText recomputes it on each call.
 * The stamp constructor builds a label-style text centred on the stamp's frame, and getColor
 * reports only the fill color as the node's palette color.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import drawing.CanvasColor;

public class DaltetroDomTextImpl extends DaltetroDomNodeImpl implements DaltetroDomText {
    private Alignment alignment;
    private TextDirection direction;
    private DaltetroDomColor fillColor;
    private DaltetroDomFont font;
    private float lineWidth;
    private DaltetroDomPoint origin;
    private DaltetroDomColor strokeColor;
    private String text;
    private TextStyle textStyle;

    public DaltetroDomTextImpl() {
        type = "Text";
    }

    /**
     * The label of a stamp: the stamp's text, placed at the centre of its frame.
     */
    public DaltetroDomTextImpl(DaltetroDomStamp stamp) {
        // this() runs first so the type is Text and a guid is assigned before the fields are
        // filled.
        this();
        // Goes through setText so the direction follows the stamp's text; a null text gives left
        // to right.
        setText(stamp.getText());
        textStyle = TextStyle.LABEL_TEXT;
        DaltetroDomRect frame = stamp.getFrame();
        if (frame != null) {
            // Centre of the frame: x 100, width 40, y 20, height 10 give origin (120, 25). Without
            // a frame, origin stays null.
            origin = new DaltetroDomPoint(frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2);
        }
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Overridden so execute is chosen for this node's own type.
        visitor.execute(this);
    }

    @Override
    public CanvasColor getColor() {
        // Only the fill color counts; the stroke color is not consulted, and no fill gives null.
        return fillColor == null ? null : fillColor.fromDaltetroDomColor();
    }

    @Override
    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public TextDirection getDirection() {
        return direction;
    }

    @Override
    public void setDirection(TextDirection direction) {
        this.direction = direction;
    }

    @Override
    public DaltetroDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(DaltetroDomColor fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public DaltetroDomFont getFont() {
        return font;
    }

    @Override
    public void setFont(DaltetroDomFont font) {
        this.font = font;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public DaltetroDomPoint getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(DaltetroDomPoint origin) {
        this.origin = origin;
    }

    @Override
    public DaltetroDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(DaltetroDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public String getText() {
        return text;
    }

    /** Also sets the direction from the new text. */
    @Override
    public void setText(String text) {
        this.text = text;
        // Direction follows the text's first strong character, so setText after setDirection
        // overwrites the direction that was set.
        direction = TextDirection.getDirectionFromText(text);
    }

    @Override
    public TextStyle getTextStyle() {
        return textStyle;
    }

    @Override
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }
}
