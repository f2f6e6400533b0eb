/*
 * A row view for one handset in the transfer status list. onFinishInflate binds the checkbox, the
 * three icons and the summary text, and setStatus switches which of them are visible for a
 * TransferStatus. READY shows the checkbox and hides the status icon, while every other state
 * hides the checkbox. SENDING hides the detail icon and the summary, and every other state shows
 * them.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * 転送ステータス表示を行うView(DataTransferStatusLayoutの要素)
 */
public class DataTransferStatusView extends LinearLayout {
    private TransferStatus status;
    private CheckBox checkBox;
    private ImageView statusIcon;
    private ImageView typeIcon;
    private ImageView detailIcon;
    private TextView summaryText;

    public DataTransferStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Binding happens after inflation, so setStatus, setImageType and setSummaryEnable must
        // not be called earlier.
        checkBox = (CheckBox)findViewById(R.id.checkbox_sending);
        statusIcon = (ImageView)findViewById(R.id.view_icon_status);
        typeIcon = (ImageView)findViewById(R.id.view_icon_type);
        detailIcon = (ImageView)findViewById(R.id.view_icon_detail);
        summaryText = (TextView)findViewById(R.id.text_summary);
    }

    public void setImageType(int resId) {
        // The type icon is applied as the view's background, not as its image content.
        typeIcon.setBackgroundResource(resId);
    }

    public void setStatus(TransferStatus status) {
        this.status = status;
        // The status icon is only hidden here; for other states its visibility is left as it was.
        if (status == TransferStatus.READY) {
            checkBox.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
        }
        if (status == TransferStatus.SENDING) {
            setSummaryEnable(false);
        } else {
            setSummaryEnable(true);
        }
    }

    public void setSummaryEnable(boolean enabled) {
        // Uses INVISIBLE rather than GONE, so the hidden views still take up layout space and the
        // row width stays stable.
        int visibility = View.INVISIBLE;
        if (enabled) {
            visibility = View.VISIBLE;
        }
        detailIcon.setVisibility(visibility);
        summaryText.setVisibility(visibility);
    }


    /**
     * Each constant carries a number and a lowercase label, and toString returns the label, so
     * END_OK prints as "end_ok".
     */
    public enum TransferStatus {
        READY(0, "ready"),
        SENDING(1, "sending"),
        END_NG(2, "end_ng"),
        END_OK(3, "end_ok"),
        RE_SEND(4, "re_send");


        private String label;
        private int code;

        private TransferStatus(int id, String s) {
            label = s;
            code = id;
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
