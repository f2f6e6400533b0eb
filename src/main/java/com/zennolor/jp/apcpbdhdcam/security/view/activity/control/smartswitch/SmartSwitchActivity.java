/*
 * Lists smart switches either as groups with ON and OFF buttons or as individual switches,
 * depending on the display mode read from appSettings. On resume it clears both cached lists,
 * shows the empty message and sends request 508 for device kind 20. Replies arrive through
 * handleResponse and verifyLink, and both post to the handler before touching views.
 * recordUserInteraction builds one SmartSwitchAdapter from a copy of the group or individual list
 * and shows only the list that matches the mode. Replies 509 and 510, which the adapter's buttons
 * trigger, either refresh the list or open the dimmer screen with the chosen switch's brightness
 * and title.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch;

import android.content.res.Resources;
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
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.PlugBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スマートスイッチ画面
 */
public class SmartSwitchActivity extends PlugBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView emptyText;
    private ListView groupList;
    private ListView individualList;
    private Button refreshButton;

    // 表示モードのラジオボタン
    private RadioButton groupRadio;
    private RadioButton individualRadio;

    /**
     * Rebuilt on each reset or redraw. recordUserInteraction gives the same instance to both list
     * views, so only their visibility decides which mode is seen.
     */
    private SmartSwitchAdapter adapter;
    /**
     * Copy of the list being shown, so clearing the lists in appSettings does not change the rows
     * until the adapter is rebuilt.
     */
    List<ScenarioItem> devices;

    @Override
    public void handleResponse(final int requestType, final int httpStatus, final JSONObject json, UiEvent uiEvent) {
        // Posts to the handler so the private overload runs on the handler's thread. That overload
        // takes the status first, so the two arguments are passed in swapped order to match it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(httpStatus, requestType, json);
            }
        });
    }


    @Override
    public void verifyLink() {
        // Redraws through the handler instead of directly. onCheckedChanged calls this after each
        // tab change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including from the dimmer screen. Passing true
        // shows the empty message until new data is drawn.
        reloadDevices(true);
    }

    /**
     * デバイス設定メニューがタップされた場合の処理です。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_setting_device_setting) {
                appController.showSpinner();
                // Resource control is requested with code 5 before device settings open. A
                // JSONException skips both the settings call and the return, so the item falls
                // through to the superclass.
                sessionManager.requestResourceControl(5, UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
                appSettings.openDeviceSettings(null);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * オプションメニュー
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The device settings item is made visible again each time the menu is prepared.
        menu.findItem(R.id.action_setting_device_setting).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * リフレッシュボタンのクリック
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Refresh sends a new 508 request without clearing the current rows, unlike onResume.
            case R.id.refresh:
                // 情報を取得
                startOutsideHouseConnect();
                break;
        }
    }

    /**
     * 画面作成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSmartSwitchTitle();
        setContentView(R.layout.smart_plug);

        refreshButton = (Button) findViewById(R.id.refresh);
        groupList = (ListView) findViewById(R.id.list_plug1);
        individualList = (ListView) findViewById(R.id.list_plug2);

        groupRadio = (RadioButton) findViewById(R.id.radio_group);
        individualRadio = (RadioButton) findViewById(R.id.radio_individual);

        emptyText = (TextView) findViewById(R.id.list_no_item_txt);

        refreshButton.setOnClickListener(this);
        groupRadio.setOnCheckedChangeListener(this);
        individualRadio.setOnCheckedChangeListener(this);

        // 初期状態ではすべて非表示
        emptyText.setVisibility(View.GONE);
        // Every view starts hidden. The saved mode below only restyles the tabs and stores the tab
        // index; it does not change which radio is checked, so onCheckedChanged does not fire
        // here.
        groupList.setVisibility(View.GONE);
        individualList.setVisibility(View.GONE);

        // 保存されている表示モードのタブを選択状態にします。
        updateTabSelection((appSettings.getDisplayMode() == 0) ? groupRadio : individualRadio);

        if (isFinishing()) return;
    }

    /**
     * ラジオボタンの選択に変化があった場合の処理です。
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Checking one radio unchecks the other, which calls this listener a second time with
        // false. Ignoring that call keeps it to one tab update and redraw per change.
        if (!isChecked) return;
        updateTabSelection(view);
        verifyLink();
    }

    /**
     * デバイスリストを再読み込みします
     */
    private void reloadDevices(boolean isShowMessage) {
        // Clearing first means a reload never shows stale rows. With isShowMessage false, the
        // views keep their last visibility while the request runs.
        resetDeviceList(isShowMessage);
        // デバイス情報取得
        startOutsideHouseConnect();
    }

    /**
     * デバイス情報取得
     */
    private void startOutsideHouseConnect() {
        appController.showSpinner();
        // Type and params are stored in appSettings before the HTTP_REQUEST event is sent. If
        // building the JSON fails, the params stay unchanged but the request is still sent.
        appSettings.setRequestType(508);
        // リクエストパラメータの生成
        try {
            JSONObject json = new JSONObject();
            json.put("deviceKind", 20);
            appSettings.setRequestParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // HTTPリクエスト送信
        appController.sendEvent(UiEvent.HTTP_REQUEST);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A true result consumes the back key. When resources are locked or the control
                // request fails, the key goes on to the superclass.
                if (sendCommand(UiEvent.BACK)) {
                    return true;
                }

                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    // ////////////////////////////////////////////////////////////////////
    // プライベートメソッド
    // ////////////////////////////////////////////////////////////////////

    /**
     * 共通コマンド
     */
    private boolean sendCommand(UiEvent uiEvent) {
        // Returns true only when resources are not locked and requestResourceControl with code 6
        // succeeds, and only then shows the spinner.
        if (!sessionManager.isResourceLocked()) {
            ResourceControl control = ResourceControl.getInstance();
            try {
                control.requestResourceControl(6, uiEvent);
                appController.showSpinner();
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void resetDeviceList(boolean isShowMessage) {
        // Both cached lists are emptied first, so devices below is always an empty copy and the
        // new adapter has zero rows.
        appSettings.getIndividualList().clear();
        appSettings.getGroupList().clear();
        // With isShowMessage true, the individual list gets an empty adapter and only the empty
        // message is visible. With false, only the data is cleared.
        if (isShowMessage) {
            devices = new ArrayList<ScenarioItem>(appSettings.getIndividualList());
            adapter = new SmartSwitchAdapter(getApplicationContext(), devices);
            individualList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // 照明有効スイッチが0個の場合
            emptyText.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
            individualList.setVisibility(View.GONE);
        }
    }

    /**
     * 表示モードに応じてリストを表示し直します。
     */
    private void recordUserInteraction() {
        // Mode 0 selects the group list and any other value the individual list. The adapter shows
        // this copy, not the live list.
        devices = (appSettings.getDisplayMode() == 0) ? new ArrayList<ScenarioItem>(appSettings.getGroupList()) : new ArrayList<ScenarioItem>(appSettings.getIndividualList());
        adapter = new SmartSwitchAdapter(getApplicationContext(), devices);
        groupList.setAdapter(adapter);
        individualList.setAdapter(adapter);
        // With three items in mode 1 only individualList is shown. With three items in mode 0 only
        // groupList is shown. With zero items in either mode only the empty text is shown.
        if (devices.size() > 0) {
            if (appSettings.getDisplayMode() != 0) {
                emptyText.setVisibility(View.GONE);
                groupList.setVisibility(View.GONE);
                individualList.setVisibility(View.VISIBLE);
            } else {
                // 一覧のままです
                emptyText.setVisibility(View.GONE);
                groupList.setVisibility(View.VISIBLE);
                individualList.setVisibility(View.GONE);
            }
        } else {
            // 照明有効スイッチが0個の場合
            emptyText.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
            individualList.setVisibility(View.GONE);

        }
        // 再表示
        appController.refreshScreen();

        isDeregistrationPending();
    }

    /**
     * 選択されたタブの見た目を切り替え、表示モードを保存します。
     */
    private void updateTabSelection(CompoundButton view) {
        Resources resources = getResources();
        int colorWhite = resources.getColor(R.color.hmdect_pure_white);
        int colorBrown = resources.getColor(R.color.hmdect_text_plug);
        int selectedTab;

        // The group tab gets the active left background and white text, and the individual tab
        // gets the active right one. The stored tab is 0 for group and 1 for individual.
        switch (view.getId()) {
            case R.id.radio_group:
                groupRadio.setBackgroundResource(R.drawable.tab_yellow_l_act);
                groupRadio.setTextColor(colorWhite);
                individualRadio.setBackgroundResource(R.drawable.tab_yellow_r);
                individualRadio.setTextColor(colorBrown);
                selectedTab = 0;
                break;
            case R.id.radio_individual:
                groupRadio.setBackgroundResource(R.drawable.tab_yellow_l);
                groupRadio.setTextColor(colorBrown);
                individualRadio.setBackgroundResource(R.drawable.tab_yellow_r_act);
                individualRadio.setTextColor(colorWhite);
                selectedTab = 1;
                break;
            default:
                // Any other view id returns before a tab is stored.
                return;
        }
        appSettings.setSelectedTab(selectedTab);
    }

    /**
     * 通信のコールバック関数です。
     */
    private void handleResponse(int httpStatus, int requestCode, JSONObject json) {
        // Statuses other than 200 are only logged. Only request codes 509 and 510 are acted on, so
        // other codes such as 508 do nothing here.
        if (httpStatus == 200) {
            switch (requestCode) {
                case 509: {
                    // リスト再取得
                    Boolean powerFlg = (Boolean) appSettings.getValue("isPower");
                    // The selected index is the row the adapter stored before sending, and it
                    // indexes the individual list.
                    int selectedIndex = appSettings.getSelectedIndex();
                    ScenarioItem item = appSettings.getIndividualList().get(selectedIndex);

                    // If the stored isPower flag is false while the item still reads as enabled,
                    // the lists are cleared and a new 508 request is sent without the empty
                    // message. Otherwise the current data is only redrawn.
                    if (!powerFlg && item.isEnabled()) {
                        reloadDevices(false);
                    } else {
                        recordUserInteraction();
                    }
                    break;
                }
                case 510:
                    try {
                        int selectedIndex = appSettings.getSelectedIndex();
                        ScenarioItem item = appSettings.getIndividualList().get(selectedIndex);
                        // Reply to the brightness query. data.brightness is stored so the dimmer
                        // screen can start its slider at that value.
                        JSONObject data = json.getJSONObject("data");

                        int brightness = data.getInt("brightness");
                        appSettings.putValue("deviceNo", item.getPriority());
                        appSettings.setBrightness(brightness);
                        StringBuilder deviceKindString = new StringBuilder();
                        // Kind 31 gets no area prefix. Any other kind with area name A and
                        // description D gives the title "A : D".
                        if (item.getKind() != 31) {
                            deviceKindString.append(appSettings.getAreaName(item.getKind())).append(" : ");
                        }
                        deviceKindString.append(item.getDescription());
                        // The dimmer screen reads this value as its subtitle. The screen switch
                        // comes last, after all the values it needs are stored.
                        appSettings.putValue("SelectDeviceKindStr", new String(deviceKindString));
                        ViewManager.getInstance().setView(ScreenId.SMART_SWITCH_DIMMER);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            CameraLogger.logErrorTrace("httpStatus:" + httpStatus);
        }
    }

}
