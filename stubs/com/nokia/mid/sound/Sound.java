/*
 * Stand-in for the Nokia UI API's Sound, a device's class that no registry serves: it plays no
 * audio, but keeps its state, playing after play and not after stop.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
	}

	public void setGain(int gain)
	{
	}

	public void play(int loop)
	{
		// Ignores loop and stays playing; Nokia's Sound stops when playback ends.
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public int getState()
	{
		return state;
	}
}
