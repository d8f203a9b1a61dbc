/*
 * Tees an upstream source into a cache entry: each read hands bytes to the caller and also appends
 * them to the cache sink. Reaching end of stream closes the sink, while a read failure or an early
 * close aborts through the editor. The closed flag lets only one of these outcomes happen.
 */
package app.cache3;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheInterceptor;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Source;
import okio.Timeout;

class CacheWritingSource implements Source {

    final BufferedSource source;
    boolean closed;
    final BufferedSink sink;
    final CacheEditor editor;

    CacheWritingSource(CacheInterceptor cache,
                       BufferedSource source, final CacheEditor editor, BufferedSink sink) {
        this.source = source;
        this.editor = editor;
        this.sink = sink;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead;
        try {
            bytesRead = source.read(sink, byteCount);
        } catch (IOException e) {
            if (!closed) {
                closed = true;
                editor.abort();
            }
            throw e;
        }
        if (bytesRead == -1) {
            if (!closed) {
                closed = true;
                this.sink.close();
            }
            return -1;
        }
        // The new bytes sit at the tail of the caller's buffer; if it held 10 bytes and 5 arrive,
        // size is 15 and bytes 10 to 14 are copied.
        sink.copyTo( this.sink.buffer(), sink.size() - bytesRead, bytesRead);
        this.sink.emitCompleteSegments();
        return bytesRead;
    }


    @Override
    public void close() throws IOException {
        // Draining the rest within 100 ms lets read reach end of stream and close the sink; if
        // that fails, the entry is aborted.
        if (closed==false && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
            closed = true;
            editor.abort();
        }
        source.close();
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }
}
