/*
 * The states an Order's status can take, from unpaid to refunded.
 */
package com.obnevio.wallet.request.reply.model;

public enum OrderStatus {
    UNPAID,
    PAID,
    FAILED,
    EXPIRED,
    REFUND
}
