/*
 * Holds one paid order for display: callers fill it through setters and read it back through
 * getters, with no checks and no derived values. Amounts and the saving are kept as strings, as
 * given. The combo name is held as a Name pair of Chinese and English text, so it is either null
 * or has both strings set together.
 */
package com.evernote.payment;

/**
 * A paid order as the payment service reports it: the combo's name in Chinese and English, its period (MONTHLY...),
 * the order's total and what was charged, whether it renews, and what was saved.
 */
public class PaymentResult {
    private String period;
    private String orderId;
    private String orderTotal;
    private String orderDebit;
    private Name name;
    private boolean isRecurring;
    private String saved;

    public static class Name {
        private final String cn;
        private final String en;

        Name(String cn, String en) {
            this.cn = cn;
            this.en = en;
        }

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public void setOrderDebit(String orderDebit) {
        this.orderDebit = orderDebit;
    }

    public Name getName() {
        return name;
    }

    /**
     * Each call replaces the whole Name, since its fields are final and its constructor can be
     * reached only from within this package.
     */
    public void setName(String cn, String en) {
        this.name = new Name(cn, en);
    }

    /**
     * Reads false until setIsRecurring is called.
     */
    public boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }
}
