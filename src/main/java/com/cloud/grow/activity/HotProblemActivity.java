/*
 * Shows a paged list of hot questions that can be narrowed by a search keyword, a planting or
 * breeding sub-category (type3) and a question type (type4), and opens a question's detail screen
 * when one is tapped. Every server request and the species load run on worker threads. Each worker
 * reports its outcome as a Message code to uIHandler. receptionMessage then rebuilds, replaces or
 * appends the list on the UI thread. The category popup is rebuilt on every opening and gets its
 * data only after getTypeTitle posts POPWIN_WIN. The question-type popup is built once and reads
 * its entries from preferences keyed by the first-level category name.
 */
package com.cloud.grow.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.HotQuestionAdapter;
import com.cloud.grow.adapter.PlantAnimalAdapter2;
import com.cloud.grow.adapter.PutQuestionTypeTitleAdapter;
import com.cloud.grow.adapter.QuestionTypeAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.bean.HotQuestionsListBean;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.widget.TxtImgBtn;

import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点问题
 */
public class HotProblemActivity extends TempHandlerActivity {
	@ViewInject(id = R.id.ib_hotproblem_topBack, click = "click")
	private TextView back;
	/** 搜索问题Edit */
	@ViewInject(id = R.id.edt_question_search, click = "click")
	private EditText edt_search;
	/** 搜索问题Btn */
	@ViewInject(id = R.id.search_btn_question, click = "click")
	private Button btn_search;
	/** 清空搜索框内容Btn */
	@ViewInject(id = R.id.close_questionsearch, click = "click")
	private ImageView closeBtn;

	/**
	 * Recreated from the freshly loaded list for message codes 1, 3 and 7; code 4 swaps its data
	 * and code 5 only notifies it after adapterData has grown.
	 */
	private HotQuestionAdapter adapter;// 适配器
	/**
	 * Row taps go to item(), which reads the tapped entry from adapterData.
	 */
	@ViewInject(id = R.id.list_hotquestion, itemClick = "item")
	private ExtendListView list_hotquestion;// 热点问题列表
	/**
	 * Written by a worker thread just before it posts its message, and read by receptionMessage
	 * once that message arrives; a no-data response sets it to null.
	 */
	private ArrayList<HotQuestionsListBean> hotQuestionsArrayList = new ArrayList<HotQuestionsListBean>();
	/**
	 * The list the user sees. Code 5 appends each loaded page to it, and item() indexes into it.
	 */
	private ArrayList<HotQuestionsListBean> adapterData = new ArrayList<HotQuestionsListBean>();

	/**
	 * Overwritten by the pageNo value in every server response that carries one. onLoadMore raises
	 * it by one before it checks totalPages.
	 */
	private int pageNo = 1;// 页数
	/**
	 * Taken from each response; load-more compares against it, so while it is 0 any load-more
	 * attempt stops at the last-page toast.
	 */
	private int totalPages = 0;// 总页数,默认为0
	/**
	 * "search" makes paging requests send the search box text. bindingData resets it to "normal",
	 * so picking a category or question type drops the keyword from later paging.
	 */
	private String flag = "normal";// 标志—普通和搜索

	/**
	 * 底部按钮
	 * */
	@ViewInject(id = R.id.bottomHome, click = "click")
	private RadioButton btn_home;// 首页按钮
	@ViewInject(id = R.id.bottomQuestion, click = "click")
	private RadioButton btn_question;// 问题按钮
	@ViewInject(id = R.id.bottomOpinion, click = "click")
	private RadioButton btn_idea;// 意见按钮
	@ViewInject(id = R.id.bottomMeQuestion, click = "click")
	private RadioButton btn_questionAnswer;// 我的问答按钮
	@ViewInject(id = R.id.bottomMe, click = "click")
	private RadioButton btn_person;// 我按钮

	/**
	 * 类型Btn
	 * */
	@ViewInject(id = R.id.hotproblem_plant_species, click = "click")
	// 植物种类
	private TxtImgBtn btn_plantspecies;
	@ViewInject(id = R.id.hotproblem_animal_problem, click = "click")
	// 动物问题
	private TxtImgBtn btn_animalspecies;
	@ViewInject(id = R.id.hotproblem_question_type, click = "click")
	// 问题类型
	private TxtImgBtn btn_questiontype;

	// PopupWindow 内部控件
	private Button btn_popsubmit;// 提交按钮

