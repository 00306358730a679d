/*
 * Inflates fragment_3 and wires its btnWatch button. A click sets the visited flag in the
 * application's user preferences, then starts AppStartActivity, then finishes the hosting
 * activity. Because of that order, the flag is already stored when the start screen runs, and Back
 * from there cannot return to the guide.
 */
package com.cloud.grow.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cloud.grow.R;
import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.app.control.GrowApplication;

/**
 * Last guide page of WelcomeActivity. Its button records the visit, so the next start skips the
 * guide, and goes on to AppStartActivity.
 */
public class fragment3 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_3, container, false);
		view.findViewById(R.id.btnWatch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GrowApplication) getActivity().getApplication())
						.getUserPreferencesInstance().setVisted();
				startActivity(new Intent(getActivity(), AppStartActivity.class));
				// Finishing after startActivity removes the guide from the back stack; the new
				// activity has already been queued.
				getActivity().finish();
			}
		});
		return view;
	}
}
