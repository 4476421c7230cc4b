/*
 * Plain bean with getters and setters and no logic. A new entry has a null title and url and both
 * flags false, so it is neither the player's version nor the chosen one until set.
 */
package com.duowan.mcbox.mconline.state;

/**
 * One entry of the room list's version filter: its title, the game version the server filters by
 * (url, "" for all), whether it is the player's own installed version (enabled) and whether it is
 * the chosen one (checked).
 */
public class AccountInfo {
    private String title;
    private String url;
    private boolean enabled;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Setting one entry checked leaves every other entry as it was.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
