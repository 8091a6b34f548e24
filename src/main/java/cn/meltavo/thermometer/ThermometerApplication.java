/*
 * Application subclass that stores itself in the static theApp and starts crash reporting. It
 * forwards new temperatures to ThermometerActivity's static worker and can open AlertActivity from
 * anywhere.
 */
package cn.meltavo.thermometer;

import android.app.Application;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

public class ThermometerApplication extends Application {


    static final String TAG = ThermometerApplication.class.getSimpleName();

    static ThermometerApplication theApp;
    @Override
    public void onCreate() {
        super.onCreate();
        theApp = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void updateThermometer(float newThermometer) {
        ThermometerActivity.mBleWorker.updateThermometer(newThermometer);
    }

    public void startAlert(){
            Intent intent = new Intent(theApp, AlertActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            theApp.getApplicationContext().startActivity(intent);
    }
}
