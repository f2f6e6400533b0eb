/*
 * A TextView that follows contact-selection counts. It stores the name and photo counts in a
 * ContactCounts holder and displays the name count through the separator_send_contacts format
 * string. The holder is created in the constructor, so the getters, setters and onChange always
 * find it. ContactCounts is the same type that DataTransferEstimator reads from the ViewManager
 * for its contacts estimate.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.view.activity.ContactsListAdapter;

import java.util.List;

public class SendContactsTextView extends TextView implements ContactsListAdapter.ContactsChangeListener {

	private Context context;
    private ContactCounts counts;

	public SendContactsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
        // Creates the holder eagerly so the count fields can be written and read without null
        // checks.
        this.getCountHolder();

	}

    public int getCountDipsplayName(){
        return counts.displayNameCount;
    }

    /**
     * Returns the same holder on every call, so callers that keep it see later count updates.
     */
    public ContactCounts getCountHolder() {
        if (counts == null) {
            counts =  new ContactCounts();
        }
        return counts;

    }

    public int getCountPhoto(){
        return counts.photoCount;
    }

	@Override
	public void onChange(int countDisplayName, int countPhoto) {
        counts.displayNameCount = countDisplayName;
        counts.photoCount = countPhoto;
		// Only the name count is shown; the photo count is stored but not displayed.
		setText(context.getString(R.string.separator_send_contacts, countDisplayName ));
	}

	@Override
	public void onChange(int changedPosition, int newAddressType,
			IF_Contacts.Contact c) {
		// Nothing to do.

	}

    public void setCountDipsplayName(int displayName){
        counts.displayNameCount = displayName;
    }

    public void setCountPhoto(int photo){
        counts.photoCount = photo;
    }

    /**
     * 送信する姓名の件数と写真の枚数を保持する
     */
    public class ContactCounts {
        public int photoCount;
        public int displayNameCount;
    }

	@Override
	public void onChange(int countContacts, int photoConatcts,
						 List<IF_Contacts.Contact> contats) {
		// Nothing to do.
	}
}
