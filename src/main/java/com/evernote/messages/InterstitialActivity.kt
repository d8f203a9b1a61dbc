/*
 * Base activity for a premium-upgrade interstitial: it reads monthly and yearly prices from its
 * launch intent, builds a subscription picker dialog from them, and may get newer prices from a
 * billing fragment. When new prices arrive, the picker is rebuilt and subclasses are told through
 * onPricesReady. The view model sits in the middle: UI actions go to it as UiEvents, and the
 * states it emits drive purchasing, showing or closing the dialog, and finishing. Subclasses
 * supply the layout, initViews and the price-ready hook.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.SubscriptionPickerDialog
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.account.ServiceLevel
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class InterstitialActivity : BetterFragmentActivity() {
    /**
     * Both prices start from the intent extras and are replaced whenever the billing fragment
     * reports prices; either may be null.
     */
    protected var monthlyPrice: Price? = null
    protected var yearlyPrice: Price? = null

    /**
     * Replaced by each createSubscriptionPicker call, so it always holds the newest dialog;
     * onDestroy relies on it having been set in onCreate.
     */
    protected lateinit var subscriptionPickerDialog: SubscriptionPickerDialog
    /**
     * Null when BillingUtil returns none; then no price events are observed and PURCHASE states do
     * nothing.
     */
    private var billingFragment: BillingFragmentInterface? = null

    /**
     * Holds the two subscriptions made in onCreate until onDestroy disposes them.
     */
    protected val disposables = CompositeDisposable()
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var offerCode: String

    protected abstract val layoutId: Int

    abstract val interstitialViewModel: ObservableViewModel<InterstitialState, UiEvent>

    /**
     * Called from onCreate after the layout is set so subclasses can initialize their views
     */
    protected abstract fun initViews()

    /**
     * Will be called when prices are ready
     */
    protected abstract fun onPricesReady()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs first, before the prices, layout and views are set up.
        val builder = ComponentLocator
            .find(this, InterstitialComponentProvider::class.java)
            .interstitialComponentBuilder()
        builder.activity(this)
        builder.build().inject(this)

        monthlyPrice = intent.getSerializableExtra(MONTHLY_PRICE_INTENT_EXTRA) as Price?
        yearlyPrice = intent.getSerializableExtra(YEARLY_PRICE_INTENT_EXTRA) as Price?

        setContentView(layoutId)
        // initViews runs before the first picker is built, and that picker uses the intent prices,
        // which may be null.
        initViews()
        createSubscriptionPicker()

        val account = getAccount()
        // Reads offerCode, so it must have been set by this point or the lateinit access throws.
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, account, offerCode)

        if (billingFragment != null) {
            // Price events are observed on the io scheduler and handled on the main thread, where
            // the picker dialog is built.
            disposables += billingFragment!!.observePriceEvents().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pricesResult ->
                    monthlyPrice = pricesResult["premium_1mon"]
                    // A missing key sets the field to null, replacing any price that came from the
                    // intent.
                    yearlyPrice = pricesResult["premium_1year"]

                    // Only when both prices are present is the picker rebuilt and the subclass
                    // told; a result with only "premium_1mon" leaves yearlyPrice null and skips
                    // both calls.
                    if (monthlyPrice != null && yearlyPrice != null) {
                        createSubscriptionPicker()
                        onPricesReady()
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        // Each state maps to one action and any other state is ignored; with ON_ERROR_MISSING,
        // stream errors go to RxJava's global handler.
        disposables += interstitialViewModel.observeStates().subscribe({ state ->
            when (state.state) {
                InterstitialState.InterstitialAction.PURCHASE -> {
                    // A null subscriptionInfo passes a null sku to purchaseItem.
                    billingFragment?.purchaseItem(state.subscriptionInfo?.sku, this)
                }
                InterstitialState.InterstitialAction.CLOSE_INTERSTITIAL -> finish()
                InterstitialState.InterstitialAction.SHOW_DIALOG -> subscriptionPickerDialog.showAdjustedToWidth(this)
                InterstitialState.InterstitialAction.CLOSE_DIALOG -> subscriptionPickerDialog.cancel()
                else -> {
                    // no-op
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onDestroy() {
        disposables.dispose()
        // Cancelling fires the cancel listener, which sends CloseDialog; the states are no longer
        // observed, because the disposables were disposed first.
        subscriptionPickerDialog.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        // Sent on every resume, not only the first.
        interstitialViewModel.accept(UiEvent.ShowInterstitial)
        super.onResume()
    }

    override fun onActivityResult(arg1: Int, arg2: Int, arg3: Intent?) {
        super.onActivityResult(arg1, arg2, arg3)
        billingFragment?.onActivityResult(arg1, arg2, arg3)
    }

    private fun createSubscriptionPicker() {
        val picker = SubscriptionPickerDialog(
            this, ServiceLevel.PREMIUM, monthlyPrice,
            yearlyPrice
        )

        // Choosing a price dismisses the picker and sends a Purchase event that carries only
        // whether monthly was chosen, not the price itself.
        picker.setSubscriptionPickerListener(PriceSelectionListener(picker, this))

        // Any cancel, including onDestroy's and the listener's onCancel, tells the view model the
        // dialog closed.
        picker.setOnCancelListener {
            interstitialViewModel.accept(UiEvent.CloseDialog)
        }

        subscriptionPickerDialog = picker
        subscriptionPickerDialog.setBillingCycleText(getString(R.string.device_limit_subscription_picker_dialog_copy))
    }

    protected fun dismissInterstitial() {
        interstitialViewModel.accept(UiEvent.CloseInterstitial())
    }

    protected fun emitReadyEvent() {
        interstitialViewModel.accept(UiEvent.ShowDialog)
    }

    /**
     * Formats the resource with boldString and bolds its first occurrence; for example, "Only %1$s
     * left" with "3 days" becomes "Only 3 days left", bolded from index 5 to 11.
     */
    protected fun getBoldedString(@StringRes resStringId: Int, boldString: String): SpannableString {
        val spannableMessage = SpannableString(getString(resStringId, boldString))
        val startIndex = spannableMessage.indexOf(boldString)
        spannableMessage.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            startIndex + boldString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableMessage
    }

    class PriceSelectionListener(
        private val picker: SubscriptionPickerDialog,
        private val activity: InterstitialActivity
    ) : SubscriptionPickerDialog.SubscriptionPickerListener {

        override fun onPriceSelected(selectedPrice: Price, monthly: Boolean) {
            picker.dismiss()
            activity.interstitialViewModel.accept(UiEvent.Purchase(monthly))
        }

        override fun onCancel() {
            // Uses cancel instead of dismiss, so the dialog's cancel listener runs and CloseDialog
            // reaches the view model.
            picker.cancel()
        }
    }

    companion object {
        private val MONTHLY_PRICE_INTENT_EXTRA = "MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA"
        private val YEARLY_PRICE_INTENT_EXTRA = "YEARLY_PRICE_INTENT_EXTRA"
        private val OFFER_CODE_INTENT_EXTRA = "OFFER_CODE_INTENT_EXTRA"

        /**
         * intentClass is the concrete subclass to start; onCreate reads the price extras back with
         * the same keys, and they may be null.
         */
        fun createIntent(context: Context, intentClass: Class<*>, offerCode: String, monthlyPrice: Price?, yearlyPrice: Price?): Intent {
            val intent = Intent(context, intentClass)
            intent.putExtra(OFFER_CODE_INTENT_EXTRA, offerCode)
            intent.putExtra(MONTHLY_PRICE_INTENT_EXTRA, monthlyPrice)
            intent.putExtra(YEARLY_PRICE_INTENT_EXTRA, yearlyPrice)

            return intent
        }
    }
}
