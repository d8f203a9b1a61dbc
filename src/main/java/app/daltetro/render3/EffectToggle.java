/*
 * A DOM visitor whose drawing effects can be switched on and off.
 */
package app.daltetro.render3;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

public interface EffectToggle extends DaltetroDomVisitor{

	public void setEffectsEnabled(boolean v);
}
