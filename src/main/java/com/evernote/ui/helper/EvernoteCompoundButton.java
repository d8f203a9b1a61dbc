/*
 * An image button that keeps its own checked flag and exposes it to drawable state, accessibility
 * and saved instance state. Clicks go through performClick, which flips the flag before normal
 * click handling and then notifies every listener held in the set. setChecked refreshes drawable
 * state only on a real change, and onCreateDrawableState adds state_checked while checked, so a
 * state-list drawable can switch images. The flag survives recreation through the nested
 * SavedState parcel.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import java.util.HashSet;

/**
 * A button with two states, checked and unchecked.
 */
public class EvernoteCompoundButton extends ImageButton implements Checkable {

  /**
   * Receives the view's drawable state on each change; it starts as the image from the constructor
   * and can be replaced through setButtonDrawable.
   */
  private Drawable buttonDrawable;

  private static final int[] CHECKED_STATE_SET = {
      android.R.attr.state_checked
  };

  private boolean checked;

  /**
   * Extra listeners called after each click in HashSet order, which is unspecified; a listener
   * added twice is called once.
   */
  private HashSet<OnClickListener> onClickListeners = new HashSet<OnClickListener>();

  public EvernoteCompoundButton(Context context) {
    this(context, null);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EvernoteCompoundButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    Drawable d = getDrawable();
    // Captures the image set from layout attributes so drawableStateChanged can push the checked
    // state onto it.
    setButtonDrawable(d);

    setChecked(false);
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    boolean populated = super.dispatchPopulateAccessibilityEvent(event);
    // The spoken state is added only when the superclass populated nothing, so existing text is
    // not duplicated.
    if (!populated) {
      String stateDescription = checked ? "checked" : "not checked";
      event.getText().add(stateDescription);
      event.setChecked(checked);
    }
    return populated;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    Drawable buttonDrawable = this.buttonDrawable;
    if (buttonDrawable != null) {
      final int[] myDrawableState = getDrawableState();
      buttonDrawable.setState(myDrawableState);
      invalidate();
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Asks for one extra slot so mergeDrawableStates has room to append state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the parcelable produced by this class's onSaveInstanceState.
    SavedState ss = (SavedState)state;
    super.onRestoreInstanceState(ss.getSuperState());
    setChecked(ss.checked);
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    ss.checked = isChecked();
    return ss;
  }

  @Override
  public boolean performClick() {
    // Toggling before super.performClick means a listener set with setOnClickListener already sees
    // the new checked value.
    toggle();
    final boolean handled = super.performClick();
    for (OnClickListener listener : onClickListeners) {
      listener.onClick(this);
    }
    return handled;
  }

  public void setButtonDrawable(Drawable d) {
    buttonDrawable = d;
  }

  @Override
  public void setChecked(boolean checked) {
    // Equal values return early, avoiding a redundant drawable refresh.
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
    }
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  protected boolean verifyDrawable(Drawable drawable) {
    // Lets buttonDrawable's invalidation callbacks be accepted alongside the view's own drawables.
    return super.verifyDrawable(drawable) || (drawable == buttonDrawable);
  }

  static class SavedState extends BaseSavedState {
    boolean checked;

    SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public String toString() {
      return "CompoundButton.SavedState{"
          +Integer.toHexString(System.identityHashCode(this))
          +" checked="+checked+"}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // writeValue boxes the boolean after the super state; the parcel constructor must read it
      // back in the same order with the Boolean cast.
      out.writeValue(checked);
    }

    public static final Creator<SavedState> CREATOR
        = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    protected SavedState(Parcel in) {
      super(in);
      checked = (Boolean)in.readValue(null);
    }
  }

}
