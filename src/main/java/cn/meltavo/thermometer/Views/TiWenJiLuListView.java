/*
 * Shows temperature records, one WenDuItemView per WenDuItemDataInfo. Tapping a row opens
 * TiWenJiLuGraphicActivity with that record in a Bundle through CommonActivity.navgateTo. Each
 * row's delete button forwards the row's serialNo to a UserOperatorListener. Rows whose serialNo
 * is in DeleteCache ignore taps.
 */
package cn.meltavo.thermometer.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.meltavo.thermometer.CommonActivity;
import cn.meltavo.thermometer.DeleteCache;
import cn.meltavo.thermometer.TiWenJiLuGraphicActivity;

import java.util.List;

@SuppressLint("NewApi")
public class TiWenJiLuListView extends ListView{
	
	private Context context;
    private UserOperatorListener operatorListener;
    
	public TiWenJiLuListView(Context context) 
	{
		this(context, null, 0);
	}
	
	public TiWenJiLuListView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public TiWenJiLuListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
			this.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					TiWenJiLuListView.this.onUserChoose(parent, view, position, id);
				}
			});
		}
	}
	
	/**
	 * Navigates only when the view's context is a CommonActivity. The record is read from the
	 * row's tag, and a null tag or a serialNo already in DeleteCache cancels the navigation.
	 */
	private void onUserChoose(AdapterView<?> parent, View view, int position, long id){
		if (context instanceof CommonActivity) {
			CommonActivity thisActivity = (CommonActivity)context;
			WenDuItemDataInfo itemData = (WenDuItemDataInfo)view.getTag();
			if (itemData != null 
					&& !DeleteCache.getCache().contains(itemData.serialNo)) {//移出的数据没有被点击
				Bundle bundle = new Bundle();
				bundle.putSerializable(TiWenJiLuGraphicActivity.KEY_WenDuItem, itemData);
				thisActivity.navgateTo(TiWenJiLuGraphicActivity.class, bundle);
			}
		}
	}
	
	/** 更新体温数据
	 * @param listData
	 */
	public void updateWenDuListData(List<WenDuItemDataInfo> listData){
		// Each call installs a fresh adapter over the given list, replacing the previous rows.
		this.setAdapter(new ListViewAdapter(listData));
	}
	
	private void init(Context context){
		this.context = context;
	}
	public class ListViewAdapter extends BaseAdapter
	{
		private List<WenDuItemDataInfo> listDataInfo;
		public ListViewAdapter(List<WenDuItemDataInfo> listDataInfo){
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
			// Recycled rows are rebound rather than recreated, so every bind must reset the row's
			// data and its delete handler.
			if (convertView == null) 
			{
				convertView = new WenDuItemView(TiWenJiLuListView.this.context);
			}
			WenDuItemView theItemView = (WenDuItemView)convertView;
			WenDuItemDataInfo data = listDataInfo.get(position);
			theItemView.setData(data);
			// The final local is captured by the click listener. Because setOnClickListener
			// replaces the previous listener, a recycled row reports the serialNo of its current
			// binding.
			final String serialNo = data.serialNo;
			theItemView.btnDeleteItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TiWenJiLuListView.this.onUserOperator(serialNo);
				}
			});
			return convertView;
		}

	}
	
	public void setUserOperatorListener(UserOperatorListener operatorListener){
		this.operatorListener = operatorListener;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	public void onUserOperator(String serialNo) {
		if (operatorListener != null) {
			operatorListener.onUserOperator(serialNo);
		}
	}
	
	public interface UserOperatorListener{
		public void onUserOperator(String serialNo);
	}

}
