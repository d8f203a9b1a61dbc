/*
 * Shows the free trial interstitial: a list of premium features, a price line, and buttons to
 * start the trial, close, or continue with the basic tier. The price text and the start-trial
 * behaviour both depend on which BillingPresentationExperiment variant is active. The
 * continue-with-basic button appears only when its experiment allows it. User choices go to a
 * lazily created view model, which the base class also reads through interstitialViewModel.
 */
package com.evernote.messages.freetrial

import app.account.ServiceLevel
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.AppPreferences
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.evernote.messages.UiEvent
import com.evernote.util.TabletDetector
import com.obnevio.oldEverTask.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FreeTrialInterstitialActivity : InterstitialActivity() {

    // Created once per activity and bound to its lifecycle
    private val viewModel: FreeTrialInterstitialViewModel by object :
            ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {
        // Cached model; it stays null until viewModel is first read.
        private var value: FreeTrialInterstitialViewModel? = null

        // The first read fetches the model from ViewModelProviders with the base class factory and
        // adds a lifecycle observer for it. Later reads reuse the cached instance, so the observer
        // is added only once.
        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (value == null) {
                val model = ViewModelProviders.of(thisRef, viewModelFactory).get(FreeTrialInterstitialViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                value = model
            }
            return value!!
        }
    }

    override val layoutId: Int
        get() = R.layout.free_trials_modal_layout

    /**
     * Looked up on every access, so it is only valid after the layout is set.
     */
    private val priceInfo: TextView
        get() = findViewById(R.id.price_info)

    override val interstitialViewModel: ObservableViewModel<InterstitialState, UiEvent> get() = viewModel

    /**
     * Monthly-only shows the monthly price. Any variant other than annual-and-monthly shows the
     * yearly price as a per-month amount. Annual-and-monthly leaves the price line untouched.
     */
    override fun onPricesReady() {
        if (BillingPresentationExperiment.isMonthlyOnly) {
            priceInfo.visibility = View.VISIBLE
            priceInfo.text = getString(R.string.per_month_longer, monthlyPrice?.priceString)
        } else if (!BillingPresentationExperiment.isAnnualAndMonthly) {
            priceInfo.visibility = View.VISIBLE
            priceInfo.text = getString(R.string.monthly_billed_annualy,
                    Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
        }
    }

    /**
     * When both billing periods are offered, the picker dialog gets its title and emitReadyEvent
     * is called. Otherwise a Purchase event goes straight to the view model, with the monthly flag
     * taken from the monthly-only variant.
     */
    fun onStartTrialClicked() {
        if (BillingPresentationExperiment.isAnnualAndMonthly) {
            subscriptionPickerDialog.setTitle(R.string.select_billing_after_trial)
            emitReadyEvent()
        } else {
            interstitialViewModel.accept(UiEvent.Purchase(BillingPresentationExperiment.isMonthlyOnly, true))
        }
    }

    override fun initViews() {
        val trial7Days = getString(R.string.free_7_days)
        // The last item is built by getBoldedString from the trial length string.
        val featureList = listOf(getString(R.string.sync_devices),
                getString(R.string.upload_limit, AppPreferences.AccountLimitsCache.getUploadLimitText(ServiceLevel.PREMIUM)),
                getString(R.string.access_notebooks_offline), getBoldedString(R.string.try_free_trial, trial7Days))

        val featureContainer = findViewById<LinearLayout>(R.id.feature_list)

        val inflater = LayoutInflater.from(this)

        for (featureString in featureList) {
            // Inflated with attachToRoot false so it takes the container's layout params, then
            // added explicitly.
            val featureView = inflater.inflate(R.layout.free_trials_feature_item, featureContainer, false) as TextView
            featureView.text = featureString
            featureContainer.addView(featureView)
        }

        findViewById<View>(R.id.start_free_trial_button).setOnClickListener { onStartTrialClicked() }

        findViewById<View>(R.id.close).setOnClickListener { dismissInterstitial() }

        if (FreeTrialPlacementWithBasicExperiment.showContinueWithBasic()) {
            val continueWithBasic = findViewById<View>(R.id.continue_with_basic)
            // Sends CloseInterstitial to the view model instead of dismissing directly.
            continueWithBasic.setOnClickListener { interstitialViewModel.accept(UiEvent.CloseInterstitial(true)) }
            continueWithBasic.visibility = View.VISIBLE
        }
    }

    // Phones are kept in portrait
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!TabletDetector.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }
}
