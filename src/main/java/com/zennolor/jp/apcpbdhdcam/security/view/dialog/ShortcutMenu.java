/*
 * Shows a small side menu in a PopupWindow docked at the right edge (position 1) or left edge
 * (position 2), with only a strip minOffset wide visible while closed. Tapping the arrow, or
 * flinging toward the screen's middle, slides the menu open, and the reverse closes it. One
 * ObjectAnimator supplies a horizontal offset that onAnimationUpdate adds to anchorX, while state
 * tracks closed, opening, open, closing and dismissed. Vertical placement is clamped between
 * bounds kept in the static CameraSettings.instanceCount and selectedIndex and stored through
 * setZoneIndex, so it is shared with other code. show must come first because it creates the
 * popup, and dismiss ends the instance by dropping the animator and gesture detector.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

@Deprecated
public class ShortcutMenu implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener
{
    private Context context = null;
    private PopupWindow popupWindow = null;
    private ObjectAnimator slideAnimator = null;
    private TextView topMenuText;
    private TextView manualText;
    private ImageView arrowButton;
    private View transparentButton;
    private CameraSettings settings;

    private int state = 0; // 0 = closed, 1 = opening, 2 = open, 3 = closing, 4 = dismissed
    private int position; // 1 = at the right edge, 2 = at the left edge
    /**
     * Popup x in the closed position, set by show; each animation frame is offset from it.
     */
    private int anchorX = 0;
    /**
     * Measured in createPopup; the slide distance and the bottom adjustment in onAnimationUpdate
     * depend on them.
     */
    private int popupWidth = 0, popupHeight = 0;
    private GestureDetector gestureDetector = null;
    private boolean compactMode = false;
    private float lastTouchY = 0;
    private ShortcutMenuListener menuListener = null;
    /**
     * Drag state for the arrow: vertical movement is summed here until it reaches dragThreshold,
     * after which dragAllowed turns false and the popup follows the finger.
     */
    private float dragOffset = 0;
    private boolean dragAllowed = true;
    private int minOffset; // Minimum offset from the right side of the parent window
    private int verticalOffset; // Vertical offset from the selected instance (CameraSettings.selectedIndex-verticalOffset)
    private int dragThreshold; // Drag distance before the popup starts to follow vertically

    /**
     * Compact mode leaves out the arrow and the transparent area, keeping only the two text items.
     * The animator's target is the context; only its animated value is used, read in
     * onAnimationUpdate, and its range is set later in createPopup.
     */
    public ShortcutMenu(Context context, boolean compact) {
        this.context = context;
        this.compactMode = compact;
        settings = CameraSettings.getInstance();

        slideAnimator = ObjectAnimator.ofFloat(this.context, "translationX", 0f);
        slideAnimator.addUpdateListener(this);
        slideAnimator.addListener(this);

        // dp to pixel
        minOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39f, this.context.getResources().getDisplayMetrics());
        // Each value is truncated to whole pixels; at a density of 2.0 the 39, 58 and 40 dp values
        // become 78, 116 and 80 px.
        verticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58f, this.context.getResources().getDisplayMetrics());
        dragThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, this.context.getResources().getDisplayMetrics());

        // Every callback returns false, so the detector never consumes an event, the arrow view
        // still handles it, and the arrow's click listener keeps working.
        gestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Reports each touch-down on the arrow to the listener, if one is set.
                if(menuListener != null)
                    menuListener.onTouchDown();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis decides the direction, and that axis must travel more than
                    // 80 px at more than 80 px per second. For example, diffX -120, diffY 30 and
                    // velocityX -500 give a left swipe.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 80 && Math.abs(velocityX) > 80) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > 80 && Math.abs(velocityY) > 80) {
                            if (diffY > 0) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any exception while reading the events is printed and the fling is ignored.
                    exception.printStackTrace();
                }
                return false;
            }
        });
    }

    //
    // Update the popup position at x, keeping y within the bounds
    //
    private void updatePopupPosition(int x) {
        if (popupWindow == null)
            return;
        
        // Clamps y to the range from top to bottom minus verticalOffset, using the bounds from
        // setBounds. With top 100, bottom 900 and verticalOffset 116, a y of 850 becomes 784 and a
        // y of 50 becomes 100. A top of 0 turns the upper clamp off.
        int y = settings.getLastSelectedBase();
        if (CameraSettings.instanceCount > 0 && CameraSettings.instanceCount > y) {
            y = CameraSettings.instanceCount;
        } else if (CameraSettings.selectedIndex > verticalOffset && CameraSettings.selectedIndex < verticalOffset + y) {
            y = CameraSettings.selectedIndex - verticalOffset;
        }
        
        settings.setZoneIndex(y);
        popupWindow.update(x, y, popupWidth, popupHeight);
    }
    
    /**
     * Rejects negative values or a top that is not below bottom and keeps the old bounds; for
     * example, top 200 with bottom 200 is logged and ignored. The bounds live in static fields, so
     * they affect every instance and every other reader of CameraSettings.
     */
    private void setBounds(int top, int bottom) {
        if (top < 0 || bottom < 0 || top >= bottom) {
            CameraLogger.logErrorTrace("invalid parameter top=" + top + " bottom=" + bottom);
            return;
        }
        
        CameraSettings.instanceCount = top;
        CameraSettings.selectedIndex = bottom;
    }

    //-----------------------------------------------------------
    // Manual layout, touch event, etc
    //-----------------------------------------------------------
    private void onSwipeRight() {
        // A right swipe opens a closed left-edge menu and closes an open right-edge menu;
        // onSwipeLeft mirrors this.
        if (position == 2 ? state == 0 : state == 2) {
            toggleSlide();
        }
    }

    private void onSwipeLeft() {
        if (position == 1 ? state == 0 : state == 2) {
            toggleSlide();
        }
    }

    private void onSwipeUp() {
    }

    private void onSwipeDown() {
    }

    /**
     * Called only from show when no popup exists, and it uses slideAnimator, so it cannot run
     * after dismiss.
     */
    private void createPopup() {
        CameraLogger.logTrace("createPopup");

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.shortcut_menu, null);
        topMenuText = (TextView)view.findViewById(R.id.text_topmenu);
        manualText = (TextView)view.findViewById(R.id.text_manual);

        if (!compactMode) {
            arrowButton = (ImageView)view.findViewById(R.id.button_arrow);
            transparentButton = (View)view.findViewById(R.id.button_transparent);

            // The left-edge layout swaps the bar background, pins the arrow group to the top right
            // with an 8 dp right margin and uses the other arrow image.
            if (position == 2) {
                LinearLayout bar = (LinearLayout)view.findViewById(R.id.layout_bar);
                bar.setBackgroundResource(R.drawable.sc_back_l);

                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity = Gravity.RIGHT | Gravity.TOP;
                fl.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, this.context.getResources().getDisplayMetrics());
                fl.leftMargin = 0;

                RelativeLayout buttonLayout = (RelativeLayout)view.findViewById(R.id.layout_button);
                buttonLayout.setLayoutParams(fl);
                arrowButton.setImageResource(R.drawable.sc_arrow_gt);
            }

            arrowButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Vertical drag works only while closed, and delta is positive when the finger
                    // moves up. Moves are summed in dragOffset until the total reaches
                    // dragThreshold. After that, each move subtracts delta from
                    // getLastSelectedBase, stores the result with setZoneIndex and calls
                    // updatePopupPosition. With an 80 px threshold, upward moves of 30, 30 and 30
                    // give totals of 30 and 60, then 90 starts the follow with that third move.
                    // dragOffset is cleared only when the threshold is passed, so a short drag
                    // carries its total into the next touch.
                    if (state == 0) {   // closed

                        switch(event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            dragAllowed = true;
                            lastTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float delta = lastTouchY - event.getRawY();
                            if (dragAllowed && Math.abs(dragOffset + delta) < dragThreshold) {
                                dragOffset += delta;
                                lastTouchY = event.getRawY();
                            } else {
                                dragAllowed = false;
                                dragOffset = 0;
                                settings.setZoneIndex(settings.getLastSelectedBase() - (int) delta);
                                updatePopupPosition(anchorX);
                                lastTouchY = event.getRawY();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            dragAllowed = true;
                            lastTouchY = event.getRawY();
                            break;
                        }
                    }

                    // The detector sees every event in every state, so flings work whether the
                    // menu is open or closed.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            arrowButton.setOnClickListener(this);

            transparentButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent _event) {
                    // Forwards a copy of each touch with its location replaced by raw screen
                    // coordinates, so the listener gets positions that do not depend on where the
                    // popup sits. It returns true, consuming every touch on this area.
                    if (menuListener != null) {
                        MotionEvent event = MotionEvent.obtain(_event);
                        event.setLocation(_event.getRawX(), _event.getRawY());
                        menuListener.dispatchTouchEvent2(event);
                    }

                    return true;
                }
            });
        }

        view.findViewById(R.id.text_topmenu).setOnClickListener(this);

        // With settings flag 8, the manual item is invisible but keeps its space, and it gets no
        // click listener.
        if(CameraSettings.getInstance().hasFlagSet(8)) {
            manualText.setVisibility(View.INVISIBLE);
        }
        else {
            manualText.setOnClickListener(this);
        }

        // UNSPECIFIED specs give the layout its natural size. The slide range is popupWidth minus
        // minOffset: with a 400 px popup and a 78 px minOffset, the menu moves 322 px, from a 78
        // px strip to fully shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        slideAnimator.setFloatValues(0.0f, popupWidth - minOffset);
        popupWindow = new PopupWindow(view);
        // Clipping is off, so the closed popup may sit partly past the screen edge. The window
        // takes no focus, so input stays with the window underneath, but it still receives
        // touches.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        // Dismissal by any route sets state 4, which blocks toggleSlide, onClick and the drag, and
        // it disables the arrow when there is one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CameraLogger.logInfo("onDismiss called");
                state = 4;

                if (arrowButton != null)
                    arrowButton.setEnabled(false);
            }
        });
    }

    //
    // Is the shortcut menu tappable
    //
    private boolean isInteractive() {
        return (state == 0 || state == 2);
    }

    //
    // Toggle the shortcut menu on or off
    //
    private void toggleSlide() {
        // Only state 0 opens and only state 2 closes; calls during an animation or after dismissal
        // do nothing. Opening fades both text items in over 300 ms while sliding them in from half
        // of minOffset on the edge side, the second starting 150 ms after the first. Closing only
        // reverses the slide, and onAnimationEnd moves the state on.
        switch (state) {
            case 0: {
                state = 1;

                if (position == 1) {
                    PropertyValuesHolder pvhRight = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, minOffset/2f, 0.0f);
                    PropertyValuesHolder pvhApha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(topMenuText, pvhRight, pvhApha);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(manualText, pvhRight, pvhApha);

                    // Alpha is set to 0 at once so the items stay hidden during their start delay
                    // instead of showing at full opacity.
                    topMenuText.setAlpha(0.0f);
                    manualText.setAlpha(0.0f);

                    objectAnimator.setDuration(300);
                    objectAnimator2.setDuration(300);
                    objectAnimator.setStartDelay(200);
                    objectAnimator2.setStartDelay(350);

                    objectAnimator.start();
                    objectAnimator2.start();
                } else {
                    PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -1f * minOffset/2f, 0.0f);
                    PropertyValuesHolder pvhApha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(topMenuText, pvhLeft, pvhApha);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(manualText, pvhLeft, pvhApha);

                    topMenuText.setAlpha(0.0f);
                    manualText.setAlpha(0.0f);

                    objectAnimator.setDuration(300);
                    objectAnimator2.setDuration(300);
                    objectAnimator.setStartDelay(200);
                    objectAnimator2.setStartDelay(350);

                    objectAnimator.start();
                    objectAnimator2.start();
                }

                slideAnimator.start();
                break;
            }
            case 2:
                slideAnimator.reverse();
                state = 3;
                break;
        }
    }

    //-----------------------------------------------------------
    // Callable public methods
    //-----------------------------------------------------------

    //
    // Dismiss the popup and release the animator and gesture detector
    //
    public void dismiss() {
        // After this call the instance cannot be shown again, because show would reach
        // createPopup, which uses slideAnimator. The popup's dismiss listener sets state 4.
        CameraLogger.logTrace("dismiss");

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        slideAnimator = null;
        gestureDetector = null;
    }

    //
    // Show the popup beside the given area of the parent view
    //
    public void show(View parentView, Rect clickPosition, int menuPosition, boolean onceClosed, InputMethodManager imm) {
        // A popup is built on first use; a reused one is reset to closed with fully opaque items,
        // since an earlier opening faded them. Bounds are refreshed from clickPosition only when
        // no input method is accepting text; otherwise the previous bounds stay.
        CameraLogger.logTrace("[show]" + " parent=" + parentView + " x=" + clickPosition.right + " y=" + clickPosition.bottom + "position=" + menuPosition);

        position = menuPosition;

        if (popupWindow == null) {

            createPopup();

        } else {

            state = 0;
            arrowButton.setImageResource((position == 1) ? R.drawable.sc_arrow_lt : R.drawable.sc_arrow_gt);

            topMenuText.setAlpha(1.0f);
            manualText.setAlpha(1.0f);
        }

        // 1. Calculate bounds
        if (imm == null || !imm.isAcceptingText())
             setBounds(clickPosition.top, clickPosition.bottom);

        // 2. Set the button to default position and state
        int x = (position == 1) ? clickPosition.right - minOffset : minOffset - popupWidth;
        int y = 0;

        // After a close, y centres the popup on clickPosition and lifts it by half of
        // verticalOffset if y stays non-negative: top 100 and bottom 500 give 300, then 242 with a
        // 116 px offset. Otherwise y is the last stored value, clamped as in updatePopupPosition
        // except that the upper clamp also applies when top is 0.
        if (onceClosed) {
            if (clickPosition.top >= 0 && clickPosition.bottom > clickPosition.top) {
                y = clickPosition.top + (clickPosition.bottom - clickPosition.top) / 2;
                if (y >= verticalOffset/2)
                    y -= verticalOffset/2;
            }
        } else {
            y = settings.getLastSelectedBase();

            if (CameraSettings.instanceCount > y) {
                y = CameraSettings.instanceCount;
            } else if (CameraSettings.selectedIndex > verticalOffset && CameraSettings.selectedIndex < verticalOffset + y) {
                y = CameraSettings.selectedIndex - verticalOffset;
            }
        }

        // If the window cannot be shown, the popup is dropped so the next show builds a new one,
        // and anchorX and the stored y stay unchanged.
        try {
            popupWindow.showAtLocation(parentView, 0, x, y);
        } catch (Exception e) {
            e.printStackTrace();

            popupWindow = null;
            return;
        }

        // The popup was created without a size, so the measured width and height are applied here.
        popupWindow.update(x, y, popupWidth, popupHeight);

        anchorX = x;
        settings.setZoneIndex(y);
    }

    //
    // Close the menu if it is open
    //
    public void toggleIfExtended() {
        CameraLogger.logTrace("mStateAnim:" + state);

        // Does nothing while opening, closing, closed or dismissed.
        if (state == 2) {
            toggleSlide();
        }
    }

    //-----------------------------------------------------------
    // Animation
    //-----------------------------------------------------------

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        CameraLogger.logTrace("onAnimationEnd");

        // Opening finished
        if (state == 1) {
            state = 2;

            arrowButton.setImageResource((position == 1) ? R.drawable.sc_arrow_gt : R.drawable.sc_arrow_lt);
            return;
        }

        // Closing finished
        if (state == 3) {
            state = 0;
            arrowButton.setImageResource((position == 1) ? R.drawable.sc_arrow_lt : R.drawable.sc_arrow_gt);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    //
    // Animation Update Handler
    //
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame moves x away from anchorX by the animated value, toward the screen's middle
        // for either edge. If the popup's bottom would pass the bottom bound, the stored y is
        // first set so the bottom meets it: bottom 900, popupHeight 300 and y 700 give 600.
        // updatePopupPosition then applies its clamp and moves the window.
        if (!animation.isRunning()) {
            return;
        }

        float value = (Float) animation.getAnimatedValue();
        int x = (position == 1) ? anchorX - (int) value : anchorX + (int) value;

        if (CameraSettings.selectedIndex > popupHeight && settings.getLastSelectedBase() + popupHeight > CameraSettings.selectedIndex) {
            settings.setZoneIndex(CameraSettings.selectedIndex - popupHeight);
        }

        updatePopupPosition(x);
    }

    @Override
    public void onClick(View view) {
        CameraLogger.logTrace("onClick");

        // Taps are ignored while opening, closing or dismissed. The manual item opens the address
        // in R.string.users_guide_address with an ACTION_VIEW intent, and the top-menu item
        // creates a ViewManager suspend state with target screen 4.
        if (!isInteractive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.button_arrow:
                toggleSlide();
                break;
            case R.id.text_manual:
                //Open the user manual
                Uri webpage = Uri.parse(context.getString(R.string.users_guide_address));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                context.startActivity(webIntent);
                break;
            case R.id.text_topmenu:
                ViewManager control = ViewManager.getInstance();
                control.createSuspendState();
                control.getSuspendState().setTargetScreen(4);
                break;
        }
    }
}
