/*
 * Lets the user share a webpage to one of three platforms and shows the result as a Toast. Each
 * button calls a ShareHelper method. ShareHelper is built with this activity as its
 * PlatformActionListener, so the SDK reports back through onComplete, onCancel and onError. Those
 * callbacks only post a Message. ShareHandler turns each Message into a Toast on the handler's
 * thread.
 */
package cn.meltavo.thermometer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareActivity extends CommonActivity implements PlatformActionListener {

	/**
	 * These are the result kinds put in Message.arg1 and switched on in ShareHandler. arg2 carries
	 * the callback's action code and obj carries its payload.
	 */
	public final static int MSG_SHARE_SUCC= 1;
	public final static int MSG_SHARE_ERROR= 2;
	public final static int MSG_SHARE_CANCEL= 3;

	private ShareHelper shareHelper;
	/**
	 * The handler is created with the activity on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper, and every Toast is shown there.
	 */
	private ShareHandler shareHandler=new ShareHandler(this);


    /**
     * The click listeners read shareHelper only when a button is clicked. shareHelper is assigned
     * afterwards, in onActivityLoaded.
     */
    @Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		findViewById(R.id.idBtnShareWeiXin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareHelper.shareWeixin();
			}
		});

		findViewById(R.id.idBtnShareFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareHelper.shareWeixinFrineds();
			}
		});

		findViewById(R.id.idBtnShareWeiBo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareHelper.shareSinaWeiBo();
			}
		});
	}

	@Override
	protected void onActivityLoaded(Bundle savedInstanceState) {
		super.onActivityLoaded(savedInstanceState);
		shareHelper = new ShareHelper(this,this);
	}

	private void notifyShareResult(int idStringResult){
		String tips = getString(idStringResult);
		Log.i("--notifyShareResult--",tips);
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}
    /**
     * The share callbacks only package their arguments into a Message; what the user sees is
     * decided in ShareHandler.handleMessage.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		Message msg = new Message();
		msg.arg1 = MSG_SHARE_SUCC;
		msg.arg2 = i;
		msg.obj = hashMap;

		shareHandler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
		Message msg = new Message();
		msg.arg1 = MSG_SHARE_CANCEL;
		msg.arg2 = i;
		msg.obj = platform;

		shareHandler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
		Message msg = new Message();
		msg.arg1 = MSG_SHARE_ERROR;
		msg.arg2 = i;
		// The throwable travels in obj so the handler can choose the text by its class name.
		msg.obj = throwable;

		shareHandler.sendMessage(msg);
    }

	@Override
	public void onDestroy() {
		// Dropping queued results stops toasts from appearing after destruction. The helper then
		// stops the SDK and clears its listener.
		if (shareHandler != null) {
			shareHandler.removeCallbacksAndMessages(null);
		}
		if (shareHelper != null) {
			shareHelper.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * The handler holds the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive. Once the activity has been collected, messages are ignored.
	 */
	private static class ShareHandler extends Handler {

		private final WeakReference<ShareActivity> activity;

		public ShareHandler(ShareActivity activity) {
			this.activity = new WeakReference<ShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShareActivity currActivity = activity.get();
			if (currActivity != null) {
				switch (msg.arg1) {
					case MSG_SHARE_SUCC:
						currActivity.notifyShareResult(R.string.idShareSucc);
						break;
					case MSG_SHARE_ERROR:
					{
						String expName;
						// A null throwable gives an empty name, which matches none of the three
						// names below and falls through to the generic error text.
						if (msg.obj == null) {
							expName = "";
						} else {
							expName = msg.obj.getClass().getSimpleName();
						}
						// Only the simple class name is compared, so a class with one of these
						// names in any package gets the client-error text.
						if ("WechatClientNotExistException".equals(expName)
								|| "WechatTimelineNotSupportedException".equals(expName)
								|| "WechatFavoriteNotSupportedException".equals(expName)) {
							currActivity.notifyShareResult(R.string.share_weixin_client_error);
						} else {
							currActivity.notifyShareResult(R.string.idShareError);
						}
					}
						break;
					case MSG_SHARE_CANCEL:
						currActivity.notifyShareResult(R.string.idShareCancel);
						break;
				}
			}
		}
	}


}
