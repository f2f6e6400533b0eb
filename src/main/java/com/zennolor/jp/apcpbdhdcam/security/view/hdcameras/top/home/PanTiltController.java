/*
 * Maps touches on a video view to pan and tilt targets for the motor and keeps the digital zoom
 * state. attachView reads the view size once posted and on every layout change; each read
 * recomputes videoToViewScale and clamps the zoom centre. onMove and onPinch shift the centre and
 * scale. calculatePointFromEvent turns a tap into a rounded pair based on the camera's current
 * values in CameraSettings, or null when the tap falls outside the image.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.view.View;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

public class PanTiltController {
    private CameraSettings settings = CameraSettings.getInstance();
    private float centerX;
    private float centerY;
    private float viewWidth;
    private float viewHeight;
    private float videoWidth;
    private float videoHeight;
    private float videoToViewScale;
    private float scale;
    private View view;
    private String cameraId = "";
    private boolean interactive = false;

    public static class Point2{
        public int x;
        public int y;
        public Point2(){
        }
        public Point2(int x, int y){
            this.x = x;
            this.y = y;
        }
    }

    /**
     * コンストラクタ
     * @param view 操作対象となるView
     * @param videoWidth ビデオの幅
     * @param videoHeight ビデオの高さ
     * @param cameraId カメラID
     */
    public PanTiltController(View view, float videoWidth, float videoHeight, String cameraId) {
        attachView(view);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.cameraId = cameraId;
        scale = 1;
        // viewWidth and viewHeight are still 0 here, so the centre starts at 0,0; the first size
        // update clamps it. At scale 1 the minimum and maximum centre are both half the view, so
        // the centre lands in the middle.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * 指定した位置までパンチルトするモーターパラメーターのPair値を計算します。
     * @param targetX View内でのX座標
     * @param targetY View内でのY座標
     * @return モーターパラメーターのPair値
     */
    private Point2 calculatePoint(float targetX, float targetY) {
        CameraLogger.logTrace("START Request 30326 x = " + targetX + ", y = " + targetY + ", centerX = " + centerX + ", centerY = " + centerY);

        float dx;
        float dy;
        // The first pass measures from the zoom centre, in video pixels, only to test whether the
        // tap lands on the image.
        dx = centerX - targetX;
        dy = centerY - targetY;
        CameraLogger.logTrace("Request 30326 dx = " + dx + ", dy = " + dy);
        CameraLogger.logTrace("Request 30326 scale = " + scale + ", scaleVideoAndView = " + videoToViewScale);

        float ax = (dx / scale) * videoToViewScale;
        float ay = (dy / scale) * videoToViewScale;

        CameraLogger.logTrace("Request 30326 ax = " + ax + ", ay = " + ay);

        // For example, with a 1280x720 video on a 640x360 view the scale is 2, and a tap at x=640
        // with centre 320 gives ax=-640, exactly half the width, so it still counts as inside.
        if (Math.abs(ax) > videoWidth / 2 || Math.abs(ay) > videoHeight / 2) {
            // 画像範囲外タップ時は後続処理しない
            return null;
        }

        // The second pass measures from the middle of the view, not from the zoom centre, and that
        // offset drives the motor.
        dx = (viewWidth / 2) - targetX;
        dy = (viewHeight / 2) - targetY;
        CameraLogger.logTrace("Request 30326 vx = " + dx + ", vy = " + dy);
        CameraLogger.logTrace("Request 30326 scale = " + scale + ", scaleVideoAndView = " + videoToViewScale);

        ax = (dx / scale) * videoToViewScale;
        ay = (dy / scale) * videoToViewScale;
        CameraLogger.logTrace("Request 30326 vax = " + ax + ", vay = " + ay);

        final float fieldOfViewX = 54.4f;
        final float fieldOfViewY = 31.3f;
        final float limitX = 153f;
        final float limitY = 29f;

        // The offset in video pixels becomes field-of-view units: offset times 54.4 divided by
        // video width. A tap at x=0 in the case above gives 640*54.4/1280 = 27.2.
        ax *= fieldOfViewX;
        ay *= fieldOfViewY;

        ax /= videoWidth;
        ay /= videoHeight;

        CameraLogger.logTrace("Request 30326 cx = " + ax + ", cy = " + ay);
        CameraLogger.logTrace("Request 30326 xcurrentcamera = " + settings.getDataInterfaceVersion(cameraId) + ", ycurrentcamera = " + settings.getCameraPosValue(cameraId));

        // Whatever settings.getDataInterfaceVersion returns for this camera is used as the current
        // X and getCameraPosValue as the current Y. X subtracts the offset and Y adds it, and the
        // results are clamped to ±153 and ±29.
        float pointX = settings.getDataInterfaceVersion(cameraId) - ax;
        float pointY = settings.getCameraPosValue(cameraId) + ay;

        pointX = pointX > limitX ? limitX : pointX;
        pointX = pointX < -limitX ? -limitX : pointX;
        pointY = pointY > limitY ? limitY : pointY;
        pointY = pointY < -limitY ? -limitY : pointY;

        CameraLogger.logTrace("Request 30326 pointX = " + pointX + ", pointY = " + pointY);
        CameraLogger.logTrace("END Request 30326 pointX = " + Math.round(pointX) + ", pointY = " + Math.round(pointY));

        // Math.round on a float returns an int, so both values round half up.
        return new Point2(Math.round(pointX), Math.round(pointY));
    }

    /**
     * Viewの追加
     * @param view 操作対象のView
     */
    private void attachView(View view) {
        this.view = view;

        // refresh the size after layout and on every layout change
        view.post(new Runnable() {
            @Override
            public void run() {
                updateViewSize();
            }
        });

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateViewSize();
            }
        });
    }

    /**
     * ViewまたはVideoのサイズ更新
     */
    private void updateViewSize() {
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        // Video pixels per view pixel on the axis that limits the fit: 1280x720 on 640x480 gives
        // max(2, 1.5) = 2. A zero view size gives Infinity here, not an exception.
        videoToViewScale = Math.max(videoWidth / viewWidth, videoHeight / viewHeight);
        CameraLogger.logTrace("widthOfVideo = " + videoWidth + " ,heightOfVideo = " + videoHeight + ", widthOfView = " + viewWidth + ", heightOfView = " + viewHeight);
        clampCenter();
    }

    /**
     * ビデオや画面サイズからViewの中心位置の許可範囲を算出します。
     * 範囲外が指定されたときは、範囲で一番近い値に変更されます。
     */
    private void clampCenter() {
        // Keeps each centre coordinate between viewSize - max and max, where max is half the
        // zoomed image or half the view, whichever is larger.
        float max, min;
        max = maxCenterX();
        min = minCenterX();
        if (centerX > max) centerX = max;
        else if (centerX < min) centerX = min;

        max = maxCenterY();
        min = minCenterY();
        if (centerY > max) centerY = max;
        else if (centerY < min) centerY = min;
    }

    // avoid external edge in X
    private float minCenterX() {
        return viewWidth - maxCenterX();
    }

    // avoid external edge in Y
    private float minCenterY() {
        return viewHeight - maxCenterY();
    }

    // the maximum value of coordinate the point of View's center
    private float maxCenterX() {
        // At scale 2 with a 1280-wide video, scale 2 and a 640-wide view, the image spans 1280
        // view pixels, so max is 640, min is 0 and the centre may move from 0 to 640.
        return Math.max(viewWidth / 2, (videoWidth * scale / videoToViewScale) / 2);
    }

    // the maximum value of coordinate the point of View's center
    private float maxCenterY() {
        return Math.max(viewHeight / 2, (videoHeight * scale / videoToViewScale) / 2);
    }

    /**
     * デジタルズームの拡大率取得
     * @return デジタルズームの拡大率
     */
    public float getScale() {
        return scale;
    }

    /**
     * View内のXY座標を指定が必要
     * @param p View内のXY座標
     * @return モーターパラメーターのPair値、座標範囲外のときはnull
     */
    public Point2 calculatePointFromEvent(TouchHandler.Point2 p) {
        return calculatePoint(p.x, p.y);
    }

    /**
     * ドラッグ操作があったとき
     * @param e ドラッグ操作情報
     */
    public void onMove(TouchHandler.DragState e) {
        // Drag deltas are added in view pixels, without dividing by scale.
        centerX += e.dx;
        centerY += e.dy;
        clampCenter();
        CameraLogger.logTrace("onMove centerX = " + centerX + ", centerY = " + centerY);
    }

    /**
     * ピンチ操作があったとき
     * @param e ピンチ操作の情報
     */
    public void onPinch(TouchHandler.PinchState e, float pinchFactor) {
        // Scale stays between 1 and 8, but the centre shift below uses the raw pinchFactor even
        // when the clamp cut the scale.
        scale *= pinchFactor;
        if (scale > 8) scale = 8;
        else if (scale < 1) scale = 1;

        // keep center when zoomed or shrunk
        float dx = centerX - e.middle.x;
        float dy = centerY - e.middle.y;
        // For example, centre 320, pinch middle 200 and factor 2 give dx=120, so the centre moves
        // by 120-60 to 380 before clamping.
        centerX += dx - (dx / pinchFactor);
        centerY += dy - (dy / pinchFactor);

        clampCenter();
        CameraLogger.logTrace("onPinch centerX = " + centerX + ", centerY = " + centerY + ", scale = " + scale);
    }

    /**
     * Viewがタッチを受け付けるか否か
     * @param interactive タッチを受け付ける場合はTrue、受け付けない場合はFalse
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * デジタルズームの拡大率をリセットします。
     */
    /** Reads the view and video sizes again (after a rotation). */
    public void refresh() {
        updateViewSize();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        updateViewSize();
    }

    private boolean landscape = false;

    public void resetScale() {
        CameraLogger.logTrace("resetScale");
        // Only the scale is reset; the centre stays as it is until the next size update, move or
        // pinch clamps it.
        scale = 1;
    }
}
