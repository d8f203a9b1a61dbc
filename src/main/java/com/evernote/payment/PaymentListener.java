package com.evernote.payment;

/**
 * 支付结果监听器
 */

public interface PaymentListener {

    /**
     * 支付失败
     * @param errorCode 错误码
     * @param errorMsg 错误详细信息
     */
    void onError(String errorCode,String errorMsg);

    /**
     * 支付成功
     */
	void onSuccess(PaymentResult result);

    /**
     * 支付取消
     */
    void onCancel();
}
