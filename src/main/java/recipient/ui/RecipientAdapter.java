/*
 * Backs a suggestion list of message recipients that narrows as the user types a query.
 * filterRecipients either clears the query, asks the RecipientProvider to load items the first
 * time a non-empty query arrives, or filters the items already loaded through ResultFilter.
 * handleFetchResults applies loaded items on the main thread. ResultFilter reuses the result
 * cached for the longest earlier query that the new query starts with, stores the outcome in
 * results, and publishResults swaps it into displayedItems for getView. Filtering also adds the
 * user id of each match to the shared recipientUserIds set, and later matches with an id already
 * in that set are skipped.
 */
package recipient.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ViewUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import logging.Logger2;
import messaging.recipient.providers.RecipientProvider;
import messaging.recipient.providers.RecipientSource;
import recipient.FilterTarget;

public class RecipientAdapter extends BaseAdapter implements FilterTarget, RecipientListAdapter {

  protected final static Logger2 log = new Logger2(RecipientAdapter.class.getSimpleName(), null);
  /**
   * Read once when the class loads and gates the debug logging in this file.
   */
  protected final static boolean verbose = Global2.features().isVerbose();

  ///////////////////////////////////////////////////////////////////////////
  // Declarations
  ///////////////////////////////////////////////////////////////////////////

  protected Context context;

  /**
   * Posts work to the main thread
   */
  protected Handler handler = new Handler(Looper.getMainLooper());

  // recipient list results
  private List<RecipientItem> initialItems = new ArrayList<RecipientItem>();
  /**
   * Starts as the same object as initialItems, so the identity check in filterRecipients can tell
   * whether a fetch has completed yet.
   */
  protected List<RecipientItem> allItems = initialItems;
  /**
   * Backs getCount, getItem and getView; replaced as a whole by publishResults.
   */
  protected List<RecipientItem> displayedItems = new ArrayList<RecipientItem>();

  /**
   * Lowercased when set by filterRecipients, "" after a clear, and null if a forced call passes a
   * null query.
   */
  protected String query;
  /**
   * Snapshot of the caller's current recipients; when it changes, the cached results are dropped.
   */
  private List<RecipientItem> recipientList = new ArrayList<RecipientItem>();

  /**
   * Maps a lowercased query to its ordered filtered list so that longer queries can narrow an
   * earlier result instead of scanning allItems.
   */
  protected HashMap<String, List<RecipientItem>> resultCache = new HashMap<String, List<RecipientItem>>();

  private int highlightColor;

  /**
   * Caller-owned set that filtering adds to, so it must be non-null and allow add; user id 0 is
   * never treated as already added.
   */
  protected final Set<Integer> recipientUserIds;

  ///////////////////////////////////////////////////////////////////////////
  // Autocomplete related
  ///////////////////////////////////////////////////////////////////////////

  protected RecipientProvider recipientProvider;
  private ResultFilter filterer = new ResultFilter();

  private LayoutInflater inflater;
  /**
   * Row layout that must contain the avatar, badge, name and email views looked up in getView.
   */
  private int itemLayoutId;


  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////

