/*
 * Fetches a list of guide sections with a remote getInfoList call and shows each section as a tab
 * holding a list view of its entries. The reply is stored in gongLueData and turned into tabs,
 * after which the first tab is selected.
 */
package cn.meltavo.thermometer;

import android.os.Bundle;

import cn.meltavo.thermometer.Views.TabHostView;
import cn.meltavo.thermometer.Views.TuiShaoGongLueContentItemData;
import cn.meltavo.thermometer.Views.TuiShaoGongLueListView;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class TuiShaoGongLueActivity extends CommonActivity {

	private ParamMap gongLueData;
	/**
	 * Looked up in initActivityOnCreate, so it is set before onActivityLoaded sends the request.
	 */
	private TabHostView tabHost;

	@Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		super.initActivityOnCreate(savedInstanceState);
		setContentView(R.layout.activity_tuishaogonglue);
		tabHost = (TabHostView) findViewById(R.id.idTabViewPager);
	}

	@Override
	protected void onActivityLoaded(Bundle savedInstanceState) {
		super.onActivityLoaded(savedInstanceState);
		doRequestTuiShaoGongLue();
	}

	private void doRequestTuiShaoGongLue() {
		ParamMap params = new ParamMap();
		// No parameters are sent, and only a successful reply changes the screen.
		new AsyncDataHandler(this, "getInfoList",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap param) {
						TuiShaoGongLueActivity.this.setGongLueData(param);
					}

					@Override
					public void onError(String err) {
					}
				}).execute(params);
	}

	private void setGongLueData(ParamMap param) {
		gongLueData = param;
		updateDisplay();
	}

	/**
	 * Reads "count" entries from the "data" array, so count must not exceed the array's length;
	 * each entry supplies the tab label and an optional "subs" array, and a missing subs still
	 * adds a tab with an empty list.
	 */
	private void updateDisplay() {
		if (gongLueData == null) {
			return;
		}
		int count = gongLueData.getInt("count");
		Object[] data = (Object[]) gongLueData.get("data");
		for (int i = 0; i < count; i++) {
			ParamMap paramItem = (ParamMap) data[i];
			Object[] subs = (Object[]) paramItem.get("subs");
			String lableName = paramItem.getString("label");
			List<TuiShaoGongLueContentItemData> listData = new ArrayList<TuiShaoGongLueContentItemData>();
			if (subs != null) {
				for (int index = 0; index < subs.length; index++) {
					// Each sub item's title becomes the sample instruction and its content the
					// instruction, alongside two title and sub-content pairs.
					ParamMap subsItem = (ParamMap) subs[index];
					TuiShaoGongLueContentItemData itemData = new TuiShaoGongLueContentItemData();
					itemData.setSampleInstruction(subsItem.getString("title"));
					itemData.setInstruction(subsItem.getString("content"));
					itemData.setTitle1(subsItem.getString("subTitle1"));
					itemData.setTitle2(subsItem.getString("subTitle2"));
					itemData.setSubContent1(subsItem.getString("subContent1"));
					itemData.setSubContent2(subsItem.getString("subContent2"));
					listData.add(itemData);
				}
			}
			TuiShaoGongLueListView contentView = new TuiShaoGongLueListView(
					this);
			contentView.updateTuiShaoGongLueContentListData(listData);
			tabHost.addTab(lableName, contentView);
		}
		// Tabs are initialised only after all of them have been added, starting on the first one.
		tabHost.initTabs(0);
	}
}
