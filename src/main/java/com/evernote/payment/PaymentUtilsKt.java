package com.evernote.payment;

import android.net.Uri;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public class PaymentUtilsKt {
    /**
     * Returns the context's interceptor when it is a CoroutineDispatcher. Otherwise, including when there is
     * no interceptor at all, it falls back to Dispatchers.Default.
     */
    public static final CoroutineDispatcher dispatcherOf(CoroutineContext context) {
        CoroutineContext.Element element = context.get(ContinuationInterceptor.Key);
        if (!(element instanceof CoroutineDispatcher)) {
            element = null;
        }

        CoroutineDispatcher dispatcher = (CoroutineDispatcher) element;
        if (dispatcher == null) {
            dispatcher = Dispatchers.getDefault();
        }

        return dispatcher;
    }

    /**
     * 判断Uri是否为媒体库的content Uri
     */
    public static boolean isMediaContentUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }
    public static boolean isWithinThumbnailSize(int width, int height) {
        // Integer.MIN_VALUE is treated as an unknown dimension and rejected. Without that check it
        // would pass the <= test. The limits are inclusive, so 512x384 passes and 513x384 fails.
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }
}
