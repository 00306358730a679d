/*
 * Shows one expert's profile, selected by the "uuid" intent extra, together with up to three
 * questions that expert answered, and lets a logged-in user follow, unfollow or ask that expert.
 * bindingData starts two background requests at once, one for the profile and one for the question
 * list. Each parses its JSON reply into fields and sends a Message code to uIHandler, and
 * receptionMessage then updates the views on the UI thread. Following and unfollowing use the same
 * pattern through focusExpert and canclefocusExpert, and the success cases flip expert_attention
 * and swap the two follow buttons.
 */
package com.cloud.grow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.adapter.ListExpertQuestionAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.bean.ExpertsQuestionsListBean;
import com.cloud.grow.bean.FarmerBean;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.cloud.grow.widget.FocusBtn;
import com.cloud.grow.widget.HasFocusBtn;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendSrollListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility") public class ExpertsDetailActivity extends TempHandlerActivity {
	
	/**
	 * Message codes for the follow and unfollow replies and for an empty question list, all
	 * handled in receptionMessage. The profile and list threads instead use the literal codes 1, 3
	 * and 8.
	 */
	protected static final short FOCUSE_WIN = 17;
	protected static final short FOCUSE_ERR = 18;
	protected static final short CANCLEFOCUSE_WIN = 19;
	protected static final short CANCLEFOCUSE_ERR = 20;
	protected static final short LIST_ERR = 21;
	
	@ViewInject(id = R.id.ib_expertdatail_topBack, click = "click")
	private TextView back;
	@ViewInject(id = R.id.ib_expertdatail_share, click = "click") 
	private Button btnShare;
	
	@ViewInject(id = R.id.expertdetail_img1) 
	private MyNetWorkOmageView headImg;
	@ViewInject(id = R.id.expertdetail_name) 
	private TextView name;
	@ViewInject(id = R.id.expertdetail_professional)
	private TextView professional;
	@ViewInject(id = R.id.expertdetail_unit) 
	private TextView unit;
	@ViewInject(id = R.id.expertdetail_answerNum)
	private TextView answerNum;
	@ViewInject(id = R.id.expertdetail_satisfaction) 
	private TextView satisfactionRate;
	@ViewInject(id = R.id.expertdetail_good) 
	private TextView good;
	@ViewInject(id = R.id.expertdetail_jianjie_content) 
	private TextView jianjie_content;
	@ViewInject(id = R.id.expertdetail_drop) 
	private ImageView drop_img;
	@ViewInject(id = R.id.listquestion_expertsdetail, itemClick = "item") 
	private ExtendSrollListView listquestion_experts;
	@ViewInject(id = R.id.expertdatail_sc) 
	private static ScrollView scrollView;
	@ViewInject(id = R.id.btn_bottom_tiwen) 
	private Button bottom_height;
	@ViewInject(id = R.id.rl_expert_introduction,click = "click") 
	private RelativeLayout jianjie_introduction;
	@ViewInject(id = R.id.rl_expertdatail_title) 
	private RelativeLayout toprl_height;
	@ViewInject(id = R.id.rl_detail) 
	private RelativeLayout rl_height;
	@ViewInject(id = R.id.expertdetail_solve_all,click = "click") 
	private TextView solveAll;
	@ViewInject(id = R.id.focus_btn,click = "click") 
	private FocusBtn focusBtn;
	@ViewInject(id = R.id.myfocus_btn,click = "click") 
	private HasFocusBtn hasFocusBtn;
	@ViewInject(id = R.id.btn_bottom_tiwen,click = "click") 
	private Button btnAsk;
	
	/**
	 * Expert id read from the intent in bindingData; every server request and every screen opened
	 * from here is keyed by it.
	 */
	private String uuid;
	/**
	 * Profile fields written by the profile thread before it sends code 1, then read by
	 * setPageDate on the UI thread; a key missing from the reply leaves its field null.
	 */
	private String expert_name;
	private String expert_head_img;
	private String expert_professional;
	private String expert_answerNum;
	private String expert_satisfactionRate;
	private String expert_company;
	private String expert_department;
	private String expert_spacie;
	private String expert_detailInfo;
	private String expert_attention;
	
	
	/**
	 * Replaced by the list thread with the parsed questions (at most three); adapterData points at
	 * the same list after a successful load.
	 */
	private ArrayList<ExpertsQuestionsListBean> expertsQuestionArrayList = new ArrayList<ExpertsQuestionsListBean>();
	private ListExpertQuestionAdapter adapter;
	/*专家回答问题列表*/
	private ArrayList<ExpertsQuestionsListBean> adapterData = new ArrayList<ExpertsQuestionsListBean>();
	
	/**
	 * "1" means the introduction is collapsed to 4 lines and "0" means expanded to 20 lines; the
	 * first tap on the introduction row therefore expands it.
	 */
	private String dropFlag = "1";
	/**
	 * Sent as the page number of the question request; this screen only ever asks for page 1.
	 * totalPages keeps the page count the server sends.
	 */
	private int page = 1;
	private int totalPages = 0;
	@Override protected int getLayoutID() {
		return R.layout.activity_expertdetails;
	}

	/**
	 * Dispatches every view registered with click = "click". The follow button posts a request
	 * straight away, while the followed button first asks for confirmation through showDialog.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_expertdatail_topBack:
			finish();
			break;
		
		case R.id.focus_btn:
			focusExpert();
			break;
			
		case R.id.myfocus_btn:
			showDialog();
			break;

		case R.id.rl_expert_introduction:
			if (dropFlag.equals("1")) {
				drop_img.setBackgroundResource(R.drawable.ic_xiala);
				jianjie_content.setMaxLines(20);
				dropFlag = "0";
				
			} else if (dropFlag.equals("0")) {
				drop_img.setBackgroundResource(R.drawable.ic_shangla);
				jianjie_content.setMaxLines(4);
				dropFlag = "1";
			} 
			break;
			
		case R.id.expertdetail_solve_all:   //查看专家解答的全部问题
			Intent intent = new Intent(getApplicationContext(),ExpertSolveActivity.class);
			intent.putExtra("uuid", uuid);
			startActivity(intent);
			break;
			
		case R.id.btn_bottom_tiwen:
			Bundle bundle = new Bundle();
			bundle.putString("expertuid", uuid);
			bundle.putInt("inFlag", 84);
			startActivity(PutQuestionOneActivity.class, bundle);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void initialized() {
		
	}
	/**
	 * Confirmation before unfollowing. setCancelable(false) means the dialog can only be closed
	 * with its two buttons, and only the positive one sends the unfollow request.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("取消关注该专家?").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						canclefocusExpert();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * The ask button is shown only while the stored login state is true, so a guest cannot open
	 * the question form from here.
	 */
	@Override protected void setupViews() {
		if (appContext.getUserPreferencesInstance().getLoginState()) {
			btnAsk.setVisibility(View.VISIBLE);
		}else{
			btnAsk.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both requests run in parallel and may finish in either order; each posts its own message, so
	 * the profile and the list fill in independently.
	 */
	@Override protected void bindingData() {
		uuid = getIntent().getStringExtra("uuid");
		
		LL.i("uuid----"+uuid);
		
		startThread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// Any exception (network, JSON or cast) is only printed, and msg is still sent
				// with what left at its default 0.
				try {
			    	mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage)mMesg).
								sendExpertDetail(uuid);
						LL.i("专家详情------"+result);
						JSONObject jsonObject = new JSONObject(result); 
						// Only code "100" counts as success. Any other code, or a reply with no
						// code, posts 3, which receptionMessage does not handle, so the page stays
						// empty.
						if(jsonObject.has("code")){
							if (jsonObject.getString("code").equals("100")) {
								String data = jsonObject.getString("data");
								
								JSONObject jsonpageData = new JSONObject(data);
								if(jsonpageData.has("name")){
									expert_name = jsonpageData.getString("name");
								}
								if(jsonpageData.has("headImg")){
									expert_head_img = jsonpageData.getString("headImg");
								}
								
								if(jsonpageData.has("professional")){
									expert_professional = jsonpageData.getString("professional");
								}
								if(jsonpageData.has("answerNum")){
									expert_answerNum = jsonpageData.getString("answerNum");
								}
								
								if(jsonpageData.has("satisfactionRate")){
									expert_satisfactionRate = jsonpageData.getString("satisfactionRate");
								}
								
								if(jsonpageData.has("company")){
									expert_company = jsonpageData.getString("company");
								}
								
								if(jsonpageData.has("department")){
									expert_department = jsonpageData.getString("department");
								}
								
								if(jsonpageData.has("detailInfo")){
									expert_detailInfo = jsonpageData.getString("detailInfo");
								}
								
								if(jsonpageData.has("attention")){
									expert_attention = jsonpageData.getString("attention");
								}
								
								// speciesList is flattened into one display string by
								// transSpiceJson, which may return null.
								if(jsonpageData.has("speciesList")){
									expert_spacie = transSpiceJson(jsonpageData.getString("speciesList"));
								}
								
								// Every field must be assigned before the message is sent, because
								// setPageDate reads them on the UI thread as soon as code 1
								// arrives.
								msg.what = 1;
							}else{
								msg.what = 3;
							}
						}else{
							msg.what = 3;
						}
					}else{
						msg.what = NETWORK_NULL;
					}
			    } catch (Exception e) {
					e.printStackTrace();
			    }
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
		// Question list load. The reply's data holds queryList, the items, and totalPages, which
		// is kept in totalPages.
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
			    	mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage)mMesg).
								sendExpertDetail_Question(uuid,String.valueOf(page)); //专家回答的问题
						JSONObject jsonObject = new JSONObject(result); 
						if(jsonObject.has("code")){
							if (jsonObject.getString("code").equals("100")) {
								
								String data = jsonObject.getString("data");
								
								JSONObject jsonpageData = new JSONObject(data);
								String pageData = jsonpageData.getString("queryList");
								// parseInt throws if totalPages is missing or not numeric. The
								// catch below then posts an unset message and no list is shown.
								totalPages= Integer.parseInt(jsonpageData
										.getString("totalPages"));
								expertsQuestionArrayList = transQuestionJson(pageData);
								// transQuestionJson returns null for an empty or unparseable
								// array, and that case posts LIST_ERR, which hides the "see all"
								// link.
								if (expertsQuestionArrayList == null
										|| expertsQuestionArrayList.size() < 0) {
									msg.what = LIST_ERR;
								} else {
									
									// adapterData is the list item() indexes into, so it must
									// reference the same list the adapter was built from.
									adapterData=expertsQuestionArrayList; //将第一页数据绑定到适配器
									msg.what = 8;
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
			    } catch (Exception e) {
					ERR.printStackTrace(e);
			    }
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * 该专家回答问题的列表，取前三条
	 * @param datas 问题列表的json
	 * @return 问题列表，无数据时为null
	 */
	private ArrayList<ExpertsQuestionsListBean> transQuestionJson(String datas) {
		// Reads at most the first three entries. With fewer than three, getJSONObject throws at
		// the missing index, the catch ends the loop, and the list keeps the entries already
		// parsed. For example, two entries give a list of size 2.
		ArrayList<ExpertsQuestionsListBean> list = new ArrayList<ExpertsQuestionsListBean>();
		try {
			JSONArray array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return null;
			}

			// A fixed cap of three, independent of array.length().
			int count = 3;
			for (int i = 0; i < count; i++) {
				ExpertsQuestionsListBean expertsQuestionsListBean = new ExpertsQuestionsListBean();
				JSONObject object = array.getJSONObject(i);
				if (object.has("questionUUID")) {
					expertsQuestionsListBean.setQuestionUUID(object.getString("questionUUID"));
				}
				if (object.has("answerCount")) {
					expertsQuestionsListBean.setAnswerNum(object.getString("answerCount"));
				}
				if (object.has("specie")) {
					expertsQuestionsListBean.setSpecie(object.getString("specie"));
				}
				if (object.has("title")) {
					expertsQuestionsListBean.setQuestionTitle(object.getString("title"));
				}
				if (object.has("location")) {
					expertsQuestionsListBean.setQuestionLocation(object.getString("location"));
				}
				if (object.has("askerUUID")) {
					expertsQuestionsListBean.setFarmer_uuid(object.getString("askerUUID"));
				}
				if (object.has("askerName")) {
					expertsQuestionsListBean.setFarmer_name(object.getString("askerName"));
				}
				if (object.has("askerHeadImg")) {
					expertsQuestionsListBean.setFarmer_headImg(object.getString("askerHeadImg"));
				}
				if (object.has("createTime")) {
					expertsQuestionsListBean.setQuestionCreatTime(StringTool.convertTime(object.getString("createTime").trim()));
				}
				if (object.has("extend")) {
					JSONArray jsonArray = new JSONArray ((object.getString("extend")));
					for (int j = 0; j < jsonArray.length(); j++) {
						String imgUrl = jsonArray.getString(j);
						// Each extend entry is itself a JSON object. Only entries for which
						// transListImgUrlJson returns a non-empty URL are kept, so other content
						// types are skipped.
						if (imgUrl != null && !"".equals(transListImgUrlJson(imgUrl))) {
							expertsQuestionsListBean.listImgUrl.add(transListImgUrlJson(imgUrl));
						}
					}
				}
				list.add(expertsQuestionsListBean);
			}
		} catch (JSONException e) {
			LL.i("JSONException:" + e.toString());
			ERR.printStackTrace(e);
		}
		// An empty result becomes null, which the caller maps to LIST_ERR.
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
		
	}
	/**
	 * Returns the entry's content only when contentType is "2". Otherwise, or when the text is not
	 * valid JSON, it returns an empty string, which transQuestionJson treats as "no image".
	 */
	private String transListImgUrlJson(String datas){
		String url = "";
		try {
			JSONObject object = new JSONObject(datas);
			if(object.has("contentType")){
				if("2".equals(object.getString("contentType"))){
					url = object.getString("content");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	/**
	 * 用户信息
	 */
	private FarmerBean transFarmerJson(String datas) {
		// The bean is created before parsing, so malformed input still returns a bean, with only
		// the fields read before the failure set.
		FarmerBean farmerBean = null;
		try {
			farmerBean = new FarmerBean();
			JSONObject object = new JSONObject(datas);
			if(object.has("uuid")){
				farmerBean.setFarmer_uuid(object.getString("uuid"));
			}
			if(object.has("name")){
				farmerBean.setFarmer_name(object.getString("name"));
			}
			if(object.has("headImg")){
				farmerBean.setFarmer_headImg(object.getString("headImg"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return farmerBean;
	}
	/**
	 * 擅长作物list
	 */
	private String transSpiceJson(String datas) {
		// Joins the non-empty species names, skipping the literal text "null", with "、" and
		// appends "等". For example, [{"specie":"A"},{"specie":""},{"specie":"B"}] gives "A、B等". It
		// returns null when the array is empty or no name survives.
		String spiceString = "";
		try {
			JSONArray array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return null;
			}
			
			int count = array.length();
			
			for (int i = 0; i < count; i++) {
				JSONObject object = array.getJSONObject(i);
				
				if (object.has("specie")) {
					// A JSONException partway through keeps the names joined so far, and they are
					// still returned with the suffix.
					if (!"".equals(object.getString("specie"))&&!"null".equals(object.getString("specie"))) {
						if (spiceString.equals("")) {
							spiceString=spiceString+object.getString("specie");
						}else{
							spiceString=spiceString+"、"+object.getString("specie");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!spiceString.equals("")) {
			return spiceString + "等";
		} 
		return null;
		
	}
	/**
	 * 设置数据
	 */
	private void setPageDate() {
		// Called only on code 1. Fields that are null or empty leave their views as the layout set
		// them, except the rate and the drop arrow, which have explicit else branches.
		if(PubUtil.isNotEmptyString(expert_head_img)){
			// The image loader is initialised on each call before the head image is displayed.
			PubUtil.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			PubUtil.imageLoader.displayImage(PubUtil.parseChineseUrl(expert_head_img),
					headImg,PubUtil.options_h);
		}
		
		if(PubUtil.isNotEmptyString(expert_name)){
			name.setText(expert_name);
		}
		
		if(PubUtil.isNotEmptyString(expert_professional)){
			professional.setText(expert_professional);
		}
		
		// Company, department and professional title are concatenated with no separator, so "A",
		// "B" and "C" show as "ABC". The unit view is set only if at least one of them is present.
		String unitText = "";
		
		if(PubUtil.isNotEmptyString(expert_company)){
			unitText += expert_company ;
		}
		if(PubUtil.isNotEmptyString(expert_department)){
			unitText += expert_department ;
		}
		if(PubUtil.isNotEmptyString(expert_professional)){
			unitText += expert_professional;
		}
		if(PubUtil.isNotEmptyString(unitText)){
			unit.setText(unitText);
		}
		
		if(PubUtil.isNotEmptyString(expert_answerNum)){
			answerNum.setText("已解答" + expert_answerNum);
		}
		
		
		if(PubUtil.isNotEmptyString(expert_satisfactionRate)){
			// The server value is treated as a fraction and scaled to a percentage: "0.95" becomes
			// 95.0 before formatting. A non-numeric value makes parseFloat throw on the UI thread.
			float rate = Float.parseFloat(expert_satisfactionRate)*100;
			
			DecimalFormat decimalFormat = new DecimalFormat(""); 
            String rateText = decimalFormat.format(rate);
			satisfactionRate.setText("满意度"+rateText+"%");
		}else{
			satisfactionRate.setText("满意度");
		}
		
		
		if(PubUtil.isNotEmptyString(expert_spacie)){
			
			good.setText("专家擅长作物：" + expert_spacie);
		}
		
		if(PubUtil.isNotEmptyString(expert_detailInfo)){
			jianjie_content.setText(expert_detailInfo);
		}else{
			drop_img.setVisibility(View.GONE);
		}
		
		// Only the exact strings "true" and "false" choose a button. Any other value leaves both
		// buttons at their layout visibility.
		if("true".equals(expert_attention)){
			hasFocusBtn.setVisibility(View.VISIBLE);
			focusBtn.setVisibility(View.GONE);
		}else if("false".equals(expert_attention)){
			focusBtn.setVisibility(View.VISIBLE);
			hasFocusBtn.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Runs on the UI thread for every code posted by the worker threads. Codes 3 and 0 fall
	 * through to default and change nothing.
	 */
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			setPageDate();
			break;

		case 8:
			// transQuestionJson caps the list at three, so the "see all" link appears only when
			// exactly three questions were parsed.
			int expert_questionSize = expertsQuestionArrayList.size();
			if(expert_questionSize >=3){
				checkbtnShow(true);
			}else{
				checkbtnShow(false);
			}
			LL.i("该专家解答的问题----"+expertsQuestionArrayList.toString());
			adapter = new ListExpertQuestionAdapter(this,expertsQuestionArrayList);
			listquestion_experts.setAdapter(adapter);
			break;
		// The success cases update expert_attention along with the buttons, so the state stays in
		// line with what setPageDate would show.
		case FOCUSE_WIN :
			showShortToast("关注成功");
			expert_attention = "true";
			focusBtn.setVisibility(View.GONE);
			hasFocusBtn.setVisibility(View.VISIBLE);
			break;
		case FOCUSE_ERR :
			showShortToast("关注失败");
			break;
		case CANCLEFOCUSE_WIN :
			showShortToast("取消关注成功");
			expert_attention = "false";
			hasFocusBtn.setVisibility(View.GONE);
			focusBtn.setVisibility(View.VISIBLE);
			
			break;
		case CANCLEFOCUSE_ERR :
			showShortToast("取消失败");
			break;
		case LIST_ERR :
			checkbtnShow(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows or hides the link that opens the expert's full answered-question list.
	 */
	private void checkbtnShow(boolean flag){
		if(flag){
			solveAll.setVisibility(View.VISIBLE);
		}else{
			solveAll.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Posts FOCUSE_WIN only when the reply's code is "100". A missing server instance, a different
	 * code or no code posts FOCUSE_ERR.
	 */
	public void focusExpert() {
		startThread(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendFocusedExpert(uuid);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									msg.what = FOCUSE_WIN;
								} else {
									msg.what = FOCUSE_ERR;
								}
							} else {
								msg.what = FOCUSE_ERR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.what = FOCUSE_ERR;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Mirrors focusExpert for unfollowing and posts CANCLEFOCUSE_WIN or CANCLEFOCUSE_ERR under the
	 * same rules.
	 */
	public void canclefocusExpert() {
		startThread(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg)
								.sendCancleFocusedExpert(uuid);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									msg.what = CANCLEFOCUSE_WIN;
								} else {
									msg.what = CANCLEFOCUSE_ERR;
								}
							} else {
								msg.what = CANCLEFOCUSE_ERR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.what = CANCLEFOCUSE_ERR;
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
	 * The row position is reduced by one before indexing adapterData, so the row at position 1
	 * opens adapterData[0]. The question's UUID is passed to QuestionActivity under "id".
	 */
	public void item(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		ExpertsQuestionsListBean vo = adapterData.get(position - 1);
		LL.i(""+vo.getQuestionUUID());
		bundle.putString("id", vo.getQuestionUUID());
		bundle.putInt("inFlag", 86);
		startActivity(QuestionActivity.class, bundle);
	}
}
