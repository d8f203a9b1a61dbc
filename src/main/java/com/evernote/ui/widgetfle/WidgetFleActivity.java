/*
 * Runs a swipeable widget onboarding screen whose pages are indexed 0 to 3, built from a pager
 * adapter of fragments and a shared set of activity views. While the user drags, onPageScrolled
 * turns the page offset into positions, scales and alphas for the background, device mock-up,
 * titles, skip button, page indicators and a banner inside the fragment at index 1. When a page
 * settles, onPageSelected snaps those views to the matching start or end state, tracks each page
 * once and marks the onboarding complete on the last page. onCreate must finish reading dimensions
 * and finding views before the page listener is attached, because every animation helper reads
 * those fields.
 */
package com.evernote.ui.widgetfle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.animation.BezierInterpolator;
import com.evernote.AppPreferences;
import com.evernote.PreferenceRegistry;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ActivityUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class WidgetFleActivity extends EvernoteFragmentActivity
{
    protected static final Logger2 LOG = new Logger2("WidgetFleActivity", null);
    /**
     * Easing curves that map a linear page offset in 0..1 to an eased value; the fade curve is
     * used on every page, the others only in the first-to-second page transition.
     */
    private static final BezierInterpolator skipFadeInterpolator = new BezierInterpolator(1.0f, 0.24f, 0.29f, 0.4f);
    private static final BezierInterpolator titleInterpolator = new BezierInterpolator(0.42f, 0.85f, 0.85f, 0.62f);
    private static final BezierInterpolator descriptionInterpolator = new BezierInterpolator(0.33f, 0.59f, 0.87f, 0.68f);
    public static final BezierInterpolator deviceInterpolator = new BezierInterpolator(0.47f, 0.01f, 0.55f, 0.99f);
    protected static final BezierInterpolator fadeInterpolator = new BezierInterpolator(0.96f, 0.01f, 0.96f, 1.0f);
    /**
     * bannerIndicatorDiff is bannerHeight minus indicatorHeight, for example 120 px minus 40 px
     * gives 80 px, and is the banner's starting offset on the first page.
     */
    private int bannerHeight;
    private int bannerIndicatorDiff;
    private ImageView backgroundImage;
    EvernoteFragmentPagerAdapter pagerAdapter;
    protected CirclePageIndicator pageIndicator;
    private int indicatorHeight;
    private ViewGroup indicatorContainer;
    private View indicatorBorder;
    private TextView deviceTimeText;
    private boolean isTablet;
    private int descriptionTranslationY;
    /**
     * Start and end translations of the device container; animateDeviceContainer interpolates
     * between them during the first swipe.
     */
    private int translationYStart;
    private int translationYEnd;
    public TextView mainTitle;
    public TextView mainDescription;
    /**
     * Read from a dimension resource as a plain float and used as the device container's final
     * scale.
     */
    public float deviceScaleMultiplier;
    protected CustomViewPager viewPager;
    /**
     * Indexed by page position, so its four slots match positions 0 to 3 handled in
     * onPageSelected.
     */
    boolean[] pageTracked = new boolean[4];
    /**
     * These two one-shot analytics flags survive recreation through onSaveInstanceState and
     * onCreate.
     */
    protected boolean firstTimeTappingNext = true;
    protected boolean firstTimeBacktracking = true;
    private View skipButton;
    private View nextButton;
    private Resources resources;
    private ViewGroup deviceContainer;
    private float screenWidth;
    private float screenHeight;
    private int titleTranslationY;
    private boolean isLandscape;
    
    /**
     * Stores the flag in app preferences asynchronously through apply(); a null context is
     * silently ignored.
     */
    public static void setNewLandingLoggedIn(final Context context, final boolean loggedIn) {
        if (context != null) {
            AppPreferences.getAppPreferences(context).edit().putBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", loggedIn).apply();
        }
    }
    
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Advances by one page and stops at the last one; the next-button event is still sent
            // on the first tap even when no move happens.
            final int currentItem = WidgetFleActivity.this.viewPager.getCurrentItem() + 1;
            if (currentItem <= WidgetFleActivity.this.viewPager.getAdapter().getCount() - 1) {
                WidgetFleActivity.this.viewPager.setCurrentItem(currentItem, true);
            }
            if (WidgetFleActivity.this.firstTimeTappingNext) {
                WidgetFleActivity.this.firstTimeTappingNext = false;
                Tracker2.trackEvent("widget", "FLE", "widget_fle_next_page_button");
            }
        }
    };
    
    View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Skipping just closes the screen; the completion preference is only set when the last
            // page is reached.
            WidgetFleActivity.this.finish();
        }
    };
    
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at 1, so the pre-increment yields 2, 3, 4 on successive backward moves and the
        // backtracking event fires on the third one.
        private int backtrackCount = 1;
        private int lastPosition = 0;
        
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            int onFirstPage = 0;
            int onThirdPage = 0;
            if (position == 0) {
                onFirstPage = 1;
            }
            if (position == 2) {
                onThirdPage = 1;
            }
            // An offset of exactly 0 means the page has settled, so selection logic runs from here
            // as well; onPageSelected can therefore run repeatedly for one position, which the
            // pageTracked guard and the position comparisons tolerate.
            if (positionOffset == 0.0f) {
                this.onPageSelected(position);
            }
            // Only the swipe between pages 0 and 1 drives the intro animations, and only the swipe
            // between pages 2 and 3 moves the indicators.
            if (onFirstPage != 0) {
                WidgetFleActivity.this.scaleBackground(positionOffset);
                WidgetFleActivity.this.animateDeviceContainer(positionOffset);
                WidgetFleActivity.this.animateFragmentLayout(positionOffset);
                WidgetFleActivity.this.animateSkipButton(positionOffset);
                WidgetFleActivity.this.animateTitles(positionOffset);
            }
            else if (onThirdPage != 0) {
                WidgetFleActivity.this.animateIndicators(positionOffset);
            }
            // The outgoing page fades out as the incoming one fades in; at offset 0.25 the
            // outgoing alpha is the fade curve at 0.75 and the incoming alpha is the curve at
            // 0.25. Null checks cover fragments the adapter has not created.
            final WidgetFleFragment widgetFleFragment = (WidgetFleFragment)WidgetFleActivity.this.pagerAdapter.getFragment(position);
            if (widgetFleFragment != null) {
                widgetFleFragment.getAnimationView().setAlpha(WidgetFleActivity.fadeInterpolator.getInterpolation(1.0f - positionOffset));
            }
            if (position + 1 <= WidgetFleActivity.this.pagerAdapter.getCount()) {
                final WidgetFleFragment widgetFleFragment2 = (WidgetFleFragment)WidgetFleActivity.this.pagerAdapter.getFragment(position + 1);
                if (widgetFleFragment2 != null) {
                    widgetFleFragment2.getAnimationView().setAlpha(WidgetFleActivity.fadeInterpolator.getInterpolation(positionOffset));
                }
            }
        }
        
        @Override
        public void onPageScrollStateChanged(final int state) {
        }
        
        @Override
        public void onPageSelected(final int position) {
            // lastPosition only changes when the position differs, so repeated calls for a settled
            // page do not count as backtracking.
            if (position > this.lastPosition) {
                this.lastPosition = position;
            }
            else if (position < this.lastPosition) {
                this.lastPosition = position;
                if (++this.backtrackCount > 3 && WidgetFleActivity.this.firstTimeBacktracking) {
                    WidgetFleActivity.this.firstTimeBacktracking = false;
                    Tracker2.trackEvent("widget", "FLE", "widget_fle_backtracking");
                }
            }
            // Each page view is tracked only once
            if (!WidgetFleActivity.this.pageTracked[position]) {
                final int page = position;
                // Positions outside 0 to 3 are reported as errors instead of being tracked.
                switch (page) {
                    default: {
                        ErrorReporter.report(new Throwable("Invalid mPositionIndex: " + position + " in WidgetFleActivity onPageSelected()"));
                        break;
                    }
                    case 3: {
                        Tracker2.trackPage("/widget_fle/page4");
                        break;
                    }
                    case 2: {
                        Tracker2.trackPage("/widget_fle/page3");
                        break;
                    }
                    case 1: {
                        Tracker2.trackPage("/widget_fle/page2");
                        break;
                    }
                    case 0: {
                        Tracker2.trackPage("/widget_fle/page1");
                        break;
                    }
                }
                WidgetFleActivity.this.pageTracked[position] = true;
            }
            // Keeps the circle indicator in step even when selection is triggered from
            // onPageScrolled rather than by the pager itself.
            WidgetFleActivity.this.pageIndicator.onPageSelected(position);
            final boolean isFirstPage = position == 0;
            final boolean isLastPage = position == 3;
            if (isFirstPage) {
                WidgetFleActivity.this.showSkipButton();
            }
            else {
                WidgetFleActivity.this.hideSkipButton();
            }
            // First page: every shared view is reset to what the animation helpers produce at
            // progress 0, so a fling that skips intermediate offsets still ends in a consistent
            // layout.
            if (isFirstPage) {
                WidgetFleActivity.this.setFragmentLayoutBannerOffset();
                WidgetFleActivity.this.resetBackgroundScale();
                WidgetFleActivity.this.setDeviceContainerStart();
                final WidgetFleActivity activity = WidgetFleActivity.this;
                activity.mainTitle.setAlpha(1.0f);
                activity.mainDescription.setAlpha(1.0f);
                activity.mainTitle.setScaleX(1.0f);
                activity.mainTitle.setScaleY(1.0f);
                activity.mainDescription.setScaleX(1.0f);
                activity.mainDescription.setScaleY(1.0f);
                activity.mainTitle.setTranslationY(0.0f);
                activity.mainDescription.setTranslationY(0.0f);
            }
            else {
                // Any later page: views are set to their progress-1 values, that is the banner at
                // 0, the background at 1.3, the device at its end state and the titles hidden.
                final WidgetFleFragment widgetFleFragment = (WidgetFleFragment)WidgetFleActivity.this.pagerAdapter.getFragment(1);
                if (widgetFleFragment != null) {
                    final LinearLayout banner = widgetFleFragment.getBanner();
                    if (banner != null) {
                        banner.setTranslationY(0.0f);
                    }
                }
                WidgetFleActivity.this.scaleBackgroundUp();
                WidgetFleActivity.this.setDeviceContainerEnd();
                WidgetFleActivity.this.setTitlesHidden();
            }
            if (isLastPage) {
                WidgetFleActivity.LOG.info("User got to the last page - Widget FLE fully conquered.", null);
                // The completion preference is written only once; later visits to the last page
                // leave it unchanged.
                if (!PreferenceRegistry.widgetFleCompleted.get()) {
                    PreferenceRegistry.widgetFleCompleted.set(true);
                }
            }
            // On the last page the indicators sit fully below by indicatorHeight, the same as
            // animateIndicators at progress 1.
            if (isLastPage) {
                WidgetFleActivity.this.moveIndicatorsDown();
            }
            else {
                WidgetFleActivity.this.moveIndicatorsUp();
            }
            // Posted so the fragment animation starts on a later pass of the message loop, after
            // this callback returns; the fragment is looked up again when the task runs.
            WidgetFleActivity.this.mParentHandler.post(new Runnable() {
                @Override
                public void run() {
                    final WidgetFleFragment selectedFragment = (WidgetFleFragment)WidgetFleActivity.this.pagerAdapter.getFragment(position);
                    if (selectedFragment != null) {
                        selectedFragment.startAnimation();
                        selectedFragment.getAnimationView().setAlpha(1.0f);
                    }
                }
            });
        }
    };
    
    /**
     * Linear scale from 1.0 to 1.3; the constant is 1.3 minus 1.0 in float precision, so progress
     * 0.5 gives 1.15.
     */
    public void scaleBackground(final float progress) {
        final float scale = 1.0f + 0.29999995f * progress;
        this.backgroundImage.setScaleX(scale);
        this.backgroundImage.setScaleY(scale);
    }
    
    /**
     * Same result as scaleBackground(1).
     */
    public void scaleBackgroundUp() {
        this.backgroundImage.setScaleX(1.3f);
        this.backgroundImage.setScaleY(1.3f);
    }
    
    public void resetBackgroundScale() {
        this.backgroundImage.setScaleX(1.0f);
        this.backgroundImage.setScaleY(1.0f);
    }
    
    /**
     * Translation moves linearly and is rounded to whole pixels, while scale follows the device
     * curve; with start 0, end 100 and progress 0.5 the translation is 50, and with a multiplier
     * of 1.5 the scale is 1 plus 0.5 times the eased value.
     */
    public void animateDeviceContainer(final float progress) {
        this.deviceContainer.setTranslationY(Math.round((this.translationYEnd - this.translationYStart) * progress) + this.translationYStart);
        final float scaleDelta = (this.deviceScaleMultiplier - 1.0f) * WidgetFleActivity.deviceInterpolator.getInterpolation(progress);
        this.deviceContainer.setScaleX(scaleDelta + 1.0f);
        this.deviceContainer.setScaleY(scaleDelta + 1.0f);
    }
    
    /**
     * Final state of the first swipe, used when a page after the first one is selected.
     */
    public void setDeviceContainerEnd() {
        this.deviceContainer.setTranslationY(this.translationYEnd);
        this.deviceContainer.setScaleX(this.deviceScaleMultiplier);
        this.deviceContainer.setScaleY(this.deviceScaleMultiplier);
    }
    
    /**
     * Initial state, equal to animateDeviceContainer at progress 0.
     */
    public void setDeviceContainerStart() {
        this.deviceContainer.setTranslationY(this.translationYStart);
        this.deviceContainer.setScaleX(1.0f);
        this.deviceContainer.setScaleY(1.0f);
    }
    
    /**
     * Slides the indicator row and its border together from 0 down to indicatorHeight; with 40 px
     * and progress 0.5 both move 20 px.
     */
    public void animateIndicators(final float progress) {
        final int round = Math.round(this.indicatorHeight * progress);
        this.indicatorContainer.setTranslationY(round);
        this.indicatorBorder.setTranslationY(round);
    }
    
    public void moveIndicatorsDown() {
        this.indicatorContainer.setTranslationY(this.indicatorHeight);
        this.indicatorBorder.setTranslationY(this.indicatorHeight);
    }
    
    public void moveIndicatorsUp() {
        this.indicatorContainer.setTranslationY(0.0f);
        this.indicatorBorder.setTranslationY(0.0f);
    }
    
    /**
     * Titles fade out linearly, slide by eased fractions of their translations and grow linearly
     * from 1.0 to 1.2 in scale, so progress 0.5 gives alpha 0.5 and scale 1.1.
     */
    public void animateTitles(final float progress) {
        this.mainTitle.setAlpha(1.0f - progress);
        this.mainDescription.setAlpha(1.0f - progress);
        this.mainTitle.setTranslationY(this.titleTranslationY * WidgetFleActivity.titleInterpolator.getInterpolation(progress));
        this.mainDescription.setTranslationY(this.descriptionTranslationY * WidgetFleActivity.descriptionInterpolator.getInterpolation(progress));
        final float scale = 1.0f + progress * 0.20000005f;
        this.mainTitle.setScaleX(scale);
        this.mainTitle.setScaleY(scale);
        this.mainDescription.setScaleX(scale);
        this.mainDescription.setScaleY(scale);
    }
    
    /**
     * Fixed hidden state matching the end of animateTitles, applied on every page except the
     * first.
     */
    public void setTitlesHidden() {
        this.mainTitle.setAlpha(0.0f);
        this.mainDescription.setAlpha(0.0f);
        this.mainTitle.setScaleX(1.2f);
        this.mainTitle.setScaleY(1.2f);
        this.mainDescription.setScaleX(1.2f);
        this.mainDescription.setScaleY(1.2f);
        this.mainTitle.setTranslationY(this.titleTranslationY);
        this.mainDescription.setTranslationY(this.descriptionTranslationY);
    }
    
    /**
     * The banner inside the fragment at index 1 rises from bannerIndicatorDiff to 0; with a
     * difference of 80 px and progress 0.25 it sits at 60 px. Nothing happens until that fragment
     * exists.
     */
    public void animateFragmentLayout(final float progress) {
        final int round = Math.round((1.0f - progress) * this.bannerIndicatorDiff);
        final WidgetFleFragment widgetFleFragment = (WidgetFleFragment)this.pagerAdapter.getFragment(1);
        if (widgetFleFragment == null) {
            return;
        }
        final LinearLayout banner = widgetFleFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(round);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A result code of 1 for request code 0 closes this screen as well; the result is still
        // forwarded to the superclass.
        if (requestCode == 0 && resultCode == 1) {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Restores the one-shot analytics flags; a missing key reads as false, which suppresses
        // those events.
        if (bundle != null) {
            this.firstTimeTappingNext = bundle.getBoolean("gatracker_first_time_tapping_next_button");
            this.firstTimeBacktracking = bundle.getBoolean("gatracker_first_time_backtracking");
        }
        WidgetFleActivity.LOG.info("User has landed on the Widget FLE screen; we will never show this again", null);
        // Marked as seen as soon as the screen is created, whether or not the user finishes it.
        PreferenceRegistry.widgetFleSeen.set(true);
        this.resources = this.getResources();
        this.isTablet = TabletDetector.isTablet();
        this.isLandscape = ViewUtils.isLandscape(this);
        ActivityUtils.applyAutoOrientation(this);
        this.setContentView(R.layout.activity_widget_fle);
        final TypedValue typedValue = new TypedValue();
        // The last argument resolves resource references so a float dimension value can be read
        // directly.
        this.resources.getValue(R.dimen.widget_fle_device_scale_multiplier, typedValue, true);
        this.deviceScaleMultiplier = typedValue.getFloat();
        this.viewPager = (CustomViewPager)this.findViewById(R.id.fle_viewpager);
        this.pageIndicator = (CirclePageIndicator)this.findViewById(R.id.widget_fle_page_indicator);
        this.indicatorContainer = (ViewGroup)this.findViewById(R.id.widget_fle_indicator_container);
        this.indicatorBorder = this.findViewById(R.id.widget_fle_indicator_border);
        this.skipButton = this.findViewById(R.id.widget_fle_skip_button);
        this.nextButton = this.findViewById(R.id.widget_fle_next_button);
        this.deviceTimeText = (TextView)this.findViewById(R.id.widget_fle_device_time);
        this.backgroundImage = (ImageView)this.findViewById(R.id.widget_fle_background);
        this.deviceContainer = (ViewGroup)this.findViewById(R.id.widget_fle_activity_device_container);
        this.mainTitle = (TextView)this.findViewById(R.id.widget_fle_main_title);
        this.mainDescription = (TextView)this.findViewById(R.id.widget_fle_main_description);
        this.screenWidth = NetworkUtils.getScreenWidth();
        this.screenHeight = NetworkUtils.getScreenHeight();
        this.pagerAdapter = new WidgetFlePagerAdapter(this, this.getSupportFragmentManager());
        this.bannerHeight = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_banner_height);
        // indicatorHeight is assigned inside this expression, so it must stay before any helper
        // that reads it.
        this.bannerIndicatorDiff = this.bannerHeight - (this.indicatorHeight = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_indicator_height));
        this.titleTranslationY = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_main_title_translation_y);
        this.descriptionTranslationY = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_main_description_translation_y);
        this.translationYStart = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_start);
        this.translationYEnd = this.resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_end);
        this.skipButton.setOnClickListener(this.skipClickListener);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps up to four pages on each side of the current one attached, so fragment lookups for
        // the fade and banner animations can find pages that are not on screen.
        this.viewPager.setOffscreenPageLimit(4);
        this.pageIndicator.setViewPager(this.viewPager);
        this.pageIndicator.setCurrentItem(0);
        this.pageIndicator.setSnap(true);
        // Width-to-height ratio of the background image
        float aspectRatio = 1.6f;
        // Tablets default to the landscape tablet background; phones switch to the phone asset and
        // its own ratio.
        int backgroundResId = R.raw.widget_fle_background_tablet_landscape;
        if (!this.isTablet) {
            aspectRatio = 0.64402986f;
            backgroundResId = R.raw.widget_fle_phone_background;
        }
        int svgWidth;
        int svgHeight;
        // Landscape sizes by width, for example 1600 px wide at ratio 1.6 gives 1000 px high;
        // portrait uses the screen width as the height, so a phone 1080 px wide gives a width of
        // about 696 px.
        if (this.isLandscape) {
            svgWidth = Math.round(this.screenWidth);
            svgHeight = Math.round(svgWidth / aspectRatio);
        }
        else {
            svgHeight = Math.round(this.screenWidth);
            svgWidth = Math.round(svgHeight * aspectRatio);
        }
        final Logger2 log = WidgetFleActivity.LOG;
        final StringBuilder message = new StringBuilder("screenWidth:");
        message.append(this.screenWidth);
        message.append(" screenHeight:");
        message.append(this.screenHeight);
        message.append(" svgHeight:");
        message.append(svgHeight);
        message.append(" svgWidth:");
        message.append(svgWidth);
        log.debug(message.toString(), null);
        // Rendered 1.3 times larger, matching the largest scale that scaleBackground and
        // scaleBackgroundUp apply to the image.
        final Bitmap svgBitmap = SvgBitmapUtil.getSvgBitmap(backgroundResId, (int)(svgWidth * 1.3f), (int)(svgHeight * 1.3f), this);
        this.backgroundImage.setImageBitmap(svgBitmap);
        this.nextButton.setOnClickListener(this.nextClickListener);
        // Attached last, after all fields the page callbacks read are assigned.
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ToolbarUtils.applyWindowColors(this, this.resources.getColor(R.color.black_12_alpha));
        // The mock-up clock is refreshed on every resume using the current time zone; the 12-hour
        // pattern uses a space-padded hour, so 14:05 shows as " 2:05".
        final Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        String timeText;
        if (DateFormat.is24HourFormat(this)) {
            timeText = time.format("%H:%M");
        }
        else {
            timeText = time.format("%l:%M");
        }
        this.deviceTimeText.setText(timeText);
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the one-shot analytics flags so recreation does not send their events again.
        bundle.putBoolean("gatracker_first_time_tapping_next_button", this.firstTimeTappingNext);
        bundle.putBoolean("gatracker_first_time_backtracking", this.firstTimeBacktracking);
    }
    
    /**
     * Places the banner at the same offset animateFragmentLayout gives at progress 0.
     */
    public void setFragmentLayoutBannerOffset() {
        final WidgetFleFragment widgetFleFragment = (WidgetFleFragment)this.pagerAdapter.getFragment(1);
        if (widgetFleFragment == null) {
            return;
        }
        final LinearLayout banner = widgetFleFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(this.bannerHeight - this.indicatorHeight);
        }
    }
    
    /**
     * Fades the skip button along its curve while moving it left by up to 8 dp.
     */
    public void animateSkipButton(final float progress) {
        final float interpolation = WidgetFleActivity.skipFadeInterpolator.getInterpolation(progress);
        this.skipButton.setAlpha(1.0f - interpolation);
        this.skipButton.setTranslationX(progress * NetworkUtils.dpToPixels(-8.0f));
    }
    
    public void hideSkipButton() {
        // INVISIBLE keeps the button's layout space while it no longer receives clicks.
        this.skipButton.setAlpha(0.0f);
        this.skipButton.setVisibility(View.INVISIBLE);
        this.skipButton.setTranslationX(1.0f);
    }
    
    public void showSkipButton() {
        // Restores the button to the values animateSkipButton produces at progress 0.
        this.skipButton.setAlpha(1.0f);
        this.skipButton.setVisibility(View.VISIBLE);
        this.skipButton.setTranslationX(0.0f);
    }
    
    @Override
    public String getGAName() {
        // Screen name reported to the analytics tracker.
        return "WidgetFleActivity";
    }
    
    @Override
    public boolean isPinLockable() {
        // Allows the app's PIN lock to cover this screen.
        return true;
    }
}
