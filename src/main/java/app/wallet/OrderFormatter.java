/*
 * Formats wallet orders and transcription jobs for display by mapping status values to string
 * resources and ARGB colours. It also turns amounts in hundredths into two-decimal strings and
 * second counts into hh:mm:ss. The two formatters are shared static instances created at class
 * load. Because the date pattern is read from a string resource at that point, the app context
 * must be available the first time the class is touched.
 */
package app.wallet;

import android.graphics.Color;

import app.ui.ThemeHelper;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class OrderFormatter {

    /**
     * The pattern "#.00" always prints two decimals and drops a zero integer part: 12345
     * hundredths becomes "123.45", and 50 becomes ".50".
     */
    private static DecimalFormat amountFormat = new DecimalFormat(
            "#.00");

    /**
     * The pattern comes from the localized R.string.time_format resource, read once when the class
     * loads.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            Evernote.getAppContext().getString(R.string.time_format));

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", 10 gives "10", and values above 99
     * keep all their digits.
     */
    private static String padTwoDigits(int mm) {
        return mm / 10 > 0 ? String.valueOf(mm) : "0" + String.valueOf(mm);
    }

    /**
     * The int is compared with ConvertStatus ordinals, so it must follow that enum's declaration
     * order; any other value yields "".
     */
    public static String getTranscribingStatusText(int type) {
        if (type == ConvertStatus.COMPLETE.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing_suc);
        } else if (type == ConvertStatus.CONVERTING.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing);
        } else if (type == ConvertStatus.CONVERT_FAILED.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing_failed);
        } else return "";
    }

    /**
     * Values that match no status return -1, which as an ARGB int is opaque white.
     */
    public static int getTranscribingStatusColor(int type) {
        if (type == ConvertStatus.COMPLETE.ordinal()) {
            return Color.parseColor("#97A0B1");
        } else if (type == ConvertStatus.CONVERTING.ordinal()) {
            return ThemeHelper.isDarkTheme() ? Color.parseColor("#ff009a3d") : Color
                    .parseColor("#ff00b548");
        } else if (type == ConvertStatus.CONVERT_FAILED.ordinal()) {
            return Color.parseColor("#F76033");
        } else return -1;
    }

    /**
     * Multiplying by 1000L promotes the value to long before the arithmetic. Example: 3725 s
     * becomes 3725000 ms, so hh=1, mm=(3725000-3600000)/60000=2 and ss=(3725000%60000)/1000=5,
     * giving "01:02:05".
     */
    public static String formatDuration(int durationSeconds) {
        long duration = durationSeconds * 1000L;
        int hh = (int) (duration / (60 * 60 * 1000L));
        int mm = (int) ((duration - hh * 60 * 60 * 1000L) / (60 * 1000L));
        int ss = (int) ((duration % (60 * 1000L)) / 1000L);
        return padTwoDigits(hh) + ":" + padTwoDigits(mm) + ":" + padTwoDigits(ss);
    }

    /**
     * An order counts as a balance order when it is a balance deposit, or a product purchase paid
     * with either balance pay type.
     */
    public static boolean isBalanceOrder(Order order) {
        if (order.orderType == OrderType.BALANCE_DEPOSIT) {
            return true;
        } else if (order.orderType == OrderType.PURCHASE_PRODUCT &&
                (order.payType == PayType.BALANCE_NON_ITUNES || order.payType == PayType.BALANCE_ITUNES)) {
            return true;
        } else
            return false;
    }

    public static String formatOrderAmount(Order order) {
        StringBuilder prefix = new StringBuilder();
        boolean isBalance = isBalanceOrder(order);
        // Only PAID orders get a sign: deposits get "+ " and purchases paid from balance get "- ";
        // every other order gets no prefix.
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            prefix.append('+').append(' ');
        } else if (order.status == OrderStatus.PAID && order.orderType == OrderType.PURCHASE_PRODUCT) {
            if (order.payType == PayType.BALANCE_ITUNES || order.payType == PayType.BALANCE_NON_ITUNES) {
                prefix.append('-').append(' ');
            }
        }
        if (isBalance) {
            // Balance orders show coins and other orders show yuan. For example, displayChange
            // 1050 becomes "10.50" followed by the ever_coin string, or "￥10.50" for a non-balance
            // order.
            return prefix.toString().concat(amountFormat.format(order.displayChange * 1.0f / 100)
                                                    .concat(Evernote.getAppContext()
                                                                    .getString(R.string.ever_coin)));
        } else {
            return prefix.toString().concat("￥").concat(amountFormat.format(order.displayChange * 1.0f / 100));
        }
    }

    public static int getOrderAmountColor(Order order){
        int color;
        // Only paid deposits are green, in a darker shade for the dark theme; every other order
        // uses the theme's normal text colour.
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            color = ThemeHelper.isDarkTheme() ? Color.parseColor("#ff009a3d") : Color.parseColor("#ff00b548");
        } else {
            color = ThemeHelper.isDarkTheme() ? Color.parseColor("#ffffffff") : Color.parseColor("#ff333333");
        }
        return color;
    }

    public static String getOrderStatusText(OrderStatus orderStatus) {
        // A null or unmatched status leaves the empty default.
        String content = "";
        if (orderStatus == OrderStatus.UNPAID){
            content = Evernote.getAppContext().getResources().getString(R.string.order_processing);
        } else if (orderStatus == OrderStatus.FAILED){
            content = Evernote.getAppContext().getResources().getString(R.string.order_failed);
        } else if (orderStatus == OrderStatus.EXPIRED) {
            content = Evernote.getAppContext().getResources().getString(R.string.order_expired);
        } else if (orderStatus == OrderStatus.PAID) {
            content = Evernote.getAppContext().getResources().getString(R.string.order_succeed);
        } else if (orderStatus == OrderStatus.REFUND) {
            content = Evernote.getAppContext().getResources().getString(R.string.order_refunded);
        }
        return content;
    }

    public static String formatDate(long timeInMsecs) {
        // DateFormat.format(Object) accepts a Number, so the long is boxed and read as
        // milliseconds since the epoch.
        return timeFormat.format(timeInMsecs);
    }

    public static String formatAmount(int amount) {
        // Same hundredths-to-two-decimals conversion as the order amount, e.g. 199 becomes "1.99".
        return amountFormat.format(amount * 1.0f / 100);
    }
}
