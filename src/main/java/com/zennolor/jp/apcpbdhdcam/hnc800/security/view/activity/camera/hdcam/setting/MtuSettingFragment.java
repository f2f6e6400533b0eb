/*
 * Shows three radio choices for the camera's MTU level, preset from the stored function settings,
 * and sends the choice when OK is pressed. The change is a two-step exchange: the OK handler sends
 * a SETTING_MTU request and shows a loading dialog. A successful reply in onNetworkResult triggers
 * a second hdcam_format command with no body. Only when that command's reply also reports result 0
 * is the dialog closed and the Wi-Fi settings page shown. A nonzero result, a -1 hdcam number or a
 * missing "result" field is reported to messageLogger instead.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTU 設定用画面
 */
public class MtuSettingFragment extends BaseHdcamSettingFragment implements View.OnClickListener {

    /**
     * {@link MtuSettingFragment} のインスタンス生成処理
     *
     * @return  {@link MtuSettingFragment} インスタンス
     */
    public static MtuSettingFragment newInstance() {
        // The view fields stay unset until onCreateView runs, so the click and update methods rely
        // on the view having been created first.
        return new MtuSettingFragment();
    }
    
    /** MTUグループインスタンス*/
    private RadioGroup mtuGroup = null;
    
    /** 低MTUインスタンス*/
    private RadioButton lowMtuButton;
    
    /** 中MTUインスタンス*/
    private RadioButton middleMtuButton;
    
    /** 高MTUインスタンス*/
    private RadioButton highMtuButton;
    
    /** OKインスタンス*/
    private Button okButton = null;



    /**
     * MTU変更
     */
    private static final int SETTING_MTU = 10300;

    /**
     * Hdcamフォーマット
     */
    private static final int hdcam_format = 10301 ;

    /**
     * MTU数値(低)
     */
	private static final int LOW_MTU = 0;
	
	/**
	 * MTU数値(中)
	 */
	private static final int MIDDLE_MTU = 1;
	
	/**
	 * MTU数値(高)
	 */
	private static final int HIGH_MTU = 2;

