/*
 * Wraps an AlertDialog with two sliders, speaker volume and microphone sensitivity, each with a
 * text view showing its current value. Slider progress runs 0 to 4 and maps to a volume of -2 to
 * +2, so setters clamp and shift the requested value and getters shift it back. The dialog is
 * built once in the constructor; Cancel cancels it and the caller's listener receives the OK
 * click. After dismiss the dialog reference is cleared, so show does nothing on that instance
 * again.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

public class VolumeDialog implements SeekBar.OnSeekBarChangeListener {

    /** 設定画面でこのダイアログを識別するタグ */
    public enum SettingKey {
        SET003_SETTING_DEVICE_VOLUME
    }

	private AlertDialog dialog;

	private SeekBar speakerSlider;

	private SeekBar microphoneSlider;

	private TextView speakerValue;

	private TextView microphoneValue;

	/**
	 * Maps a slider to its value label by identity; any other slider gives null, and
	 * updateValueText then leaves the text alone.
	 */
	private TextView getValueView(SeekBar slider) {

		if (slider == speakerSlider) {
			return speakerValue;
		} else if (slider == microphoneSlider) {
			return microphoneValue;
		}

		return null;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param okListener
	 *            OKボタンクリック時のイベントリスナー
	 */
	public VolumeDialog(Context context, DialogInterface.OnClickListener okListener) {

		// Dialogを構築する
		buildDialog(context, okListener);
	}

	/**
	 * AlertDialogを構築します
	 * 
	 * @param context
	 *            コンテキスト
	 * @param okListener
	 *            OKボタンクリック時のイベントリスナー
	 */
	private void buildDialog(Context context, DialogInterface.OnClickListener okListener) {

		// 二重に表示しないようにキャンセルする
		dismiss();

		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.dialog_volume, null);

		// スピーカーの音量を示すスライダ
		SeekBar speakerSlider = (SeekBar) view.findViewById(R.id.speaker_slider);

		// スピーカーの音量を示すView
		TextView speakerValue = (TextView) view.findViewById(R.id.speaker_value);

		// マイクの感度を示すスライダ
		SeekBar microphoneSlider = (SeekBar) view.findViewById(R.id.microphone_slider);

		// マイク感度を示すView
		TextView microphoneValue = (TextView) view.findViewById(R.id.microphone_value);

		// 最大値をセット
		int max = 4;
		// A max of 4 gives five steps, progress 0 to 4, matching volumes -2 to +2.
		speakerSlider.setMax(max);
		speakerSlider.setOnSeekBarChangeListener(this);

		microphoneSlider.setMax(max);
		microphoneSlider.setOnSeekBarChangeListener(this);

		// AlertDialog
		//@formatter:off
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(R.string.hdcameras_mobile_device_volume)
			.setView(view)
			.setNegativeButton(R.string.hdcameras_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setPositiveButton(R.string.hdcameras_ok, okListener)
			;
		
		//@formatter:on

		dialog = builder.create();

		this.speakerSlider = speakerSlider;
		this.microphoneSlider = microphoneSlider;
		this.speakerValue = speakerValue;
		this.microphoneValue = microphoneValue;
	}

	/**
	 * スライダの値をTextViewに表示します
	 * 
	 * @param slider
	 */
	private void updateValueText(SeekBar slider) {

		// 値を表示するView
		TextView view = getValueView(slider);

		if (view == null) {
			return;
		}

		// スライダの値を取得
		int progress = progressToVolume(slider.getProgress());

		// 実際の音量(文字列)
		String progressStr = String.valueOf(progress);

		// Only positive values get a sign: progress 3 shows "+1", progress 2 shows "0", progress 0
		// shows "-2".
		if (progress > 0) {
			progressStr = "+" + progressStr;
		}

		view.setText(progressStr);
	}

	private int progressToVolume(int progress) {
		// Shifts progress 0..4 down to volume -2..+2.
		return progress - 2;
	}

	private int volumeToProgress(int volume) {
		// Out-of-range volumes are clamped: 5 becomes 2 and then progress 4, while -1 becomes
		// progress 1.
		if (volume < -2) {
			volume = -2;
		} else if (volume > 2) {
			volume = 2;
		}

		return volume + 2;
	}

	/**
	 * スピーカーの音量値を取得します
	 * 
	 * @return
	 */
	public int getSpeakerVolume() {
		return progressToVolume(speakerSlider.getProgress());
	}

	/**
	 * スピーカーの音量値をセットします
	 * 
	 * @param value
	 */
	public void setSpeakerVolume(int value) {
		value = volumeToProgress(value);
		speakerSlider.setProgress(value);
		// The label is refreshed here as well, because setProgress reports a change only when the
		// value differs, so setting the current value would not update the text.
		updateValueText(speakerSlider);
	}

	/**
	 * マイクの感度値を取得します
	 * 
	 * @return
	 */
	public int getMicrophoneVolume() {
		return progressToVolume(microphoneSlider.getProgress());
	}

	/**
	 * マイクの感度値をセットします
	 * 
	 * @param value
	 */
	public void setMicrophoneVolume(int value) {
		value = volumeToProgress(value);
		microphoneSlider.setProgress(value);
		updateValueText(microphoneSlider);
	}

	/**
	 * ダイアログを表示します
	 */
	public void show() {
		// Does nothing after dismiss, since dismiss clears the dialog field.
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * ダイアログを非表示にします
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.cancel();
			// Clearing the field makes later show and dismiss calls no-ops.
			dialog = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// All three slider callbacks refresh the label, so it follows both drags and values set
		// through the setters.
		updateValueText(seekBar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		updateValueText(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateValueText(seekBar);
	}
}
