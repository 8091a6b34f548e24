/*
 * Screen listing temperature records fetched by the remote call getReportList for the device code
 * from EnCodeHelper. The whole response is kept in currParamMapData. It maps each record type,
 * written as a decimal string, to an array of records, and the type chooser picks which array
 * becomes WenDuItemDataInfo rows. Switching type reuses the kept response when it has that key and
 * fetches again otherwise. Pull-down, onResume and a finished delete also fetch again. Deletes are
 * shown first through DeleteCache and undone if the rmReport call fails.
 */
package cn.meltavo.thermometer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.meltavo.thermometer.Views.RefreshContainerView;
import cn.meltavo.thermometer.Views.RefreshHintView;
import cn.meltavo.thermometer.Views.TiWenJiLuListView;
import cn.meltavo.thermometer.Views.TypeChooer;
import cn.meltavo.thermometer.Views.WenDuItemDataInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class TiWenJiLuActivity extends CommonActivity {

    @Override
    protected void initActivityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tiwenjilu);
        init();
    }

    @Override
    protected void onActivityLoaded(Bundle savedInstanceState) {
        super.onActivityLoaded(savedInstanceState);
    }


    /**
     * Both refresh indicators are shown before the request is sent. The request's callbacks call
     * finishRefresh, and the callback registered in init routes that to doFinishRefresh.
     */
    private void doStartRefresh(){
        refreshContainer.setRefreshing(true);
        hintRefreshHintView.startRefresh();
        doRequestTiWenJiLu();
    }
    private void doFinishRefresh(boolean isRefreshSucc){
        refreshContainer.setRefreshing(false);
        hintRefreshHintView.stopRefresh(isRefreshSucc);
    }

    /**
     * Response keys are the type number in decimal; for example, type 2 gives "2".
     */
    private String getTypeKey(int type){
        return ""+type;
    }
    /**
     * isFromUser is not used. A type already present in the kept response is shown without a
     * network call.
     */
    private void onChooseNewType(int newType, boolean isFromUser) {
        currentType = newType;
        String typeKeyString = getTypeKey(currentType);
        if(currParamMapData!=null && currParamMapData.containsKey(typeKeyString)) {
            ParamMap dataMap = getSubParamMapData(currParamMapData,typeKeyString);
            updateWenDuListData(tryParamMapToListDataInfo(dataMap));
        }else{
            startRefresh();
        }
    }

    /**
     * This assumes the list's adapter is set and is a BaseAdapter; otherwise the cast throws.
     */
    private void refreshList(){
        ListAdapter adapter = tiWenJiLuListview.getAdapter();
        ((BaseAdapter)adapter).notifyDataSetChanged();
    }
    /**
     * A serial number already in DeleteCache is ignored, so repeated taps send a single request.
     * The entry is added and the list redrawn before the request. Success refetches the whole
     * list; failure removes the entry, redraws and shows the error.
     */
    void deleteItem(String serialNo){
        if(!DeleteCache.getCache().contains(serialNo)){
            DeleteCache.getCache().add(serialNo);
            refreshList();
            String enString = getEnString();
            ParamMap params = new ParamMap();
            params.put("en", enString);
            // serialNo is sent as a one-element array.
            params.put("serialNo", new String[]{serialNo});
            new AsyncDataHandler(this, "rmReport", new RemoteAsyncTask.TaskFinishedListener() {

                @Override
                public boolean onPre() {
                    return true;
                }

                @Override
                public void onFinished(ParamMap param) {
                    doStartRefresh();
                }

                @Override
                public void onError(String err) {
                    DeleteCache.getCache().remove(serialNo);
                    refreshList();
                    delayShowMessage("删除记录失败:"+err);
                }
            }).execute(params);
        }
    }
    private RefreshHintView hintRefreshHintView;
    private TypeChooer typeChooer;
    private RefreshContainerView refreshContainer;
    private TiWenJiLuListView tiWenJiLuListview;
    private ParamMap currParamMapData;

    /**
     * This field is static, so the chosen type outlives this activity instance, and onResume sets
     * the chooser back to it.
     */
    public static int currentType = TypeChooer.type_data_list;

    private void init(){
        currParamMapData = null;
        typeChooer =  (TypeChooer) findViewById(R.id.typeChooer);
        refreshContainer = (RefreshContainerView) findViewById(R.id.idTiWenJiLuRefreshContainer);
        tiWenJiLuListview = (TiWenJiLuListView) findViewById(R.id.idTiWenJiLuListView);
        hintRefreshHintView = (RefreshHintView)findViewById(R.id.idRefreshHintView);
        tiWenJiLuListview.setUserOperatorListener(new TiWenJiLuListView.UserOperatorListener() {
            @Override
            public void onUserOperator(String serialNo) {
                deleteItem(serialNo);
            }
        });
        typeChooer.setOnChooseListener(new TypeChooer.TypeChooseListener() {
            @Override
            public void onChooseType(int newType,boolean isFromUser) {
                onChooseNewType(newType, isFromUser);
            }
        });
        // These callbacks link the base class's startRefresh and finishRefresh to this screen's
        // indicators and request.
        setRefreshCallBack(new RefreshMgr.OnRefreshCallBack() {
            @Override
            public void onStartRefresh() {
                doStartRefresh();
            }

            @Override
            public void onFinishRefresh(boolean isRefreshSucc) {
                doFinishRefresh(isRefreshSucc);
            }
        });
        refreshContainer.setOnRefreshListener(new RefreshContainerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        tiWenJiLuListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first visible row is index 0, so
                // scrolling back up inside the list is not taken as a refresh.
                refreshContainer.setEnabled(firstVisibleItem == 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chooser is restored before refreshing, so the fetched data is split by the type last
        // chosen.
        typeChooer.setType(currentType);
        startRefresh();
    }

    private String getEnString(){
        return EnCodeHelper.getEnCode(this);
    }
    private void doRequestTiWenJiLu(){
        String enString = getEnString();
        ParamMap params = new ParamMap();
        params.put("en",enString);
        new AsyncDataHandler(this, "getReportList", new RemoteAsyncTask.TaskFinishedListener() {

            @Override
            public boolean onPre() {
                return true;
            }

            @Override
            public void onFinished(ParamMap param) {
                finishRefresh(true);
                updateWenDuListData(param);
            }

            @Override
            public void onError(String err) {
                finishRefresh(false);
                Log.w(getName(),"doSyncThermometer error: "+err);
            }
        }).execute(params);
    }

    /**
     * Wraps the array stored under key into a map with count, data and type. For example, key "1"
     * holding three records gives count 3, those records, and type "1". Returns null when the key
     * is missing or its value is null.
     */
    private static ParamMap getSubParamMapData(ParamMap paramTotal,String key){
        ParamMap dataMap = null;
        if(paramTotal!=null&& paramTotal.containsKey(key)){
            Object[] data = (Object[]) paramTotal.get(key);
            if(data != null) {
                dataMap = new ParamMap();
                dataMap.put("count",data.length);
                dataMap.put("data",data);
                dataMap.put("type",key);
            }
        }
        return dataMap;
    }

    /**
     * The whole response is kept for later type switches. If it has no array for the current type,
     * the list is emptied.
     */
    private void updateWenDuListData(ParamMap param){
        String keyString = ""+currentType;
        currParamMapData = param;
        ParamMap dataMap = getSubParamMapData(param,keyString);
        updateWenDuListData(tryParamMapToListDataInfo(dataMap));
    }

    /**
     * Returns an empty list for null input. Each record's title becomes its serial number,
     * maxValue is parsed from text, and duration and items are optional. Any exception, such as a
     * non-numeric maxValue, ends the loop, and the rows built so far are returned.
     */
    private List<WenDuItemDataInfo> tryParamMapToListDataInfo(ParamMap param){
        List<WenDuItemDataInfo> listInfo = new ArrayList<WenDuItemDataInfo>();
        try{
            if(param!=null){
                // The C/F mode is read once and set on every row.
                boolean isCMode = new LocalHelper(getCurrentActivity()).getCFMode();
                int count = param.getInt("count");
                Object[] data = (Object[])param.get("data");
                int type = param.getInt("type");
                for(int i=0;i<count;i++){
                    ParamMap paramItem = (ParamMap)data[i];
                    WenDuItemDataInfo wenduItemData = new WenDuItemDataInfo();
                    wenduItemData.setCMode(isCMode);
                    wenduItemData.setType(type);
                    wenduItemData.setSerialNo(paramItem.getString("title"));
                    wenduItemData.setMaxValue(Double.parseDouble(paramItem.getString("maxValue")));
                    wenduItemData.setCreateTime(paramItem.getLong("createTime"));
                    if(paramItem.containsKey("duration")) {
                        wenduItemData.setDuration(paramItem.getLong("duration"));
                    }
                    if(paramItem.containsKey("items")){
                        wenduItemData.setListSamplingData((Object[])paramItem.get("items"));
                    }
                    listInfo.add(wenduItemData);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return listInfo;
    }
    private void updateWenDuListData(List<WenDuItemDataInfo> listInfo){
        tiWenJiLuListview.updateWenDuListData(listInfo);
    }
}
