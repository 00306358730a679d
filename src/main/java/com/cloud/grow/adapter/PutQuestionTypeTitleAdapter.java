/*
 * Lists species names in a ListView as text rows, with one row marked by a visible indicator view
 * and its own background and text colours. init resolves the four colours once, and getView paints
 * each row from selectedItem, which starts at 0 so the first row is selected by default. The
 * caller reports taps through the public selectedItem method, passing the tapped row view and the
 * ListView, and reads the result with getSelectedItem.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class PutQuestionTypeTitleAdapter extends BaseAdapter {
	/**
	 * Starts at 0 rather than -1, so the first row is highlighted before any tap;
	 * clearSelectedItem returns to this value.
	 */
	private int selectedItem = 0;
	private LayoutInflater inflater;
	private ArrayList<SpeciesVO> data;

	private int color;
	private int colorSelected;
	private int textColor;
	private int textColorSelected;

	public PutQuestionTypeTitleAdapter(Context context) {
		super();
		init(context);
	}

	public PutQuestionTypeTitleAdapter(Context context,
			ArrayList<SpeciesVO> data) {
		super();
		init(context);

		this.data = data;
	}

	private void init(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		color = context.getResources().getColor(
				R.color.put_question_back_color2);// 其它项背景
		colorSelected = context.getResources().getColor(
				R.color.put_question_type_back_color);
		textColor = context.getResources().getColor(
				R.color.put_question_text_color);
		textColorSelected = context.getResources().getColor(
				R.color.put_question_text_color_checked);
	}

	public void setData(ArrayList<SpeciesVO> data) {
		// Only the reference changes and nothing is notified, so the rows show the new list after
		// the caller refreshes the adapter.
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

		cache.tvType.setText(data.get(position).getName());
		// Both branches set the indicator, background and text colour, so a recycled row never
		// keeps the other state's look.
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
	 * Restyles only the old and new rows in place rather than rebinding the list. With 0 selected
	 * and 3 tapped, row 0 loses its indicator and takes the plain colours, row 3 gains the
	 * selected look, and selectedItem becomes 3; tapping 3 again changes nothing.
	 */
	public void selectedItem(int position, View convertView, ListView lv) {
		if (selectedItem != position) {
			// Skips the old row when its index is outside 0 to count minus one, as with an empty
			// list.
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
		// Resets to the first row, not to no selection, and invalidates so all rows repaint.
		selectedItem = 0;
		notifyDataSetInvalidated();
	}
}
