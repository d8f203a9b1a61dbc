/*
 * A LinearLayout subclass that inflates one fixed banner layout, looks up its subviews once in the
 * constructor, and configures them from XML attributes: style, image placement, text gravity, hide
 * flags, button texts, title, description, action text, image and custom layout. The constructor
 * order matters: padding first, then applyStyle, then applyImagePosition, then text placement
 * rules, then the content setters, and finally the inflated root becomes this view's only child. A
 * single shared click listener forwards clicks on the banner, its two buttons, the dismiss button
 * and, when it has no listener of its own, the secondary lower button to one BannerClickListener,
 * which may be set at any time. Public setters change content and visibility afterwards, and
 * onLayout reapplies the stored image position on every pass. Two static helpers build a
 * NoteSizeBanner or QuotaBanner, add it to a container and record a tracking event.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.DrawableTintUtil;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import android.utils.ContextExtensionsKt;

/**
 * A view that is used to present banner information to the user.  <br/>
 * <br/>
 * <br/>
 * A layout similar to this one is used: <br/>
 * <br/>
 * <pre>
 *
 *
 *
 * -----------------------------------------------
 * |title        | ---------------------------- |
 * |description  | buttonA           | buttonB  |
 * |--------------------------------------------|
 * |
 * |  label with clickable text "hello <selectable> hello."
 * |
 * |   edit text
 * -----------------------------------------------
 * </pre>
 */
public class EvernoteBanner extends LinearLayout {

    /**
     * A Click Listener Class for handling banner interactions
     */
    public interface BannerClickListener {
        /**
         * Supply an object that implements BannerClickListener in order to define how each
         * listener reacts to the user. This listener will apply to all the
         * banner's buttons
         *
         * @param v - view
         */
        void onBannerClick(View v);
    }

    /**
     * Receives notice that the user dismissed a banner; it is registered through
     * setOnDismissListener.
     */
    public interface DismissListener {
        /**
         * called when the a banner has been dismissed by the user
         */
        void onDismiss();
    }

    /**
     * Displays a dismissible {@link com.evernote.ui.widget.NoteSizeBanner NoteSizeBanner}
     * at the {@link android.view.ViewGroup ViewGroup} which (in some cases) is at the top of the activity.
     *
     * @param context       the {@link com.evernote.ui.BetterFragmentActivity activity} containing the banner
     * @param fragment      the banner's fragment
     * @param containerView the banner's {@link android.view.ViewGroup ViewGroup}
     * @param <T>           the activity type
     */
    public static <T extends BetterFragmentActivity> void showNoteSizeBanner(T context, EvernoteFragment fragment, ViewGroup containerView, boolean showUpsell) {
        // The account info is read before the attachment check, so the fragment must be non-null
        // and have an account even when no banner is shown.
        AccountInfo2 info = fragment.getAccount().info();
        // The banner is built only for a non-null activity and an attached fragment; otherwise
        // nothing is added and no event is tracked.
        if (context != null && fragment.isAttachedToActivity()) {
            NoteSizeBanner<T> mDismissibleNoteSizeBanner = new NoteSizeBanner<T>(context, fragment, containerView, showUpsell);
            ViewUtils.addBanner(containerView, mDismissibleNoteSizeBanner.createBanner());
            // The event is tracked only after the banner has been added to the container.
            Tracker2.trackEvent(Tracker2.getUserCategory(info), "saw_upsell", "ctxt_notesize_banner_exceeded");
        }
    }

    /**
     * Displays a dismissible {@link com.evernote.ui.widget.QuotaBanner QuotaBanner}
     * at the {@link android.view.ViewGroup ViewGroup} which (in some cases) is at the top of the activity.
     *
     * @param context       the {@link com.evernote.ui.BetterFragmentActivity activity} containing the banner
     * @param fragment      the banner's fragment
     * @param containerView the banner's {@link android.view.ViewGroup ViewGroup}
     * @param <T>           the activity type
     */
    public static <T extends BetterFragmentActivity> void showOverQuotaBanner(T context, EvernoteFragment fragment, ViewGroup containerView, boolean showUpsell) {
        // As in showNoteSizeBanner, the fragment and its account are used before the activity and
        // attachment check.
        AccountInfo2 info = fragment.getAccount().info();
        if (context != null && fragment.isAttachedToActivity()) {
            QuotaBanner<T> mQuotaBanner = new QuotaBanner<T>(context, fragment, containerView, showUpsell, null, null);
            ViewUtils.addBanner(containerView, mQuotaBanner.createBanner());
            // Tracked only when the quota banner was actually added.
            Tracker2.trackEvent(Tracker2.getUserCategory(info), "saw_upsell", "ctxt_overquota_banner_exceeded");
        }
    }

