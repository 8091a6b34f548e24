/*
 * Plain stand-in for a platform of the social sharing SDK (see ShareSDK): share() sends the title,
 * the text, the URL and the image to the host's share sheet (Intent.ACTION_SEND) and reports
 * onComplete, or onError with the exception when the host can't start it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private String title;
		private String text;
		private String url;
		private String imagePath;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
		}

		public void setShareTencentWeibo(boolean shareTencentWeibo) {
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	private final Context context;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
		String text = params.text == null ? "" : params.text;
		// The link goes with the text unless the text already holds it.
		if (params.url != null && !text.contains(params.url)) {
			text = text + "\n" + params.url;
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (params.imagePath != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
		}
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
