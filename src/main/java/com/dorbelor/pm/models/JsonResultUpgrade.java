/*
 * Extends JsonStatus with an UpgradeReturnData payload kept in data, read and written through its
 * accessors.
 */
package com.dorbelor.pm.models;

public class JsonResultUpgrade extends JsonStatus {
    private UpgradeReturnData data;

    public UpgradeReturnData getData() {
        return data;
    }

    public void setData(UpgradeReturnData data) {
        this.data = data;
    }
}