	// 相关类型的Dialog
	private PopupWindow pp;// 问题类型PPDialog
	private ListView questionTypeListView;// 问题类型LV
	private Button ppBtnAll;// 全部问题类型
	private Button ppBtn;// 全部植物/动物类型
	private PopupWindow popupWindow;// 植物/动物类型PPDialog
	private PlantAnimalAdapter2 typeAdapter;// 植物动物GV的Adapter
	private QuestionTypeAdapter typeQuestionAdapter;// 问题类型Adapter
	private PutQuestionTypeTitleAdapter adaptertype;// 植物动物LV的Adapter
	private ListView typeTitleListView;// 植物动物LV
	private GridView gv;// 植物动物GV
	
	private LinearLayout layout;// 弹窗布局
	/**
	 * Chooses whether popup clicks and submits read plantsListData or animalsListData, and which
	 * bottom-bar type button gets the chosen label.
	 */
	private boolean isPlant;// 判断植物动物选中按钮标识
	private String specieFlag = "";
	/**
	 * Set to the same list object as plantsListData or animalsListData, so positions in the left
	 * list match indexes in those lists.
	 */
	private ArrayList<SpeciesVO> typeTitleData = null;// 植物动物条目数据
	/**
	 * Sub-items of the left-list entry currently selected; the grid adapter shows them and the
	 * submit handler indexes into them.
	 */
	private ArrayList<SpeciesVO> typeData = null;
	/**
	 * Filled by getTypeTitle: entry 0 is a "推荐" group holding the user's own species plus a
	 * trailing "全部分类" item, followed by every plant category.
	 */
	private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
	private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();

	// 三个字段判断植物动物类型
	private String type2 = "";// 一级分类名称
	/**
	 * The sub-category filter sent with each list request; "" means no filter, and while it is
	 * empty the question-type popup will not open.
	 */
	private String type3 = "";// 二级分类名称
	/**
	 * The question-type filter sent with each list request; it is cleared whenever a new
	 * sub-category is submitted or cleared.
	 */
	private String type4 = "";// 问题类型名称

	/**
	 * While false, each opening of the category popup reloads species through getTypeTitle; when
	 * true, the lists already built are reused through updateTiteData.
	 */
	private boolean isfirstPopShow = false;// 判断植物动物类别popwindow是否是第一次，是第一次才获取植物动物类别数据设置
	private ArrayList<QuestionTypeVO> questionType = new ArrayList<QuestionTypeVO>();// 问题类别数据
	/**
	 * Copy of the submitted sub-category name, compared with type4Str when deciding whether the
	 * question-type popup restores its highlight.
	 */
	private String type3Str = "";// 已选的二级分类名称
	private String type4Str = "";// 已选的问题类型名称
	/**
	 * Index into questionType of the chosen question type; -1 means none or "全部问题类型".
	 */
	private int selectedId = -1;// 标志位，选中哪个item

	LeafDialog dialog = null;

	/**
	 * Outcome codes getTypeTitle posts to uIHandler. They sit at 21–23, away from the list codes 1
	 * and 3–7.
	 */
	protected static final short POPWIN_WIN = 21;// 植物/动物popwindow可以获取数据
	protected static final short POPWIN_ERR = 22;// 植物popwindow数据异常,不能获取
	protected static final short POPWIN_NULL = 23;// 植物popwindow没有数据,不能获取

	@Override
	protected int getLayoutID() {
		return R.layout.activity_hotproblem;
	}

