/*
 * Draws a DOM document onto an Android canvas by traversing its nodes and dispatching to the
 * execute overload for each node type. Each overload maps model coordinates to view coordinates
 * through the shared matrix and draws with the shared paint. Drawing holds a read lock, while
 * setCanvas, setMatrix and setPaint take the write lock, so these cannot be swapped during a
 * traversal. drawDocumentFiltered clips to the document, fills the background, and installs a
 * filter that skips some nodes. A canvas, paint and matrix must be set before drawing, and a
 * renderer before stamps are drawn.
 */
package app.daltetro.render3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evernote.messaging.PageRenderer;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.node.DomNodeHolder;
import app.daltetro.render2.ShapePaint;
import app.daltetro.render2.TransformMatrix;
import app.stamp.StampCanvasRenderer;
import shadow.ShadowParams;
import shadow.ShadowRendererFactory;
import elbetix.RenderTheme;

public class CanvasHost extends DaltetroDomTraverser implements RendererTransform
{
	/**
	 * Shadow renderer for filled vectors and arrows; it is created by setCanvas, so setCanvas must
	 * run before drawing with effects on.
	 */
	private PageRenderer shadowEffect;
	/**
	 * Stroke renderer handed to the stamp renderer by setCanvas and setRenderer.
	 */
	private PageRenderer glowEffect;
	private boolean effectsEnabled;
	
	private ShadowParams theme;
	protected ShapePaint paint;
	private RenderTheme renderer;
	protected TransformMatrix matrix = new TransformMatrix();
	/**
	 * Null means no background fill.
	 */
	private Integer backgroundColor;

	/**
	 * View size for clipToDocument; zero in either dimension means clip to the document frame
	 * only.
	 */
	private int clipWidth;
	private int clipHeight;
	private boolean clipToBounds = true;
	private boolean renderingDocument = true;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	protected Canvas canvas;
	/**
	 * When non-null, nodes for which isDifferentFrom returns false are skipped; it stays set
	 * between draws until the next drawDocument or drawDocumentFiltered.
	 */
	private DomNodeHolder filter;
	private RectF bounds = new RectF();
	protected TextPainterFactory textPainterFactory = new TextPainterFactory();
	
	public void execute(DaltetroDomNode node)
	{
		// Traverses under the read lock without clipping, background or a filter reset.
		Lock l = lock.readLock();
		l.lock();
		try{
			traverseNodes(node);
		}finally
		{
			l.unlock();
		}
	}

	public void fillPath(Path path,int color)
	{
		
		getPaint().setStrokeJoin(Paint.Join.ROUND);
		getPaint().setPathEffect(null);
		getPaint().setStrokeCap(Paint.Cap.BUTT);
		getPaint().setStrokeWidth(1);
		// FILL_AND_STROKE at width 1 grows the fill by half a pixel past the path edge.
		getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		getPaint().setColor(color);
		
		getCanvas().drawPath(path, getPaint());
	}
	public void strokePath(Path path,DaltetroDomVector vector)
	{
		DaltetroDomColor color = vector.getStrokeColor();
		getPaint().setDither(true);
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeCap(Paint.Cap.ROUND);
		getPaint().setStrokeJoin(Paint.Join.ROUND);
		// The stroke color must be non-null; execute(DaltetroDomVector) routes here only in that
		// case.
		getPaint().setColor(color.argb());
		getPaint().setScaledStrokeWidth(vector.getLineWidth());
		
		getCanvas().drawPath(path, getPaint());
			
	}

	protected void drawStamp(DaltetroDomStamp stamp,RectF bounds,boolean isActive,boolean overhang)
	{
		 ((StampCanvasRenderer)renderer).draw(canvas, paint, stamp, bounds, isActive,overhang);
	}

	private void clipToDocument(DaltetroDomDocument document)
	{
		DaltetroDomRect frame = document.getFrame();
		RectF frameRect = frame.getRectF();
		if(matrix!=null)
		{
			RectF r = new RectF(frameRect);
			matrix.mapRect(r);
			
			// For example, a frame mapped to (-100,-100,2000,3000) contains a 1080x1920 view, so
			// the clip is the view; a frame smaller than the view is clipped to only when
			// clipToBounds is set. The clip is not saved or restored here.
			if(this.clipWidth!=0 && this.clipHeight!=0)
			{
				RectF clipRect = new RectF(0,0,this.clipWidth,this.clipHeight);
				if(r.contains(clipRect))
				{
					getCanvas().clipRect(clipRect);
				}else{
					if(this.clipToBounds)
						getCanvas().clipRect(r);
				}
				
			}else
			getCanvas().clipRect(r);
			
		}
	}
	
	public ShapePaint getPaint() {
		
		return paint;
	}

	public RenderTheme getRenderer() {
		return renderer;
	}

