/*
 * Shows the smart plug alert log. onCreate creates an empty list, gives it to app settings as the
 * protect rules, stores request code 503 and posts HTTP_REQUEST. The refresh button repeats the
 * same request with the current list. verifyLink queues recordUserInteraction on the handler,
 * which shows either the empty text or a list built from alerts.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * アラート検出ログ画面
 */
public class SmartPlugAlertActivity extends PlugBaseActivity
        implements View.OnClickListener{

    private ListView alertListView;
    private Button refreshButton;
    private TextView emptyText;

    List<ScenarioEntry> alerts;

    private SmartPlugAlertAdapter alertAdapter;

    /**
     * 更新終了
     */
    private void recordUserInteraction() {
        // Zero entries show only the empty text. One or more entries build a new adapter, so the
        // list shows alerts as they are at that moment.
        if (alerts.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            alertListView.setVisibility(View.GONE);
        } else {
            alertAdapter = new SmartPlugAlertAdapter(getApplicationContext(), alerts);
            alertListView.setAdapter(alertAdapter);
            emptyText.setVisibility(View.GONE);
            alertListView.setVisibility(View.VISIBLE);
        }
        // refreshAll runs after the views are set, whichever branch was taken.
        refreshAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                appSettings.setProtectRules(alerts);
                appSettings.setRequestCode(503);
                appController.postEvent(UiEvent.HTTP_REQUEST);
                appController.hideLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAlertLogTitle();
        setContentView(R.layout.smart_plug_alert);
        refreshButton = (Button) findViewById(R.id.refresh);
        alertListView = (ListView) findViewById(R.id.list_plug_alert);
        emptyText = (TextView) findViewById(R.id.list_no_item_txt);
        refreshButton.setOnClickListener(this);

        // The list is created before it is passed to app settings, so alerts is set whenever
        // onClick or recordUserInteraction reads it.
        alerts = new ArrayList<>();
        appSettings.setProtectRules(alerts);

        appSettings.setRequestCode(503);

        if (isFinishing()) {
            return;
        }

        // HTTP_REQUEST is posted only when the activity is not finishing. It is posted after the
        // request code is stored, so the handler reads 503.
        appController.postEvent(UiEvent.HTTP_REQUEST);
        appController.hideLoading();
    }

    @Override
    public void verifyLink() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }
}
