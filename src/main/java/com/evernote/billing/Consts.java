package com.evernote.billing;

/**
 * Constants of Google Play's in-app billing service and of the purchase states the purchase service reports.
 */
public class Consts {

    /**
     * Google Play's response codes: each constant's ordinal is the number the service returns, so the order must stay.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }

    /**
     * The state of a purchase, by name as the purchase service sends it.
     */
    public enum PurchaseState {
        PURCHASED,
        PENDING,
        CANCELED,
        REFUNDED
    }
}
