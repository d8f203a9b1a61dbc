/*
 * Runs wallet payments against the server: it creates orders, pays them from the balance or
 * through WeChat or Alipay, and confirms outcomes by fetching order status. One shared instance
 * holds the payment callback, the last order number sent for payment and the WeChat API object. A
 * paying screen therefore sets its callback first, and outcomes reach whichever callback was set
 * last. Order creation and third-party pay info answer through per-call callbacks instead. Alipay
 * results arrive from a worker thread as messages to the handler, which turns a "9000" status into
 * a server status check.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evernote.payment.AlipayResult;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.evertask.wxapi.WechatApiHelper;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.UserAgentInterceptor;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;
import logging.Logger2;

public class WalletOrderManager {
    protected static final Logger2 LOG = new Logger2(WalletOrderManager.class.getSimpleName(), null);

    private WalletOrderManager() {
    }

    /**
     * Initialization-on-demand holder. The instance, and with it the handler, is created on the
     * first getInstance call, on that caller's thread.
     */
    static class Holder {
        static WalletOrderManager INSTANCE = new WalletOrderManager();
    }

    public static WalletOrderManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Created on the first WeChat payment with that payment's appid and reused for every later
     * one.
     */
    private IWXAPI wxApi;
    /**
     * Receives the outcomes of balance payments, status checks and Alipay results. Each
     * setCallback call replaces it.
     */
    private PaymentCallback callback;
    /**
     * The order last sent by payWithBalance or requestThirdPartyPay; retryOrderStatus checks it
     * again.
     */
    private String orderNumber;

    /**
     * A payment either succeeded with the paid order, failed, or is still pending. onPayPending is
     * only called by checkOrderStatus, for an unpaid order.
     */
    public interface PaymentCallback {
        void onPaySucceeded(Order order);

        void onPayFailed();

        void onPayPending();
    }

    public interface OrderCallback {
        void onOrderCreated(OrderResult orderResult);

        void onError();
    }

    /**
     * Posts the product code, plus the redemption code if present, as a JSON body to the create
     * endpoint. The parsed OrderResult goes to callback. With a null callback nothing is sent.
     */
    public void createOrder(String productCode, String redemptionCode, final OrderCallback callback) {
        if (callback == null) {
            return;
        }
        // If the token lookup throws, the request still goes out with an empty auth-token header.
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }
        CreateOrderRequest createOrderRequest = new CreateOrderRequest();
        createOrderRequest.productCode = productCode;
        // An empty or null redemptionCode is not copied into the request.
        if (!TextUtils.isEmpty(redemptionCode)) {
            createOrderRequest.redemptionCode = redemptionCode;
        }
        HttpRequest2 request = HttpClient.getInstance().post();
        request.addHeader("auth-token", authToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        request.setUrl(Global2.defaultAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/create");
        request.setUseRawBody(true);
        request.setRawBody(new Gson().toJson(createOrderRequest, CreateOrderRequest.class));
        request.execute(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {

                callback.onError();
            }

            @Override
            public void onSuccess(int responseCode, String rawResponse) {
                Gson gson = new Gson();
                // onOrderCreated receives null when the body is empty, since Gson returns null for
                // empty input.
                OrderResult results = Primitives.wrap(OrderResult.class).cast(gson.fromJson(rawResponse, (Type) OrderResult.class));
                callback.onOrderCreated(results);
            }
        });
    }

    /**
     * Pays an existing order from the wallet balance and reports through the shared callback. A
     * PAY_FAILED code or a FAILED order counts as failed, a PAID order as succeeded, and any other
     * reply reports nothing.
     */
    public void payWithBalance(String orderNumber) {
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        WalletOrderManager.this.orderNumber = orderNumber;
        PayByBalanceRequest payByBalanceRequest = new PayByBalanceRequest();
        payByBalanceRequest.orderNumber = orderNumber;
        // The enum's position is sent, so reordering the ClientType constants changes the value
        // the server receives.
        payByBalanceRequest.clientType = ClientType.ANDROID.ordinal();
        HttpRequest2 request = HttpClient.getInstance().post();
        request.addHeader("auth-token", authToken);
        request.setRawBody(new Gson().toJson(payByBalanceRequest, PayByBalanceRequest.class));
        request.setUseRawBody(true);
        request.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/pay");
        request.execute(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.onPayFailed();
                }
            }

            @Override
            public void onSuccess(int responseCode, String rawResponse) {
                Gson gson = new Gson();
                OrderResult result = Primitives.wrap(OrderResult.class).cast(gson.fromJson(rawResponse, (Type) OrderResult.class));
                // Gson returns null for an empty body, and that case reports nothing.
                if (null == result) {
                    return;
                }
                if (null != callback) {
                    // The reply code is checked before the order, so PAY_FAILED fails the payment
                    // whatever order status comes with it.
                    if (TextUtils.equals(result.code, "PAY_FAILED")) {
                        callback.onPayFailed();
                    } else if (null != result.order) {
                        if (result.order.status == OrderStatus.PAID) {
                            callback.onPaySucceeded(result.order);
                        } else if (result.order.status == OrderStatus.FAILED) {
                            callback.onPayFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the server-provided pay fields into a PayReq and sends it to the WeChat app. This
     * method reports no outcome. If WeChat is not installed, it just returns.
     */
    public void payWithWechat(Activity activity, PayInfo payInfo) {

        // Created once. Later calls reuse it, while registerApp below is given each call's appid.
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(activity, payInfo.appid);
        }
        if (!WechatApiHelper.isWechatInstalled(wxApi, activity)) {
            return;
        }
        // 将该app注册到微信：微信分配的appId
        wxApi.registerApp(payInfo.appid);
        PayReq request = new PayReq();
        request.appId = payInfo.appid;
        request.partnerId = payInfo.partnerid;
        request.prepayId = payInfo.prepayid;
        request.packageValue = payInfo.pkg;
        request.nonceStr = payInfo.noncestr;
        request.timeStamp = payInfo.timestamp;
        request.sign = payInfo.sign;
        wxApi.sendReq(request);

    }

    /**
     * Per-call result of requestThirdPartyPay: the order together with its pay info, or an error.
     */
    public interface OrderInfoCallback {
        void onOrderCreated(OrderWithPayInfo orderWithPayInfo);

        void onError();
    }

    /**
     * Asks the server for third-party pay info for an existing order, with payType sent as a
     * decimal string. The parsed reply or an error goes to the given callback, not the shared one.
     */
    public void requestThirdPartyPay(String orderNumber, int payType, final OrderInfoCallback callback) {
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        WalletOrderManager.this.orderNumber = orderNumber;
        HttpRequest2 request = HttpClient.getInstance().post();
        request.addHeader("auth-token", authToken);
        // These are sent as request parameters, unlike the JSON bodies of createOrder and
        // payWithBalance.
        request.addParam("orderNumber", orderNumber);
        request.addParam("payType", String.valueOf(payType));
        request.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/third_party");
        request.execute(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onError();
            }

            @Override
            public void onSuccess(int responseCode, String rawResponse) {
                Gson gson = new Gson();
                OrderWithPayInfo result = Primitives.wrap(OrderWithPayInfo.class).cast(gson.fromJson(rawResponse, (Type) OrderWithPayInfo.class));
                callback.onOrderCreated(result);
            }
        });
    }

    /**
     * Replaces any earlier callback. Because the instance is shared, the paying screen must set it
     * before starting a payment.
     */
    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    public void retryOrderStatus() {
        checkOrderStatus(orderNumber);
    }

    /**
     * Fetches the order with a GET and maps its status to the shared callback: PAID succeeds,
     * FAILED fails and UNPAID is pending. Any other status, or a reply without an order, reports
     * nothing. Without a callback no request is sent.
     */
    public void checkOrderStatus(String orderNumber) {
        if (callback == null) {
            return;
        }
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        RequestBuilderWithBody request = HttpClient.getInstance().get();
        request.addHeader("auth-token", authToken);
        request.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/" + orderNumber);
        request.execute(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed request counts as a failed payment, not a pending one.
                LOG.info("onFailure : " + errorMsg, null);
                if (callback != null) {
                    callback.onPayFailed();
                }
            }

            @Override
            public void onSuccess(int responseCode, String rawResponse) {
                LOG.info("onSuccess : " + rawResponse, null);
                Gson gson = new Gson();
                OrderResult result = Primitives.wrap(OrderResult.class).cast(gson.fromJson(rawResponse, (Type) OrderResult.class));
                if (result != null && result.order != null) {
                    if (callback != null) {
                        if (result.order.status == OrderStatus.PAID) {
                            callback.onPaySucceeded(result.order);
                        } else if (result.order.status == OrderStatus.FAILED) {
                            callback.onPayFailed();
                        } else if (result.order.status == OrderStatus.UNPAID) {
                            callback.onPayPending();
                        }
                    }
                }
            }
        });
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Alipay result posted by AlipayPayRunnable
                case 1:
                    AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultInfo = alipayResult.getResult();
                    String resultStatus = alipayResult.getResultStatus();

                    // A "9000" status is not taken as success on its own. The order named in the
                    // reply is checked with the server first.
                    if (TextHighlightUtil.contentEquals(resultStatus, "9000")) {
                        JSONObject resultJson = null;
                        try {
                            resultJson = new JSONObject(resultInfo);
                            JSONObject payResultResponse = resultJson
                                    .optJSONObject("alipay_trade_app_pay_response");
                            // The status check uses out_trade_no from the reply and leaves the
                            // stored orderNumber unchanged.
                            String orderNumber = payResultResponse.optString("out_trade_no");
                            checkOrderStatus(orderNumber);
                        } catch (JSONException e) {
                            callback.onPayFailed();
                            e.printStackTrace();
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        callback.onPayFailed();
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    };
    /**
     * Bound to the looper of the thread that first calls getInstance, so handler callbacks run on
     * that thread.
     */
    Handler handler = new Handler(Looper.myLooper(), handlerCallback);
}
