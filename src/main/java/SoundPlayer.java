/*
 * Creates and realizes a player for each of the two WAV tracks stored at TRACKS and the id after
 * it. Each request plays a track from the start, once or endlessly. init must run before play, and
 * any failure leaves that slot null, which play skips. soundOn is read on each call, so turning
 * sound off stops new playback but not a track already playing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the sound tracks (MMAPI): track 0 once, and track 1, the music, in a loop. A track whose
 * player cannot be made, as on a machine without an audio device, stays silent.
 */
public class SoundPlayer implements Constants {

	GameView game;
	Player[] players = new Player[2];

	public SoundPlayer(GameView game) {
		this.game = game;
	}

	public void init() {
		for (int track = 0; track < this.players.length; ++track) {
			try {
				// The integer sum is taken before concatenation, so track 1 opens 26625.wav.
				this.players[track] = Manager.createPlayer(Resources.open(TRACKS + track + ".wav"), "audio/x-wav");
				this.players[track].realize();
			} catch (Exception e) {
				this.players[track] = null;
			}
		}
	}

	public void playTrack(int track) {
		this.play(track, 1);
	}

	public void playMusic() {
		this.play(1, -1);
	}

	/**
	 * Plays only while sound is on.
	 */
	void play(int track, int loops) {
		if (this.game.soundOn && this.players[track] != null) {
			try {
				// Stopped and rewound first, because start on a player that is already started
				// does nothing; this way a repeat starts from zero.
				this.players[track].stop();
				this.players[track].setMediaTime(0);
				// -1 loops forever; MMAPI refuses setLoopCount on a started player, which the stop
				// above avoids.
				this.players[track].setLoopCount(loops);
				this.players[track].start();
			} catch (MediaException e) {
			}
		}
	}
}
