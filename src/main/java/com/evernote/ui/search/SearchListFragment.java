/*
 * Shows the search screen's list, which is either the recent and saved searches or live results
 * for the text typed into the hosting SearchActivity. When attached, and when reset to advanced
 * mode, a background load queries recent and saved cursors and wraps them in a MergeAdapter. The
 * other search types build a content URI from the type, scope, filter path and activity query,
 * then run UpdateAdapter, which swaps the resulting cursor into a "DynamicSearch" adapter. A count
 * listener on the merge adapter chooses between an empty-state upsell panel and a message card.
 * The fragment owns every cursor it queries and closes the replaced ones after each reload and all
 * of them in onDestroyView.
 */
package com.evernote.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.account.ServiceLevel;

import eventbus.BadgeNotifier;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.MergeAdapter;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCard4;
import com.evernote.messages.MessageManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;

import logging.Logger2;

import app.paywall.PayWallDiscountHelper;

import android.utils.ContextExtensionsKt;

/**
 * Also acts as the root view's global layout listener, so the list padding is recomputed after
 * each layout pass.
 */
public class SearchListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {
   protected static final Logger2 LOG = new Logger2("SearchListFragment", null);
   /**
    * True on non-public builds. The debug logging below only runs when this is true.
    */
   protected static final boolean verbose = !Evernote.isPublicBuild();
   /**
    * Scope and filterPath are read from the activity and only shape the query URI when searchType
    * is 5.
    */
   protected int searchScope;
   protected String filterPath;
   protected boolean linked;
   /**
    * Defaults to 4, the type that shows recent and saved searches instead of live results. It is
    * restored from saved state or from the "SearchType" argument in onCreateView.
    */
   int searchType;
   /**
    * Both cursors are owned by this fragment. They are replaced by each run of loadTask and closed
    * in onDestroyView.
    */
   protected Cursor recentCursor;
   protected Cursor savedCursor;
   protected SearchResultsAdapter dynamicSearchList;
   protected SearchActivity searchActivity;
   /**
    * Set in onCreateView to true for any non-basic account. It picks education wording and
    * tracking over purchase wording.
    */
   protected boolean premiumUpsell;
   protected MergeAdapter.CountListener countListener;
   protected MergeAdapter adapter;
   protected ListView listView;
   private View rootView;
   private View refineSearchContainer;
   private View emptyView;
   private ImageView upsellImage;
   private TextView learnMoreText;
   private TextView upsellBodyText;
   private View listHeaderPadding;
   private SearchListPadding listHelper;
   /**
    * Reloads recent and saved searches. It starts from onAttach, from onCreateView for type 4,
    * from advanced mode and from the main-tab bus event.
    */
   private final GenericAsyncTask<Void> loadTask;
   private Uri notebookUri;
   private Uri defaultUri;

