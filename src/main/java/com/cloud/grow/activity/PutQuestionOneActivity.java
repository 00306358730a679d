/*
 * Lets the user pick a species group and then one species, and passes both to the next question
 * screen. With launch extras, initData fetches the expert's species from the server on a worker
 * thread; without them, bindingData builds the lists from local preferences, placing a recommended
 * group first. Both paths post a Message, and receptionMessage runs updateTiteData on the UI
 * thread. updateTiteData picks the group list, and updateLvData then fills the group ListView and
 * shows the first group's species in the GridView. The Next button reads the grid selection,
 * resolves the group name and starts PutQuestionTwoActivity with the choices in a Bundle.
 */
package com.cloud.grow.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.PutQuestionTypeAdapter;
import com.cloud.grow.adapter.PutQuestionTypeTitleAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * 我要提问-选择问题
 */
public class PutQuestionOneActivity extends BaseHandlerActivity {

	/**
	 * The left list shows species groups; itemClick changes which group's species fill the grid
	 * below.
	 */
	@ViewInject(id = R.id.lv_put_question_type, itemClick = "itemClick")
	private ListView lv;
	@ViewInject(id = R.id.gv_put_question_type)
	private GridView gv;
	@ViewInject(id = R.id.v_put_question_type_plant)
	private View vPlant;
	@ViewInject(id = R.id.rb_put_question_type_plant, click = "click")
	private RadioButton rbPlant;
	@ViewInject(id = R.id.v_put_question_type_creature)
	private View vCreature;
	@ViewInject(id = R.id.rb_put_question_type_creature, click = "click")
	private RadioButton rbCreature;
	@ViewInject(click = "click", id = R.id.btn_put_question_next)
	private Button btnNext;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(id = R.id.topRight)
	private TextView topRight;
	/**
	 * Selects the plant (true) or animal (false) tab; updateLyt mirrors it into type1 as 0 or 1.
	 */
	private boolean isPlant = true;
	/**
	 * typeTitleData is the group list currently in the ListView, so a list position indexes it
	 * directly.
	 */
	private PutQuestionTypeTitleAdapter adapter;
	private ArrayList<SpeciesVO> typeTitleData = null;

	private PutQuestionTypeAdapter typeAdapter;
	private ArrayList<SpeciesVO> typeData = null;

	/**
	 * These start empty, and bindingData appends to them. initData replaces them with whatever the
	 * server map holds, possibly null, which updateTiteData and the null checks allow for.
	 */
	private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
	private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();

	/**
	 * The three values sent to the next screen: tab index, group name and species name.
	 */
	private int type1 = 0;
	private String type2 = "";
	private String type3 = "";
	private String expertuid = "";
	private boolean isShow = false;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_put_question_1;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("选择物种");
		topRight.setVisibility(View.GONE);
		// The tabs are hidden at first; only the local-data branch of updateTiteData shows them
		// again.
		updateLyt();
		gv.measure(0, 0);
		gv.setColumnWidth(0);

