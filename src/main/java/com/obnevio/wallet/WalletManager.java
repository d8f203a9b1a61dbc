/*
 * Keeps a process-wide cache of wallet data for the signed-in account and refreshes it from that
 * account's service URL. Each fetch method builds an HTTP request carrying the account's auth
 * token and enqueues it. On success it parses the body with Gson and stores the reply's fields
 * here; a failure does nothing, so the cache stays as it was. Balances are kept per user id and,
 * like available time, are pushed to registered listeners when they change. Getters read the
 * cached values and fall back to placeholders before the first reply, and encryptWithRsa yields
 * text only after fetchRsaKey has stored a key.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetAvailableTimeReply;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.account.GetTradePasscodeSettingReply;
import com.obnevio.wallet.request.reply.model.AccountInfo;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import app.http.UserAgentInterceptor;
import app.wallet.OrderFormatter;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;
import httpcallback.HttpCallback2;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class WalletManager {

    /**
     * Always two fraction digits: 1234 cents becomes 12.34 and prints "12.34", 5 cents prints
     * "0.05", and 0 prints "0.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");
    /**
     * Keyed by user id, so a cached balance is returned only while that same user is signed in;
     * entries for users who signed out stay in the map.
     */
    private Map<Integer, BalanceInfo> balanceInfos = new HashMap<>();
    private List<BalanceListener> balanceListeners = new ArrayList<>();

    /**
     * -1 means no reply has arrived yet, and getAvailableTimeText returns an empty string for it.
     */
    private int availableTime = -1;
    private List<AvailableTimeListener> availableTimeListeners = new ArrayList<>();

    /**
     * Last key returned by fetchRsaKey; null until then, and reused until its expireTime passes.
     */
    private RsaPrivateKey rsaKey;
    /**
     * Boxed so that null can mean the setting has not been fetched; isTradePasscodeEnabled hands
     * that null straight back.
     */
    private Boolean tradePasscodeEnabled;
    /**
     * Replaced by every successful fetchAccountInfo reply and read by needsSetup and by callers of
     * getAccountInfo.
     */
    private GetAccountInfoReply accountInfo;

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance is first
     * called.
     */
    static class Holder {
        static WalletManager INSTANCE = new WalletManager();
    }

    public static WalletManager getInstance() {
        return Holder.INSTANCE;
    }

    WalletManager() {
    }

    /**
     * Duplicates by equals are ignored, so a listener is called once per update however often it
     * is added.
     */
    public void addBalanceListener(BalanceListener listener) {
        if (!balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addAvailableTimeListener(AvailableTimeListener listener) {
        if (!availableTimeListeners.contains(listener)) {
            availableTimeListeners.add(listener);
        }
    }

    public Boolean isTradePasscodeEnabled() {
        return tradePasscodeEnabled;
    }


    /**
     * GET of the balances endpoint with clientType=3. If reading the auth token throws, an empty
     * auth-token header is sent instead.
     */
    public void fetchBalances() {
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        }catch (Exception e){}
        RequestBuilderWithBody requestBuilder = HttpClient.getInstance().get();
        requestBuilder.addHeader("auth-token", authToken);
        requestBuilder.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        requestBuilder.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1");
        // Captured before sending so the reply can be matched to the user who was signed in when
        // the request left.
        final Integer requestUserId = Global2.accountManager().getAccount().getUserId();
        requestBuilder.addParam("clientType","3");
        requestBuilder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String msg) {
            }

            @Override
            public void onSuccess(int status, String result) {
                Gson gson = new Gson();
                GetBalanceReply reply = gson.fromJson(result, GetBalanceReply.class);

                // Both checks must pass; a body that parses without balanceInfo is ignored too.
                if (reply != null && reply.balanceInfo != null
                        && requestUserId.equals(Global2.accountManager().getAccount().getUserId())) {
                    onBalanceUpdated(reply.balanceInfo);
                }
            }
        });
    }

    /**
     * Unlike the other fetches, this one POSTs a JSON body, a default RequestParams serialized by
     * Gson, and sends the token in an auth header rather than auth-token.
     */
    public void fetchAvailableTime() {
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        }catch (Exception e){}
        HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth", authToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        request.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/getAvailableTime");
        request.setUseRawBody(true);
        Gson gson = new Gson();
        request.setRawBody(gson.toJson(new RequestParams(),RequestParams.class));
        request.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String msg) {
            }

            @Override
            public void onSuccess(int status, String result) {

                // Reuses the Gson instance built before enqueue; reply.data goes straight to
                // onAvailableTimeUpdated, which stores it and notifies listeners.
                GetAvailableTimeReply reply = gson.fromJson(result, GetAvailableTimeReply.class);

                if (reply != null) {
                    onAvailableTimeUpdated(reply.data);
                }
            }
        });

    }

    /**
     * Empty until the first reply; after that, the stored value formatted by
     * OrderFormatter.formatDuration.
     */
    public String getAvailableTimeText() {
        if (availableTime == -1) {
            return "";
        }

        return OrderFormatter.formatDuration(availableTime);
    }

    public GetAccountInfoReply getAccountInfo() {
        return accountInfo;
    }

    /**
     * Converts the current user's cents to whole units with float division, e.g. 12345 cents gives
     * 123.45f; returns 0 when nothing is cached for that user.
     */
    public float getTotalBalance() {
        if (balanceInfos.get(Global2.accountManager().getAccount().getUserId()) == null) {
            return 0f;
        }
        return 1f * balanceInfos.get(Global2.accountManager().getAccount().getUserId()).totalBalanceInCents / 100;
    }

    /**
     * Same conversion as getTotalBalance, formatted with amountFormat; the dashed placeholder
     * marks a user with no cached balance.
     */
    public String getTotalBalanceText() {
        if (balanceInfos.get(Global2.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        return amountFormat.format(1f * balanceInfos.get(Integer.valueOf(Global2.accountManager().getAccount().getUserId())).totalBalanceInCents / 100);
    }

    /**
     * Formats nonITunesBalanceInCents the same way; this is the text onBalanceUpdated hands to
     * listeners.
     */
    public String getNonITunesBalanceText() {
        if (balanceInfos.get(Global2.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        return amountFormat.format(1f * balanceInfos.get(Global2.accountManager().getAccount().getUserId()).nonITunesBalanceInCents / 100);
    }

    /**
     * Null before the first balance reply for the signed-in user.
     */
    public BalanceInfo getBalanceInfo() {
        return balanceInfos.get(Global2.accountManager().getAccount().getUserId());
    }

    public void removeBalanceListener(BalanceListener listener) {
        balanceListeners.remove(listener);
    }

    public void removeAvailableTimeListener(AvailableTimeListener listener) {
        availableTimeListeners.remove(listener);
    }

    /**
     * expireTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. An
     * expired key stays cached, and encryptWithRsa still uses it, until a new reply replaces it.
     */
    public void fetchRsaKey() {
        // 密钥未过期时不重新获取
        if (rsaKey != null && System.currentTimeMillis() < rsaKey.expireTime) {
            return;
        }
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        }catch (Exception e){}
        RequestBuilderWithBody requestBuilder = HttpClient.getInstance().get();
        requestBuilder.addHeader("auth-token", authToken);
        requestBuilder.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        requestBuilder.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/rsa/key");
        requestBuilder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String msg) {
            }

            @Override
            public void onSuccess(int status, String result) {
                Gson gson = new Gson();
                GetRsaPrivateKeyReply reply = gson.fromJson(result, GetRsaPrivateKeyReply.class);
                // If the body parses to null, the cached key is left as it was.
                if (reply != null) {
                    rsaKey = reply.rsakey;
                }
            }
        });
    }

    /**
     * GET of the passcode setting; until its reply arrives, isTradePasscodeEnabled returns null.
     */
    public void fetchTradePasscodeSetting() {
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        }catch (Exception e){}
        RequestBuilderWithBody requestBuilder = HttpClient.getInstance().get();
        requestBuilder.addHeader("auth-token", authToken);
        requestBuilder.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password");
        requestBuilder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String msg) {
            }

            @Override
            public void onSuccess(int status, String result) {
                Gson gson = new Gson();
                GetTradePasscodeSettingReply reply = gson.fromJson(result, GetTradePasscodeSettingReply.class);
                if (reply != null) {
                    tradePasscodeEnabled = reply.enableTradePasscode;
                }
            }
        });
    }

    /**
     * True unless account info is cached and all four flags are set: cell phone, trade passcode,
     * WeChat binding and two-step. For example, everything set except two-step still gives true,
     * and so does having no account info yet.
     */
    public boolean needsSetup() {
        boolean needsSetup = true;
        if (accountInfo != null && accountInfo.account != null) {
            AccountInfo account = accountInfo.account;
            needsSetup = !account.bindCellPhone || !account.bindTradePasscode || !account.bindWechat || !account.enable2Step;
        }
        return needsSetup;
    }

    /**
     * Falls back to ClientType.UNDEFINED when the current user has no cached balance.
     */
    public ClientType getPreviousPayClient() {
        if (balanceInfos.get(Global2.accountManager().getAccount().getUserId()) != null) {
            return balanceInfos.get(Global2.accountManager().getAccount().getUserId()).previousPayClient;
        } else {
            return ClientType.UNDEFINED;
        }
    }

    public void fetchAccountInfo() {

        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        }catch (Exception e){}
        RequestBuilderWithBody requestBuilder = HttpClient.getInstance().get();
        requestBuilder.addHeader("auth-token", authToken);
        requestBuilder.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        requestBuilder.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1");
        requestBuilder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String msg) {
            }

            @Override
            public void onSuccess(int status, String result) {
                Gson gson = new Gson();
                // Stores whatever Gson returns, so a body that parses to null clears the cached
                // account info.
                accountInfo = gson.fromJson(result, GetAccountInfoReply.class);
            }
        });
    }

    /**
     * Decodes the Base64 X.509 public key, encrypts the UTF-8 bytes of content with RSA, and
     * returns the ciphertext as Base64. An empty string means either no key or a failure at any
     * step.
     */
    public String encryptWithRsa(String content) {
        if (rsaKey == null) {
            return "";
        }
        String encrypted = "";
        String publicKey = rsaKey.publicKey;
        try {
            byte[] publicKeyByte = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(publicKeyByte);
            RSAPublicKey pub = (RSAPublicKey) keyFactory.generatePublic(x509);
            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key. Longer content makes doFinal throw, and the method returns an
            // empty string.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);

            byte[] encryptTextByte = cipher.doFinal(content.getBytes("UTF-8"));
            // Base64.DEFAULT wraps long output and ends it with a newline, so the result carries
            // line breaks.
            encrypted = Base64.encodeToString(encryptTextByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public void onBalanceUpdated(BalanceInfo balanceInfo) {
        // The balance is stored under the current user; fetchBalances drops a reply whose request
        // was sent for another user.
        balanceInfos.put(Global2.accountManager().getAccount().getUserId(), balanceInfo);
        // The put must come first: each listener gets getNonITunesBalanceText, which reads the
        // map, together with the new info's balanceUnit. Null entries in the list are skipped
        // rather than called.
        for (BalanceListener balanceListener : balanceListeners) {
            if (balanceListener == null) {
                continue;
            }
            balanceListener.onBalanceChanged(getNonITunesBalanceText(), balanceInfo.balanceUnit);
        }
    }

    /**
     * Stores the value before notifying, so getAvailableTimeText agrees with what listeners
     * receive.
     */
    public void onAvailableTimeUpdated(int availableTime) {
        this.availableTime = availableTime;
        for (AvailableTimeListener availableTimeListener : availableTimeListeners) {
            if (availableTimeListener == null) {
                continue;
            }
            availableTimeListener.onAvailableTimeChanged(availableTime, OrderFormatter.formatDuration(availableTime));
        }
    }

    /**
     * onBalanceUpdated passes the getNonITunesBalanceText value as the first argument, whatever
     * the parameter is called.
     */
    public interface BalanceListener {
        void onBalanceChanged(String totalBalance, String balanceUnit);

    }

    /**
     * Receives the raw value together with its formatDuration text.
     */
    public interface AvailableTimeListener {
        void onAvailableTimeChanged(int totalSeconds, String formattedText);

    }
}
