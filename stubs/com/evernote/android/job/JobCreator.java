// Stand-in for the app maker's job scheduler library: maps a job's tag to the Job that runs it.
package com.evernote.android.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobCreator {
    /** Returns a new job for the tag, or null when this creator doesn't know the tag. */
    @Nullable
    Job create(@NonNull String tag);
}
