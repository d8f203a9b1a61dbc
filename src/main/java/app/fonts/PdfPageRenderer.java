/*
 * Draws one Daltetro page's annotations over an existing PDF page through a PdfStamper. renderPage
 * must run first: it takes the page's over-content, its rotated size and the document frame, then
 * traverses the nodes. The traversal calls an execute method per node, and these read that shared
 * state. Vectors and arrows are parsed from SVG path data and filled or stroked. Text is laid out
 * line by line through FontRegistry. Stamps go to StampPdfRenderer, while bitmaps and plain nodes
 * draw nothing. exportDocument is separate: it hands every page's snippets to PdfSnippetWriter.
 */
package app.fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import app.export.pdf.PageSource;
import app.export.pdf.PdfSnippetWriter;
import app.export.pdf.Snippet;
import app.export.pdf.SnippetPageSplitter;
import app.path.PathBuilder;
import app.render.DomRenderer;
import shadow.ShadowBitmap;
import shadow.ShadowBitmapCreator;
import shadow.ShadowCreator;
import shadow.ShadowParams;
import app.stamp.StampPdfRenderer;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Render single Daltetro pdf page to current document
 *
 */
public class PdfPageRenderer extends DaltetroDomTraverser implements DomRenderer{
	
	/**
	 * Built lazily for the first shadowed arrow, then reused.
	 */
	private ShadowCreator shadowRenderer;
	private StampPdfRenderer stampRenderer;
	private FontRegistry fontRegistry;
	private PdfStamper writer;
	/**
	 * Set by renderPage. Every execute method dereferences it, so they need renderPage first.
	 */
	private PdfContentByte content;
	/**
	 * Document frame in Daltetro units; assigned only when renderPage gets a non-null document.
	 */
	private RectF frame;
	/**
	 * Page size after applying the page's rotation.
	 */
	private Rectangle pageTransform;
	private DaltetroDomDocument document;
	private PdfReader pdfDocument;

	private ShadowParams shadow;

	/**
	 * setRotateContents makes iText rotate over-content on rotated pages to follow the page
	 * rotation. One FontRegistry, Helvetica first, serves every page.
	 */
	public PdfPageRenderer(RenderContext renderContext){
		this.writer = renderContext.getWriter();
		this.writer.setRotateContents(true);
		this.pdfDocument = renderContext.getPdfDocument();
		this.stampRenderer = new StampPdfRenderer(renderContext.getResources());
		this.fontRegistry = new FontRegistry();
	}

	// Draws the vector with its fill and stroke
	@Override
	public void execute(DaltetroDomVector vector){
			drawVector(vector);
	}
	
		
	@Override
	public void execute(DaltetroDomArrow arrow){
			drawVector(arrow);
	}
	
	@Override
	public void execute(DaltetroDomText text){
		// The outer save/restore is balanced even for null or label text, so no text state leaks
		// to the next node.
		content.saveState();

		if (text != null && text.getTextStyle() != DaltetroDomText.TextStyle.LABEL_TEXT) {
			try {

				// The shadow copy goes first so it lies underneath: 10% opacity, moved 1.7 times
				// getScale down in PDF space. Paragraph text gets no shadow.
				if (shadow != null && text.getTextStyle() != DaltetroDomText.TextStyle.PARAGRAPH_TEXT){
					content.saveState();
					applyOpacity( 0.1f );
					content.transform(AffineTransform.getTranslateInstance(0, -1.7f * getScale()));
					try {
						drawText(text, new BaseColor(0x40000000), false);
					} finally {
						content.restoreState();
					}
				}

				// Bubble text gets a stroked outline in the stroke colour, then the fill is drawn
				// on top.
				if (text.getTextStyle() == DaltetroDomText.TextStyle.BUBBLE_TEXT){
					drawText(text, new BaseColor(text.getStrokeColor().argb()), false);
				}

				drawText(text, new BaseColor(text.getFillColor().argb()), true);

			} catch (Exception ignored) {
				// A failing text node is only printed. The restoreState below still balances the
				// save.
				ignored.printStackTrace();
			}
		}
		content.restoreState();
	}
	
