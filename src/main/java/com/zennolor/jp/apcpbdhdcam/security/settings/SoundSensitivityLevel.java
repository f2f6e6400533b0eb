package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One sound sensitivity choice: its row index in the choice dialog, its label resource and the
 * "soundsensitivity" value the camera takes. TABLE holds the rows in dialog order; it is static
 * and shared, so the screen clears it before filling it.
 */
public class SoundSensitivityLevel {

    public static final Table TABLE = new Table();

    final int index;
    final int labelResId;
    final int value;

    public SoundSensitivityLevel(int index, int labelResId, int value) {
        this.index = index;
        this.labelResId = labelResId;
        this.value = value;
    }

    public static class Table {
        private final List<SoundSensitivityLevel> levels = new ArrayList<>();

        public void clear() {
            levels.clear();
        }

        public void add(SoundSensitivityLevel level) {
            levels.add(level);
        }

        /**
         * An index with no row falls back to the hdcameras_normal label (as HdCameraModel.Registry).
         */
        public int getLabel(int index) {
            for (SoundSensitivityLevel level : levels) {
                if (level.index == index) {
                    return level.labelResId;
                }
            }
            return R.string.hdcameras_normal;
        }

        /**
         * An index with no row falls back to 1, the normal sensitivity.
         */
        public int getValue(int index) {
            for (SoundSensitivityLevel level : levels) {
                if (level.index == index) {
                    return level.value;
                }
            }
            return 1;
        }

        /**
         * -1 when no row has this value.
         */
        public int indexOfValue(int value) {
            for (SoundSensitivityLevel level : levels) {
                if (level.value == value) {
                    return level.index;
                }
            }
            return -1;
        }
    }
}
