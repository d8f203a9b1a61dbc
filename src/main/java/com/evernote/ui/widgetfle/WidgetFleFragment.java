/*
 * Builds and animates one page of a four-page widget introduction. onCreate reads the page index
 * from the VIEW_PAGER_POSITION argument, and onCreateView uses it to pick the banner text. Page 0
 * gets no banner; the last page also gets show-me-how and later buttons. The hosting activity must
 * be a WidgetFleActivity, because its scale multiplier and title views are read directly. The
 * public startAnimation must run after onCreateView. It shows this page's container, zeroes the
 * others' alpha, resets the shared hand and list state, then starts the page's own animation.
 * Animator fields outlive each call, so a set that is still running is left alone rather than
 * restarted.
 */
package com.evernote.ui.widgetfle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ErrorReporter;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.LinkedList;

public class WidgetFleFragment extends EvernoteFragment {
    static {
        Logger2.create(WidgetFleFragment.class);
    }

    /**
     * A single interpolator is shared by every page and fragment; it holds no per-animation state,
     * so sharing it is harmless.
     */
    private static final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private ViewGroup bannerContainer;
    ViewGroup rootView;

    ////widget
    private View widget4x1View;
    private View widget4x2View;
    private View widget1x1View;

    /**
     * Expected to be 0 to 3. Other values make startAnimation fall back to the page 4 container
     * and make getAnimationView report an error.
     */
    private int pagerPosition;

    /**
     * Cleared after the intro widgets are first collapsed, so later calls don't hide widgets that
     * the page 0 animation has already revealed.
     */
    private boolean firstRun = true; // For page 1 animation

    // Animation controls
    private AnimatorSet fadeInAnimator;
    private AnimatorSet handAnimatorSet;
    private ViewPropertyAnimator listScrollAnimator; // Stroke of animation for scrolling the list on page 3 (device)
    /**
     * Number of follow-up scroll strokes run since the last startAnimation; it caps the chain at
     * four.
     */
    protected int scrollCount = 0;
    /**
     * Running translationY target for the page 3 list, built up one scrollStep per stroke.
     */
    protected int scrollOffset = 0;
    /**
     * Negative, so each stroke moves the list 30 dp upward.
     */
    protected int scrollStep = -NetworkUtils.dpToPixel(30);
    private AnimatorSet pulseAnimator;

    //page 1
    private ViewGroup page1Container;

    // page2
    private ViewGroup page2Container;

    //page3
    private ViewGroup page3Container;
    protected SvgImageView page3ListSvg;
    private SvgImageView handSvg;

    //page4
    private ViewGroup page4Container;
    private ViewGroup page4DeviceContainer;
    private ViewGroup page4TabletContainer;
    private SvgImageView page4Svg1x1;
    private SvgImageView page4Svg4x1;
    private SvgImageView page4Svg4x2;

    private EvernoteBanner banner;

    private boolean isTablet;

