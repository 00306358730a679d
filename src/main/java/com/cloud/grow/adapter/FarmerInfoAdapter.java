/*
 * Feeds a list with one header row for a farmer, followed by one row per question bean. Position 0
 * is the header, built from the avatar URL and name given to the constructor, and every later
 * position p shows data element p-1. getView inflates a layout for each view type once, keeps its
 * child views in a ViewCache tag and rebinds them on each call, loading pictures through PubUtil's
 * shared image loader. A bean whose create time is "1" stands for an empty list: its row is
 * collapsed and the header shows a no-questions message.
 */
package com.cloud.grow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.HotQuestionsListBean;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import leaf.mo.utils.LL;

public class FarmerInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Bean of the row being bound; reassigned on every getView call and only read within that
	 * call.
	 */
	private HotQuestionsListBean temp;
	/**
	 * Held by reference, not copied; when null, getCount is 0 and not even the header row appears.
	 */
	private ArrayList<HotQuestionsListBean> data;
	// 农人的头像和名字
	private String farmerName, farmerHeadImg;
	protected GrowApplication appContext;

	/**
	 * farmerName and farmerHeadImg feed only the header row; an empty value leaves the header
	 * layout's own content in place.
	 */
	public FarmerInfoAdapter(Context context, ArrayList<HotQuestionsListBean> d, String farmerName, String farmerHeadImg) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = d;
		this.context = context;
		this.farmerName = farmerName;
		this.farmerHeadImg = farmerHeadImg;
	}

	/**
	 * Swaps in the new list by reference and invalidates the current views so the list rebuilds
	 * from it.
	 */
	public void setData(ArrayList<HotQuestionsListBean> list) {
		this.data = list;
		notifyDataSetInvalidated();// 通知数据变动来更新列表
	}

	/**
	 * With 4 beans this reports 5 rows; an empty but non-null list still reports 1, the header
	 * alone.
	 */
	@Override
	public int getCount() {
		// 第一项为农人信息头部
		return data != null ? data.size() + 1 : 0;
	}

	/**
	 * Rows are never looked up by item or id: every position yields null and id 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * View types must lie in 0 to getViewTypeCount()-1, so the 1 and 2 returned below need a count
	 * of at least 3.
	 */
	@Override
	public int getViewTypeCount() {

		return 3;
	}

	/**
	 * The list recycles a view only into rows of the same type, so a convertView always carries a
	 * ViewCache filled for that type.
	 */
	@Override
	public int getItemViewType(int position) {

		return position == 0 ? 1 : 2;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewCache viewCache = null;
		if (convertView == null) {

			viewCache = new ViewCache();
			// For the header only its three cache fields are set and the question fields stay
			// null; for type 2 it is the reverse.
			if (type == 1) {
				convertView = inflater.inflate(R.layout.item_farmerinfo_top, null);
				viewCache.farmerHeadImg = (MyNetWorkOmageView) convertView.findViewById(R.id.farmerinfo_img1);
				viewCache.farmerName = (TextView) convertView.findViewById(R.id.farmerinfo_name);
				viewCache.questiontxt = (TextView) convertView.findViewById(R.id.question_txt);
			} else {
				convertView = inflater.inflate(R.layout.item_hotproblem, null);
				viewCache.hotproblem_main_ll = (LinearLayout) convertView.findViewById(R.id.hotproblem_main_ll);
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
			}

			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		if (type == 1) {
			if (PubUtil.isNotEmptyString(farmerHeadImg)) {
				// The shared loader gets a default configuration before each display call in this
				// method.
				PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(farmerHeadImg), viewCache.farmerHeadImg,
						PubUtil.options_h);
			}
			if (PubUtil.isNotEmptyString(farmerName)) {
				viewCache.farmerName.setText(farmerName);
			}
			// The empty-state text is set only for the placeholder entry (create time "1"). Otherwise
			// the layout's own text stays.
			if (data.size() == 1 && "1".equals(data.get(0).getQuestionCreateTime())) {
				viewCache.questiontxt.setText("该用户暂时没有提问过问题");
			}
		} else {
			// The header takes position 0, so the bean index is shifted down by one: position 3
			// reads data element 2.
			temp = data.get(position - 1);
			// The placeholder collapses the whole row body; VISIBLE is set again below because a
			// recycled row may have been collapsed.
			if ("1".equals(temp.getQuestionCreateTime())) {
				viewCache.hotproblem_main_ll.setVisibility(View.GONE);
			} else {
				viewCache.hotproblem_main_ll.setVisibility(View.VISIBLE);

				if (PubUtil.isNotEmptyString(temp.getAskerName())) {
					viewCache.name.setText(temp.getAskerName());
				}

				if (PubUtil.isNotEmptyString(temp.getSpecie())) {
					viewCache.species.setText(temp.getSpecie());
				}

				if (PubUtil.isNotEmptyString(temp.getAnswerCount())) {
					// The count gets a 条 suffix, so "5" shows as 5条; with no count the view is
					// taken out of the layout.
					viewCache.answerNum.setText(temp.getAnswerCount() + "条");
					viewCache.answerNum.setVisibility(View.VISIBLE);
				} else
					viewCache.answerNum.setVisibility(View.GONE);

				// Without a location the text is cleared and the pin icon hidden, so a recycled
				// row shows no earlier place.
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
					PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(temp.getAskerHeadImg()),
							viewCache.personiconNet, PubUtil.options_h);
				} else {
					// An empty URI still goes to the loader, which cancels any pending load for
					// this view and applies options_h's empty-URI handling, so a recycled row does
					// not keep another asker's avatar.
					PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					PubUtil.imageLoader.displayImage("", viewCache.personiconNet, PubUtil.options_h);
				}

				// An empty list prints as "[]": then the three slots are hidden, as a recycled row may
				// still show another question's pictures. listImgUrl must not be null. Only the first
				// three URLs are shown.
				if (!"[]".equals(temp.listImgUrl.toString())) {
					// A missing or empty URL only makes its slot INVISIBLE, keeping its space:
					// with two URLs, pic1 and pic2 show and pic3 stays blank but sized. Only a
					// fully empty list collapses all three with GONE.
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
			}
		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, stored as its tag so rebinding skips findViewById.
	 */
	private class ViewCache {
		// 底部item
		LinearLayout hotproblem_main_ll;
		MyNetWorkOmageView personiconNet;
		ImageView img_weizhi, pic1, pic2, pic3;
		TextView species, answerNum, position, name, content, createTime;

		// 头部农人信息
		MyNetWorkOmageView farmerHeadImg;
		TextView farmerName, questiontxt;

	}
}
