/*
 * Lets the user pick species for a farm. A list of plant or animal groups drives a grid of
 * species, and each grid tap adds a removable chip to a horizontal strip. bindingData loads
 * species data off the UI thread and posts a code to receptionMessage, which fills the group list
 * and then the grid for group 0. addSelectView, the chip delete button and the grid click keep
 * selectMap (name to id) and colorList (names) in step, and colorList is pushed into typeAdapter
 * after each change. The selection goes to MyFarmTwoActivity: a 256 result rebuilds the chips from
 * the returned map, and RESULT_OK moves on to PersonActivity.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.FarmOneTypeAdapter;
import com.cloud.grow.adapter.PutQuestionTypeTitleAdapter;
import com.cloud.grow.app.control.GrowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

/**
 * 我的农场或问答中的种植问题
 * 
 * 
 */
public class MyFarmOneActivity extends BaseHandlerActivity {
		// 返回按钮
		@ViewInject(id = R.id.topLeaf, click = "click")
		private TextView topLeaf;

		// 标题
		@ViewInject(id = R.id.topTitle)
		private TextView topTitle;

		// 右边按钮
		@ViewInject(id = R.id.topRight)
		private TextView topRight;
		
		/**植物-RadioButton*/
		@ViewInject(click = "click", id = R.id.rb_put_question_type_plant)
		private RadioButton rbPlant;

		/**动物-RadioButton*/
		@ViewInject(click = "click", id = R.id.rb_put_question_type_creature)
		private RadioButton rbCreature;

		/**植物-View*/
		@ViewInject(id = R.id.v_put_question_type_plant)
		private View vPlant;

		/**动物-View*/
		@ViewInject(id = R.id.v_put_question_type_creature)
		private View vCreature;
		
		/**标题-ListView*/
		@ViewInject(id = R.id.lv_put_question_type, itemClick = "itemClick")
		private ListView lv;
		
		/**类型-GridView*/
		@ViewInject(id = R.id.gv_put_question_type)
		private GridView gv;
		
		/**下一步*/
		@ViewInject(click = "click", id = R.id.btn_put_question_next)
		private Button btnNext;
		
		/**已选择*/
		@ViewInject(id = R.id.select_Layout)
		private LinearLayout select_Layout;
		
		/**类型标题适配器*/
		private PutQuestionTypeTitleAdapter adapter;
		
		// 布局梓ID
		protected int getLayoutID() {
			return R.layout.activity_my_farm_1;
		}

		/** 类型数据适配器 */
		private FarmOneTypeAdapter typeAdapter;

		/** 类型数据是否为植物 */
		private boolean isPlant = true;
		
		/** 类型标题数据 */
		private ArrayList<SpeciesVO> typeTitleData = null;
		
		 /** 类型数据 */
		 private ArrayList<SpeciesVO> typeData = null;
		 
		 /**类型数据-植物*/
		 private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
		 
		 /**类型数据-动物*/
		 private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();
		 
		 /**
		  * Shown while viewCount is above zero and hidden again when it drops to zero, by
		  * addSelectView, the chip delete handler and onActivityResult.
		  */
		 @ViewInject(id=R.id.hScroll)
		 private HorizontalScrollView hScroll;
		 
		 /**已选物种存放集合*/
		 HashMap<String,String> selectMap;
		 /**用GridView的position作为Key存储颜色的HashMap*/
		 HashMap<Integer,ArrayList<String>> colorMap;
		 /**存放颜色ID的集合*/
		 ArrayList<String> colorList;
		 /**物种ID存放集合*/
		 HashMap<String,String> idMap;
		 /**物种名称存放集合*/
		 HashMap<String,String> nameMap;
		 /**点击已选时添加进集合*/
		 String txt;
		 ArrayList<String> list;
		 /**
		  * Scratch variable for getInfo, which points it at each group's sublist in turn.
		  */
		 private ArrayList<SpeciesVO> typeData2 = new ArrayList<SpeciesVO>();
		 
		 /**
		  * Entries from the "map" extra; initialized turns each one into a chip and a count.
		  */
		 HashMap<String, String> farmMap;
		 
