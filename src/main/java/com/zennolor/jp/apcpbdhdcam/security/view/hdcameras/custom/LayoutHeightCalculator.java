/*
 * Computes vertical layout values for an activity's screen: where to place a card, how tall the
 * content area is, whether a scroll view's content overflows, and whether a navigation bar is
 * present. Callers first hand in the screen, header, card, round-image and bottom heights through
 * setLayoutHeights, and calculateCardTop then works from those stored values. Other methods query
 * the activity's window, display metrics and views directly. Display-size helpers compare the
 * usable size with the real full size, and the difference shows a navigation bar.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.lang.reflect.InvocationTargetException;

public class LayoutHeightCalculator {

    private Activity activity;

    private int headerHeight;
    private int screenHeight;

    private int cardHeight;

    private int roundImageHeight;

    private int bottomHeight;

    /**
     * The activity is kept for its window manager, resources, action bar and view lookups, which
     * every instance method uses.
     */
    public LayoutHeightCalculator(Activity activity) {
        this.activity = activity;
    }


    /**
     * Usable display size, which leaves out areas such as a navigation bar; hasNavigationBar
     * compares it with getRealDisplaySize.
     */
    private Point getDisplaySize(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point outPoint = new Point();

            display.getSize(outPoint);

        return outPoint;
    }

    /**
     * Get Navigation bar height
     *
     * @return height of navigation bar
     */
    private int getNavigationBarHeight2() {
        // The navigation bar height is the real display height minus the usable height, for
        // example 1920 - 1794 = 126; below API 17 there is no getRealMetrics, so 0 is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            this.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    private Point getRealDisplaySize(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point outPoint = new Point();
        // On API 17 and above the real size comes straight from getRealSize; on API 16 it is read
        // through reflection, and any failure is only logged, leaving the point at (0, 0); below
        // API 16 it also stays (0, 0).
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outPoint);
        }
        else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                outPoint.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                outPoint.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }
            catch (IllegalAccessException e) {CameraLogger.logWarn("ERROR: " + e.getMessage());}
            catch (InvocationTargetException e) {CameraLogger.logWarn("ERROR: " + e.getMessage());}
            catch (NoSuchMethodException e) {CameraLogger.logWarn("ERROR: " + e.getMessage());}
        }

        return outPoint;
    }

    public int calculateCardTop() {

        CameraLogger.logTrace(" >>> heightScreen = " + screenHeight);
        CameraLogger.logTrace(" >>> mHeightOfHeader = " + headerHeight);
        CameraLogger.logTrace(" >>> mHeightOfBottom = " + bottomHeight);
        CameraLogger.logTrace(" >>> mHeightOfCard = " + cardHeight);
        CameraLogger.logTrace(" >>> mHeightOfRoundImage =  " + roundImageHeight);

        int y;
        int h1 = screenHeight - bottomHeight;
        CameraLogger.logTrace(" >>> h1 = " + h1);

        // Because h1 + bottomHeight equals screenHeight, y centres the card on the whole screen:
        // screen 1920 and card 800 give 960 - 400 = 560.
        y = (h1 + bottomHeight) / 2 - cardHeight / 2;

        CameraLogger.logTrace(" >>> y = " + y);

        // If a centred card would reach into the bottom area it is placed at 0 instead: with
        // bottom 300, 560 + 800 = 1360 is within 1620, so the check passes.
        if ((y + cardHeight) > (screenHeight - bottomHeight)) {
            CameraLogger.logTrace(" >>> return case 1 ");
            return 0;
        }

        // shadow_height is only logged and does not affect the returned position.
        int shadow_height = (cardHeight - roundImageHeight)/3;
        CameraLogger.logTrace(" >>> shadow_height: " + shadow_height);

        // The visible action bar's height is added to the stored header height, so each call grows
        // it until setLayoutHeights sets it again.
        if (this.activity.getActionBar() != null && this.activity.getActionBar().isShowing()) {
            this.headerHeight += this.activity.getActionBar().getHeight();
        }

        if (y < headerHeight) {
            CameraLogger.logTrace(" >>> return case 2 ");
            return 0;
        }

        return y;
    }
    
    public int getContentHeight(boolean isShowNavigationBar) {
        
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        
        CameraLogger.logTrace(" height = " + height);
        CameraLogger.logTrace(" isShowNavigationBar = " + isShowNavigationBar);
        CameraLogger.logTrace(" getNavigationBarHeight() = " + getNavigationBarHeight2());
        CameraLogger.logTrace(" getStatusBarHeight() = " + getStatusBarHeight3());
        
        // With the navigation bar shown only the status bar is taken off; otherwise the bar's
        // height is added back, for example 1794 + 126 - 72 = 1848.
        if (isShowNavigationBar) {
            height = height - getStatusBarHeight3();
        } else {
            height = height + getNavigationBarHeight2() - getStatusBarHeight3();
        }
        return height;
    }

    public void setLayoutHeights(int screenHeight, int headerHeight, int cardHeight, int heightOfRoundedImage, int heightOfBottom) {
        this.screenHeight = screenHeight;
        this.headerHeight = headerHeight;
        this.roundImageHeight = heightOfRoundedImage;
        this.cardHeight = cardHeight;
        this.bottomHeight = heightOfBottom;
    }

    /**
     * The view is cast to ScrollView, and only its first child is measured; with no child it never
     * reports overflow.
     */
    public boolean isScrollOverflowing(int resourceId) {
        ScrollView scrollView = (ScrollView) activity.findViewById(resourceId);

        View child = scrollView.getChildAt(0);

        if (child != null) {
            int childHeight = child.getHeight();

            // Content overflows when the child height plus top and bottom padding is more than the
            // scroll view's own height.
            if (scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasNavigationBar(Context context) {
        final Point displaySize = getDisplaySize(context);
        final Point realDisplaySize = getRealDisplaySize(context);

        final String log;
        final boolean retVal;

        // A smaller usable width means the bar is on the side, and a smaller usable height means
        // it is at the bottom; if the real size stayed (0, 0) neither test holds and false is
        // returned.
        if (displaySize.x < realDisplaySize.x) {
            retVal = true;
            log = "navigation bar on the side";
        }
        else if (displaySize.y < realDisplaySize.y) {
            retVal = true;
            log = "navigation bar at the bottom";
        }
        else {
            retVal = false;
            log = "navigation bar is not present";
        }

        CameraLogger.logTrace(log);
        return retVal;
    }
    
    public int getStatusBarHeight3() {
        int result = 0;
        // The height comes from the platform's status_bar_height dimension in pixels; 0 is
        // returned when the lookup finds no resource id.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getViewMeasuredHeight(int resourceId) {
        
        int[] location = new int[2];

        View view = activity.findViewById(resourceId);
        // The view is measured with no size limit, so the height is what its content asks for, not
        // the laid-out height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getLocationOnScreen(location);

        return view.getMeasuredHeight();
    }
}
