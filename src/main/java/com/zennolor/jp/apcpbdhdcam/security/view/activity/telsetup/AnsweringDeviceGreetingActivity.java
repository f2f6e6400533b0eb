/*
 * Drives greeting recording or playback, with the mode taken from
 * appController.getSecurityTamId(). onCreate binds the views, disables the button, calls
 * prepareGreeting and posts recordUserInteraction. That call enables the button from
 * isGreetingReady and shows the recording or playing title and image. captureFrame posts an mm:ss
 * elapsed-time update until an error has been shown, and showError opens a dialog whose OK or back
 * key returns to the greeting tab. Destroying the activity clears the tam id and selects
 * DISCONNECT.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class AnsweringDeviceGreetingActivity extends HdcamConnectBaseActivity implements View.OnClickListener
{
	private TextView titleText;
	private TextView timeText;
	private Button playButton;
	private ImageView recordingImage;
	private ImageView playingImage;
	/**
	 * This is set by showError. From then on, captureFrame stops updating the time text.
	 */
	private boolean errorShown;

	private void recordUserInteraction()
	{
		playButton.setEnabled(appController.isGreetingReady());
		// For any other id, the title and images stay as the layout defines them.
		switch(appController.getSecurityTamId())
		{
			case R.string.greeting_menu_record_greeting:
				titleText.setText(R.string.greeting_recording);
				recordingImage.setVisibility(View.VISIBLE);
				playingImage.setVisibility(View.GONE);
			break;

			case R.string.greeting_menu_check_greeting:
				titleText.setText(R.string.greeting_playing);
				recordingImage.setVisibility(View.GONE);
				playingImage.setVisibility(View.VISIBLE);
			break;

			default:
			break;
		}
	}

	@Override
	public void onTemperatureHelpClick()
	{
		// no required
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Both the down and up halves of a back press are consumed while the controller reports
		// the greeting dialog as shown, so neither half reaches the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && appController.isGreetingDialogShown())
			{
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && appController.isGreetingDialogShown())
			{
				return true;
			}
		}
		// Every other key event clears the restart flag before normal dispatch.
		appController.setRestartRequired(false);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onGeofenceToggled()
	{
		//no required
	}

	@Override
	public void onGeofenceEditClicked()
	{
		//no required
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The mode id is cleared and DISCONNECT is selected whenever this activity is destroyed.
		appController.clearSecurityTamId();
		appController.selectTab(UiEvent.DISCONNECT);
	}

	public void showError(int msgState)
	{
		appController.clearGreetingErrDialog2();
		int errorTextId;
		errorShown = true;
		// Message state 5 maps to error_string_17; any other value falls back to error_string_51.
		switch(msgState) {
			case 5:
				errorTextId = R.string.error_string_17;
				break;
			default:
				errorTextId = R.string.error_string_51;
				break;
		}
		String errorMessage = getString(errorTextId);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.greeting_menu_record_greeting))
								  .setMessage(errorMessage)
								  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  appController.setRestartRequired(false);
										  appController.setBackKeyInvalid(false);
										  appController.selectTab(UiEvent.START_ANS_DEV_GREETING);
									  }
								  }).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Back on the dialog does the same reset and tab switch as OK and consumes
						// the key. Other keys pass through.
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							appController.setRestartRequired(false);
							appController.setBackKeyInvalid(false);
							appController.selectTab(UiEvent.START_ANS_DEV_GREETING);
							return true;
						}
						return false;
					}
				}).create();
		// Outside touches cannot dismiss the dialog, so the user leaves it through OK or back,
		// which both return to the greeting tab.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void verifyLink() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				recordUserInteraction();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int menuId = v.getId();
		if(menuId != R.id.answering_device_greeting_button)
		{
			return;
		}
		// Each press prepares the greeting again. If the controller then reports no active
		// greeting, the stop event is sent. The button stays disabled until recordUserInteraction
		// re-enables it from isGreetingReady.
		appController.prepareGreeting();
		if(!appController.isGreetingActive())
		{
			appController.selectTab(UiEvent.SECURITY_STOP_GREETING);
		}
		playButton.setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setSetupTitle();
		setActionBarTitle(R.string.answering_device_menu_greeting);
		setContentView(R.layout.answering_device_greeting);
		titleText = (TextView) findViewById(R.id.text_play_record_title);
		timeText = (TextView) findViewById(R.id.text_play_record_time);
		playButton = (Button) findViewById(R.id.answering_device_greeting_button);
		recordingImage = (ImageView) findViewById(R.id.image_recording);
		playingImage = (ImageView) findViewById(R.id.image_playing);
		playButton.setOnClickListener(this);
		// The button stays disabled until the posted recordUserInteraction checks readiness.
		playButton.setEnabled(false);
		appController.prepareGreeting();
		errorShown = false;
		verifyLink();
	}

	@Override
	public void captureFrame()
	{
		logDebug(new Throwable(), "setTime");
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(!errorShown)
				{
					int seconds = appController.getElapsedSeconds();
					// Hours are split off and not shown. For example, 3725 seconds gives hours 1
					// with 125 left over, then minutes 2 and seconds 5, displayed as 02:05.
					int hours = seconds / 3600;
					seconds = seconds - (hours * 3600);
					int minutes = seconds / 60;
					seconds = seconds - (minutes * 60);
					timeText.setText(String.format("%02d:%02d", minutes, seconds));
				}
			}
		});
	}
}
