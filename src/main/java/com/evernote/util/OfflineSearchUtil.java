/*
 * Turns a search-grammar string and a typed query into a UNION of SQLite SELECTs over local note,
 * notebook and tag tables, and also wraps remote note searches and type-ahead suggestion requests.
 * tokenizeWithWildcards splits the grammar with TOKEN_PATTERN, and the field terms such as tag:,
 * latitude:, created: and source: are collected in a SearchFilter. getOfflineSearchQuery then
 * turns that filter into the same chain of JOIN and WHERE fragments for each SELECT it builds,
 * using the private clause helpers. The SQL text and its bind arguments are built side by side, so
 * every fragment that adds a ? must be paired with an argument appended to whereArgs at the same
 * position. The network methods pick a linked-notebook, business or personal session, run one
 * request and close any sync connection they opened.
 */
package com.evernote.util;

import app.search.SearchResultPage;
import app.search.NoteCountOptions;
import app.search.SuggestionQuery;
import app.search.SuggestionSpec;
import edam.TypeAheadResponse;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.SearchHelper;

import errors.ClaimAlreadyLinkedException;
import errors.EvernoteApiException;
import logging.Logger2;
import io.reactivex.Maybe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineSearchUtil {
    protected static final Logger2 LOG = new Logger2(OfflineSearchUtil.class.getSimpleName(), null);

    /**
     * Pattern used by tokenizeWithWildcards() to parse a search grammar string into individual search
     * terms.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(-?((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]+(:((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]*)))?\\*?)))-*");

    /**
     * Pattern used by hasFieldPrefix() to determine if a search term begins with a
     * field prefix (e.g., "latitude:", "tag:", etc.).
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");

    /**
     * tokenizeWithWildcards checks each term against this list, ignoring case, and leaves a
     * matching term without an added '*'.
     */
    public static final List<String> STOP_WORDS = Collections.unmodifiableList(Arrays
            .asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if",
                    "in", "into", "is", "it", "no", "not", "of", "on", "or", "such",
                    "that", "the", "their", "then", "there", "these", "they", "this",
                    "to", "was", "will", "with"));

    /**
     * Holds the filter values that getOfflineSearchQuery collects from the field terms of a search
     * grammar. Each list feeds one WHERE condition, and the has...Filter methods decide whether
     * that condition is emitted at all.
     */
    public static class SearchFilter {
        public ArrayList<String> tags = new ArrayList<String>();

        /**
         * Holds the whole trimmed term including its prefix, for example -updated:week. When
         * several date terms appear, the last one parsed replaces the earlier ones.
         */
        public String dateFilter;

        /**
         * Holds bounds from latitude: and -latitude: terms alike. Both signs land in the same list
         * and act as plain range ends once the list is sorted.
         */
        public ArrayList<Double> latitudes = new ArrayList<Double>(2);

        public ArrayList<Double> longitudes = new ArrayList<Double>(2);

        /**
         * Holds LIKE patterns such as image%, which are uppercased when bound as arguments.
         */
        public ArrayList<String> resourceMimeTypes = new ArrayList<String>();

        /**
         * Holds source values in which each '*' has already been turned into the LIKE wildcard
         * '%'.
         */
        public ArrayList<String> sources = new ArrayList<String>();

        public boolean hasDateFilter() {
            return !TextUtils.isEmpty(dateFilter);
        }

        public boolean hasLocationFilter() {
            // Needs at least two values on each axis, because the location clause binds two
            // latitude and two longitude bounds. A single latitude term alone emits no location
            // condition.
            return latitudes.size() >= 2 && longitudes.size() >= 2;
        }

        public boolean hasResourceFilter() {
            return !resourceMimeTypes.isEmpty();
        }

        public boolean hasSourceFilter() {
            return !sources.isEmpty();
        }

        public boolean hasTagFilter() {
            return !tags.isEmpty();
        }

        /*
         * Helper to parse a date query term, e.g., "updated:year" into a tuple
         * that represents a date field name and a query constraint that the field
         * must apply to.
         */
        public String[] getDateParams(boolean daldaRo) {
            // Returns {column, operator, epoch millis}, or null when there is no date term or the
            // yyyyMMdd value fails to parse. On null, callers leave out the date condition.
            if (!hasDateFilter()) {
                return null;
            }

            String[] params = new String[3];

            // Any term containing created selects the created column; every other date term falls
            // back to updated.
            params[0] = dateFilter.contains("created") ? "created" : "updated";
            // A negated term such as -created:month becomes created <= the start of this month,
            // matching notes older than the bound. A plain term gives >= and matches notes since
            // the bound.
            params[1] = dateFilter.startsWith("-") ? " <= " : " >= ";

            try {
                // Only the segment after the first colon is read, so created:week-1 gives week-1.
                String terms[] = dateFilter.split(":");
                String date = terms[1];
                // The calendar starts at local midnight today, and only date fields are changed
                // below, so "day" means "since the start of today".
                Calendar c = new GregorianCalendar();
                c.setTimeInMillis(TimeUtils.getStartOfDayMillis(c));
                switch (date) {
                    case "day": /* uses initialized values */
                        break;
                    case "day-1":
                        c.add(Calendar.DATE, -1);
                        break;
                    case "week":
                        // Moves to Monday of the week the calendar currently falls in, keeping
                        // midnight.
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "week-1":
                        // Steps back one week first, so the result is Monday of the previous week.
                        c.add(Calendar.WEEK_OF_MONTH, -1);
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "month":
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case "month-1":
                        c.add(Calendar.MONTH, -1);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case "year":
                        // Keeps the current year and resets month and day, giving the first day of
                        // the year at local midnight.
                        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
                        break;
                    case "year-1":
                        c.add(Calendar.YEAR, -1);
                        c.set(Calendar.MONTH, Calendar.JANUARY);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    default: /* date parameter is in format yyyyMMdd */
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        // An eight-digit value is parsed in the default time zone, giving that
                        // day's local midnight. Any other text, such as an unknown keyword, throws
                        // ParseException here and the method returns null.
                        c.setTime(dateFormat.parse(date));
                }
                // Stored as the decimal string of epoch milliseconds. Callers append it straight
                // into the SQL text instead of binding it as an argument.
                params[2] = String.valueOf(c.getTimeInMillis());
            } catch (ParseException e) {
                LOG.error("getDateParams()::error", e);
                return null;
            }
            return params;
        }

        public ArrayList<Double> getSortedLatitudes() {
            // Sorts the filter's own list in place and returns that same list. Callers read only
            // indexes 0 and 1, which are then the two smallest values.
            Collections.sort(latitudes);
            return latitudes;
        }

        public ArrayList<Double> getSortedLongitudes() {
            Collections.sort(longitudes);
            return longitudes;
        }

        public String[] getTagsArray() {
            // Returns null rather than an empty array. Every caller asks only after hasTagFilter()
            // is true.
            if (tags.isEmpty()) {
                return null;
            }

            String[] subQueryTags = new String[tags.size()];
            tags.toArray(subQueryTags);
            return subQueryTags;
        }

    }

    /**
     * Copies the text, collapsing runs of whitespace, dropping leading whitespace and
     * surrounding every CJK character with spaces.
     */
    public static StringBuilder spaceCjkCharacters(StringBuilder text) {
        int length = text.length();
        StringBuilder result = new StringBuilder();
        // Starting as if a space had just been written drops leading whitespace and lets a CJK
        // char at the start skip its leading separator.
        boolean lastWasSpace = true;
        for (int index = 0; index < length; index++) {
            char ch = text.charAt(index);
            // A no-break space counts as whitespace here, though Character.isWhitespace does not
            // report it.
            boolean isSpace = Character.isWhitespace(ch) || ch == '\u00a0';
            // A whitespace char is written only when the previous output was not whitespace. A run
            // therefore keeps just its first char, unchanged, so a tab stays a tab.
            if (!isSpace || !lastWasSpace) {
                if (isCjkCodePoint(ch)) {
                    // For example, ab中文 c becomes ab 中 文 c. 中 gets a leading space because b was
                    // not a space, each CJK char gets a space after it, and the real space that
                    // follows is dropped as part of a run.
                    if (!lastWasSpace) {
                        result.append(" ");
                    }
                    result.append(ch);
                    // No space is added after a CJK char in the last position, so the result never
                    // ends with an added space.
                    if (index + 1 < length) {
                        result.append(" ");
                    }
                    // Marking the output as ending in a space stops the next whitespace from being
                    // doubled and the next CJK char from adding its own leading space.
                    lastWasSpace = true;
                } else {
                    result.append(ch);
                    lastWasSpace = isSpace;
                }
            }
        }
        return result;
    }

    /**
     * Builds up to four SELECTs, each returning type, name, query and is_business: tag names (type
     * '2'), notebook names (type '3'), remote_notebooks rows for daldaRo (type '5') and note
     * titles (type '6'). searchQuery is the text matched with LIKE, queryString is the grammar
     * parsed for filters, and notebookGuidQuery limits results to one notebook. An empty
     * searchQuery builds no SELECT at all. business or daldaRo switches the tables to their linked
     * form.
     */
    public static SearchHelper.SearchQuery getOfflineSearchQuery(Account mAcct, String searchQuery, String notebookGuidQuery, String queryString, boolean business, boolean daldaRo, boolean isAll) {
        LOG.debug("getOfflineSearchQuery()" + "searchBoxQuery:" + searchQuery + " notebookGuid:"
                + notebookGuidQuery + " searchGrammar:" + queryString + " isLinked?:" + daldaRo
                + " isBusiness?:" + business, null);

        SearchFilter f = new SearchFilter();

        // for each search term
        for (String searchTerm : tokenize(queryString)) {
            // if it's a filter, record it in SearchFilter
            if (hasFieldPrefix(searchTerm)) {
                // Quotes are stripped only after the prefix test, so tag:"my work" becomes tag:my
                // work. Field terms never get an added '*' because they contain ':'.
                String trimmedTerm = searchTerm.replace("\"", "").trim();
                if (trimmedTerm.startsWith("tag:")) {
                    // Only the positive tag: form is read. -tag: and any prefix not listed below
                    // are dropped without effect.
                    f.tags.add(trimmedTerm.substring(4).trim());
                } else if (trimmedTerm.startsWith("latitude:")) {
                    // Each offset skips its prefix: latitude: is 9 chars, -latitude: 10,
                    // longitude: 10 and -longitude: 11.
                    addCoordinate(f.latitudes, trimmedTerm.substring(9));
                } else if (trimmedTerm.startsWith("-latitude:")) {
                    addCoordinate(f.latitudes, trimmedTerm.substring(10));
                } else if (trimmedTerm.startsWith("longitude:")) {
                    addCoordinate(f.longitudes, trimmedTerm.substring(10));
                } else if (trimmedTerm.startsWith("-longitude:")) {
                    addCoordinate(f.longitudes, trimmedTerm.substring(11));
                } else if (trimmedTerm.startsWith("updated:") || trimmedTerm.startsWith("-updated:")
                        || trimmedTerm.startsWith("-created:") || trimmedTerm.startsWith("created:")) {
                    f.dateFilter = trimmedTerm;
                } else if (trimmedTerm.startsWith("resource:")) {
                    // Only image and audio map to a pattern; a resource: term naming anything else
                    // adds no filter.
                    if (trimmedTerm.contains("image")) {
                        f.resourceMimeTypes.add("image%");
                    } else if (trimmedTerm.contains("audio")) {
                        f.resourceMimeTypes.add("audio%");
                    }
                } else if (trimmedTerm.startsWith("source:")) {
                    // parts[1] is the text between the first and second colon, so source:mobile.*
                    // yields the pattern mobile.%.
                    String[] parts = trimmedTerm.split(":");
                    String source = parts[1].replace("*", "%");
                    f.sources.add(source);
                }
            }
        }

        // combine filter clauses and search clause for query
        ArrayList<String> whereArgs = new ArrayList<>();
        // Computed once and shared by the tag, notebook and title SELECTs. A null result keeps the
        // date condition out of all three.
        String[] dateParams = f.getDateParams(business);
        String[] resourceMimeTypes, sources;

        // These arrays are built only when non-empty. Each is used only inside a hasResourceFilter
        // or hasSourceFilter block, so the null values are never iterated.
        if (f.resourceMimeTypes.isEmpty()) {
            resourceMimeTypes = null;
        } else {
            resourceMimeTypes = new String[f.resourceMimeTypes.size()];
            f.resourceMimeTypes.toArray(resourceMimeTypes);
        }
        if (f.sources.isEmpty()) {
            sources = null;
        } else {
            sources = new String[f.sources.size()];
            f.sources.toArray(sources);
        }

        // business and linked notes are both kept in the linked tables
        boolean linkedTables = business || daldaRo;
        // These names serve the tag and title SELECTs and the shared date and active conditions.
        // The notebook SELECT picks its own names from daldaRo; they match these there because
        // that SELECT runs only when business is false.
        String notesTable = linkedTables ? "linked_notes" : "notes";
        String tagsTable = linkedTables ? "linked_tags_table" : "tags_table";
        String notebooksTable = linkedTables ? "remote_notebooks" : "notebooks";
        String notebookNameColumn = linkedTables ? "share_name" : "name";
        StringBuilder tagsFilter = null, notebookFilter = null, linkedFilter = null, noteTitleFilter = null;

        // The tag SELECT is built only when the grammar has no tag: term and the typed query is
        // non-empty.
        if (!f.hasTagFilter() && !TextUtils.isEmpty(searchQuery)) {
            String tableTag = linkedTables ? "linked_tags_table" : "tags_table";
            String noteTag = linkedTables ? "linked_note_tag" : "note_tag";
            String notes = linkedTables ? "linked_notes" : "notes";
            // sqlEscapeString wraps the value in single quotes, so these columns read as the text
            // literals '1' or '0' and '2'.
            String isBusiness = DatabaseUtils.sqlEscapeString(String.valueOf(business ? 1 : 0));
            String isAll1 = DatabaseUtils.sqlEscapeString(String.valueOf(2));

            String sql = StringUtils.joinNonEmpty("", "SELECT ", isAll1, " AS type, ", tableTag, ".", "name", " AS name, ",
                    tableTag, ".", "guid", " AS query, ", isBusiness, " AS is_business FROM ", tableTag,
                    " JOIN ", noteTag, " ON (", noteTag, ".", "tag_guid", "=", tableTag, ".", "guid",
                    ") JOIN ", notes, " ON (", notes, ".", "guid", "=", noteTag, ".", "note_guid", ") ");
            tagsFilter = new StringBuilder(sql);

            boolean foundWhere = false;
            // if searching for notes that have resources with filtered mime types, then
            // a resource JOIN clause is needed
            if (f.hasResourceFilter()) {
                // Every JOIN must be appended before the first WHERE fragment. That is why the
                // resource join comes here and its mime condition only later.
                tagsFilter.append(resourceJoinClause(linkedTables));
            }

            // notebookWhereClause begins with a fixed WHERE, so it must be the first condition.
            // Setting foundWhere makes every later fragment open with AND instead.
            if (!TextUtils.isEmpty(notebookGuidQuery)) {
                tagsFilter.append(notebookJoinClause(linkedTables));
                tagsFilter.append(notebookWhereClause(linkedTables));
                whereArgs.add(notebookGuidQuery);
                foundWhere = true;
            }

            if (f.hasSourceFilter()) {
                // Each helper is told whether a WHERE already exists. Its placeholders are filled
                // by the arguments appended right after it, in the same order.
                tagsFilter.append(sourceClause(foundWhere, linkedTables, f.sources.size()));
                Collections.addAll(whereArgs, sources);
                foundWhere = true;
            }

            if (f.hasResourceFilter()) {
                tagsFilter.append(mimeTypeClause(foundWhere, linkedTables, f.resourceMimeTypes.size()));
                for (String mimeType : resourceMimeTypes) {
                    // image% is bound as IMAGE%, which still matches values like image/png because
                    // SQLite LIKE ignores ASCII case by default.
                    whereArgs.add(mimeType.toUpperCase());
                }
                foundWhere = true;
            }

            if (f.hasLocationFilter()) {
                if (foundWhere) {
                    tagsFilter.append(" AND ");
                } else {
                    tagsFilter.append(" WHERE ");
                    foundWhere = true;
                }
                tagsFilter.append(latitudeLongitudeClause(linkedTables));
                // After sorting, indexes 0 and 1 hold the two smallest values. With latitude:40
                // and -latitude:30 the args are 30.0 then 40.0, so the clause reads latitude >=
                // 30.0 AND latitude <= 40.0.
                List<Double> latitudes = f.getSortedLatitudes();
                List<Double> longitudes = f.getSortedLongitudes();
                whereArgs.add(String.valueOf(latitudes.get(0)));
                whereArgs.add(String.valueOf(latitudes.get(1)));
                whereArgs.add(String.valueOf(longitudes.get(0)));
                whereArgs.add(String.valueOf(longitudes.get(1)));
            }

            if (f.hasDateFilter() && dateParams != null) {
                if (foundWhere) {
                    tagsFilter.append(" AND ");
                } else {
                    tagsFilter.append(" WHERE ");
                    foundWhere = true;
                }
                // Appends, for example, notes.updated >= followed by the millisecond literal; no
                // argument is added for it.
                tagsFilter.append(notesTable).append(".").append(dateParams[0]).append(dateParams[1])
                        .append(dateParams[2]);
            }

            // Every SELECT ends with the active-note and LIKE conditions, so the last argument of
            // each SELECT is its %query% pattern.
            if (foundWhere) {
                tagsFilter.append(" AND ");
            } else {
                tagsFilter.append(" WHERE ");
            }
            tagsFilter.append(notesTable).append(".").append("is_active").append(" = 1 AND ");
            tagsFilter.append(tagsTable).append(".").append("name").append(" LIKE ?");
            // Grouping by name folds the many note rows joined to one tag into a single row.
            tagsFilter.append(" GROUP BY ").append(tagsTable).append(".").append("name");
            // The typed text is trimmed and wrapped in %, so " work " becomes %work% and matches
            // anywhere in the name. A % or _ typed by the user keeps its LIKE meaning.
            whereArgs.add("%" + searchQuery.trim() + "%");
        }

        // The notebook SELECT needs no notebook scope, a non-empty query and a non-business
        // search. Unlike the tag SELECT, it applies a tag filter through a tag join.
        if (TextUtils.isEmpty(notebookGuidQuery) && !TextUtils.isEmpty(searchQuery) && !business) {
            String tableNotebook = daldaRo ? "remote_notebooks" : "notebooks";
            String notebookColumn = daldaRo ? "share_name" : "name";
            String notes = daldaRo ? "linked_notes" : "notes";
            String isBusiness = DatabaseUtils.sqlEscapeString(String.valueOf(business ? 1 : 0));
            // Local notebooks key on guid and remote_notebooks on notebook_guid, so this name is
            // used both for the selected query column and for the join.
            String notebookGuid = daldaRo ? "notebook_guid" : "guid";
            String isAll3 = DatabaseUtils.sqlEscapeString(String.valueOf(3));

            String sql = StringUtils.joinNonEmpty("", "SELECT ", isAll3, " AS type, ", tableNotebook, ".",
                    notebookColumn, " AS name, ", tableNotebook, ".", notebookGuid, " AS query, ",
                    isBusiness, " AS is_business FROM ", tableNotebook,
                    " JOIN ", notes, " ON (", notes, ".", "notebook_guid", "=", tableNotebook, ".", notebookGuid, ") ");
            notebookFilter = new StringBuilder(sql);

            boolean foundWhere = false;
            // if searching for notes that have resources with filtered mime types, then
            // a resource JOIN clause is needed
            if (f.hasResourceFilter()) {
                notebookFilter.append(resourceJoinClause(linkedTables));
            }

            // tagNameInClause gets false because no condition precedes it in this SELECT. Tags are
            // uppercased to match UPPER(name) IN (...).
            if (f.hasTagFilter()) {
                notebookFilter.append(tagJoinClause(linkedTables));
                notebookFilter.append(tagNameInClause(false, linkedTables, f.tags.size()));
                for (String tag : f.getTagsArray()) {
                    whereArgs.add(tag.toUpperCase());
                }
                foundWhere = true;
            }

            if (f.hasSourceFilter()) {
                notebookFilter.append(sourceClause(foundWhere, linkedTables, f.sources.size()));
                Collections.addAll(whereArgs, sources);
                foundWhere = true;
            }

            if (f.hasResourceFilter()) {
                notebookFilter.append(mimeTypeClause(foundWhere, linkedTables, f.resourceMimeTypes.size()));
                for (String mimeType : resourceMimeTypes) {
                    whereArgs.add(mimeType.toUpperCase());
                }
                foundWhere = true;
            }

            if (f.hasLocationFilter()) {
                if (foundWhere) {
                    notebookFilter.append(" AND ");
                } else {
                    notebookFilter.append(" WHERE ");
                    foundWhere = true;
                }
                notebookFilter.append(latitudeLongitudeClause(linkedTables));
                List<Double> latitudes = f.getSortedLatitudes();
                List<Double> longitudes = f.getSortedLongitudes();
                whereArgs.add(String.valueOf(latitudes.get(0)));
                whereArgs.add(String.valueOf(latitudes.get(1)));
                whereArgs.add(String.valueOf(longitudes.get(0)));
                whereArgs.add(String.valueOf(longitudes.get(1)));
            }

            if (f.hasDateFilter() && dateParams != null) {
                if (foundWhere) {
                    notebookFilter.append(" AND ");
                } else {
                    notebookFilter.append(" WHERE ");
                    foundWhere = true;
                }
                notebookFilter.append(notesTable).append(".").append(dateParams[0]).append(dateParams[1])
                        .append(dateParams[2]);
            }

            if (foundWhere) {
                notebookFilter.append(" AND ");
            } else {
                notebookFilter.append(" WHERE ");
            }
            notebookFilter.append(notesTable).append(".").append("is_active").append(" = 1 AND ");
            notebookFilter.append(notebooksTable).append(".").append(notebookNameColumn).append(" LIKE ?");
            notebookFilter.append(" GROUP BY ").append(notebooksTable).append(".").append(notebookNameColumn);
            whereArgs.add("%" + searchQuery.trim() + "%");
        }

        if (!TextUtils.isEmpty(searchQuery)) {
            if (TextUtils.isEmpty(notebookGuidQuery)) {
                if (daldaRo) {
                    // The daldaRo SELECT lists remote_notebooks rows with the literal type '5' and
                    // an unquoted 1 or 0 for is_business.
                    String sql = StringUtils.joinNonEmpty("", "SELECT ", "'5'", " AS type, ",
                            "remote_notebooks", ".", "share_name", " AS name, ",
                            "remote_notebooks", ".", "notebook_guid", " AS query, ",
                            String.valueOf(business ? 1 : 0), " AS is_business FROM ",
                            "remote_notebooks", " JOIN ");
                    linkedFilter = new StringBuilder(sql);
                    linkedFilter.append("linked_notes").append(" ON (").append("linked_notes").append(".");
                    linkedFilter.append("notebook_guid").append("=").append("remote_notebooks").append(".");
                    // The builder is turned into a string and rebuilt, keeping the same text, and
                    // the filter fragments are appended to it.
                    sql = linkedFilter.append("notebook_guid").append(") ").toString();
                    linkedFilter = new StringBuilder(sql);

                    boolean foundWhere = false;

                    // These fragments always use the linked tables, whatever business is.
                    if (f.hasResourceFilter()) {
                        linkedFilter.append(resourceJoinClause(true));
                    }

                    if (f.hasTagFilter()) {
                        linkedFilter.append(tagJoinClause(true));
                        linkedFilter.append(tagNameInClause(false, true, f.tags.size()));
                        for (String tag : f.getTagsArray()) {
                            whereArgs.add(tag.toUpperCase());
                        }
                        foundWhere = true;
                    }

                    if (f.hasSourceFilter()) {
                        linkedFilter.append(sourceClause(foundWhere, true, f.sources.size()));
                        Collections.addAll(whereArgs, sources);
                        foundWhere = true;
                    }

                    if (f.hasResourceFilter()) {
                        linkedFilter.append(mimeTypeClause(foundWhere, true, f.resourceMimeTypes.size()));
                        for (String mimeType : resourceMimeTypes) {
                            whereArgs.add(mimeType.toUpperCase());
                        }
                        foundWhere = true;
                    }

                    if (f.hasLocationFilter()) {
                        if (foundWhere) {
                            linkedFilter.append(" AND ");
                        } else {
                            linkedFilter.append(" WHERE ");
                            foundWhere = true;
                        }
                        linkedFilter.append(latitudeLongitudeClause(true));
                        List<Double> latitudes = f.getSortedLatitudes();
                        List<Double> longitudes = f.getSortedLongitudes();
                        whereArgs.add(String.valueOf(latitudes.get(0)));
                        whereArgs.add(String.valueOf(latitudes.get(1)));
                        whereArgs.add(String.valueOf(longitudes.get(0)));
                        whereArgs.add(String.valueOf(longitudes.get(1)));
                    }

                    // Here the date bound is computed again for the linked tables. It carries the
                    // same values as dateParams, because getDateParams does not use its argument.
                    if (f.hasDateFilter()) {
                        String[] linkedDateParams = f.getDateParams(true);
                        if (linkedDateParams != null) {
                            if (foundWhere) {
                                linkedFilter.append(" AND ");
                            } else {
                                linkedFilter.append(" WHERE ");
                                foundWhere = true;
                            }
                            linkedFilter.append("linked_notes").append(".").append(linkedDateParams[0]).append(linkedDateParams[1])
                                    .append(linkedDateParams[2]);
                        }
                    }

                    if (foundWhere) {
                        linkedFilter.append(" AND ");
                    } else {
                        linkedFilter.append(" WHERE ");
                    }
                    linkedFilter.append("linked_notes").append(".").append("is_active").append(" = 1 AND ");
                    // Keeps sync_mode 1 or 2 only. business_id must equal the account's business
                    // id when business is true and differ from it otherwise; the id is written
                    // into the SQL as a literal.
                    linkedFilter.append("sync_mode").append(" IN  (1,2) AND ").append("business_id");
                    linkedFilter.append(business ? " = " : " != ");
                    linkedFilter.append(String.valueOf(mAcct.getAccountInfo().getBusinessId()));
                    linkedFilter.append(" AND ");
                    linkedFilter.append("remote_notebooks");
                    linkedFilter.append(".").append("share_name").append(" LIKE ?").append(" GROUP BY ");
                    linkedFilter.append("remote_notebooks").append(".").append("share_name");
                    whereArgs.add("%" + searchQuery.trim() + "%");
                }
            }

            // The title SELECT is built whenever the typed query is non-empty, with or without a
            // notebook scope.
            String sql = StringUtils.joinNonEmpty("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(6)), " AS type, ",
                    notesTable, ".", "title", " AS name, ", notesTable, ".", "guid", " AS query, ",
                    DatabaseUtils.sqlEscapeString(String.valueOf(business ? 1 : 0)), " AS is_business FROM ", notesTable);
            noteTitleFilter = new StringBuilder(sql);

            boolean foundWhere = false;

            // The resource, notebook and tag joins are all appended before notebookWhereClause,
            // whose WHERE must come first among the conditions.
            if (f.hasResourceFilter()) {
                noteTitleFilter.append(resourceJoinClause(linkedTables));
            }

            if (!TextUtils.isEmpty(notebookGuidQuery)) {
                noteTitleFilter.append(notebookJoinClause(linkedTables));
            }

            if (f.hasTagFilter()) {
                noteTitleFilter.append(tagJoinClause(linkedTables));
            }

            if (!TextUtils.isEmpty(notebookGuidQuery)) {
                noteTitleFilter.append(notebookWhereClause(linkedTables));
                whereArgs.add(notebookGuidQuery);
                foundWhere = true;
            }

            if (f.hasTagFilter()) {
                // foundWhere may already be true here from the notebook scope, so the tag IN list
                // can start with AND.
                noteTitleFilter.append(tagNameInClause(foundWhere, linkedTables, f.tags.size()));
                for (String tag : f.getTagsArray()) {
                    whereArgs.add(tag.toUpperCase());
                }
                foundWhere = true;
            }

            if (f.hasSourceFilter()) {
                noteTitleFilter.append(sourceClause(foundWhere, linkedTables, f.sources.size()));
                Collections.addAll(whereArgs, sources);
                foundWhere = true;
            }

            if (f.hasResourceFilter()) {
                noteTitleFilter.append(mimeTypeClause(foundWhere, linkedTables, f.resourceMimeTypes.size()));
                for (String mimeType : resourceMimeTypes) {
                    whereArgs.add(mimeType.toUpperCase());
                }
                foundWhere = true;
            }

            if (f.hasLocationFilter()) {
                if (foundWhere) {
                    noteTitleFilter.append(" AND ");
                } else {
                    noteTitleFilter.append(" WHERE ");
                    foundWhere = true;
                }
                noteTitleFilter.append(latitudeLongitudeClause(linkedTables));
                List<Double> latitudes = f.getSortedLatitudes();
                List<Double> longitudes = f.getSortedLongitudes();
                whereArgs.add(String.valueOf(latitudes.get(0)));
                whereArgs.add(String.valueOf(latitudes.get(1)));
                whereArgs.add(String.valueOf(longitudes.get(0)));
                whereArgs.add(String.valueOf(longitudes.get(1)));
            }


            if (f.hasDateFilter() && dateParams != null) {
                if (foundWhere) {
                    noteTitleFilter.append(" AND ");
                } else {
                    noteTitleFilter.append(" WHERE ");
                    foundWhere = true;
                }
                noteTitleFilter.append(notesTable).append(".").append(dateParams[0]).append(dateParams[1])
                        .append(dateParams[2]);
            }

            if (foundWhere) {
                noteTitleFilter.append(" AND ");
            } else {
                noteTitleFilter.append(" WHERE ");
            }
            noteTitleFilter.append(notesTable).append(".").append("is_active").append(" = 1 AND ");
            noteTitleFilter.append(notesTable).append(".").append("title").append(" LIKE ?");
            // Rows are grouped by title, so notes that share a title give one row.
            noteTitleFilter.append(" GROUP BY ").append(notesTable).append(".").append("title");
            whereArgs.add("%" + searchQuery.trim() + "%");
        }

        // The SELECTs are joined with UNION in the order tag, notebook, daldaRo notebook, title.
        // This is also the order their arguments were appended to whereArgs, so changing one order
        // without the other misbinds every later placeholder.
        String searchQueryString2 = StringUtils.joinNonEmpty(" UNION ", builderToString(tagsFilter),
                builderToString(notebookFilter), builderToString(linkedFilter), builderToString(noteTitleFilter));
        // ORDER BY applies to the whole UNION. Because type is a quoted literal it sorts as text,
        // which for these single digits puts tags, notebooks, remote notebooks and titles in that
        // order.
        if (isAll) {
            searchQueryString2 = searchQueryString2 + " ORDER BY type";
        }


        SearchHelper.SearchQuery sq = new SearchHelper.SearchQuery();
        sq.query = searchQueryString2;
        // With searchQuery work, an empty grammar, no notebook scope and neither business nor
        // daldaRo, three SELECTs are built and args holds %work% three times.
        sq.args = whereArgs;

        // The assembled SQL is logged only outside public builds.
        if (!Evernote.isPublicBuild()) {
            LOG.debug("tagsFilter:" + builderToString(tagsFilter), null);
            LOG.debug("notebookFilter:" + builderToString(notebookFilter), null);
            LOG.debug("linkedFilter:" + builderToString(linkedFilter), null);
            LOG.debug("noteTitleFilter:" + builderToString(noteTitleFilter), null);
            LOG.debug("getOfflineSearchQuery() searchQuery: " + sq.query + "\n", null);
        }
        return sq;
    }

    /**
     * Joins resources to notes on note_guid. A note with several resources yields several rows,
     * which each SELECT's GROUP BY folds when they share the grouped name.
     */
    private static String resourceJoinClause(boolean linked) {
        String notesTable = linked ? "linked_notes" : "notes";
        String resourcesTable = linked ? "linked_resources" : "resources";

        return StringUtils.joinNonEmpty("", " JOIN ", resourcesTable, " ON (", resourcesTable,
                ".", "note_guid", "=", notesTable, ".", "guid", ") ");
    }

    /**
     * Produces " WHERE "/" AND " followed by count OR'ed "mime LIKE ?" tests. The caller must add
     * exactly count args. The ORs are parenthesised, so this clause acts as one condition among
     * the surrounding ANDs.
     */
    private static String mimeTypeClause(boolean foundWhere, boolean daldaRo, int count) {
        // For count 2 with linked tables the result is " WHERE (linked_resources.mime LIKE ? OR
        // linked_resources.mime LIKE ? ) ".
        String resourcesTable = daldaRo ? "linked_resources" : "resources";
        StringBuilder builder = new StringBuilder();

        // determine if WHERE or AND will start this clause, and begin the clause text
        if (foundWhere) {
            builder.append(" AND ");
        } else {
            builder.append(" WHERE ");
        }

        // add OR'ed match clauses for mime types
        builder.append("(");
        for (int index = 0; index < count; index++) {
            builder.append(resourcesTable).append(".").append("mime");
            builder.append(" LIKE ? ");
            if (index < count - 1) {
                builder.append("OR ");
            }
        }
        builder.append(") ");
        return builder.toString();
    }

    /**
     * Same shape as mimeTypeClause but tests the notes source column. For example, count 2 gives "
     * WHERE (notes.source LIKE ? OR notes.source LIKE ? ) ".
     */
    private static String sourceClause(boolean foundWhere, boolean daldaRo, int count) {
        // The caller must bind exactly count values, which getOfflineSearchQuery does by adding
        // the whole sources array.
        String noteTable = daldaRo ? "linked_notes" : "notes";
        StringBuilder builder = new StringBuilder();

        // determine if WHERE or AND will start this clause, and begin the clause text
        if (foundWhere) {
            builder.append(" AND ");
        } else {
            builder.append(" WHERE ");
        }

        // add OR'ed match clauses for sources
        builder.append("(");
        for (int index = 0; index < count; index++) {
            builder.append(noteTable).append(".").append("source");
            builder.append(" LIKE ? ");
            if (index < count - 1) {
                builder.append("OR ");
            }
        }
        builder.append(") ");

        return builder.toString();
    }

    /**
     * Lets the builder of a skipped SELECT, which stays null, be passed to the join and to logging
     * as null.
     */
    private static String builderToString(StringBuilder sb) {
        return sb == null ? null : sb.toString();
    }

    /**
     * A value that is not a number, as in latitude:abc, is logged and skipped. That axis may then
     * hold fewer than two values, so no location condition is emitted.
     */
    private static void addCoordinate(ArrayList<Double> values, String text) {
        try {
            values.add(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            LOG.debug("addCoordinate()::ignoring non-numeric value: " + text, null);
        }
    }

    /**
     * Makes two joins: notes to the note-tag link table, then that table to the tags table. A note
     * with several tags yields one row per tag.
     */
    private static String tagJoinClause(boolean daldaRo) {
        String ournotetag = daldaRo ? "linked_note_tag" : "note_tag";
        String notesTable = daldaRo ? "linked_notes" : "notes";
        String tagsTable = daldaRo ? "linked_tags_table" : "tags_table";


        return StringUtils.joinNonEmpty("", " JOIN ", ournotetag, " ON (", ournotetag,
                ".", "note_guid", "=", notesTable, ".", "guid", ") JOIN ", tagsTable,
                " ON (", tagsTable, ".", "guid", "=", ournotetag, ".", "tag_guid", ") ");
    }

    /**
     * The loop writes count-1 "?," and the final "?)" completes the list. Count 3 gives " WHERE
     * UPPER(tags_table.name) IN (?,?,?) ".
     */
    private static String tagNameInClause(boolean foundWhere, boolean daldaRo, int count) {
        String tableName = daldaRo ? "linked_tags_table" : "tags_table";
        StringBuilder where = new StringBuilder();

        if (foundWhere) {
            where.append(" AND ");
        } else {
            where.append(" WHERE ");
        }

        where.append(StringUtils.joinNonEmpty("", " UPPER(", tableName, ".", "name", ") IN ("));

        for (int ii = 0; ii < count - 1; ++ii) {
            where.append("?,");
        }

        where.append("?) ");

        return where.toString();
    }

    /**
     * Emits four placeholders in the order lat min, lat max, lon min, lon max, matching the four
     * arguments callers add after sorting.
     */
    private static String latitudeLongitudeClause(boolean daldaRo) {
        String tableName = daldaRo ? "linked_notes" : "notes";
        return StringUtils.joinNonEmpty("", tableName, ".", "latitude", " >= ? AND ", tableName,
                ".", "latitude", " <= ? AND ", tableName, ".", "longitude", " >= ? AND ",
                tableName, ".", "longitude", " <= ? ");
    }

    /**
     * Links notes to their notebook by notes.notebook_guid, compared with notebook_guid on
     * remote_notebooks or with guid on local notebooks.
     */
    private static String notebookJoinClause(boolean daldaRo) {
        String notebookTable = daldaRo ? "remote_notebooks" : "notebooks";
        String noteTable = daldaRo ? "linked_notes" : "notes";
        String notebookColumn = daldaRo ? "notebook_guid" : "guid";

        return StringUtils.joinNonEmpty("", " JOIN ", notebookTable, " ON (", noteTable, ".",
                "notebook_guid", " = ", notebookTable, ".", notebookColumn, ") ");
    }

    /**
     * Always starts with WHERE and binds one argument, the notebook guid, so it must be the first
     * condition appended.
     */
    private static String notebookWhereClause(boolean daldaRo) {
        String notebookTable = daldaRo ? "remote_notebooks" : "notebooks";
        String notebookColumn = daldaRo ? "notebook_guid" : "guid";

        return StringUtils.joinNonEmpty("", " WHERE ", notebookTable, ".", notebookColumn,
                " = ?");
    }

    /**
     * Scans UTF-16 chars one by one and returns true at the first CJK one; null or empty input
     * gives false.
     */
    public static boolean containsCjk(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (isCjkCodePoint(str.charAt(i)))
                    return true;
            }
        }
        return false;
    }


    /**
     * Ranges must stay sorted by start and must not overlap, since isCjkCodePoint gives up at the
     * first range that starts above the value.
     */
    static final int[][] CJK_RANGES = {
            { 0x1100, 0x11FF },     // Hangul Jamo
            { 0x2E80, 0x312F },     // CJK Radicals Supplement ... Bopomofo
            { 0x3130, 0x31BF },     // Hangul Compatibility Jamo ... Bopomofo Extended
            { 0x31F0, 0x9FFF },     // Katakana Phonetic Extensions ... CJK Unified Ideographs
            { 0xA960, 0xA97F },     // Hangul Jamo Extended-A
            { 0xAC00, 0xD7FF },     // Hangul Syllables ...Jamo Extended-B
            { 0xF900, 0xFAFF },     // CJK Compatibility Ideographs
            { 0xFE30, 0xFE4F },     // CJK Compatibility Forms
            { 0xFF61, 0xFFDC }      // Halfwidth Forms
    };


    public static boolean isCjkCodePoint(int codePoint) {
        for (int i = 0; i < CJK_RANGES.length; i++) {
            int[] range = CJK_RANGES[i];
            // Example: 0x2000 lies past the first range and below the second's start, so the loop
            // returns false after two checks. 0x3131 falls inside the third range and returns
            // true.
            if (codePoint < range[0])
                return false;
            if (codePoint >= range[0] && codePoint <= range[1])
                return true;
        }
        return false;
    }

    /**
     * Checks whether or not offline search SHOULD be used.
     *
     * @return true if offline search should be used, otherwise false.
     */
    public static boolean isOfflineSearchEnabled() {
        // Reads the ENABLE_OFFLINE_SEARCH preference and defaults to true when it was never set.
        return AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    /**
     * Uses find, but the pattern is anchored with ^, so only a prefix at the start of the term
     * counts.
     */
    public static boolean hasFieldPrefix(String term) {
        return FIELD_PATTERN.matcher(term).find();
    }

    /**
     * Only positive created: and updated: terms count. Negated forms such as -created:day and
     * quoted terms fail the startsWith checks.
     */
    public static boolean hasCreatedOrUpdated(String query) {
        List<String> terms = tokenizeWithWildcards(query, true);
        for (String term : terms) {
            if (term.startsWith("created:") || term.startsWith("updated:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a deferred Maybe: no network call happens until it is subscribed, and the request
     * then runs on the subscribing thread.
     */
    public static Maybe<SearchResultPage> networkSearch(final Account mAcct,
                                                               final boolean ascending,
                                                               final int order,
                                                               final int offset,
                                                               final int maxNotes,
                                                               final String words,
                                                               final SharedNotebookRecord linkedNotebookInfo,
                                                               final boolean business) {
        LOG.debug("networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo + "::words=" + words, null);

        // Outside release and beta builds, a test preference can force this branch, which returns
        // an empty Maybe without any request.
        if ((!Global.features().isReleaseBuild() && !Global.features().isBetaBuild()
                && PreferenceRegistry.TestPrefs.failAtNetworkSearches.value())) {
            LOG.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference", null);
        } else {
            return Maybe.fromCallable(new Callable<SearchResultPage>() {
                @Override
                public SearchResultPage call() throws Exception {
                    // The filter asks for active notes only, sets the flags for all readable
                    // workspaces and co-space notes, and uses the device time zone.
                    NoteCountOptions filter = new NoteCountOptions();
                    filter.setAscending(ascending);
                    filter.setOrder(order);
                    filter.setWords(words);
                    filter.setTimeZone(TimeZone.getDefault().getID());
                    filter.setIncludeAllReadableWorkspaces(true);
                    filter.setInactive(false);
                    filter.setShowNotesInCoSpace(true);

                    // Declared outside the try so the finally block can close whichever connection
                    // was opened, even when the search throws.
                    SyncConnection clientHolder = null;
                    SearchResultPage result = null;
                    EvernoteSession session;
                    try {
                        session = EvernoteService.getSession(Evernote.getAppContext(), mAcct.getAccountInfo());
                        long startTime = System.currentTimeMillis();

                        if (linkedNotebookInfo != null) {
                            // For a linked notebook, the filter's notebook guid comes from the
                            // record's username field and the request goes through that notebook's
                            // own session.
                            filter.setNotebookGuid(linkedNotebookInfo.username);
                            BaseSession actualSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                            clientHolder = actualSession.getSyncConnection();
                            result = actualSession.findNotesMetaData(clientHolder, filter, offset, maxNotes);
                        } else if (business) {
                            BaseSession actualSession = session.getBusinessSession(Evernote.getAppContext());
                            clientHolder = actualSession.getSyncConnection();
                            result = actualSession.findNotesMetaData(clientHolder, filter, offset, maxNotes);
                        } else {
                            clientHolder = session.getSyncConnection();
                            result = session.findNotesMetaData(clientHolder, filter, offset, maxNotes);
                        }
                        // The search log and the saved context are produced only after a
                        // successful call; an exception skips both. searchTime receives the start
                        // timestamp taken before the request.
                        SearchLogger.SearchLogParams params = new SearchLogger.SearchLogParams();
                        params.noteFilter = filter;
                        params.businessScope = business;
                        params.searchTime = startTime;
                        params.noteCount = result != null ? Integer.valueOf(result.getTotalNotes()) : null;
                        params.searchContextBytes = result != null ? result.getSearchContextBytes() : null;
                        SearchLogger.sendSearchLog(session, params);
                        SearchLogger.saveSearchContext(result);

                    } catch (Exception e) {
                        // Any failure is logged and swallowed, leaving result null.
                        LOG.error("networkSearch()::error ", e);
                    } finally {
                        if (clientHolder != null) {
                            clientHolder.close();
                        }
                    }
                    // A null result makes Maybe.fromCallable complete empty instead of emitting an
                    // item.
                    return result;
                }
            });
        }
        return Maybe.empty();
    }

    /**
     * Asks the server for prefix suggestions, scoped by the grammar and an optional notebook.
     * Returns null for a null account or on any failure, which is logged.
     */
    public static TypeAheadResponse fetchTypeAheadSuggestions(Account mAcct, @NonNull String query, String notebook, String searchGrammarString, boolean business) {
        SyncConnection clientHolder = null;
        if (null == mAcct) {
            return null;
        }
        EvernoteSession session;
        String notebookGuid = notebook;
        TypeAheadResponse results = null;

        // Resolves notebook to a linked-notebook guid via getLinkedNotebookGuid. Failing that, it
        // keeps the given value when getLinkedGuid knows it, otherwise it becomes null and no
        // linked session is used.
        if (null != notebookGuid) {
            notebookGuid = mAcct.notebooks().getLinkedNotebookGuid(notebookGuid);
            if (null == notebookGuid) {
                if (mAcct.notebooks().getLinkedGuid(notebook) != null) {
                    notebookGuid = notebook;
                } else {
                    notebookGuid = null;
                }
            }
        }

        SharedNotebookRecord linkedNotebookInfo = null;
        if (notebookGuid != null) {
            // A record found here switches the request below to that linked notebook's session.
            linkedNotebookInfo = mAcct.notebooks().getLinkedNotebookInfo(notebookGuid);
        }

        if (!Evernote.isPublicBuild()) {
            LOG.debug("networkSearch()::query=" + query +
                    ((linkedNotebookInfo == null) ? "" : ("::linkedNotebookInfo=" + linkedNotebookInfo.toString())), null);

            LOG.debug("notebookGuid: " + notebook, null);
            LOG.debug("searchGrammarString: " + searchGrammarString, null);
            LOG.debug("isBusiness: " + business, null);
        }

        NoteCountOptions options = new NoteCountOptions();
        // The raw notebook argument, not the resolved guid, goes into the filter, except for null
        // and the one literal value compared here. The linked branch below overwrites it.
        if (notebook != null && !TextUtils.equals(notebook, "XYZ")) {
            LOG.debug("Setting the notebookGuid in the filter", null);
            options.setNotebookGuid(notebook);
        }
        if (searchGrammarString != null) {
            LOG.debug("Setting the search grammar as the filter words", null);
            options.setWords(searchGrammarString);
        }
        options.setTimeZone(TimeZone.getDefault().getID());
        options.setInactive(false); // Get only the active notes

        SuggestionQuery request = new SuggestionQuery();
        request.setContextFilter(options);
        request.setPrefix(query);
        // The spec is passed to findSearchSuggestions as a separate argument, not inside the
        // request.
        SuggestionSpec suggestionOptions = new SuggestionSpec();

        // limit the number of type-ahead suggestions
        suggestionOptions.setMaxTypeAheadSuggestions(4);

        try {
            session = EvernoteService.getSession(Evernote.getAppContext(), mAcct.getAccountInfo());

            if (linkedNotebookInfo != null) {
                // As in networkSearch, the linked record's username field becomes the filter's
                // notebook guid, replacing the value set above.
                options.setNotebookGuid(linkedNotebookInfo.username);
                BaseSession actualSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                clientHolder = actualSession.getSyncConnection();
                results = actualSession.findSearchSuggestions(clientHolder, request, suggestionOptions);
            } else if (business) {
                BaseSession actualSession = session.getBusinessSession(Evernote.getAppContext());
                clientHolder = actualSession.getSyncConnection();
                results = actualSession.findSearchSuggestions(clientHolder, request, suggestionOptions);
            } else {
                clientHolder = session.getSyncConnection();
                results = session.findSearchSuggestions(clientHolder, request, suggestionOptions);
            }
        } catch (EvernoteApiException e) {
            // API errors and link errors only log their fields, and every failure leaves results
            // null.
            LOG.error("Error Code: " + e.getErrorCode(), null);
            LOG.error("Parameter: " + e.getParameter(), null);
            LOG.error("networkSearch()::error: ", e);
        } catch (ClaimAlreadyLinkedException e) {
            LOG.error("Identifier: " + e.getIdentifier(), null);
            LOG.error("Key: " + e.getKey(), null);
            LOG.error("networkSearch()::error: ", e);
        } catch (Exception e) {
            LOG.error("networkSearch()::error, " + ((linkedNotebookInfo != null) ? linkedNotebookInfo.linkedNotebook.getGuid() : ""), e);
            // Other exceptions are also sent to the error reporter when SyncService classes them
            // as reportable.
            if (SyncService.isReportableError(e)) {
                int crashCount = Evernote.svgCrashCount;
                ErrorReporter.report(e);
            }
        } finally {
            // Closed in finally so a failed request still releases the sync connection.
            if (clientHolder != null) {
                clientHolder.close();
            }
        }
        return results;
    }

    /**
     * Splits on single spaces, optionally drops one trailing '*' per word and removes all double
     * quotes, then rejoins with single spaces. "big dog* with both flags becomes big dog; null or
     * empty input is returned unchanged.
     */
    public static String cleanSearchWords(String query, final boolean trimWildcard, final boolean removeQuotes) {
        if (TextUtils.isEmpty(query)) {
            return query;
        }

        // With limit 0, trailing empty strings are dropped, so trailing spaces vanish. Double
        // spaces inside give empty words that are rejoined, so they survive.
        String[] words = query.split(" ", 0);

        StringBuilder newQueryBuilder = new StringBuilder();
        String newWord;
        for (int i = 0; i < words.length; i++) {
            newWord = words[i];

            // optionally drop a trailing wildcard and remove quotes
            if (trimWildcard && newWord.endsWith("*")) {
                // Only one '*' is removed, so foo** becomes foo*.
                newWord = newWord.substring(0, newWord.length() - 1);
            }
            if (removeQuotes) {
                newWord = newWord.replaceAll("\"", "");
            }
            if (i > 0) {
                newQueryBuilder.append(" ");
            }
            newQueryBuilder.append(newWord);
        }
        query = newQueryBuilder.toString();
        return query;
    }

    /**
     * Same as tokenizeWithWildcards with wildcards on, so plain words come back with a trailing
     * '*'.
     */
    public static List<String> tokenize(String query) {
        return tokenizeWithWildcards(query, true);
    }

    /**
     * Returns each group-1 match of TOKEN_PATTERN in order; null input gives an empty list. With
     * addWildcards, hello the -old tag:x yields hello*, the, -old and tag:x.
     */
    public static List<String> tokenizeWithWildcards(String query, boolean addWildcards) {
        final LinkedList<String> tokens = new LinkedList<String>();

        if (query != null) {
            final Matcher m = TOKEN_PATTERN.matcher(query);

            while (m.find()) {
                // Text between matches, such as spaces, is passed over by find and never becomes a
                // token.
                String term = m.group(1);

                // Add a wildcard unless:
                //   1. term is negated (term starts with '-')
                //   2. term already ends with a wildcard
                //   3. term contains field search (i.e., term contains ':')
                //   4. term contains a phrase search (i.e. term contains a space or quoted string)
                //   5. the term is a stop word (e.g. "the", "a", etc. -- case insensitive)
                if (addWildcards && !term.endsWith("*") && !term.startsWith("-") && term.indexOf(":") == -1 &&
                        term.indexOf(" ") == -1 && term.indexOf("\"") == -1
                        && !STOP_WORDS.contains(term.toLowerCase())) {
                    // The stop-word check compares the whole lowercased term, so THE also stays
                    // without a '*'.
                    term += "*";
                }
                tokens.add(term);
            }
        }

        return tokens;
    }

    /**
     * Cleans each line of the query separately, removing trailing wildcards and quotes.
     *
     * @param query query
     * @return cleaned lines
     */
    public static String[] cleanSearchLines(String query) {
        // Null or empty input returns null, not an empty array.
        String[] lines = null;

        if (!TextUtils.isEmpty(query)) {
            // Only \n splits lines; a \r before it stays at the end of that line's text.
            lines = query.split("\n");

            if (lines != null && lines.length > 0) {
                for (int i = 0; i < lines.length; ++i) {
                    lines[i] = cleanSearchWords(lines[i], true, true);
                }
            }
        }

        return lines;
    }

    /**
     * Rejoins the tokens with single spaces after adding wildcards. hello   world becomes hello*
     * world*, while a quoted phrase keeps its inner spacing.
     */
    public static String joinWords(String query) {
        List<String> tokens = OfflineSearchUtil.tokenizeWithWildcards(query, true);
        final StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        for (String token : tokens) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(" ");
            }
            sb.append(token);
        }

        return sb.toString();
    }
}
