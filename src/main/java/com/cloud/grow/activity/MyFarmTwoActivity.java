/*
 * Shows the species chosen on the previous screen in a list whose adapter keeps a count for each
 * name, then uploads ids and counts. initialized splits the "map" extra (name to id) into the
 * parallel lists selectTxt and selectId and gives the adapter the "mapByCount" counts. Save and
 * next both build comma-joined id and count strings. A non-empty list uploads them and then
 * rewrites the SQLite rows; an empty list uploads empty strings and clears SQLite. Both end with
 * RESULT_OK, while back returns the adapter map with result 256.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.adapter.MyFarmLissAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

/*
 * 我的农场
 */
public class MyFarmTwoActivity extends BaseHandlerActivity {
	/**
	 * Message code for the empty-selection upload, kept apart from codes 1 and 3 so
	 * receptionMessage clears stored rows instead of writing them.
	 */
	protected static final int VALUE_WINS = 149076;
	/*顶部返回  */
	@ViewInject(id=R.id.topLeaf,click="click")
	private TextView topLeaf;
	
	/*标题  */
	@ViewInject(id=R.id.topTitle)
	private TextView topTitle;
	
	/*右侧上传按钮  */
	@ViewInject(id=R.id.topRight)
	private TextView topRight;
	
	/**保存  */
	@ViewInject(id=R.id.btn_put_farm_save,click="click")
	private Button btnSave;
	
	/**下一步 */
	@ViewInject(id=R.id.btn_put_farm_next,click="click")
	private Button btnNext;
	
	@ViewInject(id=R.id.farm2_listView)
	private ListView lisview;
	
	MyFarmLissAdapter adapterFarm;
	
	/**选择添加物种后返回的  */
	HashMap<String, String> selectMap;
	/**从上个页面获取的物种数量  */
	HashMap<String, String> countMap;
	
	ArrayList<String> selectId;
	ArrayList<String> selectTxt;
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_my_farm_2;
	}

	@Override
	protected void initialized() {
		super.initialized();
		// 左上角返回按钮是否可见
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("我的农场");
		topRight.setVisibility(View.GONE);
		/**获取要加入列表的物种id和中文*/
		selectId = new ArrayList<String>();
		selectTxt = new ArrayList<String>();
		selectMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		countMap = (HashMap<String, String>) getIntent().getSerializableExtra("mapByCount");
		id=new StringBuilder();
		count=new StringBuilder();
		// Each entry prints as "name=id". Example: "Tomato=12" adds Tomato to selectTxt and 12 to
		// selectId, so a name holding "=" would split wrongly.
		for (Iterator<Map.Entry<String, String>> i = selectMap.entrySet().iterator(); i.hasNext();) {  
			Object o = i.next();  
			String map = o.toString();
			selectTxt.add(map.split("=")[0]);
			selectId.add(map.split("=")[1]);
		}
		/**为listview添加物种*/
		adapterFarm=new MyFarmLissAdapter(this, selectTxt);
		// Counts passed in from the previous screen fill the rows of matching names.
		adapterFarm.setMap(countMap);
		lisview.setAdapter(adapterFarm);
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The database helper is obtained before setSQLite or clearSQLiteData touches stored
			// rows.
			PubUtil.getDataBaseHelper(this);
			setSQLite();
			setResult(RESULT_OK);
			ViewTool.closeSoftInput(this);
			defaultFinish();
			break;
		case VALUE_WINS:
			PubUtil.getDataBaseHelper(this);
			PubUtil.clearSQLiteData();
			setResult(RESULT_OK);
			ViewTool.closeSoftInput(this);
			defaultFinish();
			break;
		case 3:
			showShortToast(strErr);
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
	}

	public void click(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_put_farm_save:
			getIdAndCount();
			break;
		case R.id.btn_put_farm_next:
			getIdAndCount();
			break;
		case R.id.topLeaf:
			i = new Intent();
			// The adapter's map is keyed by species name, which is how the previous screen's
			// onActivityResult reads it back.
			i.putExtra("map", adapterFarm.getMap());
			setResult(256,i);
			ViewTool.closeSoftInput(this);
			defaultFinish();
			break;
		default:
			break;
		}
	}
	
	StringBuilder id;
	StringBuilder count;
	
	public void getIdAndCount(){
		// 重新拼接，避免重复提交时累加上一次的内容
		count.setLength(0);
		id.setLength(0);
		for(int i = 0;i<selectTxt.size();i++){
			// Each name adds its count and id with a trailing comma. Example: ids 12 and 40 with
			// counts 3 and 5 give "12,40," and "3,5,".
			count.append(adapterFarm.getMap().get(selectTxt.get(i))+",");
			id.append(selectMap.get(selectTxt.get(i))+",");
		}
		// The count string is empty only when selectTxt is empty, so an empty selection takes the
		// sendkinds2 path.
		if("".equals(count.toString())||count.toString()==null){
			sendkinds2();
		}else{
			sendkinds();
		}
	}
	
	/*发布物质种类*/
	public void sendkinds(){
		// Cut here on the UI thread, since a second tap resets the builders while this upload runs.
		final String ids = id.substring(0, id.length()-1), counts = count.substring(0,count.length()-1);
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// A null message service means no network, reported as NETWORK_NULL instead of
				// calling sendKinds.
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage)mMesg).sendKinds(ids,counts);
						msg.what = 1;
					} catch (Exception e) {
						strErr = "保存失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	/*发布物质种类*/
	public void sendkinds2(){
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						// Empty ids and counts are uploaded when nothing is selected, and
						// VALUE_WINS then clears local rows.
						msg.obj = ((ServersMessage)mMesg).sendKinds("","");
						msg.what = VALUE_WINS;
					} catch (Exception e) {
						strErr = "保存失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	/*
	 * 把数据存入到SQL中
	 */
	public void setSQLite(){
		// Old rows are cleared first, so the table holds only this save: one MyFarm per species,
		// with its id from selectMap, its name, and its count from the adapter map.
		PubUtil.clearSQLiteData();
		ArrayList<MyFarm> list=new ArrayList<MyFarm>();
		int length = adapterFarm.getMap().size();
		for(int i = 0 ; i<length;i++){
			MyFarm farm=new MyFarm();
			farm.setId(selectMap.get(selectTxt.get(i)));
			farm.setKinds(selectTxt.get(i));
			farm.setCounts(adapterFarm.getMap().get(selectTxt.get(i)));
			list.add(farm);
		}
		PubUtil.setSQLite(list);
	}
}
