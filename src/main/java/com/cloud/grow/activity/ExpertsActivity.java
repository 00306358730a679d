/*
 * Lists experts for either plants or animals, with the side chosen by an intent extra, and lets
 * the user filter them by keyword, species (type3) and question type (type4), refresh, page
 * through results and follow or unfollow an expert. Each server call runs on a background thread
 * through startThread. It parses a JSON reply in which code "100" means success, stores the parsed
 * page in expertArrayList and posts a numeric code to uIHandler. receptionMessage then rebuilds or
 * updates the list adapter. Species choices come from locally stored preferences that getTypeTitle
 * loads into plantsListData or animalsListData. The species popup sets type2 and type3, and the
 * question-type popup sets type4 from the question types stored for type2.
 */
package com.cloud.grow.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.ExpertListAdapter;
import com.cloud.grow.adapter.PlantAnimalAdapter;
import com.cloud.grow.adapter.PutQuestionTypeTitleAdapter;
import com.cloud.grow.adapter.QuestionTypeAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.bean.MyFocusExpertsBean;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base class hooks getLayoutID, setupViews, initialized, bindingData and
 * receptionMessage. It uses the inherited startThread, uIHandler, mMesg and appContext for every
 * background call and reply.
 */
public class ExpertsActivity extends TempHandlerActivity {
	@ViewInject(click="click" , id = R.id.ib_experts_topBack)
	private TextView back;
	@ViewInject(id = R.id.list_experts)
	private ExtendListView list_experts;
	private ExpertListAdapter adapter ;//专家列表适配器
	/**
	 * Holds only the most recently parsed page. It is null when the page is empty or unparseable,
	 * because transExpertJson returns null in both cases.
	 */
	private ArrayList<MyFocusExpertsBean> expertArrayList = new ArrayList<MyFocusExpertsBean>();//通过数据解析获取的专家列表集合数据
	/**
	 * After message codes 1, 4 and 7 this is the same list object as expertArrayList at that
	 * moment. Load-more appends later pages into it, so it can hold several pages while
	 * expertArrayList holds one.
	 */
	private ArrayList<MyFocusExpertsBean> adapterData = new ArrayList<MyFocusExpertsBean>();//用于放置搜索结果数据+刷新数据+加载更多数据.方便进行适配器的数据刷新操作
	@ViewInject(click="click",id=R.id.plant_species) private TextView btn_plantspecies;
	@ViewInject(click="click" , id = R.id.edt_expert_search)private EditText edt_expertSearch;// 搜索编辑框
	@ViewInject(click="click" , id = R.id.close_expertsearch)private ImageView closeBtn;//搜索关闭按钮
	@ViewInject(click="click" , id = R.id.search_btn_expert)private Button searchBtn;//搜索按钮
	
	/**
	 * The background threads overwrite this with the pageNo value from the server reply.
	 * totalPages is the limit that onLoadMore checks before fetching.
	 */
	private int pageNo = 1 ; //搜索内容分页页数
	private int totalPages = 0 ; //搜索内容分页总页数
	private String flag = "normal"; //常规状态标志位.用于判断是搜索  刷新还是加载更多
	@ViewInject(click="click" , id = R.id.questionType) private TextView btn_typeofproblem;
	
	/**弹出框变量声明**/
	protected static final short FOCUSE_WIN = 17;
	protected static final short FOCUSE_ERR = 18;
	protected static final short CANCLEFOCUSE_WIN = 19;
	protected static final short CANCLEFOCUSE_ERR = 20;
	protected static final short POPWIN_WIN = 21;
	protected static final short POPWIN_ERR = 22;
	protected static final short POPWIN_NULL = 23;
	private PopupWindow popupWindow;
	private PopupWindow pp;
	private ListView typeTitleListView, questionTypeListView;//种类标题集合
	private LinearLayout layout;
	private GridView gv ;
	private Button btn_popsubmit,ppBtn,ppBtnAll;
	private PutQuestionTypeTitleAdapter adaptertype;
	private PlantAnimalAdapter typeAdapter;
	private QuestionTypeAdapter typeQuestionAdapter;
	/**
	 * Points at plantsListData or animalsListData itself rather than a copy, so a row index in the
	 * title list is also an index into that list.
	 */
	private ArrayList<SpeciesVO> typeTitleData = null;
	private ArrayList<SpeciesVO> typeData = null;
	private boolean isPlant;
	private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
	private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();
	private String rootSpecie;
	private String specieFlag = "";
	/**
	 * type2 is the name of the chosen title category and is used to look up question types. type3
	 * is the chosen species name, sent to the server as a filter, with "" meaning no species.
	 * type4 is the chosen question type name, with "" meaning all types.
	 */
	private int type1 = 0;
	private String type2 = "";
	private String type3 = "";
	private String type4 = "";
	private ArrayList<QuestionTypeVO> questionType = new ArrayList<QuestionTypeVO>();
	/**
	 * Index into questionType, which includes the "全部问题类型" entry at 0. The value -1 means nothing
	 * is highlighted.
	 */
	private int selectedId = -1; 
	private boolean isfirstPopShow = false;
	/**
	 * showQuestionTypePPW restores the saved highlight only when type4Str equals type3Str.
	 * Otherwise the list opens with nothing highlighted.
	 */
	private String type3Str = "";
	private String type4Str = "";
	/**增加关注功能所引入的变量**/
	private int focusedPosition = 0;//被关注的专家在集合数据list中的下标
	private int canclefocusedPosition = 0;//取消关注的专家在集合数据list中的下标
	@Override
	protected int getLayoutID() {
		return R.layout.activity_experts;
	}

