/*
 * Builds a row of Checkable items by inflating the itemLayout resource numItems times (default 5),
 * and treats the number of leading checked items as a rating. Each child gets id i+1, so a clicked
 * child's id is the rating it stands for. Clicks go through setRating, which checks the first N
 * children, unchecks the rest and notifies the RatingChangeListener. If any child is not
 * Checkable, no click handlers are set and itemCount stays 0.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class EvernoteRatingWidget extends LinearLayout {

  protected static final logging.Logger2 logger = logging.Logger2.forClass(EvernoteRatingWidget.class);

  public interface RatingChangeListener {
    void onRatingChanged(EvernoteRatingWidget ratingWidget, int oldRating, int newRating);
  }

  /**
   * Stays 0 when a child is not Checkable; setRating then clamps every positive rating to 0.
   */
  int itemCount = 0;

  int rating = 0;

  RatingChangeListener ratingListener;

  final OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // Tapping the item that ends the leading checked run lowers the rating by one. Example:
      // items 1–3 checked, tap item 3, the count 3 equals the id, so the rating becomes 2. Item 1
      // is excluded, so a tap on it always gives rating 1.
      if (id > 1 && id == getLeadingCheckedCount()) {
        id--;
      }
      setRating(id, false);
    }
  };

  public EvernoteRatingWidget(Context context) {
    this(context, null);
  }

  public EvernoteRatingWidget(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EvernoteRatingWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater layoutInflater = LayoutInflater.from(context);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteRatingWidget, defStyle, 0);
    int resId = a.getResourceId(R.styleable.EvernoteRatingWidget_itemLayout, 0);
    int numItems = a.getInt(R.styleable.EvernoteRatingWidget_numItems, 5);

    // An itemLayout of 0 or numItems of 0 or less inflates nothing, leaving only the children
    // declared in XML.
    if (resId > 0 && numItems > 0) {
      for (int i = 0; i < numItems; i++) {
        layoutInflater.inflate(resId, this, true);
      }
    }

    a.recycle();

    boolean invalidCheckableChildren = false;

    for (int i = 0, nc = getChildCount(); i < nc; i++) {
      View child = getChildAt(i);
      if (!(child instanceof Checkable)) {
        invalidCheckableChildren = true;
        logger.warn("EvernoteRatingWidget(): not all childrean are Checkable. will ignore children clicks", null);
        break;
      }
    }

    if (!invalidCheckableChildren) {// only click Checkable children

      int numChildren = getChildCount();
      itemCount = numChildren;

      for (int i = 0; i < numChildren; i++) {
        View child = getChildAt(i);
        child.setOnClickListener(clickListener);
        // Each id equals the rating its child represents, which clickListener passes straight to
        // setRating.
        child.setId(i + 1);//to avoid 0 as one of the answers/keys!
      }
    }
  }

  public void setRatingChangeListener(RatingChangeListener ratingListener) {
    this.ratingListener = ratingListener;
  }

  public int getLeadingCheckedCount() {
    // Any state other than VISIBLE returns -1, which never matches a child id, so a click then
    // passes its id unchanged.
    if (getVisibility() != View.VISIBLE) {
      return -1;
    }

    int i = 0;
    while (i < itemCount) {
      View child = this.getChildAt(i);
      if (!((Checkable) child).isChecked()) {
        break;
      }
      i++;
    }
    return i;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  public void setRating(int newRating, boolean skipListener) {
    // Only the upper bound is clamped; a value of 0 or below unchecks every item.
    if (newRating > itemCount) {
      newRating = itemCount;
    }

    // An unchanged rating touches no child and fires no callback.
    if (newRating != rating) {
      boolean newState = newRating > 0;

      for (int i = 0; i < itemCount; i++) {
        Checkable rb = (Checkable) getChildAt(i);
        rb.setChecked(newState);

        // Example: itemCount 5, newRating 3. newState stays true for i 0..2 and turns false after
        // i == 2, so items 4 and 5 are unchecked.
        if (i == newRating - 1) {
          newState = false;
        }
      }

      int old = rating;
      rating = newRating;

      // Passing skipListener true sets the rating without a callback; the click path always passes
      // false.
      if (!skipListener && ratingListener != null) {
        ratingListener.onRatingChanged(this, old, newRating);
      }
    }
  }

}
