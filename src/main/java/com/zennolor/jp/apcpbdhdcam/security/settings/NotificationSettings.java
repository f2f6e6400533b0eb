/*
 * Holds one notification's settings as serializable fields, several of which are also read under
 * other names: priority serves as the notified state, title as the time, level as the base number
 * and timeout as the device or camera number. applyDefaults fills those slots from a ResponseData.
 * The copy constructor duplicates every field, so the alias getters give the same answers on a
 * copy.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.notification.NotificationType;

import java.io.Serializable;

public class NotificationSettings implements Serializable {

  private int level;
  private int priority;
  private String title;
  private int timeout;
  private String message;
  private NotificationType notification;

  @Deprecated
  public int getLegacyNumber() {

    return -1;
  }

  /**
   * Level is written only here and by the copy constructor; getBaseNo reads it back.
   */
  public void setLevel(final int value) {

    this.level = value;
  }

  @Deprecated
  public void setLegacyIndex(final int value) {

    ;
  }

  public void setNotification(final NotificationType notification) {

    this.notification = notification;
  }

  /**
   * Leaves every field untouched if either argument is null. Otherwise it maps state to priority,
   * time to title, device number to timeout and device name to message. Level, type, enabled,
   * temperature and the two limits keep their values.
   */
  public void applyDefaults(final NotificationType value, final ResponseData data) {

    if ((value == null) || (data == null)) {
      return;
    }

    setNotification(value);
    setPriority(data.getState());
    setTitle(data.getTime());
    setTimeout(data.getDeviceNo());
    setMessage(data.getDeviceName());
  }

  @Deprecated
  public void setLegacyFlag(final boolean data) {

    ;
  }

  @Deprecated
  public int getLegacyE() {

    return -1;
  }

  public NotificationSettings() {

    ;
  }

  /**
   * A null origin leaves the defaults: numbers 0, enabled false, and title, message and
   * notification null, with type empty. The notification reference is shared with origin rather
   * than duplicated.
   */
  public NotificationSettings(final NotificationSettings origin) {

    this();

    if (origin != null) {
      this.level = origin.level;
      this.priority = origin.priority;
      this.title = origin.title;
      this.timeout = origin.timeout;
      this.message = origin.message;
      this.notification = origin.notification;
      // These five fields are declared further down; any field added to the class must also be
      // copied here, or copies lose it.
      this.type = origin.type;
      this.enabled = origin.enabled;
      this.temperature = origin.temperature;
      this.upperLimit = origin.upperLimit;
      this.lowerLimit = origin.lowerLimit;
    }
  }

  @Deprecated
  public void setLegacyCount(final int value) {

    ;
  }

  public int getLevel() {

    return this.level;
  }

  @Deprecated
  public String getLegacyValue() {

    return null;
  }

  public void setPriority(final int value) {

    this.priority = value;
  }

  @Deprecated
  public int getLegacyA() {

    return -1;
  }

  public void setTitle(final String title) {

    this.title = title;
  }

  public int getPriority() {

    return this.priority;
  }

  public void setTimeout(final int timeout) {

    this.timeout = timeout;
  }

  @Deprecated
  public int getLegacyB() {

    return -1;
  }

  public void setMessage(final String message) {

    this.message = message;
  }

  public String getTitle() {

    return this.title;
  }

  public int getTimeout() {

    return this.timeout;
  }

  public String getMessage() {

    return this.message;
  }

  @Deprecated
  public int getLegacyD() {

    return -1;
  }

  @Deprecated
  public int getLegacyC() {

    return -1;
  }

  /** Kind of the notice ("camera", "sensor"); empty until set. */
  private String type = "";
  private int temperature;
  private int upperLimit;
  private int lowerLimit;

  public String getType() {

    return this.type;
  }

  public void setType(final String type) {

    this.type = type;
  }

  /** The notified state (held as the priority). */
  public int getNotifyState() {

    return this.priority;
  }

  /**
   * Writes priority, so getPriority and getNotifyState both return it.
   */
  public void setState(final int state) {

    setPriority(state);
  }

  /** The notice time (held as the title). */
  public void setTime(final String time) {

    setTitle(time);
  }

  /** Number of the registered base the notice came from (held as the level). */
  public int getBaseNo() {

    return this.level;
  }

  /** Device number of the notice (held as the timeout): the camera number for camera notices. */
  public int getDeviceNumber() {

    return this.timeout;
  }

  /**
   * Reads timeout, the same value that getDeviceNumber and getCameraId return.
   */
  public int getCameraNumber() {

    return this.timeout;
  }

  public int getCameraId() {

    return this.timeout;
  }

  /** The notified device is in use (set once its registration is confirmed). */
  private boolean enabled;

  public void setEnabled(final boolean enabled) {

    this.enabled = enabled;
  }

  public int getTemperature() {

    return this.temperature;
  }

  public void setTemperature(final int temperature) {

    this.temperature = temperature;
  }

  public int getUpperLimit() {

    return this.upperLimit;
  }

  public void setUpperLimit(final int upperLimit) {

    this.upperLimit = upperLimit;
  }

  public int getLowerLimit() {

    return this.lowerLimit;
  }

  public void setLowerLimit(final int lowerLimit) {

    this.lowerLimit = lowerLimit;
  }

}
