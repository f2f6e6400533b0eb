/*
 * Builds an AlertDialog with a single-choice list for either picture quality, when trigger is 0,
 * with two rows and the note hidden, or frame rate, for any other trigger, with three rows and the
 * note shown. setup cancels any dialog this object already holds before building a new one, and
 * show and dismiss act on it only while it exists. Row taps update selectedItem, which the OK
 * listener reads through getSelectedItem.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * 画質選択ダイアログ
 * <p/>
 * 【概要】
 * 　画質またはフレームレートの選択ダイアログを表示する。
 * 【引数】
 * 　trigger    0:画質選択　それ以外:フレームレート選択
 * 　picindex   選択するアイテム
 * 　listener   ok リスナー
 */
@Deprecated
public class QualityDialog {
    /** ダイアログ */
    private AlertDialog dialog;

    /**
     * Starts as picIndex and follows taps, so it names the checked row even if the user never
     * taps.
     */
    private int selectedItem;

    public QualityDialog(Context context, int trigger, int picIndex, DialogInterface.OnClickListener listener) {
        this.setup(context, trigger, picIndex, listener);
    }

    private void setup(Context context, int trigger, int picIndex, DialogInterface.OnClickListener listener) {
        // In the constructor the dialog is still null, so this call does nothing there.
        this.dismiss();

        // アイテムのインデックス保持
        this.selectedItem = picIndex;

        // リスト表示文字列の設定
        String[] value = new String[]{
                context.getString(R.string.quality),
                context.getString(R.string.speed),
        };
        String title;

        if (trigger == 0) {
            // 画質選択
            title = context.getString(R.string.camera_quality);
        }
        // フレームレート選択
        else {
            title = context.getString(R.string.camera_frame_rate);
            // スピードの場合はリストパラメータの変更
            value = new String[]{
                    context.getString(R.string.high),
                    context.getString(R.string.middle),
                    context.getString(R.string.low)
            };
        }

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.dialog_camera_common_setting, null);
        // The note text is set only for frame rate; for quality the layout holding it is hidden
        // instead.
        TextView noteView = (TextView) dialogView.findViewById(R.id.text_view);

        // 画質選択の場合は注意文を非表示
        if (trigger == 0) {
            View indicator_layout = dialogView.findViewById(R.id.text_layout);
            indicator_layout.setVisibility(View.GONE);
        } else {
            // 速度の場合は注意文を表示
            noteView.setText(R.string.camera_speed_note);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_single_choice);
        for (String s : value) {
            adapter.add(s);
        }
        ListView listView = (ListView) dialogView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // position is the row index in value, e.g. 2 for the third frame-rate row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = position;
            }

        });

        // 選択中のアイテムをチェック
        listView.setItemChecked(picIndex, true);

        // The positive button gets the caller's listener as is; no negative button is added.
        this.dialog = new AlertDialog.Builder(context).
                setTitle(title).
                setView(dialogView).
                setPositiveButton(R.string.ok, listener).
                create();
    }

    public boolean isShowing() {
        // False once dismissed, because dismiss clears the reference.
        if (this.dialog != null) {
            return this.dialog.isShowing();
        } else {
            return false;
        }
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            // Cancelling fires any cancel listener; clearing the reference makes show do nothing
            // on this object afterwards.
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    /**
     * 選択中のアイテムを取得する
     *
     * @return 選択中のアイテムインデックス
     */
    public int getSelectedItem() {
        return this.selectedItem;
    }
}
