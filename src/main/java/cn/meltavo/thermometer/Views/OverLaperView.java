/*
 * Overlay layout that shows one of three panels: a device list, an entry field for a code, or the
 * device's own code. The two-argument constructor inflates the layout and wires the cancel,
 * confirm and disconnect buttons. Each display method hides the other two panels before showing
 * its own panel and the overlay. Confirm passes the trimmed entered code to the optional
 * listener's onSyncData, and disconnect calls its onDisConnected. Both then hide the overlay,
 * which also stops the progress bar and dismisses the soft keyboard.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.EnCodeHelper;
import cn.meltavo.thermometer.R;

/**
 * 为设备预览界面布局的覆盖视图，当该界面弹出时，底下的列表不可见。
 *
 */
public class OverLaperView extends RelativeLayout {
	
	public interface OnOverlaperListener {
		void onSyncData(String enCode);
		void onDisConnected();
	}

	/**
	 * Hint codes for setTitleHint. Only START_SCAN and SCANING map to text; NONE, END_SCAN and any
	 * other value clear the title.
	 */
	public static final int HINT_NONE = 0;
	public static final int HINT_START_SCAN = 1;
	public static final int HINT_SCANING = 2;
	public static final int HINT_END_SCAN = 3;
	
	private Context context;
	
	private View devicesListPanel;
	private View unConnectPanel;
	private View syncDataPanel;
	
	private EditText editEnCode;
	private View inputEnCodeOk;
	
	private OnOverlaperListener operatorListener;
	
	private ProgressBar progressBar;
	
	public OverLaperView(Context context) {
		this(context,null);
	}

	public OverLaperView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		initView(context);
	}

	/**
	 * Called directly, this constructor leaves every view field unset. Only the one- and
	 * two-argument constructors run initView.
	 */
	public OverLaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context context) {
		this.context = context;
		
		// Attaching to this view (third argument true) makes the layout's children part of the
		// overlay, so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_operator_overlaper, this, true);
		
		this.findViewById(R.id.idCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		
		devicesListPanel = findViewById(R.id.idDevicesListPanel);
		unConnectPanel = findViewById(R.id.idUnConnectPanel);
		syncDataPanel = findViewById(R.id.idSyncDataPanel);
		
		editEnCode = (EditText) findViewById(R.id.idEditEnCode);
		inputEnCodeOk = findViewById(R.id.idBtnInputEnOK);
		progressBar = (ProgressBar) findViewById(R.id.idWaitingProgressBar);

		inputEnCodeOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field is still reported, as an empty string.
				String enCode = editEnCode.getText().toString().trim();
				onSyncData(enCode);
				hide();
			}
		});
		
		findViewById(R.id.idBtnDisconnect).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDisConnected();
				hide();
			}
		});

	}
	
	private void enableKeyboard(boolean enable) {
		// Used by hide to dismiss the keyboard and by displayUnConnectView to request it. Hiding
		// uses the edit field's window token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (enable)
			imm.showSoftInput(editEnCode, InputMethodManager.SHOW_FORCED);
		else
			imm.hideSoftInputFromWindow(editEnCode.getWindowToken(), 0);
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		progressFinish();
		enableKeyboard(false);
		setVisibility(View.GONE);
	}
	
	public void displayDevicesListView() {
		unConnectPanel.setVisibility(View.GONE);
		syncDataPanel.setVisibility(View.GONE);
		devicesListPanel.setVisibility(View.VISIBLE);
		show();
	}
	
	public void displayUnConnectView() {
		devicesListPanel.setVisibility(View.GONE);
		syncDataPanel.setVisibility(View.GONE);
		unConnectPanel.setVisibility(View.VISIBLE);
		// Focus moves to the field before the keyboard is requested so typing lands there. The
		// field is then prefilled with the stored shared code.
		editEnCode.requestFocus();

		String eCode = EnCodeHelper.getShareEnCode(context);
		editEnCode.setText(eCode);
		enableKeyboard(true);
		show();

		
	}
	
	public void displayEnShareView() {
		unConnectPanel.setVisibility(View.GONE);
		devicesListPanel.setVisibility(View.GONE);
		syncDataPanel.setVisibility(View.VISIBLE);
		show();
		
		TextView textEnCode = (TextView) syncDataPanel.findViewById(R.id.idTextDisplayEnCode);
		String format = context.getResources().getString(R.string.format_en_code);
		// The resource format string receives the device's own code as its single argument.
		textEnCode.setText(String.format(format, EnCodeHelper.getEnCode(context)));
	}
	
	public ListView getDevicesList() {
		// Looked up again on each call, not cached.
		return (ListView) findViewById(R.id.idDevicesList);
	}

	private void onSyncData(String enCode) {
		// Does nothing when no listener has been set; the same holds for onDisConnected.
		if (operatorListener != null)
			operatorListener.onSyncData(enCode);
	}

	private void onDisConnected() {
		if (operatorListener != null)
			operatorListener.onDisConnected();
	}
	
	public void setOperatorListener(OnOverlaperListener listener) {
		operatorListener = listener;
	}
	
	public void progressingStart() {
		progressBar.setVisibility(VISIBLE);
	}

	public void setTitleHint(int hintType) {
		// Stays 0 for unmapped codes, which selects an empty title.
		int idHint = 0;
		switch (hintType) {
		case HINT_START_SCAN:
			idHint = R.string.hint_start_scan;
			break;
		case HINT_SCANING:
			idHint = R.string.hint_scaning;
			break;
		}
		String title = "";
		if (idHint != 0)
			title = context.getResources().getString(idHint);
		
		TextView textTitle = (TextView)findViewById(R.id.idMsg);
		textTitle.setText(title);
	}
	
	public void progressFinish() {
		// INVISIBLE keeps the bar's space in the layout.
		progressBar.setVisibility(INVISIBLE);
	}
}
