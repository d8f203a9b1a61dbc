// Stand-in for iText's PdfImportedPage: a page of another PDF, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfImportedPage extends PdfTemplate {
    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage page) {
        super(page);
    }
}
