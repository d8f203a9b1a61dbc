/*
 * Keeps an editable rectangle inside an outer rectangle while holding its size at or above
 * minSize. Axis and Side map a direction onto RectF coordinates, so one piece of clamping code
 * serves both directions. clampOffset limits a move of the whole rectangle and returns the offset.
 * adjustSide limits a drag of one edge and then applies it. The outer rectangle is passed in on
 * each call; only the minimum size is kept as state.
 */
package com.evernote.skitchkit.graphics;

import android.graphics.RectF;

public class BoundedRectangle extends RectF {
  
  public static enum Axis {
    Horizontal, Vertical;
    public float getRectDimention(RectF rect) {
      switch (this) {
        case Horizontal:
          return rect.width();
        case Vertical:
          return rect.height();
        default:
          throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
      }
    }
    public Side getMinSide() {
      switch (this) {
        case Horizontal:
          return Side.Left;
        case Vertical:
          return Side.Top;
        default:
          throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
      }
    }
    public Side getMaxSide() {
      switch (this) {
        case Horizontal:
          return Side.Right;
        case Vertical:
          return Side.Bottom;
        default:
          throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
      }
    }
  }

  public static enum Side {
      Left, Right, Top, Bottom;
      public Axis getSides() {
        switch (this) {
          case Left:
          case Right:
            return Axis.Horizontal;
          case Top:
          case Bottom:
            return Axis.Vertical;
          default:
            throw new IllegalArgumentException("Side must have a value.");
        }
      }
      public boolean isMax() {
        return (this == Right) || (this == Bottom);
      }
      public boolean isMin() {
        return (this == Left) || (this == Top);
      }
      public float getSide(RectF rect) {
        switch (this) {
          case Left:
            return rect.left;
          case Right:
            return rect.right;
          case Top:
            return rect.top;
          case Bottom:
            return rect.bottom;
          default:
            throw new IllegalArgumentException("Side must have a value");
        }
      }
      /**
       * Moves only this edge, and only if it stays strictly on its own side of the opposite edge.
       * A move that would leave the rectangle at zero size or inverted is dropped, not shortened:
       * with left=10, right=20 and offset 15, left stays at 10.
       */
      public void addToRectSide(RectF rect, float offset) {
        switch (this) {
          case Left:
            if (rect.left + offset < rect.right) {
              rect.left += offset;
            }
            break;
          case Right:
            if (rect.right + offset > rect.left) {
              rect.right += offset;
            }
            break;
          case Top:
            if (rect.top + offset < rect.bottom) {
              rect.top += offset;
            }
            break;
          case Bottom:
            if (rect.bottom + offset > rect.top) {
              rect.bottom += offset;
            }
            break;
        }
      }
  }
  
  private float minSize;

  public BoundedRectangle(RectF rect, float minSize) {
    super(rect);
    this.minSize = minSize;
  }

  /**
   * Computes the offset for moving this rectangle along axis so that it stays within rect, but
   * moves nothing itself. With this left=10, right=50 and rect left=0, right=100, an offset of -20
   * becomes -10 (left lands on 0) and an offset of 60 becomes 50 (right lands on 100).
   */
  public float clampOffset(RectF rect, Axis axis, float offset) {
    final float leftSide = axis.getMinSide().getSide(this);
    final float rightSide = axis.getMaxSide().getSide(this);
    final float otherLeftSide = axis.getMinSide().getSide(rect);
    final float otherRightSide = axis.getMaxSide().getSide(rect);
    if (otherLeftSide > (leftSide + offset)) {
      offset = otherLeftSide - leftSide;
    } else if (otherRightSide < (rightSide + offset)) {
      offset = otherRightSide - rightSide;
    }
    return offset;
  }

  public float getMinSize() {
    return minSize;
  }

  /**
   * The edge moves by the negated offset, so a positive offset grows the rectangle at a min side
   * and shrinks it at a max side. The offset is first cut so the size stays at least minSize;
   * failing that check, it is cut so the edge stops at the matching edge of rect.
   */
  public void adjustSide(RectF rect, Side side, float offset) {
    final float curSide = side.getSide(this);
    final float otherSide = side.getSide(rect);
    final float rectSize = side.getSides().getRectDimention(this);
    if (side.isMin()) {
      // With left=20, right=100, rect left=0 and minSize=30: an offset of 40 would put left at
      // -20, so it becomes 20 and left lands on 0. An offset of -60 would leave a size of 20, so
      // it becomes -50 and left moves to 70.
      if ((rectSize + offset) < minSize) {
        offset = minSize - rectSize;
      } else {
        if (curSide - offset < otherSide) {
          offset = (otherSide - curSide) * -1;
        }
      }
    } else {
      if ((rectSize - offset) < minSize) {
        offset = rectSize - minSize;
      } else {
        if (curSide - offset > otherSide) {
          offset = (otherSide - curSide) * -1;
        }
      }
    }
    // The int cast truncates toward zero before the negation, so an offset of 2.7 moves the edge
    // by 2.
    side.addToRectSide(this, -1.0F * (int) offset);
  }

  public void setMinSize(float minSize) {
    this.minSize = minSize;
  }

}
