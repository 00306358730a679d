/*
 * Notice screen whose only behaviour is a back control that finishes the activity; its lifecycle
 * hooks and receptionMessage are empty.
 */
package com.cloud.grow.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;

import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 消息通知界面
 */
public class MessageNoticeActivity extends BaseHandlerActivity {

	@ViewInject(click = "click", id = R.id.ib_messageNotice_topBack)
	private TextView back;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_messagenotice;
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_messageNotice_topBack:
			// Calls finish directly, where the other screens here use defaultFinish.
			finish();
			break;

		}
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {

	}

}
