/*
 * A width-capped banner that inflates top_static_banner_layout into itself and offers a message
 * plus large, normal, positive and negative buttons, each made visible only when its setter is
 * called. The constructor fills in defaults for padding, background colour and a 600dp maximum
 * width, and reads usePadToBound. setHidden collapses the measured height to 0 while keeping the
 * view attached. reset discards all children and inflates the layout again.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.ui.helper.DimensionUtil;
import com.obnevio.oldEverTask.R;

public class TopStaticBannerView extends MaxWidthRelativeLayout {
  
  private FrameLayout promotionsLayout;

  /**
   * Guards inflateLayout against adding the layout twice; reset clears it before reinflating.
   */
  private boolean inflated;
  private boolean hidden;

  public TopStaticBannerView(Context context) {
    this(context, null);
  }

  public TopStaticBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TopStaticBannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflateLayout();
    
    // A padding of 0 counts as unset. For example, top 0 becomes 10dp, while a nonzero top from
    // XML is kept.
    final int defaultTopAndBottomPadding = DimensionUtil.dpToPixels(10);
    final int defaultLeftAndRightPadding = getResources().getDimensionPixelSize(R.dimen.list_padding_sides);

    // Figure out what padding we should be using.
    final int paddingLeft = getPaddingLeft() == 0 ? defaultLeftAndRightPadding : getPaddingLeft();
    final int paddingTop = getPaddingTop() == 0 ? defaultTopAndBottomPadding : getPaddingTop();
    final int paddingRight = getPaddingRight() == 0 ? defaultLeftAndRightPadding : getPaddingRight();
    // Bottom padding is always 0, whatever the XML gives.
    final int paddingBottom = 0;

    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    // Applied only when XML or the style set no background.
    if (getBackground() == null) {
      setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.top_banner_green_color)));
    }

    // A maximum width still at Integer.MAX_VALUE is replaced by 600dp.
    if (getMaxWidth() == Integer.MAX_VALUE) {
      setMaxWidth(DimensionUtil.dpToPixels(600));
    }
    
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopStaticBannerView, defStyle, 0);
    // usePadToBound defaults to true when the attribute is absent.
    setUsePadToBound(ta.getBoolean(R.styleable.TopStaticBannerView_usePadToBound, true));
    ta.recycle();
  }

  protected void inflateLayout() {
    if (inflated) {
      return;
    }

    RelativeLayout.inflate(getContext(), R.layout.top_static_banner_layout, this);

    this.inflated = true;

    // Looked up after every inflation, because reset replaces the old FrameLayout.
    promotionsLayout = (FrameLayout) findViewById(R.id.promotions_layout);
  }
  
  public boolean isHidden() {
    return this.hidden;
  }
  
  /**
   * inflated must be cleared before inflateLayout, or its guard would skip reinflation. Texts,
   * colours and listeners set earlier are lost with the old views.
   */
  public void reset() {
    inflated = false;
    hidden = false;
    promotionsLayout.removeAllViews();
    removeAllViews();
    inflateLayout();
  }

  /**
   * The id must name a TextView in the inflated layout; any other view type throws
   * ClassCastException.
   */
  protected void showText(int viewId, CharSequence text) {
    ((TextView) findViewById(viewId))
        .setText(text);
    findViewById(viewId)
        .setVisibility(VISIBLE);    
  }
  
  protected void setTextColorById(int viewId, int color) {
    ((TextView)findViewById(viewId)).setTextColor(color);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Children are still measured; only this view's height becomes 0 while its width is kept.
    if(hidden) {
      setMeasuredDimension(getMeasuredWidth(), 0);
    }
  }

  public void setHidden(boolean isHidden) {
    this.hidden = isHidden;
    // requestLayout makes onMeasure run again, so the new hidden state takes effect.
    requestLayout();
  }

  /**
   * Each resource-id overload resolves the string and delegates to the CharSequence version.
   */
  public void setLargeButton(int resourceId, OnClickListener clickListener) {
    setLargeButton(getContext().getString(resourceId), clickListener);
  }
  
  public void setMessage(int resourceId) {
    setMessage(getContext().getString(resourceId));
  }
  
  public void setNegativeButton(int resourceId, OnClickListener clickListener) {
    setNegativeButton(getContext().getString(resourceId), clickListener);
  }
  
  public void setNormalButton(int resourceId, OnClickListener clickListener) {
    setNormalButton(getContext().getString(resourceId), clickListener);
  }
  
  public void setPositiveButton(int resourceId, OnClickListener clickListener) {
    setPositiveButton(getContext().getString(resourceId), clickListener);
  }
  
  /**
   * Gives the message and all four buttons the same colour.
   */
  public void setTextColor(int color) {
    setTextColorById(R.id.message_text, color);
    setTextColorById(R.id.large_button, color);
    setTextColorById(R.id.normal_button, color);
    setTextColorById(R.id.positive_button, color);
    setTextColorById(R.id.negative_button, color);
  }
  
  public void setLargeButton(CharSequence text, OnClickListener clickListener) {
    showText(R.id.large_button, text);

    findViewById(R.id.large_button).setOnClickListener(clickListener);
    // The large and normal buttons also reveal right_side; the positive and negative buttons do
    // not.
    findViewById(R.id.right_side).setVisibility(VISIBLE);
  }

  public void setMessage(CharSequence text) {
    showText(R.id.message_text, text);
  }

  public void setNegativeButton(CharSequence text, OnClickListener clickListener) {
    showText(R.id.negative_button, text);
    findViewById(R.id.negative_button).setOnClickListener(clickListener);
  }

  public void setNormalButton(CharSequence text, OnClickListener clickListener) {
    showText(R.id.normal_button, text);
    findViewById(R.id.normal_button).setOnClickListener(clickListener);
    findViewById(R.id.right_side).setVisibility(VISIBLE);
    // Resets horizontal padding to 10dp and vertical padding to 0 on every call.
    findViewById(R.id.normal_button).setPadding(DimensionUtil.dpToPixels(10), 0, DimensionUtil.dpToPixels(10), 0);
  }

  public void setPositiveButton(CharSequence text, OnClickListener clickListener) {
    showText(R.id.positive_button, text);
    findViewById(R.id.positive_button).setOnClickListener(clickListener);
  }

}
