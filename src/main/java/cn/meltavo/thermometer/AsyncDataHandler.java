/*
 * A RemoteAsyncTask whose only change is a fixed server endpoint. The processor name and finish
 * listener pass straight to the base task.
 */
package cn.meltavo.thermometer;

import android.content.Context;

import cn.meltavo.wall.remote.RemoteAsyncTask;

public class AsyncDataHandler extends RemoteAsyncTask {

	public AsyncDataHandler(Context context, String processorName,
			TaskFinishedListener listener) {
		super(context, processorName, listener);
	}

	@Override
	public String getServerUrl(Context context) {
		return "http://server.example/tct/comm";
	}
}
