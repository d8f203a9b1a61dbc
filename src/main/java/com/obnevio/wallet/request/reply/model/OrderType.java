/*
 * Whether an Order recharges the balance or buys a product.
 */
package com.obnevio.wallet.request.reply.model;

public enum OrderType {
    BALANCE_DEPOSIT,
    PURCHASE_PRODUCT
}
