/*
 * Extends JsonStatus with a data field that holds a JsonSchoolModuleList, which in turn wraps a
 * list of SchoolModuleInfo.
 */
package com.dorbelor.pm.models;

public class JsonSchoolModule extends JsonStatus {
    private JsonSchoolModuleList data;

    public JsonSchoolModuleList getData() {
        return data;
    }

    public void setData(JsonSchoolModuleList data) {
        this.data = data;
    }
}
