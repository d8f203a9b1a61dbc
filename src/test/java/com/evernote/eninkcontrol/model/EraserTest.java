/*
 * Checks erasing on the page model alone, with no view. A page holds one straight stroke; an
 * eraser circle on it splits it, one off it changes nothing, and a rectangular lasso around it
 * removes it whole. pageWithLine and strokes are the shared fixture and probe, and save is called
 * on the page before each erase.
 */
package com.evernote.eninkcontrol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Erasing and lasso regions on an ink page. */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    private static PageModel pageWithLine() {
        PageModel page = new PageModel(new PUSizeF(800, 1000));
        Stroke stroke = Stroke.create(4, 0xFF222222);
        // A horizontal line at y 100 from x 100 to x 500, with a point at x 300 in the middle.
        stroke.appendSegment(PathSegment.moveTo(100, 100, 4, 0));
        stroke.appendSegment(PathSegment.lineTo(300, 100, 4, 0));
        stroke.appendSegment(PathSegment.lineTo(500, 100, 4, 0));
        page.addStroke(stroke, new IntPoint());
        return page;
    }

    private static List<InkElement> strokes(PageModel page) {
        List<InkElement> all = new ArrayList<>();
        for (PageNode layer : page.getElements()) {
            all.addAll(layer.getChildren());
        }
        return all;
    }

    @Test
    public void erasingAcrossALineSplitsItAndMissingLeavesIt() {
        PageModel page = pageWithLine();
        page.save();
        // (300,400) is 300 units below the line, so the result is unset and the one stroke stays.
        assertTrue(page.toBounds(300, 400, 30, 20).isUnset());
        assertEquals(1, strokes(page).size());

        // A circle on the middle of the line cuts it into a left and a right piece.
        assertFalse(page.toBounds(300, 100, 30, 20).isEmpty());
        List<InkElement> pieces = strokes(page);
        assertEquals(2, pieces.size());
        assertTrue(pieces.get(0).getBounds().right < 300);
        assertTrue(pieces.get(1).getBounds().left > 300);
    }

    @Test
    public void lassoTakesTheStrokesItEncloses() {
        PageModel page = pageWithLine();
        List<PUPointF> lasso = new ArrayList<>();
        // The rectangle spans 50..550 by 50..150 and encloses the whole line. The two contains
        // checks show that a point at y 200 is outside.
        lasso.add(new PUPointF(50, 50));
        lasso.add(new PUPointF(550, 50));
        lasso.add(new PUPointF(550, 150));
        lasso.add(new PUPointF(50, 150));
        SegmentedPath region = SegmentedPath.fromPoints(lasso);
        assertTrue(region.contains(300, 100));
        assertFalse(region.contains(300, 200));

        page.save();
        // The single stroke comes back in one layer and the page is left empty.
        LayerCollection taken = page.eraseAlong(region);
        assertEquals(1, taken.layers.size());
        assertEquals(0, strokes(page).size());
    }
}
