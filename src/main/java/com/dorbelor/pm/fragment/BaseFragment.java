/*
 * A Fragment base class that stores its host Activity in a protected field when it is created, so
 * subclasses can use it.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

	protected Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field stays null until onCreate runs, so subclass code that runs earlier cannot rely
		// on it.
		activity = getActivity();
	}
}
