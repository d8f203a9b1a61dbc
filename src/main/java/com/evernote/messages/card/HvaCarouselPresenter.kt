/*
 * Turns carousel view events into one state stream, then reacts to each state with tracking and,
 * on close, card blocking. Events from the bound view flow into a relay, are split by action type,
 * mapped to HvaCarouselState values and folded so that the first accept or close wins. The result
 * feeds a behavior relay that replays the latest state. A second subscription to that relay sends
 * one tracker event per state and, for a close, may block the intro card through the message
 * manager. attachView must run before unbindView, because the disposable for the view link is
 * created in attachView.
 */
package com.evernote.messages.card

import com.evernote.PreferenceRegistry
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker
import com.evernote.messages.MessageCard2.CardState
import com.evernote.messages.MessageCard2.CardType
import com.evernote.messages.MessageManager
import com.evernote.messages.card.HvaCarouselState.StateType
import com.evernote.ui.BaseStatefulPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.BiFunction

class HvaCarouselPresenter(
    private val account: Account,
    private val messageManager: MessageManager,
    private val reintroduceCardsPref: PreferenceRegistry.TimestampPref,
    private val tracker: Tracker
) : BaseStatefulPresenter<HvaCarouselState, CarouselAction, HvaCarouselView>() {

    /**
     * Holds the latest state, so anything that subscribes to state gets it at once.
     */
    private val stateRelay: BehaviorRelay<HvaCarouselState> = BehaviorRelay.create()
    val state: Observable<HvaCarouselState>
        get() = stateRelay

    /**
     * Lives as long as the presenter, so actions from each view bound in turn enter one shared
     * pipeline.
     */
    private val uiEventRelay = PublishRelay.create<CarouselAction>()

    private lateinit var viewDisposable: CompositeDisposable

    private object AcceptMapper : Function<CarouselAction.Accept, HvaCarouselState> {
        override fun apply(action: CarouselAction.Accept): HvaCarouselState {
            return HvaCarouselState(StateType.ACCEPTED, action.card, action.position)
        }
    }

    private object NextMapper : Function<CarouselAction.Next, HvaCarouselState> {
        override fun apply(action: CarouselAction.Next): HvaCarouselState {
            return HvaCarouselState(StateType.TRANSITION, action.card, action.position)
        }
    }

    private object CloseMapper : Function<CarouselAction.Close, HvaCarouselState> {
        override fun apply(action: CarouselAction.Close): HvaCarouselState {
            return HvaCarouselState(StateType.CLOSED, action.card, action.position)
        }
    }

    // Once a final state is reached it is kept
    private object StateReducer : BiFunction<HvaCarouselState, HvaCarouselState, HvaCarouselState> {
        /**
         * Example: Next at position 0 gives TRANSITION, then Close at position 1 gives CLOSED; a
         * later Accept is reduced back to that same CLOSED state.
         */
        override fun apply(first: HvaCarouselState, second: HvaCarouselState): HvaCarouselState {
            return if (first.state.finalState) first else second
        }
    }

    override fun subscribeToActions() {
        super.subscribeToActions()
        // Accept and Next each count only once. Close is not limited, but once a final state is
        // reached, repeated events reduce to the same value and distinctUntilChanged drops them.
        Observable.merge(
            uiEventRelay.ofType(CarouselAction.Accept::class.java).take(1).map(AcceptMapper),
            uiEventRelay.ofType(CarouselAction.Close::class.java).map(CloseMapper),
            uiEventRelay.ofType(CarouselAction.Next::class.java).take(1).map(NextMapper))
            .scan(StateReducer)
            .distinctUntilChanged()
            .subscribe(stateRelay)
        stateRelay
            .subscribe {
                when (it.state) {
                    StateType.TRANSITION -> {
                        tracker.trackEvent(
                            "split_test_action", "DRDNOTE_29043_HvaCarousel", "${it.card.gaEventTag}Next")
                    }
                    StateType.CLOSED -> {
                        // The pref is cleared here, so this branch does not fire again until the
                        // pref is set anew.
                        if (reintroduceCardsPref.exists()) {
                            reintroduceCardsPref.clear()
                            blockIntroCard()
                        }
                        // A close at position 0 blocks the intro card only through the pref branch
                        // above.
                        if (it.position != 0) {
                            blockIntroCard()
                        }
                        tracker.trackEvent(
                            "split_test_action", "DRDNOTE_29043_HvaCarousel", "${it.card.gaEventTag}Closed")
                    }
                    StateType.ACCEPTED -> {
                        tracker.trackEvent(
                            "split_test_action", "DRDNOTE_29043_HvaCarousel", "${it.card.gaEventTag}CTA")
                    }
                }
            }
    }

    override fun unbindView() {
        viewDisposable.dispose()
        super.unbindView()
    }

    /**
     * Dismisses the intro card for this account and then marks its state BLOCKED.
     */
    private fun blockIntroCard() {
        messageManager.dismissCard(account, CardType.HVA_CAROUSEL_INTRO_CARD, true)
        messageManager.updateCardState(CardType.HVA_CAROUSEL_INTRO_CARD, CardState.BLOCKED, false)
    }

    override fun attachView(view: HvaCarouselView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable()
        // Forwards the view's events into the shared relay; unbindView ends this subscription.
        viewDisposable.add(view.getEvents().subscribe(uiEventRelay))
    }
}
