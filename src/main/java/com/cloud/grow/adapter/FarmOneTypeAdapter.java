/*
 * Feeds a GridView of species names, each drawn as a RadioButton. Which items look selected is
 * decided by colorList: in getView each item's name is compared with the names in that list.
 * Colours and backgrounds are resolved once in init. selectedItem tracks one picked position,
 * where -1 means none. setData resets it, and selectedItem(...) marks a tapped row directly
 * through its cached view.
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
import java.util.HashMap;

public class FarmOneTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SpeciesVO> data;
	private GridView gv;

	private Context mContext;
	private int backgroundChecked;
	private int background;
	private int textColor;
	private int textColorVain;
	private int textColorChecked;

	HashMap<String, String> animalsIdMap;
	HashMap<String, String> plantsIdMap;
	HashMap<String, String> selectMap;

	String txt;

	/**
	 * -1 is the "nothing picked" value that clearSelectedItem restores.
	 */
	private int selectedItem = -1;

	int viewCount = 0;
	ArrayList<String> colorList = new ArrayList<String>();

	/**
	 * 设置按钮列表，进行对比，实现已选中按钮的颜色变换功能
	 * 
	 * @param colorList
	 */
	public void setColorList(ArrayList<String> colorList) {
		// Only the reference is swapped; rows already on screen keep their colours until the grid
		// redraws them through getView.
		this.colorList = colorList;
	}

	/**
	 * Leaves data and mContext null, so the grid shows no items until setData supplies a list.
	 */
	public FarmOneTypeAdapter(Context context, GridView gv) {
		init(context);
		this.gv = gv;
	}

	public FarmOneTypeAdapter(Context context, ArrayList<SpeciesVO> data,
			GridView gv) {
		init(context);
		this.mContext = context;
		this.data = data;
		this.gv = gv;
	}

	private void init(Context context) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Drawable and colour ids are resolved once here and reused for every row.
		backgroundChecked = R.drawable.corner_frame_put_question_checked;
		background = R.drawable.corner_frame_put_question;
		textColor = context.getResources().getColor(
				R.color.put_question_type_text_color);
		textColorChecked = context.getResources().getColor(R.color.white);
		textColorVain = context.getResources().getColor(R.color.message_read);
	}

	public void setData(ArrayList<SpeciesVO> data) {
		this.data = data;
		// New data always drops the previous selection, because positions in the old list no
		// longer apply.
		clearSelectedItem();
		this.notifyDataSetInvalidated();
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

		ViewCache cache = null;

		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_species_type2, null);
			cache.rbType = (RadioButton) convertView
					.findViewById(R.id.rb_species_type2);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		SpeciesVO temp = data.get(position);

		String tempTxt = temp.getName();
		cache.rbType.setText(temp.getName());
		// The button is made neither focusable nor clickable so that taps reach the GridView's
		// item handling instead of the RadioButton.
		cache.rbType.setFocusable(false);
		cache.rbType.setClickable(false);
		// Defaults are applied before the loop so that an empty colorList, or a recycled row that
		// was highlighted, ends up with the normal look.
		cache.rbType.setTextColor(textColor);
		cache.rbType.setBackgroundResource(background);

		int len = colorList.size();
		for (int i = 0; i < len; i++) {
			// Matching is by name: with colorList ["Rice"], every row named "Rice" gets the
			// checked colour and background, and the loop stops at the first match.
			if (colorList.get(i).equals(tempTxt)) {
				cache.rbType.setTextColor(textColorChecked);
				cache.rbType.setBackgroundResource(backgroundChecked);
				break;
			} else {
				cache.rbType.setTextColor(textColor);
				cache.rbType.setBackgroundResource(background);
			}
		}

		return convertView;
	}

	public int getSelectedItem() {
		// Returns -1 until selectedItem(...) records a position.
		return selectedItem;
	}

	public void clearSelectedItem() {
		selectedItem = -1;
		this.notifyDataSetInvalidated();
	}

	public void selectedItem(int postion, View convertView, GridView gv) {

		// Selecting the already recorded position does nothing; a different position only changes
		// the checked state and text colour of the given view.
		if (selectedItem != postion) {
			// convertView must be a row created by getView, because its tag is cast to ViewCache.
			ViewCache cache = (ViewCache) convertView.getTag();
			cache.rbType.setChecked(true);
			cache.rbType.setTextColor(textColorChecked);
			selectedItem = postion;
		}
	}

	/**
	 * Caches the row's only child view so that recycled rows avoid findViewById.
	 */
	private class ViewCache {
		RadioButton rbType;
	}

}
