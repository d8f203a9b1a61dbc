/*
 * Rotates each element of a document in place by a fixed number of degrees, through one
 * TransformMatrix built in the constructor and shared by every execute overload. Vector paths are
 * parsed, transformed and written back as text; arrows also turn their end points, texts their
 * origin, stamps their frame and tail angle, and the document its frame. Bitmap handling is left
 * to subclasses, which must also redraw the pixels.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;

import app.daltetro.render2.TransformMatrix;
import app.path.PathBuilder;

public abstract class RotateAllElementsTraverser extends DaltetroDomTraverser
{
    protected int mDegrees;
    protected TransformMatrix mMatrix;

    public RotateAllElementsTraverser(int degrees)
    {
        super();
        mDegrees = degrees;
        mMatrix = new TransformMatrix();
        mMatrix.setRotate(mDegrees);
    }
    
    /**
     * Children are walked first, and only then is the document's own frame rotated.
     */
    public void execute(DaltetroDomDocument document)
    {
        super.traverseNodes(document);
        DaltetroDomRect r = document.getFrame();
        mMatrix.transformRect(r);
    }
    
    @Override
    public abstract void execute(DaltetroDomBitmap bitmap);


    @Override
    public void execute(DaltetroDomNode node) {}
    
    @Override
    public void execute(DaltetroDomVector vector)
    {
        PathBuilder builder = new PathBuilder();
        builder.parseData(vector.getPath());
        builder.transform(mMatrix);
        vector.setPath(builder.toString());
    }

    /**
     * Rotate the arrow.
     */
    @Override
    public void execute(DaltetroDomArrow thing)
    {
        // The cast steers overload resolution away from this method to a non-arrow overload, so
        // the arrow's path is rotated as a vector's would be before its end points are turned.
        execute((DaltetroDomVectorImpl)thing);
        if (thing.getStartPoint() != null)
        {
            mMatrix.transformPoint(thing.getStartPoint());
        }
        if (thing.getEndPoint() != null)
        {
            mMatrix.transformPoint(thing.getEndPoint());
        }
    }

    @Override
    public void execute(DaltetroDomText thing)
    {
        DaltetroDomPoint p = thing.getOrigin();
        mMatrix.transformPoint(p);
    }
    
    @Override
    public void execute(DaltetroDomStamp thing)
    {
        DaltetroDomRect r = thing.getFrame();
        mMatrix.transformRect(r);
        if (thing.hasTail())
        {
            // Adding 360 keeps the remainder non-negative: a tail at 30 degrees turned by -90
            // gives 300, and one at 300 turned by 90 gives 30.
            int angle = (thing.getTailAngleInDegrees() + mDegrees + 360) % 360;
            thing.setTailAngleInDegrees(angle);
        }
    }


}
