/*
 * Maps wire codes 0 and 1 to the two feature constants and back. findByValue returns null for any
 * other code.
 */
package app.promo;

public enum FeatureKey
{
  WORKSPACES(0),
  AUDITING(1);
  
  private final int value;
  
  private FeatureKey(int value)
  {
    this.value = value;
  }
  
  public static FeatureKey findByValue(int value)
  {
    if (value != 0)
    {
      if (value != 1) {
        return null;
      }
      return AUDITING;
    }
    return WORKSPACES;
  }
  
  public int getValue()
  {
    return value;
  }
}
