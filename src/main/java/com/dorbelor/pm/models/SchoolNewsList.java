/*
 * Wraps a list of school news items; the list starts empty rather than null.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园新闻列表
 */
public class SchoolNewsList {
	private List<SchoolNews> list = new ArrayList<SchoolNews>();

	public List<SchoolNews> getList() { return list; }

	public void setList(List<SchoolNews> list) { this.list = list; }
}
