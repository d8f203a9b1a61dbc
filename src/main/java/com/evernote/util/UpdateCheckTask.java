/*
 * Runs one update check against a given update-info URL: AutoUpdate fetches on the IO scheduler,
 * and the result reaches UpdateSuccessConsumer or, on error, UpdateErrorConsumer on the main
 * thread, both holding this task for its checker, context and URL.
 */
package com.evernote.util;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.update.AutoUpdate;

class UpdateCheckTask implements Runnable {

    final UpdateChecker checker;

    final Context context;

    final String url;

    UpdateCheckTask(UpdateChecker checker, Context context, String url) {
        this.checker = checker;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        AutoUpdate.checkForUpdateFrom(this.context, this.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new UpdateSuccessConsumer(this),
                        new UpdateErrorConsumer(this)
                );
    }

}
