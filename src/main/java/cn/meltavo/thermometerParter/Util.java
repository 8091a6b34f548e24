/*
 * Static helpers for the thermometer: fixed display ranges, Celsius–Fahrenheit conversion,
 * splitting a reading into whole and tenths digits, and a range check.
 */
package cn.meltavo.thermometerParter;

import android.annotation.SuppressLint;

public class Util
{

	/**
	 * An alert drag along the mark line maps onto the 35–42 °C range (width 7) or the 96–110 °F
	 * range (width 14).
	 */
	public static final double C_LOW = 35d;
	public static final double C_HIGHT = 42d;
	public static final double C_DELTA = C_HIGHT - C_LOW;

	// 华氏度
	public static final double F_LOW = 96d;
	public static final double F_HIGHT = 110d;
	public static final double F_DELTA = F_HIGHT - F_LOW;

	static final double minCModeThermometer = 32;
	static final double maxCModeThermometer = 46;
	
	/**
	 * Derived from 32 and 46 °C, giving 89.6 and 114.8 °F.
	 */
	static final double minFModeThermometer = convertC2F(minCModeThermometer);
	static final double maxFModeThermometer = convertC2F(maxCModeThermometer);
	
	public static int getMainParter(double dThermometer)
	{
		return (int) dThermometer;
	}

	public static int getDecimalParter(double dThermometer)
	{
		int retVal = 0;
		// Truncates rather than rounds: 37.56 gives 375 % 10 = 5.
		retVal = (int) (dThermometer * 10) % 10;
		return retVal;
	}

	@SuppressLint("DefaultLocale")
	public static String getThermometerString(double thermometer)
	{
		String retString;
		retString = String.format("%.2f", thermometer);
		return retString;
	}

	/**
	 * For example, 37 °C gives 1.8 × 37 + 32 = 98.6 °F.
	 */
	public static double convertC2F(double cTheromometer)
	{
		return 1.8 * cTheromometer + 32;
	}

	public static double convertF2C(double fTheromometer)
	{
		return (fTheromometer - 32) / 1.8;
	};

	public static boolean isThermometerNeedCase(boolean isCMode,double thermometer){
		boolean retVal;
		
		if(isCMode)
		{
			// Both bounds are exclusive, so exactly 32 °C fails the check.
			retVal = (minCModeThermometer<thermometer) && (thermometer<maxCModeThermometer);
		}
		else
		{
			retVal = (minFModeThermometer<thermometer) && (thermometer<maxFModeThermometer);
		}
		
		return retVal;
	}
}
