/*
 * Inflates fragment_2 into the given container without attaching it (attachToRoot false), because
 * the fragment manager attaches the returned view itself.
 */
package com.cloud.grow.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.grow.R;

/**
 * Guide page 2 of WelcomeActivity: a picture only.
 */
public class fragment2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_2, container, false);
	}
}
