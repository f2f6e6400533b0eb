/*
 * Wraps one tappable panel held in a FrameLayout and animates it. startAnimation shows a sliding
 * arrow, sets the shared expanded flag and starts a Y-axis flip from the front icon to the back
 * icon. Each flip ends in FlipListener, which starts the next flip in the opposite direction while
 * expanded is still set, so the icons alternate until stopAnimation clears the flag. setEnabled
 * and applyColorsAndIcon paint the background, title and front icon with the active or inactive
 * ids given to setResources.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

/**
 * Drives one tappable panel: a front/back icon flip repeated while expanded, a sliding arrow, and
 * enabled/disabled colors. Call setViews and setResources before setEnabled, or getColor
 * is passed the -1 default id and throws.
 */
public class FlipPanel {
    /**
     * View references supplied by setViews; each is checked for null before use, so a panel may
     * leave any of them out.
     */
    private LinearLayout panel = null;
    private ImageView frontIcon = null;
    private ImageView backIcon = null;
    private View background = null;
    private ImageView arrow = null;
    private TextView title = null;
    private TextView subtitle = null;
    /**
     * Color ids are passed to Resources.getColor and icon ids to ImageView.setImageResource.
     */
    private int activeColor = -1;
    private int inactiveColor = -1;
    private int activeIcon = -1;
    private int inactiveIcon = -1;
    /**
     * True from startAnimation until stopAnimation; FlipListener reads it through the synchronized
     * isExpanded to decide whether to keep flipping.
     */
    private boolean expanded = false;
    private final Context context;
    private Resources resources;
    private final FrameLayout container;


    public FlipPanel(Context context, FrameLayout container, View.OnClickListener listener) {
        this.context = context;
        this.resources = this.context.getResources();
        this.container = container;
        // The click listener goes on the container, so the whole panel area is the touch target,
        // and setEnabled on the container decides whether clicks are delivered.
        this.container.setOnClickListener(listener);
    }

    /**
     * Starts one flip on the panel that swaps front for back, or back for front when backToFront
     * is true; it does nothing when any of the three views is null, which also ends a repeating
     * cycle.
     */
    private synchronized void flip(LinearLayout panel, View front, View back, boolean backToFront) {
        if (panel == null || front == null || back == null) {
            return;
        }

        // Find the center of image
        float centerX = front.getWidth() / 2;
        float centerY = front.getHeight() / 2;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        FlipAnimation rotation = new FlipAnimation(front, back, (int) centerX, (int) centerY);

        // reverse swaps the two views inside the animation and mirrors the angle, so the same
        // front and back can be passed for both directions.
        if (backToFront) {
            rotation.reverse();
        }

        // The listener keeps the unswapped front and back plus the direction just used, so it can
        // start the opposite flip next.
        rotation.setAnimationListener(new FlipListener(panel, front, back, backToFront));

        // The animation runs on the parent panel, so both icons inside it rotate together while
        // their visibility is swapped midway.
        panel.startAnimation(rotation);
    }

