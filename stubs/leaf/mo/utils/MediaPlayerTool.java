// Stand-in for the leaf.mo base framework: plays one sound file at a time with android.media.MediaPlayer and
// reports the end of playback to an OnPlayListener. The out mode picks the output: 1 (the default) the
// loudspeaker (music stream), 0 the earpiece (voice-call stream).
package leaf.mo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerTool {

	public interface OnPlayListener {
		void onPlayEnd();
	}

	private final Context context;
	private MediaPlayer player;
	private OnPlayListener listener;
	private int outMode = 1;

	public MediaPlayerTool(Context context) {
		this.context = context;
	}

	/** 1 plays through the loudspeaker, 0 through the earpiece. */
	public void setOutMode(int mode) {
		outMode = mode;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		this.listener = listener;
	}

	/** Stops what is playing and plays the file at path; the listener hears when it ends or fails. */
	public void playMedia(String path) {
		stop();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(outMode == 1);
		player = new MediaPlayer();
		player.setAudioStreamType(outMode == 1 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				end(mp);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LL.e("MediaPlayerTool error " + what + "," + extra);
				end(mp);
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			ERR.printStackTrace(e);
			end(player);
		}
	}

	/** Stops and releases the current playback, if any. */
	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void end(MediaPlayer mp) {
		mp.release();
		if (player == mp)
			player = null;
		if (listener != null)
			listener.onPlayEnd();
	}
}
