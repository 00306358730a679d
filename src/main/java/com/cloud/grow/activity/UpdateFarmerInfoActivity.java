/*
 * Lets the user change their display name and head image, starting from values stored in user
 * preferences and sending each change to the server on a background thread. Tapping the name field
 * clears it and shows the submit button, and submit posts the name and location through
 * ServersMessage. Picking a head image goes through SelectPicActivity, and its result triggers an
 * upload. Each worker thread turns the server's JSON reply into a message code that
 * receptionMessage handles on the UI thread, saving the new name or image path only on code "100".
 * Leaving by the back key or the top-back view returns the current image path and local-image flag
 * with result code 1.
 */
package com.cloud.grow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 修改个人信息
 */
public class UpdateFarmerInfoActivity  extends BaseHandlerActivity{
	/**
	 * The row and the image view below both open the picture picker with the same request code.
	 */
	@ViewInject(click = "click", id = R.id.rl_one)
	private RelativeLayout rl_personImg;//头像
	@ViewInject(click = "click", id = R.id.gerenxinxi_img1)
	private MyNetWorkOmageView personImg;
	
	@ViewInject(click = "click", id = R.id.edt_name)
	private EditText edt_name;
	@ViewInject(click = "click", id = R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(click = "click", id = R.id.rl_change_pw)
	private RelativeLayout rl_changePW;
	@ViewInject(id = R.id.location)
	private TextView location;
	@ViewInject(click = "click", id = R.id.rl_gerenxinxi_location)
	private RelativeLayout rl_location;
	@ViewInject(click = "click", id = R.id.ib_gerenxinxi_topBack)
	private TextView back;

	/**
	 * Read from the views on the UI thread at submit time, then read by the worker thread and
	 * again in receptionMessage case 1, where it is saved.
	 */
	private String nameStr;
	private String locationStr;
	/**
	 * Filled from the picker's "photo_name" and "photo_path" extras and joined after a successful
	 * upload; an empty fileName means filePath is already the full file path.
	 */
	private String fileName = "";
	private String filePath = "";
	/**
	 * Holds either a local file path, when the head image was changed on this device, or a
	 * location handed to the image loader.
	 */
	private String urlStr = "";
	private String tempImgDir = "headImg";
	private String tempImgFileName = "temphead";
	private String name;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_gerenxinxi;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initialized() {
		urlStr=appContext.getUserPreferencesInstance().getHeadImg();
		name=appContext.getUserPreferencesInstance().getUserName();
		edt_name.setText(name);
		// With the local flag set, urlStr is decoded straight from disk; inSampleSize 2 halves
		// each side, so an 800x600 file decodes to 400x300.
		if(appContext.getUserPreferencesInstance().getUpdateHeadImgState())
		{
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inSampleSize=2;
			Bitmap mBitmap=BitmapFactory.decodeFile(urlStr, options);
			personImg.setImageBitmap(mBitmap);
		}
		else 
		{
			// Otherwise the shared image loader is initialised with a default configuration before
			// it fetches urlStr.
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
			PubUtil.imageLoader.displayImage(urlStr,
					personImg, PubUtil.options_h);
		}
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		switch (v.getId()) {
		// Tapping the name enters edit mode: the old text is cleared and the submit button
		// appears.
		case R.id.edt_name:
			edt_name.setText("");
			edt_name.setCursorVisible(true);
			btn_submit.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_submit:
			// The worker reads these fields, so they must be set before submitNameLocation starts
			// the thread.
			nameStr=edt_name.getText().toString().trim();
			locationStr = location.getText().toString().trim();
			submitNameLocation();
			closeKeyBoard();
			btn_submit.setVisibility(View.GONE);
			edt_name.setCursorVisible(false);
			break;
		// The same result intent is built by onKeyDown for the hardware back key.
		case R.id.ib_gerenxinxi_topBack:
			Intent intentimg=new Intent();
			intentimg.putExtra("headImg", urlStr);
			intentimg.putExtra("flagImg", appContext.getUserPreferencesInstance().getUpdateHeadImgState());
			setResult(1,intentimg);
			defaultFinish();
			break;
		case R.id.rl_one:
			Intent intent1 =new Intent(getApplicationContext(),SelectPicActivity.class);
			startActivityForResult(intent1, TO_SELECT_PHOTO);
			
			break;
		case R.id.gerenxinxi_img1:
			Intent intenthead =new Intent(getApplicationContext(),SelectPicActivity.class);
			startActivityForResult(intenthead, TO_SELECT_PHOTO);
			break;
		case R.id.rl_change_pw:
			Intent intent = new Intent(this,ChangePassWordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void closeKeyBoard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void submitNameLocation(){
		startThread(new Runnable() {
			@Override
			public void run() {
				try {

					// A reply that cannot be parsed, or no reply, gives what 3 (the failure toast).
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						// Maps the reply: code "100" gives what 1, any other code or a missing
						// code gives 3, and no ServersMessage instance gives NETWORK_NULL.
						String result = ((ServersMessage) mMesg)
								.sendChangeNameLocation(nameStr,locationStr);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");
								if (code.equals("100")) {
									// getString throws if "data" is missing and the JSONObject
									// constructor throws if it is not an object, so even code
									// "100" then ends as 3.
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(data);
									msg.what = 1;
								} else {
									msg.what = 3;
								}
							} else {
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 3;
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					// If uIHandler is null the result is dropped and no toast appears.
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (uIHandler != null) {
						uIHandler.sendEmptyMessage(3);
					}
				}
			}
		});
	}
	
	/**
	 * Used only as the request code for the picker; message code 3 in receptionMessage is a
	 * separate value on a different channel.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled, so a cancelled pick starts no upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO:
				filePath = data.getStringExtra("photo_path");
				fileName = data.getStringExtra("photo_name");
				
				updateHeadPic();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateHeadPic(){
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendChangeHeadPic(fileName, filePath);
					
						LL.i("result----"+result);
						
						
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("code")) {
							LL.i("code----"+jsonObject.get("code"));
							// Comparing through toString accepts the code whether the JSON holds
							// it as the number 100 or the string "100".
							if ("100".equals(jsonObject.get("code").toString())) {
								msg.what = UPDATE_HEADPIC_WIN;
							}else {
								msg.what = UPDATE_HEADPIC_ERR;
							}
						} else {
							msg.what = UPDATE_HEADPIC_ERR;
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					// 发送消息到主线程处理
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A failed upload or a reply that is not JSON is shown as a failed change.
					if (uIHandler != null) {
						uIHandler.sendEmptyMessage(UPDATE_HEADPIC_ERR);
					}
				}
			}
		});
	}

	/**
	 * These values stay clear of the codes 1, 2 and 3 used for the name change, so both kinds of
	 * reply share one handler.
	 */
	protected static final short UPDATE_HEADPIC_WIN = 50;//图片上传成功
	protected static final short UPDATE_HEADPIC_ERR = 51; //图片上传失败
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;

		case 1:
			showShortToast("个人信息修改成功");
			//刷新
			// The new name is stored locally only after the server confirms the change.
			appContext.getUserPreferencesInstance().setUserName(nameStr);
			break;
		case 2:
			showShortToast("修改失败");
			break;
		case 3:
			showShortToast("修改失败");
			break;
		case UPDATE_HEADPIC_WIN:
			showShortToast("头像修改成功");
			// For example filePath "dir" and fileName "a.jpg" give "dir/a.jpg"; an empty fileName
			// leaves "dir" unchanged.
			String file = "".equals(fileName) ? filePath : filePath + "/"
					+ fileName;
			
			personImg.setImageBitmap(ImageTool.suitRoundBitmap(
					file, personImg.getWidth()));
			LL.i(filePath);
			// Saving the path and setting the flag makes initialized decode this local file next
			// time.
			appContext.getUserPreferencesInstance().setHeadImg(file);
			appContext.getUserPreferencesInstance().setUpdateHeadImg(true);
			
			// Refreshed so the result returned on leaving carries the new image path.
			urlStr=appContext.getUserPreferencesInstance().getHeadImg();
			break;
		case UPDATE_HEADPIC_ERR:
			showShortToast("头像修改失败，请重新修改");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentimg=new Intent();
			intentimg.putExtra("headImg", urlStr);
			intentimg.putExtra("flagImg", appContext.getUserPreferencesInstance().getUpdateHeadImgState());
			setResult(1,intentimg);
			defaultFinish();
		}
		return false;
	} 

}
