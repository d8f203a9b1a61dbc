package document;

import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.Stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of one ink page, layer by layer, as the texts and packed points InkRenderer reads:
 * each point is x in the low 16 bits and y in the high 16 bits, in page units.
 */
public class InkData {

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Integer> layers = new ArrayList<>();

    InkData(PageModel page) {
        List<PageNode> nodes = page.getElements();
        for (int layer = 0; layer < nodes.size(); layer++) {
            for (InkElement element : nodes.get(layer).getChildren()) {
                if (element.isStroke()) {
                    strokes.add((Stroke) element);
                    layers.add(layer);
                }
            }
        }
    }

    public int getStrokeCount() {
        return strokes.size();
    }

    /** The stroke's path points (ends and control points), packed; null when it has none. */
    public int[] getStrokePoints(int index) {
        float[] vertices = strokes.get(index).getVertices();
        if (vertices == null || vertices.length < 2) {
            return null;
        }
        int[] points = new int[vertices.length / 2];
        for (int i = 0; i < points.length; i++) {
            int x = (short) Math.round(vertices[2 * i]);
            int y = (short) Math.round(vertices[2 * i + 1]);
            points[i] = (x & 0x0000FFFF) + (y << 16);
        }
        return points;
    }

    /** Every stroke of the ink model is drawn with the pen. */
    public String getStrokeToolName(int index) {
        return "Pen";
    }

    public String getStrokeWidthText(int index) {
        return Integer.toString(Math.round(strokes.get(index).getWidth()));
    }

    /** The stroke colour as RGB; InkStroke hands its colour out through getSegmentCount(). */
    public String getStrokeColorText(int index) {
        return Integer.toString(strokes.get(index).getSegmentCount() & 0x00FFFFFF);
    }

    public String getStrokeLayerText(int index) {
        return Integer.toString(layers.get(index));
    }

    /** A filled shape is drawn as a fill (kind 2), every other stroke as an open line (kind 0). */
    public String getStrokeKindText(int index) {
        return strokes.get(index).isFilled() ? "2" : "0";
    }
}
