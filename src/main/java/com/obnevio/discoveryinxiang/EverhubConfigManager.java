/*
 * Holds one process-wide config object. It starts as a default-constructed EverhubConfig and is
 * replaced when loadConfig's fetch succeeds. loadConfig requests the pre-homepage endpoint from
 * the account's service URL on the io scheduler, parses the body with Gson and swaps the field on
 * the main thread. Failures, errors and timeouts are ignored, so getConfig keeps returning the
 * previous object. The field is replaced rather than updated, so a caller holding an earlier
 * reference will not see the new config.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubConfig;

import java.util.concurrent.TimeUnit;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EverhubConfigManager {
    public static EverhubConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        static EverhubConfigManager INSTANCE = new EverhubConfigManager();
    }

    private EverhubConfig config;

    private EverhubConfigManager() {
        // Starts non-null, and onNext assigns only non-null results, so getConfig never returns
        // null.
        config = new EverhubConfig();
    }

    public EverhubConfig getConfig() {
        return config;
    }

    public void loadConfig() {
        ObservableOnSubscribe<EverhubConfig> source = new ObservableOnSubscribe<EverhubConfig>() {
            @Override
            public void subscribe(final ObservableEmitter<EverhubConfig> emitter) throws Exception {
                String serverUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
                RequestBuilder requestBuilder = HttpClient.getInstance().newRequestBuilder();
                requestBuilder.setUrl(serverUrl + "/third/discovery/client/restful/public/v2/discovery/prehomepage");
                requestBuilder.enqueue(new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        emitter.onNext(new Gson().fromJson(response, EverhubConfig.class));
                        emitter.onComplete();
                    }

                    // Nothing is emitted here, so a failed request ends only through the 60-second
                    // timeout, and onError drops that error.
                    @Override
                    public void onFailure(int statusCode, String exception) {

                    }
                });
            }
        };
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

                    }

                    @Override
                    public void onNext(Object value) {
                        EverhubConfig config = (EverhubConfig)value;
                        if (config != null) {
                            // The whole object is swapped, so only a successful, non-null parse
                            // changes what getConfig returns.
                            EverhubConfigManager.this.config = config;
                        }

                    }
                });
    }
}
