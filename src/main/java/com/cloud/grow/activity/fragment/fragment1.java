/*
 * Inflates the fragment_1 layout as the fragment's entire view, holding no state.
 */
package com.cloud.grow.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.grow.R;

/**
 * Guide page 1 of WelcomeActivity: a picture only.
 */
public class fragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// False: container only supplies layout parameters; the fragment manager attaches the view
		// itself.
		return inflater.inflate(R.layout.fragment_1, container, false);
	}
}
