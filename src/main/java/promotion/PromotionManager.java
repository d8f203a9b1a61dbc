/*
 * Talks to the account's service about promotions: it reads their status, reports which ones were
 * shown (queuing a PromotionsShownSyncTask when that fails), and fetches marketing entry data, a
 * single promotion card and a promotion list. refreshMarketingCard stores the chosen card's fields
 * in the ServerInfo singleton and sets the PROMOTION_CARD state in MessageManager, handing
 * update-link cards to PromotionCardCallback. refreshMarketingPromotionList returns its list at
 * once and lets PromotionListCallback reinsert update-link cards later. The synchronous network
 * methods check that they are not on the main thread.
 */
package promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AuthSettings;
import com.evernote.client.EvernoteService;
import com.evernote.client.ServerInfo;
import com.evernote.client.VersionSupport;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncTaskManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.UpdateChecker;

import app.account2.ClientAuth;
import app.account2.AuthRequest;
import app.account2.PageCard;
import app.account2.UserStoreClient;

import app.promo.Promotion;

import app.deeplink.DeepLinkHandler;

import app.http.UserAgentInterceptor;

import logging.Logger2;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion status, "promotion shown" notifications and marketing cards.
 */

public class PromotionManager {

    protected static final Logger2 log = new Logger2(PromotionManager.class.getSimpleName(), null);

    public static final int DEFAULT_VALUE = 0;

