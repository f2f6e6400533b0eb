/*
 * Draws a movable, resizable crop rectangle over a shaded background and maps it onto a 16 by 12
 * grid whose cell size is the minimum side length. points[0] holds the top-left corner, and
 * together with sideX and sideY it is the source of the handle midpoints and other corners that
 * layoutHandles and setTopLeft derive. onTouchEvent starts a drag on ACTION_DOWN, picking an edge
 * handle or the interior and recording the finger offset. Each move resizes or shifts the
 * rectangle within clamped bounds, and release snaps the sizes, plus the position for interior
 * drags, to grid lines. computeImageAreas turns the current rectangle into per-cell flags.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.ArrayList;
import java.util.List;

public class IconCropView extends View {
    //着目座標
    private final int EDGE_TOP = 1, EDGE_RIGHT = 2, EDGE_BOTTOM = 3, EDGE_LEFT = 4;
    /**
     * EDGE values 1 to 4 double as indices into points for the top, right, bottom and left
     * handles. CORNER minus 8 indexes points[0], the anchor used when dragging the interior.
     * NO_PART marks a touch that hits neither a handle nor the interior.
     */
    private final int NO_PART = 9, CORNER = 8;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so it controls every later move
     * and the release.
     */
    private int touchedPart = NO_PART;
    /**
     * Current rectangle width and height in pixels. Both start at one cell.
     */
    private int sideX, sideY;
    private Paint paint;
    private int strokeWidth;
    private int defaultColor;
    private int strokeColor;
    private int overlayColor;
    /**
     * Used only for its theme when reading attributes.
     */
    Context context;
    // Number of grid columns
    private final int GRID_COLUMNS = 16;
    // Number of grid rows
    private final int GRID_ROWS = 12;

    // Grid cells covered by the crop rectangle
    private List<Boolean> imageAreas = new ArrayList<Boolean>();


    private Drawable topHandle;
    private Drawable rightHandle;
    private Drawable bottomHandle;
    private Drawable leftHandle;
    /**
     * Half the handle drawable's minimum height. It sizes each handle's drawn square and its touch
     * box.
     */
    private int handleRadius;

    /**
     * Holds the handle position, or for interior drags the top-left corner, as of the last
     * processed event, so each move applies only the change since then.
     */
    private Point touchPoint;
    /**
     * Index 0 is the top-left corner, 1 to 4 are the midpoints of the top, right, bottom and left
     * edges, and 5 to 7 are the top-right, bottom-right and bottom-left corners.
     */
    private Point[] points;
    /**
     * Grid cell size. It sets the snapping step, the drag limits and the cell size in
     * computeImageAreas.
     */
    private int minimumSideLengthHeight, minimumSideLengthWidth;
    /**
     * Distance from the grabbed point to the finger at ACTION_DOWN. Subtracting it keeps the
     * handle from jumping to the finger.
     */
    private Point touchOffset;
    /**
     * Set once attributes and points exist, so onDraw does nothing before then.
     */
    private boolean initialized = false;

    public IconCropView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public IconCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public IconCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Handles are tried in the order top, right, bottom, left, and the first match wins. Each
     * touch box reaches 1.4 radii outward but only one radius toward the inside. Example with
     * radius 20: a top handle at (200,100) accepts x from 172 to 228 and y from 72 to 120.
     */
    private int findTouchedPart(float x, float y) {
        for (int i = 1; i < 5; i++) {
            if ((x) <= points[i].x + handleRadius * (i == 4 ? 1 : 1.4) && x >= points[i].x - handleRadius * (i == 2 ? 1 : 1.4))
                if (y <= points[i].y + handleRadius * (i == 1 ? 1 : 1.4) && y >= points[i].y - handleRadius * (i == 3 ? 1 : 1.4)) {
                    CameraLogger.logTrace("PET015 touch in point " + i + " with extend/actual = " + 2 * handleRadius * 1.4 + "/" + 2 * handleRadius);
                    return i;
                }
        }
        // The interior test reads the touchPoint field, which onTouchEvent sets to the same
        // coordinates before calling. A touch must sit more than one radius inside every edge to
        // count as the interior.
        if (touchPoint.x > points[4].x + handleRadius && touchPoint.x < points[2].x - handleRadius && touchPoint.y > points[1].y + handleRadius && touchPoint.y < points[3].y - handleRadius) {
            CameraLogger.logTrace("PET015 touch corner " + CORNER);
            return CORNER;
        } else {
            CameraLogger.logTrace("PET015 touch corner " + NO_PART);
            return NO_PART;
        }
    }

    /**
     * NO_PART gives a zero offset. CORNER measures from points[0], and an edge measures from its
     * own handle. Example: a finger at (205,98) on a top handle at (200,100) gives (5,-2).
     */
    private Point computeOffset(int x, int y, int pt) {
        Point pp = new Point();

        if (pt == NO_PART) {
            pp.x = 0;
            pp.y = 0;
            return pp;
        }

        if (pt == CORNER) {
            pp.x = x - points[pt - 8].x;
            pp.y = y - points[pt - 8].y;
            return pp;
        } else {
            pp.x = (x - points[pt].x);
            pp.y = (y - points[pt].y);
            return pp;
        }
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        paint = new Paint();

        touchPoint = new Point();
        touchOffset = new Point();

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                CustomAttrStyleables.IconCropView,
                0, 0);

        // The cell size defaults to 20 pixels and serves as both cell width and cell height.
        minimumSideLengthWidth = a.getDimensionPixelSize(3, 20);
        minimumSideLengthHeight = minimumSideLengthWidth;
        sideX = minimumSideLengthWidth;
        sideY = minimumSideLengthWidth;
        // The handle drawable at index 6 sets the radius. Each handle below fetches it separately.
        handleRadius = a.getDrawable(6).getMinimumHeight() / 2;

        strokeWidth = a.getDimensionPixelSize(7, 10);

        defaultColor = a.getColor(0, Color.BLACK);
        strokeColor = a.getColor(2, Color.WHITE);
        overlayColor = a.getColor(5, Color.parseColor("#00000088"));

        points = new Point[8];
        points[0] = new Point();
        points[1] = new Point();
        points[2] = new Point();
        points[3] = new Point();
        points[4] = new Point();
        points[5] = new Point();
        points[6] = new Point();
        points[7] = new Point();

        // Starts as a one-cell square whose top-left corner is at (120,120). The handles sit at
        // the edge midpoints, using integer halves.
        points[0].x = 120;
        points[0].y = 120;
        points[1].x = 120 + minimumSideLengthWidth/2;
        points[1].y = 120;
        points[2].x = 120 + minimumSideLengthWidth;
        points[2].y = 120 + minimumSideLengthWidth/2;
        points[3].x = 120 + minimumSideLengthWidth/2;
        points[3].y = 120 + minimumSideLengthWidth;
        points[4].x = 120;
        points[4].y = 120 + minimumSideLengthWidth / 2;

        points[5].x = points[0].x + minimumSideLengthWidth;
        points[5].y = points[0].y;

        points[6].x = points[0].x + minimumSideLengthWidth;
        points[6].y = points[0].y + minimumSideLengthWidth;

        points[7].x = points[0].x;
        points[7].y = points[0].y + minimumSideLengthWidth;

        topHandle = a.getDrawable(6);
        rightHandle = a.getDrawable(6);
        bottomHandle = a.getDrawable(6);
        leftHandle = a.getDrawable(6);

        // Gives the TypedArray back, so no attribute may be read from it after this line.
        a.recycle();

        initialized = true;
    }

    /**
     * Rebuilds every derived point from points[0], sideX and sideY. Any change to those three
     * needs this call before the next draw or hit test. Midpoints use integer division, so sideX
     * 45 puts the top handle 22 pixels right of the corner.
     */
    private void layoutHandles() {
        points[1].x = points[0].x + sideX / 2;
        points[1].y = points[0].y + 0;

        points[2].x = points[0].x + sideX;
        points[2].y = points[0].y + sideY / 2;

        points[3].x = points[0].x + sideX / 2;
        points[3].y = points[0].y + sideY;

        points[4].x = points[0].x + 0;
        points[4].y = points[0].y + sideY / 2;

        points[5].x = points[0].x + sideX;
        points[5].y = points[0].y;

        points[6].x = points[0].x + sideX;
        points[6].y = points[0].y + sideY;

        points[7].x = points[0].x;
        points[7].y = points[0].y + sideY;
    }

    // Computes which grid cells the crop rectangle covers
    public List<Boolean> computeImageAreas() {
        CameraLogger.logTrace("[PET015] mImageAreas16x12 init: " + imageAreas);
        // Fills row-major, with cell (x, y) at index y * 16 + x.
        for (int i = 0; i < GRID_ROWS * GRID_COLUMNS; i++) {
            imageAreas.add(false);
        }
        CameraLogger.logTrace("[PET015] mImageAreas16x12 add: " + imageAreas);

		int dX = 0, dY = 0;
        int mCellUnitX1 = 0, mCellUnitX2 = GRID_COLUMNS-1, mCellUnitY1 = 0, mCellUnitY2 = GRID_ROWS-1;

        CameraLogger.logTrace("[PET015] points[0].x: " + points[0].x + "- points[2].x: " + points[2].x);
        CameraLogger.logTrace("[PET015] points[0].y: " + points[0].y + "- points[3].y: " + points[3].y);
        CameraLogger.logTrace("[PET015] minimumSideLengthWidth: " + minimumSideLengthWidth + "- minimumSideLengthHeight: " + minimumSideLengthHeight);
        // Grid line i lies at i * cell. X1 takes the first line within half a cell of the left
        // edge and X2 the first within half a cell of the right edge. The defaults are 0 and 15
        // when no line qualifies.
        for (int i = 1; i < GRID_COLUMNS; i++) {
            dX = i * minimumSideLengthWidth;
            if(mCellUnitX1 == 0 && Math.abs(dX - points[0].x) < minimumSideLengthWidth/2) {
                mCellUnitX1 = i;
                CameraLogger.logTrace("[PET015] dX == points[0].x && mCellUnitX1 == 0 - mCellUnitX1: " + mCellUnitX1);
            }
            if (Math.abs(dX - points[2].x) < minimumSideLengthWidth/2) {
                mCellUnitX2 = i;
                CameraLogger.logTrace("[PET015] Math.abs(dX - points[2].x) < minimumSideLengthWidth/2 - mCellUnitX2: " + mCellUnitX2);
                break;
            }
        }

        // Same search on horizontal lines. Y2 defaults to 11.
        for (int i = 1; i < GRID_ROWS; i++) {
            dY = i * minimumSideLengthHeight;
            if(mCellUnitY1 == 0 && Math.abs(dY - points[0].y) < minimumSideLengthHeight/2) {
                mCellUnitY1 = i;
                CameraLogger.logTrace("[PET015] dY == points[0].y && mCellUnitY1 ==0 - mCellUnitY1: " + mCellUnitY1);
            }
            if (Math.abs(dY - points[3].y) < minimumSideLengthHeight/2) {
                mCellUnitY2 = i;
                CameraLogger.logTrace("[PET015] Math.abs(dX - points[2].x) < minimumSideLengthWidth/2 - mCellUnitY2: " + mCellUnitY2);
                break;
            }
        }
		
        // Marks cells from X1 up to but not including X2, and likewise for rows. Example with
        // 20-pixel cells: a rectangle from (40,20) to (120,100) gives X1=2, X2=6, Y1=1, Y2=5, so
        // columns 2 to 5 of rows 1 to 4 are set.
        for (int y = mCellUnitY1; y < mCellUnitY2; y++) {
            int mpos = y * GRID_COLUMNS;
            for (int x = mCellUnitX1; x < mCellUnitX2; x++) {
                imageAreas.set(mpos + x, true);
            }
        }

        CameraLogger.logTrace("[PET015] mImageAreas16x12 output X1/X2/Y1/Y2 = " + mCellUnitX1 + "/" + mCellUnitX2 + "/" + mCellUnitY1 + "/" + mCellUnitY2);
        CameraLogger.logTrace("[PET015] mImageAreas16x12 output width = " + (mCellUnitX2-mCellUnitX1) + "height = " + (mCellUnitY2-mCellUnitY1));
        CameraLogger.logTrace("[PET015] mImageAreas16x12 output: " + imageAreas);
        return imageAreas;
    }

    /**
     * Places the rectangle's top-left corner and re-derives the other points from the current
     * sides. It does not call invalidate.
     */
    public void setTopLeft(int x, int y) {
        points[0].x = x;
        points[0].y = y;
        points[1].x = points[0].x + sideX / 2;
        points[1].y = points[0].y + 0;

        points[2].x = points[0].x + sideX;
        points[2].y = points[0].y + sideY / 2;

        points[3].x = points[0].x + sideX / 2;
        points[3].y = points[0].y + sideY;

        points[4].x = points[0].x + 0;
        points[4].y = points[0].y + sideY / 2;

        points[5].x = points[0].x + sideX;
        points[5].y = points[0].y;

        points[6].x = points[0].x + sideX;
        points[6].y = points[0].y + sideY;

        points[7].x = points[0].x;
        points[7].y = points[0].y + sideY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized)
            return;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        //Draw frame rectangle
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // Frame outline, drawn with the stroke width and color.
        canvas.drawRect(points[0].x, points[0].y, points[0].x + sideX, points[0].y + sideY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);


        // Four fills shade the area outside the frame without overlap: a full-width band above it,
        // a strip on its left down to the bottom, a strip on its right beside it, and a band below
        // it reaching to the right side.
        canvas.drawRect(0, 0, canvas.getWidth(), points[0].y, paint);
        canvas.drawRect(0, points[0].y, points[0].x, canvas.getHeight(), paint);
        canvas.drawRect(points[0].x + sideX, points[0].y, canvas.getWidth(), points[0].y + sideY, paint);
        canvas.drawRect(points[0].x, points[0].y + sideY, canvas.getWidth(), canvas.getHeight(), paint);

        //Draw edge handles

        topHandle.setBounds(points[1].x - handleRadius, points[1].y - handleRadius, points[1].x + handleRadius, points[1].y + handleRadius);
        rightHandle.setBounds(points[2].x - handleRadius, points[2].y - handleRadius, points[2].x + handleRadius, points[2].y + handleRadius);
        bottomHandle.setBounds(points[3].x - handleRadius, points[3].y - handleRadius, points[3].x + handleRadius, points[3].y + handleRadius);
        leftHandle.setBounds(points[4].x - handleRadius, points[4].y - handleRadius, points[4].x + handleRadius, points[4].y + handleRadius);

        // Each handle is drawn in a square of twice the radius, centered on its edge midpoint.
        topHandle.draw(canvas);
        rightHandle.draw(canvas);
        bottomHandle.draw(canvas);
        leftHandle.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maxY = getHeight() - (GRID_ROWS - 1) * minimumSideLengthHeight;
        int maxX = getWidth() - (GRID_COLUMNS - 1) * minimumSideLengthWidth;
        int dX =0, dY =0;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = (int) event.getX();
                touchPoint.y = (int) event.getY();
                touchedPart = findTouchedPart(touchPoint.x, touchPoint.y);
                // touchPoint then holds the grabbed point itself rather than the finger position.
                touchOffset = computeOffset(touchPoint.x, touchPoint.y, touchedPart);
                touchPoint.x -= touchOffset.x;
                touchPoint.y -= touchOffset.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move applies no snapping and goes straight to the drag adjustment below.
                break;
            case MotionEvent.ACTION_UP:
                int j = minimumSideLengthWidth;
                int i = minimumSideLengthHeight;
                switch (touchedPart) {
                    case EDGE_TOP:
                    case EDGE_BOTTOM:
                        // Finds the first multiple of the cell height above sideY and rounds to
                        // the nearer multiple. Example with 20-pixel cells: 47 becomes 40 and 52
                        // becomes 60. If sideY is already 12 cells or more, no multiple qualifies
                        // and i stays at one cell.
                        for (int l = 1; l <= GRID_ROWS; l++) {
                            dY = l * minimumSideLengthHeight;
                            if (dY > sideY) {
                                i = dY;
                                break;
                            }
                        }
                        // A top drag keeps the bottom edge fixed by moving the top to the bottom
                        // minus the snapped height.
                        sideY = i - minimumSideLengthHeight / 2 < sideY ? i : i - minimumSideLengthHeight;
                        if (touchedPart == EDGE_TOP)
                            points[0].y = points[3].y - sideY;
                        layoutHandles();
                        break;
                    case EDGE_LEFT:
                    case EDGE_RIGHT:
                        for (int l = 1; l <= GRID_COLUMNS; l++) {
                            dX = l * minimumSideLengthWidth;
                            if (dX > sideX) {
                                j = dX;
                                break;
                            }
                        }
                        // Same rounding for width. A left drag keeps the right edge fixed.
                        sideX = j - minimumSideLengthWidth / 2 < sideX ? j : j - minimumSideLengthWidth;
                        if (touchedPart == EDGE_LEFT)
                            points[0].x = points[2].x - sideX;
                        break;
                }
                    // Finds the first grid lines past the top-left corner. They are used only to
                    // snap the position of an interior drag to the nearest line, by the same
                    // half-cell rule.
                    for (int k = 1; k <= GRID_ROWS; k++) {
                        dY = k * minimumSideLengthHeight;
                        if (dY > points[0].y) {
                            i = dY;
                            break;
                        }
                    }
                    for (int l = 1; l <= GRID_COLUMNS; l++) {
                        dX = l * minimumSideLengthWidth;
                        if (dX > points[0].x) {
                            j = dX;
                            break;
                        }
                    }
                    if (touchedPart == CORNER) {
                        points[0].y = i - minimumSideLengthHeight / 2 < points[0].y ? i : i - minimumSideLengthHeight;
                        points[0].x = j - minimumSideLengthWidth / 2 < points[0].x ? j : j - minimumSideLengthWidth;
                    }
                // The release then falls through to the drag adjustment below, using the release
                // coordinates.
                layoutHandles();
                break;
            default:
                // Other actions return before the rectangle is changed or redrawn.
                return true;
        }

        // Adjust crop rect size/position accordingly
        switch (touchedPart) {
            case EDGE_TOP:
                // The finger's change since the last event shifts the top. Height stays at least
                // two cells, and the top stays at or below one cell from the view's top. Example
                // with 20-pixel cells: top 100 and bottom 180, dragged up 30, gives top 70.
                sideY = Math.min(
                    (points[1].y + sideY) - minimumSideLengthHeight,
                    Math.max(
                        (int) (sideY - Math.floor(event.getY() - touchPoint.y - touchOffset.y)),
                        2 * minimumSideLengthHeight));

                points[1].y = points[0].y = points[3].y - sideY;
                touchPoint.y = points[1].y;
                break;
            case EDGE_RIGHT:
                sideX =  Math.min(
                        (getWidth() - points[2].x - maxX) + sideX,
                        Math.max(
                                (int) (sideX + Math.floor(event.getX()) - touchPoint.x - touchOffset.x),
                                2 * minimumSideLengthWidth));

                points[2].x = points[0].x + sideX;
                touchPoint.x = points[2].x;
                break;
            case EDGE_BOTTOM:
                sideY = Math.min(
                    sideY + (getHeight() - points[3].y - maxY),
                    Math.max(
                        (int) (sideY + Math.floor(event.getY() - touchPoint.y - touchOffset.y)),
                        2 * minimumSideLengthHeight));

                points[3].y = points[0].y + sideY;
                touchPoint.y = points[3].y;
                break;
            case EDGE_LEFT:
                // The right edge is held fixed. Width stays at least two cells, and the left edge
                // stays at or right of one cell.
                sideX = Math.min(
                        points[4].x + sideX - minimumSideLengthWidth,
                        Math.max(
                                (int) (sideX - (Math.floor(event.getX()) - touchPoint.x - touchOffset.x)),
                                2 * minimumSideLengthWidth));

                points[4].x = points[0].x = points[2].x - sideX;
                touchPoint.x = points[4].x;

                points[3].x = points[1].x = points[0].x + sideX / 2;
                touchPoint.y = points[4].y;
                break;
            case CORNER:
                points[4].x = points[0].x = Math.max(
                        points[0].x + (int) Math.min(
                                Math.floor(event.getX() - touchPoint.x - touchOffset.x),
                                Math.floor((getWidth() - points[0].x - sideX - maxX))),
                        minimumSideLengthWidth
                );
                points[3].x = points[1].x = points[0].x + sideX / 2;
                points[2].x = points[0].x + sideX;
                points[1].y = points[0].y = Math.max(
                        points[0].y + (int) Math.min(
                                Math.floor(event.getY() - touchPoint.y - touchOffset.y),
                                Math.floor((getHeight() - points[0].y - sideY - maxY))),
                        minimumSideLengthHeight
                );
                points[2].y = points[4].y = points[0].y + sideY / 2;
                points[3].y = points[0].y + sideY;
                touchPoint.x = points[0].x;
                touchPoint.y = points[0].y;
                break;
        }

        // Every touch handled up to this point, including a NO_PART touch, re-derives the points
        // and requests a redraw.
        layoutHandles();
        invalidate();
        return true;
    }

    /**
     * Changes only the cell size used by later snapping, clamping and grid mapping. Existing
     * points and sides keep their values.
     */
    public void setMinimumSideLengthHeight(int ICV_MIN_SIDE_LENGTH_HEIGHT) {
        this.minimumSideLengthHeight = ICV_MIN_SIDE_LENGTH_HEIGHT;
    }

    public void setMinimumSideLengthWidth(int ICV_MIN_SIDE_LENGTH_WIDTH) {
        this.minimumSideLengthWidth = ICV_MIN_SIDE_LENGTH_WIDTH;
    }

    /**
     * The rectangle's points are not recomputed here. setTopLeft or the next touch re-derives them
     * from the new side.
     */
    public void setSideX(int sideX) {
        this.sideX = sideX;
    }

    public void setSideY(int sideY) {
        this.sideY = sideY;
    }
}
