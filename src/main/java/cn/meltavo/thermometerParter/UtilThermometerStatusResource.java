/*
 * Maps a status code to a drawable id, choosing the second image of each pair when needStress is
 * true.
 */
package cn.meltavo.thermometerParter;

import cn.meltavo.thermometer.R;

public class UtilThermometerStatusResource 
{
	public static int getStatusResourceID(int status,boolean needStress){
		int idImage=0;
		
		switch(status){
		case UtilThermometerStatus.TS_PianDi:
			if(needStress){
				idImage = R.drawable.piandi2;
			}
			else{
				idImage = R.drawable.piandi1;
			}
			break;
		case UtilThermometerStatus.TS_ZhengChang:
			if(needStress){
				idImage = R.drawable.zhengchang2;
			}
			else{
				idImage = R.drawable.zhengchang1;
			}
			break;
		case UtilThermometerStatus.TS_DiShao:
			if(needStress){
				idImage = R.drawable.dishao2;
			}
			else{
				idImage = R.drawable.dishao1;
			}
			break;
		case UtilThermometerStatus.TS_GaoShao:
			if(needStress){
				idImage = R.drawable.gaoshao2;
			}
			else{
				idImage = R.drawable.gaoshao1;
			}
			break;
		// TS_ZhongShao, and any status without a case such as TS_CaoGaoShao, leaves the result at
		// 0.
		case UtilThermometerStatus.TS_ZhongShao:
			break;
		}
		
		return idImage;
	}
}
