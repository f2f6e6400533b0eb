/*
 * Drives a chain of Sequence objects: run() calls each sequence's run() and follows the returned
 * next sequence until it gets null, stopping early when the network check fails. The last
 * sequence's Transition then sets the runner's state, which isReady() and isPaused() report to
 * callers, and that sequence is kept as current unless it terminated. customState is a value
 * stored and returned for callers, and run() never reads it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkStateAlt;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;

/**
 * シーケンスランナーです。
 */
public class SequenceRunner<S> {
    /**
     * Starts in STANDBY, so isReady() is true before the first run.
     */
    private RunnerState state = RunnerState.STANDBY;
    private Sequence currentSequence;
    private Pair2<S> customState;

    public SequenceRunner() {
    }

    public SequenceRunner(Pair2<S> state) {
        this.customState = state;
    }

    /**
     * True only when the mobile and WSS networks are connected and every base-station network is
     * connected; it is checked before each step.
     */
    private boolean isNetworkAvailable() {
        PairNetworkState mobile = (PairNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK);
        PairNetworkStateAlt connectionMobile = (PairNetworkStateAlt) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.WSS_NETWORK);
        MultiNetworkState bsNetwork = (MultiNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.BS_NETWORK);
        return mobile.isInStatus(NetworkState.Status2.CONNECTED) && connectionMobile.isInStatus(NetworkState.Status2.CONNECTED) && bsNetwork.isAllInStatus(NetworkState.Status2.CONNECTED);
    }

    public Pair2<S> getCustomState() {
        CameraLogger.logTrace("getCustomState.");
        return customState;
    }

    public void setCustomState(Pair2<S> customState) {
        CameraLogger.logTrace("setCustomState.");

        this.customState = customState;
    }

    /**
     * 開始する
     *
     * @param sequence 最初に実行するシーケンス
     */
    public void run(Sequence sequence) {
        Sequence next;

        state = RunnerState.ACTIVE;

        currentSequence = sequence;

        // Example: PushNoticeSequence shows a dialog and returns null with NEXT_DIALOG, so the
        // loop ends, sequence still points to it, and the runner goes to PAUSE.
        while (currentSequence != null) {
            // A network loss mid-chain marks the runner TERMINATED and leaves currentSequence on
            // the step that was about to run.
            if (!isNetworkAvailable()) {
                CameraLogger.logTrace("Network is unavailable." + currentSequence.getClass().getSimpleName() + " break.");
                state = RunnerState.TERMINATED;
                return;
            }
            next = currentSequence.run();
            currentSequence = next;
            // 最後に実行したシーケンスを保持する
            if (next != null) {
                sequence = next;
            }
        }

        // State was set to ACTIVE above; it reads TERMINATED here only if something changed it
        // during the loop, such as a nested run() on this runner.
        if (state == RunnerState.TERMINATED) {
            CameraLogger.logTrace("mState is TERMINATED.return.");

            return;
        } else if (sequence.getState() == Sequence.Transition.NONE) {
            CameraLogger.logTrace("lastSequence finish reason is NONE.");

        } else if (sequence.getState() == Sequence.Transition.TERMINATED) {
            CameraLogger.logTrace("lastSequence finish reason is TERMINATED.");

            // A terminated chain keeps no current sequence, because the loop already left
            // currentSequence null.
            state = RunnerState.TERMINATED;
            return;
        } else {
            CameraLogger.logTrace("lastSequence finish reason is Other.");

            state = RunnerState.PAUSE;
        }

        // Kept so that callers can reach the paused sequence through getCurrentSequence().
        currentSequence = sequence;
    }

    /**
     * シーケンスランナーの状態が（まだ|もう）動かしてもいいかを確認する
     *
     * @return 準備OKかそうじゃないか |true OK準備 |false 準備NG
     */
    public boolean isReady() {
        // ACTIVE and PAUSE both count as busy.
        return state == RunnerState.STANDBY || state == RunnerState.TERMINATED;
    }

    public boolean isPaused() {
        return state == RunnerState.PAUSE;
    }

    /** Drops the sequence kept after a paused or finished run. */
    public void clear() {
        currentSequence = null;
    }

    /** Back to STANDBY, so isReady() is true and a new run can start. */
    public void reset() {
        state = RunnerState.STANDBY;
    }

    public Sequence getCurrentSequence() {
        return currentSequence;
    }

    /**
     * SequenceRunner のインスタンスを提供します。
     */
    public interface RunnerProvider {
        /**
         * SequenceRunner のインスタンスを取得します。
         *
         * @return SequenceRunner のインスタンス
         */
        SequenceRunner getSequenceRunner();
    }

    enum RunnerState {
        STANDBY,
        ACTIVE,
        PAUSE,
        TERMINATED
    }
}
