/*
 * Checked exception that FooterPayloadReader throws when the trailing bytes don't match the magic.
 */
package daltetro.export;

public class FormatException extends Exception {
  
  public FormatException() {
    
  }
}
