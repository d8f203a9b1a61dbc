/*
 * Source for an RxJava Observable that fetches the public background-image URLs from the current
 * account's service host and emits the parsed JSON once. Each subscription reads the service URL
 * at that moment and builds the request with the accept-language helper. It then runs the request
 * on the subscribing thread and signals onNext followed by onComplete, or onError if the request
 * or the parse throws.
 */
package com.evernote.ui;

import com.evernote.util.JsonRequestHelper;

import org.json.JSONObject;

import logging.Logger2;

class FeedsHomepageBgSubscriber implements io.reactivex.ObservableOnSubscribe<JSONObject> {

    FeedsHomepageBgSubscriber(HomePageActivity activity) {
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
        // This lookup sits outside the try, so a throw here leaves subscribe without the cause
        // unwrapping below; RxJava's create operator still turns it into onError.
        String serverUrl = com.evernote.util.Global2.accountManager().getAccount().info().getServiceUrl();
        Logger2 logger = EvernoteActivity.LOGGER;
        logger.info("serverUrl is " + serverUrl, null);
        okhttp3.Request.Builder requestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(serverUrl + "/third/profile/public/restful/official-public-background-image-urls");
        try {
            JSONObject response = JsonRequestHelper.requestForJSON(requestBuilder.build());
            logger.info("feeds_homepage_bg 请求结束：" + response.toString(), null);
            emitter.onNext(response);
            emitter.onComplete();
        } catch (Exception e) {
            logger.info("feeds_homepage_bg 请求异常：" + e.getMessage(), null);
            // The cause is forwarded when present; otherwise the exception itself is.
            emitter.onError(e.getCause() != null ? e.getCause() : e);
        }
    }
}
