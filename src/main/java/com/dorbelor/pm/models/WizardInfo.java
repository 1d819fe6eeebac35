/*
 * Holds a title and a checked state, both public and set by the constructor.
 */
package com.dorbelor.pm.models;

public class WizardInfo {

    public String title;

    public boolean isChecked;

    public WizardInfo(String title, boolean isChecked) {
        this.title = title;
        this.isChecked = isChecked;
    }

}
