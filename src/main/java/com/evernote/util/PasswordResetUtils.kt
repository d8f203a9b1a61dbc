/*
 * Supports phone-based password reset and sign-up. It sends one-time passwords, wraps the verify
 * and reset calls in RxJava Singles, checks phone numbers and passwords, and reports send failures
 * by broadcast. sendOneTimePassword stores the sessionId returned by the server in an in-memory
 * map keyed by recipient, and getCachedValue reads it back for later steps. Each Single is built
 * from a Callable, so no network work happens until something subscribes. validatePassword turns
 * the password checker's result into a dialog message on the given activity.
 */
package com.evernote.util

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.account2.IdentityStatus
import app.account2.UserStatus
import android.utils.sendEvernoteBroadcast
import logging.Logger2
import enums.ActivationResult
import com.evernote.Evernote
import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.oldEverTask.R
import java.util.concurrent.Callable
import org.json.JSONObject
import component.ComponentLocator

object PasswordResetUtils {
    /**
     * Maps a recipient to its sessionId. It is a plain HashMap without locking, written from
     * whichever thread runs the OTP callable.
     */
    private val cache = HashMap<String, String>()
    /**
     * Reassigned on every validatePassword call.
     */
    private var pluralsFormatter: PluralFormatter? = null
    @JvmField
    internal val log = Logger2(PasswordResetUtils::class.java.simpleName, null)
    const val RESULT_OK = 0

    @JvmStatic
    fun broadcastResetPasswordError(errorId: Int) {
        val resetIntent = Intent("com.obnevio.action.RESET_PASSWORD_RESULT")
        // The status is RESULT_OK, which is 0. The message goes in "error", resolved from the
        // resource id through the app context.
        resetIntent.putExtra("status", RESULT_OK)
        resetIntent.putExtra("error", Evernote.getAppContext().getString(errorId))
        Evernote.getAppContext().sendEvernoteBroadcast(resetIntent)
    }

    internal fun putCachedValue(key: String, value: String) {
        cache[key] = value
    }

    @JvmStatic
    fun getCachedValue(key: String): String {
        // Returns an empty string, never null, for a missing key or an empty cache.
        return if (cache == null || cache.isEmpty()) "" else cache[key].orEmpty()
    }


    @Throws(Exception::class)
    fun sendOneTimePassword(recipient: String, isVoice: Boolean, isByUsername: Boolean): io.reactivex.Single<JSONObject> {
        // Runs only when the Single is subscribed, on the subscriber's scheduler, and the request
        // inside it blocks.
        val callable = Callable<JSONObject> {

            val url = "https://" + BootstrapManager.getInstance().serviceHost + "/SendOneTimePassword.action"
            val requestBulder = JsonRequestHelper.buildAcceptLanguageRequest(url)
            val builder = okhttp3.FormBody.Builder()
            builder.add("recipient", recipient)
            // recipientType tells the server whether recipient is a username or a phone number.
            // The channel is sent as a key with an empty value.
            builder.add("recipientType", if (isByUsername) "username" else "phonenumber")
            builder.add(if (isVoice) "voiceotp" else "textotp", "")
            // The signed header hashes "recipient=<recipient>" followed directly by the channel
            // key and "=", for example "recipient=123voiceotp=". If the form fields change, this
            // string must change with them.
            RegistrationApi.addEncodedSHeader(requestBulder, NoteStoreClientFactory.encode(NoteStoreClientFactory.hash("recipient=$recipient" + if (isVoice) "voiceotp=" else "textotp=")))
            requestBulder.method("POST", builder.build())
            var jsonObject: JSONObject
            try {
                jsonObject = JsonRequestHelper.requestForJSON(requestBulder.build())

            } catch (e: Exception) {
                e.printStackTrace()
                broadcastResetPasswordError(R.string.mobile_sent_sms_fail)
                jsonObject = JSONObject()

            }

            val sessionId = jsonObject.optString("sessionId")
            // Only a non-empty sessionId is cached, so an earlier session for the same recipient
            // survives a failed send.
            if (!TextUtils.isEmpty(sessionId)) {
                putCachedValue(recipient, sessionId)
            }
            // In development, automation or CI builds, the response is logged and its "c" field is
            // shown in a toast.
            if (AppServices.features().isReady) {
                log.info("send otp get:" + jsonObject.toString(), null)
                //captcha反查
                ToastUtils.showText("验证码：" + jsonObject.optString("c"), Toast.LENGTH_LONG)
            }

            jsonObject

        }
        // onAssembly applies any installed RxJava assembly hook, just as Single.fromCallable
        // would.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(callable))
    }

