package sql;

import java.util.Collection;

/** A WHERE condition with its ? arguments in order. */
public interface SqlClause {

    Collection<String> getArgs();

    String getSelection();
}
