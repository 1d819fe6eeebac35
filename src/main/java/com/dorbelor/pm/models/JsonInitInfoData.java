package com.dorbelor.pm.models;

/**
 * getInitInfo 的 data（调用处直接读 JSON，不读这个类的字段）
 */
public class JsonInitInfoData {
}
