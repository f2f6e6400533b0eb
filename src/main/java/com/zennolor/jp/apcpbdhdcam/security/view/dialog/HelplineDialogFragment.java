/*
 * Dialog fragment that builds one of two dialogs chosen by the ID given to setDialogId before it
 * is shown. ID 0 gives a helpline chooser: a single-choice list of two numbers with call and
 * cancel buttons that dismiss the fragment and pass BUTTON_POSITIVE or BUTTON_NEGATIVE to the
 * stored listener. ID 1 gives a notice alert with an OK button, and any other ID yields no dialog.
 * The chosen row stays in selectedIndex, which the listener reads back through getSelectedIndex.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

/**
 * 汎用アラートダイアログ
 * <p/>
 * 【概要】
 * 　アラートダイアログを表示する
 */
@Deprecated
@SuppressLint("ValidFragment")
public class HelplineDialogFragment extends DialogFragment {

    /** ダイアログID */
    private int dialogId = -1;

    /** ダイアログ選択結果リスナー */
    private DialogInterface.OnClickListener listener = null;

    /** 現在選択しているインデックス */
    private int selectedIndex = 0;

    /**
     * アラートダイアログを生成
     * <p/>
     * 【機能】
     * 　タイトル、メッセージをもつアラートダイアログを生成する
     * 【引数】
     * 　nTitleId    タイトルID
     * 　nMessageId   メッセージID
     * 　nPositiveButtonNameId  ボタン名のリソースID
     * 【戻り値】
     * 　生成AlertDialog
     */
    private Dialog createAlertDialog(int nTitleId, int nMessageId,
                                     int nPositiveButtonNameId) {
        // Each part is added only when its resource ID is non-zero, so passing 0 leaves out the
        // title, message or button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (nTitleId != 0) {
            builder.setTitle(getString(nTitleId));
        }
        if (nMessageId != 0) {
            builder.setMessage(getString(nMessageId));
        }
        if (nPositiveButtonNameId != 0) {
            // The button reports to the host activity, which must implement
            // DialogInterface.OnClickListener, or the cast throws ClassCastException while the
            // dialog is built.
            builder.setPositiveButton(getString(nPositiveButtonNameId),
                    (DialogInterface.OnClickListener) this.getActivity());
        }
        return builder.create();
    }

    /**
     * コンストラクタ
     */
    private HelplineDialogFragment() {
    }

    /**
     * インスタンス生成
     * <p/>
     * 【機能】
     * 　DialogFragmentを生成する
     * 【戻り値】
     * 　生成Fragment
     */
    public static HelplineDialogFragment newInstance() {

        HelplineDialogFragment frag = new HelplineDialogFragment();

        Bundle args = new Bundle();
        // The arguments Bundle stays empty; the dialog ID and listener come only from setDialogId.
        frag.setArguments(args);

        return frag;
    }

    private Dialog createHelplineDialog() {
        final Dialog dlg = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView, or it throws.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dlg.setContentView(R.layout.dialog_helpline);
        // Each row joins a label and its number with a line break and indent; selectedIndex 0
        // means the first row, 1 the second.
        String[] helplineNo = new String[2];
        helplineNo[0] = getString(R.string.call_helpline_uk) + ":\n    " + getString(R.string.call_helpline_uk_number);
        helplineNo[1] = getString(R.string.call_helpline_ireland) + ":\n    " + getString(R.string.call_helpline_ireland_number);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_helpline_list_item_single_choice, helplineNo);
        ListView listView = (ListView) dlg.findViewById(R.id.list_helpline);
        listView.setAdapter(adapter);
        // Checks the last chosen row when the dialog is rebuilt; selectedIndex starts at 0, so the
        // first row is checked by default.
        listView.setItemChecked(this.selectedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only records it; nothing is reported until a button is pressed.
                selectedIndex = position;
            }

        });
        dlg.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is dismissed first, then the listener is told which button was
                // pressed and can read the row through getSelectedIndex.
                dismiss();
                if (listener != null) {
                    listener.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dlg.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(dlg, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return dlg;
    }

    /**
     * ダイアログID保持
     * <p/>
     * 【機能】
     * 　ダイアログIDとリスナーを保持
     */
    public void setDialogId(int nId, DialogInterface.OnClickListener listener) {
        // Must run before the dialog is created, since onCreateDialog reads dialogId; the listener
        // is used only by the helpline dialog's buttons.
        this.dialogId = nId;
        this.listener = listener;
    }

    public int getDialogId() {
        return this.dialogId;
    }

    /**
     * ダイアログ生成
     * <p/>
     * 【機能】
     * 　保持しているダイアログIDのダイアログを生成して返す
     * 【戻り値】
     * 　生成したDialog。生成できない場合はnull
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CameraLogger.logTrace("[HOME_LOG] [" + this.getClass().getSimpleName() + "] DialogId:" + this.dialogId);
        Dialog dialog = null;
        // ID 0 returns early, so only the alert dialog below is made to ignore touches outside it.
        switch (this.dialogId) {
            case 0: {
                return createHelplineDialog();
            }

            case 1: {
                dialog = createAlertDialog(R.string.dialog_title_notice,
                        R.string.kakin_payment_overdue_alert,
                        R.string.ok);
                break;
            }

            // Unknown IDs, including the initial -1, leave dialog null, and null is returned.
            default: {
                break;
            }
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