	public void execute(DaltetroDomVector vector)
	{
		if(filter!=null && !filter.isDifferentFrom(vector))
			return;
		if(vector.getAndroidPath()!=null)
		{
			Path p = vector.getAndroidPath();
			
			TransformMatrix transform = matrix;
			// Path.transform changes the path object that getAndroidPath returned.
			if(transform!=null)
				p.transform(transform);
			// A null stroke color selects a fill. fillPath can be overridden, so a subclass
			// outline applies here too.
			boolean fill = vector.getStrokeColor()==null;
			if(fill)
			{
				if(effectsEnabled)
					shadowEffect.draw(theme, getCanvas(), getPaint(), 0,p);
				fillPath(p, vector.getFillColor().argb());
			
				
			}else
			{
				strokePath(p, vector);
			}
		}
	}
	public void setEffectsEnabled(boolean v)
	{
		effectsEnabled = v;
	}
	public void execute(DaltetroDomArrow arrow) {
		if(filter!=null && !filter.isDifferentFrom(arrow))
			return;
		DaltetroDomColor strokeColor = arrow.getFillColor();
		Path p= arrow.getAndroidPath();
		TransformMatrix transform = matrix;
		if(transform!=null)
			p.transform(transform);
		
		if(effectsEnabled)
			shadowEffect.draw(theme, getCanvas(), getPaint(), 0,p);
		fillPath(p,strokeColor.argb());
	}

	protected void drawText(DaltetroDomText t,float[] origin)
	{
		TextPainter painter = textPainterFactory.getTextPainter(t);
		// Reconfigured on each draw, so theme and effect changes apply to the next text drawn.
		painter.configure(theme,effectsEnabled);
		painter.drawText(t,origin,paint,canvas);
				
	}
	public void execute(DaltetroDomBitmap bitmap) {
		if(filter!=null && !filter.isDifferentFrom(bitmap))
			return;
		Bitmap b = bitmap.getBitmap();
		if(b!=null)
		{
			DaltetroDomRect frame = bitmap.getFrame();
			
			Rect destRect = frame.getRect();
			RectF destRectF = new RectF(destRect);
			// save and restore bracket the crop clip, so it does not leak to the nodes after this
			// one.
			canvas.save();
			if(bitmap.getCropRect()!=null)
			{
				RectF cropRect = bitmap.getCropRect().getRectF();
				matrix.mapRect(cropRect);
				canvas.clipRect(cropRect);
			}
			matrix.mapRect(destRectF);
			// Rounds the mapped destination to whole pixels, writing into the frame's rect object.
			destRectF.round(destRect);
			
			try{
				getCanvas().drawBitmap(b, null, destRect, getPaint());
			}catch (NullPointerException e) {
				
				// Retries with an explicit source rect covering the whole bitmap.
				getCanvas().drawBitmap(b,new Rect(0,0,b.getWidth(),b.getHeight()), destRect, getPaint());		
			}
			canvas.restore();
			
			
		}
	}

	public void setBackgroundColor(int value)
	{
		backgroundColor = value;
	}
	
	public void execute(DaltetroDomText text) {

		if(filter!=null && !filter.isDifferentFrom(text))
			return;
		
		float[] origin = new float[]{text.getOrigin().getX(),text.getOrigin().getY()};
		// Maps the origin into view coordinates; the text size comes from the font through the
		// paint's scaling.
		matrix.mapPoints(origin);
		DaltetroDomFont f = text.getFont();
		
		getPaint().setScaledTextSize(f.getSize());
		
		
		drawText(text, origin);
		
		
		
	}

	public void execute(DaltetroDomStamp stamp) {
		drawStampWithBounds(stamp, false);
	}
	public Canvas getCanvas()
	{
		return canvas;
	}
	public TransformMatrix getMatrix()
	{
		return matrix;
	}
	public void setCanvas(Canvas canvas)
	{
		
		Lock l = lock.writeLock();
		l.lock();
		this.canvas = canvas;
		if(this.canvas!=null)
		{
			ShadowRendererFactory rendererFactory = ShadowRendererFactory.getInstance();		
			// Each new canvas gets its own shadow renderer. The stamp renderer, if already set,
			// receives the theme and the stroke renderer.
			shadowEffect = rendererFactory.getRenderer(this.canvas);
			this.glowEffect = rendererFactory.getStrokeRenderer();
			if(renderer!=null)
			{
				((StampCanvasRenderer)renderer).setShadowStyle(theme);
				((StampCanvasRenderer)renderer).setShadowEffect(glowEffect);
		
			}
		}
		l.unlock();
	}
	
	public void setMatrix(TransformMatrix m)
	{
		
		Lock l = lock.writeLock();
		l.lock();
		try{
			this.matrix = m;
			// The paint also gets the matrix, so its scaled widths and sizes follow the view
			// transform.
			if(paint!=null)
				paint.setMatrix(m);
		}finally{
			l.unlock();
		}
	}
	
