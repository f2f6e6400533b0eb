/*
 * Spinner subclass that reports when its drop-down opens and closes. A click sets the opened flag
 * and notifies the optional listener before the base class shows the list. When the window regains
 * focus while the flag is set, the list is treated as dismissed: the flag is cleared and the
 * listener is told it closed. Callers can either poll isOpened or register a
 * SpinnerEventsListener.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class HdcamerasDropdown extends Spinner {

    /**
     * Callback pair fired from performClick and from the focus-regained path.
     */
    public interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }

    // flag to know drop-down list's status
    private boolean opened = false;

    // listener for drop-down list
    private SpinnerEventsListener listener;

    public HdcamerasDropdown(Context context) {
        super(context);
    }

    public HdcamerasDropdown(Context context, int mode) {
        super(context, mode);
    }

    public HdcamerasDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdcamerasDropdown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HdcamerasDropdown(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HdcamerasDropdown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public HdcamerasDropdown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
    }

    /**
     * Function to perform close of drop-down list
     */
    private void handleSpinnerClosed() {
        // The flag is cleared before the callback, so a listener that queries isOpened sees false.
        opened = false;
        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }

    /**
     * Getter for status of drop-down list
     * @return true : drop-down list is opening
     *         false : drop-down list is not opening
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Override onWindowFocusChanged
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returning to this window while opened is set is taken to mean the list was
        // dismissed; focus changes while the list is not open are ignored.
        if (isOpened() && hasFocus) {
            handleSpinnerClosed();
        }
    }

    @Override
    public boolean performClick() {
        // Set before the listener call and before super, so both see the list as open.
        opened = true;

        if (listener != null) {
            listener.onSpinnerOpened(this);
        }

        return super.performClick();
    }

    /**
     * setter for listener of drop-down list events
     * @param listener
     */
    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        // Replaces any previous listener; passing null turns notifications off, since both
        // callbacks are null-checked.
        this.listener = listener;
    }
}
