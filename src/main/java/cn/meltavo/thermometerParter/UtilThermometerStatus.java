/*
 * Classifies a reading into one of six status codes by converting it to Celsius and comparing
 * tenths of a degree against fixed thresholds.
 */
package cn.meltavo.thermometerParter;

public class UtilThermometerStatus {
	public static final int TS_PianDi = 0;
	public static final int TS_ZhengChang = 1;
	public static final int TS_DiShao = 2;
	public static final int TS_ZhongShao = 3;
	public static final int TS_GaoShao = 4;
	public static final int TS_CaoGaoShao = 5;

	private static final int pianDiLineX10 = 360;
	private static final int zhengChaneLineX10 = 375;
	private static final int diShaoLineX10 = 381;
	private static final int zhongReLineX10 = 390;
	private static final int gaoShaoLineX10 = 404;
	
	public static int getStatus(boolean isCelMode, double thermometer)
	{
		int retStatus;
		double celsThermometer;

		if (isCelMode)
			celsThermometer = thermometer;
		else
			celsThermometer = Util.convertF2C(thermometer);

		// Truncates toward zero, so 38.5 °C becomes 385, which is above 381 but not above 390 and
		// yields TS_ZhongShao.
		int iThermometerX10 = (int) (celsThermometer * 10);

		// Each threshold is inclusive: 37.5 °C becomes 375 and still gives TS_ZhengChang.
		if (iThermometerX10 <= pianDiLineX10) {
			retStatus = TS_PianDi;
		} else if (iThermometerX10 <= zhengChaneLineX10) {
			retStatus = TS_ZhengChang;

		} else if (iThermometerX10 <= diShaoLineX10) {
			retStatus = TS_DiShao;

		} else if (iThermometerX10 <= zhongReLineX10) {
			retStatus = TS_ZhongShao;

		} else if (iThermometerX10 <= gaoShaoLineX10) {
			retStatus = TS_GaoShao;

		} else {
			retStatus = TS_CaoGaoShao;

		}

		return retStatus;
	};
}