	public void setPaint(ShapePaint paint)
	{
		
		Lock l = lock.writeLock();
		l.lock();
		this.paint = paint;
		l.unlock();
	}
	
	
	/** Whether this host draws whole documents (true) or only the nodes being edited. */
	public void setRenderingDocument(boolean renderingDocument)
	{
		this.renderingDocument = renderingDocument;
	}

	public boolean isRenderingDocument()
	{
		return renderingDocument;
	}

	// The views name the members above differently.
	public TransformMatrix getTransform() { return getMatrix(); }
	public TransformMatrix getModelToViewMatrix() { return getMatrix(); }
	public void setTransform(TransformMatrix m) { setMatrix(m); }
	public RenderTheme getStampSet() { return getRenderer(); }
	public void setStampSet(RenderTheme stampRenderer) { setRenderer(stampRenderer); }
	public void setShadow(ShadowParams shadow) { setTheme(shadow); }
	public void setDrawingShadows(boolean drawingShadows) { setEffectsEnabled(drawingShadows); }
	public void setScreenSize(int width, int height) { setClipSize(width, height); }
	public void renderDocument(DaltetroDomDocument doc, DomNodeHolder filter) { drawDocumentFiltered(doc, filter); }
	public void drawDocument(DaltetroDomDocument doc, DomNodeHolder filter) { drawDocumentFiltered(doc, filter); }
	public void render(DaltetroDomDocument doc) { drawDocumentFiltered(doc, null); }
	public void setModelToViewTransform(TransformMatrix m) { setMatrix(m); }
	public void setShapePaint(ShapePaint paint) { setPaint(paint); }
	public void setRenderTheme(RenderTheme stampRenderer) { setRenderer(stampRenderer); }
	public void setShadowParams(ShadowParams shadow) { setTheme(shadow); }
	public void setViewSize(int width, int height) { setClipSize(width, height); }
	/** Off screen there is no view to clip to, only the document. */
	public void setOffscreen(boolean offscreen) { if (offscreen) setClipSize(0, 0); }

	public void setClipToBounds(boolean clipToBox)
	{
		this.clipToBounds = clipToBox;
	}
	public void setClipSize(int w,int h)
	{
		clipHeight = h;
		clipWidth = w;
	}


	protected void traverseNodes(DaltetroDomNode node)
	{
			// Resets the paint at the start of each traversal: no path effect, anti-aliasing,
			// dither, bold sans-serif, round joins and no shadow.
			if(getPaint()!=null)
			{
				getPaint().setPathEffect(null);
				getPaint().setAntiAlias(true);
				getPaint().setDither(true);
				getPaint().setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				getPaint().setStrokeJoin(Paint.Join.ROUND);
				getPaint().clearShadowLayer();
			}
			super.traverseNodes(node);		
	
	}

	public void setTheme(ShadowParams t)
	{
		this.theme = t;
		// The stamp renderer gets the new theme only on a later setRenderer or setCanvas call.
		textPainterFactory.setTheme(t);
	}
	public void setRenderer(RenderTheme renderer)
	{
		this.renderer = renderer;

		// Pushes the theme and stroke renderer already held, so setRenderer and setCanvas can be
		// called in either order.
		if(this.theme!=null)
			((StampCanvasRenderer)this.renderer).setShadowStyle(theme);
		
		if(glowEffect!=null)
		{
			((StampCanvasRenderer)this.renderer).setShadowEffect(glowEffect);
		
		}
	}

	
	public void drawStampWithBounds(DaltetroDomStamp stamp,boolean isCurrent)
	{
		
		if(filter!=null && !filter.isDifferentFrom(stamp))
			return;
		
		if(renderer==null)
			return;
		
		
		
		DaltetroDomRect frame = stamp.getFrame();
		
		// bounds is shared scratch, so the map and draw run under its monitor. isCurrent is passed
		// as the overhang flag, and the active flag is always false.
		synchronized (bounds) {
			bounds.set(frame.getX(), frame.getY(), frame.getRight(), frame.getBottom());
			matrix.mapRect(bounds);

			drawStamp(stamp,bounds,false,isCurrent);
		}
		
	}
	public void drawDocument(DaltetroDomDocument doc)
	{ 

		Lock l = lock.readLock();
		l.lock();
		try{
			if(backgroundColor!=null)
			{
				canvas.drawColor(backgroundColor);
			}
		
			
			// Clears any filter from a previous filtered draw. This path does no clipping and does
			// not check for a null matrix.
			filter = null;
			traverseNodes(doc);
		}finally{
			l.unlock();
		}
	}
	public void drawDocumentFiltered(DaltetroDomDocument doc,DomNodeHolder filter)
	{ 

		
		Lock l = lock.readLock();
		l.lock();
		try{
			if(doc==null ||  matrix==null)
				return;
			// Clips before the background fill, so the background covers only the clipped area.
			clipToDocument(doc);
			if(this.backgroundColor!=null)
			{
				getCanvas().drawColor(this.backgroundColor);
			}
			
			this.filter = filter;
			traverseNodes(doc);
		}finally{
			l.unlock();
		}
	}
	
}
