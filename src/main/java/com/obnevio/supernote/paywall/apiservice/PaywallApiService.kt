/*
 * Keeps paywall and free-trial info as JSON in a per-user file, fetched from the server with a
 * bundled asset as fallback. Responses from either endpoint go through save, which writes the file
 * and stamps the account's update time. refreshIfExpired reads that stamp to skip fetching within
 * a day unless a test preference forces it. loadInfo prefers the file over the asset, so callers
 * see cached data until a fetch succeeds.
 */
package com.obnevio.supernote.paywall.apiservice

import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.supernote.paywall.model.PaywallInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import network.RetrofitManager
import io.reactivex.functions.Consumer

class PaywallApiService {
    companion object {
        @JvmStatic
        val instance = PaywallApiService()

        /**
         * Built once when the companion is first used, from the user id of the account active at
         * that moment.
         */
        private val configPath = "${Global.file().logPath}/sn_config_${Global.accountManager().account.userId}"
    }

    /**
     * Supplying an error consumer makes failed requests end quietly, leaving the file and
     * timestamp as they were.
     */
    private object PaywallErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            //doNothing
        }
    }

    private object ForceUpdateErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            //doNothing
        }
    }
    /**
     * The update time is set only when writing and flushing succeed, so a failed write leaves the
     * old stamp and a later refreshIfExpired fetches again.
     */
    private fun save(paywallInfo: PaywallInfo) {
        val file = File(configPath)
        if (!file.exists()) {
            file.createNewFile()
        }

        runCatching {
            BufferedWriter(OutputStreamWriter(FileOutputStream(file))).use {
                it.write(Gson().toJson(paywallInfo))
                it.flush()
            }
        }.onSuccess {
            val lastPaywallUpdateTime = Global.accountManager().account.clientHelper.SUPERNOTE_PAYWALL_INFO_UPDATE_TIME
            lastPaywallUpdateTime.set(System.currentTimeMillis())
        }
    }

    /**
     * Any read or JSON failure yields null instead of throwing.
     */
    private fun parseStream(stream: InputStream): PaywallInfo? {
        return runCatching {
            val builder = StringBuilder()
            val reader = BufferedReader(InputStreamReader(stream))
            reader.forEachLine { line ->
                builder.append(line)
            }
            Gson().fromJson(builder.toString(), PaywallInfo::class.java)
        }.getOrNull()
    }

    fun loadInfo(): PaywallInfo? {
        val file = File(configPath)
        var ret: PaywallInfo? = null
        if (file.exists()) {
            ret = parseStream(FileInputStream(file))
        }
        // Reached when the file is missing or could not be parsed into PaywallInfo.
        if(ret == null) {
            ret = runCatching {
                val stream = Evernote.getEvernoteApplicationContext().resources.assets.open("sn_config.json")
                parseStream(stream)
            }.getOrNull()
        }
        return ret
    }

    /**
     * Both getters return the same loaded info.
     */
    fun getPaywallInfo() = loadInfo()

    fun getTrialInfo() = loadInfo()

    /**
     * The callback runs once: at once if there is no token, otherwise through doFinally after
     * success or failure. With no observeOn, save and the callback run on an IO scheduler thread.
     */
    fun refreshFromServer(callback: () -> Unit) {
        val activeAccount = Global.accountManager().account
        val loginService = RetrofitManager.instance.retrofit!!.create(FreeTrialApi::class.java)
        val authToken = activeAccount.authToken ?: return callback()
        loginService.updateFreeTrial(authToken)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doFinally(ActionRunnable(callback))
            .subscribe(Consumer<PaywallInfo> {
                save(it)
            }, PaywallErrorConsumer, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun refreshIfExpired() {
        val activeAccount = Global.accountManager().account
        if (!activeAccount.hasValidCredentials()) {
            return
        }
        if (!PreferenceRegistry.TestPrefs.FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO.get()) {
            val now = System.currentTimeMillis()
            val lastPaywallUpdateTime =
                Global.accountManager().account.clientHelper.SUPERNOTE_PAYWALL_INFO_UPDATE_TIME.value
            // The limit is 86,400,000 ms; a stamp 23 hours old (82,800,000 ms) returns here, while
            // one 25 hours old goes on to fetch.
            if (now - lastPaywallUpdateTime <= 24 * 60 * 60 * 1000) {
                return
            }
        }
        // Synchronous exceptions, such as from creating the service, are swallowed here.
        runCatching {
            val activeAccount = Global.accountManager().account
            val loginService = RetrofitManager.instance.retrofit!!.create(FreeTrialApi::class.java)
            // This return leaves refreshIfExpired itself, since runCatching is inline.
            val authToken = activeAccount.authToken ?: return
            loginService.fetchFreeTrialInfo(authToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<PaywallInfo> {
                    save(it)
                }, ForceUpdateErrorConsumer, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }
}
