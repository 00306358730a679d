/*
 * Offers three buttons: one starts the camera with an output file chosen in advance, one opens the
 * gallery picker and one closes the screen. onActivityResult turns either answer into a File,
 * splits it into folder and name, returns both and finishes. photoFile carries the chosen file
 * from the camera launch to its result.
 */
package com.cloud.grow.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.cloud.app.control.CloudApplication;
import com.cloud.grow.R;

import java.io.File;

/**
 * Lets the user take a photo or pick one from the gallery. On success it returns RESULT_OK with
 * "photo_path" (the folder) and "photo_name" (the file name in it); cancel returns
 * RESULT_CANCELED. Camera photos are written to the app's photo folder (basePath + "/photo").
 */
public class SelectPicActivity extends Activity implements OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			File dir = new File(((CloudApplication) getApplication()).cFilePath.basePath + "/photo");
			if (!dir.exists())
				dir.mkdirs();
			// The current time in milliseconds makes a new .jpg name for each shot.
			photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the picture to this file, and its result Intent
			// may carry no data, so the TAKE_PHOTO result uses photoFile instead.
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(capture, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves this screen open so the user can choose again.
		if (resultCode != RESULT_OK)
			return;
		File file = null;
		if (requestCode == TAKE_PHOTO) {
			file = photoFile;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			file = getPickedFile(data.getData());
		}
		// Likewise, when no file could be found nothing is returned and the screen stays open.
		if (file == null)
			return;
		Intent result = new Intent();
		// For /x/photo/123.jpg this returns "/x/photo" and "123.jpg".
		result.putExtra("photo_path", file.getParent());
		result.putExtra("photo_name", file.getName());
		setResult(RESULT_OK, result);
		finish();
	}

	/** The file behind the gallery's answer: a file URI directly, a content URI through its DATA column. */
	private File getPickedFile(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return new File(uri.getPath());
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		String path = null;
		// An empty cursor or a null DATA value gives null, so the caller returns without a result.
		if (cursor.moveToFirst())
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path == null ? null : new File(path);
	}
}
