// Stand-in for the leaf.mo base framework: a dialog without a title bar over a transparent window background,
// showing the view the caller sets as content; setScreen sizes its window.
package leaf.mo.extend.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class LeafDialog extends Dialog {

	public LeafDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Gives the dialog's window this width and height in pixels. */
	public void setScreen(int width, int height) {
		getWindow().setLayout(width, height);
	}
}