    /***************验证*******************/
    fun isPhoneNotFound(userStatus: UserStatus): Boolean {
        // False when the identity info or the identity is absent; the status is compared by
        // reference.
        return userStatus.identityInfo != null && userStatus.identityInfo.identity != null
                && userStatus.identityInfo.identity.status === IdentityStatus.NOT_FOUND_PHONE
    }

    fun isPhoneNotFoundTwoFactorInUse(userStatus: UserStatus): Boolean {
        return userStatus.identityInfo != null && userStatus.identityInfo.identity != null
                && userStatus.identityInfo.identity.status === IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
    }

    fun isValidPhoneNumber(phone: String): Boolean {
        if (TextUtils.isEmpty(phone)) {
            return false
        }
        // Eleven digits: a listed three-digit prefix followed by eight digits. For example,
        // "13912345678" matches and "12012345678" does not.
        val REGEX_PHONE = "^((13[0-9])|(14[579])|(15[0-35-9])|16[6]|(18[0-9])|(17[0135678]|19[189]))\\d{8}\$"
        return phone.matches(Regex(REGEX_PHONE))
    }

    fun fetchPhoneInfo(recipient: String, code: String): io.reactivex.Single<*> {
        val otpVerifyCall = OtpVerifyCall(recipient, code)
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(otpVerifyCall))
    }

    fun signUpWithPhone(phone: String, code: String, password: String, updateApplicationProfile: Boolean, username: String): io.reactivex.Single<*> {
        // The callable takes its arguments in a different order from this method: phone, username,
        // code, flag, password.
        val resetPasswordCallable = ResetPasswordCallable(phone, username, code, updateApplicationProfile, password)
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(resetPasswordCallable))
    }

    fun validatePassword(password: String, activity: BetterFragmentActivity): Boolean {
        val context = Evernote.getAppContext()
        pluralsFormatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
        var activationResult = activity.getString(R.string.invalid_password)
        // Passes both the trimmed and the raw password. The trim drops leading and trailing
        // characters up to and including the space, control characters among them.
        val v = NetworkUtils.checkPassword(password.trim { it <= ' ' }, password)
        var result = false
        // Each branch matches the mapped value of a code from 1 to 5. A result that matches none
        // keeps the generic invalid-password text.
        when (ActivationResult.ordinal(v)) {
            ActivationResult.ordinal(1) -> result = true
            ActivationResult.ordinal(2) -> activationResult = activity.getString(R.string.password_required)
            // 6 and 64 are the limits filled into the plural messages as N.
            ActivationResult.ordinal(3) -> activationResult = pluralsFormatter!!.format(R.string.plural_password_too_short, "N", Integer.toString(6))
            ActivationResult.ordinal(4) -> activationResult = pluralsFormatter!!.format(R.string.plural_password_too_long, "N", Integer.toString(64))
            ActivationResult.ordinal(5) -> {
                activationResult = activity.getString(R.string.mobile_create_password_invalid) + " " + activity.getString(R.string.please_try_again)
                Tracker2.trackEvent("account_signup",
                        "show_yx_dialog",
                        "invalid_password", null)
            }
        }
        // On failure the message is left on the activity for its dialog; on success the field is
        // left untouched.
        if (!result) {
            activity.msDialogMessage = activationResult
        }
        return result
    }

}
