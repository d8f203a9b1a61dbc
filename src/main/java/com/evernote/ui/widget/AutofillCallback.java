/*
 * Lets a receiver report whether an email was autofilled and accept int-keyed autofill values.
 */
package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

public interface AutofillCallback {

    boolean hasAutofilledEmail();

    void onAutofill(SparseArray<AutofillValue> data);
}
