/*
 * Shows system messages with colours that mark read and unread ones, and, in multi-choice mode, a
 * checkbox on each row. Checking a box appends the message id to the public questionId list and
 * unchecking takes it out, so the screen reads that list for the current selection. The mode is
 * fixed when the adapter is built; the three colours are resolved once in the constructor and
 * reused for every row.
 */
package com.cloud.grow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.R;
import com.cloud.grow.utils.PubUtil;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MessageCenterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set only by the constructor; a null Boolean passed as check would throw when it is unboxed
	 * here.
	 */
	private boolean isMulChoice = false;
	private ArrayList<SystemMsgVO> data;
	private Context context;
	private int unreadTitleColor;
	private int unreadTextColor;
	private int readColor;

	/**
	 * Public so the screen can read the selected ids; add appends and remove drops matching
	 * entries.
	 */
	public ArrayList<String> questionId = new ArrayList<String>();

	public MessageCenterAdapter(Context context,
			ArrayList<SystemMsgVO> data, Boolean check) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
		this.isMulChoice = check;
		// Colours are resolved from resources once here, not on each bind.
		unreadTitleColor = context.getResources().getColor(R.color.put_question_text_color);
		unreadTextColor = context.getResources().getColor(R.color.put_question_type_text_color);
		readColor = context.getResources().getColor(R.color.message_read);

	}

	public void setData(ArrayList<SystemMsgVO> data) {

		this.data = data;
		this.notifyDataSetInvalidated();

	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		if (convertView == null) {
			cache = new ViewCache();
			convertView = inflater.inflate(R.layout.item_messagecenter, null);

			cache.title = (TextView) convertView.findViewById(R.id.title);
			cache.time = (TextView) convertView.findViewById(R.id.time);
			cache.content = (TextView) convertView.findViewById(R.id.content);
			cache.cBox = (CheckBox) convertView.findViewById(R.id.item_cb);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		final SystemMsgVO temp = data.get(position);

		// Read messages use readColor for all three texts. Unread ones use unreadTitleColor for the
		// title and unreadTextColor for the time and content.
		if (temp.isRead()) {
			cache.title.setTextColor(readColor);
			cache.time.setTextColor(readColor);
			cache.content.setTextColor(readColor);
		}else {
			cache.title.setTextColor(unreadTitleColor);
			cache.time.setTextColor(unreadTextColor);
			cache.content.setTextColor(unreadTextColor);
		}

		// Title, content and time are set only when non-empty.
		if (PubUtil.isNotEmptyString(temp.getTitle())) {
			cache.title.setText(temp.getTitle());
		}
		if (PubUtil.isNotEmptyString(temp.getContent())) {
			cache.content.setText(temp.getContent());
		}
		if (PubUtil.isNotEmptyString(temp.getTime())) {
			cache.time.setText(temp.getTime());
		}
		// Outside multi-choice mode the checkbox is GONE, and the check state below is forced to
		// false.
		if (isMulChoice) {
			cache.cBox.setVisibility(View.VISIBLE);
		} else {
			cache.cBox.setVisibility(View.GONE);
		}
		// The check comes from the selected ids (the screen drops them outside multi-choice), set
		// with no listener so the previous message's listener does not hear it. The listener is
		// then replaced, so a recycled checkbox reports its current message's id.
		cache.cBox.setOnCheckedChangeListener(null);
		cache.cBox.setChecked(isMulChoice && questionId.contains(temp.getId()));
		cache.cBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							add(temp.getId());
						}else {
							remove(temp.getId());
						}
						
					}
				});

		return convertView;
	}

	/**
	 * Appends without checking for an id that is already in the list.
	 */
	private void add(String id) {
		questionId.add(id);
	}

	/**
	 * Scans the list by index and removes entries equal to id; id must be non-null for the equals
	 * call.
	 */
	private void remove(String id) {
		for (int i = 0; i < questionId.size(); i++) {
			if (id.equals(questionId.get(i))) {
				questionId.remove(i);
			}
		}
	}

	private class ViewCache {
		TextView title;
		TextView time;
		TextView content;
		CheckBox cBox;
	}

}