    /**
     * Kept for resource, drawable and color lookups in methods called after construction.
     */
    private final Context context;

    /**
     * Root of the inflated en_banner tree; it becomes this view's only child, and getRootView
     * returns it.
     */
    private ViewGroup layoutRoot;

    private final ViewGroup mainLayout;

    private final View shadowView;

    private final TextView titleView;

    public final TextView descriptionView;

    private final TextView actionView;

    private final ImageView imageView;

    private final ViewGroup textArea;

    /**
     * Its visibility and listener are set by applyStyle, showDismissButton and hideDismissButton.
     */
    private final ImageView dismissButton;

    private final View buttonsArea;

    private final Button leftButton;

    private final Button rightButton;

    private final View buttonMidDivider;

    /**
     * Container of the lower text buttons; shown by setLowerBannerAction and
     * setLowerBannerSecondaryAction, and hidden by a null action text.
     */
    private final LinearLayout lowerBanner;

    private final LinearLayout textButtonsContainer;
    private final TextView lowerPositiveButton;
    private final TextView lowerSecondaryButton;
    private final View dismissLowerBorder;

    /**
     * Read at click time by clickListener, so it can be set before or after the buttons are wired.
     */
    protected BannerClickListener bannerClickListener;

    protected DismissListener dismissListener;

    /**
     * Read at click time by the positive lower button's listener, so replacing it takes effect
     * without rewiring.
     */
    protected BannerClickListener lowerActionListener;

    private LayoutInflater inflater;

    /**
     * Area that receives views from either setCustomLayout overload; each call adds to it and
     * nothing here removes earlier children.
     */
    private ViewGroup customLayout;

    /**
     * Last mode given to applyImagePosition (0 none, 1 left, 2 right, 3 top); onLayout and the
     * constructor's text rules read it.
     */
    private int imagePosition;
    /**
     * Intrinsic size of the last image given to setImage; both stay 0 until an image with a
     * positive id is set, and applyImagePosition copies them into the image's layout size.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * A value of 0 means applyStyle uses the style's own title or description appearance.
     */
    private int titleStyleRes;
    private int descriptionStyleRes;

    private final ViewGroup upperBanner;

    private final LinearLayout editingLayout;

    /**
     * A listener that can be added to any of the three button slots from either
     * the custom API or XML.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        // The field is copied to a local so the null check and the call use the same reference.
        @Override
        public void onClick(View v) {
            BannerClickListener listener = bannerClickListener;
            if (listener != null) {
                listener.onBannerClick(v);
            }
        }
    };

    public EvernoteBanner(Context context) {
        // Delegates with no attributes, so every attribute-driven setting keeps its default.
        this(context, null);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses attrs.xml to access all the default parameters of the {@link com.evernote.ui.widget.EvernoteBanner EvernoteBanner}.
     * @param context the caller
     * @param defStyle style
     */
    public EvernoteBanner(Context context, AttributeSet attrs, int defStyle) {
        // Main constructor; the shorter ones end up here.
        super(context, attrs, defStyle);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root element's XML layout params are not applied;
        // explicit MATCH_PARENT and WRAP_CONTENT params are supplied when the root is added at the
        // end.
        layoutRoot = (ViewGroup) inflater.inflate(R.layout.en_banner, null);

        // Each cast assumes en_banner holds a view of that type under the id; a missing id yields
        // null and fails on first use below.
        mainLayout = (ViewGroup) layoutRoot.findViewById(R.id.banner_main_layout);
        shadowView = layoutRoot.findViewById(R.id.banner_shadow);
        titleView = (TextView) layoutRoot.findViewById(R.id.title);
        descriptionView = (TextView) layoutRoot.findViewById(R.id.description);
        actionView = (TextView) layoutRoot.findViewById(R.id.action);
        imageView = (ImageView) layoutRoot.findViewById(R.id.image);
        textArea = (ViewGroup) layoutRoot.findViewById(R.id.text_area);
        dismissButton = (ImageView) layoutRoot.findViewById(R.id.dismiss);
        buttonsArea = layoutRoot.findViewById(R.id.buttons_area);
        leftButton = (Button) layoutRoot.findViewById(R.id.left_button);
        rightButton = (Button) layoutRoot.findViewById(R.id.right_button);
        buttonMidDivider = layoutRoot.findViewById(R.id.button_mid_divider);
        lowerBanner = (LinearLayout) layoutRoot.findViewById(R.id.lower_banner);
        textButtonsContainer = (LinearLayout) layoutRoot.findViewById(R.id.text_buttons_container);
        lowerPositiveButton = (TextView) layoutRoot.findViewById(R.id.lower_positive_text_button);
        lowerSecondaryButton = (TextView) layoutRoot.findViewById(R.id.lower_secondary_text_button);
        dismissLowerBorder = layoutRoot.findViewById(R.id.dismiss_lower_border);
        editingLayout = (LinearLayout) layoutRoot.findViewById(R.id.editing_layout);
        customLayout = (ViewGroup) layoutRoot.findViewById(R.id.banner_custom_layout);
        titleStyleRes = 0;
        descriptionStyleRes = 0;

        String leftButtonText = null;
        String rightButtonText = null;
        String titleText = null;
        String descriptionText = null;
        String actionText = null;
        int imageId = 0;
        int layoutId = 0;
        int defaultBackgroundImg = 0;
        int style = 0;
        // Defaults used when attrs is null: gravity 2 falls into the centering branch below, and
        // image position 3 places the image on top.
        int textLayoutGravity = 2;
        int imagePosition = 3;
        boolean hideTitle = false;
        boolean hideAction = false;
        boolean hideDescr = false;

        // Attributes are read only when inflated from XML; in code the defaults above stay in
        // force.
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteBanner);

