/*
 * Shows two paged lists in one ExtendListView: questions the user asked and questions the user
 * collected, chosen with two radio tabs. Each fetch runs on a worker thread through startThread
 * and sends a ServersMessage request with the current pageNo. It parses the JSON reply (code
 * "100", then data with pageIndex, totalPages and pageDatas), stores the parsed list in a field,
 * and posts a Message whose what code tells receptionMessage how to apply that list on the UI
 * side. pageNo and totalPages are shared by both tabs and by every worker. The first page of a tab
 * (the _WIN codes) installs a new adapter and refresh listener, and later refresh or load-more
 * messages reuse that adapter, so they rely on the matching _WIN having been handled first.
 */
package com.cloud.grow.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.adapter.CollectionQuestionAdapter;
import com.cloud.grow.adapter.MyQuestionListAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.MyQuestionOrAnswerBean;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes 17 to 24 are handled in receptionMessage. Code 3 marks a rejected or unusable reply and
 * only hides the list's refresh or load-more indicator. NETWORK_NULL is inherited, not declared
 * here.
 */
public class QuestionListActivity extends BaseHandlerActivity {
	
	/** 刷新收藏问题*/
	private static final short COLLECTIONREFRESH = 17;
	/** 加载收藏问题*/
	private static final short COLLECTIONLOADMORE = 18;
	/** 刷新我的问题*/
	private static final short MYQUESTIONREFRESH = 19;
	/** 加载我的问题*/
	private static final short MYQUESTIONLOADMORE = 20;
	/** 成功*/
	private static final short COLLECTION_WIN = 21;
	/** 成功*/
	private static final short MYQUESTION_WIN = 22;
	//我的提问按钮
	@ViewInject(id = R.id.rb_question_type_myquestion, click = "click")
	private RadioButton myQuestionBtn;
	
	//视图下划线 
	@ViewInject(id = R.id.v_question_type_myquestion)
	private View vlineMyQuestion;
	
	//我的收藏按钮
	@ViewInject(id = R.id.rb_question_type_collectionquestion, click = "click")
	private RadioButton myCollectionBtn;
	
	//视图下划线 
	@ViewInject(id = R.id.v_question_type_collection)
	private View vlinemyCollection;
	
	//提问列表
	@ViewInject(id = R.id.list_question, itemClick = "item")
	private ExtendListView questionList;
	
	//我的收藏数据集合
	private ArrayList<MyQuestionOrAnswerBean> myCollectionArrayList = new ArrayList<MyQuestionOrAnswerBean>();
	
	//我的提问数据集合
	private ArrayList<MyQuestionOrAnswerBean> adapterDataMyQuestion = new ArrayList<MyQuestionOrAnswerBean>();
	
	//我的问题适配器
	private MyQuestionListAdapter adapterMyQuestion;
	
	//我的收藏数据集合
	private ArrayList<MyQuestionOrAnswerBean> adapterDataCollection = new ArrayList<MyQuestionOrAnswerBean>();
	
	//我的收藏适配器
	private CollectionQuestionAdapter adapterCollection;
	//我的问题数据集合
	private ArrayList<MyQuestionOrAnswerBean> myQuestionArrayList = new ArrayList<MyQuestionOrAnswerBean>();
	//请求数据的页码
	private int pageNo=1;
	//总共页数
	private int totalPages=0;
	
	private String flag = "normal";
	
	/**
	 * True while the my-questions tab is active. It is set in updateLyt and read by item() to pick
	 * which data list and which bundle to use. It starts true because bindingData loads my
	 * questions first.
	 */
	private boolean isMe = true;
	
	//专家
	@ViewInject(id = R.id.bottomQuestion, click = "click")
	private RadioButton btn_question;    	
	//问答
	@ViewInject(id = R.id.bottomMeQuestion, click = "click")
	private RadioButton btn_questionAnswer;
	//首页
	@ViewInject(id = R.id.bottomHome, click = "click")
	private RadioButton btn_home;
	//意见反馈
	@ViewInject(id = R.id.bottomOpinion, click = "click")
	private RadioButton btn_idea;
	//个人信息
    @ViewInject(id = R.id.bottomMe, click = "click")
	private RadioButton btn_person;
    
