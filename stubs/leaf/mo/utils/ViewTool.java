// Stand-in for the leaf.mo base framework: view helpers (hide the soft keyboard, tell whether a touch fell
// outside the focused EditText, get the row view of an adapter position in a list or grid).
package leaf.mo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

public class ViewTool {

	/** Hides the soft keyboard of the activity's focused view. */
	public static void closeSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null)
			focus = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** True when v is an EditText and the touch lies outside it. */
	public static boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			return !(ev.getX() > left && ev.getX() < left + v.getWidth()
					&& ev.getY() > top && ev.getY() < top + v.getHeight());
		}
		return false;
	}

	/**
	 * The view shown for adapter position pos: the on-screen child when the position is visible, otherwise a view
	 * the adapter builds for it.
	 */
	public static View listViewGetItemViewByPosition(int pos, AbsListView listView) {
		int first = listView.getFirstVisiblePosition();
		int last = first + listView.getChildCount() - 1;
		if (pos < first || pos > last)
			return listView.getAdapter().getView(pos, null, listView);
		return listView.getChildAt(pos - first);
	}
}
