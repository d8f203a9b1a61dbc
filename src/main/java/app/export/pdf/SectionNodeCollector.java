/*
 * Traverses a document once, in the constructor, and gathers the arrow, text, stamp and vector
 * nodes whose bounds touch a section rectangle; the bitmap and generic handlers do nothing. Each
 * match also widens two tracked edges. getClippedBounds then narrows the section toward the
 * matched content, with a margin of one sixth of the section height. Because of this, getNodes and
 * getClippedBounds are ready as soon as the object is constructed.
 */
package app.export.pdf;

import android.graphics.RectF;

import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;

import java.util.ArrayList;
import java.util.List;

public class SectionNodeCollector extends DaltetroDomTraverser {

    /**
     * sectionTop and sectionBottom start at the rect's edges and are moved only by expandBounds.
     */
    private float sectionTop, sectionBottom, tolerance;
    private RectF sectionRect;
    private List<DaltetroDomNode> nodes;

    public SectionNodeCollector(RectF sectionRect, DaltetroDomDocument document) {
        this.sectionTop = sectionRect.top;
        this.sectionBottom = sectionRect.bottom;
        this.sectionRect = sectionRect;
        nodes = new ArrayList<DaltetroDomNode>();
        tolerance = sectionRect.height()/6.0f;
        super.traverseNodes(document);
    }

    /**
     * sectionTop ends as the largest node bottom seen, and sectionBottom as the smallest node top,
     * with y growing downward. For example, a rect 0..300 and one node 120..180 leave
     * sectionBottom at 120 and sectionTop at 180.
     */
    private void expandBounds(RectF nodeRect) {
        if (nodeRect.bottom > sectionTop) {
            sectionTop = (float) Math.ceil(nodeRect.bottom);
        }
        if (nodeRect.top < sectionBottom) {
            sectionBottom = (float) Math.floor(nodeRect.top);
        }
    }


    private boolean intersects(RectF nodeRect) {
        if (sectionRect == null) {
            throw new IllegalStateException("must set section rect to determine intersection");
        }
        // Edges are inclusive, so a node that only touches the section border still counts.
        return (nodeRect.left <= sectionRect.right &&
                nodeRect.right >= sectionRect.left &&
                nodeRect.top <= sectionRect.bottom &&
                nodeRect.bottom >= sectionRect.top);
    }

    public RectF getSectionRect() {
        return sectionRect;
    }

    public List<DaltetroDomNode> getNodes() {
        return nodes;
    }

    @Override
    public void execute(DaltetroDomArrow node) {
        PathBuilder pB = new PathBuilder();
        pB.parseData(node.getPath());
        if (intersects(pB.getBounds())) {
            expandBounds(pB.getBounds());
            nodes.add(node);
        }
    }

    @Override
    public void execute(DaltetroDomBitmap node) {

    }

    public RectF getClippedBounds()
    {
        // Continuing the example, the tolerance is 300 / 6 = 50. Top becomes max(0, 120 − 50) = 70
        // and bottom becomes min(300, 180 + 50) = 230, so the result never extends past the
        // section.
        return new RectF(sectionRect.left, Math.max(sectionRect.top, sectionBottom-tolerance), sectionRect.right, Math.min(sectionRect.bottom,
                sectionTop+tolerance));
    }

    @Override
    public void execute(DaltetroDomText node) {
        // Approximate the text bounds: one unit wide, one font size per line high
        int numLines = node.getText().split("\n").length;
        float lineWidth = 1.0f;

        RectF textBox = new RectF(node.getOrigin().getX(), node.getOrigin().getY(),
                node.getOrigin().getX() + lineWidth, node.getOrigin().getY() + (node.getFont().getSize() * numLines));



        if (intersects(textBox)) {
            expandBounds(textBox);
            nodes.add(node);
        }
    }

    @Override
    public void execute(DaltetroDomStamp node) {
        // A null node or a null frame is skipped without matching.
        if (node !=null && node.getFrame() !=null && intersects(node.getFrame().getRectF())) {
            expandBounds(node.getFrame().getRectF());
            nodes.add(node);
        }
    }

    @Override
    public void execute(DaltetroDomVector node) {
        if (node != null) {
            PathBuilder eP = new PathBuilder();
            eP.parseData(node.getPath());
            // Bounds come from parsing the vector's path data, the same way as for arrows.
            boolean match = intersects(eP.getBounds());
            if (match) {
                expandBounds(eP.getBounds());
            }
            if (match) {
                nodes.add(node);
            }
        }
    }

    @Override
    public void execute(DaltetroDomNode node) {

    }
}
