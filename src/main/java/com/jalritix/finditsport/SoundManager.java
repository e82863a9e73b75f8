/*
 * Holds a static sound table shared by every screen. initSounds loads six clips into one pool
 * under fixed numbers, and playSound plays a clip by its number. initSounds must run first, and
 * because SoundPool loads asynchronously, a clip played before it has loaded may stay silent.
 */
package com.jalritix.finditsport;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager
{
	private static SoundPool soundpool;
	private static SparseIntArray soundmap;	//This maps the numbers playGame plays to the loaded sounds

	public static void initSounds(Context context)
	{
		// At most four clips play at once, on the music stream.
		soundpool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundmap = new SparseIntArray();
		soundmap.put(1, soundpool.load(context, R.raw.levelstart, 1));
		soundmap.put(2, soundpool.load(context, R.raw.found, 1));
		soundmap.put(3, soundpool.load(context, R.raw.miss, 1));
		soundmap.put(4, soundpool.load(context, R.raw.levelcomplete, 1));
		soundmap.put(5, soundpool.load(context, R.raw.button, 1));
		soundmap.put(8, soundpool.load(context, R.raw.hurryup, 1));
	}

	public static void playSound(int sound)
	{
		// Plays at full volume on both sides with priority 1, no loop and normal rate; a number
		// not in the map looks up sound id 0.
		soundpool.play(soundmap.get(sound), 1, 1, 1, 0, 1);
	}
}
