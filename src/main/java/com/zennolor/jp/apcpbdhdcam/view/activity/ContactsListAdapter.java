/*
 * Backs a list of contacts in which each row has a display-name check box, and keeps running
 * totals of the phone numbers and photos picked across all rows. Check state is held twice: in the
 * per-position SparseBooleanArrays and in each contact's own flags, and a tap on a row updates
 * both before the totals are recounted. Every change ends in notifyListeners, which recounts from
 * the contact flags and reports to the registered ContactsChangeListeners. It posts the plain
 * count update through a Handler and calls the detailed overloads directly. keepState decides
 * whether initCheckStates keeps the contacts' flags or forces them all on, and the first
 * scroll-state change turns keepState off.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.OnWriteContactListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is the same list object the caller passed in, because wrapContacts returns its
	 * argument. It may be null, which the count and lookup methods treat as an empty list.
	 */
	private List<IF_Contacts.Contact> contacts = new ArrayList<>();
	private boolean viewsBound;
	private List<ContactsChangeListener> listeners;
	private boolean keepState;
	private int phoneNumberCount = 0;
	private int photoCount = 0;
	/**
	 * Keyed by list position, filled in initCheckStates and read when a row is bound; get without
	 * a default returns false for a missing key.
	 */
	private SparseBooleanArray displayNameChecked = new SparseBooleanArray();
	private SparseBooleanArray photoChecked = new SparseBooleanArray();
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * adapter.
	 */
	private Handler handler = new Handler();
	private OnWriteContactListener ocl;

	public ContactsListAdapter(Context c, List<IF_Contacts.Contact> list, List<ContactsChangeListener> listeners, boolean keepState) {
		context = c;
		this.keepState = keepState;
		this.contacts = wrapContacts(list);
		// Listeners must be registered before the first notify, because notify iterates over them;
		// a null list fails in addAll.
		addListeners(listeners);
		// Runs before the first notify so that, when keepState is false, every contact's flags are
		// already forced on and the initial counts include them.
		initCheckStates(list);
		notifyListenersAll(false);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recounts from the contact flags, so a count just stored by updatePhotoCount or
	 * updatePhoneNumberCount is replaced by the recount. The two-int onChange is posted and reads
	 * the fields only when it runs. The detailed overloads run at once, ahead of it, and only when
	 * isChanged is true; they receive the single contact if one is given, otherwise the whole
	 * list.
	 */
	private void notifyListeners(final IF_Contacts.Contact target, boolean isChanged) {
		phoneNumberCount = countPhoneNumbers();
		photoCount = countPhotos();

		for (final ContactsChangeListener i : listeners) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					i.onChange(phoneNumberCount, photoCount);
				}
			});

			if (isChanged) {
				if (target != null) {
					i.onChange(phoneNumberCount, photoCount, target);
				} else {
					i.onChange(phoneNumberCount, photoCount, contacts);
				}
			}
		}
	}

	private void notifyListenersAll(boolean isChanged) {
		notifyListeners(null, isChanged);
	}

	private List<IF_Contacts.Contact> wrapContacts(List<IF_Contacts.Contact> list) {
		return list;
	}

	/**
	 * Sums the phone list sizes of contacts whose display name is checked: a checked contact with
	 * 2 numbers and an unchecked one with 3 give a total of 2.
	 */
	public int countPhoneNumbers() {
		if (contacts == null) {
			return 0;
		}

		int count = 0;
		for (IF_Contacts.Contact c : contacts) {
			if (c.isDisplayNameChecked()) {
				count += c.getPhoneNumberList().size();
			}
		}

		return count;
	}

	/**
	 * Returns a resource id for setBackgroundResource. The position must be valid, since getItem
	 * returns null past the end of the list.
	 */
	public int getItemBackground(int position) {
		IF_Contacts.Contact contact = (IF_Contacts.Contact) getItem(position);
		if (contact.isAvailable()) {
			if (contact.isSelectable()) {
				return R.color.blue;
			} else {
				return R.drawable.list_item;
			}
		} else {
			return R.color.white;
		}
	}

	public void updatePhotoCount(int count, IF_Contacts.Contact changed) {
		photoCount = count;
		notifyListeners(changed, true);
	}

	public void setWriteContactListener(OnWriteContactListener listener) {
		ocl = listener;
	}

	public void addListeners(List<ContactsChangeListener> listeners) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<>();
		}

		this.listeners.addAll(listeners);
	}

	public int countPhotos() {
		if (contacts == null) {
			return 0;
		}

		int count = 0;
		for (IF_Contacts.Contact c : contacts) {
			if (c.isPhotoChecked()) {
				count++;
			}
		}

		return count;
	}

	public void updatePhoneNumberCount(int count, IF_Contacts.Contact changed) {
		phoneNumberCount = count;
		notifyListeners(changed, true);
	}

	/**
	 * Positions follow list order, so three contacts fill keys 0 to 2 in both arrays. Without
	 * keepState, the contacts' own flags are set to true as well, not just the arrays.
	 */
	public void initCheckStates(List<IF_Contacts.Contact> list) {
		if (list == null) {
			return;
		}

		int position = 0;
		for (IF_Contacts.Contact contact : list) {
			boolean isWholeChecked;
			boolean isPicChecked;

			if (keepState) {
				isWholeChecked = contact.isDisplayNameChecked();
				isPicChecked = contact.isPhotoChecked();
			} else {
				isWholeChecked = true;
				isPicChecked = true;
				contact.setIsDisplayNameChecked(true);
				contact.setIsPhotoChecked(true);
			}

			displayNameChecked.put(position, isWholeChecked);
			photoChecked.put(position, isPicChecked);

			position++;
		}
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public int getPhoneNumberCount() {
		return phoneNumberCount;
	}

	@Override
	public int getCount() {
		if (contacts == null) {
			return 0;
		}

		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		if (contacts == null) {
			return null;
		}

		// An out-of-range position gives null instead of throwing, and getView checks for that
		// null.
		return position < contacts.size() ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewsBound = true;
		ContactRowHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_list_row, null);
			holder = new ContactRowHolder();
			holder.position = position;

			holder.lookupKeyView = (TextView) convertView.findViewById(R.id.lookup_key);
			holder.phoneNumbersView = (TextView) convertView.findViewById(R.id.phone_numbers);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.display_name);
			holder.photoFrame = (FrameLayout) convertView.findViewById(R.id.frameLayout_photo);
			convertView.setTag(holder);
		} else {
			holder = (ContactRowHolder) convertView.getTag();
		}

		IF_Contacts.Contact c = (IF_Contacts.Contact) getItem(position);
		if (c == null) {
			return convertView;
		}

		convertView.setBackgroundResource(getItemBackground(position));

		// The tag is set before setChecked, so a listener already attached to a recycled box sees
		// this row's position. onCheckedChanged reads the tag back as the contact index.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(displayNameChecked.get(position, false));
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setText(c.getDisplayName());
		holder.lookupKeyView.setText(c.getLookupKey());
		// Stored as text because onCheckedChanged parses this field back to add or subtract the
		// row's phone numbers.
		String phoneNumbers = String.valueOf(c.getPhoneNumberList().size());
		holder.phoneNumbersView.setText(phoneNumbers);

		// Each bound row hides its photo area and clears the photo flag in both the contact and
		// the array, so the photo count falls as rows are shown.
		holder.photoFrame.setVisibility(View.GONE);
		c.setIsPhotoChecked(false);
		photoChecked.put(position, false);

		notifyListenersAll(false);

		notifyDataSetChanged();
		notifyListenersAll(false);

		return convertView;
	}

	/**
	 * Tells the check boxes apart by view id. A display-name change adds or subtracts the row's
	 * phone count, taken from its text: with a total of 5 and a row showing 3, checking gives 8
	 * and unchecking gives 2. Unchecking also clears a checked photo. Checking a photo turns the
	 * display name on, so a picked photo brings its contact's name with it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int id = buttonView.getId();
		// getView set this tag to the row position; a box without an Integer tag would fail at
		// this cast.
		int position = (Integer) buttonView.getTag();
		IF_Contacts.Contact c = contacts.get(position);

		if (id == R.id.display_name) {
			displayNameChecked.put(position, isChecked);
			c.setIsDisplayNameChecked(isChecked);
			View target = (View) buttonView.getParent();

			TextView phoneNumbersView = (TextView) target.findViewById(R.id.phone_numbers);

			int count = getPhoneNumberCount();
			if (isChecked) {
				count += Integer.parseInt((String) phoneNumbersView.getText());
				updatePhoneNumberCount(count, c);
				notifyDataSetChanged();
			} else {
				count -= Integer.parseInt((String) phoneNumbersView.getText());
				updatePhoneNumberCount(count, c);
				if (photoChecked.get(position)) {
					CheckBox photoCheckBox = (CheckBox) target.findViewById(R.id.checkbox_photo);

					boolean isPhotoChacked = photoCheckBox.isChecked();
					photoCheckBox.setChecked(false);
					photoChecked.put(position, false);
					updatePhotoCount(getPhotoCount() - 1, c);
				}

				notifyDataSetChanged();
			}

		}

		if (id == R.id.checkbox_photo) {
			// The photo box sits one layout level deeper than the display-name box, which is why
			// the grandparent is used.
			View target = (View) buttonView.getParent().getParent();
			photoChecked.put(position, isChecked);
			c.setIsPhotoChecked(isChecked);

			int count = getPhotoCount();
			if (isChecked) {
				count++;
				updatePhotoCount(count, c);

				// Reads false for a position that has no entry, and then switches the name check
				// on.
				if (!displayNameChecked.get(position)) {
					displayNameChecked.put(position, true);
					TextView phoneNumbersView = (TextView) target.findViewById(R.id.phone_numbers);
					CheckBox checkBox = (CheckBox) target.findViewById(R.id.display_name);
					checkBox.setChecked(true);
					int phoneNumbers = getPhoneNumberCount();
					updatePhoneNumberCount(phoneNumbers + Integer.parseInt((String) phoneNumbersView.getText()), c);
					notifyDataSetChanged();
				}
			} else {
				count--;
				updatePhotoCount(count, c);
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * Clears keepState at the first scroll-state change, so any later initCheckStates call forces
	 * every flag on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (keepState) {
			keepState = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Caches a row's child views in the row's tag, so a reused row skips findViewById.
	 */
	private static class ContactRowHolder {
		public int position;
		public CheckBox checkBox;
		public TextView lookupKeyView;
		public TextView phoneNumbersView;
		public FrameLayout photoFrame;
	}

	/**
	 * The two-int onChange arrives on every notify and is posted. The list and single-contact
	 * overloads come only with a change and are called synchronously.
	 */
	public interface ContactsChangeListener {
		void onChange(int phoneNumberCount, int photoCount);

		void onChange(int phoneNumberCount, int photoCount, List<IF_Contacts.Contact> list);

		void onChange(int phoneNumberCount, int photoCount, IF_Contacts.Contact changed);
	}
}
