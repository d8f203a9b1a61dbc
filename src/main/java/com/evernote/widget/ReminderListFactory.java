/*
 * Supplies the rows of a reminders list in a home-screen widget. A refresh step builds a note
 * cursor of reminders and splits it into groups, then a view step turns each flat adapter position
 * into either a group heading or a reminder row. getTransientInfo must run first: it replaces the
 * shared cursor and group list, records load failure or emptiness on the per-widget list state,
 * and clears the view cache. Positions place one heading before each group's items, so getCount,
 * isPositionValid and getViewAt all depend on the rawPosition and index values that
 * assignPositions writes.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.TagCursorAdapter;
import com.evernote.util.AppServices;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import notes.NoteLinks;
import logging.Logger2;

public class ReminderListFactory extends WidgetBase implements WidgetListFactory.ViewFactoryDelegate {
    protected static final Logger2 LOG = Logger2.forClass(ReminderListFactory.class);

    /**
     * Read by the view methods and replaced on refresh. When it is null, getCount returns 0 and
     * getViewAt returns an empty stub row.
     */
    private volatile NoteCursorList cursorHelper;
    private DateStringFormatter config;
    private Calendar calendar = Calendar.getInstance();
    private WidgetItemUpdater itemUpdater;

    /**
     * close() does not clear this list, so getCount also checks cursorHelper before trusting it.
     */
    private List<NoteCursorList.GroupSection> groups;

    public ReminderListFactory(Context context, WidgetSettingsValues widgetSettingsValues, DateStringFormatter requestPlacementArgs) {
        super(context, widgetSettingsValues);
        this.config = requestPlacementArgs;
        this.itemUpdater = new WidgetItemUpdater(this);
    }

    /**
     * Each group takes one slot for its heading, followed by its items. For example, groups of 3
     * and 2 items get rawPosition 0 and 4 and index 0 and 1, which gives 7 slots in all and
     * matches getCount.
     */
    private void assignPositions() {
        int pos = 0;
        int groupIdx = 0;
        for (NoteCursorList.GroupSection group : groups) {
            group.rawPosition = pos;
            pos += group.itemCount + 1;
            group.index = groupIdx;
            groupIdx++;
        }
    }

    @Override
    public boolean isPositionValid(int position) {
        if (cursorHelper == null) {
            return false;
        }
        int groupIdx = cursorHelper.findGroupIndex(position, groups);
        NoteCursorList.GroupSection group = groups == null ? null : groups.get(groupIdx);
        return group != null && group.rawPosition == position;
    }

    @Override
    public EvernoteWidgetListService.ListState getTransientInfo(WidgetSettingsValues widgetSettingsValues) {
        Account account;
        // The settings are kept for getViewAt. Cached rows are dropped because positions can shift
        // after the new query.
        this.widgetSettings = widgetSettingsValues;
        remoteViewsCache.clear();

        account = widgetSettingsValues.account;
        // Without an account, the method returns null and leaves the list state untouched.
        if (account == null) {
            return null;
        }

        NoteCursorList localCursor = null;
        EvernoteWidgetListService.ListState listState = EvernoteWidgetListService.getListState(widgetSettingsValues.widgetId);
        try {
            // The list state is shared per widget id, so its flags are reset under its lock before
            // each load.
            synchronized (listState) {
                listState.loadFailed = false;
                listState.noNotes = false;
            }
            LOG.info("EvernoteWidgetListFactory:refreshCursor()", null);

            NoteFilter filter = new NoteFilter(account);
            // The filter type here, and the later choice between TagCursorAdapter and
            // NoteCursorList, both follow isSettingsValid; type 7 also adds subscription filters.
            if (isSettingsValid()) {
                filter.setTypeWithLinked(7, null, true);
            } else {
                filter.setTypeWithLinked(0, null, false);
            }

            Date now = new Date();
            // Sort option 1 combines two queries into one cursor: reminders inside the due range
            // sorted by due date, then reminders without a due date sorted by task date.
            if (widgetSettingsValues.reminderSortOptions == 1) {
                ArrayList<NoteCursorList> sublists = new ArrayList<>();
                NoteFilter dueRangeFilter = filter.clone();
                NoteFilter noDueDateFilter = filter.clone();
                dueRangeFilter.setTaskDueRange(0, 0, now, true);
                noDueDateFilter.setNoDueDate(now, true);
                if (filter.getType() == 7) {
                    dueRangeFilter.addSubscriptionFilter();
                    noDueDateFilter.addSubscriptionFilter();
                }

                if (isSettingsValid()) {
                    sublists.add(new TagCursorAdapter(account, 0, NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19, dueRangeFilter));
                    sublists.add(new TagCursorAdapter(account, 0, NoteCursorList.SortCriteria.BY_TASK_DATE_19, noDueDateFilter));
                    localCursor = new TagCursorAdapter(account, sublists, sublists.size() - 1);
                } else {
                    sublists.add(new NoteCursorList(account, 0, NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19, dueRangeFilter));
                    sublists.add(new NoteCursorList(account, 0, NoteCursorList.SortCriteria.BY_TASK_DATE_19, noDueDateFilter));
                    localCursor = new NoteCursorList(account, sublists, sublists.size() - 1);
                }

            } else {
                // Otherwise a single query filters by task availability at the current time and
                // sorts by reminder notebook.
                filter.setTaskAvailability(now, 0, true);
                if (filter.getType() == 7) {
                    filter.addSubscriptionFilter();
                }

                if (isSettingsValid()) {
                    localCursor = new TagCursorAdapter(account, 0, NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK, filter);
                } else {
                    localCursor = new NoteCursorList(account, 0, NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK, filter);
                }
            }

            NoteCursorList localCursorFinal = localCursor;
            // A false result from regroupWithFilter closes the new cursor and is treated as a load
            // failure.
            if (!localCursor.regroupWithFilter()) {
                localCursor.close();
                localCursorFinal = null;
            }
            localCursor = localCursorFinal;
            if (localCursor == null) {
                LOG.info("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (listState) {
                    listState.loadFailed = true;
                }
                // Dropping the old cursor makes the widget show no rows instead of stale ones,
                // while loadFailed lets the caller tell this case apart.
                close();
                return listState;
            }
            // An empty result sets noNotes. The local cursor is closed in the finally block,
            // because it never becomes cursorHelper.
            if (localCursor.getCount() <= 0) {
                synchronized (listState) {
                    listState.noNotes = true;
                }
                close();
                return listState;
            }

            // free up previous cursor
            close();

            // build up cursor
            cursorHelper = localCursor;
            // Groups are taken from the new cursor and numbered before any view is built, because
            // getViewAt maps positions through them.
            groups = cursorHelper.getGroups();
            assignPositions();

        } catch (Exception ex) {
            // Any exception marks the load as failed and releases the current cursor.
            synchronized (listState) {
                listState.loadFailed = true;
            }
            close();
            LOG.info("EvernoteWidgetListFactory:refreshCursor", ex);
        } finally {
            // Closes the local cursor on the empty and exception paths, unless it became
            // cursorHelper. The regroup failure path has already set it to null, so it is not
            // closed twice.
            if (localCursor != null && localCursor != cursorHelper) {
                localCursor.close();
            }
        }

        return listState;
    }

    @Override
    public void close() {
        // Exceptions from closing are ignored and the field is nulled, so repeated calls do
        // nothing more.
        if (cursorHelper != null) {
            try {
                cursorHelper.close();
            } catch (Exception ex) {
            }
            cursorHelper = null;
        }
    }

    @Override
    @Nullable
    public RemoteViews getHeaderView() {
        // This list shows no header view; only the header text is supplied.
        return null;
    }

    @Override
    public String getHeaderText() {
        return context.getResources().getString(R.string.reminders);
    }

    @Override
    public int getCount() {
        // The count is one heading per group plus every group's items; groups of 3 and 2 items
        // give 2 + 5 = 7.
        if (groups == null || cursorHelper == null) {
            return 0;
        }
        int count = 0;
        count += groups.size();
        for (NoteCursorList.GroupSection group : groups) {
            count += group.itemCount;
        }
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rvTmp;

        if (cursorHelper == null) {
            LOG.info("No helper found. Returning a stub view.", null);
            return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }
        // Returns the same RemoteViews that was built for this position since the last refresh.
        if (remoteViewsCache.containsKey(position)) {
            return remoteViewsCache.get(position);
        }

        // get group for adapter position
        int groupIdx = cursorHelper.findGroupIndex(position, groups);
        NoteCursorList.GroupSection group = groups == null ? null : groups.get(groupIdx);
        if (group == null) {
            LOG.info("No group found for the given adapter position. Returning a stub view.", null);
            return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }
        // The heading row shows the group title in a gray that depends on the theme.
        if (group.rawPosition == position) {
            // group item
            LOG.debug("getViewAt(): pos:" + position + " rawPos:" + group.rawPosition, null);
            rvTmp = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminder_group);
            rvTmp.setTextViewText(R.id.title, group.title);
            Resources res = context.getResources();
            if (isDarkTheme()) {
                rvTmp.setInt(R.id.title, "setTextColor", res.getColor(R.color.gray_8a));
            } else {
                rvTmp.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_757575));
            }
        } else {
            // data item
            int pos = position - group.index - 1;       // adjust index to account for interleaved group labels
            // For example, with groups of 3 and 2 items, position 5 falls in the second group
            // (rawPosition 4, index 1), so pos = 5 - 1 - 1 = 3. That is the first cursor row after
            // the first group's three items.
            rvTmp = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
            if (cursorHelper == null) {
                LOG.debug("helper is null", null);
            } else if (widgetSettings == null) {
                LOG.debug("widget settings are null", null);
            } else {
                Account account = widgetSettings.account;

                // Column 0 is used as the note guid and column 1 as the title. A linked notebook
                // guid is read only from a TagCursorAdapter.
                String noteGuid = cursorHelper.getString(pos, 0);
                String linkedNotebookGuid = (cursorHelper instanceof TagCursorAdapter) ? cursorHelper.getNotebookGuid(pos) : null;

                boolean done = false;

                if (noteGuid == null) {
                    LOG.debug("item not found", null);
                } else {
                    // open note
                    Uri uri = NoteLinks.buildPublicNoteUri(account, noteGuid, null);
                    final Intent intent = new Intent();
                    AppServices.accountManager().putAccountInIntent(intent, account);
                    intent.putExtra("EXTRA_VIEW_NOTE", uri.toString());
                    intent.putExtra("WIDGET_NOTE_LIST_TYPE", WidgetListType.REMINDERS.getId());
                    // The fill-in intent is merged with the widget's template pending intent, so
                    // tapping the row opens the note through its public note URI.
                    rvTmp.setOnClickFillInIntent(R.id.root_listitem_layout, intent);

                    String title = cursorHelper.getString(pos, 1);
                    rvTmp.setViewVisibility(R.id.title, View.VISIBLE);
                    rvTmp.setTextViewText(R.id.title, title);

                    // show done and due dates
                    long dueDate = cursorHelper.getLong(pos, 20);
                    long dateDone = cursorHelper.getLong(pos, 21);
                    // A due date of 0 means the reminder has none, so the date label is hidden and
                    // gets no click action.
                    if (dueDate == 0) {
                        // hide
                        rvTmp.setViewVisibility(R.id.date, View.GONE);
                    } else {
                        Date taskDue = new Date(dueDate);
                        Date currentDate = new Date(System.currentTimeMillis());
                        String displayDate = config.formatDayLabel(context, currentDate, taskDue, calendar);
                        rvTmp.setViewVisibility(R.id.date, View.VISIBLE);
                        rvTmp.setTextViewText(R.id.date, displayDate);
                        // callback to prompt date change
                        final Intent changeDueDateIntent = new Intent();
                        AppServices.accountManager().putAccountInIntent(changeDueDateIntent, account);
                        // Tapping the date sends the note guid and its current due date so that
                        // the date can be changed.
                        changeDueDateIntent.putExtra("EXTRA_CHANGE_DATE", noteGuid);
                        changeDueDateIntent.putExtra("EXTRA_DATE", dueDate);
                        rvTmp.setOnClickFillInIntent(R.id.date, changeDueDateIntent);
                    }

                    // callback to toggle done state
                    rvTmp.setViewVisibility(R.id.checkbox, View.VISIBLE);
                    // A done date of 0 means the reminder is still open.
                    if (dateDone == 0) {
                        rvTmp.setImageViewResource(R.id.checkbox, R.drawable.checkbox_off);
                        rvTmp.setTextColor(R.id.title, context.getResources().getColor(R.color.yxcommon_day_212121));
                    } else {
                        rvTmp.setImageViewResource(R.id.checkbox, R.drawable.checkbox_on);
                        done = true;
                        SpannableString spannable = new SpannableString(title);
                        // A done reminder shows a struck-through title in a light color.
                        spannable.setSpan(new StrikethroughSpan(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        rvTmp.setTextViewText(R.id.title, spannable);
                        rvTmp.setTextColor(R.id.title, context.getResources().getColor(R.color.yxcommon_day_cccccc));
                    }

                    final Intent setDoneIntent = new Intent();
                    AppServices.accountManager().putAccountInIntent(setDoneIntent, account);
                    setDoneIntent.putExtra("EXTRA_REMINDER_DONE_UNDONE", noteGuid);
                    setDoneIntent.putExtra("EXTRA_LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
                    // The intent asks for the opposite of the current state: open reminders are
                    // marked complete and done ones are marked uncomplete.
                    if (!done) {
                        setDoneIntent.putExtra("EXTRA_REMINDER_MARK_COMPLETE", true);
                    } else {
                        setDoneIntent.putExtra("EXTRA_REMINDER_MARK_UNCOMPLETE", true);
                    }
                    rvTmp.setOnClickFillInIntent(R.id.checkbox, setDoneIntent);

                    // set item colors
                    Resources res = context.getResources();
                    // The divider color follows the theme. Only titles that are not done are
                    // recolored here, so done titles keep the light color set above.
                    if (isDarkTheme()) {
                        rvTmp.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
                        if (!done) {
                            rvTmp.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
                        }
                    } else {
                        rvTmp.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
                        if (!done) {
                            rvTmp.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
                        }
                    }
                }
            }
            // Divider visibility is set for every data row, including rows whose guid was missing.
            itemUpdater.updateDividerVisibility(position, rvTmp);
        }

        // The row stays cached until the next refresh clears the cache.
        remoteViewsCache.put(position, rvTmp);
        return rvTmp;
    }
}
