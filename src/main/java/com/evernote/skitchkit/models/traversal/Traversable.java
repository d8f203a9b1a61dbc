package com.evernote.skitchkit.models.traversal;

/**
 * Anything a DaltetroDomVisitor can be handed to; each kind calls the execute overload of its own
 * type.
 */
public interface Traversable {
    void acceptVisitor(DaltetroDomVisitor visitor);
}
