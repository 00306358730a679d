/*
 * Lists plain strings in a ListView as text rows, with one selected row shown by an indicator view
 * and its own background and text colours. init resolves the four colours once, and getView paints
 * each row from selectedItem, which starts at 0 so the first row is highlighted by default. The
 * caller moves the selection through the public selectedItem method with the tapped row view and
 * the ListView, and reads it back through getSelectedItem.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.grow.R;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class PutQuestionTypeTitleAdapter2 extends BaseAdapter {
	/**
	 * Defaults to 0, so the first row is selected before any tap and again after
	 * clearSelectedItem.
	 */
	private int selectedItem = 0;
	private LayoutInflater inflater;
	private ArrayList<String> data;

	private int color;
	private int colorSelected;
	private int textColor;
	private int textColorSelected;

	public PutQuestionTypeTitleAdapter2(Context context) {
		super();
		init(context);
	}

	public PutQuestionTypeTitleAdapter2(Context context,
			ArrayList<String> data) {
		super();
		init(context);

		this.data = data;
	}

	private void init(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		color = context.getResources().getColor(
				R.color.put_question_back_color);// 其它项背景
		colorSelected = context.getResources().getColor(
				R.color.put_question_back_color_checked);
		textColor = context.getResources().getColor(
				R.color.put_question_text_color);
		textColorSelected = context.getResources().getColor(
				R.color.put_question_text_color_checked);
	}

	public void setData(ArrayList<String> data) {
		// Swaps the reference without notifying, so the caller must refresh the adapter before the
		// new strings appear.
		this.data = data;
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
		ViewCache cache;
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_put_question_1_type,
					null);
			cache.tvType = (TextView) convertView
					.findViewById(R.id.tv_item_put_question);
			cache.vChecked = convertView.findViewById(R.id.v_item_put_question);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		cache.tvType.setText(data.get(position));
		// Every bind sets all three properties for either state, since rows are recycled.
		if (position == selectedItem) {
			cache.vChecked.setVisibility(View.VISIBLE);
			cache.tvType.setBackgroundColor(colorSelected);
			cache.tvType.setTextColor(textColorSelected);

		} else {
			cache.vChecked.setVisibility(View.GONE);
			cache.tvType.setBackgroundColor(color);
			cache.tvType.setTextColor(textColor);
		}

		return convertView;
	}

	private class ViewCache {
		TextView tvType;
		View vChecked;
	}

	/**
	 * Updates only the two affected rows instead of rebinding everything. With 2 selected and 0
	 * tapped, row 2 goes back to the plain colours without the indicator, row 0 takes the selected
	 * look, and selectedItem becomes 0; a tap on the selected row is ignored.
	 */
	public void selectedItem(int position, View convertView, ListView lv) {
		if (selectedItem != position) {
			// The old row is restyled only when its index lies between 0 and count minus one.
			if (selectedItem > -1 && selectedItem < getCount()) {
				View tempView = ViewTool.listViewGetItemViewByPosition(
						selectedItem, lv);
				ViewCache tempcache = (ViewCache) tempView.getTag();
				tempcache.vChecked.setVisibility(View.GONE);
				tempcache.tvType.setBackgroundColor(color);
				tempcache.tvType.setTextColor(textColor);
			}

			ViewCache cache = (ViewCache) convertView.getTag();
			cache.vChecked.setVisibility(View.VISIBLE);
			cache.tvType.setBackgroundColor(colorSelected);
			cache.tvType.setTextColor(textColorSelected);

			selectedItem = position;
		}
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void clearSelectedItem() {
		// Returns the selection to the first row and invalidates so rows repaint.
		selectedItem = 0;
		notifyDataSetInvalidated();
	}
}
