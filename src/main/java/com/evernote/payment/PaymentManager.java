/*
 * Drives in-app purchases by asking the service to create or place an order for a channel and SKU,
 * then using the returned type to open WeChat Pay, a WeChat contract sign-up, the Alipay SDK or
 * the Alipay app, or to report success at once. Alipay SDK results come back through the handler,
 * which then queries the order status. Query results and failures reach the single stored
 * PaymentListener. One shared instance keeps the session, listener, WeChat API, last order id, pay
 * type and paying flag between calls, so each pay method replaces the listener stored by the one
 * before. Network work runs on background threads, and the Rx observers deliver on the main
 * thread.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.PreferenceStore;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.evertask.wxapi.WechatApiHelper;

import app.props.BuildProperties;
import app.notebook.NotebookDbUtil;
import app.http.UserAgentInterceptor;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import logging.Logger2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import httpcallback.HttpCallback2;
import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *支付管理类
 */
public class PaymentManager {
    protected final static Logger2 LOG = new Logger2(PaymentManager.class.getSimpleName(), null);
    /**
     * WeChat API handle. The WeChat pay methods create it with no app id, and the start methods
     * create it only when it is missing. Each request registers the order's app id on it before
     * sending.
     */
    private IWXAPI wxApi;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile PaymentManager instance = null;
    /**
     * Supplies the service URL and auth token. Later getInstance calls replace it, but only when
     * they pass a non-null session.
     */
    private AccountInfo2 session;
    /**
     * Only one listener is held, and each public pay method overwrites it, so callbacks from an
     * earlier order that is still running reach the newest listener.
     */
    private PaymentListener listener;
    /**
     * Set from the last WeChat pay or contract response, not at construction, so getAppId returns
     * null until a WeChat order has been handled.
     */
    private String appId;
    /**
     * Order id from the last create or place order response. queryOrder uses it when it is called
     * with an empty order number.
     */
    private String orderId;
    /**
     * Handles only what 1, which PayRunnable sends with the Alipay SDK result map. Status "9000"
     * leads to an order query with pay type "1", using the out_trade_no from the result JSON. Any
     * other status goes to the listener as the error code, with the raw result text as the
     * message.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                String resultInfo = result.getResult();
                String resultStatus = result.getResultStatus();
                if (StringUtils.contentEquals(resultStatus, "9000")) {

                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo);
                        // If out_trade_no is empty, queryOrder falls back to the stored orderId.
                        JSONObject response = jsonObject.optJSONObject("alipay_trade_app_pay_response");

                        queryOrder("1",response.optString("out_trade_no"));
                    } catch (JSONException e) {
                        // A result text that is not valid JSON is reported with code 1000, and no
                        // query is made.
                        notifyError("1000",e.toString());
                        e.printStackTrace();
                    }
                } else {
                    notifyError(resultStatus,resultInfo);
                }
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    };
    //接收支付宝支付结果
    Handler handler = new Handler(Looper.myLooper(), callback);

    /**
     * 构造支付管理类
     */
    private PaymentManager(AccountInfo2 session) {
        this.session = session;
    }

