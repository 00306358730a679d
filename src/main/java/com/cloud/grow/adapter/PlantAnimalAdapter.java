/*
 * Shows species as radio-button cells in a GridView for ExpertsActivity and tracks at most one
 * selected position. Both constructors resolve drawable ids and colours through init, and setData
 * replaces the list and drops the selection. getView binds each cell, restores its checked state
 * from selectedItem, and attaches a click listener only to enabled cells. A click goes to
 * selectedItem, which restyles the old and new cells in place and then calls the activity's
 * submitTypeTitle, after which the activity can read getSelectedItem.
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
import com.cloud.grow.activity.ExpertsActivity;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class PlantAnimalAdapter extends BaseAdapter {
	/**
	 * Position of the checked cell, or -1 when nothing is selected.
	 */
	private int selectedItem = -1;
	private LayoutInflater inflater;
	private ArrayList<SpeciesVO> data;

	/**
	 * Typed as ExpertsActivity rather than Context so selectedItem can call submitTypeTitle.
	 */
	private ExpertsActivity context = null;
	/**
	 * Used to find the previously selected cell's view when the selection moves.
	 */
	private GridView gv = null;
	private int background;
	private int backgroundVain;
	private int textColor;
	private int textColorChecked;
	private int textColorVain;

	public PlantAnimalAdapter(ExpertsActivity context, GridView gv) {
		super();
		this.context = context;
		init(context);

		this.gv = gv;
	}

	public PlantAnimalAdapter(ExpertsActivity context,
			ArrayList<SpeciesVO> data, GridView gv) {
		super();
		this.context = context;
		init(context);

		this.data = data;
		this.gv = gv;
	}

	/**
	 * background and backgroundVain are drawable resource ids. The three text colors are
	 * resolved colour values.
	 */
	private void init(ExpertsActivity context) {
		this.context = context;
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
		// Resetting to -1 keeps an old position from pointing into the new list.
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

		// Checked state is restored on every bind because a recycled view may carry another row's
		// state.
		if (position == selectedItem) {
			cache.rbType.setChecked(true);
		} else {
			cache.rbType.setChecked(false);
		}

		// Final copies of the row view and position let the listener know which cell was tapped.
		final View view = convertView;
		temp.setExpertNum(temp.getExpertNum() + 1);
		// Cells whose expert count is above zero after the line above get the normal background,
		// normal text colour and a click listener; other cells are made unclickable and shown with
		// the vain background and colour.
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
	 * Tapping the already selected cell does nothing, so a selection cannot be cleared by tapping.
	 * With 2 selected and 5 tapped, cell 2 is unchecked and given the normal colour, cell 5 is
	 * checked and turned white, selectedItem becomes 5, and the activity is notified.
	 */
	private void selectedItem(int position, View convertView) {
		if (selectedItem != position) {
			// Skips the old cell when nothing was selected (-1) or its position is not below the
			// current count.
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

			context.submitTypeTitle();
		}
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void clearSelectedItem() {
		selectedItem = -1;
		// Invalidating makes every visible cell rebind and drop its checked mark.
		notifyDataSetInvalidated();
	}
}
