/*
 * Lists the experts shown by MyFocusedExpertActivity, each row with name, joined unit text, avatar
 * and one of two buttons chosen by the expert's attention flag. A tap on the row opens
 * ExpertsDetailActivity with the expert's uuid. The follow button calls back into the activity's
 * focusExpert. The followed button first asks for confirmation in a dialog, then calls
 * canclefocusExpert; both calls pass the row position with the uuid. Rows are recycled through a
 * ViewCache kept in each row's tag.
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
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.activity.MyFocusedExpertActivity;
import com.cloud.grow.bean.MyFocusExpertsBean;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.cloud.grow.widget.FocusBtn;
import com.cloud.grow.widget.HasFocusBtn;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ListFocuseExpertAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MyFocusExpertsBean> data;
	/**
	 * Typed as the activity, not a plain Context, so the listeners can call its focusExpert and
	 * canclefocusExpert.
	 */
	private MyFocusedExpertActivity context;
	/**
	 * Shared by all rows and overwritten by every getView call, so after binding it holds
	 * whichever row was bound last.
	 */
	private MyFocusExpertsBean temp;

	public ListFocuseExpertAdapter(MyFocusedExpertActivity context,
			ArrayList<MyFocusExpertsBean> data) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
	}

	/**
	 * Swaps the list reference and invalidates the view, so every row is rebuilt from the new
	 * list.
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
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_myfocus_expert,
					null);

			cache.ll_item = (LinearLayout) convertView
					.findViewById(R.id.myfocus_main_ll);
			cache.name = (TextView) convertView
					.findViewById(R.id.myfocuse_name);
			cache.personiconNet = (MyNetWorkOmageView) convertView
					.findViewById(R.id.item_myfocuseexpert_netimg);
			cache.position = (TextView) convertView
					.findViewById(R.id.myfocuse_position);
			cache.unit = (TextView) convertView.findViewById(R.id.myfocuse_unit);
			cache.focusBtn = (FocusBtn) convertView.findViewById(R.id.focus_btn);
			cache.hasFocusBtn=(HasFocusBtn) convertView.findViewById(R.id.hasfocus_btn);
			
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		temp = data.get(position);
		// the listeners below must use this row's expert, not the last one bound
		final MyFocusExpertsBean item = temp;
		if (PubUtil.isNotEmptyString(temp.getExpert_name())) {
			cache.name.setText(temp.getExpert_name());
		}

		// The parts are joined with no separator: company "A" plus department "B" gives "AB". If
		// all three are empty, the unit view is emptied, so a recycled row drops the last text.
		String unitText="";
		if (PubUtil.isNotEmptyString(temp.getExpert_company())) {
			unitText=unitText+temp.getExpert_company();
		} 
		if (PubUtil.isNotEmptyString(temp.getExpert_department())) {
			unitText=unitText+temp.getExpert_department();
		}
		if (PubUtil.isNotEmptyString(temp.getExpert_professional())) {
			unitText=unitText+temp.getExpert_professional();
		}
		
		if (PubUtil.isNotEmptyString(unitText)) {
			cache.unit.setText(unitText);
		} else {
			cache.unit.setText("");
		}

		
		// The flag is compared as a string: only "true" shows the followed button; null or any
		// other value shows the follow button. One of the two is always GONE.
		if ("true".equals(temp.getAttention())) {
			cache.hasFocusBtn.setVisibility(View.VISIBLE);
			cache.focusBtn.setVisibility(View.GONE);
		}else {
			cache.focusBtn.setVisibility(View.VISIBLE);
			cache.hasFocusBtn.setVisibility(View.GONE);
		}
		
		// Unlike the question rows, the head image URL is handed to the loader as is; both
		// branches init the shared loader before displaying.
		if (PubUtil.isNotEmptyString(temp.getExpert_head_img())) {
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader.displayImage(temp.getExpert_head_img(),
					cache.personiconNet, PubUtil.options_h);
		} else {
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			PubUtil.imageLoader.displayImage("", cache.personiconNet,
					PubUtil.options_h);
		}

		// Listeners are set again on every bind, replacing the ones a recycled row carried, so
		// clicks act on this row's item and position.
		cache.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ExpertsDetailActivity.class);
				// The detail screen receives the expert under the extra key "uuid".
				intent.putExtra("uuid", item.getExpert_uuid());
				v.getContext().startActivity(intent);

			}
		});
		cache.focusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position lets the activity tell which row changed; the adapter itself does
				// not change its data here.
				context.focusExpert(item.getExpert_uuid(),position);
				
			}
		});
		
		cache.hasFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog("取消关注",item.getExpert_uuid(),position);
			}
		});

		return convertView;
	}

	
	/**
	 * Builds a dialog that cannot be cancelled, so the back key does not close it and a button
	 * must be chosen. Confirming passes the uuid and position to canclefocusExpert; the negative
	 * button only closes the dialog.
	 */
	protected void showDialog(String flag, final String expertUUid,final int position) {
		   AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   builder.setMessage("取消关注该专家?")
		          .setCancelable(false)
		          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		        	    context.canclefocusExpert(expertUUid,position);
		                  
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
	 * Caches the row's views once per inflated row, including both buttons so either can be shown
	 * or hidden on each bind.
	 */
	private class ViewCache {
		LinearLayout ll_item;
		TextView name;
		TextView position;
		TextView unit;
		MyNetWorkOmageView personiconNet;
		FocusBtn focusBtn;
		HasFocusBtn hasFocusBtn;
	}

}
