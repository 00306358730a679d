/*
 * Shows first-run intro pages as three swipeable fragments in a ViewPager. If preferences report
 * an earlier visit, it starts AppStartActivity and finishes instead. The adapter reads the
 * activity's fragmentList, so pages appear in the order the fragments are added.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cloud.grow.R;
import com.cloud.grow.activity.fragment.fragment1;
import com.cloud.grow.activity.fragment.fragment2;
import com.cloud.grow.activity.fragment.fragment3;
import com.cloud.grow.app.control.GrowApplication;

import java.util.ArrayList;

/**
 * @ClassName: WelcomeActivity
 *
 */
public class WelcomeActivity extends FragmentActivity {

	private ViewPager m_vp;
	private ArrayList<Fragment> fragmentList;
	private fragment1 mfragment1;
	private fragment2 mfragment2;
	private fragment3 mfragment3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if(((GrowApplication) getApplication()).getUserPreferencesInstance().getVisted()){
			Intent intent = new Intent(this,AppStartActivity.class);
			startActivity(intent);
			finish();
		}
		m_vp = (ViewPager) findViewById(R.id.viewpager);

		mfragment1 = new fragment1();
		mfragment2 = new fragment2();
		mfragment3 = new fragment3();

		// Insertion order is page order: fragment1 is page 0 and fragment3 is page 2.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mfragment1);
		fragmentList.add(mfragment2);
		fragmentList.add(mfragment3);

		m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

	}

	/**
	 * Non-static so that it can read fragmentList; getCount is 3 here, and getItem indexes the
	 * list directly.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

}
