/*
 * Lists the client kinds, each with a fixed integer code. findByValue reverses getValue for codes
 * 0 to 8, and any other code, such as 9 or -1, returns null rather than throwing.
 */
package api.types;

public enum ClientType2 {
  MAC(0),
  WINDOWS(1),
  IOS(2),
  ANDROID(3),
  WEB(4),
  CLIPPER(5),
  ION(6),
  UNKNOWN_CLIENT_TYPE(7),
  ANDROID_NEW(8)
  ;

  private final int value;

  private ClientType2(int value) {
    this.value = value;
  }

  /**
   * Get the numeric value of the enum constant.
   */
  public int getValue() {
    return value;
  }

  public static ClientType2 findByValue(int value) {
    switch (value) {
      case 0:
        return MAC;
      case 1:
        return WINDOWS;
      case 2:
        return IOS;
      case 3:
        return ANDROID;
      case 4:
        return WEB;
      case 5:
        return CLIPPER;
      case 6:
        return ION;
      case 7:
        return UNKNOWN_CLIENT_TYPE;
      case 8:
        return ANDROID_NEW;
      default:
        return null;
    }
  }

}
