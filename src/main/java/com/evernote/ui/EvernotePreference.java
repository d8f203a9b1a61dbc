/*
 * Renders a settings row drawn as part of a card, optionally with an upgrade badge in its widget
 * frame. The badge source is set by enableUpsellBadge or enableBadge before the view is built.
 * onCreateView then inflates the badge, labels it and wires its click. getView picks the card
 * background from the position an EvernotePreferenceCategory reported through setCategoryPosition,
 * or else by finding this row's key in the list adapter. onBindView caches the title and summary
 * views that the text-size and visibility setters act on.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.ui.TierOption.TierOptionItem;
import com.obnevio.oldEverTask.R;

import app.account.ServiceLevel;
import app.paywall.PayWallDiscountHelper;

public class EvernotePreference extends Preference implements EvernotePreferenceCategory.CategoryPositionListener {

    // View items
    private TextView summaryView;
    private TextView titleView;

    // Badge items
    private TierOptionItem badgeProvider;

    public EvernotePreference(Context context) {
        super(context);
    }

    public EvernotePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until onBindView has cached the summary view.
     */
    public void setSummaryVisibility(int visibility) {
        if (summaryView != null) {
            summaryView.setVisibility(visibility);
        }
    }

    /**
     * textSize is taken in raw pixels, not sp, and is ignored before the first bind.
     */
    public void setTitleTextSize(float textSize) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Enables an upgrade badge for the given service level; its text is taken from the given activity.
     */
    public void enableUpsellBadge(final EvernotePreferenceActivity preferenceActivity, ServiceLevel serviceLevel, String price, String freq) {
        // price and freq become the badge item's sku and label. A label of OFFLINE makes addBadge
        // try the offline-notebook discount text.
        badgeProvider = new ActivityTierOption(preferenceActivity, serviceLevel, price, freq);
    }

    /** An upgrade badge on a settings page: the page's activity gives its text and opens the carousel. */
    static class ActivityTierOption extends TierOptionItem.UpsellBadge {
        /**
         * The activity serves as the badge's Context, so its resources supply the default upgrade
         * text.
         */
        final EvernotePreferenceActivity activity;

        ActivityTierOption(EvernotePreferenceActivity activity, ServiceLevel serviceLevel, String sku, String label) {
            super(serviceLevel, sku, label);
            this.activity = activity;
        }

        @Override
        public Context getContext() {
            return activity;
        }
    }

    public void disableUpsellBadge() {
        // Takes effect only for rows created afterwards, since the badge is added in onCreateView.
        badgeProvider = null;
    }

    /**
     * addBadge casts this item to TierOptionItem.UpsellBadge, so it must be one.
     */
    public void enableBadge(TierOptionItem badgeProvider) {
        this.badgeProvider = badgeProvider;
    }

    private void addBadge(View view) {
        LinearLayout layoutLayoutParams =
                (LinearLayout) view.findViewById(R.id.widget_frame);
        // Layouts without a widget_frame get no badge.
        if (layoutLayoutParams != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a root attaches the badge to the frame and returns that root, so
            // badge here is the widget frame and its first child is the inflated badge layout.
            View badge = inflater.inflate(R.layout.preference_upgrade_badge, layoutLayoutParams);
            TierOptionItem.UpsellBadge tierOptionItem = (TierOptionItem.UpsellBadge) badgeProvider;
            TextView mTextView = (TextView) badge.findViewById(R.id.pref_badge_textview);
            if (mTextView != null) {
                String badgeText = tierOptionItem.getContext().getString(R.string.upgrade);
                // The default text is the upgrade string from the badge's context. For the OFFLINE
                // label, a non-empty discount text replaces it.
                if ("OFFLINE".equals(tierOptionItem.label)) {
                    String text = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_offline_notebook");
                    if (!TextUtils.isEmpty(text)) {
                        badgeText = text;
                    }
                }
                mTextView.setText(badgeText);
            }

            ViewGroup viewGroup = (ViewGroup) badge;
            // Caps the badge at a third of the screen width, for example 360 px on a 1080 px
            // screen, while keeping the minimum width from pref_badge_min_width.
            if (viewGroup.getChildCount() > 0 && viewGroup.getChildAt(0) instanceof MaxWidthRelativeLayout) {
                final MaxWidthRelativeLayout badgeLayout = (MaxWidthRelativeLayout) viewGroup.getChildAt(0);
                badgeLayout.setMaxWidth(NetworkUtils.getScreenWidth() / 3);
                badgeLayout.setMinimumWidth((int) getContext().getResources().getDimension(R.dimen.pref_badge_min_width));
            }

            // The click listener is set on the frame holding the badge, so a tap anywhere in it
            // triggers the discount flow.
            badge.setOnClickListener(new PaywallDiscountClickListener((TierOptionItem.UpsellBadge) badgeProvider));
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout is set before super inflates, so every row built here uses
        // evernote_preference.
        setLayoutResource(R.layout.evernote_preference);
        View view = super.onCreateView(parent);
        // The badge is added only when a row is first created. A recycled convertView keeps
        // whatever badge it already had.
        if (badgeProvider != null) {
            addBadge(view);
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Re-cached on each bind, so the setters act on the most recently bound row view.
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        titleView = (TextView) view.findViewById(android.R.id.title);
    }

    // Keep track of categoryPosition, set it when preference is attached
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        // Stays null until a category assigns it, in which case getView falls back to searching
        // the adapter.
        this.categoryPosition = categoryPosition;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        // Creating the view here also adds the badge when a provider is set.
        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        final String preferenceKey = getKey();

        // not attached to category
        if (categoryPosition == null) {
            // Without a category, the parent must be the ListView whose adapter holds this
            // preference.
            ListView listView = (ListView) parent;
            ListAdapter adapter = listView.getAdapter();

            // Clears the dividers on the whole list, not just this row.
            listView.setDivider(null);

            int start = 0;

            int index = -1;
            int count = adapter.getCount();
            // The index is the first adapter item that is an EvernotePreference with this key, or
            // -1 if none matches. Each such item's key must be non-null for the comparison. For
            // example, keys a, b, c and this key b give index 1 with count 3.
            for (int i = start; i < count; ++i) {
                if (adapter.getItem(i) instanceof EvernotePreference) {
                    EvernotePreference preference = (EvernotePreference) adapter.getItem(i);

                    if (preference.getKey().equals(preferenceKey)) {
                        index = i;
                        break;
                    }
                }
            }

            // applyCardBackground gets the row's place within the whole adapter, for example index
            // 1 of 3.
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, index, count);
        }
        // attached to category - category position is relative to whole list
        // taking into account the category view does not count
        else {
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView,
                    categoryPosition.getIndex(), categoryPosition.getTotal());
        }

        // Bound last, so the view is bound whether it was new or recycled.
        onBindView(convertView);
        return convertView;
    }
}
