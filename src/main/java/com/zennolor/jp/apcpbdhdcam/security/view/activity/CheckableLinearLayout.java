/*
 * Lets a layout act as a Checkable by passing every Checkable call to the first Checkable view
 * found beneath it once inflation ends; before that, or when no such view exists, it reports
 * unchecked and ignores changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that forwards the checked state to its first checkable child.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Set only in onFinishInflate, so views added to the layout later are never searched.
     */
    public Checkable checkableChild;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Depth-first, pre-order search: a Checkable view wins before its own children, and the first
     * match in child order ends the walk. The layout itself is skipped because it is Checkable
     * too; finding itself would make every delegated call recurse forever.
     */
    private Checkable findCheckable(View v) {
        if (v != this && v instanceof Checkable) {
            return (Checkable) v;
        }

        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int childCount = g.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Checkable c = findCheckable(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isChecked() {
        if (checkableChild != null) {
            return checkableChild.isChecked();
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the search sees the whole subtree.
        checkableChild = findCheckable(this);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (checkableChild != null) {
            checkableChild.toggle();
        }
    }

}
