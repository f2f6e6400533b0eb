/*
 * Shows the intercom destinations the user can call, with buttons to end and to call. onStart
 * keeps only entries from callInterface.getPsInfoList that support Wi-Fi talk and whose number
 * parses to a value outside 20–30, then redraws. refreshView redraws the same way. selectView
 * posts updateView through the handler. updateView handles only the SELECT_INTERCOM and
 * SELECT_LOCK_INTERCOM states: it sets the title from the PSTN state, switches display over the
 * lock screen and rebuilds the list rows. A row tap passes that entry's number to appController
 * and raises SELECT_INTERCOM; Back is swallowed.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作選択画面
 * 
 */
public class SelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    
    private Button closingEndButton;
    private Button closingCallButton;
	private TextView titleText;
	private ListView selectList;
    private ImageView closingCallImage;
    private TextView closingCallText;

    /**
     * Filtered entries in list order; row positions in selectList index this list, because
     * updateView builds the rows from it in the same order.
     */
    private List<PsInfo> psInfoList;

    /**
     * コンストラクタ
     */
    public SelectActivity() {
        super();
        psInfoList = new ArrayList<PsInfo>();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPhoneTitle();

        setContentView(R.layout.select);

        // 画面初期化
        titleText = (TextView) findViewById(R.id.title);
        selectList = (ListView) findViewById(R.id.list);
        closingEndButton = (Button) findViewById(R.id.closing_end);
        closingCallButton = (Button) findViewById(R.id.closing_call);
        closingCallImage = (ImageView) findViewById(R.id.image_closing_call);
        closingCallText = (TextView) findViewById(R.id.text_closing_call);

        // イベントリスナーの登録
        selectList.setOnItemClickListener(this);
        closingEndButton.setOnClickListener(this);
        closingCallButton.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both down and up in every state, so this screen cannot be left with
        // the Back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // PSリストを取得し、Wi-Fi通話対応のものをローカル変数へ格納
        List<PsInfo> presetPsInfoList = callInterface.getPsInfoList();
        // Cleared before refilling, so each onStart rebuilds the list from scratch instead of
        // adding duplicates.
        psInfoList.clear();
        for (PsInfo psInfo : presetPsInfoList) {
            if (!psInfo.isWifiTalk()) {
                continue;
            }
            try {
                // Example: "25" is excluded, "05" parses to 5 and is kept, and "A1" throws and is
                // logged and skipped.
                int psNumber = Integer.parseInt(psInfo.getPsNumber());
                // 番号20～30は除外する
                if (psNumber >= 20 && psNumber <= 30) {
                    continue;
                }
            } catch (NumberFormatException e) {
                logError(new Throwable(), "invalid Number :" + psInfo.getPsNumber());
                continue;
            }
            psInfoList.add(psInfo);
        }

        // The view is drawn only after the filtered list is ready, so the rows match psInfoList.
        selectView(appController.getScreenState());
    }

    @Override
    public void refreshView() {
        logDebug(new Throwable(), "refleshView");
        selectView(appController.getScreenState());
    }

    /**
     * 描画用メソッド（handler配下）
     * 
     * @param key
     *            画面ID
     */
    private void selectView(final ScreenId key) {
        DebugLog.d(new Throwable(), new Object[]{"selectView called. key:" + key});
        // The drawing is posted through handler, so it runs after the current call returns, on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateView(key);
            }
        });
    }

    /**
     * 描画用メソッド
     * 
     * @param key
     *            画面ID
     */
    private void updateView(final ScreenId key) {
        switch (key) {
            case SELECT_INTERCOM:
            case SELECT_LOCK_INTERCOM:
                Window window = getWindow();

                // Title rule: on HOLD with the owner handset it shows the transfer title; on TALK
                // with the owner handset it keeps the current title; in every other case it shows
                // the intercom-call title.
                if (callInterface.getPstnState() == PSTN_STATE.HOLD && isOwnerHandset()) {
                    titleText.setText(getResources().getString(R.string.transfer_call));
                } else if (callInterface.getPstnState() == PSTN_STATE.TALK && isOwnerHandset()) {
                    // 通話中はタイトルを変更しない
                } else {
                    titleText.setText(getResources().getString(R.string.intercom_call));
                }

                // ロック画面上での表示可否を切り替える
                if (key == ScreenId.SELECT_INTERCOM) {
                    window.clearFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                } else {
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }
                List<String> items = new ArrayList<String>();
                for (PsInfo psInfo : psInfoList) {
                    // Each row reads as display number, a space, then display name, for example
                    // "01 Kitchen".
                    items.add(psInfo.getViewPsNumber() + " " + psInfo.getViewPsName(this));
                }

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(this,
                                R.layout.select_row, items);
                // A new adapter is set on each update, so the rows follow the current psInfoList.
                selectList.setAdapter(adapter);

                // 呼びかけボタンのレイアウト調整を実施
                updateCallButton(closingCallButton, closingCallImage, closingCallText);

                break;
            default:
                // Any other screen state only logs; the views keep their previous content.
                logError(new Throwable(), "Illegal View: key=" + key);
                break;
        }
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position,
            final long id) {
        if (position > psInfoList.size()) {
            return;
        }
        // Stores the chosen entry's number before raising SELECT_INTERCOM, because that event acts
        // on the number held by appController.
        appController.setPsNumber(psInfoList.get(position).getPsNumber());
        appController.selectTab(UiEvent.SELECT_INTERCOM);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closing_end:
                // End raises CLOSE and Call raises TALK; the controller carries out both actions.
                appController.selectTab(UiEvent.CLOSE);
                break;
            case R.id.closing_call:
                appController.selectTab(UiEvent.TALK);
                break;
            default:
                logError(new Throwable(), "Illegal view id: id=" + view.getId());
        }

    }
    public void showSettings() {
        refreshAndOpenSettings();
    }
    public void setDialog() {
        logDebug(new Throwable(), "setDialog");
    }
    public void setToast() {
        logDebug(new Throwable(), "setToast");
    }

    private void refreshAndOpenSettings() {
        refreshAll();
        openSettings();
    }

}
