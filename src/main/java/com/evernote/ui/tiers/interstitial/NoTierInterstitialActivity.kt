/*
 * Shows the no-tier upgrade interstitial, listing premium limits and a per-month price, and routes
 * purchase, continue and dismiss actions through NoTierInterstitialViewModel. A caching delegate
 * creates the view model, and the same instance is handed to the base InterstitialActivity as
 * interstitialViewModel. initViews builds the feature bullets and the price line, while onCreate
 * reacts to each emitted state. The variant state shows separate monthly and yearly price buttons;
 * the standard state hides them and wires continue and cancel. Clicks return to the view model as
 * UiEvent.Purchase through accept, or go through the companion helpers to the activity's
 * emitReadyEvent and dismissInterstitial.
 */
package com.evernote.ui.tiers.interstitial

import app.account.ServiceLevel
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.AppPreferences
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.evernote.messages.UiEvent
import com.evernote.util.MemoryUtils
import com.obnevio.oldEverTask.R
import io.reactivex.internal.functions.Functions
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NoTierInterstitialActivity : InterstitialActivity() {

    // creates the view model on first access and ties it to the activity lifecycle
    private val viewModelDelegate = object :
        ReadOnlyProperty<FragmentActivity, NoTierInterstitialViewModel> {
        // Holds the view model once resolved, so later reads return it without registering another
        // lifecycle observer.
        private var cache: NoTierInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): NoTierInterstitialViewModel {
            if (cache == null) {
                val vm = ViewModelProviders.of(thisRef, viewModelFactory)
                    .get(NoTierInterstitialViewModel::class.java)
                // The observer is added only on the first read, so each activity instance
                // registers exactly one ObservableViewModelInstructor.
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(vm))
                cache = vm
            }
            return cache!!
        }
    }

    private val noTierViewModel by viewModelDelegate

    /**
     * Hands the base class the same instance that this activity subscribes to and sends events
     * into.
     */
    override val interstitialViewModel: ObservableViewModel<InterstitialState, UiEvent>
        get() = noTierViewModel

    override val layoutId: Int
        get() = R.layout.activity_devices_upgrade_interstitial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription goes into disposables so it is released along with the activity's other
        // subscriptions.
        disposables.add(
            noTierViewModel.observeStates()
                .subscribe({
                    state ->
                    when (state.state) {
                        // The variant shows the two price buttons in place of the single continue
                        // and cancel pair.
                        InterstitialState.InterstitialAction.SHOW_INTERSTITIAL_VARIANT -> {
                            bindPriceButtons()
                        }
                        InterstitialState.InterstitialAction.SHOW_INTERSTITIAL -> {
                            // Hides the simplified price buttons; the close icon is made INVISIBLE
                            // rather than GONE, so it still holds its layout space.
                            findViewById<Group>(R.id.simplified_button_container).visibility = View.GONE
                            findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
                            // These listeners call the same companion helpers that the lambdas set
                            // in initViews call, so either set of listeners gives the same
                            // behaviour.
                            findViewById<Button>(R.id.continue_button).setOnClickListener(
                                ContinueClickListener(this@NoTierInterstitialActivity)
                            )
                            findViewById<TextView>(R.id.cancel).setOnClickListener(
                                CloseClickListener(this@NoTierInterstitialActivity)
                            )
                        }
                        else -> {
                        }
                    }

                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        )
    }

    // on-screen UI (simplified plan billing)
    private fun setupPriceButton(button: Button, isMonthly: Boolean, resourceId: Int,
                                 priceText: String?, relativeSpanSize: Float) {
        // The formatted text must contain a newline, because the size span runs from index 0 to
        // the first '\n'. With 1.4f, the first line is drawn 40% larger and the rest at normal
        // size.
        val text = getString(resourceId, priceText)
        val spannableText = SpannableString(text)
        spannableText.setSpan(
            RelativeSizeSpan(relativeSpanSize),
            0,
            text.indexOf('\n'),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        button.text = spannableText

        // The flag tells the view model which plan was picked: true for the monthly button, false
        // for the yearly one.
        button.setOnClickListener {
            noTierViewModel.accept(UiEvent.Purchase(isMonthly))
        }
    }

    private fun bindPriceButtons() {
        // Hides the single-button group, so only the monthly and yearly price buttons are offered.
        findViewById<Group>(R.id.button_container)
            .visibility = View.GONE

        val yearlySavingsText = findViewById<TextView>(R.id.savings_text)
        // monthlyPrice and yearlyPrice are inherited from the base class, and the savings figure
        // comes from comparing them.
        yearlySavingsText.text = getString(
            R.string.simplified_billing_savings,
            Price.getYearlySavings(monthlyPrice, yearlyPrice)
        )

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismissInterstitial(this)
        }

        val monthlyButton = findViewById<Button>(R.id.monthly_continue_button)
        // The monthly button shows the monthly price string as it is.
        setupPriceButton(
            monthlyButton,
            true,
            R.string.simplified_billing_monthly_checkout_button,
            monthlyPrice?.priceString, 1.4f
        )

        val yearlyButton = findViewById<Button>(R.id.yearly_continue_button)
        // The yearly button shows the yearly price converted to a per-month amount, so both
        // buttons quote a monthly figure.
        setupPriceButton(
            yearlyButton,
            false,
            R.string.simplified_billing_yearly_checkout_button,
            Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), 1.4f
        )
    }

    @SuppressLint("InlinedApi", "StringFormatInvalid")
    override fun initViews() {
        val descriptionContainer = findViewById<LinearLayout>(R.id.description_container)
        val paid = ServiceLevel.PREMIUM
        // The two limit bullets describe the PREMIUM level, with the values in bold; the
        // offline-access bullet is plain text.
        val bulletpoints = listOf(
                    getBoldedString(
                        R.string.no_tiers_monthly_uploads,
                        AppPreferences.AccountLimitsCache.getUploadLimitText(paid)
                    ),
            getBoldedString(
                R.string.no_tiers_larger_notes, MemoryUtils.formatBytes(
                    AppPreferences.AccountLimitsCache.getAccountLimits(this).get(paid)!!.noteSizeMax
                )
            ),
            SpannableString(getString(R.string.no_tiers_offline_access))
        )

        for (bulletpoint in bulletpoints) {
            // Each item is inflated without attaching it and then added, so the bullets appear in
            // list order.
            val bulletPointView =
                layoutInflater.inflate(R.layout.no_tiers_interstitial_feature_item, descriptionContainer, false) as TextView
            bulletPointView.text = bulletpoint
            descriptionContainer.addView(bulletPointView)
        }


        // if price is null, hide the price text
        // price per month
        val priceText = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        val perMonthPriceText = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        // priceText and perMonthPriceText come from the same call, so both are null together and
        // the price line is shown only when a yearly price can be converted.
        if (priceText != null && perMonthPriceText != null) {
            val fmt = getString(
                R.string.no_tiers_month,
                Price.getPerMonthPriceOfYearlyPrice(
                    yearlyPrice
                )
            )
            val spanned = SpannableString(fmt)
            // The price is found inside the formatted string. For example, with fmt "$3.33/month"
            // and priceText "$3.33", the start is 0 and the end is 5, so "$3.33" is enlarged 1.8x
            // and "/month" (5 to 11) is made bold.
            val priceStartIndex = fmt.indexOf(priceText)
            val priceEnd = priceStartIndex + priceText.length
            spanned.setSpan(
                RelativeSizeSpan(1.8f), priceStartIndex, priceEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spanned.setSpan(
                StyleSpan(Typeface.BOLD), priceEnd, fmt.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.price_per_month)
                .visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_per_month)
                .text = spanned
        } else {
            // INVISIBLE keeps the space the price line takes, so the layout does not shift when no
            // price is known.
            findViewById<TextView>(R.id.price_per_month)
                .visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.continue_button).setOnClickListener {
            onContinueClicked(this)
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismissInterstitial(this)
        }
    }

    override fun onBackPressed() {
        // Back closes the subscription picker first if it is open, and dismisses the interstitial
        // only when the picker is not showing.
        if (subscriptionPickerDialog.isShowing) {
            subscriptionPickerDialog.cancel()
        } else {
            dismissInterstitial()
        }
    }

    override fun onPricesReady() {

    }

    companion object {
        /**
         * These helpers let the standalone listener classes trigger the activity's continue and
         * dismiss actions.
         */
        internal fun onContinueClicked(activity:NoTierInterstitialActivity) {
            activity.emitReadyEvent()
        }

        internal fun dismissInterstitial(activity: NoTierInterstitialActivity) {
            activity.dismissInterstitial()
        }
    }
}
