/*
 * Final builder type whose package-private constructor passes the document name to BaseBuilder.
 */
package app.pelvelio;

public final class DigitalDocument extends BaseBuilder<DigitalDocument> {
  DigitalDocument(String documentName) {
    super(documentName);
  }
}
