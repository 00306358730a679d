// Stand-in for the leaf.mo base framework: bitmap helpers (decode a file scaled down to a size, read the EXIF
// rotation, rotate, compress to JPEG bytes, crop round, list the photos in the device's media store).
package leaf.mo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageTool {

	/**
	 * Decodes the file scaled down by a power of two so that it is still at least width x height (a size of 0
	 * leaves the picture at full size).
	 */
	public static Bitmap decodeBitmapForFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
				sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes the file so that it fits inside maxWidth x maxHeight, keeping its proportions. */
	public static Bitmap suitBitmap(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = decodeBitmapForFile(path, maxWidth, maxHeight);
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	/** The rotation in degrees recorded in the file's EXIF orientation, 0 when none. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			ERR.printStackTrace(e);
		}
		return 0;
	}

	/** The bitmap turned clockwise by angle degrees. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The bitmap as JPEG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The picture in the file, center-cropped to a size x size square and clipped to a circle. */
	public static Bitmap suitRoundBitmap(String path, int size) {
		Bitmap source = decodeBitmapForFile(path, size, size);
		int side = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** The file paths of the images in the media store, newest first. */
	public static ArrayList<String> getNativePhotos(Context context) {
		ArrayList<String> photos = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext())
				photos.add(cursor.getString(0));
			cursor.close();
		}
		return photos;
	}
}
