/*
 * Lists, sorts and checks for clashes the smart recording scenarios of a camera, and hosts the
 * dialog where the user picks a trigger for a new scenario. parseScenarios turns a server reply
 * into SmartRecording objects, sorts them and stores them as the scenario manager's backup list.
 * That list drives the later steps: checkConflict compares a scenario against it, and the dialog
 * and back-key handlers treat an empty list specially. The trigger dialog and the other dialogs
 * share list view ids 6 and 10 with adjustDialogHeight and with the subclass's item-click
 * handling, so these ids must stay in step.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.WeekdayAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SmartRecordingBaseActivity extends HdcamCameraBaseActivity implements AdapterView.OnItemClickListener {
    protected ListView scenarioListView;
    protected ListView triggerListView;
    protected ListView selectListView;
    protected SmartRecordingBaseActivity.TriggerSelectDialog triggerDialog;
    private SmartRecordingBaseActivity.TriggerAdapter triggerAdapter;
    protected ScenarioManager scenarioManager = ScenarioManager.getInstance();

    /**
     * Builds the "start - end" text of the first span of minutes both scenarios share.
     */
    private String describeOverlapTime(SmartRecording item, SmartRecording other) {
        if (item.isAllDay() && other.isAllDay()) {
            return SmartRecording.formatDefaultRange();
        }
        // Assumes both minute masks hold 1440 entries, one per minute of the day. The scan starts
        // at unionStart, runs to the end of the day, then wraps to midnight. For example, 540-660
        // against 600-720, neither overnight, gives unionStart 540, overlapStart 600 and unionEnd
        // 660, which formats "10:0" and "11:0". When no minute is shared, both values stay 0. When
        // the shared span lasts to the end of the scan, unionEnd also stays 0.
        int i;
        int overlapStart = 0;
        int unionStart;
        int[] maskA = item.getMinuteMask();
        int[] maskB = other.getMinuteMask();
        // Two overnight scenarios start the scan at the later start, so the shared span that
        // crosses midnight is found first. In every other case the scan starts at the earlier
        // start.
        if (item.isOvernight() && other.isOvernight()) {
            unionStart = Math.max(item.getStartMinutes(), other.getStartMinutes());
        } else {
            unionStart = Math.min(item.getStartMinutes(), other.getStartMinutes());
        }
        int unionEnd = 0;
        boolean found = false;
        boolean endFound = false;
        for (i = unionStart; i < 1440; i++) {
            // Records only the first minute where both masks are 1. After that, the found flag
            // lets the next check look for the end of the span.
            if (maskA[i] == maskB[i] && maskA[i] == 1 && !found) {
                overlapStart = i;
                found = true;
            }
            if ((maskA[i] == 0 || maskB[i] == 0) && !endFound && found) {
                unionEnd = i;
                endFound = true;
            }
        }
        // The second pass covers the minutes before unionStart, so a span that wraps past midnight
        // still gets its end, or its start, from the early hours.
        for (i = 0; i < unionStart; i++) {
            if (maskA[i] == maskB[i] && maskA[i] == 1 && !found) {
                overlapStart = i;
                found = true;
            }
            if ((maskA[i] == 0 || maskB[i] == 0) && !endFound && found) {
                unionEnd = i;
                endFound = true;
            }
        }
        String startText = (overlapStart / 60) + ":" + (overlapStart % 60);
        String endText = (unionEnd / 60) + ":" + (unionEnd % 60);
        return CameraSettings.formatTimeDisplay(startText) + " - " + CameraSettings.formatTimeDisplay(endText);
    }

    private void showConflictDialog(SmartRecording scenario, int weekMask, String timeRange) {
        // showMessage does nothing in this class, so only subclasses that override it use the two
        // texts.
        String days = DeviceInfo.getWeekdayNames(weekMask);
        showMessage(getString(R.string.conflict) + " : " + timeRange, getString(R.string.conflict) + " : " + days);
        // Dialog id 1019 is the id SmartRecordingListActivity answers on the positive button by
        // opening the trigger-add screen.
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setDialogId(1019);
        int resourceId;
        // The message depends on the kind of the existing scenario: kind 1 uses the recording
        // wording, and every other kind uses the operating wording.
        if (scenario.getKind() == 1) {
            resourceId = R.string.recording_overlap_message;
        } else {
            resourceId = R.string.operating_overlap_message;
        }
        dialogFragment.setMessage(getString(resourceId) + "\n\t" + timeRange + "\n\t\t" + getString(R.string.repeat) + " : " + days);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Puts kind 1 scenarios first, sorted by starting time through ScenarioNameComparator. All
     * other kinds follow in the order they arrived. Returns a new list and leaves the input
     * unchanged.
     */
    protected List<SmartRecording> sortScenarios(List<SmartRecording> scenarios) {
        List<SmartRecording> recordings = new ArrayList<>();
        List<SmartRecording> operatings = new ArrayList<>();
        for (int i = 0; i < scenarios.size(); i++) {
            if (scenarios.get(i).getKind() == 1) {
                recordings.add(scenarios.get(i));
            } else {
                operatings.add(scenarios.get(i));
            }
        }
        Collections.sort(recordings, new ScenarioNameComparator());
        for (int i = 0; i < operatings.size(); i++) {
            recordings.add(operatings.get(i));
        }
        return recordings;
    }
    protected void sendRequest(int requestCode, JSONObject jsonObject) {
        try {
            ApiClient.getInstance().send(requestCode, jsonObject);
            // onRequestSent is reached only when send did not throw. A failed send reports error
            // 32 instead.
            appController.onRequestSent();
        } catch (ApiClient.ApiException e) {
            appController.showError(32, "HTTP Request error. Response is not success");
            e.printStackTrace();
        }

    }

    protected void addSelectList(AlertDialog.Builder builder, int pcs) {
        selectListView = new ListView(this);
        selectListView.setAdapter(new WeekdayAdapter(this, pcs));
        selectListView.setOnItemClickListener(this);
        // Id 10 is the case adjustDialogHeight uses to read this list's row count.
        selectListView.setId(10);
        builder.setView(selectListView);
    }

    protected void showMessage(String settingsMessage, String editMessage) {
    }

    /**
     * Shows a conflict dialog when another enabled scenario of the same kind
     * shares a weekday and a time span with the given one.
     */
    protected boolean checkConflict(SmartRecording item) {
        // Nothing is reported when there is no manager or the item is disabled.
        if (this.scenarioManager == null || !item.isEnabled()) return false;
        List<SmartRecording> scenarios = this.scenarioManager.getBackupScenarios();
        for (SmartRecording scenario : scenarios) {
            // Only other enabled scenarios of the same kind can clash. Matching scenarioNum skips
            // the item's own stored copy.
            if (scenario.getScenarioNum() != item.getScenarioNum() && scenario.isEnabled() && scenario.getKind() == item.getKind()) {
                int weeksA = scenario.getWeek();
                int weeksB = item.getWeek();
                // Overnight scenarios compare by getWeekMask, other scenarios by getWeek. The
                // bitwise AND keeps the weekdays both share, and a result of 0 means no shared
                // day.
                int maskA = scenario.isOvernight() ? scenario.getWeekMask() : weeksA;
                int maskB = item.isOvernight() ? item.getWeekMask() : weeksB;
                int overlap = maskA & maskB;
                if (overlap == 0) continue;

                boolean conflict;
                // An all-day scenario on either side clashes on any shared day.
                if (item.isAllDay() || scenario.isAllDay()) {
                    conflict = true;
                } else if (scenario.getStartMinutes() < scenario.getEndMinutes()) {
                    conflict = (item.getStartMinutes() >= scenario.getStartMinutes() && item.getStartMinutes() < scenario.getEndMinutes())
                            || (item.getEndMinutes() > scenario.getStartMinutes() && item.getEndMinutes() <= scenario.getEndMinutes())
                            || (item.getStartMinutes() <= scenario.getStartMinutes() && item.getEndMinutes() >= scenario.getEndMinutes())
                            || (item.getEndMinutes() <= item.getStartMinutes() && (item.getStartMinutes() <= scenario.getStartMinutes() || item.getEndMinutes() >= scenario.getEndMinutes()));
                } else {
                    // The other scenario wraps midnight, or has equal start and end.
                    conflict = item.getStartMinutes() < scenario.getEndMinutes() || item.getEndMinutes() > scenario.getStartMinutes() || item.getStartMinutes() >= item.getEndMinutes();
                }

                if (conflict) {
                    // A copy of the item is stored before the dialog appears, so the trigger-add
                    // screen opened from dialog 1019 can read it. The method stops at the first
                    // clash found.
                    appSettings.putValue("HdcamSmartRecordingTriggerItem", item.copy());
                    String overlapTime = describeOverlapTime(item, scenario);
                    showConflictDialog(scenario, overlap, overlapTime);
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Invoked on dialog close button is pressed.
     *
     * @param dialog dialog
     * @param which  which button is pressed
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Applies to a button on any dialog that uses this activity as listener, including the
        // trigger dialog's cancel button. With no stored scenarios, the list activity returns to
        // the camera display.
        if (scenarioManager.getBackupScenarios().isEmpty() && triggerDialog != null && triggerDialog.getDialog() != null) {
            if (this instanceof SmartRecordingListActivity) {
                appController.sendUiEvent(UiEvent.HD_CAMERA_DISP);
            }
        }

    }

    @Override
    public void verifyLink() {

    }

    static class TriggerViewHolder {
        TextView nameText;

    }

    class TriggerAdapter extends BaseAdapter {
        private Context context;
        private List<SmartRecording> scenarios;

        protected TriggerAdapter(Context context, List<SmartRecording> openLists) {
            this.context = context;
            this.scenarios = openLists;
        }

        private View bindView(View view, int position) {
            View itemView;
            SmartRecording item = scenarios.get(position);
            TriggerViewHolder holder;
            // Standard view-holder reuse: a new row is inflated only when no recycled view is
            // passed in, and the holder rides in the view's tag.
            if (view == null) {
                holder = new TriggerViewHolder();
                itemView = View.inflate(context, R.layout.row_smart_recording_add_trigger, null);
                holder.nameText = (TextView) itemView.findViewById(R.id.row_sm_add_trigger_name);
                itemView.setTag(holder);
            } else {
                itemView = view;
                holder = (TriggerViewHolder) itemView.getTag();
            }
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(item.getKindIconRes(), 0, 0, 0);
            holder.nameText.setText(item.getKindLabel(context));
            return itemView;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list instead of failing.
            if (scenarios == null) {
                return 0;
            }
            return scenarios.size();
        }

        @Override
        public Object getItem(int position) {
            if (scenarios == null) {
                return null;
            }
            return scenarios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(convertView, position);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments, so only SmartRecording items may be sorted
     * with it. Despite the name, the order comes from getStartingTime.
     */
    static class ScenarioNameComparator implements Comparator {
        public int compareByName(SmartRecording item1, SmartRecording item2) {
            return item1.getStartingTime().compareTo(item2.getStartingTime());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return this.compareByName((SmartRecording) object1, (SmartRecording) object2);
        }
    }

    /**
     * Limits the dialog to three quarters of the screen height when its list has more than five rows.
     */
    protected void adjustDialogHeight(int resourcesId, AlertDialog dialog) {
        int listSize = 0;
        // The ids match those set on the list views (6 for the trigger list, 10 for the select
        // list). Any other id leaves listSize at 0, so the dialog is not resized.
        switch (resourcesId) {
            case 5:
                listSize = scenarioListView.getCount();
                break;
            case 6:
                listSize = triggerListView.getCount();
                break;
            case 10:
                listSize = selectListView.getCount();
                break;
        }

        if (listSize > 5) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // For example, a 1920-pixel-tall screen gives a 1440-pixel dialog.
            int dialogHeight = (int) (metrics.heightPixels * 0.75);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = dialogHeight;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Dismisses the trigger selection dialog if one is shown.
     */
    protected void getTimeMillis() {
        if (triggerDialog != null) {
            triggerDialog.dismiss();
            // Clearing the field lets stopBitrateCheck create a fresh dialog next time.
            triggerDialog = null;
        }
    }

    /**
     * Opens a new trigger dialog only when none is currently showing, so repeated taps do not
     * stack dialogs. It lists the manager's getScenarios, not the backup list, and routes row
     * clicks to this activity.
     */
    protected void stopBitrateCheck() {
        if (triggerDialog == null || triggerDialog.getDialog() == null || !triggerDialog.getDialog().isShowing()) {
            triggerDialog = new SmartRecordingBaseActivity.TriggerSelectDialog(R.string.select_trigger, scenarioManager.getScenarios(), this);
            triggerDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Trigger selection dialog
     */
    @SuppressLint("ValidFragment")
    class TriggerSelectDialog extends DialogFragment {
        private OnItemClickListener itemClickListener;
        private List<SmartRecording> scenarioItems;

        /**
         * Only the title goes into the arguments bundle. The scenario list and the listener are
         * kept in fields of this instance.
         */
        public TriggerSelectDialog(int title, List<SmartRecording> scenarios, OnItemClickListener listener) {
            Bundle args = new Bundle();
            args.putInt("title", title);
            this.scenarioItems = scenarios;
            this.itemClickListener = listener;
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = null;
            Bundle args = getArguments();
            int titleId = args.getInt("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(titleId);
            // The cancel button's listener is the host activity cast to
            // DialogInterface.OnClickListener, so the host must implement it. Here that is
            // onClick(DialogInterface, int) of this class.
            builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) getActivity());
            if (scenarioItems != null) {
                // Writes the outer activity's triggerListView and triggerAdapter, which
                // adjustDialogHeight and onStart read. Id 6 is what the subclass's onItemClick
                // checks.
                triggerListView = new ListView(getActivity());
                triggerAdapter = new TriggerAdapter(getActivity(), scenarioItems);
                triggerListView.setAdapter(triggerAdapter);
                triggerListView.setOnItemClickListener(itemClickListener);
                triggerListView.setId(6);
                builder.setView(triggerListView);
            }

            if (getActivity() instanceof DialogInterface.OnKeyListener) {
                builder.setOnKeyListener((DialogInterface.OnKeyListener) getActivity());
            }

            dialog = builder.create();
            // Outside taps are ignored, so the dialog closes only through cancel, the back key or
            // a row pick, each of which the activity handles.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after the dialog window exists. Lists longer than five rows are capped at three
            // quarters of the screen height.
            if (triggerListView != null && triggerListView.getCount() > 5) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int dialogHeight = (int) (metrics.heightPixels * 0.75);
                if (getDialog() != null && getDialog().getWindow() != null) {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, dialogHeight);
                }
            }
        }
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
        // Mirrors the cancel-button path in onClick for the back key release. It returns false, so
        // the dialog's own back handling still runs.
        if (scenarioManager.getBackupScenarios().isEmpty() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && triggerDialog != null && triggerDialog.getDialog() != null) {
            if (this instanceof SmartRecordingListActivity) {
                appController.sendUiEvent(UiEvent.HD_CAMERA_DISP);
            }

        }
        return false;
    }

    protected void parseScenarios(JSONObject jsonObject) {
        try {
            List<SmartRecording> scenarios = new ArrayList<>();
            // A missing "data" object stores an empty backup list and opens no dialog. A present
            // but empty "scenarioList" opens the trigger dialog instead.
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                JSONArray newScenario = jsonData.optJSONArray("scenarioList");
                if (newScenario != null && newScenario.length() > 0) {
                    CameraLogger.logInfo("List scenario in Hdcam: " + newScenario.toString());
                    // The trigger dialog is dismissed once the reply has scenarios.
                    getTimeMillis();
                    for (int i = 0; i < newScenario.length(); i++) {
                        JSONObject jsObj = newScenario.getJSONObject(i);
                        scenarios.add(new SmartRecording(jsObj));
                    }
                } else {
                    stopBitrateCheck();
                }
            }
            // Runs only when every entry parsed. A JSONException from an entry skips this line,
            // and the previous backup list stays in place.
            scenarioManager.setBackupScenarios(sortScenarios(scenarios));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
