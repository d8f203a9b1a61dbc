package app.daltetro.render3;

/**
 * A renderer that can toggle effects and draw either whole documents or only the nodes being
 * edited.
 */
public interface RendererTransform extends EffectToggle{

	void setRenderingDocument(boolean renderingDocument);

}