    @Override
    public int getDialogId() {
        return 0;
    }
    @Override
    protected String getFragmentName() {
        return "WidgetFleFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a missing argument shows the first
        // page; getArguments() itself must not be null.
        pagerPosition = getArguments().getInt("VIEW_PAGER_POSITION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached for createBanner and for the page 4 branch of startAnimation.
        isTablet = TabletDetector.isTablet();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_fle, container, false);
        bannerContainer = rootView.findViewById(R.id.widget_fle_banner_container);
        widget4x1View = rootView.findViewById(R.id.widget_fle_fragment1_4x1);
        widget4x2View = rootView.findViewById(R.id.widget_fle_fragment1_4x2);
        widget1x1View = rootView.findViewById(R.id.widget_fle_fragment1_1x1);

        //page3
        page3ListSvg = rootView.findViewById(R.id.widget_fle_page3_list_svg);
        handSvg = rootView.findViewById(R.id.widget_fle_hand);

        //page4
        page4Svg1x1 = rootView.findViewById(R.id.widget_fle_page4_1x1);
        page4Svg4x1 = rootView.findViewById(R.id.widget_fle_page4_4x1);
        page4Svg4x2 = rootView.findViewById(R.id.widget_fle_page4_4x2);

        //animation container
        page1Container = rootView.findViewById(R.id.page1_animation_container);
        page2Container = rootView.findViewById(R.id.page2_animation_container);
        page3Container = rootView.findViewById(R.id.page3_animation_container);
        page4Container = rootView.findViewById(R.id.page4_animation_container);

        page4DeviceContainer = rootView.findViewById(R.id.page4_device_container);
        page4TabletContainer = rootView.findViewById(R.id.page4_tablet_container);


        //Resize animation
        float scale = ((WidgetFleActivity)mActivity).deviceScaleMultiplier;

        // The scale comes from the hosting activity, which must be a WidgetFleActivity or the cast
        // of mActivity throws. Every id in this list must exist in the layout, or the loop below
        // fails on a null view.
        final View[] list = {
                rootView.findViewById(R.id.widget_fle_device_container_larger),
                rootView.findViewById(R.id.page2_4x1),
                rootView.findViewById(R.id.page2_1x1),

                // Page 3
                handSvg,
                page3ListSvg,
                rootView.findViewById(R.id.page3_list_container),
                rootView.findViewById(R.id.page3_list_top_container),
                rootView.findViewById(R.id.page3_list_bottom_container),
                rootView.findViewById(R.id.page3_faux_rounded_corner_left),
                rootView.findViewById(R.id.page3_faux_rounded_corner_right),

                //Page 4
                rootView.findViewById(R.id.widget_fle_widget_screen),
                page4Svg1x1,
                page4Svg4x1,
                page4Svg4x2,
                rootView.findViewById(R.id.widget_fle_tablet_widget_screen)

        };

        for(View view : list){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel widths
            // are scaled. For example, 200 px at scale 0.8 becomes 160 px.
            if(params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            // Params are edited in place before the root is attached or laid out, so the new sizes
            // apply on the first layout pass without a relayout request.
            params.height = (int) (params.height * scale);
        }

        // Position 0 gets no banner, so getBanner returns null on that page.
        switch (pagerPosition){
            case 1:
                banner = createBanner(
                        mActivity.getString(R.string.widget_fle_second_page_title),
                        mActivity.getString(R.string.widget_fle_second_page_description));
                break;
            case 2:
                banner = createBanner(
                        mActivity.getString(R.string.widget_fle_third_page_title),
                        mActivity.getString(R.string.widget_fle_third_page_description));
                break;
            case 3:
                banner = createBanner(
                        mActivity.getString(R.string.widget_fle_fourth_page_title),
                        mActivity.getString(R.string.widget_fle_fourth_page_description));
                // Only the last page shows the action buttons. Its fake page indicator is hidden
                // in their place.
                View showMeHowButtonContainer = banner.findViewById(R.id.widget_fle_showmehow_container);
                showMeHowButtonContainer.setVisibility(View.VISIBLE);
                View indicator = banner.findViewById(R.id.fake_indicator);
                indicator.setVisibility(View.GONE);
                banner.findViewById(R.id.widget_fle_banner_showmehow_button).setOnClickListener(new ShowMeHowClickListener(this));
                banner.findViewById(R.id.widget_fle_banner_later_button).setOnClickListener(new LaterClickListener(this));
        }

        return rootView;
    }

    /**
     * Wraps a custom title-and-description layout in an EvernoteBanner, adds it to bannerContainer
     * at full width, and returns it. bannerContainer must already be set by onCreateView.
     */
    private EvernoteBanner createBanner(String title, String description){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        EvernoteBanner banner = new EvernoteBanner(mActivity);
        banner.hideUpperBanner();
        banner.hideDismissButton();
        // Inflated against the banner's layout root without attaching, so the root only supplies
        // layout params; setCustomLayout adds the view.
        View bannerView = inflater.inflate(R.layout.widget_fle_evernote_banner, banner.getLayoutRoot(), false);
        ((TextView) bannerView.findViewById(R.id.title)).setText(title);
        ((TextView) bannerView.findViewById(R.id.description)).setText(description);

        float width = NetworkUtils.getScreenWidth();
        // On tablets whose reported screen width is under 800, the banner uses the smaller height
        // and caps the description at 400 dp, so the text wraps instead of stretching.
        if (isTablet && width < 800) {
            View container = bannerView.findViewById(R.id.root_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = mActivity.getResources().getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller);
            TextView description2 = bannerView.findViewById(R.id.description);
            description2.setMaxWidth((int)NetworkUtils.dpToPixel(400));
        }

        banner.setCustomLayout(bannerView);
        bannerContainer.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        bannerContainer.setVisibility(View.VISIBLE);
        // Raised above the page animation containers so the banner draws on top of them.
        bannerContainer.bringToFront();

        return banner;
    }

    /**
     * Returns the container animated for this page. An out-of-range index is reported and answered
     * with a new unattached View, so callers never get null.
     */
    public View getAnimationView(){
        switch (pagerPosition){
            case 0:
                return page1Container;
            case 1:
                return page2Container;
            case 2:
                return page3Container;
            case 3:
                return page4Container;
            default:
                ErrorReporter.report(new Throwable("Invalid mPositionIndex: " + pagerPosition + " in WidgetFleFragment.getAnimationView()"));
                return new View(mActivity);
        }
    }

    /**
     * Null for page 0 and before onCreateView has run.
     */
    @Nullable
    public EvernoteBanner getBanner(){
        return banner;
    }

    /**
     * Resets shared state, then plays this page's animation. It can be called repeatedly, for
     * example each time the page is shown again.
     */
    public void startAnimation(){
        // Shadows the field and re-queries the detector; case 3 below reads the field explicitly
        // through this.isTablet.
        final boolean isTablet = TabletDetector.isTablet();
        // indicatorVisibility applies to the phone mock-up container, and tabletVisibility to the
        // tablet one.
        int indicatorVisibility = isTablet ? View.GONE : View.VISIBLE;
        int tabletVisibility = isTablet ? View.VISIBLE : View.GONE;

        final int position = pagerPosition;
        final ViewGroup container;
        switch(position){
            case 0:
                container = page1Container;
                break;
            case 1:
                container = page2Container;
                break;
            case 2:
                container = page3Container;
                break;
            case 3:
            // Any index other than 0 to 2 falls through to the page 4 container.
            default:
                container = page4Container;

        }
        container.setVisibility(View.VISIBLE);
        // Only the active page's container is opaque; the other three are zeroed, even if they
        // were left visible earlier.
        page1Container.setAlpha(position == 0 ? 1 : 0);
        page2Container.setAlpha(position == 1 ? 1 : 0);
        page3Container.setAlpha(position == 2 ? 1 : 0);
        page4Container.setAlpha(position == 3 ? 1 : 0);

        // Page 4 shows either the phone mock-up or the tablet mock-up, never both.
        if(position == 3){
            page4DeviceContainer.setVisibility(indicatorVisibility);
            page4TabletContainer.setVisibility(tabletVisibility);
        }

        final View[] widgets = {widget4x1View, widget4x2View, widget1x1View};
        // Done once per fragment instance, so that page 0 can grow the widgets from nothing.
        if(firstRun){
            for(View v : widgets){
                v.setScaleX(0);
                v.setScaleY(0);
                v.setAlpha(0.0f);
            }

            firstRun = false;
        }

        // Animates the list back to the top and restarts the counters, so page 3 always scrolls
        // from its starting point.
        page3ListSvg.animate().translationY(0);
        scrollCount = 0;
        scrollOffset = 0;

        if(handAnimatorSet != null) {
            // end() jumps a running hand sequence to its final values, so it does not fight the
            // reset below.
            handAnimatorSet.end();
        }
        // animate() returns the same ViewPropertyAnimator each time, so these four calls merge
        // into one move back to the hand's resting pose.
        handSvg.animate().translationX(0);
        handSvg.animate().translationY(0);
        handSvg.animate().scaleX(1);
        handSvg.animate().scaleY(1);

        switch (position){
            case 0:
                final TextView mainTitle = ((WidgetFleActivity) mActivity).mainTitle;
                final TextView mainDescription = ((WidgetFleActivity) mActivity).mainDescription;
                // The title fades to full opacity, then the description fades 200 ms after the
                // title finishes.
                ObjectAnimator titleAnimation = ObjectAnimator.ofFloat(mainTitle, "alpha", 1);
                ObjectAnimator descriptionAnimation = ObjectAnimator.ofFloat(mainDescription, "alpha", 1);
                descriptionAnimation.setStartDelay(200);
                LinkedList<Animator> eventList = new LinkedList<>();
                eventList.add(titleAnimation);
                eventList.add(descriptionAnimation);

                // 1x1 widget appears first, then 4x1 and 4x2
                final View[] introWidgets = {widget1x1View, widget4x1View, widget4x2View};
                // Each widget's group grows it to full size and opacity over 450 ms after a 230 ms
                // pause. Played in sequence after the texts with the default 300 ms duration, the
                // whole intro takes 350 + 300 + 500 + 3 × 680 = 3190 ms.
                for(int i = 0; i < introWidgets.length; i++){
                    View v = introWidgets[i];
                    ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(v, "scaleX", 1);
                    ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(v, "scaleY", 1);
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(v, "alpha", 1.0f);
                    AnimatorSet group = new AnimatorSet();
                    group.playTogether(scaleXAnimation, scaleYAnimation, alphaAnimation);
                    group.setStartDelay(230);
                    group.setDuration(450);
                    eventList.add(group);
                }

                // isStarted stays true during the start delay too. A sequence already in progress
                // keeps running, and the animators just built are discarded.
                if (fadeInAnimator == null || !fadeInAnimator.isStarted()) {
                    fadeInAnimator = new AnimatorSet();
                    fadeInAnimator.playSequentially(eventList);
                    // An AnimatorSet interpolator is applied to every child, including the nested
                    // widget groups.
                    fadeInAnimator.setInterpolator(interpolator);
                    fadeInAnimator.setStartDelay(350);
                    fadeInAnimator.start();
                }
                break;
            case 1:
                //hand should be moved to left-top and return to center while scaling from 100% to 78%
                ObjectAnimator scaleTop = ObjectAnimator.ofFloat(handSvg, "scaleX", .78f);
                ObjectAnimator scaleTopY = ObjectAnimator.ofFloat(handSvg, "scaleY", .78f);
                scaleTop.setInterpolator(interpolator);
                scaleTopY.setInterpolator(interpolator);

                // Together with moveXRange, this gives the peak offset of the hand: (-18 dp, -120
                // dp), reached while it shrinks to 78%.
                final int moveYRange = -NetworkUtils.dpToPixel(120f); // Move 120 dp
                final int moveXRange = -NetworkUtils.dpToPixel(18f);

                ObjectAnimator translateXTop = ObjectAnimator.ofFloat(handSvg, "translationX", moveXRange);
                ObjectAnimator translateXCenter = ObjectAnimator.ofFloat(handSvg, "translationX", 0);

                ObjectAnimator translateYToTop = ObjectAnimator.ofFloat(handSvg, "translationY", moveYRange);
                ObjectAnimator translateYToCenter = ObjectAnimator.ofFloat(handSvg, "translationY", 0);
                translateYToCenter.setInterpolator(interpolator);

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(handSvg, "scaleX", 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(handSvg, "scaleY", 1f);
                scaleX.setInterpolator(interpolator);
                scaleY.setInterpolator(interpolator);

                AnimatorSet handAnimationTop = new AnimatorSet();
                handAnimationTop.setDuration(1000);
                handAnimationTop.playTogether(scaleTop, scaleTopY, translateXTop, translateYToTop);

                AnimatorSet handAnimationCenter = new AnimatorSet();
                handAnimationCenter.setDuration(1000);
                handAnimationCenter.playTogether(scaleX, scaleY, translateXCenter, translateYToCenter);

                // After a 700 ms delay, the hand spends 1 s going out and 1 s coming back,
                // finishing 2.7 s after the start.
                if(handAnimatorSet == null || !handAnimatorSet.isStarted()) {
                    handAnimatorSet = new AnimatorSet();
                    handAnimatorSet.playSequentially(handAnimationTop, handAnimationCenter);
                    handAnimatorSet.setStartDelay(700);
                    handAnimatorSet.start();
                }
                break;
            case 2:
                // Cancels a stroke still pending from an earlier visit and snaps the list back to
                // 0, so the relative move below starts from the top.
                if(listScrollAnimator != null){
                    listScrollAnimator.cancel();
                    page3ListSvg.setTranslationY(0);
                }
                // The first stroke moves the list by -30 dp relative to its current position.
                scrollOffset += scrollStep;
                listScrollAnimator = page3ListSvg.animate()
                        .translationYBy(scrollOffset)
                        .setDuration(600)
                        .setStartDelay(700);
                // The listener stays attached to the view's single ViewPropertyAnimator, so it
                // also fires when each follow-up stroke ends, which chains the next one.
                listScrollAnimator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The post-increment lets counts 0 to 3 pass. That gives four more strokes
                        // to absolute offsets of -60, -90, -120 and -150 dp, each after 900 ms,
                        // and the chain stops when the count reaches 4.
                        if(scrollCount++ < 4) {
                            scrollOffset += scrollStep;
                            page3ListSvg.animate()
                                    .translationY(scrollOffset)
                                    .setDuration(600)
                                    .setStartDelay(900);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                break;
            case 3:
                // Tablets get no pulse; their page shows the tablet mock-up instead.
                if(this.isTablet){
                    break;
                }

                final ObjectAnimator pulse1x1ScaleX = ObjectAnimator.ofFloat(page4Svg1x1, "scaleX", 0.88f);
                final ObjectAnimator pulse1x1ScaleY = ObjectAnimator.ofFloat(page4Svg1x1, "scaleY", 0.88f);
                final ObjectAnimator pulse4x1ScaleX = ObjectAnimator.ofFloat(page4Svg4x1, "scaleX", 0.88f);
                final ObjectAnimator pulse4x1ScaleY = ObjectAnimator.ofFloat(page4Svg4x1, "scaleY", 0.88f);
                final ObjectAnimator pulse4x2ScaleX = ObjectAnimator.ofFloat(page4Svg4x2, "scaleX", 0.88f);
                final ObjectAnimator pulse4x2ScaleY = ObjectAnimator.ofFloat(page4Svg4x2, "scaleY", 0.88f);

                ObjectAnimator[] pulseAnimationArray = new ObjectAnimator[]{
                        pulse1x1ScaleX,
                        pulse1x1ScaleY,
                        pulse4x1ScaleX,
                        pulse4x1ScaleY,
                        pulse4x2ScaleX,
                        pulse4x2ScaleY
                };
                // Each scale runs from its current value to 0.88 in 670 ms, then reverses,
                // forever. One full pulse takes 1340 ms, and all six axes stay in step.
                for(ObjectAnimator animation : pulseAnimationArray){
                    animation.setDuration(670);
                    animation.setRepeatMode(ObjectAnimator.REVERSE);
                    animation.setRepeatCount(ObjectAnimator.INFINITE);
                }

                // With infinite repeats the set never ends on its own, so once started it stays
                // started, and later visits leave the running pulse alone.
                if(pulseAnimator == null || !pulseAnimator.isStarted()) {
                    pulseAnimator = new AnimatorSet();
                    pulseAnimator.playTogether(
                            pulse1x1ScaleX,
                            pulse1x1ScaleY,
                            pulse4x1ScaleX,
                            pulse4x1ScaleY,
                            pulse4x2ScaleX,
                            pulse4x2ScaleY);
                    pulseAnimator.setStartDelay(700);

                    pulseAnimator.start();
                }

                break;
        }
    }

}
