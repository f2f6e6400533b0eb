/*
 * Shows the telephone settings menu as a list of SettingItem rows and routes each tap to a dialog,
 * a helper, or a screen transition. onCreate wires the list and calls verifyLink, which posts
 * handleMenuResult to the handler. handleMenuResult refreshes the controller, acts on the menu id
 * stored in appSettings' selected menu, resets that id to 0 and rebuilds the list. The list is
 * basic or full by menu type, trimmed further by area code. onItemClick stores the tapped id
 * before asking sessionManager for a transition, so a later load can reopen the matching dialog.
 * Ringtone picker results return through onActivityResult and are saved in modelInterface.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneMenuActivity extends SettingActivity implements AdapterView.OnItemClickListener {

    private ListView menuList;
    private TelephoneMenuTitleAdapter adapter;
    /**
     * Gate for onItemClick: each accepted tap sets it false, and onStart, handleMenuResult, the
     * dialogs, handleError or the voice_quality_alarm branch set it back to true.
     */
    private boolean itemClickEnabled = true;
    /**
     * The dialog most recently built by a show method; each new dialog replaces this reference.
     */
    private AlertDialog dialog;
    /**
     * Radio choice held by showWifiTalkAbortDialog between a radio click and OK: 0 is the
     * voice_quality_alarm_hold item, 1 the voice_quality_alarm_disconnect item.
     */
    private int selectedOption;
    /**
     * Rows shown in the list; onCreate loads them from appSettings, and buildMenuItems replaces
     * them and writes the new list back to appSettings.
     */
    List<SettingItem> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.telephone_menu_title);
        setContentView(R.layout.telephone_menu);
        menuList = (ListView) findViewById(R.id.list_telephone_menu);
        menuList.setOnItemClickListener(this);
        // Menu type 1 selects the full list and any other value the basic one; buildMenuItems
        // makes the same split when it rebuilds.
        int menuType = this.appSettings.getMenuType();

        if (menuType == 1) {
            menuItems = this.appSettings.getFullMenuItems();
        } else {
            menuItems = this.appSettings.getBasicMenuItems();
        }
        // Loading is skipped when the activity is already finishing, since the list would never be
        // seen.
        if (isFinishing()) {
            return;
        }
        // verifyLink only posts the load, so the list is filled after onCreate has returned.
        verifyLink();
    }

    /**
     * Common recovery path: redraws through refreshAll and re-enables taps so the menu does not
     * stay locked after a failed request or JSON step.
     */
    private void handleError(Exception e) {
        this.refreshAll();
        this.itemClickEnabled = true;
        e.printStackTrace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 必ず持ち越した要求コードはクリアする
        clearActivityRequestCode();
        RequestCode code = RequestCode.fromCode(requestCode);
        Uri uri;
        switch (code) {
            case SET_RINGTONE:
                // 呼び出し音の設定
                if (resultCode == RESULT_OK) {
                    // Reads the picked Uri only when the picker returned OK; a null pick is
                    // replaced by a fixed marker Uri so that it can still be stored.
                    uri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri == null) {
                        uri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");
                    }
                    // The system default ringtone Uri is never stored, so picking it leaves the
                    // saved landline ringtone unchanged.
                    if (!uri.equals(Uri.parse(android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString()))) {
                        this.modelInterface.setLandlineRingtoneUri(uri);
                    }
                }
                // setSwitch(true) runs whether the picker returned OK or was cancelled.
                setSwitch(true);
                break;
            case SET_INTERCOM_RINGTONE:
                // 内線呼び出し音の設定
                if (resultCode == RESULT_OK) {
                    uri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri == null) {
                        uri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");
                    }
                    // Same rule as the landline case: the system default Uri is not saved as the
                    // intercom ringtone.
                    if (!uri.equals(Uri.parse(android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString()))) {
                        this.modelInterface.setIntercomRingtoneUri(uri);
                    }
                }
                setSwitch(true);
                break;

            default:
                break;
        }

        // The base class sees the result only after this class has stored any picked ringtone.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 持ち越してたら通知遷移を行う
        try {
            // A transition carried over from another screen is carried out here with resource
            // control 6; any failure goes to handleError.
            if (sessionManager.hasPendingTransition()) {
                sessionManager.requestResourceControl(6, null);
            }
        } catch (Exception e) {
            handleError(e);
        }
        // Taps are re-enabled each time the screen starts, so returning from another screen
        // unlocks the list.
        this.itemClickEnabled = true;
    }

	/**
	 * Item内容の読込み
	 */
    @Override
    public void verifyLink() {
        // Posting defers the load to the handler's queue; a JSONException from handleMenuResult is
        // routed to handleError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMenuResult();
                } catch (JSONException e) {
                    handleError(e);
                }
            }
        });
    }

    private void handleMenuResult() throws JSONException {
        appController.refresh();
        this.itemClickEnabled = true;
        // The selected menu holds the string resource id stored by onItemClick or
        // showClearVmDialog; 0 means nothing is pending.
        int userSelected = appSettings.getSelectedMenu();
        switch (userSelected) {
            case R.string.telephone_menu_first_ring:
                showFirstRingDialog();
                break;
            case R.string.telephone_menu_vm_tone_detect:
                showVmToneDialog();
                break;
            case R.string.telephone_menu_clear_vm_status:
            	// The clear-voicemail entry needs no dialog here: the voicemail notification is
            	// cancelled directly.
            	PhoneNotification.cancelVoicemailNotification();
            	break;
            default:
                break;
        }
        // Reset to 0 so that the same dialog is not opened again on the next load.
        this.appSettings.setSelectedMenu(0);
        buildMenuItems();
    }

    /* 
     * 指定されたメニューを読込む
     */
    private void buildMenuItems() {
        // The first five rows appear in both the basic and the full menu.
        menuItems = new ArrayList<SettingItem>();
        menuItems.add(new SettingItem(this, R.string.ringtone));
        menuItems.add(new SettingItem(this, R.string.intercom_ringtone));
        menuItems.add(new SettingItem(this, R.string.mobile_device_volume));
        menuItems.add(new SettingItem(this, R.string.voice_quality_alarm));
        menuItems.add(new SettingItem(this, R.string.landline_call_handling));

        int menuType = this.appSettings.getMenuType();
        // Passed to the adapter: 1 for the full menu, 0 for the basic one.
        int listType = 1;
        // Basic menu. Example: menu type 0 with area code AREA_CODE.ME gives the five common rows
        // plus call block, VM tone detect, telephone line, area code, phone number and clear
        // voicemail, 11 rows in all.
        if (menuType != 1)
        {
            menuItems.add(new SettingItem(this, R.string.telephone_menu_call_block)); // 迷惑電話拒否設定

            if (isVmToneDetectSupported()) {
                menuItems.add(new SettingItem(this, R.string.telephone_menu_vm_tone_detect)); // 留守メッセージの操作音設定
            }

            menuItems.add(new SettingItem(this, R.string.telephone_menu_set_tel_line)); // 電話回線の設定
            if (this.appSettings.getAreaCode() == AREA_CODE.ME.getCode()) {
            	menuItems.add(new SettingItem(this, R.string.telephone_menu_area_code)); // 地域コード設定
            }

            menuItems.add(new SettingItem(this, R.string.telephone_menu_phone_number_settings)); // 本体に保存する固定電話番号
            menuItems.add(new SettingItem(this, R.string.telephone_menu_clear_vm_status)); // 留守電メッセージ

            // Saved so that onCreate's getBasicMenuItems returns this list next time.
            this.appSettings.setBasicMenuItems(menuItems);
            listType = 0;
        } else
        {
            // Full menu. Example: area code AREA_CODE.RU fails isFirstRingSupported and
            // isAreaCodeSupported but passes isAohSupported, so the list has 5 common rows plus
            // call block, telephone line, AOH, hub PIN, phone number and clear voicemail: 11 rows,
            // or 12 when a country is selectable.
            menuItems.add(new SettingItem(this, R.string.telephone_menu_call_block));
            if (isFirstRingSupported()) {
                menuItems.add(new SettingItem(this, R.string.telephone_menu_first_ring));
            }

            menuItems.add(new SettingItem(this, R.string.telephone_menu_set_tel_line));

            if (isAreaCodeSupported()) {
                menuItems.add(new SettingItem(this, R.string.telephone_menu_area_code));
            }

            if (isAohSupported()) {
                menuItems.add(new SettingItem(this, R.string.telephone_menu_aoh_setting));
            }

            menuItems.add(new SettingItem(this, R.string.telephone_menu_hub_pin));
            menuItems.add(new SettingItem(this, R.string.telephone_menu_phone_number_settings));

            if (this.appSettings.isCountrySelectable()) {
                menuItems.add(new SettingItem(this, R.string.telephone_menu_country));
            }

            menuItems.add(new SettingItem(this, R.string.telephone_menu_clear_vm_status));

            this.appSettings.setFullMenuItems(menuItems);
        }

        // A new adapter is built on each load rather than updating the old one.
        adapter = new TelephoneMenuTitleAdapter(getApplicationContext(), menuItems, listType);
        menuList.setAdapter(adapter);

        menuList.setVisibility(View.VISIBLE);
    }

	/* 
	 * 留守電メッセージダイアログ表示
	 */
    private void showVmToneDialog() {
        createLocationCallback();

        // The current value comes from the "data" object of bannerJson; a missing object or key
        // counts as off, which preselects item 1.
        JSONObject bannerData = EventJsonStore.getInstance().bannerJson.optJSONObject("data");
        boolean isVmToneDetect = false;
        if (bannerData != null) {
            isVmToneDetect = bannerData.optBoolean("VMToneDetect", false);
        }

        String title = getString(R.string.telephone_menu_vm_tone_detect);
        Resources resource = getResources();

        // Item 0 means on and item 1 off; OK sends true only when the stored choice is 0.
        int selectedItem = (isVmToneDetect) ? 0 : 1;

        String[] strItems = resource.getStringArray(R.array.radio_button_vm_tone_detect);

        // The choice is kept in appSettings so OK reads the latest radio click; it is seeded with
        // the current value, so OK without a change resends that value.
        this.appSettings.setDialogChoice(selectedItem);

        this.dialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(strItems, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TelephoneMenuActivity.this.appSettings.setDialogChoice(which);
            }
        }).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 送信データ
                JSONObject requestData = new JSONObject();
                boolean value = TelephoneMenuActivity.this.appSettings.getDialogChoice() == 0;
				try {
					requestData.put("VMToneDetect", value);
					// Sends request 902 with a body of the form {"VMToneDetect": value}.
					sendHttpRequest(902, requestData);
				} catch (JSONException e) {
					handleError(e);
				}

            }
        }).create();
        // Closing the dialog in any way, whether by OK, back or an outside touch, requests
        // resource control 6.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
					sessionManager.requestResourceControl(6, null);
				} catch (Exception e) {
					 handleError(e);
				}
            }
        });
        this.dialog.show();
        this.itemClickEnabled = true;
    }

	/* 
	 * 着信優先設定ダイアログ表示
	 */
    private void showFirstRingDialog() {
        createLocationCallback();

        // Reads "firstRing" from the "data" object of navJson; unlike the VM tone dialog, a
        // missing value counts as on, which preselects item 0.
        JSONObject bannerData = EventJsonStore.getInstance().navJson.optJSONObject("data");
        boolean isFirstRing = true;
        if (bannerData != null) {
            isFirstRing = bannerData.optBoolean("firstRing", true);
        }

        String title = getString(R.string.telephone_menu_first_ring);
        Resources resource = getResources();

        int selectedItem = (isFirstRing) ? 0 : 1;

        String[] strItems = resource.getStringArray(R.array.radio_button_first_ring);

        this.appSettings.setDialogChoice(selectedItem);

        this.dialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(strItems, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TelephoneMenuActivity.this.appSettings.setDialogChoice(which);
            }
        }).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 送信データ
                JSONObject requestData = new JSONObject();

                // ON/OFF判定
                boolean value = false;
                // Item 0 is on; every other choice sends false.
                value = TelephoneMenuActivity.this.appSettings.getDialogChoice() == 0;
				try {
					requestData.put("firstRing", value);
					// Sends request 923 with a body of the form {"firstRing": value}.
					sendHttpRequest(923, requestData);
				} catch (JSONException e) {
					handleError(e);
				}
            }
        }).create();
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
					sessionManager.requestResourceControl(6, null);
				} catch (Exception e) {
				    handleError(e);
				}
            }
        });
        this.dialog.show();
        this.itemClickEnabled = true;
    }

	/*
	 * 留守電メッセージダイアログ表示
	 */
    private void showClearVmDialog() {
        createLocationCallback();

        // No just cancels the dialog. Yes stores clear_vm_status as the selected menu before
        // sending request 934 with no body, so the next handleMenuResult cancels the voicemail
        // notification. Unlike the other two dialogs, no dismiss listener is set here.
        this.dialog = new AlertDialog.Builder(this).setTitle(R.string.telephone_menu_clear_vm_status).setMessage(R.string.telephone_menu_clear_vm_message).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				try {
					TelephoneMenuActivity.this.appSettings.setSelectedMenu(R.string.telephone_menu_clear_vm_status);
					sendHttpRequest(934, (JSONObject) null);
				} catch (JSONException e) {
					handleError(e);
				}
            }
        }).create();
        this.dialog.show();
        this.itemClickEnabled = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps that arrive while a previous one is still being handled are dropped.
        if (!this.itemClickEnabled) {
            return;
        }
        this.itemClickEnabled = false;

        SettingItem item = (SettingItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        UiEvent event = null;
        int userSelected = item.getResourceId();
        switch (userSelected) {
            case R.string.landline_call_handling:
                // 着信動作の設定
				if (modelInterface.enableOwnNumber()) {
					showWifiTalkAbortDialog();
				}
                verifyLink();
                break;
            case R.string.voice_quality_alarm:
                // This entry opens nothing; it only unlocks the list again.
                this.itemClickEnabled = true;
                break;
            case R.string.mobile_device_volume:
				if (modelInterface.enableOwnNumber()) {
					ringtoneHelper.showVolumeDialog();
				}
                verifyLink();
                break;
            case R.string.ringtone:
				if (modelInterface.enableOwnNumber()) {
					ringtoneHelper.showLandlineRingtoneDialog();
				}
                verifyLink();
                break;
            case R.string.intercom_ringtone:
				if (modelInterface.enableOwnNumber()) {
				    ringtoneHelper.showIntercomRingtoneDialog();
				}
                verifyLink();
                break;
            case R.string.telephone_menu_call_block:
                // The call block screen is opened with the edit position reset to -1.
                this.appSettings.setEditPosition(-1);
                event = UiEvent.START_TELEPHONE_CALL_BLOCK;
                break;
            case R.string.telephone_menu_first_ring:
                event = UiEvent.START_TELEPHONE_MENU_FIRST_RING;
                // Entries that lead to another screen store the tapped id so that handleMenuResult
                // can act on it on return; for first ring this reopens its dialog.
                appSettings.setSelectedMenu(userSelected);
                break;
			case R.string.telephone_menu_clear_vm_status:
			    showClearVmDialog();
			    break;
			case R.string.telephone_menu_set_tel_line:
			    event = UiEvent.START_TELEPHONE_MENU_SECOND;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_phone_number_settings:
			    // 本体に保存する固定電話番号
			    event = UiEvent.START_TELEPHONE_MENU_SECOND;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_vm_tone_detect:
				// 留守番メッセージの操作音設定
				event = UiEvent.START_TELEPHONE_MENU;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_area_code:
				// 地域コード設定
			    event = UiEvent.START_TELEPHONE_AREA_CODE;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_hub_pin:
			    event = UiEvent.START_TELEPHONE_HUB_PIN;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_country:
				// 国情報
			    event = UiEvent.START_TELEPHONE_COUNTRY;
			    appSettings.setSelectedMenu(userSelected);
			    break;
			case R.string.telephone_menu_aoh_setting:
			    event = UiEvent.START_TELEPHONE_AOH_SETTING;
			    appSettings.setSelectedMenu(userSelected);
			    break;
            default:
                // Any other id clears a pending selection.
                appSettings.setSelectedMenu(0);
                break;
        }

        // Only the transition cases reach this point: prepareTransition runs before resource
        // control 5 is requested with the event, and a failure goes to handleError, which
        // re-enables taps.
        if (event != null) {
			try {
				appController.prepareTransition();
			    sessionManager.requestResourceControl(5, event);
			} catch (Exception e) {
				handleError(e);
			}
        }
    }

    /**
     * True only for area codes USA, C, LA and ME; it decides the VM tone row in the basic menu.
     */
    private boolean isVmToneDetectSupported() {
        int areaCode = this.appSettings.getAreaCode();
        if (areaCode == AREA_CODE.USA.getCode() || areaCode == AREA_CODE.C.getCode() || areaCode == AREA_CODE.LA.getCode() || areaCode == AREA_CODE.ME.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * True for every area code except EX, FR, RU, UA, UC and CA; it decides the first-ring row in
     * the full menu.
     */
    private boolean isFirstRingSupported() {
        boolean ret = false;

        int areaCode = this.appSettings.getAreaCode();

        if (areaCode != AREA_CODE.EX.getCode() && areaCode != AREA_CODE.FR.getCode() 
        		&& areaCode != AREA_CODE.RU.getCode() && areaCode != AREA_CODE.UA.getCode() && areaCode != AREA_CODE.UC.getCode()
                && areaCode != AREA_CODE.CA.getCode()) {
            ret = true;
        }

        return ret;
    }

   /**
    * True only for AL, NZ, AZ, ML, CX, TW, UE, BX, MB and ME; used only by the full menu, since
    * the basic menu tests for ME alone.
    */
   private boolean isAreaCodeSupported() {
       int areaCode = this.appSettings.getAreaCode();
        if (areaCode == AREA_CODE.AL.getCode() || areaCode == AREA_CODE.NZ.getCode() 
                || areaCode == AREA_CODE.AZ.getCode() || areaCode == AREA_CODE.ML.getCode() 
                || areaCode == AREA_CODE.CX.getCode() || areaCode == AREA_CODE.TW.getCode() 
                || areaCode == AREA_CODE.UE.getCode() || areaCode == AREA_CODE.BX.getCode() 
                || areaCode == AREA_CODE.MB.getCode() || areaCode == AREA_CODE.ME.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * True for RU, UA, UC and CA, which are the first-ring exclusions minus EX and FR, so in the
     * full menu these areas show the AOH row and no first-ring row.
     */
    private boolean isAohSupported() {
        int areaCode = this.appSettings.getAreaCode();
        if (areaCode == AREA_CODE.RU.getCode() || areaCode == AREA_CODE.UA.getCode() 
                || areaCode == AREA_CODE.UC.getCode() || areaCode == AREA_CODE.CA.getCode()) {
            return true;
        }
        return false;
    }

    public void showWifiTalkAbortDialog() {
        CharSequence[] items = new CharSequence[2];
        items[0] = this.getString(R.string.voice_quality_alarm_hold);
        items[1] = this.getString(R.string.voice_quality_alarm_disconnect);

        // A nonzero stored value preselects item 1 (disconnect) and 0 preselects item 0 (hold).
        int userSelected = this.modelInterface.getWifiTalkAbortExec() != 0 ? 1 : 0;
        this.selectedOption = userSelected;
        // createLocationCallback runs only when a dialog has been shown before in this activity.
        if (this.dialog != null) {
            createLocationCallback();
        }
        this.dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.select)).setSingleChoiceItems(items, userSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TelephoneMenuActivity.this.selectedOption = which;
            }
        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The OK label sits on the negative-button slot; it stores 0 for hold or 1 for
                // disconnect, then calls startOutsideHouseConnect.
                TelephoneMenuActivity.this.modelInterface.setWifiTalkAbortExec(TelephoneMenuActivity.this.selectedOption == 0 ? 0 : 1);
                startOutsideHouseConnect();
                dialog.cancel();
                dialog.cancel();
            }
        }).create();
        this.dialog.show();
    }
}
