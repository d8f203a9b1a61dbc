/*
 * Builds the rows of a home-screen list widget that shows notes from a tag, a notebook, a saved
 * search or a recently updated or viewed list. getTransientInfo refreshes the list: it clears the
 * per-position view cache, re-reads the view options, resolves the list title and swaps in a new
 * cursor. It also records a failed load or an empty result on the shared ListState. getCount and
 * getViewAt then read that cursor, and getViewAt hands each positioned row to bindClickIntent,
 * which sets the click intent and then calls populateItemViews to fill in the title, reminder,
 * date and snippet, thumbnail and tags. close releases the cursor, and the refresh path calls it
 * before installing a replacement.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;

import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.ViewOptionsHelper;
import com.evernote.util.Global2;
import com.evernote.util.PuckIconBitmaps;
import com.evernote.util.UpdateGuidManager;

import logging.Logger2;
import query.Converter;

import java.util.Calendar;
import java.util.Date;

/**
 * The fields context, widgetSettings and remoteViewsCache used throughout are not declared here,
 * so they come from WidgetBase.
 */
public class EvernoteWidgetListFactory extends WidgetBase implements WidgetListFactory.ViewFactoryDelegate
{

    protected static final Logger2 LOG = Logger2.create(EvernoteWidgetListFactory.class);

    /**
     * Raw view-option bits copied from settings.viewOptions; applyPreferences derives the three
     * show flags below from them.
     */
    private int displayFlags;
    /**
     * Replaced by getTransientInfo and read by getCount, getViewAt and the binding methods;
     * volatile so each read sees the latest assigned reference, and null means no rows.
     */
    private volatile Cursor cursor;

    private boolean showSnippet;
    private boolean showThumbnail;
    private boolean showTags;
    /**
     * Integer id from settings.noteListType, set only in the constructor; it is mapped through
     * WidgetListType.getNoteListType or compared against WidgetListType ids.
     */
    private int listType;
    /**
     * May be null, in which case the header falls back to a generic label; for notebook lists a
     * refresh can replace it with an updated guid.
     */
    private String listGuid;
    /**
     * One Calendar instance is passed to the formatter for both reminder labels and row
     * timestamps.
     */
    private Calendar calendar = Calendar.getInstance();
    private DateStringFormatter dateFormatter;
    /**
     * Set during a refresh only when listGuid is non-null; stays null if the lookup finds nothing.
     */
    private String listTitle;
    /**
     * Created lazily on the first refresh that loads at least one row, then reused to colour the
     * date prefix of every content line.
     */
    protected ForegroundColorSpan dateColorSpan;
    private WidgetItemUpdater itemViewBinder;

    /**
     * The file and audio icons are decoded once on first use and then shared by every row that
     * needs them.
     */
    private Bitmap fileBitmap;
    private Bitmap audioBitmap;

    /**
     * applyPreferences runs last so the show flags match the settings passed in.
     */
    public EvernoteWidgetListFactory(Context context, DateStringFormatter dateFormatter, WidgetSettingsValues settings, String listGuid)
    {
        super(context, settings);
        this.dateFormatter = dateFormatter;
        this.listType = settings.noteListType;
        this.listGuid = listGuid;
        this.itemViewBinder = new WidgetItemUpdater(this);
        applyPreferences(settings);
    }

    /**
     * Returns null when there is no account or when the list type is not tag, notebook or saved
     * search; for a saved search, orNull yields null when no row matches the guid.
     */
    @Nullable
    private String lookupListName(String listGuid, int listType_)
    {
        Account account = this.widgetSettings.account;
        if (account == null)
        {
            return null;
        }
        String title = null;
        if (listType_ == WidgetListType.TAG.getId())
        {
            title = account.getNoteProvider().getTagName(listGuid, false);
        } else if (listType_ == WidgetListType.NOTEBOOK.getId())
        {
            // Whether the notebook is linked comes from the widget settings rather than from the
            // guid itself.
            title = account.notebooks().getNotebookShareName(listGuid, this.widgetSettings.filterByNotebookIsLinked);
        } else if (listType_ == WidgetListType.SAVED_SEARCH.getId())
        {
            title = DataQueries.query(ProviderUris.SavedSearchListUris.savedSearchesUri).projection(
                    "name").where(
                    "guid", listGuid).execute(
                        account
                    ).convert(Converter.STRING).orNull();
        }

        return title;
    }

