/*
 * A preference category drawn as the top of a card, whose title row is hidden when the title is
 * empty. When attached to an activity, it counts its children, plus one for a shown title. It then
 * hands each child that implements CategoryPositionListener its index and that total, which the
 * child uses to pick its card background.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.oldEverTask.R;

public class EvernotePreferenceCategory extends PreferenceCategory {

    public EvernotePreferenceCategory(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle);
    }

    /**
     * Every constructor ends here, so all instances use the card category layout.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyle) {
        setLayoutResource(R.layout.evernote_preference_category);
    }

    @Override
    protected void onBindView(@NonNull View viewPreferenceCategory) {
        super.onBindView(viewPreferenceCategory);

        final CharSequence title = getTitle();

        // if category title is empty, hide it
        if (TextUtils.isEmpty(title)) {
            // A zero minimum height together with GONE makes an untitled category take no space.
            viewPreferenceCategory.setMinimumHeight(0);
            viewPreferenceCategory.setVisibility(View.GONE);
        }
        // if category title is not empty, set the backround
        else {
            // VISIBLE is set again because a reused view may have been hidden for an untitled
            // category.
            viewPreferenceCategory.setVisibility(View.VISIBLE);
            viewPreferenceCategory.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            ((TextView) viewPreferenceCategory.findViewById(android.R.id.title)).setText(title);
        }

    }

    /**
     * Tells each child preference its position within the category card.
     */
    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        final boolean isNotTitleEmpty = !TextUtils.isEmpty(getTitle());

        final int childrenInCategoryGroup = getPreferenceCount();
        // For example, a titled category with 3 children gives a total of 4 and indices 1, 2, 3.
        // An untitled one gives a total of 3 and indices 0, 1, 2.
        final int totalItemsToApplyDrawable = childrenInCategoryGroup + (isNotTitleEmpty ? 1 : 0);

        int indexAfterTitle = 0; // index of first item after title

        // Check if card title is shown. If so, shift the index past it
        if (isNotTitleEmpty) {
            indexAfterTitle++;
        }

        for (int i = 0; i < childrenInCategoryGroup; ++i) {
            Preference preference = getPreference(i);

            // Children that don't implement the listener get no position but still count toward
            // the total and shift the later indices.
            if (preference instanceof CategoryPositionListener) {
                ((CategoryPositionListener) preference).setCategoryPosition(
                        new CategoryPosition(totalItemsToApplyDrawable, indexAfterTitle + i));
            }
        }
    }

    /**
     * Immutable pair of a row's index within the card and the card's total row count.
     */
    public static class CategoryPosition {
        public CategoryPosition(int total, int index) {
            this.total = total;
            this.index = index;
        }

        public int getTotal() {
            return total;
        }

        public int getIndex() {
            return index;
        }

        private final int total;
        private final int index;
    }

    /**
     * Implemented by preferences that choose their own card background from the position given
     * here.
     */
    public interface CategoryPositionListener {
        void setCategoryPosition(CategoryPosition pos);
    }

}
