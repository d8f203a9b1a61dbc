/*
 * Callbacks fired when a collapsible menu container opens or closes, passing that container.
 */
package app.canvas.menu;

import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;

public interface ContainerListener {
  public void onContainerClosed(CanvasConfigCollapsibleContainer container);
  public void onContainerOpened(CanvasConfigCollapsibleContainer container);
}
