/*
 * Settings screen that shows the account's connected-services web page in a WebView and lets a
 * Google sign-in be linked to the account. onCreate finds the account from the host activity's
 * intent. onCreateView returns no view when there is no account; otherwise it sets up the WebView,
 * builds the Google API client and loads the page once the account's cookies are updated. The
 * client is connected in onStart and disconnected in onStop. A sign-in result with request code
 * 500 is sent to the service on an IO thread; back on the main thread a snackbar reports the
 * outcome and the page is reloaded.
 */
package com.evernote.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.util.Pair
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker2
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.Global2
import com.evernote.util.SnackbarUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.obnevio.oldEverTask.R
import com.google.android.gms.auth.api.Auth
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.operators.single.SingleFromCallable
import logging.Logger2
import java.util.concurrent.Callable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import errors.ErrorCode
import errors.EvernoteApiException
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import z2.CallResult

open class ConnectedAccountsPreferenceFragment : EvernotePreferenceFragment() {
    /**
     * Set in onCreate. Most later uses dereference it with !!, so they rely on onCreateView having
     * passed its null check.
     */
    @JvmField
    protected var account: Account? = null
    protected var accountIntent: Intent? = null
    @JvmField
    protected var progressBar: ProgressBar? = null
    /**
     * Set in onDestroy and read by the progress callback, so it stops touching views once the
     * fragment is destroyed.
     */
    @JvmField
    protected var destroyed = false
    @JvmField
    protected var googleApiClient: GoogleApiClient? = null
    @JvmField
    protected var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only in onCreateView after the account check; reading it earlier, or when no
     * account was found, throws UninitializedPropertyAccessException.
     */
    protected lateinit var progressDialog: ProgressDialog
    @JvmField
    protected var webView: WebView? = null

