/*
 * Maps each promotion kind to a fixed integer code from 1 to 20 and back again. getValue gives a
 * constant's code, and findByValue reverses it, returning null for any code outside that range.
 */
package app.promo;

/**
 * Declaration order differs from code order, so ordinal() does not follow getValue. For example,
 * FULLSCREEN3BUTTONS_BEFOREFLE has ordinal 8 but code 14, and TEST_UNSUPPORTED is declared last
 * with code 15. Convert codes with getValue and findByValue, never ordinal() or values()[i].
 */
public enum PromotionKind {

  DIALOG_VAR1(1),
  FULLSCREEN1BUTTON_DISMISS(2),
  FULLSCREEN1BUTTON_NODISMISS(3),
  FULLSCREEN1BUTTON_TIERPATH(4),
  FULLSCREEN1BUTTON_VAR2(5),
  FULLSCREEN3BUTTONS_DEFAULT(6),
  FULLSCREEN3BUTTONS_DISMISS(7),
  FULLSCREEN3BUTTONS_NODISMISS(8),
  FULLSCREEN3BUTTONS_BEFOREFLE(14),
  MODAL_DEFAULT(9),
  NOTIFICATION_ASPIRATIONAL(10),
  NOTIFICATION_STORAGE(11),
  SHEET_ASPIRATIONAL(12),
  SHEET_STORAGE(13),

  BANNER_LEARNMORE(16),
  BANNER_UPGRADE(17),

  FULLSCREEN_SINGLESDAY(18),
  FULLSCREEN_DISCOUNT(19),
  FULLSCREEN_NEWYEAR(20),

  TEST_UNSUPPORTED(15),
  ;

  private final int value;

  private PromotionKind(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  // Returns null for values that match no kind.
  public static PromotionKind findByValue(int value) {
    // Each code from 1 to 20 has exactly one case, so a new constant needs both a constructor
    // value and a case here. findByValue(0) or findByValue(21) returns null.
    switch (value) {
    case 1:
      return DIALOG_VAR1;
    case 2:
      return FULLSCREEN1BUTTON_DISMISS;
    case 3:
      return FULLSCREEN1BUTTON_NODISMISS;
    case 4:
      return FULLSCREEN1BUTTON_TIERPATH;
    case 5:
      return FULLSCREEN1BUTTON_VAR2;
    case 6:
      return FULLSCREEN3BUTTONS_DEFAULT;
    case 7:
      return FULLSCREEN3BUTTONS_DISMISS;
    case 8:
      return FULLSCREEN3BUTTONS_NODISMISS;
    case 14:
      return FULLSCREEN3BUTTONS_BEFOREFLE;
    case 9:
      return MODAL_DEFAULT;
    case 10:
      return NOTIFICATION_ASPIRATIONAL;
    case 11:
      return NOTIFICATION_STORAGE;
    case 12:
      return SHEET_ASPIRATIONAL;
    case 13:
      return SHEET_STORAGE;
    case 15:
      return TEST_UNSUPPORTED;
    case 16:
      return BANNER_LEARNMORE;
    case 17:
      return BANNER_UPGRADE;
    case 18:
      return FULLSCREEN_SINGLESDAY;
    case 19:
      return FULLSCREEN_DISCOUNT;
    case 20:
      return FULLSCREEN_NEWYEAR;
    default:
      return null;
    }
  }
}
