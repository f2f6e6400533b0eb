/*
 * Shows the smart plugs as one of two lists held in app settings, chosen with two tab radio
 * buttons, and lets the user switch a plug's power. Refresh and each power toggle store a request
 * code in app settings, plus request JSON for a toggle, and then post HTTP_REQUEST. The results
 * appear when verifyLink queues a redraw, which builds a new adapter from plugList. selectTab must
 * run before any redraw because it is what assigns plugList. The back key and two menu items go
 * through sendAction, which asks ResourceControl for control only when the session holds no
 * resource lock.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スマートプラグ制御画面
 */
public class SmartPlugActivity extends PlugBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Both lists share one adapter. Only one of them is visible at a time, and
     * recordUserInteraction picks it by the multi-hub count.
     */
    private ListView groupListView, individualListView;
    private Button refreshButton;
    private TextView emptyText;
    private SmartPlugAdapter adapter;
    private RadioButton groupRadio, individualRadio;
    /**
     * Set by selectTab to list A for the group tab or to list B for the individual tab, and null
     * until selectTab first runs.
     */
    List<ScenarioEntry> plugList;
    /**
     * Read in onResume: while false, that resume clears the lists. It is then reassigned from
     * isDeregistrationPending.
     */
    @Deprecated
    private boolean hasLoaded = false;

    /**
     * 更新終了通知
     */
    private void recordUserInteraction() {
        adapter = new SmartPlugAdapter(getApplicationContext(), plugList);
        groupListView.setAdapter(adapter);
        individualListView.setAdapter(adapter);

        // An empty list shows only the empty text. Otherwise a non-zero multi-hub count shows the
        // individual list and a count of zero shows the group list, whichever tab is selected.
        if (plugList.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.GONE);
            individualListView.setVisibility(View.GONE);
        } else {
            if(appSettings.getMultiHubCount() != 0) {
                emptyText.setVisibility(View.GONE);
                groupListView.setVisibility(View.GONE);
                individualListView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                groupListView.setVisibility(View.VISIBLE);
                individualListView.setVisibility(View.GONE);
            }
        }
        appController.updateView();
    }

    /**
     * リストをクリアして空の表示にする
     */
    private void startOutsideHouseConnect() {
        // Both setting lists are emptied and only the empty text is shown, so no plug entries stay
        // on screen.
        appSettings.getCameraListB().clear();
        appSettings.getCameraListA().clear();
        adapter = new SmartPlugAdapter(getApplicationContext(), plugList);
        individualListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.VISIBLE);
        groupListView.setVisibility(View.GONE);
        individualListView.setVisibility(View.GONE);
    }

    private void selectTab(CompoundButton buttonView) {
        // The selected tab gets its active background and white text, and the other tab gets its
        // plain background and the plug colour. setLastError records 0 for the group tab and 1 for
        // the individual tab.
        int selectedColor = getResources().getColor(R.color.hmdect_pure_white);
        int alphaSColor = getResources().getColor(R.color.hmdect_text_plug);
        if (buttonView.getId() == R.id.radio_group) {
            plugList = appSettings.getCameraListA();
            groupRadio.setBackgroundResource(R.drawable.tab_yellow_l_act);
            groupRadio.setTextColor(selectedColor);
            individualRadio.setBackgroundResource(R.drawable.tab_yellow_r);
            individualRadio.setTextColor(alphaSColor);
            appSettings.setLastError(0);
        } else if (buttonView.getId() == R.id.radio_individual) {
            plugList = appSettings.getCameraListB();
            groupRadio.setBackgroundResource(R.drawable.tab_yellow_l);
            groupRadio.setTextColor(alphaSColor);
            individualRadio.setBackgroundResource(R.drawable.tab_yellow_r_act);
            individualRadio.setTextColor(selectedColor);
            appSettings.setLastError(1);
        }
    }

    /**
     * 表示アップデート
     */
    private void createLocationCallback() {
        // Request code 501 is stored before HTTP_REQUEST is posted, so the request handler reads
        // it when it processes the event.
        appController.hideLoading();
        appSettings.setRequestCode(501);
        appController.postEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * プラグイベント
     */
    private boolean sendAction(UiEvent event) {
        // Resource control with id 6 is requested only when the session holds no lock; a true
        // result tells the caller not to act itself. A held lock or a JSON error returns false,
        // and each caller then handles the event directly.
        if (!sessionManager.isResourceLocked()) {
            ResourceControl rc = ResourceControl.getInstance();
            try {
                rc.requestResourceControl(6, event);
                appController.hideLoading();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button also fires an unchecked callback for the other. Only the
        // checked call is handled, so each tab switch selects and redraws once.
        if (!isChecked) {
            return;
        }

        selectTab(buttonView);
        this.verifyLink();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                createLocationCallback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is looked up in list B because only the individual list has an item click
        // listener.
        ScenarioEntry selectEntry = (ScenarioEntry) appSettings.getCameraListB().get(position);
        if(null == selectEntry) {
            return;
        }

        // Priority 1 only shows the wattage limit message: 1200 for the USA, C and ME area codes
        // and 2400 for any other. Any priority other than 0 or 1 is ignored.
        if(1 == selectEntry.getPriority()) {
            int filterType = appSettings.getFilterType();
            String message;
            if(filterType == AREA_CODE.USA.getCode() || filterType == AREA_CODE.C.getCode() || filterType == AREA_CODE.ME.getCode()) {
                message = getString(R.string.plug_wattage_limit, 1200);
            }
            else {
                message = getString(R.string.plug_wattage_limit, 2400);
            }
            appController.showMessage(message);
            return;
        }
        if(0 != selectEntry.getPriority()) {
            return;
        }
        try {
            appSettings.setSelectedIndex(position);
            boolean isNext = false;
            // The request asks for the opposite of the current isPower value: an entry reporting
            // true is sent false, and one reporting false is sent true.
            if (!selectEntry.getSettings().getBoolean("isPower")) {
                isNext = true;
            }

            JSONObject requestObj = new JSONObject();
            requestObj.put("deviceKind", selectEntry.getSettings().getString("deviceKind"));
            requestObj.put("deviceNo", selectEntry.getSettings().getString("deviceNo"));
            requestObj.put("isPower", isNext);
            appSettings.setRequestJson(requestObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 502 is stored for the toggle, and the SMART_PLUG_UPDATE timer starts after the
        // event is posted.
        appSettings.setRequestCode(502);
        appController.postEvent(UiEvent.HTTP_REQUEST);
        appController.hideLoading();
        modelInterface.startTimer(TIMER_TYPE.SMART_PLUG_UPDATE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPlugTitle();
        setContentView(R.layout.smart_plug);
        refreshButton = (Button) findViewById(R.id.refresh);
        groupListView = (ListView) findViewById(R.id.list_plug1);
        individualListView = (ListView) findViewById(R.id.list_plug2);
        groupRadio = (RadioButton) findViewById(R.id.radio_group);
        individualRadio = (RadioButton) findViewById(R.id.radio_individual);
        emptyText = (TextView) findViewById(R.id.list_no_item_txt);
        refreshButton.setOnClickListener(this);
        individualListView.setOnItemClickListener(this);
        groupRadio.setOnCheckedChangeListener(this);
        individualRadio.setOnCheckedChangeListener(this);

        emptyText.setVisibility(View.GONE);
        groupListView.setVisibility(View.GONE);
        individualListView.setVisibility(View.GONE);

        // The first tab follows the multi-hub count: zero selects the group list and any other
        // value selects the individual list. The buttons are only styled and plugList is set;
        // neither radio button is checked here.
        selectTab(appSettings.getMultiHubCount() == 0 ? groupRadio : individualRadio);

        // A finishing activity skips the first reload request.
        if (isFinishing()) {
            return;
        }

        createLocationCallback();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The plug action flags for the current base are reset first. When sendAction
                // returns false, control falls through to the default case, and the base class
                // posts BACK.
                SecurityNotifier notifier = SecurityNotifier.getInstance();

                notifier.resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(),
                        "plug");

                if (sendAction(UiEvent.BACK)) {
                    return true;
                }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_smart_plug_power_log:
                    // A false result means no resource control request was made, so the screen's
                    // start event is posted directly.
                    if (!sendAction(UiEvent.START_SMART_PLUG_POWER)) {
                        appController.postEvent(UiEvent.START_SMART_PLUG_POWER);
                    }
                    return true;
                case R.id.action_smart_plug_alert_log:
                    if (!sendAction(UiEvent.START_SMART_PLUG_ALERT)) {
                        appController.postEvent(UiEvent.START_SMART_PLUG_ALERT);
                    }
                    return true;
                case R.id.action_setting_device_setting:
                    appController.hideLoading();
                    // Device settings go through the session manager's resource control with id 5,
                    // and the stored settings JSON is cleared after the request.
                    sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
                    appSettings.setSettingsJson(null);
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_smart_plug_power_log).setVisible(true);
        menu.findItem(R.id.action_smart_plug_alert_log).setVisible(true);
        menu.findItem(R.id.action_setting_device_setting).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume hasLoaded is false, so the lists are cleared. Afterwards it holds
        // isDeregistrationPending, and the lists are cleared again on each resume while that value
        // is false.
        if(!this.hasLoaded) {
            this.startOutsideHouseConnect();
        }
        this.hasLoaded = this.isDeregistrationPending();
    }

    @Override
    public void refreshAll() {
        // The handler hides the progress once a reply is stored (hideOnMainThread): the list is redrawn then.
        super.refreshAll();
        verifyLink();
    }

    @Override
    public void verifyLink() {
        // The redraw is queued on handler instead of running inside the caller, for both
        // onCheckedChanged and refreshAll.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }
}
