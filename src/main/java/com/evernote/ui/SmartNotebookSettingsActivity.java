/*
 * Settings screen for smart notebook stickers, plus the per-account sticker cache it relies on.
 * onCreate starts a cached background tag count, restores help, selection and transient-notebook
 * state from the saved bundle, inflates the layout and shows progress dialog 3.
 * SmartTagCache.loadTags builds one cached Maybe per user id; it merges sticker rows from
 * SmartTagSubscriber with rows queried from the smart-tags provider URI, keyed by sticker id.
 * refresh and clearCache empty that static cache so the next call reloads. SmartTagInfo carries
 * one sticker's tag and notebook bindings and passes through a Parcel in a fixed field order.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.SpotlightDialog;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.ui.EnumConverter;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SmartNotebookSettingsActivity extends LockableActivity {

	protected static final Logger2 logger = Logger2.forClass(SmartNotebookSettingsActivity.class);

	protected View scrollView;
	protected boolean showingHelp;
	protected boolean hideHelp;
	/**
	 * selectionType and stickerId are saved only when selectionType is not -1, so -1 means no
	 * selection is in progress.
	 */
	protected int selectionType = -1;
	protected int stickerId = -1;
	protected String transientNotebookGuid;
    /**
     * Holds the cached tag-count stream; cache() keeps its single result for any later subscriber.
     */
    private io.reactivex.Single<Integer> loadDisposable;

    public SmartNotebookSettingsActivity() {
        // created but never stored
        new SparseArray<>();
        new Handler();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()", null);
		// Requested before super.onCreate and setContentView, because window features must be
		// requested before content is set.
		if (TabletDetector.isTablet()) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
        // Zips getTagCount(false) and getTagCount(true) through NoteListFragmentInjector on the io
        // scheduler. Errors are logged by TagsCountErrorConsumer and replaced with 0, so
        // subscribers never see an error.
        loadDisposable = io.reactivex.Single.zip(getAccount().getNoteProvider().getTagCount(false), getAccount().getNoteProvider().getTagCount(true), new NoteListFragmentInjector(this)).doOnError(new TagsCountErrorConsumer(this)).onErrorReturnItem(0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).cache();
        // Subscribing starts the load now; later subscribers share the cached result instead of
        // querying again.
        loadDisposable.subscribe();

		// Missing keys fall back to -1, false or null, the same values the fields start with.
		if (savedInstanceState != null) {
			showingHelp = savedInstanceState.getBoolean("SI_SHOWING_HELP", false);
			hideHelp = savedInstanceState.getBoolean("SI_HIDE_HELP", false);
			selectionType = savedInstanceState.getInt("SI_SELECTION_TYPE", -1);
			stickerId = savedInstanceState.getInt("SI_STICKER_ID", -1);
			transientNotebookGuid = savedInstanceState.getString("SI_TRANSIENT_NB_GUID");
		}
		setContentView(R.layout.smart_notebook_screen);

		scrollView = findViewById(R.id.smart_notebook_scroll_view);

		// Dialog 3 is the progress dialog; cancelling it is handled by
		// SmartNotebookCancelListener.
		betterShowDialog(3);
	}

	@Override
	public Dialog buildDialog(final int id) {
		// Ids 3 (progress) and 4 (sync error) are built here; unknown ids go to the superclass.
		switch (id) {
		case 3: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.processing));
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new SmartNotebookCancelListener(this));
			return progressDialog;
		}
        case 5: {
            new SpotlightDialog(this);
            throw null;
        }
		case 4: {
			// OK removes the dialog and finishes the activity, so this error leaves the screen.
			return new AlertDialog.Builder(SmartNotebookSettingsActivity.this)
					.setTitle(R.string.try_again)
					.setMessage(getString(R.string.tag_not_synced_error))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							betterRemoveDialog(4);
							finish();
						}
					} )
					.create();
		}
		default:
			return super.buildDialog(id);
		}
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.smart_notebook_screen_title);
	}

	@Override
	public void onActionBarHomeIconClicked() {
        finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
        Tracker2.trackPageView("/smartStickersSettings");
	}

	/**
	 * Read-only view over stickers keyed by sticker id. Instances come from loadTags, which keeps
	 * one cached Maybe per user id in the static cache.
	 */
	public static class SmartTagCache implements Iterable<SmartTagInfo> {
		/**
		 * An empty id array; the merge visits the ids present in either source.
		 */
		public static final int[] emptyIds = new int[0];

		/**
		 * Maps one smart-tag row to a SmartTagInfo, reading any nonzero flag column as true. Tag
		 * and notebook names are not read from the row.
		 */
		static final query.Converter<SmartTagInfo> converter = new query.Converter() {
			@Nullable
			@Override
			public Object convert(@NonNull Cursor cursor) {
				SmartTagInfo t = new SmartTagInfo(cursor.getInt(cursor.getColumnIndex("sticker_id")));
				t.tagGuid = cursor.getString(cursor.getColumnIndex("tag_guid"));
				t.notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
				t.tagLinked = cursor.getInt(cursor.getColumnIndex("tag_linked")) != 0;
				t.notebookLinked = cursor.getInt(cursor.getColumnIndex("notebook_linked")) != 0;
				t.notebookBusiness = cursor.getInt(cursor.getColumnIndex("notebook_business")) != 0;
				return t;
			}
		};
		/**
		 * Keys each SmartTagInfo by sticker id for toMap; a later entry with the same id replaces
		 * an earlier one.
		 */
		private static final io.reactivex.functions.Function<SmartTagInfo, Integer> keyExtractor = new io.reactivex.functions.Function() {
			@Override
			public Object apply(Object o) throws Exception {
				return ((SmartTagInfo)o).stickerId;
			}
		};

		/**
		 * One cached load per user id; entries leave on error, or through refresh and clearCache.
		 */
		private static SparseArray<io.reactivex.Maybe<SmartTagCache>> cache = new SparseArray<>();

		protected final SparseArray<SmartTagInfo> tags;

		/**
		 * A null array becomes an empty one, so iteration never needs a null check.
		 */
		protected SmartTagCache(@Nullable SparseArray<SmartTagInfo> tags) {
			this.tags = tags != null ? tags : new SparseArray<>();
		}

		public static io.reactivex.Maybe<SmartTagCache> loadTags(final Account account) {
			// Reuses this user's in-flight or finished load; only a miss builds the pipeline.
			io.reactivex.Maybe<SmartTagCache> result = cache.get(account.getUserId());
			if (result == null) {
				// Legacy source: rows emitted by SmartTagSubscriber, collected into a map by
				// sticker id on the io scheduler.
				io.reactivex.Maybe<Map<Integer, SmartTagInfo>> legacy = io.reactivex.Observable.create(new SmartTagSubscriber(account)).toMap(keyExtractor).subscribeOn(io.reactivex.schedulers.Schedulers.io()).toMaybe();

				// Current source: provider rows converted by converter, passed through
				// SmartTagInfoEnricher and then SmartTagResolver, and then keyed by sticker id.
				io.reactivex.Maybe<Map<Integer, SmartTagInfo>> current = DataQueries.queryUri(ProviderUris.SmartTagUris.smartTagsUri)
						.observe(account, converter)
						.map(new SmartTagInfoEnricher(account))
						.map(new SmartTagResolver(account)).toMap(keyExtractor).subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.toMaybe();

				io.reactivex.Maybe<SmartTagCache> merged = io.reactivex.Maybe.zip(legacy, current, new io.reactivex.functions.BiFunction<Map<Integer, SmartTagInfo>, Map<Integer, SmartTagInfo>, SparseArray<SmartTagInfo>>() {
					@Override
					public SparseArray<SmartTagInfo> apply(Map<Integer, SmartTagInfo> legacy, Map<Integer, SmartTagInfo> current) throws Exception {
						// assume new stickers have favor
						java.util.TreeSet<Integer> ids = new java.util.TreeSet<>(legacy.keySet());
						ids.addAll(current.keySet());
						SparseArray<SmartTagInfo> result = new SparseArray<>(ids.size());
						// The TreeSet visits the union of both key sets in ascending id order.
						for (int id : ids) {
							SmartTagInfo l = legacy.get(id);
							SmartTagInfo c = current.get(id);
							if (c == null && l == null) {
								result.put(id, new SmartTagInfo(id));
							} else if (c == null) {
								result.put(id, l);
							} else if (l == null) {
								result.put(id, c);
							} else {
								// get notebooks AND linked information from old stickers if not exist from new
								if (TextUtils.isEmpty(c.notebookGuid)) {
									c.notebookGuid = l.notebookGuid;
									c.notebookName = l.notebookName;
									c.notebookLinked = l.notebookLinked;
									c.notebookBusiness = l.notebookBusiness;
								}
								// get TAG from old stickers if not exist from new
								if (TextUtils.isEmpty(c.tagGuid)) {
									c.tagGuid = l.tagGuid;
									c.tagName = l.tagName;
									c.tagLinked = l.tagLinked;
								}

								// Example: current has notebookGuid set and tagGuid empty, so the
								// stored entry keeps its own notebook fields and takes the legacy
								// tag guid, name and linked flag. The current object is changed in
								// place.
								result.put(id, c);
							}
						}
						return result;
					}
				}).map(new io.reactivex.functions.Function<SparseArray<SmartTagInfo>, SmartTagCache>() {
					@Override
					public SmartTagCache apply(SparseArray<SmartTagInfo> value) throws Exception {
						return new SmartTagCache(value);
					}
				}).subscribeOn(io.reactivex.schedulers.Schedulers.computation());

				Objects.requireNonNull(merged);
				// MaybeCache replays the first outcome, value or error, to every subscriber, so
				// repeated calls for this user share one query.
				result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeCache<SmartTagCache>(merged));
				cache.put(account.getUserId(), result);
			}
			// The error logger is attached on every call, cached or not, and a failed load is
			// dropped from the cache.
			final io.reactivex.Maybe<SmartTagCache> loaded = result;
			// Errors are logged and then turned into plain completion, so callers receive neither
			// a value nor an error.
			return result.doOnError(new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable t) throws Exception {
					logger.error("Failed to get stickers", t);
					// Removes the entry only if it is still this load, so an error from an old
					// load does not evict a newer one stored after refresh.
					if (cache.get(account.getUserId()) == loaded) {
						cache.remove(account.getUserId());
					}
				}
			}).onErrorComplete();
		}

		public static void clearCache() {
			// Drops the loads of every user, not just one.
			cache.clear();
		}

		public static io.reactivex.disposables.Disposable refresh(final Account account) {
			// Clears every user's cached load, not only this account's, then starts a fresh load
			// for this account. The returned Disposable can stop it.
			cache.clear();
			return loadTags(account)
					.observeOn(io.reactivex.schedulers.Schedulers.computation())
					.subscribe();
		}

		@Override
		public Iterator<SmartTagInfo> iterator() {
			// Walks the SparseArray by position, which visits sticker ids in ascending key order;
			// remove is refused.
			return new Iterator() {
				private int index;

				@Override
				public boolean hasNext() {
					return index<tags.size();
				}

				@Override
				public Object next() {
					int key = SmartTagCache.this.tags.keyAt(index++);
					return SmartTagCache.this.tags.get(key);
				}

				@Override
				public void remove() {
					throw new IllegalStateException("not supported");
				}
			};
		}
	}

	/**
	 * Equality, hash and ordering all use only stickerId, so two infos for the same sticker with
	 * different bindings are equal.
	 */
	public static class SmartTagInfo implements Parcelable, Comparable {
		public static final Creator<SmartTagInfo> CREATOR = new Creator() {
			@Override
			public SmartTagInfo createFromParcel(Parcel in) {
				// Fields are read in exactly the order writeToParcel writes them; a mismatch
				// shifts every later field. Each boolean travels as one byte, 1 for true.
				SmartTagInfo i = new SmartTagInfo(in.readInt());
				i.tagGuid = EnumConverter.readString(in);
				i.tagName = EnumConverter.readString(in);
				i.tagLinked = 1 == in.readByte();
				i.notebookGuid = EnumConverter.readString(in);
				i.notebookName = EnumConverter.readString(in);
				i.notebookLinked = 1 == in.readByte();
				i.notebookBusiness = 1 == in.readByte();
				return i;
			}

			@Override
			public SmartTagInfo[] newArray(int size) {
				return new SmartTagInfo[size];
			}
		};

		protected final int stickerId;
		protected String tagGuid;
		protected String tagName;
		protected boolean tagLinked;
		protected String notebookGuid;
		protected String notebookName;
		protected boolean notebookLinked;
		protected boolean notebookBusiness;

		protected SmartTagInfo(int stickerId) {
			this.stickerId = stickerId;
		}

		@Override
		public int compareTo(@NonNull Object o) {
			SmartTagInfo other = (SmartTagInfo)o;
			// Integer.compare gives the sign directly, where subtraction could overflow for ids
			// far apart, such as Integer.MIN_VALUE and 1.
			return Integer.compare(stickerId, other.stickerId);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// getClass is used rather than instanceof, so a subclass instance never equals a plain
			// SmartTagInfo.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			SmartTagInfo that = (SmartTagInfo) obj;

			return stickerId == that.stickerId;
		}

		@Override
		public int hashCode() {
			return stickerId;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("SmartTagInfo{");
			sb.append("mStickerId=").append(stickerId);
			sb.append(", mTagGuid='").append(tagGuid).append('\'');
			sb.append(", mTagName='").append(tagName).append('\'');
			sb.append(", mTagLinked=").append(tagLinked);
			sb.append(", mNotebookGuid='").append(notebookGuid).append('\'');
			sb.append(", mNotebookName='").append(notebookName).append('\'');
			sb.append(", mNotebookLinked=").append(notebookLinked);
			sb.append(", mNotebookBusiness=").append(notebookBusiness);
			sb.append('}');
			return sb.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must stay in step with createFromParcel; strings on both sides go through
			// EnumConverter.
			dest.writeInt(stickerId);
			EnumConverter.writeString(dest, tagGuid);
			EnumConverter.writeString(dest, tagName);
			dest.writeByte((byte) (tagLinked ? 1 : 0));
			EnumConverter.writeString(dest, notebookGuid);
			EnumConverter.writeString(dest, notebookName);
			dest.writeByte((byte) (notebookLinked ? 1 : 0));
			dest.writeByte((byte) (notebookBusiness ? 1 : 0));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.info("onSaveInstanceState()", null);
		outState.putBoolean("SI_HIDE_HELP", hideHelp);
		outState.putBoolean("SI_SHOWING_HELP", showingHelp);
		// Selection fields are written only while a selection is active; onCreate reads missing
		// keys as -1.
		if (selectionType != -1) {
			outState.putInt("SI_SELECTION_TYPE", selectionType);
			outState.putInt("SI_STICKER_ID", stickerId);
		}
		// A null guid is left out, and getString returns null for it on restore.
		if (transientNotebookGuid != null) {
			outState.putString("SI_TRANSIENT_NB_GUID", transientNotebookGuid);
		}
		super.onSaveInstanceState(outState);
	}

	@Deprecated
	@Override
	public View getCustomView() {
		return null;
	}
}
