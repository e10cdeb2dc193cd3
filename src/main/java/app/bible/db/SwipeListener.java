/*
 * Turns horizontal swipes on a view into previous and next actions. A GestureDetector reads each
 * touch event, and its FlingListener maps flings to the onSwipe callbacks, with a right swipe
 * calling onPrevious and a left swipe calling onNext. Subclasses override the empty hooks they
 * need.
 */
package app.bible.db;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Calls performClick on release so that click handling and accessibility still see a
            // click.
            view.performClick();
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeRight() {
        onPrevious();
    }

    public void onSwipeLeft() {
        onNext();
    }

    public void onPrevious() {
    }

    public void onNext() {
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false reports the down event as unconsumed to the caller of onTouch.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger axis wins, and a swipe needs more than 100 px of travel and more than
                // 100 px/s. For example, dx=-150, dy=40 and vx=-800 make a left swipe, which calls
                // onNext.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }
    }
}
