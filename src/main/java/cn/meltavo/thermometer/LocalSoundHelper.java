/*
 * Plays bundled short sounds through one SoundPlayer. The alert is registered under a fixed name
 * so that stopAlert can stop that same sound, and it passes -1 where the connect sounds pass 0.
 */
package cn.meltavo.thermometer;

import android.content.Context;

import cn.em.util.SoundPlayer;

public class LocalSoundHelper {

	private static final String SOUND_NAME_ALERT = "alertSound";
	private SoundPlayer soundPlayer = new SoundPlayer();

	public void playConnSound(Context context) {
		soundPlayer.playShortSound("conn", context, R.raw.conn, 0);
	}

	public void playDisConnSound(Context context) {
		soundPlayer.playShortSound("disConn", context, R.raw.disconn, 0);
	}

	public void playAlertSound(Context context){
		soundPlayer.playShortSound(SOUND_NAME_ALERT, context, R.raw.alert, -1);
	}
	
	public void stopAlert() {
		soundPlayer.stopShortSound(SOUND_NAME_ALERT);
	}
	
	public void release() {
		soundPlayer.release();
	}
}
