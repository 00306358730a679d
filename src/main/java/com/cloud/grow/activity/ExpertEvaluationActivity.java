/*
 * Shows an expert's profile and lets the user rate that expert for a question with one of five
 * moods plus a text of at most 300 characters. bindingData fetches the expert detail on a worker
 * thread, copies its fields into the expert_* strings and posts EXPERTDETAIL_WIN; receptionMessage
 * then calls setPageDate to fill the views from those strings. Tapping a mood layout sets degree,
 * and the submit button sends degree, the trimmed text and the question UUID through
 * ServersMessage. On code 100 the screen closes with a success result. Worker threads reach the UI
 * only through messages sent to uIHandler.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.base.activity.TempHandlerActivity;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家评价
 */
public class ExpertEvaluationActivity extends TempHandlerActivity {
	/**
	 * 专家详情页面
	 */
	protected static final short EXPERTDETAIL_WIN = 0x11;
	/**
	 * Posted when the detail reply carries a code other than "100"; receptionMessage has no case
	 * for it, so the page keeps its layout defaults.
	 */
	protected static final short EXPERTDETAIL_ERR = 0x12;
	/**
	 * Posted when the detail reply has no "code" key; like EXPERTDETAIL_ERR, it reaches only the
	 * default branch.
	 */
	protected static final short EXPERTDETAIL_NULL = 0x13;

	/**
	 * Filled by bindingData's worker thread from the detail reply and read by setPageDate after
	 * EXPERTDETAIL_WIN arrives; each stays null when its key is missing.
	 */
	private String expert_name;
	private String expert_head_img;
	private String expert_professional;
	private String expert_answerNum;
	private String expert_satisfactionRate;
	private String expert_company;
	private String expert_department;
	private String expert_detailInfo;
	private String expert_attention;
	private String expert_spacie;

	@ViewInject(id = R.id.personicon_expertevaluation, click = "click")
	private MyNetWorkOmageView expertImg;
	@ViewInject(id = R.id.expertevaluation_name)
	private TextView name;
	@ViewInject(id = R.id.expertevaluation_position)
	private TextView professional;
	@ViewInject(id = R.id.expertevaluation_unit)
	private TextView unit;
	@ViewInject(id = R.id.expertevaluation_good)
	private TextView good;

	@ViewInject(id = R.id.expertevaluation_back, click = "click")
	private TextView back;

	@ViewInject(click = "click", id = R.id.rl_angry)
	private RelativeLayout rl_angry;
	@ViewInject(click = "click", id = R.id.rl_happy)
	private RelativeLayout rl_happy;
	@ViewInject(click = "click", id = R.id.rl_neutral)
	private RelativeLayout rl_neutral;
	@ViewInject(click = "click", id = R.id.rl_sad)
	private RelativeLayout rl_sad;
	@ViewInject(click = "click", id = R.id.rl_smiley)
	private RelativeLayout rl_smiley;

	@ViewInject(id = R.id.edit_content, click = "click")
	private EditText edtContent;

	@ViewInject(id = R.id.btn_bottom_expertevaluation, click = "click")
	private Button submitEvaluation;

	/**
	 * The chosen mood, "1" for rl_happy through "5" for rl_angry; it starts at "3", matching the
	 * neutral layout that setupViews highlights.
	 */
	private String degree = "3";

	/**
	 * Upper bound on the comment length, enforced by the TextWatcher in setupViews.
	 */
	private int maxLength = 300;
	private String returnMsg = "";
	/**
	 * Taken from the "UUID" extra and used for the expert detail request.
	 */
	private String expertUUID = "";
	/**
	 * Taken from the "questionUUID" extra and sent with the evaluation.
	 */
	private String quid = "";

	private String dropFlag = "1";

