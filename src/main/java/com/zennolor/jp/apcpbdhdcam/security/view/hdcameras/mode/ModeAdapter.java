/*
 * Drives a RecyclerView list of camera modes in which each ModeItem row is drawn as one of four
 * kinds: an add-new placeholder, a switching label, a geofence shortcut, or a regular mode with an
 * icon, one or two initials and feature indicators. onCreateViewHolder inflates a ModeViewHolder
 * and onBindViewHolder passes it to bindItem, which picks the branch from the item's flags and
 * then applies the adapter-wide edit mode to the setting buttons. For regular modes, bindItem
 * first stores the item's modeType and modeName in fields that getModeIconRes and getModeInitials
 * read. getModeInitials in turn sets silentOn and protectOn, which hasDuplicateInitial reads while
 * later rows are bound, so the initials shown depend on the order in which rows are bound. Taps
 * reach ModeViewHolder.onClick, which looks the item up again by adapter position and reports
 * through ModeListener, while values from CameraSettings.getInstance() decide names, icons and
 * whether the geofence shortcut can be used.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list it is given by reference, so changes the caller makes to that list show up at the
 * next bind, together with the selection, geofence and limit values passed to the constructor.
 */
public class ModeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Adapter position of the highlighted mode; bindItem enables the icon only for the row at this
     * position, and a tap on a regular mode outside edit mode overwrites it.
     */
    private int selectedPosition;
    private List<ModeItem> items;
    /**
     * Only the value 2 shows the geofence checkbox as checked in bindGeofenceState.
     */
    private int geofenceState;
    /**
     * Checked against two bounds: above 6 it hides and disables the add-new placeholder and blocks
     * onAddNewMode, and below 3 it greys out the geofence controls.
     */
    private int modeLimit;
    /**
     * Adapter-wide edit flag that picks the click action of a mode row and the setting button
     * bindItem shows; it is not the per-mode flag from CameraSettings.isIndexEnabled that
     * getModeIconRes and getModeInitials take as their editMode argument.
     */
    private boolean editMode;
    /**
     * silentOn and protectOn are set by getModeInitials only while it binds index 1 or index 2
     * with the isIndexEnabled flag false, and are read later by hasDuplicateInitial; they keep
     * their value between binds, so a later row sees whatever the last bind of index 1 or 2 left.
     */
    private boolean silentOn = false;
    private boolean protectOn = false;
    /**
     * First letters of the names of modes 1-5
     */
    private String firstInitial;
    /**
     * These fields and firstInitial hold lowercase first letters filled in by
     * hasDuplicateInitial's scan and are never cleared, so a letter stays cached after the mode
     * with that index is gone.
     */
    private String secondInitial;
    private String thirdInitial;
    private String fourthInitial;
    private String fifthInitial;

    /**
     * mode type of mode
     */
    private int modeType;

    /**
     * name of mode
     */
    private String modeName;

    /**
     * Set through setModeListener, or directly because it is public; while it is null, taps on a
     * mode row do nothing.
     */
    public ModeListener listener;

    /**
     * Callbacks fired from ModeViewHolder.onClick; every index passed is a ModeItem index rather
     * than an adapter position, and onAddNewMode receives the value of getNextEmptyIndex.
     */
    public interface ModeListener {
        void onModeSettingClicked(int index);

        void onModeSelected();

        void onAddNewMode(int newModeIndex);

        void onGeofenceToggled();

        void onGeofenceEditClicked();
    }

    /**
     * No views are touched here; the values are only stored and take effect at the next bind.
     */
    public ModeAdapter(final Context context, List<ModeItem> modes, int position, int geofenceState, int modeLimit, boolean editMode) {
        this.context = context;
        this.items = modes;
        this.selectedPosition = position;
        this.geofenceState = geofenceState;
        this.modeLimit = modeLimit;
        this.editMode = editMode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setModeListener(ModeListener modeListener) {
        this.listener = modeListener;
    }

    /**
     * onClick reads the new value at once, but rows already bound keep their setting-button
     * visibility until they are bound again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns null for a null list or a negative index, which covers the NO_POSITION value that
     * onClick can pass.
     */
    private ModeItem getItem(int index) {
        if (items != null && index <= items.size() && index >= 0) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Returns the text shown inside the mode icon
     */
    private String getModeInitials(int position, String title, boolean editMode) {
        // Here position is a ModeItem index and editMode is the isIndexEnabled flag for the mode
        // type. With the flag false, index 0 gets no text, and index 1 or 2 gets none when the
        // stored modeName contains "silent" or "protect" in any letter case, matching
        // getModeIconRes, which picks a dedicated icon under the same test; indexes above 2 fall
        // through to the shared duplicate check at the end.
        if (!editMode) {
            switch (position) {
                case 0:
                    return "";
                case 1:
                    // Reads the modeName field rather than title, so bindItem must set that field
                    // first; the silentOn result is kept for later rows' duplicate checks.
                    if (modeName.toLowerCase().contains("silent")) {
                        silentOn = true;
                        return "";
                    } else {
                        silentOn = false;
                        return title.substring(0, 1);
                    }
                case 2:
                    if (modeName.toLowerCase().contains("protect")) {
                        protectOn = true;
                        return "";
                    } else {
                        protectOn = false;
                        // Example: index 1 "Away" and index 2 "Arm", with no silent name, give
                        // firstInitial and secondInitial both "a", so index 2 shows "Ar" while
                        // index 1 keeps "A".
                        if (!hasDuplicateInitial(position, editMode)) {
                            return title.substring(0, 1);
                        } else {
                            if (title.length() > 1) {
                                return title.substring(0, 2);
                            } else {
                                return title.substring(0, 1);
                            }
                        }
                    }
            }
        } else {
            // With the flag true, indexes 0 to 2 show no text and index 3 always shows one letter
            // without a duplicate check; indexes 4 and 5 fall through.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return title.substring(0, 1);
            }
        }
        // Shared tail: one letter normally, two when hasDuplicateInitial reports a clash and the
        // title has a second character; every path that reaches substring needs a title of at
        // least one character.
        if (!hasDuplicateInitial(position, editMode)) {
            return title.substring(0, 1);
        } else {
            if (title.length() > 1) {
                return title.substring(0, 2);
            } else {
                return title.substring(0, 1);
            }
        }
    }

    /**
     * Returns the icon drawable for a mode
     */
    private int getModeIconRes(int position, boolean editMode) {
        // Follows the same split as getModeInitials: with the flag false, the icon depends on the
        // index and the name keywords; with it true, it depends on the stored modeType field,
        // which bindItem sets before the call. Any index above 2 gets the plain circle icon.
        if (!editMode) {
            switch (position) {
                case 0:
                    return R.drawable.hdcameras_selector_mode_basic;
                case 1:
                    if (modeName.toLowerCase().contains("silent")) {
                        return R.drawable.hdcameras_selector_mode_silent;
                    } else {
                        return R.drawable.hdcameras_selector_mode_circle_2;
                    }
                case 2:
                    if (modeName.toLowerCase().contains("protect")) {
                        return R.drawable.hdcameras_selector_mode_protect;
                    } else {
                        return R.drawable.hdcameras_selector_mode_circle_2;
                    }
                default:
                    return R.drawable.hdcameras_selector_mode_circle_2;
            }
        } else {
            // Types 2, 6 and 8 produce the same three icons, and any type not listed uses the last
            // group.
            if (modeType == 2 || modeType == 6) {
                switch (position) {
                    case 0:
                        return R.drawable.hdcameras_selector_mode_basic_j;
                    case 1:
                        return R.drawable.hdcameras_selector_mode_outside_j;
                    case 2:
                        return R.drawable.hdcameras_selector_mode_home;
                    default:
                        return R.drawable.hdcameras_selector_mode_circle_2;
                }
            } else if (modeType == 5) {
                switch (position) {
                    case 0:
                        return R.drawable.hdcameras_selector_mode_basic;
                    case 1:
                        return R.drawable.hdcameras_selector_mode_protect;
                    case 2:
                        return R.drawable.hdcameras_selector_mode_camera_selected;
                    default:
                        return R.drawable.hdcameras_selector_mode_circle_2;
                }
            } else if (modeType == 7) {
                switch (position) {
                    case 0:
                        return R.drawable.hdcameras_selector_mode_basic_j;
                    case 1:
                        return R.drawable.hdcameras_hdbaby_mode_selected;
                    case 2:
                        return R.drawable.hdcameras_privacy_selected;
                    default:
                        return R.drawable.hdcameras_selector_mode_circle_2;
                }
            } else if (modeType == 8) {
                switch (position) {
                    case 0:
                        return R.drawable.hdcameras_selector_mode_basic_j;
                    case 1:
                        return R.drawable.hdcameras_selector_mode_outside_j;
                    case 2:
                        return R.drawable.hdcameras_selector_mode_home;
                    default:
                        return R.drawable.hdcameras_selector_mode_circle_2;
                }
            } else {
                switch (position) {
                    case 0:
                        return R.drawable.hdcameras_selector_mode_basic;
                    case 1:
                        return R.drawable.hdcameras_selector_mode_protect;
                    case 2:
                        return R.drawable.hdcameras_selector_mode_basic_2;
                    default:
                        return R.drawable.hdcameras_selector_mode_circle_2;
                }
            }
        }
    }

    /**
     * return next empty mode index
     */
    private int getNextEmptyIndex() {
        // Counts up from 1 over the unchecked items in list order, skipping checked placeholders,
        // and returns the first count that an item's index does not match, or the count after the
        // last match. Example: unchecked indexes 1, 2, 4 give 3, and 1, 2, 3 give 4. The walk
        // follows list order, so indexes 2, 1 give 1.
        int indexEmpty = 1;
        if (items != null) {
            for (ModeItem modeItem : items) {
                if (modeItem.isChecked()) {
                    continue;
                }
                if (modeItem.getIndex() != indexEmpty) {
                    return indexEmpty;
                } else {
                    indexEmpty++;
                }
            }
        }
        return indexEmpty;
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics and truncates the
     * result; 11 dp at density 2.0 gives 22 px.
     */
    private int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Checks whether the first letter of the mode at the given position is shared with another mode
     */
    private boolean hasDuplicateInitial(int position, boolean editMode) {
        // First refreshes the cached initials by scanning every item for indexes 1 to 5, skipping
        // 1 and 2 when the flag is true; each name found must be non-empty for substring to work.
        // It then compares the given index only with lower indexes, so in a clashing pair the
        // later mode gets two letters and the earlier one keeps one.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (!editMode) {
                    if (items.get(i).getIndex() == 1) {
                        firstInitial = items.get(i).getName().toLowerCase().substring(0, 1);
                    }
                    if (items.get(i).getIndex() == 2) {
                        secondInitial = items.get(i).getName().toLowerCase().substring(0, 1);
                    }
                }
                if (items.get(i).getIndex() == 3) {
                    thirdInitial = items.get(i).getName().toLowerCase().substring(0, 1);
                }
                if (items.get(i).getIndex() == 4) {
                    fourthInitial = items.get(i).getName().toLowerCase().substring(0, 1);
                }
                if (items.get(i).getIndex() == 5) {
                    fifthInitial = items.get(i).getName().toLowerCase().substring(0, 1);
                }
            }
        }
        // Index 2 can only clash with index 1, and not when index 1 shows the silent icon instead
        // of a letter.
        if (position == 2 && !editMode && firstInitial != null && secondInitial != null) {
            if (secondInitial.equals(firstInitial)) {
                if (silentOn == true) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        // Index 3 is compared with indexes 1 and 2 only when the flag is false, and each
        // comparison is skipped while that mode shows its silent or protect icon; with the flag
        // true it reaches the final false.
        if (position == 3 && !editMode) {
            if (thirdInitial != null && firstInitial != null) {
                if (thirdInitial.equals(firstInitial)) {
                    if (!silentOn) {
                        return true;
                    }
                }
            }
            if (thirdInitial != null && secondInitial != null) {
                if (thirdInitial.equals(secondInitial)) {
                    if (!protectOn) {
                        return true;
                    }
                }
            }
        }
        // Index 4 adds a comparison with index 3 that applies in both flag states, and every path
        // in this branch returns.
        if (position == 4) {
            if (!editMode) {
                if (fourthInitial != null && firstInitial != null) {
                    if (fourthInitial.equals(firstInitial)) {
                        if (!silentOn) {
                            return true;
                        }
                    }
                }
                if (fourthInitial != null && secondInitial != null) {
                    if (fourthInitial.equals(secondInitial)) {
                        if (!protectOn) {
                            return true;
                        }
                    }
                }
            }
            if (thirdInitial != null && fourthInitial != null) {
                if (fourthInitial.equals(thirdInitial)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Index 5 is also compared with indexes 4 and 3; for example, modes 3 "Night" and 5 "Nap"
        // both give "n", so index 5 shows "Na".
        if (position == 5) {
            if (!editMode) {
                if (fifthInitial != null && firstInitial != null) {
                    if (fifthInitial.equals(firstInitial)) {
                        if (!silentOn) {
                            return true;
                        }
                    }
                }
                if (fifthInitial != null && secondInitial != null) {
                    if (fifthInitial.equals(secondInitial)) {
                        if (!protectOn) {
                            return true;
                        }
                    }
                }
            }
            if (fourthInitial != null && fifthInitial != null) {
                if (fifthInitial.equals(fourthInitial)) {
                    return true;
                }
            }
            if (thirdInitial != null && fifthInitial != null) {
                if (fifthInitial.equals(thirdInitial)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Reached for indexes 0 and 1, for index 2 or 3 without a clash, and for index 2 when
        // either cached initial is null.
        return false;
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; viewType is ignored, so
     * every row uses the same layout.
     */
    public ModeViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hdcameras_row_mode_control_list_2, viewGroup, false);
        return new ModeViewHolder(view);
    }

    /**
     * Method to set CB for mode shortcut for geofemce
     */
    protected ModeViewHolder bindGeofenceState(ModeViewHolder holder) {
        // Returns the same holder it was given. The checkbox first mirrors geofenceState, then the
        // first matching case adjusts the controls, tested in this order: mode limit, camera
        // records, registered smartphones.
        holder.geofenceLayout.setVisibility(View.VISIBLE);
        holder.geofenceCheck.setChecked(geofenceState == 2);
        if (modeLimit < 3) {
            holder.geofenceText.setEnabled(false);
            holder.geofenceCheck.setEnabled(false);
            holder.geofenceEdit.setEnabled(false);
            holder.geofenceEdit.setBackgroundResource(R.drawable.etcam_mode_offmodeedit_gray);
        } else if (CameraSettings.getInstance().getCameraRecordArray() == null || CameraSettings.getInstance().getCameraRecordArray().length() == 0) {
            holder.geofenceText.setClickable(false);
            holder.geofenceCheck.setEnabled(false);
            holder.geofenceCheck.setChecked(false);
        } else {
            JSONObject cameraInformation = CameraSettings.getInstance().getAccessLocationInfo(false);
            if (cameraInformation != null) {
                try {
                    // An empty smartphoneID array disables the row and returns early. If the key
                    // is missing or is not an array, org.json throws, the exception is only
                    // printed, and the controls are enabled below.
                    if (cameraInformation.getJSONArray("smartphoneID") != null && cameraInformation.getJSONArray("smartphoneID").length() < 1) {
                        holder.geofenceText.setClickable(false);
                        holder.geofenceCheck.setEnabled(false);
                        holder.geofenceCheck.setChecked(false);
                        return holder;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the location info is null, lists at least one smartphone, or could not
            // be read.
            holder.geofenceText.setEnabled(true);
            holder.geofenceCheck.setEnabled(true);
            holder.geofenceEdit.setEnabled(true);
        }
        return holder;
    }

    /**
     * Method to set data for mode shortcut view
     *
     * @param position : position of mode shortcut
     */
    public void bindItem(ModeViewHolder viewHolder, int position) {
        // The item's flags pick one branch, tested in this order: placeholder, switching,
        // geofence, regular mode. Because RecyclerView reuses holders, each branch sets the
        // visibility of the views it relies on rather than trusting what the layout or an earlier
        // bind left.
        ModeItem modeItem = getItem(position);
        if (modeItem != null) {
            if (modeItem.isChecked()) {
                viewHolder.modeLayout.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.create_mode));
                viewHolder.addNewView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.paramView.setVisibility(View.GONE);
                viewHolder.settingButton.setVisibility(View.GONE);
                viewHolder.privacyView.setVisibility(View.GONE);
                viewHolder.lampView.setVisibility(View.GONE);
                viewHolder.switchingView.setVisibility(View.GONE);
                viewHolder.geofenceLayout.setVisibility(View.GONE);
                // Above the limit, the placeholder is hidden and made unclickable, matching
                // onClick, which ignores taps on it in the same case.
                if (modeLimit > 6) {
                    viewHolder.addNewView.setEnabled(false);
                    viewHolder.itemView.setClickable(false);
                    viewHolder.iconView.setEnabled(false);
                    viewHolder.modeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.addNewView.setEnabled(true);
                    viewHolder.itemView.setClickable(true);
                    viewHolder.iconView.setEnabled(true);
                }
                // Placeholders show every feature indicator as disabled.
                viewHolder.recordingView.setEnabled(false);
                viewHolder.notificationView.setEnabled(false);
                viewHolder.soundView.setEnabled(false);
                viewHolder.privacyView.setEnabled(false);
                viewHolder.lampView.setEnabled(false);
            } else if (modeItem.isSwitching()) {
                viewHolder.switchingView.setVisibility(View.VISIBLE);
                viewHolder.modeLayout.setVisibility(View.GONE);
                viewHolder.settingButton.setVisibility(View.GONE);
                viewHolder.geofenceLayout.setVisibility(View.GONE);
            } else {
                // Geofence rows use the holder's geofence layout instead of the mode layout; the
                // settingButton hidden here can be shown again by the edit-mode block at the end.
                if (modeItem.isGeofenceMode()) {
                    viewHolder = bindGeofenceState(viewHolder);
                    viewHolder.modeLayout.setVisibility(View.GONE);
                    viewHolder.settingButton.setVisibility(View.GONE);
                    viewHolder.switchingView.setVisibility(View.GONE);
                } else {
                    // Must come before getModeIconRes and getModeInitials, which read these fields
                    // rather than the item.
                    modeType = modeItem.getModeType();
                    modeName = modeItem.getName();
                    viewHolder.itemView.setClickable(true);
                    viewHolder.modeLayout.setVisibility(View.VISIBLE);
                    // The flag passed to both helpers comes from CameraSettings for the mode type,
                    // not from the adapter's editMode.
                    viewHolder.iconView.setImageDrawable(context.getResources()
                            .getDrawable(getModeIconRes(modeItem.index,
                                    CameraSettings.getInstance().isIndexEnabled(modeItem.getModeType()))));

                    viewHolder.iconText.setText(getModeInitials
                            (modeItem.index, modeItem.getName(),
                                    CameraSettings.getInstance().isIndexEnabled(modeItem.getModeType())));

                    // Two-letter initials get 40 dip text pushed down by 11 dp, and single letters
                    // get 55 dip with no padding, so a reused holder never keeps the other sizing.
                    if (viewHolder.iconText.getText().toString().length() > 1) {
                        viewHolder.iconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                        viewHolder.iconText.setPadding(0, dpToPx(11), 0, 0);
                    } else {
                        viewHolder.iconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
                        viewHolder.iconText.setPadding(0, 0, 0, 0);
                    }

                    viewHolder.addNewView.setVisibility(View.GONE);
                    viewHolder.nameView.setVisibility(View.VISIBLE);
                    viewHolder.nameView.setText(modeItem.getName());
                    viewHolder.nameView.setEnabled(true);
                    viewHolder.paramView.setVisibility(View.GONE);
                    viewHolder.switchingView.setVisibility(View.GONE);
                    viewHolder.geofenceLayout.setVisibility(View.GONE);
                    // Index 0 of type 0 or 1 takes its name from CameraSettings for the base unit
                    // and has no setting button; index 0 of any other type keeps the item name and
                    // gets the button.
                    if (modeItem.getIndex() == 0) {
                        viewHolder.modeLayout.setVisibility(View.VISIBLE);
                        if (modeItem.getModeType() == 0 || modeItem.getModeType() == 1) {
                            CameraSettings appSettings = CameraSettings.getInstance();
                            viewHolder.nameView.setText(appSettings.getModeOffNameRes(appSettings.getBaseUnitId()));
                            viewHolder.settingButton.setVisibility(View.GONE);
                        } else {
                            viewHolder.nameView.setText(modeItem.getName());
                            viewHolder.settingButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.settingButton.setVisibility(View.VISIBLE);
                    }
                    viewHolder.nameView.setEnabled(true);
                    // Only the selected row has an enabled icon, and its letters are blue; all
                    // other rows show white letters.
                    viewHolder.iconView.setEnabled(position == selectedPosition);
                    if (!viewHolder.iconView.isEnabled()) {
                        viewHolder.iconText.setTextColor(context.getResources().getColor(R.color.hmdect_pure_white));
                    } else {
                        viewHolder.iconText.setTextColor(context.getResources().getColor(R.color.hdcameras_blue_text_mode));
                    }

                    viewHolder.recordingView.setEnabled(modeItem.isRecordingEnabled());
                    viewHolder.notificationView.setEnabled(modeItem.isNotificationEnabled());
                    viewHolder.soundView.setEnabled(modeItem.isSoundEnabled());
                    // Types 0 and 1 hide the privacy indicator and leave the lamp's enabled state
                    // as it was; only type 3 shows the lamp indicator.
                    if (modeItem.getModeType() == 0 || modeItem.getModeType() == 1) {
                        viewHolder.privacyView.setVisibility(View.GONE);
                    } else {
                        viewHolder.privacyView.setEnabled(modeItem.isPrivacyEnabled());
                        viewHolder.lampView.setEnabled(modeItem.isLampEnabled());
                        viewHolder.privacyView.setVisibility(View.VISIBLE);
                    }
                    if (modeItem.getModeType() == 3) {
                        viewHolder.lampView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.lampView.setVisibility(View.GONE);
                    }
                }
            }

            // Runs after every branch and uses the adapter's editMode, so it overrides the
            // setting-button visibility chosen above; outside edit mode, settingButton ends up
            // hidden on every row that is not a placeholder.
            if (this.editMode) {
                if (modeItem.isChecked()) {
                    return;
                }
                // In edit mode, index 0 shows the name-level setting button only when its type is
                // enabled in CameraSettings; INVISIBLE, unlike GONE, keeps the button's space in
                // the layout.
                if (modeItem.index == 0 && CameraSettings.getInstance().isIndexEnabled(modeItem.modeType)) {
                    viewHolder.settingNameButton.setVisibility(View.VISIBLE);
                    viewHolder.settingButton.setVisibility(View.GONE);
                    return;
                } else if (modeItem.index == 0 && !CameraSettings.getInstance().isIndexEnabled(modeItem.modeType)) {
                    viewHolder.settingNameButton.setVisibility(View.INVISIBLE);
                    viewHolder.settingButton.setVisibility(View.GONE);
                    return;
                } else {
                    viewHolder.settingButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (modeItem.isChecked()) {
                    return;
                }
                if (modeItem.index == 0 && CameraSettings.getInstance().isIndexEnabled(modeItem.modeType)) {
                    viewHolder.settingNameButton.setVisibility(View.INVISIBLE);
                    viewHolder.settingButton.setVisibility(View.GONE);
                    return;
                } else {
                    viewHolder.settingButton.setVisibility(View.GONE);
                }
            }
            // Only edit-mode index 0 rows of an enabled type show settingNameButton; every other
            // path ends here or at an earlier INVISIBLE.
            viewHolder.settingNameButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ModeViewHolder instances.
        this.bindItem((ModeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.inflateHolder(viewGroup, viewType);
    }

    /**
     * Plain data for one row. The adapter reads index and modeType directly, which Java allows
     * because private members of a nested class are visible to the enclosing class. checked marks
     * the add-new placeholder row; all flags start false and modeType starts at 0.
     */
    public static class ModeItem {
        private String name;
        private int index;
        private boolean checked = false;
        private boolean settingEnabled = false;
        private boolean recordingEnabled = false;
        private boolean notificationEnabled = false;
        private boolean soundEnabled = false;
        private boolean privacyEnabled = false;
        private boolean lampEnabled = false;
        private int modeType = 0;
        private boolean switching = false;
        private boolean geofenceMode = false;
        private boolean autoSwitch = false;

        public String getName() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String modeName) {
            name = modeName;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getIndex() {
            return index;
        }

        public void setModeType(int modeType) {
            this.modeType = modeType;
        }

        public void setSettingEnabled(boolean enabled) {
            settingEnabled = enabled;
        }

        public void setRecordingEnabled(boolean enabled) {
            recordingEnabled = enabled;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setNotificationEnabled(boolean enabled) {
            notificationEnabled = enabled;
        }

        public boolean isRecordingEnabled() {
            return recordingEnabled;
        }

        public void setSoundEnabled(boolean enabled) {
            soundEnabled = enabled;
        }

        public boolean isNotificationEnabled() {
            return notificationEnabled;
        }

        public void setPrivacyEnabled(boolean enabled) {
            privacyEnabled = enabled;
        }

        public boolean isSoundEnabled() {
            return soundEnabled;
        }

        public void setLampEnabled(boolean enabled) {
            lampEnabled = enabled;
        }

        public boolean isPrivacyEnabled() {
            return privacyEnabled;
        }

        public void setSwitching(boolean switching) {
            this.switching = switching;
        }

        public boolean isLampEnabled() {
            return lampEnabled;
        }

        public int getModeType() {
            return modeType;
        }

        public void setGeofenceMode(boolean geofence) {
            this.geofenceMode = geofence;
        }

        public boolean isSwitching() {
            return switching;
        }

        /**
         * Returns the value it was given, so a caller can set and test it in one expression.
         */
        public boolean setAutoSwitch(boolean onOff) {
            this.autoSwitch = onOff;
            return onOff;
        }

        public boolean isGeofenceMode() {
            return geofenceMode;
        }

        public boolean isAutoSwitch() {
            return autoSwitch;
        }
    }

    /**
     * An inner class rather than a static one, so it can read the adapter's listener, editMode,
     * modeLimit and items and write selectedPosition. It serves as the click listener for six
     * views and tells them apart by id in onClick.
     */
    public class ModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private TextView iconText;
        private View paramView;
        private TextView addNewView;
        private ImageView settingButton;
        private ImageView settingNameButton;
        private TextView recordingView;
        private TextView notificationView;
        private TextView soundView;
        private TextView privacyView;
        private TextView lampView;
        private RelativeLayout modeLayout;
        private RelativeLayout geofenceLayout;
        private TextView switchingView;
        private TextView geofenceText;
        private CheckBox geofenceCheck;
        private ImageView geofenceEdit;
        /**
         * Refers to the same view as the base class's itemView, which this field hides; bindItem
         * uses it to switch clickability.
         */
        private View itemView;

        public ModeViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.btn_select_mode);
            settingButton = (ImageView) itemView.findViewById(R.id.btn_mode_setting);
            nameView = (TextView) itemView.findViewById(R.id.mode_name);
            addNewView = (TextView) itemView.findViewById(R.id.add_new);
            paramView = (View) itemView.findViewById(R.id.mode_param);
            recordingView = (TextView) itemView.findViewById(R.id.recording);
            notificationView = (TextView) itemView.findViewById(R.id.notification);
            soundView = (TextView) itemView.findViewById(R.id.sound);
            this.itemView = itemView;
            privacyView = (TextView) itemView.findViewById(R.id.privacy_mode);
            lampView = (TextView) itemView.findViewById(R.id.lamp);
            modeLayout = (RelativeLayout) itemView.findViewById(R.id.layout_mode);
            switchingView = (TextView) itemView.findViewById(R.id.tv_mode_switching);
            geofenceLayout = (RelativeLayout) itemView.findViewById(R.id.layout_geofence);
            geofenceCheck = (CheckBox) itemView.findViewById(R.id.cb_geofence);
            geofenceText = (TextView) itemView.findViewById(R.id.tv_geofence);
            geofenceEdit = (ImageView) itemView.findViewById(R.id.btn_geofence_edit);
            // iconView gets no listener of its own; taps on a mode row arrive through modeLayout.
            modeLayout.setOnClickListener(this);
            geofenceCheck.setOnClickListener(this);
            geofenceText.setOnClickListener(this);
            geofenceEdit.setOnClickListener(this);
            settingButton.setOnClickListener(this);
            iconText = (TextView) itemView.findViewById(R.id.txt_icon);
            settingNameButton = (ImageView) itemView.findViewById(R.id.btn_mode_setting_name);
            settingNameButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // The item is looked up at click time from the current adapter position; a holder no
            // longer bound to the adapter reports NO_POSITION, getItem returns null, and the tap
            // is ignored.
            ModeItem modeItem = getItem(getAdapterPosition());
            if (modeItem == null) {
                return;
            }
            switch (id) {
                case R.id.layout_mode:
                    if (listener != null) {
                        // Outside edit mode, a placeholder tap asks to add a mode at the next free
                        // index, and a tap on a regular mode selects it.
                        if (!editMode) {
                            if (modeItem.isChecked()) {
                                // The same limit that hides the placeholder in bindItem.
                                if (modeLimit > 6) {
                                    break;
                                }
                                if (listener == null) {
                                    break;
                                }
                                listener.onAddNewMode(getNextEmptyIndex());
                            } else {
                                // The new selection is stored but no rows are bound again here, so
                                // the icon highlight moves only when the list is next bound.
                                selectedPosition = getAdapterPosition();
                                // For type 5 modes whose index differs from getCountdown2(),
                                // CameraSettings flags are raised before onModeSelected: setFlagAw
                                // for auto-switch modes and setFlagDS for index 1; one tap can
                                // raise both.
                                if (modeItem.isAutoSwitch() && modeItem.getModeType() == 5 && CameraSettings.getInstance().getCountdown2() != modeItem.getIndex()) {
                                    CameraSettings.getInstance().setFlagAw(true);
                                }
                                if (modeItem.getIndex() == 1 && modeItem.getModeType() == 5 && CameraSettings.getInstance().getCountdown2() != modeItem.getIndex()) {
                                    CameraSettings.getInstance().setFlagDS(true);
                                }
                                listener.onModeSelected();
                            }
                        } else {
                            if (modeItem.isChecked()) {
                                if (modeLimit > 6) {
                                    break;
                                }
                                if (listener == null) {
                                    break;
                                }
                                listener.onAddNewMode(getNextEmptyIndex());
                            } else {
                                // In edit mode, index 0 has no settings action, and any other mode
                                // opens its settings by ModeItem index.
                                if (modeItem.getIndex() == 0) {
                                    break;
                                } else {
                                    listener.onModeSettingClicked(modeItem.getIndex());
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case R.id.tv_geofence:
                case R.id.cb_geofence:
                    // On the checkbox, CompoundButton toggles its state before this listener runs,
                    // and a resulting checked state is cleared before onGeofenceToggled is called;
                    // a tap on the text does not toggle the box and only clears it if it was
                    // already checked.
                    if (geofenceCheck.isChecked()) {
                        geofenceCheck.setChecked(false);
                    }
                    listener.onGeofenceToggled();
                    break;
                // Both setting buttons report the ModeItem index, not the adapter position.
                case R.id.btn_mode_setting:
                case R.id.btn_mode_setting_name:
                    if (listener != null) {
                        listener.onModeSettingClicked(modeItem.getIndex());
                    }
                    break;
                case R.id.btn_geofence_edit:
                    listener.onGeofenceEditClicked();
                    break;
            }
        }
    }
}
