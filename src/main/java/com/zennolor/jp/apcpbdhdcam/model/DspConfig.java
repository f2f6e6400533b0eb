/*
 * Keeps four call-audio gain offsets and persists them as key=value text in the app-private file
 * dsp.cfg. Callers work in integer steps from -2 to 2: setSpeakerVolume and setMicrophoneVolume
 * store 2 to the power of the step, the Sp setters store 10^(3·step/20), and the getters convert
 * back. load fills the fields from the file and save rewrites all four, so a change made through a
 * setter persists only after save succeeds.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

public class DspConfig {
    private static final String TAG = "DspConfig";

    private static final String FILENAME = "dsp.cfg";

    /**
     * Offset 1.0 corresponds to step 0 on both scales.
     */
    private static final double DEFAULT_OFFSET = 1.0;

    public static final String RX_VOLUME_OFFSET_KEY = "rx_volume_offset";
    public static final String TX_VOLUME_OFFSET_KEY = "tx_volume_offset";
    public static final String RX_VOLUME_OFFSET2_SP_KEY = "rx_volume_offset2_sp";
    public static final String TX_VOLUME_OFFSET2_SP_KEY = "tx_volume_offset2_sp";

    /**
     * Inclusive step range; the setters and the speaker and microphone getters map anything
     * outside it to step 0.
     */
    private static final int OFFSET_MIN = -2;
    private static final int OFFSET_MAX = 2;

    private String mPath;
    private double mRxVolumeOffset2Sp;
    private double mTxVolumeOffset2Sp;
    private double mRxVolumeOffset = DEFAULT_OFFSET;
    private double mTxVolumeOffset = DEFAULT_OFFSET;

    public DspConfig() {
        mPath = "";
        mRxVolumeOffset2Sp = DEFAULT_OFFSET;
        mTxVolumeOffset2Sp = DEFAULT_OFFSET;
    }

    /**
     * Steps of 3 dB: step 1 gives 10^0.15 ≈ 1.413, step -2 gives 10^-0.3 ≈ 0.501.
     */
    private double getOffset2FromVolume(int volume) {
        return Math.pow(10.0, (double)(volume * 3) / 20.0);
    }

    /**
     * Steps -2..2 give 0.25, 0.5, 1, 2 or 4.
     */
    private double getOffsetFromVolume(int volume) {
        return Math.pow(2.0, (double)volume);
    }

    /**
     * Base-2 log cast to int, truncating toward zero, so 3.0 yields 1; an offset of 0 gives
     * -Infinity, which casts to Integer.MIN_VALUE, and a negative offset gives NaN, which casts to
     * 0.
     */
    private int getVolumeFromOffset(double offset) {
        return (int)(Math.log(offset) / Math.log(2.0));
    }

    /**
     * Rounds instead of truncating, so a value saved with six decimals such as 1.412538 still maps
     * back to 1.
     */
    private int getVolumeFromOffset2(double offset) {
        return (int)Math.round(20.0 * Math.log10(offset) / 3.0);
    }

    private void logD(String format, Object... args) {
        Log.d(TAG, String.format(Locale.ENGLISH, format, args));
    }

    private void logW(String format, Object... args) {
        Log.w(TAG, String.format(Locale.ENGLISH, format, args));
    }

    /**
     * Falls back to defaultValue and logs a warning when the text is not a number, so one bad line
     * resets only that key.
     */
    private double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            logW("%s cannot be parsed as double value. Use %f instead.",
                    value, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Splits at the first '=' and trims both sides, so "a = b=c" gives ("a", "b=c"); lines without
     * '=', such as the [global] header, yield null and are skipped by load.
     */
    private Pair<String, String> parseKeyValue(String line) {
        int index = line.indexOf('=');
        if (index == -1) {
            return null;
        }
        return Pair.create(line.substring(0, index).trim(),
                line.substring(index + 1).trim());
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator so Double.parseDouble in load can read the
     * values back.
     */
    private void writeLine(Writer writer, String format, Object... args) throws IOException {
        writer.write(String.format(Locale.ENGLISH, format, args) + "\n");
    }

    /**
     * Converts the stored tx offset back to a step and reports 0 for anything outside -2..2, such
     * as a file value of 8.0 (step 3).
     */
    public int getMicrophoneVolume() {
        int volume = getVolumeFromOffset(mTxVolumeOffset);
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        return volume;
    }

    /**
     * Unlike the speaker and microphone getters this applies no range check, so a file value of
     * 10.0 reports round(6.67) = 7.
     */
    public int getSpRxVolumeOffset() {
        return getVolumeFromOffset2(mRxVolumeOffset2Sp);
    }

    public int getSpTxVolumeOffset() {
        return getVolumeFromOffset2(mTxVolumeOffset2Sp);
    }

    public int getSpeakerVolume() {
        int volume = getVolumeFromOffset(mRxVolumeOffset);
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        return volume;
    }

    /**
     * Resets the rx and tx offsets to 1.0 before reading, so keys absent from the file fall back
     * to the default, while the two Sp offsets keep their previous values unless the file lists
     * them. Unknown keys are ignored and a later duplicate key overwrites an earlier one.
     */
    public boolean load(Context context) {
        FileInputStream in = null;
        InputStreamReader inr = null;
        BufferedReader br = null;
        mRxVolumeOffset = DEFAULT_OFFSET;
        mTxVolumeOffset = DEFAULT_OFFSET;
        try {
            in = context.openFileInput(FILENAME);
            inr = new InputStreamReader(in, "UTF-8");
            br = new BufferedReader(inr);
            for (;;) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                Pair<String, String> pair = parseKeyValue(line);
                if (pair == null) {
                    continue;
                }
                String key = pair.first;
                String value = pair.second;
                if (RX_VOLUME_OFFSET_KEY.equals(key)) {
                    mRxVolumeOffset = parseDouble(value,DEFAULT_OFFSET);
                } else if (TX_VOLUME_OFFSET_KEY.equals(key)) {
                    mTxVolumeOffset = parseDouble(value,DEFAULT_OFFSET);
                } else if (RX_VOLUME_OFFSET2_SP_KEY.equals(key)) {
                    mRxVolumeOffset2Sp = parseDouble(value,DEFAULT_OFFSET);
                } else if (TX_VOLUME_OFFSET2_SP_KEY.equals(key)) {
                    mTxVolumeOffset2Sp = parseDouble(value,DEFAULT_OFFSET);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is not treated as an error: all four offsets become 1.0 and load
            // reports success.
            logD("File '%s' does not exist.  Use default offset %f.", 
                    mPath, DEFAULT_OFFSET);
            mRxVolumeOffset = DEFAULT_OFFSET;
            mTxVolumeOffset = DEFAULT_OFFSET;
            mRxVolumeOffset2Sp = DEFAULT_OFFSET;
            mTxVolumeOffset2Sp = DEFAULT_OFFSET;
            return true;
        } catch (IOException e) {
            // A read failure also restores all four defaults but returns false.
            logW("File '%s' cannot not be read.  Use default offset %f.", 
                    mPath, DEFAULT_OFFSET);
            mRxVolumeOffset = DEFAULT_OFFSET;
            mTxVolumeOffset = DEFAULT_OFFSET;
            mRxVolumeOffset2Sp = DEFAULT_OFFSET;
            mTxVolumeOffset2Sp = DEFAULT_OFFSET;
            return false;
        } finally {
            // Closing the outermost wrapper also closes the streams it wraps, so only one of the
            // three needs closing.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            } else if (inr != null) {
                try {
                    inr.close();
                } catch (IOException e) {
                }
            } else if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public boolean save(Context context) {
        FileOutputStream out = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            // MODE_PRIVATE replaces any existing file rather than appending to it.
            out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(out, "UTF-8");
            bw = new BufferedWriter(osw);
            // The header has no '=', so load skips it.
            writeLine(bw, "[global]");
            writeLine(bw, "%s=%f", RX_VOLUME_OFFSET_KEY, mRxVolumeOffset);
            writeLine(bw, "%s=%f", TX_VOLUME_OFFSET_KEY, mTxVolumeOffset);
            writeLine(bw, "%s=%f", RX_VOLUME_OFFSET2_SP_KEY, mRxVolumeOffset2Sp);
            writeLine(bw, "%s=%f", TX_VOLUME_OFFSET2_SP_KEY, mTxVolumeOffset2Sp);
            // Closing here flushes the buffer inside the try, so a failed write reaches the catch
            // and returns false; the second close in finally then has no further effect.
            bw.close();
        } catch (IOException e) {
            logW("Error occured for writing file '%s': %s",
                    mPath, e);
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            } else if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                }
            } else if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Out-of-range steps become 0, i.e. offset 1.0: a step of 3 stores 1.0, while a step of 2
     * stores 4.0.
     */
    public void setMicrophoneVolume(int volume) {
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        mTxVolumeOffset = getOffsetFromVolume(volume);
    }

    /**
     * Step 1 stores about 1.413 in the rx Sp offset; out-of-range steps store 1.0.
     */
    public void setSpRxVolumeOffset(int volume) {
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        mRxVolumeOffset2Sp = getOffset2FromVolume(volume);
    }

    public void setSpTxVolumeOffset(int volume) {
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        mTxVolumeOffset2Sp = getOffset2FromVolume(volume);
    }

    public void setSpeakerVolume(int volume) {
        if (volume < OFFSET_MIN || volume > OFFSET_MAX) {
            volume = 0;
        }
        mRxVolumeOffset = getOffsetFromVolume(volume);
    }
}
