/*
 * Holds one row of a scenario or smart plug list: a name, a settings JSON object, numeric slots,
 * and the selection, expansion and on/off count state the list reads. The int constructor fills
 * the name from the DeviceRepository singleton. getTimerLabel turns the settings object into a
 * bracketed time range. The plug-list setters at the end write into the same fields as the
 * scenario setters, so both views share one set of state.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioEntry {
    private String scenarioName = null;
    private JSONObject settings;
    /**
     * kind, scenarioId and rowIndex start at -1 and keep it until a setter assigns them; the
     * no-argument constructor leaves them that way.
     */
    private int kind = -1;
    private boolean enabled;
    private int scenarioId = -1;
    private int sequence;
    private int priority;
    private int rowIndex = -1;
    private boolean selectable = true;
    private boolean selected = false;
    private boolean expanded = false;

    public ScenarioEntry() {}

    /**
     * Maps the given value to a poll count through the repository singleton, then names the entry
     * after that count's state; settings starts null and the row starts collapsed.
     */
    public ScenarioEntry(int scenarioPollCount) {
        final DeviceRepository cameraRepository = DeviceRepository.getInstance();
        setScenarioName(cameraRepository.getStateName(cameraRepository.getPollCount(scenarioPollCount)));
        setSettings((JSONObject) null);
        setExpanded(false);
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getKind() {
        return kind;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns "(start ～ end)" with both times passed through formatTimeDisplay, but only when
     * settings has timerSetting set to true; a false flag, or a missing or mistyped key (a
     * JSONException that is printed and swallowed), yields "".
     */
    public String getTimerLabel() {
        try {
            if (settings.getBoolean("timerSetting")) {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                sb.append(DeviceRepository.formatTimeDisplay(settings.getString("timerStart")));
                // The separator is a full-width tilde between spaces.
                sb.append(" \uff5e ");
                sb.append(DeviceRepository.formatTimeDisplay(settings.getString("timerEnd")));
                sb.append(")");
                return sb.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getSequenceNumber() {
        return sequence;
    }

    public int getPriority() {
        return priority;
    }

    // A smart plug row, or an area summary row counting the plugs that are on and off.
    private int onCount;
    private int offCount;

    public int getOnCount() { return onCount; }
    public void setOnCount(int onCount) { this.onCount = onCount; }
    public int getOffCount() { return offCount; }
    public void setOffCount(int offCount) { this.offCount = offCount; }
    public void setSelected(boolean selected) { this.selected = selected; }

    // The same members under the names the plug list uses.
    public void setName(String name) { setScenarioName(name); }
    /**
     * Area number is stored in kind, device number in priority, device status in rowIndex and
     * power in enabled, so getKind, getPriority and getRowIndex return these plug values for plug
     * rows.
     */
    public void setAreaNo(int areaNo) { setKind(areaNo); }
    public void setDeviceNo(int deviceNo) { setPriority(deviceNo); }
    public void setDeviceStatus(int deviceStatus) { setRowIndex(deviceStatus); }
    public void setPower(boolean power) { setEnabled(power); }
    /**
     * getSequence and getSequenceNumber read the same field.
     */
    public int getSequence() { return getSequenceNumber(); }
}
