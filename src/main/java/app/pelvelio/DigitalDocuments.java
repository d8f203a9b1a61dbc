/*
 * Static factory that creates DigitalDocument builders with one fixed document name.
 */
package app.pelvelio;

public final class DigitalDocuments {

  public static DigitalDocument create() {
    return new DigitalDocument("NoteDigitalDocument");
  }
}
