package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * Server connection entry. The no-argument constructor leaves host, user and token null and
 * enabled false.
 */
public class ServerEntry {

  private String host;
  private String user;
  private String token;
  private boolean enabled;

  public ServerEntry() {

    ;
  }

  public ServerEntry(final String host, final String user, final String token,
          final boolean enabled) {

    this.host = host;
    this.user = user;
    this.token = token;
    this.enabled = enabled;
  }

  public String getHost() {

    return this.host;
  }

  public void setHost(final String host) {

    this.host = host;
  }

  public void setEnabled(final boolean enabled) {

    this.enabled = enabled;
  }

  public String getUser() {

    return this.user;
  }

  public void setUser(final String user) {

    this.user = user;
  }

  public String getToken() {

    return this.token;
  }

  public void setToken(final String token) {

    this.token = token;
  }

  public boolean isEnabled() {

    return this.enabled;
  }

  /**
   * The first friendlyName field (held as the host): the device's serial number, which the UPnP
   * search also matches as its target type (searchAndDownloadDevice takes targetType as the serial).
   */
  public String getSerialNo() {

    return this.host;
  }

  public String getType() {

    return this.host;
  }
}
