/*
 * Shows the event log of the base station or camera picked in a dropdown and drives the device
 * requests that fill it. A selection starts a chain of requests: unlock the old base (30407) when
 * the base changed, lock the new one (30406) when it is not linked, fetch its log dates (30701),
 * then fetch the logs for the chosen date (30702). Deletion (30703) follows a confirm dialog.
 * Every answer enters through applyDeviceInfo, which derives a result code and passes it to
 * handleRequestResult; that method sends the next request or updates the list, message and
 * navigation views. The steps share logDates, selectedDateIndex, lastRequestDate,
 * currentItemSelected and the busy and pending flags. onCreate must bind the views before the
 * dropdown and adapter are created, because that setup already writes to them.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history.EventLogAdapter.EventLogItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for two kinds of clicks: dialog answers, told apart by dialogTag2, and view
 * taps, told apart by view id.
 */
public class HdcamerasEventLogActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {
   /**
    * Dropdown built from baseList; picking an entry starts the unlock, lock or date-list chain in
    * createLocationCallback.
    */
   private DropdownController baseStationSelector;
   /**
    * Display-formatted log dates, de-duplicated and sorted newest first, so index 0 is the most
    * recent date; each date-list answer replaces the whole list.
    */
   private List<String> logDates;
   /**
    * True while a lock, unlock, date-list or log request is outstanding, and the delete button is
    * ignored then; cleared by a log answer, a lock failure (result 100) or an empty date list.
    */
   private boolean requestBusy = false;
   /**
    * Set only when a log request (30702) is sent and cleared when its answer arrives; while true,
    * day-step taps only move the selection, and the answer handler asks again if the date no
    * longer matches.
    */
   private boolean requestPending = false;
   /**
    * Set by the back key after the unlock is sent; from then on handleRequestResult drops every
    * answer except the 30407 one, which leaves the screen.
    */
   private boolean unlockOnExit = false;
   private RecyclerView logList;
   private List<EventLogItem> logItems;
   private TextView messageText;
   private TextView dateButton;
   /**
    * View with id dropdown that hosts the base station selector, not a date.
    */
   private View requestDate;
   /**
    * Index into logDates; -1 means no date is selected, and getSelectedDate returns null then.
    */
   private int selectedDateIndex = -1;
   private DialogFragment waitDialog;
   /**
    * Tag of the dialog shown last; dialog clicks compare it with dialog names, and removeDialog
    * sets it to "" once it has dismissed that dialog.
    */
   private String dialogTag2;
   private EventLogAdapter adapter;
   private FrameLayout eventLogLayout;
   private TextView cannotUseText;
   /**
    * Dropdown entry chosen last; its column is read as the base number and its flags as the camera
    * number when a request answer comes in.
    */
   private ListItem currentItemSelected;
   private View loadingView;
   private RecyclerView.ItemDecoration itemDecoration;
   private View deleteButton;
   private View homeIcon;
   private View deleteAnchor;
   /**
    * yyyy-MM-dd date sent with the latest log request; an answer is treated as stale unless this
    * still equals the selected date.
    */
   private String lastRequestDate;
   private View gradientView = null;
   private TextView deviceInUseText;
   private ImageView nextDayButton;
   private ImageView prevDayButton;
   /**
    * True from sending the unlock (30407) until the lock (30406) is sent, and showSubtitle skips
    * its dropdown rebuild while it is true.
    */
   private boolean unlockingOldBaseStation = false;
   private List<ListItem> baseList;


   /**
    * The three lists start empty, not null, so clear, isEmpty and the adapter can be used before
    * any data arrives.
    */
   public HdcamerasEventLogActivity() {
      logItems = new ArrayList<>();
      logDates = new ArrayList<>();
      baseList = new ArrayList<>();
   }

   /**
    * The superclass always sees the message first; this screen then handles only the five request
    * codes it sends and returns on any other code.
    */
   @Override
   public void applyDeviceInfo(WebSocketMessage msg) {
      super.applyDeviceInfo(msg);
      CameraLogger.logTrace("HdcamerasEventLogActivity " + msg.getRequestJson());
      switch (msg.getRequestCode()) {
         case 30406:
         case 30407:
         case 30701:
         case 30702:
         case 30703:
            break;
         default:
            return;
      }

      if (msg.getRequestJson() == null) {
         showError("Response null");
         return;
      }
      // Result is -1 when the websocket reported failure, 2 when the transport succeeded but no
      // integer "result" could be read, and otherwise that field. For example, websocket result 0
      // with {"result":0} gives 0, and a body without "result" makes getInt throw and leaves 2.
      int result = -1;
      if (msg.getWebsocketResult() == 0) {
         result = 2;
         try {
            JSONObject response = msg.getRequestJson();
            if (response != null) {
               result = response.getInt("result");
            }
         } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
         }
      }

