// Stand-in for the app maker's job scheduler library: where the scheduler reports what it does.
package com.evernote.android.job.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobLogger {
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
