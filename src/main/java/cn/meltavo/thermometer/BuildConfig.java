package cn.meltavo.thermometer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
