/*
 * Provides a text field that keeps the soft keyboard hidden, blocks the cut/copy/paste action mode
 * and reshapes accessibility text-change events. The constructor adds the no-suggestions flag and
 * installs a callback that refuses the selection menu. onFinishInflate, onFocusChanged and
 * onTouchEvent each ask InputMethodManager to hide the keyboard, because each of these points can
 * bring it up. sendAccessibilityEventUnchecked reports each text change as a single character
 * added or removed at the end of the text, and drops focus events.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * {@link EditText} that keeps the soft keyboard hidden and shows no text selection menu.
 * 
 */
public class DigitsEditText extends EditText {

    /**
     * Construct the control from an XML file.
     * 
     * Adds TYPE_TEXT_FLAG_NO_SUGGESTIONS to the input type.
     * 
     * @param context
     * @param attrs
     */
    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR keeps the input type bits set from XML and only adds the no-suggestions flag.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            // Returning false here makes the framework abandon the action mode, so no selection
            // menu appears.
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                // 截剪，复制，粘贴菜单不用显示
                return false;
            }


            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                return false;
            }


            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                return false;
            }


            public void onDestroyActionMode(final ActionMode mode) {
            }
        });

    }


    @Override
    protected void onFinishInflate() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
            imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onFinishInflate();
    }


    @Override
    protected void onFocusChanged(final boolean focused, final int direction,
            final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // super runs first so the normal cursor placement happens; any keyboard it brings up is
        // then hidden, and super's result is passed on.
        boolean result = super.onTouchEvent(event);

        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return result;
    }


    @Override
    public void sendAccessibilityEventUnchecked(final AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            int afterLength = event.getAddedCount();
            int beforeLength = event.getRemovedCount();

            // テキストに変化がない場合は通知しない
            if (afterLength == beforeLength) {
                return;
            } else if (afterLength > beforeLength) {
                // A growth is reported as one added character at the end of the old text. Example:
                // before text "12", pasting "345" gives added 3 and removed 0, which is sent as
                // added 1 at fromIndex 2.
                event.setRemovedCount(0);
                // 追加は1文字として通知する
                event.setAddedCount(1);
                event.setFromIndex(event.getBeforeText().length());
            } else {
                // A shrink is reported as one removed character just before the end of the old
                // text. Example: before text "123", deleting one digit is sent as removed 1 at
                // fromIndex 2.
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(event.getBeforeText().length() - 1);
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            // Focus events are dropped here and never reach super.
            return;
        }
        super.sendAccessibilityEventUnchecked(event);
    }

}
