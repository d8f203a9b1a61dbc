/*
 * Receives the home page background feed as a JSONObject and turns its backgroundImageUrl array
 * into a list of strings. That list is handed to the activity's wallpaper adapter, which is then
 * notified to redraw. Errors are only logged; subscribing and completion do nothing.
 */
package com.evernote.ui;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import io.reactivex.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

class HomePageBackgroundObserver implements Observer {

    final HomePageActivity activity;

    HomePageBackgroundObserver(HomePageActivity a) {
        activity = a;
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            ArrayList<String> strings = new ArrayList<>();
            // optJSONArray returns null when the key is missing; the loop then adds nothing.
            JSONArray array = jsonObject.optJSONArray("backgroundImageUrl");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each array entry must be a string, or this cast throws.
                strings.add((String) array.opt(i));
            }
            // A missing or empty array still reaches the adapter, as an empty list.
            activity.wallpaperAdapter.setWallpapers(strings);
            activity.wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(Throwable e) {
        EvernoteActivity.LOGGER.info("feeds_homepage_bg 请求结束 onError ："
                + e.getMessage(), null);
    }

    @Override
    public void onComplete() {

    }
}