   public SearchListFragment() {
      this.searchType = 4;
      this.notebookUri = null;
      this.defaultUri = null;
      this.dynamicSearchList = null;
      this.searchActivity = null;
      // Reacts to the merge adapter's item count. It runs only when the account is on the
      // education path or can still buy premium, and it logs a warning otherwise.
      this.countListener = new MergeAdapter.CountListener() {
         @Override
         public void onCountChanged(int count) {
            if (SearchListFragment.this.premiumUpsell || SearchListFragment.this.getAccount().info().canPurchasePremium()) {
               boolean searchTextIsEmpty = SearchListFragment.this.searchActivity == null || TextUtils.isEmpty(SearchListFragment.this.searchActivity.getSearchText());
               boolean isSearchTextEmpty = verbose;
               if (isSearchTextEmpty) {
                  SearchListFragment.LOG.debug("onCountResult - count = " + count + "; searchTextIsEmpty = " + searchTextIsEmpty, null);
               }

               // An empty list with empty search text gets the full-screen upsell. A non-empty
               // result gets the header card, but only once the global cooldown has passed.
               if (count == 0 && searchTextIsEmpty) {
                  if (isSearchTextEmpty) {
                     SearchListFragment.LOG.debug("onCountResult - calling showEmbeddedSearchInsideAttachmentsUpsell()", null);
                  }

                  SearchListFragment.this.showEmbeddedSearchInsideAttachmentsUpsell();
               } else if (ActivityUtil.hasGlobalCooldownElapsed()) {
                  if (isSearchTextEmpty) {
                     SearchListFragment.LOG.debug("onCountResult - calling addSearchInsideAttachmentsListViewHeader()", null);
                  }

                  SearchListFragment.this.addSearchInsideAttachmentsListViewHeader();
               }
            } else {
               SearchListFragment.LOG.warn("onCountResult - accountInfo is null OR user is not eligible to purchase premium; aborting!", null);
            }

         }
      };
      this.loadTask = new GenericAsyncTask<>(new AsyncTaskWorker<Void>() {
         // The cursors held before this load. They are kept so they can be closed only after the
         // list has moved to the new ones.
         private Cursor staleRecent;
         private Cursor staleSaved;

         @Override
         public Void call() throws Exception {
            this.staleRecent = SearchListFragment.this.recentCursor;
            this.staleSaved = SearchListFragment.this.savedCursor;
            // Business searches read the business recent-search URI and only saved searches whose
            // is_business column equals "1". Personal searches use separate URIs with no
            // selection.
            SearchListFragment.this.recentCursor = SearchListFragment.this.getAccount().provider().query(SearchListFragment.this.searchActivity.isBusinessSearch() ? ProviderUris.RecentSearchUris.businessRecentSearchUri : ProviderUris.RecentSearchUris.recentSearchUri, SearchResultsAdapter.SearchCursorColumns.COLUMNS, null, null, null);
            if (SearchListFragment.this.searchActivity.isBusinessSearch()) {
               SearchListFragment.this.savedCursor = SearchListFragment.this.getAccount().provider().query(ProviderUris.SavedSearchUris.savedSearchUri, SearchResultsAdapter.SearchCursorColumns.COLUMNS, "is_business =?", new String[]{"1"}, null);
            } else {
               SearchListFragment.this.savedCursor = SearchListFragment.this.getAccount().provider().query(ProviderUris.SavedSearchUris.personalSavedSearchUri, SearchResultsAdapter.SearchCursorColumns.COLUMNS, null, null, null);
            }

            // The padding header is inflated once and reused across reloads.
            if (SearchListFragment.this.listHeaderPadding == null) {
               SearchListFragment.this.listHeaderPadding = LayoutInflater.from(SearchListFragment.this.mActivity.getApplicationContext()).inflate(R.layout.search_list_fragment_list_header_padding, null);
            }

            return null;
         }

         @Override
         public void onStarted() {
         }

         @Override
         public void onCompleted(Exception e, Void result) {
            // When detached, no adapter is built, but the newly queried cursors stay in the fields
            // for onDestroyView to close.
            if (SearchListFragment.this.isAttachedToActivity()) {
               SearchListFragment.this.adapter = new MergeAdapter(SearchListFragment.this.mActivity);
               SearchListFragment.this.adapter.addAdapter(1, "RecentSearch", new SearchResultsAdapter(SearchListFragment.this.mActivity, SearchListFragment.this.recentCursor, SearchResultsAdapter.SearchListItemType.SIMPLE_LIST_ITEM, ((EvernoteFragmentActivity)SearchListFragment.this.mActivity).getString(R.string.recent_search_header), 2));
               SearchListFragment.this.adapter.addAdapter(2, "SavedSearch", new SearchResultsAdapter(SearchListFragment.this.mActivity, SearchListFragment.this.savedCursor, SearchResultsAdapter.SearchListItemType.SIMPLE_LIST_ITEM, ((EvernoteFragmentActivity)SearchListFragment.this.mActivity).getString(R.string.saved_search_header), 1));
               SearchListFragment.this.adapter.setCountListener(SearchListFragment.this.countListener);
               if (SearchListFragment.this.listHeaderPadding != null) {
                  // Removing before adding keeps repeated reloads from stacking a second copy of
                  // the padding header.
                  SearchListFragment.this.listView.removeHeaderView(SearchListFragment.this.listHeaderPadding);
                  SearchListFragment.this.listView.addHeaderView(SearchListFragment.this.listHeaderPadding);
               }

               SearchListFragment.this.listView.setAdapter(SearchListFragment.this.adapter);
               SearchListFragment.this.listView.setVisibility(View.VISIBLE);
               SearchListFragment.this.setForceProgress(false);
            }

            // An old cursor is closed only if it was actually replaced, so a cursor the list still
            // shows is never closed here.
            if (this.staleRecent != null && this.staleRecent != SearchListFragment.this.recentCursor) {
               this.staleRecent.close();
            }

            if (this.staleSaved != null && this.staleSaved != SearchListFragment.this.savedCursor) {
               this.staleSaved.close();
            }

            this.staleRecent = null;
            this.staleSaved = null;
         }
      });
   }

