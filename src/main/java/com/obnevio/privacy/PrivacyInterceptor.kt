/*
 * OkHttp interceptor that passes requests only when a user is logged in or consent is stored;
 * otherwise the call fails with an IOException.
 */
package com.obnevio.privacy

import com.evernote.util.Global
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class PrivacyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
            if (Global.accountManager().isLoggedIn() || PrivacyManager.isPrivacyAgreed()) {
                chain.proceed(chain.request())
            } else {
                throw IOException("Not agree privacy.")
            }
}
