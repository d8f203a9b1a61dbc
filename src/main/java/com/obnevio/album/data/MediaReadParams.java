package com.obnevio.album.data;

import android.content.Context;

import java.util.function.Predicate;

/**
 * What a media read looks at: the context whose media store it queries and the filters that files must pass
 * (null: no filter). A file that a filter rejects is left out, unless filterVisibility keeps it in view.
 */
public class MediaReadParams {
    final Context context;
    final Predicate<Long> sizeFilter;
    final Predicate<String> mimeFilter;
    final Predicate<Long> durationFilter;
    final boolean filterVisibility;

    public MediaReadParams(Context context, Predicate<Long> sizeFilter, Predicate<String> mimeFilter,
                           Predicate<Long> durationFilter, boolean filterVisibility) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.durationFilter = durationFilter;
        this.filterVisibility = filterVisibility;
    }

    /** Whether a file of this size, mime type and duration is shown. */
    boolean shows(long size, String mimeType, long duration) {
        return filterVisibility || ((sizeFilter == null || sizeFilter.test(size))
                && (mimeFilter == null || mimeFilter.test(mimeType))
                && (durationFilter == null || durationFilter.test(duration)));
    }
}
