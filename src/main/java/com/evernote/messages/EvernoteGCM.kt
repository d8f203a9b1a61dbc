package com.evernote.messages

import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.common.util.AppStoreUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.Global2
import com.google.android.gms.common.ConnectionResult
import component.ComponentLocator
import errors.EvernoteApiException
import gcm.GcmClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.completable.CompletableFromRunnable
import logging.Logger2
import io.reactivex.schedulers.Schedulers
import app.account2.Credentials
import java.io.IOException

/**
 * Google Cloud Messaging
 */
open class EvernoteGCM(private val playServicesChecker: PlayServicesChecker) {

    /**
     * Guards the Play Services status read and written by checkPlayServices, on top of the
     * instance monitor that method already holds.
     */
    private val accountLock = Any()

    /**
     * 0 on success, some other value on failure; -3 until Google Play Services have been checked
     */
    private var playServicesStatus = -3

    /**
     * Serializes the check-register-send sequence per account so two background runs cannot
     * register the same account at once.
     */
    protected val registrationLock = Any()

    private fun registerAllAccounts() {
        val task = Runnable {
            val iterator = Global2.accountManager().getAccounts().iterator()
            while (iterator.hasNext()) {
                val account = iterator.next() as Account
                try {
                    synchronized(registrationLock) {
                        if (!needsRegistration(account)) {
                            // This leaves only this account's block; the loop goes on to the next account.
                            return@synchronized
                        }
                        if (registerWithGcm(account)) {
                            val regId = getRegistrationId(account)
                            log.debug("Success registering", null)
                            sendRegistrationIdToServer(account, regId)
                        } else {
                            log.debug("Failure registering", null)
                        }
                    }
                } catch (e: Exception) {
                    log.info("Error performing GCM registration tasks", e)
                }

            }
        }

        // Runs the registration loop on the io scheduler; nothing waits for it, so callers return
        // before any account is registered.
        RxJavaPlugins.onAssembly(CompletableFromRunnable(task))
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * Checks Google Play Services from the UI and whether the user needs to be notified of anything.
     */
    open fun checkPlayServicesFromUI(activity: EvernoteFragmentActivity) {
        if (!ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
            return
        }

        // Status 0 (usable) and -1 (decided unusable) are final until unregister resets to -3; any
        // other value triggers a fresh check on a pool thread.
        if (playServicesStatus != 0 && playServicesStatus != -1) {
            object : AsyncTask<Void, Void, Int>() {
                override fun doInBackground(vararg params: Void): Int? {
                    return checkPlayServices()
                }

                override fun onPostExecute(responseCode: Int) {
                    // Google Play Services work or were never checked, nothing to do
                    if (responseCode == ConnectionResult.SUCCESS || responseCode == -3) {
                        return
                    } else {

                        try {
                            // -2 and -1 are values this class assigns itself, not Play Services
                            // codes, so there is nothing for the user to fix.
                            if (responseCode == -2 || responseCode == -1) {
                                log.warn("Google Play Services not available code: $responseCode", null)
                                return
                            }

                            if (responseCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && playServicesChecker.hasPlayStore()) {
                                log.warn("Google Play Services is available, but update required - code: $responseCode", null)

                                if (ErrorReporter.isEmulator()) {
                                    log.info("Google Play Services - skip update dialog, is emulator", null)
                                    return
                                }

                                // user might need to take action
                                if (!dialogShown && !activity.isFinishing && activity.mVisibleState == 2) {
                                    log.warn("Showing dialog", null)
                                    dialogShown = true
                                }
                            } else {
                                log.info("Google Play Services not available, but not user recoverable - code: $responseCode", null)
                            }
                        } catch (e: Exception) {
                            log.info("Error trying to show dialog for Google Play Services update", e)
                        }

                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            return
        }

        // already checked, only the state of the last check is logged
        log.info("checkPlayServicesFromUI already checked and nothing to do - last code: " + playServicesStatus, null)
    }


    /**
     * Gets the current registration id for application on GCM service.
     *
     *
     * If result is empty, the registration has failed.
     *
     * @return registration id, or null if the registration is not
     * complete.
     */
    open fun getRegistrationId(account: Account): String? {
        val context = Evernote.getAppContext()
        // The stored id is looked up by the installed version code, so after an app update no id
        // is found and registration runs again.
        val registrationId = account.info().getGcmIdForVersion(AppStoreUtils.getInstalledVersionCode(context, AppStoreUtils.KnownApp.EVERNOTE))
        if (TextUtils.isEmpty(registrationId)) {
            log.info("Registration not found.", null)
            return null
        }
        return registrationId
    }

    protected open fun needsRegistration(account: Account): Boolean {
        val savedRegistrationId = getRegistrationId(account)
        // Registration is needed when there is no local id, the server holds a different id, or
        // the shared secret was never received.
        return (TextUtils.isEmpty(savedRegistrationId) ||
                savedRegistrationId != account.info().getGcmRegIdSent() ||
                account.info().getGcmSharedSecret() == null)
    }

    /**
     * Checks if the current device has Google Play Services enabled.  This uses the status of the last check,
     * or checks now if there was none.
     *
     * @return true if Google Play Services exist and are enabled.
     */
    @Synchronized
    open fun isPlayServicesAvailable(): Boolean {
        // Uses the cached status when one exists; only -3 triggers a real check.
        if (playServicesStatus != -3) {
            return playServicesStatus == 0
        }

        val result = checkPlayServices() == 0
        return result
    }

    /**
     * Registers all accounts with GCM in the background if any of them needs a registration.
     */
    @Synchronized
    open fun registerIfNeeded() {
        var anyNeedsRegistration = false
        for (account in Global2.accountManager().getAccounts()) {
            // once one account needs registration the others aren't checked
            if (anyNeedsRegistration || needsRegistration(account)) {
                anyNeedsRegistration = true
            }
        }

        if (!anyNeedsRegistration) {
            return
        }

        try {
            // Reads the cached status so a decided result does not repeat the Play Services query.
            var result = playServicesStatus

            if (result == -3) {
                // Google Play Services haven't been checked yet or the state was reset
                result = checkPlayServices()
            }

            if (result == 0) {
                registerAllAccounts()
            } else if (result == -1) {
                log.info("Google Play not installed on device", null)
            } else if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                log.warn("Google Play Services not available, but is user recoverable - code: $result", null)
            } else {
                log.warn("Not sure what went wrong code: $result", null)
            }
        } catch (e: Exception) {
            log.info("Error initializing GCM", e)
        }

    }

    /**
     * Registers the application with GCM servers.
     *
     *
     * Stores the registration id and app versionCode in the account's info.
     */
    protected open fun registerWithGcm(account: Account): Boolean {
        val context = Evernote.getAppContext()
        try {
                val gcm = GcmClient.getInstance(context)
                // An empty or null id counts as failure and nothing is saved.
                val regId = gcm.register("YOUR_GCM_SENDER_ID")
                if (TextUtils.isEmpty(regId)) {
                    log.error("Register return empty or null regId", null)
                    return false
                }

            val i = AppStoreUtils.getInstalledVersionCode(Evernote.getAppContext(), AppStoreUtils.KnownApp.EVERNOTE)
            log.info("Saving regId on app version $i", null)
            // The id is stored with the current version code, matching the lookup in
            // getRegistrationId.
            account.info().setGcmIdForVersion(regId, i)

            return true
        } catch (ex: IOException) {
            log.error("Failed to register", ex)
            return false
        }

    }

    /**
     * Posts the current registration id to the Evernote server
     */
    protected open fun sendRegistrationIdToServer(account: Account, regId: String?) {
        // Skips the network call when the server already has this id and a shared secret is
        // stored.
        if (regId != null && (regId != account.info().getGcmRegIdSent() || account.info().getGcmSharedSecret() == null)) {
            try {
                val context = Evernote.getAppContext()
                val session = EvernoteService.getSession2(context, account.info())
                val client = session.getUserStoreClient()
                val token = session.getAuthenticationToken()
                val credentials = Credentials()
                credentials.setGcmRegistrationId(regId)
                val result = client.registerForSyncPushNotifications(token, credentials)
                // The id is recorded as on the server only after registerForPushNotifications
                // returns without throwing.
                account.info().setGcmRegIdSent(regId)
                // An existing shared secret is kept when the response carries none.
                if (result.isSetSharedSecret()) {
                    account.info().setGcmSharedSecret(result.getSharedSecret())
                }
                log.info("Successfully sent GCM id to server", null)
            } catch (e: EvernoteApiException) {
                log.error("Error Code: " + e.getErrorCode() + " param: " + e.getParameter(), null)
            } catch (e: Throwable) {
                log.error("sendRegistrationIdToBackend failure", e)
            }

        }

    }

    open fun unregister(account: Account) {
        val context = Evernote.getAppContext()
        val i = AppStoreUtils.getInstalledVersionCode(context, AppStoreUtils.KnownApp.EVERNOTE)

        // unregister from Evernote service
        try {
            val session = EvernoteService.getSession2(context, account.info())
            session.getUserStoreClient().unregisterForSyncPushNotifications(session.getAuthenticationToken())
            // Local ids and secret are cleared only after the server call succeeds; on failure
            // they stay and the device may still be registered server-side.
            account.info().setGcmIdForVersion(null, i)
            account.info().setGcmSharedSecret(null)
            account.info().setGcmRegIdSent(null)
            log.info("Successfully cleared GCM registration from Evernote from server", null)
        } catch (e: Exception) {
            log.error("Failed to unregister GCM with Evernote Server", e)
        }

        var anyAccountsLeft = false
        val iterator = Global2.accountManager().getAccounts().iterator()
        while (iterator.hasNext()) {
            // Any account other than the one being removed means GCM stays registered for the
            // device.
            if ((iterator.next() as Account) != account) {
                anyAccountsLeft = true
            }
        }

        // unregister from GCM if no accounts are using it
        if (!anyAccountsLeft) {
            try {
                GcmClient.getInstance(context).unregister()
                log.info("Successfully unregistered with GCM", null)
            } catch (e: Exception) {
                log.error("Failed to unregister GCM", e)
            }

        }

        // go back to the initial state so that the next check starts over
        playServicesStatus = -3

        log.info("clearing regId on app version $i", null)
    }

    /**
     * Checks whether the device has usable Google Play Services and stores the status. Registers with GCM
     * when they are usable, otherwise refreshes the WebSocket service.
     */
    @Synchronized
    protected open fun checkPlayServices(): Int {
        // When the network check fails the cached status is returned unchanged and no WebSocket
        // fallback starts.
        if (!ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
            return playServicesStatus
        }

        val context = Evernote.getAppContext()

        synchronized(accountLock) {
            if (!Global2.accountManager().isInitialized() || playServicesStatus == 0 || playServicesStatus == -1) {
                // the account manager isn't initialized, or an earlier check already decided the status
                return playServicesStatus
            }

            try {
                playServicesStatus = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            } catch (e: Exception) {
                log.error("Error checking for Google Play Services, setup WebSocket", e)
            } finally {
                // Non-success codes the user cannot resolve end at -1, so such a check is never
                // retried until unregister resets the status.
                if (playServicesStatus != ConnectionResult.SUCCESS) {
                    // -3 here means the query threw before assigning a status.
                    if (playServicesStatus == -3) {
                        playServicesStatus = -2
                    }

                    try {
                        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
                            log.info("Can't use GCM because Google Play isn't installed on device, setup WebSocket", null)
                        } else {
                            log.info("Can't use GCM because status code returned is not user resolvable: $playServicesStatus", null)
                            playServicesStatus = -1
                        }
                    } catch (e: Exception) {
                        log.error("Error checking whether Google Play is installed", e)
                        playServicesStatus = -1
                    }
                }
            }
        }

        if (playServicesStatus == 0) {
            // Calls registerIfNeeded while holding this monitor; it is also synchronized on the
            // same instance, so the reentrant lock allows it.
            registerIfNeeded()
        } else {
            try {
                // Without usable Play Services, pushes fall back to the WebSocket service for
                // every account.
                EvernoteWebSocketService.startForAccounts(context, Global2.accountManager().getAccounts())
            } catch (e: Exception) {
                log.warn("Error refreshing WebSocketService", e)
            }

        }

        return playServicesStatus
    }

    companion object {
        protected val log = Logger2(EvernoteGCM::class.java.simpleName, null)
        /**
         * Shared by all instances and never reset, so the update dialog is marked at most once per
         * process.
         */
        protected var dialogShown = false

        /**
         * Gets the EvernoteGCM instance from the application component
         *
         * @return singleton
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): EvernoteGCM {
            val context = Evernote.getAppContext()
            return ComponentLocator.find(context, ApplicationComponent::class.java).evernoteGcm()
        }
    }
}
