/*
 * Shows one carousel page: the card at the position passed in its arguments, with its title, body,
 * icon and buttons. Button clicks leave as CarouselAction events through actionRelay. The
 * presenter's state stream, subscribed from onStart to onStop, drives the response: an accepted
 * card runs its action and may drag the pager on, a transition only drags, and closing the intro
 * card may open a dialog activity. The saved cardConsumed flag lets at most one of these run per
 * page.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.evernote.PreferenceRegistry
import com.evernote.android.state.State
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageCard2.CardType.HVA_CAROUSEL_CAMERA_CARD
import com.evernote.messages.MessageCard2.CardType.HVA_CAROUSEL_CLIP_CARD
import com.evernote.messages.MessageCard2.CardType.HVA_CAROUSEL_DESKTOP_CARD
import com.evernote.messages.MessageCard2.CardType.HVA_CAROUSEL_INTRO_CARD
import com.evernote.messages.MessageCard2.CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD
import com.evernote.messages.MessageCard2.CardType.TUTORIAL_WEB_CLIPPER
import com.evernote.messages.MessageManager
import com.evernote.messages.card.HvaCarouselState.StateType
import com.evernote.ui.ObservableFragment
import com.evernote.ui.StandardDialogActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers

class HvaCarouselPageFragment :
    ObservableFragment<HvaCarouselState, CarouselAction, HvaCarouselPresenter, HvaCarouselView>(), HvaCarouselView {

    companion object {
        /**
         * Maps an accepted card to its effect; the intro card and any other type do nothing.
         */
        private fun handleCardAction(
            fragment: HvaCarouselPageFragment,
            type: MessageCard2.CardType
        ) {
            when (type) {
                HVA_CAROUSEL_PHOTOS_LIBRARY_CARD -> {
                    fragment.cardActionsUtil.showSkittleTutorial(
                        NoteType.ATTACHMENT,
                        R.string.skittle_tutorial_description_library
                    )
                }
                HVA_CAROUSEL_DESKTOP_CARD -> {
                    fragment.cardActionsUtil.showEmailConfirmationToast()
                }
                HVA_CAROUSEL_CAMERA_CARD -> {
                    fragment.cardActionsUtil.showSkittleTutorial(
                        NoteType.CAMERA,
                        R.string.skittle_tutorial_description_camera
                    )
                }
                // Accepting the clip card marks the web clipper tutorial card complete, then
                // dismisses the intro card for this account and marks it blocked.
                HVA_CAROUSEL_CLIP_CARD -> {
                    MessageManager.getInstance().updateCardState(
                        TUTORIAL_WEB_CLIPPER,
                        MessageCard2.CardState.COMPLETE,
                        false
                    )

                    MessageManager.getInstance().dismissCard(
                        fragment.account,
                        HVA_CAROUSEL_INTRO_CARD,
                        true
                    )

                    MessageManager.getInstance().updateCardState(
                        HVA_CAROUSEL_INTRO_CARD,
                        MessageCard2.CardState.BLOCKED,
                        false
                    )
                }
                else -> {
                }
            }
        }

        /**
         * Scrolls the pager by animation instead of a user swipe. For example, width 1080 and
         * paddingLeft 40 animate 0 to 1040 over 500 ms, and PagerAnimatorUpdateListener turns each
         * frame's step into a leftward fakeDragBy.
         */
        private fun animateFakeDrag(
            fragment: HvaCarouselPageFragment,
            viewPager: LeftSwipeViewPager
        ) {
            val animator = ValueAnimator.ofInt(0, viewPager.width - viewPager.paddingLeft).apply {
                addListener(PagerAnimatorListener(viewPager))
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener(PagerAnimatorUpdateListener(viewPager))
                duration = 500L
            }
            // The fake drag must begin before the animator starts, because the update listener
            // ignores frames while no fake drag runs.
            viewPager.beginFakeDrag()
            animator.start()
        }
    }

    private lateinit var disposable: io.reactivex.disposables.CompositeDisposable

    /**
     * dagger.Lazy defers building the presenter until createPresenter calls get().
     */
    @Inject
    lateinit var cardProducer: dagger.Lazy<HvaCarouselPresenter>

    override fun createPresenter(): HvaCarouselPresenter = cardProducer.get()

    /**
     * The relay carries only the button clicks wired in onCreateView, and it emits to current
     * subscribers without keeping earlier values.
     */
    override fun getEvents(): io.reactivex.Observable<CarouselAction> = actionRelay

    // Nothing to release
    override fun releaseViews() {
    }

    override fun getDialogId() = 0

    override fun getFragmentName() = "HvaCarouselPageFragment"

    private lateinit var cardActionsUtil: CardActionsUtil

    /**
     * Set once any state response has run; StateSaver stores it in the bundle so a recreated page
     * keeps the value.
     */
    @State
    var cardConsumed: Boolean = false

    /**
     * Index into HvaCarouselCards, read in onCreate; it must lie in 0 until getCardCount() or
     * getCard throws.
     */
    private var position: Int = 0

    private lateinit var mViewPager: LeftSwipeViewPager

    private val actionRelay = com.jakewharton.rxrelay2.PublishRelay.create<CarouselAction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so cardProducer is already set whenever
        // createPresenter is called.
        ComponentLocator
            .find(this, CarouselComponent::class.java)
            .pageComponent().inject(this)
        super.onCreate(savedInstanceState)
        // Missing arguments throw, while a missing key yields 0, which is the intro card.
        position = arguments!!.getInt("VIEW_PAGER_POSITION")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (container == null) {
            return null
        }
        super.onCreateView(inflater, container, savedInstanceState)
        val view = View.inflate(mActivity, R.layout.hva_carousel_page_fragment, null)
        // The pager is found through the container, not the inflated page, so the container must
        // be the pager or contain it.
        mViewPager = container.findViewById(R.id.hva_carousel_view_pager)

        val fragmentActivity = getHostActivity()!!
        cardActionsUtil = CardActionsUtil(fragmentActivity, account)

        val title = view.findViewById<TextView>(R.id.title)
        val body = view.findViewById<TextView>(R.id.body)
        val cardType = HvaCarouselCards.getCard(position)

        title.text = getString(cardType.title)
        body.text = getString(cardType.body)
        view.findViewById<ImageView>(R.id.icon).setImageResource(cardType.icon)

        val actionButton = view.findViewById<TextView>(R.id.action_text)
        actionButton.text = getString(cardType.actionTextId)
        actionButton.setOnClickListener {
            // Each button only emits an action tagged with this card's type and position; the
            // effects run later from the state stream.
            actionRelay.accept(CarouselAction.Accept(cardType, position))
        }

        val closeButton = view.findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener {
            actionRelay.accept(CarouselAction.Close(cardType, position))
        }

        val nextButton = view.findViewById<ImageView>(R.id.next_arrow)
        nextButton.setOnClickListener {
            actionRelay.accept(CarouselAction.Next(cardType, position))
        }

        val cardCountText = view.findViewById<TextView>(R.id.card_count)
        // The count leaves out the intro card: with five cards, position 2 is formatted with 2 and
        // 4.
        cardCountText.text = getString(
            R.string.card_count,
            position,
            HvaCarouselCards.getCardCount() - 1
        )

        // Hide the card count on the intro card
        if (position == 0) cardCountText.visibility = View.INVISIBLE

        // Hide the close icon on the middle pages and only show the next arrow.
        // Show the close icon on the first and last pages, and hide the next arrow.
        if (position == 0 || position == HvaCarouselCards.getCardCount() - 1) {
            closeButton.visibility = View.VISIBLE
            nextButton.visibility = View.INVISIBLE
        } else {
            closeButton.visibility = View.INVISIBLE
            nextButton.visibility = View.VISIBLE
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // A new CompositeDisposable on each onStart, disposed in onStop, limits the subscription
        // to the started period. States are observed on the main thread because the handlers touch
        // views and start activities.
        disposable = io.reactivex.disposables.CompositeDisposable()
        disposable += (presenter as HvaCarouselPresenter).state
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                when (state.state) {
                    StateType.ACCEPTED -> {
                        // cardConsumed is shared by all three branches, so whichever runs first
                        // blocks the others for this page.
                        if (!cardConsumed) {
                            cardConsumed = true
                            // Animate the next card if this is not the last card
                            if (state.position != HvaCarouselCards.getCardCount() - 1) {
                                animateFakeDrag(this, mViewPager)
                            }
                            handleCardAction(this, state.card)
                        }
                    }
                    StateType.CLOSED -> {
                        // Only the intro card's close opens the dialog activity, and only while
                        // the reintroduceCardsDuration preference is false.
                        if (state.position == 0
                            && !PreferenceRegistry.reintroduceCardsDuration.get()
                            && !cardConsumed
                        ) {
                            cardConsumed = true
                            val intent = Intent(context, StandardDialogActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("MESSAGE_TYPE", 7)
                            // context?. skips the launch when the fragment has no context.
                            context?.startActivity(intent)
                        }
                    }
                    StateType.TRANSITION -> {
                        if (!cardConsumed) {
                            cardConsumed = true
                            animateFakeDrag(this, mViewPager)
                        }
                    }
                    else -> {
                    }
                }
            }
    }

    override fun onStop() {
        disposable.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
