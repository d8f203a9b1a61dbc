/*
 * A public single-method callback that receives a result string through onResult.
 */
package com.evernote.ui.landing;

public interface ResultCallback {
    void onResult(String code);
}
