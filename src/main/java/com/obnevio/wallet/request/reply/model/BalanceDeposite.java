package com.obnevio.wallet.request.reply.model;

/** One recharge amount on offer; productValue and unitPrice are in hundredths. */
public class BalanceDeposite {
    public String productCode;
    public int productValue;
    public int unitPrice;
    public String everCoinDisplay;
    public String promotionName;
    public boolean defaultSelected;
}
