// Stand-in for the leaf.mo base framework: a pull-to-refresh ListView. It has one header row (so list positions
// are adapter positions + 1) that shows while a refresh runs, and a "load more" footer row, shown once a listener
// is set, whose tap asks for the next page. pullRefresh() does what a user's pull-down does. Both call the
// OnRefreshListener; hideExtend() ends either one. Header and footer are not list items, so they never reach the
// item click listener.
package leaf.mo.extend.view.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExtendListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnRefreshListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean refreshing;
	private boolean loading;

	public ExtendListView(Context context) {
		super(context);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(pad, pad, pad, pad);
		headerText.setText("正在刷新...");
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setText("加载更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
		footerText.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	/** What a pull-down does: shows the header and asks the listener to refresh. */
	public void pullRefresh() {
		if (listener == null || refreshing || loading)
			return;
		refreshing = true;
		headerText.setVisibility(View.VISIBLE);
		setSelection(0);
		listener.onRefresh();
	}

	/** What a tap on the footer does: asks the listener for more. */
	public void loadMore() {
		if (listener == null || refreshing || loading)
			return;
		loading = true;
		footerText.setText("正在加载...");
		listener.onLoadMore();
	}

	/** Ends a running refresh or load. */
	public void hideExtend() {
		refreshing = false;
		loading = false;
		headerText.setVisibility(View.GONE);
		footerText.setText("加载更多");
	}
}
