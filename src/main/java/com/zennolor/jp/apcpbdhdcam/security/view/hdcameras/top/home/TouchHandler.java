/*
 * Turns a view's touch events into tap, drag and pinch callbacks for a GestureListener. One-finger
 * moves produce drags between successive positions. Releasing the finger is a tap when it moved
 * under 80 pixels in total and no pinch occurred. Two-finger moves produce a drag of the fingers'
 * midpoint plus a pinch with the ratio of finger distances. touchState.point holds the last
 * position seen, finger or midpoint, and is the origin of every drag. The same DragState and
 * PinchState objects are reused for every event, so a listener must copy any values it keeps.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.view.MotionEvent;
import android.view.View;

public class TouchHandler implements View.OnTouchListener {

    /**
     * Mutable coordinate pair; setFrom copies the values, so the states never share one instance.
     */
    public static class Point2 {

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point2() {
            set(0.0F, 0.0F);
        }

        public float x;
        public float y;

        public void setFrom(Point2 touchPoint) {
            set(touchPoint.x, touchPoint.y);
        }

        @Override
        public String toString() {
            return "{x:" + x  + ", y:" + y + "}";
        }
    }

    public class PinchState {
        public Point2 firstPoint = new Point2();
        public Point2 secondPoint = new Point2();
        public Point2 middle = new Point2();
        public float distance = 0;

        /**
         * distance is the straight-line gap between the fingers and middle is their average: (0,0)
         * and (30,40) give 50 and (15,20).
         */
        public void update() {
            distance =  (float) Math.sqrt((float) Math.pow(secondPoint.x - firstPoint.x, 2) + (float) Math.pow(secondPoint.y - firstPoint.y, 2));
            middle.set((secondPoint.x + firstPoint.x) / 2.0f, (secondPoint.y + firstPoint.y) / 2.0f);
        }

        @Override
        public String toString() {
            return "{distance:" + distance + ", middle:" + middle +"}";
        }
    }

    public class DragState {
        public Point2 from = new Point2();
        public Point2 to = new Point2();
        public float dx = 0;
        public float dy = 0;
        public float distance = 0;

        /**
         * From (10,10) to (13,14) this gives dx 3, dy 4 and distance 5.
         */
        public void update() {
            this.dx = to.x - from.x;
            this.dy = to.y - from.y;
            this.distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        }

        @Override
        public String toString() {
            return "{dx:" + dx + ", dy:" + dy + ", tp=" + to + "}";
        }
    }

    /**
     * Per-gesture state reset on ACTION_DOWN. travel sums drag distances and pinchCount counts
     * two-finger moves; the release check uses both.
     */
    public class TouchState {
        public Point2 point = new Point2();
        public boolean touchDown = false;
        public int moveCount = 0;
        public float travel = 0;
        public int  pinchCount = 0;
        public boolean pinching = false;

        @Override
        public String toString() {
            return "{touchDown:" + touchDown + ",touchPoint:" + point + "}";
        }
    }

    private TouchState touchState = new TouchState();
    private Point2 point = new Point2();
    private DragState drag = new DragState();
    private PinchState pinch = new PinchState();
    private GestureListener listener = null;

    public TouchHandler() {
    }

    /**
     * Shares the lock with the drag and pinch dispatch, so the listener cannot be replaced in the
     * middle of those callbacks.
     */
    public void setListener(GestureListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            point.set(event.getX(), event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchState.touchDown = true;
                    touchState.pinching = false;
                    touchState.moveCount = 0;
                    touchState.pinchCount = 0;
                    touchState.travel = 0.0F;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The drag runs from the last stored point to the current finger position.
                    drag.from.setFrom(touchState.point);
                    drag.to.setFrom(point);
                    drag.update();
                    // The first one-finger move after a pinch starts from the pinch midpoint. Its
                    // jump to the remaining finger is not reported as a drag, and the flag is then
                    // cleared.
                    if (!touchState.pinching) {
                        synchronized (this) {
                            if (listener != null) {
                                listener.onDrag(drag);
                            }
                        }
                    }
                    touchState.pinching = false;
                    touchState.moveCount++;
                    touchState.travel += drag.distance;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release counts as a tap only if total travel stays below 80 pixels and no
                    // pinch moves occurred: three moves of 20 pixels (60) still tap.
                    if (touchState.touchDown && touchState.travel < 80) {
                        if (touchState.pinchCount == 0) {
                            if (listener != null) {
                                listener.onPoint(point);
                            }
                        }
                    }
                    touchState.touchDown = false;
                    break;
            }
            // Stored after every one-finger event so the next move measures from this position.
            touchState.point.setFrom(point);
        } else if (event.getPointerCount() == 2) {
            // Track pinch states
            int firstId = event.getPointerId(0);
            int secondId = event.getPointerId(1);
            int firstIndex = event.findPointerIndex(firstId);
            int secondIndex = event.findPointerIndex(secondId);
            // Read before update, so change compares this event with the previous one: 150 after
            // 100 gives 1.5, meaning the fingers spread.
            float lastDistance = pinch.distance;
            pinch.firstPoint.set(event.getX(firstIndex), event.getY(firstIndex));
            pinch.secondPoint.set(event.getX(secondIndex), event.getY(secondIndex));
            pinch.update();

            // To drag pinches around you need to track other state too
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The midpoint's movement becomes a drag, so two fingers can pan while they pinch.
                drag.from.setFrom(touchState.point);
                drag.to.setFrom(pinch.middle);
                drag.update();

                // Distribute updates to listener
                synchronized (this) {
                    if (listener != null) {
                        float change = pinch.distance / lastDistance;
                        listener.onDrag(drag);
                        listener.onPinch(pinch, change);
                    }
                }
                touchState.pinching = true;
                touchState.pinchCount++;
            }
            // Storing the midpoint lets the next two-finger move, or the first one-finger move,
            // measure from it.
            touchState.point.setFrom(pinch.middle);
        } else {
            // Events with three or more pointers are ignored.
            return false;
        }
        // Returning false in every case leaves the event unconsumed, so the view's own touch
        // handling still runs.
        return false;
    }

    public interface GestureListener {

        void onPoint(Point2 point);

        void onDrag(DragState state);

        void onPinch(PinchState state, float change);
    }
}
