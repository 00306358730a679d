/*
 * Shows the experts the user follows in a paged, pull-to-refresh list, with a keyword search over
 * them and actions to follow or unfollow a row. Each network call runs on a worker through
 * startThread. The worker parses the JSON reply into fields such as myFocusExpertsArrayList,
 * totalRecords and totalPages, then posts a Message whose what code receptionMessage acts on
 * through the UI handler. A first load (bindingData, code 0x1) or a search (getSearchData, code
 * 0x7) builds a new adapter and installs refresh listeners. Those listeners drive updateData or
 * updateSearchData, whose codes 0x4 and 0x5 replace or extend adapterData, and all loads share the
 * page field.
 */
package com.cloud.grow.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.adapter.ListFocuseExpertAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.bean.MyFocusExpertsBean;
import com.cloud.grow.severs.ServersMessage;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusedExpertActivity extends TempHandlerActivity {
	@ViewInject(id = R.id.list_myfouseexperts)
	private ExtendListView list_myfouseexperts;
	private ListFocuseExpertAdapter adapter;
	@ViewInject(id = R.id.edt_myfocuse_search)
	private EditText edtSearchstring;
	/**
	 * click(View) switches on the ids of the three views whose annotations name "click".
	 */
	@ViewInject(click = "click", id = R.id.search_btn)
	private Button btnSearch;
	@ViewInject(click = "click", id = R.id.ib_myfouse_topBack)
	private TextView backbtn;
	@ViewInject(click = "click", id = R.id.close)
	private ImageView close;

	/**
	 * One-based page number, sent to the server as a string; search, clear and refresh reset it to
	 * 1, and load-more advances it.
	 */
	private int page = 1;
	private ArrayList<MyFocusExpertsBean> myFocusExpertsArrayList = new ArrayList<MyFocusExpertsBean>();
	private ArrayList<MyFocusExpertsBean> adapterData = new ArrayList<MyFocusExpertsBean>();
	// 每页记录数
	private int maxpageSize = 0;
	/**
	 * Recomputed from totalRecords and maxpageSize after each load; load-more stops once page goes
	 * past it.
	 */
	private int totalPages = 0;
	/**
	 * Only bindingData and getSearchData read this from the reply, so the update methods work out
	 * totalPages from the count of the last first load.
	 */
	private int totalRecords = 0;
	private String flag = "normal";
	// 记录焦点
	private int focusedPosition = 0;
	private int canclefocusedPosition = 0;
	/**
	 * Result codes for the follow and unfollow calls, kept apart from the list codes 0x1 to 0x7
	 * that go through the same receptionMessage switch.
	 */
	protected static final short FOCUSE_WIN = 0x11;
	protected static final short FOCUSE_ERR = 0x12;
	protected static final short CANCLEFOCUSE_WIN = 0x13;
	protected static final short CANCLEFOCUSE_ERR = 0x14;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_myfocuseexperts;
	}

	/**
	 * Back hides the keyboard and closes the screen. Close leaves search mode by clearing the
	 * keyword and reloading page 1 unfiltered. Search shows the close button and loads page 1 for
	 * the typed keyword.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_myfouse_topBack:
			closeKeyBoard();
			finish();
			break;
		case R.id.close:
			page = 1;
			flag = "normal";
			edtSearchstring.setText(null);
			close.setVisibility(View.GONE);
			bindingData();

			break;
		case R.id.search_btn:
			page = 1;
			flag = "search";
			close.setVisibility(View.VISIBLE);
			closeKeyBoard();
			getSearchData();
			break;
		default:
			break;
		}
	}

	/**
	 * peekDecorView gives null before the window has a decor view; then there is no window token
	 * to hide the keyboard from.
	 */
	private void closeKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void setupViews() {
		// The adapter starts over the empty adapterData, and receptionMessage replaces it once the
		// first page arrives.
		adapter = new ListFocuseExpertAdapter(this, adapterData);
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void bindingData() {
		// Runs on a worker and writes the list and paging fields before sending the message, so
		// receptionMessage sees them when it handles 0x1.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the reply is not valid JSON, the inner catch logs it and the message
					// still goes out with what left at its default of 0.
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {

						// An empty keyword asks for the unfiltered list of followed experts.
						String result = ((ServersMessage) mMesg)
								.sendMyFocusedExpert(String.valueOf(page), "");
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");

								// Only code 100 counts as success. Any other code, or a reply with
								// no code, gives 0x3, whose handler only calls hideExtend on the
								// list.
								if (code.equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(
											data);
									String pageData = jsonpageData
											.getString("pageDatas");
									maxpageSize = Integer
											.parseInt(jsonpageData
													.getString("pageSize"));
									totalRecords=Integer.parseInt(jsonpageData
											.getString("totalRecords"));
										myFocusExpertsArrayList=transJson(pageData);// 根据页数据获取关注专家数据
										// Page count is totalRecords / maxpageSize rounded up, so 25
										// or 30 records at 10 per page give 3.
										// A maxpageSize of 0 throws ArithmeticException. The outer
										// catch takes it, so no message is sent at all.
										totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;
										// adapterData and myFocusExpertsArrayList now point to the
										// same list, which the 0x1 handler gives to the new
										// adapter, so later removals from adapterData change that
										// list too.
										adapterData = myFocusExpertsArrayList;
										if (myFocusExpertsArrayList != null
												&& myFocusExpertsArrayList
														.size() >= 0) {
											msg.what = 0x1;
										} else {
											msg.what = 0x3;
										}
								} else {
									msg.what = 0x3;
								}
							} else {
								msg.what = 0x3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						msg.what = NETWORK_NULL;
					}
					// The message is dropped when uIHandler is null.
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
	 * 根据输入关键字来进行搜索
	 */
	private void getSearchData() {
		// Parses the reply the same way as bindingData, but filters by the keyword and answers
		// 0x7, whose handler installs listeners that page through search results.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						// An empty keyword skips the request and answers 0x6, a prompt to type
						// one; a keyword of only spaces still counts as given.
						if (!edtSearchstring.getText().toString().equals("")&& edtSearchstring.getText().toString() != null) {

							String result = ((ServersMessage) mMesg)
									.sendMyFocusedExpert(String.valueOf(page),
											edtSearchstring.getText().toString());
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("code")) {
									String code = jsonObject.getString("code");

									if (code.equals("100")) {
										String data = jsonObject
												.getString("data");
										JSONObject jsonpageData = new JSONObject(
												data);
										String pageData = jsonpageData
												.getString("pageDatas");
										maxpageSize = Integer
												.parseInt(jsonpageData
														.getString("pageSize"));
										totalRecords=Integer.parseInt(jsonpageData
												.getString("totalRecords"));
										myFocusExpertsArrayList=transJson(pageData);// 根据页数据获取关注专家数据
										totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;
										adapterData = myFocusExpertsArrayList;
										if (myFocusExpertsArrayList != null&& myFocusExpertsArrayList.size() >= 0){
											msg.what = 0x7;
										}else {
											// No followed expert matches: the empty result
											// replaces the list shown.
											msg.what = 0x7;
										}
																				
									} else {
										msg.what = 0x3;
									}
								} else {
									msg.what = 0x3;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							msg.what = 0x6;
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
	 * 根据返回的json转化为java对象
	 * 
	 * @param datas
	 * @return
	 */
	private ArrayList<MyFocusExpertsBean> transJson(String datas) {

		// Builds one bean per array entry and copies each field the entry has; an absent key
		// leaves that bean field unset.
		ArrayList<MyFocusExpertsBean> list = new ArrayList<MyFocusExpertsBean>();
		JSONArray array;
		try {
			array = new JSONArray(datas);
			// Returns null rather than an empty list when the page has no entries. Callers treat a
			// null list as result 0x3, except a search, which shows it as an empty list (0x7).
			if (array == null || array.length() < 1) {
				return null;
			}
			for (int i = 0; i < array.length(); i++) {
				MyFocusExpertsBean myFocusExpertsBean = new MyFocusExpertsBean();
				JSONObject object = array.getJSONObject(i);
				if (object.has("uuid")) {
					myFocusExpertsBean.setExpert_uuid(object.getString("uuid"));
				}
				if (object.has("name") && object.getString("name") != null) {
					myFocusExpertsBean.setExpert_name(object.getString("name"));
				}
				if (object.has("professional")) {
					myFocusExpertsBean.setExpert_professional(object
							.getString("professional"));
				}
				if (object.has("headImg")) {
					myFocusExpertsBean.setExpert_head_img(object
							.getString("headImg"));
				}
				if (object.has("satisfaction")) {
					myFocusExpertsBean.setExpert_satisfaction(object
							.getString("satisfaction"));
				}
				if (object.has("satisfactionRate")) {
					myFocusExpertsBean.setExpert_satisfactionRate(object
							.getString("satisfactionRate"));
				}
				if (object.has("company")) {
					myFocusExpertsBean.setExpert_company(object
							.getString("company"));

				}
				if (object.has("department")) {
					myFocusExpertsBean.setExpert_department(object
							.getString("department"));

				}
				if (object.has("attention")) {
					myFocusExpertsBean.setAttention(object
							.getString("attention"));

				}
				// speciesList is itself a JSON array string, which transSpiceJson joins into one
				// display text.
				if (object.has("speciesList")) {
					myFocusExpertsBean.setGood(transSpiceJson(object
							.getString("speciesList")));
				}
				list.add(myFocusExpertsBean);
				
			}

		} catch (JSONException e) {
			// A malformed entry stops the loop. Entries read before it stay in the list, and if
			// none were read the method returns null below.
			e.printStackTrace();
		}

		// Example: an array of 3 well-formed entries gives a list of 3, while a parse failure on
		// the first entry gives null.
		if (null == list || list.size() <= 0) {
			list = null;
		}
		return list;
	}

	/**
	 * 处理专家种类数据
	 * 
	 * @param datas
	 * @return
	 */
	private String transSpiceJson(String datas) {
		JSONArray array;
		// Stays null when no usable specie is found, so the bean gets null rather than empty text.
		String s = null;
		String spiceString = "";
		try {
			array = new JSONArray(datas);
			if (array == null || array.length() < 1) {
				return s;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// Skips entries with no specie, an empty one, or the literal text null, and joins
				// the rest with 、. Example: specie values A, empty and B give A、B, returned as
				// A、B等.
				if (object.has("specie")
						&& !"".equals(object.getString("specie"))
						&& !"null".equals(object.getString("specie"))) {
					if (spiceString.equals("")) {
						spiceString = spiceString
								+ object.getString("specie");

					} else {
						spiceString = spiceString + "、"
								+ object.getString("specie");
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!spiceString.equals("")) {
			s = spiceString + "等";
		}

		return s;
	}

	/**
	 * 更新页面的数据
	 */
	private void updateData() {
		// Reloads or extends the unfiltered list for the current page: page 1 answers 0x4 to
		// replace the rows, and any later page answers 0x5 to append them.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						String result = ((ServersMessage) mMesg)
								.sendMyFocusedExpert(String.valueOf(page), "");
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");

								if (code.equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(
											data);
									String pageData = jsonpageData
											.getString("pageDatas");
									maxpageSize = Integer
											.parseInt(jsonpageData
													.getString("pageSize"));
										myFocusExpertsArrayList=transJson(pageData);// 根据页数据获取关注专家数据
										// totalRecords is not read from this reply, so the page
										// count still rests on the total from the last bindingData
										// or getSearchData.
										totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;
										if (myFocusExpertsArrayList != null&& myFocusExpertsArrayList.size() >= 0){
											if (page == 1) {
												msg.what = 0x4;
											} else {
											msg.what = 0x5;
												}

										} else {
											msg.what = 0x3;
									}
								} else {
							msg.what = 0x3;
								}
							} else {
						msg.what = 0x3;
							}
						} catch (JSONException e) {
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
	 * 更新搜索页面的数据
	 */
	private void updateSearchData() {
		// Same as updateData, but sends the keyword in the search box as read when the worker
		// runs, so editing the box without pressing search changes what refresh and load-more
		// fetch.
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						String result = ((ServersMessage) mMesg)
								.sendMyFocusedExpert(String.valueOf(page),
										edtSearchstring.getText().toString());
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");

								if (code.equals("100")) {
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(
											data);
									String pageData = jsonpageData
											.getString("pageDatas");
									maxpageSize = Integer
											.parseInt(jsonpageData
													.getString("pageSize"));
										myFocusExpertsArrayList=transJson(pageData);// 根据页数据获取关注专家数据
										totalPages = (totalRecords + maxpageSize - 1) / maxpageSize;
										if (myFocusExpertsArrayList != null&& myFocusExpertsArrayList.size() >= 0){
											if (page == 1) {
												msg.what = 0x4;
											} else {
													msg.what = 0x5;
													}
										} else {
										msg.what = 0x3;
										}
								} else {
								msg.what = 0x3;
							}
							} else {
							msg.what = 0x3;
							}
						} catch (JSONException e) {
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

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 0x1:
			// Each first load installs a new adapter and a new refresh listener, and that listener
			// calls updateData for the unfiltered list.
			adapter = new ListFocuseExpertAdapter(MyFocusedExpertActivity.this,
					myFocusExpertsArrayList);
			list_myfouseexperts
					.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							page = 1;
							updateData();
						}

						@Override
						public void onLoadMore() {
							// page stays past totalPages after the last-page toast, and later
							// load-mores keep advancing it until a refresh sets it back to 1.
							// Example: with totalPages 3 and page 3, load-more makes page 4 and
							// shows the toast.
							page++;
							if (page > totalPages) {
								showShortToast("已经是最后一页");
								list_myfouseexperts.hideExtend();
							} else {
								updateData();
							}

						}
					});
			list_myfouseexperts.setAdapter(adapter);
			break;
		case 0x3:
			list_myfouseexperts.hideExtend();
			break;
		case 0x4:
			// Replaces the shown rows with page 1, and adapterData again points to the freshly
			// parsed list.
			adapterData = myFocusExpertsArrayList;
			adapter.setData(adapterData);
			list_myfouseexperts.hideExtend();
			break;

		case 0x5:
			// Appends the new page to the rows the adapter already holds, then notifies it to
			// redraw.
			adapterData.addAll(myFocusExpertsArrayList);
			adapter.notifyDataSetChanged();
			list_myfouseexperts.hideExtend();
			break;

		case 0x6:
			showShortToast("请输入搜索关键字");
			break;
		case 0x7:
			// Mirrors 0x1 for search results, but these listeners call updateSearchData so paging
			// keeps the keyword.
			adapterData = myFocusExpertsArrayList;
			adapter = new ListFocuseExpertAdapter(MyFocusedExpertActivity.this,
					myFocusExpertsArrayList);
			list_myfouseexperts
					.setOnRefreshListener(new ExtendListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							page = 1;
							updateSearchData();
						}

						@Override
						public void onLoadMore() {
							page++;
							if (page > totalPages) {
								showShortToast("已经是最后一页");
								list_myfouseexperts.hideExtend();
							} else {
								updateSearchData();
							}

						}
					});
			list_myfouseexperts.setAdapter(adapter);
			break;
		case FOCUSE_WIN:
			showShortToast("关注成功");
			// Marks the shown row as followed and rebuilds the adapter over all shown rows so it redraws.
			adapterData.get(focusedPosition).setAttention("true");
			adapter = new ListFocuseExpertAdapter(this, adapterData);
			list_myfouseexperts.setAdapter(adapter);
			break;
		case FOCUSE_ERR:
			showShortToast("关注失败");
			break;
		case CANCLEFOCUSE_WIN:
			showShortToast("取消关注成功");
			// focusedPosition is whatever index the latest follow or unfollow call stored;
			// removing it drops that row from the rows shown.
			adapterData.remove(focusedPosition);
			adapter.notifyDataSetChanged();
			list_myfouseexperts.invalidate();
			break;
		case CANCLEFOCUSE_ERR:
			showShortToast("取消关注失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 关注专家
	 */
	public void focusExpert(final String expertUUId, final int position) {
		// Stores the row index for the FOCUSE_WIN handler before the request starts.
		focusedPosition = position;

		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						String result = ((ServersMessage) mMesg)
								.sendFocusedExpert(expertUUId);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");

								if (code.equals("100")) {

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
						// With no server instance this reports FOCUSE_ERR, not NETWORK_NULL, so
						// the user sees the follow-failed toast.
						msg.what = FOCUSE_ERR;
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
	 * 取消关注专家
	 * 
	 * @param expertUUId
	 * @param position
	 */
	public void canclefocusExpert(final String expertUUId, final int position) {
		// Shares focusedPosition with focusExpert, and each handler uses whichever index was
		// stored last.
		focusedPosition = position;
		startThread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						String result = ((ServersMessage) mMesg)
								.sendCancleFocusedExpert(expertUUId);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");

								if (code.equals("100")) {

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
						// As in focusExpert, a missing server instance is reported as a failed
						// unfollow.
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

}
