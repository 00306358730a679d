/*
 * Shows the stored system messages newest first by reversing the list from getSystemMsgInstance in
 * place, and lets the user mark one or all messages as read or delete a selection.
 * messageArrayList and adapterData refer to the same list, so marking a message read and saving it
 * with updateMsg persists the whole list. btn_select switches between normal and selection mode by
 * comparing its own label, and each switch replaces the adapter. Leaving through the back control
 * clears the new-message flag and returns result code 1.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.MessageCenterAdapter;
import com.cloud.grow.control.assist.SignInPreferences;

import java.util.ArrayList;
import java.util.Collections;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

/**
 * 消息中心界面
 */
public class MessageCenterActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.list_messagecenter)
	private ListView list_messagecenter;
	@ViewInject(click = "click", id = R.id.ib_messagecenter_topBack)
	private TextView back;
	/**
	 * Same object as adapterData after initialized and after a delete, so its positions match the
	 * adapter rows.
	 */
	private ArrayList<SystemMsgVO> messageArrayList;
	private MessageCenterAdapter adapter;
	private ArrayList<SystemMsgVO> adapterData;

	/**
	 * 批量删除的条目的ID
	 */
	private ArrayList<String> questionId;

	/** 全部已读 */
	@ViewInject(click = "click", id = R.id.btn_Allread)
	private Button btn_Allread;

	/** 底部的布局 */
	@ViewInject(id = R.id.ll_messagecenter_bottom)
	private LinearLayout ll_bottom;
	/** 批量删除 */
	@ViewInject(click = "click", id = R.id.btn_select)
	private Button btn_select;

	/** 取消 */
	@ViewInject(click = "click", id = R.id.cancle)
	private Button cancle;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_message_center;
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_messagecenter_topBack:
			hasNew();
			Intent intentmsgFlag = new Intent();
			// Result code 1 with an empty intent; the caller receives only the code.
			setResult(1, intentmsgFlag);
			defaultFinish();
			break;
		case R.id.cancle:
			// A fresh adapter in normal mode drops every tick, and clearing questionId means a
			// later delete starts empty.
			adapter = new MessageCenterAdapter(MessageCenterActivity.this, adapterData, false);
			list_messagecenter.setAdapter(adapter);
			adapter.questionId = null;
			cancle.setVisibility(View.GONE);
			btn_select.setText("批量删除");
			break;

		case R.id.btn_Allread:
			// 点击全部已读
			int size = messageArrayList.size();
			// Every message is set read first, then the whole list is saved in one call.
			for (int i = 0; i < size; i++) {
				messageArrayList.get(i).setRead(true);
			}
			appContext.getSystemMsgInstance().updateMsg(messageArrayList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_select:
			LL.i(btn_select.getText().toString().trim());
			// The mode is read from the button's label, which this method also sets, so the two
			// label strings here must match the ones assigned below.
			if ("批量删除".equals(btn_select.getText().toString())) {
				btn_select.setText("删除");
				cancle.setVisibility(View.VISIBLE);
				adapter = new MessageCenterAdapter(MessageCenterActivity.this, adapterData, true);
				list_messagecenter.setAdapter(adapter);
			} else if ("删除".equals(btn_select.getText().toString())) {
				// 点击删除按钮
				btn_select.setText("批量删除");
				cancle.setVisibility(View.GONE);
				// Deletes the ids ticked in selection mode, then reloads from storage and reverses
				// again so the newest message stays first.
				appContext.getSystemMsgInstance().deleteMsg(adapter.questionId);
				adapterData = appContext.getSystemMsgInstance().getList();
				Collections.reverse(adapterData);
				// Both list fields point at the reloaded list so item clicks keep indexing the
				// rows that are shown.
				messageArrayList = adapterData;
				adapter.notifyDataSetChanged();
				adapter = new MessageCenterAdapter(MessageCenterActivity.this, adapterData, false);
				list_messagecenter.setAdapter(adapter);
				adapter.questionId = null;
			}
			break;
		}
	}

	@Override
	protected void setupViews() {

	}

	/**
	 * 将sharePreference中的新消息标记设置为false
	 * 
	 * @return
	 */
	private boolean hasNew() {
		SignInPreferences signInPreferences = new SignInPreferences(this.getApplicationContext());
		signInPreferences.setNewMessage(false);
		return false;

	}

	@Override
	protected void initialized() {
		list_messagecenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messageArrayList directly, which works only because it is the
				// list the adapter shows.
				messageArrayList.get(position).setRead(true);
				appContext.getSystemMsgInstance().updateMsg(messageArrayList);
				adapter.notifyDataSetChanged();
				// Only URL messages open WebViewActivity, with the target under the key URL; the
				// rest are only marked read.
				if (messageArrayList.get(position).isURL()) {
					Bundle b = new Bundle();
					b.putString("URL", messageArrayList.get(position).getTarget());
					startActivity(WebViewActivity.class, b);
				}
			}
		});
		// 取到消息list集合
		messageArrayList = appContext.getSystemMsgInstance().getList();
		Collections.reverse(messageArrayList);// 反序
		adapterData = messageArrayList;
		adapter = new MessageCenterAdapter(MessageCenterActivity.this, adapterData, false);
		list_messagecenter.setAdapter(adapter);
		showBottom(messageArrayList);
	}

	/**
	 * 是否显示删除栏
	 * 
	 * @param arrayList
	 */
	private void showBottom(ArrayList<SystemMsgVO> arrayList) {
		// The bar is shown only for a non-empty list and is never hidden again here, even after
		// every message is deleted.
		if (arrayList.size() > 0) {
			ll_bottom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void receptionMessage(Message msg) {

	}

}
