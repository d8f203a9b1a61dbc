/*
 * Holds the drawing state used while rendering graphics: pen, brush and font objects, colours,
 * line width, visibility and the mapping from logical units to output coordinates. The copy
 * constructor and copyFrom make a shallow copy, so a saved state shares its stack, cell list,
 * origin and pen, brush and font objects with the original, while the numeric and colour fields
 * are copied by value.
 */
package app.graph;

import com.itextpdf.text.BaseColor;
import com.lowagie.text.pdf.codec.wmf.MetaBrush;
import com.lowagie.text.pdf.codec.wmf.MetaFont;
import com.lowagie.text.pdf.codec.wmf.MetaObject;
import com.lowagie.text.pdf.codec.wmf.MetaPen;

import java.util.ArrayList;
import java.util.Stack;

public class CanvasState {
    public Stack<CanvasState> stack;
    public ArrayList<MetaObject> cells;
    public Point2 origin;
    public MetaPen layout;
    public MetaBrush drawer;
    public MetaFont pageBox;
    //活动属性
    public BaseColor fillColor = BaseColor.WHITE;
    public BaseColor strokeColor = BaseColor.BLACK;
    public int borderWidth = 2;
    public int fontStyle = 1;
    public int level;
    public int visibility = 1;
    public int offsetX;
    public int offsetY;
    public int unitsX;
    public int unitsY;
    public float scaleX, scaleY;
    public void addCell(MetaObject cell) {
        // reuse the first empty slot before appending
        for (int i = 0; i< cells.size(); i++) {
            if (cells.get(i) == null) {
                cells.set(i,cell);
                return;
            }
        }
        cells.add(cell);

    }
    public boolean isHidden() {
        // Only 0 counts as hidden; any other value is visible.
        return visibility==0;
    }
    public void copyFrom(CanvasState st) {
        stack = st.stack;
        cells = st.cells; //不用单独复制每个CELL，因为cells只是引用
        origin = st.origin;
        layout = st.layout;
        drawer = st.drawer;
        pageBox = st.pageBox;
        fillColor = st.fillColor;
        strokeColor = st.strokeColor;
        borderWidth = st.borderWidth;
        fontStyle = st.fontStyle;
        level = st.level;
        visibility = st.visibility;
        offsetX = st.offsetX;
        offsetY = st.offsetY;
        unitsX = st.unitsX;
        unitsY = st.unitsY;
        scaleX = st.scaleX;
        scaleY = st.scaleY;
    }
    public float indexToX(int u) {
        // Maps a logical x to output: offsetX 10, scaleX 100, unitsX 50 and u 35 give 25*100/50 =
        // 50. The arithmetic is float, so with the default units and scale of zero the result is
        // NaN rather than an exception.
        return (((float)u - offsetX)* scaleX)/ unitsX;
    }
    public float indexToY(int v) {
        // Flips the y axis: v equal to offsetY maps to scaleY, and v equal to offsetY plus unitsY
        // maps to 0.
        return (1 - ((float) v - offsetY)/ unitsY)* scaleY;
    }
    public CanvasState(CanvasState st) {
        copyFrom(st);
    }
    public CanvasState() {
        stack = new Stack<>();
        cells = new ArrayList<>();
        origin = new Point2( 0, 0 );
        layout = new MetaPen();
        drawer = new MetaBrush();
        pageBox = new MetaFont();
    }
}
