/*
 * Shows and edits one camera's lighting settings: an on/off schedule with a start and end time on
 * a circular dial, a randomizer, an ambient light sensor and its sensitivity, light on motion
 * detection with an off delay, and brightness. Cached camera JSON from settingsStore is parsed
 * into a LightingSettings instance, and refreshViews copies that state onto the views. User
 * actions go through changeSettingItem, which sends a partial "Light" JSON under request code
 * 30401; switches are reset to the stored value on click, so they change only when refreshViews
 * runs again. initViews must run before any parse, because it creates LightingSettings and binds
 * every view that refreshViews touches. Dialog results return through onClick or onIntEvent,
 * routed by pending_request.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomBrightnessSeekBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomCircularRange;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DurationDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasLightingSettingFragment extends BaseSettingFragment {

    /**
     * Selects which branch of changeSettingItem builds the request body; each constant maps to one
     * key or nested object under "Light".
     */
    private enum LightingItem {
        TURN_SCHEDULE(0), //turn light on schedule
        TIME_SCHEDULE(1), //custom time schedule
        RANDOMIZER(2),    //randomizer
        AMBIENT_SENSOR(3), /* sensor to detect the ambient light */
        ILLUMINANCE_SENSOR(4), // illuminance sensor sensitivity
        TURN_MOTION_DETECT(5), // turn on light regarding the motion result
        LIGHT_DURATION(6), /* light is turned off automatically after certain period */
        BRIGHTNESS(7); // brightness of light

        private final int code;

        LightingItem(int code) {
            this.code = code;
        }
    }

    private HdcamerasCustomCircularRange circularRangeView;
    private TextView cannotUsingText;
    private LinearLayout randomizerLayout;
    private LinearLayout ambientLightLayout;
    private LinearLayout motionDetectLayout;
    private LinearLayout illuminanceLayout;
    private ToggleButton schedleSwtich;
    /**
     * One-based brightness to send. The seek bar listener sets it to progress + 1, and only the
     * BRIGHTNESS branch of changeSettingItem reads it.
     */
    private int brightnessValue = 1;
    private TextView brightnessText;
    private LinearLayout durationLayout;
    private TextView durationText;
    /**
     * Created in initViews, so it is null until onViewCreated has run; refreshViews returns early
     * while it is null.
     */
    private LightingSettings lightingSettings;
    /**
     * Tells onClick which dialog's positive button it is handling: 1 is the duration dialog, 2 is
     * the sensitivity dialog, and 0 (set by refreshViews) ignores it.
     */
    private int pending_request;
    private HdcamerasCustomBrightnessSeekBar brightnessSeekBar;
    private DurationDialog durationDialog;
    private SingleChoiceDialog2 illuminanceDialog;
    private LinearLayout inforLayout;
    private TextView illuminanceTimeText;
    private ImageView timeImage;
    private JSONObject cameraJson;

    public static HdcamerasLightingSettingFragment newInstance() {
        Bundle args = new Bundle();
        HdcamerasLightingSettingFragment fragment = new HdcamerasLightingSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Local copy of the camera's lighting state, filled by parseLightingResponse. Units differ per
     * field: brightness is one-based, randomBrightness and ambientSensor are 0/1 ints, sensitivity
     * holds the dialog index rather than the wire value, and offRemainTime is in seconds. Start
     * time, end time, sensitivity and offRemainTime are also written locally just before a request
     * is sent, because changeSettingItem reads them from here.
     */
    class LightingSettings {
        private String endTime;
        private String startTime;
        private boolean scheduleEnabled;
        private int sensitivity;
        private int ambientSensor;
        private int brightness;
        private boolean motionDetect;
        private int offRemainTime;
        private int randomBrightness;
        private int cameraNo;

        public int getCameraNo() {
            return cameraNo;
        }

        public void setCameraNo(int cameraNo) {
            this.cameraNo = cameraNo;
        }
        /**
         * @param endTime the endTime to set
         */
        void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * @param scheduleEnabled the scheduleEnabled to set
         */
        void setScheduleEnabled(boolean scheduleEnabled) {
            this.scheduleEnabled = scheduleEnabled;
        }

        /**
         * @param ambientSensor the ambientSensor to set
         */
        void setAmbientSensor(int ambientSensor) {
            this.ambientSensor = ambientSensor;
        }

        /**
         * @param startTime the startTime to set
         */
        void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * @param motionDetect the motionDetect to set
         */
        void setMotionDetect(boolean motionDetect) {
            this.motionDetect = motionDetect;
        }

        /**
         * @return the scheduleEnabled
         */
        boolean isScheduleEnabled() {
            return scheduleEnabled;
        }

        /**
         * @return the ambientSensor
         */
        int getAmbientSensor() {
            return ambientSensor;
        }

        /**
         * @param offRemainTime the offRemainTime to set
         */
        void setOffRemainTime(int offRemainTime) {
            this.offRemainTime = offRemainTime;
        }

        /**
         * @param randomBrightness the randomBrightness to set
         */
        void setRandomBrightness(int randomBrightness) {
            this.randomBrightness = randomBrightness;
        }

        /**
         * @return the motionDetect
         */
        boolean isMotionDetect() {
            return motionDetect;
        }

        /**
         * @return the offRemainTime
         */
        int getOffRemainTime() {
            return offRemainTime;
        }

        /**
         * @param brightness the brightness to set
         */
        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        /**
         * @return the randomBrightness
         */
        int getRandomBrightness() {
            return randomBrightness;
        }

        /**
         * @param sensitivity the sensitivity to set
         */
        void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        /**
         * @return the endTime
         */
        String getEndTime() {
            return endTime;
        }

        /**
         * @return the startTime
         */
        String getStartTime() {
            return startTime;
        }

        /**
         * @return the brightness
         */
        public int getBrightness() {
            return brightness;
        }

        /**
         * @return the sensitivity
         */
        int getSensitivity() {
            return sensitivity;
        }
    }

    /**
     * Copies lightingSettings onto every control. Schedule-related rows are enabled only while the
     * schedule is on, and the duration row only while motion detection is on. It is also called
     * after a successful 30401 result, so it reapplies whatever state is stored at that moment.
     */
    private void refreshViews() {
        if (lightingSettings == null) return;
        // Clears any pending dialog route, so a late positive click on an old dialog does nothing
        // until showDurationDialog or showSensitivityDialog sets it again.
        pending_request = 0;
        //init schedule
        boolean isScheduleEnable = lightingSettings.isScheduleEnabled();
        schedleSwtich.setChecked(isScheduleEnable);
        circularRangeView.setEnabled(isScheduleEnable);
        //init start end time
        circularRangeView.setStartTime(lightingSettings.getStartTime());
        circularRangeView.setEndTime(lightingSettings.getEndTime());

        timeImage.setEnabled(isScheduleEnable);
        //randomizer label and help image
        randomizerLayout.findViewById(R.id.tv_light_shedule).setEnabled(isScheduleEnable);
        // The help icon swaps drawable as well as enabled state, so a disabled schedule also shows
        // the disabled info image.
        if (isScheduleEnable) {
            randomizerLayout.findViewById(R.id.image_question_info).setEnabled(true);
            ((ImageView) randomizerLayout.findViewById(R.id.image_question_info)).setImageResource(R.drawable.info);
        } else {
            randomizerLayout.findViewById(R.id.image_question_info).setEnabled(false);
            ((ImageView) randomizerLayout.findViewById(R.id.image_question_info)).setImageResource(R.drawable.info_disable);
        }
        //randomizer
        ToggleButton randomizer = (ToggleButton) randomizerLayout.findViewById(R.id.switch_light_shedule);
        // The randomizer is an int flag; only the value 1 counts as on.
        randomizer.setChecked(lightingSettings.getRandomBrightness() == 1);
        randomizerLayout.findViewById(R.id.switch_light_shedule).setEnabled(isScheduleEnable);

        //ambient sensor
        ambientLightLayout.findViewById(R.id.tv_light_shedule).setEnabled(isScheduleEnable);
        if (isScheduleEnable) {
            ambientLightLayout.findViewById(R.id.image_question_info).setEnabled(true);
            ((ImageView) ambientLightLayout.findViewById(R.id.image_question_info)).setImageResource(R.drawable.info);
        } else {
            ambientLightLayout.findViewById(R.id.image_question_info).setEnabled(false);
            ((ImageView) ambientLightLayout.findViewById(R.id.image_question_info)).setImageResource(R.drawable.info_disable);
        }

        //ambient sensor
        ToggleButton ambient = (ToggleButton) ambientLightLayout.findViewById(R.id.switch_light_shedule);
        ambient.setChecked(lightingSettings.getAmbientSensor() == 1);
        ambientLightLayout.findViewById(R.id.switch_light_shedule).setEnabled(isScheduleEnable);
        //illuminance sensitivity
        illuminanceLayout.findViewById(R.id.tv_light_bottom).setEnabled(isScheduleEnable);
        illuminanceLayout.findViewById(R.id.image_question_info).setEnabled(isScheduleEnable);
        illuminanceTimeText = (TextView) illuminanceLayout.findViewById(R.id.txt_light_time);
        illuminanceTimeText.setEnabled(isScheduleEnable);
        String currentSensivity = getIlluminanceSensitivityText();
        illuminanceTimeText.setText(currentSensivity);

        //motion detection
        ToggleButton toggleButton = (ToggleButton) motionDetectLayout.findViewById(R.id.switch_light_shedule);
        toggleButton.setChecked(lightingSettings.isMotionDetect());

        // durationLayout is the same row as motionDetectLayout; its bottom line follows the motion
        // detection flag, not the schedule.
        durationLayout.findViewById(R.id.tv_light_bottom).setEnabled(lightingSettings.isMotionDetect());
        durationText = (TextView) durationLayout.findViewById(R.id.txt_light_time);
        durationText.setEnabled(lightingSettings.isMotionDetect());
        // offRemainTime is stored in seconds and shown in whole minutes with integer division,
        // e.g. 330 seconds becomes 5 and the text "5 " plus the minute unit string.
        int minutes = lightingSettings.getOffRemainTime() / 60;
        String offRemain = String.valueOf(minutes) + " " + getString(R.string.hdcameras_time_unit_min);
        durationText.setText(offRemain);

        // Brightness stays adjustable if either the schedule or motion detection is on; it is
        // disabled only when both are off.
        if (!isScheduleEnable && !lightingSettings.isMotionDetect()) {
            brightnessSeekBar.setEnabled(false);
        } else {
            brightnessSeekBar.setEnabled(true);
        }

        // Queued on the seek bar's message queue, so it runs after the current UI work rather than
        // inside this call. The bar is zero-based and brightness one-based, e.g. brightness 4 sets
        // progress 3.
        brightnessSeekBar.post(new Runnable() {
            @Override
            public void run() {
                int brightnessValue = lightingSettings.getBrightness();
                brightnessSeekBar.setCustomProgress(brightnessValue - 1);
            }
        });

        brightnessText.setText("" + lightingSettings.getBrightness());
        inforLayout.findViewById(R.id.tv_time_start).setEnabled(isScheduleEnable);
        inforLayout.findViewById(R.id.tv_time_end).setEnabled(isScheduleEnable);
        inforLayout.findViewById(R.id.tv_divider).setEnabled(isScheduleEnable);
        // Dispatches a synthetic ACTION_UP at (0,0) to the dial through the normal touch path,
        // after the new start and end times have been set.
        circularRangeView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Marks the duration dialog as pending and seeds it with minutes, e.g. 600 seconds shows 10.
     * The positive click in onClick converts the value back to seconds.
     */
    private void showDurationDialog() {
        pending_request = 1;
        durationDialog = new DurationDialog(settingActivity, DurationDialog.CorrectionOption.SET148_LIGHTING_DURATION);
        int minute = lightingSettings.getOffRemainTime() / 60;
        durationDialog.setValue(minute);
        showDialog(durationDialog);
    }

    /**
     * Uses the stored sensitivity as an index into the resource array, so a value outside the
     * array bounds throws ArrayIndexOutOfBoundsException.
     */
    private String getIlluminanceSensitivityText() {
        String[] sensitivityArray = getResources().getStringArray(R.array.hdcameras_setting_illuminance_sensor_sensitivity_value_array);
        return sensitivityArray[lightingSettings.getSensitivity()];
    }

    /**
     * Returns true when the current device supports lighting. Otherwise it shows the wait
     * indicator and sends request 30406; onWebSocketResult then chains to 30401 on success or
     * shows cannotUsingText on result 100.
     */
    private boolean checkLightingAvailable() {
        if (settingsStore.isLightingSupported(settingsStore.getCurrentDeviceId())) {
            cannotUsingText.setVisibility(View.GONE);
            return true;
        }

        showPleaseWait();
        handleRemoteLoginFailure(30406);
        cannotUsingText.setVisibility(View.GONE);
        return false;
    }


    /**
     * Builds {"Light": {...}, "cameraNo": n} holding only the changed item, shows the wait
     * indicator and sends it as request 30401. Toggle items send the inverse of the stored value,
     * because the switch click handlers reset the visible state to the stored one first. If a put
     * throws, the error is logged and nothing is sent.
     */
    private void changeSettingItem(final LightingItem item) {
        JSONObject root = new JSONObject();
        JSONObject light = new JSONObject();
        JSONObject schedule = new JSONObject();
        JSONObject itemObj = new JSONObject();
        try {
            switch (item) {
                case TURN_SCHEDULE: {
                    boolean isEnabled = lightingSettings.isScheduleEnabled();
                    itemObj.put("enable", !isEnabled);
                    light.put("schedule", itemObj);
                }
                break;
                case TIME_SCHEDULE: {
                    itemObj.put("startTime", lightingSettings.getStartTime());
                    itemObj.put("endTime", lightingSettings.getEndTime());
                    light.put("schedule", itemObj);
                }
                break;
                case RANDOMIZER: {
                    // XOR with 1 flips the 0/1 flag: a stored 0 sends 1, a stored 1 sends 0.
                    int randomBrightness = lightingSettings.getRandomBrightness() ^ 1;
                    itemObj.put("randomBrightness", randomBrightness);
                    light.put("schedule", itemObj);
                }
                break;
                // The ambient sensor and sensitivity sit one level deeper than the other schedule
                // fields, under schedule.illuminance, which is why they use the separate schedule
                // object.
                case AMBIENT_SENSOR: {
                    int ambientSensor = lightingSettings.getAmbientSensor() ^ 1;
                    itemObj.put("enable", ambientSensor);
                    schedule.put("illuminance", itemObj);
                    light.put("schedule", schedule);
                }
                break;
                case ILLUMINANCE_SENSOR: {
                    // Converts the dialog index back to the wire value, mirroring the conversion
                    // in parseLightingResponse: index 0 sends 2, index 2 sends 0.
                    int sensVal = 2 - lightingSettings.getSensitivity();
                    itemObj.put("sensitivity", sensVal);
                    schedule.put("illuminance", itemObj);
                    light.put("schedule", schedule);
                }
                break;
                case TURN_MOTION_DETECT: {
                    boolean isDetect = lightingSettings.isMotionDetect();
                    itemObj.put("enable", !isDetect);
                    light.put("motionDetection", itemObj);
                }
                break;
                case LIGHT_DURATION: {
                    itemObj.put("offRemainTime", lightingSettings.getOffRemainTime());
                    light.put("motionDetection", itemObj);
                }
                break;
                case BRIGHTNESS: {
                    // Uses the brightnessValue field, not lightingSettings, because the seek bar
                    // listener sets only that field before calling here.
                    light.put("brightness", brightnessValue);
                }
                break;
            }

            root.put("Light", light);
            // cameraNo comes from the last parsed camera JSON, not from settingsStore.
            root.put("cameraNo", lightingSettings.getCameraNo());
            showPleaseWait();
            sendRequest(30401, root);
        } catch (JSONException e) {
            CameraLogger.error(e.getMessage());
        }
    }

    /**
     * Reads the camera JSON into lightingSettings. getJSONObject throws JSONException if "Light",
     * "schedule", "illuminance" or "motionDetection" is missing, which aborts before any later
     * setter runs (only cameraNo has been set by then). Keys read with opt* fall back to 0, false
     * or "" when absent. Both callers catch the exception and still call refreshViews.
     */
    private void parseLightingResponse(final JSONObject dataJSON) throws JSONException {
        int cameraNoJson = dataJSON.optInt("cameraNo");
        lightingSettings.setCameraNo(cameraNoJson);
        JSONObject lightJSON = dataJSON.getJSONObject("Light");

        JSONObject scheduleJSON = lightJSON.getJSONObject("schedule");
        JSONObject illuminanceJSON = scheduleJSON.getJSONObject("illuminance");

        JSONObject motionDetectJSON = lightJSON.getJSONObject("motionDetection");
        //brightness
        int brightnessJSON = lightJSON.optInt("brightness");
        lightingSettings.setBrightness(brightnessJSON);

        boolean enabledJSON = scheduleJSON.optBoolean("enable");
        lightingSettings.setScheduleEnabled(enabledJSON);

        String startTimeJSON = scheduleJSON.optString("startTime");
        lightingSettings.setStartTime(startTimeJSON);

        String endTimeJSON = scheduleJSON.optString("endTime");
        lightingSettings.setEndTime(endTimeJSON);

        int randomBrightnessJSON = scheduleJSON.optInt("randomBrightness");
        lightingSettings.setRandomBrightness(randomBrightnessJSON);

        int ambientSensorJSON = illuminanceJSON.optInt("enable");
        lightingSettings.setAmbientSensor(ambientSensorJSON);

        // The wire value runs opposite to the dialog list, so it is stored as 2 minus the value,
        // e.g. wire 0 becomes index 2.
        int sensitivityJSON = 2 - illuminanceJSON.optInt("sensitivity");
        lightingSettings.setSensitivity(sensitivityJSON);

        boolean motionEnabledJSON = motionDetectJSON.optBoolean("enable");
        lightingSettings.setMotionDetect(motionEnabledJSON);

        int offRemainTimeJSON = motionDetectJSON.optInt("offRemainTime");
        lightingSettings.setOffRemainTime(offRemainTimeJSON);
    }

    /**
     * Marks the sensitivity dialog as pending and preselects the stored index. The choice comes
     * back through onIntEvent or the positive button in onClick.
     */
    private void showSensitivityDialog(CharSequence[] dataSource) {
        pending_request = 2;
        illuminanceDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET146_ILLUMINANCE_SENSOR_SENSITIVITY);
        illuminanceDialog.setSelectedIndex(lightingSettings.getSensitivity());
        illuminanceDialog.setItems(dataSource);
        showDialog(illuminanceDialog);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // A new LightingSettings replaces any earlier one, so this must run before
        // parseLightingResponse; onViewCreated keeps that order.
        lightingSettings = new LightingSettings();
        //schedule
        final LinearLayout scheduleLayout = (LinearLayout) view.findViewById(R.id.item_status_schedule);
        TextView scheduleTXT = (TextView) scheduleLayout.findViewById(R.id.tv_light_shedule);
        scheduleTXT.setText(R.string.hdcameras_lighting_on_schedule);
        schedleSwtich = (ToggleButton) scheduleLayout.findViewById(R.id.switch_light_shedule);
        // A ToggleButton flips its own checked state before the click listener runs. Resetting it
        // to the stored value keeps the switch unchanged until new state arrives, and the request
        // sends the flipped value.
        schedleSwtich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedleSwtich.setChecked(lightingSettings.isScheduleEnabled());
                CameraLogger.debug("turn on " +v.getId() +" - schedule");
                changeSettingItem(LightingItem.TURN_SCHEDULE);
            }
        });

        timeImage = (ImageView) view.findViewById(R.id.img_time);
        final TextView startTime = (TextView) view.findViewById(R.id.tv_time_start);
        final TextView endTime = (TextView) view.findViewById(R.id.tv_time_end);
        circularRangeView = (HdcamerasCustomCircularRange) view.findViewById(R.id.circular_range_view);
        // A one-shot listener: it removes itself on the first pre-draw, once timeImage has been
        // measured. The dial's width is taken from the image's measured height and its height from
        // the measured width, centred and placed below linear_infor. Returning true lets that draw
        // go ahead.
        timeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                timeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.width = timeImage.getMeasuredHeight();
                params.height = timeImage.getMeasuredWidth();
                params.addRule(RelativeLayout.BELOW, R.id.linear_infor);
                circularRangeView.setLayoutParams(params);
                return true;
            }
        });

        circularRangeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A disabled dial returns false here, so its touches are not handled by this
                // listener.
                if (!circularRangeView.isEnabled()) {
                    return false;
                }
                CameraLogger.debug("mCircularRangeView onTouch");
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // then this below container shouldn't intercept
                        // our touch event
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:  // finger up
                        // allow the parent to intercept touch events again after we're done
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // handle our view's touch events
                v.onTouchEvent(event);
                return true;
            }
        });

        circularRangeView.setOnTimeChangedListener(new HdcamerasCustomCircularRange.OnTimeChangedListener() {
            @Override
            public void onStartTimeChanged(String start) {
                startTime.setText(start);
            }

            // Fires with the whole range. An unchanged range returns early so no request is sent.
            // A changed range is stored locally even when the dial is disabled, but the request is
            // sent only while it is enabled.
            @Override
            public void onTimeRangeChanged(String start, String end) {
                String oldStartTime = lightingSettings.getStartTime();
                String oldEndTime = lightingSettings.getEndTime();

                if (oldEndTime.equals(end) && oldStartTime.equals(start)) return;
                lightingSettings.setStartTime(start);
                lightingSettings.setEndTime(end);
                CameraLogger.debug("mCircularRangeView" + circularRangeView.isEnabled());
                if (circularRangeView.isEnabled()) {
                    changeSettingItem(LightingItem.TIME_SCHEDULE);
                }
            }

            @Override
            public void onEndTimeChanged(String end) {
                endTime.setText(end);
            }
        });

        //randomizer
        randomizerLayout = (LinearLayout) view.findViewById(R.id.item_randomizer);
        TextView randomizerTXT = (TextView) randomizerLayout.findViewById(R.id.tv_light_shedule);
        randomizerTXT.setText(R.string.hdcameras_lighting_randomizer);
        ImageView randomizerQuestion = (ImageView) randomizerLayout.findViewById(R.id.image_question_info);
        randomizerQuestion.setVisibility(View.VISIBLE);
        randomizerQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.debug("help button " + getString(v.getId()));
                // show help dialog for the randomizer option
                HdcamerasDialogFactory help = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.SET150_TIME_FLUCTUATION_HELP);
                new DialogPresenter(settingActivity, help).show();
            }
        });

        // Same pattern as the schedule switch: restore the stored 0/1 state, then send the flipped
        // value.
        final ToggleButton randomizer = (ToggleButton) randomizerLayout.findViewById(R.id.switch_light_shedule);
        randomizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomizer.setChecked(lightingSettings.getRandomBrightness() == 1);
                changeSettingItem(LightingItem.RANDOMIZER);
            }
        });

        ambientLightLayout = (LinearLayout) view.findViewById(R.id.item_ambient_light_sensor);
        TextView ambientLightTXT = (TextView) ambientLightLayout.findViewById(R.id.tv_light_shedule);
        ambientLightTXT.setText(R.string.hdcameras_lighting_ambient_light_sensor);
        ImageView ambientLightusetion = (ImageView) ambientLightLayout.findViewById(R.id.image_question_info);
        ambientLightusetion.setVisibility(View.VISIBLE);
        ambientLightusetion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HdcamerasDialogFactory help = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA184_LIGHT_SENSOR);
                new DialogPresenter(settingActivity, help).show();
            }
        });

        final ToggleButton ambientLightSwitch = (ToggleButton) ambientLightLayout.findViewById(R.id.switch_light_shedule);
        ambientLightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ambientLightSwitch.setChecked(lightingSettings.getAmbientSensor() == 1);
                changeSettingItem(LightingItem.AMBIENT_SENSOR);
            }
        });

        // The same view as ambientLightLayout: the ambient sensor switch uses the row's top line
        // and the sensitivity picker uses its bottom line.
        illuminanceLayout = (LinearLayout) view.findViewById(R.id.item_ambient_light_sensor);
        TextView smallLightTXT = (TextView) illuminanceLayout.findViewById(R.id.tv_light_bottom);
        smallLightTXT.setText(R.string.hdcameras_illuminance_sensor_sensitivity);
        illuminanceLayout.findViewById(R.id.tv_light_bottom).setVisibility(View.VISIBLE);
        illuminanceLayout.findViewById(R.id.txt_light_time).setVisibility(View.VISIBLE);
        // Tapping the sensitivity text opens the single-choice dialog with the full resource array
        // as its items.
        illuminanceLayout.findViewById(R.id.txt_light_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] sensitivityArray = getResources().getStringArray(R.array.hdcameras_setting_illuminance_sensor_sensitivity_value_array);
                showSensitivityDialog(sensitivityArray);
            }

        });

        //bottom layout
        motionDetectLayout = (LinearLayout) view.findViewById(R.id.item_turn_motion_detection);
        TextView turnMotionDetectTXT = (TextView) motionDetectLayout.findViewById(R.id.tv_light_shedule);
        turnMotionDetectTXT.setText(R.string.hdcameras_lighting_motion_detect);
        ImageView turnMotionUsetion = (ImageView) motionDetectLayout.findViewById(R.id.image_question_info);
        turnMotionUsetion.setVisibility(View.VISIBLE);
        turnMotionUsetion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HdcamerasDialogFactory help = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA185_MOTION_SENSOR);
                new DialogPresenter(settingActivity, help).show();
            }
        });

        final ToggleButton toggleButton = (ToggleButton) motionDetectLayout.findViewById(R.id.switch_light_shedule);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.setChecked(lightingSettings.isMotionDetect());
                changeSettingItem(LightingItem.TURN_MOTION_DETECT);
            }
        });

        // The same view as motionDetectLayout: its bottom line, divider and time text are made
        // visible here to hold the light duration picker.
        durationLayout = (LinearLayout) view.findViewById(R.id.item_turn_motion_detection);
        TextView smallDuratinTXT = (TextView) durationLayout.findViewById(R.id.tv_light_bottom);
        smallDuratinTXT.setText(R.string.hdcameras_lighting_duration);
        durationLayout.findViewById(R.id.tv_light_bottom).setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);
        durationLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        durationLayout.findViewById(R.id.txt_light_time).setVisibility(View.VISIBLE);
        durationLayout.findViewById(R.id.txt_light_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });

        brightnessSeekBar = (HdcamerasCustomBrightnessSeekBar) view.findViewById(R.id.seekbar_common_brightness);
        // Progress is zero-based. A change sends a request only when it differs from the stored
        // brightness, e.g. stored 4 and progress 3 sends nothing, while progress 5 sets
        // brightnessValue to 6 and sends it. The posted setCustomProgress pins the bar to the
        // chosen position.
        brightnessSeekBar.setOnCustomSeekBarChangeListener(new HdcamerasCustomBrightnessSeekBar.OnCustomProgressChangeListener() {
            @Override
            public void onCustomProgressChanged(final HdcamerasCustomBrightnessSeekBar seekBar, final int progress) {
                brightnessSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        brightnessSeekBar.setCustomProgress(progress);
                    }
                });
                if (progress != lightingSettings.getBrightness() - 1) {
                    brightnessValue = progress + 1;
                    changeSettingItem(LightingItem.BRIGHTNESS);
                }
            }

        });

        brightnessText = (TextView) view.findViewById(R.id.txt_brightness);
        inforLayout = (LinearLayout) view.findViewById(R.id.linear_infor);
    }

    /**
     * Builds the body for a request code and sends it with the wait indicator shown. 30406 and
     * 30407 send {"kind": 3} and 30401 sends the current camera number; any other code leaves root
     * null.
     */
    private void handleRemoteLoginFailure(int requestCode) {
        JSONObject root = null;
        try {
            switch (requestCode) {
                case 30406: {
                    root = new JSONObject().put("kind", 3);
                }
                break;
                case 30407: {
                    root = new JSONObject().put("kind", 3);
                }
                break;
                case 30401: {
                    root = new JSONObject().put("cameraNo", settingsStore.getCurrentCameraNo());
                }
                break;
            }
            showPleaseWait();
            sendRequest(requestCode, root);
        } catch (JSONException e) {
            viewController.logMessage(1, "Web Socket Request error");
            e.printStackTrace();
        }
    }

    /**
     * Runs only for result code 0. A successful 30406 chains into 30401 for the current camera. A
     * successful 30401 refreshes the views and dismisses the progress dialog, but only while the
     * lighting screen is still current.
     */
    private void handleSetResponse(final WebSocketMessage message) {
        switch (message.getRequestCode()) {
            case 30406: {
                handleRemoteLoginFailure(30401);
            }
            break;
            case 30401: {
                if (viewController.currentScreen() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING) {
                    refreshViews();
                    dismissProgressDialog();
                }
            }
            break;
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        if (viewController.currentScreen() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING) {
            final String cameraId = settingsStore.getCurrentDeviceId();

            if (!settingsStore.isLightingSupported(cameraId)) {
                settingsStore.clearPendingCamera();
                viewController.goBack();
                return viewController.currentScreen() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING ?
                        HdcamerasSettingActivity.SettingScreen.EXIT : HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
            }
            handleRemoteLoginFailure(30407);
            return HdcamerasSettingActivity.SettingScreen.SKIP;
        }
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        super.onWebSocketResult(message, resultCode);
        switch (message.getRequestCode()) {
            case 30401:
            case 30407:
            case 30406: {
                // The progress dialog is dismissed for all three request codes before the result
                // code is looked at.
                dismissProgressDialog();

                // For 30407 the result code is ignored: the pending camera is cleared and the
                // screen goes back if still on lighting.
                if (message.getRequestCode() == 30407) {
                    CameraLogger.debug("on back");
                    settingsStore.clearPendingCamera();
                    if (viewController.currentScreen() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING) {
                        viewController.goBack();
                    }
                } else {
                    if (resultCode == 0) {
                        handleSetResponse(message);
                    } else if (resultCode == 100) {
                        if (message.getRequestCode() == 30406) {
                            cannotUsingText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        checkResponse(message);
                    }
                }
            }
            break;
            default:
                CameraLogger.debug("Invalid case.");
                break;
        }
    }

    @Override
    protected void onStringIntChanged(String value1, int value2) {
        super.onStringIntChanged(value1, value2);
        final String deviceId = settingsStore.getCurrentDeviceId(); // Verify the current camera
        final int cameraNo = settingsStore.getCurrentCameraNo();
        if (!TextUtils.equals(deviceId, value1) || cameraNo != value2) return;

        cameraJson = settingsStore.getCameraJson(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo());
        if (cameraJson != null) {
            try {
                parseLightingResponse(cameraJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refreshViews();
        }
    }


    @Override
    public void onIntEvent(int pos) {
        CameraLogger.debug("click OK on diaglog fragment !!!" + pos);
        if (illuminanceDialog != null) {
            illuminanceDialog.setSelectedIndex(pos);
            lightingSettings.setSensitivity(illuminanceDialog.getSelectedIndex());
            changeSettingItem(LightingItem.ILLUMINANCE_SENSOR);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);
        if (id != DialogInterface.BUTTON_POSITIVE) return;
        switch (pending_request) {
            case 1:
                if (durationDialog != null) {
                    // The dialog works in minutes and the setting in seconds, e.g. 5 becomes 300
                    // before it is stored and sent.
                    int durationValue = durationDialog.getValue() * 60;
                    lightingSettings.setOffRemainTime(durationValue);

                    changeSettingItem(LightingItem.LIGHT_DURATION);
                }
                break;
            case 2:
                lightingSettings.setSensitivity(illuminanceDialog.getSelectedIndex());
                changeSettingItem(LightingItem.ILLUMINANCE_SENSOR);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_camera_setting_lighting_2, container, false);

        ActionBarFactory.ActionBarScreen barScreen = ActionBarFactory.ActionBarScreen.SETTING_CAMERA_LIGHTING_SETTING;
        new ActionBarFactory().createActionBar(settingActivity, barScreen);
        cannotUsingText = (TextView) view.findViewById(R.id.cannot_using_view);
        if (viewController.currentScreen() == ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING) {
            checkLightingAvailable();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views and lightingSettings must exist before parsing. Without cached JSON only the wait
        // indicator is shown, and the data is applied later through onStringIntChanged.
        initViews(view);
        //request or load
        cameraJson = settingsStore.getCameraJson(settingsStore.getCurrentDeviceId(), settingsStore.getCurrentCameraNo());
        if (cameraJson != null) {
            try {
                parseLightingResponse(cameraJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refreshViews();
        } else {
            showPleaseWait();
        }
    }

}
