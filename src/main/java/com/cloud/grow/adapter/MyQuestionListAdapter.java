/*
 * Binds a list of question beans to rows of the item_questionanswer layout, showing title,
 * creation time, species and a status marker. The constructor keeps the initial list and the
 * application object, whose user preferences supply the current user's id. setData swaps the list
 * and invalidates the view. getView reuses rows through a ViewCache stored in each row's tag,
 * fills the texts, and then picks the marker from the question's step and last speaker; the cancel
 * button is hidden on every bind.
 */
package com.cloud.grow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.MyQuestionOrAnswerBean;
import com.cloud.grow.utils.PubUtil;

import java.util.ArrayList;

import leaf.mo.utils.StringTool;

public class MyQuestionListAdapter extends BaseAdapter {
	/**
	 * Holds the bean of the row being bound by the latest getView call, and is only read inside
	 * that call.
	 */
	private MyQuestionOrAnswerBean temp;
	private LayoutInflater inflater;
	private ArrayList<MyQuestionOrAnswerBean> data;
	private Context context;
	protected GrowApplication appContext;

	public MyQuestionListAdapter(Context context,
			ArrayList<MyQuestionOrAnswerBean> data) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
		// Cast to GrowApplication so getView can compare the last speaker with the logged-in
		// user's id.
		this.appContext = (GrowApplication) context.getApplicationContext();
	}

	public void setData(ArrayList<MyQuestionOrAnswerBean> data) {
		this.data = data;
		// Replaces the list reference rather than copying it, then invalidates so attached views
		// rebuild from the new list.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown before data arrives.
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache;
		// A row is inflated only when there is no recycled view; its child views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_questionanswer, null);
			cache.title = (TextView) convertView
					.findViewById(R.id.my_question_title);
			cache.creatTime = (TextView) convertView
					.findViewById(R.id.my_question_time);
			cache.specie = (TextView) convertView
					.findViewById(R.id.my_question_specie);
			cache.point = (ImageView) convertView
					.findViewById(R.id.notsolve_img);
			cache.point_txt = (TextView) convertView
					.findViewById(R.id.notsolve_txt);
			cache.btnCancle = (Button) convertView
					.findViewById(R.id.cancelCollection);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		temp = data.get(position);

		// Each text is set only when its value passes the check, so otherwise the row keeps
		// whatever text it already had.
		if (PubUtil.isNotEmptyString(temp.getQuestionTitle())) {
			cache.title.setText(temp.getQuestionTitle());
		}
		if (PubUtil.isNotEmptyString(temp.getQuestionCreateTime())) {
			cache.creatTime.setText(StringTool.convertTimeY(temp
					.getQuestionCreateTime()));
		}
		if (PubUtil.isNotEmptyString(temp.getQuestionspecie())) {
			cache.specie.setText(temp.getQuestionspecie());
		}

		// Step "3" always shows the icon and its fixed label in the type text colour.
		if ("3".equals(temp.getQuestionStep())) {
			cache.point.setVisibility(View.VISIBLE);
			cache.point_txt.setVisibility(View.VISIBLE);
			cache.point.setBackgroundResource(R.drawable.ic_yijiejue);
			cache.point_txt.setText("已结束");
			cache.point_txt.setTextColor(context.getResources().getColor(
					R.color.put_question_type_text_color));
		} else if ("2".equals(temp.getQuestionStep())) {
			// Step "2" shows the new-message marker only when someone other than the current user
			// spoke last, and an empty id or the literal text "null" counts as no speaker. For
			// example, last speaker "abc" with user "xyz" shows the marker, while "xyz" hides it.
			if ("".equals(temp.getLastSpeakerUuid())
					|| "null".equals(temp.getLastSpeakerUuid())
					|| appContext.getUserPreferencesInstance().getUserUuid()
							.equals(temp.getLastSpeakerUuid())) {
				cache.point.setVisibility(View.GONE);
				cache.point_txt.setVisibility(View.GONE);
			} else {
				cache.point.setVisibility(View.VISIBLE);
				cache.point_txt.setVisibility(View.VISIBLE);
				cache.point.setBackgroundResource(R.drawable.ic_daijiejue);
				cache.point_txt.setText("有新消息 ");
			}
		} else {
			// Any other step, including null, hides both marker views so a recycled row does not
			// keep an earlier marker.
			cache.point.setVisibility(View.GONE);
			cache.point_txt.setVisibility(View.GONE);
		}
		cache.btnCancle.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewCache {
		TextView title;
		TextView specie;
		ImageView point;
		TextView point_txt;
		TextView step;
		TextView creatTime;
		Button btnCancle;
	}
}
