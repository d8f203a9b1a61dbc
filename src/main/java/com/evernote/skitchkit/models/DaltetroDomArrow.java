package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

/**
 * A line drawn as a filled arrow outline; the head size is kept in the node's extension.
 */
public interface DaltetroDomArrow extends DaltetroDomLine {

    @Override
    void acceptVisitor(DaltetroDomVisitor visitor);

    Float getToolArrowSize();

    void setToolArrowSize(Float toolArrowSize);
}