   /**
    * Routes a saved-search query. A query that is exactly tag:"name" opens that tag, and one that
    * is exactly notebook:"name" opens that notebook, each on a new thread. Every other query goes
    * to the activity's saved-search handling.
    */
   static void dispatchSearch(final SearchListFragment slf, String query, final Bundle searchArgs) {
      String markupToolText = slf.extractQuotedValue(query, "tag:\"", "\"");
      if (markupToolText != null) {
         (new Thread(new TagOpenTask(slf, markupToolText, searchArgs))).start();
      } else {
         String contactManagerText = slf.extractQuotedValue(query, "notebook:\"", "\"");
         if (contactManagerText != null) {
            (new Thread(new NotebookOpenTask(slf, contactManagerText, searchArgs))).start();
         } else {
            slf.searchActivity.handleSavedSearch(searchArgs);
         }
      }

   }

   /**
    * Adds the clickable refine header for every type except 4, and starts it hidden. The click
    * arguments capture searchType and linked as they are now, so later changes to either field do
    * not reach an existing header.
    */
   private void addRefineSearchHeader() {
      final Bundle args = new Bundle();
      args.putInt("SearchType", this.searchType);
      args.putBoolean("is_linked", this.linked);
      if (this.searchType != 4) {
         View report_header = LayoutInflater.from(this.mActivity).inflate(R.layout.refine_search, null);
         this.refineSearchContainer = report_header.findViewById(R.id.refine_search_container);
         this.listView.addHeaderView(report_header);
         this.refineSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SearchListFragment.this.searchActivity.showAdvancedSearch(args, true, "SearchListFragment");
            }
         });
         this.refineSearchContainer.setVisibility(View.GONE);
      }

   }

   /**
    * Hiding fades to half opacity over 200 ms and then sets GONE. Showing must reset alpha to 1,
    * or a previously hidden header would come back faded.
    */
   private void setRefineSearchVisible(boolean visible) {
      if (this.refineSearchContainer != null) {
         if (!visible) {
            if (this.refineSearchContainer.getVisibility() != View.GONE) {
               this.refineSearchContainer.animate().alpha(0.5F).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                     super.onAnimationEnd(animation);
                     SearchListFragment.this.refineSearchContainer.setVisibility(View.GONE);
                  }
               });
            }
         } else {
            this.refineSearchContainer.setAlpha(1.0F);
            this.refineSearchContainer.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * Returns the trimmed text between prefx and suffix, or null. For example, '  tag:"work" '
    * trims to 'tag:"work"' (length 10 > 5 + 1), so substring(5, 9) gives "work". 'tag:""' (length
    * 6) is rejected, and a value containing a quote or a comma also gives null.
    */
   private String extractQuotedValue(String query, String prefx, String suffix) {
      String val = null;
      if (query != null) {
         query = query.trim();
         int queryLen = query.length();
         int prefixLen = prefx.length();
         int suffixLen = suffix.length();
         if (queryLen > prefixLen + suffixLen && query.startsWith(prefx) && query.endsWith(suffix)) {
            val = query.substring(prefixLen, queryLen - suffixLen).trim();
            if (val.contains("\"") || val.contains(",")) {
               val = null;
            }
         }
      }

      return val;
   }

   @Override
   public String getDefaultTitle() {
      return "SearchListFragment";
   }

   @Override
   public int getDialogId() {
      return 0;
   }

   /**
    * Applies incoming suggestions only if the query they were made for still equals the activity's
    * search text. A mismatch is logged and dropped. It always returns false.
    */
   @Override
   public boolean handleExternalIntent(Context context, Intent intent) {
      if (verbose) {
         LOG.debug("handleSyncEvent()::start:: action=" + intent.getAction(), null);
      }

      if (this.isAttachedToActivity() && "com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED".equals(intent.getAction()) && this.searchActivity != null) {
         String filter = intent.getStringExtra("SEARCH_QUERY");
         String filter_2 = this.searchActivity.getSearchText();
         if (filter.equals(filter_2)) {
            this.applySearchText(filter_2);
         } else {
            DiagnosticsReporter.logWithSuffix(LOG, "handleSyncEvent()::String Mismatch", "::searchString=" + filter_2 + "::filterText=" + filter);
         }
      }

      return false;
   }

   /**
    * Creating the card picks education content for the premium path and upsell content otherwise.
    * If creation throws, it logs the error and leaves the empty view as it is.
    */
   protected void addSearchInsideAttachmentsListViewHeader() {
      try {
         if (this.premiumUpsell) {
            new MessageCard4(this.mActivity, this.getAccount(), MessageCard2.CardType.SEARCH_ATTACHMENTS_EDUCATION);
         } else {
            new MessageCard4(this.mActivity, this.getAccount(), MessageCard2.CardType.SEARCH_ATTACHMENTS_UPSELL);
         }
      } catch (Exception e) {
         LOG.error("resultCount - exception creating card: ", e);
         return;
      }

      MessageManager.getInstance();
      if (verbose) {
         LOG.debug("addSearchInsideAttachmentsListViewHeader - already showed the header upsell; aborting!", null);
      }

      // The header card and the empty-state upsell are not shown together, so a visible empty view
      // is hidden.
      if (this.emptyView != null && this.emptyView.getVisibility() == View.VISIBLE) {
         this.hideEmptyUpsell();
      }

   }

   /**
    * Requires the views from onCreateView. Callers such as updateSearchResults therefore must not
    * run before the layout is inflated.
    */
   protected void hideEmptyUpsell() {
      if (this.emptyView.getVisibility() == View.VISIBLE) {
         this.emptyView.setVisibility(View.GONE);
         this.upsellImage.setVisibility(View.GONE);
      }

   }

   /**
    * Opens the tier carousel aimed at premium with the given promo code. The search feature is
    * highlighted only for accounts that are not already premium.
    */
   protected void launchUpsell(String fromPromoCode) {
      Intent intent = TierCarouselActivity.createTaskIntent(this.getAccount(), this.mActivity, true, ServiceLevel.PREMIUM, fromPromoCode);
      if (!this.getAccount().info().isPremium()) {
         TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
      }

      this.startActivity(intent);
   }

   public void applySearchText(CharSequence text) {
      String filter = text.toString();
      this.updateSearchResults(filter);
   }

   /**
    * Builds the provider URI from searchType and scope, then queries it. Any exception is logged
    * and null is returned, and null is also returned when the URI stays null or the fragment is
    * detached.
    */
   protected Cursor querySearchResults(String filterText) {
      DiagnosticsReporter.logWithSuffix(LOG, "query()", "::mFilterText=" + filterText);
      Cursor ret = null;

      try {
         Uri uri = null;
         boolean isBusiness = this.searchActivity.isBusinessSearch();
         Uri contextUri;
         switch(this.searchType) {
         // Types 2 and 3 query the notebook filter URI or the business filter URI directly. Other
         // types except 5 leave uri null, so no query runs.
         case 2:
            uri = this.notebookUri;
            break;
         case 3:
            uri = this.defaultUri;
            break;
         case 5:
            // For type 5, the global scope falls back to the business or notebook filter URI.
            // Otherwise scope 1 uses the notebook context URI and scope 2 uses the tag context URI
            // with filterPath appended. Any other scope leaves uri null.
            switch(this.searchScope) {
            case 1:
               contextUri = isBusiness ? ProviderUris.NotebookContextUris.businessNotebookContextUri : ProviderUris.NotebookContextUris.notebookContextUri;
               uri = this.searchActivity.isGlobalScope() ? (isBusiness ? this.defaultUri : this.notebookUri) : contextUri;
               break;
            case 2:
               if (this.searchActivity.isGlobalScope()) {
                  uri = isBusiness ? this.defaultUri : this.notebookUri;
               } else {
                  contextUri = isBusiness ? ProviderUris.NotebookContextUris.businessTagContextUri : ProviderUris.NotebookContextUris.tagContextUri;
                  uri = contextUri.buildUpon().appendEncodedPath(this.filterPath).build();
               }
            }
         }

         if (uri != null) {
            // An empty filter text adds no segment. For example, "abc" on the notebook filter URI
            // gives .../abc.
            if (!TextUtils.isEmpty(filterText)) {
               uri = uri.buildUpon().appendPath(filterText).build();
            }

            if (this.searchType != 4) {
               // "XYZ" fills the guid and query segments when no notebook guid or built query
               // exists, so the path always has the same number of segments.
               String guid = "XYZ";
               String secondaryPath = "XYZ";
               if (this.searchActivity.notebook != null && this.searchActivity.notebook.guid != null) {
                  guid = this.searchActivity.notebook.guid;
               }

               String query = this.searchActivity.buildSearchQuery(false, false);
               if (!TextUtils.isEmpty(query)) {
                  secondaryPath = query;
               }

               // "/" is escaped so the query stays a single encoded path segment
               secondaryPath = secondaryPath.replace("/", "yx$xy");
               // Only a global tag-scope search appends the tag filter path to the query segment,
               // separated by a space.
               if (this.searchType == 5 && this.searchActivity.isGlobalScope() && this.searchScope == 2) {
                  secondaryPath = secondaryPath + " " + this.filterPath;
               }

               uri = uri.buildUpon().appendEncodedPath(guid).build();
               // Non-global type 5 searches carry only the guid segment. The rest get guid and
               // then query, for example .../abc/g1/<query>.
               if (this.searchType != 5 || this.searchActivity.isGlobalScope()) {
                  uri = uri.buildUpon().appendEncodedPath(secondaryPath).build();
               }
            }

            if (this.isAttachedToActivity()) {
               ret = this.getAccount().provider().query(uri, SearchResultsAdapter.SearchCursorColumns.COLUMNS, null, null, null);
            }
         }
      } catch (Exception e) {
         LOG.error("initSearch()::ex", e);
      }

      return ret;
   }

   /**
    * A negative stored counter for the current path turns the empty-state upsell off. Otherwise it
    * is shown and the counter is incremented, with 0 as the default when none is stored.
    */
   protected void showEmbeddedSearchInsideAttachmentsUpsell() {
      String suffix = this.premiumUpsell ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX" : "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX";
      int count = AppPreferences.getDefaultInt(suffix, 0);
      if (count < 0) {
         if (verbose) {
            LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell - shouldShowEmptyUpsell returned false; aborting!", null);
         }

      } else {
         if (this.premiumUpsell) {
            this.trackUpsellEvent("saw_message", "perm_docsearch_emptystate_searchInput", true);
            this.upsellBodyText.setText(R.string.search_education_body);
         } else {
            this.trackUpsellEvent("saw_upsell", "perm_docsearch_emptystate_searchInput", true);
            this.upsellBodyText.setText(R.string.search_premium_upsell_body);
         }

         this.emptyView.setVisibility(View.VISIBLE);
         // Phones in landscape skip the illustration. onConfigurationChanged applies the same rule
         // on rotation.
         if (TabletDetector.isTablet() || ContextExtensionsKt.isPortrait(mActivity)) {
            this.upsellImage.setVisibility(View.VISIBLE);
         }

         // A discount text for document search replaces the default "learn more" wording. An empty
         // one keeps the wording already in the view.
         String discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_doc_search");
         String learnMoreDefaultText = this.learnMoreText.getText().toString();
         String learnMoreFinalText = TextUtils.isEmpty(discountText) ? learnMoreDefaultText : discountText;
         this.learnMoreText.setText(learnMoreFinalText);
         this.learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (SearchListFragment.verbose) {
                  SearchListFragment.LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell/onClick - learn more clicked", null);
               }

               String defaultValue = "perm_docsearch_emptystate_searchInput";
               // Without a discount promo code, the entry-point label is passed to the carousel as
               // the promo code.
               String fromPromoCode = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_doc_search");
               if (TextUtils.isEmpty(fromPromoCode)) {
                  fromPromoCode = defaultValue;
               }

               SearchListFragment.this.launchUpsell(fromPromoCode);
               if (SearchListFragment.this.premiumUpsell) {
                  SearchListFragment.this.trackUpsellEvent("accepted_message", "perm_docsearch_emptystate_searchInput", true);
               } else {
                  SearchListFragment.this.trackUpsellEvent("accepted_upsell", "perm_docsearch_emptystate_searchInput", true);
               }

            }
         });
         AppPreferences.incrementInt(suffix, 0);
      }
   }

   /**
    * The tracker context is "message_premium" on the premium path, otherwise whatever Tracker2
    * derives from the account. When isInstantValue is false, the event is sent with a null value.
    */
   protected void trackUpsellEvent(String action, String label, boolean isInstantValue) {
      String context = this.premiumUpsell ? "message_premium" : Tracker2.getTracker(this.getAccount().info());
      if (isInstantValue) {
         Tracker2.trackEvent(context, action, label);
      } else {
         Tracker2.trackEventWithValue(context, action, label, null);
      }

   }

   @Override
   protected String getFragmentName() {
      return "SearchListFragment";
   }

   /**
    * Empty queries are ignored, so clearing the text leaves the current list and the empty state
    * untouched.
    */
   public void updateSearchResults(String query) {
      if (!TextUtils.isEmpty(query)) {
         this.hideEmptyUpsell();
         (new UpdateAdapter()).execute(new String[]{query});
      }

   }

   /**
    * Advanced mode drops the filter, returns to type 4, hides the refine header and reloads the
    * recent and saved lists. Simple mode reads scope, path and type from the activity, drops the
    * padding header, and creates the refine header if it is missing before showing it.
    */
   public void switchSearchMode(boolean isAdvanced) {
      if (isAdvanced) {
         this.filterPath = null;
         this.searchType = 4;
         this.setRefineSearchVisible(false);
         this.setForceProgress(true);
         this.loadTask.execute(null);
      } else {
         this.searchScope = this.searchActivity.getSearchContext();
         this.filterPath = this.searchActivity.getSearchContextQuery();
         this.searchType = this.searchActivity.getSearchType();
         if (this.listHeaderPadding != null) {
            this.listView.removeHeaderView(this.listHeaderPadding);
         }

         if (this.refineSearchContainer == null) {
            this.addRefineSearchHeader();
         }

         this.setRefineSearchVisible(true);
      }

   }

   /**
    * Reloads the recent and saved lists when the bus delivers a non-null bean with code 3.
    */
   @Keep
   @RxBusSubscribe
   public void rxMainTabClickSearch(MainRxBean rxBean) {
      if (rxBean != null && rxBean.getCode() == 3) {
         this.loadTask.execute(null);
      }

   }

   /**
    * Registers the action that handleExternalIntent reacts to.
    */
   @Override
   public void configureSyncFilter(@NonNull IntentFilter filter) {
      filter.addAction("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The host must be a SearchActivity, or this cast throws. It is set here before loadTask so
      // the load can ask whether the search is a business search.
      this.searchActivity = (SearchActivity)context;
      this.loadTask.execute(null);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // onCreateView must run first, because listHelper and emptyView are only created there.
      this.listHelper.onConfigurationChanged();
      if (this.emptyView.getVisibility() == View.VISIBLE) {
         // The image is hidden only on phones in landscape, and only while the empty-state panel
         // is visible.
         boolean emptyViewVisible = this.emptyView != null && this.upsellImage != null;
         if (emptyViewVisible && ContextExtensionsKt.isLandscape(mActivity) && !TabletDetector.isTablet()) {
            this.upsellImage.setVisibility(View.GONE);
         } else if (this.emptyView != null && this.upsellImage != null) {
            this.upsellImage.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      BadgeNotifier.getInstance().register(this);
      this.searchActivity = (SearchActivity)this.mActivity;
      this.searchActivity.currentFragment = this;
      String linkedNotebookNameStr = null;
      // Saved state wins over the arguments and intent. A non-empty LINKED_NB extra marks the
      // search as linked and is also handed to the item click listener.
      if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
         LOG.debug("SavedInstanceState is not empty!", null);
         this.linked = savedInstanceState.getBoolean("SI_IS_LINKED");
         this.searchType = savedInstanceState.getInt("SearchType");
         LOG.debug("SEARCH_TYPE set to :" + this.searchType, null);
      } else {
         Bundle extras = this.mActivity.getIntent().getExtras();
         if (this.getArguments() != null) {
            this.searchType = this.getArguments().getInt("SearchType", 4);
         }

         if (extras != null) {
            LOG.info("Extra is not null", null);
            linkedNotebookNameStr = extras.getString("LINKED_NB");
            if (!TextUtils.isEmpty(linkedNotebookNameStr)) {
               this.linked = true;
            }
         }
      }

      // Type 4 clears the activity's search text so the recent and saved list starts unfiltered.
      if (this.searchType == 4) {
         this.searchActivity.setSearchText("");
      }

      LOG.debug("mIsLinked: " + this.linked, null);
      this.defaultUri = ProviderUris.BusinessFilterUris.businessFilterUri;
      // The linked flag must be settled before this line, because it picks which search filter URI
      // every notebook query uses.
      this.notebookUri = this.linked ? ProviderUris.SearchFilterUris.linkedSearchFilterUri : ProviderUris.SearchFilterUris.searchFilterUri;
      this.rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
      this.setToolbar((Toolbar)this.rootView.findViewById(R.id.toolbar));
      this.listView = (ListView)this.rootView.findViewById(R.id.note_list_listview);
      this.emptyView = this.rootView.findViewById(R.id.empty_adapter_view);
      this.upsellImage = (ImageView)this.rootView.findViewById(R.id.search_upsell_vd);
      this.learnMoreText = (TextView)this.rootView.findViewById(R.id.learn_more_search_attachments_text_view);
      this.upsellBodyText = (TextView)this.rootView.findViewById(R.id.search_attachments_upsell_body_text_view);
      // The refine header is added before any adapter is set on the list.
      this.addRefineSearchHeader();
      this.listView.setOnItemClickListener(new SearchItemClickListener(this, linkedNotebookNameStr));
      this.premiumUpsell = !this.getAccount().info().isBasic();
      if (this.getAccount().info().isUpsellDisabled()) {
         this.learnMoreText.setVisibility(View.GONE);
      }

      // Types 2, 3 and 5 run a live search on the current text, and type 5 first reads scope and
      // path. Type 4 shows progress and loads the recent and saved lists. Any other value does
      // neither.
      switch(this.searchType) {
      case 2:
      case 3:
         this.updateSearchResults(this.searchActivity.getSearchText());
         break;
      case 4:
         this.setForceProgress(true);
         this.loadTask.execute(null);
         break;
      case 5:
         this.searchScope = this.searchActivity.getSearchContext();
         this.filterPath = this.searchActivity.getSearchContextQuery();
         this.updateSearchResults(this.searchActivity.getSearchText());
      }

      // The padding helper must exist before the layout listener is registered, because
      // onGlobalLayout, onResume and onConfigurationChanged all use it.
      this.listHelper = new SearchListPadding(this.mActivity, this.listView);
      this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      BadgeNotifier.getInstance().unregister(this);

      // Each cursor is closed only if still open, and the field is cleared. Any exception is
      // logged so that the listener cleanup below still runs.
      try {
         if (this.recentCursor != null && !this.recentCursor.isClosed()) {
            this.recentCursor.close();
            this.recentCursor = null;
         }

         if (this.savedCursor != null && !this.savedCursor.isClosed()) {
            this.savedCursor.close();
            this.savedCursor = null;
         }

         if (this.dynamicSearchList != null) {
            // A zero-distance smooth scroll halts any running scroll before the dynamic adapter's
            // cursor is closed.
            this.listView.smoothScrollBy(0, 0);
            this.dynamicSearchList.closeCursor();
         }
      } catch (Exception e) {
         LOG.error("Error destroying view", e);
      }

      if (this.rootView != null && this.rootView.getViewTreeObserver() != null) {
         ViewTreeObserver obs = this.rootView.getViewTreeObserver();
         obs.removeOnGlobalLayoutListener(this);
      }

   }

   @Override
   public void onGlobalLayout() {
      this.listHelper.updatePaddingOnLayout();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.listHelper.updatePaddingOnResume();
      // For non-type-4 searches, the refine header's filter summary is rebuilt from the activity's
      // current filter chip, and the search is re-run so results match any filters changed while
      // paused.
      if (this.searchType != 4) {
         LOG.debug("Trying to set the filter summary!", null);
         SearchChip searchChip = this.searchActivity.buildFilterChip();
         if (this.refineSearchContainer != null && searchChip != null) {
            LOG.debug("Label: " + searchChip.getQuery().getQueryText(this.mActivity), null);
            LinearLayout ll = (LinearLayout)this.refineSearchContainer.findViewById(R.id.filter_summary);
            if (ll != null) {
               ll.removeAllViews();
               ll.addView(searchChip.createView(this.mActivity));
               ll.setVisibility(View.VISIBLE);
            }
         }

         this.updateSearchResults(this.searchActivity.getSearchText());
      }

      this.searchActivity.refreshToolbar();
      LOG.debug("mSearchType: " + this.searchType, null);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      LOG.debug("Saving the Search Type: " + this.searchType, null);
      // These keys are the same ones onCreateView reads back when restoring.
      outState.putInt("SearchType", this.searchType);
      outState.putBoolean("SI_IS_LINKED", this.linked);
      super.onSaveInstanceState(outState);
   }

   /**
    * Runs a single query off the main thread. The result code is -2 when the search text changed
    * before the query ran, -1 when there is no cursor or it is empty, and 1 when rows were found.
    */
   public class UpdateAdapter extends AsyncTask<String, Void, Integer> {
      private String searchText;
      private Cursor cursor;

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         SearchListFragment.this.setForceProgress(true);
      }

      @Override
      protected Integer doInBackground(String... strings) {
         this.searchText = strings[0];
         String currSearch = SearchListFragment.this.searchActivity.getSearchText();
         // A request made for older text is dropped without querying, so a slow query for an
         // earlier keystroke cannot overwrite newer results.
         if (!this.searchText.equals(currSearch)) {
            return -2;
         } else {
            try {
               this.cursor = SearchListFragment.this.querySearchResults(this.searchText);
            } catch (Exception e) {
               this.cursor = null;
               SearchListFragment.LOG.error("Exception in UpdateAdapter::doInBackground", e);
            }

            if (this.cursor == null) {
               return -1;
            } else if (this.cursor.getCount() == 0) {
               // An empty cursor is closed here, because onPostExecute only takes ownership of
               // cursors for result 1.
               this.cursor.close();
               return -1;
            } else {
               return 1;
            }
         }
      }

      @Override
      protected void onPostExecute(Integer someInt) {
         if (SearchListFragment.this.isAttachedToActivity()) {
            switch(someInt) {
            case -2:
               if (!Evernote.isPublicBuild()) {
                  SearchListFragment.LOG.debug("updateAdapter()::String Mismatch::mSearchString=" + this.searchText + "::mFilterText=" + this.searchText, null);
               }
               break;
            // No results hides the list and the refine header, and leaves the rest of the screen
            // unchanged.
            case -1:
               SearchListFragment.this.listView.setVisibility(View.GONE);
               if (SearchListFragment.this.refineSearchContainer != null) {
                  SearchListFragment.this.refineSearchContainer.setVisibility(View.GONE);
               }
            case 0:
            default:
               break;
            case 1:
               SearchListFragment.this.listView.setVisibility(View.VISIBLE);
               SearchListFragment.this.refineSearchContainer.setVisibility(View.VISIBLE);
               SearchListFragment.this.emptyView.setVisibility(View.GONE);
               // An existing "DynamicSearch" adapter gets the new cursor swapped in. Otherwise a
               // new merge adapter holding only the dynamic results replaces the list adapter.
               if (SearchListFragment.this.listView.getAdapter() != null && SearchListFragment.this.adapter.findAdapterByTag("DynamicSearch") != null) {
                  if (SearchListFragment.this.adapter.findAdapterByTag("DynamicSearch") != null) {
                     SearchListFragment.this.dynamicSearchList = (SearchResultsAdapter)SearchListFragment.this.adapter.findAdapterByTag("DynamicSearch");
                     SearchListFragment.this.dynamicSearchList.setQuery(this.searchText);
                     SearchListFragment.this.dynamicSearchList.swapCursor(this.cursor);
                     SearchListFragment.this.adapter.notifyDataSetChanged();
                  }
               } else {
                  SearchListFragment.this.adapter = new MergeAdapter(SearchListFragment.this.mActivity);
                  SearchListFragment.this.dynamicSearchList = new SearchResultsAdapter(SearchListFragment.this.mActivity, this.cursor, SearchResultsAdapter.SearchListItemType.IMAGE_PREFIXED_LIST_ITEM, 1);
                  SearchListFragment.this.dynamicSearchList.setQuery(this.searchText);
                  SearchListFragment.this.adapter.addAdapter(1, "DynamicSearch", SearchListFragment.this.dynamicSearchList);
                  SearchListFragment.this.listView.setAdapter(SearchListFragment.this.adapter);
               }
            }

            SearchListFragment.this.setForceProgress(false);
         } else if (someInt == 1 && this.cursor != null) {
            this.cursor.close();
         }
      }
   }
}