		showToast("灰色为未开放物种,敬请期待");
		rbPlant.setVisibility(View.GONE);
		vPlant.setVisibility(View.GONE);
		rbCreature.setVisibility(View.GONE);
		vCreature.setVisibility(View.GONE);
	}

	@Override
	protected void initialized() {
		adapter = new PutQuestionTypeTitleAdapter(this);
		lv.setAdapter(adapter);

		typeAdapter = new PutQuestionTypeAdapter(this, gv);
		gv.setAdapter(typeAdapter);

		// Extras mean the expert flow: the expert id is read and the server fetch starts, and
		// isDefaultBindingData is set false. Without extras the flag is true, which selects the
		// local path in bindingData and the tabbed display in updateTiteData.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			expertuid = extras.getString("expertuid", "");
			initData();

			isDefaultBindingData = false;
		} else {
			isDefaultBindingData = true;
		}
	}

	private void initData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// When the application has no server message instance, the Message carries
				// NETWORK_NULL, which receptionMessage has no case for; it only dismisses the
				// progress.
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						HashMap<String, ArrayList<SpeciesVO>> reMap = ((ServersMessage) mMesg)
								.getExpertSpecies(expertuid);
						plantsListData = reMap.get("SPECIES_PLANTS");
						animalsListData = reMap.get("SPECIES_ANIMALS");
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						// A NetCodeCloudException supplies its own error text, and any other
						// exception gets a generic one. Both post what 3.
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "获取数据失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}

				} else {
					msg.what = NETWORK_NULL;
				}

				// The result is posted only while a UI handler exists; otherwise it is dropped.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * 读取本地数据...
	 */
	@Override
	protected void bindingData() {
		showLoadingProgress("读取数据中...");
		NetAccessThread.getInstance().startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, ArrayList<SpeciesVO>> loadSpecies = ((GrowApplication) appContext)
							.getUserPreferencesInstance().loadSpecies();

					// 常用物种数据
					ArrayList<SpeciesVO> meSpeciciesP = ((GrowApplication) appContext)
							.getUserPreferencesInstance().getSpeciesMe(true);
					ArrayList<SpeciesVO> meSpeciciesA = ((GrowApplication) appContext)
							.getUserPreferencesInstance().getSpeciesMe(false);

					// A null species map is retried once after a one-second sleep; if it is still
					// null, what becomes 2.
					if (loadSpecies == null) {
						Thread.sleep(1000);
						loadSpecies = ((GrowApplication) appContext)
								.getUserPreferencesInstance().loadSpecies();
					}

					// 选填物种数据
					if (loadSpecies != null && loadSpecies.size() >= 0) {
						ArrayList<SpeciesVO> plantsList = null;
						ArrayList<SpeciesVO> animalsList = null;

						ArrayList<SpeciesVO> mPlantsList = null;
						ArrayList<SpeciesVO> mAnimalsList = null;

						// Each of the four keys is optional, and a missing key leaves its list
						// null.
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
							mAnimalsList = loadSpecies
									.get("MY_SPECIES_ANIMALS");
						}

						// 最终植物数据列表
						if (mPlantsList != null && mPlantsList.size() > 0) {

							// When the recommended list is non-empty, the user's own species are
							// merged into it. It is then wrapped in a SpeciesVO named "推荐" and
							// added first, so the recommended group sits at index 0.
							if (meSpeciciesP != null && meSpeciciesP.size() > 0) {
								mPlantsList = pickSpeciesVO(mPlantsList,
										meSpeciciesP, true);
							}

							SpeciesVO s = new SpeciesVO();
							s.setName("推荐");
							s.setSubList(mPlantsList);
							plantsListData.add(s);
						}
						// The full server groups follow the recommended group.
						if (plantsList != null) {
							plantsListData.addAll(plantsList);
						}

						// 最终动物数据列表
						if (mAnimalsList != null && mAnimalsList.size() > 0) {

							if (meSpeciciesA != null && meSpeciciesA.size() > 0) {
								mAnimalsList = pickSpeciesVO(mAnimalsList,
										meSpeciciesA, false);
							}

							SpeciesVO s = new SpeciesVO();
							s.setName("推荐");
							s.setSubList(mAnimalsList);
							animalsListData.add(s);
						}
						if (animalsList != null) {
							animalsListData.addAll(animalsList);
						}

						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 3;
					ERR.printStackTrace(e);
				}

				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * Appends to data, in place, each goal entry that getJudge does not report as present. The
	 * appended entries are collected in temp and passed to inspectSpeciesMe with the plant/animal
	 * flag, and the same data list is returned.
	 */
	private ArrayList<SpeciesVO> pickSpeciesVO(ArrayList<SpeciesVO> data,
			ArrayList<SpeciesVO> goal, boolean isP) {
		ArrayList<SpeciesVO> temp = new ArrayList<SpeciesVO>();

		SpeciesVO s;
		int length = goal.size();
		for (int i = 0; i < length; i++) {
			s = goal.get(i);
			if (!getJudge(data, s)) {
				data.add(s);

				temp.add(s);
			}
		}

		((GrowApplication) appContext).getUserPreferencesInstance()
				.inspectSpeciesMe(temp, isP);

		return data;
	}

	private boolean getJudge(ArrayList<SpeciesVO> data, SpeciesVO s) {
		return false;
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every message dismisses the progress first. Code 1 rebuilds the lists, 2 reports empty
		// data and 3 reports an error.
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			updateTiteData();
			break;
		case 2:
			showShortToast("数据为空");
			break;
		case 3:
			showShortToast("读取数据出错");
			break;
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.rb_put_question_type_plant:
			// A tab tap acts only when it changes isPlant, so tapping the active tab does not
			// reset the selection.
			if (!isPlant) {
				isPlant = true;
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
			// A negative index means no grid cell is selected, and a toast is shown instead of
			// moving on. type3 comes from the grid item at the selected index in typeData.
			int selected = typeAdapter.getSelectedItem();
			if (selected >= 0) {
				type3 = typeData.get(selected).getName();
				LL.i("type2:" + type2);
				// The recommended group is not a real category, so the group that actually
				// contains type3 is looked up.
				if (type2.equals("推荐")) {
					type2 = getReal(type3);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("type1", type1);
				bundle.putString("type2", type2);
				bundle.putString("type3", type3);
				bundle.putString("expertuid", expertuid);
				bundle.putString("atyKey", "putQuestionOneATY");

				LL.i("ONEONE--------expertUUID:" + expertuid);
				((GrowApplication) appContext).recycleAty_add(
						"putQuestionOneATY", this);
				startActivity(PutQuestionTwoActivity.class, bundle);
			} else {
				showShortToast("请选择问题详细类型");
			}
			break;
		case R.id.topLeaf:
			defaultFinish();
		}
	}

	/**
	 * 获取真实分类
	 */
	private String getReal(String type) {
		String str = "";
		int length = typeTitleData.size();
		// Index 0 is skipped because bindingData puts the recommended group there. The first group
		// whose sub-list holds a species with that name wins; with no match the result stays "".
		// For example, a species found in both the recommended group and group 2 resolves to group
		// 2's name.
		LoopOver: for (int i = 1; i < length; i++) {
			SpeciesVO s = typeTitleData.get(i);
			for (SpeciesVO ss : s.getSubList()) {
				if (type.equals(ss.getName())) {
					str = s.getName();
					break LoopOver;
				}
			}
		}

		return str;
	}

	public void itemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Tapping the row that is already selected does nothing. Otherwise the row is highlighted,
		// its name becomes type2 and its species fill the grid.
		if (position != adapter.getSelectedItem()) {
			adapter.selectedItem(position, arg1, lv);
			type2 = typeTitleData.get(position).getName();
			updateData(position);
		}
	}

	private void updateLyt() {
		if (isPlant) {
			rbPlant.setChecked(true);
			vPlant.setVisibility(View.VISIBLE);
			rbCreature.setChecked(false);
			vCreature.setVisibility(View.INVISIBLE);
			type1 = 0;
		} else {
			rbPlant.setChecked(false);
			vPlant.setVisibility(View.INVISIBLE);
			rbCreature.setChecked(true);
			vCreature.setVisibility(View.VISIBLE);
			type1 = 1;
		}
	}

	/**
	 * In the expert flow, animal groups are appended after plant groups into one list, and the
	 * tabs stay hidden. An expert without any group gets a toast instead of a list.
	 */
	private void updateTiteData() {
		if (!isDefaultBindingData) {

			if (plantsListData == null) {
				plantsListData = new ArrayList<SpeciesVO>();
			}

			if (animalsListData != null) {
				plantsListData.addAll(animalsListData);
			}

			// isPlant stays true in this flow, so updateData indexes plantsListData, which is the
			// same list as typeTitleData here.
			typeTitleData = plantsListData;

			if (plantsListData.size() > 0) {
				type2 = plantsListData.get(0).getName();

				updateLvData();
			} else {
				showShortToast("没有物种条目数据");
			}
		} else {
			// In the local-data flow the tabs become visible, and the list for the active tab
			// supplies the groups.
			rbPlant.setVisibility(View.VISIBLE);
			vPlant.setVisibility(View.VISIBLE);
			rbCreature.setVisibility(View.VISIBLE);
			vCreature.setVisibility(View.VISIBLE);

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
	}

	private void updateData(int position) {
		if (isPlant) {
			// The sub-list of the group at this position in the active tab's list becomes the grid
			// data, even when it is null or empty.
			typeData = plantsListData.get(position).getSubList();
			if (typeData == null || typeData.size() <= 0) {
				showShortToastM("没有植物数据");
			}
		} else {
			typeData = animalsListData.get(position).getSubList();
			if (typeData == null || typeData.size() <= 0) {
				showShortToastM("没有动物数据");
			}
		}

		updateLGV();
	}

	/**
	 * isShow only ever turns true here, so just the first call shows a toast and later calls stay
	 * silent.
	 */
	void showShortToastM(String msg) {
		if (!isShow) {
			showShortToast(msg);
			isShow = !isShow;
		}

	}

	/**
	 * The selection is cleared and the list scrolled to the top before group 0's species are
	 * loaded, so the list and the grid start on the same group.
	 */
	private void updateLvData() {
		adapter.setData(typeTitleData);
		adapter.clearSelectedItem();
		lv.setSelection(0);
		updateData(0);
	}

	private void updateLGV() {
		// type3 is cleared whenever the grid data changes; Next reads it again from the grid
		// selection.
		type3 = "";
		typeAdapter.setData(typeData);
	}

	@Override
	public void defaultFinish() {
		// Both lists are dropped before the base class finishes the screen.
		typeTitleData = null;
		typeData = null;
		super.defaultFinish();
	}
}
