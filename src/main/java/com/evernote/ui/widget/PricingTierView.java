/*
 * Draws a three-tier map of circles, labels and connecting line segments for BASIC, PLUS and
 * PREMIUM, and turns a tap on a tier into a selection event. A per-tier bit-flag array records the
 * enabled, selected and disabled states: setSelectedLevel and drawTiers write it, and the drawing
 * loop reads it to style each tier. refreshTiers passes the account's service level to drawTiers,
 * and does nothing while no account is known. The drawing and checkmark therefore follow the
 * account, while a tap only moves the selected bit. themeMode picks between light, dark and
 * gray-text styling.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.ServiceLevel;
import android.animation.AnimatorListenerAdapter;
import logging.Logger2;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ThreadHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.DrawableTintUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

public class PricingTierView extends RelativeLayout {

    private static final Logger2 LOG = new Logger2("PricingTierView", null);

    private Context context;
    /**
     * Source of the level that refreshTiers draws; while it is null, refreshTiers draws nothing.
     */
    private AccountInfo2 account;
    /**
     * Internal tap handler created in the constructor and attached to the three containers and
     * three labels; notifyTierClicked also calls it directly.
     */
    private View.OnClickListener clickListener;

    private int whiteColor;
    private int whiteAlphaColor;
    private int transparentColor;
    private int basicColor;
    private int basicColorAlpha;
    private int plusColor;
    private int plusColorAlpha;
    private int premiumColor;
    private int premiumColorAlpha;

    private int strokeWidth;
    /**
     * Inset applied on every side of the dark-theme checkmark layer.
     */
    private int activatedInset;

    private DisplayMetrics displayMetrics;

    private ViewGroup rootView;
    private ViewGroup circleSection;
    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View plusTextContainer;
    private View plusLayout;
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;
    public ViewGroup textSection;
    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;

    private boolean useCustomFont;
    private com.evernote.android.font.EvernoteFont regularFont = com.evernote.android.font.EvernoteFont.ROBOTO_REGULAR;
    private com.evernote.android.font.EvernoteFont mediumFont = com.evernote.android.font.EvernoteFont.ROBOTO_MEDIUM;

    /**
     * When true, taps on disabled tiers still select them, and drawTiers styles disabled tiers by
     * their enabled or selected bit instead of graying them.
     */
    protected boolean allowDisabledSelection = false;
    /**
     * Whether drawTiers decorates the tier at selectedLevel with the checkmark graphics.
     */
    private boolean showCheckMark = true;
    private boolean lightTheme;
    /**
     * When false, light-theme circles get transparent fills and the light-theme checkmark is
     * skipped.
     */
    private boolean showCircles;
    /**
     * 0 is the light theme, 1 dark, 2 the gray-text mode set by useDarkTheme; any other value
     * skips every theme-specific branch.
     */
    private int themeMode;
    /**
     * Level that drawTiers marks with the checkmark; drawTiers overwrites it with the level it is
     * given, so after a refresh it matches the account, not the last tap.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;

    // per-tier bit flags: 1 = enabled, 2 = selected, 4 = disabled
    protected int[] tierStates = new int[] {
        0,
        1,
        1,
        1,
        1};

    /**
     * Optional receiver of tier selections; it is called only after a tap passes the disabled
     * check.
     */
    protected PricingTierListener listener;

    /**
     * Callbacks fired by the internal tap handler, one per tier, after the tier states have been
     * updated and the map redrawn.
     */
    public interface PricingTierListener {

        public void onBasicSelected();

        public void onPlusSelected();

        public void onPremiumSelected();
    }

    public PricingTierView(Context context) {

        this(context, (AttributeSet) null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    /**
     * Order matters here: the child views must be looked up before setOnClickListener runs,
     * because the override wires them too, and the styled attributes must be read before the first
     * refreshTiers so that themeMode is already set.
     */
    public PricingTierView(Context context, AttributeSet attrs, int defAttrs) {

        super(context, attrs, defAttrs);
        ServiceLevel.PREMIUM.getValue();
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ServiceLevel lvl = null;
                // Containers and labels are matched by identity; any other view, including this
                // layout itself, which also receives the listener, is ignored.
                if (view == PricingTierView.this.basicContainer || view == PricingTierView.this.basicText) {

                    lvl = ServiceLevel.BASIC;
                } else if (view == PricingTierView.this.plusContainer || view == PricingTierView.this.plusText) {

                    lvl = ServiceLevel.PLUS;
                } else if (view == PricingTierView.this.premiumContainer || view == PricingTierView.this.premiumText) {

                    lvl = ServiceLevel.PREMIUM;
                } else {

                    // don't recognize view, so return
                    return;
                }

                // ignore if disabled
                if (allowDisabledSelection || (tierStates[lvl.getValue()] & 4) == 0) {

                    // The tapped tier gets the selected bit, then the map is redrawn from the
                    // account's level; without an account the redraw is skipped but the state
                    // change still holds.
                    setSelectedLevel(lvl);
                    PricingTierView.this.refreshTiers();

                    // The listener runs after the redraw, so it sees the updated tierStates.
                    if (PricingTierView.this.listener != null) {

                        if (lvl == ServiceLevel.BASIC) {
                            PricingTierView.this.listener.onBasicSelected();
                        } else if (lvl == ServiceLevel.PLUS) {
                            PricingTierView.this.listener.onPlusSelected();
                        } else if (lvl == ServiceLevel.PREMIUM) {
                            PricingTierView.this.listener.onPremiumSelected();
                        }
                    }
                }
            }
        };

        this.context = context;

        //if it is used in a preference activity, take the account info from its account
        if (context instanceof EvernotePreferenceActivity) {
            // Only a preference-activity host supplies an account here; in any other host
            // setAccountInfo must be called before anything is drawn.
            Account acct = ((EvernotePreferenceActivity) context).getAccount();
            if (acct != null) {
                this.account = acct.getAccountInfo();
            }
        }

        whiteColor = getColorById(R.color.yxcommon_day_ffffff);
        whiteAlphaColor = getColorById(R.color.white_alpha);
        transparentColor = getColorById(R.color.transparent);
        basicColor = getColorById(R.color.basic_tier_gray);
        basicColorAlpha = getColorById(R.color.basic_tier_gray_alpha);
        plusColor = getColorById(R.color.plus_tier_blue);
        plusColorAlpha = getColorById(R.color.plus_tier_blue_alpha);
        premiumColor = getColorById(R.color.premium_tier_green);
        premiumColorAlpha = getColorById(R.color.premium_tier_green_alpha);

        // Pixel sizes from dimension resources, truncated to whole pixels by
        // getDimensionPixelOffset.
        strokeWidth = this.context
                .getResources()
                .getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInset = this.context
                .getResources()
                .getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);

        displayMetrics = new DisplayMetrics();
        SystemServices
                .getWindowManager(this.context)
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the layout's own root params are dropped; the root is
        // added to this view with wrap-content params at the end of the constructor.
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.pricing_tiers_map, null);
        this.circleSection = (ViewGroup) this.rootView.findViewById(R.id.tiers_circle_section);
        this.basicCircleBottom = this.rootView.findViewById(R.id.basic_circle_bottom);
        this.basicCircleMiddle = this.rootView.findViewById(R.id.basic_circle_middle);
        this.basicCircleTop = this.rootView.findViewById(R.id.basic_circle_top);
        this.basicText = (TextView) this.rootView.findViewById(R.id.basic_text);
        this.basicContainer = (ViewGroup) this.rootView.findViewById(R.id.basic_container);
        this.plusCircleBottom = this.rootView.findViewById(R.id.plus_circle_bottom);
        this.plusCircleMiddle = this.rootView.findViewById(R.id.plus_circle_middle);
        this.plusCircleTop = this.rootView.findViewById(R.id.plus_circle_top);
        this.plusText = (TextView) this.rootView.findViewById(R.id.plus_text);
        this.plusContainer = (ViewGroup) this.rootView.findViewById(R.id.plus_container);
        this.plusTextContainer = this.rootView.findViewById(R.id.plus_text_container);
        this.plusLayout = this.rootView.findViewById(R.id.plus_layout);
        this.premiumCircleBottom = this.rootView.findViewById(R.id.premium_circle_bottom);
        this.premiumCircleMiddle = this.rootView.findViewById(R.id.premium_circle_middle);
        this.premiumCircleTop = this.rootView.findViewById(R.id.premium_circle_top);
        this.premiumText = (TextView) this.rootView.findViewById(R.id.premium_text);
        this.premiumContainer = (ViewGroup) this.rootView.findViewById(R.id.premium_container);
        this.textSection = (ViewGroup) this.rootView.findViewById(R.id.text_section);

        this.subwayLinePlus1 = this.rootView.findViewById(R.id.subway_line_plus1);
        this.subwayLinePlus2 = this.rootView.findViewById(R.id.subway_line_plus2);
        this.subwayLinePremium1 = this.rootView.findViewById(R.id.subway_line_premium1);
        this.subwayLinePremium2 = this.rootView.findViewById(R.id.subway_line_premium2);

        // Goes through the override below, which also attaches the listener to the six child
        // views; that is why it must come after the lookups above.
        this.setOnClickListener(clickListener);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PricingTierView);

        // Defaults are the system font, the light theme and visible circles.
        this.useCustomFont = a.getBoolean(R.styleable.PricingTierView_useCustomFont, false);
        this.lightTheme = a.getBoolean(R.styleable.PricingTierView_lightTheme, true);
        this.showCircles = a.getBoolean(R.styleable.PricingTierView_showCircles, true);

        // Only modes 0 and 1 come from the attribute; mode 2 is reached only through useDarkTheme.
        this.themeMode = lightTheme ? 0 : 1;

        a.recycle();

        // Draws only when an account was found above; otherwise the map stays as inflated.
        this.refreshTiers();

        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        this.addView(rootView, params);
    }

    /**
     * Gathers one tier's colors and views so the drawing code can treat every tier the same way.
     * BASIC has no line segments to its left, so its gradient fields stay null; a value that
     * matches no tier returns a bundle with every field null and both colors zero.
     */
    private TierViews getTierViews(int tier) {

        TierViews views = new TierViews();
        if (tier == ServiceLevel.BASIC.getValue()) {

            ServiceLevel.BASIC.name();

            views.tierColor = basicColor;
            views.tierAlphaColor = basicColorAlpha;
            views.circleBottom = basicCircleBottom;
            views.circleMiddle = basicCircleMiddle;
            views.circleTop = basicCircleTop;
            views.tierText = basicText;
            views.tierContainer = basicContainer;
        } else if (tier == ServiceLevel.PLUS.getValue()) {

            ServiceLevel.PLUS.name();

            views.tierColor = plusColor;
            views.tierAlphaColor = plusColorAlpha;
            views.circleBottom = plusCircleBottom;
            views.circleMiddle = plusCircleMiddle;
            views.circleTop = plusCircleTop;
            views.leftGradientView = subwayLinePlus1;
            views.rightGradientView = subwayLinePlus2;
            views.tierText = plusText;
            views.tierContainer = plusContainer;
        } else if (tier == ServiceLevel.PREMIUM.getValue()) {

            ServiceLevel.PREMIUM.name();

            views.tierColor = premiumColor;
            views.tierAlphaColor = premiumColorAlpha;
            views.circleBottom = premiumCircleBottom;
            views.circleMiddle = premiumCircleMiddle;
            views.circleTop = premiumCircleTop;
            views.leftGradientView = subwayLinePremium1;
            views.rightGradientView = subwayLinePremium2;
            views.tierText = premiumText;
            views.tierContainer = premiumContainer;
        }

        return views;
    }

    /**
     * Applies a tier's base styling for the current themeMode. In light mode isDisabled is not
     * read, and drawTiers restyles disabled tiers after this call. In dark mode it dims both
     * circles to 0.54 alpha. Any other themeMode changes nothing.
     */
    private void updateTierColors(int tier, boolean isDisabled) {

        final TierViews tierViews = getTierViews(tier);
        if (themeMode == 0) {

            // The middle circle's fill matches the white or transparent bottom circle, so only its
            // tier-colored ring stands out.
            if (showCircles) {

                PricingTierView.setColorAndStroke(tierViews.circleBottom, whiteColor, strokeWidth, whiteColor);
                PricingTierView.setColorAndStroke(tierViews.circleMiddle, whiteColor, strokeWidth, tierViews.tierColor);
            } else {

                PricingTierView.setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
                PricingTierView.setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, tierViews.tierColor);
            }

            tierViews.circleBottom.setVisibility(View.VISIBLE);
            tierViews.circleMiddle.setVisibility(View.VISIBLE);
            tierViews.tierText.setTextColor(tierViews.tierColor);

            // draw the gradient for the tiers
            if (tierViews.leftGradientView != null && tierViews.rightGradientView != null) {

                // Only PLUS and PREMIUM have line views. The pair between this tier and the one
                // below is colored as one ramp: the left view runs from the lower tier's color to
                // a midpoint, and the right view from that midpoint to this tier's color, so the
                // two segments meet without a seam.
                final int rightColor = tierViews.tierColor;
                int leftColor;
                float alpha = 0.5f;
                // Assumes tier values are consecutive, so tier - 1 is the next lower tier.
                int lowTier = tier - 1;// the gradientView between this tier and the previously lower tier
                if (lowTier == ServiceLevel.BASIC.getValue()) {
                    // basic tier uses its alpha color, or a gray color if it is disabled
                    boolean basicEnabled = (tierStates[lowTier] & 4) <= 0;
                    // Example: for PLUS the lower tier is BASIC; if BASIC lacks the disabled bit,
                    // the ramp starts at its alpha color with a 0.5 blend ratio, otherwise at the
                    // disabled gradient gray with 0.4. For PREMIUM the ramp starts at the full
                    // PLUS color with 0.5.
                    leftColor = basicEnabled ? getTierViews(lowTier).tierAlphaColor : getColorById(R.color.basic_tier_gray_disabled_gradient);
                    if (!basicEnabled) {

                        alpha = 0.4f;
                    }
                } else {

                    leftColor = getTierViews(lowTier).tierColor;
                }

                final int midColor = DrawableTintUtil.blendColors(leftColor, rightColor, alpha);

                final GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {
                            leftColor,
                            midColor
                        });

                final GradientDrawable gradient2 = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {
                            midColor,
                            rightColor
                        });

                ViewUtils.setBackgroundDrawable(tierViews.leftGradientView, gradient);
                ViewUtils.setBackgroundDrawable(tierViews.rightGradientView, gradient2);
            }
        } else if (themeMode == 1) {

            // Dark styling uses outlines only: a white ring on the middle circle and no line
            // gradients. drawTiers gives the lines a flat translucent white instead.
            PricingTierView.setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
            PricingTierView.setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, whiteColor);

            tierViews.circleBottom.setVisibility(View.VISIBLE);
            tierViews.circleMiddle.setVisibility(View.VISIBLE);

            if (isDisabled) {

                tierViews.circleBottom.setAlpha(0.54f);
                tierViews.circleMiddle.setAlpha(0.54f);
            } else {

                tierViews.circleBottom.setAlpha(1.0f);
                tierViews.circleMiddle.setAlpha(1.0f);
            }
        }
    }

    /**
     * Styling for a tier that has only the selected bit: the base colors plus, in dark mode, a
     * filled white top circle, dimmed like the others when disabled. In light mode it adds nothing
     * beyond updateTierColors.
     */
    private void updateTierCircle(int tier, boolean isDisabled) {

        final TierViews tierViews = getTierViews(tier);
        this.updateTierColors(tier, isDisabled);

        if (this.themeMode == 1) {

            final int color = this.whiteColor;
            final GradientDrawable rect = new GradientDrawable();
            rect.setShape(GradientDrawable.OVAL);
            rect.setColor(color);
            ViewUtils.setBackgroundDrawable(tierViews.circleTop, rect);
            tierViews.circleTop.setVisibility(View.VISIBLE);
            if (isDisabled) {

                tierViews.circleTop.setAlpha(0.54f);
            } else {

                tierViews.circleTop.setAlpha(1.0f);
            }
        }
    }

    /**
     * Pulses one tier's top circle: after the delay it fades to half opacity over 750 ms, then
     * back to zero over another 750 ms. Cancelling first lets a repeated call restart the pulse
     * cleanly.
     */
    private void animateTierPulse(final int tier, final long delay) {

        final TierViews tierViews = getTierViews(tier);
        tierViews.circleTop.animate().cancel();
        tierViews.circleTop.setVisibility(View.VISIBLE);
        PricingTierView.setColorAndStroke(tierViews.circleTop, this.whiteColor, this.strokeWidth, this.whiteColor);
        tierViews.circleTop.setAlpha(0.0f);

        // fade the circle in, then out again
        tierViews.circleTop.animate()
                .alpha(0.5f)
                .setDuration(750)
                .setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // The view's animator keeps its listener and start delay between runs, so
                        // both are reset here. If the listener stayed, the end of this fade would
                        // start yet another fade, and the delay would be applied again.
                        tierViews.circleTop.animate().setListener(null).setStartDelay(0).alpha(0f).setDuration(750).start();
                    }
                })
                .start();
    }

    /**
     * Builds a fresh oval drawable on every call, so no two views share one background; the stroke
     * of the given pixel width is drawn around the fill.
     */
    public static void setColorAndStroke(View targetView, int color, int strokeWidth, int strokeColor) {

        final GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.OVAL);
        rect.setColor(color);
        rect.setStroke(strokeWidth, strokeColor);

        ViewUtils.setBackgroundDrawable(targetView, rect);
    }

    /**
     * Redraws from the account's service level. It is a no-op in the layout editor and while no
     * account is set, so tap-driven state changes stay undrawn until an account exists.
     */
    public void refreshTiers() {

        if (this.isInEditMode()) {

            return;
        }

        if (this.account != null) {

            this.drawTiers(this.account.getServiceLevel());
        }
    }

    /**
     * Full redraw for the given level. It sets the disabled bits from that level, restyles the
     * labels and lines, styles every tier's circles from tierStates and themeMode, and finally
     * marks that level with the checkmark. level must not be null.
     */
    public void drawTiers(ServiceLevel level) {

        // don't do anything if we're in the IDE
        if (isInEditMode()) {

            return;
        }

        if (this.rootView == null) {

            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        // Example: with level PLUS, BASIC gains bit 4, while PLUS and every higher index up to the
        // array end lose it; bits 1 and 2 are left as they are.
        this.selectedLevel = level;

        // set default states to match selected level
        for (int i = ServiceLevel.BASIC.getValue(); i < this.selectedLevel.getValue(); i++) {

            this.tierStates[i] |= 4; // set disabled mode
        }

        for (int i = this.selectedLevel.getValue(); i < tierStates.length; i++) {

            this.tierStates[i] &= ~4; // clear disabled mode
        }

        if (useCustomFont) {

            // update fonts
            final TextView[] tiers = {
                this.basicText, this.plusText, this.premiumText
            };

            // Uses exact equality: only a tier whose state is just the selected bit gets the
            // medium face, while selected-plus-disabled or enabled tiers stay regular. The loop
            // reads indexes 1 to 3 for the three labels in order.
            for (int i = 0; i < 3; i++) {

                if (this.tierStates[i + 1] == 2) {

                    tiers[i].setTypeface(mediumFont.getTypeface(getContext()));
                } else {

                    tiers[i].setTypeface(regularFont.getTypeface(getContext()));
                }
            }
        }

        // Only hides the PLUS views; nothing here shows them again if the check later returns
        // false.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(GONE);
            plusTextContainer.setVisibility(GONE);
        }

        if (themeMode == 0) {  // light theme

            // Base label colors; the per-tier loop below may override them.
            this.basicText.setTextColor(this.basicColor);
            this.plusText.setTextColor(this.plusColor);
            this.premiumText.setTextColor(this.premiumColor);
        } else if (themeMode == 1) {  // dark theme

            this.basicText.setTextColor(this.whiteColor);
            this.plusText.setTextColor(this.whiteColor);
            this.premiumText.setTextColor(this.whiteColor);

            // set the height of the subway lines
            final Context context = this.context;
            final Resources res = context.getResources();
            // Dark mode replaces the light gradients with thinner, flat, translucent white lines.
            final int height = res
                    .getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
            this.subwayLinePlus1.getLayoutParams().height = height;
            this.subwayLinePlus1.setBackgroundColor(this.whiteAlphaColor);
            this.subwayLinePlus2.getLayoutParams().height = height;
            this.subwayLinePlus2.setBackgroundColor(this.whiteAlphaColor);
            this.subwayLinePremium1.getLayoutParams().height = height;
            this.subwayLinePremium1.setBackgroundColor(this.whiteAlphaColor);
            this.subwayLinePremium2.getLayoutParams().height = height;
            this.subwayLinePremium2.setBackgroundColor(this.whiteAlphaColor);
        } else if (themeMode == 2) {  // gray text theme

            // hide the containers and the circles, and set the section color to gray
            this.setTextSectionColor();
            // The containers are removed from layout, while the circle section keeps its space but
            // is not drawn. The loop below has no styling branch for mode 2, so every circle stays
            // hidden.
            this.basicContainer.setVisibility(View.GONE);
            this.plusContainer.setVisibility(View.GONE);
            this.premiumContainer.setVisibility(View.GONE);
            this.circleSection.setVisibility(View.INVISIBLE);
        }

        // set the colors for each tier
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {

            // get the tier views
            final TierViews tierViews = getTierViews(i);

            // set everything to be invisible
            tierViews.circleBottom.setVisibility(View.INVISIBLE);
            // Every circle is hidden first so each redraw starts from the same baseline; the
            // branches below show only what they style.
            tierViews.circleMiddle.setVisibility(View.INVISIBLE);
            tierViews.circleTop.setVisibility(View.INVISIBLE);

            // ensure each tier container for each tier has 0 margins
            ViewGroup.MarginLayoutParams containerLP = (ViewGroup.MarginLayoutParams) tierViews.tierContainer.getLayoutParams();
            // Cleared for every tier because the checkmark branch widens the selected container's
            // side margins; without this reset, a previously selected tier would keep them.
            containerLP.setMargins(0, 0, 0, 0);

            // handle the color of each tier based on the stored tier state
            final int state = this.tierStates[i];
            // When disabled selection is allowed, the disabled bit no longer decides the branch
            // and only dims dark-mode circles through isDisabled. A state with neither bit 1 nor
            // bit 2 draws nothing.
            if (allowDisabledSelection) {

                if ((state & 1) > 0) { // ENABLED - all colors the same

                    this.updateTierColors(i, (state & 4) > 0);
                } else if ((state & 2) > 0) { // SELECTED - just the circle is enabled

                    this.updateTierCircle(i, (state & 4) > 0);
                }
            } else {

                // Otherwise the disabled bit wins over the enabled and selected bits.
                if ((state & 4) > 0) { // DISABLED - if it is disabled, it overrides all other states - gray color

                    final TierViews views = getTierViews(i);
                    if (themeMode == 0) { // light theme

                        // colors for the current and next gradient layers
                        updateTierColors(i, true);
                        // Light theme: the ramp from updateTierColors stays, but the middle circle
                        // becomes a solid dot, a disabled gray for BASIC and the tier's alpha
                        // color for the others. It has a transparent stroke three times the normal
                        // width, and the label takes the same color.
                        if (i == ServiceLevel.BASIC.getValue()) { // basic tier
                            int color = getColorById(R.color.basic_tier_gray_disabled);
                            PricingTierView.setColorAndStroke(views.circleMiddle, color, strokeWidth * 3, transparentColor);
                            views.tierText.setTextColor(color);
                        } else {
                            PricingTierView.setColorAndStroke(views.circleMiddle, views.tierAlphaColor, strokeWidth * 3, transparentColor);
                            views.tierText.setTextColor(views.tierAlphaColor);
                        }

                        views.circleMiddle.setVisibility(View.VISIBLE);
                    } else if (themeMode == 1) {// dark theme

                        // Dark theme: a translucent white dot with no visible ring replaces both
                        // outlines.
                        PricingTierView.setColorAndStroke(views.circleMiddle, whiteAlphaColor, strokeWidth, transparentColor);
                        views.circleBottom.setVisibility(View.INVISIBLE);
                        views.circleMiddle.setVisibility(View.VISIBLE);
                        views.tierText.setTextColor(this.whiteAlphaColor);
                    }
                } else if ((state & 1) > 0) { // ENABLED - all colors the same

                    this.updateTierColors(i, false);
                } else if ((state & 2) > 0) { // SELECTED - just the circle is enabled

                    this.updateTierCircle(i, false);
                }
            }

            // set the checkmark for the selected level only
            if (showCheckMark && this.selectedLevel.getValue() == i) {

                // The checkmark follows selectedLevel, the level passed to drawTiers, not the tier
                // holding the selected bit.
                final TierViews views = getTierViews(i);
                Drawable selectedDrawable = this.context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable selectedCircle = this.context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                if (themeMode == 0) { // light theme

                    if (!this.showCircles) {

                        // Skips only the rest of this tier's iteration, which is the checkmark
                        // drawing itself.
                        continue;
                    }

                    // The check graphic is tinted with the tier color and set on the middle
                    // circle. It sits over a white bottom circle ringed in the tier's alpha color
                    // for BASIC and in its full color for the others.
                    DrawableTintUtil.tintDrawable(selectedCircle, this.whiteColor, false);
                    DrawableTintUtil.tintDrawable(selectedCircle, views.tierColor, false);
                    ViewUtils.setBackgroundDrawable(views.circleMiddle, selectedCircle);
                    views.circleMiddle.setVisibility(View.VISIBLE);

                    if (i == ServiceLevel.BASIC.getValue()) {

                        PricingTierView.setColorAndStroke(views.circleBottom, whiteColor, strokeWidth, views.tierAlphaColor);
                    } else {

                        PricingTierView.setColorAndStroke(views.circleBottom, whiteColor, strokeWidth, views.tierColor);
                    }
                    containerLP = (ViewGroup.MarginLayoutParams) views.tierContainer.getLayoutParams();
                    // Adds side margins around the selected tier's container; the reset at the top
                    // of the loop removes them on the next redraw.
                    containerLP.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                    containerLP.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                } else if (themeMode == 1) { // dark theme

                    if (!this.showCircles) {

                        continue;
                    }

                    // A state of exactly 2 means selected and neither enabled nor disabled. That
                    // tier shows the plain circle graphic at full size, while any other state
                    // shows the check graphic inset by activatedInset on every side.
                    if (this.tierStates[i] == 2) { // SELECTED

                        selectedDrawable = selectedCircle;
                    }

                    DrawableTintUtil.tintDrawable(selectedDrawable, this.whiteColor, false);
                    LayerDrawable foreground = new LayerDrawable(new Drawable[] {
                        selectedDrawable
                    });
                    int inset = this.activatedInset;
                    foreground.setLayerInset(0, inset, inset, inset, inset);

                    if (this.tierStates[i] == 2) { // SELECTED

                        ViewUtils.setBackgroundDrawable(views.circleTop, selectedDrawable);
                    } else {

                        ViewUtils.setBackgroundDrawable(views.circleTop, foreground);
                    }
                    views.circleTop.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Switches to the gray-text mode, not the dark mode 1, and redraws. The containers and circle
     * section this mode hides are not shown again by the drawing for any other mode.
     */
    public void useDarkTheme() {

        this.themeMode = 2;
        this.refreshTiers();
    }

    public int getColorById(int colorId) {

        return this.context.getResources().getColor(colorId);
    }

    /**
     * Simulates a tap by passing the tier's container to the internal handler, so the disabled
     * check, the redraw and the listener callback all apply; null or any other level does nothing.
     */
    public void notifyTierClicked(ServiceLevel level) {

        if (level == ServiceLevel.BASIC) {
            clickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        }
    }

    /**
     * Starts staggered pulses: BASIC at startDelay, PLUS 500 ms later and PREMIUM 1000 ms later.
     * With a startDelay of 200, the last pulse begins at 1200 ms and ends at 2700 ms.
     */
    public void animateTiers(long startDelay) {

        animateTierPulse(ServiceLevel.BASIC.getValue(), startDelay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), 500l + startDelay);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), 1000l + startDelay);
    }

    public void setAccountInfo(AccountInfo2 info) {

        // Compares references, so passing the same object again skips the refresh even if its
        // contents changed.
        if (this.account == info) {

            //nothing has changed
            return;
        }

        // The redraw is deferred through ThreadHelper with a delay argument of 10 instead of
        // running inline. Passing null clears the account, after which the deferred refresh draws
        // nothing and the last drawing stays.
        this.account = info;

        //refresh the tiers after a short delay
        ThreadHelper.runAfterDelay(10, true, new Runnable() {

            @Override
            public void run() {

                PricingTierView.this.refreshTiers();
            }
        });
    }

    /**
     * Read on the next tap and the next drawTiers; this call does not redraw.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {

        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Chooses mode 0 or 1 and redraws; the drawing code reads themeMode, not the stored lightTheme
     * flag.
     */
    public void setColorTheme(boolean lightTheme) {

        this.lightTheme = lightTheme;
        this.themeMode = lightTheme ? 0 : 1;
        this.refreshTiers();
    }

    /**
     * Besides this layout, the three containers and three labels get the same listener, so a tap
     * anywhere on a tier reaches it. Passing another listener replaces the internal tier handler
     * on all six; passing null clears only this layout and leaves the children as they were.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {

        super.setOnClickListener(l);
        if (l != null) {

            View[] views = {
                this.basicContainer, this.plusContainer, this.premiumContainer,
                this.basicText, this.plusText, this.premiumText
            };

            for (View view : views) {

                view.setOnClickListener(l);
            }
        }
    }

    public void setOnPricingTierViewClickListener(PricingTierListener listener) {

        this.listener = listener;
    }

    /**
     * Keeps only each tier's disabled bit, then marks the given level as selected (bit 2) and
     * every other tier as enabled (bit 1). Example: a PLUS state of 5 becomes 4, then 6 if PLUS is
     * chosen. Does not redraw, and level must not be null.
     */
    public void setSelectedLevel(ServiceLevel level) {

        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {

            tierStates[i] &= 4; // clear out all states except disabled
            if (i == level.getValue()) {

                tierStates[i] |= 2; // set selected mode
            } else {

                tierStates[i] |= 1; // set enabled mode
            }
        }
    }

    /**
     * Takes effect on the next drawTiers.
     */
    public void setShowCheckMark(boolean showCheckMark) {

        this.showCheckMark = showCheckMark;
    }

    /*
     * Method to set the text color of the pricing tier view to gray.
     */
    public void setTextSectionColor() {

        // Used by the gray-text mode; the light and dark branches of drawTiers set the label
        // colors again.
        this.basicText.setTextColor(this.getColorById(R.color.gray_9a));
        this.plusText.setTextColor(this.getColorById(R.color.gray_9a));
        this.premiumText.setTextColor(this.getColorById(R.color.gray_9a));
    }

    /**
     * One tier's colors and views as gathered by getTierViews; a new instance is built on every
     * lookup.
     */
    private class TierViews {

        public int tierColor;
        public int tierAlphaColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public View leftGradientView;
        public View rightGradientView;
        public TextView tierText;
        public ViewGroup tierContainer;

        TierViews() {}
    }
}