    /**
     * Gets the status of the given promotion ids.
     * This function is synchronous and should not be invoked from the UI thread.
     *
     * @param accountInfo
     * @param promotionIds - promotion IDs to check
     * @return - list of Promotion elements, or null on empty input or failure
     */
    @Nullable
    public static List<Promotion> getPromotionStatus2(final Account accountInfo,
                                                     final List<String> promotionIds) {
        // Runs before the empty-list check, so even a call that would return null early goes
        // through the thread check.
        NetworkUtils.checkNotMainThread();
        if (CollectionUtil.isEmpty(promotionIds)) {
            log.warn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }
        // An invalid or null account returns null without a network call, the same result as empty
        // ids or a server error, so callers cannot tell these cases apart.
        if (accountInfo != null && accountInfo.isValid()) {
            try {
                return EvernoteService.getSession2(Evernote.getAppContext(), accountInfo.getInfo()).getPromotionStatus(promotionIds);

            } catch (EdamUserException eStore) {
                log.error("getPromotionStatusSynchronous - EdamUserException thrown: ", eStore);
                log.error("getPromotionStatusSynchronous - EdamUserException.errorCode =  " + eStore.getErrorCode().name(), null);
            } catch (Exception e) {
                log.error("getPromotionStatusSynchronous - exception thrown: ", e);
            }

        } else {
            log.warn("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
        }
        return null;
    }

    /**
     * Returns a new mutable list on each call, so callers may add or remove ids without affecting
     * later calls.
     */
    public static List<String> getSelectedPromotionIds() {
        return new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"
        ));
    }

    /**
     * Exact, case-sensitive match against the listed ids; a null id gives false.
     */
    public static boolean isPlusPromotion(String promoId) {
        List<String> plusPromos = new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_plus_mo",
                "selected_plus_yr"
        ));

        return plusPromos.contains(promoId);
    }

    public static boolean isPremiumPromotion(String promoId) {
        List<String> premiumPromos = new ArrayList<>(Arrays.asList(
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"
        ));
        return premiumPromos.contains(promoId);
    }


    /**
     * Receives the outcome of promotionsShownAsync on its worker thread: onSuccess with the
     * server's list, or onFailure after a retry task has been queued.
     */
    public interface ShownListener {
        void onSuccess(List<Promotion> list);
        void onFailure();
    }

    /**
     * Notify server when user is shown the promotion(s).
     * On failure a sync task is queued to retry later.
     *
     * NOTE:  This function runs in a separate thread and returns asynchronously.
     */
    public static void promotionsShownAsync(final Account accountInfo,
                     final List<String> promotionIds, final ShownListener listener) {
        // Only a weak reference is kept, so a listener that nothing else holds may be collected
        // and then receives no call at all.
        final WeakReference<ShownListener> listenerRef = new WeakReference<>(listener);

        // A new plain thread is started per call and the listener runs on it, so any UI work in
        // the listener must be moved to the main thread by the listener itself.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Promotion> list = promotionsShownSync(accountInfo, promotionIds);
                // A null result covers empty ids, an invalid account and server errors alike, so
                // each of them queues a retry task with the same ids and account.
                if (list == null) {
                    log.error("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    JSONObject jobj = PromotionsShownSyncTask.constructJSON(new JSONObject(), promotionIds, accountInfo);
                    SyncTaskManager.addTask(new PromotionsShownSyncTask(jobj));
                }

                // Read after the retry task is queued, so the task exists even when the listener
                // is gone.
                ShownListener callback = listenerRef.get();
                if (callback != null) {
                    if (list != null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Synchronous version of promotionsShownAsync.
     * Returns the promotion list from the server. Not to be called on UI thread.
     * On failure, returns null.
     */
    public static List<Promotion> promotionsShownSync(final Account accountInfo,
                                            final List<String> promotionIds) {
        NetworkUtils.checkNotMainThread();

        // Stays null unless the server call returns, so every failure path below ends in a null
        // result.
        List<Promotion> list = null;
        if (accountInfo != null && accountInfo.isValid()) {
            // Empty ids are only checked once the account is known to be valid; with an invalid
            // account the warning below is logged instead.
            if (CollectionUtil.isEmpty(promotionIds)) {
                log.warn("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
                return null;
            }
            try {
                // A test preference forces the failure path, which in promotionsShownAsync leads
                // to a queued retry task.
                if (PreferenceRegistry.TestPrefs.alwaysFailPromotionsShown.value()) {
                    throw new Exception("Deliberately failing promotions shown.");
                }
                list = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo.getInfo()).promotionsShown(promotionIds);
            } catch (EdamUserException eStore) {
                log.error("promotionsShownSynchronous - EdamUserException thrown: ", eStore);
                log.error("promotionsShownSynchronous - EdamUserException.errorCode =  " + eStore.getErrorCode().name(), null);
                ErrorReporter.report(eStore);
            } catch (Throwable t) {
                log.error("promotionsShownSynchronous - exception thrown: ", t);
                ErrorReporter.report(t);
            }

        } else {
            log.warn("promotionsShownSynchronous - accountInfo is null; returning null", null);
        }
        return list;
    }

    /**
     * Requires a non-null account, since its info is read before any check; returns false when
     * marketing is off, there is no service URL or no JSON came back, and true once the response
     * fields have been stored in AuthSettings.
     */
    public static boolean refreshMarketingInfo(final Account account) {
        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }

        log.debug("refreshAndSaveMarketingInfo", null);

        JSONObject marketingInfoData = null;
        if (TextUtils.isEmpty(account.getInfo().getServiceUrl())) {
            return false;
        }

        // Fixed action path appended to the account's service URL; the form below is sent to it by
        // POST.
        String url = account.getInfo().getServiceUrl() + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true";

        okhttp3.Request.Builder splashRequestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(url);

        FormBody.Builder splashHeaders =
                new FormBody.Builder();

        NetworkUtils.getDeviceId();
        splashHeaders.add("deviceIdentifier", "");
        // If the session or token cannot be obtained, the exception is only printed and the form
        // goes out without an auth field.
        try {
            splashHeaders.add("auth", EvernoteService.getSessionForAccount(account).getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }


        splashRequestBuilder.method("POST", splashHeaders.build());
        try {
            // Any request or parse failure is tracked as list_miss and leaves marketingInfoData
            // null, which ends the method with false.
            marketingInfoData = JsonRequestHelper.requestForJSON(splashRequestBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
            Tracker2.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            log.error("get marketing Info data error", null);
        }
        if (marketingInfoData == null) {
            return false;
        }

        AuthSettings authSetting = AuthSettings.getInstance();

        // optBoolean and optString give false and an empty string for absent keys, so a response
        // missing these fields disables the entry and clears both names rather than failing.
        authSetting.setEnabled(marketingInfoData.optBoolean("IsShow"));
        marketingInfoData.optBoolean("IsShowNew");
        authSetting.setPrimaryName(marketingInfoData.optString("Text"));
        marketingInfoData.optString("PicUrl");
        authSetting.setSecondaryName(marketingInfoData.optString("PicX2Url"));
        marketingInfoData.optString("EntryEvent");
        return true;

    }

    /**
     * Package-private so the callbacks can call it; the state is written and saved only when it is
     * not already BLOCKED.
     */
    static void blockPromotionCard() {
        if (MessageManager.getInstance().getCardState(MessageCard2.CardType.PROMOTION_CARD) != MessageCard2.CardState.BLOCKED) {
            MessageManager.getInstance().setCardState(MessageCard2.CardType.PROMOTION_CARD, MessageCard2.CardState.BLOCKED, false);
            MessageManager.getInstance().saveStates();
        }
    }
    /**
     * Requires a non-null account. Returns true when ServerInfo holds a nonzero user id at the
     * end, which can come from a card chosen in this call or from one stored by an earlier call,
     * since ServerInfo is only written when an unclicked card is found.
     */
    public static boolean refreshMarketingCard(final Account account) {

        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }

        log.debug("refreshAndSaveMarketingCard", null);
        List<PageCard> marketingDataList = null;
        String serviceUrl = account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return false;
        }


        try {

            // This client is built from the service URL and the storage root, not taken from the
            // account session as in refreshMarketingPromotionList.
            UserStoreClient userStoreClient = NoteStoreClientFactory.createUserStoreClient(serviceUrl, new File(Global2.file().getStorageRoot()));

            ClientAuth clientAuth = new ClientAuth();
            NetworkUtils.getDeviceId();
            clientAuth.setDeviceIdentifier("");
            clientAuth.setUserAgent(UserAgentInterceptor.defaultUserAgent());
            clientAuth.setAuthToken(EvernoteService.getSessionForAccount(account).getAuthenticationToken());
            // The app's versionName from PackageManager; a NameNotFoundException here jumps to the
            // catch and is tracked as card_miss_version.
            clientAuth.setVersion(Evernote.getAppContext().getPackageManager().
                    getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionName);

            marketingDataList = userStoreClient.getMarketingPromotionCardV4(clientAuth);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are sorted into three tracking labels: version lookup, request or parse
            // errors (transport, IO, JSON), and everything else, labelled as a token problem; in
            // each case marketingDataList stays null.
            if (e instanceof PackageManager.NameNotFoundException) {
                Tracker2.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                e.printStackTrace();
                log.error("refreshAndSaveMarketingCard PackageManager NameNotFoundException" + e, null);
            } else if (e instanceof com.evernote.thrift.transport.TTransportException || e instanceof IOException || e instanceof JSONException) {
                Tracker2.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                log.error("get marketingCard data error", null);
            } else {
                e.printStackTrace();
                Tracker2.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
                log.error("refreshAndSaveMarketingCard authenticationToken error " + e, null);
            }
        }

        log.debug("promo_clicked_ids: " + PreferenceRegistry.promoClickedIdsTable.value(), null);
        if (marketingDataList != null) {
            if (marketingDataList.size() > 0) {
                // Take the first card the user has not clicked yet
                for (PageCard marketingData : marketingDataList) {
                    log.debug("return_result_pid: " + marketingData.getPid(), null);
                    // The first card whose pid is not in the clicked-ids table wins; if every card
                    // was clicked, nothing is written and ServerInfo keeps its previous values.
                    if (!PreferenceRegistry.promoClickedIdsTable.value().contains(marketingData.getPid())) {
                        ServerInfo serviceInfo = ServerInfo.getInstance();
                        // The card's fields go into the ServerInfo singleton: pid as user id, card
                        // URL as shard id, event label and banner URLs in the other setters; the
                        // steps below and PromotionCardCallback read them back from there.
                        serviceInfo.setUserId(marketingData.getPid());
                        marketingData.getBackGroundColor();
                        marketingData.getDueDate();
                        marketingData.getPageBannerUrl();
                        serviceInfo.setUserStoreUrl(marketingData.getPageBannerX2Url());
                        serviceInfo.setShardId(marketingData.getUrl());
                        serviceInfo.setAuthToken(marketingData.getEventLabel());

                        marketingData.getDarkModePageBannerUrl();
                        serviceInfo.setServiceUrl(marketingData.getDarkModePageBannerX2Url());
                        marketingData.getDarkModebackGroundColor();

                        break;
                    }
                }
            }
        }
        if (ServerInfo.getInstance() != null) {
            // When the stored card URL points to an app update, showing the card waits for the
            // update check, after which PromotionCardCallback force-shows or blocks it.
            if (DeepLinkHandler.INSTANCE.isUpdateUrl(ServerInfo.getInstance().getShardId())) {
                UpdateChecker.startUpdateCheckWithListener(Evernote.getAppContext(), new PromotionCardCallback(account));
            }
        }

        if (ServerInfo.getInstance() != null) {
            // Cards with any other URL are force-shown at once unless their id is in the
            // clicked-ids table; unlike the callback, this writes and saves even when the state is
            // already FORCE_SHOWN.
            if (!DeepLinkHandler.INSTANCE.isUpdateUrl(ServerInfo.getInstance().getShardId())) {
                if (!PreferenceRegistry.promoClickedIdsTable.value().contains(String.valueOf(ServerInfo.getInstance().getUserId()))) {
                    MessageManager.getInstance().setCardState(MessageCard2.CardType.PROMOTION_CARD, MessageCard2.CardState.FORCE_SHOWN, false);
                    MessageManager.getInstance().saveStates();
                }
            }
        }

        return ServerInfo.getInstance().getUserId() != 0;
    }

    public interface RefreshListener {
        void onComplete();
    }

    /**
     * Unlike refreshMarketingCard, failures to get the session, token or list are thrown to the
     * caller; only the version lookup is caught, leaving an empty version string. Returns null for
     * a null or empty list.
     */
    public static List<PageCard> refreshMarketingPromotionList(final Account account, final RefreshListener listener) throws Exception {
        log.debug("refreshAndSaveMarketingPromotionList", null);

        List<PageCard> marketingDataList;
        AuthRequest marketingPromotionRequest = new AuthRequest();
        marketingPromotionRequest.setAuthToken(EvernoteService.getSessionForAccount(account).getAuthenticationToken());
        NetworkUtils.getDeviceId();
        marketingPromotionRequest.setDeviceIdentifier("");
        marketingPromotionRequest.setUserAgent(UserAgentInterceptor.defaultUserAgent());
        String version = "";
        try {
            version = Evernote.getAppContext().getPackageManager().
                    getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.error("refreshAndSaveMarketingPromotionList PackageManager NameNotFoundException" + e, null);
        }
        marketingPromotionRequest.setVersion(version);

        UserStoreClient userStoreClient = EvernoteService.getSessionForAccount(account).getUserStoreClient();
        marketingDataList = userStoreClient.getMarketingPromotionActivityListV3(marketingPromotionRequest);
        if (marketingDataList == null || marketingDataList.size() == 0) {
            return null;
        }

        if (marketingDataList.size() != 0) {

            // Cards linking to an app update are taken out here; the update check puts them back
            SparseArray<PageCard> indexedCards = new SparseArray<PageCard>();

            // Each card with an update URL is removed from the list and kept in indexedCards under
            // the index i it had at that moment, so the returned list holds only the other cards
            // until PromotionListCallback puts these back.
            for (int i = 0; i < marketingDataList.size(); i++) {
                PageCard model = marketingDataList.get(i);
                if (model != null && DeepLinkHandler.INSTANCE.isUpdateUrl(model.getUrl())) {
                    indexedCards.put(i, model);
                    marketingDataList.remove(model);
                }
            }

            // The listener is only handed to PromotionListCallback, so when no update cards were
            // found this method never calls it; callers must not wait on it in that case.
            if (indexedCards.size() > 0) {
                UpdateChecker.startUpdateCheckWithListener(Evernote.getAppContext(), new PromotionListCallback(indexedCards, marketingDataList, listener));
            }

        }
        // The caller receives this same list object, which PromotionListCallback later modifies in
        // place when an update is available.
        return marketingDataList;
    }
}
