/*
 * Settings screen that routes taps on its rows to other screens, clears local data, checks for a
 * newer app version and logs the user out. Each tap reaches click, which starts an activity, acts
 * right away, or, for the version check, shows progress and hands a server request to a worker
 * thread in getVersion. The worker fills the version fields and posts a code to uIHandler. On the
 * handler side, receptionMessage ends the progress and either opens initDialog or shows strErr.
 * One dialog field is shared by the update and logout dialogs, so a failure code dismisses
 * whichever was built last.
 */
package com.cloud.grow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.vo.CloudUserInfo;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.service.DownloadService;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.utils.Update;

import java.io.File;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends TempHandlerActivity {

	/**
	 * Each injected view names click as its click handler, so every tap on these rows and buttons
	 * is routed through click by view id.
	 */
	@ViewInject(click = "click", id = R.id.rl_setting_message)
	private RelativeLayout rl_message;
	@ViewInject(click = "click", id = R.id.ib_setting_topBack)
	private TextView back;
	@ViewInject(click = "click", id = R.id.btn_setting_exit)
	private Button btn_exit;
	@ViewInject(click = "click", id = R.id.rl_clearM)
	private RelativeLayout rl_clearM;
	@ViewInject(click = "click", id = R.id.rl_aboutUs)
	private RelativeLayout rl_aboutUs;
	@ViewInject(click = "click", id = R.id.rl_update)
	private RelativeLayout rl_update;
	Intent intent;
	/**
	 * The worker in getVersion fills these from the server reply, and initDialog and isNeedUpdate
	 * read them on the UI thread after message 1; a member missing from the reply leaves the value
	 * from an earlier check.
	 */
	private String versionNum = "";
	private String versionOutside = "";
	private String versionContent = "";

	@Override
	protected int getLayoutID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initialized() {
		PubUtil.getDataBaseHelper(SettingActivity.this);
		CloudFilePath cFilePath = appContext.cFilePath;
		// Built once here so that clearMeseage empties these four directories under
		// appContext.cFilePath.basePath, e.g. basePath + "/cache".
		cache = cFilePath.basePath + "/cache";
		photo = cFilePath.basePath + "/photo";
		voice = cFilePath.basePath + "/voice";
		chat = cFilePath.basePath + "/chat";
	}

	@Override
	protected void bindingData() {

	}

	/**
	 * Holds whichever of the update or logout dialogs was built most recently; each new dialog
	 * replaces the previous reference.
	 */
	private Dialog dialog;

	/**
	 * Codes: 1 means the version data was parsed, so the update dialog is shown. 3 means the request
	 * failed or the reply had no code "100". -2333 means there is no server message instance, and
	 * the screen closes. Each result ends the progress shown since the tap.
	 */
	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			initDialog();
			break;
		case 2:
			showShortToast(strErr);
			break;
		case 3:
			showShortToast(strErr);
			// Null until a dialog has been built, so this check keeps a failure on the very first
			// version check from throwing.
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Routes taps by view id; only rl_update starts background work, and every other case acts on
	 * the UI thread at once.
	 */
	public void click(View v) {

		LL.i("INTO=" + v.getId());
		LL.i("STYE=2131362066");
		switch (v.getId()) {
		case R.id.ib_setting_topBack:
			defaultFinish();
			break;
		case R.id.rl_setting_message:
			startActivity(MessageNoticeActivity.class);
			break;
		case R.id.rl_clearM:
			clearMeseage();
			break;
		case R.id.rl_aboutUs:
			startActivity(aboutActivity.class);
			break;
		case R.id.rl_update:
			// Progress is shown before the request starts so that receptionMessage can dismiss it
			// whatever code the worker posts.
			showLoadingProgress("正在获取最新版本信息...");
			getVersion();
			break;
		case R.id.btn_setting_exit:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The request runs through startThread so it stays off the UI thread; its only way back is a
	 * message to uIHandler.
	 */
	private void getVersion() {
		startThread(new Runnable() {

			@Override
			public void run() {
				// Shown by code 3.
				strErr = "获取版本信息失败";
				try {
					String json = null;
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						json = ((ServersMessage) mMesg).sendGetVersion();

						try {
							JSONObject jsonObject = new JSONObject(json);

							if (jsonObject.has("code")) {
								// Only code "100" counts as success; the "data" member is itself a
								// JSON string, so it is parsed a second time to reach the version
								// fields.
								if (jsonObject.getString("code").equals("100")) {
									json = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(json);
									if (jsonpageData.has("currentVersionInside")) {
										versionNum = jsonpageData.getString("currentVersionInside");
									}
									if (jsonpageData.has("currentVersionOutside")) {
										versionOutside = jsonpageData.getString("currentVersionOutside");
									}
									if (jsonpageData.has("updateDesc")) {
										versionContent = jsonpageData.getString("updateDesc");
									}
									if (jsonpageData.has("downloadURL")) {
										// Stored in the static Update.url rather than in this
										// activity, so the link stays set after the screen closes.
										Update.url = jsonpageData.getString("downloadURL");
									}
									// Set only after all fields are copied, so the UI thread sees
									// complete data when it handles message 1.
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
					// With no handler the result is dropped and nothing reaches receptionMessage.
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A failed request (no reply) ends the same way.
					if (uIHandler != null) {
						uIHandler.sendEmptyMessage(3);
					}
				}

			}
		});
	}

	/**
	 * 为升级apk进行的操作
	 */
	private void initDialog() {

		View layout = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_updateapp, null);
		// A new dialog is built on each successful check and replaces whatever the dialog field
		// held.
		dialog = new LeafDialog(SettingActivity.this);
		dialog.setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.update_title);
		TextView updateContent = (TextView) layout.findViewById(R.id.update_content);
		final RelativeLayout rl_chooseupdateLayout = (RelativeLayout) layout.findViewById(R.id.rl_chooseupdate);
		final RelativeLayout rl_mustUpdateLayout = (RelativeLayout) layout.findViewById(R.id.rl_mustupdate);
		// The installed version code is compared with versionNum: installed 10 and server "12"
		// shows the update section, while installed 12 and server "12" shows only the confirm
		// button.
		int versionCode = Update.getVersionCode(getApplicationContext());
		if (isNeedUpdate(versionCode)) {// 版本不对需要更新
			rl_chooseupdateLayout.setVisibility(View.VISIBLE);
			updateContent.setText(versionContent);
			title.setText("检测到新版本" + "  " + versionOutside);
			layout.findViewById(R.id.update_cancle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 获取文件，存放在本地
					appContext.startService(new Intent(getApplicationContext(), DownloadService.class));
					dialog.dismiss();
				}

			});

		} else {// 版本一致不需要升级
			rl_mustUpdateLayout.setVisibility(View.VISIBLE);
			Button sureButton = (Button) layout.findViewById(R.id.btn_mustUpdat);
			sureButton.setText("确定");
			sureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	/**
	 * 判断是否需要更新
	 *
	 * @param versionCode
	 *            版本号
	 * @return 是否需要
	 */
	private boolean isNeedUpdate(int versionCode) {
		// versionNum is trimmed for both the check and the parse, so " 12 " gives 12. If
		// PubUtil.isNotEmptyString rejects it, newVersionCode stays 0 and no version code of 0 or
		// more needs an update. A value that is not a plain integer makes Integer.parseInt throw
		// NumberFormatException.
		int newVersionCode = 0;
		if (PubUtil.isNotEmptyString(versionNum.trim())) {
			newVersionCode = Integer.parseInt(versionNum.trim());
		}
		return versionCode < newVersionCode;
	}

	/**
	 * 用户退出登录系统
	 */
	public void exitLogin() {
		// The fresh CloudUserInfo is given only the current uuid, so the saved login keeps the
		// uuid while every other field holds a new object's defaults.
		CloudUserInfo user = new CloudUserInfo();
		user.setUuid(((GrowApplication) appContext).getUserPreferencesInstance().getUserUuid());
		((GrowApplication) appContext).getUserPreferencesInstance().saveLogin(user);
		((GrowApplication) appContext).getUserPreferencesInstance().setLoginState(false);

		// Local SQLite data is cleared on logout with the same call that clearMeseage uses.
		PubUtil.clearSQLiteData();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private String cache;
	private String photo;
	private String voice;
	private String chat;

	/**
	 * 清楚消息缓存
	 */
	public void clearMeseage() {

		// SQLite data is cleared first, then the four directories built in initialized are
		// emptied; the toast appears however much was removed.
		PubUtil.clearSQLiteData();
		deleteFile(new File(cache));
		deleteFile(new File(photo));
		deleteFile(new File(voice));
		deleteFile(new File(chat));
		showShortToast("缓存已清空");

	}

	/**
	 * Recurses through directories and deletes only regular files; the directories themselves,
	 * including the one passed in, are left in place, and a path that does not exist is ignored.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}

	}

	/**
	 * 显示警告框
	 */
	private void showDialog() {
		View viewDl = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_exit, null);
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own layout when first shown and would replace content set earlier.
		dialog = new AlertDialog.Builder(SettingActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(viewDl);
		final Button btnSure = (Button) viewDl.findViewById(R.id.dialog_empty_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// exitLogin already calls finish; after it returns, the dialog is dismissed
				// explicitly as the screen closes.
				exitLogin();
				finish();
				dialog.dismiss();
			}
		});

		final Button btncancle = (Button) viewDl.findViewById(R.id.dialog_empty_cancle);
		btncancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

}
