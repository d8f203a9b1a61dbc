/*
 * Payment channels for an order, each carrying an explicit integer code from 0 to 11 that matches
 * its declaration position.
 */
package app.wallet;

public enum PayType {
  // 网站下单
  ALIPAY_WEB(0),

  ALIPAY_APP(1),

  ALIPAY_H5(2),

  WXPAY_WEB(3),

  WXPAY_APP(4),

  WXPAY_H5(5),

  WXPAY_OFF(6),

  // 印象币非iTunes支付
  BALANCE_NON_ITUNES(7),

  // 印象币iTunes支付
  BALANCE_ITUNES(8),

  ALIPAY(9),

  WXPAY(10),

  // 苹果内购
  ITUNES_PAY(11);

  private final int payType;

  PayType(int payType) {
    this.payType = payType;
  }

  public int payType() {
    return payType;
  }
}
