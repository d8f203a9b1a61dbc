/*
 * Maps the two attachment kinds to fixed integer codes and back, and findByValue returns null for
 * any other code.
 */
package app.message;

public enum AttachmentType {
   NOTE(1),
   NOTEBOOK(2);

   private final int value;

   private AttachmentType(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   public static AttachmentType findByValue(int value) {
      switch(value) {
      case 1:
         return NOTE;
      case 2:
         return NOTEBOOK;
      default:
         return null;
      }
   }
}
