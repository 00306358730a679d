/*
 * Backs the list of questions the user has collected, shown by QuestionListActivity. setData swaps
 * the whole list and invalidates the view. getView recycles rows through a ViewCache stored in
 * each row's tag. Each row's cancel button opens a confirmation dialog. Confirming hands the
 * question's UUID and row position to the activity's cancleCollectionQuestion, and the adapter
 * does not change its own list there. getItem and getItemId return fixed values, so the row
 * position is the only key used.
 */
package com.cloud.grow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.activity.QuestionListActivity;
import com.cloud.grow.bean.MyQuestionOrAnswerBean;
import com.cloud.grow.utils.PubUtil;

import java.util.ArrayList;

import leaf.mo.utils.StringTool;

public class CollectionQuestionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MyQuestionOrAnswerBean> data;
	/**
	 * Overwritten on every getView call, so it only describes the row currently being bound; click
	 * handlers read data.get(position) instead.
	 */
	private MyQuestionOrAnswerBean temp;
	private QuestionListActivity context;

	public CollectionQuestionAdapter(QuestionListActivity context, ArrayList<MyQuestionOrAnswerBean> data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
	
	}
	
	public void setData(ArrayList<MyQuestionOrAnswerBean> data) {
		this.data = data;
		// A null list is allowed, because getCount then reports 0 rows.
		this.notifyDataSetInvalidated();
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
		ViewCache cache;

		// A null convertView means a fresh row, so the child views are looked up once and cached
		// in the tag for later reuse.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_questionanswer,
					null);
			cache.title = (TextView) convertView
					.findViewById(R.id.my_question_title);
			cache.creatTime = (TextView) convertView
					.findViewById(R.id.my_question_time);
			cache.specie = (TextView) convertView
					.findViewById(R.id.my_question_specie);
			cache.step = (TextView) convertView.findViewById(R.id.notsolve_txt);
			cache.point = (ImageView) convertView.findViewById(R.id.notsolve_img);
			cache.btnCancle = (Button)convertView.findViewById(R.id.cancelCollection);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		// Assumes position is within data; getCount keeps the list from asking beyond data.size().
		temp = data.get(position);

		// 设置标题
		if (PubUtil.isNotEmptyString(temp.getQuestionTitle())) {
			cache.title.setText(temp.getQuestionTitle());
		}
		// 设置日期
		if (PubUtil.isNotEmptyString(temp.getQuestionCreateTime())) {
			// The raw creation time is formatted by StringTool.convertTimeY before display.
			cache.creatTime.setText(StringTool.convertTimeY(temp
					.getQuestionCreateTime()));
		}
		// 设置物种
		if (PubUtil.isNotEmptyString(temp.getQuestionspecie())) {
			cache.specie.setText(temp.getQuestionspecie());
		}
		
		// The shared item layout has a solved/unsolved indicator; collected questions always hide
		// both its text and its icon.
		cache.step.setVisibility(View.GONE);
		cache.point.setVisibility(View.GONE);
		
		// A new listener is attached on every bind, so a recycled row's button refers to the
		// position it now shows, not the one it was inflated for.
		cache.btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The UUID is read when the button is tapped, so it reflects the list held at that
				// moment.
				showDialog(data.get(position).getQuestionUUID(), position);
			}
		});

		return convertView;
	}
	
	protected void showDialog(final String questionUUID, final int position) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setMessage("取消对该问题的收藏?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// Removal is delegated entirely to the activity with both the UUID
								// and the list position.
								context.cancleCollectionQuestion(questionUUID, position);
								
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Holds the looked-up child views of one row so that recycled rows skip findViewById.
	 */
	private class ViewCache {
		TextView title;
		TextView creatTime;
		TextView specie;
		TextView step;
		ImageView point;
		Button btnCancle;

	}

}
