/*
 * A ListView adapter that shows a question chat as rows of sent or received text, picture and
 * voice messages, plus a warning row, picking the row type from each message's type and direction.
 * getView inflates one layout per row type and caches its child views in a ViewCache kept as the
 * row's tag. It then binds the avatar, time, send status and content. Pictures and voice clips are
 * read from their local path when that file exists; otherwise they are downloaded through the
 * image and file loaders, and the new local path is written back to the message and to
 * chatMsgInstance. Before each download the matching cache directory is trimmed if it is over its
 * size limit. Only one voice row plays at a time: voiceItem and animation track it, and
 * restoreItemVoice resets both.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.utils.CloudFileLoader;
import com.cloud.app.utils.CloudImageLoader;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.grow.R;
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.activity.FarmerInfoActivity;
import com.cloud.grow.activity.QuestionActivity;

import java.io.File;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.LL;
import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

public class QuestionChatAdapter extends BaseAdapter {

	// 消息类型
	private final int MSG_TYPE_TXT_SEND = 1;// 发送-文本
	private final int MSG_TYPE_TXT_RECEIVED = 2;// 接收-文本

	private final int MSG_TYPE_PICTURE_SEND = 3;// 发送-图片
	private final int MSG_TYPE_PICTURE_RECEIVED = 4;// 接收-图片

	private final int MSG_TYPE_VOICE_SEND = 5;// 发送－语音
	private final int MSG_TYPE_VOICE_RECEIVED = 6;// 接收-语音

	/**
	 * Row type for any message type other than 1, 2 or 3. Together with the six types above,
	 * values 1 to 7 are the only ones getItemViewType returns, which is why getViewTypeCount
	 * reports 8.
	 */
	private final int MSG_TYPE_WARNING=7;
	
	private QuestionActivity atyContext;
	private LayoutInflater inflater;
	private ArrayList<CloudChatMessageVO> data;

	private ChatMessageHelper chatMsgInstance;

	private File filePhoto;
	private File fileVoice;

	/**
	 * Position of the row whose voice is playing, or -1 when none is. startItemVoiceAnimation sets
	 * it and restoreItemVoice clears it.
	 */
	private int voiceItem = -1;// 语音播放位置

	/**
	 * Frame animation of the playing row's voice icon; restoreItemVoice stops it and sets it to
	 * null.
	 */
	private AnimationDrawable animation;// 动画
	private MediaPlayerTool playerTool;

	/**
	 * Still voice icons put back when playback stops: voiceRight on sent rows and voiceLeft on
	 * received rows.
	 */
	private Bitmap voiceLeft;
	private Bitmap voiceRight;

	private CloudImageLoader imageLoader;
	private ListView mListView;
	private CloudFileLoader fileLoader;

	/**
	 * Screen size copied from the application in initialized; it sets bubble widths, picture box
	 * sizes and the photo dialog size.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;

	/**
	 * The ListView is kept so rows can be found again by position (send result, voice reset) and
	 * by tag (late image results).
	 */
	public QuestionChatAdapter(QuestionActivity context, ListView mListView) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListView = mListView;
		atyContext = context;
		data = new ArrayList<CloudChatMessageVO>();
		playerTool = new MediaPlayerTool(context);
		playerTool.setOutMode(1);
		this.initialized(context);
	}

	/**
	 * Pulls the shared state from CloudApplication: the message database helper, the screen size,
	 * and cache directories basePath/photo and basePath/voice, to which the image and file loaders
	 * are bound.
	 */
	private void initialized(QuestionActivity context) {
		CloudApplication appContext = (CloudApplication) context
				.getApplicationContext();
		chatMsgInstance = appContext.getChatMsgInstance();
		screenWidth = appContext.screenWidth;
		screenHeight = appContext.screenHeight;
		voiceLeft = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.voice_play_left_3);
		voiceRight = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.voice_play_right_3);
		CloudFilePath cFilePath = appContext.cFilePath;
		filePhoto = new File(cFilePath.basePath + "/photo");
		fileVoice = new File(cFilePath.basePath + "/voice");
		imageLoader = new CloudImageLoader(filePhoto);
		fileLoader = new CloudFileLoader(fileVoice);
	}

	/**
	 * Refreshes the list only when the message was really appended.
	 */
	public void addData(CloudChatMessageVO msg) {
		if (addIfNew(msg)) {
			this.notifyDataSetInvalidated();
		}
	}

	/**
	 * Linear scan by getId. A message whose id is already present is ignored. For example, with
	 * ids 5 and 7 in data, adding id 7 returns false and changes nothing.
	 */
	private boolean addIfNew(CloudChatMessageVO msg) {
		boolean isContain = false;
		int tempID = msg.getId();
		for (CloudChatMessageVO item : data) {
			if (tempID == item.getId()) {
				isContain = true;
				break;
			}
		}
		if (!isContain) {
			LL.d("isContain_ADD:"+msg.toString());
			data.add(msg);
		}
		return !isContain;
	}

	/**
	 * Finds the first sent message whose temp id matches msg's, records success as the opposite of
	 * isSendERR and clears its sending flag. Nothing happens when no sent message matches.
	 */
	public void updateItemData(CloudChatMessageVO msg, boolean isSendERR) {
		LL.d("updateItemData:"+msg.toString());
		int positon = -1;
		Integer tempID = msg.getTempID();
		int length = data.size();
		for (int i = 0; i < length; i++) {
			CloudChatMessageVO item = data.get(i);
			if(item.isSend() && tempID==item.getTempID()){
				positon = i;
				item.setSendWin(!isSendERR);
				item.setSending(false);
				break;
			}
		}
		if (positon != -1) {
			// Updates the on-screen row's status views right away, then invalidates so later binds
			// read the new flags.
			showSendResult(positon,isSendERR);
			this.notifyDataSetInvalidated();
		}
	}
	/**
	 * Looks up the row view for the position and shows the error icon on failure; on success both
	 * the icon and the progress bar are hidden. It uses pbSending and ivSendErr, which only the
	 * sent layouts fill in.
	 */
	private void showSendResult(int positon, boolean isSendERR){
		View view=	ViewTool.listViewGetItemViewByPosition(positon, mListView);
		ViewCache cache =(ViewCache) view.getTag();
		if (isSendERR) {
			cache.ivSendErr.setVisibility(View.VISIBLE);
			cache.pbSending.setVisibility(View.GONE);
		} else {
			cache.ivSendErr.setVisibility(View.GONE);
			cache.pbSending.setVisibility(View.GONE);
		}
	}
	public CloudChatMessageVO getItemData(int index) {
		return data != null ? data.get(index) : null;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns no object; callers that need the message use getItemData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * msgType 1 is text, 2 is picture and 3 is voice. Sent messages map to odd types and received
	 * ones to even types, so a received picture maps from 2 to 4. getView relies on this parity to
	 * pick the avatar and the send-status handling.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		boolean isSend = data.get(position).isSend();
		switch (data.get(position).getMsgType()) {
		case 1:
			viewType = isSend ? MSG_TYPE_TXT_SEND : MSG_TYPE_TXT_RECEIVED;
			break;
		case 2:
			viewType = isSend ? MSG_TYPE_PICTURE_SEND : MSG_TYPE_PICTURE_RECEIVED;
			break;
		case 3:
			viewType = isSend ? MSG_TYPE_VOICE_SEND : MSG_TYPE_VOICE_RECEIVED;
			break;
		default:
			viewType =MSG_TYPE_WARNING ;
			break;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest type value, 7, so that every type is a valid index for the
		// ListView's recycler.
		return 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CloudChatMessageVO chatMsg = data.get(position);
		final int msgType = getItemViewType(position);
		 ViewCache cache;
		// Each branch fills only the cache fields its layout has; the others stay null. Later
		// binding reads only the fields set for that type. The ListView hands back recycled views
		// only of the same type, so a cached tag always matches msgType.
		if (convertView == null) {
			cache=new ViewCache();
			switch (msgType) {
			case MSG_TYPE_TXT_SEND:
				convertView = inflater.inflate(R.layout.row_question_text_sent, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_question);
				cache.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_question_sending);
				cache.ivSendErr = (ImageView) convertView.findViewById(R.id.iv_question_send_err);
				break;
			case MSG_TYPE_TXT_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_text_received, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.tvChatName=(TextView)convertView.findViewById(R.id.tv_question_name);
				cache.tvChatLevel=(TextView)convertView.findViewById(R.id.tv_question_level);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_question);
				break;
			case MSG_TYPE_PICTURE_SEND:
				convertView = inflater.inflate(R.layout.row_question_picture_sent, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatPicture = (ImageView) convertView.findViewById(R.id.iv_question);
				cache.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_question_sending);
				cache.ivSendErr = (ImageView) convertView.findViewById(R.id.iv_question_send_err);
				break;
			case MSG_TYPE_PICTURE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_picture_received, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatPicture = (ImageView) convertView.findViewById(R.id.iv_question);
				break;
			case MSG_TYPE_VOICE_SEND:
				convertView = inflater.inflate(R.layout.row_question_voice_sent, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatVoice = (ImageView) convertView.findViewById(R.id.iv_question_voice);
				cache.tvChat = (TextView) convertView.findViewById(R.id.v_temp);
				cache.tvChatVoiceTime = (TextView) convertView.findViewById(R.id.tv_question_voice_time);
				cache.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_question_sending);
				cache.ivSendErr = (ImageView) convertView.findViewById(R.id.iv_question_send_err);
				break;
			case MSG_TYPE_VOICE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_voice_received, null);
				cache.tvTime=(TextView) convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto=(ImageView) convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatVoice = (ImageView) convertView.findViewById(R.id.iv_question_voice);
				cache.ivFlag = (ImageView) convertView.findViewById(R.id.tv_voice_flag);
				cache.tvChat = (TextView) convertView.findViewById(R.id.v_temp);
				cache.tvChatVoiceTime = (TextView) convertView.findViewById(R.id.tv_question_voice_time);
				break;
			case MSG_TYPE_WARNING:
				convertView = inflater.inflate(R.layout.row_question_warning, null);
				cache.tvChat = (TextView) convertView.findViewById(R.id.tv_question_warning);
				break;
			}
			convertView.setTag(cache);
		}else{
			cache=(ViewCache)convertView.getTag();
		}
		final View rowView=convertView;
		// First pass: a warning row only shows its text. All other types fall through to the
		// shared avatar, status and time binding.
		switch (msgType) {
		case MSG_TYPE_WARNING:
			cache.tvChat.setText(chatMsg.getMsgStr());
			break;
		case MSG_TYPE_TXT_SEND:
		case MSG_TYPE_TXT_RECEIVED:
			
		case MSG_TYPE_PICTURE_SEND:
		case MSG_TYPE_PICTURE_RECEIVED:
			
		case MSG_TYPE_VOICE_SEND:
		case MSG_TYPE_VOICE_RECEIVED:
			// An even type means received: the expert placeholder is shown and the row has no
			// status views. An odd type means sent: the farmer placeholder is shown, and tapping
			// the error icon resubmits the message through the activity.
			if (msgType % 2 ==0) {
				Glide.with(atyContext)
				.load(chatMsg.getPhotoPath())
				.centerCrop()
				.placeholder(R.drawable.icon_expert)
				.crossFade()
				.into(cache.ivPhoto);
			}else{
				Glide.with(atyContext)
				.load(chatMsg.getPhotoPath())
				.centerCrop()
				.placeholder(R.drawable.icon_nongmin)
				.crossFade()
				.into(cache.ivPhoto);
				cache.ivSendErr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						atyContext.submitSendMsg(chatMsg);
					}
				});
				// The sending flag wins and shows the progress bar. Otherwise a failed send shows
				// the error icon, and a successful one hides both.
				if (chatMsg.isSending()) {
					cache.ivSendErr.setVisibility(View.GONE);
					cache.pbSending.setVisibility(View.VISIBLE);
				} else {
					if (!chatMsg.isSendWin()) {
						cache.ivSendErr.setVisibility(View.VISIBLE);
						cache.pbSending.setVisibility(View.GONE);
					} else {
						cache.ivSendErr.setVisibility(View.GONE);
						cache.pbSending.setVisibility(View.GONE);
					}
				}
			}
			// Tapping the avatar on a sent message opens farmer info with uuid, name and head
			// image. On a received message it opens expert detail with the speaker uuid.
			cache.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	                Bundle bundle=new Bundle();
					if (chatMsg.isSend()) {// 农民
						bundle.putString("farmeruuid", chatMsg.getSpeakUUID());
						bundle.putString("farmername", chatMsg.getName());
						bundle.putString("farmerHeadImg", chatMsg.getPhotoPath());
						LL.d(">>>>>>>>bundle:"+bundle.toString());
						atyContext.startActivity(FarmerInfoActivity.class, bundle);
					} else {// 专家
						bundle.putString("uuid", chatMsg.getSpeakUUID());
						atyContext.startActivity(ExpertsDetailActivity.class, bundle);
					}
				}
			});
			cache.tvTime.setVisibility(View.VISIBLE);
			// The message time is turned into a string before StringTool formats it.
			cache.tvTime.setText(StringTool.convertTime(""+ chatMsg.getMsgTime()));
			break;
		}
		// Second pass binds each type's content.
		switch (msgType) {
		case MSG_TYPE_TXT_SEND:
			// Text bubbles are capped at two thirds of the screen width, so 720 px on a 1080 px
			// screen.
			cache.tvChat.setMaxWidth(screenWidth*2/3);
			cache.tvChat.setText(chatMsg.getMsgStr());
			break;
		case MSG_TYPE_TXT_RECEIVED:
			cache.tvChatName.setVisibility(View.GONE);
			cache.tvChatLevel.setVisibility(View.GONE);
			cache.tvChat.setMaxWidth(screenWidth*2/3);
			cache.tvChat.setText(chatMsg.getMsgStr());
			break;
		case MSG_TYPE_PICTURE_SEND:
		case MSG_TYPE_PICTURE_RECEIVED:
			// The picture box has a short side of 2/5 of the screen width and a long side 1.5
			// times that. On a 1080 px screen that is 432 and 648.
			final int viewLength = screenWidth * 2 / 5;
			final int otherViewLength = viewLength * 3 / 2;
			String path = chatMsg.getMsgPath();
			// Prefers the local file and falls back to the URL when the path is empty or the file
			// is gone.
			if ("".equals(path)) {
				path = chatMsg.getMsgUrl();
			} else {
				File file = new File(path);
				if (!file.exists()) {
					path = chatMsg.getMsgUrl();
				}
			}
			// Tagging the picture view with the string being loaded lets the async callback's
			// findViewWithTag reach the row that currently shows it. A recycled row gets a new
			// tag, so a late result finds no view.
			cache.ivChatPicture.setTag(path);
			Point mPoint = new Point(viewLength, otherViewLength);
			// A non-null return is shown and sized at once. A null return shows a placeholder at
			// the full 432 by 648 box, and the callback sizes the view if an image arrives later.
			Bitmap bitmap = imageLoader.loadImage(path, mPoint, new CloudImageLoader.ImageCallBack() {
				@Override
				public boolean onImageLoaderDownload() {
					// Sizes are in KB from getDirSize, compared with the photo cache limit. When
					// over the limit, the files of this chat's messages from getOldTimeList are
					// deleted and the freed KB added up. While the total stays under a third of
					// the directory size, each message's path and file time are cleared in the
					// database; once it reaches that third, the loop stops. For example, with a
					// 30000 KB directory the cut-off is 10000 KB.
					long dirSize = getDirSize(filePhoto);
					String chatId = chatMsg.getChatId();
					long maxSize = CloudManager.getInstance().getPhotoCacheDirMaxSize();
					if (dirSize > maxSize) {
						ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance.getOldTimeList(chatId);
						long hadClear = 0;
						for (CloudChatMessageVO old : oldTimeList) {
							File oFile = new File(old.getMsgPath());
							if (oFile.exists()) {
								long oFileLen = oFile.length() / 1024;
								if (oFile.delete()) {
									hadClear += oFileLen;
									if (hadClear < dirSize / 3) {
										old.setMsgPath("");
										old.setMsgFileTime(0l);
										chatMsgInstance.updateMsg(old);
									} else {
										break;
									}
								}
							}
						}
					}
					return true;
				}

				@Override
				public void onImageLoader(Bitmap bitmap, String url, String nativePath, boolean isNative) {
					// Only a real download is recorded: the photo directory plus the returned name
					// becomes the message path, stamped with the current time and saved.
					if (!isNative) {
						chatMsg.setMsgPath(filePhoto.getAbsolutePath() + "/"
								+ nativePath);
						chatMsg.setMsgFileTime(System.currentTimeMillis());
						chatMsgInstance.updateMsg(chatMsg);
					}
					ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
					if (bitmap != null && mImageView != null) {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						LL.d("bitmap1: w:" + w + " h:" + h);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
						// Wide images cap the width at the long side and the height at the short
						// side; tall or square ones do the reverse. Each side is capped on its
						// own, so an 800x600 bitmap on a 1080 px screen gets a 648x432 view.
						if (w > h) {
							layoutParams.width = w > otherViewLength ? otherViewLength : w;
							layoutParams.height = h > viewLength ? viewLength
									: h;
						} else {
							layoutParams.width = w > viewLength ? viewLength
									: w;
							layoutParams.height = h > otherViewLength ? otherViewLength
									: h;
						}
						mImageView.setLayoutParams(layoutParams);
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				LL.d("bitmap2: w:" + w + " h:" + h);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChatPicture.getLayoutParams();
				if (w > h) {
					layoutParams.width = w > otherViewLength ? otherViewLength
							: w;
					layoutParams.height = h > viewLength ? viewLength : h;
				} else {
					layoutParams.width = w > viewLength ? viewLength : w;
					layoutParams.height = h > otherViewLength ? otherViewLength
							: h;
				}
				cache.ivChatPicture.setLayoutParams(layoutParams);
				cache.ivChatPicture.setImageBitmap(bitmap);
			} else {
				LL.d("bitemap3:NULL");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cache.ivChatPicture.getLayoutParams();
				layoutParams.width = viewLength;
				layoutParams.height = otherViewLength;
				cache.ivChatPicture.setLayoutParams(layoutParams);
				cache.ivChatPicture.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			// Opens the full-size dialog only when a local file exists; a picture known only by
			// URL does nothing on tap.
			cache.ivChatPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = chatMsg.getMsgPath();
					if(!"".equals(path)){
						File file  = new File(path);
						if(file.exists()){
							showPhotoDialog(path);
						}
					}
				}
			});
			break;
		case MSG_TYPE_VOICE_SEND:
		case MSG_TYPE_VOICE_RECEIVED:
			// The bubble starts at 1/5 of the screen width and grows by 1/100 of it for every 2
			// seconds, using integer division. From 60 seconds up it is 1/2 of the width. On a
			// 1080 px screen, 15 s gives 216 + 7×10 = 286 px, 59 s gives 506 px and 60 s gives 540
			// px.
			final int length = chatMsg.getVoiceLength();
			int maxW = screenWidth / 2;
			int minW = screenWidth / 5;
			int inW = screenWidth / 100;
			int width = minW;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.tvChat.getLayoutParams();
			if (length < 60) {
				width += (length / 2) * inW;
			} else {
				width = maxW;
			}
			layoutParams.width = width;
			cache.tvChat.setLayoutParams(layoutParams);
			cache.tvChatVoiceTime.setText(length + "''");
			String voicePath = chatMsg.getMsgPath();
			// loadingWin is true only when the local file exists. Otherwise the clip is fetched
			// from its URL, and taps do nothing until the download finishes.
			if ("".equals(voicePath)) {
				voicePath = chatMsg.getMsgUrl();
				chatMsg.setLoadingWin(false);
			} else {
				File file = new File(voicePath);
				if (file.exists()) {
					chatMsg.setLoadingWin(true);
				} else {
					voicePath = chatMsg.getMsgUrl();
					chatMsg.setLoadingWin(false);
				}
			}
			if (!chatMsg.isLoadingWin()) {
				// Uses the same trimming rule as pictures, checked against the voice cache limit
				// and the voice directory.
				fileLoader.loadFile(voicePath, new CloudFileLoader.FileCallBack() {
					@Override
					public boolean onFileLoaderDownload() {
						long dirSize = getDirSize(fileVoice);
						String chatId = chatMsg.getChatId();
						long maxSize = CloudManager.getInstance()
								.getVoiceCacheDirMaxSize();
						if (dirSize > maxSize) {
							ArrayList<CloudChatMessageVO> oldTimeList = chatMsgInstance
									.getOldTimeList(chatId);
							long hadClear = 0;
							for (CloudChatMessageVO old : oldTimeList) {
								File oFile = new File(old.getMsgPath());
								if (oFile.exists()) {
									long oFileLen = oFile.length() / 1024;
									if (oFile.delete()) {
										hadClear += oFileLen;
										if (hadClear < dirSize / 3) {
											old.setMsgPath("");
											old.setMsgFileTime(0l);
											chatMsgInstance.updateMsg(old);
										} else {
											break;
										}
									}
								}
							}
						}
						return true;
					}

					@Override
					public void onFileLoader(String fileName, boolean isNative) {
						// After a download, the returned name is stored as the path as it is, the
						// time is stamped, and the clip is marked loaded so the next tap plays it.
						if (!isNative) {
							chatMsg.setMsgPath(fileName);
							chatMsg.setMsgFileTime(System.currentTimeMillis());
							chatMsg.setLoadingWin(true);
							chatMsgInstance.updateMsg(chatMsg);
						}
					}
				});
			}
			final ViewCache rowCache=cache;
			cache.tvChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the clip as played. On received rows this also hides the unplayed flag
					// and saves the flag to the database. The end-of-playback listener puts the
					// icon back.
					if (chatMsg.isLoadingWin()) {
						chatMsg.setVoicePlay(true);
						if (msgType == MSG_TYPE_VOICE_RECEIVED) {
							rowCache.ivFlag.setVisibility(View.GONE);
							chatMsgInstance.updateMsg(chatMsg);
						}
						playerTool.setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
							@Override
							public void onPlayEnd() {
								restoreItemVoice();
							}
						});
						// Tapping the item that is already playing stops it. Tapping any other
						// item puts the playing one back to its icon, starts this one, and
						// voiceItem then moves to it.
						if (voiceItem != position) {
							restoreItemVoice();
							playerTool.playMedia(chatMsg.getMsgPath());
							startItemVoiceAnimation(rowView, position);
						} else {
							playerTool.stop();
							restoreItemVoice();
						}
					}
				}
			});
			// Received rows show the unplayed flag until the clip has been played once.
			if (!chatMsg.isSend()) {
				cache.ivFlag.setVisibility(chatMsg.isVoicePlay() ? View.GONE : View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Stops any playing voice and puts the still icon back on its row.
	 */
	public void clearVoicePlay() {
		playerTool.stop();
		restoreItemVoice();
	}

	/**
	 * Swaps the still bitmap for the icon's background, which must be an AnimationDrawable, starts
	 * it, and records the playing position.
	 */
	private void startItemVoiceAnimation(View convertView, int position) {
		ViewCache cache = (ViewCache) convertView.getTag();
		animation = (AnimationDrawable) cache.ivChatVoice.getBackground();
		cache.ivChatVoice.setImageBitmap(null);// 清除静态图片，显示背景动画
		animation.start();
		voiceItem = position;
	}

	/**
	 * Stops and drops the animation. If a row was playing, it is found by position and given the
	 * still icon matching its direction; voiceItem is reset last.
	 */
	private void restoreItemVoice() {
		if (animation != null) {
			animation.stop();
		}
		animation = null;
		if (voiceItem != -1) {
			View view = ViewTool.listViewGetItemViewByPosition(voiceItem, mListView);
			ViewCache cache = (ViewCache) view.getTag();
			CloudChatMessageVO msg = data.get(voiceItem);
			boolean isSend = msg.isSend();
			if (isSend) {
				cache.ivChatVoice.setImageBitmap(voiceRight);
			} else {
				cache.ivChatVoice.setImageBitmap(voiceLeft);
			}
		}
		voiceItem = -1;
	}

	/**
	 * Starts or stops only the image loader's thread pool; the voice file loader is not touched.
	 */
	public void startTask() {
		imageLoader.startThreadpPool();
	}

	public void stopTask() {
		imageLoader.stopThreadpPool();
	}

	/**
	 * Recursive size in KB. Each file's length is divided by 1024 before summing, so three files
	 * of 1500 bytes count as 3 KB, not 4, and files under 1 KB count as 0.
	 */
	public long getDirSize(File file) {
		long size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size += getDirSize(f);
			} else {
				size = file.length() / 1024;
			}
		}

		return size;

	}

	/**
	 * Child views of one row, cached as the row's tag. Which fields are set depends on the row
	 * type.
	 */
	private class ViewCache {
		TextView tvTime;
		ImageView ivPhoto;

		TextView tvChatName;
		TextView tvChatLevel;
		TextView tvChat;
		ImageView ivChatVoice;
		ImageView ivFlag;
		TextView tvChatVoiceTime;
		ImageView ivChatPicture;
		ProgressBar pbSending;
		ImageView ivSendErr;
	}

	/**
	 * Photo dialog and its image view, created on first use and reused afterwards.
	 */
	LeafDialog dialog = null;
	ImageView ivDialog;

	private void showPhotoDialog(String path) {
		this.initDialog();
		ivDialog.setImageURI(Uri.parse(path));
		dialog.show();
	}

	/**
	 * Builds the dialog only once. Tapping the image dismisses it, and its size is the screen
	 * width by the screen height minus the status bar height, taken from the top of the window's
	 * visible frame.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new LeafDialog(atyContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			View viewDialog = inflater.inflate(R.layout.dialog_photo, null);
			ivDialog = (ImageView) viewDialog.findViewById(R.id.iv_dialog_photo);
			ivDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(viewDialog);
			Rect frame = new Rect();
			atyContext.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			dialog.setScreen(screenWidth, screenHeight - statusBarHeight);
		}
	}

}
