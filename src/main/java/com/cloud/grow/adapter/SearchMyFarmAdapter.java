/*
 * Edits a quantity for each farm kind and keeps the entered values in a map keyed by kind, a comma
 * and id, which getMap hands to the caller. The constructor seeds the map from each item's count.
 * Each row writes edits back through a TextWatcher, deleting a row removes both its map entry and
 * the item, and binding shows the map value in place of the item's own count.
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
import com.cloud.grow.vo.MyFarm;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMyFarmAdapter extends BaseAdapter{
	
	ArrayList<MyFarm> data ;
	Context mContext;
	private LayoutInflater inflater;
	HashMap<String, String> map = new HashMap<String, String>();
	
	public SearchMyFarmAdapter(Context context,ArrayList<MyFarm> data) {
		
		this.data = data;
		mContext = context;
		init(context);
		setMap();
		
	}
	
	/**
	 * Keys are kind, a comma and id; kind "a" with id 7 gives "a,7". If two items share a key, the
	 * later item's count is kept.
	 */
	public void setMap(){
		for(int i = 0; i<this.getCount();i++){
			map.put(data.get(i).getKinds()+","+data.get(i).getId(), data.get(i).getCounts());
		}	
	}
	
	public HashMap<String, String> getMap() {
		return map;
	}

	public void init(Context context){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// A new row is inflated on every call and convertView is ignored, so the listeners below
		// are always attached to fresh views.
		ViewCache cache = new ViewCache();
		View view = inflater.inflate(R.layout.item_fram_2_choose,null);
		
		cache.kindsTxt = (TextView) view.findViewById(R.id.farm2_kinds_txt);
		cache.kindsCount = (EditText) view.findViewById(R.id.farm2_kinds_edit);
		cache.kindsDelete = (ImageView) view.findViewById(R.id.farm2_kinds_delete);
		
		view.setTag(cache);
		
		cache.kindsTxt.setText(data.get(position).getKinds());
		// This setText runs before the TextWatcher is added, so it does not write to the map.
		cache.kindsCount.setText(data.get(position).getCounts());
		//删除该项
		cache.kindsDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// position is the value captured when the row was bound. notifyDataSetChanged
				// rebinds every row, so later rows get their shifted positions and new listeners.
				map.remove(data.get(position).getKinds()+","+data.get(position).getId());
				data.remove(position);
				notifyDataSetChanged();
			}
		});
		
		cache.kindsCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText)v;  
                String hinttxt;  
                if(hasFocus)  
                {  
                    //获得焦点的时候为空  
                    hinttxt = textView.getHint().toString();  
                    // The hint is stored in the view's tag when the field gains focus and read
                    // back when it loses focus, so losing focus relies on an earlier gain.
                    textView.setTag(hinttxt);  // 存下hint  
                    //获得焦点的时候把值设置为空    
                    textView.setHint("");  
                } else {  
                    //失去焦点的时候把原来的值设置  
                    hinttxt = textView.getTag().toString();  
                    textView.setHint(hinttxt);  
                }  
			}
		});
		
		cache.kindsCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//输入为空时,放入map值为0
				if("".equals(s.toString())||s.toString() == null){
					map.put(data.get(position).getKinds()+","+data.get(position).getId(), "0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//数量只能添加不小于0
				if(s.toString().compareTo("0")>=0){
					map.put(data.get(position).getKinds()+","+data.get(position).getId(), s.toString());
				}
			}
		});
		
		// These setText calls run after the watcher is attached, so they fire it and write the
		// same value back to the map. A value kept in the map wins over the item's own count.
		if(map.containsKey(data.get(position).getKinds()+","+data.get(position).getId())){
			if(map.get(data.get(position).getKinds()+","+data.get(position).getId()).equals("0")){
				cache.kindsCount.setText("0");
			}else{
				cache.kindsCount.setText(map.get(data.get(position).getKinds()+","+data.get(position).getId()));
			}
		}
		
		return view;
	}
	
	private class ViewCache{
		private TextView kindsTxt;
		private EditText kindsCount;
		private ImageView kindsDelete;
		
	}
	

}
