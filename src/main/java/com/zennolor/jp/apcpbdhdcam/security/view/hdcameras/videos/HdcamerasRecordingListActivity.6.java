package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamerasConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends HdcamerasConnectBaseActivity implements
        DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener,
        View.OnClickListener,
        NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener,
        RecordingAdapter.OnScrollLoadListener{

    /**
     * Upper limit on rows one delete, protect, DIGA or Dropbox operation may change. It is
     * compared against countChangedItems.
     */
    private static final int MAX_FILE_NUMBER = 500;
    /**
     * Row count used as the modulus in the many-files checks.
     */
    private static final int LOAD_NUMBER_ITEM = 100;

    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA
    }

    private void updateSelectionState() {
        if (recordings == null || recordings.isEmpty()) {
            return;
        }

        int changedCount = countChangedItems();
        int displayedSelectable = countSelectable();
        int selectedCount = countSelectedRecordings();

        // Picks what the select-all press does next. If the change limit is already reached and
        // something is selected, the press clears. Otherwise it selects all when some selectable
        // row is still unselected, and clears when every selectable row is selected.
        if (changedCount == MAX_FILE_NUMBER && selectedCount > 0) {
            allSelected = false;
        } else if ((selectedCount != displayedSelectable)) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        // When the limit is reached by checks that were already present, not by this selection,
        // the press still selects. For example, 500 checked rows with 0 selected gives 500 - 0 ==
        // MAX_FILE_NUMBER.
        if (changedCount == MAX_FILE_NUMBER && (countCheckedItems() - selectedCount == MAX_FILE_NUMBER)) {
            allSelected = true;
        }
        if(actionMode == ActionMode2.DIGA && changedCount == MAX_FILE_NUMBER && (countDigaChecked() - selectedCount == MAX_FILE_NUMBER)){
            allSelected = true;
        }

        // Row count without the header row. The modulo tests below use it.
        int originalSize = recordings.size();
        if(isHeaderShown()){
            originalSize --;
        }

        setAllItemsChecked(allSelected);
        // Counted after setAllItemsChecked, so it includes the checks just applied.
        int countChangeItems = countChangedItems();
        updateSelectAll();

        // With a header row, only the limit is checked. The many-files dialogs are shown only when
        // there is no header.
        if(isHeaderShown()){

            if(countChangeItems <= MAX_FILE_NUMBER){
                recordingAdapter.notifyDataSetChanged();
                actionButton.setEnabled(countChangedItems() > 0);
            }else{
                pendingSelectIndex = -1;
                showMaxFileDialog();

            }
        }else{

            if(countChangeItems <= MAX_FILE_NUMBER){
                HdcamerasDialogFactory factory;
                // The many-files dialog appears only when the row count is an exact multiple of
                // LOAD_NUMBER_ITEM. For example, 200 rows shows it and 201 rows does not. DELETE
                // also needs allSelected; the other modes pick the dialog text from allSelected.
                if (actionMode == ActionMode2.DELETE && allSelected && originalSize % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED);
                    showDialog(factory);
                } else if (actionMode == ActionMode2.PROTECT && originalSize % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);
                }else if (actionMode == ActionMode2.DROPBOX && recordings.size() % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);

                }
                else if (actionMode == ActionMode2.DIGA && recordings.size() % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);

                }
                // Runs whether or not one of the dialogs above was shown.
                recordingAdapter.notifyDataSetChanged();
                actionButton.setEnabled(countChangedItems() > 0);
            }else{
                pendingSelectIndex = -1;
                showMaxFileDialog();

            }
        }
    }

    /**
     * The header row is excluded only outside VIEW mode. In DELETE, rows that are already checked
     * are not counted as selectable.
     */
    private int countSelectable() {
        int count = recordings.size();
        if (isHeaderShown()) {
            if(actionMode != ActionMode2.VIEW){
                count --;
            }
        }
        if(actionMode == ActionMode2.DELETE){
            count -= countCheckedItems();
        }
        return count;
    }

    /**
     * A missing or empty recordDateList gives an empty list. Each entry is converted before
     * sorting, so the comparator sees converted strings.
     */
    private List<String> parseRecordDateList(JSONObject object) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("recordDateList");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                list.add(CameraSettings.convertDate(array.getString(index), true));
            }
        }
        if (list.size() > 0) {
            Collections.sort(list, new DateComparator());
        }
        return list;
    }

    // Orders date strings newest first.
    private class DateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareDates((String) o1, (String) o2);
        }

        public int compareDates(String date1, String date2) {
            // The arguments are swapped on purpose: d1 comes from date2, so the natural Date order
            // is reversed and newer dates sort first. If either string fails to parse, the pair
            // compares as equal and keeps its relative order.
            Date d1 = parseRecordDate(date2);
            Date d2 = parseRecordDate(date1);
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            return 0;
        }
    }

    public enum ViewMode {
        NORMAL,
        TIME_LINE
    }
    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN,
    }
    private View mViewTimeLine;
    /**
     * TreeMap keeps the buckets in ascending key order.
     */
    Map<Integer ,TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<Integer , TimelineBuilder.TimeBucket>();

    private TextView dateText;
    private TextView headerTitleText;
    private Button actionButton;
    private Button cancelButton;
    private View bottomDivider;
    private CheckBox selectAllCheckBox;
    private View deleteButton;

    private View contentView;
    private RecordingAdapter recordingAdapter;
    private int pendingSelectIndex = -1;


    private ArrayList<RecordingItem> recordings = new ArrayList<>();
    private RelativeLayout listContainer2;

    private boolean isLoading = false;
    private RecordingItem selectedItem;
    private File recordingDir;
    private boolean allSelected = false;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private DialogFragment dialogFragment;
    private LinearLayout dateLeftLayout;
    private LinearLayout filterContainer;
    RelativeLayout rootLayout;
    private CameraListAdapter.ListItem actionBar;
    private RelativeLayout dateLayout;
    private DropdownController dropdownController;

    private View dateSelectView;
    private String currentDialogTag;

    private CameraSettings appSettings2 = CameraSettings.getInstance();

    /**
     * In VIEW mode the bottom bar is hidden and, when the filter is hidden, a negative top margin
     * pulls the list up by the list margin. Other modes push the list down instead.
     */
    private void applyModeLayout(ActionMode2 mode) {
        final boolean show = isFilterVisible();
        filterContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams)listContainer2.getLayoutParams());
        RelativeLayout.LayoutParams dateParams = ((RelativeLayout.LayoutParams)dateLayout.getLayoutParams());
        RelativeLayout.LayoutParams menuParam = ((RelativeLayout.LayoutParams)filterContainer.getLayoutParams());
        rootLayout.setVisibility(mode != ActionMode2.VIEW ? View.VISIBLE : View.GONE);
        int margin;
        if(mode == ActionMode2.VIEW){
            dateText.setGravity(Gravity.CENTER);
            dateLeftLayout.setGravity(Gravity.CENTER);
            dateText.setPadding(0,0,0,0);
            dateText.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_textcolor_a));
            dateParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(0,show ? 0: -(int)getResources().getDimension(R.dimen.hdcameras_margin_layout_list),0,0);
            margin = -(int)getResources().getDimension(R.dimen.hdcameras_margin_layout_list);
        }else {
            dateText.setGravity(Gravity.LEFT);
            dateLeftLayout.setGravity(Gravity.LEFT);
            dateText.setPadding((int)getResources().getDimension(R.dimen.hdcameras_padding_14),0,0,0);
            dateText.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_textcolor_b));
            layoutParams.setMargins(0, show?0:(int)getResources().getDimension(R.dimen.hdcameras_size_13),0,0);
            dateParams.height =(int)getResources().getDimension(R.dimen.hdcameras_size_margin_55);
            margin = (int)getResources().getDimension(R.dimen.hdcameras_detection_margin_20);
        }
        menuParam.setMargins(0, margin, 0, 0);
        dateLayout.setLayoutParams(dateParams);
        listContainer2.setLayoutParams(layoutParams);
        filterContainer.setLayoutParams(menuParam);
    }

    /**
     * Even when enabling, the action button stays disabled until at least one change is pending.
     */
    private void setControlsEnabled(boolean enabled) {

        if (enabled) {
            dateSelectView.setEnabled(true);
            actionButton.setEnabled(countChangedItems() > 0);
            selectAllCheckBox.setEnabled(true);
            cancelButton.setEnabled(true);
            deleteButton.setEnabled(true);
            contentView.setEnabled(true);
            headerTitleText.setEnabled(true);
           } else {
            dateSelectView.setEnabled(false);
            actionButton.setEnabled(false);
            selectAllCheckBox.setEnabled(false);
            cancelButton.setEnabled(false);
            deleteButton.setEnabled(false);
            contentView.setEnabled(false);
            headerTitleText.setEnabled(false);
        }
        refreshButtonStates();
    }

    private void deleteRecordings() {
        ApiResult apiResult = new ApiResult();
        apiResult.setStatusCode(2);
        apiResult.setRetryCount(50003);
        JSONObject data = new JSONObject();
        JSONObject jsonData = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String accountId = CloudManager.getInstance().getAccountId();
        // The camera id is the base id followed by the in-use camera number. For example, "X" and
        // 3 give "X3".
        String cameraId = appSettings2.getBaseVianaId().concat(String.valueOf(appSettings2.getInUseCameraNo()));
        try {
            jsonData.put("access_token", accessToken);
            jsonData.put("account_id", accountId);
            jsonData.put("camera_equipment_id", cameraId);
            jsonData.put("request_record_date", getRequestRecordDate());
            jsonData.put("delete_file_list", buildDeleteFileList());

            // The request code is the value stored as the retry count just above, so the two must
            // stay in step.
            data.put("request_code", apiResult.getRetryCount());
            data.put("body", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiResult.setBody(data);
        appController.sendRequest(apiResult);
        showPleaseWait(PleaseWaitType.REC003_PLEASE_WAIT_DELETING);
    }

    /**
     * Only the first selected recording decides the request date. An empty string is sent when
     * that item is null or has no cloud file attached.
     */
    private String getRequestRecordDate() {
        RecordingItem item = getSelectedRecordings().get(0);

        if (item != null && item.isCloudAttached()) {
            return item.getCloudFile().getRequestDate();
        }
        return "";
    }

    /**
     * Builds one object with a record_date for each selected recording. An empty or null selection
     * gives an empty array.
     */
    private JSONArray buildDeleteFileList() {
        JSONArray jsonArray = new JSONArray();
        ArrayList<RecordingItem> items = getSelectedRecordings();
        if (items != null && items.size() > 0) {
            for (RecordingItem item : items) {
                JSONObject recordObj = new JSONObject();
                try {
                    recordObj.put("record_date", item.getCloudFile().getDate());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(recordObj);
            }
        }
        return jsonArray;
    }
    /**
     * Without a header outside VIEW, every row is counted. Otherwise index 0 is skipped as the
     * header position, and that also applies in VIEW mode.
     */
    private int countCheckedItems() {
        int count = 0;
        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for (RecordingItem i : recordings) {
                if (i != null && i.isChecked()) {
                    count++;
                }
            }
        } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null && i.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    private void applyItemSelection() {

        // At or above the limit, this pass only reasserts checks that must stay. It never unchecks
        // a row.
        if(countChangedItems() >= MAX_FILE_NUMBER){
            if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for ( RecordingItem i : recordings) {
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
                }
            }
            } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }if ((actionMode == ActionMode2.DROPBOX && i.getDropboxState() == 1) || i.getDropboxState() == 2) {
                        i.setChecked(true);
                    }if (actionMode == ActionMode2.DIGA && i.getDigaState() == 1) {
                        i.setChecked(true);
                    }
                }
            }
            }
        }

        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for ( RecordingItem i : recordings) {
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
            }
            }
            // Applies allSelected row by row and stops as soon as exactly MAX_FILE_NUMBER changes
            // exist. A select-all therefore changes at most 500 rows. countChangedItems is
            // recounted for each row, so the cost grows with the square of the list length.
            for (  RecordingItem i : recordings) {
                if (i != null) {
                    // In DELETE, rows that are already checked are left as they are, so clearing
                    // only undoes rows checked in this session.
                    if ((actionMode == ActionMode2.DELETE && !i.isChecked()) || actionMode == ActionMode2.PROTECT) {
                        i.setChecked(allSelected);
                    }
                    if (countChangedItems() == MAX_FILE_NUMBER) {
                        return;
                    }
                }
            }
        } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
                    if ((actionMode == ActionMode2.DROPBOX && i.getDropboxState() == 1) || i.getDropboxState() == 2) {
                        i.setChecked(true);
                    }if (actionMode == ActionMode2.DIGA && i.getDigaState() == 1) {
                        i.setChecked(true);
                    }
                }
            }
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && !i.isChecked()) || actionMode == ActionMode2.PROTECT || actionMode == ActionMode2.DIGA || actionMode == ActionMode2.DROPBOX) {
                        i.setChecked(allSelected);
                    }
                    if (countChangedItems() == MAX_FILE_NUMBER) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * This is the number that MAX_FILE_NUMBER limits. DELETE counts rows that were originally
     * checked. PROTECT counts rows whose check differs from the original. DROPBOX and DIGA compare
     * the original check with isProtectedRecording, and only when a header is shown or the mode is
     * VIEW.
     */
    private int countChangedItems() {
        int count = 0;

        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            if (recordings != null) {
             for (RecordingItem i : recordings) {
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && i.isOriginallyChecked())
                            || ((actionMode == ActionMode2.PROTECT) && (i.isChecked() != i.isOriginallyChecked()))) {
                        count++;
                    }

                }
            }}
        } else {
            if (recordings != null) {
                for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && i.isOriginallyChecked()) || ((actionMode == ActionMode2.PROTECT) && (i.isChecked() != i.isOriginallyChecked())) || ((actionMode == ActionMode2.DROPBOX) && (i.isOriginallyChecked() != isProtectedRecording(i))) || ((actionMode == ActionMode2.DIGA) && (i.isOriginallyChecked() != isProtectedRecording(i)))){
                        count++;
                    }
                }
            }}
        }
        return count;
    }

    private void showMaxFileDialog() {
        HdcamerasDialogFactory factory;
        if (actionMode ==ActionMode2.DELETE) {
            factory = new HdcamerasDialogFactory(DialogType.DIA083_MAX_FILE_RECORDING);
        } else if (actionMode ==ActionMode2.PROTECT) {
            factory = new HdcamerasDialogFactory(DialogType.DIA095_MAX_FILE_PROTECT_RECORDING);
        }else if (actionMode ==ActionMode2.DIGA ) {
            factory = new HdcamerasDialogFactory(DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING);
        }else if(actionMode == ActionMode2.DROPBOX){
            factory = new HdcamerasDialogFactory(DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING);
        }
        else {
            return;
        }
        showDialog(factory);
    }

    private void dismissDialog() {
        // dismissAllowingStateLoss avoids an exception when the activity state is already saved.
        // The field is cleared only when a dismiss actually happened.
        if (dialogFragment != null && dialogFragment.getShowsDialog() && dialogFragment.getActivity() != null && !dialogFragment.getActivity().isFinishing() ) {
            dialogFragment.dismissAllowingStateLoss();
            dialogFragment = null;
        }
    }
    private void removeDialogOnPause() {
        CameraLogger.logTrace("removeDialogOnPause: " + currentDialogTag);
        // A null or empty tag means no dialog is being tracked, so there is nothing to dismiss.
        if (TextUtils.isEmpty(currentDialogTag)) {
            return;
        }
        dismissCurrentDialog();
    }
}
