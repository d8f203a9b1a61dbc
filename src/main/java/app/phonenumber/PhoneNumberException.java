/*
 * Checked exception tagged with one of five error kinds. The message is also kept in a field, so
 * toString renders, for example, "Error type: TOO_LONG. " followed by that message.
 */
package app.phonenumber;

public class PhoneNumberException extends Exception {
    private String message;
    private ErrorType errorType;

    public PhoneNumberException(ErrorType errorType, String message) {
        super(message);
        this.message = message;
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    @Override
    public String toString() {
        return "Error type: " + this.errorType + ". " + this.message;
    }

    public enum ErrorType {
        INVALID_COUNTRY_CODE,
        NOT_A_NUMBER,
        TOO_SHORT_AFTER_IDD,
        TOO_SHORT_NSN,
        TOO_LONG
    }
}
