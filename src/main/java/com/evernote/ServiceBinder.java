/*
 * Declares one method taking the arguments of Context.bindService, so service binding goes through
 * an implementation.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface ServiceBinder {
    boolean bindService(Context context, Intent intent, ServiceConnection conn, int flags);
}
