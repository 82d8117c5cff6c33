/*
 * Plays short effects and looping background music through the Mobile Media API. playSound filters
 * each request by the settings, the screen, the sound id, a 70 ms throttle and a priority window,
 * then plays a WAV resource or falls back to a tone. setMusic hands music loading to a new thread
 * running run, which installs the player under musicLock only if music is still wanted.
 * musicStarting keeps a second loader from starting while one is busy.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundManager implements Runnable
{


	/**
	 * The four tables are parallel arrays indexed by sound id, with 32 entries each.
	 */
	private static String[] soundFiles =
	{
		"/click.wav", "/hit.wav", "/skill.wav", "/spawn.wav", "/tower.wav",
		"/kill.wav", "/win.wav", "/lose.wav", "/ready.wav", "/pick.wav",
		"/shoot.wav", "/magic.wav", "/ult.wav", "/buy.wav", "/levelup.wav",
		"/death.wav", "/recall.wav", "/home.wav", "/dragon.wav", "/dragkill.wav",
		"/first.wav", "/multi2.wav", "/multi3.wav", "/multi4.wav", "/multi5.wav",
		"/etower.wav", "/otower.wav", "/lowhp.wav", "/heal.wav", "/shield.wav",
		"/start.wav", "/super.wav"
	};

	private static int[] soundPriorities =
	{
		1, 0, 1, 2, 3, 3, 5, 5, 2, 2,
		0, 1, 3, 2, 3, 4, 2, 2, 4, 4,
		5, 5, 5, 5, 5, 4, 4, 3, 1, 1,
		5, 4
	};

	private static int[] soundTones =
	{
		84, 50, 76, 72, 40, 88, 84, 55, 91, 79,
		64, 80, 48, 96, 88, 52, 74, 86, 36, 70,
		79, 81, 83, 85, 88, 76, 45, 40, 84, 90,
		60, 38
	};

	private static int[] soundCooldowns =
	{
		30, 109, 289, 849, 600, 289, 1400, 1799, 199, 169,
		129, 329, 529, 269, 509, 1099, 699, 659, 899, 859,
		1039, 579, 709, 839, 969, 649, 859, 319, 320, 280,
		1299, 840
	};


	private static Player sfxPlayer;
	private static Player bgmPlayer;
	private static long lastSoundTime;
	private static long soundBlockUntil;
	private static int playingPriority;
	private static boolean wavSupported = true;
	private static boolean midiSupported = true;
	private static volatile boolean musicEnabled;
	private static volatile boolean musicStarting;


	static void reset()
	{
	}

	static void playSound(int id)
	{
		if (!GameProgress.soundOn)
		{
			return;
		}
		if (GameCanvas.screenId != 25)
		{
			return;
		}
		// Only the click sound is played, and only on screen 25
		if (id != 0)
		{
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastSoundTime < 70)
		{
			return;
		}
		// While an earlier sound's window lasts, a sound of lower priority is dropped; sounds of
		// equal or higher priority play.
		if (now < soundBlockUntil && soundPriorities[id] < playingPriority)
		{
			return;
		}
		lastSoundTime = now;
		playingPriority = soundPriorities[id];
		// The window is the sound's cooldown capped at 1500 ms: id 7's 1799 becomes 1500, and id
		// 0's 30 stays 30.
		soundBlockUntil = now + Math.min(soundCooldowns[id], 1500);
		if (wavSupported)
		{
			try
			{
				// Only one effect player is kept. The previous one is closed before the next one
				// loads, so a new effect cuts off the old one.
				if (sfxPlayer != null)
				{
					try
					{
						sfxPlayer.close();
					}
					catch (Throwable t)
					{
					}
					sfxPlayer = null;
				}
				InputStream in = GameCanvas.instance.getClass().getResourceAsStream(soundFiles[id]);
				if (in == null)
				{
					// A missing resource ends the call without the tone fallback.
					return;
				}
				sfxPlayer = Manager.createPlayer(in, "audio/x-wav");
				sfxPlayer.realize();
				sfxPlayer.prefetch();
				sfxPlayer.start();
				return;
			}
			catch (Throwable t)
			{
				// After one failure WAV is never tried again, and sounds fall back to tones for
				// the rest of the run. A player made before the failure is closed.
				wavSupported = false;
				if (sfxPlayer != null)
				{
					try
					{
						sfxPlayer.close();
					}
					catch (Throwable c)
					{
					}
				}
				sfxPlayer = null;
			}
		}
		try
		{
			// Plays the MIDI note from soundTones for 80 ms at volume 70.
			Manager.playTone(soundTones[id], 80, 70);
		}
		catch (Throwable t2)
		{
		}
	}

	// Countdown beep before the first wave: a short tone at the pitch of the ready sound (8).
	static void playBeep()
	{
		if (!GameProgress.soundOn)
		{
			return;
		}
		try
		{
			Manager.playTone(soundTones[8], 80, 70);
		}
		catch (Throwable t)
		{
		}
	}

	static void clearSound()
	{
	}

	static void setMusic(boolean on)
	{
		musicEnabled = on && GameProgress.musicOn && GameProgress.soundOn;
		if (musicEnabled)
		{
			synchronized (musicLock)
			{
				// The check and the set happen together under the lock, so two calls cannot both
				// start a loader thread.
				if (bgmPlayer != null || musicStarting)
				{
					return;
				}
				musicStarting = true;
			}
			new Thread(new SoundManager()).start();
		}
		else
		{
			stopMusic();
		}
	}

	private static void stopMusic()
	{
		synchronized (musicLock)
		{
			if (bgmPlayer != null)
			{
				try
				{
					bgmPlayer.close();
				}
				catch (Throwable t)
				{
				}
				bgmPlayer = null;
			}
		}
	}

	// Background music loader thread: creates the player off the calling thread
	// and starts it only if music is still enabled and no other player is running.
	public void run()
	{
		Player newBgm = createMusicPlayer();
		synchronized (musicLock)
		{
			// Cleared even when loading failed, so a later setMusic can try again.
			musicStarting = false;
			if (newBgm == null)
			{
				return;
			}
			// Music was turned off, or another player was installed, while this one loaded, so the
			// new player is discarded.
			if (!musicEnabled || bgmPlayer != null)
			{
				try
				{
					newBgm.close();
				}
				catch (Throwable t)
				{
				}
				return;
			}
			try
			{
				newBgm.start();
				bgmPlayer = newBgm;
			}
			catch (Throwable t)
			{
				try
				{
					newBgm.close();
				}
				catch (Throwable t2)
				{
				}
			}
		}
	}

	private static Object musicLock = new Object();

	// Background music: try /m.mp3 first and fall back to /m.mid
	// if MP3 is unsupported or missing.
	private static boolean mp3Supported = true;

	private static Player createMusicPlayer()
	{
		if (mp3Supported)
		{
			int volume = 75;
			String[] mimeTypes = { "audio/mpeg", "audio/mp3" };
			// Each MIME type gets a fresh stream, and a failed player is closed before the next
			// try.
			for (int i = 0; i < mimeTypes.length; i++)
			{
				Player player = null;
				try
				{
					InputStream in = GameCanvas.instance.getClass().getResourceAsStream("/m.mp3");
					if (in == null)
					{
						break;
					}
					player = Manager.createPlayer(in, mimeTypes[i]);
					player.realize();
					player.prefetch();
					player.setLoopCount(-1);
					try
					{
						VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
						if (vc != null)
						{
							vc.setLevel(volume);
						}
					}
					catch (Throwable t)
					{
					}
					return player;
				}
				catch (Throwable t)
				{
					if (player != null)
					{
						try
						{
							player.close();
						}
						catch (Throwable ignored)
						{
						}
					}
				}
			}
			// Reached when the resource is missing or both types failed; MP3 is not tried again
			// for the rest of the run.
			mp3Supported = false;
		}
		if (!midiSupported)
		{
			return null;
		}
		try
		{
			InputStream in = GameCanvas.instance.getClass().getResourceAsStream("/m.mid");
			if (in == null) throw new Exception();
			Player p = Manager.createPlayer(in, "audio/midi");
			p.realize();
			p.prefetch();
			// A loop count of -1 repeats forever.
			p.setLoopCount(-1);
			return p;
		}
		catch (Throwable t)
		{
			// As with MP3, one failure disables MIDI, so later calls return null at once.
			midiSupported = false;
			return null;
		}
	}

	static void stopSound()
	{
		try
		{
			if (sfxPlayer != null)
			{
				sfxPlayer.close();
			}
		}
		catch (Throwable t)
		{
		}
		// Cleared before stopMusic, so a loader that is still running discards its player instead
		// of starting it.
		musicEnabled = false;
		sfxPlayer = null;
		stopMusic();
	}
}
