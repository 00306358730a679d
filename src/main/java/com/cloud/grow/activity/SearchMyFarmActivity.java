/*
 * Lists the user's farm species, loaded from local SQLite through PubUtil, and either saves them
 * to the server or opens MyFarmOneActivity to add more. Saving flattens the adapter's map into
 * three comma-joined StringBuilders (kinds, ids, counts). A non-empty map is sent by sendkinds and
 * an empty one by sendkinds2 with empty strings. On success, receptionMessage rewrites the local
 * table from the same builders (code 1) or clears it (VALUE_WINS), then finishes. Because the
 * click handler, the worker thread and the UI handler all share the builders, they hold the last
 * save's values until the reply is handled.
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
import com.cloud.grow.adapter.SearchMyFarmAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

/**
 * 
 * 我的农场界面
 * 
 */
public class SearchMyFarmActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.topLeaf, click = "click")
	private TextView topLeaf;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.topRight)
	private TextView topRight;
	@ViewInject(id = R.id.farm2_listView)
	private ListView lisview;
	@ViewInject(id = R.id.btn_put_farm_save, click = "click")
	private Button btnSave;
	@ViewInject(id = R.id.btn_put_farm_next, click = "click")
	private Button btnAdd;
	/**
	 * Each builder holds values followed by a trailing comma, such as "12,15,"; the last comma is
	 * cut off before use.
	 */
	StringBuilder id = new StringBuilder();
	StringBuilder kinds = new StringBuilder();
	StringBuilder counts = new StringBuilder();
	ArrayList<MyFarm> list;
	SearchMyFarmAdapter adapter;
	protected static final int VALUE_WINS = 149076;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_my_farm_2;
	}

	@Override
	protected void initialized() {
		super.initialized();
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("我的农场");
		topRight.setVisibility(View.GONE);
		btnAdd.setText("添加物种");
		// Here every use of the PubUtil SQLite helpers is preceded by a getDataBaseHelper call.
		PubUtil.getDataBaseHelper(this);
		list = PubUtil.getSQLite();
		adapter = new SearchMyFarmAdapter(this, list);
		lisview.setAdapter(adapter);
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			PubUtil.getDataBaseHelper(SearchMyFarmActivity.this);
			setSQLite();
			defaultFinish();
			break;
		case VALUE_WINS:
			PubUtil.getDataBaseHelper(SearchMyFarmActivity.this);
			PubUtil.clearSQLiteData();
			defaultFinish();
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			showShortToast(strErr);
			break;
		}
	}

	@Override
	protected void setupViews() {
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_put_farm_save:
			getIdAndCount();
			break;
		case R.id.btn_put_farm_next:
			Intent i = new Intent(SearchMyFarmActivity.this, MyFarmOneActivity.class);
			// Hands the adapter's current map to the add-species screen.
			i.putExtra("map", adapter.getMap());
			startActivity(i);
			break;
		case R.id.topLeaf:
			defaultFinish();
			break;
		}
	}

	public void getIdAndCount() {
		// 重新保存时清空上次拼接的数据
		id.setLength(0);
		kinds.setLength(0);
		counts.setLength(0);
		Iterator<Map.Entry<String, String>> i = adapter.getMap().entrySet().iterator();
		if (!adapter.getMap().isEmpty()) {
			while (i.hasNext()) {
				Object o = i.next();
				// An entry prints as "key=value" with a key of "kind,id", so "A,12=30" appends
				// "A," to kinds, "12," to id and "30," to counts.
				String map = o.toString();
				kinds.append(map.split("=")[0].split(",")[0] + ",");
				id.append(map.split("=")[0].split(",")[1] + ",");
				counts.append(map.split("=")[1] + ",");
			}
			sendkinds();
		} else {
			sendkinds2();
		}
	}

	public void sendkinds() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage) mMesg).sendKinds(
								id.substring(0, id.length() - 1),
								counts.substring(0, counts.length() - 1));
						msg.what = 1;
					} catch (Exception e) {
						strErr = "登录失败！";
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

	public void sendkinds2() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						// Empty strings clear the list on the server; success posts VALUE_WINS,
						// which then clears the local table.
						msg.obj = ((ServersMessage) mMesg).sendKinds("", "");
						msg.what = VALUE_WINS;
					} catch (Exception e) {
						strErr = "登录失败！";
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

	public void setSQLite() {
		ArrayList<MyFarm> list = new ArrayList<MyFarm>();
		// Index i lines up across the three arrays because each map entry was appended to all
		// three builders in the same step.
		String[] arrId = id.substring(0, id.length() - 1).split(",");
		String[] arrKinds = kinds.substring(0, kinds.length() - 1).split(",");
		String[] arrCounts = counts.substring(0, counts.length() - 1).split(",");
		int length = arrId.length;
		// The table is cleared before inserting, so afterwards it holds exactly the set that was
		// just saved.
		PubUtil.clearSQLiteData();
		for (int i = 0; i < length; i++) {
			MyFarm farm = new MyFarm();
			farm.setId(arrId[i]);
			farm.setKinds(arrKinds[i]);
			farm.setCounts(arrCounts[i]);
			list.add(farm);
		}
		PubUtil.setSQLite(list);
	}
}
