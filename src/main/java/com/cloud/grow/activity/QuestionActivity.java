/*
 * Shows one question's chat thread and lets the user send text, photo and voice messages to it.
 * Stored messages are read from the local chat store, and the question's step and any server
 * history are fetched on a worker thread. Every background job reports through uIHandler, and
 * receptionMessage dispatches on msg.what, where a negative code marks failure of the matching
 * positive one. Outgoing messages get a temporary id, are shown and stored at once, and are then
 * submitted. Incoming messages arrive by broadcast while the receiver is registered. State
 * survives recreation by saving the same extras keys the launch intent carries.
 */
package com.cloud.grow.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.HXMessagDispose;
import com.cloud.app.view.RecordButton;
import com.cloud.app.view.RecordButton.OnRecordListener;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.QuestionChatAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

public class QuestionActivity extends BaseHandlerActivity {

	/**
	 * Read from the "inFlag" extra and selects the layout in updateAtyLyt: 81, 82, 83 and 85–87
	 * have branches, and -1 (extra missing) closes the screen.
	 */
	private int inAtyType = -1;
	public static final int HX_WIN = 1417;
	/**
	 * Handler codes for background results; the negated value of each reports failure of the same
	 * job, so the codes must stay positive and distinct from each other and from the base class
	 * codes.
	 */
	private static final int SEND_CHAT_WIN = 2177;
	private static final int SEND_CHAT_WIN2 = 2178;
	/** 收藏问题 */
	private static final int FAVORITE_QUESTION_WIN = 38469;
	/**
	 * Comes from the "id" extra and keys the local store query, every server call and the match
	 * against incoming broadcasts.
	 */
	private String questionUUID = "";
	private Bundle extras;
	private QuestionChatAdapter adapter;
	private String ExpertUUID = "";
	@ViewInject(id = R.id.et_question)
	private EditText et;
	@ViewInject(id = R.id.btn_question)
	private RecordButton btnVoice;
	@ViewInject(id = R.id.iv_question_extend, click = "click")
	private ImageView ivExtend;
	@ViewInject(id = R.id.iv_question_voice, click = "click")
	private ImageView ivVoice;
	@ViewInject(id = R.id.lv_question_chat)
	private ListView lvChat;
	@ViewInject(id = R.id.iv_qusetion_hint_close, click = "click")
	private ImageView ivHintClose;
	@ViewInject(id = R.id.tv_qusetion_hint)
	private TextView tvHint;// 上面的提示内容
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.topLeaf, click = "click")
	private TextView topLeaf;
	@ViewInject(id = R.id.topRight, click = "click")
	private TextView topRight;
	@ViewInject(id = R.id.lyt_question_look)
	private LinearLayout lytLook;
	@ViewInject(id = R.id.ryt_question_consult)
	private RelativeLayout rytConsult;
	@ViewInject(id = R.id.btn_question_look, click = "click")
	Button btnLook;
	@ViewInject(id = R.id.btn_question_send, click = "click")
	private Button btnSend;
	private PopupWindow pop;
	private LeafDialog voiceRecordDialog;
	/** 记录问题 当前的状态 */
	private int step = -10;
	private ChatMessageHelper chatMsgInstance;
	private AnimationDrawable anim;
	/**
	 * True only when onCreate finds a saved bundle; extras then holds that bundle instead of the
	 * intent, and type 81 skips reloading the transferred list.
	 */
	private boolean isSAVE = false;
	private String state = "";// 当前提问状态
	/**
	 * When true the receiver ignores chat broadcasts and the consult input bar stays hidden.
	 */
	private boolean isLook = false;
	private String photoDir;
	private String voiceDir;
	// 判断当前显示UI布局
	private boolean isVoice = false;
	private ArrayList<String> photoList = new ArrayList<String>();
	/** 用于连接发送消息的名字 */
	private String userName = "";
	/** 用于连接发送消息的图片路径 */
	private String userPhoto = "";
	private QuestionUIChatMessage msgBR;
	private String msgStr;// 显示问题的文字内容
	/**
	 * Written by the favorite worker thread and read on the UI thread when FAVORITE_QUESTION_WIN
	 * arrives.
	 */
	String favoriteStr = "";// 收藏问题返回的信息

	@Override
	protected int getLayoutID() {
		return R.layout.activity_question;
	}

	@Override
	protected void setupViews() {

		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("提问详情");
		topRight.setVisibility(View.GONE);
		tvHint.setVisibility(View.GONE);
		ivHintClose.setVisibility(View.GONE);
		lytLook.setVisibility(View.GONE);
		rytConsult.setVisibility(View.GONE);

		// Swaps the extend icon for the send button, so sending is offered only while the box
		// holds text; clearing the box after a send swaps them back.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					ivExtend.setVisibility(View.VISIBLE);
					ivExtend.setFocusable(true);
					btnSend.setVisibility(View.INVISIBLE);
					btnSend.setFocusable(false);
				} else {
					btnSend.setVisibility(View.VISIBLE);
					btnSend.setFocusable(true);
					ivExtend.setVisibility(View.INVISIBLE);
					ivExtend.setFocusable(false);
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
		// The recording dialog is built lazily on the first start; a finished recording becomes a
		// type 3 message with its length.
		btnVoice.setOnRecordListener(new OnRecordListener() {

			@Override
			public void onRecordStart() {
				initVoiceDialog();
				voiceRecordDialog.show();
				anim.start();
			}

			@Override
			public void onRecordEnd(String voicePath, int voiceLength) {
				dismissVoiceDialog();
				sendMsg(voicePath, voiceLength);
			}

			@Override
			public void onRecordErr() {
				dismissVoiceDialog();
			}

			@Override
			public void onRecordLengthErr(boolean isMax) {
				// isMax true means the recording exceeded the upper limit, false means it was
				// under the lower one.
				showShortToast(isMax ? "语音文件过大" : "语音文件过小");
				dismissVoiceDialog();
			}
		});

		// Image loading in the adapter is paused during any scroll and resumed only once the list
		// is idle.
		lvChat.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 开启图片加载
					adapter.startTask();
				} else {
					// 停止图片加载
					adapter.stopTask();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Relies on initVoiceDialog having run in onRecordStart; otherwise both fields are still null.
	 */
	private void dismissVoiceDialog() {
		voiceRecordDialog.dismiss();
		anim.stop();
	}

	/**
	 * Built once and reused; anim is the background of the dialog's image view, so that background
	 * must be an AnimationDrawable.
	 */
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

	/**
	 * The adapter must exist before updateAtyLyt, because type 81 adds transferred messages to it
	 * there. isDefaultBindingData starts true and updateAtyLyt may clear it. The photo and voice
	 * folders are made with mkdir, which creates one level, so basePath must already exist.
	 */
	@Override
	protected void initialized() {
		userName = appContext.getUserPreferencesInstance().getUserName();
		userPhoto = appContext.getUserPreferencesInstance().getHeadImg();
		chatMsgInstance = appContext.getChatMsgInstance();
		adapter = new QuestionChatAdapter(QuestionActivity.this, lvChat);
		lvChat.setAdapter(adapter);
		isDefaultBindingData = true;
		// On recreation onCreate has already set extras to the saved bundle.
		if (!isSAVE) {
			extras = getIntent().getExtras();
		}
		updateAtyLyt();
		photoDir = appContext.cFilePath.basePath + "/photo";
		File f = new File(photoDir);
		if (!f.exists()) {
			f.mkdir();
		}
		voiceDir = appContext.cFilePath.basePath + "/voice";
		f = new File(voiceDir);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * The keys read here are the ones onSaveInstanceState writes, so a first launch and a restore
	 * take the same path.
	 */
	private void updateAtyLyt() {
		questionUUID = extras.getString("id");
		inAtyType = extras.getInt("inFlag", -1);
		LL.d("updateAtyLyt_CHAT-->in-->wtID:" + questionUUID);
		LL.d("updateAtyLyt_CHAT-->in-->inAtyType:" + inAtyType);
		switch (inAtyType) {
		// defaultFinish is called, but the visibility logic below still runs.
		case -1:
			defaultFinish();// 直接关闭
			break;
		// On first entry the messages just sent from the previous screen are shown, marked loaded
		// and stored, and msgStr is shown in the hint bar; on restore nothing is reloaded here.
		// The receiver is registered in both cases.
		case 81:
			if (isSAVE) {
				isDefaultBindingData = true;
			} else {
				isDefaultBindingData = false;
				// 获取数据
				ArrayList<CloudChatMessageVO> sendWinList = (ArrayList<CloudChatMessageVO>) ((GrowApplication) appContext)
						.loadTransferData("put_question_chat_list");
				if (sendWinList != null) {
					for (CloudChatMessageVO ms : sendWinList) {
						adapter.addData(ms);
						ms.setLoadingWin(true);
						chatMsgInstance.updateMsg(ms);
					}
					rollListChatBottom();
				} else {
					LL.d("QUESTION---->List--->NULL");
				}
				msgStr = extras.getString("msgStr");
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(msgStr);
			}
			registerChatUI();
			break;
		case 82:
			state = extras.getString("state", "");
			ExpertUUID = extras.getString("UUID", "");
			// Start time used in updateQuestionStep; with no "longA" extra it is 0.
			questionStartTime = extras.getLong("longA", 0);
			// State "3" opens the question read-only and clears isDefaultBindingData.
			if ("3".equals(state)) {
				isLook = true;
				isDefaultBindingData = false;
			}
			break;
		case 83:
			isLook = true;
			break;
		// Shows the favorite button; click sends topRight to submitCollection only for these three
		// types.
		case 85:
		case 86:
		case 87:
			isLook = true;
			topRight.setVisibility(View.VISIBLE);
			topRight.setText("收藏");
			break;
		default:
			break;
		}

		// Type 82 in look mode shows the evaluation bar, other look modes hide both bars, and chat
		// mode shows the consult bar. Example: type 85 sets isLook, so both bars are hidden.
		if (isLook) {
			if (inAtyType == 82) {
				lytLook.setVisibility(View.VISIBLE);
				rytConsult.setVisibility(View.GONE);
			} else {
				lytLook.setVisibility(View.GONE);
				rytConsult.setVisibility(View.GONE);
			}
		} else {
			lytLook.setVisibility(View.GONE);
			rytConsult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In voice mode the text box becomes invisible and the record button appears, and the icon
	 * changes to a keyboard; text mode reverses this.
	 */
	private void updateLyt() {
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

	/**
	 * The local list is read on the UI thread before the worker starts. The worker fetches the
	 * step for types 81 and 82, and asks the server for history only when the local list is null
	 * or empty. It posts 1 with the list in obj, or 3 with strErr. NETWORK_NULL keeps the local
	 * list in obj so it can still be shown.
	 */
	@Override
	protected void bindingData() {
		showLoadingProgress("加载聊天记录中...");
		final ArrayList<CloudChatMessageVO> tempList = chatMsgInstance
				.getList(questionUUID);
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				msg.obj = tempList;
				if (mMesg != null) {
					try {
						if (inAtyType == 82 || inAtyType == 81) {
							step = ((ServersMessage) mMesg)
									.getQuestionStep(questionUUID);
						}
						if (tempList == null || tempList.size() == 0) {
							msg.obj = ((ServersMessage) mMesg)
									.getFirstChatMessge(questionUUID);// 最原始的获取接口
						}
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "获取聊天信息失败!";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);// 处理完成
				}
			}
		});
	}

	/**
	 * Runs on the UI thread for every background job. It dismisses the loading dialog on every
	 * code, including codes whose job never showed one.
	 */
	@Override
	protected void receptionMessage(Message msg) {
		dismissLoadingProgress();
		switch (msg.what) {
		// Offline, the local messages are still shown, but the method returns before any step
		// update.
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			if (msg.obj != null) {
				ArrayList<CloudChatMessageVO> list = (ArrayList<CloudChatMessageVO>) msg.obj;
				for (CloudChatMessageVO ms : list) {
					adapter.addData(ms);
					// Setting loadingWin and storing it keeps the message out of getNoLoadingList,
					// so onResume will not add it a second time.
					if (!ms.isLoadingWin()) {
						ms.setLoadingWin(true);
						chatMsgInstance.updateMsg(ms);
					}
					if (!ms.isSendWin()) {// ture 表示加载出失败图片
						ms.setTempID(ms.getId());// 设置一个临时的ID
					}
				}
				rollListChatBottom();
			}
			return;
		// Both failure codes show the strErr text that the worker stored.
		case -FAVORITE_QUESTION_WIN:
		case 3:
			showShortToast(strErr);
			break;
		// bindingData--
		// 1.获取聊天信息：getFirstChatMessage
		case 1:
			ArrayList<CloudChatMessageVO> list = (ArrayList<CloudChatMessageVO>) msg.obj;
			for (CloudChatMessageVO ms : list) {
				adapter.addData(ms);
				if (!ms.isLoadingWin()) {
					ms.setLoadingWin(true);
					chatMsgInstance.updateMsg(ms);
				}
				if (!ms.isSendWin()) {// ture 表示加载出失败图片
					ms.setTempID(ms.getId());// 设置一个临时的ID
				}
			}
			rollListChatBottom();
			if (inAtyType == 82 || inAtyType == 81) {// 设置相关数据
				updateQuestionStep();
			}
			break;
		// 2.更新发送的聊天信息：submitSendMsg
		case SEND_CHAT_WIN:
			// obj is the message returned by the server; the item is updated as successful and the
			// stored row is marked sent.
			CloudChatMessageVO sendMsg = (CloudChatMessageVO) msg.obj;
			if (sendMsg != null) {
				adapter.updateItemData(sendMsg, false);
				sendMsg.setSendWin(true);
				chatMsgInstance.updateSendMsg(sendMsg);
			}
			break;
		// 3.后台提交的图片消息
		case SEND_CHAT_WIN2:// 提交成功
			CloudChatMessageVO sendMsg2 = (CloudChatMessageVO) msg.obj;
			if (sendMsg2 != null) {
				sendMsg2.setSendWin(true);
				sendMsg2.setLoadingWin(true);
				sendMsg2.setSending(false);
				adapter.addData(sendMsg2);
				chatMsgInstance.updateSendMsg(sendMsg2);
			}
			rollListChatBottom();
			break;
		// The failed photo is still added, marked unsent, so it appears in the thread.
		case -SEND_CHAT_WIN2:// 提交失败
			CloudChatMessageVO sendMsg3 = (CloudChatMessageVO) msg.obj;
			if (sendMsg3 != null) {
				sendMsg3.setSendWin(false);
				sendMsg3.setLoadingWin(true);
				sendMsg3.setSending(false);
				adapter.addData(sendMsg3);
				chatMsgInstance.updateSendMsg(sendMsg3);
			}
			break;
		// 5.收到环信推送过来的消息
		case HX_WIN:
			CloudChatMessageVO chatMsg = (CloudChatMessageVO) msg.obj;
			if (!chatMsg.isLoadingWin()) {
				adapter.addData(chatMsg);
				chatMsg.setLoadingWin(true);
				chatMsgInstance.updateMsg(chatMsg);
				rollListChatBottom();
			}
			break;
		// 6.收藏问题返回信息 favoriteStr
		case FAVORITE_QUESTION_WIN:
			topRight.setVisibility(View.GONE);
			showShortToast(favoriteStr);
			step = -step;
			break;
		// The item is shown as failed; the stored row keeps the sendWin false it was created with.
		case -SEND_CHAT_WIN:// 文字、图片、语音提交失败
			CloudChatMessageVO sendMsg4 = (CloudChatMessageVO) msg.obj;
			if (sendMsg4 != null) {
				adapter.updateItemData(sendMsg4, true);
			}
			break;
		default:
			break;
		}
	}

	private void rollListChatBottom() {
		lvChat.setSelection(lvChat.getBottom());
	}

	/**
	 * 判断问题的状态
	 */
	private void updateQuestionStep() {
		// Stages 1–3 keep the chat open and register the receiver. Stage 4 switches to the
		// evaluation bar and appends a type 9 hint that is shown but never stored. Stage 5 hides
		// both bars. Any other value leaves the screen unchanged.
		switch (Math.abs(step)) {
		case 1:// 等待抢答
			topRight.setVisibility(View.VISIBLE);
			topRight.setText("评价");
			tvHint.setVisibility(View.VISIBLE);
			ivHintClose.setVisibility(View.GONE);
			tvHint.setText(R.string.question_loading);
			isLook = false;
			registerChatUI();
			break;
		case 2:// 正在提问
			topRight.setVisibility(View.VISIBLE);
			topRight.setText("评价");
			tvHint.setVisibility(View.VISIBLE);
			ivHintClose.setVisibility(View.VISIBLE);
			tvHint.setText(R.string.question_hint);
			// openTime is fixed when the activity object is built. Example: with no "longA" extra,
			// questionStartTime is 0, so the difference is the whole current epoch millisecond
			// value, far above the limit, and the hint is appended.
			if (openTime - questionStartTime > 889032704L) {
				CloudChatMessageVO chatMsg = new CloudChatMessageVO();
				chatMsg.setMsgType(9);
				chatMsg.setMsgStr(getResources().getString(
						R.string.question_bottom_hint1));
				adapter.addData(chatMsg);
				rollListChatBottom();
			}
			isLook = false;
			registerChatUI();
			break;
		case 3:// 正在提问 等待评价
			topRight.setVisibility(View.GONE);
			tvHint.setVisibility(View.VISIBLE);
			ivHintClose.setVisibility(View.VISIBLE);
			tvHint.setText(R.string.question_hint);
			if (openTime - questionStartTime > 889032704L) {
				CloudChatMessageVO chatMsg = new CloudChatMessageVO();
				chatMsg.setMsgType(9);
				chatMsg.setMsgStr(getResources().getString(
						R.string.question_bottom_hint1));
				adapter.addData(chatMsg);
				rollListChatBottom();
			}
			isLook = false;
			registerChatUI();
			break;
		case 4:// 也就是等待专家评价
			topRight.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			ivHintClose.setVisibility(View.GONE);
			rytConsult.setVisibility(View.GONE);
			lytLook.setVisibility(View.VISIBLE);
			btnLook.setText("给专家评价");
			// 添加消息内容
			CloudChatMessageVO chatMsg = new CloudChatMessageVO();
			chatMsg.setMsgType(9);
			chatMsg.setMsgStr(getResources().getString(
					R.string.question_bottom_hint2));
			adapter.addData(chatMsg);
			rollListChatBottom();
			isLook = true;
			break;
		case 5:// 完成提问
			rytConsult.setVisibility(View.GONE);
			lytLook.setVisibility(View.GONE);
			isLook = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Target of the click attribute in the ViewInject annotations.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_qusetion_hint_close:
			tvHint.setVisibility(View.GONE);
			ivHintClose.setVisibility(View.GONE);
			break;
		case R.id.iv_question_voice:
			isVoice = !isVoice;
			updateLyt();
			ViewTool.closeSoftInput(this);// 关闭软键盘
			break;
		case R.id.btn_question_send:// 发送信息
			sendMsg(et.getText().toString());
			et.setText("");
			break;
		case R.id.iv_question_extend:
			ViewTool.closeSoftInput(this);// 关闭软键盘
			showPhotoSwitchPPW();
			break;
		case R.id.btn_question_look:// 评价问题
			// The look button opens the evaluation only for type 82.
			if (inAtyType == 82) {
				expertEvaluation();
			}
			break;
		case R.id.topLeaf:
			defaultFinish();
			break;
		case R.id.topRight:
			// For any type other than 85–87, topRight falls through to the expert evaluation.
			if (inAtyType == 85 || inAtyType == 86 || inAtyType == 87) {// 收藏功能
				submitCollection();
				return;
			}
			expertEvaluation();
			break;
		default:
			break;
		}
	}

	/**
	 * 收藏问题
	 */
	private void submitCollection() {
		showLoadingProgress("收藏问题中...");
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						favoriteStr = ((ServersMessage) mMesg)
								.submitFavoriteQuestion(questionUUID);
						msg.what = FAVORITE_QUESTION_WIN;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = -FAVORITE_QUESTION_WIN;
					} catch (Exception e) {
						strErr = "收藏问题失败!";
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);// 处理完成
				}
			}
		});
	}

	/**
	 * Built on first use and shown at the bottom of the window that holds topTitle.
	 */
	private void showPhotoSwitchPPW() {
		initPPW();
		pop.showAtLocation(topTitle, Gravity.BOTTOM, 0, 0);
	}

	private void initPPW() {
		if (pop == null) {
			pop = new PopupWindow(this);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);// 要为popWindow设置一个背景才有效
			pop.setOutsideTouchable(true);// 设置可以点击
			pop.setAnimationStyle(R.style.ppw_bottom);// 设置动画

			View view = LayoutInflater.from(this).inflate(
					R.layout.item_ppw_picture, null);
			pop.setContentView(view);
			view.findViewById(R.id.ppw_camera).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
							startPictureSwitch(false);
						}
					});
			view.findViewById(R.id.ppw_photo).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
							startPictureSwitch(true);
						}
					});
			view.findViewById(R.id.ppw_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
		}
	}

	/**
	 * The gallery and the camera both use QUESTION_ATY_PHOTO_REQUEST; onActivityResult tells them
	 * apart by result code. Both need mounted external storage.
	 */
	private void startPictureSwitch(boolean isPhotoRequest) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (isPhotoRequest) {
				startActivityForResult(QuestionPhotoSelectedActivity.class,
						ATYResultOrRequest.QUESTION_ATY_PHOTO_REQUEST);
			} else {
				try {
					Intent intent = new Intent();
					String path = appContext.cFilePath.basePath + "/cache";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Fixed name, so each capture overwrites the previous one, and
					// onActivityResult reads this same path.
					File f = new File(dir, "_temp.jpg");
					Uri u = Uri.fromFile(f);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, ATYResultOrRequest.QUESTION_ATY_PHOTO_REQUEST);
				} catch (ActivityNotFoundException e) {
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}
	}

	/**
	 * An evaluation result moves the stage from 2 to 3 or from 4 to 5, written as a positive
	 * value. A gallery result sends the transferred path list. A camera result copies the capture
	 * into the media store, finds its file path, compresses onto it and sends it. registerChatUI
	 * runs after every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ATYResultOrRequest.QUESTION_ATY_REQUEST) {
			if (resultCode == ATYResultOrRequest.EXPERT_EVALUATION_WIN) {// 评价问题
				if (2 == Math.abs(step)) {
					topRight.setVisibility(View.GONE);
					step = 3;
				} else if (4 == Math.abs(step)) {
					step = 5;
					btnLook.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == ATYResultOrRequest.QUESTION_ATY_PHOTO_REQUEST) { // 发送图片
			if (resultCode == ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN) {// 提交了
				photoList = ((ArrayList<String>) ((GrowApplication) appContext)
						.loadTransferData("photo_selected_list"));
				sendMsg(photoList);
			} else if (resultCode == RESULT_OK) {
				try {
					String path = appContext.cFilePath.basePath + "/cache";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File(dir, "_temp.jpg");
					// insertImage copies the captured file into the system gallery and returns a
					// content URI string, which is then queried for the real file path.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							this.getContentResolver(), f.getAbsolutePath(),
							null, null));
					if (uri == null)
						return;
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path2 = cursor.getString(colunm_index);
						LL.i("WT-->photo-->Result--->path:" + path2);
						// The gallery copy at path2 is overwritten with the scaled and rotated
						// bitmap before it is sent.
						compressPhoto(f, path2);
						if (path2.endsWith("jpg") || path2.endsWith("png")) {
							photoList.clear();
							photoList.add(path2);
							// After recreation the photo is sent through sendOnMsg, which shows it
							// only when the submit result arrives; otherwise it is shown at once.
							if (isSAVE) {
								sendOnMsg(photoList);
							} else {
								sendMsg(photoList);
							}
						} else {
							LL.i("WT-->photo-->Result--->!Photo");
						}
					} else {
						LL.i("WT-->photo-->Result--->cursor--null");
					}
				} catch (Exception e) {
					LL.i("WT-->photo-->Result--->ERR:" + e.toString());
					ERR.printStackTrace(e);
				}
			}
		}
		registerChatUI();
	}

	/**
	 * 延迟后在后台线程中保存并提交图片消息，结果交给界面显示
	 */
	private void sendOnMsg(final ArrayList<String> photoPaths) {
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Every message is stored locally first and then submitted in order on this one
				// thread; each result is posted separately.
				int length = photoPaths.size();
				ArrayList<CloudChatMessageVO> data = new ArrayList<>();
				for (int i = 0; i < length; i++) {
					CloudChatMessageVO mMsg = getMSendMsg();
					mMsg.setMsgType(2);
					mMsg.setMsgPath(photoPaths.get(i));
					data.add(mMsg);
					chatMsgInstance.addMsg(mMsg);
				}
				Message msg = new Message();
				for (CloudChatMessageVO mMsg : data) {
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							msg.obj = ((ServersMessage) mMesg)
									.submitSendMsg(mMsg);// 转发数据
							msg.what = SEND_CHAT_WIN2;
						} catch (Exception e) {
							ERR.printStackTrace(e);
							msg.what = -SEND_CHAT_WIN2;
							msg.obj = mMsg;
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);// 处理完成
					}
				}
			}
		});
	}

	/** 此处可以进行数据压缩，可以提高图片加载的速度，加快聊天数据的刷新 */
	private void compressPhoto(File file, String newPath) throws IOException {
		Bitmap bitmap = ImageTool.suitBitmap(file.getAbsolutePath(), 640, 940);
		int angle = ImageTool.readPictureDegree(file.getAbsolutePath());
		bitmap = ImageTool.rotaingImageView(angle, bitmap);
		InputStream inputstream = new ByteArrayInputStream(
				ImageTool.Bitmap2Bytes(bitmap));
		OutputStream outputstream = new FileOutputStream(newPath);
		byte[] buff = new byte[1024];
		int hasRead = 0;
		while ((hasRead = inputstream.read(buff)) > 0) {
			outputstream.write(buff, 0, hasRead);
		}
		inputstream.close();
		outputstream.close();
	}

	/**
	 * 文字的提交
	 */
	private void sendMsg(String str) {
		CloudChatMessageVO mMsg = getMSendMsg();
		mMsg.setMsgStr(str);
		mMsg.setMsgType(1);
		adapter.addData(mMsg);
		mMsg.setLoadingWin(true);// 更新提交到聊天窗口
		chatMsgInstance.addMsg(mMsg);
		rollListChatBottom();
		submitSendMsg(mMsg);// 提交内容
	}

	/**
	 * All photos are shown and stored first, then each is submitted on its own thread, so their
	 * results may reach the handler in any order.
	 */
	private void sendMsg(ArrayList<String> photoPaths) {
		int length = photoPaths.size();
		ArrayList<CloudChatMessageVO> data = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			CloudChatMessageVO mMsg = getMSendMsg();
			mMsg.setMsgType(2);
			mMsg.setMsgPath(photoPaths.get(i));
			data.add(mMsg);
			adapter.addData(mMsg);
			mMsg.setLoadingWin(true);// 更新提交到聊天窗口
			chatMsgInstance.addMsg(mMsg);
		}
		rollListChatBottom();
		// 发送数据
		for (CloudChatMessageVO msg : data) {
			submitSendMsg(msg);// 提交内容
		}
	}

	/** 语音提交 */
	private void sendMsg(String voicePath, int voiceLength) {
		CloudChatMessageVO mMsg = getMSendMsg();
		mMsg.setMsgPath(voicePath);
		mMsg.setVoiceLength(voiceLength);
		mMsg.setMsgType(3);
		adapter.addData(mMsg);
		mMsg.setLoadingWin(true);// 更新提交到聊天窗口
		chatMsgInstance.addMsg(mMsg);
		rollListChatBottom();
		submitSendMsg(mMsg);// 提交内容
	}

	/** Messages made so far; added to the time's id so that several made in one millisecond differ. */
	private int sendCount = 0;

	/**
	 * Example: two calls in the same millisecond hash the same time string to H, and the running
	 * count gives H+0 and H+1. id and tempID start equal. sending stays true and sendWin stays
	 * false until a success result arrives.
	 */
	private CloudChatMessageVO getMSendMsg() {
		int tempID = (System.currentTimeMillis() + "").hashCode() + sendCount++;
		CloudChatMessageVO msg = new CloudChatMessageVO();
		msg.setChatId(questionUUID);
		msg.setId(tempID);
		msg.setTempID(tempID);
		msg.setName(userName);
		msg.setPhotoPath(userPhoto);
		msg.setSend(true);
		msg.setSendWin(false);
		msg.setSending(true);
		msg.setMsgTime(System.currentTimeMillis());
		return msg;
	}

	/**
	 * Success posts SEND_CHAT_WIN with the server's copy. Failure posts -SEND_CHAT_WIN with the
	 * original message. With no server instance, NETWORK_NULL is posted with a null obj, so only
	 * the offline toast appears.
	 */
	public void submitSendMsg(final CloudChatMessageVO mMsg) {
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage) mMesg).submitSendMsg(mMsg);
						msg.what = SEND_CHAT_WIN;
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = -SEND_CHAT_WIN;
						msg.obj = mMsg;
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);// 处理完成
				}
			}
		});
	}

	/**
	 * The result comes back to onActivityResult under QUESTION_ATY_REQUEST with
	 * EXPERT_EVALUATION_WIN.
	 */
	private void expertEvaluation() {
		Bundle bundle = new Bundle();
		bundle.putString("UUID", ExpertUUID);
		bundle.putString("questionUUID", questionUUID);
		startActivityForResult(ExpertEvaluationActivity.class, bundle, ATYResultOrRequest.QUESTION_ATY_REQUEST);
	}

	/**
	 * The entry is removed from the shared cache off the UI thread. HX_WIN hands the message to
	 * receptionMessage; -HX_WIN has no case there.
	 */
	private void UpdateChatUI(final CloudChatMessageVO chatMsg,
			final String keyID) {
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HXMessagDispose.getInstance().chatMsgCache.remove(keyID);
					msg.obj = chatMsg;
					msg.what = HX_WIN;
				} catch (Exception e) {
					msg.what = -HX_WIN;
					ERR.printStackTrace(e);
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);// 处理完成
				}
			}
		});
	}

	/**
	 * Called from several places, so any earlier receiver is unregistered first; the exception
	 * thrown when none is registered is only logged. Also records this question in nowQuestionUUID
	 * in the application.
	 */
	private void registerChatUI() {
		try {
			unregisterReceiver(msgBR);
		} catch (Exception e) {
			LL.e("registerChatUI:" + e.toString());
		}
		msgBR = new QuestionUIChatMessage();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrabex.question.chat");
		registerReceiver(msgBR, filter);
		((GrowApplication) appContext).setChatBroadcast(true);
		((GrowApplication) appContext).nowQuestionUUID = this.questionUUID;// 设置接受广播的问题界面
	}

	// Broadcast

	private class QuestionUIChatMessage extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LL.i("question_IN-->QuestionUIChatMessage");
			// The message is read from the cache by keyID. If it belongs to this question it is
			// shown; otherwise it becomes a system notice and sets the new-message flag.
			if (!isLook) {
				Bundle extras = intent.getExtras();
				String chatId = extras.getString("id");
				LL.i("question_IN-->QuestionUI--->id:" + chatId);
				String keyID = extras.getString("keyID");
				CloudChatMessageVO data = HXMessagDispose.getInstance().chatMsgCache
						.get(keyID);
				if (questionUUID.equals(chatId)) {// 当前聊天消息--更新数据
					UpdateChatUI(data, keyID);
				} else {// 刷新系统消息
					SystemMsgVO newSystem = new SystemMsgVO();
					// The notice id is the message time, so two notices with the same time share
					// an id.
					newSystem.setId("" + data.getMsgTime());
					newSystem.setTitle("聊天消息");
					newSystem.setContent(data.getName() + "向您发起一条新的消息");
					newSystem.setTime(StringTool
							.convertTimeFull(data.getMsgTime() + ""));
					newSystem.setChat(true);
					newSystem.setChatId(data.getChatId());
					appContext.getSystemMsgInstance().addMsg(newSystem);
					((GrowApplication) appContext).getUserPreferencesInstance()
							.setNewMessage(true);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		((GrowApplication) appContext).setChatBroadcast(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		((GrowApplication) appContext).nowQuestionUUID = "";
		try {
			unregisterReceiver(msgBR);
		} catch (Exception e) {
			LL.i("onDestroy-->ERR:" + e.toString());
		}
		super.onDestroy();
	}

	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewTool.isShouldHideInput(v, ev)) {
				ViewTool.closeSoftInput(this);// 关闭软键盘
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void defaultFinish() {
		// Stops any voice playback before finishing. Type 81 then opens the question list.
		if (adapter != null) {
			adapter.clearVoicePlay();
		}
		super.defaultFinish();
		if (inAtyType == 81) {
			startActivity(QuestionListActivity.class);
		}
	}

	/** 记录问题的开始使用时间 */
	long questionStartTime = 0;
	final long openTime = System.currentTimeMillis();
	int i = 0;

	/** 在onResume方法里面判断是否是第一次进入 */
	private boolean isFirstInAty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isSAVE and extras are set before super.onCreate runs.
		if (savedInstanceState != null) {
			LL.i("onCreate!NULL");
			isSAVE = savedInstanceState.getBoolean("isSAVE", false);
		} else {
			LL.i("onCreate--NULL");
		}
		LL.i("onCreate--isSAVE:" + isSAVE);
		if (isSAVE) {
			isFirstInAty = false;// 重建数据
			extras = savedInstanceState;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys mirror the reads in updateAtyLyt and the "isSAVE" check in onCreate.
		outState.putBoolean("isSAVE", true);
		outState.putString("id", questionUUID);
		outState.putString("msgStr", msgStr);
		outState.putString("UUID", ExpertUUID);
		outState.putInt("inFlag", inAtyType);
		outState.putLong("longA", questionStartTime);
		outState.putString("state", state);
		LL.i("onSaveInstanceState:" + outState.toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		((GrowApplication) appContext).registerHXNewMessage();// 重新注册环信的监听器
		((GrowApplication) appContext).setChatBroadcast(true);// 注册监听器
		// Picks up messages stored but not yet shown, such as those that arrived while paused, and
		// marks them loaded so they are added once.
		if (!isFirstInAty) {// 可以后台加载
			// 获取聊天记录--获取未返回的消息
			ArrayList<CloudChatMessageVO> list = chatMsgInstance
					.getNoLoadingList(questionUUID);
			for (CloudChatMessageVO s : list) {
				adapter.addData(s);
				s.setLoadingWin(true);
				chatMsgInstance.updateMsg(s);
			}
		}
		isFirstInAty = false;// 告诉系统已经启动过了
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
