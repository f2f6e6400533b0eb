/*
 * Lets the user set one switch's brightness with a seek bar whose progress is the brightness minus
 * one, so brightness 4 shows progress 3. A slider change sends request 511 with the new value and
 * sets requestPending. While requestPending is set, the slider starts no new request. When a
 * successful reply arrives and the slider has moved since, the current value is sent again.
 * Brightness, selected index and subtitle come from appSettings, where the list screen's 510
 * handler stored them.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.PlugBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スマートスイッチ画面
 */
public class SmartSwitchDimmerSettingActivity extends PlugBaseActivity implements SeekBar.OnSeekBarChangeListener {

    private ImageView brightnessNumImage;
    private SeekBar brightnessSeekBar;

	/**
	 * True from sending a 511 request until any reply arrives. Slider events do not send anything
	 * while it is set.
	 */
	boolean requestPending=false;

    @Override
    public void handleResponse(final int requestType, final int httpStatus, final JSONObject json, UiEvent uiEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(httpStatus, requestType, json);
            }
        });
    }

    @Override
    public void verifyLink() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Subtitle built by the list screen from area name and description.
		String selectDeviceKindStr = (String)appSettings.getValue("SelectDeviceKindStr");

        setBrightnessTitle();
        setActionBarSubTitleText(selectDeviceKindStr);
        setContentView(R.layout.setting_switch_dimmer);

        ImageView brightnessIconImage = (ImageView) findViewById(R.id.image_switch_brightness_icon);
        brightnessNumImage = (ImageView) findViewById(R.id.image_switch_brightness_num);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar_switch_setting);

        brightnessSeekBar.setOnSeekBarChangeListener(this);
	    //座標の調整は画面表示後だけ調整が可能となるため遅延させる
	    brightnessSeekBar.post(new Runnable() {
		    @Override
		    public void run() {
			    //座標を調整
			    int seekBarWidth = brightnessSeekBar.getWidth();
			    // Sizes are known only after layout, hence the post. The icon is placed half the
			    // bar's width above the bar's top, less its bottom margin, and the number image
			    // gets the bar's width as its height.
			    final float iconY = brightnessSeekBar.getY() - ((float)seekBarWidth / 2);
			    final ViewGroup.MarginLayoutParams brightnessLayout = (ViewGroup.MarginLayoutParams) brightnessIconImage.getLayoutParams();
			    brightnessIconImage.setY(iconY - brightnessLayout.bottomMargin);

				ViewGroup.LayoutParams params = brightnessNumImage.getLayoutParams();
				params.height = seekBarWidth;
				brightnessNumImage.setLayoutParams(params);
		    }
	    });

        if (isFinishing()) return;

        // setProgress fires onProgressChanged, but the progress then equals brightness - 1, so no
        // request goes out.
        brightnessSeekBar.setProgress(appSettings.getBrightness() - 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for both program and user changes, since fromUser is not checked.
		if (requestPending == false && appSettings.getBrightness() - 1 != brightnessSeekBar.getProgress()) {
			recordUserInteraction();
		}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
		if (requestPending == false && appSettings.getBrightness() - 1 != brightnessSeekBar.getProgress()) {
			recordUserInteraction();
		}
    }

    /**
     * ダイマー情報更新
     */
    private void recordUserInteraction() {
		{
			appSettings.setRequestType(511);
			try {
				JSONObject json = new JSONObject();
				int selectedIndex = appSettings.getSelectedIndex();
				ScenarioItem item = appSettings.getIndividualList().get(selectedIndex);

				json.put("deviceKind", 20);
				json.put("deviceNo", item.getPriority()); // デバイス番号

				// Progress 0 is sent as brightness 1 and progress 6 as 7.
				json.put("brightness", brightnessSeekBar.getProgress() + 1); // 輝度
				appSettings.setRequestParams(json);

				requestPending = true;	// ビジーになったのでフラグセット
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// HTTPリクエスト送信
			appController.sendEvent(UiEvent.HTTP_REQUEST);
			// Stored after sending, so later comparisons treat this value as already sent.
			appSettings.setBrightness(brightnessSeekBar.getProgress()+ 1);
		}
    }

    /**
     * 通信のコールバック関数です。
     */
    private void handleResponse(int httpStatus, int requestCode, JSONObject json) {
		// Cleared for any reply and status, before result is read. The HTTP status itself is not
		// checked.
		requestPending = false;
		try {
			int result = json.getInt("result");
			switch (requestCode) {
				case 511:
					// Suppose brightness 4 was sent and the user dragged the slider to progress 5
					// while the request was pending. On result 0, 3 differs from 5, so brightness
					// 6 is sent. A nonzero result sends nothing more.
					if (result == 0 && appSettings.getBrightness() - 1 != brightnessSeekBar.getProgress()) {
						recordUserInteraction();
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
