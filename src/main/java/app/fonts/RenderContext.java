/*
 * Carries the stamper, the reader of the PDF being stamped and Android resources to
 * PdfPageRenderer, whose constructor reads all three.
 */
package app.fonts;

import android.content.res.Resources;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class RenderContext {

	private PdfStamper writer;
	private PdfReader pdfDocument;
    private com.itextpdf.text.Document pageSize;
	private Resources resources;
	
	/**
	 * The pageSize argument is stored without a getter.
	 */
	public RenderContext(PdfStamper writer, PdfReader pdfDocument, com.itextpdf.text.Document pageSize, Resources resources) {
		this.writer = writer;
		this.pdfDocument = pdfDocument;
		this.pageSize = pageSize;
		this.resources = resources;
	}
	
	public PdfStamper getWriter() {
		return writer;
	}
	
	public PdfReader getPdfDocument() {
		return pdfDocument;
	}
	
	public Resources getResources() {
		return resources;
	}
}
