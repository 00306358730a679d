/*
 * Shows a static about page: it sets the shared top bar's title, shows the left view and hides the
 * right one. Tapping the left view closes the page through defaultFinish, and receptionMessage
 * ignores every message.
 */
package com.cloud.grow.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;

import leaf.mo.extend.view.annotation.ViewInject;

public class aboutActivity extends BaseHandlerActivity{

	@ViewInject(id = R.id.topTitle)
	private TextView headText;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_about;
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void initialized() {
		headText.setText("关于我们");
		topLeaf.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.GONE);
	}

	@Override
	protected void bindingData() {

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			defaultFinish();
			break;
		}
	}

	@Override
	protected void receptionMessage(Message msg) {

	}

}
