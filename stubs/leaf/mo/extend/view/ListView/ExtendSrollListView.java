// Stand-in for the leaf.mo base framework: the ExtendListView for use inside a ScrollView. It measures itself
// tall enough to show every row, so the ScrollView does the scrolling; header and footer are as in
// ExtendListView (list positions are adapter positions + 1).
package leaf.mo.extend.view.ListView;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendSrollListView extends ExtendListView {

	public ExtendSrollListView(Context context) {
		super(context);
	}

	public ExtendSrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendSrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
