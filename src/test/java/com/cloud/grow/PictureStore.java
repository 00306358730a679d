/*
 * Imitates the MediaStore images provider for tests. insert() and call() both go through add(),
 * which appends a path to an in-memory list, uses the list index as the row id, and registers a
 * Robolectric output-stream supplier so that writing to the returned URI creates the file. query()
 * reads the same list back from the last index to the first, so ids and list positions must stay
 * in step. update() reports one row changed without storing anything, and delete() removes
 * nothing.
 */
package com.cloud.grow;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's picture store (MediaStore images), set up with
 * Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY): a DATA row per picture, newest first;
 * a new picture (in Pictures/ unless its DATA is given) or a file the media scanner's call() is given (the file a
 * camera intent is to write) gets a content URI that writes to its file.
 */
public class PictureStore extends ContentProvider {
	/**
	 * Index i is the row id of its picture. Rows are never removed, so an id keeps pointing at the
	 * same path for the provider's lifetime.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// The collection URI returns every row. An item URI returns only the row whose appended id
		// equals the index, so .../media/3 gives the fourth path. Any other URI reaches
		// ContentUris.parseId, which throws when the last segment is not a number.
		for (int i = paths.size() - 1; i >= 0; i--)
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i)
				c.addRow(new Object[] { paths.get(i) });
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString(MediaStore.Images.Media.DATA);
		// Without DATA, the file is named from the count before adding, so the first unnamed
		// picture is IMG_0.jpg and gets id 0.
		return add(path != null ? path : new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "IMG_" + paths.size() + ".jpg").getPath());
	}

	/** The media scanner (scan_file): the file gets its row and content URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		// arg is taken as the file path. The method name is not checked, so every call adds a row.
		b.putParcelable(Intent.EXTRA_STREAM, add(arg));
		return b;
	}

	private Uri add(String path) {
		paths.add(path);
		// The id is the new last index, which is the value query() compares against.
		Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
		File f = new File(path);
		// The supplier runs on each openOutputStream of this URI. It creates missing folders
		// first, so a write to a fresh path succeeds; a file that still cannot be opened surfaces
		// as IllegalStateException.
		shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
			f.getParentFile().mkdirs();
			try {
				return new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Reports success, but the stored path stays as it was.
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
