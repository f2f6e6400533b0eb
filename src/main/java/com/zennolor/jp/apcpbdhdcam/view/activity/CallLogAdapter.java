/*
 * A ListView adapter that turns a list of CallLogData entries into call-log rows. The ListView
 * calls getView for each row: it reuses or inflates the row layout, tags the row with its
 * position, loads the contact photo from the contacts provider, picks the name, number and type
 * texts, and draws up to three call-status icons plus a total count. One click listener passed in
 * by the owner is shared by every row. The owner reads the clicked view's tag to find the
 * position.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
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

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows are read by index straight from this list on every call, so getCount and getItem follow
     * whatever the list holds at that moment.
     */
    private List<CallLogData> callLogs;
    private View.OnClickListener clickListener;
    private final String tag = "CallLogAdapter";

    //constructor
    public CallLogAdapter(Context context, List<CallLogData> callLogs, View.OnClickListener clickListener) {
        this.context = context;
        this.callLogs = callLogs;
        this.clickListener = clickListener;
    }

    /**
     * Maps a call status to its icon drawable. Any status not listed returns defIcon. getView
     * passes -1, so such statuses draw no icon.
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
            case MISSED_CALL_NOT_CHECKED://不在着信(未読)
                resIcon = R.drawable.draw_03_003;
                break;
            case MISSED_CALL_CHECKED://不在着信(既読)
                resIcon = R.drawable.draw_03_004;
                break;
            default:
                break;
        }
        return resIcon;
    }

    @Override
    public int getCount() {
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView contactImage;
        TextView contactsName;
        TextView contactType;
        TextView dialNumber;
        LinearLayout callTypes;
        TextView typeCount;
        TextView callAgo;
        LinearLayout tapLayout;
        ImageButton LogSendButton;
        CallLogData data;
        ImageView statusIcon;

        // A recycled row is reused as is; only a fresh row is inflated. Every field below must
        // therefore be set again, or it would show the previous row's values.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialer_calllog_row, null);
        }

        data = (CallLogData) getItem(position);
        // With no entry the row is returned unfilled, so a recycled view keeps its old contents.
        if (data == null) {
            return convertView;
        }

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
        // Both tappable views carry the row position as their tag, because the one shared listener
        // has no other way to tell which row was hit.
        LogSendButton.setTag(position);

        //set listener
        tapLayout.setOnClickListener(clickListener);
        LogSendButton.setOnClickListener(clickListener);

        //set ContactsImage
        contactImage.setImageResource(R.drawable.draw_02_070);

        // The placeholder image is set first and is replaced only when a photo row exists and its
        // blob is non-null. A photo id of -1 means there is no photo. The id is parsed as an int,
        // so a value outside int range throws NumberFormatException, which is logged and leaves
        // the placeholder.
        Cursor photoCursor = null;
        try {
            if (data.getPhotoId() != -1) {
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Integer.parseInt(String.valueOf(data.getPhotoId())));
                byte[] photo = null;
                photoCursor = context.getContentResolver().query(photoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                if (photoCursor != null && photoCursor.moveToFirst()) {
                    photo = photoCursor.getBlob(0);
                }
                if (photo != null) {
                    contactImage.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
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

        //set DisplayText
        String typeLabel = "-";


        String number;
        String name;

        // The number and name come from the model using the first caller id. A stored name
        // overrides the resolved one. When both are empty, the number moves up into the name line
        // and the number line is blanked, so a row never shows an empty name.
        number = ModelInterface.getInstance().getViewNumber(data.getDialNumber(), data.getCallerId(0));
        name = ModelInterface.getInstance().getViewName(data.getContactsId(), data.getCallerId(0));
        if (data.getName() != null && !data.getName().equals("")) {
            name = data.getName();
        } else {
            if (name == null || name.equals("")) {
                name = number;
                number = "";
            }
        }

        // A phone-type label such as mobile or home is shown only for entries with a lookup URI;
        // other entries show "-".
        if (data.getLookupUri() != null && !data.getLookupUri().equals("")) {
            typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    context.getResources(), data.getNumberType(), data.getNumberLabel());
        }

        //レイアウトに各情報を設定
        contactsName.setText(name);
        dialNumber.setText(number);
        contactType.setText(typeLabel);
        callAgo.setText(data.getTimeAgo());

        int resIcon = -1;

        // Clears icons left from the previous use of this row before new ones are added.
        callTypes.removeAllViews();

        // At most three icons are drawn, one for each of the first three calls in the entry.
        for (int i = 0; i < data.getCount(); i++) {
            if (i >= 3) {
                break;
            }
            resIcon = getStatusIcon(data.getStatus(i), -1);
            if (resIcon != -1) {
                statusIcon = new ImageView(context);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(resIcon);
                statusIcon.setPadding(0, 0, 3, 0);
                callTypes.addView(statusIcon);
            }
        }

        // Example: a count of 5 draws three icons and shows "(5)"; a count of 3 or less hides the
        // label.
        if (data.getCount() > 3) {
            typeCount.setText("(" + data.getCount() + ")");
            typeCount.setVisibility(View.VISIBLE);
        } else {
            typeCount.setVisibility(View.GONE);
        }

        // The count and time views are appended after the icons. This keeps them after the icons
        // and in the row's view tree when the row is reused.
        callTypes.addView(typeCount);
        callTypes.addView(callAgo);
        return convertView;
    }

}
