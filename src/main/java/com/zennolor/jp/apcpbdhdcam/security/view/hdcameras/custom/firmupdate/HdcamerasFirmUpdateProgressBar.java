/*
 * Shows the firmware update progress of one base station or one camera, using a layout with a
 * primary text, a progress bar and a secondary text. Choosing a target with setObserveBs or
 * setObserveCamera replaces the observer's targets and restores the current progress from the
 * manager. Attach and detach register and unregister the observer for live updates. Running-status
 * callbacks animate the bar. Reaching 100 percent, or restoring a rebooting status, posts a task
 * that swaps the bar for the secondary text and then moves the view back to its old Y position
 * once layout allows.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;

public class HdcamerasFirmUpdateProgressBar extends RelativeLayout implements FirmUpdateObserver.ObserverListener {

    private FirmUpdateObserver observer = new FirmUpdateObserver();
    /**
     * Set together with observeType by the setObserve methods; restoreProgress reads both.
     */
    private FirmUpdateTarget observeTarget;
    private ObserveType observeType;
    private TextView primaryText;
    private TextView secondaryText;
    private ProgressBar progressBar;
    private View contentView;
    /**
     * Non-null only after a secondary text has been given by attribute or setter; restoreProgress
     * also replaces it on reboot.
     */
    private Runnable secondaryTextTask;

    public HdcamerasFirmUpdateProgressBar(Context context) {
        super(context);
        initView(context, null);
    }

    public HdcamerasFirmUpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HdcamerasFirmUpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public HdcamerasFirmUpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * 進捗ステータスを復元する。
     */
    private void restoreProgress() {
        // Returns when no target has been chosen yet, leaving the bar untouched.
        if (observeType == null) {
            CameraLogger.logTrace("mType is null. return.");
            return;
        }
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        UpdateStatus status = null;
        switch (observeType) {
            case TYPE_BS:
                CameraLogger.logTrace("restoreProgress target is BS.");
                status = manager.getBaseStatus(observeTarget.getVianaId());
                break;
            case TYPE_CAMERA:
                CameraLogger.logTrace("restoreProgress target is CAMERA.");
                status = manager.getCameraStatus(observeTarget.getVianaId(), observeTarget.getCameraNo());
                break;
            default:
                CameraLogger.logTrace("restoreProgress target is none.");
                break;
        }
        // When the manager holds no status, the bar keeps its current value.
        if (status == null) {
            CameraLogger.logTrace("FirmwareUpdateInformation is null.");
            return;
        } else {
            CameraLogger.logTrace("restore UpdatePercentage.");
            progressBar.setProgress(status.getUpdatePercentage());
            if (status.getRebootStatus() == 1) {
                // 再起動中の場合は100をセットし、テキストのみ表示する。
                progressBar.setProgress(100);

                // Replaces any task prepared earlier; the task itself returns without swapping if
                // the secondary text is empty.
                secondaryTextTask = getSecondaryTextTask();
                post(secondaryTextTask);
            }
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        CameraLogger.logTrace("HdcamerasFirmUpdateProgressBar init.");
        observer.setListener(this);
        // Inflating with this as root attaches the layout and returns this view, so the
        // findViewById calls search the inflated children.
        contentView = inflate(context, R.layout.hdcameras_firm_update_view, this);
        primaryText = (TextView) contentView.findViewById(R.id.txt_primary);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        secondaryText = (TextView) contentView.findViewById(R.id.txt_secondary);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdateProgressBar, 0, 0);
        // Index 0 holds a string resource id; when it is present, the text is set and the swap
        // task is prepared.
        if (a.hasValue(0)) {
            secondaryText.setText(a.getResourceId(0, 0));
            secondaryTextTask = getSecondaryTextTask();
        }
        a.recycle();
    }

    private Runnable getSecondaryTextTask() {

        // プログレスバーを隠し、下段テキストを表示するTask
        final HdcamerasFirmUpdateProgressBar view = this;
        return new Runnable() {
            @Override
            public void run() {
                CameraLogger.logTrace("mSecondaryTextView visibility change VISIBLE. Runnable#run.");
                if (TextUtils.isEmpty(secondaryText.getText())) {
                    CameraLogger.logTrace("mSecondaryTextView is empty.");
                    return;
                }
                // Position and on-screen bounds are captured before the bar is hidden, because
                // swapping the bar for the text changes the view's height and the surrounding
                // layout.
                final float startY = view.getY();
                final Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                progressBar.setVisibility(GONE);
                secondaryText.setVisibility(VISIBLE);
                // Stays registered until a layout pass in which the view fits, then removes itself
                // and restores the captured Y.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup scrollView = (ViewGroup) view.getParent();
                        Rect scrollBounds = new Rect();
                        scrollView.getGlobalVisibleRect(scrollBounds);
                        // 現在のview座標がbounds値より大きい場合は、レイアウト内に収まっていないため無視する。
                        int top = rect.top + view.getHeight();
                        int bottom = scrollBounds.top + scrollView.getHeight();
                        // Example: with rect.top 400 and a new height of 120, top is 520. A parent
                        // with visible top 100 and height 500 gives 600, so the view is restored.
                        // A parent height of 400 gives 500, so the check is retried on the next
                        // layout.
                        if (top > bottom) {
                            CameraLogger.logTrace("line is cut in half lengthwise. return.");
                            return;
                        }
                        CameraLogger.logTrace("self view position change.");
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        view.setY(startY);
                    }
                });
            }
        };
    }

    /**
     * 更新ステータスが変わると実行される処理
     */
    @Override
    public void onStatusUpdated(UpdateStatus status) {
        CameraLogger.logTrace("current Progress=" + progressBar.getProgress() + "/new Progress=" + status.getUpdatePercentage());

        // 更新実行中以外は処理を行わない
        if (status.getUpdateStatus() != 1) {
            CameraLogger.logTrace("onProgress not STATUS_UPDATE_RUNNING.(current Progress="
                    + progressBar.getProgress() + ").");
            // Because of this return, the text swap is reached only through a status of 1 at 100
            // percent, or through a rebooting restore.
            return;
        }

        // Animates the bar's progress property from its current value to the new percentage over
        // 500 ms, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", status.getUpdatePercentage());
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        if (status.getUpdatePercentage() == 100) {
            // Also set directly, so getProgress reads 100 before the animation finishes.
            progressBar.setProgress(100);
            CameraLogger.logTrace("UpdatePercentage finish.");

            if (secondaryTextTask != null) {
                // Posted rather than run, so the swap happens on the UI thread after this callback
                // returns.
                post(secondaryTextTask);
            }
        }
    }

    @Override
    public void onStatusReset(UpdateStatus status) {
        // do nothing.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Live callbacks arrive only while attached; progress missed while detached is restored
        // only when a setObserve method runs restoreProgress again.
        observer.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        observer.unregister();
    }

    public void setObserveBs(FirmUpdateTarget target) {
        // Both lists are cleared first so that only this one target is observed. A null target or
        // vianaId makes addBsTarget throw after the clearing, leaving no targets and the previous
        // observeType.
        observer.clearBsTargets();
        observer.clearCameraTargets();
        observer.addBsTarget(target);
        observeType = ObserveType.TYPE_BS;
        observeTarget = target;
        restoreProgress();
    }

    public void setObserveCamera(FirmUpdateTarget target) {
        observer.clearBsTargets();
        observer.clearCameraTargets();
        // The lists were just cleared, so no duplicate check can reject the target; only a null
        // target throws here.
        observer.addCameraTarget(target);
        observeType = ObserveType.TYPE_CAMERA;
        observeTarget = target;
        restoreProgress();
    }

    /**
     * 上段の表示文言を設定
     */
    public void setPrimaryText(int strId) {
        primaryText.setText(strId);
    }

    /**
     * 下段の表示文言を設定
     */
    public void setSecondaryText(int strId) {
        secondaryText.setText(strId);
        // Always rebuilds the task, so a later 100 percent status swaps in this text.
        secondaryTextTask = getSecondaryTextTask();
    }

    /**
     * 下段の表示文言を設定
     */
    public void setSecondaryText(CharSequence str) {
        secondaryText.setText(str);
        // A null string clears the task, so reaching 100 percent leaves the bar showing. An empty
        // string still builds a task, which returns without swapping.
        if (str != null){
            secondaryTextTask = getSecondaryTextTask();
        }else {
            secondaryTextTask = null;
        }
    }

    /**
     * プログレスバー表示かメッセージ表示か
     *
     * @param isFinished trueの場合はメッセージ表示
     */
    public void setVisibleView(boolean isFinished) {
        // Switches immediately, without the Y-position correction that the posted task performs.
        if (isFinished) {
            progressBar.setVisibility(GONE);
            secondaryText.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            secondaryText.setVisibility(GONE);
        }
    }

    /**
     * Selects which manager lookup restoreProgress uses for the current target.
     */
    private enum ObserveType {
        TYPE_BS,
        TYPE_CAMERA,
    }

}
