package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;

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

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener, NetworkState.StatusListener, RecordingAdapter.OnItemActionListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener {

    private static DeviceRepository.FilterType filterType;
    private TextView emptyMessageText;
    private RecyclerView recordingList;
    private DropdownController dropdownController;
    private File recordFile;
    /** タイムライン範囲   */
    private TimeSpan timelineInterval;
    private LoadType loadMode;
    private TextView countText;
    private RecordingAdapter recordingAdapter;
    private ToggleButton timelineToggle;
    private TextView dayLabel;
    private TextView filterLabel2;
    private TextView filterLabel3;
    private TextView filterLabel4;
    private TextView filterLabel5;
    private TextView dateFilterLabel;
    private LinearLayout filterActionCountLayout;
    private LinearLayout filterContainer;
    private View bottomSpaceView;
    private LinearLayout bottomBar;
    private RelativeLayout digaLayout;
    private ImageView bottomTransparentView;
    private TextView dateText;
    private CheckBox selectAllCheckBox;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;
    private Button actionButton;
    private List<String> dateList = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();
    private boolean isProcessing = false;
    private boolean isRefreshing = false;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private boolean filterEnabled = false;
    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    private ViewMode listMode = ViewMode.NORMAL;
    Map<Integer, TimelineBuilder.HourGroup> thumbnailMap = new TreeMap<>();
    private PopupMenu popupMenu = null;
    /** グループ */
    TimelineBuilder groupManager = new TimelineBuilder();
  // 連続モードでの録画リスト
  private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();

    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<RecordingAdapter.RecordingItem>();
    private DeviceRepository appSettings2 = DeviceRepository.getInstance();
    private int savedNormalPosition = 0;
    private int localCount = 0;
    private boolean isFirstLoad = true;
    private boolean cloudEnabled = false;

    public enum TimeSpan {
      NORMAL,
      ONE_HOURS,
      THIRTY_MIN,
      TEN_MIN
    }

    /**
     * タイムラインモード
     */
    public enum ViewMode {
        /** 連続モード */
        NORMAL,
        /** タイムライングループモード */
        TIME_LINE,
    }

    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }

    public enum ActionMode2 {
        /** 表示のみモード */
        VIEW,
        /** 削除モード */
        DELETE,
        /** 保護モード */
        PROTECT,
        /** Dropbox転送モード */
        DROPBOX,
        /** DIGA転送モード */
        DIGA
     }

    /**
     * Sorts date strings newest first, because the two arguments are parsed in swapped order.
     * Strings that do not parse compare as equal to anything, so they keep whatever place the sort
     * leaves them in.
     */
    private class DateComparator implements Comparator<String> {

        @Override
        public int compare(String date1, String date2) {
            return compareDates(date1, date2);
        }

        int compareDates(String date1, String date2) {
            Date date_1 = null;
            Date date_2 = null;
            date_1 = parseRecordDate(date2);
            date_2 = parseRecordDate(date1);

            if (date_1 == null || date_2 == null) {
                return 0;
            }
            return date_1.compareTo(date_2);
        }
    }

    /**
     * Rebuilds the popup on every call, so item visibility follows the current camera and device
     * kind. The Dropbox item ends hidden on every path.
     */
    private void showActionMenu() {
        bottomBar.setVisibility(View.VISIBLE);

        CameraInfo cameraInfo = appSettings2.findCameraByIndex(appSettings2.getBaseVianaId(), appSettings2.getInUseCameraNo());
        boolean isDigaRegistered = cameraInfo != null ? cameraInfo.isDigaRegistered() : false;

        if (popupMenu != null && popupMenu.getMenu().hasVisibleItems()) {
            popupMenu = null;
        }
        popupMenu = new PopupMenu(this, countText);

        popupMenu.getMenuInflater().inflate(R.menu.action_menu_record, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();

        if (isRecordingOnlyMode()) {
          // The transfer item and its layout are shown only for device kinds 2, 6 or 7 when the
          // camera reports registration.
          if ((getDeviceKind() == 2 || getDeviceKind() == 6 || getDeviceKind() == 7) && isDigaRegistered) {
              menu.findItem(R.id.txt_DIGA_transfer).setVisible(true);
              menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
              digaLayout.setVisibility(View.VISIBLE);
          } else if (getDeviceKind() == 4 || getDeviceKind() == 8 || getDeviceKind() == 3) {
            menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
            menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
            digaLayout.setVisibility(View.GONE);
          } else {
            digaLayout.setVisibility(View.GONE);
            menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
            menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
          }
        } else {
          menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
          menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
          digaLayout.setVisibility(View.GONE);
        }

        // DELETE is entered whenever the menu is built, before any item is picked. A later pick
        // only switches the mode.
        switchMode(ActionMode2.DELETE);

        // When cloudEnabled is true, this hides the bottom bar that was made visible above.
        if (isBottomBarHidden()) {
            bottomBar.setVisibility(View.GONE);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.txt_rec_delete:
                        switchMode(ActionMode2.DELETE);
                        break;
                    case R.id.txt_rec_protect:
                        switchMode(ActionMode2.PROTECT);
                        break;
                  case R.id.txt_DIGA_transfer:
                      switchMode(ActionMode2.DIGA);
                      break;
                  case R.id.txt_DropBox_transfer:
                      switchMode(ActionMode2.DROPBOX);
                      break;
                }
                return true;
            }

        });
    }

    /**
     * Collects only items whose check state differs from the stored state, where a state of 1
     * counts as originally checked. Null items are skipped. A JSONException ends the loop, and the
     * entries built so far are returned.
     */
    private JSONArray buildDigaChangedJson() {
      JSONArray arrayDigaChanged = new JSONArray();
      try {
        for (RecordingAdapter.RecordingItem item : recordings) {
          if (item != null) {
            CameraLogger.logTrace("getArrayDigaChangedData isCheckDiga() = " + item.getDigaState());
            CameraLogger.logTrace("getArrayDigaChangedData isChecked() = " + item.isChecked());
            boolean isOrg = item.getDigaState() == 1;
            if (isOrg != item.isChecked()) {
              JSONObject digaObj = new JSONObject();
              digaObj.put("filePath", item.getFilePath());
              digaObj.put("fileFowarded", getForwardKind(item.getDigaState()));
              int fileForwarded = item.isChecked() ? 1 : 0;
              arrayDigaChanged.put(digaObj);
            }
          }
        }
      } catch (JSONException e) {
        CameraLogger.logErrorTrace(e.getMessage());
      }
      return arrayDigaChanged;
    }

    /**
     * Same difference check, but the baseline is isOriginallyChecked. The new check state is sent
     * under "fileProtected" as 1 or 0.
     */
    private JSONArray buildDropboxChangedJson() {
      JSONArray arrayDropboxChanged = new JSONArray();
      try {
        for (RecordingAdapter.RecordingItem item : recordings) {
          if (item == null) {
            continue;
          }
          boolean isOrg = item.isOriginallyChecked();
          if (isOrg != item.isChecked()) {
            JSONObject digaObj = new JSONObject();
            digaObj.put("filePath", item.getFilePath());
            digaObj.put("fowardList", item.getForwardList());
            int fileForwarded = item.isChecked() ? 1 : 0;
            digaObj.put("fileProtected", fileForwarded);
            arrayDropboxChanged.put(digaObj);
          }
        }
      } catch (JSONException e) {
        CameraLogger.logErrorTrace(e.getMessage());
      }
      return arrayDropboxChanged;
    }

    /**
     * The array is sent even when no item changed, and the wait dialog appears only after sending.
     * If put fails, an error is shown and no dialog appears.
     */
    private void sendDigaTransfer() {
      try {
        JSONObject request = new JSONObject();
        JSONArray arrayDigaChanged = buildDigaChangedJson();
        request.put("fowardList", arrayDigaChanged);
        sendRecordingRequest(30824, request);
        showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC005_PLEASE_WAIT_DIGA);
      } catch (JSONException e) {
        showError("JSON error");
      }
    }

  private void sendDropboxTransfer() {
    try {
      JSONObject request = new JSONObject();
      JSONArray arrayDropboxChanged = buildDropboxChangedJson();
      request.put("fowardList", arrayDropboxChanged);
      sendRecordingRequest(30813, request);
      showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC006_PLEASE_WAIT_DROPBOX);
    } catch (JSONException e) {
      showError("JSON error");
    }
  }

    /**
     * Branches on listMode as it stands on entry. The TIME_LINE case maps the first visible normal
     * row to its group row and rebuilds thumbnailMap from recordings. The NORMAL case maps a group
     * row back to a recording row. In recording-only, non-local mode the scroll lands one row
     * earlier. For example, group 3 scrolls to position 2.
     */
    private void switchTimeLine() {
      LinearLayoutManager lm = (LinearLayoutManager) recordingList.getLayoutManager();
      CameraLogger.logTrace("Reclist switchTimeLine");
      switch (listMode) {
          case TIME_LINE:
              savedNormalPosition = lm.findFirstVisibleItemPosition();
              int groupPos = recordingAdapter.timelinePositionOf(savedNormalPosition);
              if (isRecordingOnlyMode() && !isLocalMode()) {
                lm.scrollToPositionWithOffset(groupPos - 1, 0);
              } else {
                lm.scrollToPositionWithOffset(groupPos, 0);
              }
              thumbnailMap.clear();
              thumbnailMap.putAll(groupManager.buildHourMap(recordings));

              // switch timeline mode
              appSettings2.setTimelineMode(true);
              listMode = ViewMode.TIME_LINE;
              break;
          case NORMAL:
            localCount = lm.findFirstVisibleItemPosition();
            // A first visible row at or past the hour map's size returns early, without changing
            // mode, notifying the adapter or refreshing the view.
            if (localCount >= thumbnailMap.size()) return;
            int recordItemPos = recordingAdapter.normalPositionOf(localCount);
              if (isRecordingOnlyMode() && !isLocalMode()) {
                lm.scrollToPositionWithOffset(recordItemPos - 1, 0);
              } else {
                lm.scrollToPositionWithOffset(recordItemPos, 0);
              }

              // switch normal mode
              appSettings2.setTimelineMode(false);

              listMode = ViewMode.NORMAL;
              break;
      }

      recordingAdapter.notifyDataSetChanged();
      refreshViewState();
    // The layout listener is added only when there are recordings to lay out.
    if (recordings.size() > 0) {
      recordingList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    }

    /**
     * The timeline needs both the saved preference and a selected camera, and ActionMode2.DIGA
     * always forces NORMAL. The interval follows the mode: ONE_HOURS for the timeline, NORMAL
     * otherwise.
     */
    private void initViewMode() {
        listMode = appSettings2.isTimeLineMode() && appSettings2.isCameraSelected()
                ? ViewMode.TIME_LINE : ViewMode.NORMAL;
        if (actionMode == ActionMode2.DIGA && listMode == ViewMode.TIME_LINE) {
          listMode = ViewMode.NORMAL;
        }

        timelineInterval = listMode == ViewMode.TIME_LINE
            ? TimeSpan.ONE_HOURS
            : TimeSpan.NORMAL;
    }

    /**
     * DIGAモード時、DIGA状態が1の項目にチェックをつける
     */
    private void checkDigaItems() {
        if(actionMode == ActionMode2.DIGA) {
            if(recordings != null && !recordings.isEmpty()) {
                for (RecordingAdapter.RecordingItem item : recordings) {
                  if (item.getDigaState() == 1) {
                        item.setDigaChecked(true);
                    }
                }
            }
        }
    }

    /** DIGA状態が1の行数を取得 */
    private int countDigaChecked() {
        int count = 0;
        if(!isRecordingOnlyMode() || actionMode == ActionMode2.VIEW) {
            return 0;
        }

        // Starts at index 1, so the first entry is never counted, and null entries are skipped.
        // Returns 0 outside recording-only mode or in VIEW mode.
        for (int i = 1; i < recordings.size(); i++) {
            RecordingAdapter.RecordingItem item = recordings.get(i);
            if (item == null) continue;

            if (item.getDigaState() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Searches from the end and stops before index 0, returning -1 when nothing is protected.
     * Items here are dereferenced without a null check.
     */
    private int findLastProtected() {
        for (int i = recordings.size() - 1; i > 0; i--) {
            RecordingAdapter.RecordingItem recordingItem = recordings.get(i);
            if (recordingItem.isProtected()) return i;
        }
        return -1;
    }

    /**
     * フィルタボタン表示・非表示切り替え
     */
    private void updateFilterVisibility() {
        // Only the alternate kind-six layout hides every filter label. The other branch leaves
        // filterLabel5 and the date label unchanged.
        filterContainer.setVisibility(isFilterVisible() ? View.VISIBLE : View.GONE);
        if (appSettings2.isDeviceKindSixAlt()) {
            dayLabel.setText(R.string.hdcameras_no_preset_filter_type);
            dayLabel.setVisibility(View.GONE);
            filterLabel2.setVisibility(View.GONE);
            filterLabel3.setVisibility(View.GONE);
            filterLabel4.setVisibility(View.GONE);
            filterLabel5.setVisibility(View.GONE);
            dateFilterLabel.setVisibility(View.GONE);
        } else {
            dayLabel.setVisibility(View.VISIBLE);
            filterLabel2.setVisibility(View.VISIBLE);
            filterLabel3.setVisibility(View.VISIBLE);
            filterLabel4.setVisibility(View.VISIBLE);
            filterActionCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * SDカード状態チェック
     */
    private void checkSdStatus() {
        CameraLogger.logTrace("List checkSdStatus in.");
        BaseInformation baseInfo = appSettings2.getBaseInformationData(appSettings2.getBaseVianaId());
        if (null != baseInfo) {
            applyCameraStatus(baseInfo);
        }
    }


  /** 全選択	*/
  private void updateSelectAll() {
    // In DELETE mode, 500 or more changed items with at least one selected already shows the box
    // as checked. For example, 520 changes with 300 of 800 selected still checks it. Other modes
    // need every selectable item selected.
    if (recordings == null || recordings.isEmpty() || actionMode == ActionMode2.VIEW) {
      return;
    }
    int changedCount = countChangedItems(); // 変更数
    int totalCount = countSelectable(); // 変更可能数
    int yetCount = countSelectedRecordings();  // 変更分も含む現在の選択数

    if (actionMode == ActionMode2.DELETE) {
      if ((changedCount >= 500 && yetCount > 0) || yetCount == totalCount ) {
          selectAllCheckBox.setChecked(true);
          return;
      }
    } else {
      if (yetCount == totalCount ) {
        selectAllCheckBox.setChecked(true);
        return;
      }
    }
    selectAllCheckBox.setChecked(false);
  }

  /**
   * BtnRecOkタッチ
   * 種別毎の処理
   */
  private void applyCheckedStates() {
	  // The Dropbox and protect loops walk allRecordings but run only when recordings is
	  // non-empty. Afterwards the displayed list is rebuilt, and the button is enabled only while
	  // changes are pending.
	  if (actionMode == ActionMode2.DIGA) {
        applyAdapterItem(LoadType.REFRESH);
      } else if (actionMode == ActionMode2.DROPBOX) {
        // Dropbox: set forwarding state from the check state
        if (recordings != null && !recordings.isEmpty()) {
          for (RecordingAdapter.RecordingItem item : allRecordings) {
            item.setDropboxState(item.isChecked() ? 1 : 0);
          }
        }
      } else {
        // Protection check/uncheck recordings.
        if (recordings != null && !recordings.isEmpty()) {
          for (RecordingAdapter.RecordingItem item : allRecordings) {
            item.setProtected(item.isChecked());
          }
        }
      }

    CameraLogger.logTrace("update adapter local");
    // 全ページ更新
    refreshCheckedItems();
    recordingAdapter.notifyDataSetChanged();
    actionButton.setEnabled(countChangedItems() > 0);
  }

  // 全ページ更新
  private void refreshCheckedItems() {
    // Clears the displayed lists and re-adds every item from allRecordings in its stored order, so
    // all pages show the new states.
    clearAllLists();
    for (RecordingAdapter.RecordingItem item : allRecordings) {
      addRecord(item);
    }
  }

    private boolean isFilterVisible() {
        return appSettings2.isDeviceKindFiveAlt() || (appSettings2.isDeviceKindSixAlt() && filterEnabled);
    }

    /**
     * filterType is static and shared across instances. Its constants are reached statically, so
     * the check does not depend on the field's value.
     */
    private boolean isPreset1FilterOn() {
        return isPreset1Supported() && filterType.PRESET1_FILTER_TYPE.isEnabled();
    }

    private boolean isFilterTypeActive() {
        return isFilterSupported() && (filterType.PROTECT_FILTER_TYPE.isEnabled()
                || filterType.PERSON_FILTER_TYPE.isEnabled()
                || filterType.MOTION_FILTER_TYPE.isEnabled()
                || filterType.MANUAL_FILTER_TYPE.isEnabled());
    }

    private boolean isBottomBarHidden() { return cloudEnabled; }

    /**
     * Loads the record date list from the cache, or requests it
     * from the cloud when the cache is empty.
     */
    private void requestDateListFromCloud() {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud");
        emptyMessageText.setVisibility(View.GONE);
        bottomTransparentView.setVisibility(View.VISIBLE);
        dateText.setEnabled(false);
        clearDateSelection();
        updateButtonStates();
        String cameraId = appSettings2.getBaseVianaId() + String.valueOf(appSettings2.getInUseCameraNo());
        dateList = CloudManager.getInstance().getRecordDates(cameraId);
        if (dateList.size() > 0) {
            CameraLogger.logTrace("sendRequestGetDateListFromCloud data cache exists");
            if (dateList.size() > 0) {
                dateText.setText(getSelectedDate());
                dateText.setEnabled(true);
                setAdapterItem(LoadType.NORMAL);
            } else {
                isRefreshing = false;
                setSwipeEnabled(true);
                clearDateSelection();
                showEmptyMessage(R.string.hdcameras_no_data);
            }

            updateButtonStates();
            return;
        }
        ApiResult result = new ApiResult();
        result.setStatusCode(2);
        // The request code is stored in the retry count field and read back from it into
        // "request_code".
        result.setRetryCount(50001);
        JSONObject requestPram = new JSONObject();
        JSONObject body = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String cameraEquipmentId = CloudManager.getInstance().getAccountId();
        try {
            body.put("access_token", accessToken);
            body.put("account_id", cameraEquipmentId);
            body.put("camera_equipment_id", cameraId);
            requestPram.put("request_code", result.getRetryCount());
            requestPram.put("body", body);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        result.setBody(requestPram);
        appController.sendRequest(result);
        isRefreshing = true;
        showLoadingState();
    }

    /**
     * Returns -1 when json is null, when "downloadResult" is absent, or when parsing fails. A
     * missing "data" object throws and also ends at -1.
     */
    private int parseDownloadResult(JSONObject json) {
        try {
            if (json != null) {
                JSONObject dataBody = json.getJSONObject("data");
                if (dataBody.has("downloadResult")) {
                    return dataBody.getInt("downloadResult");
                }
            }

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            CameraLogger.logTrace("notify:31210, notify parse error.");
        }
        return -1;
    }

    /**
     * A missing or empty "record_date_list" gives an empty list. Entries are converted to display
     * form before sorting, so the comparator parses display strings.
     */
    private List<String> parseRecordDateList(JSONObject data) {
        List<String> result = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("record_date_list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(DeviceRepository.dateStringToDisplay(jsonArray.optString(i), true));
            }
        }
        if (result.size() > 0) {
            Collections.sort(result, new DateComparator());
        }
        return result;
    }

}
