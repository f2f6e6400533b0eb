/*
 * Runs a sequence of Runnables one after another on an AsyncTask background thread, with a spinner
 * ProgressDialog that the user cannot cancel. execute starts a new ProgressTask after cancelling
 * any previous one. The task runs each Runnable in order, publishes its index as progress, and on
 * normal completion closes the dialog, runs the onDone callback on the UI thread and clears the
 * busy flag. show, hide and close drive the dialog separately, while the task only re-shows it
 * during progress updates when the ViewManager reports progress mode. Cancellation is checked
 * between Runnables, never inside one.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * バックグラウンド処理の進捗をProgressDialogで表示するもの。
 *
 */
public class AsyncDialog {
    private final Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Set true when the background loop starts and reset only in finish, which runs on normal
     * completion and not when the task is cancelled.
     */
    private boolean busy = false;


    private ProgressTask task;

    /**
     * True from the start of the background loop until every Runnable has finished; a cancelled
     * loop returns before clearing it.
     */
    private boolean running;

    private final int maxProgress;
    private final int messageResId;

    /**
     * Shared ViewManager singleton that is told about cancellation and decides both the transfer
     * mode and whether progress updates show the dialog.
     */
    protected ViewManager controller = ViewManager.getInstance();


    /**
     * コンストラクタ
     *
     * @param activity activity
     * @param maxProgress progressの最大値
     * @param messageResId dialogのメッセージのリソースid
     */
    public AsyncDialog(Activity activity, int maxProgress, int messageResId) {
        this.activity = activity;
        this.maxProgress = maxProgress;
        this.messageResId = messageResId;
    }

    @SuppressWarnings("deprecation")
    private ProgressDialog createProgressDialog2() {
        ProgressDialog dialog = new ProgressDialog(activity);

        dialog.setIndeterminate(true);

        // プログレスバー表示スタイルを設定する
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setCanceledOnTouchOutside(false);

        // キャンセル不可にする
        dialog.setCancelable(false);

        // progress の最大値を設定する
        dialog.setMax(maxProgress);

        // インジケータの画像を設定する
        Drawable drawable = activity.getResources().getDrawable(R.drawable.custom_progress_normal);
        if (drawable != null) {
            dialog.setIndeterminateDrawable(drawable);
        }
        else {
            Log.e("AsyncDialog", "createProgressDialog() - custom_progress_nomal resource failed.");
        }

        return dialog;
    }

    /**
     * 引数のrunnableをバックグラウンドで順次実行する。
     * 実行中のタスクがあればキャンセルする。
     *
     * @param onDone 実行し終わった後に実行されるRunnable
     * @param tasks 順次実行するrunnable
     */
    public void execute(Runnable onDone, Runnable... tasks) {
        // The old task is cancelled with interruption, and its loop stops at its next isCancelled
        // check, so at most the Runnable it is currently running completes.
        if (task != null) {
            task.cancel(true);
        }

        task = new ProgressTask(onDone);
        task.execute(tasks);
    }


    /**
     * 実行中のタスクをキャンセルする。
     *
     * @return true:キャンセルできた false:できなかった
     */
    public boolean cancel2() {
        if (task == null) {
            return false;
        }


        // Cancelling without interruption lets the current Runnable finish; the loop then stops at
        // its next check, and AsyncTask calls onCancelled instead of onPostExecute. The result is
        // false when the task has already completed or was already cancelled.
        boolean result = task.cancel(false);
        Log.d("TEST", "cancel() called. result=" + result);
        return result;
    }


    /**
     * 何らかの処理を行っているかどうかを返す
     *
     * @return true:処理中、false:処理なし
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * タスクの進捗を表示する。
     */
    public void show() {
        // The first call builds the dialog. Later calls dismiss the existing one first, so the
        // isShowing check below is false and the dialog is shown again with the refreshed message.
        if (progressDialog == null) {
            progressDialog = createProgressDialog2();
        }
        else {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(activity.getText(messageResId));
        if (progressDialog != null && !progressDialog.isShowing()) {
            Log.d("AsyncDialog", "ProgressDialog.show() called.");
            progressDialog.show();
        }
    }

    /**
     * タスクの進捗を終わる。
     */
    public void close() {
        // The reference is dropped so the next show builds a fresh dialog, unlike hide, which
        // keeps it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }


    /**
     * Keeps the dialog instance so show or a later progress update can display it again.
     */
    public void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * The AsyncTask callbacks at the bottom only delegate to the named helper methods above them.
     */
    private class ProgressTask extends AsyncTask<Runnable, Integer, Integer> {

        final Runnable onDone;


        public ProgressTask(Runnable onDone) {
            this.onDone = onDone;
        }

        /**
         * Runs on the background thread. A null array returns at once without setting busy, and
         * onPostExecute still runs finish afterwards.
         */
        protected Integer runTasks(Runnable... tasks) {
            if (tasks == null) {
                return null;
            }

            busy = true;

            running = true;

            // 処理を実行する
            for (int i = 0; i < tasks.length; i++) {
                Log.d("TEST", "doInBackground called. [" + i + "]");
                // With three tasks and a cancel during task 0, task 0 completes, this check before
                // task 1 notifies the controller, deletes the transfer resources when the mode is
                // SEND_ALL, and tasks 1 and 2 never run.
                if (isCancelled()) {
                    // cancel
                    controller.onTaskCancelled();
                    if (controller.getTransferMode() == ViewManager.DispatchMode.SEND_ALL) {
                        Log.d("TEST", "ModalDialogAsyncTask cancel!.");
                        ModelInterface.getInstance().deleteDataTransferResources();
                    }
                    return null;
                }

                tasks[i].run();

                // Publishes the zero-based index of the Runnable just completed, so after the last
                // of n tasks the value is n-1.
                publishProgress(i);
            }

            running = false;

            return null;
        }

        protected void handleCancelled(Integer result) {
            Log.d("TEST", "onCancelled(result) called. result=" + result);
            super.onCancelled(result);
        }

        protected void updateProgress(Integer... values) {
            // progress の実際の値を設定する
            if (progressDialog != null && controller.isProgress2()) {
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                progressDialog.setProgress(values[0]);
            }
        }

        /**
         * Runs on the UI thread after normal completion. The dialog is cancelled but its reference
         * is kept, and onDone runs before busy is cleared, so isBusy still returns true inside
         * onDone.
         */
        protected void finish(Integer result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            if (onDone != null) {
                onDone.run();
            }

            busy = false;
        }

        /*
         * asynctask virtual methods impl.
         */

        @Override
        protected Integer doInBackground(Runnable... tasks) {
            return runTasks(tasks);
        }

        @Override
        protected void onCancelled() {
            Log.d("TEST", "onCancelled() called.");
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Integer result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finish(result);
        }

        @Override
        protected void onPreExecute() {
            Log.d("TEST", "onPreExecute() called.");
            // nothing to do.
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }


    }

}