    /**
     * Expects the cursor to be positioned on this row. The columns read are 0 guid, 1 title, 2
     * reminder time, 3 reminder done, 4 reminder order, 5 updated, 6 created and 7 content class.
     * Theme colours are set first, so every later branch only changes text and visibility.
     */
    private void populateItemViews(final RemoteViews remoteView, final Account account, final String guid)
    {
        final Resources res = this.context.getResources();
        final boolean isDark = isDarkTheme();
        if (isDark)
        {
            remoteView.setInt(R.id.title, "setTextColor", res.getColor(com.obnevio.oldEverTask.R.color.yxcommon_day_ffffff));
            remoteView.setInt(com.obnevio.oldEverTask.R.id.content, "setTextColor", res.getColor(com.obnevio.oldEverTask.R.color.gray_a2));
            remoteView.setInt(com.obnevio.oldEverTask.R.id.widget_list_divider, "setBackgroundColor", res.getColor(com.obnevio.oldEverTask.R.color.gray_5A5856));
        }else{
            remoteView.setInt(R.id.title, "setTextColor", res.getColor(com.obnevio.oldEverTask.R.color.yxcommon_day_212121));
            remoteView.setInt(com.obnevio.oldEverTask.R.id.content, "setTextColor", res.getColor(com.obnevio.oldEverTask.R.color.yxcommon_day_757575));
            remoteView.setInt(com.obnevio.oldEverTask.R.id.widget_list_divider, "setBackgroundColor", res.getColor(com.obnevio.oldEverTask.R.color.gray_e0));
        }

        // Set title
        String title = this.cursor.getString(1);
        remoteView.setViewVisibility(R.id.title, View.VISIBLE);
        remoteView.setTextViewText(R.id.title, title);

        boolean hasReminder = false;
        WidgetUtils.SnippetData snippetData = null;
        // Reminder columns: time, done, order
        long reminderTime = this.cursor.getLong(2);
        long reminderDone = this.cursor.getLong(3);
        long reminderOrder = this.cursor.getLong(4);
        // For example, order 5, time 1000 and done 0 gives a future reminder with a day label;
        // order 5, time 0 and done 0 shows the icon with an empty label; any non-zero done value,
        // or order 0, hides both views.
        boolean isFutureReminder = reminderOrder != 0 && reminderTime != 0 && reminderDone == 0;
        boolean isDoneReminder = reminderOrder != 0 && reminderTime == 0 && reminderDone == 0;
        if (isFutureReminder || isDoneReminder)
        {
            if (isFutureReminder)
            {
                Date date = new Date(reminderTime);
                Date now = new Date();
                // The label is computed relative to the current moment, so it can change between
                // refreshes.
                remoteView.setTextViewText(com.obnevio.oldEverTask.R.id.reminder, this.dateFormatter.formatDayLabel(this.context, now, date, this.calendar));
            } else
            {
                remoteView.setTextViewText(com.obnevio.oldEverTask.R.id.reminder, "");
            }

            // Both reminder cases get the same reminder glyph, drawn at size 22 in the reminder
            // header blue.
            remoteView.setImageViewBitmap(com.obnevio.oldEverTask.R.id.reminder_image_view, PuckIconBitmaps.getPuckBitmap(
                    this.context,
                    this.context.getResources().getString(com.obnevio.oldEverTask.R.string.puck_reminder),
                    EvernoteFont.PUCK_LIGHT,
                    22.f,
                    this.context.getResources().getColor(com.obnevio.oldEverTask.R.color.reminder_list_header_blue)));
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.reminder, View.VISIBLE);
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.reminder_image_view, View.VISIBLE);
            hasReminder = true;
        } else
        {
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.reminder, View.GONE);
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.reminder_image_view, View.GONE);
        }

        // The snippet is loaded only when images or text are shown; otherwise snippetData stays
        // null, and the thumbnail check below relies on that.
        if (this.showThumbnail || this.showSnippet)
        {
            snippetData = WidgetUtils.loadSnippet(account, this.isSettingsValid(), guid);

            // Updated time, falling back to the created time
            long updated = this.cursor.getLong(5);
            // An updated time of 0 falls back to the created time in column 6.
            if (updated == 0)
            {
                updated = this.cursor.getLong(6);
            }
            String relativeTime = this.dateFormatter.formatTimestamp(updated, this.calendar);
            // HTML is flattened to plain text; empty or whitespace-only text gives an empty
            // snippet, which leaves only the date.
            String snippet = (this.showSnippet && !TextUtils.isEmpty(snippetData.text)
                    && TextUtils.getTrimmedLength(snippetData.text) > 0) ? Html.fromHtml(snippetData.text).toString() : "";

            if (TextUtils.isEmpty(snippet) && TextUtils.isEmpty(relativeTime)) {
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.content, View.GONE);
            } else {
                // For example, "Yesterday" and "Buy milk" give "Yesterday Buy milk" with the
                // colour span over the first 9 characters. Flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. With an empty date the text starts with a
                // space and no span is set.
                SpannableString dateAndSnippet = new SpannableString(relativeTime + " " + snippet);
                if (!TextUtils.isEmpty(relativeTime)) {
                    dateAndSnippet.setSpan(this.dateColorSpan, 0, relativeTime.length(), 33);
                }
                // Content is limited to 2 lines when tags are enabled and to 3 otherwise.
                remoteView.setInt(com.obnevio.oldEverTask.R.id.content, "setMaxLines", this.showTags ? 2 : 3);
                remoteView.setTextViewText(com.obnevio.oldEverTask.R.id.content, dateAndSnippet);
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.content, View.VISIBLE);
            }
        }

        // snippetData.title is used as a MIME type string here: an "audio" prefix selects the
        // fixed audio icon, and anything else goes through the cache and thumbnail path.
        if (this.showThumbnail && snippetData != null && !TextUtils.isEmpty(snippetData.title))
        {
            Bitmap thumbnail = null;
            if (snippetData.title.startsWith("audio"))
            {
                if (this.audioBitmap == null)
                {
                    BitmapDrawable audioDrawable = (BitmapDrawable)this.context.getResources().getDrawable(com.obnevio.oldEverTask.R.drawable.ic_attach_audio);
                    this.audioBitmap = audioDrawable.getBitmap();
                }

                thumbnail = this.audioBitmap;
            } else
            {
                Account myAccount = this.widgetSettings.account;
                LruCache<String, Bitmap> mLruCache = null;
                // The cache is keyed by note guid; when getCache returns null, nothing is looked
                // up or stored.
                LruCache lruCache = WidgetBitmapCache.getCache();
                if (lruCache != null)
                {
                    mLruCache = lruCache;
                    thumbnail = (Bitmap)mLruCache.get(guid);
                }
                boolean isSupportedMime = false;
                if (thumbnail == null)
                {
                    try
                    {
                        String mimeType = snippetData.title;
                        if (!TextUtils.isEmpty(mimeType))
                        {
                            // The first matching prefix in supportedMimeTypes marks the type as
                            // supported; an unsupported type never triggers a thumbnail load.
                            for (String prefix : ProviderUris.supportedMimeTypes)
                            {
                                if (mimeType.startsWith(prefix))
                                {
                                    isSupportedMime = true;
                                    break;
                                }
                            }
                        }
                        if (isSupportedMime)
                        {
                            int dimResSnippet = (int)this.context.getResources().getDimension(com.obnevio.oldEverTask.R.dimen.image_width_snippet);
                            // The square size comes from the snippet image dimension, and the
                            // third argument is true only when the note is not a business linked
                            // note.
                            thumbnail = WidgetUtils.loadThumbnail(myAccount, guid, !myAccount.notes().isBusinessLinkedNote(guid), dimResSnippet, dimResSnippet);
                        }
                    }catch (Exception e){
                        // A failed load is logged and leaves thumbnail null, so the fallback below
                        // still applies.
                        LOG.error("exception calling getThumbnail", e);
                    }

                    if (thumbnail != null)
                    {
                        if (mLruCache != null)
                        {
                            mLruCache.put(guid, thumbnail);
                        }
                    } else if (isSupportedMime)
                    {
                        if (this.fileBitmap == null)
                        {
                            BitmapDrawable fileDrawable = (BitmapDrawable)this.context.getResources().getDrawable(com.obnevio.oldEverTask.R.drawable.ic_attach_file);
                            this.fileBitmap = fileDrawable.getBitmap();
                        }

                        thumbnail = this.fileBitmap;
                    }
                }
            }

            if (thumbnail != null)
            {
                remoteView.setImageViewBitmap(com.obnevio.oldEverTask.R.id.picture, thumbnail);
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.picture, View.VISIBLE);
            } else
            {
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.picture, View.GONE);
            }
        } else
        {
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.picture, View.GONE);
        }

        boolean tagsAreVisible = false;
        if (this.showTags)
        {
            // Tag names are joined with ", ".
            StringBuilder tags = account.notes().getTagNamesString(guid, ", ", this.isSettingsValid());
            String tagsText = tags != null ? tags.toString() : null;
            if (!TextUtils.isEmpty(tagsText))
            {
                remoteView.setTextViewText(com.obnevio.oldEverTask.R.id.tags_text_view, tagsText);
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_image_view, View.VISIBLE);
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_text_view, View.VISIBLE);
                tagsAreVisible = true;
                int color;
                if(isDarkTheme()){
                    color = res.getColor(com.obnevio.oldEverTask.R.color.gray_a2);
                }
                else
                {
                    color = res.getColor(com.obnevio.oldEverTask.R.color.gray_8a);
                }
                remoteView.setImageViewBitmap(com.obnevio.oldEverTask.R.id.tags_image_view, PuckIconBitmaps.getTypeIconBitmap(this.context, ItemType.TAG, color));
                remoteView.setInt(com.obnevio.oldEverTask.R.id.tags_text_view, "setTextColor", color);
            } else
            {
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_image_view, View.GONE);
                remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_text_view, View.GONE);
                tagsAreVisible = false;
            }
        }

        // The shared tags and reminder row is hidden only when neither part is shown; with tags
        // turned off, tagsAreVisible stays false, so only the reminder decides.
        if (!tagsAreVisible && !hasReminder)
        {
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_and_reminder_view, View.GONE);
        } else
        {
            remoteView.setViewVisibility(com.obnevio.oldEverTask.R.id.tags_and_reminder_view, View.VISIBLE);
        }
    }

    /**
     * Decodes the stored option bits into the snippet, image and tag flags read by
     * populateItemViews.
     */
    private void applyPreferences(WidgetSettingsValues widgetSettings_)
    {
        this.displayFlags = widgetSettings_.viewOptions;
        this.showSnippet = ViewOptionsHelper.hasTextOption(this.displayFlags);
        this.showThumbnail = ViewOptionsHelper.hasImagesOption(this.displayFlags);
        this.showTags = ViewOptionsHelper.hasTagOption(this.displayFlags);
    }

    /**
     * The order matters: cached row views are cleared and the flags re-read before any rows are
     * rebuilt. The ListState flags are reset under its lock, then set again according to the
     * outcome. Every outcome calls close, so a failed or empty load leaves no rows rather than
     * stale ones.
     */
    @Override
    public EvernoteWidgetListService.ListState getTransientInfo(WidgetSettingsValues settings)
    {
        Cursor newCursor = null;
        this.widgetSettings = settings;
        this.remoteViewsCache.clear();
        applyPreferences(settings);
        EvernoteWidgetListService.ListState listState = null;

        try
        {
            listState = EvernoteWidgetListService.getListState(settings.widgetId);

            synchronized (listState)
            {
                listState.loadFailed = false;
                listState.noNotes = false;
            }

            WidgetListType widgetListType = WidgetListType.getNoteListType(this.listType);
            Account account = this.widgetSettings.account;

            if (widgetListType == WidgetListType.NOTEBOOK)
            {
                // A notebook guid can be remapped; when it changes, the new key is written to the
                // settings and persisted before the title and cursor are looked up with it.
                String updatedGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, this.listGuid);
                if (!TextUtils.equals(this.listGuid, updatedGuid))
                {
                    this.widgetSettings.filterByKey = updatedGuid;
                    this.widgetSettings.pushFilterSettings(this.context);
                    this.listGuid = updatedGuid;
                }
            }

            if (this.listGuid != null)
            {
                this.listTitle = this.lookupListName(this.listGuid, this.listType);
            }

            // The cursor is built from the account, the list type, the possibly updated guid and
            // the settings-valid flag.
            newCursor = ListWidgetUtils.getCursor(account, widgetListType, this.listGuid, isSettingsValid());

            if (newCursor == null)
            {
                EvernoteWidgetListFactory.LOG.error("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (listState)
                {
                    listState.loadFailed = true;
                }
                // On a null cursor the old cursor is closed, so getCount returns 0.
                this.close();
            } else if (newCursor.getCount() <= 0)
            {
                synchronized (listState)
                {
                    listState.noNotes = true;
                }
                this.close();
            } else
            {
                if (this.dateColorSpan == null)
                {
                    this.dateColorSpan = new ForegroundColorSpan(this.context.getResources().getColor(com.obnevio.oldEverTask.R.color.list_note_widget_date_text));
                }
                // The previous cursor is closed before the new one is assigned, so only one cursor
                // stays open.
                this.close();
                this.cursor = newCursor;
            }
        } catch (Exception e)
        {
            synchronized (listState)
            {
                listState.loadFailed = true;
            }
            this.close();
            EvernoteWidgetListFactory.LOG.error("EvernoteWidgetListFactory:refreshCursor", e);
        } finally
        {
            // Closes the new cursor on every path where it was not installed: an empty result, or
            // an exception thrown after the query.
            if (newCursor != null && !newCursor.isClosed() && newCursor != this.cursor)
            {
                newCursor.close();
            }
        }

        return listState;
    }

    /**
     * Errors from closing are ignored; the field is reset to null either way, so getCount returns
     * 0 and getViewAt returns blank rows.
     */
    @Override
    public void close()
    {
        if (this.cursor != null)
        {
            try
            {
                this.cursor.close();
            } catch (Exception e)
            {
            }

            this.cursor = null;
        }

    }

    /**
     * For tag, notebook and saved search lists, a present guid gives listTitle, which may be null;
     * without a guid a generic label is used. The recent lists use fixed strings, and any other or
     * unknown type gives null.
     */
    @Override
    @Nullable
    public String getHeaderText()
    {
        WidgetListType widgetListType = WidgetListType.getNoteListType(this.listType);
        if (widgetListType == null)
        {
            return null;
        }

        Resources res = this.context.getResources();

        final String result;
        switch (widgetListType)
        {
        case SAVED_SEARCH:
            result = this.listGuid == null
                     ? res.getString(com.obnevio.oldEverTask.R.string.saved_search)
                     : this.listTitle;
            break;
        case NOTEBOOK:
            result = this.listGuid == null
                     ? res.getString(com.obnevio.oldEverTask.R.string.notebook)
                     : this.listTitle;
            break;
        case TAG:
            result = this.listGuid == null
                     ? res.getString(com.obnevio.oldEverTask.R.string.tag)
                     : this.listTitle;
            break;
        case LAST_UPDATED:
            result = res.getString(com.obnevio.oldEverTask.R.string.recently_updated);
            break;
        case LAST_VIEWED:
            result = res.getString(com.obnevio.oldEverTask.R.string.recently_viewed);
            break;
        default:
            return null;
        }

        return result;
    }

    /**
     * The row count is capped at 100; for example, a cursor with 250 rows reports 100.
     */
    @Override
    public int getCount()
    {
        int count = 0;
        if (this.cursor != null)
        {
            count = this.cursor.getCount();
            if (count > 100)
            {
                count = 100;
            }

        }
        return count;
    }

    /**
     * A row built after a successful move is cached by position until the next getTransientInfo. A
     * null cursor or a failed move returns a blank layout without caching it, while an exception
     * caches whatever rv holds at that point.
     */
    @Override
    @Nullable
    public RemoteViews getViewAt(int position)
    {
        if (this.remoteViewsCache.containsKey(position))
        {
            return this.remoteViewsCache.get(position);
        } else
        {
            RemoteViews rv = null;

            try
            {
                rv = new RemoteViews(this.context.getPackageName(), com.obnevio.oldEverTask.R.layout.app_widget_list_item_layout);
                if (this.cursor == null)
                {
                    EvernoteWidgetListFactory.LOG.error("cursor is null", null);
                    return rv;
                } else if (!this.cursor.moveToPosition(position))
                {
                    EvernoteWidgetListFactory.LOG.error("cursor could not be moved to positon:" + position, null);
                    return rv;
                } else
                {
                    this.bindClickIntent(rv);
                    // Divider visibility depends only on the position and is set after binding.
                    this.itemViewBinder.updateDividerVisibility(position, rv);
                }
            } catch (Exception e)
            {
                EvernoteWidgetListFactory.LOG.error("getViewAt pos = " + position + e, e);
            }

            this.remoteViewsCache.put(position, rv);
            return rv;
        }
    }

    /**
     * Reads the guid and content class from the current cursor row and builds a note-view intent
     * carrying the guid, title, account and, for linked notes, the linked notebook guid. The
     * intent is wrapped as the EXTRA_ORIGINAL_INTENT extra of a fill-in intent that RemoteViews
     * merges into the list's click template.
     */
    protected void bindClickIntent(RemoteViews rv)
    {
        try
        {
            // Column 0 holds the note guid, column 7 its content class
            String viewGuid = this.cursor.getString(0);
            ContentClass viewContentClass = ContentClass.forName(this.cursor.getString(7));
            Account account = this.widgetSettings.account;
            // Whether the note is linked decides both how its title is looked up and whether
            // LINKED_NB is added.
            boolean linked = account.notes().isLinkedNote(viewGuid);
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.obnevio.action.VIEW_NOTE");
            launchIntent.putExtra("GUID", viewGuid);
            launchIntent.putExtra("NAME", account.notes().getNoteTitle(viewGuid, linked));
            if (linked)
            {
                launchIntent.putExtra("LINKED_NB", account.notes().getLinkedNotebookGuid(viewGuid));
            }

            Global2.accountManager().putAccountInIntent(launchIntent, this.widgetSettings.account);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a widget context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewContentClass.putIntoIntent(launchIntent);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT", launchIntent);
            rv.setOnClickFillInIntent(com.obnevio.oldEverTask.R.id.root_listitem_layout, fillInIntent);
            // Binding happens after the click intent is set. Any exception here is logged and
            // swallowed, leaving a partly bound view.
            this.populateItemViews(rv, account, viewGuid);
        } catch (Exception e)
        {
            EvernoteWidgetListFactory.LOG.error("bindClickIntent", e);
        }

    }

    @Override
    @Nullable
    public RemoteViews getHeaderView() {
        // No separate header view is supplied; header text comes from getHeaderText.
        return null;
    }

    @Override
    public boolean isPositionValid(int position) {
        // Returns false for every position.
        return false;
    }
}