	//取消收藏成功
	protected static final short CANCLECOLLECTION_WIN = 23;
	//取消收藏失败
	protected static final short CANCLECOLLECTION_ERR = 24;
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_listquestion;
	}
	
	/**
	 * Nothing is reloaded on resume, so the list keeps the rows from the last fetch.
	 */
	@Override
    protected void onResume() {
        super.onResume();
    }
	// 监听按钮点击
	public void click(View v){
        // Both tab cases reset pageNo to 1 before fetching, because pageNo is shared with the
        // other tab and the worker thread reads it when it builds the request.
        switch (v.getId()) {
        case R.id.rb_question_type_myquestion:
        	myQuestionArrayList = null;
        	// A fresh adapter is set at once so the other tab's rows are not shown while the
        	// request runs; the MYQUESTION_WIN handler later sets another adapter holding the
        	// loaded rows.
        	adapterMyQuestion = new MyQuestionListAdapter(QuestionListActivity.this, myQuestionArrayList);
        	questionList.setAdapter(adapterMyQuestion);
        	updateLyt("myquestion");
        	pageNo = 1;
        	getMyQuestionData();
            break;
            
        case R.id.rb_question_type_collectionquestion:
        	myCollectionArrayList = null;
        	adapterCollection = new CollectionQuestionAdapter(QuestionListActivity.this, myCollectionArrayList);
        	questionList.setAdapter(adapterCollection);
        	updateLyt("collectionquestion");
        	pageNo = 1;
        	getCollectionData();
            break;
        //首页
        case R.id.bottomHome:
            // Home, expert and personal-info navigation finish this activity, so back does not
            // return here. Feedback at the next case does not finish, so back returns to this
            // list.
            startActivity(HomeAcitivity.class);
            finish();
            break;
            //专家
        case R.id.bottomQuestion:
            startActivity(HotProblemActivity.class);
            finish();
            break;
            //意见反馈
        case R.id.bottomOpinion:
            startActivity(FeedBackActivity.class);
            break;
            //个人信息
        case R.id.bottomMe:
            startActivity(PersonActivity.class);
            finish();
            break;
        // bottomMeQuestion, the button for this screen, has no case and lands here doing nothing.
        default:
            break;
        }
	}
	
	
	//更新左右两个按钮
	private void updateLyt(String str){
		// Any string other than "myquestion" selects the collection tab. Both buttons' checked
		// states are set by hand, and the underline views swap between VISIBLE and INVISIBLE, so
		// the hidden underline keeps its layout space.
		if("myquestion".equals(str)){
			myQuestionBtn.setChecked(true);
			vlineMyQuestion.setVisibility(View.VISIBLE);
			myCollectionBtn.setChecked(false);
			vlinemyCollection.setVisibility(View.INVISIBLE);
			isMe = true;
		}else{
			myQuestionBtn.setChecked(false);
			vlineMyQuestion.setVisibility(View.INVISIBLE);
			myCollectionBtn.setChecked(true);
			vlinemyCollection.setVisibility(View.VISIBLE);
			isMe = false;
		}
		
	}

	@Override
	protected void initialized() {
		
	}
	@Override
	protected void setupViews() {
		//设置问答选中状态
		btn_questionAnswer.setChecked(true);
	}
	
	/**
	 * Loads my questions first, which matches isMe starting as true.
	 */
	@Override
	protected void bindingData() {
		getMyQuestionData();
	}
	/**
	 * 获取我的提问
	 */
	private void getMyQuestionData(){
		// The worker stores the parsed list in myQuestionArrayList before posting the message, and
		// receptionMessage reads that field on the UI thread. For a reply such as
		// {"code":"100","data":{"pageIndex":"1","totalPages":"3","pageDatas":[...]}}, pageNo
		// becomes 1 and totalPages becomes 3, which onLoadMore later checks against.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg=new Message();
					// The server instance is fetched from the application on every call. If it is
					// null, the request is skipped and the UI is told there is no network.
					mMesg=((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result=((ServersMessage)mMesg).sendMyQuestionList(String.valueOf(pageNo));
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.has("code")){
								String state=jsonObject.getString("code");
								if(state.equals("100")){
									// data is read as a string and parsed again as an object.
									// pageIndex and totalPages go through Integer.parseInt, so a
									// non-numeric value throws NumberFormatException, which the
									// outer catch handles without posting any message.
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									//当前页码
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									//总共页数
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									myQuestionArrayList=transMyQuestionJson(pageDatas);
									if(null!=myQuestionArrayList&&myQuestionArrayList.size()>=0){
										// MYQUESTION_WIN makes receptionMessage build a new
										// adapter and refresh listener; later pages go through
										// updateMyQuestionData instead.
										msg.what=MYQUESTION_WIN;
									}else{
										msg.what=3;
									}
								}else{
									//失败
									msg.what=3;
								}
								
							}else{
								//返回失败
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//网络没有连接
						msg.what=NETWORK_NULL;
					}
					// The message is posted only when the handler from the base class exists.
					if(uIHandler!=null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取我的收藏
	 */
	private void getCollectionData(){
		// Mirrors getMyQuestionData but calls sendCollectionQuestion, fills myCollectionArrayList
		// and posts COLLECTION_WIN.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg=new Message();
					mMesg=((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result=((ServersMessage)mMesg).sendCollectionQuestion(String.valueOf(pageNo));
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.has("code")){
								String state=jsonObject.getString("code");
								if(state.equals("100")){
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									//当前页码
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									//总共页数
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									myCollectionArrayList=transCollectionJson(pageDatas);
									if(null!=myCollectionArrayList&&myCollectionArrayList.size()>=0){
										msg.what=COLLECTION_WIN;
									}else{
										msg.what=3;
									}
								}else{
									//失败
									msg.what=3;
								}
								
							}else{
								//返回失败
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//网络没有连接
						msg.what=NETWORK_NULL;
					}
					if(uIHandler!=null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 更新我的提问
	 */
	protected void updateMyQuestionData() {
		// Sends the same request as getMyQuestionData but reports whether to replace or append.
		// After onLoadMore raises pageNo from 1 to 2 and the server answers pageIndex "2",
		// MYQUESTIONLOADMORE appends the rows. After a pull-to-refresh sets pageNo to 1,
		// MYQUESTIONREFRESH replaces them.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg=new Message();
					mMesg=((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result=((ServersMessage)mMesg).sendMyQuestionList(String.valueOf(pageNo));
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.has("code")){
								String state=jsonObject.getString("code");
								if(state.equals("100")){
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									//当前页码
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									//总共页数
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									myQuestionArrayList=transMyQuestionJson(pageDatas);
									if(null!=myQuestionArrayList&&myQuestionArrayList.size()>=0){
										// pageNo has already been overwritten by the server's
										// pageIndex here, so the page the server reports decides
										// between refresh and append.
										if(pageNo == 1){
											msg.what=MYQUESTIONREFRESH;
										}
										else{
											msg.what=MYQUESTIONLOADMORE;
										}
									}else{
										msg.what=3;
									}
								}else{
									//失败
									msg.what=3;
								}
								
							}else{
								//返回失败
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//网络没有连接
						msg.what=NETWORK_NULL;
					}
					if(uIHandler!=null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 刷新我的收藏
	 */
	protected void updateCollectionData() {
		// Collection counterpart of updateMyQuestionData: it fills myCollectionArrayList and posts
		// COLLECTIONREFRESH or COLLECTIONLOADMORE.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg=new Message();
					mMesg=((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result=((ServersMessage)mMesg).sendCollectionQuestion(String.valueOf(pageNo));
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.has("code")){
								String state=jsonObject.getString("code");
								if(state.equals("100")){
									String data=jsonObject.getString("data");
									JSONObject jsonpageData=new JSONObject(data);
									//当前页码
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));
									}
									//总共页数
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));
									}
									String pageDatas=jsonpageData.getString("pageDatas");
									myCollectionArrayList=transCollectionJson(pageDatas);
									if(null!=myCollectionArrayList&&myCollectionArrayList.size()>=0){
										// As in updateMyQuestionData, the server's pageIndex, now
										// held in pageNo, decides between replace and append.
										if(pageNo == 1){
											msg.what=COLLECTIONREFRESH;
										}
										else{
											msg.what=COLLECTIONLOADMORE;
										}
									}else{
										msg.what=3;
									}
								}else{
									//失败
									msg.what=3;
								}
								
							}else{
								//返回失败
								msg.what=3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//网络没有连接
						msg.what=NETWORK_NULL;
					}
					if(uIHandler!=null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 解析我的收藏
	 * @param datas
	 * @return
	 */
	private ArrayList<MyQuestionOrAnswerBean> transCollectionJson(String datas){
		// An empty pageDatas array yields an empty list. On a JSONException partway through, the
		// items parsed so far are kept, and if there are none, null is returned.
		ArrayList<MyQuestionOrAnswerBean> list=new ArrayList<MyQuestionOrAnswerBean>();
		try {
			JSONArray array=new JSONArray(datas);
			if(array!=null){
				int length=array.length();
				if(length>=1){
					for(int i=0;i<length;i++){
						MyQuestionOrAnswerBean myQuestionOrAnswerBean=new MyQuestionOrAnswerBean();
						// getJSONObject throws if an element is not an object, which ends the loop
						// at that element.
						JSONObject object=array.getJSONObject(i);
						// Each key is optional; a missing key leaves that bean field as the bean
						// sets it.
						if(object.has("title")){
							myQuestionOrAnswerBean.setQuestionTitle(object.getString("title"));
						}
						if(object.has("createTime")){
							myQuestionOrAnswerBean.setQuestionCreateTime(object.getString("createTime"));
						}
						if(object.has("specie")){
							myQuestionOrAnswerBean.setQuestionspecie(object.getString("specie"));
						}
						if(object.has("step")){
							myQuestionOrAnswerBean.setQuestionStep(object.getString("step"));
						}
						// questionUUID is what item() passes as "id" when a collected question is
						// opened.
						if(object.has("questionUUID")){
							myQuestionOrAnswerBean.setQuestionUUID(object.getString("questionUUID"));
						}
						list.add(myQuestionOrAnswerBean);
					}
				}else{
					return list;
				}
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(list!=null && list.size()>0){
			return list;
		}else{
			return null;
		}
	}
	
	/**
	 * 解析我的提问
	 * @param datas
	 * @return
	 */
	private ArrayList<MyQuestionOrAnswerBean> transMyQuestionJson(String datas){
		// Same return rules as transCollectionJson: empty input gives an empty list, and a parse
		// error keeps the items read before it.
		ArrayList<MyQuestionOrAnswerBean> list=new ArrayList<MyQuestionOrAnswerBean>();
		try {
			JSONArray array=new JSONArray(datas);
			if(array!=null){
				int length=array.length();
				if(length>=1){
					for(int i=0;i<length;i++){
						MyQuestionOrAnswerBean myQuestionOrAnswerBean=new MyQuestionOrAnswerBean();
						JSONObject object=array.getJSONObject(i);
						
						if(object.has("title")){
							myQuestionOrAnswerBean.setQuestionTitle(object.getString("title"));
						}
						// answerUUID is stored as the expert UUID, which item() forwards under the
						// key "UUID".
						if(object.has("answerUUID")){
							myQuestionOrAnswerBean.setExpertUUID(object.getString("answerUUID"));
						}
						
						if(object.has("createTime")){
							myQuestionOrAnswerBean.setQuestionCreateTime(object.getString("createTime"));
						}
						if(object.has("specie")){
							myQuestionOrAnswerBean.setQuestionspecie(object.getString("specie"));
						}
						if(object.has("questionUUID")){
							myQuestionOrAnswerBean.setQuestionUUID(object.getString("questionUUID"));
						}
						if(object.has("step")){
							myQuestionOrAnswerBean.setQuestionStep(object.getString("step"));
						}
						// askAnswers is read as a string and parsed again as an array. Only its
						// first entry is examined, and its speakerUUID is stored as the last
						// speaker; an empty array leaves that field unset.
						if(object.has("askAnswers")){//讲话人UUID
							JSONArray arrayAskAnswers=new JSONArray(object.getString("askAnswers"));
							int length2=arrayAskAnswers.length();
							if(length2>0){
								JSONObject objectone=arrayAskAnswers.getJSONObject(0);
								if(objectone.has("speakerUUID")){
									myQuestionOrAnswerBean.setLastSpeakerUuid(objectone.getString("speakerUUID"));
								}
							}
						}
						list.add(myQuestionOrAnswerBean);
					}
				}else{
					return list;
				}
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(list!=null && list.size()>0){
			return list;
		}else{
			return null;
		}
	}

	/**
	 * Runs on the handler's thread and applies what a worker stored in the list fields, chosen by
	 * msg.what.
	 */
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case COLLECTION_WIN:
			// adapterDataCollection now refers to the newly parsed list. COLLECTIONLOADMORE
			// appends to it, and item() and the cancel case index into it.
			adapterDataCollection = myCollectionArrayList;
    		adapterCollection = new CollectionQuestionAdapter(QuestionListActivity.this, myCollectionArrayList);
    		// The refresh listener is replaced whenever a tab's first page arrives, so
    		// pull-to-refresh and load-more act on whichever tab loaded last.
    		questionList.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                	pageNo = 1;
                    updateCollectionData();
                }
                @Override
                public void onLoadMore() {
                	// pageNo is raised before the check. With totalPages 3 and pageNo 3, pageNo
                	// becomes 4, which is greater than 3, so the user gets a last-page toast and
                	// no request is sent. The next refresh resets pageNo to 1.
                	pageNo++;
                    if(pageNo > totalPages){
                		showShortToast("已经是最后一页");
                		questionList.hideExtend();
                	}
                    else{
                    	updateCollectionData();
                    }
                }
            });
    		questionList.setAdapter(adapterCollection);
			break;
		case MYQUESTION_WIN:
			adapterDataMyQuestion = myQuestionArrayList;
    		adapterMyQuestion = new MyQuestionListAdapter(QuestionListActivity.this, myQuestionArrayList);
    		questionList.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
            		pageNo = 1;
                    updateMyQuestionData();
                }
                @Override
                public void onLoadMore() {
                    pageNo++;
                	if(pageNo > totalPages){
                		showShortToast("已经是最后一页");
                		questionList.hideExtend();
                	}
                	else{
                		updateMyQuestionData();
                	}
                }
            });
    		questionList.setAdapter(adapterMyQuestion);
			break;
		case COLLECTIONREFRESH:
			adapterDataCollection = myCollectionArrayList;
			// Refresh hands the newly parsed list to the adapter with setData, replacing the
			// earlier rows.
			adapterCollection.setData(adapterDataCollection);
			questionList.hideExtend();
			break;
		case COLLECTIONLOADMORE:
			// Load-more appends the new page to the list already shown and then notifies the
			// adapter.
			adapterDataCollection.addAll(myCollectionArrayList);
			adapterCollection.notifyDataSetChanged();
			questionList.hideExtend();
			break;
		case MYQUESTIONREFRESH:
			adapterDataMyQuestion = myQuestionArrayList;
			adapterMyQuestion.setData(adapterDataMyQuestion);
			questionList.hideExtend();
			break;
		case MYQUESTIONLOADMORE:
			adapterDataMyQuestion.addAll(myQuestionArrayList);
			adapterMyQuestion.notifyDataSetChanged();
			questionList.hideExtend();
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		// A rejected reply leaves the rows as they are and only closes the refresh or load-more
		// indicator.
		case 3:
			questionList.hideExtend();
			break;
		case CANCLECOLLECTION_WIN:
			// remove(int) removes by index, so the position given to cancleCollectionQuestion is
			// used directly as an index into adapterDataCollection.
			showShortToast("取消收藏成功");
			//刷新界面
			adapterDataCollection.remove(cancleCollectionPosition);
			adapterCollection.notifyDataSetChanged();
			questionList.invalidate();
			break;
		case CANCLECOLLECTION_ERR:
			showShortToast("取消收藏失败");
			break;	
		}
	}
	
	
	/**
	 * List positions are one ahead of data indices: tapping position 1 reads element 0 of the
	 * active tab's list.
	 */
	public void item(AdapterView<?> parent, View view, final int position,
			long id) {
		Bundle bundle = new Bundle();
		if(isMe){
			MyQuestionOrAnswerBean vo = adapterDataMyQuestion.get(position - 1);
			bundle.putString("id", vo.getQuestionUUID());
			// inFlag is 82 for the my-questions tab and 83 for the collection tab. Only the
			// my-questions branch also passes the step, the expert UUID and the creation time.
			bundle.putInt("inFlag", 82);
			bundle.putString("state", vo.getQuestionStep());
			bundle.putString("UUID", vo.getExpertUUID());
			//这个时间是提问时间
			bundle.putLong("longA", Long.valueOf(vo.getQuestionCreateTime()));
		}else{
			bundle.putString("id", adapterDataCollection.get(position - 1).getQuestionUUID());
			bundle.putInt("inFlag", 83);
		}
		startActivity(QuestionActivity.class, bundle);
	}
	
	//取消收藏的位置
	private int cancleCollectionPosition = 0;
	
	/**
	 * 取消收藏问题
	 */
	public void cancleCollectionQuestion(final String questionUUId,int position){
		// The position is stored before the thread starts so that the CANCLECOLLECTION_WIN case
		// can remove that row. Only one pending position is kept, and a later call replaces it.
		cancleCollectionPosition = position;
		startThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Message msg=new Message();
					mMesg=((GrowApplication)appContext).getServersMsgInstance();
					if(mMesg!=null){
						// Code "100" yields CANCLECOLLECTION_WIN. Any other code, a reply without
						// a code, or a missing server instance yields CANCLECOLLECTION_ERR.
						String result=((ServersMessage)mMesg).sendCancleCollectionQues(questionUUId);
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.has("code")){
								String state=jsonObject.getString("code");
								if(state.equals("100")){
									msg.what=CANCLECOLLECTION_WIN;
								}else{
									msg.what=CANCLECOLLECTION_ERR;
								}
							}else{
								//返回失败
								msg.what=CANCLECOLLECTION_ERR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//网络没有连接
						msg.what=CANCLECOLLECTION_ERR;
					}
					if(uIHandler!=null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
