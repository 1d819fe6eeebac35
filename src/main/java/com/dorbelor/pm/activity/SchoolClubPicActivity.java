/*
 * Adds nothing to BaseActivity, since onCreate only calls the superclass version.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;

public class SchoolClubPicActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
