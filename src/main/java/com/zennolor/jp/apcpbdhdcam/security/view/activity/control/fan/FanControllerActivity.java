/*
 * Runs the fan screen, with control and status tabs each backed by a ListView, and both lists
 * share one FanControlAdapter. Device information is requested by writing request code 742 and a
 * deviceKind body into appState and selecting UiEvent.HTTP_REQUEST. Replies arrive through
 * handleResponse and are moved to the UI thread; a 742 reply rebuilds the lists from appState's
 * event lists when refreshPending is set. Replies to codes 745 to 747 schedule a repeat device
 * request after one second through refreshRunnable, which onPause, the back key and adapter taps
 * can cancel. Each rebuild saves and restores the scroll position of the visible list.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.fan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiResponse;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.PlugBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FanControllerActivity extends PlugBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button refreshButton;
    /**
     * Copy of appState's event list A or B handed to the adapter; replaced on each rebuild.
     */
    List<ApiResponse> items;
    private ListView controlList;
    private ListView statusList;
    private FanControlAdapter adapter;
    private RadioButton controlRadio;
    private RadioButton statusRadio;
    private TextView noItemText;
    /**
     * When true, the next 742 reply rebuilds the lists. reloadDevices sets it after each device
     * request and replies to 745 to 747 set it again; the adapter's switch tap clears it.
     */
    private boolean refreshPending;

    /**
     * First visible position and its top offset for each list, kept so that reattaching the
     * adapter does not lose the user's scroll place.
     */
    private int controlScrollPosition = 0;
    private int controlScrollTop = 0;
    private int statusScrollPosition = 0;
    private int statusScrollTop = 0;

    /**
     * Posted with a one second delay after switch and mode replies to fetch fresh device
     * information; cancelRefresh removes it again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            CameraLogger.logTrace("execute sendHttpRequestGetInfo");
            FanControllerActivity.this.startOutsideHouseConnect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setFanTitle();
        setContentView(R.layout.fan_controller);
        refreshButton = (Button) findViewById(R.id.refresh);
        controlList = (ListView) findViewById(R.id.list_control);
        statusList = (ListView) findViewById(R.id.list_status);
        controlRadio = (RadioButton) findViewById(R.id.radio_control);
        statusRadio = (RadioButton) findViewById(R.id.radio_status);
        noItemText = (TextView) findViewById(R.id.list_no_item_txt);

        refreshButton.setOnClickListener(this);
        controlRadio.setOnCheckedChangeListener(this);
        statusRadio.setOnCheckedChangeListener(this);

        // Both lists start hidden; recordUserInteraction decides which one to show once data is
        // there.
        noItemText.setVisibility(View.GONE);
        controlList.setVisibility(View.GONE);
        statusList.setVisibility(View.GONE);

        int mtuSetting = this.appState.getMtuSetting();
        // The tab highlighted at start follows the stored mode: 0 for control, otherwise status.
        updateTabs(mtuSetting == 0 ? controlRadio : statusRadio);

        if (this.isFinishing() != false) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadDevices(true);
    }

    /**
     * Clears the device lists and requests fresh device information.
     */
    private void reloadDevices(boolean showEmpty) {
        // The lists are emptied before the new request is sent, so old devices do not show while
        // the reply is pending.
        this.updateDeviceLists(showEmpty);

        startOutsideHouseConnect();
        this.viewManager.resetSetupIfNeeded();

        // Set after sending, so the coming 742 reply rebuilds the lists.
        refreshPending = true;
    }

    /**
     * Clear the event list data and optionally show the empty state.
     */
    private void updateDeviceLists(boolean setList) {
        // Both appState event lists are cleared in place. With setList true, the status list gets
        // an adapter over the now empty list B and the no-item text is shown.
        List list = this.appState.getEventListB();
        if (list != null) {
            list.clear();
        }
        list = this.appState.getEventListA();
        if (list != null) {
            list.clear();
        }
        if (setList) {
            this.items = new ArrayList<>(this.appState.getEventListB());
            if (this.adapter == null) {
                this.adapter = new FanControlAdapter(this, this.items);
            } else {
                this.adapter.setItems(this.items);
            }
            this.statusList.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();

            this.noItemText.setVisibility(View.VISIBLE);
            this.controlList.setVisibility(View.GONE);
            this.statusList.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a refresh of the device lists to the UI thread.
     */
    @Override
    public void verifyLink() {
        // Running through uiHandler keeps the list and adapter updates on the thread that owns the
        // views.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FanControllerActivity.this.recordUserInteraction();
            }
        });
    }

    /**
     * Update the adapter data from the current device lists.
     */
    private void recordUserInteraction() {
        // Mode 0 puts event list A in the control list and any other mode puts list B in the
        // status list. A copy is taken, so later changes to appState's lists do not reach the
        // adapter data.
        if (this.appState.getMtuSetting() == 0) {
            this.items = new ArrayList<>(this.appState.getEventListA());
        } else {
            this.items = new ArrayList<>(this.appState.getEventListB());
        }

        // Scroll state is read before the adapter is reattached, and requestGpsUpdates puts it
        // back afterwards.
        createLocationCallback();

        if (this.adapter == null) {
            this.adapter = new FanControlAdapter(this, this.items);
        } else {
            this.adapter.setItems(this.items);
        }

        // The same adapter is set on both lists; its row layout follows the mode, not which list
        // hosts it.
        this.controlList.setAdapter(this.adapter);
        this.statusList.setAdapter(this.adapter);

        this.adapter.notifyDataSetChanged();

        requestGpsUpdates();

        // An empty result shows the no-item text, hides both lists and closes the progress
        // display.
        if (this.items.size() <= 0) {
            this.noItemText.setVisibility(View.VISIBLE);
            this.controlList.setVisibility(View.GONE);
            this.statusList.setVisibility(View.GONE);
            this.viewManager.hideProgress();
            this.refreshView();
            return;
        }

        if (this.appState.getMtuSetting() == 0) {
            this.noItemText.setVisibility(View.GONE);
            this.controlList.setVisibility(View.VISIBLE);
            this.statusList.setVisibility(View.GONE);
        } else {
            this.noItemText.setVisibility(View.GONE);
            this.controlList.setVisibility(View.GONE);
            this.statusList.setVisibility(View.VISIBLE);
        }

        this.refreshView();
    }

    /**
     * Remembers the scroll position of the visible list.
     */
    private void createLocationCallback() {
        // Only a visible list is sampled. The first child's top is the pixel offset of the first
        // visible row, or 0 when no row is laid out.
        if (this.controlList.getVisibility() == View.VISIBLE) {
            this.controlScrollPosition = this.controlList.getFirstVisiblePosition();
            View childAt = this.controlList.getChildAt(0);
            this.controlScrollTop = (childAt != null ? childAt.getTop() : 0);
        }

        if (this.statusList.getVisibility() == View.VISIBLE) {
            this.statusScrollPosition = this.statusList.getFirstVisiblePosition();
            View childAt = this.statusList.getChildAt(0);
            this.statusScrollTop = (childAt != null ? childAt.getTop() : 0);
        }
    }

    /**
     * Restores the remembered scroll position of the selected list.
     */
    private void requestGpsUpdates() {
        // Modes other than 0 and 1 restore nothing.
        switch (this.appState.getMtuSetting()) {
            case 0: {
                this.controlList.setSelectionFromTop(this.controlScrollPosition, this.controlScrollTop);
                break;
            }

            case 1: {
                this.statusList.setSelectionFromTop(this.statusScrollPosition, this.statusScrollTop);
                break;
            }
        }
    }

    /**
     * handleResponse entry point
     */
    @Override
    public void handleResponse(int functionCode, int httpStatus, JSONObject json, UiEvent nextEvent) {
        super.handleResponse(functionCode, httpStatus, json, nextEvent);
        // The base class handles the reply first; the rest runs later on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FanControllerActivity.this.handleResponse2(functionCode, httpStatus, json, nextEvent);
            }
        });
    }

    /**
     * Handles an HTTP response on the UI thread.
     */
    private void handleResponse2(int functionCode, int httpStatus, JSONObject json, UiEvent nextEvent) {
        // result is 0 only for HTTP 200 with a non-null body whose result field is 0. A missing
        // field, another status, a null body or a nonzero value all give 1; for example, status
        // 200 with result 5 gives 1.
        int result = 1;
        if (httpStatus == 200 && null != json) {
            try {
                result = json.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = (result == 0 ? 0 : 1);
        }

        switch (functionCode) {
            case 742: {
                if (refreshPending) {
                    recordUserInteraction();
                }

                // For 742 the progress display stays up and handling stops unless
                // getSmartphoneCount returns 742.
                if (this.appState.getSmartphoneCount() != 742) {
                    return;
                }
                break;
            }
            case 745:
            case 746:
            case 747: {
                CameraLogger.logTrace("postDelayed sendHttpRequestGetInfo");
                // A repeat device request is scheduled one second ahead whatever the outcome.
                uiHandler.postDelayed(this.refreshRunnable, 1000L);
                refreshPending = true;
                // On failure the lists are rebuilt from appState. On success the tapped row's
                // state is flipped locally with toggleSelectedItem, then the selection is cleared.
                if (result != 0) {
                    this.recordUserInteraction();
                } else {
                    this.adapter.toggleSelectedItem();
                }
                this.adapter.clearSelection();
                break;
            }
            default: {
                // Other function codes leave the progress display as it is.
                return;
            }
        }
        this.viewManager.hideProgress();
    }

    protected void cancelRefresh() {
        CameraLogger.logTrace("cancel runable sendHttpRequestGetInfo");
        // Has no effect when no refresh is queued.
        uiHandler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.cancelRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:

                startOutsideHouseConnect();
                this.viewManager.resetSetupIfNeeded();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events are ignored, so a tab switch is handled once, by the button that
        // became checked.
        if (!isChecked) {
            return;
        }

        updateTabs(buttonView);
        // verifyLink then rebuilds the lists on the UI thread for the selected tab.
        verifyLink();
    }

    private void updateTabs(CompoundButton buttonView) {
        int selectedForegroundColor = getResources().getColor(R.color.hmdect_pure_white);
        int normalForegroundColor = getResources().getColor(R.color.hmdect_text_plug);

        if (buttonView.getId() == R.id.radio_control) {
            controlRadio.setBackgroundResource(R.drawable.tab_yellow_l_act);
            controlRadio.setTextColor(selectedForegroundColor);
            statusRadio.setBackgroundResource(R.drawable.tab_yellow_r);
            statusRadio.setTextColor(normalForegroundColor);
            // setMaxRetries receives 0 for the control tab and 1 for the status tab, the same two
            // values that getMtuSetting is tested against in this class.
            this.appState.setMaxRetries(0);
        } else if (buttonView.getId() == R.id.radio_status) {
            controlRadio.setBackgroundResource(R.drawable.tab_yellow_l);
            controlRadio.setTextColor(normalForegroundColor);
            statusRadio.setBackgroundResource(R.drawable.tab_yellow_r_act);
            statusRadio.setTextColor(selectedForegroundColor);
            this.appState.setMaxRetries(1);
        }

        // Saves the scroll position of the list that is still visible before the lists are
        // rebuilt.
        createLocationCallback();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_setting_device_setting).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_setting_device_setting: {
                    this.viewManager.resetSetupIfNeeded();
                    this.sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
                    // After asking for resource control code 5 with the device setting event, the
                    // stored settings JSON is cleared.
                    this.appState.setSettingsJson((JSONObject) null);
                    return true;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The pending refresh is cancelled first. The key is consumed only if the back request
            // could be sent; otherwise default handling runs.
            this.cancelRefresh();
            if (this.sendRequest(UiEvent.BACK)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sends the given event through ResourceControl.
     */
    private boolean sendRequest(UiEvent action) {
        // Returns false without sending while the session's resource is locked, or when the
        // request throws JSONException.
        if (!this.sessionManager.isResourceLocked()) {
            ResourceControl rc = ResourceControl.getInstance();
            try {
                rc.requestResourceControl(6, action);
                this.viewManager.resetSetupIfNeeded();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Requests the device information.
     */
    private void startOutsideHouseConnect() {
        // The code and body are stored before selectTab(UiEvent.HTTP_REQUEST) hands off the
        // request; handleResponse2 treats the reply under the same code, 742.
        this.appState.setRequestCode(742);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("deviceKind", 22);
            this.appState.setRequestJson(requestParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.viewManager.selectTab(UiEvent.HTTP_REQUEST);
    }

    /**
     * Called by the adapter when a switch is tapped, so a 742 reply that arrives before the switch
     * reply does not rebuild the lists.
     */
    protected void resetRefreshPending() {
        this.refreshPending = false;
    }

}