    /**
     * With on, the arrow slides from 800 pixels right of its place back to it every 1500 ms,
     * repeating without end, and is shown. With off, a zero-length, zero-distance animation
     * replaces the endless one to stop it, and the arrow is hidden.
     */
    private void animateArrow(boolean on, ImageView arrow) {
        if (arrow == null) {
            return;
        }

        Animation arrowAnim;

        if (on) {
            arrowAnim = new TranslateAnimation(800.0f,
                    0.0f,
                    0.0f,
                    0.0f);
            arrowAnim.setDuration(1500);
            arrowAnim.setRepeatCount(Animation.INFINITE);
            arrow.startAnimation(arrowAnim);
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrowAnim = new TranslateAnimation(0.0f,
                    0.0f,
                    0.0f,
                    0.0f);
            arrowAnim.setDuration(0);
            arrowAnim.setRepeatCount(0);
            arrow.startAnimation(arrowAnim);
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * expanded is set before the first flip starts, so that flip's listener sees it and keeps the
     * cycle going.
     */
    public synchronized void startAnimation() {
        animateArrow(true, arrow);
        this.expanded = true;
        flip(panel, frontIcon, backIcon, false);
    }

    public void setTitle(int resId) {
        if (title != null) {
            title.setText(resId);
        }
    }

    public void setResources(int activeColor, int activeIcon, int inactiveColor, int inactiveIcon) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.activeIcon = activeIcon;
        this.inactiveIcon = inactiveIcon;
    }

    public void setViews(LinearLayout panel, ImageView frontIcon, ImageView backIcon, View bgView, ImageView arrow,
                          TextView title, TextView subtitle) {
        this.panel = panel;
        this.frontIcon = frontIcon;
        this.backIcon = backIcon;
        background = bgView;
        this.arrow = arrow;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Shows or removes the whole panel.
     */
    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public synchronized void setMessage(String subtitle) {
        if (this.subtitle != null) {
            this.subtitle.setText(subtitle);
        }
    }

    /**
     * Sets the container's enabled state, then applies the styling; the colors and icon follow
     * isEnabled even when the container itself is kept enabled below.
     */
    public synchronized void setEnabled(boolean isEnabled) {
        // The base-station id is consulted only when isRegisteredWithoutContract is true;
        // otherwise the container simply takes isEnabled.
        if(CameraSettings.getInstance().isRegisteredWithoutContract()) {
            // With base station id 1, every container except the phone layout stays enabled
            int container = this.container.getId();
        
            if((CameraSettings.getInstance().getBsId() != 1) || container == R.id.layoutPhone) {
                this.container.setEnabled(isEnabled);
            }
            else{
                this.container.setEnabled(true);
            }
        }
        else {
            this.container.setEnabled(isEnabled);
        }
        if(isEnabled) {
            int color = resources.getColor(activeColor);

            if (background != null) {
                background.setBackgroundColor(color);
            }

            if (title != null) {
                title.setTextColor(color);
            }

            // Returning here still leaves the background and title recolored when there is no
            // front icon.
            if (frontIcon == null) {
                return;
            }

            frontIcon.setImageResource(activeIcon);
        }
        else {
            int color = resources.getColor(inactiveColor);

            if (background != null) {
                background.setBackgroundColor(color);
            }

            if (title != null) {
                title.setTextColor(color);
            }

            if (frontIcon == null) {
                return;
            }

            frontIcon.setImageResource(inactiveIcon);
        }
    }

    /**
     * Only hides the arrow and clears expanded. A flip already running is left to finish, and its
     * FlipListener then shows the front icon and starts no further flip.
     */
    public synchronized void stopAnimation() {
        if (!isExpanded()) {
            return;
        }

        animateArrow(false, arrow);
        expanded = false;
    }

    /**
     * Same styling as setEnabled, without changing the container's enabled state.
     */
    synchronized void applyColorsAndIcon(boolean isEnabled) {
        if(isEnabled) {
            int color = resources.getColor(activeColor);

            if (background != null) {
                background.setBackgroundColor(color);
            }

            if (title != null) {
                title.setTextColor(color);
            }

            if (frontIcon == null) {
                return;
            }

            frontIcon.setImageResource(activeIcon);
        }
        else {
            int color = resources.getColor(inactiveColor);

            if (background != null) {
                background.setBackgroundColor(color);
            }

            if (title != null) {
                title.setTextColor(color);
            }

            if (frontIcon == null) {
                return;
            }

            frontIcon.setImageResource(inactiveIcon);
        }
    }

    synchronized boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Rotates about the Y axis through the view center over 1000 ms with ease-in-out timing and
     * holds its last frame afterward; each flip gets a new instance.
     */
    private class FlipAnimation extends Animation {
        private Camera camera;
        private View fromView;
        private View toView;
        private float pivotX;
        private float pivotY;
        /**
         * Set once the views have been swapped, so the swap at the halfway point happens once per
         * animation even though applyTransformation runs every frame.
         */
        private boolean flipped;
        /**
         * Cleared by reverse, which mirrors the rotation direction.
         */
        private boolean forward = true;

        public FlipAnimation(View fromView, View toView, int centerX, int centerY) {
            this.fromView = fromView;
            this.toView = toView;
            pivotX = centerX;
            pivotY = centerY;
            setDuration(1000);
            setFillAfter(true);
            setInterpolator(new AccelerateDecelerateInterpolator());
            camera = new Camera();
        }

        public void reverse() {
            forward = false;
            View switchView = toView;
            toView = fromView;
            fromView = switchView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The angle grows linearly from 0 to 180 degrees with interpolatedTime; 0.25 gives 45
            // degrees.
            double angleRange = Math.PI;
            double calculatedAngleStartingPoint = interpolatedTime * angleRange;
            float degrees = (float) (180.0 * calculatedAngleStartingPoint / Math.PI);

            if (interpolatedTime >= 0.5f) {
                // From halfway on the angle is shifted by -180, so the newly visible view turns in
                // from edge-on: 0.75 gives 135 - 180 = -45 degrees and reaches 0 at the end, while
                // the first half runs 0 to 90.
                degrees -= 180.f;

                if (!flipped) {
                    fromView.setVisibility(View.GONE);
                    toView.setVisibility(View.VISIBLE);
                    flipped = true;
                }
            }

            // Mirroring makes a reversed flip turn the other way; 0.25 gives -45 degrees.
            if (!forward) {
                degrees = (-1 * degrees);
            }

            final Matrix matrix = t.getMatrix();
            // save and restore keep the camera's translate and rotate from piling up across
            // frames.
            camera.save();

            // The depth push rises from 0 to 150 at the halfway point and falls back to 0, since
            // sin(pi * 0.5) is 1, so the panel recedes while it is edge-on.
            float zTrans = (float) (150.0 * Math.sin(calculatedAngleStartingPoint));

            camera.translate(0.0f, 0.0f, zTrans);
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // rotation turn about the view center instead of the top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * Chains flips: when one ends it either starts the opposite flip or, once expanded is cleared,
     * resets the icons.
     */
    private class FlipListener implements Animation.AnimationListener {

        private LinearLayout panel;
        /**
         * Direction of the flip this listener belongs to, not the panel's expanded flag; it is
         * inverted before being passed on, so a front-to-back flip is followed by a back-to-front
         * one.
         */
        private boolean expanded;
        private View frontView;
        private View backView;

        public FlipListener(LinearLayout panel, View front, View back, boolean expand) {
            this.panel = panel;
            this.expanded = expand;
            this.frontView = front;
            this.backView = back;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isExpanded()) {
                if (expanded) {
                    expanded = false;
                } else {
                    expanded = true;
                }

                flip(panel, frontView, backView, expanded);
            } else {
                // Resets to the front icon because a stop may land after a front-to-back flip,
                // which would otherwise leave the back icon showing.
                frontView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationStart(Animation animation) { }
    }
}
