package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;

public class PETCameraView extends HdcamerasFrameLayout implements
        GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, TrackingHelper.PantilListener, upsideDownDivider.PresetListener {
    public ImageView centerIcon;
    protected boolean active;
    private int selectedIndex = -1;
    public ViewMode viewMode  = ViewMode.VIEW;

    @SuppressLint("AppCompatCustomView")
    private class RectOverlayView extends ImageView {
        Paint paint;
        PETCameraView cameraView;
        private Canvas canvas;
        private float scaleX;
        private float scaleY;

        public void refreshRect() {
            CameraLogger.logTrace("Rect refresh.");
            // When video is not started, the rectangle drawn last is left in place.
            if (!cameraView.isVideoStarted()) {
                CameraLogger.logTrace("Rect isVideoStart is false.return.");
                return;
            }

            // Rectangle coordinates are percentages of the view size
            float[] rectinfo = new float[4];
            NetworkController.getInstance().fillDetectionRect(1, rectinfo);
            // Values are read in RectF order: left, top, right, bottom. With scaleX 640 and
            // rectinfo[0] = 25, left becomes 160.
            RectF rect = new RectF(scaleX * (rectinfo[0] / 100.0F),
                    scaleY * (rectinfo[1] / 100.0F),
                    scaleX * (rectinfo[2] / 100.0F),
                    scaleY * (rectinfo[3] / 100.0F));

            // The old rectangle is cleared first so only the latest one stays on the canvas.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRect(rect, paint);
            invalidate();
        }

        public void clearRect() {
            CameraLogger.logTrace("Rect clear.");
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }

        protected RectOverlayView() {
            super(null);
        }
    }

    /**
     * This counts up from elapsedMillis and ignores millisUntilFinished. onFinish does nothing, so
     * the labels keep their last text.
     */
    private class ElapsedTimer extends CountDownTimer {
        TextView primaryLabel;
        TextView secondaryLabel;
        private long elapsedMillis;
        private final int msPerSecond = 1000;
        private final int secondsPerMinute = 60;
        private final int secondsPerHour = 3600;

        public ElapsedTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setElapsed(long elapsed) {
            elapsedMillis = elapsed;
        }

        /**
         * The label is written at once from the current elapsed value, so setElapsed must come
         * first for the first text to be right.
         */
        public void setPrimaryLabel(TextView label) {
            primaryLabel = label;
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
        }

        public void setSecondaryLabel(TextView label) {
            secondaryLabel = label;
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
        }

        @Override
        public void onFinish() {
        }

        /**
         * Below one hour the text is MM:SS, for example 125000 ms gives "02:05". From 3600 s on it
         * is HH:MM:SS, for example 3725000 ms gives "01:02:05".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //時間表記を変更時に入れ替える
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
            // Elapsed time advances by a fixed second on every tick, whatever countDownInterval
            // was given, so the shown time only tracks real time when the interval is 1000 ms. The
            // labels show the value from before this increment.
            elapsedMillis += msPerSecond;
        }
    }

    public enum TalkState {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private final int value;

        TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ViewMode {
        VIEW,
        DELETE
    }

}
