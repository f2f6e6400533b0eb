/*
 * Builds a single-choice picker for one of many camera and mode settings, chosen by the DialogType
 * passed to the constructor. Callers first hand over the choices with setItems and the starting
 * choice with setSelectedIndex. They then ask for either a ready AlertDialog (createFragment) or a
 * DialogFragment (createFragment2); both read the same items and selectedIndex. In the AlertDialog
 * path each type picks a private build method that sets a title, the list and, when the activity
 * implements DialogInterface.OnClickListener, buttons wired to that activity. Taps on a radio list
 * write back into selectedIndex, so whoever handles OK can read the choice through
 * getSelectedIndex or getSelectedItem.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

public class SingleChoiceDialog2 extends DialogConfig
		implements DialogFragmentFactory, AlertDialogFactory {

	/**
	 * Rebuilt from items on every createFragment call. Every radio-list build method binds it to
	 * the builder, so it must be assigned before the switch picks one.
	 */
	ArrayAdapter<CharSequence> adapter;

	/**
	 * Each constant selects a title and a list style. In createFragment some constants share one
	 * build method (both SET216 values, and the five routed to buildChoiceDialog); in
	 * createFragment2 some share one title resource.
	 */
	public enum DialogType {
		SET211_MTU_SETTING,
		SET212_REMOTE_ACCESS_MODE,
		SET219_SELECT_COUNTRY_REGION,
		SET105_VIDEO_RESOLUTION,
		SET106_VIDEO_FRAME_RATE,
		SET110_CAMERA_POSITION,
		SET216_SELECT_MOBILE_DEVICE,
		MOD019_MODE_CONTROL_SELECT_SOUND,
		REC011_SELECT_DATE,
		SET216_SELECT_SMART_PHONE,
		EVL011_SELECT_DATE_EVENT_LOG_OR_REC,
		SET122_COLOR_NIGHT_VISION,
		SET118_MOTION_SENSITIVITY_IR_SENSOR,
		SET118_MOTION_SENSITIVITY_VIDEO_MOTION,
		SET224_SELECT_BIT_RATE_OTHER_ACCOUNT,
		SET217_ANTI_FLICKER,
		SET153_ORIENTION_AFTER_CAMERA_OPERATION,
		SET131_MICROPHONE_SENSITIVITY,
		SET132_SOUND_SENSITIVITY,
		SET174_FORWARDING_MODE,
		SET186_SELECT_DIGA_MODE,
		MOD016_MODE_CONTROL_SELECT_PRIVACY_MODE,
		MOD015_MODE_CONTROL_SELECT_BRIGHTNESS,
		MOD017_MODE_CONTROL_SELECT_LIGHT_TYPE,
		MOD042_SELECT_RADIUS,
		SET146_ILLUMINANCE_SENSOR_SENSITIVITY,
		SET134_TEMPERATURE_UNIT_SETTING,
		SET125_RECORDING_DEVICE
	}

	/**
	 * Index of the checked row. It starts at 0, so the first item is checked unless
	 * setSelectedIndex is called. The radio-list listeners overwrite it on every tap, while the
	 * two date lists never touch it.
	 */
	private int selectedIndex;
	/**
	 * Choice labels, one per row. Must be set before createFragment, since ArrayAdapter wraps the
	 * array with Arrays.asList, which throws NullPointerException on null.
	 */
	private CharSequence[] items;
	/**
	 * Fixed at construction; drives the switch in createFragment and in createFragment2, and the
	 * name returned by getTitle. A null type makes either switch throw NullPointerException.
	 */
	private DialogType type;

	/**
	 * Only stores the type; items and selectedIndex stay null and 0 until their setters run.
	 */
	public SingleChoiceDialog2(DialogType type) {
		super();
		this.type = type;
	}

	/**
	 * Radio list reached only from SET153. It shows the steps most builders here follow: mark the
	 * config non-cancelable, set the title, bind the adapter with selectedIndex checked, then add
	 * buttons.
	 */
	private void buildDirectionDialog(final Activity activity, final AlertDialog.Builder builder) {
		// setCancelable is inherited and called on this config, not on the AlertDialog builder.
		this.setCancelable(false);
		builder.setTitle(activity
				.getString(R.string.hdcameras_direction_camera_operation));
		// With a single-choice list, a row tap fires the listener without closing the dialog; only
		// a button closes it. The checked row starts at selectedIndex, e.g. 2 checks the third
		// item.
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// which is the tapped row position. Storing it here lets the activity, on
						// OK, read the newest choice through getSelectedIndex.
						selectedIndex = which;

					}

				});
		// If the activity is not a listener, no buttons are added and the dialog offers only the
		// list.
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			// Setting the negative button first does not swap the buttons; each keeps its fixed
			// role. On a press the activity gets which equal to DialogInterface.BUTTON_NEGATIVE
			// (-2) or BUTTON_POSITIVE (-1), which is how it tells Cancel from OK.
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Shared radio-list builder for five types (both SET118 sensitivities, SET131, SET132 and
	 * SET174). Unlike the others it takes the title as a string resource id from the caller
	 * instead of fixing it.
	 */
	private void buildChoiceDialog(final Activity activity, final AlertDialog.Builder builder, final int title) {
		this.setCancelable(false);
		builder.setTitle(title);
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Goes through the public setter rather than the field; the effect is the
						// same.
						setSelectedIndex(which);

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			// The builder returns itself, so chaining sets both buttons just as two separate calls
			// would.
			builder.setPositiveButton(R.string.hdcameras_ok, listener).setNegativeButton(
					R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET217, with OK and Cancel.
	 */
	private void buildAntiFlickerDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);
		builder.setTitle(activity.getString(R.string.hdcameras_anti_flicker));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list reached only from SET211. setCancelable without this. resolves to the same
	 * inherited method.
	 */
	private void buildMtuDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_mtu_settings));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET212, with OK and Cancel.
	 */
	private void buildRemoteAccessDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity
				.getString(R.string.hdcameras_remote_access_mode));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET219, with OK and Cancel.
	 */
	private void buildCountryDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_country_region));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET105, with OK and Cancel.
	 */
	private void buildResolutionDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_resolution));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET106, with OK and Cancel.
	 */
	private void buildFrameRateDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_frame_rate));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET110, with OK and Cancel.
	 */
	private void buildPositionDialog(final Activity activity, final AlertDialog.Builder builder) {
		setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_position));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached by both SET216_SELECT_MOBILE_DEVICE and SET216_SELECT_SMART_PHONE. Unlike
	 * most builders here it does not call setCancelable, so the config keeps whatever cancelable
	 * setting it already had.
	 */
	private void buildMobileDeviceDialog(final Activity activity, final AlertDialog.Builder builder) {
		builder.setTitle(R.string.hdcameras_select_mobile_device);
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}

				});

		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list for MOD019 that gets only an OK button, so from this dialog the activity sees
	 * BUTTON_POSITIVE and never BUTTON_NEGATIVE.
	 */
	private void buildSoundDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_select_sound));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}
				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Plain item list for REC011: no adapter, no radio buttons and no use of selectedIndex.
	 */
	private void buildDateDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(R.string.hdcameras_select_date);
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			// The activity listener handles the rows too: a row tap calls it with which set to the
			// row index (0 or more) and closes the dialog, while Cancel gives BUTTON_NEGATIVE. If
			// the activity is not a listener, even the list is left out and only the title shows.
			builder.setItems(items, listener);
			// Passing the resolved string here, or the resource id as buildDateListDialog does,
			// gives the same button text.
			builder.setNegativeButton(activity.getString(R.string.hdcameras_cancel), listener);
		}

	}

	/**
	 * Plain item list for EVL011; it works like buildDateDialog except that it does not call
	 * setCancelable. createFragment then adds a scroll step for this type.
	 */
	private void buildDateListDialog(final Activity activity, final AlertDialog.Builder builder) {

		builder.setTitle(R.string.hdcameras_select_date);

		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setItems(items, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET122, with OK and Cancel.
	 */
	private void buildNightVisionDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);
		builder.setTitle(R.string.hdcameras_night_vision);
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;

					}
				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list reached only from SET224, with OK and Cancel.
	 */
	private void buildBitRateDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_bit_rate));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener).setNegativeButton(
					R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET186; SET174 shows the same title through buildChoiceDialog.
	 */
	private void buildTransferModeDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_transfer_mode));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list for MOD016 with only an OK button, like buildSoundDialog.
	 */
	private void buildPrivacyShutterDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity
				.getString(R.string.hdcameras_mode_setting_privacy_shutter));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list for MOD015 with only an OK button.
	 */
	private void buildBrightnessDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_mode_brightness));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list for MOD017 with only an OK button.
	 */
	private void buildFloorLampDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_floor_camera_lamp));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
		}

	}

	/**
	 * Radio list reached only from MOD042, with OK and Cancel.
	 */
	private void buildRangeDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_setting_range));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});
		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET146, with OK and Cancel.
	 */
	private void buildIlluminanceDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_illuminance_sensor_sensitivity));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});

		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Radio list reached only from SET125, with OK and Cancel.
	 */
	private void buildRecordingDeviceDialog(final Activity activity, final AlertDialog.Builder builder) {
		this.setCancelable(false);

		builder.setTitle(activity.getString(R.string.hdcameras_cloud__recording_destination));
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selectedIndex = which;
					}

				});

		if (activity instanceof DialogInterface.OnClickListener) {
			final DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) activity;
			builder.setPositiveButton(R.string.hdcameras_ok, listener);
			builder.setNegativeButton(R.string.hdcameras_cancel, listener);
		}

	}

	/**
	 * Builds and returns the AlertDialog for the current type. The build methods only configure
	 * the shared builder. create() is called once at the end, except for EVL011, which returns
	 * from inside its case.
	 */
	@Override
	public AlertDialog createFragment(final Activity activity) {
		// The cast throws ClassCastException unless createDefaultBuilder returns a
		// CustomTitleDialog.
		final AlertDialog.Builder builder = ((CustomTitleDialog) this.createDefaultBuilder(activity))
				.getBuilder();
		// Each row uses the hdcameras_custom_singlechoise_dialog layout. The adapter keeps the
		// array it was given, so a later setItems call changes only this class's reference and
		// needs a new createFragment to reach the screen.
		adapter = new ArrayAdapter<>(activity,
				R.layout.hdcameras_custom_singlechoise_dialog, items);
		switch (type) {
			case SET211_MTU_SETTING:
				buildMtuDialog(activity, builder);
				break;
			case SET212_REMOTE_ACCESS_MODE:
				buildRemoteAccessDialog(activity, builder);
				break;
			case SET219_SELECT_COUNTRY_REGION:
				buildCountryDialog(activity, builder);
				break;
			case SET105_VIDEO_RESOLUTION:
				buildResolutionDialog(activity, builder);
				break;
			case SET106_VIDEO_FRAME_RATE:
				buildFrameRateDialog(activity, builder);
				break;
			case SET110_CAMERA_POSITION:
				buildPositionDialog(activity, builder);
				break;
			// Both SET216 constants fall through to one builder and so show the same title and
			// list.
			case SET216_SELECT_MOBILE_DEVICE:
			case SET216_SELECT_SMART_PHONE:
				buildMobileDeviceDialog(activity, builder);
				break;
			case MOD019_MODE_CONTROL_SELECT_SOUND:
				buildSoundDialog(activity, builder);
				break;
			case REC011_SELECT_DATE:
				buildDateDialog(activity, builder);
				break;
			// This case creates the dialog itself so that the registered DialogAction can keep a
			// reference to that exact instance.
			case EVL011_SELECT_DATE_EVENT_LOG_OR_REC: {
				buildDateListDialog(activity, builder);
				final AlertDialog dialog = builder.create();
				// scroll the list so the selected date is visible
				this.setDialogAction(new DialogAction() {
					@Override
					public void onDialogAction(Context context, DialogInterface dialogInterface) {
						// getSelectedIndex is read when the action runs, not when it is
						// registered, so a setSelectedIndex call made in between still decides the
						// target; e.g. index 5 scrolls the sixth date into view.
						dialog.getListView().smoothScrollToPosition(getSelectedIndex());
					}
				});
				// Returning here skips the shared create() below, which would otherwise build a
				// second dialog that the action does not refer to.
				return dialog;
			}
			case SET122_COLOR_NIGHT_VISION:
				buildNightVisionDialog(activity, builder);
				break;
			case SET118_MOTION_SENSITIVITY_IR_SENSOR:
				// The five buildChoiceDialog types differ only in the title resource passed here.
				buildChoiceDialog(activity, builder, R.string.hdcameras_motion_ir_sensor_sensitivity);
				break;
			case SET118_MOTION_SENSITIVITY_VIDEO_MOTION:
				buildChoiceDialog(activity, builder, R.string.hdcameras_motion_video_motion_sensitivity);
				break;
			case SET224_SELECT_BIT_RATE_OTHER_ACCOUNT:
				buildBitRateDialog(activity, builder);
				break;
			case SET217_ANTI_FLICKER:
				buildAntiFlickerDialog(activity, builder);
				break;
			case SET153_ORIENTION_AFTER_CAMERA_OPERATION:
				buildDirectionDialog(activity, builder);
				break;
			case SET131_MICROPHONE_SENSITIVITY:
				buildChoiceDialog(activity, builder, R.string.hdcameras_microphone_title);
				break;
			case SET132_SOUND_SENSITIVITY:
				buildChoiceDialog(activity, builder, R.string.hdcameras_detection_sound_title);
				break;
			case SET174_FORWARDING_MODE:
				buildChoiceDialog(activity, builder, R.string.hdcameras_transfer_mode);
				break;
			case SET186_SELECT_DIGA_MODE:
				buildTransferModeDialog(activity, builder);
				break;
			case MOD015_MODE_CONTROL_SELECT_BRIGHTNESS:
				buildBrightnessDialog(activity, builder);
				break;
			case MOD016_MODE_CONTROL_SELECT_PRIVACY_MODE:
				buildPrivacyShutterDialog(activity, builder);
				break;
			case MOD017_MODE_CONTROL_SELECT_LIGHT_TYPE:
				buildFloorLampDialog(activity, builder);
				break;
			case MOD042_SELECT_RADIUS:
				buildRangeDialog(activity, builder);
				break;
			case SET146_ILLUMINANCE_SENSOR_SENSITIVITY:
				buildIlluminanceDialog(activity, builder);
				break;
			case SET125_RECORDING_DEVICE:
				buildRecordingDeviceDialog(activity, builder);
				break;
			// A type without a case reaches create() with only what createDefaultBuilder set up:
			// this class adds no list and no buttons.
			default:
				break;
		}

		// Shared exit for every case except EVL011.
		AlertDialog dialog = builder.create();
		return dialog;

	}

	/**
	 * Returns the constant's name, e.g. SET217_ANTI_FLICKER gives "SET217_ANTI_FLICKER". It is not
	 * the on-screen title, which comes from string resources.
	 */
	@Override
	public String getTitle() {
		return type.name();
	}

	/**
	 * No range check here; getSelectedItem throws ArrayIndexOutOfBoundsException later for an
	 * index outside items.
	 */
	public void setSelectedIndex(final int index) {
		selectedIndex = index;
	}

	/**
	 * Stores the reference only. createFragment and createFragment2 read it when they are called,
	 * so set it before either.
	 */
	public void setItems(final CharSequence[] items) {
		this.items = items;
	}

	/**
	 * Maps the type to a title resource and hands title, items and selectedIndex to
	 * SingleChoiceFragment.newInstance. Every constant has a case here, SET134 included. The
	 * values passed are those current at the call, so set items and selection first.
	 */
	@Override
	public DialogFragment createFragment2(final Activity activity) {
		// -1 is only a start value; each case that reaches newInstance sets a real resource first.
		int title = -1;
		switch (type) {
			case SET211_MTU_SETTING:
				title = R.string.hdcameras_mtu_settings;
				break;
			case SET212_REMOTE_ACCESS_MODE:
				title = R.string.hdcameras_remote_access_mode;
				break;
			case SET219_SELECT_COUNTRY_REGION:
				title = R.string.hdcameras_country_region;
				break;
			case SET105_VIDEO_RESOLUTION:
				title = R.string.hdcameras_resolution;
				break;
			case SET106_VIDEO_FRAME_RATE:
				title = R.string.hdcameras_frame_rate;
				break;
			case SET110_CAMERA_POSITION:
				title = R.string.hdcameras_position;
				break;
			case SET216_SELECT_MOBILE_DEVICE:
			case SET216_SELECT_SMART_PHONE:
				title = R.string.hdcameras_select_mobile_device;
				// Returning here gives the same result as a break followed by the return at the
				// end.
				return SingleChoiceFragment.newInstance(title, items, selectedIndex);
			case MOD019_MODE_CONTROL_SELECT_SOUND:
				title = R.string.hdcameras_select_sound;
				break;
			case REC011_SELECT_DATE:
			case EVL011_SELECT_DATE_EVENT_LOG_OR_REC:
				title = R.string.hdcameras_select_date;
				return SingleChoiceFragment.newInstance(title, items, selectedIndex);
			case SET122_COLOR_NIGHT_VISION:
				title = R.string.hdcameras_night_vision;
				break;
			case SET118_MOTION_SENSITIVITY_IR_SENSOR:
				title = R.string.hdcameras_motion_ir_sensor_sensitivity;
				break;
			case SET118_MOTION_SENSITIVITY_VIDEO_MOTION:
				title = R.string.hdcameras_motion_video_motion_sensitivity;
				break;
			case SET224_SELECT_BIT_RATE_OTHER_ACCOUNT:
				title = R.string.hdcameras_bit_rate;
				break;
			case SET217_ANTI_FLICKER:
				title = R.string.hdcameras_anti_flicker;
				break;
			case SET153_ORIENTION_AFTER_CAMERA_OPERATION:
				title = R.string.hdcameras_direction_camera_operation;
				break;
			case SET131_MICROPHONE_SENSITIVITY:
				title = R.string.hdcameras_microphone_title;
				break;
			case SET132_SOUND_SENSITIVITY:
				title = R.string.hdcameras_detection_sound_title;
				break;
			case SET174_FORWARDING_MODE:
			case SET186_SELECT_DIGA_MODE:
				title = R.string.hdcameras_transfer_mode;
				return SingleChoiceFragment.newInstance(title, items, selectedIndex);
			case MOD015_MODE_CONTROL_SELECT_BRIGHTNESS:
				title = R.string.hdcameras_mode_brightness;
				break;
			case MOD016_MODE_CONTROL_SELECT_PRIVACY_MODE:
				title = R.string.hdcameras_mode_setting_privacy_shutter;
				break;
			case MOD017_MODE_CONTROL_SELECT_LIGHT_TYPE:
				title = R.string.hdcameras_floor_camera_lamp;
				break;
			case MOD042_SELECT_RADIUS:
				title = R.string.hdcameras_setting_range;
				break;
			case SET146_ILLUMINANCE_SENSOR_SENSITIVITY:
				title = R.string.hdcameras_illuminance_sensor_sensitivity;
				break;
			case SET125_RECORDING_DEVICE:
				title = R.string.hdcameras_cloud__recording_destination;
				break;
			case SET134_TEMPERATURE_UNIT_SETTING:
				title = R.string.hdcameras_setting_temperature_unit;
				break;
			// All 28 current constants have a case, so null comes back only for a constant added
			// later without one.
			default:
				return null;
		}
		return SingleChoiceFragment.newInstance(title, items, selectedIndex);
	}

	/**
	 * Holds the latest radio-list tap or setter value; the date lists leave it unchanged.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Converts the chosen label with toString. It throws NullPointerException if setItems was
	 * never called, and ArrayIndexOutOfBoundsException if selectedIndex lies outside items, e.g.
	 * index 3 with three items.
	 */
	public String getSelectedItem() {
		return items[selectedIndex].toString();
	}
}