            style = a.getInt(R.styleable.EvernoteBanner_bannerStyle, 0);
            textLayoutGravity = a.getInt(R.styleable.EvernoteBanner_textLayoutGravity, 2);
            imagePosition = a.getInt(R.styleable.EvernoteBanner_imagePosition, 3);
            hideTitle = a.getBoolean(R.styleable.EvernoteBanner_hideTitle, false);
            hideAction = a.getBoolean(R.styleable.EvernoteBanner_hideAction, false);
            hideDescr = a.getBoolean(R.styleable.EvernoteBanner_hideDescription, false);
            titleStyleRes = a.getResourceId(R.styleable.EvernoteBanner_titleStyle, titleStyleRes);
            descriptionStyleRes = a.getResourceId(R.styleable.EvernoteBanner_descriptionStyle, descriptionStyleRes);
            leftButtonText = a.getString(R.styleable.EvernoteBanner_leftButtonText);
            rightButtonText = a.getString(R.styleable.EvernoteBanner_rightButtonText);
            imageId = a.getResourceId(R.styleable.EvernoteBanner_bannerImage, imageId);
            defaultBackgroundImg = a.getResourceId(R.styleable.EvernoteBanner_defaultBackgroundImage, defaultBackgroundImg);
            titleText = a.getString(R.styleable.EvernoteBanner_titleText);
            descriptionText = a.getString(R.styleable.EvernoteBanner_descriptionText);
            actionText = a.getString(R.styleable.EvernoteBanner_actionText);
            layoutId = a.getResourceId(R.styleable.EvernoteBanner_bannerLayout, 0);
            // Recycled after the last read, as TypedArray requires.
            a.recycle();
        }

        Resources res = context.getResources();

        int p = res.getDimensionPixelSize(R.dimen.banner_padding);

        //@formatter:off
        upperBanner = (ViewGroup) layoutRoot.findViewById(R.id.upper_banner);
        // Top padding applies only without a dismiss image, and right padding is dropped when the
        // image sits on the right so it reaches the edge; with p = 16, no dismiss image and
        // position 3 this gives (16, 16, 16, 0).
        upperBanner.setPadding(
                p,
                (defaultBackgroundImg == 0 ? p : 0),
                (imagePosition == 2 ? 0 : p),
                0
        );
        buttonsArea.setPadding(
                p,
                (defaultBackgroundImg == 0 ? p : 0),
                (imagePosition == 2 ? 0 : p),
                0
        );

        // Must come after the padding above, because style 0 replaces upperBanner's top padding
        // while keeping the left and right values set here.
        applyStyle(style, defaultBackgroundImg);

        // Stores this.imagePosition, which the branches below read; imageWidth and imageHeight are
        // still 0 here because setImage runs later, and onLayout reapplies the position once the
        // size is known.
        applyImagePosition(imagePosition);

        // The cast assumes textArea's parent is a RelativeLayout.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) (textArea.getLayoutParams());
        //@formatter:on
        if (textLayoutGravity == 0) {
            if (this.imagePosition == 1) {
                textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            } else {
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else if (textLayoutGravity == 1) {
            if (this.imagePosition == 2) {
                textParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            } else {
                textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            // Any other gravity centers the text only when the image is on top; for other image
            // positions no rule is added.
            if (this.imagePosition == 3) {
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                //below image
                textParams.addRule(RelativeLayout.BELOW, imageView.getId());
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                titleParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleView.setLayoutParams(titleParams);

                LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                descriptionParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Adds space between title and description in the centered layout.
                descriptionParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.banner_description_margin_top);
                descriptionView.setLayoutParams(descriptionParams);
                descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) actionView.getLayoutParams();
                actionParams.gravity = Gravity.CENTER_HORIZONTAL;
                actionView.setLayoutParams(actionParams);
            }
        }

        // The hide flags are applied once here; setTitle, setDescription and setAction change only
        // the text and never restore visibility.
        if (hideTitle) {
            titleView.setVisibility(View.GONE);
        }
        if (hideDescr) {
            descriptionView.setVisibility(View.GONE);
        }
        if (hideAction) {
            actionView.setVisibility(View.GONE);
        }

        //@formatter:off
        boolean showButtons = !TextUtils.isEmpty(leftButtonText) || !TextUtils.isEmpty(rightButtonText);

        buttonsArea.setVisibility(showButtons?View.VISIBLE:View.GONE);

        if (showButtons) {
            // Set when either button is missing, so the divider shows only when both buttons are
            // present.
            boolean hideMiddleDivider = false;

            if (TextUtils.isEmpty(leftButtonText)) {
                leftButton.setVisibility(View.GONE);
                // A hidden button also loses its listener.
                leftButton.setOnClickListener(null);
                hideMiddleDivider = true;
            } else {
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(leftButtonText);
                leftButton.setOnClickListener(clickListener);
            }

            if (TextUtils.isEmpty(rightButtonText)) {
                rightButton.setVisibility(View.GONE);
                rightButton.setOnClickListener(null);
                hideMiddleDivider = true;
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(clickListener);
            }

            if (hideMiddleDivider) {
                buttonMidDivider.setVisibility(View.GONE);
            } else {
                buttonMidDivider.setVisibility(View.VISIBLE);
            }
        }
        //@formatter:on

        setImage(imageId);
        setTitle(titleText);
        setDescription(descriptionText);
        setAction(actionText);
        // A layout id of 0 hides the custom area; any other id also hides the action text, even
        // when hideAction was false.
        setCustomLayout(layoutId);

        // Clears any children so the inflated root is the only child.
        removeAllViews();
        addView(layoutRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Clicks on the banner body go through the same listener as the buttons.
        setOnClickListener(clickListener);
    }

    /**
     * The image is hidden only in landscape on a non-tablet; every other case makes it visible,
     * whatever earlier code set.
     */
    private void updateImageVisibility() {
        if (ContextExtensionsKt.isLandscape(context) && !TabletDetector.isTablet()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @hide
     */
    public ViewGroup getCustomLayout() {
        return customLayout;
    }

    /**
     * @hide
     */
    public ViewGroup getLayoutRoot() {
        return layoutRoot;
    }

    /**
     * Hides the banner's dismissing button and clears its click listener.
     */
    public void hideDismissButton() {
        dismissButton.setVisibility(View.GONE);
        dismissButton.setOnClickListener(null);
    }

    /**
     * Hides the elements which have the user's message/input.
     *
     */
    public void hideUpperBanner() {
        upperBanner.setVisibility(View.GONE);
    }

    /**
     * Shows the title.
     *
     */
    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Displays the banner's dismissing button and sets it to the
     * {@link com.evernote.ui.widget.EvernoteBanner.BannerClickListener clickListener}.
     *
     */
    public void showDismissButton() {
        // Wires the dismiss button to the shared listener, so its clicks reach
        // bannerClickListener.
        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(clickListener);
        int p = context.getResources().getDimensionPixelSize(R.dimen.banner_dismiss_button_padding_top);
        imageView.setPadding(0, p, 0, 0);
        // Keeps the text area's existing bottom padding and replaces the other sides.
        textArea.setPadding(0, p, 0, textArea.getPaddingBottom());
    }


    /**
     * Returns the View stored in the
     * {@link com.evernote.ui.widget.EvernoteBanner EvernoteBanner}'s
     * layoutRoot {@link android.view.ViewGroup ViewGroup}
     */
    @Override
    public View getRootView() {
        // Overrides the platform meaning of the topmost view in the hierarchy and returns the
        // inflated banner root instead.
        return layoutRoot;
    }

    /**
     * Positions the image: 0 = none, 1 = left, 2 = right, 3 = top.
     */
    protected void applyImagePosition(int imagePositionMode) {
        // New params are built on every call, so rules from an earlier mode do not carry over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int imagePadding = context.getResources().getDimensionPixelSize(R.dimen.banner_image_padding);

        switch (imagePositionMode) {
            // Mode 0 only hides the image; its params stay as they were.
            case 0:
                this.imageView.setVisibility(View.GONE);
                break;
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(0, 0, imagePadding, 0);
                // Uses the size recorded by setImage; a drawable without an intrinsic width
                // reports -1, which as a layout width equals MATCH_PARENT.
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(imagePadding, 0, 0, 0);
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                break;
            // An unknown mode adds no rule, but the rule-free WRAP_CONTENT params and padding
            // below are still applied because the mode is non-zero.
            default:
                break;
        }
        if (imagePositionMode != 0) {
            imageView.setLayoutParams(layoutParams);
            // The 1dp bottom padding replaces all four padding values of the image on every call.
            imageView.setPadding(0, 0, 0, ContextExtensionsKt.dpToPx(getContext(), 1));
        }
        // Recorded even for mode 0 and unknown modes, so onLayout repeats whatever was last
        // requested.
        imagePosition = imagePositionMode;
    }

    /**
     * Applies a banner style: 0 = inline, 1 = overlay, 2 = home.
     */
    public void applyStyle(int style, int defaultBackgroundImg) {
        // With no dismiss image, the dismiss button is hidden and unwired, and the image and text
        // paddings are zeroed.
        if (defaultBackgroundImg == 0) {
            dismissButton.setVisibility(View.GONE);
            dismissButton.setOnClickListener(null);
            imageView.setPadding(0, 0, 0, 0);
            textArea.setPadding(0, 0, 0, 0);
        } else {
            // Only the inline style tints the dismiss icon gray; the other styles show the
            // resource as is.
            if (style == 0) {
                Drawable drawable = ContextCompat.getDrawable(context, defaultBackgroundImg);
                DrawableTintUtil.tintDrawable(drawable, ContextCompat.getColor(context, R.color.yxcommon_day_737373), false);
                dismissButton.setImageDrawable(drawable);
                //@formatter:on
            } else {
                dismissButton.setImageResource(defaultBackgroundImg);
            }
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setOnClickListener(clickListener);
            // Style 0 below replaces this text area padding with its own values.
            int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.banner_padding);
            textArea.setPadding(0, paddingTop, 0, 0);
        }
        // Each style sets only the properties it lists, so a second call with another style keeps
        // whatever the first call set and this one does not touch; any value outside 0 to 2
        // changes nothing here.
        switch (style) {
            case 0:
                //@formatter:off
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_ffffff));
                shadowView.setVisibility(View.VISIBLE);
                // Only the top padding changes; the sides set in the constructor are kept.
                upperBanner.setPadding(
                        upperBanner.getPaddingLeft(),
                        getResources().getDimensionPixelOffset(R.dimen.banner_inline_padding_top),
                        upperBanner.getPaddingRight(),
                        upperBanner.getPaddingBottom()
                );
                textArea.setPadding(
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_top),
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_bottom)
                );
                // A positive titleStyleRes from XML overrides the inline default.
                titleView.setTextAppearance(context,  titleStyleRes > 0 ? titleStyleRes : R.style.inline_banner_title);
                // The typeface is set after the text appearance, which would otherwise replace it.
                titleView.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(getContext()));
                descriptionView.setTextAppearance(context,  descriptionStyleRes > 0 ? descriptionStyleRes : R.style.inline_banner_description);
                buttonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg);
                actionView.setTextAppearance(context, R.style.banner_green_action_text);
                leftButton.setTextAppearance(context, R.style.banner_gray_button_text);
                rightButton.setTextAppearance(context, R.style.banner_gray_button_text);

                // The cast assumes upperBanner's parent gives it margin layout params.
                ViewGroup.MarginLayoutParams upperLayoutParams = (ViewGroup.MarginLayoutParams) upperBanner.getLayoutParams();
                upperLayoutParams.bottomMargin = 0;
                upperBanner.setLayoutParams(upperLayoutParams);

                LinearLayout.LayoutParams dismissLowerBorderLayoutParams = (LinearLayout.LayoutParams) dismissLowerBorder.getLayoutParams();
                dismissLowerBorderLayoutParams.bottomMargin = 0;
                dismissLowerBorder.setLayoutParams(dismissLowerBorderLayoutParams);

                // The pressed background is applied only when a dismiss image exists.
                if(defaultBackgroundImg != 0)
                    dismissButton.setBackgroundResource(R.drawable.bg_primary_light_only);

                buttonMidDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6));
                break;
            case 1:
                //@formatter:on
                mainLayout.setBackgroundResource(R.drawable.en_banner_bg_overlay);
                titleView.setTextAppearance(context,  titleStyleRes > 0 ? titleStyleRes : R.style.overlay_banner_title);
                descriptionView.setTextAppearance(context,  descriptionStyleRes > 0 ? descriptionStyleRes : R.style.overlay_banner_text_small);
                buttonsArea.setBackgroundResource(R.drawable.banner_blue_btn_bg);
                leftButton.setTextAppearance(context, R.style.banner_blue_button_text);
                rightButton.setTextAppearance(context, R.style.banner_blue_button_text);

                if(defaultBackgroundImg != 0)
                    dismissButton.setBackgroundResource(R.drawable.state_list_blue);

                buttonMidDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6));
                break;
            case 2:
                // The home style styles the buttons themselves and leaves the buttons area
                // background unchanged; the dismiss background is set even when the button is
                // hidden.
                mainLayout.setBackgroundResource(R.drawable.banner_home_background);
                titleView.setTextAppearance(context,  titleStyleRes > 0 ? titleStyleRes : R.style.home_banner_title);
                descriptionView.setTextAppearance(context,  descriptionStyleRes > 0 ? descriptionStyleRes : R.style.home_banner_text_small);
                leftButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
                rightButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
                leftButton.setTextAppearance(context, R.style.home_banner_button_text);
                rightButton.setTextAppearance(context, R.style.home_banner_button_text);
                dismissButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes image visibility for the new orientation before the superclass handles the
        // change.
        updateImageVisibility();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the stored position after each layout so a size recorded later by setImage
        // reaches the image's layout params; each call sets fresh params on the image.
        applyImagePosition(imagePosition);
    }

    /**
     * Sets the title meant for the top(optional) section of the banner
     *
     * @param title - Title
     */
    public void setTitle(String title) {
        // A null title shows empty text.
        titleView.setText(title == null ? "" : title);
    }

    /**
     * Sets the description meant for the main(optional) section of the banner
     *
     * @param description - Description
     */
    public void setDescription(CharSequence description) {
        descriptionView.setText(description == null ? "" : description);
    }

    /**
     * Sets the action meant for the bottom(optional) section of the banner
     *
     * @param action - Action
     */
    public void setAction(String action) {
        actionView.setText(action == null ? "" : action);
    }

    /**
     * Supply the banner with a new {@link android.graphics.drawable.Drawable drawable}
     * from the given resource; a non-positive id clears the image.
     *
     * @param imageId ID of the image
     */
    public void setImage(int imageId) {
        // Only a positive id loads a drawable; 0 or a negative id clears the image but keeps the
        // previously recorded size.
        if (imageId > 0) {
            Drawable drawable = ContextCompat.getDrawable(context, imageId);
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(null);
        }
        // Lets the image view keep the drawable's aspect ratio when one dimension is constrained.
        imageView.setAdjustViewBounds(true);
        updateImageVisibility();
    }

    /**
     * Displays the lower banner's positive text button with the given text and listener.
     * A null text hides the lower banner.
     *
     * @param text     Text on the button
     * @param listener One of the {@link com.evernote.ui.widget.EvernoteBanner.BannerClickListener BannerListener}'s
     */
    public void setLowerBannerAction(String text, BannerClickListener listener) {
        // A null text hides the whole lower banner, including the secondary button; an empty
        // string still shows an empty positive button.
        if (text == null) {
            lowerBanner.setVisibility(View.GONE);
            lowerPositiveButton.setOnClickListener(null);
        } else {
            lowerPositiveButton.setVisibility(View.VISIBLE);
            // The lower button replaces the action text line.
            actionView.setVisibility(View.GONE);
            lowerPositiveButton.setText(text);
            lowerPositiveButton.setTextAppearance(context, R.style.banner_green_action_text);
            lowerPositiveButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
            // A null listener is stored too; a listener attached by an earlier call stays on the
            // button but then finds null and does nothing.
            lowerActionListener = listener;
            if (listener != null) {
                lowerPositiveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lowerActionListener != null) {
                            lowerActionListener.onBannerClick(v);
                        }
                    }
                });
            }
            lowerBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the secondary lower button with the given text and style and hides the action text; a
     * null listener falls back to the shared listener and bannerClickListener.
     */
    public void setLowerBannerSecondaryAction(String secondaryAction, BannerClickListener listener, int textAppearance, boolean allCaps) {
        actionView.setVisibility(View.GONE);
        setLowerBannerSecondaryTextVisibility(View.VISIBLE);
        lowerSecondaryButton.setText(secondaryAction);
        lowerSecondaryButton.setTextAppearance(context, textAppearance);
        // Applied after the text appearance, which may carry its own all-caps setting.
        lowerSecondaryButton.setAllCaps(allCaps);
        // Set last so the text appearance does not replace the font.
        lowerSecondaryButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        if (listener != null) {
            lowerSecondaryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the captured listener directly, so a later call is needed to change
                    // it.
                    listener.onBannerClick(v);
                }
            });
        } else {
            lowerSecondaryButton.setOnClickListener(clickListener);
        }
        lowerBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the positive button 16dp left padding only when the secondary button becomes visible;
     * other visibilities leave the padding as it is.
     */
    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        lowerSecondaryButton.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            lowerPositiveButton.setPadding(ContextExtensionsKt.dpToPx(getContext(), 16), 0, 0, 0);
        }
    }

    public final void setLowerBannerTextButtonsLayoutGravity(final int gravity) {
        textButtonsContainer.setGravity(gravity);
    }

    /**
     * Sets the listener notified when the banner or its buttons are clicked.
     *
     */
    public void setBannerClickListener(BannerClickListener listener) {
        // Stored for clickListener, which reads it on every click of the banner, the two buttons,
        // the dismiss button and a secondary button that has no listener of its own.
        bannerClickListener = listener;
    }

    /**
     * Supply the banner with a new dismiss(or close) listener.
     * Useful if you need to listen or know if the banner was exited by the user
     *
     * @param listener dismiss listener
     */
    public void setOnDismissListener(DismissListener listener) {
        // Only stored here.
        dismissListener = listener;
    }

    /**
     * Sets the visibility for the banner's editor
     *
     * @param editVisibility - Visibility
     */
    public void setEditorBannerVisibility(int editVisibility) {
        editingLayout.setVisibility(editVisibility);
    }

    public void setLowerBannerVisibility(int lowerVisibility) {
        lowerBanner.setVisibility(lowerVisibility);
    }

    public void setUpperBannerVisibility(int upperVisibility) {
        upperBanner.setVisibility(upperVisibility);
    }

    /**
     * Inflates the given layout into the banner's custom area and hides the action text.
     * A layout id of 0 hides the custom area.
     *
     * @param layoutId a layout resource to add
     */
    public void setCustomLayout(int layoutId) {
        // Each non-zero id inflates and adds another child; earlier custom views stay.
        if (layoutId == 0) {
            customLayout.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.GONE);

            customLayout.setVisibility(View.VISIBLE);
            // Passing layoutRoot as parent lets the XML width and height be read into layout
            // params, and attachToRoot false keeps the view out of layoutRoot so it can go into
            // customLayout.
            View inflatedLayout = inflater.inflate(layoutId, layoutRoot, false);
            ViewGroup.LayoutParams lp = inflatedLayout.getLayoutParams();
            customLayout.addView(inflatedLayout, lp);
        }
    }

    /**
     * Adds the given view to the banner's custom area and hides the action text.
     *
     * @param customView custom view
     */
    public void setCustomLayout(View customView) {
        // The view must not already have a parent, because ViewGroup.addView throws
        // IllegalStateException for such a child; each call adds another view.
        actionView.setVisibility(View.GONE);
        customLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = customView.getLayoutParams();
        customLayout.addView(customView, lp);
    }
}
