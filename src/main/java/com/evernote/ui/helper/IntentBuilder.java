/*
 * Builds an Intent aimed at an activity class, resolved against the application context, through
 * chained setters, then either hands the Intent out or starts it from a caller's Context or
 * Activity.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;

import java.io.Serializable;

public class IntentBuilder {

    final Intent intent = new Intent();

    public IntentBuilder(Class<? extends Activity> klass) {
        intent.setClass(Evernote.getAppContext(), klass);
    }

    /**
     * Returns the same live Intent that build returns, so later setter calls still change it.
     */
    public Intent getIntent() {
        return intent;
    }

    public void start(Context context) {
        context.startActivity(intent);
    }

    /**
     * resultCode is sent as the request code that the started activity's result comes back with in
     * onActivityResult.
     */
    public void startForResult(Activity context, int resultCode) {
        context.startActivityForResult(intent, resultCode);
    }

    public IntentBuilder setData(Uri uri) {
        intent.setData(uri);
        return this;
    }
    
    /**
     * A null value is skipped, so the key is absent rather than mapped to null.
     */
    public IntentBuilder putSerializable(String extraKey, Serializable extraValue) {
        if (extraValue != null) {
            intent.putExtra(extraKey, extraValue);
        }
        return this;
    }
    
    public IntentBuilder putString(String extraKey, String extraValue) {
        if (extraValue != null) {
            intent.putExtra(extraKey, extraValue);
        }
        return this;
    }
    
    public IntentBuilder putExtra(String extraKey, int extraValue) {
        intent.putExtra(extraKey, extraValue);
        return this;
    }

    public Intent build() {
        return intent;
    }

    public IntentBuilder addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

}
