/*
 * Lets the user pick the days a family-care schedule repeats on, stored as a bit mask under the
 * "week" key of the shared settings. The mask is read at creation and handed to WeekdayAdapter.
 * Each row tap recomputes a mask, rebuilds the adapter from it and enables OK only when a bit is
 * set. OK rereads the mask from the rows, saves it and returns to the edit screen, while cancel
 * returns without saving.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.WeekdayAdapter;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;

//------------------------------------------------------------------------------
/**  見守り機能　Repeat display     <br>
 ********************************************************************************
 ********************************************************************************
 */
public class SettingMimamoriRepeatSettingActivity extends SettingActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private ListView listView = null;
    /**
     * Holds only the mask read in onCreate; later taps build new adapters instead of updating it.
     */
    private SensorScenario repeatSetting;
    private Button okButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarLayout(false, true);
        setActionBarTitleText(appState.getString(R.string.family_care_settings));
        setActionBarSubTitle(R.string.repeat);
        // optInt yields 0 when "week" is absent, giving an empty mask.
        int week = appState.getSettings().optInt("week");
        repeatSetting = new SensorScenario();
        repeatSetting.week = week;
        setContentView(R.layout.setting_mimamori_repeat_setting_activity);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new WeekdayAdapter(this, repeatSetting.week));

        listView.setOnItemClickListener(this);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
        if (null != checkbox) {
            int itemCount = listView.getAdapter().getCount();
            // The checkbox is read before anything changes it, so the tapped row's new state is
            // the inverse of its current one.
            boolean isChecked = !checkbox.isChecked();
            int newVal = 0;
            // Row 0 acts on every day at once: checking it gives 127 (bits 0 to 6 set), and
            // unchecking it clears the mask to 0.
            if (position == 0) {
                if (isChecked) {
                    newVal = 127;
                }
            } else {
                // Rows 1 onward map to bit i-1, the tapped row taking its new state and the others
                // their current one; e.g. tapping unchecked row 3 with only row 1 checked gives 1
                // | 4 = 5.
                for (int i = 1; i < itemCount; i++) {
                    // Rows are read through the adapter rather than the visible children, so rows
                    // scrolled out of view still count.
                    if ((i == position) ? isChecked : ((CheckBox) listView.getAdapter().getView(i, null, listView).findViewById(R.id.check_box)).isChecked()) {
                        newVal |= (1 << (i - 1));
                    }
                }
            }

            // date list update
            int firstPosition = listView.getFirstVisiblePosition();
            // The first visible row and its offset are captured before the adapter is replaced, so
            // setSelectionFromTop can put the list back at the same scroll position.
            int top = listView.getChildAt(0).getTop();
            listView.setAdapter(new WeekdayAdapter(this, newVal));
            listView.setSelectionFromTop(firstPosition, top);

            // ok button update
            if (newVal == 0) {
                // An empty mask cannot be saved, so OK stays disabled until a day is chosen.
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ok:
                // setting repeat data
                int itemCount = listView.getAdapter().getCount();
                int newVal = 0;
                // Same bit mapping as onItemClick, with row 0 skipped.
                for (int i = 1; i < itemCount; i++) {
                    if (((CheckBox) listView.getAdapter().getView(i, null, listView).findViewById(R.id.check_box)).isChecked()) {
                        newVal |= (1 << (i - 1));
                    }
                }
                // With no day selected, nothing is saved and the screen stays open.
                if (newVal == 0) {
                    return;
                }
                try {
                    appState.getSettings().put("week", newVal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // After saving, the ok case falls through to here, so both buttons end on the edit
            // screen.
            case R.id.cancel:
                screenController.setView(ScreenId.SETTING_MIMAMORI_EDIT);
                break;
            default:
                break;
        }        
    }

}
