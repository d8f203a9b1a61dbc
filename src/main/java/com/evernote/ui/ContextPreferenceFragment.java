/*
 * Builds a settings screen where the user turns the context feature on or off and picks which
 * related-content sources it draws from. Each start rebuilds the screen. Accounts without the
 * feature see an upsell panel. Other accounts see a loading view while
 * GetContextSourcesPrefsAsyncTask fetches the sources, and its callback then adds a master toggle
 * and per-source checkboxes grouped into people and articles categories, plus favicons and click
 * listeners. Each checkbox click asks RelatedContentManager to change that source, and confirmed
 * changes are gathered in changedStates, which onStop compares with the states captured at load to
 * send tracker events. Leaving for the upgrade flow sets a flag, kept in saved state, that makes
 * the next start refresh account info off the UI thread before rebuilding.
 */
package com.evernote.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.context.ContextSubscribeForMoreView;
import com.evernote.context.ContextUpsellView;
import com.evernote.context.GetContextSourcesPrefsAsyncTask;
import com.evernote.context.RelatedContentManager;
import com.evernote.context.RelatedResultCache;
import com.evernote.context.SourceNames;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.ImageLoader;
import com.evernote.util.PreferenceStore;
import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;
import app.account.ServiceLevel;
import app.promo.WebClipSource;
import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextPreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 LOG = new Logger2("ContextPreferenceFragment", null);
    /**
     * Source id to the checkbox built for it in loadPreferences. loadFavicons,
     * setSourceClickListeners and setLinkedInPreferenceChecked look ids up here and use the result
     * without a null check, so every id in relatedSourceList needs an entry.
     */
    private HashMap<String, EvernoteCheckBoxPreference> sourcePreferenceMap;
    private HashMap<String, WebClipSource> sourceMap;
    /**
     * Null until loadPreferences builds it, and set back to null in onStart. loadPreferences
     * builds both categories only when both are null.
     */
    private EvernotePreferenceCategory articlesCategory;
    private EvernotePreferenceCategory peopleCategory;
    /**
     * Source list from the latest successful fetch. It stays null until the first callback, which
     * is how setLinkedInPreferenceChecked knows to defer.
     */
    protected List<WebClipSource> relatedSourceList;
    protected EvernoteCheckBoxPreference contextEnabledPreference;
    protected PreferenceScreen preferenceScreen;
    private com.evernote.client.Account accountManager;
    private EvernotePreferenceCategory contextCategory;
    private ContextUpsellView upsellView;
    private View upsellContainerView;
    protected View preferencesView;
    private ListView listView;
    protected View loadingView;
    /**
     * Copied from account info in refreshContextPreferencesView. It decides whether non-profile
     * sources are shown, whether the subscribe footer is added and which summary the toggle gets.
     */
    protected boolean isPremium;
    private GetContextSourcesPrefsAsyncTask.SourcesPrefsCallback sourcesFetchCallback;

    /**
     * Set when setLinkedInPreferenceChecked runs before any sources are loaded. The fetch callback
     * consumes it once relatedSourceList is filled.
     */
    protected boolean linkedInPreferencePending;
    /**
     * Set when the upsell is clicked and written to the instance state bundle, so it survives
     * recreation. onStart reads it and clears it.
     */
    protected boolean userLeftForPremium;

    // variables to track changes on stop
    protected Map<String, Boolean> initialCheckedStates = new HashMap<>();
    /**
     * Latest confirmed activation state per source id, written by contextSourceListener. A source
     * toggled several times keeps only its last value.
     */
    protected Map<String, Boolean> changedStates = new HashMap<>();

    /**
     * Kept so onStop and onDestroy can cancel a fetch that is still running.
     */
    private GetContextSourcesPrefsAsyncTask sourcesFetchTask;

    /**
     * Read from a dimension resource in onStart, before any checkbox that uses it is created.
     */
    private int faviconSize;

    public ContextPreferenceFragment() {

        sourcePreferenceMap = new HashMap<String, EvernoteCheckBoxPreference>();
        sourceMap = new HashMap<String, WebClipSource>();
        linkedInPreferencePending = false;
        userLeftForPremium = false;
    }

    /**
     * Adds a category only if it exists and holds at least one preference, so a header with no
     * rows never appears. For a premium account no article checkboxes are added, so only the
     * people category can show.
     */
    private void addCategoriesToScreen() {
        if (articlesCategory != null && articlesCategory.getPreferenceCount() > 0) {
            preferenceScreen.addPreference(articlesCategory);
        }

        if (peopleCategory != null && peopleCategory.getPreferenceCount() > 0) {
            preferenceScreen.addPreference(peopleCategory);
        }
    }

    /**
     * Runs after every fetch but adds at most one footer, because the footer count is checked
     * first. The footer is inflated against listView without attaching it, so it gets list layout
     * params before addFooterView.
     */
    protected void addSubscribeFooterToListView() {
        if (preferenceActivity == null) {
            LOG.warn("addSubscribeFooterToListView - mActivity is null; aborting!", null);
            return;
        }
        if (listView.getFooterViewsCount() > 0) {
            LOG.debug("addSubscribeFooterToListView - footer already added; aborting!", null);
            return;
        }

        ContextSubscribeForMoreView subscribeFooterView = (ContextSubscribeForMoreView) SystemServices.getLayoutInflater(preferenceActivity).
                inflate(R.layout.context_subscribe_for_more_view, listView, false);
        subscribeFooterView.prepareForShowing(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (preferenceActivity == null) {
                    LOG.warn("addSubscribeFooterToListView/onClick - mActivity is null; aborting!", null);
                    return;
                }

                LOG.debug("addSubscribeFooterToListView/onClick - opening webpage to context source preferences", null);

                // Opens the account's service URL followed by "/ContextSettings.action" in
                // WebActivity. Nothing happens when account info is null, and any Throwable is
                // logged instead of being thrown.
                try {
                    if ((getAccount().info() != null)) {
                        String baseUrl = getAccount().info().getServiceUrl();
                        String urlToLoad = baseUrl + "/ContextSettings.action";
                        Intent intent = WebActivity.createUrlIntent(preferenceActivity, Uri.parse(urlToLoad));
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LOG.error("Error during open context settings url:", t);
                }
            }
        });

        listView.addFooterView(subscribeFooterView);
    }

    /**
     * Passed to RelatedContentManager with every activation request. On success it clears
     * RelatedResultCache, so results cached under the old set of sources are dropped, and records
     * the new state for onStop. A failure records nothing, so changedStates holds only confirmed
     * changes.
     */
    protected RelatedContentManager.SourceActivationListener contextSourceListener
            = new RelatedContentManager.SourceActivationListener() {

        @Override
        public void onSourceActivated(String sourceId, String sourceName, boolean isToBeActivated) {
            RelatedResultCache.getInstance().flushCache();

            // Add to or update list of changed preferences
            changedStates.put(sourceId, isToBeActivated);
        }

        @Override
        public void onSourceActivationFailed(String sourceId, String sourceName, boolean isToBeActivated) {
        }
    };

    /**
     * Starts one asynchronous favicon load per source in relatedSourceList. The checkbox is held
     * only weakly, so a pending load does not keep a discarded preference alive. The callback
     * draws only while that preference still exists and the fragment is added. A failed load
     * leaves the checkbox without an icon.
     */
    protected void loadFavicons() {
        for (WebClipSource relatedContentSourcePreference : relatedSourceList) {

            final WeakReference<EvernoteCheckBoxPreference> preferenceRef
                    = new WeakReference<EvernoteCheckBoxPreference>(sourcePreferenceMap.get(relatedContentSourcePreference.getSourceId()));
            ImageLoader.loadImage(
                    relatedContentSourcePreference.getFaviconUrl(),
                    null,
                    0,
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(String imageUrl, ImageView imageView,
                                                  Bitmap bitmap, int flags) {
                            EvernoteCheckBoxPreference preference = preferenceRef.get();
                            if (preference != null && isAdded()) {
                                int roundPixels = (int) preferenceActivity.getResources().getDimension(R.dimen.context_favicon_corner_radius);
                                int imageSize = (int) preferenceActivity.getResources().getDimension(R.dimen.context_settings_favicon_image_size);

                                // draw the favicon clipped to a rounded square
                                Bitmap tmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(tmp);
                                Paint p = new Paint();
                                Rect rect = new Rect(0, 0, imageSize, imageSize);
                                RectF rectF = new RectF(rect);
                                p.setAntiAlias(true);
                                // The opaque rounded rectangle is drawn first as a mask. SRC_IN
                                // then keeps favicon pixels only where the mask is, so drawing in
                                // the other order would leave a plain square. With a 32px image
                                // and a 4px radius, each corner loses a 4px curve.
                                c.drawRoundRect(rectF, roundPixels, roundPixels, p);
                                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                // A null source rect scales the whole favicon to fill imageSize by
                                // imageSize.
                                c.drawBitmap(bitmap, null, rect, p);

                                preference.setIcon(new BitmapDrawable(preferenceActivity.getResources(), tmp));
                            }
                        }

                        @Override
                        public void onImageFailed(String imageUrl, ImageView imageView, int flags) {
                        }
                    }
            );
        }
    }

    /**
     * Builds checkboxes only when both categories are null. A second call in the same start keeps
     * the existing ones and skips to the network step. Every source gets a checkbox and map
     * entries, even one that is not placed in any category.
     */
    protected void loadPreferences(boolean hasNetwork) {

        if (relatedSourceList == null) {
            LOG.error("loadPreferences - mRelatedContentSourcePreferenceList is null; aborting!", null);
            return;
        }

        if (!isAdded() || isRemoving()) {
            LOG.error("loadPreferences - fragment is not attached; aborting!", null);
            return;
        }

        // Only non-premium accounts show article sources, so premium accounts never get an
        // articles category.
        boolean isEligibleForRelatedArticlesWidget = !isPremium;

        if (articlesCategory == null && peopleCategory == null) {
            articlesCategory = new EvernotePreferenceCategory(preferenceActivity);
            articlesCategory.setKey(getString(R.string.articles_category_header));
            articlesCategory.setTitle(R.string.articles_category_header);

            peopleCategory = new EvernotePreferenceCategory(preferenceActivity);
            peopleCategory.setKey(getString(R.string.people_category_header));
            peopleCategory.setTitle(R.string.people_category_header);

            boolean usingRelatedArticles = false;
            boolean usingContactEnhancement = false;
            for (WebClipSource relatedContentSourceEntry : relatedSourceList) {
                // The key is the source id, which Android preferences also use when persisting the
                // checked state.
                EvernoteCheckBoxPreference preference = new EvernoteCheckBoxPreference(preferenceActivity, false,
                        faviconSize, faviconSize);
                preference.setKey(relatedContentSourceEntry.getSourceId());
                preference.setTitle(SourceNames.getSourceName(relatedContentSourceEntry));

                // The profile.linkedin checkbox is not set from isActivated and keeps its default
                // until setLinkedInPreferenceChecked checks it.
                if (!relatedContentSourceEntry.getSourceId().equals("profile.linkedin")) {
                    preference.setChecked(relatedContentSourceEntry.isActivated());
                }

                // Ids with the "profile." prefix go to the people category. For example,
                // "profile.x" lands in people, while "news.y" lands in articles for a non-premium
                // account and nowhere for a premium one.
                if (relatedContentSourceEntry.getSourceId().startsWith("profile.")) {
                    // The category is put on the screen once, on its first entry, so empty
                    // categories are never added here.
                    if (!usingContactEnhancement) {
                        usingContactEnhancement = true;
                        preferenceScreen.addPreference(peopleCategory);
                    }

                    peopleCategory.addPreference(preference);
                } else {
                    if (isEligibleForRelatedArticlesWidget) {
                        if (!usingRelatedArticles) {
                            usingRelatedArticles = true;
                            preferenceScreen.addPreference(articlesCategory);
                        }
                        articlesCategory.addPreference(preference);
                    }
                }

                sourcePreferenceMap.put(relatedContentSourceEntry.getSourceId(), preference);
                sourceMap.put(relatedContentSourceEntry.getSourceId(), relatedContentSourceEntry);
            }
        } else {
            LOG.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery", null);
        }

        // The caller passes whether context is enabled for the account. When true, non-empty
        // categories are ensured on screen, and updateCategoriesVisibility may remove them again
        // afterwards.
        if (hasNetwork) {
            addCategoriesToScreen();
        }
    }

    /**
     * Reads premium state first, because loadPreferences, addContextToggle and the footer step
     * depend on it. Feature availability then picks the upsell branch or the fetch branch.
     */
    protected void refreshContextPreferencesView() {

        isPremium = preferenceActivity.getAccount().info().isPremium();

        boolean isEligibleForContext = RelatedContentManager.getInstance().isContextFeatureAvailable(preferenceActivity.getAccount());

        LOG.debug("refreshContextPreferencesView - called; isEligibleForContext = " + isEligibleForContext, null);

        if (!RelatedContentManager.getInstance().isContextFeatureAvailable(preferenceActivity.getAccount())) {
            preferencesView.setVisibility(View.VISIBLE);
            upsellContainerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            upsellView.populate(preferenceActivity);
            // The click sets userLeftForPremium, so onStart refreshes premium info when the user
            // returns. It then opens the tier carousel for the premium level with CONTEXT
            // highlighted, tagged with the same source string as the tracker events.
            upsellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker2.trackForUserType(Tracker2.userTypeOf(getAccount().info()), "accepted_upsell", "perm_context_footer_settings");
                    PreferenceStore.putString(preferenceActivity, "contextSettings", "action.tracker.upgrade_to_premium");
                    userLeftForPremium = true;
                    Intent intent = TierCarouselActivity.createTaskIntent(
                            getAccount(), preferenceActivity,
                            true, ServiceLevel.PREMIUM, "perm_context_footer_settings");
                    TierCarouselActivity.addHighlightedFeatureToIntent(intent, "CONTEXT");
                    startActivity(intent);
                }
            });
            Tracker2.trackForUserType(Tracker2.userTypeOf(getAccount().info()), "saw_upsell", "perm_context_footer_settings");
        } else {
            preferencesView.setVisibility(View.GONE);
            upsellContainerView.setVisibility(View.GONE);
            // The preferences stay hidden behind the loading view until one of the callbacks below
            // runs.
            loadingView.setVisibility(View.VISIBLE);

            sourcesFetchCallback =
                    new GetContextSourcesPrefsAsyncTask.SourcesPrefsCallback() {

                @Override
                public void onSourcePrefsLoaded(final List<WebClipSource> sourceList) {
                    // The fetch can finish after the fragment is detached, and the code below
                    // needs preferenceActivity and the screen.
                    if (!isAdded() || isRemoving()) {
                        LOG.error("refreshContextPreferencesView/contextSourcesPrefsFetched - fragment is not attached; aborting!", null);
                    } else {
                        // Order matters. The toggle is added first, so its category comes before
                        // the source categories. relatedSourceList must be set before
                        // loadPreferences reads it. loadFavicons and setSourceClickListeners need
                        // the map that loadPreferences fills, and setPreferenceScreen shows the
                        // finished screen.
                        addContextToggle(true);
                        relatedSourceList = sourceList;
                        if (!isPremium) {
                            addSubscribeFooterToListView();
                        }
                        loadPreferences(RelatedContentManager.getInstance().isContextEnabled(preferenceActivity.getAccount()));
                        loadFavicons();
                        setSourceClickListeners();
                        // The categories are shown or hidden to match the master toggle.
                        updateCategoriesVisibility(contextEnabledPreference.isChecked());
                        setPreferenceScreen(preferenceScreen);
                        // capturing initial states
                        HashMap<String, Boolean> checkedStates = new HashMap<>();
                        // Takes a fresh snapshot of the fetched states, replacing the earlier map.
                        // onStop measures changes against it.
                        for (WebClipSource source : relatedSourceList) {
                            checkedStates.put(source.getSourceId(), source.isActivated());
                        }
                        initialCheckedStates = checkedStates;
                        // resolve any LinkedIn preference
                        if (linkedInPreferencePending) {
                            setLinkedInPreferenceChecked();
                            linkedInPreferencePending = false;
                        }
                        preferencesView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                }

                // Shows the toggle plus a summary-only row with the offline message instead of
                // source checkboxes. Unlike the success path, this callback does not check whether
                // the fragment is attached.
                @Override
                public void onFetchError() {
                    addContextToggle(true);
                    Preference noContextSourcesPref = new android.preference.Preference(preferenceActivity);
                    noContextSourcesPref.setSummary(R.string.context_offline_no_sources);
                    preferenceScreen.addPreference(noContextSourcesPref);
                    setPreferenceScreen(preferenceScreen);
                    preferencesView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            };

            // Uses the account resolved in onCreate. The task is cancelled in onStop and in
            // onDestroy.
            sourcesFetchTask =
                    new GetContextSourcesPrefsAsyncTask(accountManager, sourcesFetchCallback);
            sourcesFetchTask.execute();
        }
    }

    /**
     * Turning on adds back only non-empty categories. Turning off removes both whenever they
     * exist.
     */
    protected void updateCategoriesVisibility(boolean switchedOn) {
        if (switchedOn) {
            addCategoriesToScreen();
        } else {
            if (articlesCategory != null) {
                preferenceScreen.removePreference(articlesCategory);
            }
            if (peopleCategory != null) {
                preferenceScreen.removePreference(peopleCategory);
            }
        }
    }

    /**
     * Does nothing but set linkedInPreferencePending while no sources are loaded, and the fetch
     * callback replays it later. Otherwise it checks the profile.linkedin checkbox and asks
     * RelatedContentManager to activate that source. If no such source is in the list, nothing
     * changes.
     */
    protected void setLinkedInPreferenceChecked() {
        LOG.debug("setLinkedInPreferenceChecked - called", null);

        if (relatedSourceList == null) {
            LOG.error("setLinkedInPreferenceChecked - mRelatedContentSourcePreferenceList is null; returning now and deferring this call to later", null);
            linkedInPreferencePending = true;
            return;
        }

        for (WebClipSource relatedContentSource : relatedSourceList) {
            if (relatedContentSource.getSourceId().equals("profile.linkedin")) {
                EvernoteCheckBoxPreference preference = sourcePreferenceMap.get(relatedContentSource.getSourceId());
                preference.setChecked(true);
                RelatedContentManager.getInstance().setRelatedContentSourceActivated(
                        accountManager,
                        relatedContentSource.getSourceId(),
                        relatedContentSource.getSourceName(),
                        preference.isChecked(),
                        contextSourceListener);
            }
        }
    }

    /**
     * Each listener captures its source's id, name and checkbox. Android's Preference.performClick
     * toggles a checkbox before calling its listener, so isChecked already holds the new state.
     * Returning false leaves the click unconsumed.
     */
    protected void setSourceClickListeners() {
        // On Click listeners
        for (WebClipSource source : relatedSourceList) {
            final String sourceId = source.getSourceId();
            final String sourceName = source.getSourceName();
            final EvernoteCheckBoxPreference checkBox =
                    sourcePreferenceMap.get(source.getSourceId());
            checkBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    RelatedContentManager.getInstance().setRelatedContentSourceActivated(
                            accountManager, sourceId, sourceName,
                            checkBox.isChecked(), contextSourceListener);
                    return false;
                }
            });
        }
    }

    /**
     * Creates a new category and toggle on every call, and both callers in this class pass true.
     * Without network the toggle uses the key "CONTEXT_DISABLED" and is forced off, and with
     * network it uses "CONTEXT_ENABLED" with a default of true. In both cases it is disabled and
     * unselectable without network.
     */
    protected void addContextToggle(boolean hasNetwork) {
        contextCategory = new EvernotePreferenceCategory(preferenceActivity);
        contextCategory.setTitle(R.string.context_all_caps);
        preferenceScreen.addPreference(contextCategory);
        if (!hasNetwork) {
            contextEnabledPreference = new EvernoteCheckBoxPreference(preferenceActivity, false);
            contextEnabledPreference.setKey("CONTEXT_DISABLED");
            contextEnabledPreference.setChecked(false);
            contextEnabledPreference.setDefaultValue(false);
        } else {
            contextEnabledPreference = new EvernoteCheckBoxPreference(preferenceActivity, true, faviconSize, faviconSize);
            contextEnabledPreference.setKey("CONTEXT_ENABLED");
            contextEnabledPreference.setDefaultValue(true);
        }
        contextEnabledPreference.setTitle(R.string.show_context);
        if (isPremium) {
            contextEnabledPreference.setSummary(R.string.context_explanation_yxbj);
        } else {
            contextEnabledPreference.setSummary(R.string.context_explanation);
        }
        contextEnabledPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // The toggle has already flipped when this runs. It tracks the new state and shows or
            // hides the source categories to match.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean on = contextEnabledPreference.isChecked();
                String userActionVal = on ? "enable_context" : "disable_context";
                Tracker2.trackEvent("context", "context_preference_changed", userActionVal, null);
                updateCategoriesVisibility(on);
                return false;
            }
        });
        contextEnabledPreference.setEnabled(hasNetwork);
        contextEnabledPreference.setSelectable(hasNetwork);
        contextCategory.addPreference(contextEnabledPreference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult - called with requestCode = " + requestCode + ", resultCode = " + resultCode, null);
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * The account is resolved from the hosting activity's intent. The premium flag is restored, so
     * a recreated fragment still refreshes on its next start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = Global2.accountManager().getAccount(preferenceActivity.getIntent());
        if (savedInstanceState != null) {
            userLeftForPremium = savedInstanceState.getBoolean("mUserLeftFragmentToPurchasePremium", false);
        }
    }

    /**
     * Caches the views that the refresh and load methods switch between. They must be set before
     * onStart uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.context_preference_fragment, container, false);
        preferencesView = contentView.findViewById(R.id.preferences_view);
        upsellContainerView = contentView.findViewById(R.id.context_upsell_container_view);
        upsellView = (ContextUpsellView) contentView.findViewById(R.id.context_upsell_view);
        loadingView = contentView.findViewById(R.id.loading_preferences_view);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        applyListPadding(listView);
        return contentView;
    }

    /**
     * Cancels with interrupt only while the task is running. It then drops the listener and
     * callback references.
     */
    @Override
    public void onDestroy() {
        if (sourcesFetchTask != null && sourcesFetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            sourcesFetchTask.cancel(true);
            sourcesFetchTask = null;
        }
        contextSourceListener = null;
        sourcesFetchCallback = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate.
        outState.putBoolean("mUserLeftFragmentToPurchasePremium", userLeftForPremium);
        super.onSaveInstanceState(outState);
    }

    /**
     * A new empty screen is created on each start. faviconSize is read here, before any checkbox
     * is created.
     */
    @Override
    public void onStart() {
        super.onStart();

        preferenceScreen = getPreferenceManager().createPreferenceScreen(preferenceActivity);
        faviconSize = (int) preferenceActivity.getResources().getDimension(R.dimen.context_settings_favicon_image_size);

        // Categories left from an earlier start are emptied and dropped so loadPreferences
        // rebuilds them against the new preference screen, including categories left empty.
        if (articlesCategory != null) {
            articlesCategory.removeAll();
            preferenceScreen.removePreference(articlesCategory);
            articlesCategory = null;
        }

        if (peopleCategory != null) {
            peopleCategory.removeAll();
            preferenceScreen.removePreference(peopleCategory);
            peopleCategory = null;
        }

        LOG.debug("onStart - mUserLeftFragmentToPurchasePremium = " + userLeftForPremium, null);

        // Shows the loading view while either path below decides what to show.
        preferencesView.setVisibility(View.GONE);
        upsellContainerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        if (userLeftForPremium) {

            // Cleared before the refresh, so only one refresh runs per return from the upgrade
            // flow.
            userLeftForPremium = false;

            // Start a separate thread to refresh the user and premium info
            // and check the context feature away from the UI thread
            new Thread() {
                public void run() {
                    try {
                        // A network refresh that must not run on the UI thread. A failure is only
                        // logged, and the feature check below then uses whatever account info is
                        // already there.
                        SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession2(preferenceActivity, getAccount().info()));
                    } catch (Exception e) {
                        LOG.warn("onStart/run - exception thrown when calling refreshUserAndPremiumInfo: ", e);
                    }
                    if (!(getAccount().info() != null)) {
                        LOG.error("onStart/run - accountInfo is null; returning false", null);
                    }
                    // The result only drives logging and the completed-upsell tracker event.
                    // refreshContextPreferencesView makes its own availability check.
                    boolean userIsNowPremium = Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.CONTEXT, getAccount());
                    LOG.debug("onStart - userIsNowPremium = " + userIsNowPremium, null);
                    if (userIsNowPremium) {
                        Tracker2.trackEvent("context", "context_upsell_completed", "context_settings_upsell", null);
                    }

                    // Now that we've refreshed the user and premium info, we can call refreshContextPreferencesView() on the UI thread
                    if (preferenceActivity != null) {
                        preferenceActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while the refresh ran, and
                                // refreshContextPreferencesView needs it attached.
                                if (isAdded() && !isRemoving()) {
                                    refreshContextPreferencesView();
                                }
                            }
                        });
                    } else {
                        LOG.error("onStart/run - attempted to call refreshContextPreferencesView on UI thread, but mActivity is null!", null);
                    }
                }
            }.start();
        } else {
            refreshContextPreferencesView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fetch still in flight is cancelled; onStart starts a new one for the new screen.
        if (sourcesFetchTask != null) {
            sourcesFetchTask.cancel(true);
            sourcesFetchTask = null;
        }
        // Sends an event only when the final state differs from the one captured at load. For
        // example, initial {a:false} with a toggled on then off ends as {a:false} and sends
        // nothing. An id missing from the initial map yields null and always sends an event.
        for (Map.Entry<String, Boolean> entry : changedStates.entrySet()) {
            String sourceId = entry.getKey();
            Boolean checkState = entry.getValue();
            // Send tracker events only for states that changed from the beginning
            if (initialCheckedStates.get(sourceId) != checkState) {
                if (checkState) {
                    Tracker2.trackEvent("context", "context_preference_changed", "enable_" + sourceId, null);
                } else {
                    Tracker2.trackEvent("context", "context_preference_changed", "disable_" + sourceId, null);
                }
            }
        }
        // reset has changed states
        initialCheckedStates.clear();
        // Both maps are cleared, so each start and stop cycle reports only its own changes.
        changedStates.clear();
    }
}
