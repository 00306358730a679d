// Stand-in for the sharing SDK's one-key share panel (QQ / WeChat sharing services cannot be had here):
// it shows a plain panel with the link to share and the two targets; choosing one just closes it.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The image is dropped here, while OnekeyShare adds it to the shared content.
	 */
	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text + "\n" + url)
				.setPositiveButton("QQ", null).setNegativeButton("微信", null).show();
	}
}
