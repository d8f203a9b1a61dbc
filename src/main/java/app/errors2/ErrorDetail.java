/*
 * Pairs an int code with a list joined by ", " into one string; for code 3 and [a, b], toString
 * gives "3 - a, b".
 */
package app.errors2;

import com.evernote.util.StringUtils;

import java.util.List;

public class ErrorDetail {
    public final int code;
    public final String details;

    public ErrorDetail(int code, List list) {
        this.code = code;
        this.details = StringUtils.joinWithSeparator(list, ", ");
    }

    @Override
    public String toString() {
        return this.code + " - " + this.details;
    }
}
