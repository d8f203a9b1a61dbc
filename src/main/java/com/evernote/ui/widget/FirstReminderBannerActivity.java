/*
 * Banner activity that prompts the user to set a first reminder. It inflates the banner layout and
 * routes its tomorrow, next-week, dismiss and maybe-later actions to one click listener. Each
 * choice logs, records a tracker event, updates the showFirstReminderExperimentAtXNotes preference
 * and ends the activity through finishWithReminder. finishWithReminder returns the chosen time in
 * the EXTRA_NEW_REMINDER_DATE extra. A positive time yields RESULT_OK; dismiss and maybe-later
 * pass 0 and yield RESULT_CANCELED.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

public class FirstReminderBannerActivity extends BannerActivity {

    @Override
    EvernoteBanner createBannerView(ViewGroup container) {
        final EvernoteBanner bannerView =
                (EvernoteBanner) LayoutInflater.from(this).inflate(R.layout.first_reminder_banner, container, false);

        // One listener serves the two custom buttons and the banner's own dismiss and secondary
        // actions, dispatching on the clicked view's id.
        final EvernoteBanner.BannerClickListener bannerClickListener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onBannerClick(View view) {
                // Read once per click, so each future time is measured from the moment of the tap.
                final long currentTime = System.currentTimeMillis();

                switch (view.getId()) {
                    case R.id.tomorrow:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Tomorrow clicked", null);
                        Tracker2.trackEvent("split_test_action",
                                "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_tomorrow");
                        // Example: a tap at time T gives a reminder at T + 86,400,000 ms.
                        finishWithReminder(FirstReminderBannerActivity.this, currentTime + DateUtils.DAY_IN_MILLIS);
                        PreferenceRegistry.showFirstReminderExperimentAtXNotes.clear();
                        break;

                    case R.id.next_week:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Next Week clicked", null);
                        Tracker2.trackEvent("split_test_action",
                                "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_nextweek");
                        // Seven days is 604,800,000 ms after the tap.
                        finishWithReminder(FirstReminderBannerActivity.this, currentTime + 7 * DateUtils.DAY_IN_MILLIS);
                        PreferenceRegistry.showFirstReminderExperimentAtXNotes.clear();
                        break;

                    case R.id.dismiss:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Dismissed clicked", null);
                        Tracker2.trackEvent("split_test_action",
                                "DRDNOTE_26360_FLEReminder", "B_Reminder_prompt_dismissed");
                        PreferenceRegistry.showFirstReminderExperimentAtXNotes.clear();
                        // A time of 0 makes finishWithReminder report RESULT_CANCELED.
                        finishWithReminder(FirstReminderBannerActivity.this, 0);
                        break;
                    case R.id.lower_secondary_text_button:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Maybe Later clicked", null);
                        Tracker2.trackEvent("split_test_action",
                                "DRDNOTE_26360_FLEReminder", "B_Reminder_later");
                        // Unlike the other branches, this stores 4 instead of clearing the
                        // preference.
                        PreferenceRegistry.showFirstReminderExperimentAtXNotes.setValue(4);
                        finishWithReminder(FirstReminderBannerActivity.this, 0);
                        break;
                }
            }
        };

        /*
         *  Setup the custom layout.
         */
        ViewGroup layout = bannerView.getCustomLayout();
        // These two views sit in the custom layout, so each gets a handler that forwards to the
        // shared listener.
        TextView tomorrow = (TextView) layout.findViewById(R.id.tomorrow);
        TextView nextWeek = (TextView) layout.findViewById(R.id.next_week);

        tomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerClickListener.onBannerClick(v);
            }
        });

        nextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerClickListener.onBannerClick(v);
            }
        });

        /*
         *  Setup the dismiss, and maybe later action
         */
        bannerView.setBannerClickListener(bannerClickListener);
        // The switch's lower_secondary_text_button case logs "Maybe Later", matching this label.
        bannerView.setLowerBannerSecondaryAction(getString(R.string.maybe_later), bannerClickListener, R.style.banner_green_action_text, false);

        // center the texts on the lower action layout
        bannerView.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        return bannerView;
    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    static void finishWithReminder(FirstReminderBannerActivity activity, long reminderTime) {
        final Intent intent = new Intent();
        intent.putExtra("EXTRA_NEW_REMINDER_DATE", reminderTime);
        // The extra is set even when cancelled; for example, a time of 0 gives RESULT_CANCELED
        // with the extra holding 0.
        activity.setResult(reminderTime > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is non-null only when the activity is recreated, so the prompt-shown event
        // is tracked once per showing rather than on every recreation.
        if (savedInstanceState == null)
            Tracker2.trackEvent("split_test_action",
                    "DRDNOTE_26360_FLEReminder", "B_Reminder_prompt_shown");
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
