/*
 * Detects horizontal swipes on a host view and reports them to an OnMoveListener. The host layouts
 * pass intercept checks to shouldInterceptTouch. That method watches a gesture until horizontal
 * motion passes the paging touch slop, and in edge-only mode only if the gesture began in the
 * allowed edge strip. A scrollable child under the finger, or vertical motion, blocks it first.
 * The hosts then send their own events to handleTouchEvent, which reports each move's X delta and,
 * at release, a fling or a move end. Both methods share the active pointer, the start and last
 * positions, the drag and block flags, and one VelocityTracker.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import gesture.OnMoveListener;

public class SwipeGestureHandler {
    /**
     * Package-private so the host layouts can set these flags directly.
     */
    boolean edgeOnlyTouchMode = false;
    boolean hizackTouchEvents = false;
    boolean interceptTouchEvents = false;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private Context context;
    private boolean isDragging;
    private boolean isScrollBlocked;
    /**
     * lastX and startX hold raw screen X, which does not change if the host view itself moves
     * during the drag. lastY is view-local.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private OnMoveListener onMoveListener = null;
    boolean rightEdgeMode = false;
    private float startX;
    private int swipeThreshold;
    private int touchSlop = 0;
    private VelocityTracker velocityTracker;
    private View view;

    public SwipeGestureHandler(Context context, View view) {
        this.context = context;
        this.view = view;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
        this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        // Minimum total travel for a fling, in pixels. For example, a density factor of 2 gives
        // 50.
        this.swipeThreshold = (int) (NetworkUtils.getDensity() * 25.0f);
    }

    private void handlePointerUp(MotionEvent motionEvent) {
        int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
        if (MotionEventCompat.getPointerId(motionEvent, actionIndex) == this.activePointerId) {
            // When the active pointer lifts, tracking moves to the other pointer: index 1 if index
            // 0 lifted, otherwise index 0. Its X is taken in raw screen coordinates, like the moves.
            int newPointerIndex = actionIndex == 0 ? 1 : 0;
            // getRawX minus getX is the view's screen offset, measured on pointer 0. Adding it to
            // the new pointer's local X gives that pointer's screen X.
            this.lastX = MotionEventCompat.getX(motionEvent, newPointerIndex) + motionEvent.getRawX() - motionEvent.getX();
            this.activePointerId = MotionEventCompat.getPointerId(motionEvent, newPointerIndex);
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                // Clearing the tracker keeps samples from the lifted finger out of the velocity of
                // the finger that takes over.
                tracker.clear();
            }
        }
    }

    /**
     * Recursive hit test that walks children from top-most to bottom-most under the touch point.
     * It returns true if any child under the point, though not the root itself (checkSelf false), can
     * scroll against the direction of dx.
     */
    protected boolean canChildScroll(View view, boolean checkSelf, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                View childAt = viewGroup.getChildAt(childCount);
                // Adding the parent's scroll offset puts the point in the parent's content space.
                // The recursive call then subtracts the child's left and top to reach child-local
                // coordinates.
                int childX = x + scrollX;
                if (childX >= childAt.getLeft() && childX < childAt.getRight()) {
                    int childY = y + scrollY;
                    if (childY >= childAt.getTop() && childY < childAt.getBottom() && canChildScroll(childAt, true, dx, childX - childAt.getLeft(), childY - childAt.getTop())) {
                        return true;
                    }
                }
            }
        }
        // The direction is negated. A drag to the right (dx = 30) asks whether the view can scroll
        // its content toward the left (-30), and the reverse for a drag to the left.
        return checkSelf && ViewCompat.canScrollHorizontally(view, -dx);
    }

    public boolean shouldInterceptTouch(MotionEvent motionEvent) {
        // Checked before any state update, so hijacking claims the whole gesture from its first
        // event.
        if (this.hizackTouchEvents) {
            return true;
        }
        // With interception off, all gesture state is reset, so the next enabled gesture starts
        // clean.
        if (!this.interceptTouchEvents) {
            this.isDragging = false;
            this.isScrollBlocked = false;
            this.activePointerId = -1;
            this.lastX = 0.0f;
            this.lastY = 0.0f;
            return false;
        }
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        // Release or cancel ends the gesture. The tracker is recycled and set to null so that the
        // next gesture obtains a fresh one.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            this.isDragging = false;
            this.isScrollBlocked = false;
            this.activePointerId = -1;
            this.lastX = 0.0f;
            this.lastY = 0.0f;
            VelocityTracker velocityTracker2 = this.velocityTracker;
            if (velocityTracker2 != null) {
                velocityTracker2.recycle();
                this.velocityTracker = null;
            }
            return false;
        }
        // A value of 0 is ACTION_DOWN. For any later event, a decision made earlier in the gesture
        // holds: once dragging, keep intercepting, and once blocked, never intercept.
        if (action != 0) {
            if (this.isDragging) {
                return true;
            }
            if (this.isScrollBlocked) {
                return false;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastX = motionEvent.getRawX();
            this.startX = this.lastX;
            this.lastY = motionEvent.getY();
            this.activePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
            this.isDragging = false;
            this.isScrollBlocked = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int i = this.activePointerId;
            if (i != -1) {
                int findPointerIndex = MotionEventCompat.findPointerIndex(motionEvent, i);
                // The tracked pointer is not in this event, so this event is left to the children.
                if (findPointerIndex == -1) {
                    return false;
                }
                float rawX = motionEvent.getRawX();
                float dx = rawX - this.lastX;
                float abs = Math.abs(dx);
                float y = MotionEventCompat.getY(motionEvent, findPointerIndex);
                float abs2 = Math.abs(y - this.lastY);
                // A child under the finger that can scroll in this direction takes the gesture.
                // The start point is rebased here so that slop is measured from this point if the
                // child stops scrolling.
                if (canChildScroll(this.view, false, (int) dx, (int) rawX, (int) y)) {
                    this.lastX = rawX;
                    this.startX = rawX;
                    this.lastY = y;
                    return false;
                }
                int slop = this.touchSlop;
                // Horizontal motion must pass the slop and beat the vertical motion. For example,
                // with a slop of 16, dx = 20 and dy = 5 starts a drag, but dx = 20 and dy = 25
                // does not.
                if (abs > ((float) slop) && abs > abs2 && abs > 0.0f) {
                    if (this.edgeOnlyTouchMode) {
                        if (this.rightEdgeMode) {
                            // Only swipes that start within the right edge strip may drag
                            if (this.edgeOnlyTouchMode && this.startX < ((float) (this.context.getResources().getDisplayMetrics().widthPixels - (int) this.context.getResources().getDimension(R.dimen.left_edge_scroll_start_width)))) {
                                this.isScrollBlocked = true;
                            } else {
                                this.isDragging = true;
                                this.lastX = motionEvent.getRawX();
                            }
                        } else if (!this.edgeOnlyTouchMode || this.startX <= ((float) ((int) this.context.getResources().getDimension(R.dimen.left_edge_scroll_start_width)))) {
                            this.isDragging = true;
                            this.lastX = motionEvent.getRawX();
                        } else {
                            this.isScrollBlocked = true;
                        }
                    } else {
                        this.isDragging = true;
                        this.lastX = motionEvent.getRawX();
                    }
                } else if (abs2 > ((float) slop)) {
                    this.isScrollBlocked = true;
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            handlePointerUp(motionEvent);
        }
        // Samples are recorded only until a drag starts. After that, handleTouchEvent feeds the
        // same tracker.
        if (!this.isDragging) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(motionEvent);
        }
        return this.isDragging;
    }

    public boolean handleTouchEvent(MotionEvent motionEvent) {
        // A down event that carries edge flags is refused, so none of that gesture's events reach
        // this handler.
        if (motionEvent.getAction() == 0 && motionEvent.getEdgeFlags() != 0) {
            Log.d("ENGestureGenerator", "onTouchEvent()::returning false getEdgeFlags is not set");
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(motionEvent);
        int fullAction = motionEvent.getAction();
        int action = fullAction & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastX = motionEvent.getRawX();
            this.startX = this.lastX;
            this.activePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A drag can also start here, from events the host passes on without an earlier
            // intercept decision. It uses the same slop and horizontal-over-vertical test.
            if (!this.isDragging) {
                int findPointerIndex = MotionEventCompat.findPointerIndex(motionEvent, this.activePointerId);
                if (findPointerIndex == -1) {
                    return false;
                }
                float x = motionEvent.getRawX();
                float abs = Math.abs(x - this.lastX);
                float y = MotionEventCompat.getY(motionEvent, findPointerIndex);
                float abs2 = Math.abs(y - this.lastY);
                // X here is raw, matching lastX, so the slop test uses one coordinate space.
                if (abs > ((float) this.touchSlop) && abs > abs2) {
                    this.isDragging = true;
                }
            }
            if (this.isDragging) {
                if (MotionEventCompat.findPointerIndex(motionEvent, this.activePointerId) == -1) {
                    return false;
                }
                float rawX = motionEvent.getRawX();
                float dx = rawX - this.lastX;
                this.lastX = rawX;
                // A move with no X change fires no callback but still consumes the event.
                if (dx == 0.0f) {
                    return true;
                }
                OnMoveListener listener = this.onMoveListener;
                if (listener != null) {
                    listener.onMove(dx);
                    return true;
                }
            }
            return true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
            // A new pointer becomes the active one. lastX is raw here, matching the moves.
            this.lastX = motionEvent.getRawX();
            // The new pointer becomes the active one, so later deltas follow the most recent
            // finger.
            this.activePointerId = MotionEventCompat.getPointerId(motionEvent, actionIndex);
            return true;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            handlePointerUp(motionEvent);
            // handlePointerUp may have switched the active pointer. If that pointer is still in
            // this event, lastX is read again from it.
            int findPointerIndex2 = MotionEventCompat.findPointerIndex(motionEvent, this.activePointerId);
            if (findPointerIndex2 != -1) {
                this.lastX = MotionEventCompat.getX(motionEvent, findPointerIndex2) + motionEvent.getRawX() - motionEvent.getX();
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.isDragging) {
                VelocityTracker velocityTracker2 = this.velocityTracker;
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                velocityTracker2.computeCurrentVelocity(1000, (float) this.maxFlingVelocity);
                int xVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker2, this.activePointerId);
                if (MotionEventCompat.findPointerIndex(motionEvent, this.activePointerId) == -1) {
                    return false;
                }
                int rawX2 = (int) (motionEvent.getRawX() - this.startX);
                int abs3 = Math.abs(xVelocity);
                // A fling needs both conditions. Total travel must exceed swipeThreshold and speed
                // must exceed the minimum fling velocity. For example, with a threshold of 50, a
                // minimum of 100, 80 px of travel and 200 px/s is a fling, but 30 px of travel at
                // any speed ends as a plain move.
                if (Math.abs(rawX2) <= this.swipeThreshold || abs3 <= this.minFlingVelocity) {
                    OnMoveListener listener = this.onMoveListener;
                    if (listener != null) {
                        listener.onMoveEnded((float) rawX2, abs3);
                    }
                    this.isDragging = false;
                    this.isScrollBlocked = false;
                    VelocityTracker velocityTracker3 = this.velocityTracker;
                    if (velocityTracker3 != null) {
                        velocityTracker3.recycle();
                        this.velocityTracker = null;
                    }
                } else {
                    OnMoveListener listener = this.onMoveListener;
                    if (listener != null) {
                        listener.onFling((float) rawX2, abs3);
                    }
                    this.isDragging = false;
                    this.isScrollBlocked = false;
                    VelocityTracker velocityTracker4 = this.velocityTracker;
                    if (velocityTracker4 != null) {
                        velocityTracker4.recycle();
                        this.velocityTracker = null;
                    }
                }
                this.activePointerId = -1;
            } else if (fullAction == MotionEvent.ACTION_UP && this.hizackTouchEvents) {
                OnMoveListener listener = this.onMoveListener;
                if (listener != null) {
                    listener.onTouchUp();
                }
            }
        } else {
            // All other actions are consumed without any change to state.
            return true;
        }
        return true;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.onMoveListener = listener;
    }
}
