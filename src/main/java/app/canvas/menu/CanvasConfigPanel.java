/*
 * Common panel operations so a menu can drive each panel alike: visibility, expansion, selection,
 * refresh, listeners and the canvas.
 */
package app.canvas.menu;

import app.markup.DocumentCanvas;

public interface CanvasConfigPanel {
  public void expand();
  public void hide();
  void show();

  public void collapse();

  public void deselect();

  public void refresh();

  public void setOpenCloseListener(ContainerListener listener);

  public void setStateChangedListener(StateChangedListener listener);

  void setViewState(DocumentCanvas viewState);
}