    /**
     * 获取支付管理类
     */
    public static PaymentManager getInstance(AccountInfo2 session) {
        // Double-checked locking. The first call creates the instance with the given session even
        // if that session is null. Later calls only swap in a non-null session and otherwise keep
        // the old one.
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager(session);
                }
            }
        } else {
            if (session != null) {
                instance.session = session;
            }
        }
        return instance;
    }

    //创建订单返回结果监听器
    private void requestCreateOrder(final Activity activity, final int channel, final String sku,final boolean prorated) {
        // Checks run in this order: an "error" flag set true, then a non-empty errorCode, and both
        // are reported as 1000. Otherwise the response type picks the payment path. Types not
        // listed, such as "9", produce no callback at all.
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JSONObject jsonPayment) {
                if (jsonPayment.has("error") && jsonPayment.optBoolean("error")) {
                    notifyError("1000","jsonPayment is FAILED");
                } else {

                    if (jsonPayment.has("errorCode") && !StringUtils.isEmpty(jsonPayment.optString("errorCode"))) {
                        notifyError("1000","errorCode=" + jsonPayment.optString("errorCode"));
                    } else {
                        // Example: {"type":"4","value":{"orderId":"A1","qrCodeSrc":"..."}} stores
                        // orderId A1, sets payType to "2" and opens the Alipay app with that URL.
                        String resultPaymentType = jsonPayment.optString("type");
                        JSONObject value = jsonPayment.optJSONObject("value");
                        // Types 0 and 8 open WeChat Pay from value.orderInfo. The orderId is
                        // stored first so that a later query with an empty number can find it.
                        if (StringUtils.contentEquals(resultPaymentType, "0") || StringUtils.contentEquals(resultPaymentType, "8")) {
                            orderId = value.optString("orderId");
                            startWeChatPay(activity, value);
                        } else if (StringUtils.contentEquals(resultPaymentType, "2")) {
                            // Type 2 runs the blocking Alipay SDK call on a new thread, and its
                            // result returns through handler.
                            PayRunnable runnable = new PayRunnable(PaymentManager.this, activity, value);
                            new Thread(runnable).start();
                        } else if (StringUtils.contentEquals(resultPaymentType, "1") || StringUtils.contentEquals(resultPaymentType, "3")) {
                            PaymentResult paymentResult = new PaymentResult();
                            if (jsonPayment.has("value")) {
                                JSONObject checkoutInfo = jsonPayment.optJSONObject("value");
                                paymentResult.setPeriod(checkoutInfo.optString("period"));
                                paymentResult.setOrderId(checkoutInfo.optString("orderId"));
                                paymentResult.setOrderTotal(checkoutInfo.optString("orderTotal"));
                                paymentResult.setOrderDebit(checkoutInfo.optString("orderDebit"));

                                JSONObject name = checkoutInfo.optJSONObject("name");
                                if (name != null) {
                                    paymentResult.setName(name.optString("cn"),name.optString("en"));
                                }

                                paymentResult.setIsRecurring(checkoutInfo.optBoolean("isRecurring"));
                                paymentResult.setSaved(checkoutInfo.optString("saved"));
                            } else {
                                LOG.warn("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            // Success is still reported when value is absent, with a PaymentResult
                            // that has no fields set.
                            notifyPaymentSuccess(paymentResult);
                            LOG.debug("payement success, resultPaymentType is " + resultPaymentType, null);
                        } else if (StringUtils.contentEquals(resultPaymentType, "4") || StringUtils.contentEquals(resultPaymentType, "5")) {

                            orderId = value.optString("orderId");
                            // Type 4 maps to pay type "2" and type 5 maps to "3".
                            // queryOrderByPayType later sends this value as the query channel.
                            payType = StringUtils.contentEquals(resultPaymentType, "4")? "2" : "3";

                            startAlipayPay(activity, value, resultPaymentType);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Unchecked exceptions thrown inside subscribe arrive here through the Observable
                // and are reported as 1000.
                String falseStr = String.valueOf(e);
                notifyError("1000",falseStr);
            }

            @Override
            public void onComplete() {

            }
        };
        // Runs on an IO thread because of subscribeOn. It builds a form POST marked
        // placeOrder=true. The auth token goes into both a Cookie header and a form field, and it
        // stays empty if reading it fails.
        ObservableOnSubscribe<JSONObject> source = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                Request.Builder requestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(session.getServiceUrl() + "/thirdpartypay/AndroidPayment.action");

                okhttp3.FormBody.Builder mBuilder = new okhttp3.FormBody.Builder();
                String authToken = "";
                try {
                    authToken = session.getAuthToken();
                    requestBuilder.addHeader("Cookie", "auth=" + authToken);
                } catch (Exception e1) {
                    LOG.warn("Got Exception in doPost while building request", e1);
                }
                mBuilder.add("auth", authToken);
                // The offer saved under the upgrade-to-premium tracker key is sent only when one
                // is stored.
                String offer = PreferenceStore.getString2(activity, "action.tracker.upgrade_to_premium");
                if (offer != null) {
                    mBuilder.add("offer", offer);
                }
                //下单标识
                mBuilder.add("placeOrder", "true");
                mBuilder.add("channel", String.valueOf(channel));
                mBuilder.add("sku", sku);
                mBuilder.add("proratedPay", String.valueOf(prorated));
                mBuilder.add("yxApp", "1");
                try {
                    // Sends the installed version code. If the package lookup fails, the version
                    // field is left out of the form.
                    mBuilder.add("version", String.valueOf(Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionCode));
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
                mBuilder.add("store", BuildProperties.getInstance(Evernote.getAppContext()).getReferralCode());
                requestBuilder.method("POST", mBuilder.build());
                try {
                    // Transport, IO and JSON failures are caught here and reported with codes
                    // 1006, 1003 and 1002, directly from the IO thread. The emitter then neither
                    // emits nor completes, so the observer gets no call.
                    JSONObject jsonPayment = JsonRequestHelper.requestForJSON(requestBuilder.build());
                    e.onNext(jsonPayment);
                    e.onComplete();
                } catch (TTransportException exception) {
                    String falseStr = "Payment Create-Order TTransportException JSONException " + exception;
                    notifyError("1006",falseStr);
                    exception.printStackTrace();
                } catch (IOException ioException) {
                    String falseStr = "Payment Create-Order IOException JSONException " + ioException;
                    notifyError("1003",falseStr);
                    ioException.printStackTrace();
                } catch (JSONException jsonException) {
                    String falseStr = "Payment Create-Order PaymentAction JSONException " + jsonException;
                    notifyError("1002",falseStr);
                    jsonException.printStackTrace();
                }
            }
        };
        // The order of observeOn and subscribeOn does not matter here: subscribeOn moves the
        // request onto an IO thread, and observeOn moves delivery to the main thread.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);

    }

    /**
     * 查询订单状态
     * @param payType 支付类型
     * @param orderNumber 订单号，为空时使用当前订单号
     */
    private void queryOrder(String payType, String orderNumber) {
        // Every public query method passes "" so that the order id stored by the last create or
        // place call is used.
        if (StringUtils.isEmpty(orderNumber)) {
            orderNumber = orderId;
        }
        final String finalOrderNumber = orderNumber;


        // When data.checkoutStatus is "0", the payment is a success, and any other value is
        // treated as a cancel. When data or checkoutStatus is missing, errorCode "3" gives error
        // 1000 and anything else gives 1002. Example: {"data":{"checkoutStatus":"1"}} calls
        // onCancel.
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JSONObject orderStatus) {
                JSONObject checkoutInfo;
                try {
                    JSONObject data = orderStatus.optJSONObject("data");
                    if (data != null && data.has("checkoutStatus")) {
                        String checkoutStatus = data.getString("checkoutStatus");
                        if (StringUtils.contentEquals(checkoutStatus, "0")) {
                            PaymentResult paymentResult = new PaymentResult();
                            if (data.has("checkoutInfo")) {
                                checkoutInfo = data.optJSONObject("checkoutInfo");
                                paymentResult.setPeriod(checkoutInfo.optString("period"));
                                paymentResult.setOrderId(checkoutInfo.optString("orderId"));
                                paymentResult.setOrderTotal(checkoutInfo.optString("orderTotal"));
                                paymentResult.setOrderDebit(checkoutInfo.optString("orderDebit"));

                                JSONObject name = checkoutInfo.optJSONObject("name");
                                if (name != null) {
                                    paymentResult.setName(name.optString("cn"),name.optString("en"));
                                }
                                paymentResult.setIsRecurring(checkoutInfo.optBoolean("isRecurring"));
                                paymentResult.setSaved(checkoutInfo.optString("saved"));
                            } else {
                                LOG.warn("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            // The success path here also starts a sync through
                            // notifyPaymentSuccess.
                            notifyPaymentSuccess(paymentResult);
                        } else {
                            notifyCancel();
                        }
                    } else {
                        if (orderStatus.has("errorCode") && StringUtils.contentEquals(orderStatus.optString("errorCode"), "3")) {
                            notifyError("1000","checkoutStatus is NULL");
                        } else {
                            notifyError("1002","checkoutStatus is NULL");
                        }
                    }

                } catch (JSONException jsonException) {
                    // A JSON error in the reply is only logged, and the listener receives no
                    // callback.
                    jsonException.printStackTrace();
                    LOG.warn("Query-Order Result JSONException", jsonException);
                }
            }

            @Override
            public void onError(Throwable e) {
                String falseStr = String.valueOf(e);
                notifyError("1000",falseStr);

            }

            @Override
            public void onComplete() {

            }
        };
        ObservableOnSubscribe<JSONObject> source = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {

                // PRO-tier accounts query through the JSON order-status endpoint. Other accounts
                // use the form endpoint marked queryOrder=true.
                if (NotebookDbUtil.defaultTier() == ServiceLevel.PRO) {
                    PaymentQueryParam queryParam = new PaymentQueryParam();
                    try {

                        queryParam.mAuth = EvernoteService.getSession2(Evernote.getAppContext(), session).getAuthenticationToken();
                    } catch (Exception e1) {
                        LOG.warn("Got Exception in doPost while building request", e1);
                    }
                    String offer = PreferenceStore.getString2(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (!TextUtils.isEmpty(offer)) {
                        queryParam.mOffer = offer;
                    }
                    // payType must be a decimal string: "2" becomes channel 2. A null or
                    // non-numeric value throws NumberFormatException, which reaches onError and is
                    // reported as 1000.
                    queryParam.mChannel = Integer.parseInt(payType);
                    queryParam.mOrderNumber = finalOrderNumber;

                    HttpRequest2 request2 = HttpClient.getInstance().newRequest();
                    request2.setUrl(session.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus");
                    request2.setJson(true);
                    request2.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
                    request2.setBody(new Gson().toJson(queryParam, PaymentQueryParam.class));
                    // The emitter is called from this HTTP callback after subscribe has returned.
                    // The outer result field is itself a JSON string, so it is parsed a second
                    // time. Request failures and unparsable bodies are only logged, and the
                    // listener hears nothing.
                    request2.enqueue(new HttpCallback2() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            LOG.warn(errorCode + " " + msg, null);
                        }

                        @Override
                        public void onSuccess(int status, String data) {
                            try {
                                JSONObject jsonPayment = new JSONObject(data);
                                JSONObject result = new JSONObject(jsonPayment.optString("result"));
                                e.onNext(result);
                                e.onComplete();
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Uses the same form endpoint as order creation, told apart by
                    // queryOrder=true. The auth token is read through getSession2 instead of
                    // directly from the session.
                    Request.Builder requestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(session.getServiceUrl() + "/thirdpartypay/AndroidPayment.action");

                    okhttp3.FormBody.Builder mBuilder = new okhttp3.FormBody.Builder();
                    String authToken = "";
                    try {
                        authToken = EvernoteService.getSession2(Evernote.getAppContext(), session).getAuthenticationToken();
                        requestBuilder.addHeader("Cookie", "auth=" + authToken);
                    } catch (Exception e1) {
                        LOG.warn("Got Exception in doPost while building request", e1);
                    }
                    mBuilder.add("auth", authToken);
                    String offer = PreferenceStore.getString2(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (offer != null) {
                        mBuilder.add("offer", offer);
                    }
                    //查询标识
                    mBuilder.add("queryOrder", "true");
                    mBuilder.add("channel",String.valueOf(payType));
                    mBuilder.add("orderId", finalOrderNumber);
                    requestBuilder.method("POST", mBuilder.build());

                    // Failures are reported directly with 1007, 1003 or 1002. Nothing is emitted,
                    // so the observer is not called.
                    try {
                        JSONObject result = JsonRequestHelper.requestForJSON(requestBuilder.build());
                        e.onNext(result);
                        e.onComplete();
                    } catch (TTransportException exception) {
                        String falseStr = "Payment Query-Order TTransportException " + exception;
                        notifyError("1007",falseStr);
                        exception.printStackTrace();
                    } catch (IOException ioException) {
                        String falseStr = "Payment Query-Order IOException " + ioException;
                        notifyError("1003",falseStr);
                        ioException.printStackTrace();
                    } catch (JSONException jsonException) {
                        String falseStr = "Payment Query-Order JSONException " + jsonException;
                        notifyError("1002",falseStr);
                        jsonException.printStackTrace();
                    }
                }

            }
        };
        RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);

    }

    /**
     * 回调支付错误
     * @param errorCode 错误码
     * @param message 支付错误详情
     */
    public void notifyError(String errorCode, String message) {
        // If no listener is set, the error is dropped without any trace.
        if (listener != null) {
            listener.onError(errorCode,message);
        }
    }

    /**
     * 通过创建订单接口发起支付，渠道0
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void payByWeChat(Activity activity, String sku,boolean isPremium, PaymentListener listener) {
        // The WeChat API is created without an app id. startWeChatPay registers the order's app id
        // on it later.
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        requestCreateOrder(activity,0, sku,isPremium);
    }
    /**
     * 通过创建订单接口发起支付，渠道4
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void payByWeChatPremium(Activity activity, String sku, boolean isPremium,PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        requestCreateOrder(activity,4, sku,isPremium);
    }
    private String payType;

    /**
     * 查询订单
     */
    public void queryOrderByPayType() {
        // Uses the payType set by the last type 4 or 5 order, together with that order's stored
        // id.
        queryOrder(payType,"");
    }

    /**
     * 按支付类型5查询订单
     */
    public void queryOrderPending() {
        queryOrder(String.valueOf(5),"");
    }
    /**
     * 按支付类型0查询订单
     */
    public void queryOrderDefault() {
        queryOrder("0","");
    }

    /**
     * 下单，渠道1
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void payChannel1(Activity activity, String sku,boolean isPremium,PaymentListener listener) {
        this.listener = listener;
        // No WeChat API is created here. If the reply turns out to be a WeChat type, the start
        // methods create one with the order's app id.
        placeOrder(activity,1, sku,isPremium);
    }
    /**
     * 下单，渠道2
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void payChannel2(Activity activity, String sku, boolean isPremium, PaymentListener listener) {
        this.listener = listener;
        placeOrder(activity,2, sku,isPremium);
    }
    //下单并按返回类型拉起支付
    public void placeOrder(Activity activity, int channel, String sku,boolean isPremium) {
        // Unlike requestCreateOrder, this sends a JSON body to PlaceAndroidOrder and handles the
        // reply in an HTTP callback rather than in an Rx observer. It does not set the listener,
        // so callers must set it first.
        PlaceOrderRequestParams params = new PlaceOrderRequestParams();
        try {
            // If reading the token fails, mAuth stays unset and the request is still sent.
            params.mAuth = session.getAuthToken();
        } catch (Exception e) {
            LOG.warn("Got Exception in doPost while building request", e);
        }
        params.channel = channel;
        params.sku = sku;
        String offer = PreferenceStore.getString2(activity, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            params.offer = offer;
        }

        try {
            params.version = String.valueOf(Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        params.store = BuildProperties.getInstance(Evernote.getAppContext()).getReferralCode();
        // The isPremium flag is sent as proratedPay, with the value "true" or "false".
        params.proratedPay = String.valueOf(isPremium);
        HttpRequest2 request2 = HttpClient.getInstance().newRequest();
        request2.setUrl(session.getServiceUrl() + "/third/payment/PlaceAndroidOrder");
        request2.setJson(true);
        request2.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        request2.setBody(new Gson().toJson(params, PlaceOrderRequestParams.class));
        request2.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request is only logged, and the listener is not told.
                LOG.warn(msg, null);
            }

            @Override
            public void onSuccess(int status, String data) {
                // The reply nests a JSON string in result, so it is parsed twice. orderId is
                // stored for every type before the type is checked.
                try {
                    JSONObject jsonPayment = new JSONObject(data);
                    int resultCode = jsonPayment.optInt("resultCode");
                    String resultMessage = jsonPayment.optString("resultMessage");
                    String result = jsonPayment.optString("result");
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject jsonObject = resultJson.optJSONObject("value");
                    orderId = jsonObject.optString("orderId");
                    String t = resultJson.optString("type");
                    String type = t;
                    // paying is left true only after type 9, the WeChat contract sign-up. The
                    // other launch paths set it false, and types 1 and 3 leave it unchanged.
                    if (StringUtils.contentEquals(type, "0") || StringUtils.contentEquals(type, "8")) {
                        startWeChatPay(activity, jsonObject);
                        paying = false;

                    } else if (StringUtils.contentEquals(type, "2")) { //alipay
                        PayRunnable runnable = new PayRunnable(PaymentManager.this, activity, jsonObject);
                        new Thread(runnable).start();
                        paying = false;
                    } else if (StringUtils.contentEquals(type, "1") || StringUtils.contentEquals(type, "3")) {
                        PaymentResult paymentResult = new PaymentResult();
                        if (resultJson.has("value")) {
                            JSONObject checkoutInfo = resultJson.optJSONObject("value");
                            paymentResult.setPeriod(checkoutInfo.optString("period"));
                            paymentResult.setOrderId(checkoutInfo.optString("orderId"));
                            paymentResult.setOrderTotal(checkoutInfo.optString("orderTotal"));
                            paymentResult.setOrderDebit(checkoutInfo.optString("orderDebit"));

                            JSONObject name = checkoutInfo.optJSONObject("name");
                            if (name != null) {
                                paymentResult.setName(name.optString("cn"),name.optString("en"));
                            }
                            paymentResult.setIsRecurring(checkoutInfo.optBoolean("isRecurring"));
                            paymentResult.setSaved(checkoutInfo.optString("saved"));
                        } else {
                            LOG.warn("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                        }
                        notifyPaymentSuccess(paymentResult);
                        LOG.debug("payement success, resultPaymentType is " + type, null);

                    }else if (StringUtils.contentEquals(type, "4") || StringUtils.contentEquals(type, "5")) {
                        // Example: type "5" sets payType to "3", so a following
                        // queryOrderByPayType queries channel 3.
                        payType = StringUtils.contentEquals(type, "4")? "2" : "3";
                        startAlipayPay(activity, jsonObject, type);
                        paying = false;
                    } else if (StringUtils.contentEquals(type, "9")) {
                        // Type 9 is handled only in this method, not in requestCreateOrder.
                        startWeChatContract(activity, jsonObject);
                        paying = true;
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    //获取微信appId
    public String getAppId() {
        return appId;
    }


    public void payChannel0(Activity activity, String sku, boolean isPremium, PaymentListener listener) {
        this.listener = listener;
        // The WeChat API is created up front because the reply may be type 0, 8 or 9, and all
        // three use it.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        placeOrder(activity,0,sku,isPremium);
    }

    //下单，渠道为5或4
    public void payChannelAuto(Activity activity, String sku, boolean isPremium, PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        // Example: isPremium true places the order on channel 5, and false places it on channel 4.
        placeOrder(activity,isPremium? 5 : 4,sku,isPremium);
    }

    /**
     * 通过创建订单接口发起支付，渠道1
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void startAlipayContract(Activity activity, String sku,  boolean isPremium, PaymentListener listener) {
        this.listener = listener;
        // Uses the form-based create-order path, so the reply is handled by the Rx observer on the
        // main thread.
        requestCreateOrder(activity,1, sku,isPremium);
    }
    /**
     * 通过创建订单接口发起支付，渠道2
     * @param sku 支付标识
     * @param listener 支付回调监听
     */
    public void startAlipayPremium(final Activity activity, String sku, boolean isPremium, PaymentListener listener) {
        this.listener = listener;
        requestCreateOrder(activity,2,sku,isPremium);
    }

    //购买会员
    public void startPaymentSubscribe(Activity activity, String sku, PaymentListener listener) {
        this.listener = listener;
        // Always uses channel 1 with prorated set to true, whatever the SKU.
        requestCreateOrder(activity,1, sku,true);
    }

    //微信免密支付签约
    private void startWeChatContract(Activity activity, JSONObject value) {
        // Fields from value are copied into the query map of the sign-up request. notify_url is
        // URL-encoded as UTF-8, and sign is added outside the try so it is present even if
        // encoding throws.
        String appId = value.optString("appid");

        String contractDisplayAccount = value.optString("contract_display_account");
        String requestSerial = value.optString("request_serial");
        String contractCode = value.optString("contract_code");
        String sign = value.optString("sign");
        String returnApp = value.optString("return_app");
        String mchId = value.optString("mch_id");
        String notifyUrl = value.optString("notify_url");
        String version = value.optString("version");
        String planId = value.optString("plan_id");
        String timestamp = value.optString("timestamp");

        this.appId = appId;
        // Reuses a WeChat API already created by a pay method. Only a missing one is created here
        // with this app id, and it is registered on every call.
        if(wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }
        wxApi.registerApp(appId);
        // If WeChat is not installed, the listener gets 1001 and no request is sent.
        if (!WechatApiHelper.isWechatInstalled(wxApi, activity)) {
            if (listener != null) {
                listener.onError("1001","WeChat is no installed");
            }
        } else {
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;
            HashMap<String,String> map = new HashMap<>();
            try {
                map.put("appid", appId);
                map.put("contract_code", contractCode);
                map.put("contract_display_account", contractDisplayAccount);
                map.put("mch_id", mchId);
                map.put("notify_url", URLEncoder.encode(notifyUrl, "UTF8"));
                map.put("plan_id", planId);
                map.put("request_serial", requestSerial);
                map.put("return_app", returnApp);
                map.put("timestamp", timestamp);
                map.put("version", version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LOG.debug("==============, " + e, null);
            }
            map.put("sign", sign);
            req.queryInfo = map;

            wxApi.sendReq(req);
        }
    }

    //拉起微信支付
    private void startWeChatPay(Activity activity, JSONObject value) {
        // value must carry orderInfo. Without it, the listener gets 1002 and nothing is launched.
        if (!value.has("orderInfo")) {
            if (listener != null) {
                listener.onError("1002","Reap JsonResult orderInfo is NULL");
            }

        } else {
            JSONObject orderInfo = value.optJSONObject("orderInfo");
            String appId = orderInfo.optString("appid");
            this.appId = appId;
            if(wxApi == null){
                wxApi = WXAPIFactory.createWXAPI(activity, appId);
            }
            wxApi.registerApp(appId);
            if (!WechatApiHelper.isWechatInstalled(wxApi, activity)) {
                if (listener != null) {
                    listener.onError("1001","WeChat is no installed");
                }

            } else {
                String partnerId = orderInfo.optString("partnerid");
                String prepayId = orderInfo.optString("prepayid");
                String packageValue = orderInfo.optString("package");
                String nonceStr = orderInfo.optString("noncestr");
                String timestamp = orderInfo.optString("timestamp");
                String sign = orderInfo.optString("sign");

                // PayReq fields come one-to-one from orderInfo's lower-case keys. Nothing in this
                // class receives the WeChat response, so the query methods are what check the
                // order afterwards.
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = packageValue;
                req.nonceStr = nonceStr;
                req.timeStamp = timestamp;
                req.sign = sign;
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Read through isPaying. placeOrder sets it to true only for a WeChat contract sign-up and to
     * false on the other launch paths.
     */
    private boolean paying = false;

    public boolean isPaying() {
        return paying;
    }

    /**
     * 回调支付成功
     */
    void notifyPaymentSuccess(PaymentResult result) {
        // A sync with a user refresh brings in the new service level.
        int crashCount = Evernote.svgCrashCount;
        SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "payment completed");
        // The sync is started before the listener is told, and it is started even when no listener
        // is set.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }
    /**
     * 通知支付取消
     */
    public void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
    //调用支付宝，传入获取的订单信息
    private void startAlipayPay(final Activity activity, JSONObject value,String paytype) {
        // Installed apps are scanned for the Alipay package by name, ignoring case. A null list
        // counts as not installed.
        boolean isInstalled = false;
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packName = packageInfoList.get(i).packageName;
                if (packName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
                    isInstalled = true;
                    break;
                }
            }
        }
        if (isInstalled) {
            try {
                String url = value.optString("qrCodeSrc");
                // The qrCodeSrc URL is encoded into the url parameter of an alipays deep link. If
                // qrCodeSrc is absent, optString gives an empty string.
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(url));
                // Started for result with request code 1006, so the outcome goes to the activity's
                // onActivityResult and not to this class. A launch failure is reported as 1005.
                activity.startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, uri), 1006);
            } catch (Exception ex) {
                LOG.warn(ex, null);
                String falseStr = "Start Ali-Zhifubao is Error " + ex;
                notifyError("1005",falseStr);
            }
        } else {
            // A missing Alipay app is also reported with code 1005.
            notifyError("1005","Ali-Zhifubao is no install");
        }
    }
}
