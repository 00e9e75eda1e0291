// Stand-in for Nokia's UI API class, which no registry serves: only what the game calls.
// Hands the WAV bytes to the emulator's MMAPI player.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {

	public static final int FORMAT_WAV = 5;

	private byte[] data;

	/**
	 * type is ignored and data is always played as WAV, unlike Nokia's Sound, which also takes
	 * tone data.
	 */
	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) throws IOException, MediaException {
		Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
		player.setLoopCount(loop);
		player.start();
	}
}