	/**
	 * Bottom-bar targets that open a user's own pages need a login; without one the login hint
	 * dialog is shown and this screen stays open.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_hotproblem_topBack:
			closeKeyBoard();
			finish();
			break;
		case R.id.close_questionsearch:
			// Resets to an unfiltered first page; hiding the clear button marks that no search is
			// active.
			pageNo = 1;
			flag = "normal";
			edt_search.setText(null);
			closeBtn.setVisibility(View.GONE);
			bindingData();
			break;
		case R.id.search_btn_question:
			// Paging after a search keeps flag "search", so updateData sends the keyword until
			// bindingData runs again.
			pageNo = 1;
			flag = "search";
			closeBtn.setVisibility(View.VISIBLE);
			closeKeyBoard();
			getSearchData();
			break;
		case R.id.hotproblem_plant_species:
			// 清空动植物条目数据，不然会多个推荐,即推荐下显示动物+植物
			plantsListData.clear();
			// The popup opens at once; when getTypeTitle is used, its lists fill only after
			// POPWIN_WIN reaches receptionMessage and calls updateTiteData.
			isPlant = true;
			if (!isfirstPopShow){
				getTypeTitle();
			}else{
				updateTiteData();
			}
			showPopupWindow(btn_plantspecies);
			break;
		case R.id.hotproblem_animal_problem:
			animalsListData.clear();
			isPlant = false;
			if (!isfirstPopShow)
				getTypeTitle();
			else
				updateTiteData();
			// Both the planting and breeding popups drop down from the planting button.
			showPopupWindow(btn_plantspecies);
			break;
		case R.id.hotproblem_question_type:
			questionType.clear();
			// Question types are loaded per first-level category, which setpopdata works out from
			// the chosen sub-category, so a sub-category has to be chosen first.
			if (!"".equals(type3)) {
				showQuestionTypePPW();
			} else {
				showToast("请先选择种植或养殖类型");
			}
			break;
		case R.id.bottomHome:
			startActivity(HomeAcitivity.class);
			finish();
			break;
		case R.id.bottomMeQuestion:
			// Both the question-list and person pages finish this activity once they start, so
			// back navigation does not return here.
			if (appContext.getUserPreferencesInstance().getLoginState()) {
				startActivity(QuestionListActivity.class);
				finish();
			} else {
				showLoginDialog();
			}
			break;
		case R.id.bottomOpinion:
			startActivity(FeedBackActivity.class);
			break;
		case R.id.bottomMe:
			if (appContext.getUserPreferencesInstance().getLoginState()) {
				startActivity(PersonActivity.class);
				finish();
			}else {
				showLoginDialog();
			}
			break;
		}
	}

	/**
	 * show登录提示Dialog
	 */
	private void showLoginDialog() {
		// Builds the dialog on first use; later calls reuse the same instance.
		initDialog();
		dialog.show();
	}

