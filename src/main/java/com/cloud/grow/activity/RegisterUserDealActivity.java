/*
 * Shows the registration agreement screen, whose only action is a back button that closes it
 * without setting a result.
 */
package com.cloud.grow.activity;

import android.view.View;
import android.widget.TextView;

import com.cloud.grow.R;

import leaf.mo.extend.base.ExtendActivity;
import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 
 * 注册协议界面
 */
public class RegisterUserDealActivity extends ExtendActivity {

	@ViewInject(id = R.id.ib_term_topBack, click = "click")
	private TextView topLeaf;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_register_user_deal;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initialized() {

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_term_topBack:
			// Closing returns control to the register screen that opened it.
			defaultFinish();
			break;
		}
	}

}
