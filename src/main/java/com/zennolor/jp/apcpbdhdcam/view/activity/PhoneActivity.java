/*
 * Drives the in-call screen: it shows the caller's picture, name, number and status message, and a
 * button panel for the incoming, calling, talking, closing/busy and lock-holding states. Button
 * presses and menu picks go to appController as UiEvent values. Controller callbacks, onResume and
 * stopThrottle call selectView, which posts updateView to handler so that drawing happens in queue
 * order. updateView chooses the call info, fills the message and caller details, sets up the
 * buttons, then has updateCallControls toggle the seven panel layouts and invalidates the options
 * menu. A proximity wake lock is taken while calling or talking and released when a call comes in,
 * during lock holding and on destroy. Picking a contact comes back through onActivityResult, which
 * either dials the contact's only number or shows a number-selection dialog kept in
 * selectNumberDialog.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.DISCONNECTED_REASON;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.view.manager.CallState;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

/**
 * Implements View.OnClickListener, so the single onClick method handles all fifteen buttons
 * registered in onCreate.
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Numbers listed in the selection dialog, in the same order as its items, so the index the
     * dialog reports picks the matching entry here.
     */
    private List<CallLogData> callLogList;
    /**
     * Screen last drawn by updateView. onCreate and onResume reset it to START_DIAL, which
     * updateView never draws, so the next drawing counts as a change and resets pstnState.
     */
    private ScreenId currentState;
    /**
     * Not null while a multi-number dialog exists. onResume shows it again, getActionBarTitleView
     * cancels and clears it, and choosing an item clears it.
     */
    private AlertDialog selectNumberDialog;
    /**
     * Null whenever the proximity lock is not held. getActionBarIcon creates it only while null,
     * and stopBlinkTimer releases it and sets it back to null.
     */
    private PowerManager.WakeLock proximityWakeLock;
	/**
	 * The seven panels whose visibility updateCallControls sets together on every drawing.
	 */
	private LinearLayout talkingLayout, holdTextLayout, 
        pstnLayout, intercomLayout, incomingLayout,
        closingLayout, holdingLayout;

    private Button lineEndButton, lineDialerButton;
    private ImageView lineDialerIcon;
    private TextView lineDialerText;
    private Button lineSpeakerButton;
    private ImageView lineSpeakerIcon;
    private TextView lineSpeakerText;
    private Button lineMuteButton;
    private ImageView lineMuteIcon;
    private TextView lineMuteText;
    private Button lineHoldButton, lineRecallButton;
    private ImageView lineRecallIcon;
    private Button intercomEndButton, intercomSpeakerButton;
    private ImageView intercomSpeakerIcon;
    private TextView intercomSpeakerText;
    private Button intercomCallButton;
    private ImageView intercomCallIcon;
    private TextView intercomCallText;
    private Button intercomMuteButton;
    private ImageView intercomMuteIcon;
    private TextView intercomMuteText;
    private Button incomingEndButton;
    private ImageView incomingEndIcon;
    private TextView incomingEndText;
    private Button incomingCallButton;
    private ImageView incomingCallIcon;
    private TextView incomingCallText;
    private Button closingEndButton, closingCallButton;
    private ImageView closingCallIcon;
    private TextView closingCallText;
    private Button holdingCallButton;
    private ImageView holdingCallIcon;
    private TextView holdingCallText;
	/**
	 * Shows a contact photo, a talk-state icon or the draw_02_070 placeholder, set by
	 * loadContactPhoto, updateTalkStateIcon and updateRemoteInfo.
	 */
	private ImageView callerImage;
	private TextView messageText, messageNameText, messageNumberText;

    /**
     * Returns an empty string rather than null when callInterface has no PsInfo for the id, so the
     * result can go straight into a TextView.
     */
    private String getPsDisplayName(String pId) {
        PsInfo info = callInterface.getPsInfo(pId);
        if (null == info) {
            return "";
        }else{
            return info.getViewPsName(this);
        }
    }

    /**
     * Asks modelInterface for the contact's photo row id, where -1 means there is none. It reads
     * that Data row's DATA15 blob and decodes it into a bitmap. When the id is -1, the cursor is
     * null or empty, the blob is null, or the id cannot be parsed, the method falls through to the
     * draw_02_070 placeholder at the end.
     */
    private void loadContactPhoto(long id) {
        long photoId = modelInterface.getContactPhotoId(id);
        if (photoId != -1) {
            Cursor cursor = null;
            byte[] photoData = null;
            try {
                // The id goes through Integer.parseInt. An id above Integer.MAX_VALUE, such as
                // 3000000000, throws NumberFormatException, which is logged below and leads to the
                // placeholder image.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Integer.parseInt(String.valueOf(photoId)));
                String[] projection = {ContactsContract.Data.DATA15};
                cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        photoData = cursor.getBlob(0);
                    }
                }
                if (photoData != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                    callerImage.setImageBitmap(bitmap);
                    // Returning here skips the placeholder assignment at the end of the method.
                    // The finally block still closes the cursor.
                    return;
                }
            } catch (NumberFormatException e) {
                logError(new Throwable(), "Illegal Arguments Error: photoId=" + photoId + " String.valueOf(photoId)=" + String.valueOf(photoId));
            } finally {
                // The finally block closes the cursor on the early return, on the exception path
                // and on the fall-through path alike.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
	    callerImage.setImageResource(R.drawable.draw_02_070);
    }

    /**
     * Chooses the caller image from the talk state. PSTN loads a contact photo, using the
     * call-waiting contact id while a call is waiting. INTERCOM shows draw_02_072 when the
     * answering-machine flag is set and the screen is not PHONE_INCOMING, and draw_02_068
     * otherwise. CONF shows draw_02_069. Any other state is logged and the image is left
     * unchanged.
     */
    private void updateTalkStateIcon(CallInfo callInfo) {
        int id;
        switch (callInfo.getTalkState()) {
            case PSTN:
                long cId;
                if (appController.isCallWaiting()) {
                    cId = callInfo.getCallWaitingContactId();
                } else {
                    cId = callInfo.getContactsId();
                }
                loadContactPhoto(cId);
                // Returns instead of breaking, because loadContactPhoto has already set the image
                // and the shared setImageResource below must not overwrite it.
                return;
            case INTERCOM:
                if (callInfo.isTamAccessFlag() &&
                        (appController.getScreenState() != ScreenId.PHONE_INCOMING)) {
                    // Telephone answering machine
                    id = R.drawable.draw_02_072;
                } else {
                    // Intercom
                    id = R.drawable.draw_02_068;
                }
                break;
            case CONF:
                id = R.drawable.draw_02_069;
                break;
            default:
                logError(new Throwable(), "[setImageResource]Illegal Arguments: talkState=" + callInfo.getTalkState());
                return;
        }
	    callerImage.setImageResource(id);
    }

	/**
	 * Posts the drawing to handler instead of drawing now, so updateView runs later. Several calls
	 * queue up and draw in the order they were made.
	 */
	private void selectView(final ScreenId key) {
        DebugLog.d(new Throwable(), "selectView called. key:" + key);
		handler.post(new Runnable() {
			@Override
			public void run() {
                updateView(key);
			}
		});
	}

    /**
     * Works out a visibility for every one of the seven layouts, then applies them all at once.
     * Java requires each path that reaches the setVisibility calls to assign all seven variables.
     * On a null callInfo for calling, talking, closing or busy, on an unknown talk state, or on an
     * unknown key, it returns before touching any layout, so the previous panels stay shown.
     */
    private void updateCallControls(ScreenId key, CallInfo callInfo) {
        int visibilityTalking, visibilityHoldText, visibilityPstn,
                visibilityIntercom, visibilityIncoming, visibilityClosing, visibilityHolding;
        switch (key) {
            case PHONE_INCOMING:
                visibilityPstn = View.INVISIBLE;
                visibilityIntercom = View.INVISIBLE;
                visibilityClosing = View.INVISIBLE;
                visibilityHolding = View.INVISIBLE;

                visibilityTalking = View.VISIBLE;
                visibilityHoldText = View.INVISIBLE;
                visibilityIncoming = View.VISIBLE;
                break;
            case PHONE_CALLING:
            case PHONE_CALLING_PRE:
            case PHONE_TALKING:
                // Returning here leaves every layout as it was on the last successful drawing.
                if (null == callInfo) {
                    return;
                }
                switch (callInfo.getTalkState()) {
                    // PSTN falls through into CONF, so ordinary line calls and conferences share
                    // the pstn button panel.
                    case PSTN:
                        // Public
                    case CONF:
                        // Conference
                        visibilityIntercom = View.INVISIBLE;
                        visibilityIncoming = View.INVISIBLE;
                        visibilityClosing = View.INVISIBLE;
                        visibilityHolding = View.INVISIBLE;

                        visibilityTalking = View.VISIBLE;
                        visibilityHoldText = View.INVISIBLE;
                        visibilityPstn = View.VISIBLE;
                        break;
                    case INTERCOM:
                        // Intercom
                        visibilityPstn = View.INVISIBLE;
                        visibilityIncoming = View.INVISIBLE;
                        visibilityClosing = View.INVISIBLE;
                        visibilityHolding = View.INVISIBLE;

                        visibilityTalking = View.VISIBLE;
                        visibilityHoldText = View.INVISIBLE;
                        visibilityIntercom = View.VISIBLE;
                        break;
                    default:
                        logError(new Throwable(), "[setVisibility]Illegal Arguments: talkState=" + callInfo.getTalkState());
                        return;
                }
                break;
            // Lock holding hides the talking area, including the caller details, and shows only
            // the hold text and the holding panel.
            case PHONE_LOCK_HOLDING:
                visibilityPstn = View.INVISIBLE;
                visibilityIntercom = View.INVISIBLE;
                visibilityIncoming = View.INVISIBLE;
                visibilityClosing = View.INVISIBLE;
                visibilityHolding = View.VISIBLE;

                visibilityTalking = View.INVISIBLE;
                visibilityHoldText = View.VISIBLE;
                break;
            case PHONE_CLOSING:
            case PHONE_BUSY:
                if (null == callInfo) {
                    return;
                }
                // For a blocked call, every button panel is hidden and only the talking area stays
                // visible, so no call-back button is offered. Any other reason shows the closing
                // panel.
                if (callInfo.getDisconnectedReason() == DISCONNECTED_REASON.CALL_BLOCK) {
                    visibilityPstn = View.INVISIBLE;
                    visibilityIntercom = View.INVISIBLE;
                    visibilityIncoming = View.INVISIBLE;
                    visibilityClosing = View.INVISIBLE;
                    visibilityHolding = View.INVISIBLE;
                } else {
                    visibilityPstn = View.INVISIBLE;
                    visibilityIntercom = View.INVISIBLE;
                    visibilityIncoming = View.INVISIBLE;
                    visibilityHolding = View.INVISIBLE;
                    visibilityClosing = View.VISIBLE;
                }

                visibilityTalking = View.VISIBLE;
                visibilityHoldText = View.INVISIBLE;
                break;
            default:
                logError(new Throwable(), "Illegal Arguments Error: key=" + key);
                return;
        }
        talkingLayout.setVisibility(visibilityTalking);
        holdTextLayout.setVisibility(visibilityHoldText);
        pstnLayout.setVisibility(visibilityPstn);
        intercomLayout.setVisibility(visibilityIntercom);
        incomingLayout.setVisibility(visibilityIncoming);
        closingLayout.setVisibility(visibilityClosing);
        holdingLayout.setVisibility(visibilityHolding);
    }

	/**
	 * Posts an update of messageText with the elapsed call time. Nothing changes while a call is
	 * waiting or while callState is not NON, and only the TALKING and CLOSING screens are
	 * affected. In TALKING, the timer shows once isCallConnecting is true and message_calling
	 * shows before that. In CLOSING, the timer always shows.
	 */
	@Override
	public void captureFrame() {
        logDebug(new Throwable(), "setTime");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (appController.isCallWaiting()) {
					return;
				}
				if (appController.getCallState() != CallState.NON) {
					return;
				}
                ScreenId key = appController.getScreenState();
                if ((ScreenId.PHONE_TALKING == key) ||
                        (ScreenId.PHONE_CLOSING == key)) {
                    if (appController.isCallConnecting() ||
                    		!(ScreenId.PHONE_TALKING == key)) {
						// Example: sec = 3725 gives 3725/3600 = 1 hour, (3725 % 3600)/60 = 125/60
						// = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". %02d sets only a
						// minimum width, so 360000 seconds prints "100:00:00".
						int sec = appController.getCallDuration();
						String strTimer = String.format("%02d:%02d:%02d",
                            sec / 3600, (sec % 3600) / 60, sec % 60);
						messageText.setText(strTimer);
                    }else{
						messageText.setText(R.string.message_calling);
                    }
				}
			}
		});
	}

	/**
	 * Turns each button id into a controller event. Both end buttons send DISCONNECT, the closing
	 * end button sends CLOSE, and the closing, holding and intercom call buttons all send TALK.
	 * Ids that are not listed are logged and ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.intercom_end:
        case R.id.line_end:
            appController.selectTab(UiEvent.DISCONNECT);
			break;
        case R.id.closing_end:
			appController.selectTab(UiEvent.CLOSE);
			break;
        case R.id.line_dialer:
            appController.selectTab(UiEvent.KEYPAD);
            logTime("DIALPAD             :PRESS");
            break;
        case R.id.closing_call:
        case R.id.holding_call:
        case R.id.intercom_call:
			appController.selectTab(UiEvent.TALK);
			break;
        case R.id.line_mute:
        case R.id.intercom_mute:
			appController.selectTab(UiEvent.MUTE);
			break;
        case R.id.line_speaker:
        case R.id.intercom_speaker: {
        	
        	// With a Bluetooth headset detected, the audio output dialog is built and shown
        	// instead of toggling the output. Otherwise the output flips between receiver and
        	// speaker based on the current speaker state, and startThrottle begins the pause that
        	// updateView reflects through throttleReady until stopThrottle draws the screen again.
        	if ( modelInterface.isDetectBluetoothHeadset() ) {
                showAudioOutputDialog();
                audioOutputDialog.show();
        	} else {
                if (modelInterface.isSpeakerOn()) {
                    appController.selectTab(UiEvent.RECEIVER);
                }else{
                    appController.selectTab(UiEvent.SPEAKER);
                }
                startThrottle();
            }
            break;
        }
        case R.id.line_hold:
			appController.selectTab(UiEvent.HOLD);
			break;
        case R.id.line_fr:
			appController.selectTab(UiEvent.RECALL_FLASH);
			break;
        case R.id.incoming_call:
			appController.selectTab(UiEvent.ANSWER);
            break;
        case R.id.incoming_end:
			appController.selectTab(UiEvent.REJECT);
            break;
        default:
            logError(new Throwable(), "Illegal view id: id=" + v.getId());
            return;
        }
	}

	/**
	 * FLAG_SHOW_WHEN_LOCKED is set before the content view, so the call screen can appear over the
	 * lock screen. The method then binds every view and registers this activity as the click
	 * listener for every button.
	 */
	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setPhoneTitle();
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.phone);
        // The lock state is only logged here. onPrepareOptionsMenu uses it to hide the contacts
        // item.
        if (modelInterface.isLocked()) {
            logDebug(new Throwable(), "Screen Lock");
        }
        callerImage = (ImageView)findViewById(R.id.image);
		messageText = (TextView)findViewById(R.id.message);
		messageNameText = (TextView)findViewById(R.id.messageName);
		messageNumberText = (TextView)findViewById(R.id.messageNumber);
        talkingLayout = (LinearLayout)findViewById(R.id.phone_talking);
        holdTextLayout = (LinearLayout)findViewById(R.id.phone_hold_text);
        pstnLayout = (LinearLayout)findViewById(R.id.phone_pstn);
        intercomLayout = (LinearLayout)findViewById(R.id.phone_intercom);
        incomingLayout = (LinearLayout)findViewById(R.id.phone_incoming);
        closingLayout = (LinearLayout)findViewById(R.id.phone_closing);
        holdingLayout = (LinearLayout)findViewById(R.id.phone_holding);
        lineEndButton = (Button)findViewById(R.id.line_end);
        lineDialerButton = (Button)findViewById(R.id.line_dialer);
        lineDialerIcon = (ImageView)findViewById(R.id.image_line_dialer);
        lineDialerText = (TextView)findViewById(R.id.text_line_dialer);
        lineSpeakerButton = (Button)findViewById(R.id.line_speaker);
        lineSpeakerIcon = (ImageView)findViewById(R.id.image_line_speaker);
        lineSpeakerText = (TextView)findViewById(R.id.text_line_speaker);
        lineMuteButton = (Button)findViewById(R.id.line_mute);
        lineMuteIcon = (ImageView)findViewById(R.id.image_line_mute);
        lineMuteText = (TextView)findViewById(R.id.text_line_mute);
        lineHoldButton = (Button)findViewById(R.id.line_hold);
        lineRecallButton = (Button)findViewById(R.id.line_fr);
        lineRecallIcon = (ImageView)findViewById(R.id.image_line_fr);
        intercomEndButton = (Button)findViewById(R.id.intercom_end);
        intercomSpeakerButton = (Button)findViewById(R.id.intercom_speaker);
        intercomSpeakerIcon = (ImageView)findViewById(R.id.image_intercom_speaker);
        intercomSpeakerText = (TextView)findViewById(R.id.text_intercom_speaker);
        intercomCallButton = (Button)findViewById(R.id.intercom_call);
        intercomCallIcon = (ImageView)findViewById(R.id.image_intercom_call);
        intercomCallText = (TextView)findViewById(R.id.text_intercom_call);
        intercomMuteButton = (Button)findViewById(R.id.intercom_mute);
        intercomMuteIcon = (ImageView)findViewById(R.id.image_intercom_mute);
        intercomMuteText = (TextView)findViewById(R.id.text_intercom_mute);
        incomingEndButton = (Button)findViewById(R.id.incoming_end);
        incomingEndIcon = (ImageView)findViewById(R.id.image_incoming_end);
        incomingEndText = (TextView)findViewById(R.id.text_incoming_end);
        incomingCallButton = (Button)findViewById(R.id.incoming_call);
        incomingCallIcon = (ImageView)findViewById(R.id.image_incoming_call);
        incomingCallText = (TextView)findViewById(R.id.text_incoming_call);
        closingEndButton = (Button)findViewById(R.id.closing_end);
        closingCallButton = (Button)findViewById(R.id.closing_call);
        closingCallIcon = (ImageView)findViewById(R.id.image_closing_call);
        closingCallText = (TextView)findViewById(R.id.text_closing_call);
        holdingCallButton = (Button)findViewById(R.id.holding_call);
        holdingCallIcon = (ImageView)findViewById(R.id.image_holding_call);
        holdingCallText = (TextView)findViewById(R.id.text_holding_call);

        lineEndButton.setOnClickListener(this);
        lineDialerButton.setOnClickListener(this);
        lineSpeakerButton.setOnClickListener(this);
        lineMuteButton.setOnClickListener(this);
        lineHoldButton.setOnClickListener(this);
        lineRecallButton.setOnClickListener(this);
        intercomEndButton.setOnClickListener(this);
        intercomSpeakerButton.setOnClickListener(this);
        intercomCallButton.setOnClickListener(this);
        intercomMuteButton.setOnClickListener(this);
        incomingEndButton.setOnClickListener(this);
        incomingCallButton.setOnClickListener(this);
        closingEndButton.setOnClickListener(this);
        closingCallButton.setOnClickListener(this);
        holdingCallButton.setOnClickListener(this);

        // START_DIAL is never drawn by updateView, so the first real screen state differs from it
        // and triggers the pstnState reset. setSwitch(false) is applied at the same time.
        currentState = ScreenId.START_DIAL;
        setSwitch(false);
    }

    /**
     * Cancels any number dialog, releases the proximity lock (which turns sensor detection back
     * on), then resetCamera finishes any open contact picker.
     */
    @Override
    protected void onDestroy() {
        logTime("onDestroy           :START");

        super.onDestroy();

        getActionBarTitleView();
        stopBlinkTimer();

        logTime("onDestroy           :END  ");

        resetCamera();
    }

	/**
	 * While a call is ringing in, the volume keys send VOLUME_UP or VOLUME_DOWN to the controller
	 * and are consumed. The back key is always consumed, so back cannot leave the call screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (appController.getScreenState() == ScreenId.PHONE_INCOMING) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				appController.switchViewItem(UiEvent.VOLUME_UP);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				appController.switchViewItem(UiEvent.VOLUME_DOWN);
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Mirrors onKeyDown, consuming the release of the same keys so the system never sees an
	 * unmatched key-up for them.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (appController.getScreenState() == ScreenId.PHONE_INCOMING) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The contacts item calls setSwitch(false) and starts the system contact picker with
	 * PICK_CONTACT_SELECT. The answer arrives in onActivityResult. The conference, stop-conference
	 * and intercom items each send their matching UiEvent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        logDebug(new Throwable(), "onOptionsItemSelected");
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_contacts:
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			setSwitch(false);
			startActivityForRequest(intent, RequestCode.PICK_CONTACT_SELECT);
			break;
		case R.id.action_conference:
			appController.selectTab(UiEvent.CONFERENCE);
			break;
        case R.id.action_stop_conference:
            appController.selectTab(UiEvent.STOP_CONFERENCE);
            break;
		case R.id.action_intercom:
			appController.selectTab(UiEvent.INTERCOM);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Leaving the activity while in lock holding closes the call screen through the controller, so
     * the hold screen does not stay behind.
     */
    @Override
    protected void onPause() {
        logTime("onPause             :START");

        super.onPause();

        if (appController.getScreenState() == ScreenId.PHONE_LOCK_HOLDING) {
            appController.closeCallScreen();
        }

        logTime("onPause             :END  ");
    }

	/**
	 * Hides all four items unless the screen is PHONE_TALKING with at least one call. Otherwise
	 * the visibility follows call 0. Example: a PSTN call with the screen unlocked shows intercom
	 * and contacts and hides both conference items. An intercom call while the PSTN line is on
	 * HOLD, on the owner handset, shows only the conference item.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        logDebug(new Throwable(), "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        ScreenId key = appController.getScreenState();
        boolean itemContacts, itemIntercom, itemConf, itemStopConf;
        if ( (key != ScreenId.PHONE_TALKING) || 
             (callInterface.getCountCallInfo() <= 0) ) {
            itemContacts = false;
            itemIntercom = false;
            itemConf = false;
            itemStopConf = false;
        } else {
            // Only the first call decides the menu, even when callInterface reports more than one.
            CallInfo info = callInterface.getCallInfo(0);

            // Contacts needs a PSTN call and an unlocked screen. Conference needs a held PSTN
            // line, an intercom call and the owner handset. Stop-conference needs a conference
            // that this side owns.
            if (null != info) {
                // menu item for contacts
                itemIntercom = itemContacts = (info.getTalkState() == TALK_STATE.PSTN);

				// contacts only while the screen is not locked
				itemContacts = itemContacts && !modelInterface.isLocked();
                // menu item for conference
                itemConf = ( (callInterface.getPstnState() == PSTN_STATE.HOLD) &&
                             (info.getTalkState() == TALK_STATE.INTERCOM) &&
                             (isOwnerHandset()) );

                // menu item for StopConference
                itemStopConf = ((info.getTalkState() == TALK_STATE.CONF) &&
                                (info.isOwnerFlag()));
            } else {
                // With no call info at index 0, every item is hidden.
                itemIntercom = itemContacts = itemConf = itemStopConf = false;
            }
        }

        menu.findItem(R.id.action_intercom).setVisible(itemIntercom);
        menu.findItem(R.id.action_contacts).setVisible(itemContacts);
        menu.findItem(R.id.action_conference).setVisible(itemConf);
        menu.findItem(R.id.action_stop_conference).setVisible(itemStopConf);

        // Returning true lets the menu show with whatever items are still visible.
        return true;
    }

    /**
     * If the controller expects a different activity class, this method hands over through setView
     * and returns without drawing. Otherwise it refreshes the contact id of the relevant call from
     * its destination number, unless the outgoing-number indicator is set, then queues a drawing
     * and shows any pending number dialog again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!appController.getCurrentActivityClass().equals(getClass())) {
            appController.setView(appController.getScreenState());
            return;
        }

        CallInfo callInfo;
        if ((appController.getScreenState() == ScreenId.PHONE_CLOSING) ||
        	(appController.getScreenState() == ScreenId.PHONE_BUSY)) {
            // Closing and busy screens take their call from the controller's closing info, while
            // every other screen takes PSTN call 0.
            callInfo = appController.getClosingCallInfo();
        } else {
            callInfo = callInterface.getPstnCallInfo(0);
        }
        if (callInfo != null) {
            if (!callInfo.isOutgoingNumberInd()) {
                callInfo.setContactsId(modelInterface.getContactId(callInfo.getDestNumber()));
            }
        }
        selectView(appController.getScreenState());
        if (selectNumberDialog != null) {
            selectNumberDialog.show();
        }
        // This runs after selectView has posted the drawing but before that drawing executes. The
        // queued updateView therefore sees START_DIAL, counts a change and resets pstnState.
        currentState = ScreenId.START_DIAL;
    }

    /**
     * Takes a PROXIMITY_SCREEN_OFF_WAKE_LOCK once. It returns early when a lock already exists or
     * no PowerManager is available. It also registers the proximity listener and sets proximity
     * detection to false while the lock is held, and stopBlinkTimer sets it back to true. It is
     * called on every calling or talking drawing, and the null check keeps those repeated calls
     * from creating more locks.
     */
    private void getActionBarIcon() {

        if (proximityWakeLock != null) {
        	return;
        }
    
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    
        if (powerManager == null) {
            return;
        }
        proximityWakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximityScreenOffWakeLock");
        proximityWakeLock.acquire();
    
        modelInterface.registerProximitySensorListener();
    
        modelInterface.setProximitySensorDetection(false);
    
        logDebug(new Throwable(), "TEST:mProxiWakeLock.acquire()");
        logDebug(new Throwable(), "TEST:create Proximity WakeLock");
    }


    /**
     * Releases the proximity lock while it is held, at most 20 times, then drops the reference and
     * turns sensor detection back on. With no lock it returns at once, so the incoming,
     * lock-holding and destroy paths can all call it repeatedly.
     */
    private void stopBlinkTimer() {
        if (proximityWakeLock == null) {
            return;
        }
        for (int i = 0; i < 20; ++i) {
            if (!proximityWakeLock.isHeld()) {
                break;
            }
            proximityWakeLock.release();
            logDebug(new Throwable(), "TEST:mProxiWakeLock.release()");
        }

        proximityWakeLock = null;
        modelInterface.setProximitySensorDetection(true);
    
        logDebug(new Throwable(), "TEST:remove Proximity WakeLock");
    }

	/**
	 * Cancels and drops the number-selection dialog. onDestroy and updateSession call it, and
	 * onResume will not show the dialog again afterwards.
	 */
	private void getActionBarTitleView() {
		if (selectNumberDialog != null) {
            selectNumberDialog.cancel();
			selectNumberDialog = null;
		}
	}

    /**
     * Only writes a debug log entry.
     */
    @Override
	public void onGeofenceEditClicked() {
        logDebug(new Throwable(), "setToast");
	}

	/**
	 * Only writes a debug log entry.
	 */
	@Override
	public void onGeofenceToggled() {
        logDebug(new Throwable(), "setDialog");
	}

    /**
     * Clears the stored request code first. For a successful contact pick,
     * modelInterface.selectContactsDial returns the contact's numbers. None shows the no_number
     * dialog, one is dialled at once through SELECT_CONTACTS, and two or more open the selection
     * dialog. A cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        clearActivityRequestCode();

        RequestCode code = RequestCode.fromCode(requestCode);
        switch (code) {
            case PICK_CONTACT_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    List<CallLogData> callLogs = modelInterface.selectContactsDial(data.getData());
                    if ((callLogs == null) || (callLogs.size() == 0)) {
                        appController.showDialogById(R.string.no_number);
                        break;
                    }
                    if (callLogs.size() == 1) {
                        appController.setCallLog(callLogs.get(0));
                        appController.selectTab(UiEvent.SELECT_CONTACTS);
                        break;
                    }

                    // The list here has at least two entries, so showNumberSelectDialog always
                    // assigns selectNumberDialog before the setCancelable call uses it.
                    showNumberSelectDialog(callLogs);
                    selectNumberDialog.setCancelable(true);
                    selectNumberDialog.setCanceledOnTouchOutside(true);
                    selectNumberDialog.show();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Builds, but does not show, a dialog with one item per number, each reading the phone type
     * label, a space, then the dial number, for example "Mobile" followed by the number. A null or
     * empty list returns without touching selectNumberDialog. callLogList is replaced so the click
     * index maps to these entries.
     */
    private void showNumberSelectDialog(List<CallLogData> callLogs) {
        if (callLogs == null) {
            return;
        }
        if (callLogs.size() == 0) {
            return;
        }
        callLogList = callLogs;
        CharSequence[] items = new CharSequence[callLogs.size()];
        int i = 0;
        for (CallLogData value : callLogs) {
            CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), value.getNumberType(), value.getNumberLabel());
			items[i] = (String) typeLabel + " " + value.getDialNumber();
            i++;
        }
        selectNumberDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_select_number))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog reference is cleared before acting, so onResume will not show
						// the dialog again once a number has been chosen.
						selectNumberDialog = null;
						// An index past the end of the stored list is ignored.
						if (which >= callLogList.size()) {
							return;
						}
						CallLogData value = callLogList.get(which);
						appController.setCallLog(value);
						appController.selectTab(UiEvent.SELECT_CONTACTS);
					}
				}).create();
    }

    /**
     * Sets the given icon and text color from the mic-mute state. Both the line and the intercom
     * mute backgrounds change whichever pair is passed in. Muted uses draw_02_060, white text and
     * draw_02_066, and unmuted uses draw_02_059 with gray text.
     */
    private void updateMuteButton(ImageView icon, TextView text) {
        if (modelInterface.isMicMutedForUser()) {
            icon.setImageResource(R.drawable.draw_02_060);
            text.setTextColor(getResources().getColor(R.color.white));
            lineMuteButton.setBackgroundResource(R.drawable.draw_02_066);
            intercomMuteButton.setBackgroundResource(R.drawable.draw_02_066);
        } else {
            icon.setImageResource(R.drawable.draw_02_059);
            text.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            lineMuteButton.setBackgroundResource(R.drawable.selector_02_065_3);
            intercomMuteButton.setBackgroundResource(R.drawable.draw_02_038_3);
        }
    }

    /**
     * Chooses the message in priority order: blocked caller, then hold alarm, then a plain
     * incoming call. A null call leaves the current message unchanged.
     */
    private void updateIncomingMessage(CallInfo callInfo) {
        if (callInfo != null) {
            int message_id;
            if (callInfo.isCallBlockedFlag()) {
                message_id = R.string.message_call_block;
            }else if (callInfo.isHoldAlarmFlag()) {
                message_id = R.string.message_recall;
            }else{
                message_id = R.string.message_incoming;
            }
            messageText.setText(message_id);
        }
    }

    /**
     * Draws the screen for the given key. A change of screen resets pstnState to IDLE. Each branch
     * fills the message, the caller details and the button states. A null call info, or an unknown
     * talk state or key, returns before the layouts and the menu are updated. Otherwise
     * updateCallControls and invalidateOptionsMenu finish the drawing.
     */
    private void updateView(ScreenId key) {
        if (currentState != key) {
            currentState = key;
            pstnState = PSTN_STATE.IDLE;
        }
        CallInfo callInfoZero = null;
        switch (key) {
            case PHONE_TALKING:
            case PHONE_CALLING:
            case PHONE_CALLING_PRE:
                // The proximity lock is taken before the null check below, so it is held even when
                // this drawing returns early.
                getActionBarIcon();
                callInfoZero = callInterface.getCallInfo(0);
                if (null == callInfoZero) {
                    logDebug(new Throwable(), "TEST calling/talking call info is null");
                    return;
                }
                // Keeping the screen on applies only to the incoming and closing paths. It is
                // cleared while calling or talking, and the volume keys are pointed at the
                // voice-call stream.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                CallState callState = appController.getCallState();
                switch (callState) {
                    case INCOMING:
                        // When another call rings in during a call, the message and caller details
                        // come from PSTN call 1, the waiting second call, while the buttons still
                        // follow call 0.
                        CallInfo callInfoOne = callInterface.getPstnCallInfo(1);
                        updateIncomingMessage(callInfoOne);
                        updateRemoteInfo(callInfoOne);
                        break;
                    case CLOSING:
                        CallInfo closingCallInfo = appController.getClosingCallInfo();
                        updateClosingMessage(closingCallInfo);
                        updateRemoteInfo(closingCallInfo);
                        break;
                    default:
                        updateCallingMessage(callInfoZero);
                        updateRemoteInfo(callInfoZero);
                        break;
                }

                // The recall icon follows the model's recall state, whatever the talk state.
                if (modelInterface.isRecall()) {
                    lineRecallIcon.setImageResource(R.drawable.draw_02_062);
                }else {
                    lineRecallIcon.setImageResource(R.drawable.draw_02_063);
                }
                switch (callInfoZero.getTalkState()) {
                    case PSTN:
                        lineDialerIcon.setImageResource(R.drawable.draw_02_053);
                        lineDialerButton.setBackgroundResource(R.drawable.selector_02_065_1);
                        lineDialerText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));

                        updateMuteButton(lineMuteIcon, lineMuteText);
                        
                        updateSpeakerState(lineSpeakerIcon, lineSpeakerText);
                        // The speaker button stays disabled while throttleReady is false, and
                        // stopThrottle draws the screen again once the throttle ends.
                        lineSpeakerButton.setEnabled(throttleReady);
                        
                        // Dialer, mute, hold and recall are enabled only on the TALKING screen.
                        // CALLING and CALLING_PRE show them disabled.
                        if (appController.getScreenState() == ScreenId.PHONE_TALKING) {
                            lineDialerButton.setEnabled(true);
                            lineMuteButton.setEnabled(true);
                            lineHoldButton.setEnabled(true);
                            lineRecallButton.setEnabled(true);
                        } else {
                            lineDialerButton.setEnabled(false);
                            lineMuteButton.setEnabled(false);
                            lineHoldButton.setEnabled(false);
                            lineRecallButton.setEnabled(false);
                        }
                        break;
                    case INTERCOM:
                        updateSpeakerState(intercomSpeakerIcon, intercomSpeakerText);
                        intercomSpeakerButton.setEnabled(throttleReady);

                        if (appController.getScreenState() == ScreenId.PHONE_TALKING) {
                            updateMuteButton(intercomMuteIcon, intercomMuteText);
                            intercomMuteButton.setEnabled(true);
                            intercomMuteIcon.setVisibility(View.VISIBLE);
                            intercomMuteText.setVisibility(View.VISIBLE);
                        } else {
                            intercomMuteButton.setEnabled(false);
                            intercomMuteButton.setBackgroundResource(R.drawable.draw_02_038_3);
                            intercomMuteIcon.setVisibility(View.INVISIBLE);
                            intercomMuteText.setVisibility(View.INVISIBLE);
                        }
                        updateCallButton(intercomCallButton, intercomCallIcon, intercomCallText);
                        break;
                    case CONF:
                        // In a conference the dialer is always disabled and shown greyed, with
                        // color 0xff888888.
                        lineDialerButton.setEnabled(false);
                        lineDialerIcon.setImageResource(R.drawable.draw_02_054);
                        lineDialerButton.setBackgroundResource(R.drawable.draw_02_067);
                        lineDialerText.setTextColor(0xff888888);

                        updateMuteButton(lineMuteIcon, lineMuteText);

                        updateSpeakerState(lineSpeakerIcon, lineSpeakerText);
                        lineSpeakerButton.setEnabled(throttleReady);
                        
                        if (appController.getScreenState() == ScreenId.PHONE_TALKING) {
                            lineMuteButton.setEnabled(true);
                            lineHoldButton.setEnabled(true);
                            lineRecallButton.setEnabled(true);
                        } else {
                            lineMuteButton.setEnabled(false);
                            lineHoldButton.setEnabled(false);
                            lineRecallButton.setEnabled(false);
                        }
                        break;
                    default:
                        logError(new Throwable(), "[selectView]Illegal Arguments: talkState=" + callInfoZero.getTalkState());
                        return;
                }

                // When the controller reports that calling is not available, this overrides any
                // earlier enabling of the dialer and recall buttons.
                if (!appController.isCallAvailable()) {
                    lineDialerButton.setEnabled(false);
                    lineRecallButton.setEnabled(false);
                }

                break;
            case PHONE_INCOMING:
                stopBlinkTimer();
                callInfoZero = callInterface.getCallInfo(0);
                if (callInfoZero == null) {
                    logDebug(new Throwable(), "incoming call info is null");
                    return;
                }
                // The screen stays on while ringing, and the volume keys control the ring stream.
                // onKeyDown also sends those keys to the controller on this screen.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.setVolumeControlStream(AudioManager.STREAM_RING);

                updateIncomingMessage(callInfoZero);
                updateRemoteInfo(callInfoZero);

                switch (callInfoZero.getTalkState()) {
                    case INTERCOM:
                        incomingEndIcon.setImageResource(R.drawable.draw_02_050_2);
                        incomingEndText.setText(R.string.decline);
                        break;
                    case CONF:      // fall through
                    case PSTN:      // fall through
                    default:
                        incomingEndIcon.setImageResource(R.drawable.draw_02_050_4);
                    	incomingEndText.setText(R.string.ring_off);
                        break;
                }
                // Answering is possible only when the telephone state is IDLE. Otherwise the
                // answer button is greyed and disabled.
                if (modelInterface.getTelephoneState() == TELEPHONE_STATE.IDLE) {
                    incomingCallButton.setBackgroundResource(R.drawable.selector_02_051_1);
                    incomingCallIcon.setImageResource(R.drawable.draw_02_051_2_1);
                    incomingCallText.setTextColor(lightGrayColor);
                    incomingCallButton.setEnabled(true);
                } else {
                    incomingCallButton.setBackgroundResource(R.drawable.draw_02_051_1_2);
                    incomingCallIcon.setImageResource(R.drawable.draw_02_051_2_2);
                    incomingCallText.setTextColor(0xff888888);
                    incomingCallButton.setEnabled(false);
                }
                break;
            case PHONE_CLOSING:
            case PHONE_BUSY:
                // Closing and busy screens take their call from the controller's closing info
                // rather than the call list.
                callInfoZero = appController.getClosingCallInfo();
                if (callInfoZero == null) {
                    logDebug(new Throwable(), "TEST closing/busy call info is null");
                    return;
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.setVolumeControlStream(AudioManager.STREAM_RING);

                updateClosingMessage(callInfoZero);
                updateRemoteInfo(callInfoZero);

                updateCallButton(closingCallButton, closingCallIcon, closingCallText);
                break;
            // Lock holding draws no caller details and leaves callInfoZero null, which
            // updateCallControls accepts for this key.
            case PHONE_LOCK_HOLDING:
                stopBlinkTimer();
                updateCallButton(holdingCallButton, holdingCallIcon, holdingCallText);
                break;
            default:
                logError(new Throwable(), "Illegal Arguments Error: key=" + key);
                return;
        }

        updateCallControls(key, callInfoZero);

        invalidateOptionsMenu();
    }

    /**
     * The busy screen always shows error_string_19, whatever the reason. Otherwise the disconnect
     * reason picks the message, and any reason not listed falls back to captureFrame, which posts
     * the call-time display.
     */
    private void updateClosingMessage(CallInfo closingCallInfo) {
        if (appController.getScreenState() == ScreenId.PHONE_BUSY) {
            messageText.setText(R.string.error_string_19);
            return;
        }
        switch (closingCallInfo.getDisconnectedReason()) {
            case BUSY:
                messageText.setText(R.string.error_string_19);
                break;
            case HOLD:
                messageText.setText(R.string.message_hold);
                break;
            case RISTRICTED:
                messageText.setText(R.string.message_restricted);
                break;
            case STOP_HOLD_ALERM:
                messageText.setText(R.string.message_stop_hold_alerm);
                break;
            case CALL_BLOCK:
                messageText.setText(R.string.message_call_block);
                break;
            default:
                captureFrame();
                break;
        }
    }

    /**
     * Call waiting wins over everything else, then the CALLING screen shows message_calling. On
     * other screens a stale "calling" text is cleared, and CALLING_PRE always clears it. Any other
     * text, such as the running timer, is kept.
     */
    private void updateCallingMessage(CallInfo callInfoZero) {
        if (appController.isCallWaiting()) {
            messageText.setText(R.string.call_waiting);
        } else if (appController.getScreenState() == ScreenId.PHONE_CALLING) {
            messageText.setText(R.string.message_calling);
        } else {
            if ((appController.getScreenState() == ScreenId.PHONE_CALLING_PRE) ||
                messageText.getText().equals(getString(R.string.message_calling))) {
                messageText.setText("");
            }
        }
    }

    /**
     * Clears the name and number, then fills them in. A waiting call is shown first, as blocked or
     * with its own contact. A blocked call on the closing screen or in the closing state shows
     * only the placeholder. Otherwise the talk state decides. The PSTN-blocked and unknown-state
     * paths return before the talk-state icon is updated.
     */
    private void updateRemoteInfo(CallInfo callInfo) {
        messageNameText.setText("");
        messageNumberText.setText("");
        String number;
        if (appController.isCallWaiting()) {
            // Call waiting
            if (callInfo.isCallWaitingBlockedFlag()) {
                callerImage.setImageResource(R.drawable.draw_02_070);
                messageNameText.setText(R.string.caller_blocked);
                messageNumberText.setText("");
            } else {
                updateTalkStateIcon(callInfo);

                number = callInfo.getCallWaitingNumber();
                if (number != null) {
                    // Underscores become spaces, so "12_34" displays as "12 34". The exact string
                    // "Name_No." is passed on unchanged.
                    if (!number.equals("Name_No.")) {
                        number = number.replaceAll("_", " ");
                    }
                }
                messageNameText.setText(modelInterface.getViewName
                    (callInfo.getCallWaitingContactId(), callInfo.getCallWaitingName()));
                messageNumberText.setText(modelInterface.getViewNumber
                    (number, callInfo.getCallWaitingName()));
            }
        } else if ( ((appController.getScreenState() == ScreenId.PHONE_CLOSING) ||
                     (appController.getCallState() == CallState.CLOSING)) &&
                    (callInfo.getDisconnectedReason() == DISCONNECTED_REASON.CALL_BLOCK) ) {
            callerImage.setImageResource(R.drawable.draw_02_070);
            messageNameText.setText("");
            messageNumberText.setText("");
        } else {
            switch (callInfo.getTalkState()) {
                case PSTN:
                    if (callInfo.isCallBlockedFlag()) {
                        messageNameText.setText("");
                        messageNumberText.setText("");
                        return;
                    } else {
                        String destNumber = callInfo.getDestNumber();
                        String dispNumber;
                        if (null != destNumber) {
                            if (!destNumber.equals("Name_No.")) {
                                dispNumber = destNumber.replaceAll("_", " ");
                            }else{
                            	dispNumber = destNumber;
                            }
                        }else{
                            dispNumber = destNumber;
                        }
                        messageNameText.setText(modelInterface.getViewName
                        	(callInfo.getContactsId(), callInfo.getDestName()));
                        messageNumberText.setText(modelInterface.getViewNumber
                        	(dispNumber, callInfo.getDestName()));
                    }
                    break;
                case INTERCOM:
                    List<String> psName = callInfo.getDialHandsetNumber();
                    // An intercom call shows only the first handset's name, or an empty name when
                    // the list is empty.
                    if (psName.size() >= 1) {
                        messageNameText.setText(getPsDisplayName(psName.get(0)));
                    } else {
                        messageNameText.setText("");
                    }
                    messageNumberText.setText("");
                    break;
                case CONF:
                    messageNameText.setText("");
                    messageNumberText.setText("");

                    // A null handset list leaves both lines empty but still reaches the icon
                    // update after the switch.
                    List<String> psList = callInfo.getDialHandsetNumber();
                    if (psList == null) {
                        break;
                    }
                    String psInfo[] = new String[] {"", ""};
                    // Two or more handsets fill the name and number lines with the first two
                    // names. One handset fills only the name line, and none shows the conference
                    // string.
                    if (psList.size() >= 2) {
                        psInfo[0] = getPsDisplayName(psList.get(0));
                        psInfo[1] = getPsDisplayName(psList.get(1));
                    } else if ((psList.size() >= 1)) {
                        psInfo[0] = getPsDisplayName(psList.get(0));
                    } else {
                        psInfo[0] = getString(R.string.conference);
                    }
                    messageNameText.setText(psInfo[0]);
                    messageNumberText.setText(psInfo[1]);
                    break;
                default:
                    callerImage.setImageResource(R.drawable.draw_02_070);
                    messageNameText.setText("");
                    messageNumberText.setText("");
                    logError(new Throwable(), "[setRemoteInfo]Illegal Arguments: talkState=" + callInfo.getTalkState());
                    return;
            }

            // Reached for unblocked PSTN calls, intercom calls and conferences, so the caller
            // image matches the talk state.
            updateTalkStateIcon(callInfo);
        }
    }
    
    /**
     * After the superclass ends the throttle, the current screen is drawn again so the speaker
     * buttons pick up the new throttleReady value.
     */
    @Override
    protected void stopThrottle() {
        super.stopThrottle();

        selectView(appController.getScreenState());
    }
    
    /**
     * Runs refreshAll and then openSettings, in that order. onTemperatureHelpClick triggers it.
     */
    private void resetCallState() {
        refreshAll();
        openSettings();
    }

    /**
     * Finishes any contact picker started with PICK_CONTACT_SELECT before the superclass reset.
     * onDestroy also reaches this.
     */
    @Override
    public void resetCamera() {
        finishActivity(RequestCode.PICK_CONTACT_SELECT.getCode());
        super.resetCamera();
    }

    @Override
    public void onTemperatureHelpClick() {
        resetCallState();
    }
    
    /**
     * Drops any number-selection dialog, then lets the controller consume its pending transfer.
     */
    @Override
    public void updateSession() {
        getActionBarTitleView();
        appController.consumeTransferPending();
    }
  
    /**
     * Queues a drawing of whatever screen the controller currently reports.
     */
    @Override
    public void verifyLink() {
        logDebug(new Throwable(), "refleshView");
        selectView(appController.getScreenState());
    }
}