      handleRequestResult(msg, result);
   }

   /**
    * Rebuilds the dropdown from current settings so its entries follow the new status, then
    * redraws the log list.
    */
   @Override
   public void onUpdateStatus(UpdateStatus newStatus) {
      super.onUpdateStatus(newStatus);

      refreshBaseStationList();

      adapter.notifyDataSetChanged();
   }

   public void setUpdateStatus(UpdateStatus fwupOrUpdated) {
      super.setUpdateStatus(fwupOrUpdated);

      refreshBaseStationList();

      adapter.notifyDataSetChanged();
   }

   /**
    * A failed unlock is logged as the old base not being locked, so the chain goes on as the
    * unlock success branch in handleRequestResult does: the dropdown selection becomes the in-use
    * base and camera, then the date list is requested if linked, or a lock otherwise. Other
    * request codes are ignored.
    */
   public void onRequestFailed(String deviceId, int RequestCode) {
      CameraLogger.logTrace("baseVianaId = " + deviceId + "|requestcode = " + RequestCode);
      switch (RequestCode) {
         case 30407:
            CameraLogger.logTrace("cannot send request unlock old resource because old source isn't locked");
            final int baseStation = currentItemSelected.getColumn();
            final int cameraNo = currentItemSelected.getFlags();
            appSettings.setInUseCameraNo(cameraNo);
            appSettings.setInUseBaseNo(baseStation);
            if (appSettings.isLinked(appSettings.getBaseVianaId())) {
               sendRequest(30701);
            } else {
               CameraLogger.logTrace("send request Lock new resource after Unlock old resource");
               sendRequest(30406);
            }
            break;
      }
   }

   /**
    * Compares against the in-use base id, falling back to getBaseViannaId when that is null.
    * Returns true only for an exact match, so with both ids null it returns false.
    */
   @Override
   public boolean canDialogDisplayed(String baseVianaId) {
      CameraLogger.logTrace("EventLog canDialogDisplayed check for " + baseVianaId);
      String inUseViannaId = appSettings.getBaseVianaId();
      if (inUseViannaId == null) {
         inUseViannaId = appSettings.getBaseViannaId();
      }
      CameraLogger.logTrace("inuseVianaId " + appSettings.getBaseVianaId() + " UserSelected :" + appSettings.getBaseViannaId());
      if (inUseViannaId != null && TextUtils.equals(baseVianaId, inUseViannaId)) {
         CameraLogger.logTrace("EventLog canDialogDisplayed check for " + baseVianaId + " need show");
         return true;
      }
      CameraLogger.logTrace("EventLog canDialogDisplayed check for " + baseVianaId + " no need show");
      return false;
   }

   @Override
   public void verifyLink() {

   }

   @Override
   public void showTitle(String title) {
      super.showTitle(title);
      refreshBaseStationList();
      adapter.notifyDataSetChanged();
   }

   /**
    * Once the unlock is sent, the in-use camera number is already updated but the base number only
    * changes when the unlock answers, so a rebuild here would pick the selection by the old base.
    */
   @Override
   public void showSubtitle(String subtitle) {
      super.showSubtitle(subtitle);
      if(unlockingOldBaseStation == false) {
         refreshBaseStationList();
         adapter.notifyDataSetChanged();
      }
   }



   @Override
   public void showUser(String uid2) {
      super.showUser(uid2);
      refreshBaseStationList();
      adapter.notifyDataSetChanged();
   }

   /**
    * When the reported id is the in-use base, an error dialog is shown and the dropdown is left as
    * it is; for any other base the dropdown is rebuilt.
    */
   @Override
   public void showLabel(String baseVianaId) {
      super.showLabel(baseVianaId);
      CameraLogger.logTrace("baseVianaId:" + baseVianaId);
      CameraSettings.currentUser = baseVianaId;
      if (TextUtils.equals(appSettings.getBaseVianaId(), baseVianaId)) {
         ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
         return;
      }

      refreshBaseStationList();
   }


   /**
    * Returns when no dialog is tracked or the tracked dialog is no longer shown, so late callbacks
    * from a dismissed dialog do nothing.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (TextUtils.isEmpty(dialogTag2)) {
         return;
      }
      DialogFragment currentDialog = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag2);
      if (currentDialog == null || !currentDialog.getShowsDialog()) {
         return;
      }

      if (SingleChoiceDialog.ListDialogMode.REC011_DATE_LIST.name().equals(dialogTag2)) {
         // which is the picked row index; a negative value carries no row, so nothing changes.
         if (which <= -1) {
            return;
         }
         selectedDateIndex = which;
         dateButton.setText(getSelectedDate());
         updateNavButtons();
         sendRequest(30702);
      } else if (HdcamerasDialogFactory.DialogType.DIA025_EVENT_LOG_CONFIRM_DELETE.name().equals(dialogTag2)) {
         // Only the positive button sends the delete request; any other button just closes the
         // confirm dialog.
         if(which == DialogInterface.BUTTON_POSITIVE) {
            sendRequest(30703);
         }
      }
   }

   /**
    * Date steps move through logDates sorted newest first. With three dates and index 1, next day
    * goes to index 0 (newer) and previous day to index 2 (older); the ends return without change.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.button_delete:
            // Delete is ignored while a request is outstanding or when no log is shown.
            if (requestBusy || logItems == null) {
               return;
            }
            if (logItems.isEmpty()) {
               return;
            }
            showDeleteConfirm();
            break;
         case R.id.btn_select_date:
            if (logDates == null) {
               return;
            }
            if (logDates.isEmpty()) {
               return;
            }
            showDateListDialog(logDates, selectedDateIndex);
            break;
         case R.id.btn_next_day:
            if (logDates == null) {
               return;
            }
            if (logDates.isEmpty()) {
               return;
            }
            if (selectedDateIndex <= 0) {
               return;
            }
            selectedDateIndex--;
            dateButton.setText(getSelectedDate());
            updateNavButtons();
            // Loading is shown before the pending check, so the view waits even when no request is
            // sent; the outstanding log answer then sees a different date and asks for the new
            // one.
            showLoadingState();
            CameraLogger.logTrace("next pending " + requestPending);
            if (requestPending) {
               return;
            }
            CameraLogger.logTrace("next date " + getSelectedDate());
            sendRequest(30702);
            break;
         case R.id.btn_prev_day:
            if (logDates == null) {
               return;
            }
            if (logDates.isEmpty()) {
               return;
            }
            if (selectedDateIndex >= logDates.size() - 1) {
               return;
            }
            selectedDateIndex++;
            dateButton.setText(getSelectedDate());
            updateNavButtons();
            showLoadingState();
            CameraLogger.logTrace("prev pending " + requestPending);
            if (requestPending) {
               return;
            }
            CameraLogger.logTrace("prev date " + getSelectedDate());
            sendRequest(30702);
            break;
      }
   }

   /**
    * applySelectedNumbers runs before the dropdown is built so findSelectedBaseIndex sees the
    * chosen base and camera. startOutsideHouseConnect must bind the views before
    * createLocationCallback, which sets the date text, the nav buttons and the adapter. The action
    * bar views are read only when an action bar exists, yet later methods use them directly.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      appSettings.applySelectedNumbers();

      setContentView(R.layout.hdcameras_event_log_activity_2);


      ActionBarFactory factory = new ActionBarFactory();
      factory.createActionBar(this, ActionBarFactory.ActionBarScreen.EVENT_LOG);

      final ActionBar actionBar = getActionBar();
      if (actionBar != null) {
         View customView = actionBar.getCustomView();
         deleteButton = customView.findViewById(R.id.button_delete);
         deleteButton.setVisibility(View.VISIBLE);
         deleteButton.setOnClickListener(this);
         deleteAnchor = customView.findViewById(R.id.button_delete_anchor);
         homeIcon = customView.findViewById(R.id.icon_home);
         final View homeIconAnchor = customView.findViewById(R.id.icon_home_anchor);
         homeIconAnchor.setVisibility(View.GONE);
      }
      startOutsideHouseConnect();
      createLocationCallback();
   }

   /**
    * Back is swallowed while getActionBarIcon is false. When the in-use base is linked, an unlock
    * is sent and the screen waits behind a wait dialog; handleRequestResult leaves when the 30407
    * answer arrives. Otherwise back works as usual.
    */
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         CameraLogger.logTrace("onKeyUp send request unlock");

         if (!getActionBarIcon()) {
            return true;
         }

         if (appSettings.isLinked(appSettings.getBaseVianaId())) {
            CameraLogger.logTrace("isHdcamerasEventLogLocked true");
            sendUnlockRequest();
            unlockOnExit = true;
            showPleaseWait();
            return true;
         }
         CameraLogger.logTrace("isHdcamerasEventLogLocked false");
      }
      return super.onKeyUp(keyCode, event);
   }

   /**
    * Dismisses the dialog tracked by dialogTag2 so it is not left behind when the screen is
    * paused.
    */
   @Override
   protected void onPause() {
      super.onPause();
      removeDialogOnPause();
   }

   /**
    * Binds the layout views and routes the date button and both day buttons to onClick(View).
    */
   private void startOutsideHouseConnect() {
      requestDate = (View) findViewById(R.id.dropdown);
      dateButton = (TextView) findViewById(R.id.btn_select_date);
      logList = (RecyclerView) findViewById(R.id.list_even_log);
      messageText = (TextView) findViewById(R.id.tv_message);
      loadingView = findViewById(R.id.loading_view);
      deviceInUseText = (TextView) findViewById(R.id.tv_device_in_use);
      eventLogLayout = (FrameLayout) findViewById(R.id.layout_event_log);
      cannotUseText = (TextView) findViewById(R.id.cannot_using_view);
      nextDayButton = (ImageView) findViewById(R.id.btn_next_day);
      prevDayButton = (ImageView) findViewById(R.id.btn_prev_day);
      nextDayButton.setOnClickListener(this);
      prevDayButton.setOnClickListener(this);
      dateButton.setOnClickListener(this);

      gradientView = (View) findViewById(R.id.view_gradient);


      logList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Hide the bottom gradient once the list reaches its end
            if (!recyclerView.canScrollVertically(1)) {
               gradientView.setVisibility(View.GONE);
            } else {
               gradientView.setVisibility(View.VISIBLE);
            }

         }
      });
   }


   /**
    * The tag is the factory title; onClick compares it with the DIA025 dialog type name to know
    * the confirm dialog answered.
    */
   private DialogFragment showDeleteConfirm() {
      HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA025_EVENT_LOG_CONFIRM_DELETE);
      dialogTag2 = factory.getTitle();
      return new DialogPresenter(this, factory).show();
   }

   /**
    * Returns null without showing anything when there are no dates; otherwise the current index is
    * preselected and the dialog title becomes the tracked tag.
    */
   private DialogFragment showDateListDialog(List<String> devices, int selected) {

      if (devices == null || devices.isEmpty()) {
         return null;
      }
      SingleChoiceDialog dialog = new SingleChoiceDialog(this, SingleChoiceDialog.ListDialogMode.REC011_DATE_LIST);
      dialog.setItems(devices.toArray(new String[devices.size()]));
      dialog.setSelection(selected);
      dialogTag2 = dialog.getTitle();
      return new DialogPresenter(this, dialog).show();
   }


   /**
    * Builds the dropdown, its selection logic and the log list adapter, then shows the empty
    * message and resets the date state.
    */
   private void createLocationCallback() {
      baseList = createDropdownMenuItems();
      baseStationSelector = new DropdownController(this, baseList, new DropdownController.SelectionListener() {
         @Override
         public void onSelected(ListItem item, int position) {
            // The first callback, while currentItemSelected is still null, only records the item.
            // A different base sends an unlock and clears dates and logs, and the unlock answer
            // later commits the new base. The same base only switches camera; the date list or
            // lock is sent unless a log request is outstanding.
            if (currentItemSelected != null) {
               final int oldBaseStation = appSettings.getInUseBaseNo();
               final int newBaseStation = item.getColumn();
               final int cameraNo = item.getFlags();
               CameraLogger.logTrace("Old Base Station Selected: " + oldBaseStation + " --> New Base Station Selected: " + newBaseStation);
               if (oldBaseStation != newBaseStation) {
                  CameraLogger.logTrace("send request unlock");
                  appSettings.setInUseCameraNo(cameraNo);
                  sendRequest(30407);
                  requestGpsUpdates();
                  logItems.clear();
                  adapter.notifyDataSetChanged();
               } else {
                  appSettings.setInUseCameraNo(cameraNo);
                  if (!requestPending) {
                     CameraLogger.logTrace("send request get log date");
                     if (appSettings.isLinked(appSettings.getBaseVianaId())) {
                        CameraLogger.logTrace("Request get date list");
                        sendRequest(30701);
                     } else {
                        CameraLogger.logTrace("Request lock resource for inUseBaseStation");
                        sendRequest(30406);
                     }


                  }
               }
            }
            // Recorded after the checks so they can compare against the previous selection;
            // handleRequestResult reads this later.
            currentItemSelected = item;

         }
      }, 2);

      baseStationSelector.setupDropdown(requestDate);

      baseStationSelector.setSelectedIndex(findSelectedBaseIndex());


      logList.setLayoutManager(new LinearLayoutManager(this));
      logList.setItemAnimator(new DefaultItemAnimator());
      adapter = new EventLogAdapter(logItems, this);

      itemDecoration = new EventLogAdapter.EventLogDivider(ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider));
      logList.addItemDecoration(itemDecoration);
      logList.setAdapter(adapter);

      if (logItems.isEmpty()) {
         showMessage(R.string.hdcameras_no_data);
      } else {
         showLogList();
      }
      requestGpsUpdates();
      updateNavButtons();
      // Starts from the entry matching the in-use numbers, index 0 when none matches, so later
      // answers have a selection to compare against.
      currentItemSelected = baseList.get(findSelectedBaseIndex());
      // showMessage above enabled the home icon; it stays disabled until the next showMessage,
      // showLogList or resetScreenState.
      homeIcon.setEnabled(false);

   }

   /**
    * Resets the date state: the date button shows today in the OS display format, the date list is
    * emptied and the index goes to -1, so getSelectedDate returns null until a new date list
    * arrives.
    */
   private void requestGpsUpdates() {
      if (dateButton != null) {
         final String initialDate = CameraSettings.formatDateFollowOs(new Date(), true);
         dateButton.setText(initialDate);
      }
      logDates.clear();
      selectedDateIndex = -1;
   }

   /**
    * Returns the first entry whose flags and column equal the in-use camera and base numbers, or 0
    * when none match or the list is null.
    */
   private int findSelectedBaseIndex() {
      int selectedItem = 0;
      if (baseList != null) {
         for (int i = 0; i < baseList.size(); i++) {
            ListItem item = baseList.get(i);
            if (appSettings.getInUseCameraNo() == item.getFlags() && appSettings.getInUseBaseNo() == item.getColumn()) {
               selectedItem = i;
               break;
            }
         }
      }
      return selectedItem;
   }

   /**
    * Builds one group per base in id order. A base without cameras gives one disabled entry. With
    * two or more cameras an "all cameras" entry with row -1 comes first, then one entry per camera
    * in ascending camera number. For example, cameras 3 and 1 give [all cameras, camera 1, camera
    * 3]; a single camera gives only its own entry.
    */
   private List<ListItem> createDropdownMenuItems() {
      List<ListItem> items = new ArrayList<>();
      final List<BaseInformation> allBase = recordUserInteraction();

      if (allBase == null) {
         return items;
      }

      for (int k = 0; k < allBase.size(); k++) {
         BaseInformation baseInfo = allBase.get(k);

         String baseViannaId = baseInfo.getBaseVianaId();
         int baseStation = appSettings.getBaseNo(baseViannaId);
         CameraInfo[] cameras = getCameraInfos(baseStation);
         if (cameras == null || cameras.length == 0) {
            ListItem baseItem = new ListItem.Builder()
                    .setTitle(baseInfo.getBaseName())
                    .setEnabled2(false)
                    .setColumn(baseStation)
                    .setRow(-1)
                    .setResourceId(R.drawable.accsess_box)
                    .addBaseUpdate(new FirmUpdateTarget(baseViannaId, 0, false, true))
                    .build();
            items.add(baseItem);

         } else {
            // Arrays.asList is backed by the array, so sorting the list also reorders cameras.
            List<CameraInfo> cameraList = Arrays.asList(cameras);
            Collections.sort(cameraList, new Comparator<CameraInfo>() {
               @Override
               public int compare(CameraInfo cameraInfo, CameraInfo cameraInfo2) {
                  return cameraInfo.getCameraNo() - cameraInfo2.getCameraNo();
               }
            });

            if (cameras.length > 1) {
               ListItem.Builder baseItem = new ListItem.Builder()
                       .setTitle(baseInfo.getBaseName())
                       .setTitle(this.getString(R.string.hdcameras_all_cameras))
                       .setEnabled2(true)
                       .setColumn(baseStation)
                       .setRow(-1)
                       .setResourceId(R.drawable.accsess_box)
                       .addBaseUpdate(new FirmUpdateTarget(baseViannaId, 0, false, true));

               for (CameraInfo camera : cameraList) {
                  baseItem.addCameraUpdate(new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo(), false, true));
               }

               items.add(baseItem.build());
            }

            for (CameraInfo camera : cameraList) {
               ListItem.Builder dropMenuItem = new ListItem.Builder()
                       .setTitle(isDisplayableKind(camera.getDeviceKind()) ? baseInfo.getBaseName() : null)
                       .setTitle(camera.getCameraName())
                       .setEnabled2(true)
                       .setColumn(baseStation)
                       .setRow(camera.getCameraNo())
                       .setSlot(camera.getDeviceKind())
                       .setResourceId(appSettings.getCameraIconRes(camera.getDeviceKind()));

               dropMenuItem.addBaseUpdate(new FirmUpdateTarget(baseViannaId, 0, false, true));

               for (CameraInfo c : cameraList) {
                  dropMenuItem.addCameraUpdate(new FirmUpdateTarget(baseViannaId, c.getCameraNo(), false, true));
               }

               items.add(dropMenuItem.build());
            }
         }
      }

      return items;
   }

   /**
    * Rebuilds the entries from current settings and reselects the one matching the in-use base and
    * camera.
    */
   private void refreshBaseStationList() {
      baseList = createDropdownMenuItems();
      baseStationSelector.setSelectedIndex(findSelectedBaseIndex());
      baseStationSelector.setItems(baseList);
   }

   /**
    * Returns null when the base number has no string form; otherwise the settings' camera array
    * for that base.
    */
   private CameraInfo[] getCameraInfos(int baseStation) {
      String baseNo = appSettings.getBaseNumberString(baseStation);
      if (baseNo == null) {
         return null;
      }
      CameraInfo[] caList = appSettings.getCameraArray(baseNo);
      return caList;
   }

   /**
    * Used when the lock answers with result 100: shows the device-in-use text, hides the list,
    * loading view and message, disables navigation and delete, and closes any wait dialog.
    */
   private void resetScreenState() {
      homeIcon.setEnabled(true);
      deviceInUseText.setVisibility(View.VISIBLE);
      nextDayButton.setEnabled(false);
      prevDayButton.setEnabled(false);
      deleteButton.setEnabled(false);
      gradientView.setVisibility(View.GONE);
      eventLogLayout.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      messageText.setVisibility(View.GONE);
      dismissWaitDialog();
   }


   /**
    * Runs after a successful delete: empties dates and logs, disables the date button and shows
    * the no-data message.
    */
   private void clearLogs() {
      logDates.clear();
      logItems.clear();
      adapter.notifyDataSetChanged();
      if (logDates == null) {
         dateButton.setEnabled(false);
      } else if (logDates.size() <= 1) {
         dateButton.setEnabled(false);
      }
      showMessage(R.string.hdcameras_no_data);
   }

   /**
    * deleteAnchor is GONE when the home icon is visible and INVISIBLE otherwise, so it holds its
    * space only while the icon is not visible.
    */
   private void showLogList() {
      homeIcon.setEnabled(true);
      eventLogLayout.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);
      messageText.setVisibility(View.GONE);
      deleteButton.setEnabled(true);
      deleteAnchor.setVisibility(homeIcon.getVisibility() == View.VISIBLE ? View.GONE : View.INVISIBLE);
      gradientView.setVisibility(View.VISIBLE);

   }

   /**
    * With three dates: index 0 enables only previous (older), index 2 only next (newer), index 1
    * both. Fewer than two dates or an index of -1 disable both.
    */
   private void updateNavButtons() {
      if (logDates != null && logDates.size() > 1) {
         if (selectedDateIndex > 0 && selectedDateIndex < logDates.size() - 1) {
            nextDayButton.setEnabled(true);
            prevDayButton.setEnabled(true);
            return;
         } else if (selectedDateIndex == 0) {
            nextDayButton.setEnabled(false);
            prevDayButton.setEnabled(true);
            return;
         } else if (selectedDateIndex == logDates.size() - 1) {
            prevDayButton.setEnabled(false);
            nextDayButton.setEnabled(true);
            return;
         }

      }
      nextDayButton.setEnabled(false);
      prevDayButton.setEnabled(false);
   }

   /**
    * The list is set INVISIBLE, not GONE, so the layout keeps its size while loading.
    */
   private void showLoadingState() {
      homeIcon.setEnabled(false);
      eventLogLayout.setVisibility(View.INVISIBLE);
      loadingView.setVisibility(View.VISIBLE);
      messageText.setVisibility(View.GONE);
      deviceInUseText.setVisibility(View.GONE);
      deleteButton.setEnabled(false);
   }

   /**
    * Handles the date-list answer. An empty list clears the busy flag, resets the date state and
    * shows no data. Otherwise the newest date (index 0) is selected and its logs are requested,
    * and the busy flag stays set until that answer.
    */
   private void createEventLogList(JSONObject response) {
      if (response == null) {
         showError("JSON ERROR: request get event date list.");
         return;
      }
      logDates = parseLogDates(response);
      if (logDates == null || logDates.size() <= 0) {
         requestBusy = false;
         dateButton.setEnabled(false);
         updateNavButtons();
         requestGpsUpdates();
         showMessage(R.string.hdcameras_no_data);
         return;
      }
      dateButton.setEnabled(true);
      selectedDateIndex = 0;
      dateButton.setText(getSelectedDate());
      updateNavButtons();
      CameraLogger.logTrace("start get event log item");
      sendRequest(30702);
   }

   private void showError(String errorDescription) {
      CameraLogger.logTrace(errorDescription);
      screenController.showCommonErrorDialog(1, errorDescription);
   }

   /**
    * Returns null for an empty list or any index outside 0..size-1, including -1.
    */
   private String getSelectedDate() {
      if (logDates == null || logDates.isEmpty() || selectedDateIndex <= -1 || selectedDateIndex >= logDates.size()) {
         return null;
      }
      return logDates.get(selectedDateIndex);
   }

   /**
    * Sends the unlock body directly, without the loading state, flag changes and button disabling
    * that sendRequest(30407) applies.
    */
   private void sendUnlockRequest() {
      try {
         JSONObject body = new JSONObject();
         body.put("kind", 2);

         screenController.createRequestWithData(appSettings.getBaseVianaId(), 30407, body);
      } catch (JSONException e) {
         screenController.showCommonErrorDialog(1, "JSON error");
      }
   }

   /**
    * Shows at most one wait dialog; waitDialog stays set until dismissWaitDialog clears it. This
    * also replaces the tracked dialog tag.
    */
   private void showPleaseWait() {
      if (waitDialog == null) {
         PleaseWaitDialog dialog = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
         dialogTag2 = dialog.getTitle();
         waitDialog = new DialogPresenter(this, dialog).show();
      }
   }

   /**
    * Dismisses only while the dialog is shown and its activity is not finishing; otherwise the
    * reference is kept and showPleaseWait will not open another.
    */
   private void dismissWaitDialog() {
      if (waitDialog != null && waitDialog.getShowsDialog() && waitDialog.getActivity() != null && !waitDialog.getActivity().isFinishing()) {
         waitDialog.dismissAllowingStateLoss();
         waitDialog = null;
      }
   }

   /**
    * The tag is cleared only when a shown dialog was dismissed; a tag whose fragment is gone stays
    * set.
    */
   private void removeDialog() {
      if (TextUtils.isEmpty(dialogTag2)) {
         return;
      }
      DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag2);
      if (prev != null && prev.getShowsDialog()) {
         CameraLogger.logTrace("removeHdcamerasCameraDialog: " + dialogTag2);
         prev.dismissAllowingStateLoss();
         CameraLogger.logTrace("dismiss dialog tag : " + dialogTag2);
         dialogTag2 = "";
      }
   }

   private void removeDialogOnPause() {
      CameraLogger.logTrace("removeDialogOnPause: " + dialogTag2);
      if (!TextUtils.isEmpty(dialogTag2)) {
         removeDialog();
      }
   }

   /**
    * Besides answering, this sets the cannot-use text: on a cloud account mismatch it shows the
    * mismatch text and disables day steps; otherwise it hides the view and restores the in-use
    * text.
    */
   private boolean isCloudAccountMismatch() {
      if (CloudManager.getInstance().isAccountMismatch(appSettings.getBaseVianaId())) {
         cannotUseText.setVisibility(View.VISIBLE);
         nextDayButton.setEnabled(false);
         prevDayButton.setEnabled(false);
         cannotUseText.setText(R.string.hdcameras_cloud_usage_device_account_unmatch_login);
         return true;
      }
      cannotUseText.setVisibility(View.GONE);
      cannotUseText.setText(R.string.hdcameras_device_is_in_use);
      return false;
   }

   /**
    * Returns the unique dates sorted newest first, or an empty list, never null.
    */
   private List<String> parseLogDates(JSONObject response) {
      Set<String> dates = collectLogDates(response);
      if (dates != null && dates.size() > 0) {
         List<String> dateList = new ArrayList<>(dates);
         Collections.sort(dateList, new DateComparator());
         return dateList;
      }
      return new ArrayList<>();
   }

   // Orders display dates from newest to oldest
   private class DateComparator implements Comparator<String> {

      @Override
      public int compare(String o1, String o2) {
         Date d1 = parseDate(o2);
         Date d2 = parseDate(o1);
         if (d1 != null && d2 != null) {
            return d1.compareTo(d2);
         }
         return 0;
      }
   }

   /**
    * Parses with the LONG date format when the default locale's country is Japan and MEDIUM
    * otherwise; returns null without an app context, for empty input or on a parse error.
    */
   private Date parseDate(String date) {
      if (ModelInterface.getInstance().getAppContext() == null) {
         CameraLogger.logErrorTrace("convert2RequestDateFormat context is null");
         return null;
      }
      if (TextUtils.isEmpty(date)) return null;
      Date d = null;
      final java.text.DateFormat df = java.text.DateFormat.getDateInstance(Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry()) ? java.text.DateFormat.LONG : java.text.DateFormat.MEDIUM);
      try {
         d = df.parse(date);
      } catch (ParseException e) {
         CameraLogger.logErrorTrace(e.getMessage());
      }
      return d;
   }

   /**
    * Replaces logItems with the parsed list and hands it to the adapter after sorting by the
    * items' own ordering. When nothing parses, the date button is disabled if at most one date
    * exists, and no data is shown.
    */
   private void showLogs(JSONObject responseData) {
      logItems = parseLogItems(responseData);
      if (logItems != null && logItems.size() > 0) {
         Collections.sort(logItems);
         adapter.setItems(logItems);
         showLogList();
      } else {
         if (logDates == null) {
            dateButton.setEnabled(false);
         } else if (logDates.size() <= 1) {
            dateButton.setEnabled(false);
         }
         showMessage(R.string.hdcameras_no_data);
      }
   }

   /**
    * Unions the log dates of every camera in first-seen order and converts each to display format.
    * For example, [A, B] and [B, C] give A, B, C. A JSON error stops the scan but keeps the dates
    * already gathered.
    */
   private Set<String> collectLogDates(JSONObject response) {
      Set<String> dateList = new LinkedHashSet<>();
      try {
         final JSONArray cameraArray = response.optJSONArray("cameraArray");
         if (cameraArray != null && cameraArray.length() > 0) {
            for (int i = 0; i < cameraArray.length(); i++) {
               final JSONObject camera = cameraArray.getJSONObject(i);
               JSONArray dates = camera.getJSONArray("logDateList");
               if (dates != null) {
                  for (int k = 0; k < dates.length(); k++) {
                     final String date = dates.getString(k);
                     dateList.add(CameraSettings.dateStringToDisplay(date, true));
                  }
               }
            }
         }
      } catch (JSONException e) {
         CameraLogger.logErrorTrace(e.getMessage());
      }
      return dateList;
   }

   /**
    * Flattens each camera's logs into items tagged with that camera's name and number; a JSON
    * error stops the loop and returns the items read so far.
    */
   private List<EventLogItem> parseLogItems(JSONObject response) {
      List<EventLogItem> list = new ArrayList<>();
      try {
         final JSONArray cameraArray = response.optJSONArray("cameraArray");
         if (cameraArray != null && cameraArray.length() > 0) {
            for (int i = 0; i < cameraArray.length(); i++) {
               final JSONObject camera = cameraArray.getJSONObject(i);
               JSONArray logs = camera.optJSONArray("logList");
               String cameraName = camera.optString("cameraName");
               String cameraNo = camera.optString("cameraNo");
               for (int j = 0; j < logs.length(); j++) {
                  JSONObject log = logs.getJSONObject(j);
                  String time = log.optString("logTime");
                  int kind = log.optInt("logKind");
                  EventLogItem item = new EventLogItem(time, kind, cameraName, cameraNo);
                  list.add(item);
               }
            }
         }
      } catch (JSONException e) {
         CameraLogger.logErrorTrace(e.getMessage());
      }
      return list;
   }

   /**
    * Turns a display date back into the yyyy-MM-dd request form with the same locale rule as
    * parseDate; Locale.US keeps ASCII digits. Returns "" without an app context, for empty input
    * or when parsing fails.
    */
   private String toRequestDateFormat(String date) {
      if (ModelInterface.getInstance().getAppContext() == null) {
         CameraLogger.logErrorTrace("convert2RequestDateFormat context is null");
         return "";
      }
      if (!TextUtils.isEmpty(date)) {
         try {
            java.text.DateFormat df = DateFormat.getDateInstance(Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry()) ? DateFormat.LONG : DateFormat.MEDIUM);
            Date d = df.parse(date);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            date = f.format(d);
         } catch (ParseException e) {
            date = "";
            CameraLogger.logErrorTrace(e.getMessage());
         }
      } else {
         date = "";
      }
      return date;
   }

   /**
    * True for any device kind outside 2 through 8, e.g. 1 or 9; the dropdown uses it to decide
    * whether a camera entry gets the base name as a title.
    */
   private boolean isDisplayableKind(int deviceKind) {
      boolean result = deviceKind == 4 ||
              deviceKind == 2 ||
              deviceKind == 6 ||
              deviceKind == 7 ||
              deviceKind == 5 ||
              deviceKind == 3 ||
              deviceKind == 8;

      return !result;
   }

   /**
    * Shows the message in place of the list and disables delete; the list is INVISIBLE so the
    * layout keeps its size.
    */
   private void showMessage(int message) {
      homeIcon.setEnabled(true);
      loadingView.setVisibility(View.GONE);
      messageText.setVisibility(View.VISIBLE);
      messageText.setText(message);
      eventLogLayout.setVisibility(View.INVISIBLE);
      deleteButton.setEnabled(false);
      deleteAnchor.setVisibility(homeIcon.getVisibility() == View.VISIBLE ? View.GONE : View.INVISIBLE);
   }

   /**
    * Every request goes to the in-use base id. Lock and unlock show loading and set busy, and
    * unlock marks unlockingOldBaseStation; the date list also resets the date state. The log
    * request records lastRequestDate and sets both flags, sending a body such as
    * {"cameraNo":n,"logDate":"yyyy-MM-dd"}. Delete shows the wait dialog.
    */
   private void sendRequest(int functionCode) {
      try {
         JSONObject body = new JSONObject();
         CameraLogger.logTrace("sendRequestWebSocket" + functionCode);

         switch (functionCode) {
            case 30406:
               dateButton.setEnabled(false);
               prevDayButton.setEnabled(false);
               nextDayButton.setEnabled(false);
               requestBusy = true;
               unlockingOldBaseStation = false;
               showLoadingState();
               CameraLogger.logTrace("send request lock new resource");
               body.put("kind", 2);
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
            case 30407:
               CameraLogger.logTrace("send request unlock old resource");
               dateButton.setEnabled(false);
               prevDayButton.setEnabled(false);
               nextDayButton.setEnabled(false);
               requestBusy = true;
               unlockingOldBaseStation = true;
               showLoadingState();
               body.put("kind", 2);
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
            case 30701:
               dateButton.setEnabled(false);
               prevDayButton.setEnabled(false);
               nextDayButton.setEnabled(false);
               requestGpsUpdates();
               requestBusy = true;
               body.put("cameraNo", appSettings.getInUseCameraNo());
               showLoadingState();
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
            case 30702:
               showLoadingState();
               logList.smoothScrollToPosition(0);
               body.put("cameraNo", appSettings.getInUseCameraNo());
               lastRequestDate = toRequestDateFormat(getSelectedDate());
               body.put("logDate", lastRequestDate);
               CameraLogger.logTrace("Send Request" + lastRequestDate + "pending: " + requestPending);
               requestBusy = true;
               requestPending = true;
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
            case 30703:
               body.put("cameraNo", appSettings.getInUseCameraNo());
               showPleaseWait();
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
            default:
               screenController.createRequestWithData(appSettings.getBaseVianaId(), functionCode, body);
               break;
         }
      } catch (JSONException e) {
         CameraLogger.logErrorTrace(e.getMessage());
      }
   }

   /**
    * Selected base and camera come from currentItemSelected and the answering base from the
    * message's device id; a mismatch between them in the lock, date-list or log case restarts the
    * chain with an unlock.
    */
   private void handleRequestResult(WebSocketMessage msg, int result) {
      final int baseStationSelected = currentItemSelected.getColumn();
      final int cameraNoSelected = currentItemSelected.getFlags();
      final JSONObject json = msg.getResponseData();
      final String rfromViannaId = msg.getDeviceId();
      final int rfromBaseId = appSettings.getBaseNo(rfromViannaId);
      CameraLogger.logTrace("Request vianaIdRequest: " + rfromViannaId);
      CameraLogger.logTrace("Request baseNo: " + rfromBaseId);


      // While leaving by back, only the unlock answer matters: it clears the in-use numbers and
      // navigates back; all other answers are dropped.
      if (unlockOnExit) {
         final int requestCode = msg.getRequestCode();
         if (requestCode == 30407) {
            appSettings.initInUseNumbers();
            dismissProgressDialog();
            screenController.selectTab(UiEvent.BACK);
         }
         return;
      }


      JSONObject jsonRequest = msg.getRequestJson().optJSONObject("data");

      switch (msg.getRequestCode()) {
         case 30407:
            // Result 2 (no readable result field) is treated as success, like 0, before committing
            // the selection as in-use.
            if (result == 0 || result == 2) {
               appSettings.setInUseCameraNo(cameraNoSelected);
               appSettings.setInUseBaseNo(baseStationSelected);
               if (appSettings.isLinked(appSettings.getBaseVianaId())) {
                  sendRequest(30701);
               } else {
                  CameraLogger.logTrace("send request Lock new resource after Unlock old resource");
                  sendRequest(30406);
               }
            } else {
               showError("Request unlock resource ERROR");
            }
            break;
         case 30406:

            if (baseStationSelected != rfromBaseId) {
               sendRequest(30407);
               break;
            }

            // Result 100 is logged as a lock failure; flags are cleared and the screen shows the
            // device-in-use state instead of an error.
            if (result == 100) {
               CameraLogger.logTrace("Lock resource fail");
               requestBusy = false;
               requestPending = false;
               resetScreenState();
            } else {
               if (result != 0) {
                  showError("Request lock resource ERROR");
               } else {
                  CameraLogger.logTrace("Lock resource success, send request get log date");
                  deviceInUseText.setVisibility(View.GONE);
                  if (isCloudAccountMismatch()) {
                     showMessage(R.string.hdcameras_no_data);
                  } else {
                     sendRequest(30701);
                  }

               }
            }
            break;
         case 30701:
            if (baseStationSelected != rfromBaseId) {
               sendRequest(30407);
               break;
            }
            if (result != 0) {
               showError("JSON ERROR" + msg.getRequestCode());
            } else {
               createEventLogList(jsonRequest);
            }
            break;
         case 30702:
            try {

               requestBusy = false;
               requestPending = false;
               // Camera number from the answer's data, or -1 when absent, which never matches a
               // selected camera read from the dropdown.
               final int cameraNo = json.has("cameraNo") ? json.getInt("cameraNo") : -1;
               CameraLogger.logTrace("Request CameraNo: " + cameraNo);
               final String requestDate = toRequestDateFormat(getSelectedDate());
               if (baseStationSelected != rfromBaseId) {
                  sendRequest(30407);
                  break;
               }
               // A response for another camera or date is stale: ask again for the current selection
               if (cameraNoSelected != cameraNo || !isSameDate(lastRequestDate, requestDate)) {
                  sendRequest(30702);
                  break;
               }

               if (result != 0) {
                  showError("JSON ERROR" + msg.getRequestCode());
                  break;
               }

               // A missing data object returns straight away; busy and pending were already
               // cleared above.
               if (jsonRequest == null) {
                  showError("JSON ERROR: request get event date list.");
                  return;
               }

               // Re-reads the selection so logs are shown only when they match the date now
               // selected; otherwise that date is requested.
               final String currentRequestDate = toRequestDateFormat(getSelectedDate());
               if (TextUtils.equals(lastRequestDate, currentRequestDate)) {
                  CameraLogger.logTrace("Update UI with new selected date");
                  showLogs(jsonRequest);
               } else {
                  CameraLogger.logTrace("send request new date select" + currentRequestDate);
                  sendRequest(30702);
               }


            } catch (JSONException e) {
               showError("DATA response error");
            }
            break;

         case 30703:
            if (result != 0) {
               showError("JSON ERROR" + msg.getRequestCode());
               return;
            }
            // After a successful delete the wait dialog closes, the screen is emptied, and with no
            // dates both day buttons end up disabled.
            dismissWaitDialog();
            clearLogs();
            updateNavButtons();
            break;
         default:
            CameraLogger.logTrace("Invalid case.");
            break;
      }
   }

   /**
    * An empty date on either side counts as different, so a date that failed to convert never
    * matches.
    */
   private boolean isSameDate(String date1, String date2) {
      if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
         return false;
      }
      return date1.equals(date2) ? true : false;
   }

   /**
    * Sorts the model's base records in place by ascending id and maps each to its settings entry,
    * skipping ids that have none.
    */
   protected List<BaseInformation> recordUserInteraction() {
      List<BaseInformation> list = new ArrayList<>();
      List<BaseUnitData> data = ModelInterface.getInstance().getBaseInfos(true);
      Collections.sort(data, new Comparator<BaseUnitData>() {
         @Override
         public int compare(BaseUnitData o1, BaseUnitData o2) {
            return o1.getId() - o2.getId();
         }
      });
      for (BaseUnitData baseUnitData : data) {

         BaseInformation base = appSettings.getBaseInformationData(appSettings.getBaseNumberString(baseUnitData.getId()));
         if (base != null) {
            list.add(base);
         }
      }
      CameraLogger.logTrace("getAllBaseStation, size = " + list.size());

      return list;
   }
}
