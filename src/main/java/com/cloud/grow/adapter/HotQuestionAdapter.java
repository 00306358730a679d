/*
 * Feeds a list with one row per question bean, showing asker name and avatar, species, answer
 * count, location, title, create time and up to three pictures. getView inflates the row layout
 * only when no view is recycled, keeps its child views in a ViewCache tag and rebinds them from
 * data element p for position p. Every picture is loaded through PubUtil's shared image loader,
 * which is given a default configuration before each display call. There is no header row and no
 * placeholder entry.
 */
package com.cloud.grow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.bean.HotQuestionsListBean;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import leaf.mo.utils.LL;

public class HotQuestionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Bean of the row being bound; reassigned on every getView call and only read within it.
	 */
	private HotQuestionsListBean temp;
	/**
	 * Held by reference, not copied; a null list yields no rows.
	 */
	private ArrayList<HotQuestionsListBean> data;

	public HotQuestionAdapter(Context context, ArrayList<HotQuestionsListBean> d) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = d;
		this.context = context;
	}

	/**
	 * Replaces the list by reference and invalidates the current views so the list rebuilds from
	 * the new data.
	 */
	public void setData(ArrayList<HotQuestionsListBean> list) {
		this.data = list;
		notifyDataSetInvalidated();// 通知数据变动来更新列表
	}

	@Override
	public int getCount() {

		// One row per bean: 4 beans give 4 rows, and a null list gives 0.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Rows are never looked up by item or id: every position yields null and id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// A new row is inflated only when nothing is recycled; its child views are found once and
		// kept as the view's tag.
		if (convertView == null) {

			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_hotproblem, null);
			viewCache.img_weizhi = (ImageView) convertView.findViewById(R.id.img_weizhi);
			viewCache.name = (TextView) convertView.findViewById(R.id.question_farmername);
			viewCache.personiconNet = (MyNetWorkOmageView) convertView.findViewById(R.id.question_farmer_img1);
			viewCache.species = (TextView) convertView.findViewById(R.id.hotproblem_species);
			viewCache.answerNum = (TextView) convertView.findViewById(R.id.hotproblem_answer);
			viewCache.position = (TextView) convertView.findViewById(R.id.position);
			viewCache.content = (TextView) convertView.findViewById(R.id.txt_content);
			viewCache.pic1 = (ImageView) convertView.findViewById(R.id.hotproblem_pic1);
			viewCache.pic2 = (ImageView) convertView.findViewById(R.id.hotproblem_pic2);
			viewCache.pic3 = (ImageView) convertView.findViewById(R.id.hotproblem_pic3);
			viewCache.createTime = (TextView) convertView.findViewById(R.id.hotproblem_time);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		// With no header, position p reads element p directly; getCount keeps p below data.size().
		temp = data.get(position);
		if (PubUtil.isNotEmptyString(temp.getAskerName())) {
			viewCache.name.setText(temp.getAskerName());
		}

		if (PubUtil.isNotEmptyString(temp.getSpecie())) {
			viewCache.species.setText(temp.getSpecie());
		}

		// The count gets a 条 suffix, so "12" shows as 12条; with no count the view is removed from
		// the layout.
		if (PubUtil.isNotEmptyString(temp.getAnswerCount())) {
			viewCache.answerNum.setText(temp.getAnswerCount() + "条");
			viewCache.answerNum.setVisibility(View.VISIBLE);
		} else
			viewCache.answerNum.setVisibility(View.GONE);

		// Without a location the text is cleared and the pin icon hidden, so a recycled row shows
		// no earlier place.
		if (PubUtil.isNotEmptyString(temp.getLocation())) {
			viewCache.position.setText(temp.getLocation());
			viewCache.img_weizhi.setVisibility(View.VISIBLE);
		} else {
			viewCache.position.setText("");
			viewCache.img_weizhi.setVisibility(View.GONE);
		}

		if (PubUtil.isNotEmptyString(temp.getTitle())) {
			viewCache.content.setText(temp.getTitle());
		}

		if (PubUtil.isNotEmptyString(temp.getQuestionCreateTime())) {
			viewCache.createTime.setText(temp.getQuestionCreateTime());
		}

		LL.i("头像——————" + temp.getAskerHeadImg());

		if (PubUtil.isNotEmptyString(temp.getAskerHeadImg())) {
			PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(temp.getAskerHeadImg()), viewCache.personiconNet,
					PubUtil.options_h);
		} else {
			// An empty URI still goes to the loader, which cancels any pending load for this view
			// and applies options_h's empty-URI handling, so a recycled row drops the previous
			// asker's avatar.
			PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			PubUtil.imageLoader.displayImage("", viewCache.personiconNet, PubUtil.options_h);
		}

		// An empty list prints as "[]": then the three slots are hidden, as a recycled row may still
		// show another question's pictures. listImgUrl must not be null. Only the first three URLs
		// are shown.
		if (!"[]".equals(temp.listImgUrl.toString())) {
			// A missing or empty URL makes only its slot INVISIBLE, keeping its space: with one
			// URL, pic1 shows and pic2 and pic3 stay blank but sized. A fully empty list collapses
			// all three with GONE instead.
			if (temp.listImgUrl.size() > 0 && PubUtil.isNotEmptyString(temp.listImgUrl.get(0))) {
				viewCache.pic1.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(temp.listImgUrl.get(0)), viewCache.pic1,
						PubUtil.options_h2);
			} else
				viewCache.pic1.setVisibility(View.INVISIBLE);

			if (temp.listImgUrl.size() > 1 && PubUtil.isNotEmptyString(temp.listImgUrl.get(1))) {
				viewCache.pic2.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(temp.listImgUrl.get(1)), viewCache.pic2,
						PubUtil.options_h2);
			} else
				viewCache.pic2.setVisibility(View.INVISIBLE);

			if (temp.listImgUrl.size() > 2 && PubUtil.isNotEmptyString(temp.listImgUrl.get(2))) {
				viewCache.pic3.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(temp.listImgUrl.get(2)), viewCache.pic3,
						PubUtil.options_h2);
			} else
				viewCache.pic3.setVisibility(View.INVISIBLE);
		} else {
			viewCache.pic1.setVisibility(View.GONE);
			viewCache.pic2.setVisibility(View.GONE);
			viewCache.pic3.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, kept as its tag so rebinding skips findViewById.
	 */
	private class ViewCache {

		MyNetWorkOmageView personiconNet;
		ImageView img_weizhi, pic1, pic2, pic3;
		TextView species, answerNum, position, name, content, createTime;

	}
}
