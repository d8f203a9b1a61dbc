/*
 * Maps the two upsell kinds to wire values 1 and 2; findByValue reverses the mapping and returns
 * null for any other number.
 */
package app.promo;

public enum UpsellType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2),;

    private final int value;

    private UpsellType(int value) {
        this.value = value;
    }

    public static UpsellType findByValue(int value) {
        switch (value) {
            case 1:
                return REGULAR_TSD;
            case 2:
                return TARGETED_UPSELL;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
