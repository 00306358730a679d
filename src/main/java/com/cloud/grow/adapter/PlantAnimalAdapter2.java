/*
 * Shows species as radio-button cells in a GridView for HotProblemActivity, keeping one selected
 * position or -1 for none. init resolves the drawable ids and colours used for enabled, disabled
 * and checked cells. getView binds names and checked state and wires clicks on enabled cells to
 * selectedItem. That method restyles the previous and newly chosen cells directly, stores the new
 * position and calls the activity's submitTypeTitle; setData and clearSelectedItem both reset the
 * selection to -1.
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
import com.cloud.grow.activity.HotProblemActivity;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class PlantAnimalAdapter2 extends BaseAdapter {
	/**
	 * Index of the checked cell; -1 means none.
	 */
	private int selectedItem = -1;
	private LayoutInflater inflater;
	private ArrayList<SpeciesVO> data;

	/**
	 * Kept as HotProblemActivity so a selection change can call submitTypeTitle.
	 */
	private HotProblemActivity context = null;
	/**
	 * Needed by selectedItem to reach the view of the previously selected cell.
	 */
	private GridView gv = null;
	private int background;
	private int backgroundVain;
	private int textColor;
	private int textColorChecked;
	private int textColorVain;

	public PlantAnimalAdapter2(HotProblemActivity context, GridView gv) {
		super();
		this.context = context;
		init(context);

		this.gv = gv;
	}

	public PlantAnimalAdapter2(HotProblemActivity context,
			ArrayList<SpeciesVO> data, GridView gv) {
		super();
		this.context = context;
		init(context);

		this.data = data;
		this.gv = gv;
	}

	/**
	 * background and backgroundVain hold drawable resource ids. The text colours
	 * are resolved values.
	 */
	private void init(HotProblemActivity context) {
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
		// A new list always starts with no cell selected.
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

		// Both branches set the checked state, since recycled views can arrive still checked from
		// another position.
		if (position == selectedItem) {
			cache.rbType.setChecked(true);
		} else {
			cache.rbType.setChecked(false);
		}

		// The listener captures this final row view and position, so it acts on the cell it was
		// attached to.
		final View view = convertView;
		temp.setExpertNum(temp.getExpertNum() + 1);
		// Only cells with an expert count above zero after the increment are clickable and use the
		// normal background and colour; the rest get the vain background and colour and no new
		// listener.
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
	 * Does nothing when the tapped position is already selected. Otherwise, for example going from
	 * 1 to 4, cell 1 is unchecked and returned to the normal colour, cell 4 is checked in white,
	 * selectedItem becomes 4, and the activity is called last so it sees the new value.
	 */
	private void selectedItem(int position, View convertView) {
		if (selectedItem != position) {
			// The previous cell is only touched when a valid selection existed, that is 0 up to
			// count minus one.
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
		// Invalidation forces all visible cells to rebind, clearing any checked mark.
		notifyDataSetInvalidated();
	}
}