	@Override
	protected int getLayoutID() {
		return R.layout.activity_expertevaluation;
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.expertevaluation_back:
			// Leaving by the back label reports EXPERT_EVALUATION_ERR to the caller, while a
			// successful submit reports EXPERT_EVALUATION_WIN.
			setResult(ATYResultOrRequest.EXPERT_EVALUATION_ERR);
			closeKeyBoard();
			defaultFinish();
			break;
		// Each mood branch stores its degree and paints only the tapped layout with
		// evaluation_degree, resetting the other four to white so exactly one looks selected.
		case R.id.rl_happy:
			degree = "1";
			rl_happy.setBackgroundResource(R.color.evaluation_degree);
			rl_smiley.setBackgroundResource(R.color.white);
			rl_neutral.setBackgroundResource(R.color.white);
			rl_sad.setBackgroundResource(R.color.white);
			rl_angry.setBackgroundResource(R.color.white);
			break;
		case R.id.rl_smiley:
			degree = "2";
			rl_happy.setBackgroundResource(R.color.white);
			rl_smiley.setBackgroundResource(R.color.evaluation_degree);
			rl_neutral.setBackgroundResource(R.color.white);
			rl_sad.setBackgroundResource(R.color.white);
			rl_angry.setBackgroundResource(R.color.white);
			break;
		case R.id.rl_neutral:
			degree = "3";
			rl_happy.setBackgroundResource(R.color.white);
			rl_smiley.setBackgroundResource(R.color.white);
			rl_neutral.setBackgroundResource(R.color.evaluation_degree);
			rl_sad.setBackgroundResource(R.color.white);
			rl_angry.setBackgroundResource(R.color.white);
			break;
		case R.id.rl_sad:
			degree = "4";
			rl_happy.setBackgroundResource(R.color.white);
			rl_smiley.setBackgroundResource(R.color.white);
			rl_neutral.setBackgroundResource(R.color.white);
			rl_sad.setBackgroundResource(R.color.evaluation_degree);
			rl_angry.setBackgroundResource(R.color.white);
			break;
		case R.id.rl_angry:
			degree = "5";
			rl_happy.setBackgroundResource(R.color.white);
			rl_smiley.setBackgroundResource(R.color.white);
			rl_neutral.setBackgroundResource(R.color.white);
			rl_sad.setBackgroundResource(R.color.white);
			rl_angry.setBackgroundResource(R.color.evaluation_degree);
			break;
		case R.id.btn_bottom_expertevaluation:
			// 提交操作
			if ("".equals(edtContent.getText().toString().trim())) {
				showToast("评价内容不能为空");
			} else {
				submit();
			}
			closeKeyBoard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initialized() {
		Intent intent = getIntent();
		expertUUID = intent.getStringExtra("UUID");
		quid = intent.getStringExtra("questionUUID");

	}
	@Override
	protected void setupViews() {
		// 设置默认表情
		rl_happy.setBackgroundResource(R.color.white);
		rl_smiley.setBackgroundResource(R.color.white);
		rl_neutral.setBackgroundResource(R.color.evaluation_degree);
		rl_sad.setBackgroundResource(R.color.white);
		rl_angry.setBackgroundResource(R.color.white);
		// EditText限制字数
		edtContent.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the whole current text so afterTextChanged can compare its length with
				// maxLength.
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = edtContent.getSelectionStart();
				selectionEnd = edtContent.getSelectionEnd();
				// When the text grows past maxLength, the character just before the caret is removed.
				// For example, a 301st character typed at the end deletes range 300–301 and leaves
				// 300. setText fires this watcher again, and the length is then within the limit.
				if (temp.length() > maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					edtContent.setText(s);
					edtContent.setSelection(tempSelection);// 设置光标在最后
				}
			}
		});

	}
	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						// 获取专家详情
						String result = ((ServersMessage) mMesg).sendExpertDetail(expertUUID);
						LL.i("专家详情------" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// 判空
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100")) {
									// 解析data数据
									String data = jsonObject.getString("data");
									JSONObject jsonpageData = new JSONObject(data);
									if (jsonpageData.has("name")) {
										expert_name = jsonpageData.getString("name");
									}
									if (jsonpageData.has("headImg")) {
										expert_head_img = jsonpageData.getString("headImg");
									}
									if (jsonpageData.has("professional")) {
										expert_professional = jsonpageData.getString("professional");
									}
									if (jsonpageData.has("answerNum")) {
										expert_answerNum = jsonpageData.getString("answerNum");
									}
									if (jsonpageData.has("satisfactionRate")) {
										expert_satisfactionRate = jsonpageData
												.getString("satisfactionRate");
									}
									if (jsonpageData.has("company")) {
										expert_company = jsonpageData.getString("company");
									}
									if (jsonpageData.has("department")) {
										expert_department = jsonpageData.getString("department");
									}

									if (jsonpageData.has("detailInfo")) {
										expert_detailInfo = jsonpageData.getString("detailInfo");
									}

									if (jsonpageData.has("attention")) {
										expert_attention = jsonpageData.getString("attention");
									}

									// speciesList is turned into one display string by
									// transSpiceJson, and it may come back null.
									if (jsonpageData.has("speciesList")) {
										expert_spacie = transSpiceJson(jsonpageData
												.getString("speciesList"));
									}

									msg.what = EXPERTDETAIL_WIN;

								} else {
									msg.what = EXPERTDETAIL_ERR;
								}
							} else {
								// 后台返回为null
								msg.what = EXPERTDETAIL_NULL;
							}
						} catch (JSONException e) {
							// If the reply or its data is not valid JSON, msg.what stays 0 and the
							// message is still posted; receptionMessage ignores it.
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
	 * Joins the "specie" values of a JSON array with "、" and appends "等"; for example
	 * [{"specie":"A"},{"specie":"B"}] gives "A、B等". It returns null for an empty array or when no
	 * entry has "specie"; if parsing stops midway, the names gathered so far are still returned
	 * with the suffix.
	 */
	private String transSpiceJson(String datas) {
		JSONArray jsonGroup;
		JSONObject jsonObj;
		String spiceString = "";
		try {
			jsonGroup = new JSONArray(datas);
			if (jsonGroup == null || jsonGroup.length() < 1) {
				return null;
			}
			for (int j = 0; j < jsonGroup.length(); j++) {
				jsonObj = jsonGroup.getJSONObject(j);
				if (jsonObj.has("specie")) {
					if (spiceString.equals("")) {
						spiceString += jsonObj.getString("specie");
					} else {
						spiceString += "、" + jsonObj.getString("specie");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return spiceString.equals("") ? null : spiceString + "等";
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		startThread(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						// Sends degree, the trimmed text and quid. Only a numeric code of 100
						// counts as success, and any other code or a missing code gives what = 3.
						// An exception (a failed call or a non-JSON reply) is only printed, so no
						// message is posted and no toast appears.
						String result = ((ServersMessage) mMesg).sendExpertsEvaluation(degree,
								edtContent.getText().toString().trim(), quid);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("code")) {
							if (jsonObject.getInt("code") == 100) {
								msg.what = 1;
							} else {
								msg.what = 3;
							}
						} else {
							msg.what = 3;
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
	 * Fills the header views from the expert_* fields; each view is set only when its value is
	 * non-empty, so missing data leaves the layout's own text.
	 */
	private void setPageDate() {
		if (PubUtil.isNotEmptyString(expert_name)) {
			name.setText(expert_name);
		}

		if (PubUtil.isNotEmptyString(expert_professional)) {
			professional.setText(expert_professional);
		}

		// The unit line joins company, department and professional title with no separator;
		// company "X", department "Y" and no title give "XY".
		String unit_data = "";
		if (PubUtil.isNotEmptyString(expert_company)) {
			unit_data += expert_company;
		}

		if (PubUtil.isNotEmptyString(expert_department)) {
			unit_data += expert_department;

		}

		if (PubUtil.isNotEmptyString(expert_professional)) {
			unit_data += expert_professional;
		}
		if (PubUtil.isNotEmptyString(unit_data)) {
			unit.setText(unit_data);
		}

		if (PubUtil.isNotEmptyString(expert_spacie)) {
			good.setText("专家擅长作物：" + expert_spacie);
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			showShortToast("提交成功");
			// 评价提交成功,关闭该界面
			setResult(ATYResultOrRequest.EXPERT_EVALUATION_WIN);
			defaultFinish();
			break;
		case 2:
			showShortToast("提交失败");
			break;
		case 3:
			showShortToast("提交失败");
			break;
		case EXPERTDETAIL_WIN:
			setPageDate();
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭输入键盘
	 */
	private void closeKeyBoard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
