/*
 * Checked exception that carries a BillingRequests.ResponseCode, built either from the enum value
 * or from the code string found in a billing server reply.
 */
package app.billing;

public class BillingException extends Exception {
    private static final long serialVersionUID = 1;
    private BillingRequests.ResponseCode mRespCode;

    public BillingException(String respCode) {
        super("Got error response code: " + respCode);
        // Enum valueOf throws IllegalArgumentException when the string names no constant.
        this.mRespCode = BillingRequests.ResponseCode.valueOf(respCode);
    }

    public BillingException(BillingRequests.ResponseCode respCode) {
        super("Got error response code: " + respCode);
        this.mRespCode = respCode;
    }

    public BillingRequests.ResponseCode getErrorCode() {
        return this.mRespCode;
    }
}
