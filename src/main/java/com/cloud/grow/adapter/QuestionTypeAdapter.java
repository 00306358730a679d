/*
 * Lists question types with a check icon next to at most one of them, tracked by selectedItem,
 * where -1 means none. getView draws the icon from selectedItem, so rows rebuilt after setData or
 * setSelected agree with it. selectedItem instead updates the icons of rows already on screen
 * directly, without a refresh.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.grow.R;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

public class QuestionTypeAdapter extends BaseAdapter {
	
	/**
	 * 数据
	 */
	private ArrayList<QuestionTypeVO> data;
	private LayoutInflater inflater;
	/**
	 * Index of the checked row, or -1 when no row is checked. getSelectedItem returns it.
	 */
	private int selectedItem = -1;

	public QuestionTypeAdapter(Context context) {
		init(context);
	};
	
	private void init(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the list by reference and redraws. selectedItem is not reset, so an index kept from
	 * the old data stays checked.
	 */
	public void setData(ArrayList<QuestionTypeVO> data) {
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 优化后的convertView将会拥有完整的子view，不需要重新实例化
		ViewCache cache = null;
		if(convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_dialog_question_type, null);
			cache.tvType = (TextView)convertView.findViewById(R.id.item_tv_question_type);
			cache.ivChecked = (ImageView)convertView.findViewById(R.id.item_iv_question_type);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache)convertView.getTag();
		}
		cache.tvType.setText(data.get(position).getName());
		if (position == selectedItem) {
			cache.ivChecked.setBackgroundResource(R.drawable.question_type_checked);
		} else {
			cache.ivChecked.setBackgroundResource(R.drawable.question_type_unchecked);
		}
		return convertView;
	}

	private class ViewCache{
		private ImageView ivChecked;
		private TextView tvType;
	}
	
    /**
     * 设置选中
     */
    public void setSelected(int selectedItem){
    	this.selectedItem=selectedItem;
        notifyDataSetInvalidated();        //通知刷新
    }
    
    /**
     * 选中
     */
    public void selectedItem(int position, View view, ListView lv){
    	if(selectedItem == position) {
    		ViewCache cache = (ViewCache) view.getTag();
    		cache.ivChecked.setBackgroundResource(R.drawable.question_type_unchecked);
    		selectedItem = -1;
    	} else {
    		// 恢复之前选中
    		if(selectedItem > -1 && selectedItem < getCount()) {
    			View tempView = ViewTool.listViewGetItemViewByPosition(selectedItem, lv);
    			ViewCache tempCache = (ViewCache) tempView.getTag();
    			tempCache.ivChecked.setBackgroundResource(R.drawable.question_type_unchecked);
    		}
    		ViewCache cache = (ViewCache) view.getTag();
    		cache.ivChecked.setBackgroundResource(R.drawable.question_type_checked);
    		selectedItem = position;
    	}
        
    }
    
    /**
     * 获取选中项
     */
    public int getSelectedItem() {
    	return selectedItem;
    }
    
    /**
     * 清除选中状态
     */
    public void clearSelectedItem() {
    	selectedItem = -1;
    }
    
}
