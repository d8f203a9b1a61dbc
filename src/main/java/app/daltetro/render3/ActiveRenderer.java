/*
 * Draws the nodes being edited on top of what CanvasHost draws, with one visitor method for each
 * kind of active node. Each method sets up the shared paint and then draws onto the host canvas in
 * view coordinates. A paint setting is not reset between calls, so each method sets every style,
 * cap and color it relies on. The stroke color and stroke width set here add an outline beneath
 * paths drawn through fillPath and strokePath. This also covers DOM vectors and arrows, because
 * the base class calls those methods.
 */
package app.daltetro.render3;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.views.active.ActiveGroupView;
import com.evernote.skitchkit.views.active.ActiveText;
import com.evernote.skitchkit.views.active.ActiveText2;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveVectorBase;
import com.evernote.skitchkit.views.active.ArrowShape;
import com.evernote.skitchkit.views.active.CropAction;
import com.evernote.skitchkit.views.active.PendingStamp;
import com.evernote.skitchkit.views.active.RectDrawingTracker;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TransformedStamp;

import app.crop.CropHandleDrawer;
import app.stamp.StampCanvasRenderer;
import app.textmeasure.TextMeasurerFactory;

public class ActiveRenderer extends CanvasHost implements DrawingVisitor
	{
		/**
		 * Scratch rect reused for each group and transformed-stamp draw; the synchronized blocks
		 * keep two draws from overwriting it at once.
		 */
		private RectF tempRect = new RectF();
		private CropHandleDrawer helper  = new CropHandleDrawer();


		/**
		 * Outline color for fillPath, strokePath and drawText; it is kept in step with the text
		 * painters by setStrokeColor.
		 */
		private int strokeColor;
		/**
		 * Extra outline width; zero or less turns the outline off in fillPath and strokePath.
		 */
		private float strokeWidth;

		public void setStrokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
		}

		public void setStrokeColor(int color) {
			textPainterFactory.setColor(color);
			this.strokeColor = color;
		}

		private void drawTextBox(DaltetroDomText t,int color,float left) {
			RectF r = new TextMeasurerFactory(getMatrix()).createMeasurer().getBoundingBox(t);

			r.left+=left;
			r.right+=left;
			
			// Half the ascent both shifts the box vertically and pads it sideways. For example, an
			// ascent of -20 gives p = -10, so the box moves up 10 and inset(-10, 0) widens it by
			// 10 on each side.
			float p = getPaint().ascent()/2;
			
			r.offset(0,getPaint().ascent()/2);
			r.inset(p, 0);
			getPaint().setStyle(Paint.Style.STROKE);
			getPaint().setStrokeWidth(1);
			getPaint().setColor(color);
			getCanvas().drawRect(r, getPaint());		
		}
		
		public void execute(ArrowShape arrow) {
			DaltetroDomColor color = arrow.getFillColor();
			// Calls the base fill directly, so arrows drawn here get no outline.
			super.fillPath(arrow.getAndroidPath(),color.argb());
		
		}
		
		public void fillPath(Path path,int color)
		{
			
			getPaint().setStrokeJoin(Paint.Join.ROUND);
			getPaint().setPathEffect(null);
			getPaint().setStrokeCap(Paint.Cap.BUTT);
			getPaint().setStrokeWidth(strokeWidth);
			getPaint().setStyle(Paint.Style.STROKE);
			getPaint().setColor(strokeColor);
			
			// The outline is drawn first and the fill then covers its inner half. With strokeWidth
			// 6, a band about 3 wide shows outside the shape.
			if(strokeWidth>0)
				canvas.drawPath(path, getPaint());
			
			super.fillPath(path, color);
		}
		public void strokePath(Path path,DaltetroDomVector vector)
		{

			if(strokeWidth>0)
			{
				getPaint().setDither(true);
				getPaint().setStyle(Paint.Style.STROKE);
				getPaint().setStrokeCap(Paint.Cap.ROUND);
				getPaint().setStrokeJoin(Paint.Join.ROUND);
				getPaint().setColor(strokeColor);
				getPaint().setScaledStrokeWidth(vector.getLineWidth());
				
				// Widens the outline past the vector's own scaled line width. The base stroke
				// drawn afterwards covers the middle, leaving strokeWidth/2 of outline on each
				// side.
				getPaint().setStrokeWidth(getPaint().getStrokeWidth()+strokeWidth);
				
				getCanvas().drawPath(path, getPaint());
			}	
			super.strokePath(path, vector);
		
		}
		
		protected void drawText(DaltetroDomText text,float[] origin)
		{
			// The color is set before the painter is fetched, so the painter draws in the outline
			// color.
			textPainterFactory.setColor(strokeColor);
				TextPainter painter = textPainterFactory.getTextPainter(text);
				painter.draw(text,origin,getPaint(),getCanvas());
		}
		
		public ActiveRenderer()
		{			
			// Replaces the factory made by the field initializer; no theme or color has been set
			// on it yet at this point.
			textPainterFactory = new TextPainterFactory();
		}
		
		public void execute(ActiveVector vector) {
			// a missing path or color is skipped rather than aborting the traversal
			try {
				DaltetroDomColor color = vector.getStrokeColor();
				// A zero argb counts as no stroke, and the vector is filled with its fill color
				// instead, at the line width plus 2.
				if (color != null && color.argb() != 0) {
					getPaint().setStrokeCap(Paint.Cap.ROUND);
					getPaint().setStrokeWidth(vector.getLineWidth() + 2);
					getPaint().setDither(true);
					getPaint().setStyle(Paint.Style.STROKE);
				} else {
					color = vector.getFillColor();
					getPaint().setStrokeCap(Paint.Cap.BUTT);
					getPaint().setStyle(Paint.Style.FILL);
				}
				getPaint().setColor(color.argb());
				Path path = vector.getAndroidPath();
				getCanvas().drawPath(path, getPaint());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		public void execute(ActiveGroupView group) {

			synchronized (tempRect) {
				// The frame goes to the stamp renderer unmapped, as active and with overhang.
				DaltetroDomRect bounds = new DaltetroDomRect(group.getFrame());
				tempRect.set(bounds.getX(), bounds.getY(), bounds.getRight(), bounds.getBottom());
				drawStamp(group, tempRect,  true,true);
			}
					
		}

		public void execute(ActiveText text) {
	
		}

		
		
		public void execute(ActiveText2 text) {
			
			// Maps the model origin through the view matrix before the text is drawn at it.
			float[] origin = new float[]{text.getOrigin().getX(),text.getOrigin().getY()};
			getMatrix().mapPoints(origin);
			DaltetroDomFont f = text.getFont();
			
			getPaint().setScaledTextSize(f.getSize());
			
			
			drawText(text, origin);
			// The box uses the text's fill color, while the text uses the outline color set in
			// drawText.
			drawTextBox(text, text.getFillColor().argb(),0);	
			
		}

		public void execute(TextEditNode editNode) {

			DaltetroDomText text = editNode.getTextNode();
			DaltetroDomPoint o = text.getOrigin();
			DaltetroDomFont f = text.getFont();
			
			// Returns before any mapping or size change, so the paint is left as it was.
			if ( o==null ) {
				return;
			}
			float[] origin = new float[]{o.getX(),o.getY()};
			getMatrix().mapPoints(origin);
			float x = 0;
			origin[0]-=x;
			
			getPaint().setScaledTextSize(f.getSize());
			
			
			drawText(text, origin);
			drawTextBox(editNode.getTextNode(), text.getFillColor().argb(),-x);	
		}

		public void execute(CropAction crop) {
			
			helper.drawCropFrame(canvas, getPaint(), crop);

		}

		/**
		 * Draws nothing without a path, or when both the stroke color and the fill color are null.
		 */
		public void execute(ActiveVectorBase vector) {
			if(vector.getAndroidPath()!=null)
			{
				
				DaltetroDomColor color = vector.getStrokeColor();
				if(color!=null)
				{
					getPaint().setStrokeCap(Paint.Cap.ROUND);
					getPaint().setStrokeWidth(vector.getLineWidth());
					
					// Clears any shadow for strokes whose alpha is under 0.90; more opaque strokes
					// keep the shadow the paint already carries.
					if (vector.getStrokeColor().getAlpha() < .90) {
						getPaint().setShadowLayer(0, 0, 0, 0);
					}
					getPaint().setDither(true);
					getPaint().setStyle(Paint.Style.STROKE);
				}else
				{
					color = vector.getFillColor();
					getPaint().setStrokeCap(Paint.Cap.ROUND);
					
					getPaint().setStyle(Paint.Style.FILL);
				}
				if(color==null)
					return;
				getPaint().setColor(color.argb());
				Path path = vector.getAndroidPath();
				getCanvas().drawPath(path, getPaint());
			}
		}

		public void execute(TransformedStamp stamp) 
		{
			// Throws ClassCastException if the host renderer is not a StampCanvasRenderer.
			StampCanvasRenderer renderer = (StampCanvasRenderer)getRenderer();
			
			
			synchronized (tempRect) {
				DaltetroDomRect bounds = new DaltetroDomRect(stamp.getFrame());
				tempRect.set(bounds.getX(), bounds.getY(), bounds.getRight(), bounds.getBottom());
				renderer.draw(getCanvas(), getPaint(), stamp, tempRect, false,false);
			}

			
		}

		public void execute(PendingStamp stamp) 
		{
			// Uses the stamp's own renderer and frame rather than the host's renderer and the view
			// matrix, and skips the stamp if either is missing.
			StampCanvasRenderer renderer = (StampCanvasRenderer)stamp.getRenderer();
			if(renderer==null || stamp.getFrame()==null)
				return;
			renderer.draw(getCanvas(), getPaint(), stamp, stamp.getFrame().getRectF(), true,false);
		}

		
		public void execute(DaltetroDomStamp stamp) {
			// Passes true as the overhang flag, while the base class passes false.
			this.drawStampWithBounds(stamp, true);
			
		}

		public void execute(RectDrawingTracker tracker) {
			// Semi-transparent black (alpha 0x88) over the tracked area, drawn with no shadow.
			getPaint().setColor(0x88000000);
			getPaint().setStyle(Paint.Style.FILL);

		
			getPaint().setShadowLayer(0,0,0,0);

			canvas.drawRect(tracker.getBounds(), getPaint());
		}


	}
