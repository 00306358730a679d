/*
 * Shows species as radio-button cells in a GridView and records which single cell the user
 * checked. init resolves the drawable ids and colours once per adapter. getView binds each cell's
 * name and checked state and gives enabled cells a click listener that calls selectedItem. That
 * method restyles the old and new cells in place and updates selectedItem, but does not notify
 * anyone, so callers read the choice through getSelectedItem.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class PutQuestionTypeAdapter extends BaseAdapter {
	/**
	 * Checked position, or -1 before any choice and after a reset.
	 */
	private int selectedItem = -1;
	private LayoutInflater inflater;
	private ArrayList<SpeciesVO> data;
	/**
	 * Lets selectedItem look up the previously checked cell's view.
	 */
	private GridView gv = null;
	private int background;
	private int backgroundVain;
	private int textColor;
	private int textColorChecked;
	private int textColorVain;

	public PutQuestionTypeAdapter(Context context, GridView gv) {
		super();
		init(context);

		this.gv = gv;
	}

	public PutQuestionTypeAdapter(Context context, ArrayList<SpeciesVO> data,
			GridView gv) {
		super();
		init(context);

		this.data = data;
		this.gv = gv;
	}

	/**
	 * background and backgroundVain are drawable ids, while the text colours are resolved colour
	 * values.
	 */
	private void init(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		background = R.drawable.put_question_text_back_click;
		backgroundVain = R.drawable.corner_frame_put_question_nopress;
		textColor = context.getResources().getColor(
				R.color.put_question_type_text_color);
		textColorChecked = context.getResources().getColor(R.color.white);
		textColorVain = context.getResources().getColor(R.color.message_read);
	}

	public void setData(ArrayList<SpeciesVO> data) {
		this.data = data;
		// Clears the selection so an index from the old list is not applied to the new one.
		clearSelectedItem();
		notifyDataSetInvalidated();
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewCache cache;
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_species_type, null);
			cache.rbType = (RadioButton) convertView
					.findViewById(R.id.rb_species_type);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		SpeciesVO temp = data.get(position);
		cache.rbType.setText(temp.getName());

		// Checked state is reapplied on each bind because views are recycled between positions.
		if (position == selectedItem) {
			cache.rbType.setChecked(true);
		} else {
			cache.rbType.setChecked(false);
		}

		// This final reference lets the listener restyle the exact row view it was attached to.
		final View view = convertView;
		temp.setExpertNum(temp.getExpertNum() + 1);
		// Cells with a positive expert count after the increment become clickable with the normal
		// look; others become unclickable with the vain background and colour.
		if (temp.getExpertNum() > 0) {
			cache.rbType.setFocusable(true);
			cache.rbType.setClickable(true);
			cache.rbType.setBackgroundResource(background);
			cache.rbType.setTextColor(textColor);

			cache.rbType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedItem(position, view);
				}
			});
		} else {
			cache.rbType.setFocusable(false);
			cache.rbType.setClickable(false);
			cache.rbType.setBackgroundResource(backgroundVain);
			cache.rbType.setTextColor(textColorVain);
		}
		return convertView;
	}

	private class ViewCache {
		RadioButton rbType;
	}

	/**
	 * Repeating a tap on the current cell is ignored. With 0 selected and 3 tapped, cell 0 is
	 * unchecked with the normal colour, cell 3 is checked in white, and selectedItem becomes 3.
	 */
	private void selectedItem(int position, View convertView) {
		if (selectedItem != position) {
			// The old cell is restyled only if a selection existed and its index is still within
			// the count.
			if (selectedItem > -1 && selectedItem < getCount()) {
				View tempView = ViewTool.listViewGetItemViewByPosition(
						selectedItem, gv);
				ViewCache tempcache = (ViewCache) tempView.getTag();
				tempcache.rbType.setChecked(false);
				tempcache.rbType.setTextColor(textColor);
			}

			ViewCache cache = (ViewCache) convertView.getTag();
			cache.rbType.setChecked(true);
			cache.rbType.setTextColor(textColorChecked);

			selectedItem = position;
		}
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void clearSelectedItem() {
		selectedItem = -1;
		// Invalidating makes all visible cells rebind and drop their checked mark.
		notifyDataSetInvalidated();
	}
}
