/*
 * Handle for one cache entry being written: body() supplies its sink, abort() discards it.
 */
package app.cache3;

import java.io.IOException;

import okio.Sink;

public interface CacheEditor {

        Sink body() throws IOException;
        void abort();

};
