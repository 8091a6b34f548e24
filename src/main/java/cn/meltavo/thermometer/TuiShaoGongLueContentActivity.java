/*
 * Shows one guide entry passed through the intent: the sample instruction goes into a text view,
 * and the two title and content pairs go into two sub-content views. Without an entry it logs and
 * calls onChooseBack instead of filling the views.
 */
package cn.meltavo.thermometer;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.meltavo.thermometer.Views.TuiShaoGongLueContentItemData;
import cn.meltavo.thermometer.Views.TuiShaoGongLueSubContentView;

public class TuiShaoGongLueContentActivity extends CommonActivity {

	public final static String KEY_GONGLUEITEM = "GONGLUEITEM";

	/**
	 * Bound in initActivityOnCreate, before onActivityLoaded writes to it.
	 */
	private TextView instructionView;

	@Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		super.initActivityOnCreate(savedInstanceState);
		setContentView(R.layout.activity_gongluecontent);
		instructionView = (TextView) findViewById(R.id.idInstruction);
	}

	@Override
	protected void onActivityLoaded(Bundle savedInstanceState) {
		super.onActivityLoaded(savedInstanceState);
		TuiShaoGongLueContentItemData data = getTuiShaoGongLueContentItemData();
		if (data == null) {
			Log.i(getName(), "getTuiShaoGongLueContentItemData is null");
			onChooseBack();
			return;
		}
		setInstructionView(data.getSampleInstruction());
		setSubContent(R.id.idSubContentView1, data.getTitle1(),
				data.getSubContent1());
		setSubContent(R.id.idSubContentView2, data.getTitle2(),
				data.getSubContent2());
	}

	/**
	 * Returns null when there are no extras or no value under KEY_GONGLUEITEM.
	 */
	private TuiShaoGongLueContentItemData getTuiShaoGongLueContentItemData() {
		Bundle bundle = getIntent().getExtras();
		Object res = bundle == null ? null : bundle
				.getSerializable(KEY_GONGLUEITEM);
		return (TuiShaoGongLueContentItemData) res;
	}

	/**
	 * The id must name a TuiShaoGongLueSubContentView in the inflated layout, or the cast or the
	 * setter calls fail.
	 */
	public void setSubContent(int idSubContentView, String title,
			String content) {
		TuiShaoGongLueSubContentView subContent = (TuiShaoGongLueSubContentView) findViewById(idSubContentView);
		subContent.setTitle(title);
		subContent.setContent(content);
	}

	public void setInstructionView(String instruction) {
		instructionView.setText(instruction);
	}
}
