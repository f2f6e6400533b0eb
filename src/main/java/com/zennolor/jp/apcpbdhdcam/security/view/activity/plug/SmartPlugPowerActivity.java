/*
 * Shows the smart plug power usage log and the date span it covers. onCreate gives a new empty
 * list to app settings as the person rules, stores request code 504 and posts HTTP_REQUEST. The
 * refresh button repeats that request with the current list. verifyLink queues
 * recordUserInteraction on the handler. That method fills the list view from powerList and sets
 * the span text, which runs from the last entry's date to the current time.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 電力使用履歴画面
 */
public class SmartPlugPowerActivity extends PlugBaseActivity
        implements View.OnClickListener {
    private TextView spanText;
    private ListView powerListView;
    private Button refreshButton;
    private TextView emptyText;

    List<ScenarioEntry> powerList;

    private SmartPlugPowerAdapter powerAdapter;

    /**
     * 終了処理
     */
    private void recordUserInteraction() {
        // Both ends start at the current time and only startTime is moved. With no entries, or
        // with a date that cannot be read, the span shows the current day at both ends.
        Calendar endTime = Calendar.getInstance();

        Calendar startTime = Calendar.getInstance();

        if (powerList.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            powerListView.setVisibility(View.GONE);
        } else {
            powerAdapter = new SmartPlugPowerAdapter(getApplicationContext(), powerList);
            powerListView.setAdapter(powerAdapter);
            emptyText.setVisibility(View.GONE);
            powerListView.setVisibility(View.VISIBLE);

            try {
                // The span starts at the date of the last entry in the list, not at the earliest
                // date among the entries.
                ScenarioEntry lastEntry = powerList.get(powerList.size() - 1);
                String ts = lastEntry.getSettings().getString("date");

                // The date string must begin with a four-digit year, month and day separated by
                // hyphens; the parser reads only that leading part.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");

                Date date = sdf.parse(ts);
                startTime.setTime(date);

            } catch (JSONException e) {
                // A missing date key or a string that does not match the pattern is only logged,
                // and startTime stays at the current time.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // The span text is rebuilt on every redraw, including when the list is empty, and both
        // ends are formatted with the same flag.
        spanText.setText(DeviceRepository.formatDate(startTime.getTime(), true) + " - "
                + DeviceRepository.formatDate(endTime.getTime(), true));
        refreshAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                appSettings.setPersonRules(powerList);
                appSettings.setRequestCode(504);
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
        this.setPowerUsageLogTitle();
        setContentView(R.layout.smart_plug_power);
        refreshButton = (Button) findViewById(R.id.refresh);
        spanText = (TextView) findViewById(R.id.text_plug_span);
        powerListView = (ListView) findViewById(R.id.list_plug_power);
        emptyText = (TextView) findViewById(R.id.list_no_item_txt);
        refreshButton.setOnClickListener(this);

        // Created before it is passed to app settings, so powerList is set whenever onClick or
        // recordUserInteraction reads it.
        powerList = new ArrayList<>();
        appSettings.setPersonRules(powerList);

        appSettings.setRequestCode(504);

        if (isFinishing()) {
            return;
        }

        // HTTP_REQUEST is posted after the request code is stored, so the handler reads 504; a
        // finishing activity skips it.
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
