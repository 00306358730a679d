/*
 * Binds a list of expert question beans to rows of the item_hotproblem layout. Each row's views
 * are found once and kept in a ViewCache stored as the row's tag, so a recycled row skips the
 * lookups. getView fills the asker's name, species, location with its icon, answer count, title,
 * time, avatar and up to three pictures; images go through the shared PubUtil image loader.
 * setData swaps the whole list, and getItem and getItemId return null and 0 whatever the position.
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
import com.cloud.grow.bean.ExpertsQuestionsListBean;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ListExpertQuestionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports 0 and getView is not asked for a row.
	 */
	private ArrayList<ExpertsQuestionsListBean> data;
	private Context context;

	public ListExpertQuestionAdapter(Context context,
                                     ArrayList<ExpertsQuestionsListBean> data) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;

	}

	/**
	 * Replaces the list reference and calls notifyDataSetInvalidated, so the list view drops its
	 * rows and rebuilds them from the new data.
	 */
	public void setData(ArrayList<ExpertsQuestionsListBean> data) {

		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// A null convertView means no row is available to recycle: a new one is inflated and its
		// views are cached in the tag; otherwise the cache is read back from the tag.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(
					R.layout.item_hotproblem, null);

			cache.name = (TextView) convertView
					.findViewById(R.id.question_farmername);
			cache.personiconNet = (MyNetWorkOmageView) convertView
					.findViewById(R.id.question_farmer_img1);
			cache.species = (TextView) convertView
					.findViewById(R.id.hotproblem_species);
			cache.answerNum = (TextView) convertView
					.findViewById(R.id.hotproblem_answer);

			cache.position = (TextView) convertView.findViewById(R.id.position);
			cache.content = (TextView) convertView
					.findViewById(R.id.txt_content);
			cache.positionIcon = (ImageView) convertView
					.findViewById(R.id.img_weizhi);
			cache.creatTime = (TextView) convertView
					.findViewById(R.id.hotproblem_time);

			cache.pic1 = (ImageView) convertView
					.findViewById(R.id.hotproblem_pic1);
			cache.pic2 = (ImageView) convertView
					.findViewById(R.id.hotproblem_pic2);
			cache.pic3 = (ImageView) convertView
					.findViewById(R.id.hotproblem_pic3);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		// position comes from the list view and stays below getCount, so the get does not go out
		// of range.
		final ExpertsQuestionsListBean temp = data.get(position);

		if (PubUtil.isNotEmptyString(temp.getFarmer_name())) {
			cache.name.setText(temp.getFarmer_name());
		}
		if (PubUtil.isNotEmptyString(temp.getSpecie())) {
			cache.species.setText(temp.getSpecie());
		}
		// With a location, its text and icon are shown; without one, the text is emptied and the
		// icon is set GONE so it takes no space.
		if (PubUtil.isNotEmptyString(temp.getQuestionLocation())) {
			cache.position.setText(temp.getQuestionLocation());
			cache.positionIcon.setVisibility(View.VISIBLE);
		} else {
			cache.position.setText("");
			cache.positionIcon.setVisibility(View.GONE);
		}

		// The count gets the suffix "条", so "3" shows as "3条"; with no count, the view is hidden
		// instead.
		if (PubUtil.isNotEmptyString(temp.getAnswerNum())) {

			cache.answerNum.setText(temp.getAnswerNum() + "条");
			cache.answerNum.setVisibility(View.VISIBLE);
		} else {
			cache.answerNum.setVisibility(View.GONE);
		}
		if (PubUtil.isNotEmptyString(temp.getQuestionTitle())) {

			cache.content.setText(temp.getQuestionTitle());
		}

		if (PubUtil.isNotEmptyString(temp.getQuestionCreatTime())) {

			cache.creatTime.setText(temp.getQuestionCreatTime());
		}

		// Each branch calls init on the shared loader with a default configuration before
		// displayImage; the avatar URL is passed through parseChineseUrl first.
		if (PubUtil.isNotEmptyString(temp.getFarmer_headImg())) {
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader
					.displayImage(
							PubUtil.parseChineseUrl(temp.getFarmer_headImg()),
							cache.personiconNet, PubUtil.options_h);
		} else {
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader.displayImage("", cache.personiconNet,
					PubUtil.options_h);
		}

		// An empty list prints as "[]": then the three slots are hidden, as a recycled row may still
		// show another question's images.
		if (!"[]".equals((temp.listImgUrl.toString()))) {
			// Slot i is filled only when the list has more than i entries and entry i is
			// non-empty; otherwise it goes INVISIBLE, keeping its space. With two URLs, pic1 and
			// pic2 load and pic3 stays invisible.
			if (temp.listImgUrl.size() > 0
					&& PubUtil.isNotEmptyString(temp.listImgUrl.get(0))) {
				cache.pic1.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration
						.createDefault(context));
				// The URL is passed through parseChineseUrl before loading, and the pictures use
				// options_h2 rather than the avatar's options_h.
				PubUtil.imageLoader.displayImage(
						PubUtil.parseChineseUrl(temp.listImgUrl.get(0)),
						cache.pic1, PubUtil.options_h2);
			} else {
				cache.pic1.setVisibility(View.INVISIBLE);
			}

			if (temp.listImgUrl.size() > 1
					&& PubUtil.isNotEmptyString(temp.listImgUrl.get(1))) {
				cache.pic2.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration
						.createDefault(context));
				PubUtil.imageLoader.displayImage(
						PubUtil.parseChineseUrl(temp.listImgUrl.get(1)),
						cache.pic2, PubUtil.options_h2);
			} else {
				cache.pic2.setVisibility(View.INVISIBLE);
			}

			if (temp.listImgUrl.size() > 2
					&& PubUtil.isNotEmptyString(temp.listImgUrl.get(2))) {
				cache.pic3.setVisibility(View.VISIBLE);
				PubUtil.imageLoader.init(ImageLoaderConfiguration
						.createDefault(context));
				PubUtil.imageLoader.displayImage(
						PubUtil.parseChineseUrl(temp.listImgUrl.get(2)),
						cache.pic3, PubUtil.options_h2);
			} else {
				cache.pic3.setVisibility(View.INVISIBLE);
			}
		} else {
			cache.pic1.setVisibility(View.GONE);
			cache.pic2.setVisibility(View.GONE);
			cache.pic3.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the views found in one inflated row, so recycled rows reuse them without calling
	 * findViewById again.
	 */
	private class ViewCache {
		TextView answerNum;
		TextView creatTime;
		TextView name;
		TextView position;
		TextView species;
		TextView content;
		ImageView pic1;
		ImageView pic2;
		ImageView pic3;
		ImageView positionIcon;
		MyNetWorkOmageView personiconNet;
	}

}
