/*
 * Fills a RecyclerView of settings menu rows. Each row is a MenuItem2 assembled through
 * MenuItemBuilder. bindViewHolder copies the item's title, icons, enabled state, sub-title, LED
 * toggle and firmware-update targets onto a MenuItemViewHolder, then wires row taps and toggle
 * taps to the listeners set by the owner. Those listeners are called without a null check, so they
 * must be set before the user can tap. DividerDecoration reserves and draws a divider line under
 * each row except the last. The four-argument constructor supplies showIcons and screenType, while
 * the two-argument one leaves them false and null.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateBaseView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;

import java.util.ArrayList;
import java.util.List;

class SettingMenuAdapter extends RecyclerView.Adapter {

    /**
     * The constructors keep the caller's list object itself rather than a copy. setItems clears
     * this list and then copies from its argument, so it must be given a different list from the
     * one held, or the result is empty.
     */
    private List<MenuItem2> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ToggleListener toggleListener;
    /**
     * Chooses which of the two icon-binding branches bindViewHolder takes.
     */
    private boolean showIcons = false;
    /**
     * Used only by the firmware status listener, which disables rows during an update on the
     * deregistration select screen.
     */
    private HdcamerasSettingActivity.SettingScreen screenType;
    /**
     * Supplies display metrics and resources, and runOnUiThread for firmware status callbacks.
     */
    private Activity activity;

    SettingMenuAdapter(Activity activity, List<MenuItem2> items) {
        this.items = items;
        this.activity = activity;
    }

    SettingMenuAdapter(Activity activity, List<MenuItem2> items, boolean showIcons, HdcamerasSettingActivity.SettingScreen screenType) {
        this.items = items;
        this.showIcons = showIcons;
        this.screenType = screenType;
        this.activity = activity;
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero. At a density of
     * 1.75, 10 dp gives 17.5, which becomes 17.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Does nothing unless the view's layout params support margins. It edits the params in place,
     * so requestLayout is needed for the change to take effect.
     */
    private void setMargins2(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    public MenuItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hdcameras_row_setting_menu_item_2, parent, false);
        return new MenuItemViewHolder(view);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Holders are recycled, so listeners and firmware targets are reset on every bind to drop the
     * state of whichever row used this holder before.
     */
    public void bindViewHolder(final MenuItemViewHolder holder, int position) {
        final MenuItem2 item = items.get(position);
        holder.icon.getMainView().setImageResource(item.getMainIconRes());
        holder.icon.setVisibility(item.isFwIconVisible() ? View.VISIBLE : View.GONE);

        // The toggle shows the item's state, but it is visible only on the LED row.
        holder.systemLedSwitch.setChecked(item.checked);
        if(item.getItemId() == R.string.hdcameras_led) {
            holder.title.setTextColor(Color.parseColor("#033357"));
            holder.systemLedSwitch.setVisibility(View.VISIBLE);
        }else {
            holder.systemLedSwitch.setVisibility(View.GONE);
        }
        // Each tap first puts the toggle back to item.checked and then reports that unchanged
        // value. For example, with checked false, a tap flips the button on, it is reset to off,
        // and onToggle(id, false) is called. The switch therefore only changes when new items are
        // supplied.
        holder.systemLedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.systemLedSwitch.setChecked(item.checked);
                toggleListener.onToggle(item.getItemId(), item.checked);
            }
        });
        // itemId doubles as a string resource for the title. The porch camera unit row replaces it
        // with its free-text label.
        holder.title.setText(item.getItemId());
        if (R.string.hdcameras_porch_camera_unit == item.getItemId()) {
            holder.title.setText(item.getLabel());
        }
        // All of the row's views share the item's enabled state.
        holder.icon.getMainView().setEnabled(item.isEnabled());
        holder.secondIcon.setEnabled(item.isEnabled());
        holder.title.setEnabled(item.isEnabled());
        holder.thirdIcon.setEnabled(item.isEnabled());
        holder.fourthIcon.setEnabled(item.isEnabled());
        holder.fifthIcon.setEnabled(item.isEnabled());

        // Hidden icons still get a fallback drawable. The second icon uses INVISIBLE, so it keeps
        // its space, while the third to fifth icons use GONE and collapse.
        if (showIcons) {
            holder.secondIcon.setImageResource(item.isSecondIconVisible() ? item.getSecondIconRes() : R.drawable.outdoor);
            holder.secondIcon.setVisibility(item.isSecondIconVisible() ? View.VISIBLE : View.INVISIBLE);

            holder.thirdIcon.setImageResource(item.isThirdIconVisible() ? item.getThirdIconRes() : R.drawable.ic_shelfcamera);
            holder.thirdIcon.setVisibility(item.isThirdIconVisible() ? View.VISIBLE : View.GONE);

            holder.fourthIcon.setImageResource(item.isFourthIconVisible() ? item.getFourthIconRes() : R.drawable.ic_floorcamera);
            holder.fourthIcon.setVisibility(item.isFourthIconVisible() ? View.VISIBLE : View.GONE);

            holder.fifthIcon.setImageResource(item.isFifthIconVisible() ? item.getFifthIconRes() : R.drawable.ic_window_camera);
            holder.fifthIcon.setVisibility(item.isFifthIconVisible() ? View.VISIBLE : View.GONE);

            // When the second icon shows, the row gets vertical margins and the icon block is
            // pinned to the top. The new LinearLayout params are margin params, so the setMargins2
            // call that follows does apply to them.
            if (holder.secondIcon.getVisibility() == View.VISIBLE) {
                setMargins2(holder.layoutText, 0, dpToPx(20), 0, dpToPx(20));
                setMargins2(holder.subTitle, dpToPx(10), dpToPx(20), 0, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP;
                holder.layoutIcon.setLayoutParams(layoutParams);
                setMargins2(holder.layoutIcon, dpToPx(20), dpToPx(20), dpToPx(10), dpToPx(18));
            }
        } else {
            holder.secondIcon.setVisibility(item.isSecondIconVisible() ? View.VISIBLE : View.GONE);
            holder.secondIcon.setImageResource(item.getSecondIconRes());
            holder.thirdIcon.setVisibility(item.isThirdIconVisible() ? View.VISIBLE : View.GONE);
            holder.thirdIcon.setImageResource(item.getThirdIconRes());
            holder.fourthIcon.setVisibility(item.isFourthIconVisible() ? View.VISIBLE : View.GONE);
            holder.fourthIcon.setImageResource(item.getFourthIconRes());
            holder.fifthIcon.setImageResource(item.getFifthIconRes());
        }
        // The position is read when the tap happens, so it follows later moves and is -1
        // (NO_POSITION) if the row has been removed.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(item.getItemId(), holder.getAdapterPosition());
            }
        });

        holder.rootView.setEnabled(item.isEnabled());
        // Clears the previous targets and status listener, so a recycled holder cannot show or
        // report another row's firmware update.
        holder.icon.clearTargets();
        holder.icon.setFwUpdateStatusListener(null);
        holder.icon.invalidate();

        // Base targets (attach) are added before camera targets (detach).
        if (item.fwUpdatesToAttach.size() > 0) {
            // Null entries are skipped. Each added target is followed by a redraw request.
            for (int i = 0; i < item.fwUpdatesToAttach.size(); i++) {
                if (item.fwUpdatesToAttach.get(i) != null) {
                    holder.icon.addTarget(item.fwUpdatesToAttach.get(i));
                    holder.icon.invalidate();
                }
            }
        }
        if (item.fwUpdatesToDetach.size() > 0) {
            for (int i = 0; i < item.fwUpdatesToDetach.size(); i++) {
                if (item.fwUpdatesToDetach.get(i) != null) {
                    // Entries from the detach list are added as camera targets, after the base
                    // targets above.
                    holder.icon.addCameraTarget(item.fwUpdatesToDetach.get(i));
                    holder.icon.invalidate();
                }
            }
        }
        // Status callbacks may arrive off the UI thread, so view changes are posted through
        // runOnUiThread.
        holder.icon.setFwUpdateStatusListener(new FirmUpdateBaseView.FwUpdateStatusListener() {
            @Override
            public void onUpdateStatus(final UpdateStatus status) {
                CameraLogger.logTrace("onNotifyFWUpdateStatus :" + status.getUpdateStatus());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A row is disabled only when the screen is the deregistration select
                        // screen and the status is 1. Any other screen or status sets the title
                        // and icon enabled, even if the item itself was disabled.
                        boolean isEnabled = !(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_DEREGISTRATION_SELECT == screenType && 1 == status.getUpdateStatus());
                        holder.title.setEnabled(isEnabled);
                        holder.icon.getMainView().setEnabled(isEnabled);
                    }
                });
            }
        });

        //setup sub-title
        holder.subTitle.setText(item.isSubTitleVisible() && !TextUtils.isEmpty(item.getSubTitle()) ? item.getSubTitle() : "");
        // The night vision row shows its sub-title in a distinct colour.
        if(item.getItemId() == R.string.hdcameras_night_vision){
            holder.subTitle.setTextColor(activity.getResources().getColor(R.color.hdcameras_blue_text_mode));
        }
        // The sub-title is hidden when not flagged visible. When it is visible but empty, it still
        // takes space showing an empty string.
        holder.subTitle.setVisibility(
                item.isSubTitleVisible() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * notifyDataSetChanged rebinds every row, because no per-item change is computed.
     */
    public void setItems(List<MenuItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the row's string resource id as its item id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MenuItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MenuItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Receives the tapped row's item id and its adapter position at the time of the tap.
     */
    public interface ItemClickListener {
        void onItemClick(int itemId, int position);
    }
    /**
     * Receives the LED row's item id and its checked state from the bound item.
     */
    public interface ToggleListener {
        void onToggle(int itemId, boolean checked);
    }

    /**
     * Looks up each child view once per inflated row, so binds avoid repeated findViewById calls.
     */
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public HdcamerasFirmUpdateImageView icon;
        public ImageView secondIcon;
        public ImageView thirdIcon;
        public ImageView fourthIcon;
        public ImageView fifthIcon;
        public TextView title;
        public TextView subTitle;
        private View layoutIcon;
        private View layoutText;
        private ToggleButton systemLedSwitch;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.icon = (HdcamerasFirmUpdateImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.text);
            this.secondIcon = (ImageView) itemView.findViewById(R.id.second_icon);
            this.subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            this.thirdIcon = (ImageView) itemView.findViewById(R.id.third_icon);
            this.fourthIcon = (ImageView) itemView.findViewById(R.id.fourth_icon);
            this.fifthIcon = (ImageView) itemView.findViewById(R.id.fifth_icon);
            this.layoutIcon = itemView.findViewById(R.id.layout_icon);
            this.layoutText = itemView.findViewById(R.id.layout_text);
            systemLedSwitch = (ToggleButton) itemView.findViewById(R.id.switch_system_led_setting);
        }
    }

    /**
     * Draws the given drawable as a horizontal line at the bottom of each row, using its intrinsic
     * height.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private final Rect bounds = new Rect();
        private Drawable divider;

        public DividerDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The last adapter item gets no offset. Every other row reserves the divider's height
            // below it, which is where onDraw paints.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.setEmpty();
            } else {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // With clipToPadding on, drawing is clipped to the padded area and dividers span only
            // the inner width. Otherwise they span the full width.
            canvas.save();
            final int left;
            final int right;
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }


            final int childCount = parent.getChildCount();
            // The loop stops one short of the child count, so the last attached child on screen
            // gets no divider.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding translationY makes the divider follow an animating row. With
                // bounds.bottom 200, a translation of 4.6 and a height of 2, the divider is drawn
                // from 203 to 205.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            // Restores the canvas so the clip set above does not affect later drawing.
            canvas.restore();
        }
    }

    /**
     * A menu row's data, filled only by MenuItemBuilder. The adapter reads checked and the two
     * firmware target lists directly.
     */
    protected static class MenuItem2 {

        private int itemId;
        private int mainIconRes;
        private int secondIconRes;
        private int thirdIconRes;
        private int fourthIconRes;
        private int fifthIconRes;
        private boolean enabled;
        private String label;
        private List<FirmUpdateTarget> fwUpdatesToAttach = new ArrayList<>();
        private List<FirmUpdateTarget> fwUpdatesToDetach = new ArrayList<>();
        private boolean fwIconVisible;
        private boolean secondIconVisible;
        private boolean thirdIconVisible;
        private boolean fourthIconVisible;
        private boolean fifthIconVisible;
        private boolean subTitleVisible;
        private String subTitle;
        private boolean checked;

        /**
         * The firmware target lists are taken by reference, so the item shares them with its
         * builder.
         */
        private MenuItem2(MenuItemBuilder builder) {
            enabled = builder.enabled;
            mainIconRes = builder.mainIconRes;
            fwUpdatesToAttach = builder.fwUpdatesToAttach;
            fwUpdatesToDetach = builder.fwUpdatesToDetach;
            itemId = builder.itemId;
            secondIconRes = builder.secondIconRes;
            fwIconVisible = builder.fwIconVisible;
            secondIconVisible = builder.secondIconVisible;
            label = builder.label;
            subTitleVisible = builder.subTitleVisible;
            subTitle = builder.subTitle;
            thirdIconRes = builder.thirdIconRes;
            fourthIconRes = builder.fourthIconRes;
            fifthIconRes = builder.fifthIconRes;
            thirdIconVisible = builder.thirdIconVisible;
            fourthIconVisible = builder.fourthIconVisible;
            fifthIconVisible = builder.fifthIconVisible;
            checked = builder.checked;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getMainIconRes() {
            return mainIconRes;
        }

        public int getItemId() {
            return itemId;
        }

        public String getLabel() {
            return label;
        }

        public int getSecondIconRes() {
            return secondIconRes;
        }

        public boolean isFwIconVisible() {
            return fwIconVisible;
        }

        public boolean isSecondIconVisible() {
            return secondIconVisible;
        }

        public int getThirdIconRes() {
            return thirdIconRes;
        }

        public boolean isThirdIconVisible() {
            return thirdIconVisible;
        }

        public int getFourthIconRes() {
            return fourthIconRes;
        }

        public boolean isFourthIconVisible() {
            return fourthIconVisible;
        }

        public int getFifthIconRes() {
            return fifthIconRes;
        }

        public boolean isFifthIconVisible() {
            return fifthIconVisible;
        }

        public boolean isSubTitleVisible() {
            return subTitleVisible;
        }

        public String getSubTitle() {
            return subTitle;
        }

        /**
         * The defaults are enabled true and firmware icon visible true, with the second to fifth
         * icons hidden.
         */
        static class MenuItemBuilder {

            private int itemId;
            private int mainIconRes;
            private int secondIconRes;
            private int thirdIconRes;
            private int fourthIconRes;
            private int fifthIconRes;
            private boolean enabled = true;
            private String label;
            private List<FirmUpdateTarget> fwUpdatesToAttach = new ArrayList<>();
            private List<FirmUpdateTarget> fwUpdatesToDetach = new ArrayList<>();
            private boolean fwIconVisible = true;
            private boolean secondIconVisible = false;
            private boolean thirdIconVisible = false;
            private boolean fourthIconVisible = false;
            private boolean fifthIconVisible = false;
            private boolean subTitleVisible;
            private String subTitle;
            private boolean checked;

            protected MenuItemBuilder() { }

            protected MenuItemBuilder withSubTitleVisible() {
                this.subTitleVisible = true;
                return this;
            }

            protected MenuItemBuilder withMainIconRes(int mainIconRes) {
                this.mainIconRes = mainIconRes;
                return this;
            }

            /**
             * Targets that are null or have a null VianaId are dropped without notice, and the
             * same rule applies to the detach list.
             */
            protected MenuItemBuilder withFwUpdateToAttach(FirmUpdateTarget fwUpdateToAttach) {
                if (fwUpdateToAttach != null && fwUpdateToAttach.getVianaId() != null) {
                    this.fwUpdatesToAttach.add(fwUpdateToAttach);
                }
                return this;
            }

            protected MenuItemBuilder withLabel(String label) {
                this.label = label;
                return this;
            }

            protected MenuItemBuilder withChecked(boolean checked) {
                this.checked = checked;
                return this;
            }

            protected MenuItemBuilder withItemId(int itemId) {
                this.itemId = itemId;
                return this;
            }

            protected MenuItemBuilder withFwUpdateToDetach(FirmUpdateTarget fwUpdateToDetach) {
                if (fwUpdateToDetach != null && fwUpdateToDetach.getVianaId() != null) {
                    this.fwUpdatesToDetach.add(fwUpdateToDetach);
                }
                return this;
            }

            protected MenuItemBuilder withSubTitle(String subTitle) {
                this.subTitle = subTitle;
                return this;
            }

            protected MenuItemBuilder withEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            /**
             * The built item holds the builder's own lists, so targets added to the builder after
             * build also appear in that item.
             */
            protected MenuItem2 build() {
                return new MenuItem2(this);
            }

            protected MenuItemBuilder withSecondIconRes(int secondIconRes) {
                this.secondIconRes = secondIconRes;
                return this;
            }

            protected MenuItemBuilder withFwIconVisible(boolean fwIconVisible) {
                this.fwIconVisible = fwIconVisible;
                return this;
            }

            protected MenuItemBuilder withThirdIconRes(int thirdIconRes) {
                this.thirdIconRes = thirdIconRes;
                return this;
            }

            protected MenuItemBuilder withSecondIconVisible(boolean secondIconVisible) {
                this.secondIconVisible = secondIconVisible;
                return this;
            }

            protected MenuItemBuilder withFourthIconRes(int fourthIconRes) {
                this.fourthIconRes = fourthIconRes;
                return this;
            }

            protected MenuItemBuilder withThirdIconVisible(boolean thirdIconVisible) {
                this.thirdIconVisible = thirdIconVisible;
                return this;
            }

            protected MenuItemBuilder withFifthIconRes(int fifthIconRes) {
                this.fifthIconRes = fifthIconRes;
                return this;
            }

            protected MenuItemBuilder withFourthIconVisible(boolean fourthIconVisible) {
                this.fourthIconVisible = fourthIconVisible;
                return this;
            }

            protected MenuItemBuilder withFifthIconVisible(boolean fifthIconVisible) {
                this.fifthIconVisible = fifthIconVisible;
                return this;
            }
        }
    }
}
