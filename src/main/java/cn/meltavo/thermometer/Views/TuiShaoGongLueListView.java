/*
 * Lists fever-relief guide entries, one TuiShaoGongLueListItemView per
 * TuiShaoGongLueContentItemData, with a grey selector and a 1 px grey divider. Tapping a row reads
 * the entry from the row's tag and opens TuiShaoGongLueContentActivity with it in a Bundle,
 * through CommonActivity.navgateTo. The data is replaced as a whole by installing a new adapter.
 */
package cn.meltavo.thermometer.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.meltavo.thermometer.CommonActivity;
import cn.meltavo.thermometer.TuiShaoGongLueContentActivity;

import java.util.List;

/**
 *退烧攻略列表 
 */
@SuppressLint("NewApi")
public class TuiShaoGongLueListView extends ListView{
	
	private Context context;
	
	public TuiShaoGongLueListView(Context context) 
	{
		this(context, null, 0);
	}
	
	public TuiShaoGongLueListView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public TuiShaoGongLueListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
			this.setSelector(new ColorDrawable(Color.rgb(221, 221, 221)));		//设置选中项颜色
			this.setDivider(new ColorDrawable(Color.rgb(221, 221, 221)));			//设置分隔线颜色
			this.setDividerHeight(1); 
			this.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Navigation happens only when the view's context is a CommonActivity;
					// otherwise the tap has no effect.
					if (TuiShaoGongLueListView.this.context instanceof CommonActivity) {
						CommonActivity thisActivity = (CommonActivity)TuiShaoGongLueListView.this.context;
						Bundle bundle = new Bundle();
						TuiShaoGongLueContentItemData itemData = (TuiShaoGongLueContentItemData)view.getTag();
						bundle.putSerializable(TuiShaoGongLueContentActivity.KEY_GONGLUEITEM, itemData);
						// Logs the entry under the activity's name before navigating.
						Log.i(thisActivity.getName(), itemData.toString());
						thisActivity.navgateTo(TuiShaoGongLueContentActivity.class, bundle);
					}
					
				}
			});
		}
	}
	
	public void updateTuiShaoGongLueContentListData(List<TuiShaoGongLueContentItemData> listData)
	{
		// A fresh adapter over the given list replaces whatever the list showed before.
		this.setAdapter(new ListViewAdapter(listData));
	}
	
	private void init(Context context){
		this.context = context;
	}
	public class ListViewAdapter extends BaseAdapter
	{
		private List<TuiShaoGongLueContentItemData> listDataInfo;
		public ListViewAdapter(List<TuiShaoGongLueContentItemData> listDataInfo)
		{
			this.listDataInfo = listDataInfo;
		}
		@Override
		public int getCount() 
		{
			return listDataInfo.size();
		}

		@Override
		public View getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows are reused, and setData overwrites both the text and the tag, so a tap
			// always sees the row's current entry.
			if (convertView == null) 
			{
				convertView = new TuiShaoGongLueListItemView(TuiShaoGongLueListView.this.context);
			}
			TuiShaoGongLueListItemView theItemView = (TuiShaoGongLueListItemView)convertView;
			theItemView.setData(listDataInfo.get(position));
			return convertView;
		}

	}

}
