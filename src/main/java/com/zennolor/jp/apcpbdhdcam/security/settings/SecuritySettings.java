package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * Plain holder with no validation. Numeric fields start at -10 until their setter runs, except
 * profile, which starts at 0; strings start null.
 */
public class SecuritySettings {
    private int mode = -10;
    private String ssid=null;
    private int channel=-10;
    private String password=null;
    private int sensitivity=-10;
    private int duration=-10;
    private int interval=-10;
    private int threshold=-10;
    private String serverUrl=null;
    private int retryCount=-10;
    private int timeoutSec=-10;
    private int level=-10;
    /**
     * Nothing here assigns enabled or recording, so isEnabled always returns true and isRecording
     * false.
     */
    private boolean enabled=true;
    private boolean recording=false;
    private boolean notify=false;
    private String label=null;
    private String token=null;
    private int startHour=-10;
    private int endHour=-10;
    private int profile=0;
    private boolean active=true;

    public int getMode() {
        return this.mode;
    }
    public void setMode(int mode) {
        this.mode=mode;
    }
    public void setPassword(String password) {
        this.password=password;
    }
    /**
     * active starts true and changes only through this setter.
     */
    public void setActive(boolean active) {this.active=active;}
    public String getPassword() { return password;}
    public void setInterval(int interval) {this.interval=interval;}
    public void setServerUrl(String url) { this.serverUrl=url; }
    public void setNotify(boolean notify) { this.notify=notify; }
    public int getInterval() { return interval; }
    public void setThreshold(int threshold) { this.threshold=threshold; }
    public void setToken(String token) { this.token=token; }
    public int getThreshold() { return this.threshold; }
    public void setDuration(int duration) { this.duration=duration; }
    public int getDuration() { return duration; }
    public void setRetryCount(int retryCount) { this.retryCount=retryCount; }
    public String getServerUrl() { return serverUrl; }
    public void setLevel(int level) { this.level=level; }
    public int getRetryCount() { return retryCount; }
    public void setSensitivity(int sensitivity) { this.sensitivity=sensitivity; }
    public int getLevel() { return level; }
    public void setChannel(int channel) { this.channel=channel; }
    public int getSensitivity(){ return  sensitivity; }
    public void setStartHour(int startHour) { this.startHour=startHour; }
    public int getChannel() { return channel; }
    public void setEndHour(int endHour) { this.endHour=endHour; }
    public String getToken() { return token; }
    public void setProfile(int profileId) { this.profile=profileId; }
    public int getStartHour() { return startHour; }
    public int getEndHour() { return endHour; }
    public boolean isEnabled() { return enabled; }
    public boolean isRecording(){ return recording; }
    public boolean isActive() { return active; }
    public int getProfile(){ return profile; }
}
