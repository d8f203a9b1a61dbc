/*
 * Fetches server-built HTML choice screens (a general choice screen, a manage-devices drawer, and
 * note-size and quota screens) for an account and hands the HTML to UI callbacks, while keeping
 * per-user device counts that later decide whether the manage-devices prompt appears. Loads start
 * from syncComplete or a preload method: each first waits for a price fetch on an io thread, then
 * loadChoiceScreen builds a GET or multipart POST request, runs it blocking, and reports through
 * htmlPreloadDone. Mode 0 results go to the registered callbacks, tried in reverse order; modes 1
 * to 3 go to a caller-supplied callback posted on the handler. The public entry points other than
 * the flag accessors, getCurrentDeviceCount and loadLocalTestHtml first call ensureInitialized,
 * which initializes lazily using any live Activity as the Context.
 */
package com.evernote.engine.gnome;

import sync.PickerRunnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.ServiceLevel;

import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.PreferenceRegistry;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.ActivityUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.evernote.util.TabletDetector;
import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import io.reactivex.Single;

import api.types.Placement;
import app.billing2.CommerceService;
import app.deeplink.EngineBase;
import app.http.OkHttpClients;
import app.messaging.CommEngineManager;
import billing.provider.BillingException;
import billing.provider.BillingProviderCallback;
import com.evernote.client.tracker.Tracker2;
import logging.Logger2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.functions.Functions;
import com.evernote.util.JsonRequestHelper;
import notes.NoteDraftLoader;

/**
 * Single process-wide engine obtained through getInstance; callbacks are registered and
 * unregistered by string key through the base class, and the base class also supplies the handler,
 * the initialized flag and isReady.
 */
public class GnomeEngine extends EngineBase<BillingProviderCallback> {

    /**
     * Created on first getInstance call; that method is synchronized so only one instance is ever
     * built.
     */
    private static GnomeEngine instance = null;

    /**
     * Immutable pair of counts for one user; the generated AutoValue_GnomeEngine_DeviceCounts
     * constructor takes current devices used first, then the advertised limit.
     */
    @AutoValue
    public abstract static class DeviceCounts {
        public abstract int currentDevicesUsed();
        public abstract int advertisedDeviceLimit();
    }

    /**
     * Keyed by account user id; filled for every account on initialize, replaced per account on
     * each syncComplete, and emptied by shutdown. A missing entry makes the count getters return
     * -1.
     */
    private SparseArray<DeviceCounts> deviceCountsByUser = new SparseArray<>();

    /**
     * Set through setOnPurchaseScreen; while true, shouldShowChoiceScreen returns false so no new
     * choice screen is preloaded after a sync.
     */
    private boolean showingPurchaseScreen;
    /**
     * Set through setShowingMessage; while true, shouldShowChoiceScreen also returns false.
     */
    private boolean showingMessage;
    /**
     * Only stored and read back through the synchronized accessors; nothing else in this class
     * reads it.
     */
    private boolean didUpgrade;

    protected static final Logger2 LOG = Logger2.forClass(GnomeEngine.class);

    /**
     * Loads the choice screen HTML for the given account
     *
     * @param account the account which the choice screen is for
     */
    private void preloadChoiceScreenHtml(final Account account, final boolean forceLoad) {
        // Mode 0 load. It gives up early if the engine cannot be initialized or no callback is
        // registered, because mode 0 results can only be shown through the registered callbacks.
        if (!ensureInitialized(true)) {
            LOG.warn("preloadChoiceScreenHtml - engine is not initialized; aborting", null);
            return; // ensureInitialized tries to make sure the engine has been initialized
        }

        if (isEmpty()) {
            LOG.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting", null);
            return; // mGnomeEngineCallbackInterfaces is usually only filled when the app is in the foreground
        }

        // Mode 0 results are routed by htmlPreloadDone to showChoiceScreen, which does not use
        // this callback, so passing null is harmless for this mode.
        final BillingProviderCallback callback = null;

        // The fetched price map is not passed on; the subscription only delays the page load until
        // the fetch emits. If the fetch errors, the error goes to the RxJava plugin handler and no
        // page load or callback happens.
        preloadPriceInformation(account)
                .subscribeOn(Schedulers.io())
                .subscribe(prices -> loadChoiceScreenFromCallback(this, account, 0, forceLoad, callback), Functions.ON_ERROR_MISSING
                );
    }

    /**
     * Loads the manage connected devices drawer HTML for the given account
     *
     * @param account the account which the manage connected devices drawer is for
     */
    void preloadManageDevicesHtml(final Account account,
                                  final BillingProviderCallback callback) {
        // Mode 1 load for the manage-devices drawer. Unlike mode 0 there is no empty-registry
        // check, because the result goes to the supplied callback even when loading fails.
        if (!ensureInitialized(true)) {
            LOG.warn("preloadManageDevicesHtml - engine is not initialized; aborting", null);
            return; // ensureInitialized tries to make sure the engine has been initialized
        }

        preloadPriceInformation(account)
            .subscribeOn(Schedulers.io())
            .subscribe(prices -> loadChoiceScreenFromCallback(this, account, 1, false, callback), Functions.ON_ERROR_MISSING
        );
    }

