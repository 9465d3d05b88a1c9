/*
 * Shares text through the system chooser. Both entry points feed share, which joins the non-empty
 * parts into one plain-text body and uses the title as subject, title extra and chooser caption.
 */
package belletec.libraries.sharesdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 一键分享：打开系统的分享选择器，带上标题、正文和链接
 */
public class LibShareSDK {

	/**
	 * @param imageUrl  图片地址（作为链接附在正文后）
	 * @param text      分享内容
	 * @param title     标题
	 * @param bodyTitle 正文标题
	 * @param slogan    附言
	 */
	public static void showOnekeyShare(Activity activity, String imageUrl,
			String text, String title, String bodyTitle, String slogan) {
		// Body order here is bodyTitle, text, slogan, then imageUrl as the last line.
		share(activity, title, bodyTitle, text, slogan, imageUrl);
	}

	/**
	 * @param shareUrl 分享链接
	 * @param iconRes  分享图标（系统选择器不显示）
	 */
	public static void showOnekeyShare(Activity activity, String imageUrl,
			String text, String title, String bodyTitle, String shareUrl,
			int iconRes) {
		// Body order here is bodyTitle, text, then shareUrl.
		share(activity, title, bodyTitle, text, shareUrl);
	}

	private static void share(Activity activity, String title, String... lines) {
		StringBuilder body = new StringBuilder();
		for (String line : lines) {
			if (line != null && line.length() > 0) {
				// Null and empty parts are skipped, and a newline goes only between kept parts:
				// bodyTitle null, text "a" and link "b" give "a\nb".
				body.append(body.length() > 0 ? "\n" : "").append(line);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		activity.startActivity(Intent.createChooser(send, title));
	}
}
