/*
 * An ActionButton that follows contact-selection counts. It disables itself, blanking its text,
 * when neither names nor photos are selected, and enables itself with its label otherwise. The
 * other two change callbacks are ignored.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.view.activity.ContactsListAdapter;

import java.util.List;

/**
 * データ転送画面のボタンを制御するクラスへ
 */
public class DataTransferNextButton extends ActionButton implements ContactsListAdapter.ContactsChangeListener {

    public DataTransferNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onChange(int countDisplayName, int countPhoto) {
        // Only when both counts are zero is the button disabled; one name with no photos still
        // keeps it enabled.
        if (countDisplayName == 0 && countPhoto == 0) {
            // 姓名も写真も0件の場合、ボタンを無効化する
            setEnabled(false);
        } else {
            // Enabling only when currently disabled avoids resetting the text on every change; a
            // greyed button also reports disabled and is enabled here.
            if (!isEnabled()) {
                setEnabled(true);
            }

        }
    }

    @Override
    public void onChange(int changedPosition, int newAddressType,
                         IF_Contacts.Contact c) {
        // Nothing to do.
    }

	@Override
	public void onChange(int countContacts, int photoConatcts,
						 List<IF_Contacts.Contact> contats) {
	    //Nothing to do.
		
	}



}
