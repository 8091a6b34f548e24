/*
 * Adds the current local time, formatted yyyy-MM-dd HH:mm:ss, to a log message, prints the result
 * to standard output and returns it.
 */
package cn.meltavo.thermometer.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @Description: 通用工具类
 *
 */
public class ToolsUtil {
	
	
	public static String appendLogInfoToFile(Context mContext, String logInfo){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String logDetail = logInfo+" , time = "+ df.format(Calendar.getInstance().getTime());
		System.out.println("logDetail-------------" + logDetail);
		
		return logDetail;
	}

}
