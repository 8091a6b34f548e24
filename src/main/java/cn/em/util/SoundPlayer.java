/*
 * Plays short sounds through one SoundPool created on demand, with the sounds keyed by a
 * caller-chosen name. The first play of a name only starts an asynchronous load and records its
 * sample id. The load-complete listener then finds the entry by sample id, sets its status and
 * starts playback. Later plays of a loaded name stop its stream and start it again. Stopping
 * unloads the sample and drops the entry.
 */
package cn.em.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer
{
	private SoundPool soundPool;
	/**
	 * Keyed by sound name; an entry is created on first play and removed by stopShortSound or
	 * release.
	 */
	private Map<String, SoundParams> soundParams=new HashMap<String, SoundParams>();
	
	private void initSoundPool()
	{
		if (soundPool==null)
		{
			soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		}
		if (soundPool!=null)
		{
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
			{
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					boolean isLoadSucc=(status==0);
					for (SoundParams param:soundParams.values())
					{
						if (param.getSoundID()==sampleId)
						{
							param.setLoadStatus(isLoadSucc ? SoundParams.STATUS_LOADED : SoundParams.STATUS_LOADED_ERROR);
							if (isLoadSucc)
							{
								int streamID=soundPool.play(sampleId, 1, 1, 0, param.getLoopTimes(), 1);
								param.setSoundStreamID(streamID);
							}
							return;
						}
					}
					// No entry holds this sample id, as when the name was stopped while loading,
					// so a successful load is unloaded instead of played.
					if (isLoadSucc)
					{
						soundPool.unload(sampleId);
					}
				}
			});
		}
	}
	
	public void playShortSound(String soundName, Context context, Integer idResOfSound, int loopTimes)
	{
		initSoundPool();
		if (soundPool!=null)
		{
			SoundParams currParam=null;
			if (!soundParams.containsKey(soundName))
			{
				currParam=new SoundParams(soundName);
				// The loop count is taken only here; later calls for the same name keep this first
				// value.
				currParam.setLoopTimes(loopTimes);
				soundParams.put(soundName, currParam);
			}
			else
			{
				currParam=soundParams.get(soundName);
			}
			if (currParam!=null)
			{
				if (!currParam.isSoundIDValid())
				{
					int currStatus=currParam.getLoadStatus();
					if (currStatus==SoundParams.STATUS_NOT_LOAD)
					{
						currParam.setLoadStatus(SoundParams.STATUS_LOAD_ING);
						// load returns the sample id at once, but the sound only plays from
						// onLoadComplete; until then, repeated calls for this name do nothing.
						int soundID=soundPool.load(context, idResOfSound, 1);//这里需要时间
						currParam.setSoundID(soundID);
					}
				}
				else if (currParam.isSoundStreamIDValid())
				{
					int oldStreamID=currParam.getSoundStreamID();
					currParam.setSoundStreamID(0);
					soundPool.stop(oldStreamID);
					int streamID=soundPool.play(currParam.getSoundID(), 1, 1, 0, currParam.getLoopTimes(), 1);
					currParam.setSoundStreamID(streamID);
				}
			}
		}
	}

	public void stopShortSound(String soundName)
	{
		if (soundPool!=null)
		{
			SoundParams currParam=soundParams.get(soundName);
			if (currParam!=null)
			{
				if (currParam.isSoundIDValid())
				{
					if (currParam.isSoundStreamIDValid())
					{
						soundPool.stop(currParam.getSoundStreamID());
					}
					soundPool.unload(currParam.getSoundID());
				}
				soundParams.remove(soundName);
			}
		}
	}
	
	/**
	 * The next playShortSound creates a new pool and loads each sound into it again.
	 */
	public void release()
	{
		if (soundPool!=null)
		{
			soundPool.release();
			soundPool=null;
			soundParams.clear();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		destroy();
	}
	
	public void destroy()
	{
		release();
	}
}
