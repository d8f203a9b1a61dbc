/*
 * Slides its own content 96dp to the left over 300ms when dragged left, and back when dragged
 * right, animating through a Scroller that computeScroll drives frame by frame. isOpen records
 * which side it rests on, and a touch that never passes the touch slop counts as a click. Unless
 * setIsSlideable(true) was called, touches go to the normal ConstraintLayout handling.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import display.DisplayUtils;

public class SwipeView extends ConstraintLayout{
    private Scroller scroller;
    private float downX;
    private int swipeOffset;
    private boolean isOpen;
    private boolean isDragged;
    private boolean isSlideable;

    public SwipeView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    /**
     * Jumps straight back to the closed position without animating; does nothing if already
     * closed.
     */
    public void close(){
        if(!isOpen){
            return;
        }
        isOpen = false;
        scrollTo(0,0);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isSlideable){
            return super.onTouchEvent(event);
        }
        int moveX = (int) event.getX();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            downX = event.getX();
            swipeOffset = 0;
            isDragged = false;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // downX stays fixed during a gesture, so each move adds its full distance from the
            // down point; moves at -5 and -10 px give an offset of -15.
            swipeOffset += (int) (moveX - downX);
            if(Math.abs(swipeOffset) > ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                isDragged = true;
                // Opens only on a leftward drag while closed and closes only on a rightward drag
                // while open; the same gesture cannot trigger both directions.
                if(swipeOffset < 0 && !isOpen){
                    scroller.startScroll(0,0, DisplayUtils.dpToPx(getContext(),96),0,300);
                    invalidate();
                    isOpen = true;
                } else if(swipeOffset > 0 && isOpen){
                    scroller.startScroll(DisplayUtils.dpToPx(getContext(),96),0,-DisplayUtils.dpToPx(getContext(),96),0,300);
                    invalidate();
                    isOpen = false;
                }
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            // A gesture that never passed the slop is treated as a tap.
            if(!isDragged){
                performClick();
            }
        }
        // While slideable, every event is consumed.
        return true;
    }

    public void setIsSlideable(boolean isSlideable){
        this.isSlideable = isSlideable;
    }
}
