/*
 * Builds parameterized WHERE clauses. Column names go into the selection text as given, and values
 * go into the argument list in the same order as their ? marks.
 */
package sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Builds WHERE conditions whose values go in as arguments. */
public final class SqlCriteria {

    private SqlCriteria() {
    }

    public static SqlClause eq(final String column, final String value) {
        return clause(column + "=?", Collections.singletonList(value));
    }

    /** The column holds one of the values. */
    public static SqlClause in(String column, String[] values) {
        // Adds one ? per value: three values give col IN (?,?,?), and an empty array gives col IN
        // ().
        StringBuilder selection = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        return clause(selection.append(')').toString(), java.util.Arrays.asList(values));
    }

    public static SqlClause and(SqlClause first, SqlClause second) {
        // The first clause's arguments come before the second's, matching the order of their ?
        // marks in the joined text. The parentheses keep each part's own OR or AND grouping.
        List<String> args = new ArrayList<>(first.getArgs());
        args.addAll(second.getArgs());
        return clause("(" + first.getSelection() + ") AND (" + second.getSelection() + ")", args);
    }

    private static SqlClause clause(final String selection, final Collection<String> args) {
        return new SqlClause() {
            @Override
            public Collection<String> getArgs() {
                return args;
            }

            @Override
            public String getSelection() {
                return selection;
            }
        };
    }
}
