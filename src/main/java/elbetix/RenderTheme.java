package elbetix;

import com.evernote.messaging.PageRenderer;

import shadow.ShadowParams;

/**
 * Draws the stamps of a stamp pack; the shadow settings apply to every stamp it draws.
 */
public interface RenderTheme {
    void setShadowStyle(ShadowParams settings);

    void setShadowEffect(PageRenderer effect);
}
