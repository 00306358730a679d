/*
 * Shows local image paths in a GridView as square cells with a check mark, and tracks which
 * positions the user has selected. Each cell's image view is tagged with its path; ImageLoaderV1
 * either returns a bitmap at once or calls back later, and the callback finds the view by that
 * tag. setSelectedItem toggles positions in a list that getView reads back.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cloud.grow.R;

import java.util.ArrayList;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ImageLoaderV1;

public class ImageViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> data;
	/**
	 * Load size: x is width/3 - 10 and y is width/4, so a 1080 px wide screen gives 350 by 270;
	 * cells are laid out square at x by x.
	 */
	private Point mPoint;
	private GridView mGridView;
	/** 选中的item **/
	private ArrayList<Integer> selectedItem;

	public ImageViewAdapter(Context context, ArrayList<String> d, GridView gv) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = d;
		int w = AppTool.getDisplayMetrics(context.getApplicationContext()).widthPixels;
		mPoint = new Point(0, 0);
		mPoint.set(w / 3 - 10, w / 4);
		mGridView = gv;
		selectedItem = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {

		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_photo_selected, null);
			viewCache.iv = (ImageView) convertView.findViewById(R.id.iv_item_photo_selected);
			viewCache.iv.setScaleType(ImageView.ScaleType.CENTER);
			viewCache.ivChecked = (ImageView) convertView.findViewById(R.id.iv_item_photo_selected_cecked);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mPoint.x, mPoint.x));
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// The tag lets the callback reach this view only while it still shows this path; a
		// recycled view retagged for another path is no longer found for the old one.
		viewCache.iv.setTag(data.get(position));
		final String path = data.get(position);
		Bitmap bitmap = ImageLoaderV1.getInstance().loadNativeImage(path, mPoint, new ImageLoaderV1.ImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// Null means the image is not ready yet: a placeholder shows until the callback sets the
		// bitmap.
		if (bitmap != null) {
			viewCache.iv.setImageBitmap(bitmap);
		} else {
			viewCache.iv.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		/**
		 * 设置用户选中的背景图片
		 */
		if (isContains(position)) {
			viewCache.ivChecked.setBackgroundResource(R.drawable.pictures_select_selected);
		} else {
			viewCache.ivChecked.setBackgroundResource(R.drawable.pictures_select_unselected);
		}
		return convertView;
	}

	/**
	 * 切换用户图片索引的选中状态
	 *
	 * @param position
	 */
	public void setSelectedItem(int position, View convertView) {
		// convertView must be a row from this adapter, as its tag is read as a ViewCache; the mark
		// changes in place without notifying the list.
		ViewCache viewCache;
		viewCache = (ViewCache) convertView.getTag();
		if (selectedItem.contains(position)) {
			viewCache.ivChecked.setBackgroundResource(R.drawable.pictures_select_unselected);
			// Integer.valueOf removes the value, not an index: with [5, 2], toggling position 2
			// removes the 2 instead of calling remove at index 2, which would run past the end.
			selectedItem.remove(Integer.valueOf(position));
		} else {
			viewCache.ivChecked.setBackgroundResource(R.drawable.pictures_select_selected);
			selectedItem.add(position);
		}
	}

	/**
	 * Returns the live list, not a copy, so caller changes alter what getView marks.
	 */
	public ArrayList<Integer> getSelectedItem() {
		return selectedItem;
	}

	public int getSelectedItemLengt() {
		return selectedItem.size();
	}

	public boolean isContains(int position) {
		return selectedItem.contains(position);
	}

	class ViewCache {
		public ImageView iv;
		public ImageView ivChecked;
	}
}
