/*
 * Standalone response with public status, message and SchoolActList data; it does not extend
 * JsonStatus.
 */
package com.dorbelor.pm.models;

public class JsonResultSchoolAct {
	public int status;
	public String message;
	public SchoolActList data;
}
