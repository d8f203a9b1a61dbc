/*
 * Runs the Notebooks settings page. onCreate loads the page, finds its preferences and hands the
 * account to switchToAccount. switchToAccount sets the switch listener and either an upsell click
 * or a background sum of offline notebook sizes, and it starts loading the default notebook's
 * name. Background work runs on the io scheduler, results reach the consumers on the main thread,
 * and every subscription goes into disposables, which is cleared on each account switch and
 * disposed in onDestroy.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.Callable;

import app.account.ServiceLevel;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Settings page "Notebooks": the default notebook, the switch between a personal and a business
 * account, and the offline notebooks with their size (an upsell for a level without offline).
 */
public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    protected Account account;
    protected PluralFormatter pluralHelper;
    protected UpsellHelper upsellHelper;
    protected Preference notebookPreference;
    protected Preference summaryPreference;
    /**
     * Holds the loads still running; clear disposes them, so a result for a previous account never
     * reaches the page.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notebooks_preferences);
        pluralHelper = new PluralFormatter(preferenceActivity);
        upsellHelper = new UpsellHelper();
        notebookPreference = findPreference("DEFAULT_NOTEBOOK");
        summaryPreference = findPreference("OFFLINE_NOTEBOOKS");
        // Must come after the findPreference calls, since switchToAccount uses summaryPreference.
        switchToAccount(this, getAccount());
    }

    /** Shows the page for the given account: its switch, its default notebook and its offline notebooks. */
    static void switchToAccount(NotebooksPreferenceFragment fragment, Account account) {
        fragment.account = account;
        // Disposes the previous account's pending loads before the new ones start.
        fragment.disposables.clear();
        Preference switchPreference = fragment.findPreference("SWITCH_ACCOUNT");
        // A business account gets one switch listener and a personal account the other.
        if (account.isBusinessAccount()) {
            switchPreference.setOnPreferenceClickListener(new NotebookAccountSwitchListener(fragment, account));
        } else {
            switchPreference.setOnPreferenceClickListener(new NotebookAccountAltSwitchListener(fragment, account));
        }
        fragment.loadDefaultNotebook();
        ServiceLevel level = account.info().getServiceLevel();
        // A BASIC account gets a click that opens the upsell aimed at PREMIUM and no size load;
        // any other level loses that click and has its offline sizes summed.
        if (level == ServiceLevel.BASIC) {
            fragment.summaryPreference.setOnPreferenceClickListener(
                    new OfflineButtonClickListener(fragment, ServiceLevel.PREMIUM));
        } else {
            fragment.summaryPreference.setOnPreferenceClickListener(null);
            // map sits above subscribeOn, so NotebookSummaryMapper runs on the io thread too; only
            // the consumer runs on the main thread.
            fragment.disposables.add(new NotebookSizeLoader(account, account.isBusinessAccount()).load()
                    .map(new NotebookSummaryMapper(fragment))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NotebookSummaryConsumer(fragment), Functions.ON_ERROR_MISSING));
        }
    }

    protected void loadDefaultNotebook() {
        final boolean business = account.isBusinessAccount();
        // With no default notebook GUID nothing is loaded and the preference keeps its current
        // summary.
        final String guid = business ? account.info().getBusinessDefaultNotebookGuid()
                : account.info().getDefaultNotebookGuid();
        if (guid == null) {
            return;
        }
        // Captured so the query stays tied to the account it was started for, even if the field
        // changes on a switch.
        final Account current = account;
        disposables.add(Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                String name = current.notebooks().getNotebookShareName(guid, business);
                // A Single in RxJava 2 may not emit null, so a missing name becomes an empty
                // string.
                return name == null ? "" : name;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotebookSummaryConsumer2(this), Functions.ON_ERROR_MISSING));
    }

    @Override
    public void onDestroy() {
        // Disposing stops any consumer from running after the fragment is gone.
        disposables.dispose();
        super.onDestroy();
    }

    /** Sums up the sizes of the account's offline notebooks. */
    static class NotebookSizeLoader {
        final Account account;
        /**
         * The business flag from switchToAccount, passed as both arguments of the offline GUID
         * query.
         */
        final boolean options;

        NotebookSizeLoader(Account account, boolean options) {
            this.account = account;
            this.options = options;
        }

        Single<java.util.List<Object>> load() {
            // Each offline GUID becomes one NotebookCountCallable result, and toList gathers them
            // into one list once the GUID stream completes.
            return account.notebooks().getOfflineNotebookGuidsObservable(options, options)
                    .flatMap(key -> Observable.fromCallable(new NotebookCountCallable(this, key)))
                    .toList();
        }
    }

    /** Opens the tier carousel at a level, with one feature highlighted. */
    class UpsellHelper {
        void showTierCarousel(ServiceLevel target, String offerCode, String highlightedFeature) {
            // An inner class, so it uses the fragment's account and preferenceActivity as they are
            // when the carousel is opened.
            Intent intent = TierCarouselActivity.createTaskIntent(account, preferenceActivity, true, target, offerCode);
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeature);
            startActivity(intent);
        }
    }
}
