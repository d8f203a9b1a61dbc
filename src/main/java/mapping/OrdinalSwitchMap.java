/*
 * Builds a lookup table at class load that maps two ActivationResult ordinals to the values 1 and
 * 2.
 */
package mapping;

import enums.ActivationResult;
import app.util.ViewAndStringUtils;

public final class OrdinalSwitchMap {
  public static final int[] ORDINAL_MAP = new int[ViewAndStringUtils.newIntArrayOfTwo().length];

  static {
    ORDINAL_MAP[ActivationResult.ordinal(1)] = 1;
    ORDINAL_MAP[ActivationResult.ordinal(2)] = 2;
  }
}
