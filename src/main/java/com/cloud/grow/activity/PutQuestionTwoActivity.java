/*
 * Runs the second step of asking a question: the user writes a description, attaches up to six
 * photos from the camera or gallery, and picks a category from a drop-down list before submitting.
 * Each photo tile has its own request code, and onActivityResult uses that code to work out which
 * tile and path field to update. Paths, the chosen category and the camera-or-gallery flag are
 * written to the saved-state bundle, and initialized reads them back through extras after the
 * activity is recreated. On submit, the text is checked and sent from a background thread, and the
 * result comes back as a handler message that opens QuestionActivity.
 */
package com.cloud.grow.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.grow.R;
import com.cloud.grow.adapter.QuestionTypeAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.widget.ImageText;
import com.selrabex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.ViewTool;

/**
 * 提交问题第2步
 **/

public class PutQuestionTwoActivity extends BaseHandlerActivity {

	/** 保存数据 */
	private boolean isSAVE = false;

	/**
	 * Views whose annotation names click receive their taps in click(View), which dispatches on
	 * the view id.
	 */
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.topRight)
	private TextView topRight;

	@ViewInject(id = R.id.et_put_question_2)
	private EditText et;

	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_1)
	private ImageText itPhoto1;
	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_2)
	private ImageText itPhoto2;
	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_3)
	private ImageText itPhoto3;
	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_4)
	private ImageText itPhoto4;
	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_5)
	private ImageText itPhoto5;
	@ViewInject(click = "click", id = R.id.it_put_question_2_photo_6)
	private ImageText itPhoto6;

	@ViewInject(click = "click", id = R.id.tv_put_question_2_type)
	private TextView tvType;

	@ViewInject(click = "click", id = R.id.btn_put_question_submit)
	private Button btnSubmit;

	String pA1 = "", pA2 = "", pA3 = "", pB1 = "", pB2 = "", pB3 = "";

	/**
	 * Paths sent with the question. rePhoto and onActivityResult keep it in step with the tiles,
	 * and only non-empty paths are added.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();

	/**
	 * Categories for type2, loaded in initialized; selectedId is a position in this list.
	 */
	private ArrayList<QuestionTypeVO> questionType = new ArrayList<QuestionTypeVO>();

	private ProgressDialog mProgressDialog;

	private PopupWindow pp;
	private ListView ppLv;
	private Button ppBtn;
	private QuestionTypeAdapter typeAdapter;
	/**
	 * Position of the confirmed category in questionType; -1 means none is chosen, which leaves
	 * type4 empty.
	 */
	private int selectedId = -1;

	@ViewInject(id = R.id.sv_put_question_2)
	private ScrollView sv;

	private String type2;

	private String type3;

	private String type4 = "";

	private int type1;

	private String questionUUID;

	/** 返回值 */
	private String msgStr = "";

	private PopupWindow pop;

	/**
	 * Request code of the tile whose popup was opened last, passed to startActivityForResult so
	 * the result maps back to that tile.
	 */
	private int pictrueRequestCode = -1;

	private String atyKey;

	private String expertuid;

	/**
	 * Natural measured width of a tile, used as every tile's height and as the decode size for
	 * thumbnails.
	 */
	private int iPhotoWidth;

	/**
	 * Codes run from 2401 to 2406; subtracting PICTRUE_1 turns them into indexes 0-5 into the path
	 * fields.
	 */
	private static final int PICTRUE_1 = 2400 + 1;
	private static final int PICTRUE_2 = 2400 + 2;
	private static final int PICTRUE_3 = 2400 + 3;
	private static final int PICTRUE_4 = 2400 + 4;
	private static final int PICTRUE_5 = 2400 + 5;
	private static final int PICTRUE_6 = 2400 + 6;

	/**
	 * true means the pending pick comes from the gallery and false means the camera. It is saved
	 * to the bundle so onActivityResult reads the right branch after recreation.
	 */
	private boolean isPhotoRequest = false;

	/**
	 * Source of the starting values: the intent extras on a fresh start, or the saved bundle (set
	 * in onCreate) on a restore.
	 */
	Bundle extras;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_put_question_2;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.INVISIBLE);

		itPhoto1.setText("近照");
		itPhoto1.setImageResource(R.drawable.photo_selected_click);
		itPhoto2.setText("局部照");
		itPhoto2.setImageResource(R.drawable.photo_selected_click);
		itPhoto3.setText("正面照");
		itPhoto3.setImageResource(R.drawable.photo_selected_click);
		itPhoto4.setText("远照");
		itPhoto4.setImageResource(R.drawable.photo_selected_click);
		itPhoto5.setText("整体照");
		itPhoto5.setImageResource(R.drawable.photo_selected_click);
		itPhoto6.setText("反面照");
		itPhoto6.setImageResource(R.drawable.photo_selected_click);

		// Measuring with UNSPECIFIED specs gives tile 1 its natural width. Its height is then set
		// to that width, and the same params object goes to all six tiles, so every tile is
		// square.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		itPhoto1.measure(widthSpec, heightSpec);
		iPhotoWidth = itPhoto1.getMeasuredWidth();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itPhoto1
				.getLayoutParams();
		layoutParams.height = iPhotoWidth;
		itPhoto1.setLayoutParams(layoutParams);
		itPhoto2.setLayoutParams(layoutParams);
		itPhoto3.setLayoutParams(layoutParams);
		itPhoto4.setLayoutParams(layoutParams);
		itPhoto5.setLayoutParams(layoutParams);
		itPhoto6.setLayoutParams(layoutParams);

		// 点击输入框
		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Scrolls the ScrollView, with a negative offset of the input's height, each time
				// the input is tapped.
				int temp = et.getMeasuredHeight();
				sv.scrollTo(0,-temp);
				sv.smoothScrollTo(0,-temp);//焦点滑动的话
			}
		});
	}

	@Override
	protected void initialized() {
		isDefaultBindingData = false;

		// On a fresh start extras comes from the intent; on a restore, onCreate has already
		// pointed extras at the saved bundle, so photo paths and the category are read back from
		// it.
		if (!isSAVE)
			extras = this.getIntent().getExtras();
		else {
			pA1 = extras.getString("pA1", "");
			pA2 = extras.getString("pA2", "");
			pA3 = extras.getString("pA3", "");
			pB1 = extras.getString("pB1", "");
			pB2 = extras.getString("pB2", "");
			pB3 = extras.getString("pB3", "");
			type4 = extras.getString("type4", "");
			selectedId = extras.getInt("selectedId");
			isPhotoRequest = extras.getBoolean("isPhotoRequest");

			if (!"".equals(type4))

				tvType.setText(type4);

			// Runs after the path fields are restored so thumbnails and photoList are rebuilt from
			// them.
			rePhoto();
		}

		// These keys are read in both cases because onSaveInstanceState writes them under the same
		// names the intent uses.
		type1 = extras.getInt("type1");
		type2 = extras.getString("type2");
		type3 = extras.getString("type3");

		expertuid = extras.getString("expertuid", "");

		atyKey = extras.getString("atyKey");

		topTitle.setText(type3 + "问题");

		// Loaded once here; initQuestionTypePpw hands this list to the adapter when the popup is
		// first built.
		questionType = ((GrowApplication) appContext)
				.getUserPreferencesInstance().loadQuestionType(type2);
	}

	/**
	 * For each non-empty path in tile order, decodes an iPhotoWidth-square bitmap, shows it on its
	 * tile, clears the label and appends the path to photoList.
	 */
	private void rePhoto() {
		Bitmap bm1;
		if (!"".equals(pA1)) {
			bm1 = ImageTool.decodeBitmapForFile(pA1, iPhotoWidth, iPhotoWidth);
			itPhoto1.setImageBitmap(bm1);
			itPhoto1.setText("");
			photoList.add(pA1);
		}
		if (!"".equals(pA2)) {
			bm1 = ImageTool.decodeBitmapForFile(pA2, iPhotoWidth, iPhotoWidth);
			itPhoto2.setImageBitmap(bm1);
			itPhoto2.setText("");
			photoList.add(pA2);
		}
		if (!"".equals(pA3)) {
			bm1 = ImageTool.decodeBitmapForFile(pA3, iPhotoWidth, iPhotoWidth);
			itPhoto3.setImageBitmap(bm1);
			itPhoto3.setText("");
			photoList.add(pA3);
		}
		if (!"".equals(pB1)) {
			bm1 = ImageTool.decodeBitmapForFile(pB1, iPhotoWidth, iPhotoWidth);
			itPhoto4.setImageBitmap(bm1);
			itPhoto4.setText("");
			photoList.add(pB1);
		}
		if (!"".equals(pB2)) {
			bm1 = ImageTool.decodeBitmapForFile(pB2, iPhotoWidth, iPhotoWidth);
			itPhoto5.setImageBitmap(bm1);
			itPhoto5.setText("");
			photoList.add(pB2);
		}
		if (!"".equals(pB3)) {
			bm1 = ImageTool.decodeBitmapForFile(pB3, iPhotoWidth, iPhotoWidth);
			itPhoto6.setImageBitmap(bm1);
			itPhoto6.setText("");
			photoList.add(pB3);
		}
		LL.i("-------------rePhoto--------------------");
		for (String s : photoList) {
			LL.i("S:" + s);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isSAVE is true only when the bundle came from onSaveInstanceState, which stores that
		// flag.
		if (savedInstanceState != null) {
			LL.i("onCreate!NULL");
			isSAVE = savedInstanceState.getBoolean("isSAVE", false);

			LL.i("onCreate--isSAVEAAAAA:" + isSAVE);
			LL.i("onCreate--isSAVEBBBBBB:"
					+ savedInstanceState.getBoolean("isSAVE", false));
			LL.i("onCreate--isSAVECCCCCCCCC:" + savedInstanceState.toString());
		} else
			LL.i("onCreate--NULL");

		LL.i("onCreate--isSAVE:" + isSAVE);

		// initialized reads isSAVE and extras, so both are set here before super.onCreate runs.
		if (isSAVE) {
			extras = savedInstanceState;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Marks the bundle as written by this activity so onCreate treats the next creation as a
		// restore.
		outState.putBoolean("isSAVE", true);

		outState.putInt("type1", type1);
		outState.putString("type2", type2);
		outState.putString("type3", type3);
		outState.putString("type4", type4);

		outState.putInt("selectedId", selectedId);
		outState.putBoolean("isPhotoRequest", isPhotoRequest);

		outState.putString("atyKey", atyKey);

		outState.putString("pA1", pA1);
		outState.putString("pA2", pA2);
		outState.putString("pA3", pA3);
		outState.putString("pB1", pB1);
		outState.putString("pB2", pB2);
		outState.putString("pB3", pB3);

		outState.putString("expertuid", expertuid);

		LL.i("onSaveInstanceState:" + outState.toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void bindingData() {
		// Input checks: empty text or fewer than six characters shows a toast and sends nothing.
		// For example, "abcde" (length 5) is rejected and "abcdef" is accepted.
		String etStr = et.getText().toString();
		etStr.replaceAll("", " ");

		if (StringUtil.isEmpty(etStr))
			showShortToast("问题详情为空,请尽可能详细的描述问题后提交");

		else if (etStr.length() < 6)
			showShortToast("问题描述过短");
		else {

			mProgressDialog = ProgressDialog.show(PutQuestionTwoActivity.this,
					null, "提交问题中...");

			// The network call runs off the UI thread. what=1 means a non-null reply, 3 means a
			// null reply or an exception, and NETWORK_NULL means the application has no server
			// instance. Each case is handled in receptionMessage.
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();

					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (null != mMesg) {
						try {
							msgStr = ((ServersMessage) mMesg).sendPutQuestion(
									type3, etStr, type4, expertuid, photoList);

							// After the send, the new question's id is read from the application's
							// transfer data under this key.
							questionUUID = (String) ((GrowApplication) appContext)
									.loadTransferData("put_question_question");

							if (null != msgStr)
								msg.what = 1;
							else
								msg.what = 3;

						} catch (Exception e) {
							ERR.printStackTrace(e);
							msg.what = 3;
						}

					} else
						msg.what = NETWORK_NULL;
					// The handler may be null, and the message is then dropped, so no UI case
					// runs.
					if (null != uIHandler)
						uIHandler.sendMessage(msg);
				}

			});
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {

		// On success, passes the question id, the server reply and flag 81 to QuestionActivity,
		// removes the activity registered under atyKey, then closes this screen.
		case 1:
			mProgressDialog.dismiss();
			Bundle tB = new Bundle();
			tB.putString("id", questionUUID);
			tB.putString("msgStr", msgStr);
			tB.putInt("inFlag", 81);

			((GrowApplication) appContext).recycleAty_delete(atyKey);

			startActivity(QuestionActivity.class, tB);
			defaultFinish();

			break;
		case 3:
			mProgressDialog.dismiss();
			showShortToast("提交问题出错!");
			break;
		case NETWORK_NULL:
			mProgressDialog.dismiss();
			showShortToast("网络未连接,");
			break;
		}

	}

	/***
	 * 点击事件
	 */

	public void click(View v) {

		// Each photo tile passes its own PICTRUE code so the later result can be tied back to it.
		switch (v.getId()) {
		case R.id.btn_put_question_submit:
			bindingData();
			break;

		case R.id.tv_put_question_2_type:
			showQuestionTypePPW();
			break;

		case R.id.it_put_question_2_photo_1:
			showPhotoSwitchPPW(PICTRUE_1);
			break;
		case R.id.it_put_question_2_photo_2:
			showPhotoSwitchPPW(PICTRUE_2);
			break;
		case R.id.it_put_question_2_photo_3:
			showPhotoSwitchPPW(PICTRUE_3);
			break;
		case R.id.it_put_question_2_photo_4:
			showPhotoSwitchPPW(PICTRUE_4);
			break;
		case R.id.it_put_question_2_photo_5:
			showPhotoSwitchPPW(PICTRUE_5);
			break;
		case R.id.it_put_question_2_photo_6:
			showPhotoSwitchPPW(PICTRUE_6);
			break;

		case R.id.topLeaf:
			defaultFinish();
			break;
		default:

			break;

		}
		// Runs after every click, whichever branch was taken.
		ViewTool.closeSoftInput(this);
	}

	/** 显示问题分类列表 */
	private void showQuestionTypePPW() {

		// The popup is built once, but the saved selection is reapplied on every opening, so an
		// unconfirmed tap from last time is discarded.
		initQuestionTypePpw();
		typeAdapter.setSelected(selectedId);

		pp.showAsDropDown(tvType, -2, 0);

		// 设置面板显示时的箭头
		setTvTypeArrows(true);
	}

	/** 初始化单选列表 */
	private void initQuestionTypePpw() {
		// Built lazily on first use. The adapter gets questionType only here, so later changes to
		// the list are not shown.
		if (null == pp) {
			pp = new PopupWindow(this);
			pp.setBackgroundDrawable(new BitmapDrawable());
			pp.setFocusable(true); // 设置允许在外点击消失
			pp.setOutsideTouchable(true);

			View view = LayoutInflater.from(this).inflate(R.layout.dialog_list,
					null);

			ppLv = (ListView) view.findViewById(R.id.dialog_lv);
			typeAdapter = new QuestionTypeAdapter(this);
			ppLv.setAdapter(typeAdapter);

			typeAdapter.setData(questionType);

			// The list is capped at half the screen height reported by the application.
			int maxHeight = ((GrowApplication) appContext).screenHeight / 2;
			pp.setWidth(tvType.getWidth() + 4);
			pp.setHeight(maxHeight);

			ppLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// A tap only marks the row in the adapter; the choice is committed by the
					// confirm button below.
					typeAdapter.selectedItem(arg2, arg1, ppLv);
				}

			});

			ppBtn = (Button) view.findViewById(R.id.dialog_btn);
			ppBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A negative selection clears type4 to "". Otherwise type4 takes the name at
					// that position, and it is sent with the question and shown in tvType.
					selectedId = typeAdapter.getSelectedItem();
					type4 = selectedId < 0 ? "" : questionType.get(selectedId).getName();

					tvType.setText(type4);

					pp.dismiss();
				}
			});

			// Whether the popup closes by confirm or by an outside touch, the arrow is turned back
			// down.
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

	/** 设置面板showAsDropDown时显示的箭头 */
	@SuppressWarnings("deprecation")
	private void setTvTypeArrows(boolean isUP) {
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size first.
		Drawable draw = getResources().getDrawable(
				isUP ? R.drawable.arrow_up : R.drawable.arrow_down);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		tvType.setCompoundDrawables(null, null, draw, null);
	}

	/**
	 * Shows a given bitmap on the tile for a request code without recording any path; codes
	 * outside 2401-2406 change nothing.
	 */
	private void setITResource(int type, Bitmap bm) {
		switch (type) {

		case PICTRUE_1:
			itPhoto1.setImageBitmap(bm);
			itPhoto1.setText("");
			break;
		case PICTRUE_2:
			itPhoto2.setImageBitmap(bm);
			itPhoto2.setText("");
			break;
		case PICTRUE_3:
			itPhoto3.setImageBitmap(bm);
			itPhoto3.setText("");
			break;
		case PICTRUE_4:
			itPhoto4.setImageBitmap(bm);
			itPhoto4.setText("");
			break;
		case PICTRUE_5:
			itPhoto5.setImageBitmap(bm);
			itPhoto5.setText("");
			break;
		case PICTRUE_6:
			itPhoto6.setImageBitmap(bm);
			itPhoto6.setText("");
			break;

		}
	}

	private void setITResource(int type, String path) {
		Bitmap bm = ImageTool.decodeBitmapForFile(path, iPhotoWidth,
				iPhotoWidth);
		switch (type) {

		case PICTRUE_1:
			pA1 = path;
			itPhoto1.setImageBitmap(bm);
			itPhoto1.setText("");
			break;
		case PICTRUE_2:
			pA2 = path;
			itPhoto2.setImageBitmap(bm);
			itPhoto2.setText("");
			break;
		case PICTRUE_3:
			pA3 = path;
			itPhoto3.setImageBitmap(bm);
			itPhoto3.setText("");
			break;
		case PICTRUE_4:
			pB1 = path;
			itPhoto4.setImageBitmap(bm);
			itPhoto4.setText("");
			break;
		case PICTRUE_5:
			pB2 = path;
			itPhoto5.setImageBitmap(bm);
			itPhoto5.setText("");
			break;
		case PICTRUE_6:
			pB3 = path;
			itPhoto6.setImageBitmap(bm);
			itPhoto6.setText("");
			break;

		}
	}

	/** 相机/相册返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Cancelled or failed results are ignored.
			if (resultCode == RESULT_OK) {
				File photoTempFile = null;
				Uri uri = null;

				// Gallery results carry the image URI. For the camera, the shot was written to the
				// cache temp file, which is inserted into MediaStore to get a URI that can be
				// queried for a file path.
				if (isPhotoRequest) {
					uri = data.getData();

				} else {

					photoTempFile = new File(appContext.cFilePath.basePath
							+ "/cache" + "/_temp.jpg");
					uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(),
							photoTempFile.getAbsolutePath(), null, null));
				}

				if (uri == null) {
					showShortToast("未选择图片");
				} else {

					String[] projection = { MediaStore.Images.Media.DATA };

					// Queries the DATA column to turn the content URI into a file-system path.
					Cursor cursor = managedQuery(uri, projection, null, null,
							null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);

						// For camera shots, overwrites the file MediaStore created with a scaled,
						// rotation-corrected copy of the temp image.
						if (!isPhotoRequest && photoTempFile != null) {
							// 拍摄
							copyCompressedPhoto(photoTempFile, path);
						}

						// Only paths ending in jpg or png are accepted. A pick for a tile that
						// already has a photo replaces that photo in the list.
						if (path.endsWith("jpg") || path.endsWith("png")) {
							// Removes the tile's previous path before adding the new one. For
							// example, requestCode 2403 gives index 2, so pA3 is removed. An empty
							// previous path matches nothing because empty paths are never added.
							photoList.remove(new String[] { pA1, pA2, pA3, pB1, pB2, pB3 }[requestCode - PICTRUE_1]);
							photoList.add(path);
							setITResource(requestCode, path);

						} else
							LL.i("!Photo");

					} else {
						LL.i("cursor--null");
					}
				}
			}
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
	}

	/**
	 * Scales the source with suitBitmap to 640 by 940, rotates it by the degree ImageTool reads
	 * from the file, encodes it with Bitmap2Bytes and copies the bytes to toFile in 1024-byte
	 * chunks. Both streams are closed even if the copy fails.
	 */
	private void copyCompressedPhoto(File file, String toFile)
			throws IOException {
		Bitmap bitmap = ImageTool.suitBitmap(file.getAbsolutePath(), 640, 940);

		int degree = ImageTool.readPictureDegree(file.getAbsolutePath());
		bitmap = ImageTool.rotaingImageView(degree, bitmap);

		InputStream is = new ByteArrayInputStream(ImageTool.Bitmap2Bytes(bitmap));
		OutputStream os = new FileOutputStream(toFile);

		byte[] buff = new byte[1024];
		int hasRead;
		try {
			while ((hasRead = is.read(buff)) > 0) {
				os.write(buff, 0, hasRead);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	/**
	 * The code is stored first so startPictureSwitch can use it as the request code after the user
	 * chooses a source.
	 */
	private void showPhotoSwitchPPW(int type) {
		pictrueRequestCode = type;
		initPPW();
		pop.showAtLocation(topLeaf, Gravity.BOTTOM, 0, 0);
	}

	/** 底部弹出面板pop */
	private void initPPW() {
		// Built once and reused; its buttons set isPhotoRequest before launching the picker.
		if (null == pop) {
			pop = new PopupWindow(this);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true); // 设置允许在外点击消失
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(R.style.ppw_bottom);

			View view = LayoutInflater.from(this).inflate(
					R.layout.item_ppw_picture, null);
			pop.setContentView(view);

			view.findViewById(R.id.ppw_camera).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pop.dismiss();
							isPhotoRequest = false;
							startPictureSwitch();
						}
					});

			view.findViewById(R.id.ppw_photo).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pop.dismiss();
							isPhotoRequest = true;
							startPictureSwitch();
						}
					});

			view.findViewById(R.id.ppw_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pop.dismiss();
						}
					});
		}
	}

	// 调用相机或者是相册选择
	private void startPictureSwitch() {

		// Both gallery and camera require mounted external storage; otherwise only a toast is
		// shown.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent();

			if (isPhotoRequest) {
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, pictrueRequestCode);
			} else {
				// 调用照相机，照相后的照片放到缓存目录，以便压缩处理

				try {
					// The camera writes to cache/_temp.jpg under basePath, the same path
					// onActivityResult rebuilds when reading the shot back. The directory is
					// created if it is missing.
					final String basePath = appContext.cFilePath.basePath;
					final String cachePath = basePath + "/cache";
					final File dir = new File(cachePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File tempFile = new File(dir, "_temp.jpg");

					Uri uri = Uri.fromFile(tempFile);

					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					// EXTRA_OUTPUT makes the camera save the full image to the temp file instead
					// of returning a thumbnail.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, pictrueRequestCode);

				} catch (ActivityNotFoundException e) {
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}

	}

	/**
	 * Only calls the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
}
