/*
 * Decides, from remote config flags and time windows, whether the EverHub entrance icon, its popup
 * and its red point should show. Each shouldShow* method checks its flag first, then requires the
 * current time to fall inside a configured start/end window through isInTimeRange, and then checks
 * its own conditions. The icon and popup methods read a JSON of image URLs and write the results
 * into this object's fields, which the getters return. Pref values carry state across calls: the
 * last URL JSON seen, the popup show count, shown flag and dismiss time, and the red point window
 * and count. Call the matching shouldShow* method before reading a getter.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import app.log2.LogRouter
import com.evernote.Evernote
import com.evernote.Pref
import config.ConfigurationManager
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object EverHubEntranceConfig {

    /**
     * One formatter is shared by every time check. It reads minute-precision text in the device's
     * default time zone, and text it cannot parse throws, which the callers turn into false.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Written only by shouldShowEntranceIcon and cleared only when its JSON step fails. An earlier
     * return leaves the values from the previous call in place.
     */
    private var unselectedUrl: String = "";
    private var selectedUrl: String = "";
    private var changeDelay: Long = 0;

    /**
     * Written only by shouldShowPopup. The count and interval are set only after both popup URLs
     * are found non-empty.
     */
    private var portraitUrl: String = "";
    private var landscapeUrl: String = "";
    private var popupCount: Int = 0;
    private var popupInterval: Long = 0;


    /**
     * Maps screen density to the size key used inside the icon JSON. For example, 420 dpi is below
     * 480 and gives "2x", 560 dpi gives "3x", and anything under 320 falls to "1x".
     */
    private fun getIconSizeSuffix(): String {
        val context = Evernote.getAppContext()
        val displayMetrics = context.resources.displayMetrics
        val dpi = displayMetrics.densityDpi
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "IconSize densityDpi = $dpi")
        }

        return when {
            dpi >= 640 -> "4x" // xxxhdpi
            dpi >= 480 -> "3x" // xxhdpi
            dpi >= 320 -> "2x" // xhdpi
            else -> "1x"
        }
    }

    /**
     * When either bound fails to parse, the window counts as closed. Otherwise the result is true
     * only when the current instant equals a bound exactly or lies strictly between the bounds.
     */
    private fun isInTimeRange(startTime: String, endTime: String): Boolean {
        val calendar = Calendar.getInstance()
        val curDate = calendar.time

        val startDate: Date = try {
            dateFormat.parse(startTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val endDate: Date = try {
            dateFormat.parse(endTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        if (curDate == startDate || curDate == endDate) {
            return true
        }
        val start: Calendar = Calendar.getInstance()
        start.time = startDate

        val end: Calendar = Calendar.getInstance()
        end.time = endDate

        // Example: with start 10:00, end 12:00 and now 11:15, both after and before are true.
        return calendar.after(start) && calendar.before(end)
    }

    /**
     * Holds the milliseconds from when shouldShowEntranceIcon computed it until the icon window
     * ends. It stays 0 until that step has run.
     */
    fun getChangeDelay(): Long {
        return changeDelay;
    }

    /**
     * Holds the configured interval times 60, truncated. shouldShowPopup compares the time since
     * dismiss against this value times 60 000 ms.
     */
    fun getPopupInterval(): Long {
        return popupInterval;
    }

    fun getLandscapeUrl(): String {
        return landscapeUrl;
    }

    fun getPortraitUrl(): String {
        return portraitUrl;
    }

    fun getSelectedUrl(): String {
        return selectedUrl;
    }

    fun getPopupCount(): Int {
        return popupCount;
    }

    fun getUnselectedUrl(): String {
        return unselectedUrl;
    }


    /**
     * The checks run in order and any failure returns false: the flag is on, now is inside the
     * window, the URL JSON is non-empty, both URLs exist for this density, and time is left before
     * the end.
     */
    fun shouldShowEntranceIcon(): Boolean {
        val changeIcon: Boolean = ConfigurationManager.getInstance().getConfig("everhub_entrance_icon_show", false);
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "entranceIcon: changeIcon = $changeIcon")
        }
        if (!changeIcon) {
            return false;
        }

        val startStr: String = ConfigurationManager.getInstance().getConfig("everhub_entrance_icon_start", "");
        val endStr: String = ConfigurationManager.getInstance().getConfig("everhub_entrance_icon_end", "");
        val isEffective = isInTimeRange(startStr, endStr)
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "entranceIcon: startTime = $startStr, endTime = $endStr, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false;
        }

        val jsonStr: String = ConfigurationManager.getInstance().getConfig("everhub_entrance_icon_sourceurl", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        try {
            val jsonObject = JSONObject(jsonStr)
            // The density key picks the branch, so the JSON needs unselected and selected, each
            // holding the size key, then light, then phone, for this screen's size.
            val iconSize = getIconSizeSuffix()
            if (LogRouter.isLoggable(4, null)) {
                LogRouter.logUntagged(4, null, null, "app_router" + "IconSize iconSize = $iconSize")
            }

            // A missing key makes optJSONObject return null, which throws here; the catch then
            // clears the URLs.
            unselectedUrl = jsonObject.optJSONObject("unselected")
                .optJSONObject(iconSize)
                .optJSONObject("light")
                .optString("phone")
            selectedUrl = jsonObject.optJSONObject("selected")
                .optJSONObject(iconSize)
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            unselectedUrl = ""
            selectedUrl = ""
        }

        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "entranceIcon: unselectedUrl = $unselectedUrl, selectedUrl = $selectedUrl")
        }
        // optString also yields an empty result when the "phone" key is missing, and that case
        // ends here as well.
        if (unselectedUrl.isEmpty() || selectedUrl.isEmpty()) {
            return false;
        }

        // The URL JSON is stored only after both URLs resolve, and only when it differs from the
        // stored copy.
        if (jsonStr != Pref.EVERHUB_ENTRANCE_ICON_URL.value) {
            Pref.EVERHUB_ENTRANCE_ICON_URL.set(jsonStr);
        }

        // endStr already parsed inside isInTimeRange. A failure here returns false and leaves
        // changeDelay unchanged.
        val endTime = try {
            dateFormat.parse(endStr)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val curTime = Date()
        // Example: with end 18:00 and now 17:30, changeDelay is 1 800 000 ms. A result of 0 or
        // less makes the method return false.
        changeDelay = endTime.time - curTime.time
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "entranceIcon: changeLong = $changeDelay")
        }
        if (changeDelay <= 0) {
            return false
        }

        return true;
    }


    /**
     * Uses the same gate order as the icon. It then needs both URLs, fewer shows than the
     * configured count, the shown flag unset, and enough time since the last dismiss.
     */
    fun shouldShowPopup(): Boolean {
        val showPopup: Boolean = ConfigurationManager.getInstance().getConfig("everhub_pop_show", false);
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "popup: showPopup = $showPopup")
        }
        if (!showPopup) {
            return false;
        }

        val startStr: String = ConfigurationManager.getInstance().getConfig("everhub_pop_start", "");
        val endStr: String = ConfigurationManager.getInstance().getConfig("everhub_pop_end", "");
        val isEffective = isInTimeRange(startStr, endStr)
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "popup: startTime = $startStr, endTime = $endStr, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false;
        }

        val jsonStr: String = ConfigurationManager.getInstance().getConfig("everhub_pop_sourceurl", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        try {
            val jsonObject = JSONObject(jsonStr)
            // Popup images always come from the "3x" branch, whatever the screen density.
            portraitUrl = jsonObject.optJSONObject("portrait")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
            landscapeUrl = jsonObject.optJSONObject("landscape")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            portraitUrl = ""
            landscapeUrl = ""
        }

        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "popup: portraitUrl = $portraitUrl, landscapeUrl = $landscapeUrl")
        }
        if (portraitUrl.isEmpty() || landscapeUrl.isEmpty()) {
            return false;
        }

        // A different URL JSON counts as a new popup, so the dismiss time, show count and shown
        // flag reset and its limits start over.
        if (jsonStr != Pref.EVERHUB_POPUP_ICON_URL.value) {
            Pref.EVERHUB_POPUP_ICON_URL.set(jsonStr)
            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.set(0L)
            Pref.EVERHUB_POPUP_SHOW_COUNT.set(0)
            Pref.EVERHUB_POPUP_SHOW.set(false)
        }
        val hasShowCount: Int = Pref.EVERHUB_POPUP_SHOW_COUNT.value;
        // With the default of 0, a show count of 0 already meets the limit, so the popup stays off
        // unless a count is configured.
        popupCount = ConfigurationManager.getInstance().getConfig("everhub_pop_count", 0)
        // A missing or non-numeric interval becomes 0. For example, "1.5" gives 1.5 * 60 = 90.
        popupInterval = ((ConfigurationManager.getInstance().getConfig("everhub_pop_interval", "").toFloatOrNull()
            ?: 0F) * 60).toLong();
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "popup: hasShowCount = $hasShowCount, totalCount = $popupCount, interval = $popupInterval")
        }

        if (hasShowCount >= popupCount) {
            return false;
        }

        if (Pref.EVERHUB_POPUP_SHOW.value) {
            return false;
        }

        val lastDismissTime = Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value
        val curTime = Date()
        // With popupInterval 90, this needs more than 90 * 60 * 1000 = 5 400 000 ms since the last
        // dismiss. With 0, any positive elapsed time passes.
        return curTime.time - lastDismissTime > popupInterval * 60 * 1000;
    }

    /**
     * Shows the red point at most once per configured window: any count of 1 or more returns
     * false. This method only reads and resets the count, never increments it.
     */
    fun shouldShowRedPoint(): Boolean {
        val showRedPoint: Boolean = ConfigurationManager.getInstance().getConfig("everhub_entrance_red_show", false);
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "redPoint: showRedPoint = $showRedPoint")
        }
        if (!showRedPoint) {
            return false;
        }

        // The stored value is the last window, written below as start and end joined by '/'. Index
        // 0 is the start and index 1 is the end.
        val lastStartEndTime: List<String> = Pref.EVERHUB_RED_POINT_START_END.value.split("/")
        val lastStartTime = lastStartEndTime[0]
        val lastEndTime = lastStartEndTime[1]

        val startStr: String = ConfigurationManager.getInstance().getConfig("everhub_entrance_red_start", "");
        val endStr: String = ConfigurationManager.getInstance().getConfig("everhub_entrance_red_end", "");
        // The window is checked before the stored pair is compared. An expired or unparsable
        // window therefore leaves the stored pair and count untouched.
        val isEffective = isInTimeRange(startStr, endStr)
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.logUntagged(4, null, null, "app_router" + "redPoint: startTime = $startStr, endTime = $endStr, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false;
        }

        if (startStr != lastStartTime || endStr != lastEndTime) { // if there is new value clear show count
            if (LogRouter.isLoggable(4, null)) {
                LogRouter.logUntagged(4, null, null, "app_router" + "redPoint: new value")
            }
            Pref.EVERHUB_RED_POINT_START_END.set("$startStr/$endStr")
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.set(0)
        }

        val hasShowCount: Int = Pref.EVERHUB_RED_POINT_SHOW_COUNT.value;
        if (hasShowCount >= 1) {
            if (LogRouter.isLoggable(4, null)) {
                LogRouter.logUntagged(4, null, null, "app_router" + "redPoint: already shown")
            }

            return false;
        }

        return true;
    }
}
