/*
 * Binds a list of experts for ExpertsActivity. Each row shows the name, rating, a combined unit
 * line, the solved count, the satisfaction percentage, the follow state and the avatar. Views are
 * recycled through a ViewCache kept in the row tag. The shared temp field holds only the row being
 * bound, so every click handler re-reads data.get(position). Tapping a row opens
 * ExpertsDetailActivity with the expert's UUID. The follow button calls the activity's focusExpert
 * directly, while the followed button first asks for confirmation and then calls
 * canclefocusExpert. The adapter never changes its own data; setData replaces the list and
 * invalidates the view.
 */
package com.cloud.grow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.activity.ExpertsActivity;
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.bean.MyFocusExpertsBean;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.cloud.grow.widget.FocusBtn;
import com.cloud.grow.widget.HasFocusBtn;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ExpertListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MyFocusExpertsBean> data;
	private MyFocusExpertsBean temp;
	private ExpertsActivity context;

	public ExpertListAdapter(ExpertsActivity context,
			ArrayList<MyFocusExpertsBean> data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
	}

	/**
	 * Replaces the list reference and forces the list to rebuild its rows; a null list yields zero
	 * rows.
	 */
	public void setData(ArrayList<MyFocusExpertsBean> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// First use of a row inflates the layout and caches all child views in the tag; recycled
		// rows reuse that cache.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_experts, null);

			cache.ll_item = (LinearLayout) convertView
					.findViewById(R.id.focus_main_ll);
			cache.name = (TextView) convertView.findViewById(R.id.name);

			cache.personiconNet = (MyNetWorkOmageView) convertView
					.findViewById(R.id.item_expert_netimg);
			cache.position = (TextView) convertView.findViewById(R.id.position);
			cache.unit = (TextView) convertView.findViewById(R.id.unit);
			cache.good = (TextView) convertView.findViewById(R.id.good);
			cache.resolveNum = (TextView) convertView
					.findViewById(R.id.focus_solve);
			cache.satisfactionRate = (TextView) convertView
					.findViewById(R.id.focus_satisfaction);

			cache.focuseBtn = (FocusBtn) convertView
					.findViewById(R.id.focus_btn);

			cache.hasFocusBtn = (HasFocusBtn) convertView
					.findViewById(R.id.myfocus_btn);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		temp = data.get(position);

		// 设置姓名
		if (PubUtil.isNotEmptyString(temp.getExpert_name())) {
			// Surrounding whitespace is trimmed from the name before display.
			cache.name.setText(temp.getExpert_name().trim());
		}
		// 设置好评率
		if (PubUtil.isNotEmptyString(temp.getGood())) {
			cache.good.setText(temp.getGood());
		}

		// 设置单位
		String unit = "";

		// Company, department and professional title are joined with no separator, for example
		// "A", "B" and "C" give "ABC"; an empty part is simply skipped.
		if (PubUtil.isNotEmptyString(temp.getExpert_company())) {
			unit += temp.getExpert_company();
		}

		if (PubUtil.isNotEmptyString(temp.getExpert_department())) {
			unit += temp.getExpert_department();
		}

		if (PubUtil.isNotEmptyString(temp.getExpert_professional())) {
			unit += temp.getExpert_professional();
		}
		// When none of the three parts was added, unit is still the same empty literal and the
		// else branch clears the text.
		if (unit != "") {
			cache.unit.setText(unit);
		} else {
			cache.unit.setText("");
		}
		// 设置已解答
		if (PubUtil.isNotEmptyString(temp.getResolveNum())) {
			// A missing count falls back to showing zero solved answers.
			cache.resolveNum.setText("已解答：" + temp.getResolveNum());
		} else {
			cache.resolveNum.setText("已解答：0");
		}
		// 设置满意度
		if (PubUtil.isNotEmptyString(temp.getExpert_satisfactionRate())) {
			// The rate is parsed as a float and truncated, so "87.6" is shown as 87%; a
			// non-numeric string makes parseFloat throw NumberFormatException, and an empty one
			// leaves the text unchanged.
			int Rate = (int) Float.parseFloat(temp.getExpert_satisfactionRate());
			cache.satisfactionRate.setText("满意度：" + String.valueOf(Rate) + "%");
		}
		// 条目列表中的控件加载
		if (PubUtil.isNotEmptyString(temp.getAttention())) {
			// Only the exact string "true" counts as followed and shows the followed button; any
			// other non-empty value shows the follow button, and an empty value leaves both
			// visibilities as they were.
			if ("true".equals(temp.getAttention())) {
				cache.hasFocusBtn.setVisibility(View.VISIBLE);
				cache.focuseBtn.setVisibility(View.GONE);
			} else {
				cache.focuseBtn.setVisibility(View.VISIBLE);
				cache.hasFocusBtn.setVisibility(View.GONE);
			}

		}
		// 设置头像
		if (PubUtil.isNotEmptyString(temp.getExpert_head_img())) {
			// Both branches initialise the shared loader with a default configuration before
			// displaying the image. A missing avatar is requested as an empty URI with the same
			// display options.
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader.displayImage(temp.getExpert_head_img(),
					cache.personiconNet, PubUtil.options_h);
		} else {
			// 如果图片为空
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader.displayImage("", cache.personiconNet,
					PubUtil.options_h);
		}
		
		// 设置事件
		cache.ll_item.setOnClickListener(new View.OnClickListener() {
			//跳转至专家详情页面
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
			     intent.setClass(context, ExpertsDetailActivity.class);
			     //传递当前的专家UUID
			     intent.putExtra("uuid", data.get(position).getExpert_uuid());
			     // Starts from the tapped view's context and passes the expert UUID under the
			     // "uuid" key.
			     v.getContext().startActivity(intent);

			}
		});
		//设置关注事件
		cache.focuseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Following happens without a dialog; the activity gets the UUID and position, and
				// the buttons change only when the row is bound again.
				context.focusExpert(data.get(position).getExpert_uuid(), position);
				
			}
		});
		//取消关注事件
		cache.hasFocusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unfollowing goes through a confirmation dialog, unlike following.
				showDialog("取消关注", data.get(position).getExpert_uuid(), position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 取消关注弹出框
	 * @param flag
	 * @param expertUUid
	 * @param position
	 */
	protected void showDialog(String flag, final String expertUUid, final int position) {
		// Not cancelable, so the user must press confirm or cancel; only confirm reaches the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("取消关注该专家?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								context.canclefocusExpert(expertUUid, position);
								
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

	private class ViewCache {
		
		//用户名称
		TextView name;
		//好评率
		TextView good;
		//单位
		TextView unit;
		//位置
		TextView position;
		//已解答数
		TextView resolveNum;
		//满意度
		TextView satisfactionRate;
		//头像
		MyNetWorkOmageView personiconNet;
		//按钮
		FocusBtn focuseBtn;
		HasFocusBtn hasFocusBtn;
		//每项的点击事件
		LinearLayout ll_item;
		
	}

}
