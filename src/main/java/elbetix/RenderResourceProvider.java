package elbetix;

/**
 * Gives the stamp renderer that the drawing and hit-testing views use.
 */
public interface RenderResourceProvider {
    RenderTheme createStampSet();
}
