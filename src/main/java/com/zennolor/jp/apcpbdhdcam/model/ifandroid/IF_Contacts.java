package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.Bitmap16;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IF_Contacts {
    /**
     * getContactId returns this when no number matches. getBitmapByPhotoId also takes it as
     * meaning no contact.
     */
    public static final int NO_CONTACTS = -1;
    private static Context mContext;
    /**
     * Lookup keys longer than this are cut before they form the photo file name.
     */
    private static final int PHOTO_FILE_NAME_MAX = 25;
    private static final String PREFIX_IMAGE_FILE = "IMG-";
    private static String sContactsPhotoSuffix;
    private static String sContactsTxtFileName;
    private static String sContactsPhotoFileList;
    private static File mFile;
    private static String sRootDir;
    private String TAG = "IF_Contacts";
    private static final String DEFAULT_SORT_ORDER = "display_name COLLATE LOCALIZED ASC";
    private static String sPhotoFileExtension;
    private int mMaxContacts;
    private int mMaxPersonalPhoneNumber;
    /**
     * Lower and upper digit counts for a partial match that must cover the whole shorter number in
     * getContactId.
     */
    private final static int LMINT_DIGIT = 5;
    private final static int HMINT_DIGIT = 7;
    private IF_AndroidSystem mIfAndroidSystem = new IF_AndroidSystem();
    private boolean mContactsValue = false;

    // For checking and reducing the waiting time.
    private boolean IS_TIME_DEBUG = false;

    /**
     * Truncates the phone number to the maximum phone number length.
     *
     * @param phoneNumber the phone number
     * @return the truncated phone number, or null if it is null
     */
    private String adjustPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // The number is cut to max_phone_length characters. With a limit of 20, a 25-character
        // number keeps its first 20.
        int maxLength = mContext.getResources().getInteger(R.integer.max_phone_length);
        if (phoneNumber.length() <= maxLength) {
            return phoneNumber;
        }
        return phoneNumber.substring(0, maxLength);
    }

    /**
     * Check prefix that filename of photo.
     *
     * @param filename - filename.
     * @return result.
     */
    private static boolean checkPhotoPrefix(final String filename) {
        if (filename.startsWith(PREFIX_IMAGE_FILE)) {
            return true;
        }
        return false;
    }

    /**
     * Check suffix that file name of photo.
     *
     * @param filename the filename
     * @return result - boolean
     */
    private static boolean checkPhotoSuffix(final String filename) {
        if (filename.endsWith(sContactsPhotoSuffix)) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Compare two string values.<br>
     * If they are empty, also judge they are equal to each other.
     * </p>
     *
     * @param string1 string1
     * @param string2 string2
     * @return true if they are equal or false
     */
    private static boolean compareString(final String string1, final String string2) {

        boolean empty1 = TextUtils.isEmpty(string1);
        boolean empty2 = TextUtils.isEmpty(string2);

        // null and "" count as equal to each other. Other values are compared ignoring case.
        if (empty1 && !empty2 || !empty1 && empty2) {
            return false;
        }

        if (empty1 && empty2) {
            return true;
        }

        return (string1.equalsIgnoreCase(string2));

    }

    /**
     * <p>
     * Gets the contact photo.
     * </p>
     *
     * @param dataUriString the data uri string
     */
    public static Bitmap getBitmapByDataUri(final String dataUriString) {
        if (dataUriString == null) {
            return null;
        }

        // A contact without a photo has PHOTO_ID read as 0, and getPhotoUri turns that into this
        // URI. No query is made for it.
        if ("content://com.android.contacts/data/0".equals(dataUriString)) {
            return null;
        }

        byte[] bitmapData = null;
        Uri dataUri;

        dataUri = Uri.parse(dataUriString);

        Cursor cursor = mContext.getContentResolver().query(dataUri, new String[] {
                ContactsContract.CommonDataKinds.Photo.PHOTO
        }, null, null, DEFAULT_SORT_ORDER);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                bitmapData = cursor.getBlob(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d("TEST", "getBitmapByDataUri called. dataUriString=" + dataUriString);

        Bitmap bitmap = null;
        if (bitmapData != null) {
            bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        }
        return bitmap;
    }

    /**
     * <p>
     * Gets the bitmap by photo id.
     * </p>
     *
     * @param aContactId the a contact id
     * @param lookUpKey the look up key
     * @return the bitmap by photo id
     */
    public static Bitmap getBitmapByPhotoId(final long aContactId, final String lookUpKey) {
        if (aContactId == NO_CONTACTS) {
            return null;
        }
        InputStream inputStream = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        // The platform's own photo stream for the lookup URI is tried first. Only if it yields
        // nothing and a lookup key exists does the code fall back to reading the thumbnail blob
        // directly.
        Uri lookUp = ContactsContract.Contacts.getLookupUri(aContactId, lookUpKey);
        inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
                lookUp);
        if (inputStream == null) {
            if (lookUpKey == null) {
                return null;
            }
            inputStream = openContactPhotoInputStream(contentResolver, lookUp, false);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap;
    }

    /**
     * <p>
     * If the numbers match, he is seen as a hit.
     * </p>
     *
     * @param number the number
     * @param numberData the number data
     * @param ofs the ofs
     * @return the matched length
     */
    private int getMatchedLength(String number, String numberData, int ofs) {
        // Counts the equal trailing characters, starting just past the ofs characters the caller
        // has already compared, and caps the count at the shorter length. For "0312345678" and
        // "0662345678" with ofs 5, it checks 6 and 7 trailing digits, fails at 8 and returns 7. If
        // ofs is at or beyond the shorter length, the loop does not run and that length is
        // returned.
        int max = 0;

        if (number.length() < numberData.length()) {
            max = number.length();
        } else {
            max = numberData.length();
        }

        int i;
        for (i = ofs + 1; i <= max; i++) {
            String str1 = number.substring(number.length() - i);
            String str2 = numberData.substring(numberData.length() - i);
            if (!str1.equals(str2)) {
                // Step back to the last length that still matched.
                i--;
                return i;
            }
        }

        return max;
    }

    /**
     * <p>
     * Gets the phone number list.
     * </p>
     *
     * @param contactId the contact id
     * @param lookupKey the look up key
     * @return the phone number list
     */
    private List<String> getPhoneNumberList(long contactId, String lookupKey) {
        final ContentResolver resolver = mContext.getContentResolver();

        final Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);

        // The lookup key is resolved again so that the contact is still found after re-aggregation
        // has changed its id.
        Uri lookupUri = ContactsContract.Contacts.lookupContact(resolver, uri);
        long realContactId = ContentUris.parseId(lookupUri);

        final String[] phonetNumberCols = {
                Phone.NUMBER
        };

        Cursor cursor = null;

        List<String> list = new ArrayList< String > ();
        try {
            // Super-primary numbers come first, so the mMaxPersonalPhoneNumber cap keeps the
            // default number.
            cursor = resolver.query(Phone.CONTENT_URI, phonetNumberCols, Phone.CONTACT_ID
                    + "=? AND " + Phone.HAS_PHONE_NUMBER + "=?",
                    new String[] {
                            String.valueOf(realContactId), "1"
                    },
                    Phone.IS_SUPER_PRIMARY + " DESC"
                    );
            String phoneNumber;
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    // Only non-null numbers count toward the cap.
                    if (mMaxPersonalPhoneNumber == count) {
                        break;
                    }
                    phoneNumber = adjustPhoneNumber(cursor.getString(0));
                    if (phoneNumber != null) {
                        list.add(phoneNumber);
                        count++;
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * <p>
     * Gets the photo uri.
     * </p>
     *
     * @param photoId the photo id
     * @return the photo uri
     */
    public static String getPhotoUri(long photoId) {
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
                Integer.parseInt(String.valueOf(photoId)));
        return photoUri.toString();
    }

    /**
     * <p>
     * Gets the root dir.
     * </p>
     *
     * @return the root dir
     */
    public static String getRootDir() {
        return sRootDir;
    }

    /**
     * Opens an InputStream for the photo of this contact.
     *
     * @param cr the cr
     * @param contactUri the contact uri
     * @param preferHighres If this is true and the contact has a higher resolution photo available,
     *            it is returned. If false, this method always returns a lower resolution photo.
     * @return an InputStream of the photo, or null if no photo is present
     */
    public static InputStream openContactPhotoInputStream(ContentResolver cr, Uri contactUri,
            boolean preferHighres) {
        Uri lookupUri = ContactsContract.Contacts.lookupContact(cr, contactUri);
        // With preferHighres the full-size display photo is tried first, and an IOException falls
        // through to the thumbnail.
        if (preferHighres) {
            Uri displayPhotoUri = Uri.withAppendedPath(lookupUri,
                    ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

            try {
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(displayPhotoUri, "r");
                return fd.createInputStream();
            } catch (IOException e) {
                // fallthrough
            }
        }

        Uri photoUri = Uri.withAppendedPath(lookupUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        if (photoUri == null) {
            return null;
        }
        // The thumbnail is the PHOTO blob in the contact's photo directory. The result is null for
        // a missing cursor, no row or a null blob.
        Cursor cursor = cr.query(photoUri, new String[] {
            ContactsContract.CommonDataKinds.Photo.PHOTO
        }, null, null, null);
        try {
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * <p>
     * Perform null check on the value obtained from the cursor; <br>
     * If the null is returned in advance, prohibit the call elsewhere.
     * </p>
     *
     * @param aCursor the a cursor
     * @return the call log data
     */
    private List<CallLogData> setCallLogData(Cursor aCursor) {
        // The caller owns the cursor and closes it. Returns null for a null or empty cursor. Rows
        // with an empty DATA1 are skipped, so the list may still be empty.
        if (aCursor == null) {
            return null;
        }

        if (!aCursor.moveToFirst()) {
            return null;
        }

        CallLogData data = null;
        List<CallLogData> list = new ArrayList<CallLogData> ();


        do {
            String phoneNumber = aCursor.getString(aCursor.getColumnIndex(Data.DATA1));
            if (phoneNumber == null || phoneNumber.equals("")) {
                continue;
            }
            data = new CallLogData(0, phoneNumber, null, 0, 0, "");
            data.setName(aCursor.getString(aCursor.getColumnIndex(Data.DISPLAY_NAME)));

            int type = aCursor.getInt(aCursor.getColumnIndex(Data.DATA2));
            data.setNumberType(type);

            String labelName = aCursor.getString(aCursor.getColumnIndex(Data.DATA3));
            data.setNumberLabel(labelName);

            long photoId = aCursor
                    .getLong(aCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            data.setPhotoId(photoId);

            String lookUpKey = aCursor
                    .getString(aCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri lookupUri = ContactsContract.Contacts
                    .getLookupUri(data.getId(0), lookUpKey);
            data.setLookupUri(lookupUri.toString());

            data.setMatchedNumber(phoneNumber);
            data.setNormalizedNumber(phoneNumber);
            String dialNumber = phoneNumber;
            // The formatted number keeps digits only, unlike getContactId, which also keeps * and
            // #. "+1 (555) 0100" becomes "15550100".
            dialNumber = dialNumber.replaceAll("[^0-9]", "");
            data.setFormattedNumber(dialNumber);
            data.setContactsId(aCursor.getLong(aCursor
                    .getColumnIndex(Data.CONTACT_ID)));
            list.add(data);
        }
        while (aCursor.moveToNext());
        return list;
    }

    /**
     * <p>
     * Sets the contacts photo file list.
     * </p>
     *
     * @param contactsPhotoFileList
     * @category Setter
     */
    static void setContactsPhotoFileList(String contactsPhotoFileList) {
        sContactsPhotoFileList = contactsPhotoFileList;
    }

    /**
     * <p>
     * Sets the contacts photo suffix.
     * </p>
     *
     * @param contactsPhotoSuffix
     * @category Setter
     */
    static void setContactsPhotoSuffix(String contactsPhotoSuffix) {
        sContactsPhotoSuffix = contactsPhotoSuffix;
    }

    /**
     * <p>
     * Sets the contacts txt file name.
     * </p>
     *
     * @param contactsTxtFileName
     * @category Setter
     */
    static void setContactsTxtFileName(String contactsTxtFileName) {
        sContactsTxtFileName = contactsTxtFileName;
    }

    /**
     * <p>
     * Sets the context value.
     * </p>
     *
     * @param context
     * @category Setter
     */
    static void setContextValue(Context context) {
        mContext = context;
    }

    /**
     * <p>
     * Sets the photo file extension.
     * </p>
     *
     * @param photoFileExtension
     * @category Setter
     */
    static void setPhotoFileExtension(String photoFileExtension) {
        sPhotoFileExtension = photoFileExtension;
    }

    // For checking and reducing the waiting time.
    private void timeLog(String str) {
        // Logs only when IS_TIME_DEBUG is set.
        if (IS_TIME_DEBUG) {
            com.zennolor.jp.apcpbdhdcam.middle.Log.d(new Throwable(), new Object[] {
                "TIME_DEBUG " + str + ":" + System.currentTimeMillis()
            });
        }
    }

    /**
     * Result of getContactsValue: the accepted contacts, the number of phone numbers they hold,
     * and the phone numbers of every contact that has any, including contacts skipped for the
     * budget.
     */
    public class ContactsValue {
        public List<Contact> contactList;
        public int phoneNumberCount;
        public int totalPhoneNumberCount;
    }

    public void cleanup() {
        deleteFiles(mContext.getFilesDir());
    }

    /**
     * Delete contacts related files and contacts photo from internal storage. <br>
     *
     * @category File operation
     */
    public void deleteFiles(File fileDir) {
        if (fileDir == null) {
            return;
        }

        if (!fileDir.isDirectory()) {
            return;
        }
        // Only plain files directly inside fileDir are checked, and subdirectories are neither
        // entered nor removed. Photo files match by the IMG- prefix or the photo suffix. The
        // contacts text file and the photo file list match by exact name.
        for (File file : fileDir.listFiles()) {
            if (file.isDirectory()) {
                continue;
            }
            String filename = file.getName();
            if (checkPhotoPrefix(filename) || checkPhotoSuffix(filename)) {

                if (file.delete()) {
                    Log.d(TAG, String.format("%s%s%s", "Deleted the ", file.getAbsolutePath(),
                            " success"));
                } else {
                    Log.d(TAG, String.format("%s%s%s", "Deleted the ", file.getAbsolutePath(),
                            " false"));
                }
            } else if (filename.equals(sContactsTxtFileName)
                    || filename.equals(sContactsPhotoFileList)) {
                if (file.delete()) {
                    Log.d(TAG, String.format("%s%s%s", "Deleted the ", file.getAbsolutePath(),
                            " success"));
                } else {
                    Log.d(TAG, String.format("%s%s%s", "Deleted the ", file.getAbsolutePath(),
                            " false"));
                }
            }
        }

    }

    /**
     * Delete contacts related files and contacts photo from private internal storage. <br>
     *
     * @category File operation
     */
    public void deletePrivateFiles() {
        String filename;

        // Works on the app's private file list, and the photo file list is not removed here.
        // setContext must have run first so that sContactsTxtFileName is set.
        String[] fileList = mContext.fileList();

        for (int i = 0; i < fileList.length; i++) {
            filename = fileList[i];

            if (checkPhotoPrefix(filename) || checkPhotoSuffix(filename)) {
                mContext.deleteFile(filename);
            }

            if (sContactsTxtFileName.equals(filename)) {
                mContext.deleteFile(filename);
            }
        }
    }

    /**
     * <p>
     * Obtain the contact id of the specified number.
     * </p>
     *
     * @param aNumber Tagert number
     * @return RealContactId <br>
     *         -1 : No target <br>
     *         1~ : Target_id
     * @category Getter
     */
    public long getContactId(final String aNumber) {
        return getContactId(aNumber, true);
    }

    /**
     * <p>
     * Obtain the contact id of the specified number.
     * </p>
     *
     * @param aNumber Tagert number
     * @param isRealContactId true to return the contact id, false to return the data row id
     * @return RealContactId <br>
     *         -1 : No target <br>
     *         1~ : Target_id
     * @category Getter
     */
    public long getContactId(final String aNumber, final boolean isRealContactId) {
        timeLog("START");
        if (mContext == null) {
            timeLog("END2 ");

            return NO_CONTACTS;
        }

        if (aNumber == null) {
            timeLog("END3 ");

            return NO_CONTACTS;
        }

        // Only digits, * and # take part in matching, so "+81 (3) 1234" becomes "8131234". Input
        // made only of punctuation has nothing to match and gives NO_CONTACTS.
        String number = aNumber.replaceAll("[^0-9*#]", "");
        if (number.equals("")) {
            return NO_CONTACTS;
        }
        final ContentResolver cont = mContext.getContentResolver();

        int lmint_digit = LMINT_DIGIT;
        int hmint_digit = HMINT_DIGIT;
        int i = 0;
        int srcLen = number.length();
        long contactId = -1;
        int match_len = 0;
        int match_len_bak = 0;
        // A number shorter than LMINT_DIGIT is filtered on all of its digits, and only an exact
        // match can be accepted, because the suffix branch below needs at least LMINT_DIGIT
        // digits.
        if (number.length() < LMINT_DIGIT) {
            lmint_digit = srcLen;
        }

        // Only the last lmint_digit digits go into the SQL filter, each wrapped in %, so stored
        // numbers with dashes, spaces or another prefix still pass. For "0312345678" the pattern
        // is "%4%5%6%7%8%". An extra empty element from split would only add another %, which
        // matches the same rows.
        String subNumber = number.substring(number.length() - lmint_digit);
        StringBuilder sb = new StringBuilder();
        String[] tempNumArray = subNumber.split("");
        for (String temp_SUBNUM : tempNumArray) {
            sb.append("%").append(temp_SUBNUM);
        }
        sb.append("%");

        Cursor cursor = cont.query(Data.CONTENT_URI, null, Data.MIMETYPE + "='"
                + Phone.CONTENT_ITEM_TYPE + "'" + " AND " + Phone.NUMBER + " LIKE '"
                + sb.toString() + "'",
                null,
                DEFAULT_SORT_ORDER);
        try {
            if (cursor == null) {

                timeLog("END5 ");

                return NO_CONTACTS;
            }
            if (!cursor.moveToFirst()) {

                timeLog("END4 ");
                if (cursor != null) {
                    cursor.close();
                }
                return NO_CONTACTS;
            }

            do {
                long tempContactsId = 0;
                String phonenumberData = cursor.getString(cursor.getColumnIndex(Data.DATA1));

                if (phonenumberData == null) {
                    continue;
                }
                phonenumberData = phonenumberData.replaceAll("[^0-9*#]", "");
                if (phonenumberData.equals("")) {
                    continue;
                }

                // An exact digit match wins at once and ends the scan, even over a partial match
                // accepted on an earlier row.
                if (number.equals(phonenumberData)) {

                    if( isRealContactId ){
                        tempContactsId = cursor.getLong(cursor
                                .getColumnIndex(Phone.CONTACT_ID));
                    } else {
                        tempContactsId = cursor.getLong(cursor
                                .getColumnIndex(Phone._ID));                        
                    }
                    contactId = tempContactsId;
                    break;
                } else if (number.length() >= LMINT_DIGIT) {
                    // The LIKE filter ensures the stored number still holds the searched
                    // lmint_digit digits after stripping, so the substrings below never start
                    // before index 0. This guard keeps match_len_bak + 1 within both lengths.
                    if ((match_len_bak < number.length())
                            && (match_len_bak < phonenumberData.length())) {
                        // A new row must share at least one more trailing digit than the best
                        // match so far, so a row is taken only when it improves. On a tie the
                        // earlier row, in display-name order, is kept.
                        if (match_len_bak == 0) {
                            i = lmint_digit;
                        } else {
                            i = match_len_bak + 1;
                        }
                        String str_regist = phonenumberData.substring(phonenumberData.length()
                                - i);
                        String str_receive = number.substring(number.length() - i);
                        if (str_regist.equals(str_receive)) {
                            match_len = getMatchedLength(number, phonenumberData, i);

                            if (match_len > match_len_bak) {
                                // A match of LMINT_DIGIT to HMINT_DIGIT digits is accepted only if
                                // it covers the whole shorter number. If the shorter number is
                                // itself outside that length range, exactly HMINT_DIGIT matching
                                // digits are needed instead. Longer matches are always accepted.
                                // "0312345678" against "0662345678" shares 7 trailing digits and
                                // is accepted. Against "0665345678" it shares 6 and is rejected.
                                // "12345" against "99912345" shares 5, the whole shorter number,
                                // and is accepted.
                                if (match_len >= lmint_digit && match_len <= hmint_digit) {
                                    String searchNumberTemp = number;
                                    if (number.length() >= phonenumberData.length()) {
                                        searchNumberTemp = phonenumberData;
                                    }

                                    if (searchNumberTemp.length() < lmint_digit
                                            || searchNumberTemp.length() > hmint_digit) {
                                        // Inside a do-while, continue goes on to moveToNext, so a
                                        // rejected row leaves contactId and match_len_bak
                                        // unchanged.
                                        if (match_len < hmint_digit) {
                                            // can not accept
                                            continue;
                                        }
                                    } else if (searchNumberTemp.length() == match_len) {
                                        // can accept
                                    } else {
                                        // can not accept
                                        continue;
                                    }

                                }

                                // isRealContactId picks the aggregate contact id or the phone data
                                // row id. getId needs the row id because getContactsData queries
                                // Phone._ID with it.
                                if (isRealContactId) {
                                    tempContactsId = cursor.getLong(cursor
                                            .getColumnIndex(Phone.CONTACT_ID));
                                }
                                else {
                                    tempContactsId = cursor.getLong(cursor
                                            .getColumnIndex(Phone._ID));
                                }
                                contactId = tempContactsId;
                                match_len_bak = match_len;
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            timeLog("END  ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // -1 when no row was accepted, otherwise the id of the last accepted row.
        return contactId;
    }

    /**
     * Get the information specified by this contact.
     *
     * @category Getter
     */
    public Contact getContactInfo(Uri contactUri) {
        Contact contact = new Contact();
        List<String> phoneNumberlist;
        ContentResolver contentResolver = mContext.getContentResolver();
        final String[] mContactsSummaryColumns = {
                Contacts._ID, Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME, Contacts.PHOTO_ID
        };
        Cursor cursor;
        long contactId = -1;
        String lookupKey = null;

        // If no row matches, contactId stays -1, the phone query below finds nothing, and the
        // number list stays empty.
        cursor = contentResolver.query(contactUri, mContactsSummaryColumns,
                null, null, DEFAULT_SORT_ORDER);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
                contact.setContactId(contactId);
                contact.setPhotoId(contactId);
                lookupKey = cursor.getString(1);
                contact.setLookupKey(lookupKey);
                contact.setDisplayName(cursor.getString(2));

                String photoUri = getPhotoUri(cursor.getLong(3));

                contact.setPhotoUri(photoUri);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String[] projection = {
                Phone.NUMBER
        };

        Cursor phoneCursor = contentResolver.query(Phone.CONTENT_URI, projection,
                Phone.CONTACT_ID + "=" + contactId,
                null, Phone.IS_SUPER_PRIMARY + " DESC");

        String phoneNumber;

        try {
            if (phoneCursor == null) {
                // A null cursor is retried through the contact's lookup URI.
                phoneCursor = contentResolver.query(
                        ContactsContract.Contacts.getLookupUri(contactId, lookupKey),
                        projection, null, null, Phone.IS_SUPER_PRIMARY + " DESC");
            }
            if (phoneCursor != null) {
                int i = 0;
                phoneNumberlist = new ArrayList<String> ();
                while (phoneCursor.moveToNext()) {
                    // This is the same per-contact cap as in getPhoneNumberList. Null numbers are
                    // skipped without counting.
                    if (mMaxPersonalPhoneNumber == i) {
                        break;
                    }

                    phoneNumber = adjustPhoneNumber(phoneCursor.getString(0));
                    if (phoneNumber == null) {
                        continue;
                    }
                    phoneNumberlist.add(phoneNumber);
                    com.zennolor.jp.apcpbdhdcam.middle.Log.d(new Throwable(), new Object[] {
                        "number" + i + "=" + phoneNumber
                    });
                    i++;
                }
                contact.setPhoneNumber(phoneNumberlist);
            }
        } finally {

            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return contact;
    }

    /**
     * <p>
     * Perform null check on the value obtained from the cursor; <br>
     * If the null is returned in advance, prohibit the call elsewhere.
     * </p>
     *
     * @param aNumber the number
     * @return the calllog display name
     * @category ContentProviderAccess
     */
    public CallLogData getContactsData(final String aNumber) {
        if (mContext == null)
            return null;

        // Caller-ID placeholder strings are not numbers and are never looked up.
        if (aNumber.equals("anonymous") || aNumber.equals("PrivateCaller")
                || aNumber.equals("OutOfArea") || aNumber.equals("LongDistance")
                || aNumber.equals("CoinPhone") || aNumber.equals("International")
                || aNumber.equals("CallerBlocked") || aNumber.equals("Unavailable")) {
            return null;
        }
        if (aNumber.equals("Name_No.")) {
            return null;
        }

        // The phone data row id, or -1. An id of -1 matches no row, so the result is null.
        long id = getId(aNumber);

        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null
                , ContactsContract.CommonDataKinds.Phone._ID + "=?",
                new String[] {
                    String.valueOf(id)
                },
                null);

        List<CallLogData> contactsDataList = null;
        contactsDataList = setCallLogData(cursor);
        if (cursor != null)
            cursor.close();

        if (contactsDataList == null) {
            return null;
        } else {
            if (contactsDataList.size() == 0) {
                return null;
            }
        }
        // Only the first matching row is returned.
        CallLogData contactsData = contactsDataList.get(0);
        return contactsData;

    }

    /**
     * <p>
     * Get phone number. <br>
     * Read by the ContactsContract.Data table.
     * </p>
     *
     * @return the contacts data
     * @category ContentProviderAccess
     */
    public List<CallLogData> getContactsData() {
        Cursor cursor = null;
        cursor = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                        Data.DATA1, Data.DATA2, Data.DISPLAY_NAME,
                        Contacts.PHOTO_ID, Data.CONTACT_ID
                },
                null,
                null,
                null);

        try {

            // Returns null for a null or empty cursor. The list is empty only when every row has
            // an empty DATA1.
            if (cursor == null)
                return null;

            if (!cursor.moveToFirst())
                return null;

            String dialNumber = null;
            CallLogData contactItem = null;
            List<CallLogData> contactsList = new ArrayList<CallLogData> ();

            do {
                dialNumber = cursor.getString(cursor.getColumnIndex(Data.DATA1));

                if (dialNumber == null) {
                    continue;
                }

                if (dialNumber.equals("")) {
                    continue;
                }
                contactItem = new CallLogData(0, dialNumber, null, 0, 0, "");
                contactItem.setContactsId(cursor.getLong(cursor
                        .getColumnIndex(Data.CONTACT_ID)));
                contactItem.setName(cursor
                        .getString(cursor.getColumnIndex(Data.DISPLAY_NAME)));
                contactItem.setNumberType(cursor
                        .getInt(cursor.getColumnIndex(Data.DATA2)));
                contactItem.setPhotoId(cursor
                        .getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)));
                contactItem.setMatchedNumber(dialNumber);
                contactItem.setNormalizedNumber(dialNumber);
                dialNumber = dialNumber.replaceAll("[^0-9]", "");
                contactItem.setFormattedNumber(dialNumber);

                contactsList.add(contactItem);

            }
            while (cursor.moveToNext());

            return contactsList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get a contact information. <br>
     *
     * @category Getter
     */
    public ContactsValue getContactsValue() {
        int phoneNumberCount = 0;
        int totalPhoneNumberCount = 0;
        List<Contact> contactList = null;
        ContactsValue contactsValue = null;

        // mContactsValue also serves as a run flag. If setContactsValue(false) is called while the
        // loop runs, it stops at the next row and returns an empty contact list.
        mContactsValue = true;
        ContentResolver contentResolver = mContext.getContentResolver();
        final String[] mContactsSummaryColumns = {
                Contacts._ID, Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME, Contacts.PHOTO_ID
        };

        Cursor cursor = contentResolver
                .query(Contacts.CONTENT_URI, mContactsSummaryColumns, null, null,
                DEFAULT_SORT_ORDER);
        try {
            contactList = new ArrayList< Contact > ();
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    if (mContactsValue == false) {
                        contactList = new ArrayList< Contact > ();
                        break;
                    }

                    Contact contact = new Contact();

                    contact.setContactId(cursor.getLong(0));

                    contact.setLookupKey(cursor.getString(1));

                    contact.setDisplayName(cursor.getString(2));

                    List<String> list = getPhoneNumberList(contact.getContactId(),
                            contact.getLookupKey());
                    // Contacts without a phone number are left out and are not counted in either
                    // total.
                    if (list.size() == 0)
                        continue;

                    int listSize = list.size();
                    totalPhoneNumberCount += listSize;
                    phoneNumberCount += listSize;
                    // The budget counts phone numbers, not contacts. A contact that would overflow
                    // it is skipped whole, but later, smaller contacts may still fit. With a
                    // budget of 10 and contacts of 4, 4, 3 and 2 numbers, the third is skipped,
                    // phoneNumberCount ends at 10 and totalPhoneNumberCount at 13.
                    if (phoneNumberCount > mMaxContacts) {
                        phoneNumberCount -= listSize;
                        continue;
                    }

                    contact.setPhoneNumber(list);

                    // A null PHOTO_ID reads as 0 through getLong. That gives the ".../data/0" URI,
                    // which getBitmapByDataUri treats as no photo.
                    String photoUri = getPhotoUri(cursor.getLong(3));

                    contact.setPhotoUri(photoUri);
                    contact.setIsDisplayNameChecked(true);

                    // Reading the column as a string is what tells a null photo id apart from a
                    // real one.
                    String photoId = cursor.getString(3);

                    if (photoId != null) {
                        contact.setIsPhotoChecked(true);
                    }

                    contactList.add(contact);

                }
                while (cursor.moveToNext());
            }

            contactsValue = new ContactsValue();
            contactsValue.contactList = contactList;
            contactsValue.phoneNumberCount = phoneNumberCount;
            contactsValue.totalPhoneNumberCount = totalPhoneNumberCount;
            // The flag is true only while a read is running.
            mContactsValue = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactsValue;
    }

    /**
     * <p>
     * Read contact information. <br>
     * </p>
     *
     * @return the count
     * @category ContentProviderAccess
     */
    public int getCount() {
        int count = 0;
        Cursor cursor = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        final String[] mContactsSummaryColumns = {
                Contacts._ID, Contacts.LOOKUP_KEY

        };

        try {
            // Counts every aggregate contact, including those without a phone number.
            cursor = contentResolver.query(Contacts.CONTENT_URI, mContactsSummaryColumns, null,
                    null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * <p>
     * Obtain the contact id of the specified number.
     * </p>
     *
     * @param aNumber Tagert number
     * @return RealContactId <br>
     *         -1 : No target <br>
     *         1~ : Target_id
     * @category Getter
     */
    public long getId(final String aNumber) {
        return getContactId(aNumber, false);
    }

    /**
     * <p>
     * Gets the name specified by this contact's ID.<br>
     * If the name of the contact is not found, return empty string ("").
     * </p>
     *
     * @param aContactId ContactID specified
     * @return the name
     * @category Getter
     */
    public String getName(final long aContactId) {
        if (mContext == null)
            return "";

        Cursor cursor = null;
        try {

            // Reads the first phone row of the contact, so a contact without phone numbers gives
            // "".
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"
                    , new String[] {
                        String.valueOf(aContactId)
                    },
                    null);

            if (cursor == null) {
                return "";
            }

            if (!cursor.moveToFirst()) {
                return "";
            }

            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            if (name == null) {
                name = "";
            }
            return name;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * <p>
     * Get the number type specified by this contact's ID.<br>
     *
     * @param aContactId Contact_id_specified
     * @return the number type
     * @category ContentProviderAccess
     */
    public int getNumberType(final long aContactId) {
        if (mContext == null)
            return -1;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                    .CONTENT_URI
                    , null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"
                    , new String[] {
                        String.valueOf(aContactId)
                    },
                    null);

            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                return -1;
            }

            // DATA2 of a phone row holds Phone.TYPE. The value -1 means there is no context or no
            // phone row.
            int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
            return type;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gets the path.
     *
     * @return the path
     */
    public String getPath() {
        String path = null;
        if (mFile != null) {
            path = mFile.getPath();
        }

        return path;
    }

    /**
     * <p>
     * Get phone number. <br>
     * Read by the CommonDataKinds.Phone.CONTENT_URI.
     * </p>
     *
     * @return limited size
     */
    public int getPhonenumberCount() {
        com.zennolor.jp.apcpbdhdcam.middle.Log.d("NXNX", "***** read CommonDataKinds.Phone ******");

        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        Phone.NUMBER, Phone.LOOKUP_KEY,
                        Phone.CONTACT_ID
                },
                Phone.HAS_PHONE_NUMBER + " = 1",
                null,
                Phone.LOOKUP_KEY + " ASC");

        int count = 0;

        try {

            if (cursor != null) {
                // Rows arrive sorted by lookup key, so all numbers of one contact are adjacent,
                // and a change of key closes the previous group. The first row only adds the
                // starting 0.
                String tempKey = "";
                String lookUpKey = null;
                int tempCount = 0;
                while (cursor.moveToNext()) {

                    lookUpKey = cursor.getString(1);

                    if (!tempKey.equals(lookUpKey)) {
                        count += tempCount;
                        tempCount = 0;
                        tempKey = lookUpKey;
                    }

                    // At most 6 numbers are counted per contact.
                    if (tempCount < 6) {
                        // With the cap of 6 per contact, a contact with 8 numbers and one with 2
                        // give 6 + 2 = 8.
                        ++tempCount;
                    }
                }

                // Adds the last group, which no change of key closes.
                count += tempCount;

            }

            com.zennolor.jp.apcpbdhdcam.middle.Log.d("NXNX", "total numbers = " + count);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Gets the photo file extension.
     *
     * @return the photo file extension
     */
    public String getPhotoFileExtension() {
        return sPhotoFileExtension;
    }

    /**
     * <p>
     * Gets the photo id specified by this contact's ID.<br>
     * </p>
     *
     * @param aContactId the a contact id
     * @return the photo id
     * @category ContentProviderAccess
     */
    public long getPhotoId(final long aContactId) {
        if (mContext == null)
            return -1;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                    .CONTENT_URI
                    , null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"
                    , new String[] {
                        String.valueOf(aContactId)
                    },
                    null);

            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                return -1;
            }

            // Taken from the first phone row. The value -1 means there is no context or no phone
            // row.
            long photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));

            return photoId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * <p>
     * Gets the ring tone specified by this contact's ID.<br>
     * </p>
     *
     * @param aContactId the a contact id
     * @return the ring tone
     * @category ContentProviderAccess
     */
    public Uri getRingTone(final long aContactId) {
        if (mContext == null)
            return null;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                    .CONTENT_URI
                    , null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"
                    , new String[] {
                        String.valueOf(aContactId)
                    },
                    null);

            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

            String ringTone = null;
            Uri ringUri = null;
            try {
                ringTone = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
                if (ringTone != null) {
                    ringUri = Uri.parse(ringTone);
                }

            } catch (Exception e) {
                return null;
            }

            // An empty ringtone string counts as no ringtone.
            if (ringUri == null || ringUri.toString().length() == 0) {
                return null;
            }

            return ringUri;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Select contact information to dial. <br>
     *
     * @category ContentProviderAccess
     */
    public List<CallLogData> selectContactsDial(Uri lookupUri) {
        Cursor cursor = null;
        Cursor lookupCursor = null;

        try {
            final ContentResolver contentResolver = mContext.getContentResolver();
            lookupCursor = contentResolver.query(lookupUri, null, null, null, null);
            if (lookupCursor != null && lookupCursor.getCount() > 0) {
                if (!lookupCursor.moveToFirst()) {
                    return null;
                }

                String displayName = lookupCursor.getString
                        (lookupCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                String contactIdStr = lookupCursor.getString
                        (lookupCursor.getColumnIndex(Contacts._ID));

                // When a display name exists, every phone row with that name is returned, so
                // contacts that share one name are merged. The contact id is used only when the
                // name is null.
                if (displayName == null) {
                    cursor = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                            + "=?", new String[] {
                                contactIdStr
                            }, null);
                } else {
                    cursor = contentResolver.query(Phone.CONTENT_URI, null, Phone.DISPLAY_NAME
                            + "=?", new String[] {
                                displayName
                            }, null);
                }

                // Returns null when nothing matched, never an empty list.
                List<CallLogData> contactsData = setCallLogData(cursor);
                if (contactsData != null) {
                    if (contactsData.size() != 0) {
                        return contactsData;
                    }
                }

            }
        } finally {
            if (lookupCursor != null) {
                lookupCursor.close();
                lookupCursor = null;
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets the contacts value.
     *
     * @param contactsValue the contacts value
     */
    public void setContactsValue(boolean contactsValue) {
        // Setting false while getContactsValue runs ends it early with an empty list.
        this.mContactsValue = contactsValue;
    }

    /**
     * Set parameters to handle and manage contacts. <br>
     * Context exist necessary setting. <br>
     * Context can not acquire if you do not have to set up and read.<br>
     * However it is only necessary to set up only the first entered.<br>
     *
     * @category Setter
     */
    public void setContext(Context aContext) {
        // Must run before any other method. The context, limits source and file names are static
        // and shared by every instance and by Contact, so the latest call applies to all of them.
        setContextValue(aContext);
        mIfAndroidSystem.setContext(aContext);
        Resources resources = mContext.getResources();
        mMaxContacts = resources.getInteger(R.integer.max_contacts);
        mMaxPersonalPhoneNumber = resources.getInteger(R.integer.max_personal_phone_number);
        setContactsTxtFileName(resources.getString(R.string.contacts_text_file_name));
        setContactsPhotoSuffix(resources.getString(R.string.contacts_photo_suffix));
        setContactsPhotoFileList(resources.getString(R.string.photo_file_list));
        setPhotoFileExtension(resources.getString(R.string.photo_file_extenstion));
    }

    /**
     * Update contact information (Add contact). <br>
     *
     * @category ContentProviderAccess
     */
    public void updateContactsAdd(Uri lookupUri, CallLogData item) {
        if (item == null || item.getDialNumber() == null) {
            return;
        }

        if (item.getDialNumber().equals("")) {
            return;
        }

        // The lookup URI must end in the contact id.
        long id = ContentUris.parseId(lookupUri);
        Cursor cursor = null;

        ContentResolver contentResolver = mContext.getContentResolver();
        final String[] universalCols = {
                RawContacts._ID, RawContacts.CONTACT_ID
        };
        final String selection = RawContacts.CONTACT_ID + "=?";
        final String[] selArgs = {
                String.valueOf(id)
        };
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, universalCols, selection,
                    selArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (!cursor.moveToFirst()) {
                    return;
                }

                // The number goes into the first raw contact returned for this aggregate.
                int rawcontactId = cursor.getInt(0);
                Uri rowUri = Uri.withAppendedPath(RawContacts.CONTENT_URI,
                        String.valueOf(rawcontactId));

                if (rowUri == null) {
                    return;
                }
                Uri dataUri = Uri.withAppendedPath(rowUri, "data");
                if (dataUri == null) {
                    return;
                }

                ContentValues values = new ContentValues();
                // The number is stored as a mobile, super-primary number. Later queries ordered by
                // IS_SUPER_PRIMARY DESC therefore list it first, and the per-contact caps keep it.
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                values.put(Phone.IS_SUPER_PRIMARY, 1);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, item.getDialNumber());
                contentResolver.insert(dataUri, values);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * One contact's name, numbers and photo reference. toFile and savePhoto write it out, and it
     * is handled as a HdvcmManager.DataTransferObject.
     */
    public static class Contact implements HdvcmManager.DataTransferObject {

        private String TAG = "Contact";
        private List<String> mPhoneNumberList;
        private String mDisplayName;
        private long mPhotoId;
        private long mContactId;
        private String mPhotoFileName;
        private String mLookupKey;
        private boolean mIsDisplayNameChecked;
        private boolean mIsPhotoChecked;
        private String mPhotoUri;

        private boolean mPhotoFileTransferd = false;

        public Bitmap createPhotoBitmap() {
            return IF_Contacts.getBitmapByDataUri(mPhotoUri);
        }

        public void deleteFile() {
            // Removes the whole shared contacts text file, not just this contact's entry.
            File file = new File(mContext.getFilesDir(), sContactsTxtFileName);
            if (file.delete()) {
                Log.d(TAG, String.format("%s%s%s", "Created the directory ", file.getAbsolutePath(),
                        " success"));
            }
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            Contact other = (Contact) obj;

            // Equality uses only the lookup key, the display name and the ordered number list.
            // Each is compared ignoring case, with null equal to "". Ids and photo fields are not
            // compared.
            String lookupKey = other.getLookupKey();

            if (!compareString(mLookupKey, lookupKey)) {
                return false;
            }

            String displayName = other.getDisplayName();
            if (!compareString(mDisplayName, displayName)) {
                return false;
            }

            List<String> phoneNumberList1 = other.getPhoneNumberList();
            if (phoneNumberList1 == null && mPhoneNumberList == null) {
            } else if (phoneNumberList1 == null && mPhoneNumberList != null
                    || mPhoneNumberList == null && phoneNumberList1 != null) {
                return false;

            } else if (phoneNumberList1 != null && mPhoneNumberList != null) {
                // Numbers must also match in the same order.
                if (phoneNumberList1.size() != mPhoneNumberList.size()) {
                    return false;
                }

                Iterator< String > iterator1 = phoneNumberList1.iterator();
                Iterator< String > iterator2 = mPhoneNumberList.iterator();
                while (iterator1.hasNext()) {
                    String phoneNumber1 = iterator1.next();
                    String phoneNumber2 = iterator2.next();
                    if (!compareString(phoneNumber1, phoneNumber2)) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * <p>
         * Get the contact id of this contact.
         * </p>
         *
         * @return the contact id
         * @category getter
         */
        public long getContactId() {
            return mContactId;
        }

        /**
         * @see HdvcmManager.DataTransferObject#getDataTransferAbsolutePath()
         */
        @Override
        public String getDataTransferAbsolutePath() {
            // sRootDir is set only by toFile, so toFile must have run for this path to be built.
            return getRootDir() + "/" + getPhotoFileName();
        }

        /**
         * <p>
         * Get a display name specified by this contact. Read by Data table.
         * </p>
         *
         * @return the display name
         * @category getter
         */
        public String getDisplayName() {
            return mDisplayName;
        }

        /**
         * <p>
         * Gets the look up key.
         * </p>
         *
         * @return the look up key
         */
        public String getLookupKey() {
            return mLookupKey;
        }

        /**
         * <p>
         * Get Phone Number specified by this contact. Read by Data table.
         * </p>
         *
         * @return the phone number
         * @category getter
         */
        public List<String> getPhoneNumberList() {
            return mPhoneNumberList;
        }

        /**
         * Gets the photo file name.
         *
         * @return the photo file name
         */
        public String getPhotoFileName() {
            return mPhotoFileName;
        }

        /**
         * <p>
         * Get photo id specified by this contact. Read by Data table.
         * </p>
         *
         * @return the photo id
         * @category getter
         */
        public long getPhotoId() {
            return mPhotoId;
        }

        /**
         * <p>
         * Get the photo uri specified by this contact. Read by Data table.
         * </p>
         *
         * @return the photo uri
         * @category getter
         */
        public String getPhotoUri() {
            return mPhotoUri;
        }

        @Override
        public int hashCode() {
            int res = 0;
            res = ((TAG != null) ? TAG.hashCode() : 0);
            res = 31 * res + ((mDisplayName != null) ? mDisplayName.hashCode() : 0);
            res = 31 * res + ((mPhoneNumberList != null) ? mPhoneNumberList.hashCode() : 0);
            res = 31 * res + (int) (mPhotoId ^ (mPhotoId >>> 32));
            res = 31 * res + (int) (mContactId ^ (mContactId >>> 32));
            res = 31 * res + ((mLookupKey != null) ? mLookupKey.hashCode() : 0);
            res = 31 * res + (mIsDisplayNameChecked ? 1 : 0);
            res = 31 * res + (mIsPhotoChecked ? 1 : 0);
            res = 31 * res + ((mPhotoFileName != null) ? mPhotoFileName.hashCode() : 0);
            res = 31 * res + (mPhotoFileTransferd ? 1 : 0);
            res = 31 * res + ((mPhotoUri != null) ? mPhotoUri.hashCode() : 0);
            return res;
        }

        /**
         * Always returns false.
         */
        public boolean isAvailable() {
            return false;
        }

        /**
         * Checks if is display name checked.
         *
         * @return true, if is display name checked
         */
        public boolean isDisplayNameChecked() {
            return mIsDisplayNameChecked;
        }

        /**
         * <p>
         * True if the photoId is not null. Possibility that may
         * change if it is not read directly(photoId is -1).
         * </p>
         *
         * @return true, if is photo checked
         */
        public boolean isPhotoChecked() {
            return mIsPhotoChecked;
        }

        /**
         * Checks if is photo file transferd.
         *
         * @return true, if is photo file transferd
         */
        public boolean isPhotoFileTransferdFlag() {
            return mPhotoFileTransferd;
        }

        /**
         * Always returns false.
         */
        public boolean isSelectable() {
            return false;
        }

        /**
         * @see HdvcmManager.DataTransferObject#isTarget()
         */
        @Override
        public boolean isTarget() {
            /* Return the result of a photo check. */
            return isPhotoChecked();
        }

        /**
         * @see HdvcmManager.DataTransferObject#isTransfered()
         */
        @Override
        public boolean isTransfered() {
            return isPhotoFileTransferdFlag();
        }

        /**
         * Saves the photo.
         *
         * @throws IOException Signals that an I/O exception has occurred.
         * @return true, if successful
         */
        public boolean savePhoto() throws IOException {
            String photoFileName = getPhotoFileName();
            Bitmap bitmap = createPhotoBitmap();
            // Returns false when the contact has no photo or it cannot be decoded.
            if (bitmap == null) {
                return false;
            }
            // The photo is scaled to 72 x 72 without filtering, ignoring its aspect ratio, before
            // the Bitmap16 conversion.
            Bitmap16 fileBitmap16 = new Bitmap16();

            // Conversion for Bitmap16.
            Bitmap scaledDeocdeBitmap = Bitmap.createScaledBitmap(bitmap, 72, 72, false);
            fileBitmap16.loadBufferedImage(scaledDeocdeBitmap);

            // Once, save the bitmap.
            File photoFile = new File(mContext.getExternalFilesDir(null), photoFileName);
            // Written under the external files directory, using the name derived in setLookupKey.
            fileBitmap16.saveForDectHandset(photoFile.getPath(), scaledDeocdeBitmap, false);

            return true;
        }

        /**
         * <p>
         * Set contact id specified by this contact.
         * </p>
         *
         * @param contactId the contact id
         * @category setter
         */
        public void setContactId(long contactId) {
            mContactId = contactId;
        }

        /**
         * <p>
         * Set display name specified by this contact.
         * </p>
         *
         * @param displayName the display name
         * @category setter
         */
        public void setDisplayName(String displayName) {
            mDisplayName = displayName;
        }

        /**
         * Sets the checks if is display name checked.
         *
         * @param isChecked the new checks if is display name checked
         */
        public void setIsDisplayNameChecked(boolean isChecked) {
            mIsDisplayNameChecked = isChecked;
        }

        /**
         * Sets the checks if is photo checked.
         *
         * @param isChecked the new checks if is photo checked
         */
        public void setIsPhotoChecked(boolean isChecked) {
            mIsPhotoChecked = isChecked;
        }

        /**
         * Sets the look up key.
         *
         * @param lookupKey the new look up key
         */
        public void setLookupKey(String lookupKey) {
            mLookupKey = lookupKey;
            mPhotoFileName = "";
            // The photo file name is the key cut to PHOTO_FILE_NAME_MAX characters, plus the photo
            // suffix, so a 30-character key keeps its first 25. The key must not be null. A later
            // setPhotoFileName call replaces the derived name.
            if (mLookupKey.length() > PHOTO_FILE_NAME_MAX) {
                mPhotoFileName = mLookupKey.substring(0, PHOTO_FILE_NAME_MAX)
                        + sContactsPhotoSuffix;
            } else {
                mPhotoFileName = mLookupKey + sContactsPhotoSuffix;
            }
        }

        /**
         * <p>
         * Set Phone Number specified by this contact.
         * </p>
         *
         * @param phoneNumber the phone number
         * @category setter
         */
        public void setPhoneNumber(List<String> phoneNumber) {
            mPhoneNumberList = phoneNumber;
        }

        /**
         * Sets the photo file name.
         *
         * @param fileName the new photo file name
         */
        public void setPhotoFileName(String fileName) {
            mPhotoFileName = fileName;
        }

        /**
         * <p>
         * Set the photo file transferred flag.
         * </p>
         *
         * @param photoFileTransferd true: transfered before
         */
        public void setPhotoFileTransferdFlag(boolean photoFileTransferd) {
            mPhotoFileTransferd = photoFileTransferd;
        }

        /**
         * <p>
         * Set photo id specified by this contact.
         * </p>
         *
         * @param photoId the photo id
         * @category setter
         */
        public void setPhotoId(long photoId) {
            mPhotoId = photoId;
        }

        /**
         * <p>
         * Set the photo uri specified by this contact.
         * </p>
         *
         * @param photoUri the photo uri
         * @category setter
         */
        public void setPhotoUri(String photoUri) {
            mPhotoUri = photoUri;
        }

        /**
         * Does nothing.
         */
        public void setSelectable(boolean selectable) {
            // do nothing.
        }

        /**
         * @see HdvcmManager.DataTransferObject#setTransfered(boolean)
         */
        @Override
        public void setTransfered(boolean transfered) {
            setPhotoFileTransferdFlag(transfered);
        }

        /**
         * <p>
         * Append this contact as a vCard entry to the contacts text file.
         * </p>
         *
         * @throws IOException Signals that an I/O exception has occurred.
         */
        public void toFile() throws IOException {
            // A contact without numbers writes nothing.
            if (!validate()) {
                return;
            }

            FileOutputStream fos = null;
            File dir = mContext.getFilesDir();
            if (dir == null) {
                return;
            }

            // Records the directory that getRootDir and getDataTransferAbsolutePath report.
            sRootDir = dir.getPath();

            try {
                mFile = new File(sRootDir, sContactsTxtFileName);
                if (mFile.getParentFile().mkdir()) {
                    Log.d(TAG, String.format("%s%s%s", "Created the directory ",
                            mFile.getParentFile().getAbsolutePath(),
                            " success"));
                }
                // Opened in append mode, so each call adds one entry. The file keeps growing until
                // deleteFiles or deleteFile removes it.
                fos = new FileOutputStream(mFile, true);
                String tempBufer = "BEGIN:VCARD\n";
                fos.write(tempBufer.getBytes("UTF-8"));
                // The PHOTO line appears only for contacts marked as having a photo, and it names
                // the file that savePhoto writes.
                if (mPhotoFileName != null && mIsPhotoChecked) {
                    tempBufer = "PHOTO:" + mPhotoFileName + "\n";
                    fos.write(tempBufer.getBytes("UTF-8"));
                }

                if (mDisplayName != null) {
                    tempBufer = "FN:" + mDisplayName + "\n";
                    fos.write(tempBufer.getBytes("UTF-8"));
                }

                for (String number : mPhoneNumberList) {
                    tempBufer = "TEL:" + number + "\n";
                    fos.write(tempBufer.getBytes("UTF-8"));
                }

                tempBufer = "END:VCARD\n";
                fos.write(tempBufer.getBytes("UTF-8"));

                // A blank line separates entries.
                tempBufer = "\n";
                fos.write(tempBufer.getBytes("UTF-8"));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close clears mFile, so getPath then returns null.
                        mFile = null;
                    }
                }
            }
        }

        /**
         * <p>
         * If the contact is vaild, it returns true.<br>
         * Validity determination is judged from the phone number list.
         * </p>
         *
         * @return true, if successful
         * @category validate
         */
        public boolean validate() {
            if (mPhoneNumberList != null) {
                if (mPhoneNumberList.size() != 0) {
                    return true;
                }
            }

            return false;
        }
    }

}
