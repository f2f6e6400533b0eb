/*
 * Wraps a main child view supplied by a subclass in a RelativeLayout. When the styled attributes
 * enable it, the class also overlays an image badge that shows whether any observed firmware
 * target has an update available. Base-station and camera targets are passed to a private
 * FirmUpdateObserver, which filters firmware manager callbacks and answers the queries that decide
 * the badge state. The badge is laid out against the main view's id, and the observer is
 * registered with the manager on attach and unregistered on detach. Status callbacks are forwarded
 * to an optional FwUpdateStatusListener.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;

public abstract class FirmUpdateBaseView<T extends View> extends RelativeLayout implements FirmUpdateObserver.ObserverListener {

    /**
     * Holds this view's target lists; it is registered with the manager only while attached, and
     * only if a badge exists.
     */
    private FirmUpdateObserver observer = new FirmUpdateObserver();
    private FwUpdateStatusListener statusListener;

    private int gravity;
    private int endMargin;
    private ImageView badgeView;
    /**
     * When true, showBadgeIfEnabled can force the badge visible even when no update is available.
     */
    private boolean granTop;

    /**
     * Reads no attributes, so neither a main view nor a badge is added and badgeView stays null;
     * the null checks in updateBadge, onAttachedToWindow and onDraw then return early.
     */
    public FirmUpdateBaseView(Context context) {
        super(context);
    }

    public FirmUpdateBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdate, 0, 0);
        applyAttributes(a);
    }

    public FirmUpdateBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdate, defStyleAttr, 0);
        applyAttributes(a);
    }

    @TargetApi(21)
    public FirmUpdateBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdate, defStyleAttr, defStyleRes);
        applyAttributes(a);
    }


    /**
     * Called from the constructor through applyAttributes before the subclass constructor body
     * runs, so implementations must create the view lazily rather than rely on their own
     * initialized fields.
     */
    abstract T getMainView();

    /**
     * AttributeSetを適用.
     */
    private void applyAttributes(TypedArray a) {
        // Added first so it is the first child, and the badge added later is drawn above it.
        this.addView(getMainView());

        // Index 3 switches the badge on and defaults to true; index 0 is the bit mask read in
        // onAttachedToWindow, index 1 a raw end margin in pixels, and index 2 the badge drawable.
        if (a.getBoolean(3, true)) {
            gravity = a.getInteger(0, Gravity.START);
            endMargin = a.getInteger(1, 0);
            badgeView = new ImageView(getContext());
            badgeView.setImageDrawable(a.getDrawable(2));
            addView(badgeView);
            // The listener is set only when a badge exists, so views without a badge never forward
            // status callbacks to statusListener.
            observer.setListener(this);
            // No targets exist yet and granTop is still false, so the badge starts INVISIBLE.
            updateBadge();
        }
    }


    /**
     * 更新バッジの表示状態を設定する
     */
    private void updateBadge() {
        if (badgeView == null) {
            return;
        }
        // Visible when any enabled target reports an update, but disabled as soon as the manager
        // already holds an UpdateStatus for any observed target.
        if (observer.hasUpdateAvailable()) {
            badgeView.setVisibility(VISIBLE);
            badgeView.setEnabled(!observer.hasFirmwareInfo());
        } else {
            badgeView.setVisibility(INVISIBLE);
        }
        // Runs after the branch above so it can override an INVISIBLE result; it never hides the
        // badge.
        showBadgeIfEnabled();
    }

    /**
     * Badgeの表示状態を設定値をもとに設定する。
     */
    public void showBadgeIfEnabled() {
        if (!granTop) {
            return;
        }

        if (DeviceRepository.getInstance().isReductionBadgeUnchecked()) {
            badgeView.setVisibility(VISIBLE);
        }
    }


    /**
     * UpdateListenerの変更通知
     */
    @Override
    public void onStatusUpdated(UpdateStatus status) {
        if(statusListener !=null) {
            statusListener.onUpdateStatus(status);
        }
    }

    /**
     * Adds a base-station target, and the observer throws NullPointerException for a null target
     * or a null vianaId. The badge is not recomputed until the next invalidate, draw or reset
     * callback.
     */
    public void addTarget(FirmUpdateTarget target) {
        observer.addBsTarget(target);
    }

    public void clearTargets() {
        // Both lists are emptied and the badge is hidden at once, without waiting for a redraw.
        observer.clearBsTargets();
        observer.clearCameraTargets();
        if(badgeView != null) {
            badgeView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStatusReset(final UpdateStatus status) {
        // The badge refresh is queued on the view's UI thread and runs after this callback
        // returns, while the listener below is called immediately.
        post(new Runnable() {
            @Override
            public void run() {
                updateBadge();
            }
        });
        if(statusListener !=null) {
            statusListener.onUpdateStatus(status);
        }
    }

    public void addCameraTarget(FirmUpdateTarget target) {
        observer.addCameraTarget(target);
    }

    public int getBadgeVisibility() {
        return badgeView.getVisibility();
    }


    @Override
    public void invalidate() {
        super.invalidate();
        // Every invalidate re-evaluates the badge, which reads the repository and may parse camera
        // JSON each time.
        updateBadge();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (badgeView == null) {
            return;
        }
        // The badge was added to this RelativeLayout with default params, so they are
        // RelativeLayout.LayoutParams. addRule overwrites a rule of the same verb, so repeated
        // attaches do not stack rules.
        LayoutParams layoutParams = (LayoutParams) badgeView.getLayoutParams();

        // Example: a gravity of 0x90 sets bits 0x10 and 0x80, which aligns the badge to the main
        // view's top and right/end and applies endMargin on API 17 and later.
        int mainViewId = getMainView().getId();
        // gravity属性のフラグに応じてバッジの配置ルールを設定
        if ((gravity & 1) > 0) {
            layoutParams.addRule(CENTER_HORIZONTAL);
        }
        if ((gravity & 2) > 0) {
            layoutParams.addRule(CENTER_VERTICAL);
        }
        if ((gravity & 0x10) > 0) {
            layoutParams.addRule(ALIGN_TOP, mainViewId);
        }
        if ((gravity & 0x20) > 0) {
            layoutParams.addRule(ALIGN_BOTTOM, mainViewId);
        }
        if ((gravity & 0x40) > 0) {
            layoutParams.addRule(ALIGN_LEFT, mainViewId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(ALIGN_START, mainViewId);
            }
        }
        if ((gravity & 0x80) > 0) {
            layoutParams.addRule(ALIGN_RIGHT, mainViewId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(ALIGN_END, mainViewId);
                // Applied only here, so endMargin has no effect unless bit 0x80 is set on API 17
                // or later.
                layoutParams.setMarginEnd(endMargin);
            }
        }
        badgeView.setLayoutParams(layoutParams);
        // Reached only past the null check above, so a view without a badge never listens to the
        // manager; unregister on detach is still called.
        observer.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        observer.unregister();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeView == null) {
            return;
        }
        updateBadge();
    }

    /**
     * Takes effect on the next updateBadge call, not immediately.
     */
    public void setGranTop(boolean granTop) {
        this.granTop = granTop;
    }


    public void setFwUpdateStatusListener(FwUpdateStatusListener statusListener){
        this.statusListener = statusListener;
    }

    public interface FwUpdateStatusListener{
        void onUpdateStatus(UpdateStatus status);
    }
}
