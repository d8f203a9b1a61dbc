package app.daltetro.render3;

/**
 * Adds no members; it exists only to mark renderer types that can toggle effects.
 */
public interface RendererTransform extends EffectToggle{


}
