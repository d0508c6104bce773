/*
 * Turns touch drags, flings and programmatic scrolls into vertical distance callbacks on a
 * WheelListener. Drags are reported straight from the gesture detector. Flings and startScroll
 * drive a Scroller, and a Handler loop samples it one message at a time. Each animated scroll runs
 * in two phases: MSG_SCROLL until the scroller stops, then onFinish and a MSG_FINISH phase that
 * ends in onStop. isScrolling pairs each onStart with exactly one onStop.
 */
package com.ixrelor.view.WheelView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {

    /**
     * The message code marks the phase: MSG_SCROLL leads to onFinish when motion ends, and
     * MSG_FINISH leads to onStop.
     */
    private final int MSG_SCROLL = 0;
    private final int MSG_FINISH = 1;

    private Context context;

    /**
     * Y of the last sample, reset to 0 before each fling or startScroll so that every delta is
     * measured from the start.
     */
    private int lastScrollY;
    private Scroller scroller;
    private boolean isScrolling;
    private WheelListener listener;
    /**
     * The no-argument Handler runs on the looper of the thread that builds the scroller, so
     * callbacks arrive on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            scroller.computeScrollOffset();

            int currY = scroller.getCurrY();
            // The delta is the previous Y minus the current Y, so a startScroll of +100 whose
            // first sample lands at 30 reports -30.
            int delta = lastScrollY - currY;
            lastScrollY = currY;

            if (delta != 0) {
                listener.onScroll(delta);
            }

            // A position within one pixel of the target counts as arrived and is forced finished,
            // so the loop does not wait out the rest of the duration.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                int finalY = scroller.getFinalY();
                scroller.forceFinished(true);
            }

            if (!scroller.isFinished()) {
                // The same code is re-sent with no delay, so the loop samples as fast as the
                // message queue drains.
                handler.sendEmptyMessage(msg.what);
            }
            else if (msg.what == MSG_SCROLL) {
                // If the listener's onFinish starts another scroll, finishScroll still posts
                // MSG_FINISH afterwards, which clears that MSG_SCROLL; the MSG_FINISH loop then
                // drives the new scroll and ends in notifyStop.
                finishScroll();
            }
            else {
                notifyStop();
            }
        }
    };


    /**
     * 생성자
     */
    public WheelScroller(Context context, WheelListener listener) {
        // gestureListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }


    /**
     * Sets the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {           scroller.forceFinished(true);
        // Any message still queued reads the new, idle scroller and so goes straight to its finish
        // branch.
        scroller = new Scroller(this.context, interpolator);
    }

    /**
     * 스크롤을 멈춘다.
     */
    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Passes a touch event to the gesture detector for drag and fling scrolling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch halts any fling or programmatic scroll and drops its pending messages, so
        // the finger takes over at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            removeMessages();
        }
        // An ACTION_UP that the detector does not consume as a fling ends the drag through
        // finishScroll; every event is reported as handled.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        return true;
    }

    /**
     * 스크롤을 시작한다.
     * @param otherScroll 스크롤할 거리
     * @param time 지속시간(0이면 기본값)
     */
    public void startScroll(int otherScroll, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // Scrolls from Y 0 to otherScroll over the given time, or over 400 ms when time is 0.
        scroller.startScroll(0, 0, 0, otherScroll, time != 0 ? time : DEFAULT_SCROLLING_DURATION);
        postMessage(MSG_SCROLL);
        notifyStart();
    }

    private void removeMessages() {
        handler.removeMessages(MSG_SCROLL);
        handler.removeMessages(MSG_FINISH);
    }


    private void finishScroll() {
        listener.onFinish();
        postMessage(MSG_FINISH);
    }

    private void postMessage(int messageID) {
        // Only one message is ever queued, because pending codes of both kinds are cleared before
        // posting.
        removeMessages();
        handler.sendEmptyMessage(messageID);

    }
    /**
     * Notifies listener that scrolling has started
     */
    private void notifyStart() {
        // Only the first start of a session reaches onStart; notifyStop clears the flag after
        // onStop, so the next session can fire onStart again.
        if (!isScrolling) {
            isScrolling = true;
            listener.onStart();
        }
    }

    /**
     * Notifies listener that scrolling has finished
     */
    void notifyStop() {
        if (isScrolling) {
            listener.onStop();
            isScrolling = false;
        }
    }


    /**
     * Interface for listening wheel scrolling events
     */
    public interface WheelListener {

        /**
         * Scrolling listener가 개시된다.
         */
        void onStart();
        void onScroll(int distance);
        void onFinish();
        void onStop();
    }

    public static final int DEFAULT_SCROLLING_DURATION = 400;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            notifyStart();
            // distanceY is the previous Y minus the new Y, so negating it makes a downward drag
            // report a positive distance.
            listener.onScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
            // A fling also starts at y 0. A downward fling (positive velocityY) drives currY
            // negative, so onScroll receives positive distances. The bounds of ±Integer.MAX_VALUE
            // leave the fling effectively unlimited.
            lastScrollY = 0;
            final int maxY = Integer.MAX_VALUE;
            final int minY = -maxY;
            // Flings run vertically only, with both X bounds at 0.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
            postMessage(MSG_SCROLL); // MSG_SCROLL = 0
            return true;
        }
    };
}
