/*
 * Tracks one node by reference; isDifferentFrom compares identity, so an equal but separate node
 * counts as different.
 */
package app.node;

import com.evernote.skitchkit.models.DaltetroDomNode;

public class DomNodeHolder {
  private DaltetroDomNode currentNode = null;

  public DomNodeHolder(DaltetroDomNode node) {
  }

  public void setNode(DaltetroDomNode node) {
    currentNode = node;
  }

  public boolean isDifferentFrom(DaltetroDomNode node) {
    return node != currentNode;
  }
}
