/*
 * A LinearLayout that shows transfer progress: a title, an estimated-minutes line and a list of
 * handsets. onFinishInflate binds the title and time views. setHandsets must be called before
 * setupList, which builds the list adapter and throws otherwise. setTitle counts the handsets
 * marked as transfer targets, asks DataTransferEstimator for minutes when the title is the
 * send-progress one, and passes both to setProgressInfo. Clicking a list row toggles the row's
 * checkbox when it is visible.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.HandsetListAdapter;
import com.zennolor.jp.apcpbdhdcam.view.activity.TransferProgressAdapter;

import java.util.List;

/**
 * データ転送時のステータス表示を行うViewGroup
 */
public class DataTransferStatusLayout extends LinearLayout {
    /**
     * Stored as given by setHandsets and handed to the adapter in setupList; setTitle also reads
     * it to count targets.
     */
    private List<PsInfoForTransfer> handsets;
    private TransferProgressAdapter adapter;
    private ListView listView;
    private TextView titleView;
    private TextView takeTimesView;
    private Context context;
    private int selectedIndex;

    public DataTransferStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
    }

    /**
     * Needs onFinishInflate to have run. A time of 0 or less hides the time line, 1 uses the
     * singular minute string, and any other value, for example 3, is formatted into the plural
     * string.
     */
    public void setProgressInfo(int resourceId, int time) {
        titleView.setText(resourceId);
        if (time <= 0) {
            takeTimesView.setVisibility(View.GONE);
        } else {
            String message = "";

            if (time == 1) {
                message = context.getResources().getString(R.string.dialog_message_export_minute);
            } else {
                message = String.format(context.getResources().getString(R.string.dialog_message_export_minutes), time);
            }

            takeTimesView.setText(message);
            takeTimesView.setVisibility(View.VISIBLE);
        }
    }

    public void setHandsets(List<PsInfoForTransfer> psInfoList) {
        this.handsets = psInfoList;
    }

    public void setupList(List<HandsetListAdapter.OnTargetCountListener> listeners, boolean isContacts, boolean isRingtone,
        boolean isWallpaper, boolean isScreensaver) {
        // setHandsets must come first; without list data no adapter can be built.
        if (handsets == null) {
            throw new IllegalStateException("no list data");
        }

        // Requires a child with id list_handset inside this layout.
        listView =(ListView) findViewById(R.id.list_handset);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new TransferProgressAdapter(getContext(), handsets, listeners, isContacts, isRingtone, isWallpaper, isScreensaver);
        listView.setAdapter(adapter);
    }

    /**
     * Requires setupList to have run so the adapter exists, and passes the stored selected index
     * to the adapter.
     */
    public PsInfo getCurrentHandset() {
        return adapter.notifyTargetCountChanged(selectedIndex);
    }

    public String getTitle() {
        return (String)titleView.getText();
    }

    /**
     * Runs after the children are inflated, so the title and time views exist before setTitle or
     * setProgressInfo are used.
     */
    @Override
    protected void onFinishInflate() {
        titleView = (TextView)findViewById(R.id.title_progress);
        takeTimesView = (TextView) findViewById(R.id.title_take_times);
    }

    public void setTitle(int resId) {
        int selected = 0;

        if (handsets != null) {
            for (PsInfoForTransfer item : handsets) {
                if (item.isTransferTarget()) {
                    selected++;
                }
            }
        }
        ContentType type = ViewManager.getInstance().getContactListState();

        // For example, four target handsets with contacts selected give an estimate for three.
        if (type == ContentType.CONTACTS && selected > 0) {
            // 連絡帳の場合は転送対象の端末数から「1」を減らす
            selected = selected - 1;
        }

        int takeTimes = 0;
        // Any other title gets 0 minutes, which hides the time line.
        if (resId == R.string.title_send_progress) {
            DataTransferEstimator calculator = new DataTransferEstimator(type, selected);
            takeTimes = calculator.estimateMinutes();
        }
        setProgressInfo(resId, takeTimes);
    }

    /**
     * Only visible checkboxes are toggled; DataTransferStatusView shows the checkbox only in the
     * READY state.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox_sending);
                    // Rows without a sending checkbox are ignored.
                    if (checkBox == null) {
                        return;
                    }

                    if (checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }

            };
}
