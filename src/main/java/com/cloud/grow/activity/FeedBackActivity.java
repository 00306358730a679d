/*
 * Runs a feedback chat screen where the user sends text, photo or recorded voice messages. Each
 * message is shown in the chat list at once, then submitted to the server on a background thread
 * and stored in SQLite under the user's UUID. On start, a canned voice greeting and a text
 * greeting are shown ahead of the stored history. Background submissions report back through the
 * UI handler with what codes 1, 3 or NETWORK_NULL, and code 1 may add an automatic reply gated on
 * a stored day value. Camera photos go through a fixed temporary file on external storage, album
 * photos through application transfer data, and both come back in onActivityResult.
 */
package com.cloud.grow.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.view.RecordButton;
import com.cloud.grow.R;
import com.cloud.grow.adapter.QuestionChatAdapter2;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.control.assist.SignInPreferences;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.ChatMsg;

import java.io.File;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

public class FeedBackActivity extends BaseHandlerActivity {

	/** 最外层\<相对\> */
	@ViewInject(id = R.id.ryt_question_consult)
	private RelativeLayout rytConsult;
	/** 底层\<水平\> */
	@ViewInject(id = R.id.lyt_question_look)
	private LinearLayout lytLook;
	/** 顶部的标题 */
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	/** 语音 */
	@ViewInject(click = "click", id = R.id.iv_question_voice)
	private ImageView ivVoice;
	/** 发送 */
	@ViewInject(click = "click", id = R.id.btn_question_send)
	private Button btnSend;
	/** 图像扩充 */
	@ViewInject(click = "click", id = R.id.iv_question_extend)
	private ImageView ivExtend;
	/** Edit */
	@ViewInject(id = R.id.et_question)
	private EditText et;
	/** 按住说话 */
	@ViewInject(id = R.id.btn_question)
	private RecordButton btnVoice;

	/** 查看评价 */
	@ViewInject(click = "click", id = R.id.btn_question_look)
	Button btnLook;

	/** 小手_下箭头 */
	@ViewInject(click = "click", id = R.id.iv_qusetion_hint_close)
	private ImageView ivHintClose;
	/** 布局中的提示文字栏 */
	@ViewInject(id = R.id.tv_qusetion_hint)
	private TextView tvHint;
	/** 顶部左侧的文字 */
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	/** 顶部右侧的文字 */
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;

	/*************************** 语音提示框 **************************/
	private LeafDialog voiceRecordDialog;
	/**
	 * Background of the dialog's voice image, cast to AnimationDrawable when the dialog is first
	 * built; it is started and stopped together with the dialog.
	 */
	private AnimationDrawable anim;
	/** 聊天列表 */
	@ViewInject(id = R.id.lv_question_chat)
	private ListView lvChat;

	/**
	 * Created in initLytView during setupViews, so initialized and the send methods depend on
	 * setupViews having run first.
	 */
	private QuestionChatAdapter2 adapter;

	/** 标志是否处于语音切换 */
	private boolean isVoice;
	/** 标志是否处于发送 */
	private boolean isSend;

	/********************** 照片选择弹出窗 ***********************/

	private PopupWindow pop;
	/** 当前相册请求：是从相册选择还是拍照 */
	private boolean isPhotoRequest;
	/** 临时图片文件夹 */
	private String tempImgDir = "chch";
	/** 临时图片的名字 */
	private String tempImgFileName = "temp";
	/**
	 * Reused for every photo send: the camera path clears it and adds one path, while the album
	 * path replaces it with the list loaded from transfer data.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();

	/**
	 * Starts at -1, so the look button opens the evaluation screen only once this holds 82.
	 */
	private int inType = -1;

	/** 问题编号 */
	private String questionUUID = "";

	/** 用户名 */
	private String userName = "";
	private String userPhoto = "";
	/**
	 * Stored chat history for the current user, read in initialized and appended after the two
	 * greetings.
	 */
	ArrayList<ChatMsg> list;
	

	/**
	 * Kept as a field because returnMsg compares and updates the stored feedback day through it.
	 */
	SignInPreferences userPreferencesInstance;
	
