/*
 * Dialog fragment showing a NumberPicker whose rows are the strings given to setItems, starting at
 * the index from setSelectedIndex. Turning the picker updates selectedIndex, and the OK button
 * reports to the host activity, which then reads the choice through getSelectedIndex. Both setters
 * must be called before the dialog is created.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.Arrays;

/**
 * 項目ピッカーダイアログをつかさどるクラス
 *
 * @see android.app.DialogFragment
 */
@Deprecated
public class ItemPickerDialogFragment extends DialogFragment implements
        DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {

    /**
     * A copy of the caller's array, so later changes to that array do not alter the picker.
     */
    private String items[];
    private int selectedIndex;

    /**
     * コンストラクタ
     * <p/>
     * {@link #newInstance()}を使用し、Fragmentを再生成してください。
     */

    public ItemPickerDialogFragment() {

    }

    /**
     * ピッカーダイアログを生成
     * <p/>
     * 【機能】
     * 　タイトルと項目ピッカーをもつダイアログを生成する
     * 【引数】
     * 　nTitleId    タイトルID
     * 　messageId  ボタン名のリソースID
     * 【戻り値】
     * 　生成AlertDialog
     */
    private Dialog createPickerDialog(int nTitleId, int messageId) {
        View pickerView = getActivity().getLayoutInflater().inflate(
                R.layout.item_picker, null, false);
        NumberPicker picker = (NumberPicker) pickerView
                .findViewById(R.id.item_picker);
        // The displayed strings and the highest value come from one array, e.g. three items give
        // values 0 to 2; a null array throws here, and an empty one makes setMaxValue(-1) throw.
        picker.setDisplayedValues(items);
        picker.setMaxValue(items.length - 1);
        picker.setMinValue(0);
        picker.setValue(selectedIndex);
        // Only the index is kept; the chosen string is items[selectedIndex].
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedIndex = newVal;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(nTitleId));
        // The button reports to the host activity, which must implement
        // DialogInterface.OnClickListener, or the cast throws ClassCastException.
        builder.setPositiveButton(getString(messageId),
                (DialogInterface.OnClickListener) this.getActivity());
        builder.setView(pickerView);

        return builder.create();
    }

    /**
     * インスタンス生成
     * <p/>
     * 【機能】
     * 　DialogFragmentを生成する
     * 【戻り値】
     * 　生成Fragment
     */
    public static ItemPickerDialogFragment newInstance() {

        ItemPickerDialogFragment frag = new ItemPickerDialogFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    /**
     * ダイアログのアイテム選択状況を設定
     *
     * @param selectedIndex アイテム選択状況
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * ダイアログのアイテムを設定
     *
     * @param items アイテムの配列
     */
    public void setItems(String[] items) {
        // Arrays.copyOf throws NullPointerException for a null array.
        this.items = Arrays.copyOf(items, items.length);
    }

    /**
     * ダイアログのアイテム選択状況を取得
     *
     * @return selectedIndex アイテム選択状況
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * ダイアログ生成
     * <p/>
     * 【機能】
     * 　項目選択ダイアログを生成する
     * 【戻り値】
     * 　生成したDialogインスタンス
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title and button text are fixed here; only the items and start index come from callers.
        Dialog dialog = createPickerDialog(R.string.settings_menu_ring_count, R.string.ok);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false lets every key fall through to the default handling.
        return false;
    }

}
