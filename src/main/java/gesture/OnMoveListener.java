package gesture;

/**
 * Receives a horizontal drag from SwipeGestureHandler: each step's x delta, then its end as a plain
 * release (onMoveEnded) or a fling, with the drag's total x distance and x speed, and the lifting
 * of the finger.
 */
public interface OnMoveListener {
    void onMove(float deltaX);

    void onMoveEnded(float distanceX, int velocityX);

    void onFling(float distanceX, int velocityX);

    void onTouchUp();
}
