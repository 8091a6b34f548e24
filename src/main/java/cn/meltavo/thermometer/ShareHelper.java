/*
 * Builds and sends webpage shares through ShareSDK for the Wechat, WechatMoments and SinaWeibo
 * platforms. The three public methods each choose a platform name and text, then call share().
 * share() fills ShareParams with a fixed URL and an optional logo image, then hands the result
 * callbacks to the listener passed to the constructor. The SDK is started in the constructor and
 * stopped in onDestroy, so each instance's lifetime brackets one SDK session.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    private static final String Platform_Wechat = "Wechat";
    private static final String Platform_WechatMoments = "WechatMoments";
    private static final String Platform_SinaWeiBo = "SinaWeibo";
    private Context mContext;
    private PlatformActionListener listener;
    /**
     * The SDK is initialized on construction. Pair each instance with onDestroy, which stops the
     * SDK and clears the listener; any share made after that is sent with a null listener.
     */
    public ShareHelper(Context context, PlatformActionListener listener) {
        this.mContext = context;
        this.listener = listener;
        ShareSDK.initSDK(mContext);
    }

    protected void onDestroy() {
        ShareSDK.stopSDK(mContext);
        listener = null;
    }

    /**
     * Every share is a webpage share. The same URL is set as both the link and the title link, and
     * the outcome reaches only the listener given to the constructor.
     */
    private void share(String platName, String title, String shareText) {
        String url = getShareURL();
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(shareText);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setShareTencentWeibo(false);
        sp.setUrl(url);
        sp.setTitleUrl(url);

        // copy the logo from assets to the SD card so it can be attached as the share image
        if(!Util.isSDCardFileExists("thermometerlogo.png")){
            Util.copyFileFromAssetsToSDCard(mContext,"logo.png","thermometerlogo.png");
        }
        // The file is checked again after the copy. If the copy did not produce it, the share
        // still goes out, only without an image.
        if(Util.isSDCardFileExists("thermometerlogo.png")) {
            sp.setImagePath(Util.getSDCardFileFullPath("thermometerlogo.png"));
        }else{
            Log.w(TAG,"thermometerlogo.png"+"not in SDCARD.");
        }
        Platform plat = ShareSDK.getPlatform(mContext, platName);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }


    /**
     * Weibo gets an empty title. Its text is the share_format_weibo resource with the share URL
     * substituted into its placeholder.
     */
    public void shareSinaWeiBo(){
        String shareText = getShareWeiboDescription();
        share(Platform_SinaWeiBo, "", shareText);
    }
    public void shareWeixin() {
        String shareText = getShareWeiXinDescription();
        share(Platform_Wechat, getShareWeiXinTitle(), shareText);
    }

    public void shareWeixinFrineds(){
        String shareText = getShareWeiXinDescription();
        share(Platform_WechatMoments, getShareWeiXinTitle(), shareText);
    }

    private String getShareURL(){
        return "http://share.example/tct/h5/share/55505f7a0b25de2c5d83dcec?from=singlemessage&isappinstalled=0";
    }

    private String getShareWeiXinTitle(){
        return getResourceString(R.string.share_weixin_title);
    }
    private String getShareWeiXinDescription(){
        return getResourceString(R.string.share_weixin_description);
    }

    private String getShareWeiboDescription(){
        String formatWeibo = getResourceString(R.string.share_format_weibo);
        String shareWeibo = String.format(formatWeibo,getShareURL());
        return shareWeibo;
    }

    private String getResourceString(int id){
        return mContext.getResources().getString(id);
    }
}