	/**
	 * Both reload paths below set pageNo to 1 first. The close path empties the keyword and
	 * reloads through bindingData. The search path goes through getSearchData, which refuses an
	 * empty keyword.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_experts_topBack:
			closeKeyBoard();
			finish();
			break;
		case R.id.close_expertsearch:
			pageNo = 1 ; //搜索内容分页页数
			flag = "normal"; //常规状态标志位.用于判断是搜索  刷新还是加载更多
			// With the field emptied, bindingData sends an empty keyword, so the list is filtered
			// only by species, question type and rootSpecie.
			edt_expertSearch.setText(null);
			closeBtn.setVisibility(View.GONE);
			//获取数据
			bindingData();
			break;
		case R.id.search_btn_expert:
			pageNo = 1 ; //搜索内容分页页数
			flag = "search"; //搜索状态标志位.用于判断是搜索  刷新还是加载更多
			closeBtn.setVisibility(View.VISIBLE);
			//根据关键字获取搜索内容
			closeKeyBoard();
			getSearchData(); 
			break;
		case R.id.plant_species:
			// Cleared before the reload so a second open does not add another "推荐" entry and a
			// second copy of the plant or animal list.
			plantsListData.clear();
			animalsListData.clear();
			if(!isfirstPopShow){
				getTypeTitle();
			}else{
				updateTiteData();
			}
			showPopupWindow(btn_plantspecies);
			break;
			
		case R.id.questionType:
			// The question-type popup opens only after a species has been chosen. While type3 is
			// "", a toast asks the user to choose a type first.
			if(!"".equals(type3)){
				showQuestionTypePPW();
			}else{
				showToast("请先选择类型");
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		// "plant" maps rootSpecie to "0" and "animals" maps it to "1". A missing extra gives null,
		// which matches neither branch here or in initialized, so rootSpecie stays null and
		// isPlant keeps its default false, which selects the animal lists.
		specieFlag = getIntent().getStringExtra("specia");
		if("plant".equals(specieFlag)){
			rootSpecie = "0";
		}else if("animals".equals(specieFlag)){
			rootSpecie = "1";
		}
	}

	@Override
	protected void initialized() {
		if ("plant".equals(specieFlag)) {
			btn_plantspecies.setText("种植种类");
			btn_typeofproblem.setText("问题类型");
			isPlant = true;
			type1 = 0;
		} else if("animals".equals(specieFlag)){
			btn_plantspecies.setText("养殖种类");
			btn_typeofproblem.setText("问题类型");
			isPlant = false;
			type1 = 1;
		}
	}
	/**
	 * Builds the popup on first use only, restores or clears the highlight, refills the rows from
	 * type2, shows the popup just below the button and turns the arrow up. The dismiss listener
	 * turns the arrow back down.
	 */
	private void showQuestionTypePPW() {
		initQuestionTypePpw();
		if(type4Str.equals(type3Str)){
			typeQuestionAdapter.setSelected(selectedId);
		}else{
			typeQuestionAdapter.setSelected(-1);
		}
		setpopdata();
		pp.showAsDropDown(btn_typeofproblem,-2,3);
		setTvTypeArrows(true);
	}
	/**
	 * Inserts "全部问题类型" with id "" at index 0, so every row position is one higher than its index
	 * in the list returned by loadQuestionType.
	 */
	private void setpopdata() {
		typeQuestionAdapter.clearSelectedItem();
		QuestionTypeVO vo = new QuestionTypeVO();
		vo.setName("全部问题类型");
		vo.setId("");
		
		// The "推荐" entry is replaced by the real title category whose species list contains type3,
		// and the replacement stays in type2. For example, if type3 is "X" and "X" is listed under
		// the title "Y", type2 becomes "Y".
		if ("推荐".equals(type2)) {
			type2 = getReal(type3);
		}
		
		// 根据data1获取对应的问题类型
		questionType = ((GrowApplication) appContext)
				.getUserPreferencesInstance()
				.loadQuestionType(type2);
		questionType.add(0, vo);
		typeQuestionAdapter.setData(questionType);
	}
	/**
	 * Starts at index 1 to skip the "推荐" entry that getTypeTitle puts at index 0. Returns the name
	 * of the first title whose species list has an entry named type, or "" if none matches.
	 */
	private String getReal(String type) {
		String name = "";
		for (int i = 1; i < typeTitleData.size(); i++) {
			SpeciesVO s = typeTitleData.get(i);
			Iterator<SpeciesVO> iterator = s.getSubList().iterator();
			while (iterator.hasNext()) {
				SpeciesVO ss = iterator.next();
				if (type.equals(ss.getName())) {
					return s.getName();

				}
			}
		}
		return name;
	}
	/**
	 * Creates the popup, its adapter and its listeners only while pp is null. Later calls reuse
	 * them, so typeQuestionAdapter keeps its state between openings.
	 */
	private void initQuestionTypePpw() {
		if(pp==null){
			
		
		pp = new PopupWindow(this);
		pp.setBackgroundDrawable(new BitmapDrawable());
		pp.setFocusable(true);
		pp.setOutsideTouchable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list_questiontype, null);
		questionTypeListView = (ListView) view.findViewById(R.id.pop_listques_lv);//问题类型框
		typeQuestionAdapter = new QuestionTypeAdapter(this);
		questionTypeListView.setAdapter(typeQuestionAdapter);
		
		pp.setWidth(((GrowApplication) appContext).screenWidth);
		pp.setHeight(LayoutParams.MATCH_PARENT);
		questionTypeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter decides the selection. A negative result is ignored, so the popup
				// stays open and nothing reloads.
				typeQuestionAdapter.selectedItem(position, view, questionTypeListView);
				selectedId = typeQuestionAdapter.getSelectedItem();
				if (selectedId >= 0) {
					// Choosing index 0, the "全部问题类型" entry, clears the question-type filter. Any
					// other row becomes type4. Either way the list reloads through bindingData
					// with the new filter before the popup closes.
					type4 = questionType.get(selectedId).getName();
					if ("全部问题类型".equals(type4)) {
						type4 = "";
						selectedId = -1;
						btn_typeofproblem.setText("问题类型");
					} else {
						type4Str = type4;
						btn_typeofproblem.setText(type4);
					}
					
					bindingData();
					pp.dismiss();
				}

			}
		});
		
		pp.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				setTvTypeArrows(false);
			}
		});

		
		pp.setAnimationStyle(R.style.ppw_stretch);
		pp.setContentView(view);
		}
	}
	// 设置pp的指示箭头
	private void setTvTypeArrows(boolean isUP) {
		// setCompoundDrawables draws a drawable using the bounds already set on it. Without the
		// setBounds call the arrow would have zero size.
		Drawable draw = getResources().getDrawable(
				isUP ? R.drawable.arrow_up : R.drawable.arrow_down);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		btn_typeofproblem.setCompoundDrawables(null, null, draw, null);
	}
	/**
	 * initPopwindows must run first: it inflates a new layout and assigns typeTitleListView and
	 * gv, which initPopData then gives new adapters.
	 */
	public void showPopupWindow(View parent) {
		initPopwindows();
		initPopData();
		popupWindow.showAsDropDown(parent,0, 3);
	}

	/**
	 * Inflates a new layout and creates a new PopupWindow on every call. This replaces
	 * typeTitleListView, gv, popupWindow and their listeners. The bottom bar holding btn_popsubmit
	 * is hidden.
	 */
	public void initPopwindows() {
		layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popwindows, null);
		LinearLayout bottomll = (LinearLayout) layout
				.findViewById(R.id.ll_popbottom);
		bottomll.setVisibility(View.GONE);
		typeTitleListView = (ListView) layout.findViewById(R.id.lv_put_question_type);
		gv = (GridView) layout.findViewById(R.id.gv_put_question_type);
		btn_popsubmit = (Button) layout.findViewById(R.id.btn_popsubmit);
		Button btn_clear = (Button) layout.findViewById(R.id.btn_clear);
        //测量view的宽度
        int w = View.MeasureSpec.makeMeasureSpec(0,
        		View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
        		View.MeasureSpec.UNSPECIFIED);
        
        gv.measure(w, h);
       int width = gv.getMeasuredWidth();

       LL.i("width:"+width);
       gv.setColumnWidth(0);
		popupWindow = new PopupWindow(layout,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置取得焦点
		popupWindow.setFocusable(true);
		// 设置背景空
		popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
		// 种类标题按钮点击事件
		typeTitleListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that is already selected does nothing. Tapping another row
				// highlights it, makes its name type2 and fills the grid with that row's species.
				if (position != adaptertype.getSelectedItem()) {
					adaptertype.selectedItem(position, view, typeTitleListView);
					// 保存data1的name值，作为获取推荐问题类型
					type2 = typeTitleData.get(position).getName();
					updateData(position);
				}

			}
		});
		// 指定具体种类按钮事件
		btn_popsubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 清空选项按钮事件
		btn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the species and question-type filters and reloads. type2 is left
				// unchanged.
				type3 = "";
				type3Str = "";
				type4 = "";
				bindingData();
				btn_plantspecies.setText("种植类型");
				btn_typeofproblem.setText("问题类型");
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Reads the grid selection. The "全部分类" entry that getTypeTitle appends to each "推荐" list
	 * clears the filters. Any other species becomes type3 and resets type4, since a question type
	 * chosen for the old species no longer applies. With no selection a toast shows and the popup
	 * stays open.
	 */
	public void submitTypeTitle() {
		int selected = typeAdapter.getSelectedItem();

		if (selected >= 0) {
			type3 = typeData.get(selected).getName();
			if("全部分类".equals(type3)){
				type3 = "";
				type3Str = "";
				type4 = "";
				btn_plantspecies.setText("种植类型");
				btn_typeofproblem.setText("问题类型");
			}else{
				type3Str = type3;
				type4 = "";
				btn_plantspecies.setText(type3);
				btn_typeofproblem.setText("问题类型");
			}
			bindingData();
			popupWindow.dismiss();
		} else {
			showShortToast("请选择问题详细类型");
		}

	}
	/**
	 * Gives the views from the latest initPopwindows call new adapters, which drops any earlier
	 * highlight. It runs again when the species data arrives with POPWIN_WIN.
	 */
	public void initPopData() {
		adaptertype = new PutQuestionTypeTitleAdapter(this);

		typeTitleListView.setAdapter(adaptertype);
		typeAdapter = new PlantAnimalAdapter(this,gv);
		gv.setAdapter(typeAdapter);
		

	}
	/**
	 * Chooses the plant or animal list by isPlant. It sets type2 to the first entry, which is the
	 * "推荐" entry, and points typeTitleData at the same list. An empty list only shows a toast and
	 * leaves the adapters unchanged.
	 */
	private void updateTiteData() {
		if (isPlant) {
			if (plantsListData != null && plantsListData.size() > 0) {
				//获得data1name,作为获取推荐问题类型的子项参数
				type2 = plantsListData.get(0).getName();
				typeTitleData = plantsListData;
				
				updateLvData();
			} else {
				showShortToast("没有植物条目数据");
			}
		} else {
			if (animalsListData != null && animalsListData.size() > 0) {
				type2 = animalsListData.get(0).getName();
				typeTitleData = animalsListData;
				updateLvData();
			} else {
				showShortToast("没有动物条目数据");
			}
		}
	}
	private void updateLvData() {
		// The title list is filled with no row highlighted, while the grid shows the species of
		// entry 0.
		adaptertype.setData(typeTitleData);
		adaptertype.clearSelectedItem();
		typeTitleListView.setSelection(0);
		updateData(0);

	}
	/**
	 * position indexes plantsListData or animalsListData directly. This matches the rows of
	 * typeTitleListView because typeTitleData is that same list object.
	 */
	private void updateData(int position) {
		if (isPlant) {

			typeData = plantsListData.get(position).getSubList();
			if (typeData != null && typeData.size() > 0) {
				updateLGV();
			} else {
				showShortToast("没有植物数据");
			}
		} else {
			typeData = animalsListData.get(position).getSubList();
			if (typeData != null && typeData.size() > 0) {
				updateLGV();

			} else {
				showShortToast("没有动物数据");
			}
		}

	}
	/**
	 * Switching the title category only changes the grid. The chosen species (type3) stays the
	 * filter until a species is tapped or the filter is cleared, so closing the popup keeps it.
	 */
	private void updateLGV() {
		typeAdapter.setData(typeData);
	}
	/**
	 * 线程获取搜索数据
	 */
	private void getSearchData() {
		// Works like bindingData, except that it posts code 6 when the keyword is empty and code 7
		// on success. pageNo is not reset here; the search click sets it to 1 before calling.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if(mMesg!=null){
						if(!"".equals(edt_expertSearch.getText().toString())){
							String result = ((ServersMessage) mMesg).sendSearchExperts(String.valueOf(pageNo),edt_expertSearch.getText().toString(),type3,type4,rootSpecie);
								try {
									JSONObject jsonObject = new JSONObject(result);
									if(jsonObject.has("code")){
										if(jsonObject.getString("code").equals("100")){
											//专家条目
											String data = jsonObject.getString("data");
											JSONObject jsonpageData = new JSONObject(data);
											//专家条目中的页数和总页数
											if(jsonpageData.has("pageNo")){
												// A non-numeric value throws NumberFormatException.
												// The outer catch swallows it, so no message is sent
												// and the screen does not change.
												pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
											}
											if(jsonpageData.has("totalPages")){
												totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
											}
											//专家条目适配器数据
											String queryList = jsonpageData.getString("queryList");
											// An empty or unparseable queryList makes
											// transExpertJson return null, which leads to code 3.
											expertArrayList = transExpertJson(queryList);
											if(expertArrayList != null && expertArrayList.size() >=0){
												msg.what = 7;//填充内容适配器
											}else{
												msg.what = 3;//没有获取到数据
											}
										}else{
											msg.what = 3;//没有获取到数据
										}
									}else{
										msg.what = 3;//没有获取到数据
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}else{
							msg.what = 6; //请输入搜索关键字
						}
					}else{
						msg.what = NETWORK_NULL; //网络请求失败，请检查网络设置
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 此为首次进入界面的搜索处理
	 */
	@Override
	protected void bindingData() {
		// Every new filter starts again from page 1, whatever page load-more had reached.
		pageNo = 1;
		// On success this posts code 1, which builds a new adapter and installs the refresh and
		// load-more listener.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result = ((ServersMessage) mMesg).sendSearchExperts(String.valueOf(pageNo),edt_expertSearch.getText().toString(),type3,type4,rootSpecie);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("code")){
									if(jsonObject.getString("code").equals("100")){
										//专家条目
										String data = jsonObject.getString("data");
										JSONObject jsonpageData = new JSONObject(data);
										//专家条目中的页数和总页数
										if(jsonpageData.has("pageNo")){
											pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
										}
										if(jsonpageData.has("totalPages")){
											totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
										}
										//专家条目适配器数据
										String queryList = jsonpageData.getString("queryList");
										expertArrayList = transExpertJson(queryList);
										if(expertArrayList != null && expertArrayList.size() >=0){
											msg.what = 1;//填充表格适配器
										}else{
											msg.what = 3;//没有获取到数据
										}
									}else{
										msg.what = 3;//没有获取到数据
									}
								}else{
									msg.what = 3;//没有获取到数据
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else{
						msg.what = NETWORK_NULL; //网络请求失败，请检查网络设置
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 刷新数据和加载更多数据的操作
	 */
	private void updateData() {
		
		// The caller sets pageNo before calling: onRefresh sets it to 1, and onLoadMore increments
		// it. Success posts 4 when the server reports page 1 and 5 otherwise. Worked example: with
		// totalPages 3 after page 2, load-more asks for page 3 and gets code 5. The next load-more
		// raises pageNo to 4, which is more than 3, so it only shows the toast.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result = ((ServersMessage) mMesg).sendSearchExperts(String.valueOf(pageNo),edt_expertSearch.getText().toString(),type3,type4, rootSpecie);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("code")){
									if(jsonObject.getString("code").equals("100")){
										//专家条目
										String data = jsonObject.getString("data");
										JSONObject jsonpageData = new JSONObject(data);
										//专家条目中的页数和总页数
										if(jsonpageData.has("pageNo")){
											pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
										}
										if(jsonpageData.has("totalPages")){
											totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
										}
										//专家条目适配器数据
										String queryList = jsonpageData.getString("queryList");
										expertArrayList = transExpertJson(queryList);
										if(expertArrayList != null && expertArrayList.size() >=0){
											if(pageNo == 1){
												msg.what = 4; //更新表格适配器
											}else{
												msg.what = 5;//加载更多表格适配器
											}
										}else{
											msg.what = 3;//没有获取到数据
										}
									}else{
										msg.what = 3;//没有获取到数据
									}
								}else{
									msg.what = 3;//没有获取到数据
								}
							} catch (Exception e) {
								// A reply that is not JSON, or none at all (null), still ends the
								// refresh or load-more (code 2).
								e.printStackTrace();
								msg.what = 2;
							}
					}else{
						msg.what = NETWORK_NULL; //网络请求失败，请检查网络设置
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * @desc 解析专家列表Json数据
	 * @param datas Json数据
	 * @return 专家集合列表
	 */
	private ArrayList<MyFocusExpertsBean> transExpertJson(String datas){
		// Each field is copied only when its key is present, so a missing key leaves the bean's
		// default value. A reply that is not a JSON array ends with an empty list, which becomes
		// null. A bad element partway through keeps the entries parsed before it.
		ArrayList<MyFocusExpertsBean> list = new ArrayList<MyFocusExpertsBean>();
		try {
			//datas数据的转换
			JSONArray array = new JSONArray(datas);
			if(array==null || array.length()<1){
				return null;
			}else{
				//循环解析专家信息
				for(int i=0;i<array.length();i++){
					MyFocusExpertsBean expertsBean = new MyFocusExpertsBean();
					JSONObject object = array.getJSONObject(i);
					//专家UUID
					if(object.has("uuid")){
						expertsBean.setExpert_uuid(object.getString("uuid"));
					}
					//专家姓名
					if(object.has("name")){
						expertsBean.setExpert_name(object.getString("name"));
					}
					//专家职称
					if(object.has("professional")){
						expertsBean.setExpert_professional(object.getString("professional"));
					}
					//专家头像
					if(object.has("headImg")){
						expertsBean.setExpert_head_img(object.getString("headImg"));
					}
					//专家满意数
					if(object.has("satisfaction")){
						expertsBean.setExpert_satisfaction(object.getString("satisfaction"));
					}
					//专家满意率
					if(object.has("satisfactionRate")){
						expertsBean.setExpert_satisfactionRate(object.getString("satisfactionRate"));
					}
					//专家公司
					if(object.has("company")){
						expertsBean.setExpert_company(object.getString("company"));
					}
					//专家部门
					if(object.has("department")){
						expertsBean.setExpert_department(object.getString("department"));
					}
					//用户是否关注
					if(object.has("attention")){
						expertsBean.setAttention(object.getString("attention"));
					}
					//专家已解决数
					if(object.has("answerNum")){
						expertsBean.setResolveNum(object.getString("answerNum"));
					}
					//专家擅长标签
					if(object.has("species")){
						// Flattens the JSON array text into a comma-separated string by stripping
						// brackets and quotes. For example, ["a","b"] becomes a,b.
						String str = object.getString("species").replace("[", "").replace("]", "").replace("\"", "");
						expertsBean.setGood(str);
					}
					list.add(expertsBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(list == null || list.size() <= 0){
			list = null;
		}
		return list;
	}
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
			// The codes 17 to 23 share this switch with 1 to 7 and -2333, so every message code
			// must stay distinct. A JSONException in the first load or a search leaves msg.what at 0,
			// which falls to default and changes nothing on screen; in a refresh or load-more it
			// sends 2.
			case NETWORK_NULL: //网络请求错误
				showShortToast("网络没有连接,请连接后重试");
				break; 
			// The refresh and load-more listener is installed only here and in case 7. So pulling
			// to refresh or loading more works only after a first load or search has succeeded.
			case  1 : //第一次解析数据后对表格适配器进行填充==============》question===》首次进入搜索
				adapterData = expertArrayList;
				adapter = new ExpertListAdapter(this, expertArrayList);
				list_experts.setOnRefreshListener(new ExtendListView.OnRefreshListener(){
					@Override
					public void onRefresh() {
						// Refresh always asks for page 1, so updateData replies with code 4 and
						// the list is replaced.
						pageNo = 1;
						ExpertsActivity.this.updateData();
					}

					@Override
					public void onLoadMore() {
						// pageNo is incremented before the check and stays past totalPages when
						// the check fails. For example, with totalPages 2 and pageNo 2 it becomes
						// 3 and only the toast shows, until a refresh or new filter resets it.
						pageNo++;
						if(pageNo > totalPages){
							ExpertsActivity.this.showShortToast("已经是最后一页");
							list_experts.hideExtend();
						}else{
							ExpertsActivity.this.updateData();
						}
					}
					
				});
				list_experts.setAdapter(adapter);
				break;
			case  2 : //listview收起
				list_experts.hideExtend();
				break;
			case  3 : //没有获取到数据
				// Any failure, including an empty page returned by load-more, replaces the whole
				// list with an adapter built on null, so the rows that were showing are dropped.
				list_experts.hideExtend();
				expertArrayList = null ;
				adapter =  new ExpertListAdapter(this, expertArrayList);
				list_experts.setAdapter(adapter);
				break;
			case  4 : //刷新表格适配器与数据==============》refresh===》点击刷新
				// Calls setData on the adapter that case 1 or 7 created. Refresh can only reach
				// this case through the listener installed there.
				adapterData = expertArrayList;
				adapter.setData(adapterData);
				list_experts.hideExtend();
				break;
			case  5 : //加载更多表格适配器与数据==============》加载更多
				// Appends to adapterData. After cases 1, 4 and 7 this is the list the adapter was
				// given, so notifyDataSetChanged is enough.
				adapterData.addAll(expertArrayList);
				adapter.notifyDataSetChanged();
				list_experts.hideExtend();
				break;
			case  6 : //请输入搜索关键字
				showShortToast("请输入搜索关键字");
				break;
			case  7 : //第一次解析数据后对表格适配器进行填充==============》search===》搜索
				// Same as case 1, but reached from a keyword search.
				adapterData = expertArrayList;
				adapter = new ExpertListAdapter(this, expertArrayList);
				list_experts.setOnRefreshListener(new ExtendListView.OnRefreshListener(){
					@Override
					public void onRefresh() {
						pageNo = 1;
						ExpertsActivity.this.updateData();
					}

					@Override
					public void onLoadMore() {
						pageNo++;
						if(pageNo > totalPages){
							ExpertsActivity.this.showShortToast("已经是最后一页");
							list_experts.hideExtend();
						}else{
							ExpertsActivity.this.updateData();
						}
					}
				});
				list_experts.setAdapter(adapter);
				break;
				/**关注部分的数据填充**/
			case FOCUSE_WIN:
				showShortToast("关注成功");
				// Both success cases index adapterData, the rows shown, with focusedPosition, which holds the
				// position of the most recent focus or unfocus request. Attention is stored as the
				// strings "true" and "false".
				adapterData.get(focusedPosition).setAttention("true");
				adapter =  new ExpertListAdapter(this, adapterData);
				list_experts.setAdapter(adapter);
				break;
			case FOCUSE_ERR:
				showShortToast("关注失败");
				break;
			case CANCLEFOCUSE_WIN:
				showShortToast("取消关注成功");
				adapterData.get(focusedPosition).setAttention("false");
				adapter =  new ExpertListAdapter(this, adapterData);
				list_experts.setAdapter(adapter);
				break;
			case CANCLEFOCUSE_ERR:
				showShortToast("取消失败");
				break;
			case POPWIN_WIN://获取种类标题成功
				// getTypeTitle runs in the background, so the species popup is already showing and
				// empty when this arrives. This case then fills it.
				dismissLoadingProgress();
				initPopData();
				updateTiteData();
				break;
			case POPWIN_ERR://获取过程异常
				dismissLoadingProgress();
				break;
			case POPWIN_NULL:
				dismissLoadingProgress();//本地没有数据
				break;
			default:
				break;
		}
	}

	/**
	 * 关注专家
	 */
	public void focusExpert(final String expertUUId,int position){
		// The position is recorded before the thread starts so that the FOCUSE_WIN case marks that
		// row. A reply that is not JSON leaves msg.what at 0, which receptionMessage ignores, so
		// no toast appears.
		focusedPosition = position;
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result = ((ServersMessage) mMesg).sendFocusedExpert(expertUUId);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("code")){
									if(jsonObject.getString("code").equals("100")){
										msg.what = FOCUSE_WIN;
									}else{
										msg.what = FOCUSE_ERR;
									}
								}else{
									msg.what = FOCUSE_ERR;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else{
						msg.what = FOCUSE_ERR;
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 取消关注专家
	 */
	public void canclefocusExpert(final String expertUUId,int position){
		// Writes the same focusedPosition field as focusExpert, and the CANCLEFOCUSE_WIN case
		// reads that field. A reply that is not JSON leaves msg.what at 0, so nothing shows.
		focusedPosition = position;
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if(mMesg!=null){
						String result = ((ServersMessage) mMesg).sendCancleFocusedExpert(expertUUId);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("code")){
									if(jsonObject.getString("code").equals("100")){
										msg.what = CANCLEFOCUSE_WIN;
									}else{
										msg.what = CANCLEFOCUSE_ERR;
									}
								}else{
									msg.what = CANCLEFOCUSE_ERR;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else{
						msg.what = CANCLEFOCUSE_ERR;
					}
					if(uIHandler != null){
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取种植种类和养殖种类条目数据
	 */
	protected void getTypeTitle() {
		// Runs on the NetAccessThread singleton rather than startThread. Every result path posts a
		// POPWIN code, and each of those cases closes the loading progress opened here.
		showLoadingProgress("读取数据中...");
		NetAccessThread.getInstance().startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, ArrayList<SpeciesVO>> loadSpecies = ((GrowApplication) appContext)
							.getUserPreferencesInstance().loadSpecies();
					// 本地无数据时稍后重试一次
					if (loadSpecies == null) {
						// If the first read returns null, the thread waits one second and reads
						// once more. A second null gives POPWIN_NULL.
						Thread.sleep(1000);
						loadSpecies = ((GrowApplication) appContext)
								.getUserPreferencesInstance().loadSpecies();
					}
					if (loadSpecies != null && loadSpecies.size() >= 0) {
						ArrayList<SpeciesVO> plantsList = null;
						ArrayList<SpeciesVO> animalsList = null;
						ArrayList<SpeciesVO> mPlantsList = null;
						ArrayList<SpeciesVO> mAnimalsList = null;

						if (loadSpecies.containsKey("SPECIES_PLANTS")) {
							plantsList = loadSpecies.get("SPECIES_PLANTS");
						}
						if (loadSpecies.containsKey("SPECIES_ANIMALS")) {
							animalsList = loadSpecies.get("SPECIES_ANIMALS");
						}
						if (loadSpecies.containsKey("MY_SPECIES_PLANTS")) {
							mPlantsList = loadSpecies.get("MY_SPECIES_PLANTS");
						}
						if (loadSpecies.containsKey("MY_SPECIES_ANIMALS")) {
							mAnimalsList = loadSpecies.get("MY_SPECIES_ANIMALS");
						}
						// Builds index 0 as "推荐", whose species list is the user's own species
						// with "全部分类" appended at the end, then appends all species. For example,
						// own plants [A, B] and all plants [T1, T2] give plantsListData [推荐{A, B,
						// 全部分类}, T1, T2].
						SpeciesVO so = new SpeciesVO();
						so.setName("推荐");
						if (mPlantsList == null || mPlantsList.size() < 1) {
							mPlantsList = new ArrayList<SpeciesVO>();
						}
						SpeciesVO s1 = new SpeciesVO();
						s1.setName("全部分类");
						s1.setId("");
						mPlantsList.add(s1);
						so.setSubList(mPlantsList);
						// Appends to the shared lists. The species click clears them before
						// calling this method, so each load starts from empty lists.
						plantsListData.add(so);
						if (plantsList != null) {
							plantsListData.addAll(plantsList);
						}
						LL.i("111---"+plantsListData.toString());
						SpeciesVO so1 = new SpeciesVO();
						so1.setName("推荐");
						if (mAnimalsList == null || mAnimalsList.size() < 1) {
							mAnimalsList = new ArrayList<SpeciesVO>();
						}
						SpeciesVO s2 = new SpeciesVO();
						s2.setName("全部分类");
						s2.setId("");
						LL.i(""+s2.toString());
						mAnimalsList.add(s2);
						so1.setSubList(mAnimalsList);
						animalsListData.add(so1);
						if (animalsList != null) {
							animalsListData.addAll(animalsList);
						}
						msg.what = POPWIN_WIN;// 本地数据获取成功
					} else {
						msg.what = POPWIN_NULL;// 本地没有数据
					}
				} catch (Exception e) {
					msg.what = POPWIN_ERR;// 获取过程异常
					ERR.printStackTrace(e);
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	
	
	private void closeKeyBoard(){
		// The window token comes from the focused view, so when nothing has focus the keyboard is
		// left as it is.
		if(getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