	/**
	 * 初始化Dialog的内容
	 * 
	 */
	private void initDialog() {
		// The dialog and its two listeners are created only once per activity.
		if (dialog == null) {
			dialog = new LeafDialog(this);

			View layout = LayoutInflater.from(this).inflate(R.layout.dialog_login_hint, null);
			dialog.setContentView(layout);
			layout.findViewById(R.id.dialog_login_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.findViewById(R.id.dialog_login_go).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(LoginActivity.class);
					// Leaves this screen after starting the login screen, so the user does not
					// come back to the list after logging in.
					defaultFinish();
				}
			});
		}
	}

	@Override
	protected void setupViews() {
		// Gives the three filter buttons their default labels and checks the question tab in the
		// bottom bar.
		btn_plantspecies.setText("种植类型");
		btn_animalspecies.setText("养殖类型");
		btn_questiontype.setText("问题类型");
		btn_question.setChecked(true);
	}

	@Override
	protected void initialized() {

	}

	/**
	 * Builds the popup if needed, restores or clears the highlighted row, reloads the entries for
	 * the current category and shows it under the breeding button.
	 */
	private void showQuestionTypePPW() {
		initQuestionTypePpw();
		// The earlier choice stays highlighted only when the two remembered names are equal, for
		// example when both are "" after a clear; in every other case no row is highlighted.
		if (type4Str.equals(type3Str))
			typeQuestionAdapter.setSelected(selectedId);
		else
			typeQuestionAdapter.setSelected(-1);

		// Runs before showAsDropDown, so the popup opens with entries for the current category.
		setpopdata();
		pp.showAsDropDown(btn_animalspecies, -2, 3);
		setTvTypeArrows(true);
	}

	/**
	 * Picks the up arrow while the question-type popup is open and the down arrow after it is
	 * dismissed, sized to the drawable's minimum dimensions.
	 */
	private void setTvTypeArrows(boolean isUP) {
		Drawable draw;
		if (isUP)
			draw = getResources().getDrawable(R.drawable.arrow_up);
		else
			draw = getResources().getDrawable(R.drawable.arrow_down);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
	}

	/**
	 * Rebuilds questionType as the "全部问题类型" entry followed by the stored question types for type2.
	 */
	private void setpopdata() {
		typeQuestionAdapter.clearSelectedItem();
		QuestionTypeVO vo = new QuestionTypeVO();
		vo.setName("全部问题类型");
		vo.setId("");
		// "推荐" is a group made on the device rather than a real category, so the owning category
		// of the chosen sub-category is used, and type2 keeps that resolved name afterwards.
		if ("推荐".equals(type2)) {
			type2 = getReal(type3);
		}
		questionType = ((GrowApplication) appContext).getUserPreferencesInstance().loadQuestionType(type2);

		// Putting the catch-all entry at index 0 lines adapter positions up with questionType
		// indexes, which the item-click handler relies on.
		questionType.add(0, vo);

		typeQuestionAdapter.setData(questionType);
	}

	// 问题类别中二级问题名字对应的一级问题名字
	private String getReal(String type) {
		String pre = "";
		// Starts at 1 to skip the "推荐" group at index 0. It returns the name of the first category
		// whose sub-list holds a name equal to type. For example, with type "A" listed under
		// category "B", the result is "B"; with no match it returns "".
		for (int i = 1; i < typeTitleData.size(); i++) {
			SpeciesVO s = typeTitleData.get(i);
			for (SpeciesVO ss : s.getSubList()) {
				if (type.equals(ss.getName())) {
					return s.getName();
				}
			}
		}
		return pre;
	}

	/**
	 * 初始化问题类型popup
	 */
	private void initQuestionTypePpw() {
		// Created once; later calls only refresh its data and selection.
		if (pp == null) {
			pp = new PopupWindow(this);
			pp.setBackgroundDrawable(new BitmapDrawable());
			pp.setFocusable(true);
			pp.setOutsideTouchable(true);

			View view = LayoutInflater.from(this).inflate(R.layout.dialog_list_questiontype, null);
			questionTypeListView = (ListView) view.findViewById(R.id.pop_listques_lv);

			typeQuestionAdapter = new QuestionTypeAdapter(this);
			questionTypeListView.setAdapter(typeQuestionAdapter);

			pp.setWidth(((GrowApplication) appContext).screenWidth);
			pp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// The adapter records the tapped position; a negative result means no row was selected
			// and nothing changes.
			questionTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					typeQuestionAdapter.selectedItem(position, view, questionTypeListView);
					selectedId = typeQuestionAdapter.getSelectedItem();
					if (selectedId >= 0) {
						type4 = questionType.get(selectedId).getName();
						// Choosing the catch-all entry removes the question-type filter and resets
						// the button label instead of storing the entry's name.
						if ("全部问题类型".equals(type4)) {
							type4 = "";
							selectedId = -1;
							btn_questiontype.setText("问题类型");
						} else {
							type4Str = type4;
							btn_questiontype.setText(type4);
						}
						// The list is reloaded with the new type4 and the popup closes.
						bindingData();
						pp.dismiss();
					}
				}
			});
			pp.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setTvTypeArrows(false);

				}
			});
			pp.setAnimationStyle(R.style.ppw_stretch);
			pp.setContentView(view);
		}
	}

	/**
	 * 显示植物/动物类型Popup
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// initPopwindows must run first because it assigns the list and grid views that
		// initPopData attaches its new adapters to.
		initPopwindows();
		initPopData();
		popupWindow.showAsDropDown(parent, 0, 3);

	}

	// 初始化popwindows
	public void initPopwindows() {
		// Inflates a new layout and a new PopupWindow on every call, so no selection carries over
		// from one opening to the next.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popwindows, null);
		LinearLayout ll_bottom = (LinearLayout) layout.findViewById(R.id.ll_popbottom);
		ll_bottom.setVisibility(View.GONE);
		typeTitleListView = (ListView) layout.findViewById(R.id.lv_put_question_type);
		gv = (GridView) layout.findViewById(R.id.gv_put_question_type);
		btn_popsubmit = (Button) layout.findViewById(R.id.btn_popsubmit);
		Button btn_clear = (Button) layout.findViewById(R.id.btn_clear);

		// The grid is measured with unconstrained specs only to log its natural width before its
		// column width is set to 0.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		gv.measure(w, h);
		int width = gv.getMeasuredWidth();
		LL.i("width:" + width);
		gv.setColumnWidth(0);

		// 弹框尺寸
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置点击其他部分popwindow消失
		popupWindow.setFocusable(true);
		// 设置popwindow的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));

		// lv条目点击事件
		typeTitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected is ignored, so the grid is not reloaded
				// and type3 is not cleared.
				if (position != adaptertype.getSelectedItem()) {
					adaptertype.selectedItem(position, view, typeTitleListView);

					// typeTitleData is the same list that updateData indexes, so this position
					// selects the matching sub-list.
					type2 = typeTitleData.get(position).getName();
					updateData(position);
				}
			}
		});

		// gv提交Button
		btn_popsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A grid item must be selected; otherwise only a toast is shown and the popup
				// stays open.
				int selected = typeAdapter.getSelectedItem();
				if (selected < 0) {
					showShortToast("请选择问题详细类型");
				} else {
					// A new sub-category clears the question-type filter, because question types
					// depend on the category.
					type3 = typeData.get(selected).getName();
					type4 = "";
					type3Str = type3;
					type4Str = "";
					// Reloads the first page with the new filters; bindingData also ends any
					// search mode.
					bindingData();

					if (isPlant) {
						btn_plantspecies.setText(type3);
						btn_animalspecies.setText("养殖类型");
						btn_questiontype.setText("问题类型");
					} else {
						btn_plantspecies.setText("种植类型");
						btn_animalspecies.setText(type3);
						btn_questiontype.setText("问题类型");
					}
					popupWindow.dismiss();

				}
			}
		});

		// gv清空Button
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both filters and the remembered selection, reloads the unfiltered list
				// and restores the three default labels.
				type3 = "";
				type3Str = "";
				type4Str = "";
				type4 = "";
				selectedId = -1;
				bindingData();
				btn_plantspecies.setText("种植类型");
				btn_animalspecies.setText("养殖类型");
				btn_questiontype.setText("问题类型");
				popupWindow.dismiss();
			}
		});
	}

	// 提交数据
	public void submitTypeTitle() {
		// Works like the grid submit handler, except that the "全部分类" item clears every filter
		// instead of being stored as type3.
		int selected = typeAdapter.getSelectedItem();
		if (selected < 0) {
			showShortToast("请选择问题详细类型");
		} else {
			type3 = typeData.get(selected).getName();
			if ("全部分类".equals(type3)) {
				type3 = "";
				type3Str = "";
				type4Str = "";
				type4 = "";
				selectedId = -1;
				btn_plantspecies.setText("种植类型");
				btn_animalspecies.setText("养殖类型");
				btn_questiontype.setText("问题类型");
			} else {
				type4 = "";
				type3Str = type3;
				type4Str = "";

				if (isPlant) {
					btn_plantspecies.setText(type3);
					btn_animalspecies.setText("养殖类型");
					btn_questiontype.setText("问题类型");
				} else {
					btn_plantspecies.setText("种植类型");
					btn_animalspecies.setText(type3);
					btn_questiontype.setText("问题类型");
				}
			}
			bindingData();
			popupWindow.dismiss();
		}
	}

	// 初始化popwindows条目数据
	public void initPopData() {
		// Fresh adapters start empty; updateTiteData fills them.
		adaptertype = new PutQuestionTypeTitleAdapter(this);
		typeTitleListView.setAdapter(adaptertype);
		typeAdapter = new PlantAnimalAdapter2(this, gv);
		gv.setAdapter(typeAdapter);
	}

	// 更新第一个数据的title
	private void updateTiteData() {
		// Selects the left list for the current mode, marks its first entry ("推荐" once
		// getTypeTitle has run) as type2 and shows that entry's sub-items in the grid.
		if (isPlant) {
			if (plantsListData != null && plantsListData.size() > 0) {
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

	// 更新LV数据
	private void updateLvData() {
		// Clears the highlight, scrolls to the top and loads entry 0 into the grid, so every
		// refresh starts on the first group.
		adaptertype.setData(typeTitleData);
		adaptertype.clearSelectedItem();
		typeTitleListView.setSelection(0);
		updateData(0);
	}

	// 更新动植物数据
	private void updateData(int position) {
		// Reads from plantsListData or animalsListData by position; an entry with no sub-items
		// leaves the grid as it was and shows a toast.
		if (isPlant) {
			typeData = plantsListData.get(position).getSubList();
			if (typeData != null && typeData.size() > 0) {
				updateLGV();
			} else {
				showShortToast("没有植物数据");
			}
		}else{
			typeData = animalsListData.get(position).getSubList();
			if (typeData != null && typeData.size() > 0) {
				updateLGV();
			} else {
				showShortToast("没有动物数据");
			}
		}
	}

	// 更新GV选中的数据
	private void updateLGV() {
		// Any grid reload empties type3, so until a sub-category is submitted again the
		// question-type button asks for a category first.
		type3 = "";
		typeAdapter.setData(typeData);
	}

	// 获取搜索数据
	private void getSearchData() {
		// Sends the keyword with the current type3 and type4 and an empty page number; success
		// posts 7, which installs a new adapter just as code 1 does.
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						// An empty keyword skips the request and posts 6, which only shows a
						// toast.
						if (!"".equals(edt_search.getText().toString())) {
							String result = ((ServersMessage) mMesg).sendHotQuestion("", edt_search.getText()
									.toString(), type3, type4);
							LL.i("搜索问题————————" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.has("code")) {
									// Only code "100" with a data object that has queryList counts
									// as data. Every other reply, and an empty "[]" list, posts 3,
									// which shows an empty list.
									if (jsonObject.getString("code").equals("100")) {
										String data = jsonObject.getString("data");
										JSONObject jsonpageData = new JSONObject(data);
										if (jsonpageData.has("queryList")) {
											String queryList = jsonpageData.getString("queryList");
											if (jsonpageData.has("pageNo")) {
												// The server's page number replaces the local one;
												// it is a string that must parse as an int, and a
												// value that does not parse escapes the JSON catch
												// and reaches the outer catch.
												pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
											}
											if (jsonpageData.has("totalPages")) {
												totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
											}
											if ("[]".equals(queryList)) {
												msg.what = 3;
											} else {
												hotQuestionsArrayList = transQuestionJson(queryList);
												if (hotQuestionsArrayList != null && hotQuestionsArrayList.size() > 0) {
													msg.what = 7;
												} else {
													msg.what = 3;
												}

											}

										} else {
											msg.what = 3;
										}

									} else {
										msg.what = 3;
									}
								} else {
									msg.what = 3;
								}
							} catch (JSONException e) {
								// A JSON parse failure leaves what at 0, which receptionMessage
								// ignores, so the list stays as it was.
								e.printStackTrace();
							}

						} else {
							msg.what = 6;
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					// If the handler is gone the result is dropped; an exception outside the JSON
					// block also skips this send.
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void bindingData() {
		// This list is not a search, so paging sends no search text.
		flag = "normal";
		// Requests the first page with an empty page number and no keyword. A non-empty result
		// posts 1, which builds a new adapter and installs refresh and load-more listeners.
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						String result = ((ServersMessage) mMesg).sendHotQuestion("", "", type3, type4);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(data);
									if (jsonpageData.has("queryList")) {
										String queryList = jsonpageData.getString("queryList");
										if (jsonpageData.has("pageNo")) {
											pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
										}
										if (jsonpageData.has("totalPages")) {
											totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
										}
										if ("[]".equals(queryList)) {
											msg.what = 3;
										} else {
											hotQuestionsArrayList = transQuestionJson(queryList);
											if (hotQuestionsArrayList != null && hotQuestionsArrayList.size() > 0) {
												msg.what = 1;
											} else {
												msg.what = 3;
											}

										}

									} else {
										msg.what = 3;
									}

								} else {
									msg.what = 3;
								}// else结束
							} else {
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 上拉加载或者下拉刷新更新数据

	private void updateData() {
		// Runs for pull-to-refresh and load-more with the current pageNo, after the listener has
		// set or raised it.
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						// Sends the current pageNo with the filters of the list shown: the search
						// text while a search is shown, type3 and type4.
						String result = ((ServersMessage) mMesg).sendHotQuestion(String.valueOf(pageNo),
								"search".equals(flag) ? edt_search.getText().toString() : "", type3, type4);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(data);
									if (jsonpageData.has("queryList")) {
										String queryList = jsonpageData.getString("queryList");
										if (jsonpageData.has("pageNo")) {
											pageNo = Integer.parseInt(jsonpageData.getString("pageNo"));
										}
										if (jsonpageData.has("totalPages")) {
											totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
										}
										if ("[]".equals(queryList)) {
											msg.what = 3;
										} else {
											hotQuestionsArrayList = transQuestionJson(queryList);
											if (hotQuestionsArrayList != null && hotQuestionsArrayList.size() > 0) {

												// Uses the page number the server returned: page 1
												// replaces the list (code 4) and any later page is
												// appended (code 5).
												if (pageNo == 1) {
													msg.what = 4;
												} else {
													msg.what = 5;
												}
											} else {
												msg.what = 3;
											}

										}

									} else {
										msg.what = 3;
									}

								} else {
									msg.what = 3;
								}// else结束
							} else {
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// json解析

	private ArrayList<HotQuestionsListBean> transQuestionJson(String datas) {
		// Turns a JSON array of question objects into beans, copying only the keys that are
		// present. It returns null instead of an empty list.
		ArrayList<HotQuestionsListBean> list = new ArrayList<HotQuestionsListBean>();
		JSONArray array;
		try {
			array = new JSONArray(datas);
			// An empty array returns null right away; callers treat null as no data and post 3.
			if (array == null || array.length() < 1) {
				return null;
			}
			for (int i = 0; i < array.length(); i++) {
				HotQuestionsListBean hotQuestionsListBean = new HotQuestionsListBean();
				JSONObject object = array.getJSONObject(i);

				if (object.has("askerHeadImg")) {
					String askerHeadImg = object.getString("askerHeadImg");
					hotQuestionsListBean.setAskerHeadImg(askerHeadImg);
				}

				if (object.has("askerName")) {
					String askerName = object.getString("askerName");
					hotQuestionsListBean.setAskerName(askerName);
				}

				if (object.has("location")) {
					String location = object.getString("location");
					// Every dot is removed from the location, so "A.B" becomes "AB".
					String locationString = location.replace(".", "");

					hotQuestionsListBean.setLocation(locationString);
				}

				if (object.has("questionUUID")) {
					String questionUUID = object.getString("questionUUID");
					hotQuestionsListBean.setQuestionId(questionUUID);

				}
				if (object.has("specie")) {
					String specie = object.getString("specie");
					hotQuestionsListBean.setSpecie(specie);

				}

				if (object.has("answerCount")) {
					String answerCount = object.getString("answerCount");
					hotQuestionsListBean.setAnswerCount(answerCount);
				}

				if (object.has("title")) {
					String title = object.getString("title");
					hotQuestionsListBean.setTitle(title);
				}

				if (object.has("createTime")) {
					// Keeps the first ten characters after trimming; a shorter value makes
					// substring throw, which escapes this method's JSON catch and reaches the
					// caller's outer catch, so no message is posted.
					String createTime = object.getString("createTime").trim().substring(0, 10);// 取createTime的前10位
					hotQuestionsListBean.setQuestionCreateTime(createTime);
				}

				// 解析image
				if (object.has("extend")) {
					// The extend value is read as a string and parsed as a JSON array of JSON
					// strings, one per attachment.
					JSONArray jsonArray = new JSONArray(object.getString("extend"));

					for (int j = 0; j < jsonArray.length(); j++) {

						String imgUrl = jsonArray.getString(j);

						// Only entries that yield a non-empty URL are added; each entry is parsed
						// twice, once for the check and once for the value.
						if (imgUrl != null && !"".equals(transListImgUrlJson(imgUrl))) {
							hotQuestionsListBean.listImgUrl.add(transListImgUrlJson(imgUrl));
						}

					}
				}

				list.add(hotQuestionsListBean);
			}
		} catch (JSONException e) {
			// A malformed element stops parsing; beans already built before it are still returned.
			e.printStackTrace();
		}

		// Gives null for an empty result, the same as an empty array.
		if (list != null && list.size() > 0)
			return list;
		else
			return null;

	}

	// 解析list中的image的url json

	private String transListImgUrlJson(String datas) {
		// Returns the content field only when contentType is "2"; other types, a missing key or
		// unparsable JSON give "".
		String url = "";

		JSONObject object;
		try {
			object = new JSONObject(datas);
			if (object.has("contentType")) {

				if ("2".equals(object.getString("contentType"))) {
					url = object.getString("content");
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return url;
	}

	protected void getTypeTitle() {
		// The progress indicator stays up until receptionMessage handles one of the three POPWIN
		// codes.
		showLoadingProgress("读取数据中...");
		NetAccessThread.getInstance().startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, ArrayList<SpeciesVO>> loadSpecies = ((GrowApplication) appContext)
							.getUserPreferencesInstance().loadSpecies();
					// Waits one second and asks once more when the stored species are not ready; a
					// map still null after that yields POPWIN_NULL.
					if (loadSpecies == null) {
						Thread.sleep(1000);
						loadSpecies = ((GrowApplication) appContext).getUserPreferencesInstance().loadSpecies();
					}
					if (loadSpecies == null || loadSpecies.size() < 0) {
						msg.what = POPWIN_NULL;
					} else {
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

						// Builds the "推荐" group from the user's own plants, or an empty list if
						// there are none, and adds "全部分类" as its last sub-item. The group goes
						// first, followed by every plant category.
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
						// plantsListData is filled on this worker thread; the UI reads it only
						// after POPWIN_WIN arrives.
						plantsListData.add(so);
						if (plantsList != null)
							plantsListData.addAll(plantsList);

						SpeciesVO so1 = new SpeciesVO();
						so1.setName("推荐");
						if (mAnimalsList == null || mAnimalsList.size() < 1) {
							mAnimalsList = new ArrayList<SpeciesVO>();
						}
						SpeciesVO s2 = new SpeciesVO();
						s2.setName("全部分类");
						s2.setId("");
						mAnimalsList.add(s2);
						so1.setSubList(mAnimalsList);
						animalsListData.add(so1);
						if (animalsList != null)
							animalsListData.addAll(animalsList);

						// Both plant and animal lists are filled on every load, whichever button
						// started it.
						msg.what = POPWIN_WIN;
					}
				} catch (Exception e) {
					msg.what = POPWIN_ERR;
					ERR.printStackTrace(e);
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Runs on the UI thread for every code posted by the workers; code 0, from a JSON failure,
		// falls to default and does nothing.
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		// First page of the unfiltered list: the adapter and the refresh and load-more listeners
		// are installed here, before any paging can happen.
		case 1:
			adapterData = hotQuestionsArrayList;
			adapter = new HotQuestionAdapter(this, hotQuestionsArrayList);
			list_hotquestion.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					pageNo = 1;
					updateData();
				}

				@Override
				public void onLoadMore() {
					// Example: with pageNo 3 and totalPages 3, load-more raises pageNo to 4. Since
					// 4 > 3, it shows the last-page toast and no request is sent.
					pageNo += 1;
					if (pageNo > totalPages) {
						showShortToast("已经是最后一页");
						list_hotquestion.hideExtend();
					} else {
						updateData();
					}

				}
			});
			list_hotquestion.setAdapter(adapter);
			break;

		// Refresh result: page 1 replaces the shown list and the footer or header indicator is
		// hidden.
		case 4: // 更新数据

			adapterData = hotQuestionsArrayList;
			adapter.setData(adapterData);
			list_hotquestion.hideExtend();
			break;

		case 5: // 加载更多

			// adapterData grows in place, then the adapter is told its data changed.
			adapterData.addAll(hotQuestionsArrayList);
			adapter.notifyDataSetChanged();
			list_hotquestion.hideExtend();
			break;

		case 6:// 搜索输入为空时候

			showShortToast("请输入关键字在搜索");
			break;

		// No data: a new adapter gets a null list and the indicator is hidden.
		case 3: // 没有数据
			hotQuestionsArrayList = null;
			adapter = new HotQuestionAdapter(this, hotQuestionsArrayList);
			list_hotquestion.setAdapter(adapter);
			list_hotquestion.hideExtend();
			break;

		// Search results get the same adapter and listener setup as code 1; paging then sends the
		// keyword because flag is "search".
		case 7: // 搜索问题有数据时设置 数据
			adapterData = hotQuestionsArrayList;
			adapter = new HotQuestionAdapter(this, hotQuestionsArrayList);
			list_hotquestion.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					pageNo = 1;
					updateData();
				}

				@Override
				public void onLoadMore() {
					pageNo += 1;
					if (pageNo > totalPages) {
						showShortToast("已经是最后一页");
						list_hotquestion.hideExtend();
					} else {
						updateData();
					}

				}
			});
			list_hotquestion.setAdapter(adapter);
			break;
		// Species are loaded, so the popup's list and grid can now be filled.
		case POPWIN_WIN:
			dismissLoadingProgress();
			updateTiteData();
			break;
		case POPWIN_ERR:
			dismissLoadingProgress();
			break;
		case POPWIN_NULL:
			dismissLoadingProgress();
			break;

		default:
			break;
		}
	}

	/**
	 * 关闭键盘
	 */
	private void closeKeyBoard() {
		// 获取当前窗口的DecorView
		View view = this.getWindow().peekDecorView();
		// peekDecorView returns null before the window's decor exists; in that case there is
		// nothing to hide.
		if (view != null) {
			// 获取界面管理类(输入法管理器)
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// lv条目点击事件
	public void item(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail screen with the question id and the fixed entry flag 85.
		Bundle bundle = new Bundle();
		// Subtracts one from the row position, so position 1 reads entry 0; the code assumes one
		// row sits above the data.
		bundle.putString("id", adapterData.get(position - 1).getQuestionId());
		bundle.putInt("inFlag", 85);
		startActivity(QuestionActivity.class, bundle);
	}
}
