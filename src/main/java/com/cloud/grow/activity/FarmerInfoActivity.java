/*
 * Shows one user's asked questions as a paged list with pull-to-refresh and load-more, using the
 * user id, name and head image from the launching intent. bindingData fetches the first page on a
 * worker thread and parses it with transQuestionJson. It reports the outcome through uIHandler,
 * and receptionMessage builds the adapter and attaches the refresh and load-more listeners. Those
 * listeners set pageNo and call updateFramerData, whose REFRESH or LOADMORE message replaces or
 * extends the shown rows. pageNo, totalPages and myQuestionArrayList are written on the worker
 * thread and read on the UI thread once the message arrives.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.adapter.FarmerInfoAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.HotQuestionsListBean;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户主页
 */
public class FarmerInfoActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.farmerName)
	private TextView title;
	@ViewInject(id = R.id.list_farmer, itemClick = "item")
	private ExtendListView questionList;
	@ViewInject(click = "click", id = R.id.ib_expertinfo_topBack)
	private TextView back;
	private FarmerInfoAdapter adapterMyQuestion;
	private String farmeruuid = "";
	private String farmerName = "";
	private String farmerHeadImg = "";
	/**
	 * Page requested next, starting at 1; each successful fetch overwrites it with the server's
	 * pageNo, and load-more compares it with totalPages.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until a response carries totalPages, so a load-more before that goes straight to the
	 * last-page toast.
	 */
	private int totalPages;
	/**
	 * Result codes used only by updateFramerData: REFRESH when the server answers page 1, LOADMORE
	 * for any other page.
	 */
	private static final short REFRESH = 0x10;
	private static final short LOADMORE = 0x11;
	/**
	 * Latest parsed page, or null when the page was empty; receptionMessage reads it after the
	 * message arrives.
	 */
	private ArrayList<HotQuestionsListBean> myQuestionArrayList = new ArrayList<HotQuestionsListBean>();
	/**
	 * Rows behind the adapter; item() indexes into this list and LOADMORE appends to it.
	 */
	private ArrayList<HotQuestionsListBean> adapterDataMyQuestion = new ArrayList<HotQuestionsListBean>();

	@Override
	protected int getLayoutID() {
		return R.layout.activity_framerinfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void click(View v) {
		switch(v.getId()) {
		case R.id.ib_expertinfo_topBack:
			finish();
			break;
		}

	}

	@Override
	protected void setupViews() {
		Intent intent = getIntent();
		// The extras are read without defaults, so a missing one leaves its field null; farmeruuid
		// is sent with every page request.
		farmeruuid = intent.getStringExtra("farmeruuid");
		farmerName = intent.getStringExtra("farmername");
		farmerHeadImg = intent.getStringExtra("farmerHeadImg");
		title.setText(farmerName);

	}

	@Override
	protected void initialized() {
		
		
		
	}

	@Override
	protected void bindingData() {
		// Sends 0x01 for a usable page. It sends 0x03 for a missing code, a code other than "100"
		// or an empty queryList, and NETWORK_NULL when there is no server helper.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendFarmerInfo(farmeruuid, String.valueOf(pageNo));


						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.has("code")){
								if (jsonObject.getString("code").equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(	data);
									if (jsonpageData.has("pageNo")) {
										// The server's page number replaces the local one, so
										// later requests continue from what the server reports.
										pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
									}
									if(jsonpageData.has("totalPages")){
										totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas = jsonpageData.getString("queryList");
									// transQuestionJson returns null for an empty array, and that
									// null routes this fetch to 0x03.
									myQuestionArrayList = transQuestionJson(pageDatas);
									if (myQuestionArrayList != null
											&& myQuestionArrayList.size() >= 0) {

										msg.what = 0x01;
									} else {
										msg.what = 0x03;
									}
								} else {
									msg.what = 0x03;
								}
							}else{
								msg.what = 0x03;
							}

						} catch (JSONException e) {

							// After a parse failure msg.what keeps its default of 0, which
							// receptionMessage's default branch ignores.
							e.printStackTrace();
						}
						
					} else {
						msg.what = NETWORK_NULL;
					}

					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Turns the queryList array into beans, copying each field only when its key is present.
	 * Entries parsed before a JSONException are kept. The result is null rather than an empty list
	 * when nothing was parsed.
	 */
	private ArrayList<HotQuestionsListBean> transQuestionJson(String datas) {
		ArrayList<HotQuestionsListBean> list = new ArrayList<HotQuestionsListBean>();
		try {
			JSONArray array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return null;
			}
			for (int i = 0; i < array.length(); i++) {
				HotQuestionsListBean hotQuestionsListBean = new HotQuestionsListBean();
				JSONObject object = array.getJSONObject(i);
				if (object.has("askerHeadImg")) {
					hotQuestionsListBean.setAskerHeadImg(object
							.getString("askerHeadImg"));
				}

				if (object.has("askerName")) {
					hotQuestionsListBean
							.setAskerName(object.getString("askerName"));
				}

				if (object.has("location")) {
					String locationString = object.getString("location");
					// Dots are removed, so "Shandong.Jinan" becomes "ShandongJinan".
					locationString = locationString.replace(".", "");
					hotQuestionsListBean.setLocation(locationString);
				}
				if (object.has("questionUUID")) {
					hotQuestionsListBean.setQuestionId(object
							.getString("questionUUID"));
				}
				if (object.has("specie")) {
					hotQuestionsListBean.setSpecie(object.getString("specie"));
				}
				if (object.has("answerCount")) {
					hotQuestionsListBean.setAnswerCount(object
							.getString("answerCount"));
				}
				if (object.has("title")) {
					hotQuestionsListBean.setTitle(object.getString("title"));
				}
				if (object.has("createTime")) {
					// Keeps the first ten characters after trimming, which for a value shaped like
					// yyyy-MM-dd HH:mm:ss is the date part.
					String createTime = object.getString("createTime").trim().substring(0, 10);
					hotQuestionsListBean.setQuestionCreateTime(createTime);
				}
				// extend is an array of JSON strings. Each one goes through transListImgUrlJson,
				// and only non-empty results are added to listImgUrl.
				if (object.has("extend")) {
					JSONArray jsonArray = new JSONArray(
							object.getString("extend"));
					for (int j = 0; j < jsonArray.length(); j++) {
						String imgUrl = jsonArray.getString(j);
						if(imgUrl != null && !"".equals(transListImgUrlJson(imgUrl))){
							hotQuestionsListBean.listImgUrl
							.add(transListImgUrlJson(imgUrl));
						}
						
					}

				}
				list.add(hotQuestionsListBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
	}

	/**
	 * Returns the content of an extend item whose contentType is "2", and "" for any other type or
	 * for input that does not parse.
	 */
	private String transListImgUrlJson(String datas) {
		String url = "";
		try {
			JSONObject object = new JSONObject(datas);
			if (object.has("contentType")
					&& "2".equals(object.getString("contentType"))) {
				url = object.getString("content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Same request and parsing as bindingData, but reports REFRESH or LOADMORE and posts
	 * hideExtend to stop the list's indicator before the result message.
	 */
	protected void updateFramerData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendFarmerInfo(farmeruuid, String.valueOf(pageNo));

						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.has("code")){
								if (jsonObject.getString("code").equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(	data);
									if (jsonpageData.has("pageNo")) {
										pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
									}
									if(jsonpageData.has("totalPages")){
										totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas = jsonpageData.getString("queryList");
									myQuestionArrayList = transQuestionJson(pageDatas);
									if (myQuestionArrayList != null
											&& myQuestionArrayList.size() >= 0) {

										// pageNo has already been overwritten by the response
										// here, so a refresh is recognised by the server answering
										// page 1.
										if (pageNo == 1) {
											msg.what = REFRESH;
										} else {
											msg.what = LOADMORE;
										}
									} else {
										msg.what = 0x03;
									}
								} else {
									msg.what = 0x03;
								}
							}else{
								msg.what = 0x03;
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
						
					} else {
						msg.what = NETWORK_NULL;
					}

					if (uIHandler != null) {

						// The list view is only touched on the UI thread.
						uIHandler.post(new Runnable() {
							@Override
							public void run() {
								questionList.hideExtend();
							}
						});
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:

			showShortToast("网络没有连接,请连接后重试");

			break;

		case 0x01:
			// adapterDataMyQuestion refers to the same list object that is passed to the new
			// adapter.
			adapterDataMyQuestion = myQuestionArrayList;
			adapterMyQuestion = new FarmerInfoAdapter(this,
					myQuestionArrayList,farmerName,farmerHeadImg);
			questionList.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

				@Override
				public void onRefresh() {

					pageNo = 1;
					updateFramerData();

				}

				@Override
				public void onLoadMore() {
					// Example: with totalPages 3 and pageNo 3 this makes 4, shows the last-page
					// toast and stops the indicator; a refresh later resets pageNo to 1.
					pageNo += 1;
					
					if(pageNo > totalPages){
						showShortToast("已经是最后一页");
						questionList.hideExtend();
					}else {
						updateFramerData();
					}
				}
			});
			questionList.setAdapter(adapterMyQuestion);
			break;
		case REFRESH:

			adapterDataMyQuestion = myQuestionArrayList;
			// A refresh swaps in the new list reference, so later LOADMORE appends go into this
			// list.
			adapterMyQuestion.setData(adapterDataMyQuestion);
			questionList.hideExtend();
			break;

		case LOADMORE:
			// The list is changed in place, so the adapter is told to redraw.
			adapterDataMyQuestion.addAll(myQuestionArrayList);
			adapterMyQuestion.notifyDataSetChanged();
			questionList.hideExtend();
			
			break;

		// On the first load, no questions, a non-"100" code or a missing code all show a single
		// placeholder row. Refresh and load-more stay available so the user can retry; when they
		// fail or find nothing, the rows already shown stay.
		case 0x03:
			if (adapterMyQuestion != null)
				break;
			showShortToast("该用户暂时没有提问过问题");
			myQuestionArrayList = placeholderList();
			adapterDataMyQuestion = myQuestionArrayList;
			adapterMyQuestion = new FarmerInfoAdapter(this, myQuestionArrayList,farmerName,farmerHeadImg);
			questionList.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

				@Override
				public void onRefresh() {

					pageNo = 1;
					updateFramerData();

				}

				@Override
				public void onLoadMore() {
					pageNo += 1;
					if(pageNo > totalPages){
						showShortToast("已经是最后一页");
						questionList.hideExtend();
					}else {
						updateFramerData();
					}

				}
			});
			questionList.setAdapter(adapterMyQuestion);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Positions are shifted twice, once into cpos and once more into adapterDataMyQuestion. So
	 * list position 2 opens row 0, while position 1 (cpos 0) does nothing. The chosen question's
	 * id is passed with inFlag 87.
	 */
	public void item(AdapterView<?> parent, View view,
			int position, long id) {
		int cpos = position - 1;
		if (cpos == 0) {

		} else {
			Bundle bundle = new Bundle();
			HotQuestionsListBean vo = adapterDataMyQuestion.get(cpos - 1);
			LL.i(vo.getQuestionId() + "");
			bundle.putString("id", vo.getQuestionId());
			bundle.putInt("inFlag", 87);
			startActivity(QuestionActivity.class, bundle);
		}
	}

	// Placeholder entry shown when the user has no questions
	private ArrayList<HotQuestionsListBean> placeholderList() {
		ArrayList<HotQuestionsListBean> list = new ArrayList<HotQuestionsListBean>();
		HotQuestionsListBean hotQuestionsListBean = new HotQuestionsListBean();
		hotQuestionsListBean.setAskerHeadImg("");
		hotQuestionsListBean.setAskerName("");
		hotQuestionsListBean.setLocation("");
		hotQuestionsListBean.setQuestionId("");
		hotQuestionsListBean.setSpecie("");
		hotQuestionsListBean.setAnswerCount("");
		hotQuestionsListBean.setTitle("");
		hotQuestionsListBean.setQuestionCreateTime("1");
		list.add(hotQuestionsListBean);
		return list;
	}
}
