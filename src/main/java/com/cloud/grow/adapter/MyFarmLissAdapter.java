/*
 * Edits a count for each kind in a list of kind names, keeping the counts as strings in map keyed
 * by kind. The constructor sets every kind to "0"; setMap(countMap) then copies in given counts,
 * and getMap returns the live map. Each row shows the kind's name and an editable count, shown
 * blank when the count is "0". Typing writes back to map, and the delete icon removes the kind
 * from both the list and map. Kinds that appear twice share one map entry.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.grow.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFarmLissAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	ArrayList<String> data;
	Context mContext;
	HashMap<String ,String > map =new HashMap<String, String>();
	HashMap<String ,String > countMap =new HashMap<String, String>();
	public MyFarmLissAdapter(Context mContext,
			ArrayList<String> data) {
		super();

		this.data = data;
		this.mContext = mContext;

		init(mContext);
		
		setMap();

	}
	/**
	 * Puts "0" for every kind in data, replacing any count already held for it.
	 */
	public void setMap(){
		int length=getCount();
		for (int i = 0; i < length; i++) {
			map.put(this.data.get(i), "0");
		}
	}
	/**
	 * Copies values only for kinds in the current list. Keys not in data are ignored, and kinds
	 * missing from countMap keep their value.
	 */
	public void setMap(HashMap<String ,String > countMap){
		this.countMap=countMap;
		int length=getCount();
		for (int i = 0; i < length; i++) {
			if (countMap.containsKey(this.data.get(i))) {
				map.put(this.data.get(i), countMap.get(this.data.get(i)));
			}
		}
	}
	
	public HashMap<String, String> getMap() {
		return map;
	}



	public void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Only swaps the list: it neither adds map entries for new kinds nor notifies the list view.
	 */
	public void setData(ArrayList<String> data) {

		this.data = data;

	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so each row gets its own
		// listeners.
		ViewCache cache = new ViewCache();

		View view = inflater.inflate(R.layout.item_fram_2_choose, null);
		cache.kindsTxt = (TextView) view.findViewById(R.id.farm2_kinds_txt);
		cache.kindsCount = (EditText) view.findViewById(R.id.farm2_kinds_edit);
		cache.kindsDelete = (ImageView) view
				.findViewById(R.id.farm2_kinds_delete);
		view.setTag(cache);

		cache.kindsTxt.setText(data.get(position));
		cache.kindsCount.setText(map.get(data.get(position)));
		
		
		cache.kindsDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The key is removed before the list entry, as it is read through position;
				// notifyDataSetChanged then rebuilds the rows, so later rows get new positions.
				map.remove(data.get(position));
				data.remove(position);
				notifyDataSetChanged();
				
			}
		});

		
		cache.kindsCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    // While the field has focus, its hint is kept in the view's tag and cleared, then
			    // restored from the tag on focus loss. getHint() must be non-null for the toString
			    // call.
			    EditText etView = (EditText) v;
			    String hintString;
			    if (hasFocus) {
			         hintString = etView.getHint().toString();
			         etView.setTag(hintString);
			         etView.setHint("");
			    }else {
			         hintString = etView.getTag().toString();
			         etView.setHint(hintString);
			    }				
			}
		});
		cache.kindsCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This is a string comparison. "5" and "00" are stored, while "", "0" and "-1" store
				// "0", so clearing the field drops the earlier value.
				if (s.toString().compareTo("0")>0) {
					map.put(data.get(position), s.toString());
				} else {
					map.put(data.get(position), "0");
				}
				
			}
		});
		// setText here fires the watcher added above. For values the watcher stored, it writes
		// back the same value: "" stores "0" again, and "5" stores "5".
		if (map.containsKey(data.get(position))) {
			if (map.get(data.get(position)).equals("0")) {
				cache.kindsCount.setText("");
			}else {
				cache.kindsCount.setText(map.get(data.get(position)));
			}
			
		}
		return view;

	}

	private class ViewCache {
		TextView kindsTxt;
		EditText kindsCount;
		ImageView kindsDelete;

	}
}
