/*
 * Status response carrying a list of advertisements; status and message come from JsonStatus.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 广告列表
 */
public class JsonAdvertisement extends JsonStatus {
	private ArrayList<Advertisement> data = new ArrayList<Advertisement>();

	public ArrayList<Advertisement> getData() { return data; }

	public void setData(ArrayList<Advertisement> data) { this.data = data; }
}
