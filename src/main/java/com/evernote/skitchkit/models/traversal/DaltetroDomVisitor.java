package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

/**
 * One overload per kind of document node. Layers and documents come in as plain nodes.
 */
public interface DaltetroDomVisitor {
    void execute(DaltetroDomArrow arrow);

    void execute(DaltetroDomBitmap bitmap);

    void execute(DaltetroDomNode node);

    void execute(DaltetroDomStamp stamp);

    void execute(DaltetroDomText text);

    void execute(DaltetroDomVector vector);
}
