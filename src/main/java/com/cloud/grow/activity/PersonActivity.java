/*
 * Shows the user's personal page: a masked phone number, a head image, and entries that open other
 * screens. setupViews reads the phone number, the head image string and an update flag from the
 * user preferences. When the flag is set, the string is decoded as a local file; otherwise the
 * shared image loader fetches it. click(View) routes each tapped entry or bottom tab to another
 * activity. onActivityResult either sends the user to LoginActivity or redraws the head image from
 * the extras returned by the profile editor.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

/**
 * 首页--个人(界面)<BR>
 */
public class PersonActivity extends BaseHandlerActivity {

	/**
	 * The click attribute names the click(View) method below, whose switch has a case for each id
	 * bound in this block.
	 */
	@ViewInject(click = "click", id = R.id.bottomMeQuestion)
	private RadioButton btn_questionAnswer;
	@ViewInject(click = "click", id = R.id.bottomMe)
	private RadioButton btn_person;
	@ViewInject(click = "click", id = R.id.bottomHome)
	private RadioButton btn_home;
	@ViewInject(click = "click", id = R.id.bottomQuestion)
	private RadioButton btn_question;
	@ViewInject(click = "click", id = R.id.bottomOpinion)
	private RadioButton btn_idea;
	@ViewInject(click = "click", id = R.id.rl_person_message)
	private RelativeLayout rl_personInfo;
	@ViewInject(click = "click", id = R.id.rl_person_focus)
	private RelativeLayout rl_personFocus;
	@ViewInject(click = "click", id = R.id.rl_person_farm)
	private RelativeLayout farm;
	@ViewInject(click = "click", id = R.id.rl_person_setting)
	private RelativeLayout rl_psetting;
	@ViewInject(click = "click", id = R.id.rl_person_helpUsUs)
	private RelativeLayout helpUs;
	@ViewInject(click = "click", id = R.id.person_phone)
	private TextView phoneNum;
	@ViewInject(click = "click", id = R.id.person_img1)
	private MyNetWorkOmageView personImg;
	/**
	 * Request code used when opening the profile editor; onActivityResult tests the literal 1, so
	 * the two must stay equal.
	 */
	private int updateInfo = 1;
	private String urlStr;
	/**
	 * Only onActivityResult uses this field; the settings branch of click declares its own local
	 * Intent.
	 */
	Intent intent;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_person;
	}

	@Override
	protected void initialized() {

	}

	public void click(View v) {

		switch (v.getId()) {
		case R.id.rl_person_message:
			startActivityForResult(UpdateFarmerInfoActivity.class, updateInfo);
			break;
		case R.id.rl_person_focus:
			startActivity(MyFocusedExpertActivity.class);
			break;
		case R.id.rl_person_farm:
			// getDataBaseHelper(this) runs before getSQLite() is queried. An empty result opens
			// MyFarmOneActivity; otherwise SearchMyFarmActivity opens.
			PubUtil.getDataBaseHelper(this);
			if (PubUtil.getSQLite().isEmpty()) {
				startActivity(MyFarmOneActivity.class);
			} else {
				startActivity(SearchMyFarmActivity.class);
			}
			break;
		case R.id.rl_person_setting:
			// Settings opens with request code 0, and that code is not tested again; only a
			// RESULT_OK reply has an effect.
			Intent intent = new Intent();
			intent.setClass(PersonActivity.this, SettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_person_helpUsUs:
			startActivity(TextShareActivity.class);
			break;
		case R.id.bottomHome:
			// The home, hot-question and my-question tabs finish this screen as they open the next
			// one, while the opinion tab leaves it on the back stack.
			startActivity(HomeAcitivity.class);
			finish();
			break;
		case R.id.bottomQuestion:
			startActivity(HotProblemActivity.class);
			finish();
			break;
		case R.id.bottomMeQuestion:
			startActivity(QuestionListActivity.class);
			finish();
			break;
		case R.id.bottomOpinion:
			startActivity(FeedBackActivity.class);
			break;
		}
	}

	@Override
	protected void setupViews() {
		btn_person.setChecked(true);
		String mobile = appContext.getUserPreferencesInstance().getPhoneNo();
		urlStr = appContext.getUserPreferencesInstance().getHeadImg();
		// When the flag is true, urlStr is treated as a file path and decoded with inSampleSize 2,
		// giving half the width and height (a quarter of the pixels). Otherwise it goes to the
		// shared loader with the options_h display options.
		if (appContext.getUserPreferencesInstance().getUpdateHeadImgState()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap mBitmap = BitmapFactory.decodeFile(urlStr, options);
			personImg.setImageBitmap(mBitmap);
		} else {
			PubUtil.imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
			PubUtil.imageLoader.displayImage(urlStr, personImg,
					PubUtil.options_h);
		}
		// The mask keeps characters 0–2 and everything from index 7 on, so "13812345678" becomes
		// "138****5678". An empty number is replaced by the fixed placeholder and shows as
		// "100****0000".
		if (!"".equals(mobile)) {
			String phoneNumstr = mobile.substring(0, 3) + "****"
					+ mobile.substring(7, mobile.length());
			phoneNum.setText(phoneNumstr);
		} else {
			mobile = "10000000000";
			String phoneNumstr = mobile.substring(0, 3) + "****"
					+ mobile.substring(7, mobile.length());
			phoneNum.setText(phoneNumstr);
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is tested before the request code, so an OK reply to any request, including
		// the profile edit, opens LoginActivity and finishes this screen.
		if (RESULT_OK == resultCode) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (1 == requestCode && data != null) {
			String headUrl = data.getStringExtra("headImg");
			boolean flag = data.getBooleanExtra("flagImg", false);
			LL.i("头像————————" + headUrl);
			LL.i("flag————————" + flag);
			if (flag) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap mBitmap = BitmapFactory.decodeFile(headUrl, options);
				personImg.setImageBitmap(mBitmap);
			} else {
				PubUtil.imageLoader.init(ImageLoaderConfiguration
						.createDefault(getApplicationContext()));
				PubUtil.imageLoader.displayImage(headUrl, personImg,
						PubUtil.options_h);
			}

		}
	}
}
