/*
 * Activity that shows a short cancellation toast and closes itself as soon as it is created.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.widget.Toast;

public class CancelAct extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "该活动已取消！", Toast.LENGTH_SHORT).show();
		// Finishing inside onCreate means no layout is ever shown, while the toast stays visible.
		finish();
	}
}
