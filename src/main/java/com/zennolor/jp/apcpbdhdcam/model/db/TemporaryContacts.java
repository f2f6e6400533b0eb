/*
 * Keeps a temporary table of contacts, reached through a ContentResolver at
 * ExportInfoTable.contentUri, in step with the contact list screen. getInstance creates a single
 * shared instance that keeps the first Context passed in. saveTemporary turns each Contact into an
 * ExportInfo row with up to six phone number columns, and adds it only when at least one number is
 * set. retrieveTemporaryList reads the rows back sorted by name. The onChange callbacks rewrite
 * rows, matched by lookup_key, only when the counts reported by the adapter differ from the stored
 * ones. mQueryAll and mSaveTemp are checked once per row or contact, so clearing them with
 * settempDbSave(false) ends a running read or save early.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.ExportInfoTable;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.ExportInfoTable.ExportInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.ExportInfoUtility;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts.Contact;
import com.zennolor.jp.apcpbdhdcam.view.activity.ContactsListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemporaryContacts extends ExportInfoUtility implements ContactsListAdapter.ContactsChangeListener{
    /**
     * Holds the one shared instance for the life of the process; later getInstance calls ignore
     * their context argument.
     */
    private static TemporaryContacts mTemporaryContacts = null;
    private static final String SORT_ORDER = "name COLLATE LOCALIZED ASC";
    /**
     * The column order here must match the COLUMN_INDEX constants below, because queryAll reads
     * cursor values by position.
     */
    private static final String[] TEMPORARY_PROJECTION = new String[]{
            "_id",
            "name",
            "number1",
            "number2",
            "number3",
            "number4",
            "number5",
            "number6",
            "iconuri",
            "iconsendenabled",
            "sendenabled",
            "lookup_key"
    };
    /**
     * These are positions in TEMPORARY_PROJECTION. number1 to number6 sit at consecutive positions
     * 2 to 7, which the loop in queryAll relies on.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_NAME = 1;
    private static final int COLUMN_INDEX_NUMBER1= 2;
    private static final int COLUMN_INDEX_NUMBER2= 3;
    private static final int COLUMN_INDEX_NUMBER3 = 4;
    private static final int COLUMN_INDEX_NUMBER4 = 5;
    private static final int COLUMN_INDEX_NUMBER5 = 6;
    private static final int COLUMN_INDEX_NUMBER6 = 7;
    private static final int COLUMN_ICON_URI = 8;
    private static final int COLUMN_ICON_SEND_ENABLED = 9;
    private static final int COLUMN_SEND_ENABLED = 10;
    private static final int COLUMN_LOOKUP_KEY = 11;
    /**
     * These are the integer values stored in the sendenabled and iconsendenabled columns.
     */
    private static final int DB_VALUE_DISABLED = 0;
    private static final int DB_VALUE_ENABLED = 1;
    /**
     * This field is static, so it is shared by the class and replaced from the
     * max_personal_phone_number integer resource when the instance is built.
     */
    private static int MAX_PERSONAL_PHONE_NUMBER = 6;   // default value
    /**
     * These hold the counts last reported through onChange or the setters; onChange compares
     * against them to decide whether to write to the table.
     */
    private int mPhotoNumberCount = 0;
    private int mDisplayNameCount = 0;
    private Context mContext;
    /**
     * Lists the phone number column keys in slot order; updateContentValues pairs them by position
     * with a contact's number list.
     */
    private List<String> mPhoneNumberKeyList = new ArrayList<>();
    /**
     * queryAll sets this to true when it starts; if it is cleared while the loop runs, queryAll
     * returns null.
     */
    private boolean mQueryAll = false;
    /**
     * saveTemporary sets this to true when it starts; if it is cleared during its loop, the
     * remaining contacts are skipped.
     */
    private boolean mSaveTemp = false;

    private TemporaryContacts(Context context) {
        mContext = context;
        setMaxPersonalPhoneNumber(mContext);
        mPhoneNumberKeyList.add("number1");
        mPhoneNumberKeyList.add("number2");
        mPhoneNumberKeyList.add("number3");
        mPhoneNumberKeyList.add("number4");
        mPhoneNumberKeyList.add("number5");
        mPhoneNumberKeyList.add("number6");
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance. A null
     * context is rejected even when the instance already exists.
     */
    public static final synchronized TemporaryContacts getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("need context.");
        }
        if (mTemporaryContacts == null) {
            mTemporaryContacts = new TemporaryContacts(context);
        }
        return mTemporaryContacts;
    }

    /**
     * Parses the column text: "1" gives true and any other number gives false, for example "0"
     * gives false. Non-numeric text or null throws NumberFormatException.
     */
    private boolean isEnableValue(String value) {
        return Integer.parseInt(value) == DB_VALUE_ENABLED;
    }

    /**
     * Reads every row into Contact objects. Returns null, not an empty list, when the resolver is
     * null, the query returns null, the table is empty, or the read is cancelled. The finally
     * block closes the cursor on every return.
     */
    private List<Contact> queryAll(ContentResolver contentResolver) {
        Cursor cursor = null;
        List<Contact> contactList = null;

        try {
            // The flag is set before the null checks, so an early null return leaves it true.
            mQueryAll = true;

            if (contentResolver == null) {
                return null;
            }

            cursor = contentResolver.query(ExportInfoTable.contentUri, TEMPORARY_PROJECTION,
                    null, null, SORT_ORDER);
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

            contactList = new ArrayList<>();

            do {
                if (mQueryAll) {
                    Contact contact = new Contact();
                    contact.setLookupKey(cursor.getString(COLUMN_LOOKUP_KEY));
                    contact.setDisplayName(cursor.getString(COLUMN_INDEX_NAME));
                    List<String> phoneNumberList = new ArrayList<>();
                    // Walks columns 2 to 7 and skips null columns, so the list holds only the
                    // numbers that are present, in column order. For example, if only number1 and
                    // number3 are set, the list has two entries, and "number3" now sits at
                    // position 1.
                    for (int index = COLUMN_INDEX_NUMBER1; index <= COLUMN_INDEX_NUMBER6; index++) {
                        String phoneNumber = cursor.getString(index);
                        if (phoneNumber != null) {
                            phoneNumberList.add(phoneNumber);
                        }
                    }
                    contact.setPhoneNumber(phoneNumberList);
                    contact.setPhotoUri(cursor.getString(COLUMN_ICON_URI));
                    contact.setIsDisplayNameChecked(isEnableValue(cursor.getString(COLUMN_SEND_ENABLED)));
                    contact.setIsPhotoChecked(isEnableValue(cursor.getString(COLUMN_ICON_SEND_ENABLED)));
                    contactList.add(contact);
                } else {
                    // query was cancelled
                    return null;
                }
            } while(cursor.moveToNext());

            // The flag is reset only after a full, uncancelled pass.
            mQueryAll = false;
            return contactList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static void setMaxPersonalPhoneNumber(Context context) {
        MAX_PERSONAL_PHONE_NUMBER = context.getResources().getInteger(R.integer.max_personal_phone_number);
    }

    /**
     * A null ContentValues is ignored without error.
     */
    private void updateContentValue(ContentValues contentValues, String key, String value) {
        if (contentValues == null) {
            return;
        }
        contentValues.put(key, value);
    }

    /**
     * Pairs keys and values by position and stops without error when the values run out. For
     * example, with values ["a","b"] and six keys, number1="a" and number2="b" are set, and
     * number3 to number6 are not put, so an update leaves them as stored. Extra values beyond six
     * are ignored, and a null or empty list on either side sets nothing.
     */
    private void updateContentValues(ContentValues contentValues,
            List<String> keyList, List<String> valueList) {
        if ((keyList == null) || (keyList.size() == 0)) {
            return;
        }

        if ((valueList == null) || (valueList.size() == 0)) {
            return;
        }

        Iterator iterator = keyList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            try {
                updateContentValue(contentValues, (String)iterator.next(), valueList.get(index++));
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }
    }

    /**
     * Returns true when at least one row has the contact's lookup key. It also returns true when
     * the resolver, the lookup key or the cursor is null, so saveTemporary with overwrite skips
     * such contacts.
     */
    public boolean contains(Contact contact) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String lookupKey = contact.getLookupKey();
        String[] selectionArgs = new String[]{lookupKey};
        boolean isContains = true;
        Cursor cursor = null;

        if (contentResolver == null) {
            return isContains;
        }

        if (lookupKey == null) {
            return isContains;
        }

        try {
            cursor = contentResolver.query(ExportInfoTable.contentUri, null, "lookup_key=?", selectionArgs, SORT_ORDER);

            if (cursor == null) {
                return isContains;
            }

            int count = cursor.getCount();
            if (count == 0) {
                isContains = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isContains;
    }

    /**
     * The result is the sum of the counts returned by the inherited delete, with one call per
     * contact's lookup key.
     */
    public int deleteTemporary(List<Contact> contactList) {
        ContentResolver contentResolver = mContext.getContentResolver();
        int deleteCount = 0;
        for (Contact contact : contactList) {
            String[] selectionArgs = new String[]{contact.getLookupKey()};
            deleteCount = deleteCount + delete(contentResolver, "lookup_key=?", selectionArgs);
        }
        return deleteCount;
    }

    /**
     * Passes no selection, so no lookup_key filter narrows the delete.
     */
    public void deleteTemporary() {
        ContentResolver contentResolver = mContext.getContentResolver();
        delete(contentResolver, null, null);
    }

    /**
     * Counts reported without contacts are ignored: neither the stored counts nor the table
     * change.
     */
    @Override
    public void onChange(int displayNameCount, int phoneNumberCount) {

    }

    /**
     * Wraps the single contact in a list so that the same count comparison and update apply.
     */
    @Override
    public void onChange(int displayNameCount, int phoneNumberCount,
                         Contact contact) {
        List<Contact> contactList = new ArrayList<>();
        contactList.add(contact);
        onChange(displayNameCount, phoneNumberCount, contactList);
    }

    /**
     * Writes only when either count differs from the stored one, and updates the stored counts
     * before writing. For example, stored (2,1) with incoming (2,3) stores 3 and runs
     * updateTemporary; a repeat (2,3) writes nothing. The second count is kept in
     * mPhotoNumberCount.
     */
    @Override
    public void onChange(int displayNameCount, int phoneNumberCount,
                         List<Contact> contactList) {
        boolean isNeedUpdate = false;
        if (mDisplayNameCount != displayNameCount) {
            mDisplayNameCount = displayNameCount;
            isNeedUpdate = true;
        }

        if (mPhotoNumberCount != phoneNumberCount) {
            mPhotoNumberCount = phoneNumberCount;
            isNeedUpdate = true;
        }

        if (isNeedUpdate) {
            updateTemporary(contactList);
        }
    }

    /**
     * May return null rather than an empty list; see queryAll.
     */
    public List<Contact> retrieveTemporaryList() {
        ContentResolver contentResolver = mContext.getContentResolver();
        return queryAll(contentResolver);
    }

    /**
     * With overwrite, contacts for which contains returns true are skipped. Without it, every
     * contact with a phone number is inserted, so one lookup key may end up in more than one row.
     */
    public void saveTemporary(List<Contact> contactList, boolean overwrite) {
        // Setting the flag here means an earlier settempDbSave(false) does not stop this call;
        // only clearing it during the loop does.
        mSaveTemp = true;
        ContentResolver contentResolver = mContext.getContentResolver();

        for (Contact contact : contactList) {
            if (!mSaveTemp) {
                break;
            }

            if (overwrite) {
                if (contains(contact)) {
                    continue;
                }
            }

            ExportInfo exportInfo = new ExportInfo();
            exportInfo.name = contact.getDisplayName();
            exportInfo.iconSendEnabled = contact.isPhotoChecked() ? 1 : 0;
            exportInfo.sendEnabled = contact.isDisplayNameChecked() ? 1 : 0;
            exportInfo.iconUri = contact.getPhotoUri();
            exportInfo.lookupKey = contact.getLookupKey();
            // index counts every list position, including null entries. A null at position 0
            // leaves number1 unset and puts the next number in number2. Entries past the sixth are
            // dropped.
            int index = 0;
            for (String phoneNumber : contact.getPhoneNumberList()) {
                if (phoneNumber != null) {
                    switch(index) {
                        case 0:
                            exportInfo.number1 = phoneNumber;
                            break;
                        case 1:
                            exportInfo.number2 = phoneNumber;
                            break;
                        case 2:
                            exportInfo.number3 = phoneNumber;
                            break;
                        case 3:
                            exportInfo.number4 = phoneNumber;
                            break;
                        case 4:
                            exportInfo.number5 = phoneNumber;
                            break;
                        case 5:
                            exportInfo.number6 = phoneNumber;
                            break;
                    }
                }
                index++;
            }

            // Rows with no phone number at all are never written.
            if (validate(exportInfo)) {
                addExportInfo(contentResolver, exportInfo);
            }
        }

        mSaveTemp = false;
    }

    public void setPhotoNumberCount(int photoNumberCount) {
        mPhotoNumberCount = photoNumberCount;
    }

    public void setdisplayNameCount(int displayNameCount) {
        mDisplayNameCount = displayNameCount;
    }

    /**
     * Sets both flags; passing false cancels a running queryAll or saveTemporary at its next row
     * or contact.
     */
    public void settempDbSave(boolean saveFlag) {
        mQueryAll = saveFlag;
        mSaveTemp = saveFlag;
    }

    /**
     * Returns one Boolean per contact, in list order, that is true only when exactly one row
     * matched the lookup key. A null list gives null. The checked states are stored as booleans
     * through ContentValues.
     */
    public List<Boolean> updateTemporary(List<Contact> contactList) {
        if (contactList == null) {
            return null;
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        List<Boolean> booleanList = new ArrayList<>();

        try {
            for (Contact contact : contactList) {
                boolean status = true;
                ContentValues contentValues = new ContentValues();
                List<String> stringList = contact.getPhoneNumberList();

                // Only as many number columns as the contact has list entries are overwritten; the
                // rest keep their stored values.
                updateContentValues(contentValues, mPhoneNumberKeyList, stringList);

                contentValues.put("name", contact.getDisplayName());
                contentValues.put("iconuri", contact.getPhotoUri());
                contentValues.put("sendenabled", contact.isDisplayNameChecked());
                contentValues.put("iconsendenabled", contact.isPhotoChecked());

                if (contentResolver.update(ExportInfoTable.contentUri , contentValues,
                        "lookup_key=?", new String[]{contact.getLookupKey()}) != 1) {
                    status = false;
                }
                booleanList.add(status);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        }

        return booleanList;
    }

    /**
     * Returns true when any of the six number fields is non-null; an empty string counts as
     * present. The do/while(false) lets break skip the remaining checks.
     */
    public boolean validate(ExportInfo exportInfo) {
        boolean isPhoneNumberExist = false;

        do {
            if (exportInfo.number1 != null) {
                isPhoneNumberExist = true;
                break;
            }

            if (exportInfo.number2 != null) {
                isPhoneNumberExist = true;
                break;
            }

            if (exportInfo.number3 != null) {
                isPhoneNumberExist = true;
                break;
            }

            if (exportInfo.number4 != null) {
                isPhoneNumberExist = true;
                break;
            }

            if (exportInfo.number5 != null) {
                isPhoneNumberExist = true;
                break;
            }

            if (exportInfo.number6 != null) {
                isPhoneNumberExist = true;
                break;
            }
        } while(false);

        return isPhoneNumberExist;
    }
}
