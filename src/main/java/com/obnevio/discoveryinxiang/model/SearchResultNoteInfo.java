/*
 * Models one search hit on top of the inherited feed item fields, turning highlight fragments into
 * styled title and description text, and keeps both id fields equal when set through setId.
 */
package com.obnevio.discoveryinxiang.model;

import android.text.Html;
import android.text.Spanned;

import com.evernote.util.StringUtils;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem {

    public int id;
    public List<String> highlightTitleFragments;
    public List<String> highlightContentFragments;

    /**
     * Joins the fragments with "..." between neighbours, e.g. ["a","b","c"] gives "a...b...c",
     * then parses the result with Html.fromHtml so any HTML tags in the fragments become spans.
     */
    private Spanned getSpannedString(List<String> fragmentList, String content) {
        String desc = "";
        if (fragmentList != null && fragmentList.size() > 0) {
            int size = fragmentList.size();
            for (int i = 0; i < size; i++) {
                desc = desc + fragmentList.get(i);
                if (i < size - 1) {
                    desc = desc + "...";
                }
            }
        }
        // A null or empty list, or fragments that join to an empty string, fall back to the plain
        // content.
        if (StringUtils.isEmpty(desc)) {
            desc = content;
        }
        return Html.fromHtml(desc);
    }

    public Spanned getSpannedDescription() {
        return getSpannedString(highlightContentFragments, description);
    }

    public Spanned getSpannedTitle() {
        return getSpannedString(highlightTitleFragments, title);
    }

    /**
     * Returns quateLinId, not id; setId keeps both fields equal, but a direct write to id does
     * not.
     */
    public int getId() {
        return quateLinId;
    }

    public void setId(int id) {
        this.id = id;
        this.quateLinId = id;
    }
}
