/*
 * A singleton that inflates a layout, fills its confirm_dialog_message TextView with a caption and
 * shows it in a two-button AlertDialog. The context and the result listener are static and
 * replaced on every getInstance or show call, so a listener only gets events from the most
 * recently shown dialog. The listener receives onBeforeShow before the dialog is built. A positive
 * click posts onConfirmed to the front of the main message queue after dismissal, and a negative
 * click calls onCancelled. dismiss closes a showing dialog and drops both the dialog and the
 * stored context.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * 確認ダイアログ。
 *
 */
public class ConfirmDialog {
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static ConfirmDialog instance;
    /**
     * Used to inflate layouts, build dialogs and resolve strings. It is overwritten by every
     * getInstance call and nulled by dismiss, so callers must call getInstance again before
     * showing another dialog after a dismiss.
     */
    private static Context appContext;
    /**
     * The button handlers read this static field at click time, so showing a second dialog
     * redirects the first dialog's clicks to the new listener.
     */
    private static ConfirmListener listener;

    private AlertDialog dialog;

    protected ViewManager controller = ViewManager.getInstance();
    /**
     * Title used by showDefaultDialog, whereas showClearListDialog always uses the clear-list
     * button string as its title.
     */
    private int titleResId = R.string.dialog_title;

    /**
     * コンストラクタ。
     * Singletonなので、直接呼び出さない。
     */
    private ConfirmDialog() {
    }

    /**
     * アプリ共通のコンテキストを登録する。
     * ダイアログをクローズする時に、保持したコンテキストを破棄する。
     *
     * @param context Context
     */
    static void setAppContext(Context context) {
        appContext = context;
    }


    /**
     * ダイアログの結果を受信するイベントリスナーを登録する。
     *
     * @param listener ConfirmListener
     */
    static void setListener(ConfirmListener listener) {
        ConfirmDialog.listener = listener;
    }

    /**
     * 本インスタンスを取得する。
     *
     * @param context Context
     * @return ConfirmDialog
     */
    public final static synchronized ConfirmDialog getInstance(
            Context context) {
        // The context is replaced even when the instance already exists, so the most recent
        // caller's context is used for the next dialog.
        appContext = context;

        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    /**
     * Acts only while the dialog is showing; a dialog already closed by a button click keeps its
     * reference and the stored context.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                setAppContext(null);
            }
        }
    }

    /**
     * 確認ダイアログへの情報を基に、表示を行う。
     *
     * @param layoutId 確認ダイアログのレイアウトリソースのId
     * @param caption ダイアログに表示するメッセージ文字列
     * @param btnCaptions ダイアログに表示するボタン表示文字列(positive, negative)2つ必須
     * @param listener ダイアログ操作の結果を受信するリスナ
     */
    public void showClearListDialog(int layoutId,
                                    String caption,
                                    String[] btnCaptions, ConfirmListener listener) {
        // The listener is registered before anything else so that onBeforeShow below and both
        // button handlers reach this caller.
        setListener(listener);
        // 拡張ダイアログ
        View dialogView = View.inflate(appContext, layoutId, null);
        TextView msgTv = (TextView) dialogView.findViewById(R.id.confirm_dialog_message);
        msgTv.setText(caption);
        ConfirmDialog.listener.onBeforeShow();
        dialog = new AlertDialog.Builder(appContext)
                .setTitle(R.string.button_clear_list)
                .setView(dialogView)
                .setPositiveButton(btnCaptions[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // if positive button is clicked.
                        controller.setConfirmed(false);
                        dialog.dismiss();

                        // メッセージキューの先頭に積んで通知する
                        Handler handler = new Handler();
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog.listener.onConfirmed();
                            }
                        });
                    }
                })
                .setNegativeButton(btnCaptions[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        // if negative button is clicked.
                        ConfirmDialog.listener.onCancelled();
                    }
                })
                .create();
        dialog.show();
    }

    /***
     * 確認ダイアログ表示
     */
    public void showClearListDialogWithMessageId(int layoutId, int msgId,
                                                 String[] btnCaptions, ConfirmListener listener) {
        // Resolves the message through the stored context and shows it with the default dialog
        // title.
        String msgStr = appContext.getString(msgId);
        showDefaultDialog(layoutId, msgStr, btnCaptions, listener);
    }

    /**
     * 確認ダイアログへの情報を基に、表示を行う。
     *
     * @param layoutId 確認ダイアログのレイアウトリソースのId
     * @param caption ダイアログに表示するメッセージ文字列
     * @param btnCaptions ダイアログに表示するボタン表示文字列(positive, negative)2つ必須
     * @param listener ダイアログ操作の結果を受信するリスナ
     */
    public void showDefaultDialog(int layoutId,
                                    String caption,
                                    String[] btnCaptions, ConfirmListener listener) {
        // Same flow as showClearListDialog, differing only in the title taken from titleResId.
        setListener(listener);
        // 拡張ダイアログ
        View dialogView = View.inflate(appContext, layoutId, null);
        TextView msgTv = (TextView) dialogView.findViewById(R.id.confirm_dialog_message);
        msgTv.setText(caption);
        ConfirmDialog.listener.onBeforeShow();
        dialog = new AlertDialog.Builder(appContext)
                .setTitle(titleResId)
                .setView(dialogView)
                .setPositiveButton(btnCaptions[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // if positive button is clicked.
                        controller.setConfirmed(false);
                        dialog.dismiss();

                        // メッセージキューの先頭に積んで通知する
                        Handler handler = new Handler();
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog.listener.onConfirmed();
                            }
                        });
                    }
                })
                .setNegativeButton(btnCaptions[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        // if negative button is clicked.
                        ConfirmDialog.listener.onCancelled();
                    }
                })
                .create();
        dialog.show();
    }

    /***
     * 確認ダイアログ表示
     */
    public void showDefaultDialogWithMessageId(int layoutId, int msgId,
                                                 String[] btnCaptions, ConfirmListener listener) {
        // Resolves the message through the stored context and shows it with the clear-list title.
        String msgStr = appContext.getString(msgId);
        showClearListDialog(layoutId, msgStr, btnCaptions, listener);
    }

    /**
     * このダイアログの操作結果を受け渡すリスナ。
     *
     */
    public interface ConfirmListener  {
        /**
         * Positiveボタンが押された場合に呼び出される。
         */
        void onConfirmed();

        /**
         * Negativeボタンが押された場合に呼び出される。
         */
        void onCancelled();

        /**
         * ダイアログを表示する前に呼び出される。
         */
        void onBeforeShow();
    }


}
