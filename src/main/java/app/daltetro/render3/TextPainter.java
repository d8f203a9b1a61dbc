/*
 * Draws a text node with a Paint the caller owns. drawText saves the paint's align and style,
 * applies the optional shadow, draws the style's decoration pass, then the fill pass, and restores
 * align and style. effectsEnabled starts false, so a painter from the constructor draws no shadow
 * until configure turns it on. draw only forwards to drawText.
 */
package app.daltetro.render3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomText;

import shadow.ShadowParams;

/**
 * Draws a text node in its style, line by line from the origin (the first baseline's start, or its
 * end for right-to-left text). Bubble text gets an outline in the outline color, label text a
 * rounded box in the text color with the text in white; paragraph text is drawn plain.
 */
public class TextPainter {
    private final int outlineColor;
    private ShadowParams shadow;
    private boolean effectsEnabled;

    TextPainter(int outlineColor, ShadowParams shadow) {
        this.outlineColor = outlineColor;
        this.shadow = shadow;
    }

    /** Sets the shadow and whether it is drawn. */
    public void configure(ShadowParams shadow, boolean effectsEnabled) {
        this.shadow = shadow;
        this.effectsEnabled = effectsEnabled;
    }

    public void drawText(DaltetroDomText text, float[] origin, Paint paint, Canvas canvas) {
        // With no text or no canvas nothing is drawn and the paint is left untouched.
        if (text.getText() == null || canvas == null) {
            return;
        }
        // A node with no fill color is drawn opaque black.
        int color = text.getFillColor() != null ? text.getFillColor().argb() : 0xFF000000;
        boolean rightToLeft = text.getDirection() == DaltetroDomText.TextDirection.RIGHT_TO_LEFT;
        Paint.Align oldAlign = paint.getTextAlign();
        Paint.Style oldStyle = paint.getStyle();
        // Right alignment makes origin[0] the end of each line for right-to-left text.
        paint.setTextAlign(rightToLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // ascent is negative, so this is the full line height; line i sits at origin[1] + i ×
        // lineHeight.
        float lineHeight = paint.descent() - paint.ascent();
        // The -1 limit keeps trailing empty lines, so "a\n" gives two lines and the label box
        // grows to cover the empty one.
        String[] lines = text.getText().split("\n", -1);
        DaltetroDomText.TextStyle style = text.getTextStyle();

        // Only the label box or bubble outline drawn next carries the shadow; it is cleared before
        // the fill pass, so paragraph text shows none.
        if (effectsEnabled && shadow != null) {
            paint.setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
        }
        if (style == DaltetroDomText.TextStyle.LABEL_TEXT) {
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            // With ascent -30 and descent 10, lineHeight is 40 and pad 10, so a two-line box runs
            // from origin[1]-40 to origin[1]+60.
            float pad = lineHeight / 4;
            // For right-to-left text the widest line ends at origin[0], so the box starts width to
            // its left.
            float left = rightToLeft ? origin[0] - width : origin[0];
            RectF box = new RectF(left - pad, origin[1] + paint.ascent() - pad, left + width + pad,
                    origin[1] + paint.descent() + lineHeight * (lines.length - 1) + pad);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRoundRect(box, pad, pad, paint);
            // The box takes the node's color, and the text drawn over it is white.
            color = 0xFFFFFFFF;
        } else if (style == DaltetroDomText.TextStyle.BUBBLE_TEXT) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The outline is a sixth of the text size, at least 2 px: 24 px text gives a 4 px
            // outline.
            paint.setStrokeWidth(Math.max(2f, paint.getTextSize() / 6));
            paint.setColor(outlineColor);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], origin[0], origin[1] + i * lineHeight, paint);
            }
        }
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], origin[0], origin[1] + i * lineHeight, paint);
        }
        // Only style and align are put back; color, stroke width and join stay as this call left
        // them.
        paint.setStyle(oldStyle);
        paint.setTextAlign(oldAlign);
    }

    public void draw(DaltetroDomText text, float[] origin, Paint paint, Canvas canvas) {
        drawText(text, origin, paint, canvas);
    }
}
