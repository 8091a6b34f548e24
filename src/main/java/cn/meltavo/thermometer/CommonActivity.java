/*
 * Base activity that hides the window title, creates a RefreshMgr tagged with the activity name,
 * and then runs its steps in a fixed order: the subclass hook initActivityOnCreate, the title bar
 * lookup, and the subclass hook onActivityLoaded. The title bar is looked up only after the first
 * hook, so the layout set there decides whether title and progress calls have any effect. The
 * hardware back key and the title bar's back button both lead to onChooseBack.
 */
package cn.meltavo.thermometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.meltavo.thermometer.Views.OnBackKeyListener;
import cn.meltavo.thermometer.Views.PagerTitleBar;

// Activity共通処理
public class CommonActivity extends Activity {

	private String name;
	private RefreshMgr refreshMgr;
	private PagerTitleBar titleBar;// タイトルバー

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any content view is set, which is why it comes ahead of the subclass
		// hook.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// name is still null here, so getName builds the class simple name plus the hex hash, and
		// that string is then fixed for the activity's life.
		name = getName();

		refreshMgr = new RefreshMgr();
		refreshMgr.setTag(name);

		// Subclasses set their layout here; if it holds no R.id.pagerTitleBar, titleBar stays null
		// and the title and progress methods quietly do nothing.
		initActivityOnCreate(savedInstanceState);

		initTitleBar();

		onActivityLoaded(savedInstanceState);
	}

	//Activity初期化、派生クラスにオーバーライドする
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		Log.i(getName(), "initActivityOnCreate");
	}

	//Activityロード完了イベント、派生クラスにオーバーライドする
	protected void onActivityLoaded(Bundle savedInstanceState) {
		Log.i(getName(), "onActivityLoaded");
	}

	public void progressingStart() {
		if (null != titleBar) {
			titleBar.progressingStart();
		}
	}

	public void progressFinish() {
		if (null != titleBar) {
			titleBar.progressFinish();
		}
	}

	/**
	 * This and the refresh methods below delegate to refreshMgr, which exists only once onCreate
	 * has run.
	 */
	public void setRefreshCallBack(RefreshMgr.OnRefreshCallBack refreshCallBack) {
		refreshMgr.setRefreshCallBack(refreshCallBack);
	}

	public long setRefreshTimeSpanInMilliSeconds(
					long refreshTimeSpanInMilliSeconds) {
		return refreshMgr.setRefreshTimeSpanInMilliSeconds(refreshTimeSpanInMilliSeconds);
	}

	public void startRefresh() {
		refreshMgr.tryStartRefresh();
	}

	public void finishRefresh(boolean isRefreshSucc) {
		refreshMgr.tryFinishRefresh(isRefreshSucc);
	}

	public void notifyMessage(int resId) {
		CharSequence message = getString(resId);
		Toast
			.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT)
			.show();
	}

	public void delayShowMessage(String message) {
		Toast
			.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT)
			.show();
	}

	/**
	 * Unlike the two methods above, this uses the activity as context and the long duration.
	 */
	public void notifyTempMessage(String message) {
		Toast
			.makeText(this, message, Toast.LENGTH_LONG)
			.show();
	}

	public Activity getCurrentActivity(){
		return this;
	}

	/**
	 * Before onCreate assigns name, this yields a value such as "MainActivity@1b6d3586" from the
	 * hex of hashCode; afterwards it returns the cached value.
	 */
	public String getName() {
		return (null != name) ? name
			: (getClass().getSimpleName() + '@' + Integer.toHexString(hashCode()));
	}

	/**
	 * ThermometerActivity sends the user to the home screen instead of finishing, so it stays
	 * alive; any other subclass is finished.
	 */
	protected void onChooseBack() {

		if (this instanceof ThermometerActivity){
			Intent i= new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		} else {
			finish();
		}
	}

    public void navgateTo(Class<?> pageCls, Bundle navgateData){
        Intent toIntent = new Intent();
        toIntent.setClass(this, pageCls);
        // Extras are copied only when a bundle is given; null starts the page with none.
        if(null != navgateData){
            toIntent.putExtras(navgateData);
        }

		startActivity(toIntent);
    }

	public void setTitle(String title) {
		if (null != titleBar) {
			titleBar.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getResources().getString(titleId));
	}

	public void setTitleColor(String titleColor) {
		if (null != titleBar) {
			titleBar.setTitleColor(titleColor);
		}
	}

	private void initTitleBar() {
		titleBar = (PagerTitleBar)findViewById(R.id.pagerTitleBar);
		if(null != titleBar){
			titleBar.setBackKeyListener(new OnBackKeyListener(){
				@Override
				public boolean back() {
					onChooseBack();
					return true;
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onChooseBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