	/** 请求获得照片的请求码 */
	private final int pictrueRequestCode = 2373;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_question;
	}

	/**
	 * Sets up the feedback variant of the shared question layout: hint bar, right title and
	 * evaluation bar hidden, input area shown, text mode selected before initLytView draws the
	 * input row.
	 */
	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("问题反馈");
		topRight.setVisibility(View.GONE);
		tvHint.setVisibility(View.GONE);
		ivHintClose.setVisibility(View.GONE);
		lytLook.setVisibility(View.GONE);
		rytConsult.setVisibility(View.VISIBLE);
		// 默认是不处于语音切换的
		isVoice = false;
		initLytView();
		tvHint.setVisibility(View.GONE);
		ivHintClose.setVisibility(View.GONE);
	}

	@Override
	protected void initialized() {
		// The greeting and history code below adds to adapter, which initLytView created in
		// setupViews.
		userPreferencesInstance=((GrowApplication) appContext)
				.getUserPreferencesInstance();
		userName = appContext.getUserPreferencesInstance().getUserName();
		userPhoto = appContext.getUserPreferencesInstance().getHeadImg();
		PubUtil.getDataBaseHelper(this);
		// Loads the stored messages whose uUUid column matches the current user's UUID.
		list =PubUtil.getSQLite2("uUUid=?", appContext.getUserPreferencesInstance().getUserUuid());
		//首次登陆提示
		ChatMsg mMsg = getUnsentNewMsg();
		///////  音频播放
		ChatMsg mMsg2 = getUnsentNewMsg();
		// The voice greeting plays a bundled raw resource instead of a file path; 19 is passed as
		// its length and type 3 marks it as voice.
		mMsg2.setName("小云");
		String tim=System.currentTimeMillis()+"";
		mMsg2.setMsgTime(StringTool.convertTime(tim));
		mMsg2.setRaw(R.raw.mess);
		mMsg2.setVoiceLength(19);
		mMsg2.setMsgType(3);
		mMsg2.setSend(false);
		mMsg2.setVoicePlay(true);
		// The voice greeting is added first; the text greeting, although created earlier, is added
		// second, and stored history follows both.
		adapter.addData(mMsg2);	
		
		///////  文字播放
		mMsg.setName("小云");
		mMsg.setMsgTime(StringTool.convertTime(tim));
		// The text greeting's content is read from the asset feedBack.txt.
		mMsg.setMsgStr(PubUtil.parsingAssest("feedBack.txt",this));
		mMsg.setMsgType(1);
		mMsg.setSend(false);		
		adapter.addData(mMsg);		
		adapter.addData(list);
		lvChat.setSelection(adapter.getCount() + 1);
		adapter.notifyDataSetInvalidated();	
	}
	/** 是否触摸到其他位置 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a fresh touch (ACTION_DOWN) is checked, and the soft keyboard is closed when
		// ViewTool judges the touch to be outside the focused input; the event is passed on in
		// every case.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewTool.isShouldHideInput(v, ev)) {
				ViewTool.closeSoftInput(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 最基本的操作 */
	private void initLytView() {
		// 更新界面的转换
		updateLyt();
		// 输入框的切换事件
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text shows the "+" extend icon and non-empty text shows the send button;
				// updateSendBtn does nothing when the state is already right, so typing a second
				// character changes nothing.
				if (s.length() == 0) {
					// 没有文字时显示“+”字号
					updateSendBtn(false);
				} else {
					updateSendBtn(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 录音的事件
		btnVoice.setOnRecordListener(new RecordButton.OnRecordListener() {

			// The dialog is shown on record start, and each of the other three callbacks dismisses
			// it.
			@Override
			public void onRecordStart() {
				// 显示弹出框
				showVoiceDialog();
			}

			@Override
			public void onRecordEnd(String filePath, int voiceLength) {
				// 隐藏弹出框并发送
				dismissVoiceDialog();
				// A finished recording is sent immediately as a type 3 message with the recorder's
				// reported length.
				sendMsg(filePath, voiceLength);
			}

			@Override
			public void onRecordErr() {
				// 存在错误并隐藏弹出框
				dismissVoiceDialog();
			}

			@Override
			public void onRecordLengthErr(boolean isMaxErr) {
				// isMaxErr picks which toast is shown: true for a recording that is too long or
				// large, false for one that is too short.
				showShortToast(isMaxErr ? "语音文件过大" : "语音文件过小");
				// 存在错误并隐藏弹出框
				dismissVoiceDialog();
			}
		});
		// 初始化适配器
		adapter = new QuestionChatAdapter2(this, lvChat);
		lvChat.setAdapter(adapter);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 语音弹出框

	/** 显示语音对话框 */
	private void showVoiceDialog() {
		// The dialog is built on first use only, so later calls reuse the same dialog and
		// animation.
		initVoiceDialog();
		voiceRecordDialog.show();
		anim.start();
	}

	/** 隐藏语音对话框 */
	private void dismissVoiceDialog() {
		// Expects the dialog to exist, which holds when onRecordStart came first and created it
		// through showVoiceDialog.
		voiceRecordDialog.dismiss();
		anim.stop();
	}

	/** 实例化录音弹出框 */
	private void initVoiceDialog() {
		if (voiceRecordDialog == null) {
			voiceRecordDialog = new LeafDialog(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_voice_record, null);
			anim = (AnimationDrawable) view.findViewById(R.id.dialog_iv_voice)
					.getBackground();
			voiceRecordDialog.setContentView(view);
		}
	}

	/** 切换到语音输入 */
	private void updateLyt() {
		// Voice mode hides the text box but keeps its space (INVISIBLE), shows the hold-to-talk
		// button and switches the icon to a keyboard so the next tap returns to text.
		if (isVoice) {
			et.setVisibility(View.INVISIBLE);
			btnVoice.setVisibility(View.VISIBLE);
			ivVoice.setImageResource(R.drawable.question_keyboard_click);
		} else {
			et.setVisibility(View.VISIBLE);
			btnVoice.setVisibility(View.GONE);
			ivVoice.setImageResource(R.drawable.question_voice_click);
		}
	}

	/** 切换发送按键 */
	private void updateSendBtn(boolean send) {
		// isSend mirrors which of the send button and the extend icon is visible. Example: with
		// isSend false, send=true flips it, shows the send button and hides the extend icon, and a
		// repeated send=true is ignored.
		if (send != isSend) {
			isSend = !isSend;
			if (isSend) {
				// 可以发送
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setFocusable(isSend);
				ivExtend.setVisibility(View.INVISIBLE);
				ivExtend.setFocusable(false);
			} else {
				// 不可以发送
				ivExtend.setVisibility(View.VISIBLE);
				ivExtend.setFocusable(true);
				btnSend.setVisibility(View.INVISIBLE);
				btnSend.setFocusable(isSend);
			}
		}
	}

	@Override
	protected void bindingData() {
	}
	
	
	@Override		
	protected void receptionMessage(Message msg) {
		// 3 is posted when submission throws.
		switch (msg.what) {
		case 1:
			returnMsg();
			break;
		case 3:
			showShortToast("发送失败");
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	};

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 点击事件汇总

	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_qusetion_hint_close:
			tvHint.setVisibility(View.GONE);
			ivHintClose.setVisibility(View.GONE);
			break;
		case R.id.iv_question_voice:
			// Flips between text and voice input, redraws the row and closes the keyboard, which
			// is of no use in voice mode.
			isVoice = !isVoice;
			updateLyt();
			ViewTool.closeSoftInput(this);
			break;
		case R.id.btn_question_send:
			// The box is cleared after sending, which fires the text watcher and brings back the
			// "+" icon.
			sendMsg(et.getText().toString());
			et.setText("");
			break;
		case R.id.iv_question_extend:
			ViewTool.closeSoftInput(this);
			showPhotoSwitchPPW();
			break;
		case R.id.btn_question_look:
			if (inType == 82) {
				start();
			}
			break;
		case R.id.topLeaf:
			defaultFinish();
			break;
		case R.id.topRight:
			start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is taken as a camera return, because the camera and the album both use
		// pictrueRequestCode and only the album returns its own result code.
		if (resultCode == RESULT_OK) {
			try {
				// 拍照返回
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + tempImgDir + "/" + tempImgFileName);

				// The photo the camera wrote to the temporary file is inserted into MediaStore,
				// and the returned URI is queried for its DATA column to get a file path.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), f.getAbsolutePath(), null, null));
				if (uri == null) {
					return;
				}
				String[] projection = { MediaColumns.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaColumns.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// 只处理jpg和png图片
					if (path.endsWith("jpg") || path.endsWith("png")) {
						photoList.clear();
						photoList.add(path);
						sendMsg(photoList);
					} else {
						LL.i("!Photo");
					}
				} else {
					LL.i("cursor--null");
				}
			} catch (Exception e) {
				// Any failure in inserting or querying is logged and nothing is sent.
				ERR.printStackTrace(e);
			}
		} else if (resultCode == ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN) {
			// 相册返回
			photoList = (ArrayList<String>) ((GrowApplication) appContext)
					.loadTransferData("photo_selected_list");
			sendMsg(photoList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 弹出图片切换框架 */
	private void showPhotoSwitchPPW() {
		initPPW();
		pop.showAtLocation(topTitle, Gravity.BOTTOM, 0, 0);
	}

	/** 弹出聊天图片选择模块 */
	private void initPPW() {
		if (pop == null) {
			pop = new PopupWindow(this);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(FeedBackActivity.this).inflate(
					R.layout.item_ppw_picture, null);
			pop.setContentView(view);
			// 拍照
			view.findViewById(R.id.ppw_camera).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							pop.dismiss();
							// isPhotoRequest tells startPictureSwitch which screen to open: false
							// for the camera, true for the album.
							isPhotoRequest = false;
							startPictureSwitch();
						}
					});
			// 相册选择
			view.findViewById(R.id.ppw_photo).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							pop.dismiss();
							isPhotoRequest = true;
							startPictureSwitch();
						}
					});
			// 取消
			view.findViewById(R.id.ppw_cancel).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							pop.dismiss();
						}
					});
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 拍照相关

	/** 开启对应的界面 */
	private void startPictureSwitch() {
		// 判断是否有sd卡
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Both branches need mounted external storage, since the camera writes its output file
			// there.
			if (isPhotoRequest) {
				startActivityForResult(QuestionPhotoSelectedActivity.class,
						pictrueRequestCode);
				// 相册界面请求
			} else {
				try {
					// 相机界面，同时设置临时图像的路径
					Intent intent = new Intent();
					File dir = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ tempImgDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// This is the same file that onActivityResult reads back after the camera
					// returns RESULT_OK.
					File f = new File(dir, tempImgFileName);
					Uri uri = Uri.fromFile(f);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, pictrueRequestCode);
				} catch (ActivityNotFoundException e) {
					// Shown when no activity can handle ACTION_IMAGE_CAPTURE.
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Only delegates to the superclass; nothing in the screen is rebuilt here.
		super.onConfigurationChanged(config);

	}

	// ////////////////////////////////////////////////////////////////////
	// 发送不同类型消息

	/** 发送短消息 */
	private void sendMsg(String content) {
		ChatMsg mMsg = getMSendMsg();
		String tim=System.currentTimeMillis()+"";
		mMsg.setMsgTime(StringTool.convertTime(tim));
		mMsg.setMsgStr(content);
		// Type 1 is used for text, 2 for photos and 3 for voice across the three send methods.
		mMsg.setMsgType(1);
		mMsg.setPhotoPath(userPhoto);
		// The message is shown before submission, so it stays in the list even if sending later
		// fails.
		adapter.addData(mMsg);
		lvChat.setSelection(adapter.getCount()-1);
		submitSendMsg(mMsg);
	}

	/** 发送图片 */
	private void sendMsg(ArrayList<String> photoPaths) {
		// Each path becomes its own type 2 message, but the whole batch goes to the server in one
		// submission; an empty list adds nothing yet still submits an empty batch.
		int length = photoPaths.size();
		ArrayList<ChatMsg> data = new ArrayList<ChatMsg>();
		for (int i = 0; i < length; i++) {
			ChatMsg mMsg = getMSendMsg();
			String tim=System.currentTimeMillis()+"";
			mMsg.setMsgTime(StringTool.convertTime(tim));
			mMsg.setMsgType(2);
			mMsg.setMsgPath(photoPaths.get(i));
			mMsg.setPhotoPath(userPhoto);
			data.add(mMsg);
			adapter.addData(mMsg);
			lvChat.setSelection(adapter.getCount()-1);
		}
		// 提交数据
		submitSendMsg(data);
	}

	/** 发送语音 */
	private void sendMsg(String voicePath, int voiceLength) {
		ChatMsg mMsg = getMSendMsg();
		String tim=System.currentTimeMillis()+"";
		mMsg.setMsgTime(StringTool.convertTime(tim));
		mMsg.setMsgPath(voicePath);
		mMsg.setVoiceLength(voiceLength);
		mMsg.setPhotoPath(userPhoto);
		mMsg.setMsgType(3);
		adapter.addData(mMsg);
		lvChat.setSelection(adapter.getCount() -1);
		submitSendMsg(mMsg);
	}

	/** 获取要发送的消息 */
	private ChatMsg getMSendMsg() {
		// The common sender fields come from the user's preferences, read in initialized; every
		// caller sets the type and content afterward.
		ChatMsg msg = new ChatMsg();
		msg.setChatId(questionUUID);
		msg.setName(userName);
		msg.setPhotoPath(userPhoto);
		msg.setSend(true);
		String tim=System.currentTimeMillis()+"";
		msg.setMsgTime(StringTool.convertTime(tim));
		return msg;
	}

	// ////////////////////////////////////////////////////////////////////
	// 发送消息到服务器-单条数据
	private void submitSendMsg(final ChatMsg mMsg) {
		// Runs off the UI thread, and the result code goes back through uIHandler only when it
		// exists.
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						ServersMessage mMess = (ServersMessage) mMesg;
						mMess.submitSendMsg2(mMsg);
						// The message is stored locally only after submitSendMsg2 returns; if it
						// throws, nothing is stored and code 3 is posted.
						PubUtil.setSQLite2(mMsg, null, appContext.getUserPreferencesInstance().getUserUuid());
						LL.i("实体类="+String.valueOf(mMsg));
						msg.what = 1;
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	// //////////////////////////////////////////////////////////////////
	// 发送消息到服务器-多条数据
	private void submitSendMsg(final ArrayList<ChatMsg> data) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// mMesg is a shared inherited field, written here by the worker thread before it
				// is checked.
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						ServersMessage mMess = (ServersMessage) mMesg;
						mMess.submitSendMsg2(data);
						// Messages are stored one by one only after the whole batch was submitted,
						// so a failed submit stores none of them.
						for(ChatMsg mMsg : data){
							PubUtil.setSQLite2(mMsg, null, appContext.getUserPreferencesInstance().getUserUuid());
							LL.i("List="+String.valueOf(mMsg));
						}
						
						msg.what = 1;
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////
	// 销毁事件

	@Override
	public void defaultFinish() {
		// Voice playback is stopped before finishing; the null check covers the case where
		// initLytView never created the adapter.
		if (adapter != null) {
			adapter.clearVoicePlay();
		}
		super.defaultFinish();
	}

	// ////////////////////////////////////////////////////////////////////
	// 评价专家

	private void start() {
		Bundle bundle = new Bundle();
		// Passes ExpertUUID under the key "UUID" and uses QUESTION_ATY_REQUEST as the request
		// code.
		bundle.putString("UUID", ExpertUUID);
		startActivityForResult(ExpertEvaluationActivity.class, bundle, ATYResultOrRequest.QUESTION_ATY_REQUEST);
	}
	private String ExpertUUID = "";

	// //////////////////////////////////////////////////////////////////
	// 虚拟数据
	ArrayList<ChatMsg> list2 = new ArrayList<ChatMsg>();
	ArrayList<ChatMsg> AdapterData = new ArrayList<ChatMsg>();

	private ChatMsg getUnsentNewMsg() {
		// Starts as a sent message with empty name and photo; greeting and reply callers then set
		// the name and mark it as received.
		ChatMsg mMsg = new ChatMsg();
		mMsg.setName("");
		mMsg.setPhotoPath("");
		mMsg.setSend(true);
		return mMsg;
	}

	public void returnMsg() {
		// The automatic reply is added only when PubUtil.systemDay() differs from the day stored
		// in preferences; after the reply is shown and saved to SQLite, saveFeedBack is called on
		// the same preferences object.
		if(!PubUtil.systemDay().equals(userPreferencesInstance.getSysDay())){
			////////////////////// 获得回复内容
			ChatMsg mMsgRecive = getUnsentNewMsg();
			mMsgRecive.setName("小云");
			String tim=System.currentTimeMillis()+"";
			mMsgRecive.setMsgTime(StringTool.convertTime(tim));
			mMsgRecive.setMsgStr("我们已经收到您的建议，十分感谢您的反馈，我们将尽快处理！祝您今天心情愉快！！");
			mMsgRecive.setMsgType(1);
			mMsgRecive.setSend(false);
			adapter.addData(mMsgRecive);
			PubUtil.setSQLite2(mMsgRecive, null,appContext.getUserPreferencesInstance().getUserUuid());
			userPreferencesInstance.saveFeedBack();
		}
		
	}

}
