/*
 * Builds and shows the custom action bar that the style classes in this package use through new
 * Builder(...), setters, then build().show(). The Builder collects text, colors, icon flags and
 * the help listener. The private constructor copies them and, when the activity has a platform
 * action bar, makes it show only a custom view inflated from hdcameras_action_bar, then looks up
 * that view's children. show() or showSimple() then pushes the settings into those views and wires
 * the home and help clicks. Bar height is set by writing the container's hidden mContentHeight
 * field through reflection, and layout callbacks can still grow it after show() returns.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.util.app.ModeMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ActionBarCallbacks.HelpListener;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFitTextView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.HdcamerasModeControlActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.lang.reflect.Field;

/**
 * Holds settings copied from a Builder plus references to the inflated child views. The view
 * fields stay null when the activity has no action bar, and show() checks them before use.
 */
class HdcamerasActionBar {
    private Activity activity;

    // background resource id
    private int backgroundResId  = -1;

    // visibility
    private boolean showIcon = true;
    private boolean subTitleVisible = false;

    // text color
    private int titleColor = -1;

    // string res id
    private int titleResId = -1;

    // text color
    private int subTitleColor = -1;

    // string res id
    private int subTitleResId = -1;

    // flag fit text size.
    private boolean fitText = true;

    // custom height.
    private int height = 48;

    // true: auto fit title text.
    private boolean titleAutoFit = false;

    // true: subtitle lines are not fitted.
    private boolean subTitleNoFit = false;

    // whether single line.
    private boolean singleLine = false;

    // view group
    private View customView;
    // title field.
    private HdcamerasFitTextView titleView;
    // subTitle field.
    private HdcamerasFitTextView subTitleView;

    // icon field.
    private ImageView iconView;
    private ImageView homeIconView;

    private CameraSettings settings;

    private ImageView helpButton;
    /**
     * Sits beside the help button. show() sets its visibility together with the help button's.
     */
    private ImageView helpAnchor;

    /**
     * When true, show() and showSimple() pad the custom view's top by 24 dp. Only applyBuilder
     * sets it, from the Builder.
     */
    private boolean paddingTop = false;

    // text field
    private String title = null;
    private String subTitle = null;

    // icon display field
    private boolean helpVisible = false;

    // listener for the home icon.
    private OnClickListener iconClickListener = Defaults.ClickListenerHolder.defaultClickListener;

    // Help Click Listener holder.
    private HelpListener helpListener;

    /**
     * Converts dp to pixels with integer math, which truncates. At 480 dpi, 24 dp gives 24 * 480 /
     * 160 = 72 px; at 240 dpi it gives 36 px.
     */
    private int dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Returns the action bar container. It tries the platform view with id android:id/action_bar
     * first, then the first Toolbar under the window's root view, and returns null when neither
     * exists.
     */
    public static ViewGroup findActionBar(Activity mActivity) {
        ViewGroup actionbar = null;

        // getIdentifier returns 0 for an undefined id, so the lookup by id is skipped in that
        // case.
        int action_bar_id = mActivity.getResources().getIdentifier("action_bar", "id", "android");
        if (0 != action_bar_id) {
            actionbar = (ViewGroup) mActivity.findViewById(action_bar_id);
        }

        if (null == actionbar) {
            // The search starts from the root of the whole window, not the content view, so a
            // toolbar outside the content area is found too.
            View top_view = mActivity.findViewById(android.R.id.content).getRootView();

            actionbar = findToolbar((ViewGroup) top_view);
        }

        return actionbar;
    }

    /**
     * Searches depth-first in child order and returns the first match, or null when no toolbar
     * exists anywhere below root_view.
     */
    private static ViewGroup findToolbar(ViewGroup root_view) {
        ViewGroup ret = null;
        int children_cnt = root_view.getChildCount();
        for (int i = 0; i < children_cnt; i++) {
            View child_view = root_view.getChildAt(i);

            // Only these two exact class names match. Any other ViewGroup, a Toolbar subclass
            // included, is searched into instead.
            if (child_view.getClass().getName().equals("android.support.v7.widget.Toolbar"))  {
                ret = (ViewGroup) child_view;
            } else if (child_view.getClass().getName().equals("android.widget.Toolbar"))  {
                ret = (ViewGroup) child_view;
            } else if (child_view instanceof ViewGroup) {
                ret = findToolbar((ViewGroup)child_view);
            }

            if (null != ret) {
                break;
            }
        }
        return ret;
    }

