/*
 * Shows the questions one expert has answered, as a paged list that can be refreshed and extended.
 * A uuid from the starting intent picks the expert. bindingData and updateData each fetch one page
 * through ServersMessage on a worker thread, parse the reply with transQuestionJson, and store the
 * rows and page totals in fields. Each then sends a Message whose what code tells receptionMessage
 * on the UI thread how to apply them: 8 installs the first page in a new adapter, 4 replaces the
 * rows after a refresh, 5 appends a further page, and 3 just ends the refresh or load-more. A
 * tapped row opens QuestionActivity with that question's uuid.
 */
package com.cloud.grow.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.adapter.ListExpertQuestionAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.bean.ExpertsQuestionsListBean;
import com.cloud.grow.bean.FarmerBean;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 专家解答列表
 */
public class ExpertSolveActivity extends TempHandlerActivity {

	@ViewInject(click = "click",id = R.id.ib_expertsolve_topBack)
	private TextView back;
	
    /**
     * Expert uuid read from the intent in initialized; every request sends it together with the
     * current page.
     */
    private String uuid;
    /**
     * Rows of the latest parsed page, written on the worker thread before the message is sent and
     * read later by receptionMessage; it is null when the page had no rows.
     */
    private ArrayList<ExpertsQuestionsListBean> expertsQuestionArrayList = new ArrayList<ExpertsQuestionsListBean>();
    /**
     * Rows behind the list as shown; item indexes into it, and a load-more appends to it.
     */
    private ArrayList<ExpertsQuestionsListBean> adapterData = new ArrayList<ExpertsQuestionsListBean>();
    private ListExpertQuestionAdapter adapter;
	@ViewInject(id = R.id.listquestion_expertsolve,itemClick ="item")
    private ExtendListView listquestion_experts;
	
    /**
     * One-based page number sent with each request; a refresh sets it back to 1 and a load-more
     * raises it.
     */
    private int page = 1;
    /**
     * Page size and record count are taken from each reply's pageSize and totalRecords; totalPages
     * is derived from them and bounds load-more.
     */
    private int maxpageSize = 0;
    private int totalPages = 0;
    private int totalRecords = 0;


	@Override
	protected int getLayoutID() {
		return R.layout.activity_expertsolve;
	}

	/**
	 * Click handler bound by ViewInject to the back button, which closes the screen.
	 */
	public void click(View c){
		switch (c.getId()) {
		case R.id.ib_expertsolve_topBack:
			finish();
			break;
		}
	}
	@Override
	protected void setupViews() {
		// Placeholder adapter, so a refresh after a first load with no rows has one to fill.
		adapter = new ListExpertQuestionAdapter(this, adapterData);
		listquestion_experts.setAdapter(adapter);
	}

	@Override
	protected void initialized() {
        uuid = getIntent().getStringExtra("uuid");//接收传递过来的id
        // Pull-to-refresh reloads from page 1; load-more asks for the next page only while that
        // page does not pass totalPages.
        listquestion_experts.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset before updateData so the reply is tagged 4 and replaces the rows instead
				// of appending to them.
				page = 1;
				updateData();
			}
			
