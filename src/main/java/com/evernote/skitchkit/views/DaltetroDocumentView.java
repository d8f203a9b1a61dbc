/*
 * Renders the whole document held by a DocumentCanvas: a one-pixel gray border around the document
 * frame mapped into view coordinates, then the document through a CanvasHost with a white or
 * transparent background and a shadow. The view observes its DocumentCanvas; each change re-syncs
 * transform, screen size, highlighted node and stamp set, then posts a redraw. setDocument creates
 * a DocumentCanvas on first use.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.markup.DocumentCanvas;
import app.node.DomNodeHolder;
import app.stamp.ElbeTixFactory;

import drawing.PdfSummaryConfigFactory;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.daltetro.render2.ShapePaint;

import elbetix.RenderResourceProvider;

import java.util.Observable;
import java.util.Observer;

import app.daltetro.render3.CanvasHost;

import app.daltetro.render3.RendererTransform;

import shadow.ShadowParams;

public class DaltetroDocumentView extends View implements Observer {
	private RendererTransform renderer;
	/**
	 * Holds the selected node; it is passed to renderDocument with the document.
	 */
	private DomNodeHolder highlighter;
	private int borderColor;
	protected DocumentCanvas viewState;

	private boolean backgroundTransparent;
	protected ShapePaint strokePaint;

	public DaltetroDocumentView(Context context) {
		super(context);
		initRenderer();
	}

	public DaltetroDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}

	public DaltetroDocumentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRenderer();
	}

	private void initRenderer() {
		highlighter = new DomNodeHolder(null);
		strokePaint = new ShapePaint();
		strokePaint.setAntiAlias(true);
		CanvasHost canvasHost = new CanvasHost();
		renderer = canvasHost;
		canvasHost.setPaint(strokePaint);
		// The field is still false when the constructors call this, so white is always chosen
		// here; setBackgroundTransparent changes it later.
		if (!backgroundTransparent) {
			((CanvasHost) renderer).setBackgroundColor(Color.WHITE);
		} else {
			((CanvasHost) renderer).setBackgroundColor(Color.TRANSPARENT);
		}

		renderer.setRenderingDocument(true);

		ShadowParams shadow = new PdfSummaryConfigFactory(getContext()).getShadow();

		((CanvasHost) renderer).setShadow(shadow);

		borderColor = getResources().getColor(android.R.color.darker_gray);
	}

	private void syncRenderer() {
		((CanvasHost) renderer).setTransform(viewState.getModelToViewTransform());
		((CanvasHost) renderer).setScreenSize(viewState.getScreenWidth(), viewState.getScreenHeight());
		highlighter.setNode(viewState.getActiveNode());

		// The stamp set is loaded once; after the renderer has one, later loader changes are
		// ignored.
		if (((CanvasHost) renderer).getStampSet() == null) {
			RenderResourceProvider elbeTixFactory = viewState.getElbeTixLoader();
			if (viewState.getElbeTixLoader() != null) {
				((CanvasHost) renderer).setStampSet(((ElbeTixFactory) elbeTixFactory).createStampSet());
			}
		}
	}

	public RendererTransform getRenderer() {
		return renderer;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (viewState != null) {
			viewState.deleteObserver(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(viewState != null) {
			if(viewState.getDocument() != null && viewState.getDocument().getFrame() != null) {
				Rect rect = viewState.getDocument().getFrame().getRect();

				// Maps the frame from model to view coordinates; frame (0,0,100,50) under a scale
				// of 2 becomes (0,0,200,100).
				Matrix matrix = viewState.getModelToViewTransform();
				if (matrix != null) {
					RectF rectf = new RectF(rect);
					matrix.mapRect(rectf);
					// Casting truncates toward zero, so 10.7 becomes 10.
					rect.set((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
				}

				strokePaint.setStrokeWidth(1f);
				strokePaint.setColor(borderColor);
				strokePaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(rect, strokePaint);
			}

			((CanvasHost) renderer).setCanvas(canvas);
			((CanvasHost) renderer).renderDocument(viewState.getDocument(), highlighter);
		}
	}

	public void setBackgroundTransparent(boolean backgroundTransparent) {
		this.backgroundTransparent = backgroundTransparent;
		if (!backgroundTransparent) {
			((CanvasHost) renderer).setBackgroundColor(Color.WHITE);
		} else {
			((CanvasHost) renderer).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setDocument(DaltetroDomDocument document) {
		if (viewState == null) {
			// Built on first call only; later documents reuse the same state.
			viewState = new DocumentCanvas();
			setViewState(viewState);
		}
		viewState.setDocument(document);
		invalidate();
	}

	public void setViewState(DocumentCanvas viewState) {
		if (this.viewState != null) {
			this.viewState.deleteObserver(this);
		}
		this.viewState = viewState;
		// A null state is allowed; onDraw then draws nothing.
		if (viewState != null) {
			viewState.addObserver(this);
			syncRenderer();
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		if (observable == viewState) {
			syncRenderer();
			// postInvalidate lets the change arrive from any thread.
			postInvalidate();
		}
	}
}
