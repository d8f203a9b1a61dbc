/*
 * Splits a document's frame into horizontal bands of equal height and collects each band's
 * annotation nodes with SectionNodeCollector. Neighbouring bands that share a node are merged into
 * one band, and the merged band is compared again. Each band that has nodes becomes a Snippet with
 * the band's clipped bounds and the document's page number.
 */
package app.export.pdf;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;

import java.util.ArrayList;
import java.util.List;

public class SnippetPageSplitter {

    private List<SectionNodeCollector> sections;
    private DaltetroDomDocument document;
    /**
     * Always 3 bands.
     */
    private int sectionCount = Math.max(3, 3);



    public SnippetPageSplitter(DaltetroDomDocument document) {
        sections = new ArrayList<SectionNodeCollector>();
        this.document = document;
    }

    /**
     * Returns null when there is no document, and throws when the document has no frame.
     */
    public List<Snippet> buildSnippets() {
        if (document == null) {
            return null;
        }
        if ( (document == null) || document.getFrame() == null) {
            throw new IllegalStateException("must set document and frame to get snippets for page");
        }


        // For example, a frame 900 high gives bands 300 high.
        int sectionHeight = (int) Math.ceil(document.getFrame().getHeight() / sectionCount);
        float sectionWidth = document.getFrame().getWidth();
        float startX = document.getFrame().getX();
        float startY = document.getFrame().getY();
        float endY = startY + document.getFrame().getHeight();
        float lastSectionBottom = 0.0f;

        for (int i = 0; i < sectionCount; i++) {
            // The last band's bottom is capped at the frame's end, because rounding the band
            // height up can push the sum past it.
            RectF sectionRect = new RectF(
                    startX,                     // left
                    startY + lastSectionBottom, // top
                    startX + sectionWidth,      // right
                    Math.min(endY, startY + lastSectionBottom + sectionHeight)    // bottom
            );
            // Each collector traverses the whole document in its own constructor.
            sections.add(new SectionNodeCollector(sectionRect, document));
            lastSectionBottom += sectionHeight;
        }

        // Merge neighbouring sections that share a node, then compare the merged section with the next one
        int sectionLoop = sections.size();
        int i = 0;
        while ( i < sectionLoop && i + 1 < sectionLoop) {
            SectionNodeCollector lhs = sections.get(i);
            SectionNodeCollector rhs = sections.get(i+1);
            List<DaltetroDomNode> lnodes = lhs.getNodes();
            List<DaltetroDomNode> rnodes = rhs.getNodes();
            boolean markedForRemoval = false;
            if (lnodes != null && lnodes.size() >= 1 && rnodes != null && rnodes.size() >= 1) {
                List<DaltetroDomNode> res = new ArrayList<DaltetroDomNode>(lnodes);
                // The intersection relies on the nodes' equals, so a node listed in both bands
                // marks them for merging.
                res.retainAll(rnodes);
                markedForRemoval = res.size() >= 1;
            }
            if (markedForRemoval) {
                sections.remove(lhs);
                sections.remove(rhs);
                RectF lRect = lhs.getSectionRect();
                RectF rRect = rhs.getSectionRect();
                RectF sectionRect = new RectF(
                        lRect.left,                         // left
                        lRect.top,  // top
                        lRect.right,      // right
                        rRect.bottom     // bottom
                );
                // The merged collector traverses the document again over the union rect, so its
                // nodes and clipped bounds cover both bands.
                SectionNodeCollector clone = new SectionNodeCollector(sectionRect, document);
                sections.add(i, clone);
                // i does not advance, so the merged band is next compared with the band that
                // followed the pair. For example, a node spanning bands 1 and 2, and another
                // spanning 2 and 3, collapse all three into one band.
                sectionLoop--;
            }
            else {
                i++;
            }
        }

        List<Snippet> snippets = new ArrayList<Snippet>();
        for (SectionNodeCollector node : sections) {
            // Bands without nodes produce no snippet.
            if (node.getNodes() != null && node.getNodes().size() > 0) {
                snippets.add(new Snippet(node.getClippedBounds(), document.getPageNumber()));
            }
        }
        return snippets;
    }
}
