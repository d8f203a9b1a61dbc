/*
 * Posts a verification token to the service host's cmpassport verify endpoint and keeps the auth
 * token and two-factor details from a successful login or registration response. The getters
 * return the initial empty string and false until verifyToken has seen a success code.
 * postVerification builds the JSON body, passes it to addSignature, and picks the host from the
 * logged-in account or from the bootstrap manager. Any failure produces an empty JSON object,
 * which carries no response code, so the stored fields keep their previous values.
 */
package app.auth

import channel.ChannelUtils
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.Global2
import com.evernote.util.JsonRequestHelper
import com.obnevio.evertask.wxapi.WechatLoginHandler
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class LoginVerifier {
    private var authToken: String = ""
    private var twoFactorHint: String = ""
    private var twoFactorEnabled: Boolean = false

    fun verifyToken(token: String) {
        try {
            val response = postVerification(token)
            val code = response.optString("responseCode")
            // Only these two codes update the fields. Any other code, including the empty string
            // optString returns when the key is missing, leaves earlier values in place.
            if (code == "AUTH_SUCCESS_LOGIN_SUCCESS" || code == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val loginData = response.optJSONObject("loginSuccessResponseData")
                // If loginSuccessResponseData is missing, loginData is null. The fields are then
                // overwritten with an empty token, false and an empty hint rather than kept.
                authToken = loginData?.optString("authToken") ?: ""
                twoFactorEnabled = loginData?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = loginData?.optString("twoFactorHint") ?: ""
                val currentTime = loginData?.optLong("currentTime")
                val expiration = loginData?.optLong("expiration")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAuthToken(): String = authToken

    fun getTwoFactorHint(): String = twoFactorHint

    fun isTwoFactorEnabled(): Boolean = twoFactorEnabled

    /**
     * Returns the parsed response, or an empty JSONObject on any exception. Either way verifyToken
     * only has to check the response code.
     */
    private fun postVerification(accessToken: String): JSONObject {
        return try {
            val baseUrl = buildBaseUrl()
            val request = JsonRequestHelper.buildAcceptLanguageRequest("$baseUrl/third/auth/v1/cmpassport/verify")
            val body = JSONObject().apply {
                put("verificationToken", accessToken)
                put("platform", "ANDROID")
                put("referralCode", ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel"))
                // addSignature receives the body after all three fields have been put, so it sees
                // the complete payload.
                WechatLoginHandler.addSignature(this)
            }
            // The body is serialized to a JSON string and sent as a UTF-8 application/json POST.
            request.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
            JsonRequestHelper.requestForJSON(request.build())
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * Uses the signed-in account's service host when logged in and BootstrapManager's host
     * otherwise. Both are prefixed with EvernoteService's URL scheme.
     */
    private fun buildBaseUrl(): String {
        return if (Global2.accountManager().getAccount().isLoggedIn) {
            EvernoteService.getUrlScheme() + Global2.accountManager().getAccount().info().getServiceHost()
        } else {
            EvernoteService.getUrlScheme() + BootstrapManager.getInstance().getServiceHost()
        }
    }
}
