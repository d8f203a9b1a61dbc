/*
 * Static helpers that share no state: slot arrays taken from ActivationResult.values, small
 * arithmetic formulas, a cursor column read, string and list builders, a warn-logging shortcut,
 * feature checks on the current account's info, and int-to-name mappings. Each method stands alone
 * and needs no call order. The account checks look the account up through Global2 on every call
 * and keep nothing.
 */
package app.draft;

import android.database.Cursor;

import com.evernote.util.Global2;

import logging.Logger2;

import enums.ActivationResult;

import java.util.ArrayList;
import java.util.HashMap;

public final class AccountFeatures {

    /**
     * getSlots4 and getSlots4Other both pass 4, and getSlots3 and getSlots3Other both pass 3, so
     * each pair returns whatever ActivationResult.values gives for that count.
     */
    public static int[] getSlots4() {
        return ActivationResult.values(4);
    }

    public static int[] getSlots5() {
        return ActivationResult.values(5);
    }

    public static int[] getSlots4Other() {
        return ActivationResult.values(4);
    }

    public static int[] getSlots3() {
        return ActivationResult.values(3);
    }

    public static int[] getSlots3Other() {
        return ActivationResult.values(3);
    }

    /**
     * Subtracts the scaled difference (z - x*y)*w from total; computeScaledDiff returns the same
     * term as a float. Example: x=2, y=3, z=10, w=0.5, total=5 gives (10-6)*0.5=2, so the result
     * is 3.
     */
    public static double computeResidual(double x, double y, double z, double w, double total) {
        return total - (z - x * y) * w;
    }

    public static float computeScaledDiff(float x, float y, float z, float w) {
        return (z - x * y) * w;
    }

    /**
     * Integer division truncates toward zero before the offset is added. With base=7, other=2,
     * divisor=2, offset=1, 5/2 gives 2 and the result is 3. With base=2 and other=7, -5/2 gives -2
     * and the result is -1. A divisor of 0 throws ArithmeticException.
     */
    public static int scaledOffset(int base, int other, int divisor, int offset) {
        return (base - other) / divisor + offset;
    }

    /**
     * Looks the column up by name on each call and autoboxes the int from the cursor's current
     * row, so the cursor must already be positioned on a row.
     */
    public static Integer getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public static String appendNumber(String prefix, int number) {
        return prefix + number;
    }

    /**
     * Stores the given list under the autoboxed key, then returns a different, new list sized to
     * capacity that holds only value; the stored list is not the one returned.
     */
    public static ArrayList putAndCreateList(int key, HashMap map, ArrayList list, int capacity, String value) {
        map.put(key, list);
        ArrayList result = new ArrayList<>(capacity);
        result.add(value);
        return result;
    }

    public static void logError(String prefix, String message, Logger2 logger, Throwable e) {
        logger.warn(prefix + message, e);
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * Each of these flag checks walks accountManager, getAccount and getInfo afresh, so it
     * reflects whichever account is current at the moment of the call.
     */
    public static boolean hasAccountFlag() {
        return Global2.accountManager().getAccount().getInfo().hasAccountFlag();
    }

    public static boolean defaultsToPro() {
        return Global2.accountManager().getAccount().getInfo().defaultsToPro();
    }

    public static boolean isNewQuotaEnabled() {
        return Global2.accountManager().getAccount().getInfo().isNewQuotaEnabled();
    }

    public static boolean isPhoneBindingEnabled() {
        return Global2.accountManager().getAccount().getInfo().isPhoneBindingEnabled();
    }

    public static boolean isIdentityVerificationEnabled() {
        return Global2.accountManager().getAccount().getInfo().isIdentityVerificationEnabled();
    }

    /**
     * Maps 1, 2 and 3 to action names and 4 to UNKNOWN_ACTION; no other value gets a name.
     */
    public static String getActionName(int action) {
        if (action == 1) {
            return "FINISH_ACTIVITY";
        }
        if (action == 2) {
            return "LOG_OUT";
        }
        if (action == 3) {
            return "START_PURCHASE";
        }
        if (action != 4) {
            throw null;
        }
        return "UNKNOWN_ACTION";
    }

    /**
     * Values 1 to 6 map to result names; any other value returns the four-letter text "null", not
     * a null reference.
     */
    public static String getResultName(int result) {
        if (result == 1) {
            return "NO_RESPONSE";
        }
        if (result == 2) {
            return "MOVED_LOCAL_TO_NEW_NOTE";
        }
        if (result == 3) {
            return "TAKE_LOCAL";
        }
        if (result == 4) {
            return "LOCAL_DISCARDED";
        }
        if (result == 5) {
            return "OVERWRITE_WITH_LATEST";
        }
        if (result == 6) {
            return "UPDATE_EDITOR_WITH_SERVER_COPY";
        }
        return "null";
    }

    public static String getTokenTypeName(int type) {
        if (type == 1) {
            return "FUNCTION";
        }
        if (type == 2) {
            return "VARIABLE";
        }
        if (type == 3) {
            return "SYMBOL";
        }
        if (type == 4) {
            return "WORD";
        }
        return "null";
    }
}
