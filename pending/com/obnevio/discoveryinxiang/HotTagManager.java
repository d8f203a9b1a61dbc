package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;

import android.view.View;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.PopTagList;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import logging.Logger2;
import logutil.LogUtils;

public class HotTagManager {

    protected static final Logger2 LOGGER = Logger2.getLogger(HotTagManager.class);

    private HotTagManager() {

    }

    static class SingletonHolder {
        static HotTagManager INSTANCE = new HotTagManager();
    }

    public interface HotTagCallback {
    }

    private PopTagList hotTagList;

    public PopTagList getHotTags(HotTagCallback callback) {
        if (hotTagList == null) {
            fetchHotTags(null);
        }
        return hotTagList;
    }

    public void fetchHotTags(final HotTagCallback callback) {
        String baseUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
        HttpRequestBuilder builder = HttpClient.getInstance().newRequest();
        builder.url(baseUrl + "/third/discovery/client/restful/public/tag/hot");
        builder.addParam("pageSize", "50");
        builder.addParam("pageNum", "0");
        builder.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.logMessage("", msg, LOGGER, null);
                if (callback != null) {
                    ((EverHubFragment.HotTagListener) callback).fragment.hotTagLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int retCode, String body) {
                LogUtils.logMessage("", body, LOGGER, null);
                hotTagList = new Gson().fromJson(body, PopTagList.class);
                if (callback != null) {
                    EverHubFragment.HotTagListener g1 = (EverHubFragment.HotTagListener) callback;
                    if(hotTagList != null && hotTagList.hotTagDetail != null && hotTagList.hotTagDetail.size() != 0) {
                        g1.fragment.hotTagLayout.setVisibility(View.VISIBLE);
                        g1.fragment.hotTagAdapter.setData(hotTagList);
                        g1.fragment.hotTagAdapter.notifyDataSetChanged();
                        return;
                    }
                    g1.fragment.hotTagLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
