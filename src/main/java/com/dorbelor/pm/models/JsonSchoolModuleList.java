/*
 * Wraps a list of SchoolModuleInfo under data; the list starts as an empty ArrayList, so getData
 * returns non-null until setData is given null.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

public class JsonSchoolModuleList {
    private List<SchoolModuleInfo> data = new ArrayList<SchoolModuleInfo>();

    public List<SchoolModuleInfo> getData() {
        return data;
    }

    public void setData(List<SchoolModuleInfo> data) {
        this.data = data;
    }
}
