/*
 * A ListView adapter for the security call log that builds rows from a CallLogDataSecurity list of
 * CallLogListData items. Each item can hold several call details. Before a row is shown, its
 * caller is matched against a contacts list fetched from the model singleton. The match uses the
 * normalized number, exactly or by the longest trailing run of digits. The contact's name and
 * photo id are then written back into the item, and a converted flag set on the item stops this
 * from running twice. That conversion runs lazily in getView and also ahead of time on a
 * background AsyncTask started by updateAllContacts. It is synchronized so the two threads do not
 * convert the same item at once. getView then fills the shared row layout with the name, number,
 * photo, the time of the first detail, and up to three incoming-type icons.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDataSecurity;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogDetail;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.List;

public class SecurityCallLogAdapter extends BaseAdapter {
    private Context context;
    private CallLogDataSecurity callList;
    private View.OnClickListener clickListener;
    private final String tag = "CallLogAdapterSecurity";
    ModelInterface modelInterface = ModelInterface.getInstance();
    /**
     * The contacts list is fetched once, when the adapter is created; every lookup below reads
     * this list.
     */
    private List<CallLogData> contactsData = modelInterface.getContactsData();

    //constructor
    public SecurityCallLogAdapter(Context context, CallLogDataSecurity callLogs, View.OnClickListener clickListener) {
        this.context = context;
        this.callList = callLogs;
        this.clickListener = clickListener;
    }

    /**
     * Only four statuses have icons here; any other status returns defIcon, which getView passes
     * as -1 to skip the icon.
     */
    private int getStatusIcon(CALL_LOG_STATUS status, int defIcon) {
        int resIcon = defIcon;
        switch (status) {
            case OUTGOING_CALL://発信
                resIcon = R.drawable.draw_03_001;
                break;
            case INCOMING_CALL://着信
                resIcon = R.drawable.draw_03_002;
                break;
            case MISSED_CALL://不在着信
                resIcon = R.drawable.draw_03_003;
                break;
            case MISSED_CALL_BLOCK://着信拒否
                resIcon = R.drawable.ocl_callblock;
                break;
            default:
                break;
        }
        return resIcon;
    }

    /**
     * Returns the length of the longest common suffix of the two strings. The caller must already
     * know that the last startLength characters match. Example: "0312345678" and "81312345678"
     * with startLength 5 match through length 9 and differ at length 10, giving 9.
     */
    private int commonSuffixLength(String str1, String str2,int startLength) {
        int n1 = str1.length();
        int n2 = str2.length();
        int max;

        if (n1 < n2) {
            max = n1;
        } else {
            max = n2;
        }

        for (int i=startLength+1; i<=max; i++) {
            String ss1 = str1.substring(n1 - i);
            String ss2 = str2.substring(n2 - i);
            if (!ss1.equals(ss2)) {
                return i-1;
            }
        }
        return max;
    }

    /**
     * 連絡先を読み込み、名前、画像等の対象呼に連絡先のIDが存在しているか、IDを返す
     * @param dialNumber ダイヤル番号
     * @return 連絡先登録されていればその連絡先のID、連絡先登録されていない場合は「-1」を返す
     */
    public long findContactIdByNumber(String dialNumber) {
        long contactId = -1;
        if (dialNumber == null) {
            return -1;
        }
        // Every character except digits, '*' and '#' is dropped, so "+81-3-1234" becomes
        // "8131234". A number left empty matches no contact.
        String number = dialNumber.replaceAll("[^0-9*#]", "");
        if (number.equals("")) {
            return -1;
        }

        if (contactsData == null){
            return -1;
        }

        int maxCommonCounter = 0;
        for (CallLogData contact : contactsData) {
            String cDialNumber = contact.getDialNumber();
            if (cDialNumber == null) {
                continue;
            }
            String cNumber = cDialNumber.replaceAll("[^0-9*#]", "");
            if (cNumber.equals("")) {
                continue;
            }
            // An exact match of the normalized numbers ends the search at once.
            if (number.equals(cNumber)){
                return contact.getContactsId();
            }
            // Suffix matching needs at least five digits on both sides. The first test checks five
            // digits; later tests check one digit more than the best match so far, so a contact
            // replaces the current best only by sharing a strictly longer suffix.
            if (number.length() >= 5 && cNumber.length() >= 5 && maxCommonCounter < number.length() && maxCommonCounter < cNumber.length()) {
                int testNumLength = 0;
                if (maxCommonCounter == 0){
                    testNumLength = 5;
                } else{
                    testNumLength = maxCommonCounter + 1;
                }
                String ss1 = cNumber.substring(cNumber.length() - testNumLength);
                String ss2 = number.substring(number.length() - testNumLength);
                if (ss1.equals(ss2)) {
                    int pos = commonSuffixLength(number, cNumber,testNumLength);
                    if (pos > maxCommonCounter) {
                        boolean matched = false;
                        // A short common suffix of 5 to 7 digits counts only when it spans the
                        // whole shorter number, or when it reaches 7 digits and the shorter number
                        // is longer than 7. Example: "0311112345" and "0622212345" share "12345"
                        // (5 digits) while the shorter number has 10, so they do not match.
                        if (pos >= 5 && pos <= 7) {
                            String shortNumber;
                            if (number.length() < cNumber.length()){
                                shortNumber = number;
                            } else{
                                shortNumber = cNumber;
                            }
                            if (shortNumber.length() >= 5 && shortNumber.length() <= 7){
                                matched = shortNumber.length() == pos;
                            } else{
                                matched = pos >= 7;
                            }
                        } else{
                            matched = true;
                        }
                        if (matched) {
                            contactId = contact.getContactsId();
                            maxCommonCounter = pos;
                        }
                    }
                }
            }
        }
        // Returns the contact with the longest accepted suffix match, or -1 if none was accepted.
        return contactId;
    }

    /**
     * Returns the name of the first contact with this id. It returns an empty string when the list
     * is missing or no contact has the id.
     */
    public String getContactName(long contactId) {
        if (contactsData == null){
            return "";
        }
        String name = "";

        for (CallLogData contact : contactsData) {
            if (contact.getContactsId() == contactId) {
                name = contact.getName();
                break;
            }
        }

        return name;
    }

    /**
     * 表示名を返す
     * 連絡先に登録している場合、登録名の取得を行う
     *
     * @param contactsId 連絡先ID
     * @param name       登録名
     * @return 表示名
     */
    public String getDisplayName(long contactsId, String name) {
        String displayName;
        if (name == null) {
            displayName = "";
        } else {
            displayName = name;
        }

        // The model's application context is used here, not the adapter's context, to look up the
        // localized strings.
        Context context = ModelInterface.getInstance().getAppContext();

        if (displayName.equals("PrivateCaller")) {
            displayName = context.getString(R.string.private_caller);
        } else {
            if (displayName.equals("OutOfArea")) {
                displayName = context.getString(R.string.out_of_area);
            } else {
                if (displayName.equals("LongDistance")) {
                    displayName = context.getString(R.string.long_distance);
                } else {
                    if (displayName.equals("CoinPhone")) {
                        displayName = context.getString(R.string.coin_phone);
                    } else {
                        if (displayName.equals("International")) {
                            displayName = context.getString(R.string.international);
                        } else {
                            if (displayName.equals("CallerBlocked")) {
                                displayName = context.getString(R.string.caller_blocked);
                            } else {
                                // These three placeholders return at once and skip the contact
                                // lookup. The six placeholders above still yield to a registered
                                // contact name.
                                if (displayName.equals("UnavailableName_No.")) {
                                    return context.getString(R.string.unavailable) + " " + context.getString(R.string.name_no);
                                } else {
                                    if (displayName.equals("Unavailable")) {
                                        return context.getString(R.string.unavailable);
                                    } else {
                                        if (displayName.equals("Name_No.")) {
                                            return context.getString(R.string.name_no);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A registered contact's non-empty name wins over the call's own name; otherwise the
        // call's name, already localized above, is kept.
        if (contactsId == -1) {
            //連絡先未登録
            return displayName;
        }

        String contactsDisplayName = getContactName(contactsId);
        //notFound
        if ((contactsDisplayName == null) || (contactsDisplayName.equals(""))) {
            return displayName;
        } else {
            return contactsDisplayName;
        }
    }

    /**
     * Synchronized because both the background task and getView on the UI thread call this. The
     * converted flag makes the work run only once for each item.
     */
    synchronized private void updateContactInfo(CallLogListData data) {
        if (data.isConvContacts()) {
            return;
        }

        long contactsId = findContactIdByNumber(data.getNumber());

        data.setName(getDisplayName(contactsId, data.getName()));
        
        // The name is resolved first because the display number is computed from the updated name.
        data.setNumber(modelInterface.getViewNumber(data.getNumber(), data.getName()));

        // Without a contact, the id is -1, which yields photo id -1 unless some contact carries
        // that id.
        data.setPhotoId(getPhotoIdForContact(contactsId));

        if (contactsId == -1) {
            data.setExistInContact(false);
        } else {
            data.setExistInContact(true);
        }

        data.setConvContacts(true);
    }

    /**
     * 連絡先を非同期で取得する
     */
    public void updateAllContacts() {
        // Converts every item ahead of time on a worker thread. It waits 300 ms first, then pauses
        // 100 ms after each run of eleven items. An interrupt ends the loop, and items not yet
        // reached are converted later, when getView shows them.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(300);
                    int loopCount = 0;
                    for (CallLogListData data : callList.getCallList()) {
                        updateContactInfo(data);
                        loopCount++;
                        if (loopCount > 10) {
                            loopCount = 0;
                            Thread.sleep(100);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Works like getContactName but returns the photo id, or -1 when the list is missing or no
     * contact has the id.
     */
    public long getPhotoIdForContact(long contactId) {
        if (contactsData == null){
            return -1;
        }
        long photoId = -1;
        for (CallLogData contact : contactsData) {
            if (contact.getContactsId() == contactId) {
                photoId = contact.getPhotoId();
                break;
            }
        }
        return photoId;
    }

    @Override
    public int getCount() {
        return callList.getCallList().size();
    }

    @Override
    public Object getItem(int position) {
        return callList.getCallList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the number of call details grouped under the item at this position.
     */
    public int getDetailCount(int position) {
        return ((CallLogListData)callList.getCallList().get(position)).getDetailList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CameraLogger.logTrace("[test] position:" + position);
        ImageView contactImage;
        TextView contactsName;
        TextView contactType;
        TextView dialNumber;
        LinearLayout callTypes;
        TextView typeCount;
        TextView callAgo;
        LinearLayout tapLayout;
        ImageButton LogSendButton;
        CallLogListData data;
        ImageView statusIcon;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialer_calllog_row, null);
        }

        data = (CallLogListData) getItem(position);
        if (data == null) {
            return convertView;
        }

        // Converts the item here in case the background task has not reached it yet, so the name,
        // number and photo id are ready before they are read below.
        updateContactInfo(data);

        //get views to show
        contactImage = (ImageView) convertView.findViewById(R.id.image);
        contactsName = (TextView) convertView.findViewById(R.id.name);
        contactType = (TextView) convertView.findViewById(R.id.kind);
        dialNumber = (TextView) convertView.findViewById(R.id.dial_number);
        callTypes = (LinearLayout) convertView.findViewById(R.id.icons);
        typeCount = (TextView) convertView.findViewById(R.id.type_count);
        callAgo = (TextView) convertView.findViewById(R.id.ago);
        tapLayout = (LinearLayout) convertView.findViewById(R.id.tap_layout);
        LogSendButton = (ImageButton) convertView.findViewById(R.id.log_send);

        //set tag
        tapLayout.setTag(position);
        LogSendButton.setTag(position);

        //set listener
        tapLayout.setOnClickListener(clickListener);
        LogSendButton.setOnClickListener(clickListener);

        //set ContactsImage
        contactImage.setImageResource(R.drawable.draw_02_070);

        //set Name
        contactsName.setText(data.getName());
        //set Number
        dialNumber.setText(data.getNumber());

        Cursor photoCursor = null;
        try {
            // Uses the same photo lookup as the name row: the placeholder stays unless a non-null
            // blob is found, and an id outside int range is logged.
            if (data.getPhotoId() != -1) {
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Integer.parseInt(String.valueOf(data.getPhotoId())));
                byte[] photo = null;
                photoCursor = context.getContentResolver().query(photoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                if (photoCursor != null && photoCursor.moveToFirst()) {
                    photo = photoCursor.getBlob(0);
                }
                if (photo != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    contactImage.setImageBitmap(bitmap);
                }
            }
        } catch (NumberFormatException e1) {
            DebugLog.e(tag, new Throwable(), new Object[]{"getView() Invalid String : data.getPhotoId() = " + data.getPhotoId() +
                    " String.valueOf(data.getPhotoId()) = " + String.valueOf(data.getPhotoId())});
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }

        DebugLog.d(tag, new Throwable(), new Object[]{"getView() data.getDetailList().size() = ", data.getDetailList().size()});

        try {
            // Shows the date and time of the first detail. Any exception, such as one from an
            // empty detail list, is printed and the time text is left unchanged.
            callAgo.setText(DateUtils.formatDateTime(
                    context,
                    ((CallLogDetail) data.getDetailList().get(0)).getIncomingDateLong(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
            ));
        } catch(Exception e){
            e.printStackTrace();
        }

        int resIcon;

        callTypes.removeAllViews();
        // Draws at most three icons, one for each of the first three details.
        for (int i = 0; i < getDetailCount(position);i++) {
            CameraLogger.logTrace("[test]2 position:" + position);
            if (i >= 3) {
                break;
            }
            CALL_LOG_STATUS stat;
            // Incoming type 1 maps to a missed call and 2 to a blocked call. Type 0 and any other
            // value map to a normal incoming call.
            switch (((CallLogDetail) data.getDetailList().get(i)).getIncomingType()) {
                case 1:
                    stat = CALL_LOG_STATUS.MISSED_CALL;
                    break;
                case 2:
                    stat = CALL_LOG_STATUS.MISSED_CALL_BLOCK;
                    break;
                case 0:
                default:
                    stat = CALL_LOG_STATUS.INCOMING_CALL;
                    break;
            }
            resIcon = getStatusIcon(stat, -1);
            if (resIcon != -1) {
                statusIcon = new ImageView(context);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(resIcon);
                statusIcon.setPadding(0, 0, 3, 0);
                callTypes.addView(statusIcon);
            }
        }

        // Example: four details draw three icons and show "(4)"; three or fewer hide the label.
        if (getDetailCount(position) > 3)
        {
            typeCount.setText("(" + getDetailCount(position) + ")");
            typeCount.setVisibility(View.VISIBLE);
        } else
        {
            typeCount.setVisibility(View.GONE);
        }

        // The count and time views are appended after the icons. This keeps them after the icons
        // and in the row's view tree when the row is reused.
        callTypes.addView(typeCount);
        callTypes.addView(callAgo);
        return convertView;
    }

}
