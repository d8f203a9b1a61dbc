package com.evernote.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.OfflineSearchUtil;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchQueryParser {

    public static final int NONE = 0;

    private static final Logger2 logger = new Logger2(SearchQueryParser.class.getSimpleName(), null);

    /**
     * Created lazily by addToken, so it stays null until the first chip whose type is not 1
     * arrives; readers must handle null.
     */
    private List<SearchChip> tokens;
    /**
     * Holds at most one chip of type 1; a later chip of that type replaces the earlier one, and
     * plain text words are appended to its query once it exists.
     */
    private SearchChip singleToken;

    /**
     * Static, so it is shared by every parser. It maps the space-joined location tokens to the
     * label built for them, so a repeated query skips the coordinate math and location lookup.
     */
    private static Map<String, String> locationCache = new HashMap<>();

    /**
     * takes queries in the format created:yyyyMMdd
     * uses the arrays adv_srch_date_options and adv_srch_date_options_query to match a readable date string
     *
     * @param query the query that is to be parsed, assumed to be in format created:yyyyMMdd
     * @return a readable string matching that query, or null for unmatched date queries
     */
    private static String parseDateOption(Context c, String query) {
        String dateStr;
        String datePattern;
        String[] textChoices = c.getResources().getStringArray(R.array.adv_srch_date_options);
        String[] queryChoices = c.getResources().getStringArray(R.array.adv_srch_date_options_query);
        int index = 0;
        // For "created:20200115" this gives ["created", "20200115"]. For "created:" with nothing
        // after the colon, split drops the trailing empty string, so the length is 1 and the
        // method returns null.
        String[] parts = query.split(":");
        if (parts.length > 1) {
            dateStr = parts[1].trim();
            //check if it is a selection of choices
            for (; index < queryChoices.length; ++index) {
                // Both resource arrays are read by the same index, so they must stay the same
                // length and in the same order; a match returns the readable text at that
                // position.
                if (queryChoices[index].equals(dateStr.trim())) {
                    return textChoices[index];
                }
            }
            //date string wasn't one of the choices, attempt to parse the date
            if (index == queryChoices.length) {
                datePattern = "yyyyMMdd";
                DateFormat sdf = new SimpleDateFormat(datePattern);
                DateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
                try {
                    // Parses as yyyyMMdd and reformats as MM-dd-yyyy, so "20200115" becomes
                    // "01-15-2020". Text that cannot be parsed is logged, and the method falls
                    // through to return null.
                    return sdf2.format(sdf.parse(dateStr));
                } catch (ParseException e) {
                    logger.error("Error parsing date in query", e);
                }
            }
        }
        return null;
    }

    /**
     * Builds a new parser for each call. Its chip list follows the token order, apart from
     * location chips, which are added last, and the single text chip, which is kept separately.
     */
    public static SearchQueryParser parseQuery(Context context, String queryString) {
        SearchQueryParser retParser = new SearchQueryParser();
        List<String> rawTokens = OfflineSearchUtil.tokenizeWithWildcards(queryString, false);
        List<String> locationTokens = null;
        for (String token : rawTokens) {
            // Tokens like "latitude:40.1" or "-longitude:3" are only collected here; they are
            // combined into one location chip after all other tokens are handled.
            if (token.matches("-?(longitude|latitude):.*")) {
                if (locationTokens == null) {
                    locationTokens = new ArrayList<>();
                }
                locationTokens.add(token);
                continue;
            }

            // the unquoted token is only used for the special chips
            String originalToken = token;
            boolean addedSpecialToken = false;
            if (OfflineSearchUtil.hasFieldPrefix(token)) {
                Context c = Evernote.getAppContext();
                // Quotes are removed before prefix matching, so notebook:"My Book" becomes
                // notebook:My Book and the label shows the bare name.
                token = token.replace("\"", "").trim();
                SearchChip specialToken = null;
                // The order of these prefix checks matters: "resource:image/" and
                // "resource:audio/" must be tested before the plain "resource:" prefix, which
                // would otherwise catch them first.
                if (token.startsWith("notebook:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.NOTEBOOK, 
                  c.getString(R.string.search_string_with_notebook, token.substring("notebook:".length())), token);
                } else if (token.startsWith("tag:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.TAG, 
                  c.getString(R.string.search_string_with_tag, token.substring("tag:".length())), token);
                } else if (token.startsWith("-tag:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.TAG, 
                  c.getString(R.string.search_string_without_tag, token.substring("-tag:".length())), token);
                } else if (token.startsWith("resource:image/")) {
                    String imageContent = token.substring("resource:image/".length());
                    String imageString = c.getString(R.string.search_string_with_resource, imageContent);
                    if (imageString.equals("*")) {
                        imageString = c.getString(R.string.search_string_with_images);
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, imageString, token);
                } else if (token.startsWith("-resource:image/")) {
                    String imageContent = token.substring("-resource:image/".length());
                    String imageString = c.getString(R.string.search_string_without_resource, imageContent);
                    if (imageString.equals("without *")) {
                        imageString = c.getString(R.string.search_string_without_images);
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, imageString, token);
                } else if (token.startsWith("resource:audio/")) {
                    String audioContent = token.substring("resource:audio/".length());
                    String audioString = c.getString(R.string.search_string_with_resource, audioContent);
                    if (audioString.equals("*")) {
                        audioString = c.getString(R.string.search_string_with_audio);
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, audioString, token);
                } else if (token.startsWith("resource:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, 
                  c.getString(R.string.search_string_with_resource, token.substring("resource:".length())), token);
                } else if (token.startsWith("-resource:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.ATTACHMENT, 
                  c.getString(R.string.search_string_without_resource, token.substring("-resource:".length())), token);
                } else if (token.startsWith("source:")) {
                    specialToken = new SearchChip(ImageQueryItem.QueryType.SOURCE, 
                  c.getString(R.string.search_string_from_source, token.substring("source:".length())), token);
                } else if (token.startsWith("-source:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.SOURCE, c.getString(R.string.search_string_not_from_source, 
                  token.substring("-source:".length())), token);
                } else if (token.startsWith("created:")) {
                    // The label is "<created-after text>: <date>" when parseDateOption succeeds,
                    // for example with 01-15-2020. When it returns null, the chip is still added
                    // but its label is empty.
                    String dateString = parseDateOption(c, token);
                    StringBuilder sb = new StringBuilder();
                    if (dateString != null) {
                        sb.append(c.getResources().getString(R.string.created_after));
                        sb.append(": ");
                        sb.append(dateString);
                    }
                    logger.debug("Token: " + token + ", Parsed-Date:" + sb.toString(), null);
                    specialToken = new SearchChip(ImageQueryItem.QueryType.DATE, sb.toString(), token);
                } else if (token.startsWith("-created:")) {
                    String dateString = parseDateOption(c, token);
                    StringBuilder sb = new StringBuilder();
                    if (dateString != null) {
                        sb.append(c.getResources().getString(R.string.created_before));
                        sb.append(": ");
                        sb.append(dateString);
                    }
                    logger.debug("Token: " + token + ", Parsed-Date:" + sb.toString(), null);
                    specialToken = new SearchChip(ImageQueryItem.QueryType.DATE, sb.toString(), token);
                } else if (token.startsWith("updated:")) {
                    String dateString = parseDateOption(c, token);
                    StringBuilder sb = new StringBuilder();
                    if (dateString != null) {
                        sb.append(c.getResources().getString(R.string.updated_after));
                        sb.append(": ");
                        sb.append(dateString);
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.DATE, sb.toString(), token);
                } else if (token.startsWith("-updated:")) {
                    String dateString = parseDateOption(c, token);
                    StringBuilder sb = new StringBuilder();
                    if (dateString != null) {
                        sb.append(c.getResources().getString(R.string.updated_before));
                        sb.append(": ");
                        sb.append(dateString);
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.DATE, sb.toString(), token);
                } else if (token.startsWith("reminderOrder:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.REMINDER, c.getString(R.string.search_string_with_reminders), 
                  token);
                } else if (token.startsWith("-reminderOrder:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.REMINDER, c.getString(R.string.search_string_without_reminders), 
                  token);
                } else if (token.startsWith("reminderTime:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.REMINDER, c.getString(R.string.search_string_reminders_time, 
                  token.substring("reminderTime:".length())), token);
                } else if (token.startsWith("reminderDoneTime:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.REMINDER, c.getString(R.string.search_string_reminders_done_time, 
                  token.substring("reminderDoneTime:".length())), token);
                } else if (token.startsWith("todo:")) {
                    String choiceArg = token.substring("todo:".length());
                    String todoString;
                    switch (choiceArg) {
                        case "false" : {
                            todoString = c.getString(R.string.not_completed);
                            break;
                        }
                        case "true" : {
                            todoString = c.getString(R.string.completed);
                            break;
                        }
                        default : {
                            todoString = "" + c.getString(R.string.all);
                            break;
                        }
                    }
                    specialToken = new SearchChip(ImageQueryItem.QueryType.TODO, todoString, token);
                } else if (token.startsWith("-todo:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.TODO, c.getString(R.string.search_string_without_todos), 
                  token);
                } else if (token.startsWith("encryption:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.ENCRYPTION, c.getString(R.string.search_string_with_encryption), 
                  token);
                } else if (token.startsWith("-encryption:")) {
                    specialToken = 
                  new SearchChip(ImageQueryItem.QueryType.ENCRYPTION, 
                  c.getString(R.string.search_string_without_encryption), token);
                }
                // A field-prefixed token that matched none of the prefixes still becomes a special
                // chip if its original form is exactly "any:". Any other unmatched token falls
                // through and is treated as plain text below.
                if (specialToken != null) {
                    addedSpecialToken = true;
                    retParser.addToken(specialToken);
                } else if (originalToken.equals("any:")) {
                    addedSpecialToken = true;
                    retParser.addToken(new SearchChip(originalToken));
                }
            }
            if (!addedSpecialToken) {
                // Asterisks are stripped from the original token, which keeps any quotes, so
                // "photo*" becomes "photo".
                token = originalToken.replace("*", "");
                // Once a single text chip exists, further plain words are appended to its query
                // rather than becoming separate chips.
                if (retParser.singleToken != null) {
                    retParser.singleToken.getQuery().appendQuery(token);
                } else {
                    retParser.addToken(new SearchChip(token));
                }
            }
        }

        if (locationTokens != null && !locationTokens.isEmpty()) {
            // The joined token text is both the cache key and the query stored on the location
            // chip.
            String cacheKey = TextUtils.join(" ", locationTokens);
            // Coordinates are computed only when there is no cached label and exactly four
            // location tokens. In every other case the else branch runs, so a count other than
            // four with nothing cached yields a chip whose label is null.
            if (locationCache.get(cacheKey) == null && locationTokens.size() == 4) {
                try {
                    // The four tokens are read strictly by position as north, west, south and
                    // east, and each value is the text after the first colon.
                    double north = Double.parseDouble(locationTokens.get(0).split(":")[1]);
                    double west = Double.parseDouble(locationTokens.get(1).split(":")[1]);
                    double south = Double.parseDouble(locationTokens.get(2).split(":")[1]);
                    double east = Double.parseDouble(locationTokens.get(3).split(":")[1]);
                    // Each result is the mean of two values. For example, north 40 and west 42
                    // give 41, and south -74 and east -72 give -73.
                    double longitude = (north + west) / 2;
                    double latitude = (south + east) / 2;
                    String approxLocation = NetworkUtils.getLocationName(context, latitude, longitude);
                    // Half the east-minus-south span, times 69, is rounded to an int. With east
                    // -72 and south -74, that is (2 / 2) * 69 = 69.
                    int radius = (int) Math.round((east - south) / 2 * 69);
                    String locationString = context.getResources().getString(R.string.location_parameter, radius, approxLocation);
                    SearchChip specialToken = new SearchChip(ImageQueryItem.QueryType.LOCATION, locationString, cacheKey);
                    retParser.addToken(specialToken);
                    // The label is cached only after the chip has been built without error, so a
                    // failed attempt is retried on the next parse.
                    locationCache.put(cacheKey, locationString);
                } catch (Exception exception) {
                    logger.error("error parsing location", exception);
                }
            } else {
                retParser.addToken(new SearchChip(ImageQueryItem.QueryType.LOCATION, locationCache.get(cacheKey), cacheKey));
            }
        }
        return retParser;
    }

    /**
     * Chips whose type is 1 go into the single slot and replace any earlier one; every other chip
     * is appended, in arrival order, to the list, which is created on first use.
     */
    public void addToken(SearchChip token) {
        if (token.getType() == 1) {
            singleToken = token;
        } else {
            if (tokens == null) {
                tokens = new ArrayList<>();
            }
            tokens.add(token);
        }
    }

    /**
     * Builds a fresh list each time, so later addToken calls do not affect an iterator already
     * handed out. The single chip comes last, and an empty parser gives an empty iterator.
     */
    public Iterator<SearchChip> getTokenIterator() {
        List<SearchChip> tokenArray;
        if (tokens == null) {
            tokenArray = new ArrayList<>();
        } else {
            tokenArray = new ArrayList<>(tokens);
        }
        if (singleToken != null) {
            tokenArray.add(singleToken);
        }
        return tokenArray.iterator();
    }

    public String getDisplayText(Context context) {
        // With no single chip there is no text to show, so callers get null.
        if (singleToken == null) {
            return null;
        } else {
            return singleToken.getQuery().getQueryText(context);
        }
    }

    /**
     * Adds token views to a ViewGroup
     *
     * @param context   the Context to create Views in
     * @param container the ViewGroup to add the Views to
     * @param query     the query that the tokens are from
     * @return ViewGroup that token views were added to
     */
    ViewGroup addTokenViews(Context context, ViewGroup container, String query) {
        boolean firstToken = true;
        // Views are added with the single chip first and then the list in order, which is the
        // reverse of where getTokenIterator places the single chip.
        if (singleToken != null) {
            container.addView(singleToken.createView(context, query));
            firstToken = false;
        }

        if (tokens != null) {
            for (SearchChip token : tokens) {
                container.addView(token.createView(context, query));
                if (firstToken) {
                    firstToken = false;
                }
            }
        }

        return container;
    }


}
