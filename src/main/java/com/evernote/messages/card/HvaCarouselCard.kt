/*
 * Builds a message card whose view is a paged carousel with one fragment page per card in
 * HvaCarouselCards. Each page fragment receives its position and the account through its
 * arguments. The selected page is saved in a preference and restored the next time the view is
 * built, and each page shown is reported as a tracking event.
 */
package com.evernote.messages.card

import account3.putToExtras
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evernote.Pref
import com.evernote.client.Account
import com.evernote.client.AccountInfo2
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageCard2.CardType
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.oldEverTask.R

class HvaCarouselCard(activity: Activity, account: Account, cardType: CardType) : MessageCard(activity, account, cardType) {

    private val activity2 = activity

    override fun createView(context: Context, accountInfo: AccountInfo2, parent: ViewGroup): View {
        val view = View.inflate(activity2, R.layout.hva_carousel_container, null) as ViewGroup

        val viewPager = view.findViewById<LeftSwipeViewPager>(R.id.hva_carousel_view_pager)
        // The activity passed in must be a FragmentActivity, because the pager's fragments are
        // managed by its support fragment manager.
        val fm = (activity2 as FragmentActivity).supportFragmentManager
        val pagerAdapter = object : FragmentStatePagerAdapter(fm) {
            override fun getCount(): Int = cardCount

            // A fresh fragment is built for each requested position, and the state adapter may
            // destroy and recreate pages, so the page's inputs travel only in this arguments
            // Bundle.
            override fun getItem(position: Int): Fragment {
                val fragment = HvaCarouselPageFragment()
                val args = Bundle()
                args.putInt("VIEW_PAGER_POSITION", position)
                putToExtras(args, account)
                fragment.arguments = args
                return fragment
            }
        }

        viewPager.pageMargin = (activity2 as FragmentActivity).resources.getDimensionPixelSize(R.dimen.view_pager_margin)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Remember the page so the carousel reopens where the user left it
                Pref.HVA_CAROUSEL_POSITION.set(position)
                // The event label is the card's tag with "View" appended; a tag "Scan" gives
                // "ScanView".
                Tracker2.trackEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", HvaCarouselCards.getCard(position).gaEventTag + "View")
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        // With the limit equal to the card count, every page stays alive and is not rebuilt while
        // swiping.
        viewPager.offscreenPageLimit = cardCount
        viewPager.adapter = pagerAdapter

        // With three cards, a stored 2 opens the third page without animation and tracks its view,
        // while a stored 3 or more is ignored and the pager stays on the first page.
        val currentPosition = Pref.HVA_CAROUSEL_POSITION.get()
        if (currentPosition < cardCount) {
            Tracker2.trackEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", HvaCarouselCards.getCard(currentPosition).gaEventTag + "View")
            viewPager.setCurrentItem(currentPosition, false)
        }
        return view
    }

    companion object {
        /**
         * Read once when the class loads and shared by every card instance.
         */
        private val cardCount = HvaCarouselCards.getCardCount()
    }
}
