/*
 * Shows a dialog whose title, text and button labels come from JSON stored in a preference. The
 * positive button adds each calendar event listed in a second preference to the device calendar.
 * If WRITE_CALENDAR is not yet granted, it requests the calendar permissions and adds the events
 * from the permission result instead. The screen finishes on dismissal, on the negative button,
 * and at the end of addCalendarEvents.
 */
package com.obnevio.promotion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import calendar.CalendarEventHelper;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.oldEverTask.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCalendarEventActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing homepage_topbar preference means there is nothing to show, so the
        // screen closes at once.
        String dialogStr = AppPreferences.getDefaultString("homepage_topbar", "");
        if (TextUtils.isEmpty(dialogStr)) {
            finish();
            return;
        }
        JSONObject jsonObject;
        try {
            JSONObject contentJson = new JSONObject(dialogStr);
            // Expected shape: an object with "dialog_info" holding "title", "desc", "neg_btn" and
            // "pos_btn" strings.
            jsonObject = contentJson.optJSONObject("dialog_info");
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            String negBtn = jsonObject.optString("neg_btn");
            String posBtn = jsonObject.optString("pos_btn");

            new ENAlertDialogBuilder(this)
                    .setTitle(title)
                    .setMessage(desc)
                    .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only WRITE_CALENDAR is checked, but both write and read are
                            // requested. 42 is the request code, which onRequestPermissionsResult
                            // does not inspect.
                            if (Evernote.getInstance().getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                                        42);
                            } else {
                                addCalendarEvents();
                            }
                            // The tracking event is logged on every positive click, whether or not
                            // the permission was already granted.
                            Tracker2.trackEvent("2020_double_11_promotion", "click_home_promotion_subscribe_calendar", "", null);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal of the dialog finishes the activity.
                            finish();
                        }
                    })
                    .create().show();
        } catch (JSONException e) {
            // Malformed JSON is only logged, so the screen stays open with no dialog and no finish
            // call.
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is WRITE_CALENDAR for the request above; the
        // request code is ignored. If it was denied, nothing is added and the activity is not
        // finished here.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addCalendarEvents();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addCalendarEvents() {
        // Expected shape: an object whose "calendar" array holds entries with "title", "desc",
        // "start_time", "end_time" and "url"; the times are longs passed as they are to
        // CalendarEventHelper.
        String calendarsStr = AppPreferences.getDefaultString("add_calendar_event", "");
        if (!TextUtils.isEmpty(calendarsStr)) {
            try {
                JSONObject jsonObject = new JSONObject(calendarsStr);
                JSONArray calendarsJson = jsonObject.optJSONArray("calendar");
                // Each entry adds one event and shows its own success toast, so a two-entry array
                // gives two events and two toasts.
                for (int i = 0; i < calendarsJson.length(); i++) {
                    JSONObject calendar = (JSONObject) calendarsJson.get(i);
                    String title = calendar.optString("title");
                    String desc = calendar.optString("desc");
                    long startTime = calendar.optLong("start_time");
                    long endTime = calendar.optLong("end_time");
                    // The url is later appended straight after desc with no separator, so desc "A"
                    // and url "B" become the event text "AB".
                    String url = calendar.optString("url");
                    //添加到日历
                    CalendarEventHelper.addEvent(AddCalendarEventActivity.this, title, desc + "" + url, startTime, endTime, 0);
                    ToastUtils.makeResourceToast(R.string.add_calendar_successful, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A parse failure partway keeps the events already added and shows the failure
                // toast.
                e.printStackTrace();
                ToastUtils.makeResourceToast(R.string.add_calendar_failed, Toast.LENGTH_LONG).show();
            }
        }
        // Finishes in every case, including an empty preference or a parse failure.
        finish();
    }

}
