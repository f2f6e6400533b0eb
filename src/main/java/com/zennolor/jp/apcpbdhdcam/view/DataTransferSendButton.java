/*
 * An ActionButton that follows the number of target handsets. It enables itself when the count is
 * non-zero and greys itself when the count is zero. It leaves its state untouched while contacts
 * are on the handset-selection screen, or while ringtone or wallpaper is on the send-progress
 * screen. Both the content type and the screen are read from the ViewManager on every callback.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.HandsetListAdapter;

/**
 * データ転送画面の送信ボタンを制御するクラスへ。
 */
public class DataTransferSendButton extends ActionButton implements HandsetListAdapter.OnTargetCountListener {
    private Context context;


    public DataTransferSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onTargetCountChanged(int count) {
        ContentType type = ViewManager.getInstance().getContactListState();
        ScreenId s = ViewManager.getInstance().getScreenState();

        // 連絡帳の端末選択中、またはリングトーン・壁紙の送信中の場合は何もしない
        if (type == ContentType.CONTACTS && s == ScreenId.SELECT_HANDSET) {
        }
        else if((type == ContentType.RINGTONE || type == ContentType.WALLPAPER) && s == ScreenId.SEND_PROGRESS){
        }
        else{
            // For example, a count of 2 enables a disabled button, while 0 greys it, keeping the
            // label visible but not clickable.
            if(count != 0){
                if (!isEnabled()) {
                    setEnabled(true);
                }
            }else{
                setEnabled(ButtonState.GLEY);
            }
        }
    }

}
