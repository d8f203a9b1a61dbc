/*
 * Lays out an optional education card above a row of context cards, in one column or in two
 * side-by-side columns. addContextCards stores the cards, picks the column mode and places them.
 * It then posts a pass that equalizes paired card heights and sets widths once views have been
 * measured. onLayout reposts that pass, and onSizeChanged posts a column rebuild when a new width
 * flips the mode. All posted work runs on the main thread through one shared Handler, after the
 * current layout pass.
 */
package com.evernote.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoteContextContainer
    extends LinearLayout
{
  protected static final Logger2 logger = new Logger2("NoteContextContainer", null);
  /**
   * Bound to the main looper; posting to it defers work until after the current measure and
   * layout, when getWidth and getHeight return laid-out sizes.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private ArrayList<ContextCard> contextCards;
  private View.OnClickListener itemClickListener;
  private ContextEducationCard educationCard;
  private LinearLayout educationContainer;
  private LinearLayout rowContainer;
  private LinearLayout firstColumn;
  private LinearLayout secondColumn;
  protected boolean usingTwoColumns;
  private boolean showContextCards;
  private List<LinearLayout> layoutViews = new ArrayList<>();
  
  public NoteContextContainer(Context context)
  {
    super(context);
    configureViews(context);
  }
  
  public NoteContextContainer(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    configureViews(context);
  }
  
  public NoteContextContainer(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
    configureViews(context);
  }
  
  /**
   * Heights are matched before widths are set. Both steps read laid-out sizes and skip their work
   * while those are still zero.
   */
  private void scheduleDimensionAdjustment(String caller)
  {
    logger.debug("adjustElementDimensions - called from " + caller, null);
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        NoteContextContainer.this.adjustContextCardPairHeights();
        NoteContextContainer.this.adjustWidthOfElements();
      }
    });
  }
  
  /**
   * Builds the view tree: educationContainer and rowContainer become direct children, and
   * rowContainer holds firstColumn and secondColumn. Any existing children are removed first, so
   * the tree starts empty.
   */
  private void configureViews(Context context)
  {
    if (getChildCount() > 0)
    {
      logger.warn("configureViews - child count is greater than 0; removing all views and continuing", null);
      removeAllViews();
    }
    logger.debug("configureViews - called", null);
    // The column params use width 0 with weight 1, so the two columns split the row evenly.
    LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
    educationContainer = new LinearLayout(context);
    educationContainer.setOrientation(LinearLayout.VERTICAL);
    educationContainer.setLayoutParams(fullWidthParams);
    educationContainer.setGravity(Gravity.CENTER);
    rowContainer = new LinearLayout(context);
    rowContainer.setOrientation(LinearLayout.HORIZONTAL);
    rowContainer.setLayoutParams(fullWidthParams);
    firstColumn = new LinearLayout(context);
    firstColumn.setOrientation(LinearLayout.VERTICAL);
    firstColumn.setLayoutParams(columnParams);
    firstColumn.setGravity(Gravity.CENTER);
    secondColumn = new LinearLayout(context);
    secondColumn.setOrientation(LinearLayout.VERTICAL);
    secondColumn.setLayoutParams(columnParams);
    rowContainer.addView(firstColumn);
    rowContainer.addView(secondColumn);
    addView(educationContainer);
    addView(rowContainer);
    layoutViews.add(educationContainer);
    layoutViews.add(firstColumn);
    layoutViews.add(secondColumn);
  }
  
  private void resetColumnViews()
  {
    if (firstColumn != null)
    {
      firstColumn.removeAllViews();
      firstColumn.setVisibility(View.GONE);
    }
    if (secondColumn != null)
    {
      secondColumn.removeAllViews();
      secondColumn.setVisibility(View.GONE);
    }
  }
  
  /**
   * Two columns need a width of at least 800 and an even card count. For example, 800 with 4 cards
   * gives true, while 800 with 3 cards or 799 with 4 cards gives false. An even count leaves every
   * card paired for height matching.
   */
  private static boolean shouldUseTwoColumns(int viewWidth, int cardCount)
  {
    logger.debug("shouldUseTwoColumns - viewWidth = " + viewWidth + "; cardCount = " + cardCount, null);
    return (viewWidth >= 800) && (cardCount % 2 == 0);
  }
  
  /**
   * Set the click listener before calling this, since cards receive it only here. When earlier
   * cards are present, the education area and columns are cleared first. viewWidth is compared
   * directly with the 800 threshold.
   */
  public void addContextCards(ContextEducationCard educationCard, ArrayList<ContextCard> cards, boolean showCards, int viewWidth)
  {
    if ((contextCards != null) && (contextCards.size() > 0))
    {
      logger.warn("addContextCards - called, but mContextCardList already initialized and has cards in it", null);
      logger.debug("resetContentViews - called", null);
      if (educationContainer != null)
      {
        educationContainer.removeAllViews();
        educationContainer.setVisibility(View.GONE);
      }
      resetColumnViews();
      usingTwoColumns = false;
    }
    // A null educationCard leaves the education area as it was; after the reset above, that area
    // is empty and hidden.
    if (educationCard != null)
    {
      this.educationCard = educationCard;
      educationContainer.addView(educationCard);
      educationContainer.setVisibility(View.VISIBLE);
    }
    usingTwoColumns = shouldUseTwoColumns(viewWidth, cards.size());
    showContextCards = showCards;
    contextCards = cards;
    addContextCardsToColumnViews();
    if (itemClickListener != null)
    {
      for (ContextCard card : cards) {
        card.setOnClickListener(itemClickListener);
      }
    }
    setVisibility(View.VISIBLE);
    scheduleDimensionAdjustment("addContextCards");
  }
  
  /**
   * Rebuilds both columns from contextCards. The columns are emptied first because an Android view
   * that still has a parent cannot be added to another. In two-column mode, four cards place cards
   * 1 and 3 in the first column and 2 and 4 in the second, each at full column width. In one
   * column, cards wrap their content.
   */
  protected void addContextCardsToColumnViews()
  {
    if (contextCards == null)
    {
      logger.error("addContextCardsToColumnViews - mContextCardList is null; aborting!", null);
      return;
    }
    logger.debug(new StringBuilder("addContextCardsToColumnViews - mUsingTwoColumns = ")
        .append(usingTwoColumns).append("; mShowContextCards = ").append(showContextCards).toString(), null);
    resetColumnViews();
    boolean twoColumns = usingTwoColumns;
    // 8 equals View.GONE; the final call passes 0, View.VISIBLE, when cards should show.
    int hiddenVisibility = 8;
    if (twoColumns)
    {
      firstColumn.setVisibility(View.VISIBLE);
      secondColumn.setVisibility(View.VISIBLE);
    }
    else
    {
      firstColumn.setVisibility(View.VISIBLE);
      secondColumn.setVisibility(View.GONE);
    }
    Iterator<ContextCard> iterator = contextCards.iterator();
    boolean addToFirstColumn = true;
    while (iterator.hasNext())
    {
      ContextCard card = iterator.next();
      if (!usingTwoColumns)
      {
        firstColumn.addView(card);
      }
      else
      {
        // Alternate cards between the two columns
        if (addToFirstColumn) {
          firstColumn.addView(card);
        } else {
          secondColumn.addView(card);
        }
        addToFirstColumn ^= true;
      }
      LinearLayout.LayoutParams params;
      if (usingTwoColumns) {
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      } else {
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      }
      card.setLayoutParams(params);
    }
    setVisibilityOfContextCards(showContextCards ? 0 : hiddenVisibility);
  }
  
  /**
   * Pairs card i of the first column with card i of the second and gives both the taller height,
   * so 120 and 150 both become 150 and rows line up. A pair is skipped when either card is missing
   * or both heights are still 0.
   */
  protected void adjustContextCardPairHeights()
  {
    if (usingTwoColumns) {
      for (int i = 0; i < firstColumn.getChildCount(); i++)
      {
        ContextCard firstCard = (ContextCard)firstColumn.getChildAt(i);
        ContextCard secondCard = (ContextCard)secondColumn.getChildAt(i);
        if ((firstCard != null) && (secondCard != null))
        {
          int maxHeight = Math.max(firstCard.getHeight(), secondCard.getHeight());
          if (maxHeight > 0)
          {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight);
            firstCard.setLayoutParams(params);
            secondCard.setLayoutParams(params);
          }
          else
          {
            logger.warn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating height of cards", null);
          }
        }
        else
        {
          logger.warn("adjustContextCardPairHeights - one of the context cards is null; continuing to next pair", null);
        }
      }
    }
  }
  
  /**
   * In two-column mode, education children span the full width. In one column, the education
   * children and every card get the widest card width. That width starts from the
   * context_items_min_width dimension and is capped at the container width: a minimum of 300,
   * cards of 280 and 340, and a container of 320 give 320. With no cards the width is 0, and
   * nothing changes this pass.
   */
  protected void adjustWidthOfElements()
  {
    if ((educationContainer != null) && (firstColumn != null)) {
      if (usingTwoColumns)
      {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < educationContainer.getChildCount(); i++) {
          educationContainer.getChildAt(i).setLayoutParams(params);
        }
      }
      else
      {
        int widestCardWidth;
        if ((firstColumn != null) && (firstColumn.getChildCount() != 0))
        {
          int widest = (int)getResources().getDimension(R.dimen.context_items_min_width);
          for (int i = 0; i < firstColumn.getChildCount(); i++) {
            widest = Math.max(widest, firstColumn.getChildAt(i).getWidth());
          }
          widestCardWidth = Math.min(getWidth(), widest);
          logger.debug("getWidestContextCardWidth - widest card width = " + widestCardWidth, null);
        }
        else
        {
          logger.error("getWidestContextCardWidth - mFirstCardColumnView is null or has no children; returning 0", null);
          widestCardWidth = 0;
        }
        if (widestCardWidth == 0)
        {
          logger.debug("adjustWidthOfElements - widestCardWidth is zero; aborting setting width during this pass", null);
          return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widestCardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < educationContainer.getChildCount(); i++) {
          educationContainer.getChildAt(i).setLayoutParams(params);
        }
        for (int i = 0; i < firstColumn.getChildCount(); i++) {
          firstColumn.getChildAt(i).setLayoutParams(params);
        }
      }
    }
  }
  
  /**
   * Hides only the card view; the education container keeps its own visibility and still holds the
   * card.
   */
  public void hideEducationCard()
  {
    if (educationCard != null) {
      educationCard.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Only a changed layout reposts the adjustment. The posted pass calls setLayoutParams, which
    // requests another layout, and that layout reposts only if bounds actually moved.
    if (changed) {
      scheduleDimensionAdjustment("onLayout");
    }
  }
  
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Runs only while this view is VISIBLE and cards exist; the new width passes through
    // NetworkUtils.convertWidth before the threshold test. When the mode flips, the rebuild and
    // height matching are posted rather than run inside the size callback.
    if ((getVisibility() == 0) && (contextCards != null))
    {
      int viewWidth = NetworkUtils.convertWidth(width);
      final boolean shouldNowUseTwoColumns = shouldUseTwoColumns(viewWidth, contextCards == null ? 0 : contextCards.size());
      if (shouldNowUseTwoColumns != usingTwoColumns) {
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            NoteContextContainer.logger.debug(new StringBuilder("onSizeChanged - shouldNowUseTwoColumns, ")
                .append(shouldNowUseTwoColumns).append(", does not match mUsingTwoColumns; updating column layout")
                .toString(), null);
            NoteContextContainer container = NoteContextContainer.this;
            container.usingTwoColumns = shouldNowUseTwoColumns;
            container.addContextCardsToColumnViews();
            NoteContextContainer.this.adjustContextCardPairHeights();
          }
        });
      }
    }
  }
  
  /**
   * Only stored here; cards receive it in later addContextCards calls, and cards already shown
   * keep their previous listener.
   */
  public void setOnContainerItemClickListener(View.OnClickListener listener)
  {
    itemClickListener = listener;
  }
  
  /**
   * Applies visibility to every card in both columns, not to the columns themselves.
   * showContextCards becomes true only for 0 (VISIBLE), so INVISIBLE and GONE both count as
   * hidden.
   */
  public void setVisibilityOfContextCards(int visibility)
  {
    ArrayList<View> cardViews = new ArrayList<>();
    for (int i = 0; i < firstColumn.getChildCount(); i++) {
      cardViews.add(firstColumn.getChildAt(i));
    }
    for (int i = 0; i < secondColumn.getChildCount(); i++) {
      cardViews.add(secondColumn.getChildAt(i));
    }
    for (View view : cardViews) {
      view.setVisibility(visibility);
    }
    showContextCards = visibility == 0;
  }
}