			@Override
			public void onLoadMore() {
				// The page is raised before the check, so past the last page it stays above
				// totalPages until a refresh sets it back to 1.
				page = page + 1;
				// With totalPages 3 and page at 3, load-more makes page 4, shows the last-page
				// toast and fetches nothing.
				if(page > totalPages){
					showShortToast("已经是最后一页");
					listquestion_experts.hideExtend();
				}else{
					updateData();
				}
			}
		});
	}

	/**
	 * Loads the first page on a worker thread; unlike updateData it reports success as 8, and
	 * receptionMessage's default case ignores a message left at what 0.
	 */
	@Override
	protected void bindingData() {
        //获取sever数据
        startThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    mMesg = ((GrowApplication) appContext).getServersMsgInstance();
                    if(mMesg != null) {
                        // Blocking network call, kept off the UI thread by startThread; the reply
                        // is parsed as a JSON object carrying code and data.
                        String result = ((ServersMessage)mMesg).sendExpertDetail_Question(uuid, String.valueOf(page)); //获取专家详情接口
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.has("code")) {
                        	
                            // Only code "100" counts as success. Any other code, or no code at
                            // all, sends 3.
                            if(jsonObject.getString("code").equals("100")) {
                            	
                                //获取专家在线问诊列表
                                String data = jsonObject.getString("data");
                                JSONObject jsonpageData = new JSONObject(data);
                                // data holds queryList, the page rows as a JSON array string,
                                // beside the pageSize and totalRecords counts.
                                String pageData = jsonpageData.getString("queryList");
                                maxpageSize = Integer.parseInt(jsonpageData.getString("pageSize"));
                                totalRecords = Integer.parseInt(jsonpageData.getString("totalRecords"));

                                expertsQuestionArrayList = transQuestionJson(pageData);
                                // Page count is records divided by page size, rounded up, for
                                // example 25 or 30 records at 10 per page give 3 pages. A page size
                                // of zero throws here, and the message goes out with what 0.
                                totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;

                                if(expertsQuestionArrayList != null && expertsQuestionArrayList.size() >= 0) {
                                    //如果获取此貌专家解答不为空
                                    adapterData = expertsQuestionArrayList;
                                    msg.what = 8;
                                } else{
                                    msg.what = 3;
                                }
                            }else{

                                msg.what = 3;
                            }

                        }else{

                            msg.what = 3;
                        }

                    }else{

                        msg.what = NETWORK_NULL;
                    }

                }catch(Exception e) {
                    ERR.printStackTrace(e);
                }

                // The result is sent only when uIHandler is set; otherwise it is dropped.
                if(uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
	}
	
	/**
	 * 刷新
	 */
	private void updateData(){
		
		// Fetches the current page for a refresh or load-more. The reply is parsed as in
		// bindingData but tagged 4 for page 1 and 5 for later pages, so receptionMessage knows
		// whether to replace or append.
		startThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// If parsing fails, or there is no reply, msg.what is 3 and the refresh or
					// load-more still ends.
					Message msg = new Message();
					mMesg = ((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg != null) {
						String result = ((ServersMessage)mMesg).sendExpertDetail_Question(uuid, String.valueOf(page));
						// The inner try turns any parse error into 3 so the list's refresh state
						// is still cleared; the outer catch covers the rest.
						try{
							JSONObject jsonObject = new JSONObject(result);

							if(jsonObject.has("code")){
								if(jsonObject.getString("code").equals("100")){
									//获取专家在线问诊列表
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(data);
									String pageData = jsonpageData.getString("queryList");
	                                maxpageSize = Integer.parseInt(jsonpageData.getString("pageSize"));
	                                totalRecords = Integer.parseInt(jsonpageData.getString("totalRecords"));
									expertsQuestionArrayList = transQuestionJson(pageData);
									totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;

									if (expertsQuestionArrayList != null
											&& expertsQuestionArrayList.size() >= 0) {//  .size()为0也是获取数据！
										//如果获取此貌专家解答不为空
										if(page == 1){
											msg.what = 4;
										}else{
											msg.what = 5;
										}
										
									} else {
										msg.what = 3;
									}
								}else{
									msg.what = 3;
								}
							}else{
								msg.what = 3;
							}
						}catch(Exception e){
							
							e.printStackTrace();
							msg.what = 3;
						}
					}else{
						msg.what = NETWORK_NULL;
					}
					if(uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
		});
		
		
	}
	
	/**
	 * Json解析--专家在线问诊列表数据
	 *
	 * @param datas
	 * @return
	 */
    private ArrayList<ExpertsQuestionsListBean> transQuestionJson(String datas) {
        // Builds one bean per array element; a key absent from an element leaves that field unset.
        // An empty array, or a parse error before any row is added, gives null rather than an
        // empty list, and a parse error mid-array keeps the rows already added.
        ArrayList<ExpertsQuestionsListBean> list = new ArrayList<>();

        try {

            JSONArray array = new JSONArray(datas);

            if(array == null || array.length() < 1){
                return null;
            }

            for(int i = 0; i < array.length(); i++) {

                ExpertsQuestionsListBean expertsQuestionsListBean = new ExpertsQuestionsListBean();

                JSONObject object = array.getJSONObject(i);
                if(object.has("questionUUID")){
                    expertsQuestionsListBean.setQuestionUUID(object.getString("questionUUID"));//问题uuid
                }
                if(object.has("answerNum")){
                    expertsQuestionsListBean.setAnswerNum(object.getString("answerNum"));//问题解答人数
                }
                if(object.has("specie")) {
                    expertsQuestionsListBean.setSpecie(object.getString("specie"));//问题种类
                }
                if(object.has("title")){
                    expertsQuestionsListBean.setQuestionTitle(object.getString("title"));//问题标题
                }
                if(object.has("location")) {
                    expertsQuestionsListBean.setQuestionLocation(object.getString("location"));//问题地址标签
                }
                //农民信息
                if(object.has("askerUUID")){
                    expertsQuestionsListBean.setFarmer_uuid(object.getString("askerUUID"));//问题提问者uuid
                }
                if(object.has("askerName")){
                    expertsQuestionsListBean.setFarmer_name(object.getString("askerName"));//问题提问者name
                }
                if(object.has("askerHeadImg")){
                    expertsQuestionsListBean.setFarmer_headImg(object.getString("askerHeadImg"));//问题提问者头像Url
                }
                // createTime is trimmed and converted by StringTool.convertTime before it is
                // stored.
                if(object.has("createTime")){
                    //转换时间类型
                    expertsQuestionsListBean.setQuestionCreatTime(StringTool.convertTime(object.getString("createTime").trim()));
                }
                // extend is a JSON array of strings, each itself a JSON object, and only image
                // entries become URLs. For example, entries with contentType 2 and content a.jpg,
                // and with contentType 1, add just a.jpg to listImgUrl.
                if(object.has("extend")){
                    //处理extend
                    JSONArray jsonArray = new JSONArray(object.getString("extend"));
                    for(int j = 0; j < jsonArray.length(); j++) {
                        String imgUrl = jsonArray.getString(j);
                        // transListImgUrlJson returns an empty string for non-image or unparsable
                        // entries, so those are skipped; it runs twice for each entry that is
                        // kept.
                        if(imgUrl != null && !"".equals(transListImgUrlJson(imgUrl))){
                            expertsQuestionsListBean.listImgUrl.add(transListImgUrlJson(imgUrl));//问题任务照片地址列表
                        }
                    }
                }
                list.add(expertsQuestionsListBean);
            }
        } catch(JSONException e) {

            LL.i("JSONException:" + e.toString());
            ERR.printStackTrace(e);
        }
        if(list == null || list.size() <= 0) {
            list = null;
        }

        return list;
    }
    
    /**
     * Returns content when contentType is the string 2, and an empty string otherwise, including
     * when the entry is not valid JSON.
     */
    private String transListImgUrlJson(String datas){
    	String url = "";
    	try {
			JSONObject object = new JSONObject(datas);
			if(object.has("contentType") && "2".equals(object.getString("contentType"))){
				url = object.getString("content");
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
  
    	
    	return url;
    }
    
    
    /**
     * Maps uuid, name and headImg onto a new FarmerBean; if parsing fails the bean is still
     * returned, with no fields set.
     */
    private FarmerBean transFarmerJson(String datas) {
        FarmerBean farmerBean = null;
        try {
            farmerBean = new FarmerBean();

            JSONObject object = new JSONObject(datas);

            if(object.has("uuid")){
                farmerBean.setFarmer_uuid(object.getString("uuid"));
            }

            if(object.has("name")) {
                farmerBean.setFarmer_name(object.getString("name"));
            }

            if(object.has("headImg")){
                farmerBean.setFarmer_headImg(object.getString("headImg"));
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }

        return farmerBean;
    }
    

	/**
	 * Runs on the UI thread with the codes set by the two loaders and applies the stored rows to
	 * the list.
	 */
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 4:
			// A refresh result replaces the shown rows through setData.
			adapterData = expertsQuestionArrayList;
			adapter.setData(adapterData);

			listquestion_experts.hideExtend();
			break;
		case 5:
			// Load-more appends to the list the adapter already shows, then notifies it.
			adapterData.addAll(expertsQuestionArrayList);
			adapter.notifyDataSetChanged();
			listquestion_experts.hideExtend();
			break;
		case 8:
			LL.i("该专家解答的问题----"+expertsQuestionArrayList.toString());
			// Replaces the adapter made in setupViews with one over the first page.
			adapter = new ListExpertQuestionAdapter(this,expertsQuestionArrayList);
			listquestion_experts.setAdapter(adapter);
			break;
		case NETWORK_NULL:
			// Sent when getServersMsgInstance returns null; only a toast is shown.
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			// No page came (an error or an empty page): the refresh or load-more ends.
			listquestion_experts.hideExtend();
			break;

		default:
			break;
		}
	}
	
	public void item(AdapterView<?> parent, View view, int position, long id){
		Bundle bundle = new Bundle();
		// position is shifted down by one before indexing adapterData, so position 1 opens the
		// first row.
		ExpertsQuestionsListBean vo = adapterData.get(position-1);
		LL.i(""+vo.getQuestionUUID());
		// QuestionActivity receives the question uuid under the key id.
		bundle.putString("id",vo.getQuestionUUID());
		bundle.putInt("inFlag", 86);//代表是来自专家解答列表界面的点击事件进入到问题详情界面
		startActivity(QuestionActivity.class,bundle);
	}
	
	
	@Override
	public void defaultFinish() {
		
		// Adds nothing to the base class behaviour.
		super.defaultFinish();
	}

}
