/*
 * Joins the current-drawing and DOM visitor contracts with RendererTransform into the single type
 * that ActiveRenderer implements.
 */
package app.daltetro.render3;

import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

public interface DrawingVisitor extends DaltetroCurrentDrawingVisitor,DaltetroDomVisitor,RendererTransform{

	
}
