/*
 * Mutable holder for a type code, a URL and notes text, read and written through plain getters and
 * setters without checks. The fields are package-private, so same-package code can bypass the
 * accessors.
 */
package com.message.uidata;

/**
 * 升级实体对象
 * 
 *
 */
public class UpgradeInfo {
    
    int upgradeType;
    public int getUpgradeType() {
        return upgradeType;
    }
    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUpgradeNotes() {
        return upgradeNotes;
    }
    public void setUpgradeNotes(String upgradeNotes) {
        this.upgradeNotes = upgradeNotes;
    }
    String url;
    String upgradeNotes;
    

}
