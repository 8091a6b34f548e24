/*
 * Each time the service is started, checks how long it has been since temperature data last
 * arrived, and asks the app to reconnect over BLE when that gap is over two minutes. Every onStart
 * starts a new PollingThread. The thread reads BleWorker.LAST_RECEIVE_TEMP_TIME from
 * ShareDataLocal and compares it with the clock. On a gap over 120000 ms it calls
 * notifyAutoConnectBle, which sends a broadcast limited to the app's package. In either case the
 * measured gap goes to ToolsUtil for logging.
 */
package cn.meltavo.thermometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.meltavo.thermometer.BleWorker;
import cn.meltavo.thermometer.util.ToolsUtil;
import cn.meltavo.wall.local.ShareDataLocal;

public class PollingService extends Service {
    public static final int POLLING_TIME_SECOND = 30;
    public static final String ACTION = "cn.meltavo.thermometer.service.PollingService";
    public static final String NOTIFY_ACTION = "cn.meltavo.thermometer.ThermometerActivity";
    public static final String KEY_LAST_RECIVED_TEMP_TIME = "KEY_LAST_RECIVED_TEMP_TIME";
	
    public static boolean  isHomeActive = false;
	@Override
	public IBinder onBind(Intent intent){
			return null;
	}
	@Override
    public void onCreate(){
		
    }
	@Override
	public void onStart(Intent intent, int startId) {
		new PollingThread().start();
	}
	
	 class PollingThread extends Thread{
		 @Override
		 public void run(){
			 // A missing value defaults to 0, so the gap equals the current epoch time and a
			 // reconnect is always requested.
			 long last_temp_time = ShareDataLocal.getInstance(PollingService.this.getApplicationContext()).getLongValue(
						BleWorker.LAST_RECEIVE_TEMP_TIME, 0);
				
				long curTime = System.currentTimeMillis();
				long durn = curTime - last_temp_time;
				// 超过两分钟未收到温度数据时，通知重新连接
				if(durn > 120*1000){
					notifyAutoConnectBle(getApplicationContext());
				}
				ToolsUtil.appendLogInfoToFile(getApplicationContext(), "-----no received data time = " + durn + " millisecond");
	     }
	 }
	 
	 /**
	  * used for notify system broadcast receiver to launch the ble auto connect
	  */
	 public static void notifyAutoConnectBle(Context context){

			Intent it = new Intent(NOTIFY_ACTION);
			it.setPackage("cn.meltavo.thermometer");
			it.putExtra("isNeedReconnect", true);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().sendBroadcast(it);
		}
	 
	@Override
	public void onDestroy(){ 
	       super.onDestroy();
	    }
}
