/*
 * Panel with unlock and trial buttons for PDF markup. It chooses its layout from the trial-length
 * argument and the TrialPolicy given through setTrialStatus. When hosted by MarkupPDFActivity, it
 * records which upsell was seen through that activity's RemoteCallDispatcher. Taps on the buttons
 * and on the blocking area around the panel go to the listener, while touches on the main panel
 * are swallowed. setPriceProvider may be called before or after the view exists because it
 * refreshes the unlock button itself.
 */
package com.evernote.ui.markup.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.export.ExportFormat;
import app.export.PremiumMessages;
import app.export.PremiumRequiredException;
import app.trial.TrialPolicy;
import com.evernote.client.tracker.Tracker2;
import com.evernote.markup.appservice.RemoteCallDispatcher;
import com.evernote.markup.views.DaysLeftFlipper;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.obnevio.oldEverTask.R;

public class PDFAccessOptionsFragment extends ListenerFragment<PDFAccessOptionsFragment.PDFAccessOptionsListener>
        implements View.OnClickListener {

    private Button unlockButton;

    private View trialButton;

    private DaysLeftFlipper daysLeftFlipper;

    private View blockingTouchableArea;

    /**
     * Trial length from the pdf_free_trial_time argument, default 3. Zero selects the
     * trial-started layout without consulting trialStatus and hides the days-left flipper.
     */
    private int trialDays = 3;
    private TrialPolicy trialStatus;

    private PremiumMessages priceProvider;

    /**
     * Update the unlock button's text, visibility and click listener.
     */
    public void updateUnlockButton() {
        // Does nothing before the view exists. Without a price provider, the button keeps its
        // layout text and visibility but still gets the click listener.
        if (unlockButton != null) {
            if (priceProvider != null) {
                unlockButton.setEnabled(true);
                String price = null;
                // If getPremiumMessage throws PremiumRequiredException, the localized unlock
                // string is shown instead.
                try {
                    price = priceProvider.getPremiumMessage();
                } catch (PremiumRequiredException e) {
                    price = getString(R.string.unlock);
                }
                unlockButton.setText(price);
                unlockButton.setVisibility(View.VISIBLE);
            }

            unlockButton.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is attached, such as after onDetach has cleared it.
        if (getListener() != null) {
            if (v == unlockButton) {
                getListener().onUnlockClicked();
            } else if (v == trialButton) {
                getListener().onTrialClicked();
            } else if (v == blockingTouchableArea) {
                getListener().onBlockingAreaClicked();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("pdf_free_trial_time")) {
            trialDays = getArguments().getInt("pdf_free_trial_time");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // trialDays of 0 gives the trial-started layout and records nothing. Otherwise, an expired
        // PDF trial gives the new-trial layout turned into an expired notice, and a started trial
        // gives the trial-started layout. Anything else, including a null trialStatus, gives the
        // plain new-trial layout.
        if (trialDays == 0) {
            view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_started, container, false);
        } else {

            // Upsell events are recorded only when the host is a MarkupPDFActivity.
            RemoteCallDispatcher dispatcher =
                    getActivity() instanceof MarkupPDFActivity ?
                            ((MarkupPDFActivity) getActivity()).getAppService() : null;

            if (trialStatus != null
                    && trialStatus.isExpired(ExportFormat.PDF)) {
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_new, container, false);
                // The expired case reuses the new-trial layout. It shows the cancelled hero and
                // text with the trial length, hides the trial button and swaps the main message.
                view.findViewById(R.id.hero_cancelled).setVisibility(View.VISIBLE);
                TextView cancelledText = ((TextView) view.findViewById(R.id.cancelled_text));
                cancelledText.setVisibility(View.VISIBLE);
                cancelledText.setText(getString(R.string.your_thirty_day_trial_has_expired, this.trialDays));
                view.findViewById(R.id.trial).setVisibility(View.GONE);
                (((TextView) view.findViewById(R.id.text1))).setText(R.string.mark_up_expired_message);
                if (dispatcher != null) {
                    dispatcher.recordTimedAction(Tracker2.getCategory(), "saw_upsell", "ctxt_pdf_trial_expired", -1L);
                }

            } else if (trialStatus != null && trialStatus.isStarted(ExportFormat.PDF)) {
                // Show the "trial has started" view if the trial is ongoing:
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_started, container, false);

                long millisLeft = trialStatus.remainingMillis(ExportFormat.PDF);
                // Whole days left, rounded down. For example, 1.5 days is 129,600,000 ms, and
                // dividing by 86,400,000 gives 1, so the context becomes
                // ctxt_pdf_trial_expiring_1.
                long daysLeft = millisLeft / (1000 * 60 * 60 * 24);
                if (dispatcher != null) {
                    dispatcher.recordTimedAction(Tracker2.getCategory(), "saw_upsell", String.format("ctxt_pdf_trial_expiring_%d", daysLeft), -1L);
                }
            } else {
                // Default to showing the "start a trial" screen.
                view = inflater.inflate(R.layout.fragment_pdf_access_options_trial_new, container, false);
                if (dispatcher != null) {
                    dispatcher.recordTimedAction(Tracker2.getCategory(), "saw_upsell", "ctxt_pdf_trial_start", -1L);
                }
            }
        }
        // onBlockingAreaClicked is called for every touch event the area receives. Because this
        // touch listener returns true, the click listener set on the same view below does not get
        // ordinary taps.
        if (view.findViewById(R.id.blocking_touchable_area) != null) {
            view.findViewById(R.id.blocking_touchable_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (getListener() != null) {
                        getListener().onBlockingAreaClicked();
                    }
                    return true;
                }
            });
        }

        if (view.findViewById(R.id.main_layout) != null) {
            // prevent clicks from propagating to the blocking touchable area below
            view.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // Any of these views may be missing from the chosen layout, so each is null-checked before
        // use.
        daysLeftFlipper = (DaysLeftFlipper) view.findViewById(R.id.days_left);
        blockingTouchableArea = view.findViewById(R.id.blocking_touchable_area);
        trialButton = view.findViewById(R.id.trial);
        unlockButton = (Button) view.findViewById(R.id.unlock);

        if (blockingTouchableArea != null) {
            blockingTouchableArea.setOnClickListener(this);
        }

        if (trialButton != null) {
            trialButton.setOnClickListener(this);
        }

        if (daysLeftFlipper != null) {
            // The flipper is hidden when trialDays is 0 and otherwise shows whole days left, using
            // the same division as above. It reads trialStatus, so setTrialStatus has to come
            // first whenever the layout has a flipper.
            if (this.trialDays == 0) {
                daysLeftFlipper.setVisibility(View.GONE);
            } else {
                daysLeftFlipper.setVisibility(View.VISIBLE);
            }
            long millisLeft = trialStatus.remainingMillis(ExportFormat.PDF);
            long daysLeft = millisLeft / (1000 * 60 * 60 * 24);
            daysLeftFlipper.setDaysLeft((int) daysLeft);
        }

        // Applies a price provider that was set before the view existed.
        updateUnlockButton();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // if the trial has expired, record the dismissal of the upsell
        // prompt as a dismissed_upsell event.
        if (trialStatus != null) {
            if (trialStatus.isExpired(ExportFormat.PDF)) {
                RemoteCallDispatcher dispatcher =
                        getActivity() instanceof MarkupPDFActivity ?
                                ((MarkupPDFActivity) getActivity()).getAppService() : null;
                if (dispatcher != null) {
                    dispatcher.recordTimedAction(
                            Tracker2.getCategory(), "dismissed_upsell", "ctxt_pdf_trial_expired", -1L);
                }
            }
        }
    }

    /**
     * Refreshes the button at once; if the view isn't built yet, the call in onCreateView picks
     * the provider up later.
     */
    public void setPriceProvider(PremiumMessages priceProvider) {
        this.priceProvider = priceProvider;
        updateUnlockButton();
    }

    /**
     * Set the trial status used to choose the layout and the days left.
     */
    public void setTrialStatus(TrialPolicy status) {
        // Only stores the status. The layout changes the next time onCreateView runs, while onStop
        // uses the latest value.
        this.trialStatus = status;
    }


    public interface PDFAccessOptionsListener {
        void onUnlockClicked();

        void onTrialClicked();

        void onBlockingAreaClicked();
    }
}
