package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

/**
 * Operations on the sequence runner of a {@link SequenceRunner.RunnerProvider} (the home activity).
 */
public final class SequenceHelper {
    private final SequenceRunner runner;

    private SequenceHelper(SequenceRunner runner) {
        this.runner = runner;
    }

    public static SequenceHelper from(SequenceRunner.RunnerProvider provider) {
        return new SequenceHelper(provider.getSequenceRunner());
    }

    /** The sequence the runner kept (paused or last run) is dropped. */
    public void clear() {
        runner.clear();
    }

    /** The runner is ready to run again. */
    public void reset() {
        runner.reset();
    }
}