	@Override
	public void execute(DaltetroDomStamp stamp) {
		content.saveState();
		// Maps the top-left-origin Daltetro frame into PDF bottom-left space by moving to the page
		// corner, going up by the height, and flipping y.
		content.transform( AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom()) );
        content.transform( AffineTransform.getTranslateInstance(0, pageTransform.getHeight()) );
        content.transform( AffineTransform.getScaleInstance(1, -1));
		// Stamps get the flipped, top-left-origin space but not the frame-to-page scale used for
		// vectors.
		stampRenderer.drawStamp(content, stamp, stamp.getFrame().getRectF(), pageTransform.getHeight());
		content.restoreState();
	}
	
	/**
	 * Bitmap nodes are not drawn here.
	 */
	@Override
	public void execute( DaltetroDomBitmap image ){
	}

	/**
	 * One ExtGState sets fill and stroke opacity together. It lasts until the enclosing
	 * restoreState.
	 */
	private void applyOpacity( float alpha ) {
		PdfGState gsDict = new PdfGState();
        gsDict.setFillOpacity(alpha);
        gsDict.setStrokeOpacity(alpha);
        content.setGState(gsDict);
	}
	
	@Override
	public void execute(DaltetroDomNode node) {}

	/**
	 * This is a ratio of areas, not lengths. A 600x800 page over a 300x400 frame gives 480000 /
	 * 120000 = 4, although each side only doubles.
	 */
	private float getScale() {
		float pageArea = pageTransform.getHeight() * pageTransform.getWidth();
		float frameArea = frame.height() * frame.width();
		return pageArea / frameArea;
	}

	private void drawVector( DaltetroDomVector vector ) {

		content.saveState();

		boolean stroking = vector.getStrokeColor() != null;
		boolean filling = vector.getFillColor() != null;
		boolean arrowing = vector instanceof DaltetroDomArrow;

        // Moves to the page corner, then up by the height, then flips y, so path coordinates count
        // down from the top.
        content.transform( AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom()) );
        content.transform( AffineTransform.getTranslateInstance(0, pageTransform.getHeight()) );
        content.transform( AffineTransform.getScaleInstance(1, -1));

		if (document != null) {
			// Stretches the frame onto the page per axis. For example, a 300-wide frame on a
			// 600-wide page doubles every x.
			content.transform(AffineTransform.getScaleInstance(pageTransform.getWidth() / frame.width(), pageTransform.getHeight() / frame.height()));
		}

		// Only arrows get a bitmap shadow. Its opacity comes from the shadow colour's alpha.
		if (arrowing && shadow != null) {
			content.saveState();
			// An Android alpha of 0xff gives opacity 1 and 0x80 gives about 0.5.
			applyOpacity( Color.alpha( shadow.getColor() ) / (float)0xff );

			PathBuilder parser = new SvgPathParser();
			parser.parseData( vector.getPath() );
			RectF bounds = parser.getBounds();

			// A second translate-and-flip undoes the y flip, so the image is not drawn upside
			// down. Its y then counts from the bottom: page height minus the path's bottom.
			content.transform( AffineTransform.getTranslateInstance(0, pageTransform.getHeight()) );
			content.transform( AffineTransform.getScaleInstance(1, -1));

			if ( shadowRenderer == null ) {
				shadowRenderer = new ShadowBitmapCreator();
				Paint paint = new Paint();
				paint.setStrokeJoin( Paint.Join.ROUND );
				paint.setAntiAlias(true);
				paint.setStrokeCap(Paint.Cap.BUTT);
				paint.setStrokeWidth(0);
				paint.setStyle( Paint.Style.FILL );
				if ( shadow != null ) {
					paint.setColor(shadow.getColor());
					paint.setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
				}
				((ShadowBitmapCreator)shadowRenderer).setPaint( paint );
			}
			// Radius and offset are multiplied by getScale to match the page size. From here the
			// local shadow is the bitmap, and this.shadow still means the parameters.
			ShadowBitmap shadow = ((ShadowBitmapCreator) shadowRenderer).createShadowBitmap( vector.getAndroidPath(), this.shadow.getRadius() * getScale(), 0, this.shadow.getDy() * getScale() );
			Bitmap bmp = shadow.getBitmap();
			if ( bmp != null ) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				try {
					Image image = Image.getInstance( stream.toByteArray()) ;
					image.setAbsolutePosition( bounds.left - shadow.getOffsetX(), pageTransform.getHeight() - bounds.bottom - shadow.getOffsetY() );
					content.addImage(image);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				// The bitmap is freed once its PNG bytes have been taken.
				bmp.recycle();
			}
			content.restoreState();
		}

		// Cap and join 1 are round. Opacity is applied only below 0.9, so an alpha of 0.95 draws
		// fully opaque.
		if (stroking) {
            float strokeWidth = vector.getLineWidth();
			content.setLineWidth(strokeWidth);
			content.setLineCap(1);
			content.setLineJoin(1);
			
			if ( vector.getStrokeColor().getAlpha() < 0.9f )
				applyOpacity( vector.getStrokeColor().getAlpha() );
			
			content.setColorStroke(new BaseColor(vector.getStrokeColor().argb()));
		}

		if (filling) {
			// applyOpacity sets both opacities, so when stroke and fill alphas are both below 0.9
			// the fill's value, set last, applies to both. With 0.5 and 0.3, both draw at 0.3.
			if ( vector.getFillColor().getAlpha() < 0.9f )
				applyOpacity( vector.getFillColor().getAlpha() );

			content.setColorFill(new BaseColor(vector.getFillColor().argb()));
		}
		
		// Segments are replayed in path order to build the path. The paint operator below then
		// chooses fill, stroke or both.
		SvgPathParser parser = new SvgPathParser();
		parser.parseData(vector.getPath());
		
		List<PathSegment> segments = parser.parseSegments();
		if (content != null && segments != null) {
			for (int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex){
				PathSegment segment = segments.get(segmentIndex);
				segment.drawTo(content);
			}
		}
		
		if (stroking) {
			if (filling)
				content.fillStroke(); // fill and stroke
			else
				content.stroke(); // stroke only
		} else if (filling){
			content.fill(); // fill only
		}

		content.restoreState();
	}

	private void drawText(DaltetroDomText text, BaseColor color, boolean filling) throws DocumentException, IOException {

 		String str = text.getText();
		
		DaltetroDomPoint location = text.getOrigin();
		float fontSize = text.getFont().getSize();
		// Right alignment follows the node's stored direction; layoutText detects direction again
		// for each line.
		int alignment = text.getDirection() == DaltetroDomText.TextDirection.RIGHT_TO_LEFT ? PdfContentByte.ALIGN_RIGHT : PdfContentByte.ALIGN_LEFT;
		
		content.saveState();
		content.beginText();
		try {

		float x = location.getX();
		float y = location.getY();
        String[] lines = str.split("\n");
        
        float pageHeight = pageTransform.getHeight();

		if (alignment == PdfContentByte.ALIGN_RIGHT) {
			Phrase chunks;

			float maxLineWidth = -1;

			for (String line : lines) {
				chunks = fontRegistry.process(line);
                float lineWidth = 0;
                for (Chunk chunk : chunks.getChunks()) {
                    lineWidth += chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), fontSize);
                }
                maxLineWidth = Math.max(lineWidth, maxLineWidth);
			}
			
			x = x + maxLineWidth;
		}
		
		// Turns the top-down Daltetro y into PDF space, for example 100 on an 800 high page gives
		// 700.
		y = pageHeight - y;

		// Draw the text
		BaseFont itextFont;
		try {
			// This font only sets an initial state; each chunk sets its own font below.
			// Helvetica-Bold is the fallback.
			itextFont = fontRegistry.findFontForText(text.getText());
		} catch (MissingFontException ex) {
			itextFont = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
		}
		
		content.setFontAndSize(itextFont, fontSize);

		// Mode 0 fills glyphs. Mode 1 strokes outlines at 0.22 times the size, so 4.4 for size 20.
		if (filling) {
			content.setLineWidth(0);
			content.setColorFill(color);
			content.setTextRenderingMode(0);
		} else {
			content.setLineWidth(0.22f * fontSize);
			content.setLineCap(1);
			content.setLineJoin(1);
			content.setColorStroke( color );
			content.setTextRenderingMode(1);
		}

		// Map the document frame onto the page
		if (document != null) {
			content.transform(AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom()));
			content.transform(AffineTransform.getScaleInstance(pageTransform.getWidth() / frame.width(), pageTransform.getHeight() / frame.height()));
			content.transform(AffineTransform.getTranslateInstance(0, frame.height() - pageTransform.getHeight()));
		}
		
		// Line n sits 1.2 times the font size n times below y, so even the first line drops. Size
		// 10 gives 12, 24, 36.
		int shift = 1;

        for (String line : lines) {

            // Calculate y shift
        	float yShift = (1.2f * fontSize) * shift++;

            // The int truncates every step. In right alignment xShift falls by each chunk's width,
            // placing chunks leftwards from the edge.
            int xShift = 0;

            Phrase chunks = fontRegistry.layoutText(line, true);
            for (Chunk chunk : chunks.getChunks()) {
                content.setFontAndSize(chunk.getFont().getBaseFont(), fontSize);
                    String chunkText = chunk.getContent();
                    content.showTextAligned(alignment, chunkText, x + xShift, y - yShift, 0);
                    float chunkWidth = chunk.getFont().getBaseFont().getWidthPoint(chunkText, fontSize);
                    xShift = (int) (alignment == PdfContentByte.ALIGN_RIGHT ? xShift - chunkWidth : xShift + chunkWidth);
                }
            }

		} finally {
		// Runs even when font creation throws, so text and graphics state blocks stay balanced.
		content.endText();

		content.restoreState();
		}
		
	}

	/**
	 * Sets the shared state every execute method depends on, then walks the nodes.
	 */
	public void renderPage(DaltetroDomDocument document, int pageNumber){

		if (writer != null)
			content = writer.getOverContent( pageNumber );

		this.document = document;
        pageTransform = pdfDocument.getPageSize( pageNumber );
        float rotation = pdfDocument.getPageRotation( pageNumber );
        // Each 90 degrees applies one rotate, which swaps width and height. A rotation of 270 runs
        // three times and ends swapped.
        while (rotation>0){
			rotation -= 90;
			pageTransform = pageTransform.rotate();
		}

        if (document != null)
            this.frame = this.document.getFrame().getRectF();

		super.traverseNodes(document);
	}
	
	/**
	 * All pages' snippets are collected into the first page's list and written in one
	 * PdfSnippetWriter pass. Zero pages writes nothing.
	 */
	public void exportDocument( DaltetroMultipageDomDocument document, Resources resources, Context context, Uri uri, String windowId) throws Exception {
		List<Snippet> snippets = null;

        if (document.getNumberOfPages() >= 1) {
        	for (int i = 0; i < document.getNumberOfPages(); i++) {
        		DaltetroDomDocument subDocument = document.getPage(i);
        		SnippetPageSplitter splitter = new SnippetPageSplitter(subDocument);

        		if (snippets == null)
					snippets = splitter.buildSnippets();
				else
					snippets.addAll( splitter.buildSnippets() );
        	}

        	PageSource pageSource = new PageSource();
        	pageSource.setSnippets(snippets);
        	pageSource.setDocument(document);

        	PdfSnippetWriter snippetWriter = new PdfSnippetWriter(writer, pageSource, resources, context, uri, windowId);
        	snippetWriter.buildPdf();
        }
	}

    /**
     * Null turns off text and arrow shadows. Set it before rendering for it to take effect.
     */
    public void setShadowStyle(ShadowParams shadow) {
        this.shadow = shadow;
    }

	/**
	 * The flag is ignored.
	 */
	@Override
	public void setFlag(boolean b) {
	}
	
}