    /**
     * Hides the bar at 100 or more; otherwise shows it with the value, so progress 42 gives a
     * visible bar at 42. Any exception, such as the !! on a progressBar that was never set, is
     * logged instead of thrown.
     */
    private var webChromeClient: WebChromeClient? = object : WebChromeClient() {
        override fun onProgressChanged(view: android.webkit.WebView?, progress: Int) {
            try {
                super.onProgressChanged(view, progress)

                if (destroyed) {
                    return
                }

                if (progress >= 100) {
                    progressBar!!.visibility = View.GONE
                } else {
                    progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = progress
                }
            } catch (ex: java.lang.Exception) {
                LOGGER.warn("onProgressChanged", ex)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 500 is handled here. Every code, handled or not, still reaches super
        // at the end.
        if (requestCode == 500) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A failed or missing result is reported only when the user did not cancel; a
            // cancelled sign-in shows nothing.
            if (result != null && result.isSuccess()) {
                LOGGER.debug("onActivityResult(): " + result.getStatus(), null)
                // Both singles below use this token JSON.
                val token_json = GoogleSignInHelper.getInstance().buildTokenJson(data)
                // Any exception from the call becomes an error result: an EvernoteApiException
                // keeps its own code and anything else becomes UNKNOWN. So this source never makes
                // the zip fail.
                val associateObs = Single.fromCallable(Callable<CallResult<Void>> {
                    LOGGER.debug("associateObs()", null)
                    EvernoteService.associateOpenId(EvernoteService.getSessionForAccount(account!!), token_json, false)
                    CallResult.success()
                }).onErrorReturn(Function<Throwable, CallResult<Void>> {
                    CallResult.error(if (it is EvernoteApiException) it.getErrorCode() else ErrorCode.UNKNOWN)
                }).subscribeOn(Schedulers.io())

                // the email result is not used further; an empty string is emitted instead
                val emailObs = Single.fromCallable(Callable<String> {
                    LOGGER.debug("getEmailObs()", null)
                    GoogleSignInHelper.getInstance().getEmail(token_json)
                    ""
                }).onErrorReturn(Function<Throwable, String> {
                    LOGGER.warn("getEmailObs()", it)
                    ""
                }).subscribeOn(Schedulers.io())

                // Waits for both IO singles and pairs the association's error code with the
                // emitted string before moving to the main thread.
                Single.zip(associateObs, emailObs) { result, email ->
                    LOGGER.debug("combine results: " + result.getError() + " for email:" + email, null)
                    Pair<ErrorCode, String>(result.getError(), email)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { pair ->
                    val error_code = pair.first
                    val string = pair.second
                    LOGGER.debug("associate results: $error_code for email:$string", null)
                    // A null error code is taken as success.
                    if (error_code == null) {
                        SnackbarUtils.showSnackbarInView(webView, R.string.sso_snackbar_success, 0)
                    } else {
                        when (error_code) {
                            ErrorCode.OPENID_ALREADY_TAKEN -> {
                                SnackbarUtils.showSnackbar(
                                    webView,
                                    Evernote.getAppContext().getString(R.string.sso_snackbar_associate_conflict, string),
                                    null, null, 0
                                )
                            }
                            else -> {
                                SnackbarUtils.showSnackbarInView(webView, R.string.sso_snackbar_associate_failure, 0)
                            }
                        }
                    }
                    // The connected-services page is reloaded after every outcome, success or
                    // failure.
                    webView!!.loadUrl(getConnectedServicesUrl())
                }, Functions.ON_ERROR_MISSING)
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // result may be null here, so the status is logged as null.
                LOGGER.warn("onActivityResult(): " + result?.getStatus(), null)
                SnackbarUtils.showSnackbarInView(webView, R.string.sso_snackbar_associate_failure, 0)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceActivity.getApplicationContext()

        // Uses the host activity's launch intent to pick the account; a null result makes
        // onCreateView return no view.
        accountIntent = preferenceActivity!!.intent
        account = Global2.accountManager().getAccount(accountIntent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // With no account, no view is made and webView, progressBar and progressDialog stay unset.
        if (account == null) return null

        val view = inflater.inflate(R.layout.web_activity, container, false)

        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.load_progress)
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // LOAD_NO_CACHE makes each page load come from the network rather than the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.setWebViewClient(WebViewCrashHandlingClient())
        CookieManager.getInstance().setAcceptCookie(true)

        webView!!.setWebViewClient(OpenIdWebViewClient(this))
        webView!!.setWebChromeClient(webChromeClient)

        // The dialog is only built and given a message here; it is not shown in this method.
        progressDialog = ProgressDialog(preferenceActivity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setMessage(getString(R.string.processing))

        // Called for its side effect: it builds the client here, before onStart tries to connect
        // it.
        getGoogleApiClient()

        val url = getConnectedServicesUrl()
        // The page loads only after the account's cookies are updated. The completion may arrive
        // after the fragment has left its activity, so both activity and webView are checked
        // first.
        Global2.cookieUtil()!!.updateCookies("connected accounts pref", null, account).subscribe(Action {
            if (activity != null && webView != null) {
                webView!!.loadUrl(url)
            }
        })

        return view
    }

    override fun onDestroy() {
        // Set before super so the progress callback stops at once.
        this.destroyed = true
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Tracker2.trackPageView("/connectedAcctSettings")
    }

    override fun onStart() {
        super.onStart()
        // Does nothing when no client was built.
        googleApiClient?.connect()
    }

    override fun onStop() {
        super.onStop()
        googleApiClient?.disconnect()
    }

    /**
     * Returns null when the account has no info; otherwise it is the service URL followed by the
     * path, e.g. <serviceUrl>/ConnectedServices.action?layout=android.
     */
    protected fun getConnectedServicesUrl(): String? {
        if (account!!.info() == null) {
            return null
        }
        return account!!.info()!!.getServiceUrl() + "/ConnectedServices.action?layout=android"
    }

    /**
     * Builds the client once, and only when billing is supported and the network check allows it;
     * otherwise it stays null and the next call runs the checks again. Its listeners only log
     * connection events.
     */
    fun getGoogleApiClient(): GoogleApiClient? {
        if (googleApiClient == null) {
            if (account!!.billing().isBillingSupported(preferenceActivity)) {
                val activity = preferenceActivity
                googleApiClient = null
                if (ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
                    googleApiClient = GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.buildSignInOptions())

                        .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                            override fun onConnectionFailed(connectionResult: ConnectionResult) {
                                LOGGER.warn(
                                    "initGoogleSignInButton.onConnectionFailed(): " + connectionResult.errorCode + " " + connectionResult.errorMessage,
                                    null
                                )
                            }
                        })
                        .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                            override fun onConnected(connectionHint: Bundle?) {
                                LOGGER.debug("initGoogleSignInButton.onConnected()", null)
                            }

                            override fun onConnectionSuspended(cause: Int) {
                                LOGGER.warn("initGoogleSignInButton.onConnectionSuspended()", null)
                            }
                        })

                        .build()
                }
            }

        }
        return googleApiClient
    }

    companion object {
        protected val LOGGER = Logger2.create(ConnectedAccountsPreferenceFragment::class.java)
    }
}
