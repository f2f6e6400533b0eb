package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.notification.NotificationType;

import java.io.Serializable;

/**
 * Notification settings held by value and copied via the copy constructor. Legacy members keep old
 * callers compiling: getters return -1 or null, and setters do nothing.
 */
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
   * Either argument null leaves every field unchanged. Level is never touched here. Fields are
   * filled from data: priority from state, title from time, timeout from device number, message
   * from device name.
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
   * Field-by-field copy. Strings and the notification are shared, not cloned. A null origin leaves
   * all defaults.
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

}
