/*
 * Fetches card-holder groups from the account's service URL and caches them in memory by
 * card-holder id, next to a per-id load state. getCardGroup answers from the cache; otherwise it
 * starts loadCardGroup. loadCardGroup marks the id LOADING, sends the HTTP request on the io
 * scheduler, parses the JSON body with Gson and delivers the result on the Android main thread. On
 * success the group is cached, the state becomes LOADED and the optional callback fires. An error
 * or the 60-second timeout sets FAILED, so the next getCardGroup call starts the load again.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CardGroupManager {

    protected static final Logger2 logger = Logger2.getLogger(CardGroupManager.class);
 
    public static CardGroupManager getInstance() {
        return Holder.INSTANCE;
    }
 
    private CardGroupManager() {
        cardGroups =  new HashMap<Integer, CardGroupInfo>();
        loadStates = new HashMap<Integer, LoadState>();
    }
 
    private HashMap<Integer, CardGroupInfo> cardGroups;

    private HashMap<Integer, LoadState> loadStates;

    private static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static CardGroupManager INSTANCE = new CardGroupManager();
    }

    private enum LoadState {
        LOADING,
        LOADED,
        FAILED,
    }

    public interface CardGroupCallback {
        void onLoaded(CardGroupInfo cardGroupInfo);
    }

    public void loadCardGroup(final int cardHolderId, final CardGroupCallback callback) {
        // Set before the request goes out, so a getCardGroup call made in the meantime sees
        // LOADING and returns null instead of starting a second load for the same id.
        loadStates.put(cardHolderId, LoadState.LOADING);
        ObservableOnSubscribe<CardGroupInfo> source = new ObservableOnSubscribe<CardGroupInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CardGroupInfo> emitter) throws Exception {

                String serverUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
                logger.info("serverUrl is " + serverUrl, null);
                String token = "";
                // If reading the auth token throws, the error is logged and the request is still
                // sent, with the cookie built from the default value.
                try {
                    token = Global2.accountManager().getAccount().getSession().getAuthToken();
                } catch (Exception e) {
                    logger.error("Got Exception in doPost while building request", e);
                }

                RequestBuilder requestBuilder = HttpClient.getInstance().newRequestBuilder();
                requestBuilder.setUrl(serverUrl + "/third/discovery/client/restful/public/discovery/card-holder");
                requestBuilder.addParam("cardHolderId", String.valueOf(cardHolderId));
                requestBuilder.addParam("versionNumber", String.valueOf(2364));
                requestBuilder.addParam("clientType", "4");
                requestBuilder.addHeader("Cookie",  "auth=" + token);
                requestBuilder.enqueue(new HttpCallback2() {

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        logger.info("everhub_list_data 请求结束：" + response, null);
                        emitter.onNext(new Gson().fromJson(response, CardGroupInfo.class));
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        logger.info("everhub_list_data 请求异常：" + response, null);
                        // A failed request becomes a stream error, which ends in onError below and
                        // marks the id FAILED.
                        emitter.onError(new Throwable());
                    }
                });
            }
        };


        // subscribeOn puts the subscribe body (account lookup and request building) on an io
        // thread. observeOn hands the parsed item to the main thread. If no item arrives within
        // 60000 ms, timeout raises an error, which also lands in onError.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .timeout(60000, TimeUnit.MILLISECONDS)
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.info("notely_feeds 请求结束 onError ：" + e.getMessage(), null);
                        // FAILED is what makes getCardGroup retry; without it the id would stay
                        // LOADING and never be requested again.
                        loadStates.put(cardHolderId, LoadState.FAILED);
                    }

                    @Override
                    public void onNext(Object value) {
                        CardGroupInfo userHomePageInfo = (CardGroupInfo)value;
                        if (userHomePageInfo == null) {
                            logger.info("notely_feeds onNext ：userHomePageInfo is null", null);
                        } else {
                            // The group is cached before the state and the callback, so a callback
                            // that calls getCardGroup already gets the cached group.
                            cardGroups.put(cardHolderId, userHomePageInfo);
                            loadStates.put(cardHolderId, LoadState.LOADED);
                            if (callback != null) {
                                callback.onLoaded(userHomePageInfo);
                            }
                            logger.info("notely_feeds onNext ：" + userHomePageInfo.toString(), null);
                        }

                    }
                });
    }

    // Returns the cached group, or null while it is (re)loaded in the background.
    public CardGroupInfo getCardGroup(int cardHolderId, final CardGroupCallback callback) {
        // A cache hit wins over any load state, so once a group is stored, getCardGroup never
        // reloads it.
        if (cardGroups.containsKey(cardHolderId)) {
            return cardGroups.get(cardHolderId);
        } else {
            // For a known id: LOADING returns null and starts nothing; FAILED starts a new load
            // and returns null. An id with no state at all falls to the else branch, which also
            // loads.
            if (loadStates.containsKey(cardHolderId)) {
                LoadState loadState = loadStates.get(cardHolderId);
                if (loadState == LoadState.LOADING) {
                    return null;
                } else if (loadState == LoadState.LOADED) {
                    return cardGroups.get(cardHolderId);
                } else if (loadState == LoadState.FAILED){
                    loadCardGroup(cardHolderId, callback);
                }
                return null;
            } else {
                loadCardGroup(cardHolderId, callback);
                return null;
            }

        }
    }
}
