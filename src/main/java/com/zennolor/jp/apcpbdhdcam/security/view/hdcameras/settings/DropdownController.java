/*
 * Sets up an HdcamerasDropdown spinner with a list adapter chosen by layout style, and reports
 * selections to a SelectionListener. setupDropdown must run first, because setItems and
 * updateItems use the adapter and the spinner without null checks. A posted task installs open and
 * close handlers only when there is more than one item. On open, the handler shrinks the popup
 * through Spinner's private mPopup field when the items would run past the screen bottom, sets the
 * vertical offset and shows the pull-up arrow. On close, updateArrowIcon restores the pull-down
 * arrow and rebuilds its firmware-update targets from the current items.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDropdown;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.HdcamerasRecordingListActivity;

import java.lang.reflect.Field;
import java.util.List;

public class DropdownController {
    private Activity activity;
    private CameraListAdapter dropdownAdapter;
    private HdcamerasDropdown dropdown;
    private List<ListItem> items;
    private CameraSettings deviceManager = CameraSettings.getInstance();
    private SelectionListener listener;
    /**
     * Style 1 selects the first pair of spinner layouts, the side margins and the full-width
     * popup. Any other value selects the "_02" layouts and different arrow icons.
     */
    private int layoutStyle = 1;

    public interface SelectionListener {
        void onSelected(ListItem item, final int index);
    }

    public DropdownController(Activity activity, List<ListItem> items, SelectionListener listener, int layoutStyle) {
        super();
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.layoutStyle = layoutStyle;
    }

    public void setSelectedIndex(int index) {
        if(dropdown != null) {
            // Does nothing until setupDropdown has found the dropdown.
            dropdown.setSelection(index);
        }
    }

    public void setupDropdown(View view) {
        if (layoutStyle == 1){
            dropdownAdapter = new CameraListAdapter(activity, R.layout.hdcameras_spinner_item, items);
            dropdownAdapter.setDropDownViewResource(R.layout.hdcameras_spinner_dropdown_item);
        }else{
            dropdownAdapter = new CameraListAdapter(activity, R.layout.hdcameras_spinner_item_02, items);
            dropdownAdapter.setDropDownViewResource(R.layout.hdcameras_spinner_dropdown_item_02);
        }

        dropdown = (HdcamerasDropdown) view.findViewById(R.id.dropdown);
        dropdown.setAdapter(dropdownAdapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

                // The pos is checked against the list size so that a position outside the current
                // list is never reported.
                if (listener != null && items != null && items.size() - 1 >= pos) {
                    ListItem item= items.get(pos);
                    listener.onSelected(item, pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With zero or one item the spinner is disabled, and adjustPopupTask installs no handlers.
        dropdown.setEnabled(hasMultipleItems());

        // set dropdown position
        dropdown.post(adjustPopupTask);
        ViewGroup.MarginLayoutParams layoutParams;
        if( layoutStyle == 1){
            if(dropdown.getParent() instanceof FrameLayout) {
                layoutParams = (FrameLayout.LayoutParams)dropdown.getLayoutParams();
                // These are 25 pixel margins on each side. The popup width below subtracts the
                // same 50 pixels from the full system display width, so the popup lines up with
                // the spinner.
                layoutParams.setMargins(25, 0, 25, 0);
                dropdown.setLayoutParams(layoutParams);
            }else if(dropdown.getParent() instanceof LinearLayout){
                layoutParams =(LinearLayout.LayoutParams)dropdown.getLayoutParams();
                layoutParams.setMargins(25, 0, 25, 0);
                dropdown.setLayoutParams(layoutParams);
            }

            dropdown.setDropDownWidth(Resources.getSystem().getDisplayMetrics().widthPixels - 50);
        }
    }

    // region adjust params popup HdcamerasDropdown
    private final Runnable adjustPopupTask = new Runnable() {
        @Override
        public void run() {
            if(hasMultipleItems()) {
                // The open and close callbacks are replaced each time the task runs, so repeated
                // posts do not stack handlers.
                dropdown.setSpinnerEventsListener(new HdcamerasDropdown.SpinnerEventsListener() {
                    @Override
                    public void onSpinnerOpened(Spinner spinner) {
                        int[] location = new int[]{0, 0};
                        DropdownController.this.dropdown.getLocationOnScreen(location);
                        int screenHeight;
                        // posYDropdown is the spinner's top on screen plus one dropdown item
                        // height, taken as the point where the popup list starts.
                        int posYDropdown = location[1] + (int) activity.getResources().getDimension(R.dimen.hdcameras_dropdown_item_height);
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        screenHeight = size.y;
                        int navigationbarHeight = getNavigationBarHeight(activity);
                        // popupParams is the space left below the list when every item is shown.
                        // For example, screen 1920, posY 1600, 5 items of 80 gives 320 - 400 =
                        // -80.
                        int popupParams = screenHeight - posYDropdown;
                        popupParams = popupParams - items.size()*(int) activity.getResources().getDimension(R.dimen.hdcameras_dropdown_popup_item_height);
                        CameraLogger.logTrace("Dropdown params adjust before mod = " + popupParams);
                        CameraLogger.logTrace("Dropdown params adjust hdcameras_dropdown_shadow_bottom = " + (int) activity.getResources().getDimension(R.dimen.hdcameras_dropdown_shadow_bottom));
                        // shrink the popup when its items would run past the bottom of the screen
                        if (popupParams < -(int) activity.getResources().getDimension(R.dimen.hdcameras_dropdown_shadow_bottom)) {
                            // The popup field is private. If it is absent, inaccessible or not a
                            // ListPopupWindow, the error is logged and the popup keeps its default
                            // height.
                            try {
                                Field popup = Spinner.class.getDeclaredField("mPopup");
                                popup.setAccessible(true);
                                // Get private mPopup member variable and try cast to ListPopupWindow
                                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
                                popupWindow.setHeight(screenHeight - posYDropdown - (int) activity.getResources().getDimension(R.dimen.padding_medium_large));
                                CameraLogger.logTrace("Dropdown params a popupWindow.setHeight  " + (screenHeight - posYDropdown - (int) activity.getResources().getDimension(R.dimen.padding_medium_large)));
                            } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException
                                    | IllegalAccessException e) {
                                CameraLogger.logErrorTrace("Dropdown params adjust layout exception !!!");
                            }
                        }
                        // The navigation bar height is only logged here; it does not change the
                        // popup height.
                        CameraLogger.logTrace("Dropdown params adjust after mod = " + popupParams + ", mDropdown position = " + posYDropdown + ", Navi height = " + navigationbarHeight);
                        DropdownController.this.dropdown.setDropDownVerticalOffset((int) activity.getResources().getDimension(R.dimen.hdcameras_dropdown_offset_vertical));
                        if (activity instanceof HdcamerasRecordingListActivity) {
                            // The recording list screen replaces the general vertical offset with
                            // a negative one.
                            DropdownController.this.dropdown.setDropDownVerticalOffset(-(int) activity.getResources().getDimension(R.dimen.hdcameras_size_7));
                        }

                        HdcamerasFirmUpdateImageView arrow = (HdcamerasFirmUpdateImageView) spinner.findViewById(R.id.arrow);
                        if(arrow != null) {
                            if(layoutStyle == 1) {
                                arrow.getMainView().setImageResource(R.drawable.etcam_bt_pullup);
                            } else{
                                arrow.getMainView().setImageResource(R.drawable.show_less);
                            }
                            arrow.setVisibility(View.VISIBLE);
                            // Firmware-update targets are cleared while the popup is open.
                            // onSpinnerClosed adds them back through updateArrowIcon.
                            arrow.clearTargets();
                            arrow.invalidate();
                        }
                    }

                    @Override
                    public void onSpinnerClosed(Spinner spinner) {
                        updateArrowIcon();
                    }
                });

                dropdown.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch is consumed, so the spinner's own touch handling never runs.
                        // The popup opens through performClick when the finger is lifted.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dropdown.performClick();
                        }
                        return true;
                    }
                });
            }
        }
    };

    private int getNavigationBarHeight(Activity activity){
        int heigh=0;
        // Without a detected navigation bar the height is 0, whatever the soft-key calculation
        // would give.
        if (hasNavigationBar()) {
            heigh = getSoftKeyHeight(activity);
        }
        return heigh;
    }

    private int getSoftKeyHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            int heightRealDisplay = dm.heightPixels;
            int widthRealDisplay = dm.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int heightDisplay = displayMetrics.heightPixels;
            int widthDisplay = displayMetrics.widthPixels;
            CameraLogger.logTrace("hasSoftKeys real w/h = " + widthRealDisplay + "/" + heightRealDisplay);
            CameraLogger.logTrace("hasSoftKeys display w/h = " + widthDisplay + "/" + heightDisplay);
            // The soft-key height is the difference between the real display height and the
            // app-usable height. For example, 1920 real and 1800 usable gives 120. Below API 17
            // the method returns 0.
            return heightRealDisplay - heightDisplay;
        }
        return 0;
    }

    /**
     * Restores the pull-down icon. Base-type items add their targets as base targets and camera-type
     * items as camera targets, in list order. Every item's arrow type must be non-null.
     */
    private void updateArrowIcon(){
        HdcamerasFirmUpdateImageView arrow = (HdcamerasFirmUpdateImageView) dropdown.findViewById(R.id.arrow);
        if (arrow != null) {
            if (layoutStyle == 1) {
                arrow.getMainView().setImageResource(R.drawable.etcam_bt_pulldown);
            } else{
                arrow.getMainView().setImageResource(R.drawable.show_more);
            }
            arrow.setVisibility(View.VISIBLE);
            arrow.clearTargets();
            for(int i = 0; i < items.size(); i++){
                if (items.get(i).getArrowType().equals(CameraListAdapter.ArrowType.BASE_SHOW_ARROW_TYPE.name())) {
                    for (int iii = 0; iii < items.get(i).getBaseUpdates().size(); iii++) {
                        FirmUpdateTarget updateTarget = (FirmUpdateTarget) items.get(i).getBaseUpdates().get(iii);
                        // Base targets are the list's own objects, so setting them enabled changes
                        // the items themselves. Camera targets below are copied instead.
                        updateTarget.setEnabled(true);
                        arrow.addTarget(updateTarget);
                    }
                }
                if (items.get(i).getArrowType().equals(CameraListAdapter.ArrowType.CAMERAS_SHOW_ARROW_TYPE.name())) {
                    for (int ii = 0; ii < items.get(i).getCameraUpdates().size(); ii++) {
                        // copy the camera target so the list entry itself is left untouched
                        FirmUpdateTarget updateTarget = new FirmUpdateTarget();
                        updateTarget.setVianaId(((FirmUpdateTarget) items.get(i).getCameraUpdates().get(ii)).getVianaId());
                        updateTarget.setCameraNo(((FirmUpdateTarget) items.get(i).getCameraUpdates().get(ii)).getCameraNo());
                        updateTarget.setEnabled(true);
                        arrow.addCameraTarget(updateTarget);
                    }
                }
            }
            arrow.invalidate();
        }
    }

    private boolean hasNavigationBar() {
        boolean hasNavi = false;
        if (Build.VERSION.SDK_INT >= 17) {
            int hasMenuKey = -1;
            try {
                // The global setting is read by name. A value of 0 counts as a shown navigation
                // bar, any other value as none, and a missing setting as none.
                hasMenuKey = Settings.Global.getInt(activity.getContentResolver(), "navigationbar_hide_bar_enabled");
                if(hasMenuKey == 0) {
                    CameraLogger.logTrace("Dropdown params hasNavBar has navigation bar");
                    hasNavi = true;
                } else{
                    CameraLogger.logTrace("Dropdown params hasNavBar no navigation bar");
                }
            } catch (Settings.SettingNotFoundException e) {
                CameraLogger.logTrace("Dropdown params hasNavBar no setting show/hide navi");
                e.printStackTrace();
                hasNavi = false;
            }
        }
        return hasNavi;
    }
    // endregion

    public boolean hasMultipleItems() {
        // Returns false for a null list or for zero or one item.
        return (items != null && items.size() > 1);
    }

    public void setItems(List<ListItem> items) {
        // Only the adapter gets the new list. The items field is left unchanged, so selection
        // lookups, hasMultipleItems and updateArrowIcon keep using the earlier list, and the
        // enabled state is not recomputed.
        dropdownAdapter.refresh(items, dropdown.isOpened());
        dropdownAdapter.notifyDataSetChanged();
        dropdown.post(adjustPopupTask);
    }

    public void updateItems(List<ListItem> items) {
        // Unlike setItems, this replaces the controller's own list and recomputes the enabled
        // state. It does not call notifyDataSetChanged here and does not repost adjustPopupTask.
        this.items = items;
        dropdownAdapter.refresh(this.items, dropdown.isOpened());
        dropdown.setEnabled(hasMultipleItems());
    }

    public void setAdapterArrowVisible(boolean isArrowVisible) {
        // Both adapter setters do nothing before setupDropdown has created the adapter.
        if (dropdownAdapter != null) {
            dropdownAdapter.setOutOfRangeCheck(isArrowVisible);
        }
    }

    public void setAdapterEnabled(boolean isEnabled) {
        if (dropdownAdapter != null) {
            dropdownAdapter.setFwUpdating(isEnabled);
        }
    }
}