    /**
     * The height is in dp, scaled by display density and truncated, so 48 dp at density 3.0
     * becomes 144 px. The pixel value is written straight into the mContentHeight field declared
     * by the container's superclass.
     */
    private void setContentHeight(int height) {
        int pixelHeight = (int)(height * activity.getResources().getDisplayMetrics().density);

        activity.getWindow().getDecorView();
        // ActionBar id → "action_bar" という名前のIDを取得
        activity.getResources().getIdentifier("action_bar", "id", "android");

        ViewGroup actionBarContainer = findActionBar(activity);

        // overwrite the hidden content height of the action bar view
        try {
            Field privateStringField = actionBarContainer.getClass().getSuperclass().getDeclaredField("mContentHeight");
            privateStringField.setAccessible(true);
            privateStringField.set(actionBarContainer, pixelHeight);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the text wrap. Once the text is laid out over more than one line, it caps the view at
     * its current line count, grows the shared height field by lines * rowHeight dp and reapplies
     * it. With height 48 and a two-line title: 48 + 2 * 20 = 88 dp. Growth adds to whatever
     * earlier calls left in height, so a subtitle fit stacks on top of a title fit.
     */
    private void fitLines(final TextView view, final int rowHeight, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.setEllipsize(null);
        view.setSingleLine(false);
        // getLayout() is null until the view has been measured, which is why callers run this from
        // a global layout callback. A null layout changes only the wrap settings.
        final Layout layout = view.getLayout();
        if (layout != null) {
            final int lines = layout.getLineCount();
            if (lines > 1) {
                view.setMaxLines(view.getLineCount());
                height += lines * rowHeight;
                setContentHeight(height);
            }
        }
    }

    /**
     * Runs only from Builder.build(). Builder values are copied before anything else because
     * applyBuilder is what sets the activity field used below.
     */
    private HdcamerasActionBar(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder is null.");
        }

        applyBuilder(builder);

        // Without a platform action bar the view fields stay null, and show() skips the blocks
        // that depend on them.
        if (activity.getActionBar() == null) {
            return;
        }

        // Turns off the stock home, up, title and logo parts so the custom view alone fills the
        // bar.
        activity.getActionBar().setDisplayShowCustomEnabled(true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        activity.getActionBar().setDisplayShowTitleEnabled(false);
        activity.getActionBar().setDisplayUseLogoEnabled(false);

        activity.getActionBar().setCustomView(R.layout.hdcameras_action_bar);

        // Every child lookup below comes from the view that setCustomView just inflated.
        customView = activity.getActionBar().getCustomView();

        // title
        titleView = (HdcamerasFitTextView)(customView.findViewById(R.id.textTitle));
        subTitleView = (HdcamerasFitTextView)(customView.findViewById(R.id.textSubTitle));

        // icon
        iconView = (ImageView)customView.findViewById(R.id.imageIcon);
        homeIconView = (ImageView)customView.findViewById(R.id.icon_home);

        settings = CameraSettings.getInstance();

        // help
        helpButton = (ImageView)customView.findViewById(R.id.button_help);
        helpAnchor = (ImageView)customView.findViewById(R.id.button_help_anchor);
    }

    /**
     * Copies the Builder's values field by field, so later changes to the Builder do not affect
     * this bar.
     */
    private void applyBuilder(Builder builder) {
        activity = builder.activity;

        backgroundResId = builder.backgroundResId;

        showIcon = builder.showIcon;
        subTitleVisible = builder.subTitleVisible;

        titleColor = builder.titleColor;
        titleResId = builder.titleResId;
        subTitleColor = builder.subTitleColor;
        subTitleResId = builder.subTitleResId;

        fitText = builder.fitText;
        titleAutoFit = builder.titleAutoFit;
        subTitleNoFit = builder.subTitleNoFit;
        singleLine = builder.singleLine;

        title = builder.title;
        subTitle = builder.subTitle;

        helpVisible = builder.helpVisible;

        iconClickListener = builder.iconClickListener;
        helpListener = builder.helpListener;
        paddingTop = builder.paddingTop;
    }

    /**
     * Resets camera settings state before leaving. It flags a delete request, resets in-use
     * numbers and rebuilds the digests of four cache categories. Then it dismisses the camera
     * dialogs and opens the security home screen.
     */
    private void startHome() {
        CameraLogger.logTrace("startHomeFromTapHome");

        settings.setDeleteRequested(true);
        settings.initInUseNumbers();
        settings.buildDigest(CacheCategory.BASE_SETTINGS);
        settings.buildDigest(CacheCategory.CAMERA_SETTINGS);
        settings.buildDigest(CacheCategory.SMART_PHONE_LIST);
        settings.buildDigest(CacheCategory.NETWORK_IP_SETTING);
        ViewManager.getInstance().dismissHdcamDialogs();
        // show home screen
        ViewManager.getInstance().openSecurityHome();
    }

    /**
     * Applies the settings in a fixed order: background, title, subtitle, icons, help button, then
     * top padding. Call it once per built bar, because the height steps add to the shared height
     * field and a second call would add the subtitle's 16 dp again.
     */
    public void show() {
        // general settings.
        if (backgroundResId != -1 && customView != null) {
            customView.setBackgroundResource(backgroundResId);
        }

        // configure the field of title.
        if (titleView != null) {
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleResId != -1) {
                titleView.setText(titleResId);
            }
            // A title string, set by setTitleText or setHelpUrl, is applied after the resource id
            // and so replaces it.
            if (title != null) {
                titleView.setText(title);
            }

            titleView.setFitEnabled(true);
            subTitleView.setFitEnabled(false);
            // Height and fitting apply only to a non-empty title. The bar first gets the base
            // height, 48 dp unless a fit already changed it.
            if (!TextUtils.isEmpty(titleView.getText())) {
                setContentHeight(height);

                // Only one mode runs: single line with an end ellipsis wins over fitText, and
                // fitText wins over titleAutoFit.
                if (singleLine) {
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setSingleLine(true);
                    titleView.setMaxLines(1);
                } else if (fitText) {
                    // The line count is known only after layout, so fitting waits for the next
                    // global layout pass and unregisters itself after the first run.
                    titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final int lineHeightDp = 20;
                            fitLines(titleView, lineHeightDp, this);
                            titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                else if (titleAutoFit) {
                    titleView.setFitEnabled(true);
                }
            }
        }

        // configure the field of subtitle.
        if (subTitleView != null) {
            if (subTitleColor != -1) {
                subTitleView.setTextColor(subTitleColor);
            }
            if (subTitleResId != -1) {
                subTitleView.setText(subTitleResId);
            }
            if (subTitle != null) {
                subTitleView.setText(subTitle);
            }

            // Without the back icon the texts get a 10 px left inset; with it, none. The right
            // inset is 10 px either way.
            int defaultSpace = (showIcon) ? 0 : 10;
            subTitleView.setVisibility((subTitleVisible) ? View.VISIBLE : View.GONE);
            subTitleView.setPadding(defaultSpace, 0, 10, 0);
            // A visible subtitle adds 16 dp and resizes the bar at once, so 48 becomes 64. Unless
            // subTitleNoFit is set, the subtitle's line fit can add more after layout.
            if (fitText) {
                if (subTitleVisible) {
                    height += 16;
                    setContentHeight(height);
                    if (!subTitleNoFit) {
                        subTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineHeightDp = 20;
                                fitLines(subTitleView, lineHeightDp, this);
                                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }
            }
            if (titleView != null) {
                titleView.setPadding(defaultSpace, 0, 10, 0);
            }
        }

        // configure the field of icon.
        if (iconView != null) {
            // default
            iconView.setVisibility((showIcon) ? View.VISIBLE : View.GONE);
        }

        // configure the field of "show home icon".
        if (homeIconView != null) {

            // The home icon follows helpVisible, which setHelpVisible and setLogoVisible both
            // write. The help button is driven separately by the listener check below.
            homeIconView.setVisibility((helpVisible) ? View.VISIBLE : View.GONE);

            // if user doesn't declare destinated "callback"
            if (iconClickListener != null) {
                homeIconView.setOnClickListener(iconClickListener);
            } else {
                homeIconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatusHolder stat = new StatusHolder(new ModeMapProvider());
                        stat.load();
                        // While the status is PROCESSING, the please-wait dialog is shown and home
                        // opens only if the network is ready.
                        if (stat.getState() == StatusHolder.State.PROCESSING) {
                            ViewManager.getInstance().showPleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                            // go home only when the network is ready.
                            if (!NetworkController.getInstance().isReady()) {
                                return;
                            }
                        } else {
                            // Outside PROCESSING, a mode control screen only records the
                            // interaction and stays put; any other activity goes home.
                            if (activity instanceof HdcamerasModeControlActivity) {
                                ((HdcamerasModeControlActivity)activity).recordUserInteraction();
                                return;
                            }
                        }
                        startHome();
                    }
                });
            }
        }

        // configure the field of help.
        if (helpButton != null) {
            // Help shows only when the activity implements HelpListener and its URL starts with
            // "http". The anchor is INVISIBLE, still taking space, while help shows, and GONE
            // otherwise.
            final boolean showHelp = (helpListener != null && helpListener.getHelpUrl().startsWith("http"));
            helpButton.setVisibility(showHelp ? View.VISIBLE : View.GONE);
            // if HELP is invisible put anchor which keep position of TITLE.
            helpAnchor.setVisibility(showHelp ? View.INVISIBLE : View.GONE);
            // The handler is attached even when the button is hidden. A GONE button receives no
            // clicks, and when the button is visible, helpListener is known to be non-null.
            helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpListener.onHelpClick();
                }
            });
        }

        // Sets the bar to 72 dp without updating the height field, so a later line fit resizes
        // from the old height value. The top padding of 24 dp goes through dpToPx.
        if (paddingTop && customView != null) {
            setContentHeight(72);
            customView.setPadding(0,dpToPx(24,activity),0,dpToPx(0,activity));
        }
    }

    /**
     * simple version of show method.
     */
    public void showSimple() {
        // general settings.
        if (backgroundResId != -1 && customView != null) {
            customView.setBackgroundResource(backgroundResId);
        }

        // configure the field of title.
        if (titleView != null) {
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleResId != -1) {
                titleView.setText(titleResId);
            }
            if (title != null) {
                titleView.setText(title);
            }

            titleView.setFitEnabled(true);
            subTitleView.setFitEnabled(false);
            // Unlike show(), this never applies the base height and has no subtitle, help or
            // height-changing padding step. Only a title line fit can still resize the bar.
            if (!TextUtils.isEmpty(titleView.getText())) {
                if (singleLine) {
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setSingleLine(true);
                    titleView.setMaxLines(1);
                } else if (fitText) {
                    titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final int lineHeightDp = 20;
                            fitLines(titleView, lineHeightDp, this);
                            titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                else if (titleAutoFit) {
                    titleView.setFitEnabled(true);
                }
            }
        }

        // configure the field of icon.
        if (iconView != null) {
            // default
            iconView.setVisibility((showIcon) ? View.VISIBLE : View.GONE);
        }

        // configure the field of "show home icon".
        if (homeIconView != null) {

            homeIconView.setVisibility((helpVisible) ? View.VISIBLE : View.GONE);

            // if user doesn't declare destinated "callback"
            if (iconClickListener != null) {
                homeIconView.setOnClickListener(iconClickListener);
            } else {
                homeIconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatusHolder stat = new StatusHolder(new ModeMapProvider());
                        stat.load();
                        if (stat.getState() == StatusHolder.State.PROCESSING) {
                            ViewManager.getInstance().showPleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                            // go home only when the network is ready.
                            if (!NetworkController.getInstance().isReady()) {
                                return;
                            }
                        } else {
                            if (activity instanceof HdcamerasModeControlActivity) {
                                ((HdcamerasModeControlActivity)activity).recordUserInteraction();
                                return;
                            }
                        }
                        startHome();
                    }
                });
            }
        }

        // Pads the top by 24 dp but, unlike show(), leaves the bar height alone.
        if (paddingTop && customView != null) {
            customView.setPadding(0,dpToPx(24,activity),0,dpToPx(0,activity));
        }
    }

    private static class Defaults {

        private static class ClickListenerHolder {
            static final View.OnClickListener defaultClickListener = null;
        }
    }

    /**
     * Collects settings for one bar. The constructor fixes the activity, title resource, title
     * color and back icon, and setters adjust the rest. build() must come last because the bar
     * copies values at that moment.
     */
    public static class Builder {

        private Activity activity;

        // background resource id
        private int backgroundResId  = -1;

        // visibility
        private boolean showIcon = true;
        private boolean subTitleVisible = false;

        // text color
        private int titleColor = -1;

        // string res id
        private int titleResId = -1;

        // text color
        private int subTitleColor = -1;

        // string res id
        private int subTitleResId = -1;

        // flag fit text size.
        private boolean fitText = true;

        // true: auto fit title text.
        private boolean titleAutoFit = false;

        // true: subtitle lines are not fitted.
        private boolean subTitleNoFit = false;

        // whether single line.
        private boolean singleLine = false;

        // padding top
        private boolean paddingTop = false;

        // text field
        private String title = null;
        private String subTitle = null;

        // icon display field
        private boolean helpVisible = false;

        // listener for the home icon.
        private OnClickListener iconClickListener = Defaults.ClickListenerHolder.defaultClickListener;

        // Help Click Listener holder.
        private HelpListener helpListener = null;

        // true: the back icon keeps its current setting.
        private boolean keepBackVisible = false;

        /**
         * @param activity Activity
         * @param title title string resource id.
         * @param color color resource id.
         * @param showBack whether the icon is shown.
         */
        Builder(final Activity activity, final int title, final int color, final boolean showBack) {

            // A null activity fails here, since the color lookup below already needs it.
            if (activity == null) {
                throw new IllegalArgumentException("activity is null.");
            }

            this.activity = activity;
            this.titleResId = title;
            // The color resource is resolved to a color int now, using this activity's resources.
            this.titleColor = activity.getResources().getColor(color);
            this.showIcon = showBack;

            // raw casting
            if (this.activity instanceof HelpListener) {
                // An activity that implements HelpListener becomes the help listener
                // automatically; no setter exists for it.
                this.helpListener = (HelpListener)this.activity;
            }
        }

        /**
         * This method DO initialization HdcamerasActionBar instance, and you may call
         * the last(after configuration method calls);
         * @return HdcamerasActionBar instances which configured by user.
         */
        public HdcamerasActionBar build() {
            // Each call creates a new bar and inflates the custom view again into the activity's
            // action bar.
            return new HdcamerasActionBar(this);
        }

        /**
         * title color to specify.
         * @param color color resource id.
         */
        public void setTitleColor(int color) {
            this.titleColor = activity.getResources().getColor(color);
        }

        public void setHelpUrl(String helpUrl) {
            // Stores the string as the title text, not as a URL, and show() puts it in the title
            // view over the resource title. The URL that controls the help button comes from
            // HelpListener.getHelpUrl().
            this.title = helpUrl;
        }

        public void setFitText(boolean fitText) {
            this.fitText = fitText;
        }

        /**
         * title resource id to specify title.
         * @param titleResId title res id. ex) R.string.XXX.
         */
        public void setTitleRes(int titleResId) {
            // A title string set by setTitleText or setHelpUrl still takes precedence over this
            // id.
            this.titleResId = titleResId;
        }

        public void setTitleAutoFit(boolean titleAutoFit) {
            this.titleAutoFit = titleAutoFit;
        }

        public void setHelpVisible(boolean helpVisible) {
            this.helpVisible = helpVisible;
        }

        /**
         * whether the back icon is shown.
         * @param showBack true: shown.
         */
        public void setBackVisible(boolean showBack) {
            // Controls the left icon's visibility and the texts' left inset in show().
            this.showIcon = showBack;
        }

        /**
         * whether the logo (home icon) is shown; the home icon is the icon display field.
         */
        public void setLogoVisible(boolean logoVisible) {
            // Writes the same flag as setHelpVisible, so whichever is called last decides the home
            // icon.
            this.helpVisible = logoVisible;
        }

        /**
         * true: the back icon keeps its current setting; the bar never hides it on its own.
         */
        public void setKeepBackVisible(boolean keepBackVisible) {
            this.keepBackVisible = keepBackVisible;
        }

        /**
         * title string to specify title; it wins over the title resource id.
         */
        public void setTitleText(String title) {
            this.title = title;
        }
    }
}
