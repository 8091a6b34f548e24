/*
 * Holds the playback state SoundPlayer keeps per sound name: the sample id from loading, the id of
 * the stream last started, a load status from the four STATUS constants and a loop count. An id
 * above zero counts as valid, and zero means not yet set.
 */
package cn.em.util;

public class SoundParams
{
	public static final int STATUS_NOT_LOAD=0;
	public static final int STATUS_LOAD_ING=1;
	public static final int STATUS_LOADED=2;
	public static final int STATUS_LOADED_ERROR=3;
	private int soundID;//音效id
	private int soundStreamID;//播放流id
	private int loadStatus;//加载状态
	/**
	 * Loop count handed to SoundPool.play: 0 plays once, and -1 repeats until stopped.
	 */
	private int loopTimes;
	public SoundParams(String soundName)
	{
		setSoundID(0);
		setSoundStreamID(0);
		setLoadStatus(STATUS_NOT_LOAD);
	}
	public boolean isSoundIDValid()
	{
		return (soundID>0);
	}
	public boolean isSoundStreamIDValid()
	{
		return (soundStreamID>0);
	}
	public int getSoundID()
	{
		return soundID;
	}
	public void setSoundID(int soundID)
	{
		this.soundID = soundID;
	}
	public int getSoundStreamID()
	{
		return soundStreamID;
	}
	public void setSoundStreamID(int soundStreamID)
	{
		this.soundStreamID = soundStreamID;
	}
	public int getLoadStatus()
	{
		return loadStatus;
	}
	public void setLoadStatus(int loadStatus)
	{
		this.loadStatus = loadStatus;
	}
	public int getLoopTimes()
	{
		return loopTimes;
	}
	public void setLoopTimes(int loopTimes)
	{
		this.loopTimes = loopTimes;
	}
}
