package com.evernote.offlineSearch;

import com.evernote.util.OfflineSearchUtil;

public class SearchTerm {
    private String keyword = null;
    private boolean negated = false;
    private boolean quoted = false;

    public SearchTerm(String keyword) {
        if (keyword.startsWith("-")) {
            negated = true;
            keyword = keyword.substring(1);
        }
        // Quoting is judged after the leading minus is stripped, so "-\"a b\"" is both negated and
        // quoted.
        this.quoted = keyword.startsWith("\"") && keyword.endsWith("\"");

        // set Chinese/Japanese/Korean (CJK) and non CJK apart with space
        this.keyword = OfflineSearchUtil.spaceCjkCharacters(new StringBuilder(keyword)).toString();

        // Set quotes for CJK keywords to indicate a phrase
        if (!quoted && OfflineSearchUtil.containsCjk(this.keyword)) {
            // CJK text is wrapped in quotes so the match treats it as one phrase; quoted is set so
            // callers see it.
            this.keyword = "\"" + this.keyword + "\"";
            quoted = true;
        } else if (this.keyword.indexOf("_") != -1) {
            // Don't split the term on underscores; quote it so it is
            // treated as a single keyword.
            this.keyword = "\"" + this.keyword + "\"";
        }
    }

    /**
     * If negated keyword generate query as
     * <p/>
     * SELECT note_guid FROM search_index WHERE note_guid NOT IN
     * (SELECT note_guid FROM search_index WHERE keywords MATCH '%s')
     *
     * @param isDirect Whether to return the bare (optionally negated) keyword
     *                 instead of a sub-query
     * @return Returns the query to be executed on Database for current
     * {@link #keyword}
     */
    public StringBuilder buildQuery(boolean isDirect) {
        StringBuilder query = new StringBuilder("");
        if (isDirect) {
            if (negated) {
                query.append("-");
            }
            query.append(keyword);
        } else if (negated) {
            query.append("select ").append("note_guid").append(" from ").append("search_index");
            query.append(" where ").append("note_guid").append(" NOT IN (select ").append("note_guid");
            query.append(" from ").append("search_index").append(" where keywords match '");
            // Single quotes are doubled so a keyword like it's stays inside the SQL string
            // literal.
            query.append(keyword.replace("'", "''")).append("')");
        }
        return query;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isNegated() {
        return negated;
    }

    public boolean isQuoted() {
        return quoted;
    }

}
