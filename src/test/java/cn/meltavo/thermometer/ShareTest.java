/*
 * Tests the share page: each platform button hands a send intent to the system share sheet and
 * shows a success toast, and the error and cancel callbacks each show their own message. The page
 * is opened from the main screen's share button.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The link the share text must end with.
	 */
	private static final String URL = "http://share.example/tct/h5/share/55505f7a0b25de2c5d83dcec?from=singlemessage&isappinstalled=0";

	/**
	 * Only the type of this exception matters: it gets the install-the-client toast, where a plain
	 * RuntimeException gets the general failure.
	 */
	static class WechatClientNotExistException extends Exception {
	}

	private ShareActivity openShare() throws Exception {
		ThermometerActivity main = startMain(null).get();
		main.findViewById(R.id.idBtnShare).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/**
	 * Presses a platform button, idles so the share runs, and checks that an ACTION_SEND intent
	 * started and the success toast showed.
	 */
	private static Intent shareSheet(ShareActivity share, int button) {
		share.findViewById(button).performClick();
		idle();
		Intent sheet = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sheet.getAction());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		return sheet;
	}

	@Test
	public void sharesToEachPlatformThroughTheShareSheet() throws Exception {
		ShareActivity share = openShare();

		// Both of these buttons send the title as subject and the text with a line break before
		// the link.
		for (int button : new int[] {R.id.idBtnShareWeiXin, R.id.idBtnShareFriends}) {
			Intent sheet = shareSheet(share, button);
			assertEquals("宝宝体温计", sheet.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("用蓝牙体温计随时掌握宝宝的体温，发烧及时提醒。\n" + URL, sheet.getStringExtra(Intent.EXTRA_TEXT));
		}
		Intent weibo = shareSheet(share, R.id.idBtnShareWeiBo);
		// This platform gets the link right after the text, with no line break.
		assertEquals("用蓝牙体温计随时掌握宝宝的体温，发烧及时提醒。" + URL, weibo.getStringExtra(Intent.EXTRA_TEXT));

		// The logo is written to external storage and attached as the stream extra.
		File logo = new File(Environment.getExternalStorageDirectory(), "thermometerlogo.png");
		assertTrue(logo.length() > 0);
		assertEquals(Uri.fromFile(logo), weibo.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void errorsAndCancelGetTheirMessages() throws Exception {
		ShareActivity share = openShare();

		// A null platform and action 9 are enough here, since only the error itself chooses the
		// message.
		share.onError(null, 9, new WechatClientNotExistException());
		idle();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

		share.onError(null, 9, new RuntimeException("network"));
		idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		share.onCancel(null, 9);
		idle();
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
	}
}
