/*
 * Binds chat messages to ListView rows, using one of seven row layouts picked from the message
 * kind (text, picture, voice or hint) and whether the message was sent. getView inflates a row and
 * caches its child views the first time, then fills in the avatar, time and body on every call.
 * Pictures load through TempImageLoader, and its callback finds the row again by the picture path
 * stored as a tag. All voice rows share one playback state: voiceItem names the row whose
 * animation is running, restoreItemVoice stops that animation, and startItemVoiceAnimation moves
 * it to the row just tapped. clearVoicePlay lets the owner stop all playback.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.utils.TempImageLoader;
import com.cloud.grow.vo.ChatMsg;

import java.io.IOException;
import java.util.ArrayList;

import leaf.mo.utils.LL;
import leaf.mo.utils.MediaPlayerTool;
import leaf.mo.utils.ViewTool;

public class QuestionChatAdapter2 extends BaseAdapter {
	
	/**
	 * Row view types run from 1 to 7. Among 1 to 6, odd values are sent messages and even values
	 * are received ones, and getView relies on this to pick the avatar placeholder.
	 */
	private final int MSG_TYPE_TXT_SEND = 1;
	private final int MSG_TYPE_TXT_RECEIVED = 2;
	private final int MSG_TYPE_PICTURE_SEND = 3;
	private final int MSG_TYPE_PICTURE_RECEIVED = 4;
	private final int MSG_TYPE_VOICE_SEND = 5;
	private final int MSG_TYPE_VOICE_RECEIVED = 6;
	private final int MSG_TYPE_WARNING = 7;
	
	private LayoutInflater inflater;
	private ArrayList<ChatMsg> data;
	private Context context;
	private ListView mListView;
	/**语音播放*/
	private MediaPlayerTool playerTool;
	/**语音播放的动画*/
	private AnimationDrawable animation;
	
	/**
	 * Static voice icons that are put back on a row when its animation stops: voiceRight for sent
	 * rows and voiceLeft for received rows.
	 */
	private Bitmap voiceLeft;
	private Bitmap voiceRight;
	/**检索到的图片缓存*/
	TempImageLoader tempLoader;

	/**
	 * The ListView is kept so the picture callback and restoreItemVoice can find row views that
	 * are still attached to it.
	 */
	public QuestionChatAdapter2(Context context ,ListView mListView) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		playerTool = new MediaPlayerTool(context);
		data = new ArrayList<ChatMsg>();
		this.mListView = mListView;
		this.context = context;
		voiceLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_left_3);
		voiceRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_play_right_3);
		tempLoader = new TempImageLoader();
	}
	
	/**
	 * Both addData overloads append to the list created in the constructor and then ask the
	 * ListView to redraw. Nothing in this class removes messages.
	 */
	public void addData(ChatMsg msg) {
		data.add(msg);
		notifyDataSetInvalidated();
	}
	
	public void addData(ArrayList<ChatMsg> data) {
		this.data.addAll(data);
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Turns the message kind from getMsgType (1 text, 2 picture, 3 voice) and the isSend flag into
	 * a view type, and any other kind becomes a hint row. For example, a received kind 2 gives
	 * type 4, and kind 9 gives type 7.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		boolean isSend = data.get(position).isSend();
		switch (data.get(position).getMsgType()) {
		case 1 :
			type = isSend ? MSG_TYPE_TXT_SEND : MSG_TYPE_TXT_RECEIVED;
			break;
		case 2 :
			type = isSend ? MSG_TYPE_PICTURE_SEND : MSG_TYPE_PICTURE_RECEIVED;
			break;
		case 3 :
			type = isSend ? MSG_TYPE_VOICE_SEND : MSG_TYPE_VOICE_RECEIVED;
			break;
		default:
			// 系统提示
			type = MSG_TYPE_WARNING;
			break;
		}
		return type;
	}
	
	/**
	 * The ListView requires every value from getItemViewType to be below this count. Types reach
	 * 7, so 8 keeps type 7 valid.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 优化后的convertView将会拥有完整的子view，不需要重新实例化
		ViewCache cache = null;
		final ChatMsg  chatMsg = data.get(position);
		int msgType = getItemViewType(position);
		
		// The ListView only hands back views of the same view type, so a recycled convertView's
		// tag is already a ViewCache holding the fields this type needs.
		if(convertView == null) {
			cache = new ViewCache();
			switch (msgType) {
			case MSG_TYPE_TXT_SEND:
				convertView = inflater.inflate(R.layout.row_question_text_sent, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.tvChat = (TextView)convertView.findViewById(R.id.tv_question);
				break;
			case MSG_TYPE_TXT_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_text_received, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.tvChatName = (TextView)convertView.findViewById(R.id.tv_question_name);
				cache.tvChatLevel = (TextView)convertView.findViewById(R.id.tv_question_level);
				cache.tvChat = (TextView)convertView.findViewById(R.id.tv_question);
				break;
			case MSG_TYPE_PICTURE_SEND:
				convertView = inflater.inflate(R.layout.row_question_picture_sent, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatPicture = (ImageView)convertView.findViewById(R.id.iv_question);
				break;
			case MSG_TYPE_PICTURE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_picture_received, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatPicture = (ImageView)convertView.findViewById(R.id.iv_question);
				break;
			case MSG_TYPE_VOICE_SEND:
				convertView = inflater.inflate(R.layout.row_question_voice_sent, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatVoice = (ImageView)convertView.findViewById(R.id.iv_question_voice);
				cache.voiceBar = convertView.findViewById(R.id.v_temp);
				cache.tvChatVoiceTime = (TextView)convertView.findViewById(R.id.tv_question_voice_time);
				break;
			case MSG_TYPE_VOICE_RECEIVED:
				convertView = inflater.inflate(R.layout.row_question_voice_received, null);
				cache.tvTime = (TextView)convertView.findViewById(R.id.tv_question_time);
				cache.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_question_photo);
				cache.ivChatVoice = (ImageView)convertView.findViewById(R.id.iv_question_voice);
				cache.voiceBar = convertView.findViewById(R.id.v_temp);
				cache.tvChatVoiceTime = (TextView)convertView.findViewById(R.id.tv_question_voice_time);
				break;
			case MSG_TYPE_WARNING:
				convertView = inflater.inflate(R.layout.row_question_warning, null);
				cache.tvChat = (TextView)convertView.findViewById(R.id.tv_question_warning);
				break;
			}
			convertView.setTag(cache);
		} else { 
			cache = (ViewCache)convertView.getTag();
		}
		// Kept final so the voice click listener can start the animation on this row's view.
		final View tempConvertView = convertView;
		if (msgType != MSG_TYPE_WARNING) {
			// Even types 2, 4 and 6 are received messages and use ic_kefu as their placeholder.
			// Odd types 1, 3 and 5 are sent messages and use icon_nongmin.
			if (msgType % 2 == 0) {
				Glide.with(context).load(chatMsg.getPhotoPath()).centerCrop()
				.placeholder(R.drawable.ic_kefu).crossFade().into(cache.ivPhoto);
			} else {
				Glide.with(context).load(chatMsg.getPhotoPath()).centerCrop()
				.placeholder(R.drawable.icon_nongmin).crossFade().into(cache.ivPhoto);
			}
			// Warning rows have no tvTime or ivPhoto, which is why this block is guarded.
			cache.tvTime.setVisibility(View.VISIBLE);
			cache.tvTime.setText(chatMsg.getMsgTime());
		}
		switch (msgType) {
		case MSG_TYPE_TXT_SEND:
			cache.tvChat.setText(chatMsg.getMsgStr());
			break;
		case MSG_TYPE_TXT_RECEIVED:
			cache.tvChat.setText(chatMsg.getMsgStr());
			// Received text rows always hide the sender name and level, even though their layout
			// has them.
			cache.tvChatName.setVisibility(View.GONE);
			cache.tvChatLevel.setVisibility(View.GONE);
			break;
		case MSG_TYPE_PICTURE_SEND:
		case MSG_TYPE_PICTURE_RECEIVED:
			final String path = chatMsg.getMsgPath();
			// The path tag lets the async callback find this ImageView through
			// mListView.findViewWithTag. If no attached view still carries this path, the lookup
			// returns null and the callback does nothing.
			cache.ivChatPicture.setTag(path);
			// With screenWidth 1080, viewLength is 432 and otherViewLength is 648. A wide image is
			// capped at 648x432 and a tall one at 432x648. Each side is clamped on its own.
			final int viewLength = ((GrowApplication)context.getApplicationContext()).screenWidth * 2/5;
			final int otherViewLength = viewLength * 3/2;
			// A non-null result is sized and shown right away below. On null, the placeholder
			// stays until onImageLoader, if called, sizes the view and sets the bitmap.
			Bitmap bitmap = tempLoader.loadNativeImage(path, viewLength, new TempImageLoader.ImageCallBack() {
				
				@Override
				public void onImageLoader(Bitmap d, String path) {
					ImageView mImageView = (ImageView)mListView.findViewWithTag(path);
					if (d != null && mImageView != null) {
						int w = d.getWidth();
						int h = d.getHeight();
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mImageView.getLayoutParams();
						// A square image falls into the else branch. For example, 500x500 with
						// viewLength 432 becomes 432x432.
						if (w > h) {
							layoutParams.width = w > otherViewLength ? otherViewLength : w;
							layoutParams.height = h > viewLength ? viewLength : h;
						} else {
							layoutParams.width = w > viewLength ? viewLength : w;
							layoutParams.height = h > otherViewLength ? otherViewLength : h;
						}
						mImageView.setLayoutParams(layoutParams);
						mImageView.setImageBitmap(d);
					}
				}
			});
			
			if (bitmap != null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)cache.ivChatPicture.getLayoutParams();
				if (w > h) {
					layoutParams.width = w > otherViewLength ? otherViewLength : w;
					layoutParams.height = h > viewLength ? viewLength : h;
				} else {
					layoutParams.width = w > viewLength ? viewLength : w;
					layoutParams.height = h > otherViewLength ? otherViewLength : h;
				}
				cache.ivChatPicture.setLayoutParams(layoutParams);
				cache.ivChatPicture.setImageBitmap(bitmap);
			} else {
				cache.ivChatPicture.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			break;
		case MSG_TYPE_VOICE_SEND:
		case MSG_TYPE_VOICE_RECEIVED:
			// Bar width starts at a fifth of the screen and adds one hundredth of the screen for
			// every two seconds, up to half the screen at 60 seconds or more. With screenWidth
			// 1080: 15 s gives 216 + 7*10 = 286, 59 s gives 216 + 29*10 = 506, and 60 s gives 540.
			final int length = chatMsg.getVoiceLength();
			final int voiceWidthMax = ((GrowApplication)context.getApplicationContext()).screenWidth/2;
			final int voiceWidthdefault = ((GrowApplication)context.getApplicationContext()).screenWidth/5;
			final int unitWidth = ((GrowApplication)context.getApplicationContext()).screenWidth/100;
			int barWidth = voiceWidthdefault;
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.voiceBar.getLayoutParams();
			if (length < 60) {
				barWidth += length/2 * unitWidth;
			} else {
				barWidth = voiceWidthMax;
			}
			layoutParams.width = barWidth;
			cache.voiceBar.setLayoutParams(layoutParams);
			cache.tvChatVoiceTime.setText(length+"''");
			cache.voiceBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A message with a raw resource id plays through a MediaPlayer built from that
					// resource. A second tap while it plays stops and releases it, and on
					// completion the player is released and the row animation is cleared.
					if (chatMsg.getRaw() > 0) {
						try {
							// getPlayer reuses player if one exists and creates one otherwise.
							// player is set to null after each release, so the next tap builds a
							// new one.
							player = getPlayer(player, chatMsg.getRaw());
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									playings = false;
									player.release();
									restoreItemVoice();
									player = null;
								}
							});
							if (playings) {
								player.stop();
								player.prepare();
								player.release();
								playings = false;
								player = null;
							} else {
								player.start();
								playings = true;
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
					// The listener is set again on each tap, so the end of any playerTool playback
					// restores the animated row.
					playerTool.setOnPlayListener(new MediaPlayerTool.OnPlayListener() {
						
						@Override
						public void onPlayEnd() {
							restoreItemVoice();
						}
					});
					// voiceItem is the row whose animation runs. Tapping that row again stops
					// playback; tapping any other row puts the playing row back to its icon, starts
					// this message and moves the animation here.
					if (voiceItem != position) {
						restoreItemVoice();
						playerTool.playMedia(chatMsg.getMsgPath());
						startItemVoiceAnimation(tempConvertView, position);
					} else {
						playerTool.stop();
						restoreItemVoice();
					}
				}
			});
			break;
		case MSG_TYPE_WARNING:
			switch (chatMsg.getHintType()) {
			case 1:
				cache.tvChat.setText(R.string.question_bottom_hint1);
				break;
			case 2:
				cache.tvChat.setText(R.string.question_bottom_hint2);
				break;
			}
			break;
		default:
			LL.i("MSG_TYPE_OVERFLOW");
			break;
		}
		return convertView;
	}
	
	/**
	 * 清除播放
	 */
	public void clearVoicePlay() {
		playerTool.stop();
		restoreItemVoice();
		if (playings) {
			player.stop();
			restoreItemVoice();
		}
	}
	
	private class ViewCache{
		private TextView tvTime;
		private ImageView ivPhoto;
		private TextView tvChatName;
		private TextView tvChatLevel;
		private TextView tvChat;
		private ImageView ivChatVoice;
		private ImageView ivChatPicture;
		private TextView tvChatVoiceTime;
		private View voiceBar;
	}
	
	/**正在播放的item*/
	private int voiceItem = -1;
	/**是否正在播放*/
	private boolean playings = false;
	/**
	 * Created on demand by getPlayer and set back to null once released, so at most one
	 * raw-resource player is held at a time.
	 */
	MediaPlayer player = null;
	
	/**
	 * 开始Item语音播放动画
	 */
    private void startItemVoiceAnimation(View convertView, int position) {
    	ViewCache cache = (ViewCache) convertView.getTag();
        
        // The cast requires the voice icon's background in both voice row layouts to be an
        // AnimationDrawable.
        animation = (AnimationDrawable)cache.ivChatVoice.getBackground(); 
        // Clearing the foreground bitmap lets the animated background show through.
        // restoreItemVoice puts the static icon back.
        cache.ivChatVoice.setImageBitmap(null);
        animation.start();
        voiceItem = position;
    }
	
	/**
	 * 恢复Item语音播放图片
	 */
	private void restoreItemVoice(View convertView, boolean isSend) {
		ViewCache cache = (ViewCache) convertView.getTag();
		cache.ivChatVoice.setImageBitmap(isSend?voiceRight:voiceLeft);
	}

	/**
	 * 恢复Item语音播放图片
	 */
	private void restoreItemVoice() {
		// When voiceItem is -1, only the animation reference is cleared, so a repeated call
		// changes nothing further.
		if (animation != null) {
			animation.stop();
		}
		animation = null;
		if (voiceItem != -1) {
			View view = ViewTool.listViewGetItemViewByPosition(voiceItem, mListView);
			ViewCache cache = (ViewCache) view.getTag();
			// The message at voiceItem decides the icon: voiceRight if it was sent, voiceLeft
			// otherwise.
			boolean isSend = data.get(voiceItem).isSend();
			cache.ivChatVoice.setImageBitmap(isSend?voiceRight:voiceLeft);
		}
		voiceItem = -1;
	}
	
	
	/**
	 * Returns play unchanged when it is not null. Otherwise it returns a new MediaPlayer created
	 * from rawId.
	 */
	public MediaPlayer getPlayer(MediaPlayer play, int rawId) {
		if (play == null) {
			play = MediaPlayer.create(context, rawId);
		}
		return play;
	}
	
}
