package com.evernote.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.FileUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.operators.single.SingleFromCallable;
import app.props.BuildProperties;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class InformationActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_layout);
        final TextView mesg = (TextView) findViewById(R.id.mesg);
        // The callable runs on the I/O scheduler. Any failure reading or parsing becomes an empty
        // string through onErrorReturnItem, so the view is then just blank. observeOn moves
        // delivery to the main thread, which setText requires.
        RxJavaPlugins.onAssembly(new SingleFromCallable<CharSequence>(new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                // Newlines become br tags first because Html.fromHtml treats raw newlines as plain
                // whitespace. replaceFirst takes a regex and changes only the first match; the
                // fixed source text with an end year of 2019 is rewritten to end at the year from
                // getCopyRightYear.
                String noticeHtml = FileUtils
                        .readRawResource(getApplicationContext(), R.raw.notice)
                        .toString()
                        .replace("\n", "<br/>")
                        .replaceFirst("Copyright 2007-2019 印象笔记", "Copyright 2007-" + getCopyRightYear(InformationActivity.this) + " 印象笔记");
                return Html.fromHtml(noticeHtml, Html.FROM_HTML_MODE_LEGACY);
            }
        })).subscribeOn(Schedulers.io())
                .onErrorReturnItem("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence text) throws Exception {
                        mesg.setText(text);
                    }
                }, Functions.ON_ERROR_MISSING);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker2.trackScreen("/attributions");
    }

    static String getCopyRightYear(InformationActivity activity) {
        String year = BuildProperties.getInstance(Evernote.getAppContext())
                .getInfoFromFile(BuildProperties.PropFile.BUILD, BuildProperties.InfoKey.COPYRIGHT_YEAR);
        LOGGER.info("getCopyRightYear from ReleaseProperties :" + (year == null ? "null" : year), null);
        if (year == null || year.equals("null")) {
            year = "2021";
            LOGGER.debug("getCopyRightYear from stable value :" + year, null);
        }
        return year;
    }

}
