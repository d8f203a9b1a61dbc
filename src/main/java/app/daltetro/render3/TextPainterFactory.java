package app.daltetro.render3;

import com.evernote.skitchkit.models.DaltetroDomText;

import shadow.ShadowParams;

/**
 * Hands out text painters with the current outline color and shadow.
 */
public class TextPainterFactory {
    private int color = 0xFFFFFFFF;
    private ShadowParams theme;

    public void setColor(int color) {
        this.color = color;
    }

    public void setTheme(ShadowParams theme) {
        this.theme = theme;
    }

    public TextPainter getTextPainter(DaltetroDomText text) {
        return new TextPainter(color, theme);
    }
}