	/**
	 * MTU数値(初期値)
	 */
	private int selectedMtu = MIDDLE_MTU;




    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.hnc800_setting_mtu_setting_fragment, container, false);


        mtuGroup             = (RadioGroup) view.findViewById(R.id.selectGroup_setting_mtu_fragment);
        lowMtuButton         = (RadioButton) view.findViewById(R.id.low_setting_mtu_fragment);
        middleMtuButton         = (RadioButton) view.findViewById(R.id.middle_setting_mtu_fragment);
        highMtuButton      = (RadioButton) view.findViewById(R.id.high_setting_mtu_fragment);
        okButton    = (Button) view.findViewById(R.id.ok_setting_mtu_fragment);
        okButton.setOnClickListener(this);
        // Middle is checked first so one button is always selected; updateRadioButtons then moves
        // the check to the stored value only when that value is 0, 1 or 2.
        mtuGroup.check(R.id.middle_setting_mtu_fragment);
        updateRadioButtons();


        
        return view;
    }

    /**
     * JSONObject を組み立てる
     *
     * @param mtuSetting    MTU の設定値
     *
     * @return  組み立てた JSONObject
     *
     * @throws JSONException    JSONObject の生成処理で問題が発生した
     */
    private JSONObject buildMtuRequest(int mtuSetting) throws JSONException {

        JSONObject object = new JSONObject();
        JSONObject retObject = new JSONObject();

        // For example, mtuSetting 2 yields {"Network":{"mtuSetting":2}}, with the value nested
        // under the "Network" key.
        object.put("mtuSetting", mtuSetting);

        retObject.put("Network", object);

        return retObject;
    }

    /**
     * ラジオボタンを状況に応じて変更する
     */
    private void updateRadioButtons() {
    	 // MTU 情報を取得する
    	 int mtuSettingInt = settingsStore.getFunction().optInt("mtuSetting");

        // optInt returns 0 when "mtuSetting" is absent or not numeric, so a missing value selects
        // the low button; any value other than 0, 1 or 2 leaves middle checked from onCreateView.
        if (mtuSettingInt == LOW_MTU) {
            lowMtuButton.setChecked(true);
        }
        
        if (mtuSettingInt == MIDDLE_MTU) {
            middleMtuButton.setChecked(true);
        }
        
        if (mtuSettingInt == HIGH_MTU) {
            highMtuButton.setChecked(true);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNetworkResult(HttpRequest request) {

        // The base class sees every response first; the code below acts only on the two request
        // codes this fragment sends.
        super.onNetworkResult(request);

        // -1 は通信状態の異常を示す
        if (appSettings.getHdcamNumber() == -1) {
            messageLogger.report(10032, "HTTP status error");
            return;
        }

        JSONObject responseJson = request.parseResponseJson();

        try {
            // getInt throws JSONException when "result" is missing or not a number, which reaches
            // the outer catch and reports code 10001; 0 means the camera accepted the request.
            int result = responseJson.getInt("result");

            switch (request.getRequestCode()) {
            case SETTING_MTU: {
            	try {
                    if (result != 0) {
                        messageLogger.report(10032, "HTTP status error");
                        return;
                    }

                    // The null body sends the command without parameters; its reply returns to
                    // this method under request code hdcam_format.
                    HdcamRequestManager.getInstance().sendJsonCommand(hdcam_format, (JSONObject) null);

                } 
            	catch (HdcamRequestManager.HdcamRequestException e) {
                    e.printStackTrace();
                    messageLogger.report(10032, "HTTP status error. JSONException = " + e);
                }
            	break;
            }
            case hdcam_format: {
            	if (result != 0) {
            		messageLogger.report(10032, "HTTP status error");
            		return;
            	}
            	// Reached only when both the MTU request and the format command returned result 0,
            	// so the dialog shown in onClick is closed here before the page switch.
            	dismissLoadingDialog();
            	
            	switchScreen(HNC800HdcamSettingActivity.SettingPage.WIFI_SETTING);
            	break;
            }
            default:
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.report(10001, "HTTP status error");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {

        // Returns the same Wi-Fi page that onNetworkResult opens after the change completes.
        return HNC800HdcamSettingActivity.SettingPage.WIFI_SETTING;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
    	
    	switch (v.getId()) {

    	case R.id.ok_setting_mtu_fragment:{	
    		
    		// getCheckedRadioButtonId returns -1 when nothing is checked, which lands in the
    		// default branch and aborts without sending.
    		switch (mtuGroup.getCheckedRadioButtonId()) {
    		
    		case R.id.low_setting_mtu_fragment:
    			selectedMtu = LOW_MTU;
    			break;
    			
    		case R.id.middle_setting_mtu_fragment:
    			selectedMtu = MIDDLE_MTU;
    			break;
    			
    		case R.id.high_setting_mtu_fragment:
    			selectedMtu = HIGH_MTU;
    			break;
    			
    		default:
    			CameraLogger.logErrorTrace("MTU abnormal selection");
    			return;
    		}
    	
		    try {
                // The loading dialog is shown only if sendJsonCommand returns without throwing; on
                // either exception no dialog appears and the error is reported with code 10032 or
                // 10001.
                HdcamRequestManager.getInstance().sendJsonCommand(SETTING_MTU, buildMtuRequest(selectedMtu));
                showLoadingDialog();
            } catch (HdcamRequestManager.HdcamRequestException e) {
                e.printStackTrace();
                messageLogger.report(10032, "HTTP status error. ExtDeviceNetworkException = " + e);
	        } catch (JSONException e) {
	                e.printStackTrace();
	                messageLogger.report(10001, "HTTP status error. JSONException = " + e);
	        }
    		
    	}

        default:
             break;

    	}
    }

}