    void preloadQuotaLimitChoiceScreen(final Account account,
                                       final int choiceScreenMode,
                                       final String noteGuid,
                                       final String noteContentUri,
                                       final boolean isLinked,
                                       final BillingProviderCallback billingProviderCallback) {
        // Passes choiceScreenMode straight through: 2 and 3 take the POST branch of
        // loadChoiceScreen, and any other value falls into the GET branch. noteGuid,
        // noteContentUri and isLinked are only read in mode 2 (guid and URI) and modes 2 and 3
        // (isLinked).
        if (!ensureInitialized(true)) {
            LOG.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting", null);
            return; // ensureInitialized tries to make sure the engine has been initialized
        }

        preloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(result -> loadChoiceScreen(account, choiceScreenMode, false, billingProviderCallback, noteGuid, noteContentUri, isLinked), Functions.ON_ERROR_MISSING);
    }

    /**
     * Loads price information for the provided account
     *
     * @param account the account which prices will be loaded for
     */
    protected Single<Map<String, Price>> preloadPriceInformation(final Account account) {
        // Emits an empty map rather than failing when there is no account info, no billing
        // provider type, or a provider other than GOOGLE or WEB, so the preload callers still go
        // on to load the page.
        final AccountInfo2 accountInfo = account.getAccountInfo();
        if (accountInfo == null) {
            LOG.warn("preloadPriceInformation - accountInfo is null; aborting", null);
            return Single.just(Collections.emptyMap());
        }

        final BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();

        // getContext may return null here when no Activity exists; the value is passed to
        // getBillingProviderType unchanged.
        final CommerceService provider = billingUtil.getBillingProviderType(getContext());
        if (provider == null) {
            LOG.warn("preloadPriceInformation - billingProviderType is null; aborting", null);
            return Single.just(Collections.emptyMap());
        }

        if (provider.equals(CommerceService.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices();
        } else if (provider.equals(CommerceService.WEB)) {
            return billingUtil.fetchWebSkuToPriceMap();
        }

        return  Single.just(Collections.emptyMap());
    }

    /**
     * Runs the HTTP request synchronously, so callers must be off the main thread; the preload
     * methods arrange this with Schedulers.io(). The returns at the initialization and
     * null-account checks below happen before the request and report nothing to htmlPreloadDone.
     */
    private void loadChoiceScreen(Account account, int callingMode,
                                  boolean forceLoad,
                                  BillingProviderCallback callbackToUse, String guid,
                                  String contentUri,
                                  Boolean isLinked) {
        NetworkUtils.checkNetworkState();
        if (!ensureInitialized(true)) {
            LOG.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!", null);
            return; // ensureInitialized tries to make sure the engine has been initialized
        }

        if (account == null) {
            LOG.warn("preloadHtml - accountInfo is null; aborting", null);
            return;
        }

        // Create the Url to load the choice screen from
        Uri.Builder uriBuilder;
        // Keeps the page URL without query parameters: it is captured before any
        // appendQueryParameter call and is what htmlPreloadDone receives as contentUrl, while the
        // request itself uses the full URI.
        String url;
        MultipartBody requestBody = null;
        // note size (2) and quota (3) choice screens post the affected notes
        if (callingMode == 2 || callingMode == 3) {
            // Note-size and quota screens share one endpoint and are told apart by the pageType
            // form field.
            uriBuilder = Uri.parse(account.getAccountInfo().getWebPrefixUrl() + "/QuotaLimitChoice.action").buildUpon();
            url = uriBuilder.toString();

            if (Global.features().isInternalBuild() && PreferenceRegistry.TestPrefs.debugChoiceScreen.get()) {
                LOG.warn("preloadHtml - adding debug flag to choice screen loading", null);
                uriBuilder.appendQueryParameter("clientDebugMode", "true");
            }
            // Mode 2 posts one note plus the content being added to it. For example, a note of
            // 4,000,000 bytes with a 2,000,000 byte attachment gives noteSize 4000000 and
            // noteSizeAttempted 6000000.
            if (callingMode == 2) {
                // get new note info
                NoteCursorList noteList = NoteCursorList.createForUriPath(account, ProviderUris.getNotesUri(false, isLinked),
                        guid);
                NoteDraftLoader noteDraftLoader = new NoteDraftLoader(getContext(), noteList, isLinked);
                NoteMetaInfo noteMeta = noteDraftLoader.getNoteMetaInfo();
                // When the note's meta info cannot be loaded no body is built, so requestBody
                // stays null and the empty-result path below runs.
                if (noteMeta != null) {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    builder.addFormDataPart("pageType", "NOTE_SIZE");
                    builder.addFormDataPart("noteGuid", noteMeta.getGuid());
                    builder.addFormDataPart("noteName", noteMeta.getTitle());
                    builder.addFormDataPart("noteSize", String.valueOf(noteMeta.getSize()));
                    // The length of the content at contentUri is used both for the attempted total
                    // and as the attachment's length.
                    long resSize = FileUtils.getUriLength(getContext(), Uri.parse(contentUri));
                    builder.addFormDataPart("noteSizeAttempted", String.valueOf(noteMeta.getSize() + resSize));
                    addResourcesFormParts(builder, noteDraftLoader);
                    try {
                        // The pending content is described as one more resource part, with the
                        // placeholder guid "NONE" and the target note's guid, after the note's
                        // existing resources.
                        Attachment attachment = new Attachment(getContext(), Uri.parse(contentUri), 0, null, MimeUtil.getMimeTypeForFile(contentUri), resSize, null, null);
                        attachment.noteGuid = guid;
                        attachment.guid = "NONE";
                        addResourceFormParts(builder, attachment);
                    } catch (IOException e) {
                        LOG.error("createNotesPostData - unable to create attachment", null);
                    }
                    noteList.releaseResources();
                    requestBody = builder.build();
                }
            } else if (callingMode == 3) {
                // Mode 3 posts every note overQuotaGuids returns. Each reports noteSize as size
                // minus sizeDelta and noteSizeAttempted as the full size: size 5,000 with delta
                // 1,200 gives 3800 and 5000.
                List<String> noteGuids = overQuotaGuids(account, isLinked);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("pageType", "QUOTA");
                if (noteGuids != null) {
                    for (String noteGuid : noteGuids) {
                        NoteCursorList noteList = NoteCursorList.createForUriPath(account, ProviderUris.getNotesUri(false, isLinked),
                                noteGuid);
                        NoteDraftLoader noteDraftLoader = new NoteDraftLoader(getContext(), noteList, isLinked);
                        NoteMetaInfo noteMeta = noteDraftLoader.getNoteMetaInfo();
                        builder.addFormDataPart("noteGuid", noteMeta.getGuid());
                        builder.addFormDataPart("noteName", noteMeta.getTitle());
                        builder.addFormDataPart("noteSize", String.valueOf(noteMeta.getSize() - noteMeta.getSizeDelta()));
                        builder.addFormDataPart("noteSizeAttempted", String.valueOf(noteMeta.getSize()));
                        addResourcesFormParts(builder, noteDraftLoader);
                        noteList.releaseResources();
                    }
                }
                // Built even when no notes were found, so mode 3 sends at least the pageType part
                // and never takes the null-body path below.
                requestBody = builder.build();
            }
            // Only mode 2 can reach this without a body; the caller's callback is still told, with
            // null URL and HTML, so it does not wait for a page.
            if (requestBody == null) {
                htmlPreloadDone(account.getAccountInfo(), callingMode, null, null, callbackToUse);
                return;
            }
        } else {
            // Modes 0 and 1 (and any value other than 2 or 3) load the choice page with a GET
            // carrying only query parameters.
            uriBuilder = Uri.parse(account.getAccountInfo().getWebPrefixUrl() + "/GnomeChoice.action").buildUpon();
            url = uriBuilder.toString();

            AccountInfo2 accountInfo = account.getAccountInfo();

            // Mode 1 asks for the drawer with manageDevices=true; every other mode here asks with
            // prefetch=true.
            boolean showManageDevicesDrawer = callingMode == 1;
            Context context = getContext();

            if (TabletDetector.isTablet()) {
                uriBuilder.appendQueryParameter("layout", "android_tablet");
            } else {
                uriBuilder.appendQueryParameter("layout", "android_phone");
            }

            if (showManageDevicesDrawer) {
                uriBuilder.appendQueryParameter("manageDevices", "true");
            } else {
                uriBuilder.appendQueryParameter("prefetch", "true");
            }

            // isSubscriptionsSupported is sent only when the billing provider type is WEB; a
            // missing context or account info just leaves the flag out.
            if (accountInfo != null && context != null) {
                // append the supported subscriptions flag
                BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
                CommerceService billingProviderType = billingUtil.getBillingProviderType(context);
                if (billingProviderType != null && billingProviderType.equals(CommerceService.WEB)) {
                    LOG.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params", null);
                    uriBuilder.appendQueryParameter("isSubscriptionsSupported", "true");
                } else {
                    LOG.debug("appendQueryParamsToChoiceScreenUri - not WEB billing", null);
                }
            } else {
                LOG.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null", null);
            }

            // Debug and force flags are added only on internal builds. forceLoad is otherwise
            // ignored, so forceLoadChoiceScreenHtml has no effect beyond a normal load.
            if (Global.features().isInternalBuild()) {
                if (PreferenceRegistry.TestPrefs.debugChoiceScreen.get()) {
                    LOG.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading", null);
                    uriBuilder.appendQueryParameter("clientDebugMode", "true");
                }

                if (forceLoad) {
                    LOG.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading", null);
                    uriBuilder.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
                }
            }

            // Product data is optional: an exception or an empty string leaves productData out and
            // the request still goes ahead.
            try {
                String productDataString = getProductDataString(account.getAccountInfo());
                if (PreferenceRegistry.TestPrefs.debugChoiceScreen.get()) {
                    LOG.debug("preloadHtml - productData = " + productDataString, null);
                }

                if (!TextUtils.isEmpty(productDataString)) {
                    uriBuilder.appendQueryParameter("productData", productDataString);
                }
            } catch (Exception e) {
                LOG.error("preloadHtml - exception thrown getting product data: ", e);
            }
        }
        // The full URI with every appended parameter is what is requested; the web pages receive
        // the account's auth token as the "auth" cookie.
        final String requestUrl = uriBuilder.toString();
        LOG.debug("getRequestBuilder - url = " + requestUrl, null);
        // The web pages take the account's auth token as the "auth" cookie.
        final Request.Builder requestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(requestUrl)
                .addHeader("Cookie", "auth=" + account.getAccountInfo().getAuthToken());
        // A body turns the request into a POST; without one the method set by JsonRequestHelper is
        // kept.
        if (requestBody != null) {
            requestBuilder.method("POST", requestBody);
        }

        // The same 60 second value is passed for each of the three timeout arguments of getClient.
        final long requestTimeoutSeconds = 60;
        Response response = null;
        boolean preloadDone = false;

        // execute blocks the current thread until the server answers or a timeout or network error
        // throws into the catch below.
        try {
            response = OkHttpClients.getClient(false, false, false, requestTimeoutSeconds, requestTimeoutSeconds, requestTimeoutSeconds)
                    .newCall(requestBuilder.build()).execute();
            // This return and the ones after the 200 and empty-body checks leave preloadDone
            // false, so the finally block still reports an empty result.
            if (response == null) {
                trackGnomeEvent(callingMode, "failed", "Null response from pre-fetch request");
                LOG.warn("preloadHtml - response is null; aborting", null);
                return;
            }

            if (Global.features().isInternalBuild() && response.headers() != null) {
                LOG.debug("preloadHtml - response.headers = " + response.headers().toString(), null);
            }

            // Any status other than exactly 200, including other 2xx codes and redirects the
            // client did not follow, is treated as a failure and tracked.
            if (response.code() != 200) {
                trackGnomeEvent(callingMode, "failed", "Non-200 code from pre-fetch request " + response.code());
                LOG.warn("preloadHtml - response code (" + response.code() + ") is not 200; aborting", null);
                return;
            }

            final String htmlContent = response.body().string();
            if (TextUtils.isEmpty(htmlContent)) {
                trackGnomeEvent(callingMode, "failed", "Pre-fetched HTML content is empty");
                LOG.error("preloadHtml - htmlContent is empty; aborting", null);
                return;
            }

            // Set right after the successful report so the finally block does not report a second,
            // empty result.
            htmlPreloadDone(account.getAccountInfo(), callingMode, url, htmlContent, callbackToUse);
            preloadDone = true;
        } catch (Exception e) {
            LOG.error("preloadHtml - exception thrown: ", e);
            // An exception is reported as an empty result here and preloadDone is set, so finally
            // skips its own report.
            htmlPreloadDone(account.getAccountInfo(), callingMode, null, null, callbackToUse);
            preloadDone = true;
        } finally {
            // The response is closed on every path, including the early returns and exceptions.
            OkHttpClients.closeResponse(response);
            // Every path that did not report a result reports an empty one so the caller doesn't wait forever
            if (!preloadDone) {
                htmlPreloadDone(account.getAccountInfo(), callingMode, null, null, callbackToUse);
            }
        }
    }

    /**
     * A non-empty errorMessage is both logged and sent to the error reporter as a non-fatal
     * BillingException; a null or empty one only records the event. Modes 0 and 1 share the
     * device_choice category.
     */
    private void trackGnomeEvent(int callingMode, String result, @Nullable String errorMessage) {

        if (!TextUtils.isEmpty(errorMessage)) {
            LOG.warn("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = " + errorMessage, null);
            ErrorReporter.report(new BillingException(errorMessage));
        }

        if (callingMode == 0 || callingMode == 1) {
            Tracker2.trackEvent("device_choice", "choice_show", result);
        } else if (callingMode == 2 || callingMode == 3){
            trackChoiceScreenShown(callingMode, result);

        }
    }

    /**
     * Maps modes 2, 3 and 4 to their tracking categories; any other mode records nothing.
     */
    private void trackChoiceScreenShown(int callingMode, String result) {
        if (callingMode == 2) {
            Tracker2.trackEvent("notesize_choice", "choice_show", result);
        } else if (callingMode == 3) {
            Tracker2.trackEvent("quota_choice", "choice_show", result);
        } else if (callingMode == 4) {
            Tracker2.trackEvent("business_card_choice", "choice_show", result);
        }
    }

    /**
     * Static bridge used by the price-fetch subscriptions; guid, content URI and isLinked are
     * null, which only suits modes 0 and 1 because those do not read them.
     */
    static void loadChoiceScreenFromCallback(GnomeEngine self, Account account, int mode, boolean forceLoad, BillingProviderCallback callback) {
        self.loadChoiceScreen(account, mode, forceLoad, callback, null, null, null);
    }

    /**
     * Adds four form parts per resource; repeated calls append parts with the same names, one
     * group per resource, in call order.
     */
    private void addResourceFormParts(MultipartBody.Builder builder, DraftResource resource) {
        builder.addFormDataPart("resourceGuid", resource.guid);
        builder.addFormDataPart("resourceNoteGuid", resource.noteGuid);
        builder.addFormDataPart("resourceName", resource.fileName);
        builder.addFormDataPart("resourceSize", String.valueOf(resource.length));
    }

    /**
     * An IOException while listing resources stops the loop; parts already added stay in the body.
     */
    private void addResourcesFormParts(MultipartBody.Builder builder, NoteDraftLoader noteDraftLoader) {
        try {
            for (DraftResource res : noteDraftLoader.getResources()) {
                addResourceFormParts(builder, res);
            }
        } catch (IOException e) {
            LOG.error("addResourceFormDataParts - unable to get all resources", null);
        }
    }

    /**
     * Offers the page to the registered callbacks in reverse of the order getCallbacks returns;
     * the first whose verifyPurchase returns true handles it and the rest are skipped. Events are
     * always tracked as mode 0.
     */
    private void showChoiceScreen(AccountInfo2 accountInfo, String contentUrl, String htmlContent) {
        boolean isHandled = false;

        // Go through the interfaces in reverse order
        List<BillingProviderCallback> copyOfInterfaces = getCallbacks();
        // Reverses the list getCallbacks returned in place before iterating.
        Collections.reverse(copyOfInterfaces);

        for (BillingProviderCallback gnomeCallbackInterface : copyOfInterfaces) {
            // Once we know it has been handled we can break out of the loop
            if (gnomeCallbackInterface.verifyPurchase(accountInfo.getAccount(), contentUrl, htmlContent)) {
                // Only one "shown" event is recorded, since the loop stops at the first callback
                // that accepts the page.
                isHandled = true;
                trackGnomeEvent(0, "shown", null);
                break;
            }
        }

        // Reached when no callback is registered or none returned true; tracked as a failure and
        // reported as a non-fatal error.
        if (!isHandled) {
            trackGnomeEvent(0, "failed", "No interfaces found to show content");

            LOG.warn("showChoiceScreen - no interface handled showing the choice screen; returning false", null);
        }
    }

    /**
     * Returns -1 when no counts are stored for the account's user id, which
     * shouldShowManageConnectedDevices treats as not ready.
     */
    private int getAdvertisedDeviceLimit(Account account) {
        DeviceCounts deviceCounts = deviceCountsByUser.get(account.getUserId());
        if (deviceCounts == null) {
            return -1;
        } else {
            return deviceCounts.currentDevicesUsed();
        }
    }

    /**
     * Tries to get the Context from one of the known Activities.
     *
     * @return Returns a valid Context to use, or null if one cannot be found.
     */
    @Nullable
    private Context getContext() {
        // Uses the first non-null Activity from ActivityUtils as the Context; returns null when
        // none exists or the lookup throws.
        try {
            for (Activity activity : ActivityUtils.getAllActivities()) {
                if (activity != null) {
                    return activity;
                }
            }
        } catch (Exception e) {
            LOG.error("getContext - exception thrown: ", e);
        }

        return null;
    }

    /**
     * Returns -1 when no counts are stored for the account's user id; getCurrentDeviceCount
     * exposes this value to other classes.
     */
    private int getCurrentDevicesUsed(Account account) {
        DeviceCounts deviceCounts = deviceCountsByUser.get(account.getUserId());
        if (deviceCounts == null) {
            return -1;
        } else {
            return deviceCounts.advertisedDeviceLimit();
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two engines.
     */
    public static synchronized GnomeEngine getInstance() {
        if (instance == null) {
            instance = new GnomeEngine();
        }
        return instance;
    }

    /**
     * Gets pricing information from the products previously fetched from the billing provider
     *
     * @return a JSON string containing pricing information
     */
    @Nullable
    private String getProductDataString(AccountInfo2 accountInfo) throws Exception {
        // Builds a JSON string for the productData query parameter. A GOOGLE provider with a
        // plus_1mon entry yields provider "google" plus plusMonthSku and plusMonthPrice keys; JSON
        // errors propagate to loadChoiceScreen, which catches them.
        if (accountInfo == null) {
            return null;
        }

        final BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();

        final CommerceService provider = billingUtil.getBillingProviderType(getContext());
        final JSONObject productDataJson = new JSONObject();

        Map<String, Price> internalSkuToPriceMap;

        // Constant-first equals keeps a null provider out of an exception; null or any provider
        // other than GOOGLE and WEB falls to the "amazon" branch, which returns the provider field
        // alone.
        if (CommerceService.GOOGLE.equals(provider)) {
            productDataJson.put("provider", "google");
            internalSkuToPriceMap = billingUtil.getSkuToPriceMap();
        } else if (CommerceService.WEB.equals(provider)) {
            productDataJson.put("provider", "web");
            internalSkuToPriceMap = billingUtil.getInternalSkuToWebPriceMap();
        } else {
            productDataJson.put("provider", "amazon");
            return productDataJson.toString();
        }

        // A missing price map still yields a valid JSON string holding just the provider.
        if (internalSkuToPriceMap == null) {
            LOG.warn("getProductDataString - skuToPriceMap is null; returning now", null);
            return productDataJson.toString();
        }

        BillingUtil.internalLogPricingInfo(internalSkuToPriceMap, "GnomeEngine/getProductDataString");

        // Entries with an empty sku, a null price, or a sku other than the four known monthly and
        // yearly plus and premium ones are skipped, so the JSON can hold fewer than eight product
        // keys.
        for (Map.Entry<String, Price> item: internalSkuToPriceMap.entrySet()) {
            String internalSku = item.getKey();
            Price price = item.getValue();

            if (TextUtils.isEmpty(internalSku)) {
                LOG.warn("getProductDataString - internalSku is empty; skipping this entry", null);
                continue;
            }

            if (price == null) {
                LOG.warn("getProductDataString - price is null; skipping this entry", null);
                continue;
            }

            String productSkuTitle;
            String productPriceTitle;
            String productSku;
            String productPrice;
            if ("plus_1mon".equals(internalSku)) {
                productSkuTitle = "plusMonthSku";
                productPriceTitle = "plusMonthPrice";
            } else if ("plus_1year".equals(internalSku)) {
                productSkuTitle = "plusYearSku";
                productPriceTitle = "plusYearPrice";
            } else if ("premium_1mon".equals(internalSku)) {
                productSkuTitle = "premiumMonthSku";
                productPriceTitle = "premiumMonthPrice";
            } else if ("premium_1year".equals(internalSku)) {
                productSkuTitle = "premiumYearSku";
                productPriceTitle = "premiumYearPrice";
            } else {
                LOG.error("getProductDataString - internal sku could not be matched; skipping", null);
                continue;
            }

            productSku = price.getProductSku();
            productPrice = price.getPriceString();

            // Each known sku writes a fixed key pair, so a later entry with the same internal sku
            // would overwrite the earlier values.
            productDataJson.put(productSkuTitle, productSku);
            productDataJson.put(productPriceTitle, productPrice);
        }

        // return json string
        return productDataJson.toString();
    }

    @Override
    protected Logger2 getLogger() {
        return LOG;
    }

    /**
     * Attempts initialization only when the base class says it is not ready and the caller allows
     * it. The result is the initialized flag, which stays false if initialize refused because of a
     * null context or the engine test gate.
     */
    private boolean ensureInitialized(boolean tryInitializing) {
        if (!isReady() && tryInitializing) {
            Context context = getContext();
            if (context != null) {
                initialize(context);
            } else {
                LOG.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context", null);
            }
        }

        return initialized;
    }

    /**
     * Reports a finished load. Modes 1 to 3 post the result to the caller's callback on the
     * handler even when URL and HTML are null, so the caller can stop waiting. Any other mode
     * shows the page through the registered callbacks on the current thread only when both values
     * are non-empty.
     */
    private void htmlPreloadDone(final AccountInfo2 accountInfo,
                                 final int callingMode,
                                 @Nullable final String contentUrl,
                                 @Nullable final String htmlContent,
                                 final BillingProviderCallback billingProviderCallback) {

        // manage devices, note size and quota screens hand the content to the caller's callback
        if (callingMode == 1 || callingMode == 2 || callingMode == 3) {
            // The callback runs later on the handler's thread, not on the io thread that did the
            // request.
            handler.post(() -> {
                if (billingProviderCallback != null) {
                    billingProviderCallback.verifyPurchase(accountInfo.getAccount(), contentUrl, htmlContent);
                } else {
                    LOG.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null", null);
                }
            });
            // A "shown" event is recorded only for a real page; an empty result is not tracked
            // here.
            if (!TextUtils.isEmpty(contentUrl) && !TextUtils.isEmpty(htmlContent)) {
                trackChoiceScreenShown(callingMode, "shown");
            }
        } else {
        // show the choice screen through the registered interfaces
            if (TextUtils.isEmpty(contentUrl) || TextUtils.isEmpty(htmlContent)) {
                // Mode 0 failures stop here with a log entry; nothing is shown and no callback is
                // told.
                LOG.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid", null);
            } else {
                showChoiceScreen(accountInfo, contentUrl, htmlContent);
            }
        }
    }

    /**
     * Checks run in order: already initialized, null context, then the engine test gate; only when
     * all pass are device counts loaded for every account and the flag set. The context is only
     * checked, not stored.
     */
    public void initialize(Context context) {
        LOG.debug("initialize - called", null);
        if (initialized) {
            LOG.warn("initialize - already initialized; aborting!", null);
            return;
        }

        if (context == null) {
            LOG.warn("initialize - context is null; aborting!", null);
            return;
        }

        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            LOG.warn("initialize - EngineControllerTest does not allow initialization; aborting", null);
            return;
        }

        refreshDeviceCounts("initialize");

        initialized = true;
    }

    /**
     * Internal builds only; shows a fixed page of choice action links and a UTF-8 sample through
     * the registered callbacks, with "about:blank" as its URL, without any network request.
     */
    public void loadLocalTestHtml() {
        if (!Global.features().isInternalBuild()) {
            LOG.error("loadLocalTestHtml - called on non-internal build; aborting", null);
            return;
        }

        showChoiceScreen(
            Global.defaultAccount().getAccountInfo(),
            "about:blank",
            "<html>\n" +
                "<body>\n" +
                "<h1>你好，世界! - GnomeEngine.SAMPLE_HTML</h1>\n" +
                "<ul>\n" +
                "<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li>" +

                "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li>" +

                "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li>" +

                "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li>" +
                "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li>" +
                "<li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li>" +
                "<li><a href=\"evernote://choice/close\">evernote://choice/close</a></li>" +
                "<br>UTF-8 character test: 你好，世界!, 「こんにちは世界!, 안녕하세요 세계!, Привет мир!<br>" +
                "</body>"
        );
    }

    /**
     * Registers the callback under the given key; registered callbacks are what showChoiceScreen
     * offers mode 0 pages to, and an empty registry makes preloadChoiceScreenHtml give up.
     */
    public void addGnomeEngineCallbackInterface(String elementIdentifier,
                                                BillingProviderCallback billingProviderCallback) {
        LOG.debug("addGnomeEngineCallbackInterface - called with key = " + elementIdentifier, null);
        register(elementIdentifier, billingProviderCallback);
    }

    /**
     * Removes the callback stored under the key so later mode 0 pages are not offered to it.
     */
    public void removeGnomeEngineCallbackInterface(String elementIdentifier) {
        LOG.debug("removeGnomeEngineCallbackInterface - called with key = " + elementIdentifier, null);
        unregister(elementIdentifier);
    }

    /**
     * For internal builds only - loads the choice screen while asking the server to ignore its show check
     */
    public void forceLoadChoiceScreenHtml(final Account account) {
        // On non-internal builds this returns before any loading; otherwise it runs a mode 0 load
        // with forceLoad set.
        if (!Global.features().isInternalBuild()) {
            LOG.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting", null);
            return;
        }

        preloadChoiceScreenHtml(account, true);
    }

    /**
     * Synchronized setter; shouldShowChoiceScreen reads this flag to avoid preloading while a
     * message is showing.
     */
    public synchronized void setShowingMessage(boolean showingMessage) {
        if (DEBUG) {
            LOG.debug("setShowingMessage - setting mIsShowingMessage to " + showingMessage, null);
        }
        this.showingMessage = showingMessage;
    }

    /**
     * Device counts and the initialized flag are cleared only when the base shutdown succeeds; on
     * failure the engine keeps its state and returns false.
     */
    @Override
    public boolean shutdown() {
        boolean result = super.shutdown();
        if (!result) {
            LOG.error("shutdown - super.shutdown returned false so aborting shutdown", null);
            return false;
        }
        deviceCountsByUser.clear();
        initialized = false;
        return true;
    }

    /**
     * Synchronized setter; while true, syncComplete will not preload a new choice screen.
     */
    public synchronized void setOnPurchaseScreen(boolean onPurchaseScreen) {
        if (DEBUG) {
            LOG.debug("setOnPurchaseScreen - setting mIsShowingPurchaseScreen to " + onPurchaseScreen, null);
        }

        showingPurchaseScreen = onPurchaseScreen;
    }

    /**
     * Determine whether the user should see the manage connected devices UI
     *
     * @return Whether we can show any of the prompts
     */
    public boolean shouldShowManageConnectedDevices(Account account) {
        // Returns true only for a Basic account whose stored counts are both positive and whose
        // current count exceeds the limit, or whenever the forceManageDevicesDrawer test
        // preference is on. For example, currentDevices 4 and advertisedDeviceLimit 3 gives true,
        // 3 and 3 gives false, and -1 for either gives false.
        if (!ensureInitialized(true)) {
            LOG.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false", null);
            return false; // ensureInitialized tries to make sure the engine has been initialized
        }

        // The test preference is checked before account info, so it forces true even without
        // account info or service level.
        if (PreferenceRegistry.TestPrefs.forceManageDevicesDrawer.get()) {
            LOG.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true", null);
            return true;
        }

        final AccountInfo2 accountInfo = account.getAccountInfo();
        if (accountInfo == null) {
            LOG.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false", null);
            return false;
        }

        final ServiceLevel serviceLevel = accountInfo.getServiceLevel();
        if (serviceLevel == null) {
            LOG.warn("shouldShowManageConnectedDevices - service level is null; returning false", null);
            return false;
        }
        if (!serviceLevel.equals(ServiceLevel.BASIC)) {
            LOG.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false", null);
            return false;
        }

        final int currentDevices = getCurrentDevicesUsed(account);
        final int advertisedDeviceLimit = getAdvertisedDeviceLimit(account);
        LOG.debug("shouldShowManageConnectedDevices - mCurrentDevicesUsed = " + currentDevices + "; mAdvertisedDeviceLimit = " + advertisedDeviceLimit, null);

        // A value of -1 (no stored counts) or 0 means the counts are not known yet, so the prompt
        // is withheld.
        if (currentDevices <= 0 || advertisedDeviceLimit <= 0) {
            LOG.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false", null);
            return false;
        }

        boolean isOverLimit = currentDevices > advertisedDeviceLimit;
        LOG.debug("shouldShowManageConnectedDevices - returning = " + isOverLimit, null);

        return currentDevices > advertisedDeviceLimit;
    }

    /**
     * Stores fresh counts from account info for every signed-in account, replacing existing
     * entries; with no accounts the map is left unchanged.
     */
    private void refreshDeviceCounts(@NonNull String caller) {
        LOG.debug("refreshDeviceCounts - caller = " + caller, null);
        // go through all accounts and update data
        if (Global.accountManager().hasAccounts()) {
            for (Account account : Global.accountManager().getAccounts()) {
                if (DEBUG) {
                    LOG.debug("initialize - user id = " + account.getUserId(), null);
                }

                int currentDevicesUsed = account.getAccountInfo().getUserDevicesUsed();
                int advertisedDeviceLimit = account.getAccountInfo().getUserAdvertisedDeviceLimit();

                deviceCountsByUser.put(
                    account.getUserId(),
                    new AutoValue_GnomeEngine_DeviceCounts(currentDevicesUsed, advertisedDeviceLimit)
                );

                LOG.debug("refreshDeviceCounts - mCurrentDevicesUsed = " + currentDevicesUsed + "; mAdvertisedDeviceLimit = " + advertisedDeviceLimit, null);
            }
        }
    }


    /**
     * @param account the Account received from the SyncService
     * @param state   the state received from the SyncService
     */
    public void syncComplete(@NonNull final Account account, PickerRunnable state) {

        // Order matters: the stored counts are read before being overwritten so a change can be
        // detected, then the new counts are saved, then a local broadcast is sent on change, and
        // finally a mode 0 preload runs if shouldShowChoiceScreen allows it.
        if (!ensureInitialized(true)) {
            LOG.warn("syncState - gnomeEngineInitialized returned false; aborting!", null);
            return; // ensureInitialized tries to make sure the engine has been initialized
        }

        if (state == null) {
            LOG.warn("syncComplete - syncState is null; aborting!", null);
            return;
        }

        if (account == null) {
            LOG.warn("syncComplete - null account info, !", null);
            return;
        }

        // Read before the put below; reading afterwards would always match the new values and no
        // change broadcast would be sent.
        final int currentDevices = getCurrentDevicesUsed(account);
        final int advertisedDeviceLimit = getAdvertisedDeviceLimit(account);
        final int stateCurrentDevicesUsed = state.getCurrentDevicesUsed();
        // The current device count comes from the sync state, but the advertised limit is read
        // from the account info.
        final int stateAdvertisedDeviceLimit = account.getAccountInfo().getUserAdvertisedDeviceLimit();

        deviceCountsByUser.put(
            account.getUserId(),
            new AutoValue_GnomeEngine_DeviceCounts(stateCurrentDevicesUsed, stateAdvertisedDeviceLimit)
        );

        LOG.debug("syncComplete - mCurrentDevicesUsed = " + stateCurrentDevicesUsed + "; mAdvertisedDeviceLimit = " + stateAdvertisedDeviceLimit, null);

        // A first sync for a user with no stored entry compares against -1, so it broadcasts
        // unless the new values are also -1.
        if (currentDevices != stateCurrentDevicesUsed || advertisedDeviceLimit != stateAdvertisedDeviceLimit) {
            LOG.debug("syncComplete - device values or can show Gnome stuff has changed; sending GNOME_STATE_CHANGED broadcast", null);

            Context context = getContext();
            // Without a live Activity the change is not broadcast; the counts are still updated.
            if (context != null) {
                Intent intent = new Intent("com.obnevio.action.GNOME_STATE_CHANGED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                LOG.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast", null);
            }
        }

        if (shouldShowChoiceScreen(state)) {
            preloadChoiceScreenHtml(account, false);
        }
    }

    /**
     * The following must all be true in order to return true:
     * <p>
     * 1) the sync state asks for the choice screen
     * 2) a Context is available and the network is reachable
     * 3) we're not already showing the choice screen
     * 4) we're not already in the purchase screen
     * 5) the CommEngine is not showing a fullscreen message
     *
     * @param state received from the SyncService
     *
     * @return true if we should show the Gnome purchase flow
     */
    private boolean shouldShowChoiceScreen(PickerRunnable state) {
        // Checks run in the listed order and stop at the first that fails, so the network is
        // probed only when the sync state asks for the choice screen.
        LOG.debug("shouldShowChoiceScreen - called", null);

        if (!state.isShowChoiceScreen()) {
            LOG.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!", null);
            return false;
        }

        // The reachability check needs a Context, so having no live Activity counts as a reason
        // not to preload.
        Context context = getContext();
        if (context == null) {
            LOG.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false", null);

            return false;
        } else if (NetworkUtils.isNetworkUnreachable(context)) {
            LOG.error("shouldShowChoiceScreen - network is unreachable; returning false", null);

            return false;
        }

        if (showingMessage) {
            LOG.debug("shouldShowChoiceScreen - already showing choice screen; returning false", null);
            return false;
        }

        if (showingPurchaseScreen) {
            LOG.debug("shouldShowChoiceScreen - currently showing purchase screen; returning false", null);
            return false;
        }

        // Asks the comm engine whether a fullscreen placement is on screen, so the choice screen
        // is not preloaded over it.
        boolean engineShowingMessage = CommEngineManager.getInstance().isShowingPlacement(Placement.FULLSCREEN);
        if (engineShowingMessage) {
            LOG.debug("shouldShowChoiceScreen - CommEngine is showing a message; returning false", null);
            return false;
        }

        LOG.debug("shouldShowChoiceScreen - returning true", null);

        return true;
    }

    /**
     * Synchronized getter for the flag stored by setDidUpgrade.
     */
    public synchronized boolean isDidUpgrade() {
        return didUpgrade;
    }

    /**
     * Synchronized setter; the value is only read back through isDidUpgrade.
     */
    public synchronized void setDidUpgrade(boolean didUpgrade) {
        if (DEBUG) {
            LOG.debug("setDidUpgrade - setting mDidUpgrade to " + didUpgrade, null);
        }
        this.didUpgrade = didUpgrade;
    }

    /**
     * Public access to the stored count for the account's user id; returns -1 before counts exist
     * for that user.
     */
    public int getCurrentDeviceCount(Account account) {
        return getCurrentDevicesUsed(account);
    }

    /** The notes that the upload quota holds back: those still waiting to be sent. */
    private static List<String> overQuotaGuids(Account account, boolean isLinked) {
        // Collects the guids of notes flagged dirty in the notes table, or in linked_notes when
        // isLinked is true; the cursor is closed by try-with-resources.
        List<String> guids = new java.util.ArrayList<>();
        try (android.database.Cursor cursor = account.getDatabase().getReadableDatabase().query(
                isLinked ? "linked_notes" : "notes", new String[]{"guid"}, "dirty=?", new String[]{"1"},
                null, null, null)) {
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        } catch (java.io.IOException e) {
            LOG.error("overQuotaGuids - no database", e);
        }
        return guids;
    }
}
