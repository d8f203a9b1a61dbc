/*
 * Walks a document tree with the superclass traversal and tallies nodes into an AnnotationsCount
 * keyed by class: vectors and arrows together, texts, each of five named stamps, all other stamps,
 * and documents. getAnnotationsCount must be the entry point, because it creates and zero-seeds
 * the tally that every counting execute method reads and increments. Bitmaps and plain nodes add
 * nothing.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

import app.stamp.ApprovedStamp;
import app.stamp.ExclaimStamp;
import app.stamp.PerfectStamp;
import app.stamp.QuestionStamp;
import app.stamp.RejectedStamp;

/**
 * Counts the annotations stored in a document by type.
 * Bitmaps are not counted.
 * 
 * A document is counted only if its annotation layer or its text layer
 * has children.
 */
public class AnnotationsCounter extends DaltetroDomTraverser
{

    /**
     * Tally for the traversal in progress; replaced by a new object on each getAnnotationsCount
     * call, so a count returned earlier is not changed by a later call.
     */
    private AnnotationsCount mNodeTypeCount;

    /**
     * Gives 0 when the document has no annotation layer or that layer's child list is null,
     * otherwise the number of the layer's direct children only.
     */
    private int getAnnotationLayerChildren(DaltetroDomDocument document)
    {
        if (null != document.getAnnotationLayer())
        {
            if (null != document.getAnnotationLayer().getChildren())
                return document.getAnnotationLayer().getChildren().size();
        }
        return 0;
    }

    /**
     * Same rule as for the annotation layer: a missing layer or a null child list gives 0.
     */
    private int getTextLayerChildren(DaltetroDomDocument document)
    {
        if (null != document.getTextLayer())
        {
            if (null != document.getTextLayer().getChildren())
                return document.getTextLayer().getChildren().size();
        }
        return 0;
    }

    /**
     * Left empty so that bitmaps add nothing to any tally.
     */
    @Override
    public void execute(DaltetroDomBitmap bitmap)
    {
    }

    @Override
    public void execute(DaltetroDomArrow arrow)
    {
        // Arrows are counted under DaltetroDomVector, not under a class of their own.
        mNodeTypeCount.put(DaltetroDomVector.class, mNodeTypeCount.get(DaltetroDomVector.class) + 1);
    }

    @Override
    public void execute(DaltetroDomVector vector)
    {
        mNodeTypeCount.put(DaltetroDomVector.class, mNodeTypeCount.get(DaltetroDomVector.class) + 1);
    }

    /**
     * Plain nodes add nothing to any tally.
     */
    @Override
    public void execute(DaltetroDomNode node)
    {
    }

    @Override
    public void execute(DaltetroDomText text)
    {
        mNodeTypeCount.put(DaltetroDomText.class, mNodeTypeCount.get(DaltetroDomText.class) + 1);
    }

    @Override
    public void execute(DaltetroDomStamp stamp)
    {
        // Only these five stamp names get their own count; any other name is counted under
        // DaltetroDomStamp. A null stamp name throws here.
        if (stamp.getStampName().equals("com.evernote.daltetro.perfect"))
        {
            mNodeTypeCount.put(PerfectStamp.class, mNodeTypeCount.get(PerfectStamp.class) + 1);
        }
        else if (stamp.getStampName().equals("com.evernote.daltetro.question"))
        {
            mNodeTypeCount.put(QuestionStamp.class, mNodeTypeCount.get(QuestionStamp.class) + 1);
        }
        else if (stamp.getStampName().equals("com.evernote.daltetro.rejected"))
        {
            mNodeTypeCount.put(RejectedStamp.class, mNodeTypeCount.get(RejectedStamp.class) + 1);
        }
        else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim"))
        {
            mNodeTypeCount.put(ExclaimStamp.class, mNodeTypeCount.get(ExclaimStamp.class) + 1);
        }
        else if (stamp.getStampName().equals("com.evernote.daltetro.approved"))
        {
            mNodeTypeCount.put(ApprovedStamp.class, mNodeTypeCount.get(ApprovedStamp.class) + 1);
        } 
        else
        {
            mNodeTypeCount.put(DaltetroDomStamp.class, mNodeTypeCount.get(DaltetroDomStamp.class) + 1);
        }
        
    }

    /**
     * Synchronized because the tally lives in a field shared by all the execute callbacks, so two
     * counts run on one instance cannot mix. Each key is seeded with 0 so every increment has a
     * number to add to, and kinds with no matching node still appear in the result as 0.
     */
    synchronized public AnnotationsCount getAnnotationsCount(DaltetroDomNode document)
    {
        mNodeTypeCount = new AnnotationsCount();
        mNodeTypeCount.put(DaltetroDomVector.class, 0);
        mNodeTypeCount.put(DaltetroDomText.class, 0);
        mNodeTypeCount.put(DaltetroDomStamp.class, 0);
        mNodeTypeCount.put(ApprovedStamp.class, 0);
        mNodeTypeCount.put(RejectedStamp.class, 0);
        mNodeTypeCount.put(ExclaimStamp.class, 0);
        mNodeTypeCount.put(PerfectStamp.class, 0);
        mNodeTypeCount.put(QuestionStamp.class, 0);
        mNodeTypeCount.put(DaltetroDomDocument.class, 0);
        traverseNodes(document);
        return mNodeTypeCount;
    }

    /**
     * A document counts when either layer has at least one child, e.g. an empty annotation layer
     * beside a text layer with two children still adds one; the node is passed on to the
     * superclass traversal whether or not it was counted.
     */
    @Override
    protected void traverseNodes(DaltetroDomNode node)
    {
        if (node instanceof DaltetroDomDocument)
        {
            DaltetroDomDocument document = (DaltetroDomDocument) node;
            if (0 != getAnnotationLayerChildren(document)
                    || 0 != getTextLayerChildren(document))
            {
                mNodeTypeCount.put(DaltetroDomDocument.class, mNodeTypeCount.get(DaltetroDomDocument.class) + 1);
            }
        }
        super.traverseNodes(node);
    }

}
