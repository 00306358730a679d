/*
 * Lets the user pick up to nine photos from external storage and hands their paths back to the
 * calling screen. bindingData checks that the card is mounted, shows a progress dialog and scans
 * for photos on a background thread, then posts a result code to the UI handler. receptionMessage
 * dismisses the dialog and either fills the grid or closes the screen. Grid taps resync
 * photoLength with the adapter's selection and refresh the send button. Sending stores the chosen
 * paths on the application under "photo_selected_list" before finishing with a success result.
 */
package com.cloud.grow.activity;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.adapter.ImageViewAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;

/**
 * 
 * 提问时照片选择界面
 */
public class QuestionPhotoSelectedActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.topRight, click = "click")
	private TextView topRight;
	@ViewInject(id = R.id.topLeaf, click = "click")
	private TextView topLeaf;

	@ViewInject(id = R.id.gv_question_chat_photo, itemClick = "itemClick")
	private GridView gv;
	private ArrayList<String> data;
	private ArrayList<String> selectedData;
	private ProgressDialog mProgressDialog;
	private ImageViewAdapter adapter;
	/**
	 * Number of selected photos, resynced from the adapter on each tap and kept between 0 and 9 by
	 * itemClick; it drives the send button's label and clickability.
	 */
	private int photoLength = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_question_photo_selected;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("图片选择");
		topRight.setVisibility(View.VISIBLE);
		// Runs with photoLength still 0, so the send button starts as plain "发送" and cannot be
		// clicked.
		uSendText();
	}

	@Override
	protected void initialized() {
		isDefaultBindingData = true;
	}

	@Override
	protected void bindingData() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果存储卡存在
			mProgressDialog = ProgressDialog.show(this, null, "扫描图片中...");
		} else {// 没有sd卡
			showShortToast("未检测到sd卡设备");
			defaultFinish();
			return;
		}

		startThread(new Runnable() {

			@Override
			public void run() {
				// Codes for receptionMessage: 1 means photos were found, 2 means none, 3 means the
				// scan threw.
				Message msg = new Message();
				try {
					data = ImageTool.getNativePhotos(QuestionPhotoSelectedActivity.this);
					if (data.size() > 0) {// 显示视图
						msg.what = 1;
					} else {// 没有图片
						msg.what = 2;
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
					msg.what = 3;
				}

				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// The dialog is dismissed for every code, so it closes even when the screen is about to
		// finish.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			adapter = new ImageViewAdapter(QuestionPhotoSelectedActivity.this,
					data, gv);
			gv.setAdapter(adapter);
			break;
		case 2:
			showShortToast("未检测到图片文件");
			defaultFinish();
			break;
		case 3:
			showShortToast("扫描文件出错");
			defaultFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新发送信息
	 */
	private void uSendText() {
		// Counts above nine leave the label as it was.
		if (photoLength > 9) {
			return;
		}
		if (photoLength > 0) {
			// For example, three chosen photos give "发送 (3/9)".
			topRight.setText("发送 (" + photoLength + "/9)");
			topRight.setClickable(true);
		} else {
			topRight.setText("发送");
			topRight.setClickable(false);
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			setResult(ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_ERR);
			defaultFinish();
			break;
		case R.id.topRight:
			// The result code is set only when one to nine photos are chosen, so the caller sees
			// success only with a real selection.
			if (photoLength > 0 && photoLength <= 9) {
				setResult(ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN);
				getList();
				((GrowApplication) appContext).savaTransferData("photo_selected_list", selectedData);
				defaultFinish();
			}
			break;
		}
	}

	private void getList() {
		ArrayList<Integer> selectedItem = adapter.getSelectedItem();
		selectedData = new ArrayList<String>();
		// Takes the first photoLength indices of the adapter's selection and maps each one to its
		// path; selected indices [4, 0] give data[4] and then data[0].
		for (int i = 0; i < photoLength; i++) {

			selectedData.add(data.get(selectedItem.get(i)));
		}
	}

	public void itemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Resyncs the count with the adapter first, then adjusts it by one for this tap.
		photoLength = adapter.getSelectedItemLengt();
		if (adapter.isContains(position)) {
			photoLength --;
			adapter.setSelectedItem(position, arg1);
			uSendText();
		} else {
			// With nine already chosen (photoLength above 8), a new photo is refused and the
			// selection is left unchanged; tapping a photo that is already selected always
			// deselects it.
			if (photoLength > 8) {
				showShortToast("最多选择9张图片");
			} else {
				photoLength ++;
				adapter.setSelectedItem(position, arg1);
				uSendText();
			}
		}
	}

	@Override
	public void defaultFinish() {
		super.defaultFinish();
	}

}