		 /**植物ID存放集合*/
		 HashMap<String, String> plantsIdMap;
		 
		 /**动物ID存放集合*/
		 HashMap<String, String> animalsIdMap;
		 
		 /**
		  * Name to count, filled only from farmMap and handed on as "mapByCount".
		  */
		 HashMap<String, String> kindsCountsMap;
		 @Override
		 protected void setupViews() {
			// 左上角返回按钮是否可见
			topLeaf.setVisibility(View.VISIBLE);
			topTitle.setText("选择物种");
			topRight.setVisibility(View.GONE);
			// isPlant starts true, so the plant tab shows as checked before any data arrives.
			updateLyt();
			// 动态计算GridView布局
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			gv.measure(w, h);
			gv.setColumnWidth(0);
			
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long itemId) {
					// The item's RadioButton text is the species name, which is the key for both
					// selectMap and colorList.
					RadioButton rb = (RadioButton)view.findViewById(R.id.rb_species_type2);
					txt = rb.getText().toString();
					// A species that already has its chip is not added again.
					if (selectMap.containsKey(txt))
						return;
		    		// The id is read through typeAdapter.getSelectedItem() only after
		    		// selectedItem(position, ...) runs. It is looked up in typeData, the list last
		    		// handed to the grid by updateLGV.
		    		typeAdapter.selectedItem(position, view,gv);
		    		String id = typeData.get(typeAdapter.getSelectedItem()).getId();
		    		// Adding the name before notifyDataSetChanged lets the grid redraw this item
		    		// as chosen.
		    		colorList.add(txt);
		    		typeAdapter.setColorList(colorList);
		    		typeAdapter.notifyDataSetChanged();
					// addSelectView also puts name to id into selectMap, so the containsKey check
					// above stops a second tap from adding a second chip.
					addSelectView(txt,id);
				}
			});
		 }

		@Override
		protected void initialized() {
			/** 根据数据格式初始化 */
			adapter = new PutQuestionTypeTitleAdapter(this);
			lv.setAdapter(adapter);
			typeAdapter = new FarmOneTypeAdapter(this,gv);
			gv.setAdapter(typeAdapter);
			getInfo();
			plantsIdMap = new HashMap<String, String>();
			animalsIdMap = new HashMap<String, String>();
			idMap = new HashMap<String, String>();
			nameMap = new HashMap<String, String>();
			colorMap = new HashMap<Integer, ArrayList<String>>();
			colorList = new ArrayList<String>();
			selectMap = new HashMap<String, String>();
			// Null when the screen opens without a "map" extra, and then no chips are restored.
			farmMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
			kindsCountsMap = new HashMap<String, String>();
			if(farmMap!=null){
				// viewCount and the strip are reset so addSelectView counts only the chips rebuilt
				// here.
				viewCount = 0;
				select_Layout.removeAllViews(); 
				// Each entry's toString() is "name,id=count", so a name or id holding "," or "="
				// splits wrongly. Example: "Tomato,12=3" gives the chip "Tomato" with id "12", and
				// count "3" goes into kindsCountsMap.
				for (Iterator<Map.Entry<String, String>> i = farmMap.entrySet().iterator(); i.hasNext();) {  
					Object o = i.next();  
					String map = o.toString();
					addSelectView(map.split("=")[0].split(",")[0],map.split("=")[0].split(",")[1]);
					kindsCountsMap.put(map.split("=")[0].split(",")[0], map.split("=")[1]);
					// The same name goes into colorList so the grid marks restored species as
					// chosen.
					colorList.add(map.split("=")[0].split(",")[0]);
				}
				typeAdapter.setColorList(colorList);
				typeAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * 读取物种数据
		 */
		@Override
		protected void bindingData() {
			showLoadingProgress("读取数据中...");
			NetAccessThread.getInstance().startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// Runs on the worker thread, so the one-second sleep below blocks only
						// that thread.
						HashMap<String, ArrayList<SpeciesVO>> loadSpecies = ((GrowApplication) appContext)
								.getUserPreferencesInstance().loadSpecies();

						ArrayList<SpeciesVO> meSpeciciesP = ((GrowApplication) MyFarmOneActivity.this.appContext)
								.getUserPreferencesInstance().getSpeciesMe(
										true);
						ArrayList<SpeciesVO> meSpeciciesA = ((GrowApplication) MyFarmOneActivity.this.appContext)
								.getUserPreferencesInstance().getSpeciesMe(
										false);
						// A null first load is retried once after one second; a second null falls
						// to code 2.
						if (loadSpecies == null) {
							Thread.sleep(1000);
							loadSpecies = ((GrowApplication) appContext)
									.getUserPreferencesInstance().loadSpecies();
						}
						// msg.what 1 means data is ready, 2 means nothing was loaded, and 3 means
						// an exception.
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
							if (mPlantsList != null && mPlantsList.size() > 0) {
								if (meSpeciciesP != null && meSpeciciesP.size() > 0)
									mPlantsList = pickSpeciesVO(mPlantsList,
											meSpeciciesP, true);
							}
							if (plantsList != null)
								plantsListData.addAll(plantsList);
							// Recommended animals are wrapped in a "推荐" group added before the
							// full animal list, so that group is index 0 when it exists.
							if (mAnimalsList != null && mAnimalsList.size() > 0) {
								if (meSpeciciesA != null && meSpeciciesA.size() > 0)
									mAnimalsList = pickSpeciesVO(mAnimalsList,
											meSpeciciesA, false);
								SpeciesVO s = new SpeciesVO();
								s.setName("推荐");
								s.setSubList(mAnimalsList);
								animalsListData.add(s);
							}
							if (animalsList != null)
								animalsListData.addAll(animalsList);
							msg.what = 1;// 显示Views
						} else {
							msg.what = 2;
						}
					} catch (Exception e) {
						msg.what = 3;
						ERR.printStackTrace(e);
					}
					// 发送消息显示Views
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}
			});
		}
		/**
		 * Appends every goal entry that getJudge rejects to data, changing the list passed in, and
		 * also collects it in temp. temp goes to inspectSpeciesMe with the plant flag, and the
		 * same data list is returned.
		 */
		private ArrayList<SpeciesVO> pickSpeciesVO(
				ArrayList<SpeciesVO> data, ArrayList<SpeciesVO> goal,
				boolean isP) {
			ArrayList<SpeciesVO> temp=new ArrayList<SpeciesVO>();
			int length = goal.size();
			for (int i = 0; i < length; i++) {
				SpeciesVO s = goal.get(i);
				if (!getJudge(data,s)) {
					data.add(s);
					temp.add(s);
				}
			}
			((GrowApplication)appContext).getUserPreferencesInstance().inspectSpeciesMe(temp,isP);
			return data;
		}

		private boolean getJudge(ArrayList<SpeciesVO> data,SpeciesVO s2) {
			return false;
		}

		@Override
		protected void receptionMessage(Message msg) {
			// Dismisses the loading dialog for every code, before branching.
			dismissLoadingProgress();
			switch (msg.what) {
			case 1:
				// 绑定数据
				updateTiteData();
				break;
			case 2:
				showShortToast("数据为空");
				break;
			case 3:
				showShortToast("读取数据出错");
				break;
			default:
				break;
			}
		}
		
		/**
		 * 添加单击事件
		 * 
		 * @param v
		 *            触发事件对象
		 */
		public void click(View v) {
			switch (v.getId()) {
			// 回退
				case R.id.topLeaf:
					ViewTool.closeSoftInput(this);
					defaultFinish();
					break;
					
				case R.id.rb_put_question_type_plant:
					// Tapping the tab that is already active does nothing, so the list and grid
					// keep their position.
					if (!isPlant) {
						isPlant = true;
						// listview data and listview item coder
						updateLyt();
						updateTiteData();
					}
					break;
				case R.id.rb_put_question_type_creature:
					if (isPlant) {
						isPlant = false;
						updateLyt();
						updateTiteData();
					}
					break;
					
				case R.id.btn_put_question_next:
					// Sends selectMap as name to id and kindsCountsMap as name to count; on a
					// later 256 result, onActivityResult rebuilds the chips.
					Intent intent = new Intent(MyFarmOneActivity.this,MyFarmTwoActivity.class);
					// selectMap maps name to id. kindsCountsMap holds the counts that came in
					// with the "map" extra. A RESULT_OK or 256 result comes back to
					// onActivityResult.
					intent.putExtra("map", selectMap);
					intent.putExtra("mapByCount", kindsCountsMap);
					startActivityForResult(intent, 0);
					break;
			}
		}
		
		/**
		 * listview item单击事件
		 * @param parent 
		 * @param v
		 * @position
		 */
		public void itemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// A tap on the group that is already selected is ignored. Otherwise the row is marked
			// and that group's sublist fills the grid.
			if(position!=adapter.getSelectedItem()){
				typeAdapter.setColorList(colorList);
				adapter.selectedItem(position, v,lv);
				if(colorMap.containsKey(adapter.getSelectedItem())){
					typeAdapter.setColorList(colorList);
				}
				updateData(position);
			}
		}
		
		/**
		 * 更新布局单选
		 */
		private void updateLyt() {
			if (isPlant) {
				// 植物条目
				rbPlant.setChecked(true);
				vPlant.setVisibility(View.VISIBLE);
				rbCreature.setChecked(false);
				vCreature.setVisibility(View.INVISIBLE);
			} else {
				// 动物条目
				rbPlant.setChecked(false);
				vPlant.setVisibility(View.INVISIBLE);
				rbCreature.setChecked(true);
				vCreature.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * 重置LisetView标题和其内容
		 */
		private void updateTiteData() {

			// 设置lv初始化数据及未选项
			if (isPlant) {
				// With no plant groups only a toast shows, and the list keeps whatever it showed
				// before.
				if (plantsListData != null && plantsListData.size() > 0) {
					// 赋值植物条目titleData
					typeTitleData = plantsListData;
					// 更新标题数据
					updateLvData();
				} else {
					showShortToast("没有植物条目数据");
				}
			} else {
				if (animalsListData != null && animalsListData.size() > 0) {
					// 赋值动物条目titleData
					typeTitleData = animalsListData;
					// 更新标题数据
					updateLvData();
				} else {
					showShortToast("没有动物条目数据");
				}
			}
		}
		
		/**
		 * 重置GridView的列表数据类型
		 * 
		 * @param position
		 *            选中索引
		 */
		private void updateData(int position) {
			// position indexes plantsListData or animalsListData directly, which are the same
			// objects as typeTitleData. Group 0 is safe from updateLvData because updateTiteData
			// checked size > 0 first.
			if (isPlant) {
				// 初始化植物数据
				typeData = plantsListData.get(position).getSubList();
				// 如果有数据更新表格视图的数据
				if (typeData != null && typeData.size() > 0) {
					// An empty or null sublist leaves the grid showing the previous group and
					// shows a toast instead.
					updateLGV();
				} else {
					showShortToast("没有植物数据");
				}
			} else {
				// 初始化动物数据
				typeData = animalsListData.get(position).getSubList();
				// 如果有数据更新表格视图的数据
				if (typeData != null && typeData.size() > 0) {
					updateLGV();
				} else {
					showShortToast("没有动物数据");
				}
			}
		}
		
		/**
		 * 更新ListView端数据
		 */
		private void updateLvData() {
			// 重置标题的数据
			adapter.setData(typeTitleData);
			// 清除选中的项
			adapter.clearSelectedItem();
			// 滚动到顶部
			lv.setSelection(0);
			// 更新Lgv类型的数据
			updateData(0);
		}

		/**
		 * 更新类型gv的数据
		 */
		private void updateLGV() {
			// 重置数据并刷新数据
			typeAdapter.setData(typeData);
		}
	
		/**
		 * 返回物种问题界面时刷新数据
		 */
		@Override
		public void defaultFinish() {
			// Drops the references to the shown lists before the base class finishes the screen.
			typeTitleData = null;
			typeData = null;
			super.defaultFinish();
		}

		/** 
		 * 此方法是在下个页面结束后,在此页面调用
		 * 
		 * @param requestCode 请求
		 * @param resultCode 结果码
		 * @param data 回传数据
		 */ 
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{ 
			super.onActivityResult(requestCode, resultCode, data);
			// RESULT_OK means the next screen saved, so this one opens PersonActivity and closes
			// itself.
			if(resultCode==RESULT_OK){
				startActivity(PersonActivity.class);
				finish();
			} else if(resultCode==256){
				// Refreshes the name lookups from the loaded lists so the returned names can be
				// mapped back to ids.
				getInfo();
				select_Layout.removeAllViews(); 
				viewCount = 0;
				// The returned map comes from MyFarmTwoActivity's adapter, and each entry prints
				// as "name=value". Only the name is used; its id comes from idMap. Example:
				// "Tomato=3", with Tomato in nameMap, rebuilds the Tomato chip, and addSelectView
				// sets selectMap's Tomato value to its id. Names missing from nameMap get no chip.
				selectMap = (HashMap<String, String>) data.getSerializableExtra("map");
				Iterator<Map.Entry<String, String>> i = selectMap.entrySet().iterator();
				colorList.clear();
				for (; i.hasNext();) {  
					Object o = i.next();  
					String map = o.toString();
					if(map.split("=")[0].equals(nameMap.get(map.split("=")[0]))){
						addSelectView(map.split("=")[0],idMap.get(map.split("=")[0]));
						colorList.add(map.split("=")[0]);
					}
					typeAdapter.setColorList(colorList);
					typeAdapter.notifyDataSetChanged();
				}
				// If no returned name matched a loaded species, the strip is hidden.
				if(viewCount==0){
					hScroll.setVisibility(View.GONE);
				}
			}
			
		} 
		
		/**
		 * Number of chips now in select_Layout. It goes up in addSelectView, down on delete, and
		 * back to 0 before each rebuild.
		 */
		int viewCount = 0;
		
		/**
		 * 动物物种Id，name存放
		 * 已选物种删除后返回父类继续选择时刷新数据
		 */
		public void getInfo(){
			for (int i = 0; i < animalsListData.size(); i++) {
				typeData2 = animalsListData.get(i).getSubList();
				for(int j = 0;j < typeData2.size();j ++){
					idMap.put(typeData2.get(j).getName(), typeData2.get(j).getId());
					nameMap.put(typeData2.get(j).getName(), typeData2.get(j).getName());
				}
			}
			for(int i =0; i < plantsListData.size(); i++){
				typeData2 = plantsListData.get(i).getSubList();
				for(int j = 0;j < typeData2.size();j ++){
					idMap.put(typeData2.get(j).getName(), typeData2.get(j).getId());
					nameMap.put(typeData2.get(j).getName(), typeData2.get(j).getName());
				}
			}
		}
		
		int type = 0;
		/**
		 * 动态添加已选模块
		 * @param txt
		 */
		public void addSelectView(String txt,String id){
			viewCount++;
			if(viewCount>0){
				hScroll.setVisibility(View.VISIBLE);
			}
	        final View linear = LayoutInflater.from(this).inflate(R.layout.item_fram_1_select, null);
	        
	        Button btn = (Button) linear.findViewById(R.id.name);
	        btn.setText(txt);
	        
	        select_Layout.addView(linear);
	        selectMap.put(txt, id);
		        
	        ImageView img = (ImageView) linear.findViewById(R.id.fram_delete_btn);
			img.setOnClickListener(new View.OnClickListener() {
					
			    @Override
				public void onClick(View v) {
			    	select_Layout.removeView(linear);
			    	viewCount--;
			    	// The name is read back from the chip itself, so the removed entries always
			    	// match what the chip showed.
			    	TextView ss = (TextView) linear.findViewById(R.id.name);
			    	selectMap.remove(ss.getText().toString());
			     	// ArrayList.remove(Object) drops only the first matching name.
			     	colorList.remove(ss.getText().toString());
		    		typeAdapter.setColorList(colorList);
		    		typeAdapter.notifyDataSetChanged();
				    if(viewCount==0){
				    	hScroll.setVisibility(View.GONE);
				    }
			    }
		    });
		}
	}
