/*
 * Screen that edits video stream settings, which are kept as strings in the vode_attribute
 * SharedPreferences file. onCreate sets the layout, fills each EditText through loadAttributes
 * with a default for any missing key, and registers the OK button. onClick then saves every field
 * through saveAttributes and starts VideoActivity. The local IP field is the exception: it is
 * always filled from the current Wi-Fi address, and its saved value is never read back here.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;

/*
    VideoAttributeActivityクラス
    映像属性値の編集画面
*/
public class VideoAttributeActivity extends Activity implements OnClickListener
{
    /*
        映像属性値を読み込んで表示
    */
    private void loadAttributes()
    {
        // Values are stored and shown as text, so nothing here checks that ports, sizes or rates
        // are numeric.
        SharedPreferences setting = getSharedPreferences("vode_attribute", MODE_PRIVATE);

        EditText et;
        et = (EditText)findViewById(R.id.bandwidth_et);
        et.setText(setting.getString("bandwidth", "384"));
        et = (EditText)findViewById(R.id.fps_et);
        et.setText(setting.getString("fps", "1"));
        et = (EditText)findViewById(R.id.width_et);
        et.setText(setting.getString("width", "640"));
        et = (EditText)findViewById(R.id.height_et);
        et.setText(setting.getString("height", "480"));
        et = (EditText)findViewById(R.id.packetize_et);
        et.setText(setting.getString("packetize", "1"));

        et = (EditText)findViewById(R.id.local_port_et);
        et.setText(setting.getString("local_port", "60000"));
        et = (EditText)findViewById(R.id.local_rtcp_et);
        et.setText(setting.getString("local_rtcp", "60001"));
        et = (EditText)findViewById(R.id.local_pt_et);
        et.setText(setting.getString("local_pt", "97"));
        et = (EditText)findViewById(R.id.local_ip_et);

        // get local ip
    	WifiManager wifimgr=(WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    	WifiInfo wifiinfo = wifimgr.getConnectionInfo();
    	int ipadr = wifiinfo.getIpAddress();
    	et.setText(String.format("%d.%d.%d.%d",
    			ipadr >> 0 & 0xff, ipadr >> 8 & 0xff, ipadr >> 16 & 0xff, ipadr >> 24 & 0xff));

        et = (EditText)findViewById(R.id.remote_port_et);
        et.setText(setting.getString("remote_port", "60000"));
        et = (EditText)findViewById(R.id.remote_rtcp_et);
        et.setText(setting.getString("remote_rtcp", "60001"));
        et = (EditText)findViewById(R.id.remote_pt_et);
        et.setText(setting.getString("remote_pt", "97"));
        et = (EditText)findViewById(R.id.remote_ip_et);
        et.setText(setting.getString("remote_ip", "192.168.0.56"));
    }

    /*
        編集された映像属性値を保存する
    */
    private void saveAttributes()
    {
        SharedPreferences pref;
        pref = getSharedPreferences("vode_attribute", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        EditText et;
        et=(EditText)findViewById(R.id.bandwidth_et);
        editor.putString("bandwidth",  et.getText().toString());
        et=(EditText)findViewById(R.id.fps_et);
        editor.putString("fps",  et.getText().toString());
        et=(EditText)findViewById(R.id.width_et);
        editor.putString("width",  et.getText().toString());
        et=(EditText)findViewById(R.id.height_et);
        editor.putString("height",  et.getText().toString());
        et=(EditText)findViewById(R.id.packetize_et);
        editor.putString("packetize",  et.getText().toString());

        et=(EditText)findViewById(R.id.local_port_et);
        editor.putString("local_port", et.getText().toString());
        et=(EditText)findViewById(R.id.local_rtcp_et);
        editor.putString("local_rtcp",  et.getText().toString());
        et=(EditText)findViewById(R.id.local_pt_et);
        editor.putString("local_pt",  et.getText().toString());
        et=(EditText)findViewById(R.id.local_ip_et);
        // local_ip is saved from the field even though loadAttributes always overwrites that field
        // from Wi-Fi.
        editor.putString("local_ip",  et.getText().toString());

        et=(EditText)findViewById(R.id.remote_port_et);
        editor.putString("remote_port",   et.getText().toString());
        et=(EditText)findViewById(R.id.remote_rtcp_et);
        editor.putString("remote_rtcp", et.getText().toString());
        et=(EditText)findViewById(R.id.remote_pt_et);
        editor.putString("remote_pt", et.getText().toString());
        et=(EditText)findViewById(R.id.remote_ip_et);
        editor.putString("remote_ip", et.getText().toString());

        // commit writes synchronously, so the values are stored before onClick starts the next
        // screen.
        editor.commit();
    }

    /*
        OKボタンタップ動作
    */
    @Override
    public void onClick(View v)
    {
        // Only the OK button is handled; a click with any other view id does nothing.
        switch (v.getId())
        {
            case R.id.attribute_ok:
                saveAttributes();

                // ビデオ表示 画面へ遷移する
                Intent intent = new Intent();
                intent.setClass(VideoAttributeActivity.this, VideoActivity.class);
                // This activity is not finished, so it stays on the back stack beneath
                // VideoActivity.
                startActivity(intent);
                break;
        }
    }

    /*
        onCreate処理
    */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_attribute);

        // Must come after setContentView, because loadAttributes looks up the EditText views in
        // the inflated layout.
        loadAttributes();

        Button button = (Button)findViewById(R.id.attribute_ok);
        button.setOnClickListener(this);
    }
}
