/*
 * Starts a MediaRecorder on finger down, stops it on finger up and drops the clip on a cancelled
 * touch, reporting each outcome to onRecordListener, which must be set before the first touch.
 * recorder is non-null only while a recording runs, so stop and cancel do nothing after a failed
 * start.
 */
package com.cloud.app.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cloud.app.control.CloudApplication;

import java.io.File;

import leaf.mo.utils.ERR;

/**
 * Hold to record a voice clip, release to finish. The clip is AAC, written to the app's voice
 * folder (basePath + "/voice") under a name without extension (the upload adds ".aac"). Its
 * length is reported in whole seconds; clips under MIN_LENGTH or over MAX_LENGTH seconds are
 * deleted and reported through onRecordLengthErr.
 */
public class RecordButton extends Button {

	private static final int MIN_LENGTH = 1;
	private static final int MAX_LENGTH = 60;

	private OnRecordListener onRecordListener;
	private MediaRecorder recorder;
	private String voicePath;
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super keeps the button's pressed state; returning true keeps the up and cancel events of
		// the gesture coming to this view.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			stopRecord();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		default:
			break;
		}
		return true;
	}

	private void startRecord() {
		File dir = new File(((CloudApplication) getContext().getApplicationContext()).cFilePath.basePath
				+ "/voice");
		if (!dir.exists())
			dir.mkdirs();
		// The current time in milliseconds names the file, so a later recording gets another name.
		voicePath = dir + "/" + System.currentTimeMillis();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Any failure in setup or start releases the recorder and sets it to null, so the
			// coming up event finds nothing to stop.
			ERR.printStackTrace(e);
			recorder.release();
			recorder = null;
			onRecordListener.onRecordErr();
			return;
		}
		// Timing starts only after start() has succeeded.
		startTime = SystemClock.elapsedRealtime();
		onRecordListener.onRecordStart();
	}

	/**
	 * Stops and releases the recorder. Returns false if stop failed (nothing usable recorded).
	 */
	private boolean releaseRecorder() {
		boolean win = true;
		try {
			// stop throws a RuntimeException when no valid audio was captured, for example after a
			// very short press.
			recorder.stop();
		} catch (RuntimeException e) {
			win = false;
		}
		recorder.release();
		recorder = null;
		return win;
	}

	private void stopRecord() {
		if (recorder == null)
			return;
		// Integer division truncates: 999 ms gives 0 (too short), 1999 ms gives 1, 60999 ms gives
		// 60 (kept) and 61000 ms gives 61 (too long).
		int length = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		boolean win = releaseRecorder();
		// Length is checked before win, so a too short clip whose stop failed is reported as a
		// length error, not through onRecordErr.
		if (length < MIN_LENGTH) {
			new File(voicePath).delete();
			onRecordListener.onRecordLengthErr(false);
		} else if (length > MAX_LENGTH) {
			new File(voicePath).delete();
			onRecordListener.onRecordLengthErr(true);
		} else if (!win) {
			new File(voicePath).delete();
			onRecordListener.onRecordErr();
		} else {
			onRecordListener.onRecordEnd(voicePath, length);
		}
	}

	/**
	 * A cancel comes, for example, when a parent view takes over the gesture; the clip is deleted
	 * whatever stop returned.
	 */
	private void cancelRecord() {
		if (recorder == null)
			return;
		releaseRecorder();
		new File(voicePath).delete();
		onRecordListener.onRecordErr();
	}

	public interface OnRecordListener {
		/** Recording has started (the finger is down). */
		void onRecordStart();

		/** The clip at voicePath, voiceLength seconds long, is ready. */
		void onRecordEnd(String voicePath, int voiceLength);

		/** The recorder failed or the touch was cancelled; nothing was kept. */
		void onRecordErr();

		/** The clip was too long (isMax) or too short; nothing was kept. */
		void onRecordLengthErr(boolean isMax);
	}
}
