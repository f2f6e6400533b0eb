package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.Context;

/**
 * One row of a telephone or answering-device menu: its texts, the string resource that names it
 * (which the screens switch on), and the numbers some rows carry in iconId and colorId.
 */
public class SettingItem {

    private String text;
    private String detail;
    private String subtitle;
    private String hint;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean locked;
    private int resourceId;
    private int iconId;
    private int colorId;

    public SettingItem() {
    }

    /** A row titled by the string resource, which also becomes its resource id. */
    public SettingItem(Context context, int titleResId) {
        this.text = context.getString(titleResId);
        this.resourceId = titleResId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }
}
