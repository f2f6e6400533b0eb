/*
 * Circular picker for a time range, drawn as a 12-hour dial with a start knob and an end knob.
 * Each knob is stored twice: as an angle in radians, measured clockwise from the top at π/360 per
 * minute, and as minutes since midnight. setStartTime and setEndTime set both values from "H:MM"
 * strings. Dragging a knob in onTouchEvent moves its angle, snaps it to a dial minute, and
 * adjustTime picks AM or PM from the previous time. onMeasure fixes the center and radius that
 * onDraw and the knob hit tests share, and the listener hears each change and, on finger up, the
 * range in 24-hour form.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class HdcamerasCustomCircularRange extends View {

    /**
     * Float value of 2π, one full turn, which is 720 minutes at π/360 radians per minute; dragged
     * angles wrap by this amount.
     */
    private static final float TWELVE_HOURS = 6.2831855F;
    private float margin;
    private float centerX;
    private float centerY;
    private float strokeWidth;
    private float dialRadius;
    private float knobRadius;
    /**
     * Finger angle from the previous event of the current drag; each move adds the difference to
     * the dragged knob's angle instead of jumping the knob under the finger.
     */
    private float lastTouchAngle;

    /**
     * Values from setStartTime/setEndTime can exceed 2π (14:00 = 840 → 7π/3 ≈ 7.33 rad), which
     * draws at the same place as 2:00; drag updates wrap back into 0..2π.
     */
    private float startAngle;
    private float endAngle;
    // To differentiate which control need to move
    private boolean isDraggingStart;
    /**
     * isDraggingStart is set when the down event hits the end knob, and that drag changes
     * endAngle/endTime; isDraggingEnd pairs with the start knob and startAngle/startTime.
     */
    private boolean isDraggingEnd;

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint knobFillPaint;
    private Paint textPaint;
    /**
     * These follow the same pairing as the dragging flags and choose which knob bitmaps onDraw
     * uses; both false means the idle look.
     */
    private boolean isStartActive=false;
    private boolean isEndActive=false;
    /**
     * Minutes since midnight; the duration text in onDraw comes from these, not from the angles.
     */
    private int startTime=0;
    private int endTime=0;

    private OnTimeChangedListener listener;

    public HdcamerasCustomCircularRange(Context context) {
        this(context, null);
    }

    public HdcamerasCustomCircularRange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HdcamerasCustomCircularRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // Interface for callback
    public interface OnTimeChangedListener {
        void onStartTimeChanged(String time);
        void onEndTimeChanged(String time);
        void onTimeRangeChanged(String startTime, String endTime);
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener once one is set.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Example: "14:00" gives 840 minutes and an angle of 840π/360. Nothing here calls invalidate,
     * so the knob moves when the view is next drawn.
     */
    public void setStartTime(String startTimeStr) {
        int time = parseTime(startTimeStr);
        startAngle = (float) (time * Math.PI / 360);
        startTime = time;
        if (listener != null) {
            listener.onStartTimeChanged(formatTime12(startTime)); // callback
        }
    }

    public void setEndTime(String endTimeStr) {
        int time = parseTime(endTimeStr);
        endAngle = (float) (time * Math.PI / 360);
        endTime = time;
        if (listener != null) {
            listener.onEndTimeChanged(formatTime12(endTime)); // callback
        }

    }

    // user provides time in 24 hours format
    private int parseTime(String timeStr) {
        // Input without a colon makes parts[1] throw ArrayIndexOutOfBoundsException, and
        // non-digits make parseInt throw NumberFormatException. Only totals of 1440 or more are
        // folded: "24:00" → 0, while "7:75" → 495 (8:15).
        String[] parts = timeStr.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        int time = (hour * 60) + minute;
        if (time >= 1440) {
            time = 0;
        }

        return time;
    }

    // Format time in 12hours (2:00 PM)
    private String formatTime12(int time) {
        // Values 1435..1439 print as "0:00 AM", the same above-1434 cutoff onDraw uses. Examples:
        // 840 → "2:00 PM", 720 → "12:00 PM", 30 → "0:30 AM", because hour 0 is not turned into 12.
        if (time > 1434) {
            time = 0;
        }
        int hour = time / 60;
        int minute = time % 60;
        String amPm = hour >= 12 ? "PM" : "AM";
        hour = hour > 12 ? hour - 12 : hour;
        return hour + ":" + (minute < 10 ? "0" + minute : minute) + " " + amPm;
    }

    // format time in 24 hour (14:00)
    private String formatTime24(int time) {
        // The hour is not padded: 65 → "1:05", 840 → "14:00"; this form goes to
        // onTimeRangeChanged.
        int hour = time / 60;
        int minute = time % 60;
        return hour + ":" + (minute < 10 ? "0" + minute : minute);
    }

    private void initPaints() {
        CameraLogger.logTrace("initialize");
        // Sizes are converted from dp to pixels. strokeWidth is 0 dp, so the stroke terms in the
        // radius math are zero by default.
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getContext().getResources().getDisplayMetrics());
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        float hourTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getContext().getResources().getDisplayMetrics());
        knobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getContext().getResources().getDisplayMetrics());
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());
        float hintTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());

        Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint hourTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);

        dialPaint.setColor(0xffe9e2d9);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(strokeWidth);

        knobFillPaint.setColor(0xffffffff);
        knobFillPaint.setAntiAlias(true);
        knobFillPaint.setStyle(Paint.Style.FILL);

        arcPaint.setColor(0xff0064ff);
        // The arc stroke is 8 px wider than the ring stroke (knobRadius), so the coloured range
        // covers the grey ring's edges.
        arcPaint.setStrokeWidth(knobRadius + 8);
        arcPaint.setStyle(Paint.Style.STROKE);

        hourTickPaint.setColor(0xff68c5d7);
        hourTickPaint.setStrokeWidth(hourTickLength);

        ringPaint.setColor(0xffebeff2);
        ringPaint.setTextSize(lineWidth);
        ringPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(knobRadius);

        textPaint.setColor(0xff4d4d4d);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint1.setColor(0x99f0f9ff);
        textPaint1.setTextSize(hintTextSize);
        textPaint1.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * The bounds of "1" give a digit height; onDraw places the baseline half of it below centerY
     * to center the text vertically.
     */
    private float measureTextHeight(Paint textPaint) {
        Rect textBounds = new Rect();
        String exampleText = "1";
        textPaint.getTextBounds(exampleText, 0, exampleText.length(), textBounds);
        return textBounds.height();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // The paints are shared fields, so both branches reset their colours on every draw;
        // otherwise a view enabled again would keep the grey.
        if (!isEnabled()) {
            arcPaint.setColor(0xffe7e7e7);
            ringPaint.setColor(0xffefefef);
            textPaint.setColor(0xffefefef);
        }else {
            textPaint.setColor(0xff4d4d4d);
            arcPaint.setColor(0xff0064ff);
            ringPaint.setColor(0xffebeff2);
        }

        // Same radius as the knob hit tests; knob bitmaps are centered on the top of this circle
        // before rotation. Example: width 1000 at density 3 gives dialRadius 420 and margin 60, so
        // radius = 360.
        float radius = dialRadius - strokeWidth / 2 - margin;
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        canvas.save();
        // drawArc counts 0° from 3 o'clock while these angles count from 12 o'clock, so the canvas
        // is turned back a quarter turn.
        canvas.rotate(-90, centerX, centerY);
        RectF arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);


        float arcSweepAngle;
        // Examples: start 300° and end 60° → 360 − 300 + 60 = 120; start 30° and end 90° → 60.
        // Equal angles give 0, which the full-circle draw below covers when the times are equal.
        if (startAngle > endAngle) {
            arcSweepAngle = (float) Math.toDegrees(TWELVE_HOURS) - (float) Math.toDegrees(startAngle) + (float) Math.toDegrees(endAngle);
            if (arcSweepAngle < 0) {
                arcSweepAngle += 360;
            }
        } else {
            arcSweepAngle = (float) Math.toDegrees(endAngle) - (float) Math.toDegrees(startAngle);
            if (arcSweepAngle > 360) {
                arcSweepAngle -= 360;
            }
        }

        canvas.drawArc(arcRect, (float) Math.toDegrees(startAngle), arcSweepAngle, false, arcPaint);

       // The duration wraps past midnight: start 1320 (22:00) and end 360 (6:00) give −960 + 1440
       // = 480; equal times give 1440.
       int mCurrentRecordingTime=(endTime-startTime)>0?(endTime-startTime):(endTime-startTime)+1440;
       if(mCurrentRecordingTime<=0)mCurrentRecordingTime=mCurrentRecordingTime+1440;
        // Durations above 1434 move endAngle onto startAngle during drawing, so later draws and
        // hit tests find the end knob at the start position.
        if(mCurrentRecordingTime>1434) endAngle=startAngle;
        // Equal times draw a full ring, since the sweep computed above is 0 when the angles match.
        if(startTime==endTime) canvas.drawArc(arcRect, (float) Math.toDegrees(startAngle), (float) Math.toDegrees(Math.PI * 2), false, arcPaint);

     /*Important -Rotate the canvas to align with the angle and then draw the image there*/
        canvas.restore();
        canvas.save();

        // Each knob is drawn by rotating the canvas by its angle, so a bitmap placed at the top of
        // the circle lands on the knob. A matrix counter-rotates the bitmap to keep the icon
        // upright, and because createBitmap returns the rotated copy, centering uses that copy's
        // width and height.
        Bitmap addStartBitmap = null, addEndBitmap = null;
        // The end knob is being dragged: it is drawn with bt_light_setting_off_act, then the start
        // knob is drawn over it with bt_light_setting_on.
        if (isStartActive) {
           // Rotate the canvas on basis of angle
            float degrees = (float) Math.toDegrees(endAngle);
            canvas.rotate(degrees, centerX, centerY);

            // Rotate the Bitmap with angle
            Matrix matrix = new Matrix();
            // For d > 0 the bitmap turns 360 − d, so the net turn is 360 (upright), e.g. a 90°
            // canvas with a 270° bitmap. Zero or negative d gives −(d + 360), a net −360.
            if(degrees>0){
                degrees=360-degrees;
            }else{
                degrees=-(degrees+360);
            }
            matrix.postRotate(degrees);
            addEndBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_off_act)).getBitmap();
            addEndBitmap = Bitmap.createBitmap(addEndBitmap, 0, 0, (addEndBitmap.getWidth()), addEndBitmap.getHeight(), matrix, true);
            canvas.drawBitmap(addEndBitmap, (centerX) - (addEndBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addEndBitmap.getHeight() / 2), null);
            // Restore returns to the unrotated canvas, and the new save gives the next knob its
            // own state to undo.
            canvas.restore();
            canvas.save();

            float degrees1 = (float) Math.toDegrees(startAngle);
            canvas.rotate(degrees1, centerX, centerY);

            // Rotate the Bitmap with angle
            Matrix matrix1 = new Matrix();
            if(degrees1>0){
                degrees1=360-degrees1;
            }else{
                degrees1=-(degrees1+360);
            }
            matrix1.postRotate(degrees1);
            addEndBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_on)).getBitmap();
            addEndBitmap = Bitmap.createBitmap(addEndBitmap, 0, 0, (addEndBitmap.getWidth()), addEndBitmap.getHeight(), matrix1, true);
            canvas.drawBitmap(addEndBitmap, (centerX) - (addEndBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addEndBitmap.getHeight() / 2), null);
            canvas.restore();
            canvas.save();

        }
        // The start knob is being dragged and uses bt_light_setting_on_act; the end knob gets a
        // white knobRadius disc behind its bitmap.
        if (isEndActive) {
            float degrees = (float) Math.toDegrees(startAngle);
            canvas.rotate(degrees, centerX, centerY);
            Matrix matrix = new Matrix();
            if(degrees>0){
                degrees=360-degrees;
            }else{
                degrees=-(degrees+360);
            }
            matrix.postRotate(degrees);
            addStartBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_on_act)).getBitmap();
            addStartBitmap = Bitmap.createBitmap(addStartBitmap, 0, 0, (addStartBitmap.getWidth()), addStartBitmap.getHeight(), matrix, true);
            canvas.drawBitmap(addStartBitmap, (centerX) - (addStartBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addStartBitmap.getHeight() / 2), null);
            canvas.restore();
            canvas.save();

            float degrees1 = (float) Math.toDegrees(endAngle);
            canvas.rotate(degrees1, centerX, centerY);
            Matrix matrix1 = new Matrix();
            if(degrees1>0){
                degrees1=360-degrees1;
            }else{
                degrees1=-(degrees1+360);
            }
            matrix1.postRotate(degrees1);

            // img
            canvas.drawCircle(centerX, (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin, knobRadius, knobFillPaint);

            addStartBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_off)).getBitmap();
            addStartBitmap = Bitmap.createBitmap(addStartBitmap, 0, 0, (addStartBitmap.getWidth()), addStartBitmap.getHeight(), matrix1, true);
            canvas.drawBitmap(addStartBitmap, (centerX) - (addStartBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addStartBitmap.getHeight() / 2), null);
            canvas.restore();
            canvas.save();
        }

        // Idle look: the end knob is drawn first and the start knob on top where they overlap,
        // with disable variants when the view is disabled.
        if(!isStartActive&&!isEndActive) {
            CameraLogger.logTrace("go to default value");
            float degrees = (float) Math.toDegrees(endAngle);
            canvas.rotate(degrees, centerX, centerY);
            Matrix matrix = new Matrix();
            if (degrees > 0) {
                degrees = 360 - degrees;
            } else {
                degrees = -(degrees + 360);
            }
            matrix.postRotate(degrees);

            if (isEnabled()) {
                addEndBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_off)).getBitmap();
            } else {
                addEndBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_off_disable)).getBitmap();
            }
            addEndBitmap = Bitmap.createBitmap(addEndBitmap, 0, 0, (addEndBitmap.getWidth()), addEndBitmap.getHeight(), matrix, true);
            canvas.drawBitmap(addEndBitmap, (centerX) - (addEndBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addEndBitmap.getHeight() / 2), null);
            canvas.restore();
            canvas.save();

            float degrees1 = (float) Math.toDegrees(startAngle);
            canvas.rotate(degrees1, centerX, centerY);
            Matrix matrix1 = new Matrix();
            if (degrees1 > 0) {
                degrees1 = 360 - degrees1;
            } else {
                degrees1 = -(360 + degrees1);
            }
            matrix1.postRotate(degrees1);

            if (isEnabled()) {
                addStartBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_on)).getBitmap();
            } else {
                addStartBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bt_light_setting_on_disable)).getBitmap();
            }
            addStartBitmap = Bitmap.createBitmap(addStartBitmap, 0, 0, (addStartBitmap.getWidth()), addStartBitmap.getHeight(), matrix1, true);
            canvas.drawBitmap(addStartBitmap, (centerX) - (addStartBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - dialRadius + strokeWidth / 2 + margin - (addStartBitmap.getHeight() / 2), null);
            canvas.restore();
            canvas.save();
        }

        // Examples: 480 → "8h 00m", 75 → "1h 15m", 1440 → "24h 00m".
        int hours = mCurrentRecordingTime / 60; //since both are ints, you get an int
        int minutes = mCurrentRecordingTime % 60;
        StringBuilder str=new StringBuilder();
        str.append(hours);
        str.append("h ");
        str.append(minutes<10?"0"+minutes:minutes);
        str.append("m");

        canvas.drawText(str.toString(), centerX, centerY + measureTextHeight(textPaint) / 2, textPaint);
        canvas.restore();
        canvas.save();
        canvas.restore();

        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CameraLogger.logTrace("onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The center comes from the spec sizes by integer division. dialRadius depends on width
        // only, so a height smaller than the width does not shrink the dial.
        centerX = width / 2;
        centerY = height / 2;

        // The default dp values (margin 20, stroke 0, knob 15) take this branch: 21/50 of the
        // width in integer math, e.g. 1000 → 420.
        if ((margin + strokeWidth) >= knobRadius) {
            dialRadius = (width * 21 / 50) - (strokeWidth / 2);
        } else {
            dialRadius = width / 2 - (knobRadius - margin - strokeWidth / 2);
        }

        // Both full spec sizes are reported, overriding super's result, so with AT_MOST the view
        // takes all of the offered space.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing the action with its masked form equals getActionMasked(), so pointer-down,
        // pointer-up and cancel events fall to default.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The end knob is tested first, so it wins when the knobs overlap. Recording the
                // angle here makes the first move measure from the touch point.
                if (isTouchingEndKnob(event.getX(), event.getY()) && isEnabled()) {
                    isDraggingStart = true;
                    isStartActive=true;
                    isEndActive=false;
                    lastTouchAngle = getTouchAngle(event.getX(), event.getY());
                    CameraLogger.logTrace("In circle button");
                    return true;
                } else if (isTouchingStartKnob(event.getX(), event.getY()) && isEnabled()) {
                    isDraggingEnd = true;
                    isStartActive=false;
                    isEndActive=true;
                    CameraLogger.logTrace("In circle1 button");
                    lastTouchAngle = getTouchAngle(event.getX(), event.getY());
                    return true;

                }
                // Returning true even off the knobs keeps the rest of the gesture coming to this
                // view; its moves then reach the final else branch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDraggingStart && isEnabled()) {
                    float touchAngle = getTouchAngle(event.getX(), event.getY());

                    // Crossing 12 o'clock clockwise: a last angle of 350° with a current angle of
                    // 10° becomes −10°, so the step is +20° instead of −340°.
                    if (lastTouchAngle > Math.toRadians(270) && touchAngle < Math.toRadians(90)) {
                        lastTouchAngle -= Math.PI * 2;
                    } else if (lastTouchAngle < Math.toRadians(90) && touchAngle > Math.toRadians(270)) {
                        lastTouchAngle = (float) (touchAngle + (touchAngle - Math.PI * 2) - lastTouchAngle);
                    }

                    endAngle += touchAngle - lastTouchAngle;

                    lastTouchAngle = touchAngle;

                    // Keeps the angle within 0..2π, e.g. 6.5 rad → about 0.217 rad.
                    if (endAngle > Math.PI * 2) {
                        endAngle -= TWELVE_HOURS;
                    }

                    if (endAngle < 0) {
                        endAngle += TWELVE_HOURS;
                    }
                    // 15 / PI per radian; snapToTenMinutes scales the result down to minutes
                    int time = (int) (4.7746482927568605 * endAngle * 60.0);
                    // This yields a dial minute 0..720: angle π/2 → 450 → 180; angle 1.0 → 286 →
                    // 114 → 120.
                    time = snapToTenMinutes(time);

                    if ((endTime < 720 && endTime != time) || (endTime > 720 && (touchAngle + 720) != endTime) || endTime == 720) {
                        // adjustTime turns the dial minute into minutes since midnight and uses
                        // the previous endTime to choose the morning or afternoon half.
                        endTime = adjustTime(time, endTime);
                    }

                    // The callback fires on every move event, even when the time did not change.
                    if (listener != null) {
                        listener.onEndTimeChanged(formatTime12(endTime)); // callback
                    }

                } else if (isDraggingEnd && isEnabled()) {
                    float touchAngle = getTouchAngle(event.getX(), event.getY());

                    if (lastTouchAngle > Math.toRadians(270) && touchAngle < Math.toRadians(90)) {
                        lastTouchAngle -= Math.PI * 2;
                    } else if (lastTouchAngle < Math.toRadians(90) && touchAngle > Math.toRadians(270)) {
                        lastTouchAngle = (float) (touchAngle + (touchAngle - Math.PI * 2) - lastTouchAngle);
                    }

                    startAngle += touchAngle - lastTouchAngle;

                    lastTouchAngle = touchAngle;

                    if (startAngle > Math.PI * 2) {
                        startAngle -= TWELVE_HOURS;
                    }

                    if (startAngle < 0) {
                        startAngle += 6.2831855F;
                    }


                    // 15 / PI per radian; snapToTenMinutes scales the result down to minutes
                    int time = (int) (4.7746482927568605 * startAngle * 60.0);
                    time = snapToTenMinutes(time);

                    if ((startTime < 720 && startTime != time) || (startTime > 720 && (touchAngle + 720) != startTime) || startTime == 720) {
                        startTime = adjustTime(time, startTime);
                    }
                    if (listener != null) {
                        listener.onStartTimeChanged(formatTime12(startTime)); // callback
                    }

                } else {
                    // No knob is being dragged, so nothing changes and no redraw is requested.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDraggingStart && isEnabled()) {
                    isDraggingStart = false;
                    isStartActive=false;

                } else if (isDraggingEnd && isEnabled()) {
                    isDraggingEnd = false;
                    isEndActive=false;
                }

                // This fires on every up event, including taps that hit no knob, and always
                // reports the current pair.
                if(listener!=null) listener.onTimeRangeChanged(formatTime24(startTime),formatTime24(endTime));
                break;
            default:
                return true;
        }
        // Only handled down, move and up events reach this redraw.
        invalidate();
        return true;
    }

    // Angle of the touch point around the center, clockwise from the top
    private float getTouchAngle(float x, float y) {
        // atan(dx / (centerY − y)) measures from straight up, clockwise on screen, but only covers
        // −90..90°. Points below the center add π and upper-left points add 2π: up-left at 45°
        // gives −π/4 → 7π/4 (315°), and down-right gives −π/4 + π = 3π/4 (135°).
        float touchAngle = (float) (Math.atan((x- centerX) / (centerY - y)));
        if ((x > centerX) && (y > centerY) || (x < centerX) && (y > centerY)) {
            touchAngle = (float) (touchAngle + Math.PI);
        } else if ((x < centerX) && (y < centerY)) {
            touchAngle = (float) (Math.PI * 2 + touchAngle);
        }
        return touchAngle;


    }

    private int snapToTenMinutes(int value) {
        // Multiplying by 0.4 turns the 900/π-per-radian value into 360/π minutes per radian, the
        // inverse of setStartTime's π/360. The result is then rounded up to a multiple of 10: 114
        // → 120, while 180 stays, and 2π gives 720.
        value = (int) (value * 0.4);
        int remainder = value % 10;

        if (remainder > 0 && remainder < 10) {
            return value + (10 - remainder);
        } else {
            return value;
        }
    }


    private boolean isTouchingStartKnob(float x, float y) {
        // calculate knob co -ordinate and check it touch or no
        float knobCenterX1 = (float) (centerX + Math.sin(startAngle) * (dialRadius - strokeWidth / 2 - margin));
        float knobCenterY1 = (float) (centerY - Math.cos(startAngle) * (dialRadius - strokeWidth / 2 - margin));

        double distance1 = Math.sqrt((x - knobCenterX1) * (x - knobCenterX1) + (y - knobCenterY1) * (y - knobCenterY1));

        return distance1 < knobRadius;
    }

    private boolean isTouchingEndKnob(float x, float y) {
        // Same geometry for the end knob; isTouchingEndKnob is checked first on ACTION_DOWN.
        float knobCenterX = (float) (centerX + Math.sin(endAngle) * (dialRadius - strokeWidth / 2 - margin));
        float knobCenterY = (float) (centerY - Math.cos(endAngle) * (dialRadius - strokeWidth / 2 - margin));

        double distance = Math.sqrt((x - knobCenterX) * (x - knobCenterX) + (y - knobCenterY) * (y - knobCenterY));
        return distance < knobRadius;
    }

    // Calculate the adjusted time
    private int adjustTime(int value, int currentTime) {

        // A knob at 12 o'clock maps by the previous time: 0..179 → 0, 180..899 → 720, 900..1439 →
        // 0.
        if (value == 0) {
            if (currentTime >= 0 && currentTime < 180) {
                return 0;
            } else if (currentTime >= 180 && currentTime <= 719) {
                return 720;
            } else if (currentTime >= 720 && currentTime < 900) {
                return 720;
            } else if (currentTime >= 900 && currentTime <= 1439) {
                return 0;
            }
            CameraLogger.logTrace(currentTime + " - " + value + "  not implement yet");

        } else if (value > 0 && value < 360) {
            if (currentTime >= 0 && currentTime <= 540) {
                return value;
            } else if (currentTime > 540 && currentTime <= 719) {
                return 720 + value;
            } else if (currentTime >= 720 && currentTime <= 1260) {
                return 720 + value;
            } else if (currentTime > 1260 && currentTime <= 1439) {
                return value;
            }
            CameraLogger.logTrace(currentTime + " - " + value + "  not implement yet");

        } else if (value >= 360 && value <= 720) {
            if (currentTime >= 0 && currentTime <= 180) {
                return 720 + value;
            } else if (currentTime > 180 && currentTime <= 719) {
                return value;
            } else if (currentTime >= 720 && currentTime <= 900) {
                return value;
            } else if (currentTime > 900 && currentTime <= 1439) {
                return 720 + value;
            }
            CameraLogger.logTrace(currentTime + " - " + value + "  not implement yet");

        }
        // A negative value, a value above 720, or a previous time outside 0..1439 ends here and
        // returns 0, midnight.
        CameraLogger.logTrace(currentTime + " - " + value + "  not implement yet");

        return 0;
    }


}
