/*
 * Builds the SQL selection and content-provider URI for a note-list query. A type setter
 * (setFilter, setTypeGuid, setTypeWithLinked or setLinkedScope) picks an integer view type, a guid
 * and the linked flag. Other setters fill separate search, task, tag and content-class clauses.
 * getSelection joins the filled clauses with AND, and getUri maps the type to a provider URI;
 * equals and hashCode compare these computed values. Set the type and linked flag first, because
 * setItems and addSubscriptionFilter read linked when they are called.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderUris;

import app.content.ContentClass;
import logging.Logger2;
import app.sharing.model.NotificationLevel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteFilter implements ListFilter, Cloneable {

    static {
        Logger2.forClass(NoteFilter.class);
    }

    /**
     * Must be non-null: equals, and getSelection for types 7 and 15, call methods on it.
     */
    private Account account;
    private String guid = null;
    private String linkedNotebookGuid = null;
    /**
     * Selects the branch in getUri and is 0 by default; 10 is never stored, because both type
     * setters turn it into 1.
     */
    private int type = 0;
    private boolean linked = false;
    /**
     * When set, types 1 and 2 resolve through buildUri to a search URI instead of the tag or
     * notebook notes URI.
     */
    private boolean useRemoteUri = false;
    private String tagClause = null;
    private String searchClause = null;
    private String contentClassClause = null;
    /**
     * Scratch calendar reused by the task setters; each call overwrites its time, and clones share
     * this instance.
     */
    private final Calendar calendar = Calendar.getInstance();
    private String subPath = null;
    private String taskClause = null;
    /**
     * Null until setItems runs, which keeps containsItem false.
     */
    private List<ContentClass> items = null;

    public NoteFilter(Account account) {
        this.account = account;
    }

    /**
     * Unlinked gives the search URI plus guid. Linked with a shared-notebook guid gives the linked
     * search URI plus that guid, added unescaped through appendEncodedPath, then guid. Linked
     * without one gives the business search URI plus guid, or null when returnNullBizUri is set.
     * Example: linked, linkedNotebookGuid "L", guid "g" gives the linked search URI followed by
     * /L/g.
     */
    @Nullable
    private Uri buildUri(boolean isLinked, boolean returnNullBizUri) {
        if (!isLinked) {
            return ProviderUris.SearchUris.searchUri.buildUpon().appendPath(guid).build();
        }

        if (linkedNotebookGuid != null) {
            return ProviderUris.LinkedSearchUris.linkedSearchUri.buildUpon()
                    .appendEncodedPath(linkedNotebookGuid).appendPath(guid)
                    .build();
        }

        if (returnNullBizUri) {
            return null;
        }

        return ProviderUris.LinkedSearchUris.businessSearchUri.buildUpon().appendPath(guid).build();
    }

    /**
     * A null or empty current clause is replaced; otherwise the new one is joined with a lowercase
     * " and ". Example: "a=1" then "b=2" leaves "a=1 and b=2".
     */
    public void addSearchClause(String clause) {
        if (!TextUtils.isEmpty(searchClause)) {
            searchClause += " and " + clause;
        } else {
            searchClause = clause;
        }
    }

    /**
     * Replaces any earlier task clause, including a subscription filter added before. Call
     * addSubscriptionFilter after this, not before. The start value is local midnight of the given
     * date in epoch milliseconds. Hour, minute, second and millisecond are all zeroed.
     */
    public void setTaskAvailability(Date date, long dueDate, boolean showCompleted) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTime().getTime();

        // Both branches build the same text apart from one space. Example with showCompleted true
        // and dueDate D: "(task_complete_date IS NULL  OR task_complete_date >= start) AND
        // task_date IS NOT NULL  AND (task_due_date<= D OR task_due_date IS NULL)". A dueDate of
        // zero or less drops the due bound.
        if (this.linked) {
            taskClause = "(task_complete_date IS NULL ";
            if (showCompleted) {
                taskClause += " OR task_complete_date >= " + start;
            }
            taskClause += ") AND task_date IS NOT NULL ";
            if (dueDate > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND (").append("task_due_date").append("<= ").append(dueDate).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        } else {
            taskClause = "(task_complete_date IS NULL ";
            if (showCompleted) {
                taskClause += "OR task_complete_date >= " + start;
            }
            taskClause += ") AND task_date IS NOT NULL ";
            if (dueDate > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND (").append("task_due_date").append("<= ").append(dueDate).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        }
    }

    /**
     * Unlinked filters are left unchanged. The rule is appended to any task clause T as "T AND
     * remote_notebooks.subscription_settings!=N", where N is the NONE level's value, or stands
     * alone when there is none.
     */
    public void addSubscriptionFilter() {
        if (this.linked) {
            String subscriptionClause = "remote_notebooks.subscription_settings!=" + NotificationLevel.NONE.getValue();
            if (TextUtils.isEmpty(taskClause)) {
                taskClause = subscriptionClause;
            } else {
                taskClause += " AND " + subscriptionClause;
            }
        }
    }

    public void setSubPath(String path) {
        this.subPath = path;
    }

    /**
     * Clauses go in the fixed order search, task, tag, content class, then the business rule, with
     * " AND " between them. Example: search "s" and tag "t" alone give "s AND t". With nothing set
     * and no business rule, the result is null rather than an empty string.
     */
    @Override
    public String getSelection() {
        StringBuilder selectionBuilder = new StringBuilder();

        boolean hasSelection = false;
        if (!TextUtils.isEmpty(searchClause)) {
            hasSelection = true;
            selectionBuilder.append(searchClause);
        }
        if (!TextUtils.isEmpty(taskClause)) {
            if (hasSelection) {
                selectionBuilder.append(" AND ");
            }

            hasSelection = true;
            selectionBuilder.append(taskClause);
        }

        if (!TextUtils.isEmpty(tagClause)) {
            if (hasSelection) {
                selectionBuilder.append(" AND ");
            }

            hasSelection = true;
            selectionBuilder.append(tagClause);
        }

        if (!TextUtils.isEmpty(contentClassClause)) {
            if (hasSelection) {
                selectionBuilder.append(" AND ");
            }
            hasSelection = true;
            selectionBuilder.append(contentClassClause);
        }

        // For these business views, only select the notes of the account's own business.
        if ((type == 7 || type == 15) && account.info().hasBusiness()) {
            if (hasSelection) {
                selectionBuilder.append(" AND ");
            }

            // This step comes last, so it does not set hasSelection. The business id is appended
            // unquoted, and syncModeSelection follows after its own AND.
            selectionBuilder.append("remote_notebooks").append(".").append("business_id").append("=")
                    .append(account.getInfo().getBusinessId()).append(" AND ").append(EvernoteProvider.syncModeSelection);
        }

        if (selectionBuilder.length() > 0) {
            return selectionBuilder.toString();
        } else {
            return null;
        }
    }

    @Override
    public NoteFilter clone() throws CloneNotSupportedException {
        return (NoteFilter) super.clone();
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NoteFilter)) {
            return false;
        }
        NoteFilter nf = (NoteFilter) o;
        if (nf == this) {
            return true;
        }
        // Selections and URIs are recomputed on every call, and type is not compared directly.
        // Filters of different types are equal when they yield the same selection, URI and guids.
        return TextUtils.equals(getSelection(), nf.getSelection())
                && TextUtils.equals(guid, nf.guid)
                && TextUtils.equals(linkedNotebookGuid, nf.linkedNotebookGuid)
                && TextUtils.equals(getUri(), nf.getUri())
                && account.equals(nf.account);
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public String getUri() {
        Uri uri = null;
        // Some cases append guid as a path segment and others do not. Types 8, 10 and any other
        // unlisted value fall to the default notes URI. Example: type 4, unlinked, guid "g" gives
        // the notes URI followed by /g, and type 5 gives /stack/g.
        switch (type) {
            case 0:
                uri = (!linked) ? ProviderUris.NoteUris.personalNotesUri : ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
            case 1:
                if (useRemoteUri) {
                    uri = buildUri(linked, false);
                    break;
                }
                Uri tagsUri = (!linked) ? ProviderUris.TagUris.tagsUri : ProviderUris.LinkedTagUris.linkedTagsUri;
                // Without a search clause the guid is part of the path.
                if (searchClause == null) {
                    uri = tagsUri.buildUpon().appendPath(guid).appendEncodedPath("notes").build();
                } else {
                    uri = tagsUri.buildUpon().appendEncodedPath("notes").build();
                }
                break;
            case 2:
                // The conditional binds first. With useRemoteUri, the result is buildUri alone;
                // otherwise the notebook URI, linked or not, gets /guid/notes appended.
                uri = (useRemoteUri) ? buildUri(linked, false) : ((!linked) ? ProviderUris.NotebookUris.notebooksUri : ProviderUris.LinkedNotebookUris.linkedNotebooksUri)
                        .buildUpon().appendPath(guid).appendEncodedPath("notes").build();
                break;
            case 3:
                // Passing true lets this case yield null when the filter is linked without a
                // shared-notebook guid, and getUri then returns null.
                uri = buildUri(linked, true);
                break;
            case 4:
                uri = (!linked) ? ProviderUris.NoteUris.notesUri : ProviderUris.LinkedNoteUris.daldaRoUri;
                uri = uri.buildUpon().appendPath(guid).build();
                break;
            case 5:
                uri = (!linked) ? ProviderUris.NoteUris.notesUri : ProviderUris.LinkedNoteUris.daldaRoUri;
                uri = uri.buildUpon().appendEncodedPath("stack").appendPath(guid).build();
                break;
            case 6:
                uri = ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
            case 7:
                uri = ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
            case 9:
                uri = buildUri(true, false);
                break;
            case 11:
                uri = (!linked) ? ProviderUris.NoteUris.relatedNotesUri : ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
            case 12:
                uri = (!linked) ? ProviderUris.NoteUris.relatedNotesAlternateUri
                        .buildUpon().appendPath(guid).appendPath(subPath).build()
                        : ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
            case 13:
                uri = ProviderUris.NoteUris.accountNotesUri;
                break;
            case 14:
                uri = ProviderUris.NoteUris.inactiveNotesUri;
                break;
            case 15:
                uri = ProviderUris.LinkedNoteUris.inactiveDaldaRoUri;
                break;
            case 16:
                uri = ProviderUris.getNotesUri(true, linked).buildUpon().appendPath(guid).build();
                break;
            case 17:
                uri = ProviderUris.SearchUris.searchAllUri.buildUpon().appendPath(guid).build();
                break;
            default:
                uri = (!linked) ? ProviderUris.NoteUris.notesUri : ProviderUris.LinkedNoteUris.daldaRoUri;
                break;
        }

        return (uri == null) ? null : uri.toString();
    }

    public String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    /**
     * Uses guid but not account, where equals uses both. Every pair that equals matches still
     * shares selection, guid, linked guid and URI, so equal filters hash alike.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getSelection(), guid, linkedNotebookGuid, getUri()});
    }

    /**
     * Matching follows ContentClass.equals through List.contains.
     */
    public boolean containsItem(ContentClass contentClass) {
        return items != null && items.contains(contentClass);
    }

    public boolean isSpecialType() {
        return this.type == 15 || this.type == 14;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean hasTaskClause() {
        return !TextUtils.isEmpty(taskClause);
    }

    /**
     * True only when the type is 1 and the guids match; TextUtils.equals counts two nulls as
     * equal.
     */
    public boolean isNotebookGuid(String guid) {
        return 1 == this.type && TextUtils.equals(this.guid, guid);
    }

    /**
     * An empty list is stored but returns before contentClassClause is touched, so any clause from
     * an earlier non-empty call stays. The column prefix follows linked at call time, and
     * DatabaseUtils quotes and escapes each value. Example: on an unlinked filter, values x and y
     * give "notes.content_class IN ('x','y')", and x alone gives "notes.content_class = 'x'".
     */
    public void setItems(@NonNull List<ContentClass> items) {
        this.items = items;
        if (this.items.isEmpty()) {
            return;
        }
        String key = linked ? "linked_notes.content_class" : "notes.content_class";

        if (items.size() == 1) {
            contentClassClause = key + " = " + DatabaseUtils.sqlEscapeString(items.get(0).getValue());
        } else {
            StringBuilder sb = new StringBuilder("(");
            DatabaseUtils.appendEscapedSQLString(sb, items.get(0).getValue());
            for (int i = 1; i < this.items.size(); i++) {
                sb.append(",");
                DatabaseUtils.appendEscapedSQLString(sb, items.get(i).getValue());
            }
            sb.append(")");
            contentClassClause = key + " IN " + sb.toString();
        }
    }

    public void setItemsArray(ContentClass... items) {
        setItems(Arrays.asList(items));
    }


    /**
     * Passes linked as true when linkedNotebookGuid is non-empty, and useRemoteUri as false.
     */
    public void setTypeGuid(int type, String guid, String linkedNotebookGuid) {
        setFilter(type, guid, linkedNotebookGuid, false, !TextUtils.isEmpty(linkedNotebookGuid));
    }

    /**
     * Type 10 becomes linked type 1 through setTypeWithLinked, which leaves linkedNotebookGuid and
     * useRemoteUri at their earlier values. For other types, linked is forced on for 6, 7, 9 and
     * 15, or for a non-empty shared-notebook guid, so passing false cannot clear it.
     */
    public void setFilter(int type, String guid, String linkedNotebookGuid, boolean useRemoteUri, boolean linked) {
        if (type == 10) {
            setTypeWithLinked(1, guid, true);
        } else {
            this.type = type;
            this.guid = guid;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.useRemoteUri = useRemoteUri;
            this.linked = !TextUtils.isEmpty(linkedNotebookGuid)
                    || (type == 6)
                    || (type == 7)
                    || (type == 9)
                    || (type == 15)
                    || linked;
        }
    }

    /**
     * Sets only type, guid and linked; the old linkedNotebookGuid and useRemoteUri still steer
     * getUri.
     */
    public void setTypeWithLinked(int type, String guid, boolean linked) {
        if(type == 10) {
            type = 1;
        }
        this.type = type;
        this.guid = guid;
        this.linked = linked;
    }

    /**
     * True gives business type 7, linked; false gives type 0, unlinked. Both clear guid.
     */
    public void setLinkedScope(boolean setBusinessScope) {
        if (setBusinessScope && !setBusinessScope) {
            throw new IllegalArgumentException("Business notes are always linked");
        }

        if (setBusinessScope) {
            setTypeWithLinked(7, null, true);
        } else {
            setTypeWithLinked(0, null, setBusinessScope);
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTagClause(String tagClause) {
        this.tagClause = tagClause;
    }

    /**
     * Replaces taskClause with tasks that have no due date. Example with showCompletedNotes false:
     * "task_due_date IS NULL AND (task_complete_date IS NULL ) AND task_date IS NOT NULL ". With
     * it true, tasks completed at or after start also match.
     */
    public void setNoDueDate(Date date, boolean showCompletedNotes) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTime().getTime();

        if (this.linked) {
            taskClause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompletedNotes) {
                taskClause += "OR task_complete_date >= " + start;
            }
            taskClause += ") AND task_date IS NOT NULL ";
        } else {
            taskClause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompletedNotes) {
                taskClause += "OR task_complete_date >= " + start;
            }
            taskClause += ") AND task_date IS NOT NULL ";
        }
    }

    /**
     * Replaces taskClause with tasks that have a due date; each of the inclusive bounds start and
     * end applies only when it is above zero. Example: unlinked, start 100, end 200,
     * showCompletedNotes false gives "task_due_date IS NOT NULL AND (task_complete_date IS NULL)
     * AND task_due_date>= 100 AND task_due_date<= 200". today serves only as the completion
     * cutoff.
     */
    public void setTaskDueRange(long start, long end, Date date, boolean showCompletedNotes) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long today = calendar.getTime().getTime();
        if (this.linked) {
            taskClause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL ";
            if (showCompletedNotes) {
                taskClause += " OR task_complete_date >= " + today;
            }
            taskClause += ")";
            if (start > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND ").append("task_due_date").append(">= ").append(start).toString();
            }
            if (end > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND ").append("task_due_date").append("<= ").append(end).toString();
            }
        } else {
            taskClause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL";
            if (showCompletedNotes) {
                taskClause += " OR task_complete_date >= " + today;
            }
            taskClause += ")";
            if (start > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND ").append("task_due_date").append(">= ").append(start).toString();
            }
            if (end > 0) {
                taskClause = new StringBuilder().append(taskClause).append(" AND ").append("task_due_date").append("<= ").append(end).toString();
            }
        }
    }
}
