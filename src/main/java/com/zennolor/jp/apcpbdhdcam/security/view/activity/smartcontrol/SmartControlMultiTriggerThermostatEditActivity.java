/*
 * An Android screen for editing the thermostat action stored in one slot of a smart-control
 * device. onCreate reads the device and scenario from appSettings, works out the slot, builds
 * thermostatSettings from the stored action, binds the views and makes this activity their click
 * listener. Every edit changes thermostatSettings and then calls verifyLink, which reloads
 * thermostat and fan capabilities from the repository and redraws the mode, digit images, hold
 * text and fan label; onResume calls it too. OK writes thermostatSettings back into the slot with
 * setAction and goes back, while Cancel goes back without writing.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi.FanState;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi.ThermostatState;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

public class SmartControlMultiTriggerThermostatEditActivity extends SmartControlScenarioActivity implements View.OnClickListener{
    private LinearLayout doubleTempLayout;
    private LinearLayout singleTempLayout;
    private FrameLayout modeLayout;
    private FrameLayout tempShowLayout;
    private FrameLayout tempUpLayout;
    private FrameLayout tempDownLayout;
    private LinearLayout timeButtonLayout;
    private RelativeLayout currentTempLayout;
    private RelativeLayout holdSettingLayout;
    private RelativeLayout fanSettingLayout;
    private LinearLayout doubleTempLayoutView;

    private ImageView tempUpImage;
    private ImageView tempDownImage;

    private TextView thermoMsgText;
    private TextView heatText;
    private TextView coolText;
    private TextView tempCText;

    private TextView currentTempText;
    private TextView heatTempText;
    private TextView coolTempText;

    private View lineView;
    private ImageView heatImage1;
    private ImageView heatImage2;
    private ImageView heatImage3;
    private ImageView heatImage4;
    private ImageView coolImage1;
    private ImageView coolImage2;
    private ImageView coolImage3;
    private ImageView coolImage4;
    private ImageView tempImage1;
    private ImageView tempImage2;
    private ImageView tempImage3;
    private ImageView tempImage4;

    private ImageButton modeChangeButton;
    private TextView modeChangeText;
    private ImageButton tempUpButton;
    private ImageButton tempDownButton;
    private ImageButton scheduleChangeButton;
    private TextView scheduleChangeText;
    private ImageButton fanChangeButton;
    private TextView fanChangeText;
    private ImageButton timeUpButton;
    private ImageButton timeDownButton;
    private TextView tempOffText;
    private ImageButton heatUpButton;
    private ImageButton heatDownButton;
    private ImageButton coolUpButton;
    private ImageButton coolDownButton;

    private Button okButton;
    private Button cancelButton;

    private DeviceInfo smartControlData;
    private SensorScenario smartControlScenario;
    /**
     * The settings being edited. The default instance is replaced in onCreate, every button and
     * dialog changes this object, and it reaches the device data when OK is pressed.
     */
    private SensorScenario.ThermostatState thermostatSettings = new SensorScenario.ThermostatState();

    /** The drawable ids. */
    private int[][] drawableIds = { 
            { R.drawable.tms_h0, R.drawable.tms_h1,
              R.drawable.tms_h2, R.drawable.tms_h3,
              R.drawable.tms_h4, R.drawable.tms_h5,
              R.drawable.tms_h6, R.drawable.tms_h7,
              R.drawable.tms_h8, R.drawable.tms_h9 },
            { R.drawable.tms_h0_s, R.drawable.tms_h1_s,
              R.drawable.tms_h2_s, R.drawable.tms_h3_s,
              R.drawable.tms_h4_s, R.drawable.tms_h5_s,
              R.drawable.tms_h6_s, R.drawable.tms_h7_s,
              R.drawable.tms_h8_s, R.drawable.tms_h9_s },
            { R.drawable.tms_c0, R.drawable.tms_c1,
              R.drawable.tms_c2, R.drawable.tms_c3,
              R.drawable.tms_c4, R.drawable.tms_c5,
              R.drawable.tms_c6, R.drawable.tms_c7,
              R.drawable.tms_c8, R.drawable.tms_c9 },
            { R.drawable.tms_c0_s, R.drawable.tms_c1_s,
              R.drawable.tms_c2_s, R.drawable.tms_c3_s,
              R.drawable.tms_c4_s, R.drawable.tms_c5_s,
              R.drawable.tms_c6_s, R.drawable.tms_c7_s,
              R.drawable.tms_c8_s, R.drawable.tms_c9_s },
            { R.drawable.tms_t0, R.drawable.tms_t1,
              R.drawable.tms_t2, R.drawable.tms_t3,
              R.drawable.tms_t4, R.drawable.tms_t5,
              R.drawable.tms_t6, R.drawable.tms_t7,
              R.drawable.tms_t8, R.drawable.tms_t9 },
            { R.drawable.tms_t0_s, R.drawable.tms_t1_s,
              R.drawable.tms_t2_s, R.drawable.tms_t3_s,
              R.drawable.tms_t4_s, R.drawable.tms_t5_s,
              R.drawable.tms_t6_s, R.drawable.tms_t7_s,
              R.drawable.tms_t8_s, R.drawable.tms_t9_s } };

    /**
     * Capabilities parsed from the repository's thermostat JSON in verifyLink and null before
     * that. findModeIndex, adjustTemperature, updateHoldVisibility and the dialogs all read it, so
     * verifyLink has to succeed before any of them run.
     */
    private ThermostatState thermostatInfo = null;
    /**
     * Left null when fan data is missing or fails isValid; updateModeViews hides the fan row and
     * verifyLink skips the fan label in that case.
     */
    private FanState fanInfo = null;
    /**
     * Shared by all three dialogs: set to the current choice before the dialog opens, overwritten
     * by each single-choice tap, and read by the positive button.
     */
    private int selectedIndex = 0;
    /**
     * Position of this scenario's action in the device's action list, computed once in onCreate
     * and used again by the OK button.
     */
    private int slotIndex = 0;

    /**
     * Maps the numeric mode to a name, then scans the allowed modes case-insensitively and keeps
     * the last match. For example, mode 4 gives "Cool", and allowed modes {"Off","Heat","Cool"}
     * give 2. An unknown mode code, or a name not in the list, gives 0.
     */
    private int findModeIndex() {
      String modeName = null;
      switch (thermostatSettings.mode) {
        case 3:
          modeName = "Off";
          break;
        case 2:
          modeName = "Heat";
          break;
        case 1:
          modeName = "EmergencyHeat";
          break;
        case 4:
          modeName = "Cool";
          break;
        case 6:
          modeName = "Auto";
          break;
        default:
          return 0;
      }

      String[] items = thermostatInfo.getAllowedModes();
      int res = 0;
      for (int i = 0; i < items.length; i++) {
        if (modeName.equalsIgnoreCase(items[i])) {
          res = i;
        }
      }
      return res;
    }

    /**
     * Compares the localized name from getFanModeName with fanInfo's labels and returns the last
     * matching position, or 0. An unknown fan code produces "", which matches only an empty label.
     */
    private int findFanIndex() {
      String modeName = getFanModeName();
      String[] labels = fanInfo.getModeLabels(this);
      int res = 0;
      for (int i = 0; i < labels.length; i++) {
        if (modeName.equalsIgnoreCase(labels[i])) {
          res = i;
        }
      }
      return res;
    }

    /**
     * Fan codes 1 to 4 map to localized strings and any other code returns "". The result serves
     * both as the fan button label and as the key that findFanIndex looks up.
     */
    private String getFanModeName() {
      int nameId = 0;
      switch (thermostatSettings.fan) {
        case 1:
          nameId = R.string.thermostat_auto;
          break;
        case 2:
          nameId = R.string.thermostat_on;
          break;
        case 3:
          nameId = R.string.thermostat_circulate;
          break;
        case 4:
          nameId = R.string.thermostat_follow_schedule;
          break;
        default:
          break;
      }
      return nameId != 0 ? getString(nameId) : "";
    }

    /**
     * Writes the hundreds, tens, ones and first decimal digit of t into temp[0..3], truncating
     * each by the int cast, so temp needs at least four slots. For example, 72.5 gives 0, 7, 2 and
     * then 725 - 720 = 5.
     */
    public void splitDigits(double t, int[] temp) {
      temp[0] = (int) (t / 100);
      temp[1] = (int) (((t - temp[0] * 100)) / 10);
      temp[2] = (int) (t - ((temp[0] * 100) + temp[1] * 10));
      temp[3] = (int) ((t * 10) - ((temp[0] * 100 + temp[1] * 10 + temp[2]) * 10));
    }

    @Override
    public void onDialogResult(DialogInterface dialog, int which, int requestCode, ViewManager.TransitionParams tparam) {
        // The negative button closes the dialog and requests START_HOMESECURITY_TOP; the
        // superclass handler runs for every button, including this one.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
        }
        super.onDialogResult(dialog, which, requestCode, tparam);
    }
    /**
     * Change the temperature.
     */
    public void adjustTemperature(boolean isHeat, boolean isUp) {
      // Moves one setpoint by one display-scale step, clamped to that setpoint's min/max, and then
      // keeps the deadband by moving the other setpoint. The other setpoint is moved one step per
      // press and only in the direction that closes the gap: heat up pushes cool up, and cool down
      // pushes heat down. For example, with heat 20, cool 21, deadband 2 and scale 0.5, heat up
      // gives heat 20.5, and because 21 - 20.5 = 0.5 < 2, cool becomes 21.5.
      double deadband = thermostatInfo.getDeadband();

      if (isHeat) {
        if (isUp) {
          thermostatSettings.heatSetPoint =
              Math.min(thermostatSettings.heatSetPoint + smartControlData.getDisplayScale(), thermostatInfo.getMaxHeatSetpoint());
        } else {
          thermostatSettings.heatSetPoint =
              Math.max(thermostatSettings.heatSetPoint - smartControlData.getDisplayScale(), thermostatInfo.getMinHeatSetpoint());
        }
      } else {
        if (isUp) {
          thermostatSettings.coolSetPoint =
              Math.min(thermostatSettings.coolSetPoint + smartControlData.getDisplayScale(), thermostatInfo.getMaxCoolSetpoint());
        } else {
          thermostatSettings.coolSetPoint =
              Math.max(thermostatSettings.coolSetPoint - smartControlData.getDisplayScale(), thermostatInfo.getMinCoolSetpoint());
        }
      }

      // If either setpoint is exactly 0.0, the cross-adjustment below is skipped and only the
      // clamped change above stands.
      if (thermostatSettings.coolSetPoint == 0.0 || thermostatSettings.heatSetPoint == 0.0) {
        return;
      }

      if (isHeat) {
        if (isUp) {
          if (thermostatSettings.heatSetPoint < thermostatSettings.coolSetPoint
              && thermostatSettings.coolSetPoint - thermostatSettings.heatSetPoint < deadband) {
            thermostatSettings.coolSetPoint = thermostatSettings.coolSetPoint + smartControlData.getDisplayScale();
          } else if (thermostatSettings.heatSetPoint > thermostatSettings.coolSetPoint && deadband == 0) {
            thermostatSettings.coolSetPoint = thermostatSettings.heatSetPoint;
          }
        }
      } else {
        if (!isUp) {
          if (thermostatSettings.heatSetPoint < thermostatSettings.coolSetPoint
              && thermostatSettings.coolSetPoint - thermostatSettings.heatSetPoint < deadband) {
            thermostatSettings.heatSetPoint = thermostatSettings.heatSetPoint - smartControlData.getDisplayScale();
          } else if (thermostatSettings.heatSetPoint > thermostatSettings.coolSetPoint && deadband == 0) {
            thermostatSettings.heatSetPoint = thermostatSettings.coolSetPoint;
          }
        }
      }
    }

    /**
     * Restyles the screen for the current mode and display unit. The single-display modes swap
     * colors and arrow images, mode 6 switches to the dual heat/cool display, and the visibility
     * of the fan and hold rows is refreshed at the end.
     */
    public void updateModeViews() {
      Resources res = ModelInterface.getInstance().getAppContext().getResources();

      // 摂氏ならセット温度を表示
      // 華氏なら .5を省略して表示
      int isVisibility = ((smartControlData.getDisplayMode() == 1) ? View.INVISIBLE : View.VISIBLE);
      // Position 4 of each display holds the tenths digit that updateTempImages fills from
      // splitDigits' temp[3], and tempImage3 is given a dot drawable below, so display mode 1
      // shows whole numbers only.
      heatImage3.setVisibility(isVisibility);
      heatImage4.setVisibility(isVisibility);
      coolImage3.setVisibility(isVisibility);
      coolImage4.setVisibility(isVisibility);
      tempImage3.setVisibility(isVisibility);
      tempImage4.setVisibility(isVisibility);

      // Modes 2 and 1 share the heat styling, and only the mode label differs between them.
      if (thermostatSettings.mode == 2 || thermostatSettings.mode == 1) {
        if (thermostatSettings.mode == 2) {
            modeChangeText.setText(R.string.thermostat_heat);
        } else {
            modeChangeText.setText(R.string.thermostat_em_heat);
        }
        tempCText.setTextColor(res.getColor(R.color.hmdect_text_thermo_heat));
        modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_heat);
        tempUpImage.setImageResource(R.drawable.tms_heat_up);
        tempDownImage.setImageResource(R.drawable.tms_heat_down);
        doubleTempLayoutView.setVisibility(View.GONE);
        singleTempLayout.setVisibility(View.VISIBLE);
        tempShowLayout.setVisibility(View.VISIBLE);
        tempUpLayout.setVisibility(View.VISIBLE);
        tempDownLayout.setVisibility(View.VISIBLE);
        tempOffText.setVisibility(View.GONE);
        tempImage3.setImageResource(R.drawable.tms_h_dot);
      } else if (thermostatSettings.mode == 4) {
        modeChangeText.setText(R.string.thermostat_cool);
        tempCText.setTextColor(res.getColor(R.color.hmdect_text_thermo_cool));
        modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_cool);
        tempUpImage.setImageResource(R.drawable.tms_cool_up);
        tempDownImage.setImageResource(R.drawable.tms_cool_down);
        doubleTempLayoutView.setVisibility(View.GONE);
        singleTempLayout.setVisibility(View.VISIBLE);
        tempShowLayout.setVisibility(View.VISIBLE);
        tempUpLayout.setVisibility(View.VISIBLE);
        tempDownLayout.setVisibility(View.VISIBLE);
        tempOffText.setVisibility(View.GONE);
        tempImage3.setImageResource(R.drawable.tms_c_dot);
      } else if (thermostatSettings.mode == 6) {
        modeChangeText.setText(R.string.auto);
        heatText.setTextColor(res.getColor(R.color.hmdect_text_thermo_heat));
        heatTempText.setTextColor(res.getColor(R.color.hmdect_text_thermo_heat));
        coolText.setTextColor(res.getColor(R.color.hmdect_text_thermo_cool));
        coolTempText.setTextColor(res.getColor(R.color.hmdect_text_thermo_cool));
        modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_auto);
        doubleTempLayoutView.setVisibility(View.VISIBLE);
        singleTempLayout.setVisibility(View.GONE);
        tempOffText.setVisibility(View.GONE);
      } else {// off
        modeChangeText.setText(R.string.off);
        modeChangeButton.setBackgroundResource(R.drawable.selector_thermostat_off);
        tempUpImage.setImageResource(0);
        tempDownImage.setImageResource(0);
        doubleTempLayoutView.setVisibility(View.GONE);
        singleTempLayout.setVisibility(View.VISIBLE);
        tempShowLayout.setVisibility(View.INVISIBLE);
        tempUpLayout.setVisibility(View.INVISIBLE);
        tempDownLayout.setVisibility(View.INVISIBLE);
        tempOffText.setVisibility(View.VISIBLE);
        tempImage3.setImageResource(R.drawable.tms_c_dot);
      }

      if (fanInfo != null) {
        fanSettingLayout.setVisibility(View.VISIBLE);
      } else {
        fanSettingLayout.setVisibility(View.INVISIBLE);
      }
      updateHoldVisibility();
    }

    public void updateHoldVisibility() {
    	// The hold row appears when the thermostat can follow a schedule and the mode is not 3.
    	// Status 1 disables the hold button, so the cancel-hold dialog can be opened only after a
    	// manual change has set another status.
    	if (thermostatInfo.isScheduleCapable() && thermostatSettings.mode != 3) {
    		holdSettingLayout.setVisibility(View.VISIBLE);
    	} else {
    		holdSettingLayout.setVisibility(View.INVISIBLE);
    	}
    	if (thermostatSettings.status == 1) {
    		scheduleChangeButton.setClickable(false);
    	} else {
    		scheduleChangeButton.setClickable(true);
    	}
    }

    /**
     * Draws the setpoint digits from splitDigits. Row 0 is the heat digit set and row 1 its tenths
     * variant, and rows 2 and 3 are the same for cool. For example, heat 72.5 shows 7 and 2, with
     * 5 from row 1. The hundreds digit is not drawn, and off mode leaves the images unchanged.
     */
    public void updateTempImages() {
      int[] t = new int[4];
      if (thermostatSettings.mode == 2 || thermostatSettings.mode == 1) {
        splitDigits(thermostatSettings.heatSetPoint, t);
        tempImage1.setImageResource(getDrawableId(0, t[1]));
        tempImage2.setImageResource(getDrawableId(0, t[2]));
        tempImage4.setImageResource(getDrawableId(1, t[3]));
      } else if (thermostatSettings.mode == 6) {
        splitDigits(thermostatSettings.heatSetPoint, t);
        heatImage1.setImageResource(getDrawableId(0, t[1]));
        heatImage2.setImageResource(getDrawableId(0, t[2]));
        heatImage4.setImageResource(getDrawableId(1, t[3]));
        splitDigits(thermostatSettings.coolSetPoint, t);
        coolImage1.setImageResource(getDrawableId(2, t[1]));
        coolImage2.setImageResource(getDrawableId(2, t[2]));
        coolImage4.setImageResource(getDrawableId(3, t[3]));
      } else if (thermostatSettings.mode == 4) {
        splitDigits(thermostatSettings.coolSetPoint, t);
        tempImage1.setImageResource(getDrawableId(2, t[1]));
        tempImage2.setImageResource(getDrawableId(2, t[2]));
        tempImage4.setImageResource(getDrawableId(3, t[3]));
      }
    }

    public void updateHoldText() {
      // Status 1 reads as following the schedule, and any other status, such as the 3 set by
      // clickThermo, reads as a permanent hold.
      int textId = (thermostatSettings.status == 1) ? R.string.thermostat_following_schedule : R.string.thermostat_parmanent_hold;
      scheduleChangeText.setText(textId);
    }

    /**
     * Turns a temperature button id into which setpoint to move and in which direction. The
     * single-display arrows move heat in modes 2 and 1 and move cool in every other mode, while
     * the dual-display buttons are fixed. Any other id returns without changes.
     */
    public void clickThermo(View v) {
		boolean isHeat = false;
		boolean isUp = false;
    	switch (v.getId()) {
    		case R.id.temp_up_btn:
				if (thermostatSettings.mode == 2 || thermostatSettings.mode == 1) {
					isHeat = true;
				}
				isUp = true;
    			break;
    		case R.id.temp_down_btn:
				if (thermostatSettings.mode == 2 || thermostatSettings.mode == 1) {
					isHeat = true;
				}
				break;
    		case R.id.heat_up_btn:
				isHeat = true;
				isUp = true;
    			break;
    		case R.id.heat_down_btn:
				isHeat = true;
    			break;
    		case R.id.cool_up_btn:
				isUp = true;
				break;
    		case R.id.cool_down_btn:
    			break;
    		default:
    			return;
     	}
		adjustTemperature(isHeat, isUp);
		// A manual setpoint change sets status 3, which updateHoldText shows as a permanent hold
		// and which makes the hold button clickable again.
		thermostatSettings.status = 3;
		verifyLink();
    }

    public int getDrawableId(int resIndex, int type) {
      // resIndex picks the digit set and type the digit. Values outside 0 to 9, or a row past the
      // table, throw ArrayIndexOutOfBoundsException.
      return drawableIds[resIndex][type];
    }

	@Override
	public void onClick(View v) {
		CameraLogger.logTrace("[Thermostat] onClick");
        AlertDialog.Builder temp = null;
		int tempStatus = thermostatSettings.status;
        switch (v.getId()) {
            // ok!!
            case R.id.ok:
                // Stores the edited settings in this scenario's slot before navigating back; this
                // is the only place the edits are saved.
                smartControlData.setAction(slotIndex, thermostatSettings);
                appController.dispatchUiEvent(UiEvent.BACK);
                break;
            case R.id.cancel:
  				appController.dispatchUiEvent(UiEvent.BACK);
                break;

            // mode_change!
            case R.id.mode_change:
                // The dialog lists getModeLabels, but its OK handler indexes getAllowedModes with
                // the same position, so the two arrays are expected to be in the same order.
                // Closing the dialog without OK leaves the mode unchanged.
                selectedIndex = findModeIndex();
                temp = new AlertDialog.Builder(this).setTitle(R.string.thermostat_mode_set_title)
                        .setSingleChoiceItems(thermostatInfo.getModeLabels(this), selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CameraLogger.logTrace("[Thermostat] select=" + which);
                                selectedIndex = which;
                            }
                        });
                temp.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                          String[] newModes = thermostatInfo.getAllowedModes();

                          // convertSystemMode turns the chosen allowed-mode name into the numeric
                          // code that findModeIndex and updateModeViews switch on.
                          thermostatSettings.mode = convertSystemMode(newModes[selectedIndex]);
                          verifyLink();
                    }
                }).show();
                break;

            // heat_up!
            case R.id.heat_up_btn:
       		// The six temperature buttons share one handler, which picks the setpoint and
       		// direction from the view id.
       		case R.id.cool_up_btn:
       		case R.id.temp_up_btn:
            case R.id.heat_down_btn:
            case R.id.cool_down_btn:
            case R.id.temp_down_btn:
   				clickThermo(v);
    			break;

            // schedule_change!
            case R.id.schedule_change:
                // The dialog offers a single cancel-hold item, so selectedIndex is reset to 0 and
                // its OK handler does not read it.
                String[] scheduleItems = new String[1];
                scheduleItems[0] = getString(R.string.thermostat_cancel_hold);
                selectedIndex = 0;
                temp = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.thermostat_hold_set_title))
                        .setSingleChoiceItems(scheduleItems, selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CameraLogger.logTrace("[Thermostat] select=" + which);
                                selectedIndex = which;
                            }
                        });
                temp.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Returning to the schedule replaces any manual setpoints with the
                            // thermostat's scheduled heat and cool values.
                            thermostatSettings.status = 1;
                            thermostatSettings.heatSetPoint = thermostatInfo.getScheduleHeatSetpoint();
                            thermostatSettings.coolSetPoint = thermostatInfo.getScheduleCoolSetpoint();
                            verifyLink();
                    }
                }).show();
                break;

            // fan_change!
            case R.id.fan_change:
                // Like the mode dialog, this one shows fan labels but writes
                // fanInfo.getAllowedModes at the chosen position.
                selectedIndex = findFanIndex();
                temp = new AlertDialog.Builder(this).setTitle(R.string.thermostat_fan_set_title)
                        .setSingleChoiceItems(fanInfo.getModeLabels(this), selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CameraLogger.logTrace("[Thermostat] select=" + which);
                                selectedIndex = which;
                            }
                        });
                temp.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Picking the fan mode that is already active changes nothing and
                            // skips the redraw.
                            if (findFanIndex() != selectedIndex) {
                                String[] newFanModes = fanInfo.getAllowedModes();
                                thermostatSettings.fan = convertFanMode(newFanModes[selectedIndex]);
                                verifyLink();
                            }
                        }
                }).show();
                break;

            default:
                break;
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        smartControlData = (DeviceInfo)appSettings.getValue("SmartControlData");
        smartControlScenario = (SensorScenario)appSettings.getValue("SmartControlScenarioEdit");
        // Three slots per trigger kind, indexed by profile type, so distinct slots come out only
        // while profile types stay in 1 to 3. For example, trigger kind 2 with profile type 3
        // gives (2-1)*3 + (3-1) = 5.
        slotIndex = (smartControlScenario.getTriggerKind()-1)*3 + (smartControlScenario.getProfileType()-1);
        thermostatSettings = new SensorScenario.ThermostatState(smartControlData.getAction(slotIndex));

        setSetupSubTitle();

        int color = getResources().getColor(R.color.hmdect_text_smart_control);
        setActionBarTitleColor(color);
        setActionBarSubTitleColor(color);
        setActionBarTitleText(smartControlData.getName());
        setActionBarSubTitleText(smartControlScenario.getLabel());

		// The layout must be inflated before any findViewById call below, or those calls would
		// return null.
		setContentView(R.layout.thermostat_controller);

        doubleTempLayoutView = (LinearLayout)findViewById(R.id.layout_temp_double);
        singleTempLayout = (LinearLayout)findViewById(R.id.layout_temp_single);
        modeLayout = (FrameLayout)findViewById(R.id.mode_layout);
        tempShowLayout = (FrameLayout)findViewById(R.id.frameLayout_temp_show);
        tempUpLayout = (FrameLayout)findViewById(R.id.frameLayout_temp_up);
        tempDownLayout = (FrameLayout)findViewById(R.id.frameLayout_temp_down);
        timeButtonLayout = (LinearLayout)findViewById(R.id.layout_time_button);
        currentTempLayout = (RelativeLayout)findViewById(R.id.current_temp_layout);
        holdSettingLayout = (RelativeLayout)findViewById(R.id.layout_hold_setting);
        fanSettingLayout = (RelativeLayout)findViewById(R.id.layout_fan_setting);
        // The field named doubleTempLayout holds the layout_ok_cancel container, which is made
        // visible at the end of onCreate.
        doubleTempLayout = (LinearLayout)findViewById(R.id.layout_ok_cancel);
        tempUpImage = (ImageView)findViewById(R.id.image_temp_up);
        tempDownImage = (ImageView)findViewById(R.id.image_temp_down);
        tempImage3 = (ImageView)findViewById(R.id.imageSetTemp3);
        thermoMsgText = (TextView)findViewById(R.id.thermo_msg_txt);
        heatText = (TextView)findViewById(R.id.heat_txt);
        coolText = (TextView)findViewById(R.id.cool_txt);
        currentTempText = (TextView)findViewById(R.id.currentTemp_txt);
        tempCText = (TextView)findViewById(R.id.temp_c_txt);
        heatTempText = (TextView)findViewById(R.id.heatTemp_txt);
        coolTempText = (TextView)findViewById(R.id.coolTemp_txt);
        lineView = findViewById(R.id.line_view);
        modeChangeButton = (ImageButton)findViewById(R.id.mode_change);
        modeChangeText = (TextView)findViewById(R.id.mode_change_text);
        tempUpButton = (ImageButton)findViewById(R.id.temp_up_btn);
        tempDownButton = (ImageButton)findViewById(R.id.temp_down_btn);
        scheduleChangeButton = (ImageButton)findViewById(R.id.schedule_change);
        scheduleChangeText = (TextView)findViewById(R.id.schedule_change_text);
        fanChangeButton = (ImageButton)findViewById(R.id.fan_change);
        fanChangeText = (TextView)findViewById(R.id.fan_change_text);
        timeUpButton = (ImageButton)findViewById(R.id.time_up_btn);
        timeDownButton = (ImageButton)findViewById(R.id.time_down_btn);
        tempOffText = (TextView)findViewById(R.id.temp_off_txt);
        heatUpButton = (ImageButton)findViewById(R.id.heat_up_btn);
        heatDownButton = (ImageButton)findViewById(R.id.heat_down_btn);
        coolUpButton = (ImageButton)findViewById(R.id.cool_up_btn);
        coolDownButton = (ImageButton)findViewById(R.id.cool_down_btn);
        okButton = (Button)findViewById(R.id.ok);
        cancelButton = (Button)findViewById(R.id.cancel);
        heatImage1 = (ImageView)findViewById(R.id.imageSetHeat1);
        heatImage2 = (ImageView)findViewById(R.id.imageSetHeat2);
        heatImage3 = (ImageView)findViewById(R.id.imageSetHeat3);
        heatImage4 = (ImageView)findViewById(R.id.imageSetHeat4);
        coolImage1 = (ImageView)findViewById(R.id.imageSetCool1);
        coolImage2 = (ImageView)findViewById(R.id.imageSetCool2);
        coolImage3 = (ImageView)findViewById(R.id.imageSetCool3);
        coolImage4 = (ImageView)findViewById(R.id.imageSetCool4);
        tempImage1 = (ImageView)findViewById(R.id.imageSetTemp1);
        tempImage2 = (ImageView)findViewById(R.id.imageSetTemp2);
        tempImage4 = (ImageView)findViewById(R.id.imageSetTemp4);

        modeChangeButton.setOnClickListener(this);
        tempUpButton.setOnClickListener(this);
        tempDownButton.setOnClickListener(this);
        // The time buttons get this listener, but onClick has no case for them, so their clicks
        // reach the default branch; their layout is also set INVISIBLE below.
        timeUpButton.setOnClickListener(this);
        timeDownButton.setOnClickListener(this);
        scheduleChangeButton.setOnClickListener(this);
        fanChangeButton.setOnClickListener(this);
        heatUpButton.setOnClickListener(this);
        heatDownButton.setOnClickListener(this);
        coolUpButton.setOnClickListener(this);
        coolDownButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Adapts the shared thermostat_controller layout to editing a stored action. It hides the
        // current temperature, the message and the time buttons, and shows the OK/Cancel row and
        // the divider line.
        modeLayout.setPadding(0, 25, 0, 25);
        currentTempLayout.setVisibility(View.GONE);
        thermoMsgText.setVisibility(View.GONE);
        timeButtonLayout.setVisibility(View.INVISIBLE);
        doubleTempLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        // Posting defers the call until after layout, when the button's width has been measured;
        // before that getWidth returns 0.
        scheduleChangeButton.post(new Runnable() {
          @Override
          public void run() {
            scheduleChangeText.setWidth(scheduleChangeButton.getWidth());
          }
        });

	}

	@Override
	protected void onResume() {
		super.onResume();
        // verifyLink runs on every resume, so the capabilities and views are rebuilt from the
        // repository each time the screen returns.
        repository.setState(repository.getState());
    	verifyLink();
	}

	@Override
	public void verifyLink() {
    CameraLogger.logTrace("[Thermostat] refleshView");

    if (thermostatSettings == null) {
      CameraLogger.logTrace("[Thermostat] thermostat data null");
      return;
    }

    JSONObject temp = repository.getThermostatData();
    // Without thermostat data, the error is logged and thermostatInfo and the views are left as
    // they were.
    if ((temp == null) || temp.length() == 0) {
      CameraLogger.logErrorTrace("[Thermostat] thermostat data is null");
    } else {
      thermostatInfo = new ThermostatState(temp);
      // Invalid thermostat data shows a notice and returns before the fan is parsed and before
      // anything is redrawn.
      if (!thermostatInfo.isValid()) {
          ViewManager.TransitionParams param = new ViewManager.TransitionParams(R.string.ok);
          showDialogRequest(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, param));
          return;
      }
      
      temp = repository.getFanData();
      if ((temp == null) || temp.length() == 0) {
        CameraLogger.logTrace("[Thermostat] fan data null");
        fanInfo = null;
      } else {
        // The fan parser is told whether the thermostat can follow a schedule.
        fanInfo = new FanState(temp, this.thermostatInfo.isScheduleCapable());
        if (!fanInfo.isValid()) {
          CameraLogger.logTrace("[Thermostat] thermostat fan data check err");
          fanInfo = null;
        }
      }

      String tempModeText = getString(R.string.temp_c);
      // Display mode 1 uses the Fahrenheit label and every other value the Celsius one; the same
      // value also hides the tenths digit in updateModeViews.
      if (smartControlData.getDisplayMode() == 1) {
        tempModeText = getString(R.string.temp_f);
      }

      currentTempText.setText(tempModeText);
      heatTempText.setText(tempModeText);
      coolTempText.setText(tempModeText);
      tempCText.setText(tempModeText);

      // The mode views go first because they choose which display is visible and refresh the hold
      // row; the digits and texts are then filled for that mode.
      updateModeViews();
      updateTempImages();
      updateHoldText();
      if (fanInfo != null) {
        fanChangeText.setText(getFanModeName());
      }
    }
  }
}
