/*
 * Pairs a title with an int icon value, both set by the constructor and left public.
 */
package com.dorbelor.pm.models;

public class SchoolCultureInfo {
    public String title;
    public int icon;

    public SchoolCultureInfo(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
