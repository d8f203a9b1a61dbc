/*
 * Lists the two recipient kinds with their wire numbers; findByValue maps a number back and
 * returns null for any other number.
 */
package app.sharing2;

public enum RecipientType {
    USER(1),
    BUSINESS(2);
    
    private final int value;

    private RecipientType(int value) {
        this.value = value;
    }

    public static RecipientType findByValue(int value) {
        if (value == 1) {
            return USER;
        }
        if (value != 2) {
            return null;
        }
        return BUSINESS;
    }

    public int getValue() {
        return this.value;
    }
}