  public RecipientAdapter(Context context, RecipientSource recipientSource, Set<Integer> recipientUserIds, int itemLayoutId) {
    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.recipientProvider = recipientSource.getProvider();
    this.recipientUserIds = recipientUserIds;
    // The provider has already been taken from recipientSource before this check runs.
    if (this.recipientUserIds == null)
      throw new IllegalArgumentException("recipientUserIds can't be null");

    // Colour of the span that marks the matched part of a name in getView.
    highlightColor = context.getResources().getColor(R.color.new_evernote_green);
    this.itemLayoutId = itemLayoutId;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Auto Complete related methods
  ///////////////////////////////////////////////////////////////////////////

  public boolean applyQuery(String query) {
    synchronized (this) {
      // Passes no force flag and no recipient list, so the cache is kept and an empty query clears
      // the results.
      return filterRecipients(query, false, null);
    }
  }

  public ResultFilter getFilterer() {
    return filterer;
  }

  @Override
  public synchronized boolean filterRecipients(String query, boolean force, List<RecipientItem> currentRecipients) {
    boolean retry = true;

    // Filtering an empty, non-forced query leaves results null and posts nothing; displayedItems
    // only becomes empty once refreshResults publishes.
    if (!force && TextUtils.isEmpty(query)) {
      if (verbose)
        log.debug("Clearing results", null);

      this.query = "";
      filterer.filter(query, false, false);
    } else {
      final String prevQuery = this.query;
      // Lowercased to match the lowercased keys that filter stores in resultCache.
      this.query = query == null ? null : query.toLowerCase();

      if (currentRecipients != null) {
        // Drop the cached results if the recipient list has changed
        boolean diff = true;
        try {
          // Equal size plus containsAll counts as unchanged; a ConcurrentModificationException
          // keeps diff true, so the cache is cleared.
          diff = (currentRecipients.size() != recipientList.size() || !recipientList.containsAll(currentRecipients));
        } catch (ConcurrentModificationException e) {
          // treat the list as changed
        }
        if (diff) {
          this.recipientList = new ArrayList<RecipientItem>(currentRecipients);
          this.resultCache.clear();
        }
      }

      // Decide whether or not to make an additional query
      if (allItems == initialItems && TextUtils.isEmpty(prevQuery)) {
        if (verbose)
          log.debug("Fetching new results force: " + force + " query:" + query, null);
        // Hands over the raw query, not the lowercased one; handleFetchResults compares it to the
        // current query ignoring case.
        recipientProvider.load(context, ViewUtils.accountFromContext(context), query, this);
        retry = false;
      } else {
        if (verbose)
          log.debug("Updating results", null);
        // Not posted, so results are stored but shown only after refreshResults.
        filterer.filter(query, false, force);
      }
    }
    return retry;
  }

  @Override
  public synchronized void refreshResults(boolean force) {
    // Publishes whatever the last filter stored; force decides whether the list is notified.
    filterer.publishResults(filterer.results, force);
  }

  /**
   * Passed into the recipient service, callback when the fetch has returned
   * results.
   *
   * @param recipientProvider recipientProvider, wrapped into this adapter
   * @param query             final query parse, used for validating if the query has
   *                          changed since the beginning of the fetch task
   * @param fetchItems        now full list of items
   */
  public void handleFetchResults(RecipientProvider recipientProvider, final String query, final List<RecipientItem> fetchItems) {
    // The results are applied on the main thread
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Once replaced, allItems no longer equals initialItems, so later queries take the local
        // filtering path.
        RecipientAdapter.this.allItems = fetchItems;
        // Cached lists were built from the old items and would hide new ones.
        RecipientAdapter.this.resultCache.clear();

        log.debug("Finished fetching, all items now contain #items: " + allItems.size(), null);

        if (!TextUtils.isEmpty(query)) {
          if (query.equalsIgnoreCase(RecipientAdapter.this.query)) {
            // The query is unchanged since the fetch started, so the fetched items are appended to
            // the current list and cached under that query.
            displayedItems.addAll(fetchItems);
            resultCache.put(query, new ArrayList<RecipientItem>(displayedItems));
          } else {
            // The user typed on while loading, so the current query is filtered against the new
            // items and published with notification.
            getFilterer().filter(RecipientAdapter.this.query, true, false);
          }
        }

        notifyDataSetChanged();
      }
    });
  }

  ///////////////////////////////////////////////////////////////////////////
  // ListAdapter related methods
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public int getCount() {
    return displayedItems.size();
  }

  @Override
  public Object getItem(int position) {
    // An out-of-range position yields a new empty RecipientItem instead of throwing.
    if (CollectionUtil.isValidIndex(position, displayedItems))
      return displayedItems.get(position);
    else
      return new RecipientItem();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflate a new view unless a recycled recipient view is available
    if (convertView == null || !(convertView.getTag() instanceof RecipientItem)) {
      // Only views tagged with a RecipientItem (set below) are reused, so other recycled views are
      // never bound as rows.
      convertView = inflater.inflate(itemLayoutId, parent, false);
    }

    AvatarImageView avatar = (AvatarImageView) convertView.findViewById(R.id.avatars);
    ImageView badge = (ImageView) convertView.findViewById(R.id.recipient_profile_photo_badge);
    TextView nameText = (TextView) convertView.findViewById(R.id.recipient_name);
    TextView emailText = (TextView) convertView.findViewById(R.id.recipient_email);

    // For an out-of-range position the view is returned without being bound.
    if (CollectionUtil.isValidIndex(position, displayedItems)) {
      RecipientItem item = displayedItems.get(position);
      convertView.setTag(item);

      // Set avatar
      if (!TextUtils.isEmpty(item.avatarUrl)) {
        // Cleared on failure so a recycled row does not keep the previous recipient's avatar.
        if (!avatar.loadUri(Uri.parse(item.avatarUrl), AvatarSize.LARGE.getWidthPx())) {
          avatar.setImageDrawable(null);
        }
      } else {
        // Clear out whatever may be in the view
        avatar.setImageDrawable(null);
      }


      String displayName = item.displayName;

      nameText.setText(displayName);

      if(query != null && !recipientProvider.isSelectable(item)) {
        // Highlights the first case-insensitive match, e.g. name "Ann Lee" and query "lee" give
        // start 4 and a span over 4 to 7.
        int startIdx = StringUtils.indexOfIgnoreCase(displayName, query);
        if (startIdx != -1) {
          SpannableString spanString = new SpannableString(displayName);
          spanString.setSpan(new ForegroundColorSpan(highlightColor), startIdx, startIdx + query.length(), 0);
          nameText.setText(spanString);
        }
      }

      int iconId;
      // Only Evernote and LinkedIn items get a badge; any other service hides it.
      switch (item.service) {
        case EVERNOTE:
          iconId = R.drawable.ic_identifier_evernote;
          break;
        case LINKEDIN:
          iconId = R.drawable.ic_identifier_linkedin;
          break;
        default:
          iconId = 0;
          break;
      }

      // Set external identifier
      if(iconId != 0) {
        badge.setImageResource(iconId);
        badge.setVisibility(View.VISIBLE);
      }
      else {
        badge.setVisibility(View.GONE);
      }

      if(item.contactInfo != null) {
        // A non-null but empty contactInfo still leaves the field visible.
        emailText.setVisibility(View.VISIBLE);
        emailText.setText(item.contactInfo);
      }
      else {
        emailText.setVisibility(View.GONE);
      }

    }

    return convertView;
  }

  private class ResultFilter {
    /**
     * Latest filter output, read by publishTask and refreshResults; null after an empty non-forced
     * filter.
     */
    protected List<RecipientItem> results;

    private Runnable publishTask = new Runnable() {
      @Override
      public void run() {
        // Reads results when it runs, so the latest stored results are published, not those from
        // when it was posted.
        publishResults(results, true);
      }
    };

    /**
     * Filters the loaded items against the query and stores them as the current results.
     *
     * @param textQuery query to filter by
     * @param post      true if the results should be published on the main thread
     * @param forced    true if an empty query should return all items
     */
    public void filter(final CharSequence textQuery, boolean post, boolean forced) {
      List<RecipientItem> items = null;
      boolean queryEmpty = TextUtils.isEmpty(textQuery);

      if (queryEmpty) {
        if (forced) {
          // A forced empty query builds the list from allItems, skipping ids already in
          // recipientUserIds and recording each id it keeps; id 0 is always kept.
          items = resultCache.get("");
          if (items == null) {
            items = new ArrayList<RecipientItem>(allItems.size());
            for (RecipientItem item : allItems) {
              // Skip users that were already added
              if (item.userLevel == 0 || !recipientUserIds.contains(item.userLevel)) {
                recipientUserIds.add(item.userLevel);
                items.add(item);
              }
            }
          }
        }
      } else {
        long time = System.currentTimeMillis();

        final String queryStr = textQuery.toString().toLowerCase();
        final int queryStrLen = queryStr.length();

        List<RecipientItem> useRecipients = null;
        String longest = null;

        // Find the longest cached query that the current query starts with
        for (String test : resultCache.keySet()) {
          if (queryStr.startsWith(test) && test.length() > (longest == null
              ? 0 : longest.length())) {
            longest = test;
          }
        }

        useRecipients = (longest == null ? allItems : resultCache.get(longest));
        items = useRecipients;

        // An exact hit returns the cached list as is, with no rescan.
        if (longest == null || !longest.equalsIgnoreCase(queryStr)) {
          List<RecipientItem> whiteList = new ArrayList<RecipientItem>();
          List<RecipientItem> blackList = new ArrayList<RecipientItem>();

          for (RecipientItem rec : useRecipients) {
            boolean startsWithQuery = false;

            String displayName = rec.displayName;

            int displayNameQueryStartIdx = StringUtils.indexOfIgnoreCase(displayName, queryStr);
            // Items whose non-zero id is a business id of the current account never match.
            boolean filteredByRule = rec.userLevel != 0 && ViewUtils.accountFromContext(context).getInfo().isUserBusinessId(rec.userLevel);
            // Selectable items pass whether or not their name contains the query.
            startsWithQuery = !filteredByRule && (recipientProvider.isSelectable(rec) || displayNameQueryStartIdx != -1);

            boolean startsWithEmail = false;
            if (!startsWithQuery && !TextUtils.isEmpty(rec.contactInfo)) {
              // Contact info must start with the query, unlike the name, which may contain it
              // anywhere.
              startsWithEmail = StringUtils.regionMatchesIgnoreCase(rec.contactInfo, 0, queryStr, 0, queryStrLen);
              startsWithQuery = startsWithEmail;
            }

            if (startsWithQuery) {
              // Skip users that were already added
              if (rec.userLevel != 0 && recipientUserIds.contains(rec.userLevel))
                continue;

              // Ordering: names starting with the query and contact info starting with the query
              // come first. Names where the match follows whitespace come second. Other matches
              // are dropped and are not added to recipientUserIds.
              if (displayNameQueryStartIdx == 0 || startsWithEmail) {
                recipientUserIds.add(rec.userLevel);
                whiteList.add(rec);
              } else {
                // E.g. for "lee", "Ann Lee" matches at 4 after a space and goes to blackList,
                // while "Ashlee" matches after 'h' and is dropped.
                boolean precededByWhiteSpace = StringUtils.isWhitespaceAtIndex(displayName, displayNameQueryStartIdx - 1);
                if (precededByWhiteSpace) {
                  recipientUserIds.add(rec.userLevel);
                  blackList.add(rec);
                }
              }
            }
          }

          // Prefix matches come before whitespace-preceded matches, and the combined list is
          // cached under the lowercased query.
          items = new ArrayList<RecipientItem>(whiteList.size() + blackList.size());
          items.addAll(whiteList);
          items.addAll(blackList);
          resultCache.put(queryStr, items);
        }

        log.debug("Time to query filter results " + recipientProvider.getName()
            + " =" + (System.currentTimeMillis() - time), null);
      }

      final List<RecipientItem> finalItems = items;
      this.results = finalItems;

      if (post) {
        // Publishing runs on the main thread with notification, because publishTask passes true.
        handler.post(publishTask);
      }
    }

    /**
     * Replaces the displayed items with the given results.
     *
     * @param finalItems new list of recipient results to display
     * @param notify     true if the list should be notified of the change
     */
    protected void publishResults(List<RecipientItem> finalItems, boolean notify) {
      if (finalItems != null) {
        if (RecipientAdapter.verbose)
          log.debug("Finished filtering, adding the following number of items: " + finalItems.size(), null);
        // The list itself is kept, not a copy, so displayedItems may be the same object as a
        // resultCache entry.
        displayedItems = finalItems;
      } else {
        // A null result shows an empty list, so getCount returns 0.
        displayedItems = new ArrayList<RecipientItem>();
      }

      if (notify) {
        notifyDataSetChanged();
      }
    }

  }
}
