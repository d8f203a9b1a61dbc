/*
 * Draws the four pricing tiers (Basic, Plus, Premium, Pro) as rows of stacked circle views joined
 * by "subway line" segments, and turns taps on a tier into a selection and a listener callback.
 * The constructor inflates the layout, caches every tier's views and colors, and reads the theme
 * attributes. A per-level bit-flag array, levelStates, holds each tier's state. The click handler
 * and setSelectedLevel write that array, and drawTiers reads it to repaint every tier in one pass.
 * refresh feeds drawTiers the account's service level, so nothing is painted until an AccountInfo2
 * is available, either from an EvernotePreferenceActivity context or from setAccountInfo.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.ServiceLevel;
import android.animation.AnimatorListenerAdapter;
import logging.Logger2;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.LocaleHelper;
import com.evernote.util.ThreadHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import com.evernote.util.DrawableTintUtil;
import com.obnevio.oldEverTask.R;

public class NewPricingTierView extends RelativeLayout {

    /**
     * Used only when drawTiers runs before the inflated root has been assigned.
     */
    private static final Logger2 LOG = new Logger2("NewPricingTierView", null);
    /**
     * The click handler invokes exactly one of these methods per accepted tap, after levelStates
     * has been updated and the view redrawn; a tap on a disabled tier that is rejected produces no
     * callback.
     */
    public interface PricingTierListener {
        void onBasicSelected();
        void onPlusSelected();
        void onPremiumSelected();
        void onProSelected();
    }

    /**
     * Bit flags combined with | in levelStates. setSelectedLevel leaves each tier with exactly one
     * of SELECTABLE or SELECTED, and DISABLED is carried alongside it independently; for example,
     * 5 means selectable but disabled.
     */
    private static final int STATE_SELECTABLE = 1;
    private static final int STATE_SELECTED = 2;
    private static final int STATE_DISABLED = 4;

    private EvernoteFont regularFont = EvernoteFont.ROBOTO_REGULAR;
    private EvernoteFont mediumFont = EvernoteFont.ROBOTO_MEDIUM;

    private class TierViews {
        public int color;
        public int secondaryColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public View subwayLineFirst;
        public View subwayLineSecond;
        public TextView textView;
        public ViewGroup container;
    }

    // view control
    protected boolean allowDisabledSelection = false;
    /**
     * When true, drawTiers decorates the tier equal to selectedLevel with a check-mark drawable.
     */
    private boolean showCheckMark = true;

    // pricing tier listener
    protected PricingTierListener pricingTierListener = null;

    /**
     * Read from the useCustomFont attribute (default false); when set, drawTiers swaps tier label
     * typefaces between medium and regular.
     */
    private boolean applyFonts;
    private boolean lightTheme;
    /**
     * Read from the showCircles attribute (default true); in transparent mode it picks
     * white-filled rather than transparent circles, and in both circle modes it gates whether the
     * check mark is drawn at all.
     */
    private boolean outlinedStyle;

    // service level
    private AccountInfo2 accountInfo = null;
    /**
     * Holds the level last passed to drawTiers, which is the account's level, not the tier the
     * user tapped; the check mark follows this value while the tapped tier only gets the SELECTED
     * flag.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    /**
     * Instance field, so each view owns its own array; the index is a ServiceLevel value, and
     * entries start as SELECTABLE except the two zero slots until setSelectedLevel or drawTiers
     * rewrites them.
     */
    protected int[] levelStates = {
            0, STATE_SELECTABLE, STATE_SELECTABLE, STATE_SELECTABLE, 0, STATE_SELECTABLE
    }; // indexed by service level value

    // display mode
    private int displayMode;
    /**
     * Transparent is used for the light theme and solid for the dark one; text-only is entered
     * only through showTextSectionOnly, and setColorTheme switches back to one of the other two.
     */
    private static final int DISPLAY_MODE_TRANSPARENT = 0;
    private static final int DISPLAY_MODE_SOLID = 1;
    private static final int DISPLAY_MODE_TEXT_ONLY = 2;

    // colors
    private int whiteColor;
    /**
     * The alpha variants serve as the secondary colors of tiers: they tint disabled tiers, the
     * Basic check-mark outline and the first stop of subway gradients next to Basic.
     */
    private int whiteAlphaColor;
    private int transparentColor;
    private int basicColor;
    private int basicAlphaColor;
    private int plusColor;
    private int plusAlphaColor;
    private int premiumColor;
    private int premiumAlphaColor;
    private int proColor;
    private int proAlphaColor;
    private int proGoldColor;

    // border
    private int strokeWidth;
    /**
     * Pixel inset applied on all four sides of the check-mark layer in solid mode, shrinking it
     * inside the top circle.
     */
    private int activeInnerBounds;

    // layout
    private ViewGroup rootView;
    /**
     * Made INVISIBLE in text-only mode, so the circles disappear but keep their layout space.
     */
    private ViewGroup circleSection;
    private DisplayMetrics displayMetrics;
    private Context context;

    // text
    public ViewGroup textSection;

    // basic level
    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;

    // plus level
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View plusTextContainer;
    private View plusLayout;

    // premium level
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;

    // pro level
    private View proCircleBottom;
    private View proCircleMiddle;
    private View proCircleTop;
    protected TextView proText;
    protected ViewGroup proContainer;

    // subway lines
    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View subwayLinePro1;
    private View subwayLinePro2;

    /**
     * Delegates with null attributes, so the styled-attribute defaults apply: light theme,
     * outlined circles, no custom font.
     */
    public NewPricingTierView(Context context) {
        this(context, null);
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: the click listener object is created first, the context must be stored
     * before any getColor2 call, every child view must be looked up before setOnClickListener
     * walks them, and the attributes must be read before the first refresh.
     */
    public NewPricingTierView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ServiceLevel.PRO.getValue();
        // Maps the tapped view back to a tier; both a tier's container and its label resolve to
        // the same level, and taps on any other view, including this layout itself, return without
        // effect.
        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceLevel clickSelection;
                if ((v == basicContainer) || v == basicText) {
                    clickSelection = ServiceLevel.BASIC;
                }
                else if ((v == plusContainer) || v == plusText) {
                    clickSelection = ServiceLevel.PLUS;
                }
                else if ((v == premiumContainer) || v == premiumText) {
                    clickSelection = ServiceLevel.PREMIUM;
                }
                else if ((v == proContainer) || v == proText) {
                    clickSelection = ServiceLevel.PRO;
                }
                else {
                    return;
                }

                // Unless disabled selection is allowed, a tap on a tier whose DISABLED bit is set
                // is dropped silently, with no state change, redraw or callback.
                if (!allowDisabledSelection) {
                    if ((levelStates[clickSelection.getValue()] & STATE_DISABLED) != 0) {
                        return;
                    }
                }

                // setSelectedLevel only rewrites flags; refresh then repaints using the account's
                // level. When accountInfo is still null, refresh draws nothing, so the new flags
                // stay invisible until a later draw.
                setSelectedLevel(clickSelection);
                refresh();

                if (pricingTierListener != null) {
                    if (clickSelection == ServiceLevel.BASIC) {
                        pricingTierListener.onBasicSelected();
                    }
                    else if (clickSelection == ServiceLevel.PLUS) {
                        pricingTierListener.onPlusSelected();
                    }
                    else if (clickSelection == ServiceLevel.PREMIUM) {
                        pricingTierListener.onPremiumSelected();
                    }
                    else if (clickSelection == ServiceLevel.PRO) {
                        pricingTierListener.onProSelected();
                    }
                }
            }
        };

        // set view objects
        this.context = context;
        // Only an EvernotePreferenceActivity supplies an account here; with any other context
        // accountInfo stays null and the view stays undrawn until setAccountInfo is called.
        if (context instanceof EvernotePreferenceActivity) {
            Account activeAccount = ((EvernotePreferenceActivity) context).getAccount();
            if (activeAccount != null) {
                accountInfo = activeAccount.getAccountInfo();
            }
        }

        // set colors
        whiteColor = getColor2(R.color.yxcommon_day_ffffff);
        whiteAlphaColor = getColor2(R.color.white_alpha);
        transparentColor = getColor2(R.color.transparent);
        basicColor = getColor2(R.color.basic_tier_gray);
        basicAlphaColor =  getColor2(R.color.basic_tier_gray_alpha);
        plusColor = getColor2(R.color.plus_tier_blue);
        plusAlphaColor =  getColor2(R.color.plus_tier_blue_alpha);
        premiumColor = getColor2(R.color.premium_tier_green);
        premiumAlphaColor = getColor2(R.color.premium_tier_green_alpha);
        proColor = getColor2(R.color.pro_tier_ship_gray);
        proAlphaColor = getColor2(R.color.pro_tier_ship_gray_alpha);
        proGoldColor = getColor2(R.color.pro_light_gold);

        // set border width per screen density
        strokeWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activeInnerBounds = this.context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);

        // set display metrics
        displayMetrics = new DisplayMetrics();
        WindowManager wm = SystemServices.getWindowManager(this.context);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // inflate layout
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout attributes are not applied; addView
        // at the end of the constructor supplies WRAP_CONTENT parameters instead.
        rootView = (ViewGroup) inflater.inflate(R.layout.new_pricing_tiers_map, null);

        // set circles container
        circleSection = (ViewGroup) rootView.findViewById(R.id.tiers_circle_section);

        // set text sections container
        textSection = (ViewGroup) rootView.findViewById(R.id.text_section);

        // set basic level pointer
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = (TextView) rootView.findViewById(R.id.basic_text);
        basicContainer = (ViewGroup) rootView.findViewById(R.id.basic_container);

        // set plus level pointer
        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = (TextView) rootView.findViewById(R.id.plus_text);
        plusContainer = (ViewGroup) rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        plusLayout = rootView.findViewById(R.id.plus_layout);

        // set premium level pointer
        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.premium_container);

        // set pro level pointer
        proCircleBottom = rootView.findViewById(R.id.pro_circle_bottom);
        proCircleMiddle = rootView.findViewById(R.id.pro_circle_middle);
        proCircleTop = rootView.findViewById(R.id.pro_circle_top);
        proText = (TextView) rootView.findViewById(R.id.pro_text);
        proContainer = (ViewGroup) rootView.findViewById(R.id.pro_container);

        TextView[] tierTextViews = new TextView[]{
                basicText, plusText, premiumText, proText};

        // Mainland-Chinese locales get 15sp labels and every other locale gets 12sp; labels
        // missing from the layout are skipped.
        for (TextView textView : tierTextViews) {
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleHelper.isChineseMainland() ? 15 : 12);
            }
        }

        // set subway lines
        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);
        subwayLinePro1 = rootView.findViewById(R.id.subway_line_pro1);
        subwayLinePro2 = rootView.findViewById(R.id.subway_line_pro2);

        // Runs the overridden setOnClickListener, which also attaches the handler to each tier
        // container and label, so it must come after all of them are found.
        setOnClickListener(clickListener);

        // Defaults when an attribute is absent: useCustomFont false, lightTheme true, showCircles
        // true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PricingTierView);
        applyFonts = a.getBoolean(R.styleable.PricingTierView_useCustomFont, false);
        lightTheme = a.getBoolean(R.styleable.PricingTierView_lightTheme, true);
        outlinedStyle = a.getBoolean(R.styleable.PricingTierView_showCircles, true);
        // The theme decides the initial mode: light gives transparent circles, dark gives solid
        // ones.
        displayMode = lightTheme ? DISPLAY_MODE_TRANSPARENT : DISPLAY_MODE_SOLID;
        a.recycle();

        // Draws before the root is attached, and only if an account was found from the context
        // above.
        refresh();

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
    }

    /**
     * Builds a fresh holder on every call, grouping one tier's colors and views. Basic has no
     * subway lines, so those two fields stay null; an unmatched level leaves every view null and
     * both colors 0.
     */
    private TierViews getTierViews(int level) {
        TierViews tierViews = new TierViews();

        if (level == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            tierViews.color = basicColor;
            tierViews.secondaryColor = basicAlphaColor;
            tierViews.circleBottom = basicCircleBottom;
            tierViews.circleMiddle = basicCircleMiddle;
            tierViews.circleTop = basicCircleTop;
            tierViews.textView = basicText;
            tierViews.container = basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            tierViews.color = plusColor;
            tierViews.secondaryColor = plusAlphaColor;
            tierViews.circleBottom = plusCircleBottom;
            tierViews.circleMiddle = plusCircleMiddle;
            tierViews.circleTop = plusCircleTop;
            tierViews.subwayLineFirst = subwayLinePlus1;
            tierViews.subwayLineSecond = subwayLinePlus2;
            tierViews.textView = plusText;
            tierViews.container = plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()){
            ServiceLevel.PREMIUM.name();
            tierViews.color = premiumColor;
            tierViews.secondaryColor = premiumAlphaColor;
            tierViews.circleBottom = premiumCircleBottom;
            tierViews.circleMiddle = premiumCircleMiddle;
            tierViews.circleTop = premiumCircleTop;
            tierViews.subwayLineFirst = subwayLinePremium1;
            tierViews.subwayLineSecond = subwayLinePremium2;
            tierViews.textView = premiumText;
            tierViews.container = premiumContainer;
        } else if (level == ServiceLevel.PRO.getValue()){
            ServiceLevel.PRO.name();
            tierViews.color = proColor;
            tierViews.secondaryColor = proAlphaColor;
            tierViews.circleBottom = proCircleBottom;
            tierViews.circleMiddle = proCircleMiddle;
            tierViews.circleTop = proCircleTop;
            tierViews.subwayLineFirst = subwayLinePro1;
            tierViews.subwayLineSecond = subwayLinePro2;
            tierViews.textView = proText;
            tierViews.container = proContainer;
        }

        return tierViews;
    }

    /**
     * Paints a tier in its unselected look. Transparent mode outlines the middle circle in the
     * tier color over a white or transparent fill and colors the label. Solid mode draws a white
     * outline with no fill and dims the circles to 54% when disabled. Text-only mode leaves the
     * tier untouched.
     */
    private void applyTierStyle(int tier, boolean disabled) {
        TierViews tierViews = getTierViews(tier);

        switch (displayMode) {
            case DISPLAY_MODE_TRANSPARENT:
                if (outlinedStyle) {
                    setColorAndStroke(tierViews.circleBottom, whiteColor, strokeWidth, whiteColor);
                    setColorAndStroke(tierViews.circleMiddle, whiteColor, strokeWidth, tierViews.color);
                }
                else {
                    setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
                    setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, tierViews.color);
                }
                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);
                tierViews.textView.setTextColor(tierViews.color);

                // change subway line colors
                if (tierViews.subwayLineFirst != null && tierViews.subwayLineSecond != null ) {
                    int blendColor = tierViews.color;
                    float blendFactor = (float) 0.5;

                    // get previous pricing tier color
                    int previousTierColor;
                    // When the level just below is Basic, the starting color depends on Basic's
                    // DISABLED bit: the dedicated disabled-gradient gray with a 0.4 blend factor,
                    // or Basic's alpha color with the default 0.5; otherwise the lower tier's full
                    // color is used.
                    if (tier - 1 == ServiceLevel.BASIC.getValue()) {
                        // check if basic tier is disabled
                        boolean isBasicDisabled = (levelStates[tier - 1] & STATE_DISABLED) > 0;

                        if (isBasicDisabled) {
                            blendFactor = (float) 0.4;
                            previousTierColor = getColor2(R.color.basic_tier_gray_disabled_gradient);
                        } else {
                            previousTierColor = getTierViews(tier - 1).secondaryColor;
                        }

                    } else {
                        previousTierColor = getTierViews(tier - 1).color;
                    }

                    // calculate the blend color and work out gradient drawables for subway lines
                    blendColor = DrawableTintUtil.blendColors(previousTierColor, blendColor, blendFactor);
                    GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{previousTierColor, blendColor});
                    GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{blendColor, tierViews.color});

                    ViewUtils.setBackgroundDrawable(tierViews.subwayLineFirst, gradient1);
                    ViewUtils.setBackgroundDrawable(tierViews.subwayLineSecond, gradient2);
                }
                break;

            case DISPLAY_MODE_TEXT_ONLY:
                break;

            // Solid mode uses white outlines on a transparent fill; drawTiers has already replaced
            // the subway lines with thin flat white-alpha bars, so no gradients are built here.
            case DISPLAY_MODE_SOLID:
                // set circle colors
                setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
                setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, whiteColor);
                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);

                if (disabled) {
                    tierViews.circleBottom.setAlpha(0.54f); // 54%
                    tierViews.circleMiddle.setAlpha(0.54f);
                }
                else {
                    tierViews.circleBottom.setAlpha(1f);
                    tierViews.circleMiddle.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Paints a tier as the selected one: it first applies the normal style, then in solid mode
     * fills the top circle. Transparent and text-only modes add nothing beyond the style.
     */
    private void applyTierFill(int tier, boolean disabled) {
        TierViews tierViews = getTierViews(tier);

        applyTierStyle(tier, disabled);

        // fill in top circle depending on display mode
        switch (displayMode) {
            case DISPLAY_MODE_TRANSPARENT:
                break;
            case DISPLAY_MODE_TEXT_ONLY:
                break;
            case DISPLAY_MODE_SOLID:
                // PRO - top circle is light gold
                proText.setTextColor(tier == ServiceLevel.PRO.getValue() ? proGoldColor : whiteColor);

                // create circle drawable
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                int fillColor = tier == ServiceLevel.PRO.getValue() ? proGoldColor : whiteColor;
                drawable.setColor(fillColor);
                ViewUtils.setBackgroundDrawable(tierViews.circleTop, drawable);
                tierViews.circleTop.setVisibility(View.VISIBLE);

                if (disabled) {
                    tierViews.circleTop.setAlpha(0.54f); // 54%
                }
                else {
                    tierViews.circleTop.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Flashes a white outlined circle over one tier: it fades in to 50% alpha over 750 ms after
     * the delay, then its end listener fades it back to 0 over another 750 ms.
     */
    private void animateTierHighlight(final int tier, long startDelay) {
        final TierViews tierViews = getTierViews(tier);

        // Stop any pending animations
        tierViews.circleTop.animate().cancel();

        // Show and set view to transparent
        tierViews.circleTop.setVisibility(View.VISIBLE);
        setColorAndStroke(tierViews.circleTop, whiteColor, strokeWidth, whiteColor);
        tierViews.circleTop.setAlpha(0f);

        // Animate circle
        tierViews.circleTop.animate()
                .alpha(0.50f)
                .setDuration(750)
                .setStartDelay(startDelay)
                .setListener(new AnimatorListenerAdapter() {
                    // The listener is removed before the fade-out starts, so the end of the
                    // fade-out does not trigger this callback again; the delay is reset so the
                    // fade-out begins immediately.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fade out
                        tierViews.circleTop.animate()
                                .setListener(null)
                                .setStartDelay(0)
                                .alpha(0)
                                .setDuration(750)
                                .start();
                    }
                }).start();
    }

    /**
     * Replaces the view's background with a new oval GradientDrawable every call, so any earlier
     * drawable such as a check mark is discarded.
     */
    public static void setColorAndStroke(View view, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        ViewUtils.setBackgroundDrawable(view, drawable);
    }

    /**
     * Draws only at run time and only once account info exists; the level always comes from the
     * account, never from the last tap.
     */
    public void refresh() {
        if (!isInEditMode() && accountInfo != null) {
            drawTiers(accountInfo.getServiceLevel());
        }
    }

    /**
     * Repaints every tier in one pass. It records the account level, disables the levels below it,
     * sets the label colors and subway lines for the current mode, and then, per tier, resets its
     * views and applies the style, fill or disabled look, followed by the check mark.
     */
    public void drawTiers(ServiceLevel serviceLevel) {
        if (isInEditMode()) {
            return;
        }
        // Guards the case where drawing is requested before the constructor has inflated the
        // layout.
        if (rootView == null) {
            LOG.error("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = serviceLevel;

        // disable any lower level
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); ++i) {
            levelStates[i] |= STATE_DISABLED;
        }

        // clear the disabled state for the selected level and any level above it
        for (int i = selectedLevel.getValue(); i < levelStates.length; ++i) {
            levelStates[i] &= ~(STATE_DISABLED);
        }

        // Each label slot i is compared with levelStates[i + 1], and the null slot is skipped. A
        // label gets the medium face only when its state equals SELECTED exactly, so a tier that
        // is selected and disabled stays regular.
        if (applyFonts) {
            TextView[] levelNames = {
                    basicText, plusText, premiumText, null, proText};

            for (int i = 0; i < levelNames.length; i++) {
                if (levelNames[i] != null) {
                    if (levelStates[i + 1] == STATE_SELECTED) {
                        levelNames[i].setTypeface(mediumFont.getTypeface(getContext()));
                    } else {
                        levelNames[i].setTypeface(regularFont.getTypeface(getContext()));
                    }
                }
            }
        }

        // Hide the Plus section when the test is active
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        // set text colors
        switch (displayMode) {
            case DISPLAY_MODE_TRANSPARENT:
                basicText.setTextColor(basicColor);
                plusText.setTextColor(plusColor);
                premiumText.setTextColor(premiumColor);
                proText.setTextColor(proColor);
                break;
            case DISPLAY_MODE_SOLID:
                basicText.setTextColor(whiteColor);
                plusText.setTextColor(whiteColor);
                premiumText.setTextColor(whiteColor);
                proText.setTextColor(whiteColor);
                // In solid mode every subway segment becomes a thin flat white-alpha bar, and the
                // gradients built by the transparent style are replaced.
                int subwayLineThickness = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);

                subwayLinePlus1.getLayoutParams().height = subwayLineThickness;
                subwayLinePlus1.setBackgroundColor(whiteAlphaColor);
                subwayLinePlus2.getLayoutParams().height = subwayLineThickness;
                subwayLinePlus2.setBackgroundColor(whiteAlphaColor);
                subwayLinePremium1.getLayoutParams().height = subwayLineThickness;
                subwayLinePremium1.setBackgroundColor(whiteAlphaColor);
                subwayLinePremium2.getLayoutParams().height = subwayLineThickness;
                subwayLinePremium2.setBackgroundColor(whiteAlphaColor);
                subwayLinePro1.getLayoutParams().height = subwayLineThickness;
                subwayLinePro1.setBackgroundColor(whiteAlphaColor);
                subwayLinePro2.getLayoutParams().height = subwayLineThickness;
                subwayLinePro2.setBackgroundColor(whiteAlphaColor);
                break;
            // Text-only mode grays the labels, removes every tier container and hides the circle
            // row; the per-tier loop below still runs, but applyTierStyle makes no changes in this
            // mode.
            case DISPLAY_MODE_TEXT_ONLY:
                setTextSectionColor();
                basicContainer.setVisibility(View.GONE);
                plusContainer.setVisibility(View.GONE);
                premiumContainer.setVisibility(View.GONE);
                proContainer.setVisibility(View.GONE);
                circleSection.setVisibility(View.INVISIBLE);
                break;
        }

        // configure the tiers
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); ++i) {
            // ignore business
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            // get tier views
            TierViews tierViews = getTierViews(i);

            // reset tier views
            tierViews.circleBottom.setVisibility(View.INVISIBLE);
            // Every circle starts hidden, so each tier shows only what the branches below turn
            // back on.
            tierViews.circleMiddle.setVisibility(View.INVISIBLE);
            tierViews.circleTop.setVisibility(View.INVISIBLE);

            // reset tier margins
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tierViews.container.getLayoutParams();
            // Clears any side margins a previous check-mark pass added, so moving the check mark
            // does not leave earlier tiers widened.
            layoutParams.setMargins(0, 0, 0, 0);

            // configure tier
            int tierState = levelStates[i];
            // With disabled selection allowed, the SELECTABLE or SELECTED flag decides the look,
            // and DISABLED only dims the circles in solid mode. Otherwise DISABLED wins and such a
            // tier never gets the fill.
            if (allowDisabledSelection) {
                if ((tierState & STATE_SELECTABLE) > 0) {
                    applyTierStyle(i, (tierState & STATE_DISABLED) > 0);
                } else if ((tierState & STATE_SELECTED) > 0) {
                    applyTierFill(i, (tierState & STATE_DISABLED) > 0);
                }
            } else {
                // Disabled tiers keep their circles but are redrawn with muted colors: gray for
                // Basic or the alpha color for higher tiers in transparent mode, and white-alpha
                // in solid mode.
                if ((tierState & STATE_DISABLED) > 0) {
                    TierViews currentTierViews = getTierViews(i);

                    switch (displayMode) {
                        case DISPLAY_MODE_TRANSPARENT:
                            applyTierStyle(i, true);

                            // for the Basic tier, make the circle and text gray
                            if (i == ServiceLevel.BASIC.getValue()) {
                                int color = getColor2(R.color.basic_tier_gray_disabled);
                                setColorAndStroke(currentTierViews.circleMiddle, color, strokeWidth * 3, transparentColor);
                                currentTierViews.textView.setTextColor(color);
                            } else {
                                setColorAndStroke(currentTierViews.circleMiddle, currentTierViews.secondaryColor, strokeWidth * 3, transparentColor);
                                currentTierViews.textView.setTextColor(currentTierViews.secondaryColor);
                            }

                            currentTierViews.circleMiddle.setVisibility(View.VISIBLE);
                            break;

                        case DISPLAY_MODE_SOLID:
                            setColorAndStroke(currentTierViews.circleMiddle, whiteAlphaColor, strokeWidth, transparentColor);
                            currentTierViews.circleBottom.setVisibility(View.INVISIBLE);
                            currentTierViews.circleMiddle.setVisibility(View.VISIBLE);
                            currentTierViews.textView.setTextColor(whiteAlphaColor);
                            break;
                    }
                } else if ((tierState & STATE_SELECTABLE) > 0) {
                    applyTierStyle(i, false);
                } else if ((tierState & STATE_SELECTED) > 0) {
                    applyTierFill(i, false);
                }
            }

            // Marks the account's level rather than the tapped tier. In text-only mode neither
            // branch runs, so no check mark is drawn.
            if (showCheckMark && selectedLevel.getValue() == i) {
                TierViews checkMarkTierViews = getTierViews(i);

                Drawable checkDrawable = context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable transCheckDrawable = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                switch (displayMode) {
                    case DISPLAY_MODE_TRANSPARENT:
                        // Outlined transparent mode puts the check-mark drawable into the middle
                        // circle, gives the bottom circle a white fill with a tier-colored ring,
                        // and widens the container with side margins.
                        if (outlinedStyle) {
                            // Show middle
                            DrawableTintUtil.tintDrawable(transCheckDrawable, whiteColor, false);
                            DrawableTintUtil.tintDrawable(transCheckDrawable, checkMarkTierViews.color, false);
                            ViewUtils.setBackgroundDrawable(checkMarkTierViews.circleMiddle, transCheckDrawable);
                            checkMarkTierViews.circleMiddle.setVisibility(View.VISIBLE);

                            // Outline the bottom circle and add side margins
                            int fillColor = whiteColor;
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(GradientDrawable.OVAL);
                            drawable.setColor(fillColor);

                            // Basic's ring uses its alpha gray; every other tier uses its full
                            // color.
                            if (i == ServiceLevel.BASIC.getValue()) {
                                drawable.setStroke(strokeWidth, checkMarkTierViews.secondaryColor);
                            } else {
                                drawable.setStroke(strokeWidth, checkMarkTierViews.color);
                            }

                            ViewUtils.setBackgroundDrawable(checkMarkTierViews.circleBottom, drawable);

                            // These margins remain until the reset at the start of the next
                            // drawTiers pass for this tier.
                            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) checkMarkTierViews.container.getLayoutParams();
                            layoutParams1.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                            layoutParams1.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        }
                        break;
                    case DISPLAY_MODE_SOLID:
                        if (outlinedStyle) {

                            // Exact equality: a tier whose state is purely SELECTED gets the
                            // transparent check drawable full size, while any other state,
                            // including selected plus disabled (6), gets the plain check inset by
                            // activeInnerBounds.
                            Drawable circleDrawable = this.levelStates[i] == STATE_SELECTED
                                    ? transCheckDrawable : checkDrawable;
                            DrawableTintUtil.tintDrawable(circleDrawable, whiteColor, false);
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circleDrawable});
                            layerDrawable.setLayerInset(0, activeInnerBounds, activeInnerBounds, activeInnerBounds, activeInnerBounds);
                            if (this.levelStates[i] == STATE_SELECTED) {
                                ViewUtils.setBackgroundDrawable(checkMarkTierViews.circleTop, circleDrawable);
                            }
                            else {
                                ViewUtils.setBackgroundDrawable(checkMarkTierViews.circleTop, layerDrawable);
                            }
                            checkMarkTierViews.circleTop.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Switches permanently to labels only until setColorTheme picks a circle mode again; the
     * redraw happens only if account info is present.
     */
    public void showTextSectionOnly() {
        displayMode = DISPLAY_MODE_TEXT_ONLY;
        refresh();
    }

    /**
     * Resolves the color through the stored context, which is why that field is set at the top of
     * the constructor.
     */
    public int getColor2(int colorId) {
        return context.getResources().getColor(colorId);
    }

    /**
     * Simulates a tap by passing the tier container to the same handler, so the disabled check,
     * redraw and listener callback all apply; BUSINESS or any other level does nothing.
     */
    public void clickTier(ServiceLevel level){
        if (level == ServiceLevel.BASIC) {
            clickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        } else if (level == ServiceLevel.PRO) {
            clickListener.onClick(proContainer);
        }
    }

    /**
     * Staggers the flashes 500 ms apart in tier order. With startDelay 200, Basic starts at 200,
     * Plus at 700, Premium at 1200 and Pro at 1700, and each takes 1500 ms to fade in and out.
     */
    public void animateTiers(long startDelay) {
        animateTierHighlight(ServiceLevel.BASIC.getValue(), startDelay);
        animateTierHighlight(ServiceLevel.PLUS.getValue(), startDelay + 500);
        animateTierHighlight(ServiceLevel.PREMIUM.getValue(), startDelay + 1000);
        animateTierHighlight(ServiceLevel.PRO.getValue(), startDelay + 1500);
    }

    /**
     * Passing the same instance again is a no-op. A new value is stored at once, but the redraw is
     * queued through ThreadHelper, so for a short moment the view still shows the old drawing.
     */
    public void setAccountInfo(AccountInfo2 accountInfo) {
        if (this.accountInfo == accountInfo) {
            return;
        }
        this.accountInfo = accountInfo;

        // Refresh after a short delay
         ThreadHelper.runAfterDelay(10, true, new Runnable() {
             @Override
             public void run() {
                 refresh();
             }
         });
    }

    /**
     * Takes effect on the next tap and the next drawTiers pass; it does not redraw by itself.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Also leaves text-only mode. The redraw occurs only when account info is present.
     */
    public void setColorTheme(boolean light) {
        lightTheme = light;
        displayMode = lightTheme ? DISPLAY_MODE_TRANSPARENT : DISPLAY_MODE_SOLID;
        refresh();
    }

    /**
     * Passes the same listener to every tier container and label so that taps on the inner views
     * reach it; passing null clears only this view's own listener and leaves the children's
     * handlers attached.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l != null) {
            View[] children = {
                    basicContainer, plusContainer, premiumContainer, proContainer, basicText, plusText, premiumText, proText
            };
            for (View child : children) {
                child.setOnClickListener(l);
            }
        }
    }

    public void setOnPricingTierViewClickListener(PricingTierListener listener) {
        this.pricingTierListener = listener;
    }

    /**
     * Rewrites every tier's flags except BUSINESS while keeping only the DISABLED bit. For
     * example, state 5 (selectable and disabled) becomes 6 for the chosen level and stays 5 for
     * the others, and state 2 on a non-chosen tier becomes 1.
     */
    public void setSelectedLevel(ServiceLevel level) {
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); ++i) {
            // ignore business
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }
            levelStates[i] &= STATE_DISABLED;
            if (i == level.getValue()) {
                levelStates[i] |= STATE_SELECTED;
            } else {
                levelStates[i] |= STATE_SELECTABLE;
            }
        }
    }

    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Basic, Plus and Premium labels turn mid gray, and the Pro label turns light gold.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor2(R.color.gray_9a));
        plusText.setTextColor(getColor2(R.color.gray_9a));
        premiumText.setTextColor(getColor2(R.color.gray_9a));
        proText.setTextColor(getColor2(R.color.pro_light_gold));
    }

    /**
     * Assigned at the start of the constructor and shared by the tier views and by clickTier;
     * until then it is null.
     */
    private OnClickListener clickListener;
}
