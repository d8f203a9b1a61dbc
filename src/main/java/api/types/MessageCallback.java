/*
 * Two callback modes with codes 0 and 1. findByValue maps a code back to its constant and returns
 * null for any other code.
 */
package api.types;

public enum MessageCallback {
  IMMEDIATE(0),
  SUITABLE(1)
  ;

  private final int value;

  private MessageCallback(int value) {
    this.value = value;
  }

  /**
   * Get the numeric value of the enum constant.
   */
  public int getValue() {
    return value;
  }

  public static MessageCallback findByValue(int value) {
    switch (value) {
      case 0:
        return IMMEDIATE;
      case 1:
        return SUITABLE;
      default:
        return null;
    }
  }

}
