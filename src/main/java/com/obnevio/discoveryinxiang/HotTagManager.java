/*
 * Fetches the list of popular tags from the account's service and caches the parsed result in a
 * lazily created singleton. getHotTags returns the cached PopTagList, or null while it starts an
 * asynchronous fetch that later reports through the callback. fetchHotTags always hands the
 * callback either a non-empty hotTagDetail list or an empty list, never null. The cache field is
 * written only on the success path.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.discoveryinxiang.model.PopTagList;

import java.util.Collections;
import java.util.List;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import logging.Logger2;

public class HotTagManager {

    protected static final Logger2 LOGGER = Logger2.getLogger(HotTagManager.class);

    private HotTagManager() {

    }

    /**
     * The JVM creates INSTANCE only when Holder is first used, and class initialization runs once.
     */
    static class Holder {
        static HotTagManager INSTANCE = new HotTagManager();
    }

    public interface HotTagCallback {
        void onHotTagCallback(List tags);
    }

    private PopTagList hotTagList;

    /**
     * Until a fetch has stored a result, each call returns null and sends its own request, so
     * repeated calls before the first response each start a fetch.
     */
    public PopTagList getHotTags(HotTagCallback callback) {
        if (hotTagList == null) {
            fetchHotTags(callback);
        }
        return hotTagList;
    }

    public void fetchHotTags(final HotTagCallback callback) {
        String baseUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
        HttpRequest2 builder = HttpClient.getInstance().newRequest();
        builder.url(baseUrl + "/third/discovery/client/restful/public/tag/hot");
        builder.addParam("pageSize", "50");
        builder.addParam("pageNum", "0");
        builder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int errorCode, String msg) {
                LOGGER.info(msg, null);
                if (callback != null) {
                    callback.onHotTagCallback(Collections.emptyList());
                }
            }

            @Override
            public void onSuccess(int retCode, String body) {
                LOGGER.info(body, null);
                try {
                    // A successful parse replaces the cache even when its tag list is empty, and
                    // later getHotTags calls then stop refetching. An empty body makes Gson return
                    // null, so the next call fetches again.
                    hotTagList = new Gson().fromJson(body, PopTagList.class);
                } catch (JsonParseException e) {
                    // A body that is not the tags' JSON, such as an error page, fails as the request does.
                    onFailure(retCode, body);
                    return;
                }
                if (callback != null) {
                    // A null result, a null list and an empty list all lead to the same empty-list
                    // callback.
                    if(hotTagList != null && hotTagList.hotTagDetail != null && hotTagList.hotTagDetail.size() != 0) {
                        callback.onHotTagCallback(hotTagList.hotTagDetail);
                        return;
                    }
                    callback.onHotTagCallback(Collections.emptyList());
                }
            }
        });
    }
}
