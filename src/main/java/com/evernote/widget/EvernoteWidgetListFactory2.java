/*
 * Supplies the rows of a list widget that shows an account's shortcuts. getTransientInfo reloads
 * the data: it resets the widget's shared ListState flags, clears the cached row views, loads a
 * ShortcutCursorList and, when the list has entries, adopts it as cursor with its groups from
 * groupByStack as items. getCount and getViewAt then read those two fields, and each row is built
 * once per reload and kept in remoteViewsCache by position. close releases the cursor and drops
 * items, and a loaded list that was not adopted is released in the finally block.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.ui.helper.ShortcutCursorList;
import com.evernote.util.Global2;
import com.evernote.util.PuckIconBitmaps;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.List;

public class EvernoteWidgetListFactory2  extends WidgetBase implements WidgetListFactory.ViewFactoryDelegate {
    protected static final Logger2 LOGGER = Logger2.forClass(EvernoteWidgetListFactory2.class);


    /**
     * Receives this factory; getViewAt asks it to set the divider visibility for each row
     * position.
     */
    private WidgetItemUpdater fillInHelper = new WidgetItemUpdater(this);

    /**
     * Null whenever nothing is loaded; volatile so a swap made in getTransientInfo or close is
     * seen by threads that later read it in getViewAt.
     */
    private volatile ShortcutCursorList cursor;
    /**
     * One group per widget row; each group's position is the row's index into cursor, and the list
     * is null exactly when cursor is.
     */
    private List<ShortcutCursorList.ShortcutGroup> items;

    public EvernoteWidgetListFactory2(Context context, WidgetSettingsValues settings) {
        super(context, settings);
    }

    /**
     * Seeds the icon cache only when it is empty, so icons cached in other colors are not
     * replaced.
     */
    private void setDefaultIconColors() {
        // fill an empty icon cache with default colored note and notebook icons
        if (PuckIconBitmaps.isCacheEmpty()) {
            PuckIconBitmaps.getTypeIconBitmap(context, ItemType.NOTE, context.getResources().getColor(R.color.en_light_warm_grey));
            PuckIconBitmaps.getTypeIconBitmap(context, ItemType.NOTEBOOK, context.getResources().getColor(R.color.en_light_warm_grey));
        }
    }


    @Override
    public EvernoteWidgetListService.ListState getTransientInfo(WidgetSettingsValues settings) {
        this.widgetSettings = settings;

        // Cleared first so rows built from the previous cursor are never returned after a reload.
        remoteViewsCache.clear();

        EvernoteWidgetListService.ListState listState = null;
        ShortcutCursorList newCursor = null;

        try {
            listState = EvernoteWidgetListService.getListState(widgetSettings.widgetId);

            // The ListState is looked up by widget id and shared, so its flags are changed under
            // its lock; resetting both means an earlier failure or empty result does not carry
            // over.
            synchronized (listState) {
                listState.loadFailed = false;
                listState.noNotes = false;
            }

            LOGGER.error("EvernoteWidgetListFactory:refreshCursor()", null);
            if (widgetSettings.account == null) {
                LOGGER.error("EvernoteWidgetListFactory:refreshCursor(): null account", null);
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }

            // The second argument is 1 when the settings are valid and 0 otherwise.
            newCursor = new ShortcutCursorList(widgetSettings.account, isSettingsValid() ? 1 : 0);
            if (newCursor.loadCursor()) {
                if (newCursor.getCount() <= 0) {
                    synchronized (listState) {
                        listState.noNotes = true;
                    }
                    // With no entries, close drops any earlier cursor so getCount reports 0; the
                    // new list is then released in finally because it was never adopted.
                    close();
                } else {
                    // close runs before the assignment so it releases the old cursor, not the new
                    // one.
                    close();
                    cursor = newCursor;
                    items = newCursor.groupByStack();


                    setDefaultIconColors();
                }
            } else {
                newCursor = null;
                LOGGER.error("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (listState) {
                    listState.loadFailed = true;
                }
                close();
            }
        } catch (Exception e) {
            synchronized (listState) {
                listState.loadFailed = true;
            }
            close();
            LOGGER.error("EvernoteWidgetListFactory:refreshCursor", e);
        }
        finally {
            // Releases a loaded list that was not adopted, such as an empty one; an adopted list
            // is owned by the cursor field until close.
            if (newCursor != null && newCursor != cursor)
                newCursor.releaseResources();
        }

        return listState;
    }


    @Override
    public void close() {
        // A second call does nothing because cursor is already null.
        if (cursor != null) {
            cursor.releaseResources();
            cursor = null;
            items = null;
        }
    }

    @Override
    public String getHeaderText() {
        return context.getResources().getString(R.string.shortcuts);
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        return null;
    }

    @Override
    public boolean isPositionValid(int position) {
        return false;
    }

    /**
     * position is a group index; the group's position gives the cursor index used for every
     * lookup. Any exception is logged and the row stays partly filled.
     */
    protected void fillShortcutChildView(RemoteViews rv, int position) {
        try {

            int index = items.get(position).position;

            // The click handler gets the real shortcut intent wrapped under EXTRA_ORIGINAL_INTENT,
            // with the account attached and set to start a new task.
            Intent fillInIntent = new Intent();
            Intent shortcutIntent = cursor.getShortcutIntent(index);
            shortcutIntent.putExtra("EXTRA_FROM_SHORTCUT", true);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global2.accountManager().putAccountInIntent(shortcutIntent, widgetSettings.account);
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT", shortcutIntent);
            rv.setOnClickFillInIntent(R.id.root_listitem_layout, fillInIntent);

            ItemType shortcutType = cursor.getShortcutType(index);
            // Stacks show the value from getGuid as the title; all other types show getKey.
            if (shortcutType == ItemType.STACK) {
                rv.setTextViewText(R.id.title, cursor.getGuid(index));
            } else {
                rv.setTextViewText(R.id.title, cursor.getKey(index));
            }


            Resources res = context.getResources();

            // Title, icon tint and divider colors are chosen per theme; the icon bitmap comes from
            // the shared icon cache.
            if (isDarkTheme()) {
                rv.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));

                rv.setImageViewBitmap(R.id.type, PuckIconBitmaps.getTypeIconBitmap(context, shortcutType, res.getColor(R.color.gray_8a)));
                rv.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
            } else {
                rv.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
                rv.setImageViewBitmap(R.id.type, PuckIconBitmaps.getTypeIconBitmap(context, shortcutType, res.getColor(R.color.en_light_warm_grey)));
                rv.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
            }
        } catch (Exception e) {
            LOGGER.error("fillShortcutChildView", e);
        }
    }


    @Override
    public int getCount() {
        return (items !=null)? items.size()  : 0;
    }


    @Override
    public RemoteViews getViewAt(int position) {
        // A cached row is returned as is until the next getTransientInfo clears the cache.
        if (remoteViewsCache.containsKey(Integer.valueOf(position))) {
            return remoteViewsCache.get(Integer.valueOf(position));
        }

        RemoteViews rv = null;

        try {
            rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_shortcut_layout);
            if (cursor == null) {
                LOGGER.error("helper is null", null);
                return rv;
            }

            if (items == null) {
                LOGGER.error("data list is null", null);
                return rv;
            }

            // Positions past the list or groups that are null give an empty row rather than an
            // exception.
            if (position >= items.size() || items.get(position)==null) {
                LOGGER.error("invalid position :" + position, null);
                return rv;
            }

            fillShortcutChildView(rv, position);
            fillInHelper.updateDividerVisibility(position, rv);

        } catch (Exception e) {
            LOGGER.error("getViewAt pos = " + position + e, e);
        }

        // Rows are cached even when filling failed, so an empty or partial row stays until the
        // next reload.
        remoteViewsCache.put(position, rv);

        return rv;
    }


}
