/*
 * Process-wide gate for incoming temperature readings. updateNewThermometer decides whether a
 * reading passes. onListener records the reading and forwards it to the one registered listener.
 * All callers share the singleton's state: the last reading and its time, the last device code,
 * and the time of the last large jump. A reading under a new code always passes. A repeat under
 * the same code must pass the range check and arrive more than one minute after the last accepted
 * reading.
 */
package cn.meltavo.thermometer;

import android.util.Log;

/**
 * <strong>体温信号单例过滤器</strong>
 * <p>
 * 备注：1、定义的过滤规则分别是微变、小变、大变、特大变、时间、特大时间、超大时间的过滤规则<br>
 *     2、特别对大变单独纪录时间，用于时间过滤。<br>
 */
public class ThermometerFilter {

    private float DELTA_MINITHERMOMETER = 0.06F;
    private float DELTA_SMLTHERMOMETER = 0.15F;
    private float DELTA_VIPTHERMOMETER = 0.25F;
    private float DELTA_SUPERVIPTHERMOMETER = 0.35F;

    private long DELTA_TIME_SMLGAP = 2*60*1000;
    private long DELTA_TIME_BIGGAP = 5*60*1000;
    private long DELTA_LONGTIME = 10*60*1000;
    private long DELTA_VERYLONGTIME = 10*60*1000;
    private long DELTA_REPORT_TIME = 1*60*1000;
    /*定义上一次接收到的体温信号点和时间，主要用于重复信号的过滤判断*/
    private Float lastThermometer;
    private long lastTime;
    private String  preEnCode;
    private long lastVipTime;

    private IThermometerListener listener;
    /*单例，用于体温采集数据过滤判断和多页面共享信息*/
    private static ThermometerFilter instance = null;

    private ThermometerFilter(){
    }

    /**
     * The instance is created lazily, and the lock is taken only while instance is still null.
     */
    public static ThermometerFilter getInstance() {
        if (instance == null) {
            synchronized (ThermometerFilter.class) {
                if (instance == null) {
                    instance = new ThermometerFilter();
                }
            }
        }
        return instance;
    }

    void setListener(IThermometerListener listener){
        this.listener =  listener;
    }

    /**
     * Example: a last reading of 36.50 and a new one of 36.80 differ by 0.30, which is above 0.25,
     * so lastVipTime is stamped. With no previous reading it is stamped as well.
     */
    void onListener(float newThermometer){
        if(isFilterThermometer(newThermometer,DELTA_VIPTHERMOMETER)){
            lastVipTime = System.currentTimeMillis();
        }
        lastTime = System.currentTimeMillis();
        lastThermometer = newThermometer;
        if(this.listener != null){
            this.listener.newThermometer(newThermometer);
        }
    }

    boolean isFilterThermometer(float newThermometer,float delta_thermometer){
        return isFilterThermometer(newThermometer,delta_thermometer,true);
    }

    /**
     * With no previous reading the result is true. With isBothNeighborhood the absolute change is
     * compared; otherwise only a rise counts, so going from 36.8 to 36.5 with a delta of 0.1 gives
     * false.
     */
    boolean isFilterThermometer(float newThermometer,float delta_thermometer,boolean isBothNeighborhood){
        boolean tempResult = true;
        if(lastThermometer != null) {
            if(isBothNeighborhood) {
                tempResult = (Math.abs(lastThermometer - newThermometer) > delta_thermometer);
            }else {
                tempResult = (newThermometer - lastThermometer > delta_thermometer);
            }
        }
        return tempResult;
    }

    /**
     * lastTime starts at 0, so before any reading has been accepted this is true for any ordinary
     * delta.
     */
    boolean isTimeFilter(long delta_time){
        return (System.currentTimeMillis()-lastTime) > delta_time;
    }

    boolean isTimeVipFilter(long delta_time){
        return (System.currentTimeMillis()-lastVipTime) > delta_time;
    }

    boolean isFilterSeted(){
        return true;
    }

    public static boolean isStringEqual(String a ,String b){
        if(a ==null){
            return b ==null;
        }else{
            if(b==null){
                return false;
            }else{
                return a.equals(b);
            }
        }
    }
    void updateNewThermometer(String enCode,float newValue){
        // A change of code is recorded at once, and that reading skips both checks below.
        boolean isSameUser = isStringEqual(preEnCode,enCode);
        if(!isSameUser) {
            preEnCode = enCode;
        }
        Log.d("innerReportThermometer",String.format("--pre:%.3f,now:%.3f",(lastThermometer==null?0:lastThermometer),newValue));
        // isFilterSeted returns true, so only the same-user test decides whether the checks apply.
        if(isFilterSeted() && isSameUser) {
            if (!cn.meltavo.thermometerParter.Util.isThermometerNeedCase(true, newValue)
                    || !isTimeFilter(DELTA_REPORT_TIME)) {
                return;
            }
        }
        Log.d("innerReportThermometer",String.format("pre:%.3f,now:%.3f",(lastThermometer!=null?lastThermometer:0),newValue));
        onListener(newValue);
    }
    public interface IThermometerListener{
        void newThermometer(float newThermometer);
    }
}
